/*
 * Lays out a fixed folder structure on external storage, creating folders and files on first use,
 * and copies, moves, compares and deletes files for backup and restore. Static getters cache the
 * shared folders (a "data" folder under the storage root, with profiles, backup, restore, update
 * and log locations below it, plus a temp root) in static fields. Each instance is bound to one
 * user root path and lazily creates its per-category XML files and media folders under it. Tree
 * copies walk the source and hand each file to updateFile, which skips unchanged files via
 * compareFiles and otherwise copies with copyFileNative. Result codes from FileTransferResponse
 * are returned as floats. Path helpers strip or add the storage root so stored paths stay
 * relative.
 */
package com.cyderel.utils;

import android.os.Environment;

import com.cyderel.utils.logging.ExceptionManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

/**
 * Holds two layers of state: static fields shared by the whole process, and per-instance fields
 * tied to one user root. Getters return the cached field once set; a getter whose create step
 * returned null tries again on its next call.
 */
public class StorageUtilities {
	
	public static final String					CLASS_NAME							=  StorageUtilities.class.getName();
	public static final String					XML_EXT								= ".xml";
	public static final String					FILE_SEPARATOR						= "/";
	//in case more time than this, the update/restore of object will be taken regardless of hashcode 
	public static final long					TIMESTAMP_MAX_DIF_LOCAL				= 1000L;
	
	/**
	 * Static initializers run in text order, so loading the class already resolves external
	 * storage and creates "data" and "data/profiles". getRootBullgardFolder assigns the field
	 * itself; this initializer then stores the same returned value again.
	 */
	public static File							rootBullgardFolder					= getRootBullgardFolder();;
	public static File							profileFolder						= getProfileFolder();;
	/**
	 * The fields with no initializer stay null until their getter runs for the first time.
	 */
	public static File							tempProfilesFolder;
	public static File							tempRootBullgardFolder;
	public static File							externalStorageFolder				= getExternalStorageFolder();
	
	public static File							logsStorageDir;
	public static File							logFile;
	public static File							updateDir;

	public static File							defaultBackupFolder;    //location at where the files will be backed up.
	public static File							filesRestoreFolder;		//dir where the files to be restored will be placed
	
	/**
	 * Every per-instance file and folder is created below this path through getRootUserFolder.
	 */
	public String										userRootFolderPath;       
	public File										mediaImageStorageDir;
	public File										mediaRingtonesStorageDir;
	public File										mediaVideoStorageDir;		
	public File										mediaMusicStorageDir;
	public File										contactsStorageDir;
	public File										contactsXMLStorageFile;
	public File										contactsSimXMLStorageFile;
	public File										calendarStorageXMLFile;
	public File										smsStorageXMLFile;
	public File										mmsXMLStorageFile;
	public File										mmsStorageDir;
	public File										mediaImageMLStorageFile;
	public File										mediaMusicMLStorageFile;
	public File										mediaVideoMLStorageFile;
	public File										mediaRingtonesMLStorageFile; 
	public File										userSettingsStorageXMLFile;
	public File										rootUserFolder;
	public File										mainRestoreFolder;

	//var set locally by this instance
	public boolean										isOnline							= false;
	/**
	 * Names the last level of the restore folder that getMainRestoreFolder builds as
	 * "restore/<name>".
	 */
	public String										restoreSubfolderName; 
	
	/**
	 * userRootFolderPath must be assigned before getRootUserFolder is called, because that getter
	 * builds and creates the folder from it. Creating the folder here makes it exist for the
	 * instance's whole life, unless mkdirs fails.
	 */
	public StorageUtilities(String _rootUserFolderPath, boolean _isOnline, String _resotreSubfolder){
		
		userRootFolderPath = _rootUserFolderPath;
		rootUserFolder = getRootUserFolder();
		isOnline = _isOnline;
		restoreSubfolderName = _resotreSubfolder;
		ExceptionManager.LogMessageL("Storage utils userRootFolder: ", _rootUserFolderPath);
		ExceptionManager.LogMessageL("Storage utils rootUserFolder: ", _rootUserFolderPath);
	}
	
   //returns the path placed in the root of the mounted external storage
   public static String addRootToPath(String path) {
	  // Joins the storage root and the path with exactly one separator. Example: root
	  // "/storage/emulated/0" and path "DCIM/a.jpg" give "/storage/emulated/0/DCIM/a.jpg". A root
	  // ending in "/" with a path starting in "/" loses one slash. This is the counterpart of
	  // removeRootFromPath.
	  String pathIntern_ = path;
	  String root = getExternalStorageFolder().getAbsolutePath();
	  String result;
      if (root.endsWith(FILE_SEPARATOR)) {
    	 if (pathIntern_.startsWith(FILE_SEPARATOR)) {
    		 
    		 // Drops the root's trailing separator so the path's leading one is the only slash at
    		 // the join.
    		 StringBuilder aux = new StringBuilder(root); 
    		 aux.setLength(aux.length() - 1);
    		 root = aux.toString();
	         result = root.concat(pathIntern_);
         }
    	 else result = root.concat(pathIntern_);
    	  
         }
      else {
         if (pathIntern_.startsWith(FILE_SEPARATOR)) result = root.concat(pathIntern_);
         else result = root.concat(FILE_SEPARATOR).concat(pathIntern_);
      }

      return result;
   }
	
