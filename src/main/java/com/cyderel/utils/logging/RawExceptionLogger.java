/*
 * Keeps exception text in one file through FileDataPersistence and opens that file during
 * construction. RemoveExceptions closes and deletes the file and sets bStartOver. The next read or
 * write then reopens the file, which recreates it, and clears the flag.
 */
package com.cyderel.utils.logging;

import android.content.Context;

public class RawExceptionLogger 
{
	public FileDataPersistence dataPersistence = null;
	public boolean bStartOver = false;
	public Context applicationContext = null;
	public String fileName = null;

	public RawExceptionLogger(Context aContext, String aFileName) throws Exception
	{
		super();
		applicationContext = aContext;
		fileName = aFileName;
		
		PerformInit();
	}

	private boolean MustStartOver() 
	{
		return bStartOver;
		
	}

	private void PerformInit() throws Exception
	{

		if(null != applicationContext && null != fileName)
		{
			dataPersistence = new FileDataPersistence(applicationContext, fileName);
			dataPersistence.OpenConnection();
		}
		else
		{
			throw new IllegalStateException("null parameters in call to PerformInit");
		}
		
	}

	/**
	 * PerformInit builds a fresh FileDataPersistence, so the closed one left by RemoveExceptions
	 * is dropped. The flag is cleared only after the open succeeds, so a failed open leaves it set
	 * for the next call.
	 */
	private void StratOver() throws Exception 
	{
		PerformInit();
		bStartOver = false;
		
	}

	public String GetAllExceptions() throws Exception
	{
		
		// start over if that is the case
		if( true == MustStartOver())
		{
			StratOver();
		}
		
		return dataPersistence.ReadRawData();
		
	}
	
	public void RemoveExceptions() throws Exception 
	{
		dataPersistence.CloseConnection();
		dataPersistence.RemoveFile();
		bStartOver = true;
		
	}

	public void WriteException(String aExceptionInfoToWrite)  throws Exception 
	{
		// start over if that is the case
		if( true == MustStartOver())
		{
			StratOver();
		}
		
		dataPersistence.WriteRawData(aExceptionInfoToWrite);
		
	}
	
}
