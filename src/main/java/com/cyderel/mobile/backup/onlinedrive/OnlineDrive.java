package com.cyderel.mobile.backup.onlinedrive;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.cyderel.mobile.backup.BGMBackupEventType;
import com.cyderel.mobile.backup.BGMBackupProcessObserver;
import com.cyderel.mobile.backup.BGMBackupProfile;
import com.cyderel.mobile.backup.BkItemsType;
import com.cyderel.mobile.backup.BkLocationType;
import com.cyderel.mobile.backup.InterruptibleOperation;
import com.cyderel.utils.StoragePathnames;
import com.cyderel.utils.StorageUtilities;
import com.cyderel.utils.logging.ExceptionManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Online drive client. Moves files in CHUNK_SIZE pieces through webServices, retries each chunk,
 * reports progress to the observer, and checks cancelled between chunks, items and listings.
 */
public class OnlineDrive
{
	public Context context;
	/**
	 * Holds the result of the last request, which getRemoteItemsList and the chunk getters read,
	 * so its calls must not interleave.
	 */
	public OnlineDriveWebServices webServices = new OnlineDriveWebServices();
	/**
	 * Open stream of the download in progress; null between downloads.
	 */
	public FileOutputStream m_currentDownloadedFile;
	/**
	 * Set by fileNeedsUpload and read by UploadFile as the byte position to resume from.
	 */
	public long resumeOffset;
	public boolean cancelled = false;
	
	public BGMBackupProcessObserver observer;
	public BkItemsType currentItem = null;
	
	/**
	 * lastModified() is in milliseconds and remote times are in seconds. For example,
	 * 1500000000123 ms becomes 1500000000 s.
	 */
	public static final int LOCAL_TIMESTAMP_MULTIPLIER = 1000;
	/**
	 * Suffix of a partly uploaded remote file, checked by fileNeedsUpload for resuming.
	 */
	public static final String INCOMPLETE_FILE_EXT = ".incomplete";
	/**
	 * 64 KiB per request. A download ends only when a chunk shorter than this arrives.
	 */
	public static final int CHUNK_SIZE = 65536;
	
	/**
	 * Credentials and context reach webServices before any request is made.
	 */
	public OnlineDrive(String szUserName, String szPassword, BGMBackupProcessObserver observer, Context context)
	{	
		super();
		this.observer = observer;
		
		this.context = context;
		webServices.setContext(context);
		webServices.ConfigureAuth(szUserName, szPassword);
	}
	