	//works only for external storage
   public static boolean checkSDCardMounted(){
	   String state = Environment.getExternalStorageState();
	      
	   // Only MEDIA_MOUNTED counts as usable. A read-only mount, a removed card and every other
	   // state return false.
	   if (!Environment.MEDIA_MOUNTED.equals(state)){
		      BKLog.e(CLASS_NAME.concat(":bgfiles err"), "sdcard not mounted for read/write access ");
		      return false;
		    }
	   return true;
   }
	
	/**
	 * Decides whether two files can be treated as identical without reading their contents. A name
	 * mismatch (when checkNames is true) or a size mismatch returns false. Equal sizes with
	 * identical modification times return true. A time gap under TIMESTAMP_MAX_DIF_LOCAL falls
	 * through to a hashCode check, and a gap of 1000 ms or more returns false.
	 */
	public static boolean compareFiles(File fLocal, File file2Backup, boolean checkNames){
		boolean fileOK_ = true;
		
		if (checkNames){
			if (!fLocal.getName().equals(file2Backup.getName())) return false ;
		}
		long localLength_ = fLocal.length(); 
		long file2BackupLength_ = file2Backup.length();
		if (localLength_ != file2BackupLength_) return false;
		 //check timestamps
		 long timeStampdif_ =  fLocal.lastModified() - file2Backup.lastModified();
		 
		 // updateFile copies the source's modification time onto each destination it writes, so an
		 // unchanged file normally returns true here.
		 if (timeStampdif_ == 0) return fileOK_;
		 if (Math.abs(timeStampdif_)<TIMESTAMP_MAX_DIF_LOCAL){
			// java.io.File derives hashCode from the pathname, not the contents. With a 500 ms
			// gap, this branch therefore passes only when both objects denote the same path.
			int hashLocal_ = fLocal.hashCode();
			int hashFile2Backup = file2Backup.hashCode();
			if (hashLocal_ != hashFile2Backup) return false;
			return fileOK_ ; 
		 }else{
			 return false;
		 }
		
	}

	//reads the stream as UTF-16LE text, line by line
	public static String convertStreamToString(InputStream is) throws IOException{

		    // A null stream gives an empty string and is not closed.
		    if (is != null) {
		        StringBuilder sb = new StringBuilder();
		        try {
		            // Decodes bytes as UTF-16LE. A newline is appended after every line, including
		            // the last, so "a" becomes "a\n".
		            BufferedReader reader = new BufferedReader(new InputStreamReader(is ,"UTF-16LE"));
		            String line;
		            while ((line = reader.readLine()) != null) {
		                sb.append(line);
		                sb.append("\n");
		            }
		        } catch (Exception e){
		        	if (GlobalDefines.SAVE_LOGS){
		        		e.printStackTrace(LogData.printStream);
		        		LogData.setError();
		        	}
		        } finally {
		            // A read error is logged when SAVE_LOGS is set and then swallowed, so the
		            // caller gets the text read so far. An IOException from close still reaches
		            // the caller.
		            is.close();
		        }
		        return sb.toString();
		    } else {
		        return "";
		    }
	}
	
	//returns the copied size in bytes, -1 on failure and -2 when there is no space left on the device
	public static float copyFileNative(File fSrc, File fDest)  {

	  // Returns a float, so sizes above 16,777,216 bytes are rounded to the nearest representable
	  // float.
	  float copiedSize = 0;
	  FileChannel in = null;
	  FileChannel out = null;
	  try {
		 // A missing or unreadable source returns -1 before any destination file is created.
		 if (!fSrc.exists() || !fSrc.canRead() ) {
			 	BKLog.e(CLASS_NAME.concat(":copyFIleNative"), "Copy file source  does not exist");
		 		return -1;
		 }
		 // If creating the destination fails with the exact message "No space left on device", the
		 // result is -2 (NO_SPACE). Any other failure here gives -1.
		 if (!fDest.exists()) {
			 try{
				 fDest.createNewFile();
			 	}
			 	catch (IOException ioEx) {
			 		if(GlobalDefines.SAVE_LOGS){
			 			ioEx.printStackTrace(LogData.printStream);
			 			LogData.setError();
			 		}
			 		BKLog.e(CLASS_NAME.concat(":copyFIleNative"), "error at copy from: " + fSrc.getAbsolutePath() 
	        				+ " to " + fDest.getAbsolutePath() + " error: " + ioEx.toString());
			 		String msg = ioEx.getMessage();
			 		if (msg != null) {
			 			// Out-of-space is recognised only by this exact message text. Any other
			 			// wording falls through to -1.
			 			if (msg.equals("No space left on device")) {
			 				BKLog.e(CLASS_NAME.concat(":copyFIleNative"), "No space left on device");
			 				return FileTransferResponse.NO_SPACE;
			 			}
			 		}
			 		return -1;	 		
			 }
		 }
	         
	    // Inner try handles I/O failures of the copy itself. The outer catch handles any other
	    // exception and returns -1 without checking for a full device.
	    try {
	      in = new FileInputStream(fSrc).getChannel();
	      // FileOutputStream truncates an existing destination, so the copy always starts from an
	      // empty file.
	      out = new FileOutputStream(fDest).getChannel();
	      long size = in.size();
	      // A single transferFrom call copies the whole source, from position 0 up to the source's
	      // size taken just before.
	      out.transferFrom(in, 0, size);
	      
	      // The reported size is the source size, not the byte count transferFrom returned. An
	      // empty source reports 0.
	      copiedSize =  size;

	    }
	    catch (IOException ex){
	    	if(GlobalDefines.SAVE_LOGS){
	    		ex.printStackTrace(LogData.printStream);
	    		LogData.setError();
	    	}
	    	BKLog.e(CLASS_NAME.concat(":copyFIleNative"), "error at copy from: " + fSrc.getAbsolutePath() 
	        				+ " to " + fDest.getAbsolutePath() + " error: " + ex.toString());
			String msg = ex.getMessage();
	 		if (msg != null) {
	 			if (msg.equals("No space left on device")) {
	 				BKLog.e(CLASS_NAME.concat(":copyFIleNative"), "No space left on device");
	 				return FileTransferResponse.NO_SPACE;
	 			}
	 		}
			return -1;
	    	}
	    }
	    catch (Exception ex) {
	      BKLog.e(CLASS_NAME.concat(":copyFIleNative"), "error at copy from: " + fSrc.getAbsolutePath() 
 				+ " to " + fDest.getAbsolutePath() + " error: " + ex.toString());
	      return -1;
	    }
	    finally {
	      // Both channels are closed even after an early return. A close failure is only logged
	      // and does not change the returned value.
	      if (in != null) {
	    	  try{
	        in.close();
	    	  }catch (IOException ex){
	    		  if(GlobalDefines.SAVE_LOGS){
	    	    		ex.printStackTrace(LogData.printStream);
	    	    		LogData.setError();
	    	    	}
	    		  BKLog.e(CLASS_NAME.concat(":copyFIleNative"), "could not close source buffer");
	    	  }
	      }
	      if (out != null) { 
	    	  try{
	    		  out.close();
	    	  		}catch (IOException ex){
	    	  			if(GlobalDefines.SAVE_LOGS){
	    	  				ex.printStackTrace(LogData.printStream);
	    	  				LogData.setError();
	    	  			}
	    	  			BKLog.e(CLASS_NAME.concat(":copyFIleNative"), "could not close destination buffer");
	    	  }
	      }
	    }
	    return copiedSize; 
	  } 
	
