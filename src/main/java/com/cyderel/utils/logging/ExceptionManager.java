package com.cyderel.utils.logging;

import android.content.Context;

import java.util.Date;
import java.util.EnumMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * this class is aimed to provide a way to setup exception catching detail and manage the logging of these exceptions.
 * each exception type has its own logger; the stack depth specifies how many StackTrace items are 
 * added to the exception text.
 */
public class ExceptionManager
{
	/**
	 * The static Log methods dereference this field, so getInstance must be called before any of
	 * them.
	 */
	public static ExceptionManager instance;
	
	public static final int STACK_DEPTH = 7;
	
	/*
	 * selects the medium in which logs are written: 
	 * - logcat: console only
	 * - file: files only
	 * - logcat_and_file: both files and console
	 */
	public static LOG_MEDIUM logMedium = LOG_MEDIUM.LOGCAT_AND_FILE;
	
	
	/**
	 * the depth of the exception stack, the first {this many} calls in a stack will be added to the log.
	 */
	public int stackDepth;
	
	/**
	 * stores a logger for each one of the exception types.
	 */
	public Map<EXCEPTION_TYPE, RawExceptionLogger> loggers;
	
		
	/**
	 * the severity levels of logged exceptions and messages; each level has its own logger.
	 */
	public enum EXCEPTION_TYPE
	{
		HIGH,	

		MEDIUM,
		
		LOW;
	}
	
	/**
	 * used to specify the medium in which logs should be written.
	 */
	public enum LOG_MEDIUM
	{
		LOGCAT,
		FILE,
		LOGCAT_AND_FILE;
	}
	
	public ExceptionManager(Context c, int stackDepth) throws Exception
	{
		this.stackDepth = stackDepth;
		
		// An EnumMap keyed by severity. Key order follows the EXCEPTION_TYPE declaration order.
		this.loggers = new EnumMap<ExceptionManager.EXCEPTION_TYPE, RawExceptionLogger>(EXCEPTION_TYPE.class);
		
		// Each severity gets its own path under "errors/".
		this.loggers.put(EXCEPTION_TYPE.HIGH, 
				new RawExceptionLogger(c, "errors/exception-high"));
		
		this.loggers.put(EXCEPTION_TYPE.MEDIUM, 
				new RawExceptionLogger(c, "errors/exception-medium"));
		
		this.loggers.put(EXCEPTION_TYPE.LOW, 
				new RawExceptionLogger(c, "errors/exception-low"));
	}
	
	/**
	 * prepares an exception for writting into a log text.
	 * The result is a JSON string holding the exception message, its details and the current date.
	 */
	private String GetFormatedException(Exception e)
    {	
		JSONObject obj = new JSONObject();
		String exception_details = GetFormatedExceptionText(e);
		
		try
		{
			// org.json drops a key when put is given null, so an exception without a message
			// produces no "error" field.
			obj.put("error", e.getMessage());
			obj.put("details", exception_details);
			obj.put("date", (new Date()).getTime());
		}
		catch(JSONException jse)
		{ 
			jse.printStackTrace();
		}
		
		return obj.toString();
    }
	
	/**
	 * converts the given exception into a string for writing either to console or file.
	 */
	private String GetFormatedExceptionText(Exception e)
	{
		StringBuilder text = new StringBuilder(); 
		
		// A null message is appended as the text "null".
		text = text.append(e.getMessage());
		
		text = text.append("\n");
		
		StackTraceElement [] trace = e.getStackTrace();
		int index = 0;
		// Uses the smaller of the trace length and stackDepth. 12 frames with stackDepth 7 prints
		// the top 7, and stackDepth 0 leaves out the stack section entirely.
		int depth = trace.length < this.stackDepth ? trace.length : this.stackDepth;
		
		if(0 != depth)
		{
			text = text.append("Exception stack. First ").append(Integer.toString(depth)).append(" calls." );
			text = text.append("\n\n");
		
			while(index < depth)
			{
			text = text.append(trace[index].toString());
			text = text.append("\n");
			
			index++;
			}
		}
	
		return text.toString();
	}
	
