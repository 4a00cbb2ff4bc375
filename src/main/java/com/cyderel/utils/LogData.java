/*
 * Collects error text in memory: callers print stack traces into the shared PrintStream, then call
 * setError, which moves the buffered text into errorList and empties the buffer. All fields are
 * static, so the constructor and setters overwrite state shared by every instance and caller.
 * writeMessageToFile separately appends timestamped lines to files in the logs storage directory.
 */
package com.cyderel.utils;

import java.io.ByteArrayOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.LinkedList;

public class LogData {

	public static ByteArrayOutputStream outputBuffer;
	public static PrintStream printStream;
	
	public static LinkedList<StringBuilder> errorList = new LinkedList<StringBuilder>();
	public  static int operationType;
	public  static int status;
	public static Date datetime;

	/**
	 * Sets the shared static datetime and operationType, not per-instance values.
	 */
	public LogData(Date datetime, int operationType){
		 setDatetime(datetime);
		 setOperationType(operationType);
	}

	static {
		
		outputBuffer = new ByteArrayOutputStream();
		printStream = new PrintStream(outputBuffer);
	}

	public static Date getDatetime() {
		return datetime;
	}

	public int getStatus() {
		return status;
	}

	public static LinkedList<StringBuilder> getError() {
		return errorList;
	}

	public static int getOperationType() {
		return operationType;
	}

	public static void setDatetime(Date datetime) {
		LogData.datetime = datetime;
	}

	public static void setStatus(int status) {
		LogData.status = status;
	}

	public static void setError() {
		
		StringBuilder tmpError;
		if(printStream != null){
			try {
				
				// ISO-8859-1 maps each byte to one char, so any buffer content decodes; the two
				// leading newlines separate stored entries.
				tmpError = new StringBuilder("\n\n".concat(outputBuffer.toString("ISO-8859-1")));
				errorList.addLast(tmpError);
				// Reset after the snapshot so the next setError does not repeat this text.
				outputBuffer.reset();
				printStream.flush();
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
				 
		 
		}
		
	}

	public static void resetError() {
		// errorList only grows through setError; this is the only place it is emptied.
		errorList.clear();
	}

	public static void setOperationType(int operationType) {
		LogData.operationType = operationType;
	}
	
	public static PrintStream getPrintStream(){
		return printStream;
	}
	
	/**
	 * Write the message that has been entered to a logfile.
	 * 
	 * @param filename Name of the log file, without extension.
	 * @param message Message to be written.
	 */
	public static void writeMessageToFile(String filename, String message) {
		String date = new Date().toGMTString();
		message = date + "   " + message + "\n";
		filename = filename.concat(".txt");
		String newFileName = StorageUtilities.getLogsStorageDir().getAbsolutePath();
		newFileName = newFileName.concat("/");
		// Example: filename "sync" becomes "<logs dir>/sync.txt", which is opened in append mode.
		newFileName = newFileName.concat(filename);
		try {
			FileWriter anFileWriter = new FileWriter(newFileName, true);
			anFileWriter.write(message);
			anFileWriter.close();
		} catch (IOException e) {
			System.err.println("IOException: " + e.getMessage());
		}
	}
}