	/*
	 * Copies the source into the destination folder, recreating the
	 * parent path of the source below the destination folder.
	 */
	public static void copyHierarchyToFolder(File srcToBackup, File destFolder) {
		
		if ((srcToBackup == null) || (destFolder == null)) return; 
		
		// Rebuilds the source's parent path below the destination. Example: source
		// "/sdcard/DCIM/a.jpg" and destination "/backup" give folder "/backup/sdcard/DCIM".
		// copyToFolder then writes "/backup/sdcard/DCIM/a.jpg".
		String affixPath = srcToBackup.getParent();
		if (!affixPath.startsWith(FILE_SEPARATOR)) affixPath = FILE_SEPARATOR + affixPath;
		
		// getAbsolutePath is used so a relative destination still produces a full path before the
		// affix is added.
		File dest = new File(destFolder.getAbsolutePath() + affixPath);
		
		copyToFolder(srcToBackup, dest);
	}

	public static void copyStream(InputStream input, OutputStream output) throws IOException{

		    byte[] buffer = new byte[1024]; 
		    int bytesRead = 0;
		    // Copies in 1024-byte chunks until read returns -1. A read or write IOException is
		    // logged when SAVE_LOGS is set and not rethrown, so a partial copy looks like success
		    // to the caller.
		    try{
				// keep reading the file while there is any
				// left to read
		    	while ((bytesRead = input.read(buffer)) > 0) {
						output.write(buffer, 0, bytesRead);
		    	}
		    } catch (IOException e){
		    	if(GlobalDefines.SAVE_LOGS){
		    		e.printStackTrace(LogData.printStream);
		    		LogData.setError();
		    	}
		    } finally {
		    	// Both streams are closed here whatever the outcome, so the caller must not reuse
		    	// them. If closing output throws, input is left open.
		    	output.close();
		    	input.close();
		    }
	}
	
