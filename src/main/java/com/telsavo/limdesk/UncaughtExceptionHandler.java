package com.telsavo.limdesk;

import android.app.Activity;
import android.content.Context;

/**
 * Logs the top frame's file, line and message, then hands the crash to the handler that was
 * default before the app's own: a screen's handler replaces the last screen's, not wraps it.
 */
public class UncaughtExceptionHandler implements
		java.lang.Thread.UncaughtExceptionHandler {

	Context context;
	Thread.UncaughtExceptionHandler oldExceptionHandler;

	public UncaughtExceptionHandler(Activity a) {
		context = a.getApplicationContext();
		oldExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		if (oldExceptionHandler instanceof UncaughtExceptionHandler)
			oldExceptionHandler = ((UncaughtExceptionHandler) oldExceptionHandler).oldExceptionHandler;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		String log_file = ex.getStackTrace()[0].getFileName();
		int log_line = ex.getStackTrace()[0].getLineNumber();
		String log_message = ex.getLocalizedMessage();
		Limdesk.Log(context, "File: " + log_file + ":" + log_line
				+ " Error: " + log_message, true);
		
		oldExceptionHandler.uncaughtException(thread, ex);
	}
	
}
