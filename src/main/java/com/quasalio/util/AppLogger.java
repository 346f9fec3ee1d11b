/*
 * Each method writes its message to the Android log only while enabled is true, and always passes
 * the same tag and text to OnlineLog, which queues it for a log file. Error methods use
 * OnlineLog's error level and the others its info level. Tags get a kind prefix, so debug("Net",
 * "x") logs under QY_d_Net.
 */
package com.quasalio.util;

import android.util.Log;

public class AppLogger {
	/**
	 * Switches off only the Android log output; file logging through OnlineLog goes on either way.
	 */
	public static boolean enabled=true;
	public static void error(String msg) {
		if(enabled){
			Log.e("QY_e_",String.valueOf(msg));
		}

		OnlineLog.error("QY_e_",String.valueOf(msg));
	}
	
	public static void error(String tag,String msg) {
		if(enabled){
			Log.e("QY_e_"+tag, String.valueOf(msg));
		}

		OnlineLog.error("QY_e_"+tag,String.valueOf(msg));
	}
	
	public static void error(Throwable e) {
		if(enabled){
			// The whole stack trace becomes the message text.
			Log.e("QY_e_",String.valueOf(Log.getStackTraceString(e)));
		}
		OnlineLog.error("QY_e_",String.valueOf(Log.getStackTraceString(e)));
	}
	
	public static void debug(String msg) {
		if(enabled){
			Log.i("QY_d_",String.valueOf(msg));
		}
		OnlineLog.info("QY_d_",String.valueOf(msg));
	}
	
	public static void verbose(String tag, String msg) {
		if(enabled){
			Log.i("QY_v_"+tag, String.valueOf(msg));
		}
		OnlineLog.info("QY_v_"+tag,String.valueOf(msg));
	}
	
	public static void debug(String tag,String msg) {
		if(enabled){
			Log.i("QY_d_"+tag, String.valueOf(msg));
		}
		OnlineLog.info("QY_d_"+tag,String.valueOf(msg));
	}
	
	public static void info(String tag,String msg) {
		if(enabled){
			Log.i("QY_i_"+tag, String.valueOf(msg));
		}
		
		OnlineLog.info("QY_i_"+tag,String.valueOf(msg));
	}

}