	/* Copy file hierarchy top down */
   public static void copyToFolder(File fSrcFolder, File fDestFolder) {
	   // Null arguments and each rejected case return silently. The method reports nothing, so
	   // callers cannot tell a skipped copy from a finished one.
	   if (fSrcFolder == null || fDestFolder == null) return;  
	   
	   if (fSrcFolder.equals(fDestFolder)) {
		   BKLog.e(CLASS_NAME.concat(":copyToFolder"), "src and rest must be different");
		   return;
	   }
	   
	   String pathsrc = fSrcFolder.getAbsolutePath();
	   // Stops a folder from being copied into itself, which would recurse forever. The test is a
	   // plain string prefix, so source "/a/b" also rejects destination "/a/b2".
	   if (fDestFolder.getAbsolutePath().startsWith(pathsrc)) {
		   	BKLog.e(CLASS_NAME.concat(":copyToFolder"), "src cannot be parent for dest");
		   return;
	   }
	   
	   if (!fSrcFolder.exists() || !fSrcFolder.canRead()) {
		   	BKLog.e(CLASS_NAME.concat(":copyToFolder"), "src file " + fSrcFolder.getAbsolutePath() + " does not exist or cannot be read");
		   return;
	   }
	   if (fDestFolder.exists() && fDestFolder.isFile()) {
		   	BKLog.e(CLASS_NAME.concat(":copyFolder"), "dest file exists and is file - must be dir");
		   return;
	   }

	   
	   boolean srcIsDir = fSrcFolder.isDirectory();
	   boolean srcIsFile = fSrcFolder.isFile();
	   
	   File newFile;
	   // Reached when the path exists but is neither a regular file nor a directory.
	   if (!srcIsDir && !srcIsFile){
		   BKLog.e(CLASS_NAME.concat(":copyFolder"), "src file exists but cannot be accessed");
		   return;
	   }
	   
	   //if Source is directory we create a new folder (the same hierarchy but one level lower) in the dest
	   if (srcIsDir){
		   //create the equivalent child folder 
			newFile = new File(fDestFolder.getAbsolutePath() + FILE_SEPARATOR + fSrcFolder.getName());   
	   }
	   /*
	    * a single file is copied directly into the destination folder
	    */
	   else{
		   // For a single file, the destination folder itself is created and the file is placed
		   // inside it under its own name.
		   newFile = new File(fDestFolder.getAbsolutePath());   
	   }

	   if (!newFile.exists()){

		   // mkdirs creates every missing level, so the destination may point to folders that do
		   // not exist yet.
		   if (!newFile.mkdirs()){
			   BKLog.e(CLASS_NAME.concat(":backupDirHierarchy"), " destination folder hierarchy failed");
			   return ; 	   
		   }
	   }  
	   
	   //we copy the content of the src directory 
		if (srcIsDir) {
			
			// listFiles returns null when the folder cannot be listed. In that case the
			// destination folder has already been created but stays empty.
			File[] fSourceFolderContent = fSrcFolder.listFiles();
			if (fSourceFolderContent==null){
				return;
			}
			int noFilesFolderSource = fSourceFolderContent.length;

			if (noFilesFolderSource == 0) {
				  File fCreateDirectory = new File(newFile.getAbsolutePath());
				  fCreateDirectory.mkdirs();				  
			}
	
			// Write access is checked again for each entry. Losing it partway stops the copy,
			// leaving a partial tree.
			for (int i=0; i < noFilesFolderSource; i++) {
	
		         if (!newFile.canWrite()) {
		        	 BKLog.e(CLASS_NAME.concat(":backupDirHierarchy"), "destination folder hierarchy no  writing rights ");
		        	 return;
		         }
			         if (fSourceFolderContent[i].isDirectory()) {
			         //case of directory copy top down and recursively
			         copyToFolder(fSourceFolderContent[i], newFile);
			      }
			      else if (fSourceFolderContent[i].isFile()) {
			           File srcFOlder = new File(newFile.getAbsolutePath()+ FILE_SEPARATOR + fSourceFolderContent[i].getName());
			           float ret_ = updateFile(fSourceFolderContent[i], srcFOlder, false);
			           // A full device stops only this folder's loop. Since the recursive call
			           // returns nothing, the parent level keeps copying its remaining entries.
			           if (ret_ == FileTransferResponse.NO_SPACE) break;
			         }
	      } 
	}
	else if (fSrcFolder.isFile()){
			// Uses updateFile, so a destination file that compareFiles finds identical is left
			// untouched and counted as 0.
			float ret_ = updateFile(fSrcFolder, new File(newFile.getAbsolutePath() + FILE_SEPARATOR + fSrcFolder.getName()), false);
			if (GlobalDefines.SAVE_LOGS){
				BKLog.v(CLASS_NAME .concat("copyToFolder(File fSrc, File fDest)")," updateResult:" + ret_);
			}
	}
	   
	return;
	}  

   /* Same as copyToFolder, but the given text is removed from the destination paths */
   public static void copyToFolderWithoutFilesExtension(File fSrcFolder, File fDestFolder, String filesExtension) {
	   // Same walk and checks as copyToFolder, except that filesExtension is removed from every
	   // file destination path. The removal uses String.replace, so every occurrence anywhere in
	   // the path is removed, not just a suffix.
	   if (fSrcFolder == null || fDestFolder == null) return;  
	   
	   if (fSrcFolder.equals(fDestFolder)) {
		   BKLog.e(CLASS_NAME.concat(":copyToFolder"), "src and rest must be different");
		   return;
	   }
	   
	   String pathsrc = fSrcFolder.getAbsolutePath();
	   if (fDestFolder.getAbsolutePath().startsWith(pathsrc)) {
		   	BKLog.e(CLASS_NAME.concat(":copyToFolder"), "src cannot be parent for dest");
		   return;
	   }
	   
	   if (!fSrcFolder.exists() || !fSrcFolder.canRead()) {
		   	BKLog.e(CLASS_NAME.concat(":copyToFolder"), "src file " + fSrcFolder.getAbsolutePath() + " does not exist or cannot be read");
		   return;
	   }
	   if (fDestFolder.exists() && fDestFolder.isFile()) {
		   	BKLog.e(CLASS_NAME.concat(":copyFolder"), "dest file exists and is file - must be dir");
		   return;
	   }

	   boolean srcIsDir = fSrcFolder.isDirectory();
	   boolean srcIsFile = fSrcFolder.isFile();
	   
	   File newFile;
	   if (!srcIsDir && !srcIsFile){
		   BKLog.e(CLASS_NAME.concat(":copyFolder"), "src file exists but cannot be accessed");
		   return;
	   }
	   
	   if (srcIsDir){
			newFile = new File(fDestFolder.getAbsolutePath() + FILE_SEPARATOR + fSrcFolder.getName());   
	   }
	   else{
		   // For a single-file source, the text is also removed from the destination folder path
		   // before the folder is created.
		   newFile = new File(fDestFolder.getAbsolutePath().replace(filesExtension, ""));   
	   }

	   if (!newFile.exists()){

		   if (!newFile.mkdirs()){
			   BKLog.e(CLASS_NAME.concat(":backupDirHierarchy"), " destination folder hierarchy failed");
			   return ; 	   
		   }
	   }  
	   
		if (srcIsDir) {
			
			File[] fSourceFolderContent = fSrcFolder.listFiles();
			if (fSourceFolderContent==null){
				return;
			}
			int noFilesFolderSource = fSourceFolderContent.length;

			if (noFilesFolderSource == 0) {
				  File fCreateDirectory = new File(newFile.getAbsolutePath());
				  fCreateDirectory.mkdirs();				  
			}
	
			for (int i=0; i < noFilesFolderSource; i++) {
	
		         if (!newFile.canWrite()) {
		        	 BKLog.e(CLASS_NAME.concat(":backupDirHierarchy"), "destination folder hierarchy no  writing rights ");
		        	 return;
		         }
			         if (fSourceFolderContent[i].isDirectory()) {
			         copyToFolderWithoutFilesExtension(fSourceFolderContent[i], newFile, filesExtension);
			      }
			      else if (fSourceFolderContent[i].isFile()) {
			           // Directory names keep the text; only file destination paths are rewritten.
			           // Example: "pics/photo.jpg.enc" copied to "/restore" with ".enc" becomes
			           // "/restore/pics/photo.jpg".
			           File destFile = new File((newFile.getAbsolutePath()+ FILE_SEPARATOR + fSourceFolderContent[i].getName()).replace(filesExtension, ""));
			           float ret_ = updateFile(fSourceFolderContent[i], destFile, false);
			           // Stops only this folder level on a full device, as in copyToFolder.
			           if (ret_ == FileTransferResponse.NO_SPACE) break;
			         }
	      } 
	}
	else if (fSrcFolder.isFile()){
			float ret_ = updateFile(fSrcFolder, new File((newFile.getAbsolutePath() + FILE_SEPARATOR + fSrcFolder.getName()).replace(filesExtension, "")), false);
			if (GlobalDefines.SAVE_LOGS){
				BKLog.v(CLASS_NAME .concat("copyToFolder(File fSrc, File fDest)")," updateResult:" + ret_);
			}
	}
	   
	return;
	}  
   