	/**
	 * Overwrites LocalPath with RemotePath chunk by chunk. Returns false on a ".." segment, on a
	 * chunk failing four attempts, or on an interrupted retry pause; bytes already written stay on
	 * disk. Cancelling only ends the loop and leaves result unchanged.
	 */
	boolean DownloadFile(String LocalPath, String RemotePath, boolean sendMediaScannerNotification, InterruptibleOperation interruptible) throws IOException 
	{
		ExceptionManager.LogMessageL("Remotefile Path", RemotePath);
		ExceptionManager.LogMessageL("LOCALFILE Path", LocalPath);
		boolean result = true;

		// Remote names end up in LocalPath, so a path that climbs upward through ".." is refused
		// before any file is created.
		if(containsParentReference(LocalPath))
			return false;

		StorageUtilities.createPath(LocalPath, false);
		m_currentDownloadedFile = new FileOutputStream(LocalPath);

		// Starting at CHUNK_SIZE makes the loop run at least once. After that it holds the size of
		// the last chunk received.
		int bytesRead = CHUNK_SIZE;
		long offset = 0;
		while(bytesRead == CHUNK_SIZE && !cancelled)// Do until all the chunks of file are downloaded or the download is requested to be cancelled
		{
			// Blocks here while the operation is paused, before the next request.
			if(interruptible != null)
				interruptible.waitIfNeeded();
			
			// Four attempts (counter 0..3) with a 1 second pause between them and no pause after
			// the last.
			for(int counter = 0; counter <= 3; counter ++)
			{
				if(webServices.DownloadFileChunk(RemotePath, offset) == true)
				{
					break;
				}
				// if the chunk could not be downloaded and the counter has reached the limit then return false
				if(counter == 3)
				{
					result = false;
					break;
				}
				
				//send thread to sleep mode for 1 second before restarting the request
				try 
				{
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					result = false;
					break;
				}
			}

			if(result == false)
				break;

			//write to file the chunk downloaded
			m_currentDownloadedFile.write(webServices.getdownloadedChunk());

			//get size of the read chunk in bytes
			bytesRead = webServices.getdownChunkSize();

			//increment offset with size of the read chunk in bytes
			offset += bytesRead;
			if(observer != null)
				observer.notifyEvent(BGMBackupEventType.OD_OP_PROGRESS, currentItem, bytesRead);
		}
		// Reached after success, retry failure or cancel. The field is cleared so no stale stream
		// is kept.
		m_currentDownloadedFile.flush();
		m_currentDownloadedFile.close();
		m_currentDownloadedFile = null;
		// Asks the media scanner to index the finished file.
		if(sendMediaScannerNotification)
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + LocalPath)));
		return result;
	}
	
	/**
	 * True only when a "/"-separated segment is exactly "..". Names like "a..b" or "..." do not
	 * match. Null returns false.
	 */
	private static boolean containsParentReference(String path)
	{
		if(path == null)
			return false;
		for(String segment : path.split("/"))
		{
			if(segment.equals(".."))
				return true;
		}
		return false;
	}
	
	/**
	 * After cropping, every "Mobile/" and "mobile/" is removed from the local path, not just the
	 * first.
	 */
	private boolean DownloadFileFromProfileRoot(String LocalPath, String RemotePath, boolean sendMediaScannerNotification, InterruptibleOperation interruptible) throws IOException 
	{
		String CroppedPath = StorageUtilities.getCroppedPath(LocalPath, "/" + "Mobile");
		if (CroppedPath.contains("Mobile/"))
			CroppedPath = CroppedPath.replace("Mobile/", "");	
		
		if (CroppedPath.contains("mobile/"))
			CroppedPath = CroppedPath.replace("mobile/", "");

		return DownloadFile(CroppedPath, RemotePath, sendMediaScannerNotification, interruptible); 
	}
	
	/**
	 * The remote path is cropped against "/" plus the StoragePathnames temp root before uploading.
	 */
	private boolean UploadFileinProfileRoot(String LocalPath, String RemotePath, InterruptibleOperation interruptible) throws IOException 
	{
		String CroppedPath;	
		String realBackupRootPath = "/" + StoragePathnames.CYDEREL_TEMP_ROOT;		
		CroppedPath = StorageUtilities.getCroppedPath(RemotePath, realBackupRootPath);		
		return UploadFile(LocalPath, CroppedPath, interruptible); 
	}

	/**
	 * Uploads LocalPath in chunks, starting after any matching incomplete remote copy, then sends
	 * an empty last-chunk marker. Returns true without sending anything when the server copy
	 * already matches.
	 */
	boolean UploadFile(String LocalPath, String RemotePath, InterruptibleOperation interruptible) throws IOException
	{	
		ExceptionManager.LogMessageL("Remotefile Path", RemotePath);	
		long fileIsOnline = 0;
		long lResumeOffset;
		// Must be reset here, because fileNeedsUpload leaves it untouched when no matching
		// incomplete file exists.
		resumeOffset = 0;
		byte[] buffer = new byte[CHUNK_SIZE];
		FileInputStream fileStream = new FileInputStream(LocalPath);
		int read = 0;
		boolean result = true;

		File file = new File(LocalPath);
		// Sent with every chunk so the remote modify time matches the local one in seconds.
		long localLastModifiedSeconds = file.lastModified() / LOCAL_TIMESTAMP_MULTIPLIER;

		//Check if the file needs upload or not; this also sets resumeOffset when an incomplete upload exists online
		Boolean fileNeedsUpload = fileNeedsUpload(LocalPath, RemotePath);
		ExceptionManager.LogMessageL("online logging", "OnlineDrive.uploadFile() Upload file: " + file.getAbsolutePath() + " fileNeedsUpload = " + fileNeedsUpload.toString());
								
		if(fileNeedsUpload)
		{
			//Skip the part of the file that is already online when the upload is resumed
			do
			{
				// skip may move fewer bytes than asked, so it repeats while fileIsOnline is below
				// the resume point.
				fileIsOnline += fileStream.skip(resumeOffset);
				lResumeOffset = resumeOffset;
			}
			while(fileIsOnline < lResumeOffset);
							
			// read may return fewer than CHUNK_SIZE bytes before the end, so every read length is
			// handled.
			while((read = fileStream.read(buffer)) != -1 && !cancelled)// Do until all the chunks of file are read or the upload is requested to be cancelled
			{
				if(interruptible != null)
					interruptible.waitIfNeeded();
				
				// A short read is copied into an exactly sized array. A full read sends buffer
				// directly. Both use four attempts.
				if(read != CHUNK_SIZE)
				{
					byte [] newbuffer = new byte[read];
					System.arraycopy(buffer, 0, newbuffer, 0 ,read);
					boolean uploadedSuccessfully = false;												
					for(int j = 0; j <= 3; j ++)
					{
						if(webServices.UploadFileChunk(RemotePath, lResumeOffset, newbuffer, read, false, localLastModifiedSeconds, false) == true)
						{
							uploadedSuccessfully = true;
							break;
						}
						if(j == 3)
							break;
						
						try 
						{
							Thread.sleep(1000);
						} 
						catch (InterruptedException e) 
						{
							break;
						}
					}

					if(!uploadedSuccessfully)
					{
						result = false;
						break;
					}
					
					if(observer != null)
						observer.notifyEvent(BGMBackupEventType.OD_OP_PROGRESS, currentItem, read);
					
					// Advances only after a successful send. For example, resuming at 131072 and
					// sending 1000 bytes puts the next chunk at 132072.
					lResumeOffset += read;
					continue;
				}

				//write the currently read chunk to online
				boolean uploadedSuccessfully = false;	
				for(int j = 0; j <= 3; j ++)
				{
					if(webServices.UploadFileChunk(RemotePath, lResumeOffset, buffer, read, false, localLastModifiedSeconds, false) == true)
					{
						uploadedSuccessfully = true;
						ExceptionManager.LogMessageL("BytesRead:",String.valueOf(lResumeOffset));
						break;
					}
					if(j == 3)
						break;
					try 
					{
						Thread.sleep(1000);
					} 
					catch (InterruptedException e) {
						break;
					}
				}

				if(!uploadedSuccessfully)
				{
					result = false;
					break;
				}
				
				if(observer != null)
					observer.notifyEvent(BGMBackupEventType.OD_OP_PROGRESS, currentItem, read);
					
				// update the resume offset
				lResumeOffset += read;

			}
			// Leaving the loop before the end of the file means the upload stopped part way.
			if(read != -1)
				result = false;
			//upload file complete flag
			if(result == true)
			{		
				// An empty chunk with the last-chunk flag closes the upload at the final offset.
				// It is sent only while result is still true.
				boolean lastChunkUploaded = false;
				for(int j = 0; j <= 3; j ++)
				{
					if(webServices.UploadFileChunk(RemotePath, lResumeOffset, "".getBytes(), 0, true, localLastModifiedSeconds, false) == true)
					{
						lastChunkUploaded = true;
						break;
					}
					if(j == 3)
						break;

					try 
					{
						Thread.sleep(1000);
					} 
					catch (InterruptedException e) 
					{
						break;
					}
				}
				// The upload succeeds only if the closing chunk succeeds.
				result = lastChunkUploaded;
			}
			fileStream.close();
			ExceptionManager.LogMessageL("online logging", "OnlineDrive.uploadFile() Upload file: result = " + Boolean.toString(result));			
			return result;
		}
		else// File already on server
		{
			fileStream.close();
			if(observer != null)
			{
				// Skipped files still produce progress as whole chunks; the final partial chunk is
				// not reported. For example, 150000 bytes gives 2 events of 65536.
				int chunks = (int)(new File(LocalPath).length() / CHUNK_SIZE);
				for(int i = 0; i < chunks; i ++)
					observer.notifyEvent(BGMBackupEventType.OD_OP_PROGRESS, currentItem, CHUNK_SIZE);
			}
		}
		return result;
	}

	/**
	 * Returns false only when the complete remote file has the same size and a modify time within
	 * 2 s, bounds included. Otherwise returns true and sets resumeOffset to the incomplete file's
	 * size when its time is within 2 s.
	 */
	private boolean fileNeedsUpload(String localPath, String remotePath) throws IOException
	{

		RemoteItem remoteItem = new RemoteItem();
		File localItem = new File(localPath);
		
		//First check if complete file exists on Online Drive
		if(webServices.GetPathInfo(remotePath, OnlineDriveFlags.ODGPI_GETTIMESTAMP))
		{
			remoteItem = webServices.getRemoteItemsList().get(0);

			// For example, a remote time of 1000 s and a local time of 999500 ms (999 s) give a
			// difference of 1, which is within tolerance.
			long timeDiff =  remoteItem.m_lModifyTime - (localItem.lastModified() / LOCAL_TIMESTAMP_MULTIPLIER);
			
			if(-2 <= timeDiff && timeDiff <= 2 && remoteItem.m_dFileSize == localItem.length())
			{
				return false;
			}
			
			resumeOffset = 0;
			return true;
		}
		
		// if not look whether incomplete file exists
		if(webServices.GetPathInfo(remotePath + INCOMPLETE_FILE_EXT, OnlineDriveFlags.ODGPI_GETTIMESTAMP))
		{
			remoteItem = webServices.getRemoteItemsList().get(0);
			
			long timeDiff =  remoteItem.m_lModifyTime - (localItem.lastModified() / LOCAL_TIMESTAMP_MULTIPLIER);
			// Strict bounds: a difference of exactly 2 does not resume, unlike the complete-file
			// check above.
			if(-2 < timeDiff && timeDiff < 2)
			{
				resumeOffset = remoteItem.m_dFileSize;
			}
		}
		
		//if we get here then file needs to be uploaded
		return true;
	}

	public boolean ListDirectory(String remoteFilePath, int flags) throws IOException
	{
		return webServices.ListDirectory(remoteFilePath, OnlineDriveFlags.ODLD_WANTTIMESTAMPS);
	}

	public boolean deleteFile(String remotePath) throws IOException
	{
		return webServices.RemoveFile(remotePath);
	}

	public boolean deleteFolder(String remoteFilePath) throws IOException
	{
		return webServices.RemoveDirectory(remoteFilePath);
	}

	/**
	 * Restores a remote folder recursively, or a single file when the listing failed with
	 * OD_ERR_INVALID_PATH; any other listing error returns false. Local names are localPath plus
	 * the remote name, with realBackupRootPath removed when given and "Mobile/" and "mobile/"
	 * stripped.
	 */
	public boolean downloadFolder(String remoteFilePath, String localPath, String realBackupRootPath, boolean sendMediaScannerNotification, InterruptibleOperation interruptible) throws IOException
	{
		boolean result = false;
		String auxilaryLocalpath;
		result = webServices.ListDirectory(remoteFilePath, OnlineDriveFlags.ODLD_WANTTIMESTAMPS);
		// Returns the listing result rather than false when cancelled right after listing.
		if(cancelled)
			return result;
			
		if(result)// is a directory 
		{
			ArrayList<RemoteItem> remoteItems = webServices.getRemoteItemsList();
			for(RemoteItem remoteItem : remoteItems)
			{
				if(interruptible != null)
					interruptible.waitIfNeeded();
				
				ExceptionManager.LogMessageL("remoteItem.m_sRealName", remoteItem.m_sRealName);
				if(cancelled)
					return false;
				
				// download files into the folder where they came from during backup operation
				if(result)
				{
					if(!remoteItem.m_bIsDIrectory)
					{
						if (realBackupRootPath == null)
						{
							auxilaryLocalpath = localPath + (remoteItem.m_sRealName);
							
							// Delete "Mobile" or "mobile" from path name
							if (auxilaryLocalpath.contains("Mobile/"))
								auxilaryLocalpath = auxilaryLocalpath.replace("Mobile/", "");	
							if (auxilaryLocalpath.contains("mobile/"))
								auxilaryLocalpath = auxilaryLocalpath.replace("mobile/", "");
							
							result = DownloadFile(auxilaryLocalpath, remoteItem.m_sRealName, sendMediaScannerNotification, interruptible);
						}
						else
						{
							// replace drops every occurrence of realBackupRootPath in the remote
							// name.
							auxilaryLocalpath = localPath + (remoteItem.m_sRealName.replace(realBackupRootPath, ""));
							
							// Delete "Mobile" or "mobile" from path name
							if (auxilaryLocalpath.contains("Mobile/"))
								auxilaryLocalpath = auxilaryLocalpath.replace("Mobile/", "");	

							if (auxilaryLocalpath.contains("mobile/"))
								auxilaryLocalpath = auxilaryLocalpath.replace("mobile/", "");
							
							result = DownloadFileFromProfileRoot(auxilaryLocalpath, remoteItem.m_sRealName, sendMediaScannerNotification, interruptible);
						}
					}
					else// if the retrieved item is a directory then recursively call it again
						result = downloadFolder(remoteItem.m_sRealName, localPath, realBackupRootPath, sendMediaScannerNotification, interruptible);
				}
				else
				{
					break;
				}
			}
		}
		else
		{
			
			//The path is not a directory, download it as a single file
							
				    if(OnlineDriveErrorCodes.OD_ERR_INVALID_PATH == webServices.getLastError())
				    {
				    	if(realBackupRootPath == null)
				    	{
				    		localPath = localPath + "/" + remoteFilePath;
				    		
				    		// Delete "Mobile" or "mobile" from path name
							if (localPath.contains("Mobile/"))
								localPath = localPath.replace("Mobile/", "");	
							
							if (localPath.contains("mobile/"))
								localPath = localPath.replace("mobile/", "");
							
				    		result = DownloadFile(localPath, remoteFilePath, sendMediaScannerNotification, interruptible);
				    	}
				    	else
				    	{
				    		localPath = localPath +	"/" + remoteFilePath.replace(realBackupRootPath, "");
				    		
				    		// Delete "Mobile" or "mobile" from path name
				    		if (localPath.contains("Mobile/"))
				    			localPath = localPath.replace("Mobile/", "");	
							
							if (localPath.contains("mobile/"))
								localPath = localPath.replace("mobile/", "");
				    		
				    		// files will be downloaded in the root directory of profile
							result = DownloadFileFromProfileRoot(localPath, remoteFilePath, sendMediaScannerNotification, interruptible);							
				    	}
				    }
		  	}
		
		return result;
	}

	/**
	 * Downloads only the .xml files directly under "/Mobile" into the temp profiles folder, with
	 * no media scan and no pausing. The return value reflects the last xml download, or the
	 * listing result when no xml was found.
	 */
	public boolean downloadProfilesFromOnline(Handler uiHandler) throws IOException
	{
		boolean result = false;
		String auxilaryLocalpath;
		result = webServices.ListDirectory("/" + "Mobile", OnlineDriveFlags.ODLD_WANTTIMESTAMPS);

		if(result)// is a directory 
		{
			ArrayList<RemoteItem> remoteItems = webServices.getRemoteItemsList();
			for(RemoteItem remoteItem : remoteItems)
			{
				ExceptionManager.LogMessageL("remoteItem.m_sRealName", remoteItem.m_sRealName);
				if(cancelled)
					return false;
				
				if(!remoteItem.m_bIsDIrectory)
				{
					// download only xml files
					if (StorageUtilities.isXml(remoteItem.m_sRealName))
					{
						String tempFolder = StorageUtilities.getTempProfilesFolder().getAbsolutePath();
						// Avoids a doubled "/" when joining the folder path and the remote name.
						if(remoteItem.m_sRealName.startsWith("/"))
							auxilaryLocalpath = tempFolder + remoteItem.m_sRealName;
						else
							auxilaryLocalpath = tempFolder + "/" + remoteItem.m_sRealName;
						
						// Delete "Mobile" or "mobile" from path name
						if (auxilaryLocalpath.contains("Mobile/"))
							auxilaryLocalpath = auxilaryLocalpath.replace("Mobile/", "");	

						if (auxilaryLocalpath.contains("mobile/"))
							auxilaryLocalpath = auxilaryLocalpath.replace("mobile/", "");
						result = DownloadFile(auxilaryLocalpath, remoteItem.m_sRealName, false, null);
					}
				}
			}
		}
		return result;
	}
	
	public ArrayList<? extends FileBrowseItem> getFileBrowseItemsList()
	{
		return webServices.getFileBrowseItemsList();
	}

	
	/**
	 * Adds up file sizes recursively. A path that cannot be listed is looked up as a file; a
	 * missing path yields 0. Child paths are built from m_sName.
	 */
	public long getFolderSize(String remoteFolderPath) throws IOException
	{
		long foldersize = 0;
		boolean result = false;
		// Call ListDirectory to retrieve the list of files and folders from remoteFolderPath
		result = webServices.ListDirectory(remoteFolderPath, OnlineDriveFlags.ODLD_WANTTIMESTAMPS);
		//If the call was successful then add up the sizes of the listed items
		if(true == result)
		{
			// We get a list of remote items
			ArrayList<RemoteItem> items = webServices.getRemoteItemsList();
			for (RemoteItem item : items)
			{
				// If the item is a directory then call this function again with this new path
				if(item.m_bIsDIrectory)
					foldersize += getFolderSize(remoteFolderPath + "/" + (item.m_sName));
				else// if the item is a file then add its size to the total
					foldersize += item.m_dFileSize;
			}
		}
		else/* if the returned values were not a list then either there is no folder at the path itself or it is a file */
		{
			// try to retrieve the file size
			RemoteItem remoteItem = new RemoteItem();
			result = webServices.GetPathInfo(remoteFolderPath, OnlineDriveFlags.ODGPI_GETTIMESTAMP);
			if(result)
			{
				ArrayList<RemoteItem> items = webServices.getRemoteItemsList();
				if(items != null)
				{
					if(items.size() >= 1)
					{
						remoteItem = items.get(0);
						foldersize = remoteItem.m_dFileSize;
					}
				}
			}
		}
		
		return foldersize;
	}

	public int getODLastError()
	{
		return webServices.getLastError();
	}
	
	public boolean getOnlineDriveSize() throws IOException
	{
		return webServices.GetQuota();
	}
	
	public ArrayList<BGMBackupProfile> getOnlineProfiles() throws IOException
	{
		ArrayList<BGMBackupProfile> profiles = new ArrayList<BGMBackupProfile>();
		boolean result = false;
		result = webServices.ListDirectory("/Mobile", OnlineDriveFlags.ODLD_WANTTIMESTAMPS);
		// Matches names with digits, spaces or hyphens between two "#" signs, for example "a#12
		// 3-4#b".
		String profileNamePattern = ".*#[0-9 \\-]+#.*";
		
		if(result)// is a directory 
		{
			ArrayList<RemoteItem> remoteItems = webServices.getRemoteItemsList();
			if (remoteItems != null) {
				for(RemoteItem remoteItem : remoteItems)
				{
					if (remoteItem.m_sName.matches(profileNamePattern))
						profiles.add(new BGMBackupProfile(remoteItem.m_sName, BkLocationType.ONLINE));
				}
			}
		}
		return profiles;
	}
	
	public long getQuotaSize() throws IOException
	{
		return webServices.getQuotaSize();
	}

	public long getUsageSize() throws IOException
	{
		return webServices.getUsageSize();
	}

	public boolean isCancel()
	{
		return cancelled;
	}

	/**
	 * The flag is read only between requests, so a chunk already in flight completes first.
	 */
	public void setCancel(boolean cancel)
	{
		this.cancelled = cancel;
	}

	public void setCurentItemToUpload(BkItemsType itemToUpload)
	{
		currentItem = itemToUpload;
	}

	/**
	 * Each file goes to remoteFolderPath plus its own path with the root removed, so remote paths
	 * mirror local ones. An empty folder is created remotely. Stops at the first failure. Returns
	 * true when cancelled before starting and false when cancelled mid-loop.
	 */
	public boolean uploadFolder(File folder, String remoteFolderPath, boolean inProfileRoot, InterruptibleOperation interruptible) throws IOException
	{
		boolean result = false;
		File[] files = folder.listFiles(); 
		String auxilaryLocalpath;

		// log the folder being uploaded
		ExceptionManager.LogMessageL("online logging", "OnlineDrive.uploadFile() upload file: " + folder.getAbsolutePath());

		if(cancelled)
			return true;
		
		// listFiles returns null for a non-directory or an I/O error. Both are uploaded as a
		// single file.
		if(files != null)
			if (files.length == 0)
			{
				//Create a directory that is empty
				result = webServices.CreateDirectory(remoteFolderPath + "/" + folder.getName());
			}
			else
			{
				result = true;
				for (int i = 0; i < files.length; i++)// for all the files and folders that exist in the selected folder
				{
					if(interruptible != null)
						interruptible.waitIfNeeded();
					
					if(cancelled)
					{
						return false;
					}
					// Checked before each item, so one failure stops the remaining uploads.
					if(!result)
						break;
					
					File file = files[i]; // select one file
					if (file.isFile())// if it is a file
					{
						auxilaryLocalpath = file.getAbsolutePath();
						if (!inProfileRoot)
							result = UploadFile(auxilaryLocalpath, remoteFolderPath + (StorageUtilities.removeRootFromPath(auxilaryLocalpath)), interruptible);
						else
							result = UploadFileinProfileRoot(auxilaryLocalpath, remoteFolderPath + (StorageUtilities.removeRootFromPath(auxilaryLocalpath)), interruptible);
					}
					else// if it is a folder
						result = uploadFolder(file, remoteFolderPath, inProfileRoot, interruptible);
				}
			}
		else// the given path is a file, not a folder
		{
			if (!inProfileRoot)
				result = UploadFile((folder.getAbsolutePath()), remoteFolderPath +
					(StorageUtilities.removeRootFromPath(folder.getAbsolutePath())), interruptible);
			else
				result = UploadFileinProfileRoot((folder.getAbsolutePath()), remoteFolderPath +
						(StorageUtilities.removeRootFromPath(folder.getAbsolutePath())), interruptible);
		}

		return result;
	}
}
