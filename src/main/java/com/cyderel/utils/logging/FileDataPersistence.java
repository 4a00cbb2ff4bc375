/*
 * Wraps one named app file as a read/write text store. The constructor only records the context
 * and name; OpenConnection creates the file if it is absent and opens a FileIOManager on it.
 * ReadRawData, WriteRawData and CloseConnection then act on that open manager, and each throws
 * IllegalStateException while none is open. RemoveFile closes any open manager before deleting the
 * file.
 */
package com.cyderel.utils.logging;

import android.content.Context;

import com.cyderel.utils.filesystem.FieManager;
import com.cyderel.utils.filesystem.FileIOManager;

import java.io.IOException;

public class FileDataPersistence 
{
	
	/**
	 * Null until OpenConnection succeeds and null again after any close; the other methods test
	 * this null state to decide whether the file is open.
	 */
	public FileIOManager fileIOManager = null;
	public Context context = null;
	public String fileName = null;
	
	public FileDataPersistence(Context aContext, String aFileName) throws Exception 
	{
		super();
		context = aContext;
		fileName = aFileName;

	}
	
	private void PerformCloseConnection() throws IOException
	{
		if(null != fileIOManager)
		{
			fileIOManager.CloseFile();
			fileIOManager = null;
		}
	}
	
	public void CloseConnection() throws IOException
	{
		if(null == fileIOManager)
		{
			throw new IllegalStateException("The connection is not open");
		}
		
		PerformCloseConnection();
	}

	public void OpenConnection()  throws Exception 
	{
		boolean bFileExists = FieManager.DoesFileExist(context, fileName);
		if(false == bFileExists)
		{
			FieManager.CreateFie(context, fileName);
		}
		fileIOManager = new FileIOManager(context,fileName);
		fileIOManager.OpenFile(FileIOManager.ACCES_FLAGS.READ_WRITE);
	}
	
	public String ReadRawData()  throws IOException 
	{
		String rawData = null;

		if(null == fileIOManager)
		{
			throw new IllegalStateException("The connection is not open");
		}
		rawData = fileIOManager.GetTextFromFile();
		
		return rawData;
		
	}

	public void RemoveFile() throws Exception 
	{
		PerformCloseConnection();
		FieManager.RemoveFile(context, fileName);
	}

	public void WriteRawData(String aDataToWrite)  throws IOException 
	{
		
		if(null == fileIOManager)
		{
			throw new IllegalStateException("The connection is not open");
		}
		fileIOManager.WriteStringToFile(aDataToWrite);
		
	}
	
}