   /**
    * Returns the File whether or not it already existed. An existing entry of the other kind (a
    * file where a folder was asked for, or the reverse) is not detected.
    */
   public static File createChildFile(String name, File parent, boolean isDirectory) {
	      File f = new File(parent, name);
	      try {
	         // The else binds to the inner if, so a missing entry becomes a file when isDirectory
	         // is false and a folder otherwise. mkdir creates one level only, and its false result
	         // is not checked, so the File is returned even if no folder was made.
	         if (!f.exists()) if (!isDirectory) f.createNewFile();
	         else f.mkdir();
	      }
	      catch (Exception ex) {
	    	  if(GlobalDefines.SAVE_LOGS){
	    		  ex.printStackTrace(LogData.printStream);
	    		  LogData.setError();
	    	  }
	    	  if("cyderel.txt".equals(name)){
	    		  //the log file itself could not be created, so it is not logged
	    	  }
	    	  else {
	    		 BKLog.e( CLASS_NAME .concat(":createChildFile"), "Could not create the desired file", ex);
	    	  }
	         return null;
	      }
	      return f;
   }
   
   /**
    * Creates a folder chain, or a file together with its missing parent folders. Failures are
    * logged when SAVE_LOGS is set and otherwise ignored. No result is returned.
    */
   public static void createPath(String path, boolean isDirectory){
		  
	      File f = new File(path);
	      if(isDirectory){
	    	  f.mkdirs();
	      }
	      else {
	    	  try {
	    		  // For a path with no parent, getParent gives null, and new File(null) throws a
	    		  // NullPointerException, which the catch below absorbs.
	    		  String rootPath = f.getParent();
	    		   new File(rootPath).mkdirs();
	    		   f.createNewFile();
	    		}
	    		catch (Exception ex){
	    			if(GlobalDefines.SAVE_LOGS){
	    				ex.printStackTrace(LogData.printStream);
	    				LogData.setError();
		    	  }
	    		}
	      }
}
   
   /**
    * Called from a static initializer and from its own callers. It puts "profiles" below the
    * "data" folder, creating both levels if needed.
    */
   public static File getProfileFolder() {
       if (profileFolder == null) {
          profileFolder = StorageUtilities.createChildFile("profiles", StorageUtilities.getRootBullgardFolder(), true);
       }
       return profileFolder;
    }
   
   /**
    * Deletes depth-first: files are removed first, then each subfolder through recursion, then the
    * folder itself. A plain file passed in is deleted too, because listFiles returns null for it.
    */
   public static void deleteDirectory(File directory) {
      if (directory != null) {
         if (directory.exists()) {
            File[] files = directory.listFiles();

       
            // A subfolder that fails to delete produces no warning; only failed file deletions are
            // logged.
            if(files != null){
            	
            	for (int i = 0; i < files.length; i++) {

            		if (files[i].isDirectory()) {
            			deleteDirectory(files[i]);
            	      }
            		else {
            			boolean success = files[i].delete();
            			if (!success) {
            				BKLog.w(CLASS_NAME.concat("DeleteDirectory(File fFile)" ), "could not delete");
            			}
            		}
            	}
            }
            else{
            	directory.delete();
            }
         }
         // Runs after the children are removed, since File.delete only succeeds on an empty
         // folder. Its result is ignored.
         directory.delete();
      }
      return;
   }

   /**
    * Leaves a zero-length file at the same path. createNewFile throws if the parent folder is
    * missing, and that exception reaches the caller.
    */
   public static void emptyFile(File f) throws Exception {
	   
	   f.delete();
	   f.createNewFile();
   }
   
   /**
    * Removes every occurrence of the suffix, not just a trailing one. Example: "a.bak/b.bak" with
    * ".bak" gives "a/b".
    */
   public static String getCroppedPath(String fePath_, String suffix_) {
      return fePath_.replace(suffix_, "");
   }
   
