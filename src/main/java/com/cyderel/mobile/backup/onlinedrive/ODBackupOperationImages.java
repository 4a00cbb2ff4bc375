/*
 * Handles backup and restore of every image known to MediaStore. RefreshItems queries image file
 * paths on external and internal storage, keeps those that exist on disk and totals their sizes.
 * doBackup then uploads each kept path under a remote "/photos" folder, one file at a time,
 * checking a stop flag before each one. doRestore walks the server tree rooted at the upper-cased
 * operationSID plus "/photos" and downloads each file entry into a per-device folder under
 * external storage. getSizeOfItems rescans before it answers, so the list that doBackup iterates
 * is rebuilt on every size query.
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

public class ODBackupOperationImages extends ODBackupOperation
{
	public final static String TAG = "ODBackupOperationImages";
	public final String classTAG = "ODBackupOperationImages";
	
	public final String operationTitle = "Images";
		
	// device	
	private int 				mNumberOfItems = 0;
	private long 				mSizeOfItems = 0;
	/**
	 * Paths of images that existed at the last RefreshItems. mItemSizes holds each one's byte
	 * length as a decimal string at the same index.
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
		// Rescans MediaStore and the file system on every call, replacing mItemPaths, mItemSizes
		// and the totals.
		RefreshItems();
		
		return mSizeOfItems;
	}
	
	public ODBackupOperationImages(Context context)
	{
		super(context);
		this.context = context;
		
		RefreshItems();
	}
	
	public ODBackupOperationImages(Context context, String aDeciceServerId)
	{
		super(context);
		this.context = context;
		
		setDeviceServerId(aDeciceServerId);

		RefreshItems();
	}
	
	@Override
	public void RefreshItems()
	{
		// The text comes from resources through ODBackupManager.context. Only the first character
		// is upper-cased, so a value "images" would read "Images".
		String iText = ODBackupManager.context.getResources().getString(R.string.images_plural);
		
		operationText = iText.substring(0, 1).toUpperCase() + iText.substring(1);	
	
		List<String> images = new ArrayList<String>();
		mItemPaths = new ArrayList<String>();
		// getImagePaths returns null when the query is refused, which leaves both lists empty and
		// the count at 0.
		images = getImagePaths(context);
		mItemSizes = new ArrayList<String>();

    	mSizeOfItems = 0;
    	
    	if(images!=null)
    	for(int i=0; i<images.size(); i++)
    		{
    			
    			File tmpfile = new File(images.get(i));
    			// MediaStore rows can name files that are gone. Only existing files are kept, so
    			// the count and size match what is on disk.
    			if(tmpfile.exists())
    			{
    				long size =tmpfile.length();
    				mItemSizes.add("" + size);
    				mItemPaths.add(images.get(i));
    				mSizeOfItems += size;    				
    			}   			
    		}
    	
    	mNumberOfItems = mItemPaths.size();
    	
    	
    	// Only a count of exactly one uses the singular string; 0 and 2 or more use the plural
    	// text.
    	if(mNumberOfItems == 1)
    		operationSubTitle = "" + mNumberOfItems + " " + ODBackupManager.context.getResources().getString(R.string.image_singular) ;
    	else
    		operationSubTitle = "" + mNumberOfItems + " " + iText;
	}
	
	@Override
	public void doBackup()
	{
		
		// operation type 0: backup
		startOperation(context,0);
		
		CheckInit();	
		
		lastOperationQuantity = 0;
		
		// curItemIndex shows which file is in progress. A stop request returns before the next
		// file, without resetting the index or calling endOperation.
		for(int i=0; i<mItemPaths.size(); i++)
		{
			if(shouldStop)
				return;
			
			curItemIndex = i;
			
			String path = mItemPaths.get(i);
			
			try
			{
				// The remote folder is the local parent minus its first segment. Example:
				// "/storage/emulated/0/DCIM/x.jpg" gives "/emulated/0/DCIM", which is encoded with
				// "%20" for spaces and literal slashes, then prefixed by "/photos".
				String[] tmp = path.split("/");
				String rPath = "";
				for(int j=2; j<tmp.length - 1;j++)
				{
					rPath+="/"+tmp[j];		
				}
			
				String newPath = URLEncoder.encode(rPath, "UTF-8");
				newPath = newPath.replace("+", "%20");
				newPath = newPath.replace("%2F", "/");
			
				if(!fBackup.upload(mItemPaths.get(i), "/photos" + newPath))
					hasErrors = true;
				else
					lastOperationQuantity++;
			} 
			catch (Exception e) 
			{
				// An exception for one file is printed and the loop moves on to the next file
				// without setting hasErrors.
				e.printStackTrace();
			}					
		}	
		
		curItemIndex = 0;
		
		endOperation(context,0);
	}
	
	public void restorePath(String path)
	{
		FileEntry[] fEntries = fBackup.listEntries(path);
		String dev_path = Environment.getExternalStorageDirectory().getPath();
		
		// Stop is checked once per directory, after listing it. A stop takes effect when the next
		// directory is entered, and the files of a directory already being looped over are still
		// downloaded.
		if(shouldStop)
			return;		
		
		if(fEntries != null)
		for(int i=0; i<fEntries.length; i++)
		{
			// type 0: file, type -1: folder
			if(fEntries[i].type == 0)
			{
				// Drops the empty and first segments of the entry path. Example:
				// "/ABC/photos/DCIM" gives p = "photos/DCIM" under restoreDir.
				String[] tmp = fEntries[i].path.split("/");
				String restoreDir = dev_path + "/example_restored_files/" + operationDNAME;
				String p = "";
				for(int j=2; j<tmp.length; j++)
				{
					p+=tmp[j];
					if(j!=(tmp.length- 1))
						p+="/";
					
				}
				// A directory or file path that canonicalises outside restoreDir is flagged and
				// skipped, and the loop continues.
				if(!isInsideFolder(restoreDir, restoreDir+"/"+p) || !isInsideFolder(restoreDir, restoreDir+"/"+p+"/"+fEntries[i].name))
				{
					hasErrors = true;
					continue;
				}
				// Creates the target's parent directories before the download, passing the path
				// without the external storage prefix.
				FileUtil.createDirectories("/example_restored_files/" + operationDNAME  + "/" + p);
				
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
	 * Example: base "/sdcard/r/X" with target "/sdcard/r/X/../../y" resolves to "/sdcard/y" and
	 * returns false.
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
				
		// The remote root is the upper-cased operationSID followed by "/photos", and every file
		// restored beneath it raises lastOperationQuantity.
		restorePath("/" + operationSID.toUpperCase() + "/photos");
		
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
	
	@Override
	public String getOperationTitle() 
	{
		return operationTitle;
	}
	
	/**
	 * Reads the DATA path of every image row, external store first and then internal, appending in
	 * cursor order with no de-duplication. A SecurityException returns null instead of a partial
	 * list. A null cursor only skips that store.
	 */
	public static List<String> getImagePaths(Context pContext)
	{
		List<String> listOfAllImages = new ArrayList<String>();
		String absolutePathOfImage = null;
		Cursor cur = null;
		
		try
		{
			String[] projection;
		
			projection = new String[]
			{
				MediaStore.Images.Media.DATA
			};			
			
			cur = MediaStore.Images.Media.query(pContext.getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					projection );
				
			if(cur!= null)
			{
				if (cur.moveToFirst())
				{
					int column_index_data = cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					do
					{
						absolutePathOfImage = cur.getString(column_index_data);
						listOfAllImages.add(absolutePathOfImage);
					}
					while (cur.moveToNext());
				}
				
				cur.close();			
			}
			
			cur = MediaStore.Images.Media.query(pContext.getContentResolver(), MediaStore.Images.Media.INTERNAL_CONTENT_URI,
					projection );
			
			if(cur!= null)
			{
				if (cur.moveToFirst())
				{
					int column_index_data = cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					do
					{
						absolutePathOfImage = cur.getString(column_index_data);
						listOfAllImages.add(absolutePathOfImage);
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
		
		return listOfAllImages;
	}
}
