/*
 * Handles backup and restore of a whole folder. A device-side instance built from a Node counts
 * the folder's direct entries in RefreshItems, and doBackup hands the folder path to a single
 * upload under a remote "/files" folder. A server-side instance built from a ServerNode counts as
 * one item with no size. doRestore walks the server listing recursively from the node's path and
 * downloads every file entry into a per-device folder under external storage. Both operations are
 * bracketed by startOperation and endOperation, with type 0 for backup and 1 for restore.
 */
package com.cyderel.mobile.backup.onlinedrive;

import com.cyderel.mobile.mobilesecurity.backup.ODBackupOperation;

import android.content.Context;
import android.os.Environment;

import com.cyderel.logging.AppLogger;
import com.cyderel.mobile.backup.onlinedrive.FileListing.FileEntry;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;

public class ODBackupOperationFolder extends ODBackupOperation
{
	public final static String TAG = "ODBackupOperationFolder";
	public final String classTAG = "ODBackupOperationFolder";
	
	public final String operationTitle = "Folder";
		
	// device
	public Node         		mNode;
	private int 				mNumberOfItems = 0;
	/**
	 * mTotalNumberOfItems counts visited nodes for the cap checked in ParseNode, while
	 * mNumberOfItems is the count reported to callers.
	 */
	private int 				mTotalNumberOfItems = 0;
	private long 				mSizeOfItems = 0;
	
	// server
	public ServerNode     		mServerNode;
	
	Context context = null;

	@Override
	public int getNumberOfItems()
	{
		return mNumberOfItems;
	}
	
	@Override
	public long getSizeOfItems()
	{
		return mSizeOfItems;
	}
	
	public ODBackupOperationFolder(Context context, Node aNode)
	{
		super(context);
		this.context = context;
		
		mNode = aNode;	
		
		RefreshItems();
	}
	
	public ODBackupOperationFolder(Context context, ServerNode aNode)
	{
		super(context);
		this.context = context;
		
		mServerNode = aNode;
		
		RefreshServerItems();
	}
	
	public ODBackupOperationFolder(Context context, String aDeviceServerId,Node aNode)
	{
		super(context);
		this.context = context;
		
		mNode = aNode;
		setDeviceServerId(aDeviceServerId);
		
		RefreshItems();
	}
	
	public ODBackupOperationFolder(Context context, String aDeviceServerId,ServerNode aNode)
	{
		super(context);
		this.context = context;
		
		mServerNode = aNode;
		setDeviceServerId(aDeviceServerId);
		
		RefreshServerItems();
	}
	
	/**
	 * Does not recurse. For a directory it adds one to the total and one to mNumberOfItems for
	 * each direct child, with no sizes. For a file it counts one item and adds its length.
	 * Example: a folder with 4 children yields 4 items and 0 bytes.
	 */
	private void ParseNode(Node aNode)
	{
		// at most 10 items are counted
		if(mTotalNumberOfItems > 9)
			return;
		
		if(aNode.getFile().isDirectory())
		{
			mTotalNumberOfItems++;
			Node[] childrenArray = aNode.getChildrenArray();
			
			if(childrenArray != null)
				for(int i=0; i < childrenArray.length; i++)
					mNumberOfItems++;
		}
		else
		{
			mNumberOfItems++;
			mTotalNumberOfItems++;
			
			mSizeOfItems += aNode.getFile().length();	
		}
	}
	
	@Override
	public void RefreshItems()
	{
		operationText = mNode.getName();	
		
		mNumberOfItems = 0;
		mTotalNumberOfItems = 0;
		mSizeOfItems = 0;
		
		ParseNode(mNode);
		
		operationSubTitle = "";
	}
	
	public void RefreshServerItems()
	{
		operationText = mServerNode.getName();
		
		// A server folder is reported as one item of zero bytes.
		mNumberOfItems = 1;
		mSizeOfItems = 0;
		
		operationSubTitle = "";
	}
	
	
	
	@Override
	public void doBackup()
	{
		// operation type 0: backup
		startOperation(context,0);
		
		CheckInit();	
		
		int fBackupParticularItemCount = lastOperationQuantity = 0;
		
		String path = mNode.getPath();
	
		try
		{
			// Drops the leading empty segment, the first segment and the folder's own name.
			// Example: "/storage/emulated/0/Docs" gives "/emulated/0".
			String[] tmp = path.split("/");
			String rPath = "";
			for(int i=2; i<tmp.length - 1; i++)
			{
				rPath+="/"+tmp[i];		
			}
		
			String newPath = URLEncoder.encode(rPath, "UTF-8");
			newPath = newPath.replace("+", "%20");
			newPath = newPath.replace("%2F", "/");
		
			// The whole folder path goes to one upload call, so success counts as one item
			// whatever the folder holds.
			if(!fBackup.upload(path, "/files" + newPath))
					hasErrors = true;
			else
				fBackupParticularItemCount = 1;
		
			lastOperationQuantity = fBackupParticularItemCount;
		} catch (Exception e) {
			e.printStackTrace();
		}
		endOperation(context,0);
	}
	
	public void restorePath(String path)
	{
		// Lists one server directory and handles its entries in order. Folder entries recurse with
		// their path plus name, so the subtree is restored depth-first. A null listing restores
		// nothing and sets no error.
		FileEntry[] fEntries = fBackup.listEntries(path);
		String dev_path = Environment.getExternalStorageDirectory().getPath();
		
		if(fEntries != null)
		for(int i=0; i<fEntries.length; i++)
		{
			// type 0: file, type -1: folder
			if(fEntries[i].type == 0)
			{
				// Drops the empty segment and the first segment of the entry path. Example:
				// "/ABC/files/Docs" gives p = "files/Docs", so the file lands at
				// restoreDir/files/Docs/name.
				String[] tmp = fEntries[i].path.split("/");
				String restoreDir = dev_path + "/example_restored_files/" + operationDNAME;
				String p = "";
				for(int j=2; j<tmp.length; j++)
				{
					p+=tmp[j];
					if(j!=(tmp.length- 1))
						p+="/";
					
				}
				// An entry whose directory or file path canonicalises outside restoreDir is
				// flagged. The loop then continues with the next entry.
				if(!isInsideFolder(restoreDir, restoreDir+"/"+p) || !isInsideFolder(restoreDir, restoreDir+"/"+p+"/"+fEntries[i].name))
				{
					hasErrors = true;
					continue;
				}
				// Creates the target's directories before downloading. The call takes the path
				// without the external storage prefix.
				FileUtil.createDirectories("/example_restored_files/" + operationDNAME + "/" + p);
				
				boolean restoreResults = fBackup.downloader.download(restoreDir+"/"+p+"/"+fEntries[i].name,
							fEntries[i].path+"/"+fEntries[i].name);
				if(!restoreResults)
				{					
					hasErrors = true;
				}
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
	 * Resolves both paths canonically and accepts the base itself or anything below base plus a
	 * separator. Any IOException counts as outside.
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
		
		// Restore starts at the server node's path, and lastOperationQuantity accumulates each
		// downloaded file across the recursion.
		String  path = mServerNode.getPath();
		
		// Iterate through each folder to restore
		restorePath(path);
		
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
}