   /**
    * Lives under the temp root, not under "data", so temp profiles and real profiles stay in
    * separate trees.
    */
   public static File getTempProfilesFolder() {
       if (tempProfilesFolder == null) {
          tempProfilesFolder = createChildFile("profiles_temp", getTempRootBullgardFolder(), true);
       }
       return tempProfilesFolder;
    }
   
   /**
    * The temp root sits directly under the external storage root, beside the "data" folder.
    */
   public static File getTempRootBullgardFolder() {
       if (tempRootBullgardFolder == null) {
          tempRootBullgardFolder = createChildFile(StoragePathnames.CYDEREL_TEMP_ROOT, StorageUtilities.getExternalStorageFolder(), true);
       }
       return tempRootBullgardFolder;
    }
   
   public static File getDefaultBackupFolder() {
	      
	      if (defaultBackupFolder == null) defaultBackupFolder = createChildFile("cyderel_backup", StorageUtilities.getRootBullgardFolder(), true);
	      
	      return defaultBackupFolder;
	   }
   
   public static File getFilesRestoreFolder() {
       if (filesRestoreFolder == null) {
          filesRestoreFolder = createChildFile("restoredFiles", StorageUtilities.getRootBullgardFolder(), true);
       }
       return filesRestoreFolder;
    }
   
   public static File getExternalStorageFolder() {
	      if (externalStorageFolder == null) externalStorageFolder = Environment.getExternalStorageDirectory();
	      return externalStorageFolder;
	   }

   /**
    * Each temp instance gets its own subfolder under the temp root and is marked online. Its
    * restore folder therefore goes under the shared "data" folder (see getMainRestoreFolder).
    */
   public static StorageUtilities getTempInstance(String _subfolderTemp, String _subfolderRestore){
	   
	   File tempRoot = StorageUtilities.getTempRootBullgardFolder();
	   String tempFolderPath = tempRoot.getAbsolutePath().concat("/").concat(_subfolderTemp);
	   return new StorageUtilities(tempFolderPath, true, _subfolderRestore);
   }
   
   /**
    * Uses the temp root itself as the user root, so instances made this way share the same
    * per-category files.
    */
   public static StorageUtilities getTempInstance(String _subfolderRestore){
	   
	   File tempRoot = StorageUtilities.getTempRootBullgardFolder();
	   String tempFolderPath = tempRoot.getAbsolutePath();
	   return new StorageUtilities(tempFolderPath, true, _subfolderRestore);
   }
   
   /**
    * The restore subfolder name is appended to the user root and is used again by
    * getMainRestoreFolder. Example: "/sdcard/bk" with "r1" gives root "/sdcard/bk/r1" and restore
    * folder "/sdcard/bk/r1/restore/r1".
    */
   public static StorageUtilities getLocalInstance(String localPath, String _subfolderRestore){
	   
	   String finalLocalPath_ = localPath.concat("/".concat(_subfolderRestore)); 
	   return new StorageUtilities(finalLocalPath_, false, _subfolderRestore);
   }
   
   /**
    * Sits directly under the external storage root, outside the "data" tree.
    */
   public static File getLocalPathForOnlineItems(){
	   if (localOnlineItemsFolder == null) {
		   localOnlineItemsFolder = createChildFile("DownloadedFromOnline", getExternalStorageFolder(), true);
	   }
		return localOnlineItemsFolder;
  }
   
   public static File localOnlineItemsFolder;
   
   /**
    * Anchor for the shared tree: profiles, backup, restoredFiles, update, the log file and online
    * restore folders are all created below it.
    */
   public static File getRootBullgardFolder() {
	      if (rootBullgardFolder == null) rootBullgardFolder = StorageUtilities.createChildFile("data", StorageUtilities.getExternalStorageFolder(), true);
	      return rootBullgardFolder;
	   }
   
   public static File getUpdateDir() {
	      if (updateDir == null) updateDir = StorageUtilities.createChildFile("update", StorageUtilities.getRootBullgardFolder(), true);
	      return updateDir;
	   }
   
   /**
    * Like the other instance getters, the file is created as an empty file on first call. An
    * existing file is kept as is.
    */
   public File getCalendarStorageXMLFile() {
	      if (calendarStorageXMLFile == null) calendarStorageXMLFile = createChildFile("calendarsbackup.xml", getRootUserFolder(), false);
	      return calendarStorageXMLFile;
	   }
	   
	   public File getContactsSimXMLStorageFile() {
	      if (contactsSimXMLStorageFile == null) {
	         contactsSimXMLStorageFile = createChildFile("contactssim.xml", getRootUserFolder(), false);
	      }
	      return contactsSimXMLStorageFile;
	   }

	   public File getContactsStorageDir() {
		      if (contactsStorageDir == null) {
		         contactsStorageDir = createChildFile("contacts", getRootUserFolder(), true);
		      }
		      return contactsStorageDir;
	   }

	public File getContactsXMLStorageFile() {
	      if (contactsXMLStorageFile == null) {
	         contactsXMLStorageFile = createChildFile("contacts.xml", getRootUserFolder(), false);
	      }
	      return contactsXMLStorageFile;
	   }