	/**
	 * converts a message into a string for writing either to console of log 
	 */
	private String GetFormatedMessage(String messageDetails, String message)
	{
		JSONObject obj = new JSONObject();
		
		try 
		{
			obj.put("error", message);
			obj.put("details", messageDetails);
			obj.put("date", (new Date()).getTime());
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		return obj.toString();
	}
	
	/**
	 * logs a message into the Higher logs.
	 */
	public static void LogMessageH(String messageDetails, String message)
	{
		// Throws NullPointerException if instance has not been created. The same holds for every
		// static Log method below.
		instance.WriteMessage(EXCEPTION_TYPE.HIGH, messageDetails, message);
	}
	
	/**
	 * logs an exception into the higher logs.
	 */
	public static void LogErrorH(Exception e)
	{
		instance.WriteException(EXCEPTION_TYPE.HIGH, e);
	}
	
	/**
	 * logs a message into the medium logs.
	 */
	public static void LogMessageM(String messageDetails, String message)
	{
		instance.WriteMessage(EXCEPTION_TYPE.MEDIUM, messageDetails, message);
	}
	
	/**
	 * logs an exception into the medium logs.
	 */
	public static void LogErrorM(Exception e)
	{
		instance.WriteException(EXCEPTION_TYPE.MEDIUM, e);
	}
	
	/**
	 * logs a message into the lower logs.
	 */
	public static void LogMessageL(String messageDetails, String message)
	{
		instance.WriteMessage(EXCEPTION_TYPE.LOW, messageDetails, message);
	}
	
	/**
	 * logs an error message into the lower logs.
	 */
	public static void LogErrorL(Exception e)
	{
		instance.WriteException(EXCEPTION_TYPE.LOW, e);
	}
	
	
	
	/**
	 * console output per exception type; nothing is written to the console at the moment.
	 */
	private void WriteToLogcat(EXCEPTION_TYPE type, String methodName, String message)
	{
		// Every branch is empty, so this method produces no output for any type.
		switch(type)
		{
			case HIGH:
				break;
					
			case MEDIUM:
				break;
					
			case LOW:
				break;
					
			default:
				break;
		}
	}
	
	/**
	 * looks up the logger of the given type; nothing is written to the file at the moment.
	 */
	private void WriteTextToFile(EXCEPTION_TYPE type, String message)
	{
		RawExceptionLogger logger = loggers.get(type);
	}
	
	/**
	 * formats an exception for the configured log medium; the actual console and file output is disabled.
	 */
	private synchronized void WriteException(EXCEPTION_TYPE type, Exception e)
	{
		String message = null;
		
		/**
		 * text to be written to log cat. If Exception details should be kept for use in file logging, this should be its own variable.
		 */
		String detailsForLogcat = null;
		
		// With LOGCAT_AND_FILE, the exception is formatted twice: once as plain text and once as
		// JSON.
		if(LOG_MEDIUM.LOGCAT == logMedium || LOG_MEDIUM.LOGCAT_AND_FILE == logMedium)
		{		
			detailsForLogcat = GetFormatedExceptionText(e);
		
			switch(type)
			{
				case HIGH:
					break;
					
				case MEDIUM:
					break;
					
				case LOW:
					break;
					
				default:
					break;
			}
		}
		
		if(LOG_MEDIUM.FILE == logMedium || LOG_MEDIUM.LOGCAT_AND_FILE == logMedium)
		{
			RawExceptionLogger logger = null;
			
			message = GetFormatedException(e);
			// The logger is looked up but not written to, so nothing reaches the file.
			logger = loggers.get(type);
		}
		
		return;
	}
	
	private synchronized void WriteMessage(EXCEPTION_TYPE type, String messageDetails, String message)
	{
		if(LOG_MEDIUM.LOGCAT == logMedium || LOG_MEDIUM.LOGCAT_AND_FILE == logMedium)
		{
			switch(type)
			{
				case HIGH:
					break;
					
				case MEDIUM:
					break;
					
				case LOW:
					break;
					
				default:
					break;
			}
		}
		
		
		if(LOG_MEDIUM.FILE == logMedium || LOG_MEDIUM.LOGCAT_AND_FILE == logMedium)
		{	
			String fileMessage = GetFormatedMessage(messageDetails, message);
			// The JSON is built and the logger looked up, but nothing is written.
			RawExceptionLogger logger = loggers.get(type);
		}
	}
	
	/**
	 * returns a list of the exception types available while the manager is instantiated. 
	 */
	public Set<EXCEPTION_TYPE> GetExceptionTypes()
	{
		// keySet is a live view of the map, and its iteration follows enum order.
		return this.loggers.keySet();
	}
	
	/**
	 * The first call's context and stackDepth are kept. Later arguments are ignored.
	 */
	public synchronized static ExceptionManager getInstance(Context c, int stackDepth) throws Exception
	{
		
		if (null == instance) {
			instance = new ExceptionManager(c, stackDepth);
		}
		
		return instance;
	}
}
