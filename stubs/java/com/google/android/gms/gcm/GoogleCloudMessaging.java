/*
 * Stand-in for Google's push registration (com.google.android.gms.gcm.GoogleCloudMessaging), which
 * is not served. Only the members the app calls: getInstance and register. It makes the
 * registration id here, from the sender id and a random id kept for the process; no network.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

/**
 * Only the first sender id is used; one shared instance gives one id per sender for the whole
 * process.
 */
public class GoogleCloudMessaging {

	private static GoogleCloudMessaging instance;

	private final String deviceId = UUID.randomUUID().toString();

	private GoogleCloudMessaging() {
	}

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleCloudMessaging();
		}
		return instance;
	}

	/**
	 * Returns the registration id for the given sender ids; fails as the service does when there is
	 * no sender id.
	 */
	public String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0 || senderIds[0] == null || senderIds[0].isEmpty()) {
			throw new IOException("INVALID_SENDER");
		}
		return senderIds[0] + ":" + deviceId;
	}
}