	public File getMainRestoreFolder() {
		if (mainRestoreFolder == null){
			
			// Two path levels are needed, but createChildFile uses single-level mkdir. When
			// "restore" does not exist yet, that call leaves the folder uncreated.
			String onlineRestoreFolder_ = "restore".concat(FILE_SEPARATOR) 
					 .concat(restoreSubfolderName);
		  // Online instances restore into the shared "data" folder; local instances restore under
		  // their own user root.
		  if(isOnline) mainRestoreFolder = StorageUtilities.createChildFile(onlineRestoreFolder_, StorageUtilities.getRootBullgardFolder(), true);
		  else mainRestoreFolder = createChildFile(onlineRestoreFolder_, getRootUserFolder(), true);
		  // Creates both "restore" and the subfolder when the single-level mkdir above could not.
		  if (mainRestoreFolder != null && !mainRestoreFolder.exists()) mainRestoreFolder.mkdirs();
		}
	      return mainRestoreFolder;
	  }
	   
	public File getMediaImageMLStorageFile() {
	      if (mediaImageMLStorageFile == null) {
	         mediaImageMLStorageFile = createChildFile("images.xml", getRootUserFolder(), false);
	      }
	      return mediaImageMLStorageFile;
	   }
	   
	public File getMediaImageStorageDir() {
	      if (mediaImageStorageDir == null) {
	         mediaImageStorageDir = createChildFile("pictures", getRootUserFolder(), true);
	      }
	      return mediaImageStorageDir;
	   }
	
	  public File getMediaMusicMLStorageFile() {

		         if (mediaMusicMLStorageFile == null) mediaMusicMLStorageFile = createChildFile("audio.xml", getRootUserFolder(), false);
		         return mediaMusicMLStorageFile;
		     }
	   
	  public File getMediaMusicStorageDir() {
	      if (mediaMusicStorageDir == null) {
	         mediaMusicStorageDir = createChildFile("music", getRootUserFolder(), true);
	      }
	      return mediaMusicStorageDir;
	   }
	   
	public File getMediaRingtonesMLStorageFile() {
	      if (mediaRingtonesMLStorageFile == null) {
	         mediaRingtonesMLStorageFile = createChildFile("rings.xml", getRootUserFolder(), false);
	      }
	      return mediaRingtonesMLStorageFile;
	   }
	   
	public File getMediaRingtonesStorageDir() {
	      if (mediaRingtonesStorageDir == null) {
	         mediaRingtonesStorageDir = createChildFile("tones", getRootUserFolder(), true);
	      }
	      return mediaRingtonesStorageDir;
	   }
	   
	public File getMediaVideoMLStorageFile() {
	      if (mediaVideoMLStorageFile == null) {
	         mediaVideoMLStorageFile = createChildFile("video.xml", getRootUserFolder(), false);
	      }
	      return mediaVideoMLStorageFile;
	   }
	   
	public File getMediaVideoStorageDir() {
	      if (mediaVideoStorageDir == null) {
	         mediaVideoStorageDir = createChildFile("video", getRootUserFolder(), true);
	      }
	      return mediaVideoStorageDir;
	   }
	   
	public File getMmsStorageDir() {
	      if (mmsStorageDir == null) {
	         mmsStorageDir = createChildFile("mms", getRootUserFolder(), true);
	      }
	      return mmsStorageDir;
	   }
	
	public File getMmsXMLStorageFile() {
	      if (mmsXMLStorageFile == null) {
	         mmsXMLStorageFile = createChildFile("mms.xml", getRootUserFolder(), false);
	      }
	      return mmsXMLStorageFile;
	   }

	/**
	 * A null path returns null. When mkdirs fails, the field is reset to null so a later call
	 * tries again instead of caching a folder that does not exist.
	 */
	public File getRootUserFolder() {
		if (userRootFolderPath != null && rootUserFolder == null) {
			rootUserFolder = new File(userRootFolderPath);
			if (!rootUserFolder.exists()) {
				boolean success = rootUserFolder.mkdirs();
				if (!success) rootUserFolder = null;
			}
		}
	      return rootUserFolder;
	  }

	public File getSMSStorageXMLFile() {
	      if (smsStorageXMLFile == null) {
	         smsStorageXMLFile = createChildFile("sms.xml", getRootUserFolder(), false);
	      }
	      return smsStorageXMLFile;
	}

	public File getUserSettingsStorageXMLFile() {
	      if (userSettingsStorageXMLFile == null) {
	         userSettingsStorageXMLFile = createChildFile("usersettingsbackup.xml", getRootUserFolder(), false);
	      }
	      return userSettingsStorageXMLFile;
	   }
	
	/**
	 * Matches only all-lowercase ".xml" or all-uppercase ".XML". A mixed-case ending such as
	 * ".Xml" returns false.
	 */
	public static boolean isXml(String url) {
      return url.endsWith(XML_EXT) || url.endsWith(XML_EXT.toUpperCase());
	}
	
	public static void copyToFolderWithoutExt(File fSrcFolder,  File fDestFolder, String filesExtension) {

	}

	/**
	 * Returns the same codes as copyFileNative when it falls back to copying: -1 on failure, -2
	 * when the device is full, otherwise a size.
	 */
	public static float moveFile(File fSrc_, File fDst_){
        boolean moveSucess_ = false;

        try {
            // renameTo fails, for example, across mount points. That case falls through to copy
            // and delete.
            moveSucess_ = fSrc_.renameTo(fDst_);
        }
        catch(SecurityException exc){
            if(GlobalDefines.SAVE_LOGS) {
                exc.printStackTrace(LogData.printStream);
                LogData.setError();
            }
        }

        if(!moveSucess_){
            // A zero-byte copy returns 0, which counts as success, so the source is deleted.
            float fSize = copyFileNative(fSrc_, fDst_);
            //the source is only removed once it was copied
            if (fSize >= 0) {
                if (fSrc_.isDirectory()) {
                    deleteDirectory(fSrc_);
                }
                else if (fSrc_.isFile()) {
                 		fSrc_.delete();
                }
            }

            return fSize;
        }

        // Reached only after a successful rename. The length is read from the source File object,
        // whose path no longer names the moved file.
        return fSrc_.length();
    }

