/*
 * Sends debug messages to Logcat while enableLogger is true.
 */
package com.lanmetia.utilities;

import android.util.Log;

public class Logger {

	private Boolean enableLogger = true;
	public void log(String logTag, String logMessage){
		if(enableLogger){
			Log.d(logTag, logMessage);
		}
	}
}
