/*
 * Holds process-wide backup and restore state in static fields behind a lazily created singleton:
 * available backup operations, the subset the user activated, and restore operations found on the
 * server. getInstance must run first, because its constructor stores the Context and creates the
 * FileUtil and lists that the static methods use. Available operations come from license
 * preferences, which decide whether three media operations are offered, and from the saved local
 * selection tree. Active operations are persisted as a JSON array of operation texts and matched
 * back by that text. Quota figures and the server login go through fileBackup with credentials
 * stored by setCredentials.
 */
package com.cyderel.mobile.backup.onlinedrive;

import com.cyderel.mobile.mobilesecurity.backup.ODBackupOperation;
import com.cyderel.mobile.backup.IBackupNotifier;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.cyderel.mobile.backup.onlinedrive.FileListing.FileEntry;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class ODBackupManager
{
    private final static String TAG = "BackupManager";


    
    public static final Integer ID_IMAGES = 0;
    public static final Integer ID_VIDEOS = 1;
    public static final Integer ID_MUSIC = 2;
    public static final Integer ID_FOLDER = 3;
    public static final Integer ID_FILE = 4;

    /**
     * Set by CheckInit after every login call, whatever the login outcome.
     */
    public static boolean initialized = false;

    public static ODBackupManager theInstance;
	/**
	 * Stored by the constructor; every method reading preferences or creating operations needs it,
	 * so calls made before getInstance see null.
	 */
	public static Context context = null;

	/**
	 * Created on first attach or refresh; attachNotifier skips a notifier already in the list.
	 */
	private static ArrayList<IBackupNotifier> bNotifiers = null;

	public static String authUsername;
	public static String authPassword;
	public static String authServerInstallId;
	public static String authPreviousInstallId;

	/**
	 * Single shared media operations built once in the constructor and re-added by
	 * refreshOperations each time the license allows them.
	 */
	private static ODBackupOperationImages mBoImages;
	private static ODBackupOperationVideos mBoVideos;
	private static ODBackupOperationMusic mBoMusic;

	/**
	 * Filled by RefreshQuota; quotaSize becomes -1 when the server reports no known quota, while
	 * the size strings still show the reported figures.
	 */
	public static long quotaSize = 0;
	public static String quotaSizeStr = "";
	public static long usageSize = 0;
	public static String usageSizeStr = "";
	public static long leftSize = 0;
	public static String leftSizeStr = "";
	/**
	 * Placeholder until RefreshQuota computes the real percentage.
	 */
	public static double usagePercent = 50;

	/**
	 * Guards activeOperations only in addActiveOperation, removeActiveOperation and the
	 * active-operation getters; other methods touch the list without it.
	 */
	private static Object LOCK = new Object();
	/**
	 * Every backup operation the user can choose; activeOperations holds references to the same
	 * objects, so refreshOperations must rebuild this list before matching active ones.
	 */
	public static ArrayList<ODBackupOperation> operations = null;
	static List<ODBackupOperation> activeOperations = null;

	public static List<ODBackupOperation> restoreOperations = null;
	public static List<ODBackupOperation> activeRestoreOperations = null;
		
	private static long lastBackupTimestamp = -1;
	private static String device_name = "";
	public static int uploadLimit = 100;

    public static FileUtil fileBackup;


	private static String buildVariant  = "";

	/**
	 * Set variant flag
	 * @param in
	 */
	public static void setBuildVariant(String in){
		buildVariant = in;
	}

    public static void startBackup(){

    }

	public boolean isOperationPossible(ODBackupOperation command)
	{
        return true;
	}

 	
	public static void attachNotifier(IBackupNotifier x)
	{
		if(bNotifiers == null){
			bNotifiers = new ArrayList<IBackupNotifier>();
		}
		if (bNotifiers.indexOf(x)<0)
			bNotifiers.add(x);
	}
	
	private static void refreshNotifiers()
	{
		if(bNotifiers == null){
			bNotifiers = new ArrayList<IBackupNotifier>();
		}
		for(int i=0; i<bNotifiers.size(); i++)
		{
			bNotifiers.get(i).onRefresh();
		}	
	}
	
	/**
	 * Operations left with no items are gathered first and removed afterwards, since removing
	 * inside the index loop would skip the following element; each removal also stops the
	 * operation and rewrites the persisted list.
	 */
	public static void RefreshActiveOperationsItems()
	{		
		List<ODBackupOperation> operationsToPurge = new ArrayList<ODBackupOperation>();
		
		for (int i = 0; i < activeOperations.size(); i++) {
			ODBackupOperation operation = activeOperations.get(i);
			operation.RefreshItems();
			if(operation.getNumberOfItems()==0){
					operationsToPurge.add(operation);
			}					
		}
		
		for (int i = 0; i < operationsToPurge.size(); i++) {
			removeActiveOperation(operationsToPurge.get(i));						
		}		
	}

	/**
	 * Only single-file operations with zero items are dropped; media and folder operations stay
	 * listed even when empty.
	 */
	public static void RefreshOperationsItems()
	{
		if (operations == null) {
			return;
		}
		List<ODBackupOperation> operationsToPurge = new ArrayList<ODBackupOperation>();
		
		for (int i = 0; i < operations.size(); i++) {
			ODBackupOperation operation = operations.get(i);			
			operation.RefreshItems();
			if (operation.getNumberOfItems()==0) {
				if(operation instanceof ODBackupOperationFile)
					operationsToPurge.add(operation);
			}
		}
		
		for (int i = 0; i < operationsToPurge.size(); i++) {
			operations.remove(operationsToPurge.get(i));					   	
		}
	}
	
	/**
	 * Returns true when any active backup or active restore operation reports errors; null lists
	 * count as having none.
	 */
	public static boolean getHasErrors()
	{
		boolean ret=false;
		if(activeOperations != null) {
			for (int i = 0; i < activeOperations.size(); i++) {
				if (activeOperations.get(i).hasErrors) {
					ret = true;
				}
			}
		}
		if(activeRestoreOperations != null) {
			for (int i = 0; i < activeRestoreOperations.size(); i++) {
				if (activeRestoreOperations.get(i).hasErrors) {
					ret = true;
				}
			}
		}
		return ret;
	}
	
	/**
	 * Rebuilds the available list from scratch: the three media operations when backupAccessType
	 * is 0 and the build variant is not "curatel", then one operation per checked node in the
	 * saved tree. Active operations are then re-linked by comparing stored texts
	 * case-insensitively, taking the first available operation with that text; stored texts with
	 * no match are dropped.
	 */
	public static void refreshOperations()
	{
		if(operations == null)
			return;

		operations.clear();

        SharedPreferences myPrefs = context.getSharedPreferences("license.dat", Context.MODE_PRIVATE);
        String backupSize = myPrefs.getString("backupSize", null);

        int backupLicenseType = myPrefs.getInt("backupAccessType", 0);

		if(backupLicenseType == 0 && !buildVariant.equals("curatel")) {
			operations.add(mBoImages);
			operations.add(mBoVideos);
			operations.add(mBoMusic);
		}

		//selected folders and files
		SharedPreferences myPrefs2 = context.getSharedPreferences(Node.FILES, Context.MODE_PRIVATE);
		String jsonTree2 = myPrefs2.getString("jsonTree", null);

		if(jsonTree2!=null) {
			Node root = Node.getNodeStatesFromJson(jsonTree2);
			AddNodeOp(root);
		}

		activeOperations.clear();
		SharedPreferences prefs2 = PreferenceManager.getDefaultSharedPreferences(context);
		String json2 = prefs2.getString("BK_MANAGER/odactiveOperations", null);
		if (json2 != null)
		{
			String[] its2 = (new Gson()).fromJson(json2, new TypeToken<String[]>(){}.getType());

			for(int i=0; i<its2.length; i++)
			{
				for(int it=0; it<operations.size(); it++) {
					if (operations.get(it).getOperationText().equalsIgnoreCase(its2[i])) {
						activeOperations.add(operations.get(it));
						break;
					}
				}
			}
		}
	}

	/**
	 * Logs in on every call before asking for quota. Sizes come in kilobytes and are scaled to
	 * bytes; with quota 1000 KB and usage 1200 KB, left is negative, so it is clamped to 0, usage
	 * is capped at the quota and usagePercent becomes 100.
	 */
	public static void RefreshQuota() {
		CheckInit();
		boolean quotaSet = fileBackup.isQuotaKnown();
		quotaSize = fileBackup.getQuotaKb() * 1024L;
		quotaSizeStr = ODBackupOperation.getSizeAsString(quotaSize);
		
		usageSize = fileBackup.getUsageKb()* 1024L;
		usageSizeStr = ODBackupOperation.getSizeAsString(usageSize);
		
		leftSize = quotaSize - usageSize;
		
		if(leftSize<0) {
			leftSize = 0;
			usageSize = quotaSize;
			usageSizeStr = ODBackupOperation.getSizeAsString(usageSize);
		}
		leftSizeStr = ODBackupOperation.getSizeAsString(leftSize);		
		
		usagePercent = usageSize*100.0 / quotaSize;

		if(!quotaSet)
			quotaSize = -1;
	}
	
	/**
	 * Checked children become one whole operation, a folder operation for directories and a file
	 * operation otherwise; partial children are descended into so only their checked parts are
	 * added, and unchecked children add nothing.
	 */
	public static void AddNodeOp(Node node) {
		Node[] children = node.getChildrenArray();
		if(children!=null) {
            for (int i = 0; i < children.length; i++) {
            	if(children[i].getState() == Node.CHECKBOX_STATE_CHECKED){
	            	if(children[i].getFile().isDirectory()) {
	            		ODBackupOperationFolder newNodeOp = new ODBackupOperationFolder(context, children[i]);
	            		operations.add(newNodeOp);
	            	} else {
	            		ODBackupOperationFile newNodeOp = new ODBackupOperationFile(context, children[i]);
	            		operations.add(newNodeOp);
	            	}
				} else if (children[i].getState() == Node.CHECKBOX_STATE_PARTIAL) {
					AddNodeOp(children[i]);
                }
			}
		}
	}
	
	/**
	 * Same walk as AddNodeOp over the server tree: a non-zero file type is treated as a folder,
	 * and each operation is tagged with the server id and display name before joining
	 * restoreOperations.
	 */
	public static void AddNodeRestoreOp(ServerNode node, String sid, String brand) {
		ServerNode[] children = node.listChildren(fileBackup);
		if(children!=null) {
            for (int i = 0; i < children.length; i++) {
            	if(children[i].getState() == Node.CHECKBOX_STATE_CHECKED){
	            	if(children[i].getFileType() != 0) {
	            		ODBackupOperationFolder newNodeOp = new ODBackupOperationFolder(context, children[i]);
	            		newNodeOp.operationSID = sid;
	            		newNodeOp.operationDNAME = brand;
	            		restoreOperations.add(newNodeOp);
	            	} else {
	            		ODBackupOperationFile newNodeOp = new ODBackupOperationFile(context, children[i]);
	            		newNodeOp.operationSID = sid;
	            		newNodeOp.operationDNAME = brand;
	            		restoreOperations.add(newNodeOp);
	            	}
				} else if (children[i].getState() == Node.CHECKBOX_STATE_PARTIAL) {
					AddNodeRestoreOp(children[i], sid, brand);
                }
			}
		}
	}
	
	/**
	 * Persists the timestamp synchronously with commit before notifying, so listeners reading
	 * preferences in onRefresh see the new value.
	 */
	public static void setLastBackupTimestamp(long timestamp)
	{
		lastBackupTimestamp = timestamp;
        SharedPreferences.Editor pEdit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        pEdit.putLong("BK_MANAGER/lastBackupTimestamp", lastBackupTimestamp).commit();
		refreshNotifiers();
	}
	
	public static long getLastBackupTimestamp()
	{
		return lastBackupTimestamp;
	}
	
	/**
	 * Synchronized so concurrent first calls create one instance; the context passed on later
	 * calls is ignored.
	 */
	public static synchronized ODBackupManager getInstance(Context context2)
	{
		if(theInstance == null)
		{
			theInstance = new ODBackupManager(context2);
		}
		return theInstance;
	}

	/**
	 * activeOperations must exist before refreshOperations runs, because that method clears and
	 * fills it. The active list is then rebuilt a second time from the same stored JSON below,
	 * with the same matching rule.
	 */
	private ODBackupManager(Context context2)
	{
		context = context2;

        fileBackup = new FileUtil(context);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		lastBackupTimestamp = prefs.getLong("BK_MANAGER/lastBackupTimestamp", -1);

		operations = new ArrayList<ODBackupOperation>();
		restoreOperations = new ArrayList<ODBackupOperation>();
		mBoImages = new ODBackupOperationImages(context2);
		mBoVideos = new ODBackupOperationVideos(context2);
		mBoMusic = new ODBackupOperationMusic(context2);
	
		activeOperations = new ArrayList<ODBackupOperation>();	
		refreshOperations();

		activeRestoreOperations = new ArrayList<ODBackupOperation>();

		activeOperations.clear();
		String json = prefs.getString("BK_MANAGER/odactiveOperations", null);
		if (json != null)
		{
			String[] its = (new Gson()).fromJson(json, new TypeToken<String[]>(){}.getType());

			for(int i=0; i<its.length; i++)
			{
				for(int it=0; it<operations.size(); it++) {
					if (operations.get(it).getOperationText().equalsIgnoreCase(its[i])) {
						activeOperations.add(operations.get(it));
						break;
					}
				}
			}
		}
	}
	
	public static String getDeviceName()
	{
		return device_name;
	}

	/**
	 * Only stores values; nothing contacts the server until CheckInit or RefreshQuota is called.
	 */
	public void setCredentials(String username, String password, String serverInstallId, String previousInstallId, String deviceName){
		authUsername = username;
		authPassword = password;
		authServerInstallId = serverInstallId;
		authPreviousInstallId = previousInstallId;
		device_name = deviceName;
	}

	public static void CheckInit() {
		fileBackup.login(authUsername, authPassword, authServerInstallId, authPreviousInstallId);
		initialized = true;
	}

	/**
	 * Writes the operation texts in list order as a JSON string array; these texts are the only
	 * link used to re-find operations after restart, so two operations sharing a text cannot be
	 * told apart.
	 */
	public static void persistActiveOperations()
	{
		String[] rs = new String[activeOperations.size()];
		for(int i=0; i<activeOperations.size(); i++)
			rs[i] = activeOperations.get(i).getOperationText();

		String json = (new Gson()).toJson(rs);

		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("BK_MANAGER/odactiveOperations", json).commit();
	}

	/**
	 * Adds without a duplicate check, so adding the same operation twice stores its text twice.
	 */
	public  void addActiveOperation(ODBackupOperation command)
	{
		synchronized(LOCK)
		{
			activeOperations.add(command);
			persistActiveOperations();
		}
	}
	
	/**
	 * Stops the operation before removing it and rewriting the stored list.
	 */
	public static void removeActiveOperation(ODBackupOperation command)
	{
		synchronized(LOCK)
		{
			command.stop();

			activeOperations.remove(command);
			persistActiveOperations();
		}
	}

	public int getActiveOperationCount()
	{
		synchronized(LOCK)
		{
			return activeOperations.size();
		}
	}
	
	public ODBackupOperation getActiveOperation(int index)
	{
		synchronized(LOCK)
		{
			return activeOperations.get(index);
		}
	}
	
	/**
	 * Returns the live list itself, so callers iterating it later are outside the lock.
	 */
	public List<ODBackupOperation> getAllActiveOperations()
	{
		synchronized(LOCK)
		{
			return activeOperations;
		}
	}
	
	public boolean isOperationActive(ODBackupOperation command)
	{
		return activeOperations.contains(command);
	}
	
	/**
	 * Folder and file commands match an active restore operation when titles and server paths are
	 * equal ignoring case; any other command matches on title alone.
	 */
	public boolean isRestoreOperationActive(ODBackupOperation command)
	{
		boolean ret = false;
		for (int i = 0; i < activeRestoreOperations.size(); i++) {
			ODBackupOperation operation = activeRestoreOperations.get(i);
			
			if(command instanceof ODBackupOperationFolder || command instanceof ODBackupOperationFile) {
				if(operation.getOperationTitle().equalsIgnoreCase(command.getOperationTitle())) {
					if(command instanceof ODBackupOperationFolder) {
						ODBackupOperationFolder folder = (ODBackupOperationFolder)command;
						ODBackupOperationFolder folder2 = (ODBackupOperationFolder)operation;
						if(folder.mServerNode.getPath().equalsIgnoreCase(folder2.mServerNode.getPath())) {
							ret = true;
						}	
					} else if(command instanceof ODBackupOperationFile) {
						ODBackupOperationFile file = (ODBackupOperationFile)command;
						ODBackupOperationFile file2 = (ODBackupOperationFile)operation;
						if(file.mServerNode.getPath().equalsIgnoreCase(file2.mServerNode.getPath())) {
							ret = true;
						}	
					}
				}
			} else if(operation.getOperationTitle().equalsIgnoreCase(command.getOperationTitle())) {
				ret = true;
			}
		}
		return ret;
	}
	
	/**
	 * Skips commands already present: titles "Folder" or "File" compare operation text, then the
	 * server path when both are the same class; other titles compare title only.
	 */
	public void addActiveRestoreOperation(ODBackupOperation command)
	{
		boolean add = true;
		for (int i = 0; i < activeRestoreOperations.size(); i++) {
			ODBackupOperation operation = activeRestoreOperations.get(i);
			
			if(command.getOperationTitle().equalsIgnoreCase("Folder") || command.getOperationTitle().equalsIgnoreCase("File")) {
				if(operation.getOperationText().equalsIgnoreCase(command.getOperationText())) {					
					if(command instanceof ODBackupOperationFolder && operation instanceof ODBackupOperationFolder) {
						ODBackupOperationFolder folder = (ODBackupOperationFolder)command;
						ODBackupOperationFolder folder2 = (ODBackupOperationFolder)operation;
						if(folder.mServerNode.getPath().equalsIgnoreCase(folder2.mServerNode.getPath())) {
							add = false;
						}
					} else if(command instanceof ODBackupOperationFile && operation instanceof ODBackupOperationFile) {
						ODBackupOperationFile file = (ODBackupOperationFile)command;
						ODBackupOperationFile file2 = (ODBackupOperationFile)operation;
						if(file.mServerNode.getPath().equalsIgnoreCase(file2.mServerNode.getPath())) {
							add = false;
						}
					}
				}
			} else if(operation.getOperationTitle().equalsIgnoreCase(command.getOperationTitle())) {
				add = false;
			}
		}
		if(add)
			activeRestoreOperations.add(command);
	}
	
	/**
	 * Stops and removes every active restore operation matching the command by the same rules as
	 * isRestoreOperationActive.
	 */
	public void removeActiveRestoreOperation(ODBackupOperation command)
	{
		for (int i = 0; i < activeRestoreOperations.size(); i++) {
			ODBackupOperation operation = activeRestoreOperations.get(i);

			if(command instanceof ODBackupOperationFolder || command instanceof ODBackupOperationFile) {
				if(operation.getOperationTitle().equalsIgnoreCase(command.getOperationTitle())) {
					if(command instanceof ODBackupOperationFolder) {
						ODBackupOperationFolder folder = (ODBackupOperationFolder)command;
						ODBackupOperationFolder folder2 = (ODBackupOperationFolder)operation;
						if(folder.mServerNode.getPath().equalsIgnoreCase(folder2.mServerNode.getPath())) {
							operation.stop();
							activeRestoreOperations.remove(operation);
						}	
					} else if(command instanceof ODBackupOperationFile) {
						ODBackupOperationFile file = (ODBackupOperationFile)command;
						ODBackupOperationFile file2 = (ODBackupOperationFile)operation;
						if(file.mServerNode.getPath().equalsIgnoreCase(file2.mServerNode.getPath())) {
							operation.stop();
							activeRestoreOperations.remove(operation);
						}	
					}
				}
			} else if(operation.getOperationTitle().equalsIgnoreCase(command.getOperationTitle())) {
				operation.stop();
				activeRestoreOperations.remove(operation);
			}
		}
	}
	
	public int getActiveRestoreOperationCount()
	{
		return activeRestoreOperations.size();
	}
	
	public ODBackupOperation getActiveRestoreOperation(int index)
	{
		return activeRestoreOperations.get(index);
	}
	
	public List<String> getOperationsLabels()
	{
		List<String> ret = new ArrayList<String>();	
		for (ODBackupOperation operation : operations) {
			ret.add(operation.getOperationTitle());			
		}
		return ret;
	}
	
	public List<String> getActiveOperationsLabels()
	{
		List<String> ret = new ArrayList<String>();	
		for (ODBackupOperation operation : activeOperations) {			
			ret.add(operation.getOperationTitle());			
		}
		return ret;
	}

	/**
	 * Rebuilds restoreOperations for one server id and returns their count, or 0 when
	 * backupAccessType is 2 or the listing fails. PHOTOS, MUSIC and VIDEOS entries each add a
	 * media operation. With a saved server tree, checked nodes are added through AddNodeRestoreOp;
	 * without one, each listed entry also becomes a folder or file operation, so two media entries
	 * yield four operations.
	 */
	public int downloadRestoreOperations(String brandSid, String brandName) {
		restoreOperations.clear();

        SharedPreferences myPrefs2 = context.getSharedPreferences("license.dat", Context.MODE_PRIVATE);
        int backupLicenseType = myPrefs2.getInt("backupAccessType", 0);

		if(backupLicenseType == 2) {
            return 0;
        }

        FileEntry[] array = fileBackup.listEntries("/" + brandSid);

        // Falls back to the server id so every created operation carries a display name.
        if (brandName == null) {
			brandName = brandSid;
        }
        if(array == null) {
			return 0;
        }

		for (int i = 0; i < array.length; i++)
        {
			if (array[i].category.equalsIgnoreCase("PHOTOS")) {
				ODBackupOperationImages newNodeOp = new ODBackupOperationImages(context);
				newNodeOp.operationSID = brandSid;
				newNodeOp.operationDNAME = brandName;
				restoreOperations.add(newNodeOp);
			} else if (array[i].category.equalsIgnoreCase("MUSIC")) {
				ODBackupOperationMusic newNodeOp = new ODBackupOperationMusic(context);
				newNodeOp.operationSID = brandSid;
				newNodeOp.operationDNAME = brandName;
				restoreOperations.add(newNodeOp);
			}
            if (array[i].category.equalsIgnoreCase("VIDEOS")) {
				ODBackupOperationVideos newNodeOp = new ODBackupOperationVideos(context);
				newNodeOp.operationSID = brandSid;
				newNodeOp.operationDNAME = brandName;
				restoreOperations.add(newNodeOp);
            }
        }

        SharedPreferences myPrefs = context.getSharedPreferences("ServerFileExplorerPath", Context.MODE_PRIVATE);
        String jsonTree = myPrefs.getString("jsonTree", null);
		if(jsonTree!=null) {
            ServerNode root = ServerNode.parseJson(jsonTree);
            AddNodeRestoreOp(root, brandSid, brandName);
        }else {
			for (int r = 0; r < array.length; r++)
			{
				ServerNode newNode = new ServerNode(array[r]);
				if(newNode.getFileType() != 0) {
					ODBackupOperationFolder newNodeOp = new ODBackupOperationFolder(context, newNode);
					newNodeOp.operationSID = brandSid;
					newNodeOp.operationDNAME = brandName;
					restoreOperations.add(newNodeOp);
				} else {
					ODBackupOperationFile newNodeOp = new ODBackupOperationFile(context, newNode);
					newNodeOp.operationSID = brandSid;
					newNodeOp.operationDNAME = brandName;
					restoreOperations.add(newNodeOp);
				}
			}
		}

		return restoreOperations.size();
	}
}
