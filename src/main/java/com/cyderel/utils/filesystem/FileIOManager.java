package com.cyderel.utils.filesystem;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Wraps one existing file under the app's files directory, with a read stream and an appending
 * write stream.
 */
public class FileIOManager
{
	/*
	 * these flags determine in which mode a file is opened.
	 */
	public enum ACCES_FLAGS
	{
		READ,
		WRITE,
		READ_WRITE
	}
	
	public String filePath = null;
	public FileOutputStream outputStream = null;
	public FileInputStream inputStream = null;
	public long fileLength = 0; // file length in bytes
	
	/**
	 * this won't create the file. The second parameter represents the name of the file together with the 
	 * folder path in which it resides. If the file doesn't exist an exception will be thrown.
	 */
	public FileIOManager(Context c, String path) throws FileNotFoundException
	{
		// construct the file path beginning with the app's folder.
		filePath = c.getFilesDir() +"/"+ path;
		
		// validate that the file exists.
		if(false == FieManager.DoesFileExist(c, path))
		{
			// Existence is checked only here. This constructor never creates the file.
			throw new FileNotFoundException("File " + path + " does not exist!");
		}
		
		return;
	}
	
	/**
	 * returns a file of the specified file path.
	 */
	private File GetFileFromPath()
	{
		File file = new File(this.filePath);
		// fileLength is re-measured whenever a stream opens, and it sizes the buffer in
		// GetTextFromFile.
		this.fileLength = file.length();
		
		return file;
	}
	
	/**
	 * opens input and output streams to the file.
	 */
	private void OpenInputAndOutputStreams() throws FileNotFoundException
	{
		OpenInputStream();
		OpenOutputStream();
	}
	
	/**
	 * opens the input stream to the file.
	 */
	private void OpenInputStream() throws FileNotFoundException
	{
		
		this.inputStream = new FileInputStream(GetFileFromPath());
		return;
	}
	
	/**
	 * opens the output stream to the file.
	 */
	private void OpenOutputStream() throws FileNotFoundException
	{
		// Append mode: writes go to the end, and existing content is kept.
		this.outputStream = new FileOutputStream(GetFileFromPath(), true);
		return;
	}
	
	/**
	 * closes any opened streams on the specified file.
	 */
	public void CloseFile() throws IOException
	{
		if(null != this.inputStream)
		{
			this.inputStream.close();
		}
		
		if(null != this.outputStream)
		{
			this.outputStream.close();
		}
	}
	
	/**
	 * reads all the text from the file and returns it. After reading, the input stream is reopened so the file can be read again.
	 * If reading fails, an empty string is returned. 
	 */
	public String GetTextFromFile() throws IOException
	{
		String text = "";
		
		if(null == this.inputStream)
		{
			throw new IllegalStateException("you must first open the file for reading");
		}
		// The capacity is the length measured when a stream was last opened, narrowed to int.
		StringBuffer sb = new StringBuffer((int) this.fileLength);
		
		try {
				byte buff[] = new byte[4086];
			
				while (true) {
					int count = this.inputStream.read(buff);
					
					if (count == -1) break;
		
					sb.append(new String(buff, 0, count));
				}
				
				// After a read error, text stays "" and any partial data is discarded.
				text = sb.toString();
				
		   }
		   catch (Exception e) {}
		   
		// Close and reopen the input stream so the next call reads again from the beginning.
		this.inputStream.close();
		OpenInputStream();
		   
		return text;
	}
	
	/**
	 * manages opening and reopening the streams on a file. 
	 */
	public void OpenFile(ACCES_FLAGS flag) throws FileNotFoundException
	{
		// READ opens both streams and WRITE the output stream; only READ_WRITE reaches the two
		// calls after the switch.
		switch(flag)
		{
			case READ:
				OpenInputStream();
				OpenOutputStream();
				return;
				
			case WRITE:
				OpenOutputStream();
				return;
				
			case READ_WRITE:
				break;
				
			default:
				return;
		}
		
		OpenInputStream();
		OpenOutputStream();
	}
	
	/**
	 * writes the specified text into the output stream. The output stream must be opened before this call or an 
	 * IllegalStateException will be thrown. 
	 * Throws IOException if a problem occured during writting to file.
	 */
	public void WriteStringToFile(String text) throws IOException
	{
		if(null == this.outputStream)
		{
			throw new IllegalStateException("you must first open the file for writting");
		}
		if(null == text)
		{
			throw new NullPointerException("got null instead of text to write to file.");
		}
		// Encoded with the platform default charset, and appended to the end of the file.
		this.outputStream.write(text.getBytes());
		
		return;
	}
	
	
}
