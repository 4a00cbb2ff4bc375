package com.cyderel.utils.filesystem;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * Static helpers. Every path is relative to the app's private files directory.
 */
public class FieManager
{ 
	/**
	 * returns true if the file or folder exists at designated path.
	 */
	public static boolean DoesFileExist(Context c, String filePath)
	{
		File file = null;
		
		file = new File(c.getFilesDir(), filePath);
		
		if(true == file.exists())
			return true;
		else
			return false;
	}
	
	/**
	 * handles the creation of all the needed folders mentioned in the given path, then calls CreateFile.
	 */
	public static void CreateFie(Context c, String filePath) throws Exception
	{
		String dirs = "";
		boolean is_a_file_path = true;
		
		if(null == c || null == filePath)
		{
			throw new NullPointerException("null parameter!");
		}
		// Never overwrites: an existing file or folder throws before anything is created.
		if(true == DoesFileExist(c, filePath))
		{
			throw new Exception("File " + filePath + " already exists");
		}
		
		is_a_file_path = FileNameIsFilePath(filePath);
		
		// "a.txt" creates only the file, while "logs/a.txt" creates "logs" if needed and then the
		// file.
		if(true == is_a_file_path)
		{
			// the string contains the path to a folder.
			
			dirs = GetDirsFromPath(filePath); 
			
			if(false == DoesFileExist(c, dirs))
			{
				// the folder doesn't exist, we create it 
				CreateDirs(c, dirs);
			}
		}
		
		CreateFile(c, filePath);
		return;
	}
	
	/**
	 * returns true if the input referes to a path present in a folder or false otherwise.
	 */
	public static boolean FileNameIsFilePath(String file_name)
	{
		if(-1 != file_name.indexOf("/"))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * return the dir names from the path without the file name
	 */
	public static String GetDirsFromPath(String filePath)
	{
		// Returns everything before the last "/", e.g. "errors/exception-high" gives "errors".
		// With no "/", substring(0, -1) throws StringIndexOutOfBoundsException.
		return filePath.substring(0, filePath.lastIndexOf("/"));
	}
	
	/**
	 * handles file deletion from file system.
	 */
	public static void RemoveFile(Context c, String filePath) throws Exception
	{
		File file = null;
		
		file = new File(c.getFilesDir(), filePath);
		// File.delete returns false instead of throwing, including when the file is missing, so a
		// missing file throws here too.
		if(false == file.delete())
		{
			throw new Exception("Could not delete file: " + filePath);
		}
		
		return;
	}
	
	/**
	 * handles the creation of folders (and any subfolders) found at the provided path 
	 */
	public static void CreateDirs(Context c, String filePath)
	{
		// The boolean result of mkdirs is ignored. A failure shows up only when the file is
		// created.
		new File(c.getFilesDir(), filePath).mkdirs();
	}
	
	/**
	 * handles the creation of a file using the given path.
	 */
	public static void CreateFile(Context c, String filePath) throws IOException
	{
		File file = null;
		
		file = new File(c.getFilesDir(), filePath);
		// createNewFile returns false if the file already exists. The result is ignored, so an
		// existing file is left as it is.
		file.createNewFile();
		return;
	}
}
