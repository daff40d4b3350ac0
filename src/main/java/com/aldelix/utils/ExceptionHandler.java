/*
 * Handles an exception by printing its stack trace, ignoring the given context.
 */
package com.aldelix.utils;

import android.content.Context;

public class ExceptionHandler {

	/**
	 * Interception exception
	 */
	public static void handleException(Context context, Exception exception) {
		exception.printStackTrace();
	}
}
