/*
 * Static logging entry points for the info, warning, error, exception and debug levels, each keyed
 * by a tag string; they keep no state and return nothing.
 */
package com.renvadex.seller.support;

public class AppLogger {
	public static  void logInfo(String tag, String message) {
		
	}
	
	public static void logWarning(String tag, String message){
		
	}
	
	public static void logError(String tag, String message, Throwable throwable){
		
	}
	
	public static void logException(String tag, Throwable throwable){
		
	}
	public static void logDebug(String tag, String message){
		
	}
}
