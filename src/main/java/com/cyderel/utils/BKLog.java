/*
 * Static logger: each level method swaps null arguments for "", checks GlobalDefines.SAVE_LOGS and
 * the current logLevel, formats "className : message" and appends it to System.err only when
 * DEVICE_LOG is true. redirectSystemErr points System.err at the log file, so once it has run
 * these lines and printed stack traces land in that file. Failures while redirecting go into
 * LogData's buffer instead.
 */
package com.cyderel.utils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class BKLog {
	public static boolean DEBUG;
	public static boolean DEVICE_LOG;
	
	public static enum LOG_LEVEL {
		OFF, ERROR, WARNING, INFO, VERBOSE, ALL
	}
	
	/**
	 * A method logs when logLevel's ordinal is at least its own: after setLevel(WARNING), ordinal
	 * 2, i() needs 3 and is skipped while w() and e() pass; OFF (0) blocks every level.
	 */
	public static LOG_LEVEL logLevel = LOG_LEVEL.ALL;
	
	static {
	    // Runs once at class initialization, so the redirect happens here only if DEVICE_LOG is
	    // true at that moment; otherwise redirectSystemErr must be called directly.
	    if (DEVICE_LOG) {
	        redirectSystemErr();
        }
	}
	
	public static void v(String className, String logMessage){
		if (GlobalDefines.SAVE_LOGS) {
			 if(logMessage == null) {
				logMessage = "";
			}
			if(className == null) {
				className = "";
			}
			if(logLevel.ordinal() >= LOG_LEVEL.VERBOSE.ordinal()) {
				logMessage = getLogMessage(className, logMessage);
				logMessage = logMessage.concat("\n\n");
				if (DEVICE_LOG) {
					System.err.append("BKlog V : ").append(logMessage);
				}
			}
		}
	}
	
	public static void i(String className, String logMessage){
		if (GlobalDefines.SAVE_LOGS) {
			 if(logMessage == null) {
				logMessage = "";
			}
			if(className == null) {
				className = "";
			}
			if(logLevel.ordinal() >= LOG_LEVEL.INFO.ordinal()) {
				logMessage = getLogMessage(className, logMessage);
				logMessage = logMessage.concat("\n\n");
				if (DEVICE_LOG) {
					System.err.append("BKlog I : ").append(logMessage);
				}
			}
		}
	}
	
	public static void w(String className, String logMessage){
		if (GlobalDefines.SAVE_LOGS) {
			 if(logMessage == null) {
				logMessage = "";
			}
			if(className == null) {
				className = "";
			}
			if(logLevel.ordinal() >= LOG_LEVEL.WARNING.ordinal()) {
				logMessage = getLogMessage(className, logMessage);
				logMessage = logMessage.concat("\n\n");
				if (DEVICE_LOG) {
					System.err.append("BKlog W : ").append(logMessage);
				}
			}
		}
	}
	
	public static void e(String className, String logMessage){
		if (GlobalDefines.SAVE_LOGS) {
			if (logMessage == null) {
				logMessage = "";
			}
			if (className == null) {
				className = "";
			}
			
			if(logLevel.ordinal() >= LOG_LEVEL.ERROR.ordinal()) {
				logMessage = getLogMessage(className, logMessage);
				logMessage = logMessage.concat("\n\n");
				if (DEVICE_LOG) {
					System.err.append("BKlog E : ").append(logMessage);
				}
			}
		}
	}
	
	public static void e(String className, String logMessage, Throwable t){
		if (GlobalDefines.SAVE_LOGS) {
			if (logMessage == null) {
				logMessage = "";
			}
			if (className == null) {
				className = "";
			}
			
			if(logLevel.ordinal() >= LOG_LEVEL.ERROR.ordinal()) {
				// t must be non-null, since t.toString() is called on it. Its stack trace is
				// printed to System.err before this entry is appended, even when DEVICE_LOG is
				// false.
				logMessage = getLogMessageWithException(className, logMessage, t);
				logMessage = logMessage.concat("\n");
				if (DEVICE_LOG) {
					System.err.append("BKlog E : ").append(logMessage);
				}
			}
		}
	}
	
	public static String getLogMessage(String className, String str) {
		String logMessage = className.concat(" : ");
		logMessage = logMessage.concat(str);
		return logMessage;
	}
	
	public static String getLogMessageWithException(String className, String message, Throwable t) {
		String logMessage = t.toString();
		t.printStackTrace();
		// Example: className "Sync", message "failed" and an IOException with message "x" give
		// "Sync : failed exception:java.io.IOException: x".
		logMessage = className.concat(" : ").concat(message).concat(" exception:").concat(logMessage);
		
		return logMessage;
	}
	
	public static void setLevel(LOG_LEVEL logLevel){
		BKLog.logLevel = logLevel;
	}
	
	public static void redirectSystemErr() {
	    try {
	        // The true flag opens the file in append mode, so earlier content is kept.
	        System.setErr(new PrintStream(new FileOutputStream(StorageUtilities.getLogFIle(), true)));
	        Calendar anCalendar = Calendar.getInstance();
	        SimpleDateFormat anFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	        
	        // Goes through i(), so the line is written only if SAVE_LOGS is set, logLevel is INFO
	        // or above and DEVICE_LOG is true.
	        i("BKLog", "set err done. Time: ".concat(anFormat.format(anCalendar.getTime())));
	    } catch (FileNotFoundException e) {
	    	
            if (GlobalDefines.SAVE_LOGS) {
            	// setError then moves this buffered trace into LogData's error list.
            	e.printStackTrace(LogData.getPrintStream());
         		LogData.setError();
	        }
	    } 
	}
}
