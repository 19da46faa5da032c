package com.telsavo.limdesk;

import android.app.Activity;

/**
 * Logs the top frame's file, line and message, then hands the crash to whichever handler was
 * default when this was constructed.
 */
public class UncaughtExceptionHandler implements
		java.lang.Thread.UncaughtExceptionHandler {

	Activity activity;
	Thread.UncaughtExceptionHandler oldExceptionHandler;

	public UncaughtExceptionHandler(Activity a) {
		activity = a;
		oldExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		String log_class = ex.getStackTrace()[0].getFileName();
		int log_line = ex.getStackTrace()[0].getLineNumber();
		String log_message = ex.getLocalizedMessage();
		Limdesk.Log(activity, "File: " + log_class + ":" + log_line
				+ " Error: " + log_message, true);
		
		oldExceptionHandler.uncaughtException(thread, ex);
	}
	
}