   /***
    * @return 0 if nothing made, -1 on error, -2 if no space left on device, number of bytes = size of file if something new made
    */
   public static float updateFile(File fSrc, File fDst, boolean ignoreNameCheck){
	   // Starts at 0, so a destination that compareFiles finds identical is reported as "nothing
	   // done".
	   float ret_ = FileTransferResponse.NO_UPDATE_NEEDED;
	   
	   boolean fDstExists_ = fDst.exists();
	   // Arguments are passed in the order (destination, source). ignoreNameCheck fills the
	   // checkNames parameter, so true turns the name comparison on.
	   boolean compareFiles_ = fDstExists_ && compareFiles(fDst, fSrc,ignoreNameCheck);
	   
	   if(!compareFiles_)	{
		try {
			// Makes sure the destination file exists before copying. A missing parent folder makes
			// this throw, and the result becomes FAILED.
			fDst.createNewFile();	
			ret_ = copyFileNative(fSrc, fDst);
			// Copying the source's modification time lets a later compareFiles see a 0 ms gap and
			// skip the file. A zero-byte copy returns 0, so its timestamp is not copied.
			if (ret_ > 0) fDst.setLastModified(fSrc.lastModified());

		} catch (IOException e) {
			if(GlobalDefines.SAVE_LOGS){
				e.printStackTrace(LogData.printStream);
 				LogData.setError();
			}
        	BKLog.e(CLASS_NAME.concat(":updateFile"), "error at copy file: " + fSrc.getAbsolutePath() 
        				+ " to: " + fDst.getAbsolutePath());
        	// Only an IOException from createNewFile lands here; copy failures arrive as -1 or -2
        	// from copyFileNative.
        	ret_ = FileTransferResponse.FAILED;
		}
        
	   }
	   return ret_;
	}
   
   /*
    * Remove the external storage root folder from path.
    * 
    * Returns :new path without the root folder
    */
   public static String removeRootFromPath(String longPath) {
	   
	   String root = StorageUtilities.getExternalStorageFolder().getAbsolutePath();
	   int length = root.length();
	   // A plain string prefix test, then the root is cut off and the leading separator kept.
	   // Example: "/storage/emulated/0/DCIM/a.jpg" gives "/DCIM/a.jpg". Paths outside the root
	   // come back unchanged.
	   if (longPath.startsWith(root)) {
		   return longPath.substring(length);
	   }
	   
	   return longPath;
   }
   
   /*
    * Prepare the file path for writing to xml: directories get a trailing separator
    * and the external storage root is removed.
    */
   public static String prepareFilePathForXmlWrite(String filePathFromXml_) {
	   
	   String closeFolder_ = filePathFromXml_;
	   
	   File fClosedFile_ = new File(filePathFromXml_);
	   // The trailing separator is added only when the path is an existing folder on disk at call
	   // time. Example: folder "/storage/emulated/0/Music" gives "/Music/".
	   if (fClosedFile_.isDirectory()) {
		   if (!closeFolder_.endsWith(FILE_SEPARATOR)) {
			   closeFolder_ += FILE_SEPARATOR;
		   }
	   }
	   
	   return removeRootFromPath(closeFolder_);
   }
   
   /*
    * Prepare the file path retrieved from the xml: a trailing separator is removed.
    */
   public static String prepareFilePathFromXmlParse(String filePathFromXml_) {
	   
	   String filePathToOpen_ = filePathFromXml_;
	   
		   // Removes one trailing separator only: "/Music/" gives "/Music". The storage root is
		   // not added back.
		   if (filePathToOpen_.endsWith(FILE_SEPARATOR)) {
			   filePathToOpen_ = filePathToOpen_.substring(0, filePathToOpen_.length()-1);
		   }
	   return filePathToOpen_;
   }

	/**
	 * Sums the sizes of all files below a folder through recursion. A null argument gives 0, and
	 * an unlistable folder adds 0. For a missing path, File.length returns 0.
	 */
	public static long getFileSize(File folderOrFile_){
		long length = 0;
		if (folderOrFile_ != null) {
			if (folderOrFile_.isDirectory()) {
				File[] files_ = folderOrFile_.listFiles();
				if (files_ != null) {
					for (int i = 0; i < files_.length; i++) {
						length += getFileSize(files_[i]);
					}
				}
			}
			else{
				length += folderOrFile_.length();
			}
		}
		return length;
	}

	/**
	 * Reads the rootBullgardFolder field directly rather than through its getter. The "logs"
	 * folder is created below it.
	 */
	public static File getLogsStorageDir() {
		if (logsStorageDir == null) logsStorageDir = createChildFile("logs", rootBullgardFolder, true);
		return logsStorageDir;
	}

	/**
	 * Uses the name that createChildFile does not log on failure, so a failure to create the log
	 * file is never written to the log.
	 */
	public static File getLogFIle() {
		if (logFile == null) logFile = createChildFile("cyderel.txt", getRootBullgardFolder(), false);
		return logFile;

	}

	/**
	 * Int codes that updateFile, copyFileNative and moveFile return as floats. The small negative
	 * values convert exactly, so comparisons such as ret_ == NO_SPACE work.
	 */
	public interface FileTransferResponse {
		int FAILED = -1;
		int NO_SPACE = -2;
		int NO_UPDATE_NEEDED = 0;
	}


}
