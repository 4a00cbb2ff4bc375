/*
 * Handles backup and restore of every audio file known to MediaStore. RefreshItems queries audio
 * file paths on external and internal storage, keeps those that exist on disk and totals their
 * sizes. doBackup uploads each kept path under a remote "/music" folder, checking a stop flag
 * before each file. doRestore walks the server tree rooted at the upper-cased operationSID plus
 * "/music" and downloads every file entry into a per-device folder under external storage.
 * getSizeOfItems rescans before it answers, so the item list is rebuilt on every size query.
 */
package com.cyderel.mobile.backup.onlinedrive;

import com.cyderel.mobile.mobilesecurity.backup.ODBackupOperation;
import com.cyderel.mobile.backup.R;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;

import com.cyderel.logging.AppLogger;
import com.cyderel.mobile.backup.onlinedrive.FileListing.FileEntry;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ODBackupOperationMusic extends ODBackupOperation
{
	public final static String TAG = "ODBackupOperationMusic";
	public final String classTAG = "ODBackupOperationMusic";
	
	public final String operationTitle = "Music";
		
	// device	
	private int 				mNumberOfItems = 0;
	private long 				mSizeOfItems = 0;
	/**
	 * Paths of audio files that existed at the last scan. mItemSizes holds each one's byte length
	 * as a decimal string at the same index.
	 */
	private List<String> 		mItemPaths;
	private List<String> 		mItemSizes;
    
	Context context = null;
	
	@Override
	public int getNumberOfItems()
	{
		return mNumberOfItems;
	}
	
	@Override
	public long getSizeOfItems()
	{
		// Each call rescans MediaStore and disk, replacing the lists that doBackup iterates.
		RefreshItems();
		
		return mSizeOfItems;
	}
	
	public ODBackupOperationMusic(Context context)
	{
		
		super(context);
		this.context = context;
		
		RefreshItems();
	}
	
	public ODBackupOperationMusic(Context context, String aDeciceServerId)
	{
		
		super(context);
		this.context = context;
		
		setDeviceServerId(aDeciceServerId);
		
		RefreshItems();
	}
	
	@Override
	public void RefreshItems()
	{		
		operationText = ODBackupManager.context.getResources().getString(R.string.music_operation_title);
		
		List<String> music = new ArrayList<String>();
		mItemPaths = new ArrayList<String>();
		// A null result means the query was refused, which leaves no items and a size of 0.
		music = getAudioPaths(context);
		mItemSizes = new ArrayList<String>();

    	mSizeOfItems = 0;
    	
    	if(music!=null)
	    	for(int i=0; i<music.size(); i++)
	    	{
				File tmpfile = new File(music.get(i));
				// Rows whose file no longer exists are dropped, so the count and size reflect
				// disk.
				if(tmpfile.exists())
				{
					long size =tmpfile.length();
					mItemSizes.add("" + size);
					mItemPaths.add(music.get(i));
					mSizeOfItems += size;    				
				}   	
	    	}
    	
    	mNumberOfItems = mItemPaths.size();
    	
    	
    	// Only a count of exactly one takes the singular string; zero and larger counts use the
    	// plural string.
    	if(mNumberOfItems == 1)
    		operationSubTitle = "" + mNumberOfItems + " " + ODBackupManager.context.getResources().getString(R.string.music_singular) ;
    	else
    		operationSubTitle = "" + mNumberOfItems + " " + ODBackupManager.context.getResources().getString(R.string.music_plural) ;
	}
	
	@Override
	public void doBackup()
	{
		// operation type 0: backup
		startOperation(context,0);
		
		CheckInit();	
		lastOperationQuantity = 0;
		
		// A stop request returns before the next file, leaving curItemIndex at that file and
		// skipping endOperation.
		for(int i=0; i<mItemPaths.size(); i++)
		{
			if(shouldStop)
				return;
			
			curItemIndex = i;
			
			String path = mItemPaths.get(i);
			
			try
			{
				// Keeps the segments between the second and the last. Example:
				// "/storage/emulated/0/Music/a.mp3" gives "/emulated/0/Music", encoded with "%20"
				// for spaces and literal slashes, then prefixed by "/music".
				String[] tmp = path.split("/");
				String rPath = "";
				for(int j=2; j<tmp.length - 1; j++)
				{
					rPath+="/"+tmp[j];		
				}
			
				String newPath = URLEncoder.encode(rPath, "UTF-8");
				newPath = newPath.replace("+", "%20");
				newPath = newPath.replace("%2F", "/");
			
				if(!fBackup.upload(mItemPaths.get(i), "/music" + newPath))
					hasErrors = true;
				else
					lastOperationQuantity++;
			} 
			catch (Exception e) 
			{
				// An exception for one file is printed and the loop continues without setting
				// hasErrors.
				e.printStackTrace();
			}						
		}		
		
		curItemIndex = 0;
		
		endOperation(context,0);
	}
	
	public void restorePath(String path)
	{
		// Lists one server directory, downloads its file entries and recurses into folder entries
		// depth-first. A null listing restores nothing. Stop is checked only on entry, after the
		// listing call.
		FileEntry[] fEntries = fBackup.listEntries(path);
		String dev_path = Environment.getExternalStorageDirectory().getPath();
		
		if(shouldStop)
			return;			
		
		if(fEntries != null)
		for(int i=0; i<fEntries.length; i++)
		{
			// type 0: file, type -1: folder
			if(fEntries[i].type == 0)
			{
				// Drops the empty and first segments of the entry path. Example:
				// "/ABC/music/Albums" gives p = "music/Albums".
				String[] tmp = fEntries[i].path.split("/");
				String restoreDir = dev_path + "/example_restored_files/" +  operationDNAME;
				String p = "";
				for(int j=2; j<tmp.length; j++)
				{
					p+=tmp[j];
					if(j!=(tmp.length- 1))
						p+="/";
					
				}
				// A directory or file path that canonicalises outside restoreDir is flagged and
				// skipped, and the next entry follows.
				if(!isInsideFolder(restoreDir, restoreDir+"/"+p) || !isInsideFolder(restoreDir, restoreDir+"/"+p+"/"+fEntries[i].name))
				{
					hasErrors = true;
					continue;
				}
				// Parent directories are created before the download, passing the path without the
				// external storage prefix.
				FileUtil.createDirectories("/example_restored_files/" +  operationDNAME + "/" + p);
				boolean restoreResults = fBackup.downloader.download(restoreDir+"/"+p+"/"+fEntries[i].name,
							fEntries[i].path+"/"+fEntries[i].name);
				if(!restoreResults)
					hasErrors = true;
				else
					lastOperationQuantity++; 
			}
			else if(fEntries[i].type == -1)
			{
				restorePath(fEntries[i].path + "/" + fEntries[i].name); 
			}
		}
	}

	
	/**
	 * Canonical paths resolve ".." before the prefix test, and the added separator keeps a sibling
	 * such as "/r/X2" from matching "/r/X". An IOException counts as outside.
	 */
	private static boolean isInsideFolder(String baseDir, String target)
	{
		try
		{
			String base = new File(baseDir).getCanonicalPath();
			String resolved = new File(target).getCanonicalPath();
			return resolved.equals(base) || resolved.startsWith(base + File.separator);
		}
		catch (IOException e)
		{
			return false;
		}
	}
	
	@Override
	public void doRestore()
	{		
		// operation type 1: restore
		startOperation(context,1);
		CheckInit();		
		lastOperationQuantity = 0;
				
		// The remote root is the upper-cased operationSID followed by "/music", and
		// lastOperationQuantity counts each file downloaded beneath it.
		restorePath("/" + operationSID.toUpperCase() + "/music");
		
		AppLogger.log(TAG, "RESTORE!", 3);
		
		endOperation(context,1);
	}
	
	@Override
	public int getState()
	{
		return state;
	}

	@Override
	public void setState(int aState)
	{
		state = aState;	
	}
	
	/**
	 * Collects the DATA path of every audio row, external store before internal, in cursor order
	 * and without de-duplication. A SecurityException returns null; a null cursor only skips that
	 * store.
	 */
	public static List<String> getAudioPaths(Context pContext)
	{
		List<String> listOfAllAudio = new ArrayList<String>();
		String absolutePathOfAudio = null;
		Cursor cur = null;
		
		try
		{
			String[] projection;
	
			projection = new String[]
			{
				MediaStore.Audio.Media.DATA
			};				
	
			// No selection, arguments or sort order are passed, so every row of the store is
			// returned.
			cur = pContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null,null );
			
			if(cur!= null)
			{
				if (cur.moveToFirst())
				{
					int column_index_data = cur.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
					do
					{
						absolutePathOfAudio = cur.getString(column_index_data);
						listOfAllAudio.add(absolutePathOfAudio);
					}
					while (cur.moveToNext());
				}
				
				cur.close();			
			}
			
			
			cur = pContext.getContentResolver().query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, projection, null, null,null );
			
			if(cur!= null)
			{
				if (cur.moveToFirst())
				{
					int column_index_data = cur.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
					do
					{
						absolutePathOfAudio = cur.getString(column_index_data);
						listOfAllAudio.add(absolutePathOfAudio);
					}
					while (cur.moveToNext());
				}
				
				cur.close();			
			}
		}
		catch(java.lang.SecurityException ex)
		{
			ex.printStackTrace();
			return null;
		}	
		
		return listOfAllAudio;	       
	}
	
	@Override
	public String getOperationTitle() 
	{
		return operationTitle;
	}
}
