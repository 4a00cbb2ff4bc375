/*
 * Handles backup and restore of a single file between device storage and the online drive. An
 * instance built from a Node is device-side: RefreshItems walks the node's tree to total a file
 * count and byte size, and doBackup uploads the node's path under a remote "/files" folder. An
 * instance built from a ServerNode is server-side: its listing entry supplies the name and size,
 * and doRestore downloads that entry into a per-device folder under external storage. Both
 * operations are bracketed by startOperation and endOperation, with type 0 for backup and 1 for
 * restore.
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

public class ODBackupOperationFile extends ODBackupOperation
{
	public final static String TAG = "ODBackupOperationFile";
	public final String classTAG = "ODBackupOperationFile";
	
	public final String operationTitle = "File";
		
	// device
	public Node         			mNode;
	/**
	 * Count and byte total of existing regular files under mNode. Each RefreshItems recomputes
	 * them from zero.
	 */
	private int 				mNumberOfItems = 0;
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
	
	/**
	 * Sets only mNode, so this instance supports doBackup. doRestore reads mServerNode and needs
	 * one of the ServerNode constructors.
	 */
	public ODBackupOperationFile(Context context, Node aNode)
	{
		super(context);
		this.context = context;
		
		mNode = aNode;	
		
		RefreshItems();
	}
	
	public ODBackupOperationFile(Context context, ServerNode aNode)
	{
		super(context);
		this.context = context;
		
		mServerNode = aNode;
		
		RefreshServerItems();
	}
	
	public ODBackupOperationFile(Context context, String aDeviceServerId, Node aNode)
	{
		super(context);
		this.context = context;
		
		mNode = aNode;	
		
		setDeviceServerId(aDeviceServerId);
		
		RefreshItems();
	}
	
	public ODBackupOperationFile(Context context, String aDeviceServerId,ServerNode aNode)
	{
		super(context);
		this.context = context;
		
		mServerNode = aNode;
		
		setDeviceServerId(aDeviceServerId);
		
		RefreshServerItems();
	}
	
	/**
	 * Recurses depth-first through directories; a directory whose child array is null adds
	 * nothing. Each file counts only if it exists, and it adds its length. Example: a folder
	 * holding files of 100 and 250 bytes gives 2 items and 350 bytes.
	 */
	private void ParseNode(Node aNode)
	{
		
		if(aNode.getFile().isDirectory())
		{
			Node[] childrenArray = aNode.getChildrenArray();
			
			if(childrenArray != null)
				for(int i=0; i < childrenArray.length; i++)			
					ParseNode(childrenArray[i]);
		}
		else
		{
			
			if(aNode.getFile().exists())
			{
				mNumberOfItems++;
				mSizeOfItems += aNode.getFile().length();	
			}
		}
	}
	
	@Override
	public void RefreshItems()
	{
		operationText = mNode.getName();	
		
		mNumberOfItems = 0;
		mSizeOfItems = 0;
		
		ParseNode(mNode);
		
		operationSubTitle = "" + getSizeAsString(mSizeOfItems);
	}
	
	public void RefreshServerItems()
	{
		operationText = mServerNode.getName();
		
		// A server entry always counts as one item, and its size comes from the listing rather
		// than from disk.
		mNumberOfItems = 1;
		mSizeOfItems = mServerNode.getFileEntry().size;		
		
		operationSubTitle = "" + getSizeAsString(mSizeOfItems);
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
			// Keeps the segments between the second and the last: "/storage/emulated/0/Docs/a.txt"
			// splits into "", "storage", "emulated", "0", "Docs", "a.txt" and yields
			// "/emulated/0/Docs".
			String[] tmp = path.split("/");
			String rPath = "";
			for(int i=2; i<tmp.length - 1; i++)
			{
				rPath+="/"+tmp[i];		
			}
		
			// URLEncoder form-encodes, turning spaces into "+" and slashes into "%2F". The two
			// replaces turn these back into "%20" and literal separators, so "/my docs" becomes
			// "/my%20docs".
			String newPath = URLEncoder.encode(rPath, "UTF-8");
			newPath = newPath.replace("+", "%20");
			newPath = newPath.replace("%2F", "/");
		
			if(!fBackup.upload(path, "/files" + newPath))
					hasErrors = true;
			else
			{
				// A stop request after a successful upload returns at once, before
				// lastOperationQuantity is set and before endOperation runs.
				if(shouldStop)
					return;
				fBackupParticularItemCount = 1;
			}
		
			lastOperationQuantity = fBackupParticularItemCount;
		} catch (Exception e) {
			e.printStackTrace();
		}
		endOperation(context,0);
	}
	
	public void restoreFile(ServerNode aNode)
	{
		String dev_path = Environment.getExternalStorageDirectory().getPath();
		
		FileEntry fileE = aNode.getFileEntry();
		String path = fileE.path;	
		
		// Drops the empty leading segment and the first remote segment, then joins the rest with
		// slashes and no trailing one. Example: "/ABC/files/emulated/0" gives p =
		// "files/emulated/0".
		String[] tmp = path.split("/");
		dev_path += "/example_restored_files/" + operationDNAME;
		String p = "";
		for(int j=2; j<tmp.length; j++)
		{
			p+=tmp[j];
			if(j!=(tmp.length- 1))
				p+="/";
			
		}
		// Both the target directory and the final file path are canonicalised and must stay under
		// the restore root. A name that resolves outside it, such as one containing "..", marks an
		// error and skips the download.
		if(!isInsideFolder(dev_path, dev_path+"/"+p) || !isInsideFolder(dev_path, dev_path+"/"+p+"/"+fileE.name))
		{
			hasErrors = true;
			return;
		}
		// Directories are created before the download so the target's parent exists. This call
		// receives the path without the external storage prefix.
		FileUtil.createDirectories("/example_restored_files/" + operationDNAME + "/" + p);	
		
		
		boolean restoreResults = fBackup.downloader.download(dev_path+"/"+p+"/"+fileE.name,
				fileE.path+"/"+fileE.name);
		if(!restoreResults)
		{					
			hasErrors = true;
		}
		else
			lastOperationQuantity++; 
	}
	
	/**
	 * Compares canonical paths, so "." and ".." segments are resolved first. Appending the
	 * separator stops "/r/X2" from matching base "/r/X". An IOException counts as outside.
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
		// The count restarts at 0 here, and restoreFile raises it to 1 on a successful download.
		lastOperationQuantity = 0;
		
		// single path to check
		restoreFile(mServerNode);
	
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
