/*
 * Backs up and restores the phone's contacts against a remote service in batches. doBackup loads
 * persisted metadata and the phone's contacts through ContactManager's static state. It lets
 * ContactManager split them into additions, updates and deletions, and sends each list in chunks
 * of BackupManager.uploadLimit to one bulk URL with POST, PUT and DELETE. doRestore pages through
 * the server's contacts for a chosen device until a page yields nothing. Both methods check
 * shouldStop between steps and bracket the work with startOperation and endOperation, passing 0
 * for backup and 1 for restore.
 */
package com.cyderel.mobile.backup.contacts;

import android.content.Context;
import android.net.Uri;

import com.cyderel.account.LicenseTools;
import com.cyderel.mobile.backup.BackupManager;
import com.cyderel.mobile.backup.BackupOperation;
import com.cyderel.mobile.backup.R;
import com.cyderel.mobile.backup.db.BackupContract;
import com.cyderel.mobile.backup.entity.contact.BGContact;
import com.cyderel.mobile.backup.retrofit.BackupRetrofitService;
import com.cyderel.mobile.backup.retrofit.ServiceFactory;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class BackupOperationContacts extends BackupOperation {
	
	
	public static final String TAG = "BackupOperationContacts";

	public Context context = null;
	public final String operationTitle = "Contacts";
	public final int elementSingular = R.string.contact_singular;
	public final int elementPlural = R.string.contact_plural;

	

	@Override
	public int getElementPlural() {
		return elementPlural;
	}

	@Override
	public int getElementSingular() {
		return elementSingular;
	}

	@Override
	public String getOperationTitle() {
		return operationTitle;
	}

	@Override
	public int getState() {
		return state;
	}

	@Override
	public int getType() {
		return type;
	}

	@Override
	public void setState(int state) {
		this.state = state;
	}

	/**
	 * Builds the display text by upper-casing the first letter of the plural resource string, so
	 * "contacts" becomes "Contacts".
	 */
	public BackupOperationContacts(Context context, int type) {
		super();
		this.context = context;
		this.type = type;
		String temp = this.context.getResources().getString(elementPlural);
		this.operationText = temp.substring(0, 1).toUpperCase()
				+ temp.substring(1);
	}

	/**
	 * Like the two-argument constructor, but also records the device name and the server id of the
	 * device whose contacts doRestore reads.
	 */
	public BackupOperationContacts(Context context, int type,
			String deviceNameId, String deviceName) {
		super();
		this.context = context;
		this.type = type;
		this.deviceName = deviceName;
		this.setDeviceServerId(deviceNameId);
		String temp = this.context.getResources().getString(elementPlural);
		this.operationText = temp.substring(0, 1).toUpperCase()
				+ temp.substring(1);
	}

	@Override
	public boolean doBackup() {
		// A stop request anywhere below returns false without calling endOperation; only completed
		// or error runs reach it.
		startOperation(context, 0);

		// Get the list of contacts from DB
		ContactManager.appContext = context;
		// ContactManager works through static fields, so its context is set first and its lists
		// carry results from one step to the next.
		ContactManager.getPersistedContactsMetadata();
		// Get the list of contacts from the phone
		ContactManager.getAllContacts(this);
		if (shouldStop)
			return false;
		// Nothing readable (no contacts permission): the run ends with errors and sends nothing.
		if (ContactManager.allContacts == null) {
			hasErrors = true;
			endOperation(context, 0);
			return true;
		}
		// Calculate updates, additions and deletions
		ContactManager.updateContacts(this);
		// Filled by updateContacts; contactsToUpdate and contactsToDelete are read from
		// ContactManager the same way below.
		ArrayList<BGContact> contactsToAdd = ContactManager.contactsToAdd;

		// Start http communication
		BackupRetrofitService mobileService;
		mobileService = ServiceFactory.getBackupRetrofitServiceInstance(
				LicenseTools.getUserNameFromServer(context), context, null);
		String msg = "UserNameFromServer : "+LicenseTools.getUserNameFromServer(context);
		msg = "password  : "+LicenseTools.getPasswd(context);
		msg = "stored username : "+LicenseTools.getUserNameStored(context);
		msg = "password  : "+LicenseTools.getPasswd(context);
		// Generate the first half of url

		String url = LicenseTools.getDeviceIdStored(context) + "/contacts/bulk";
		msg = "URL : "+ url;

		// Contact additions
		if (contactsToAdd != null && contactsToAdd.size() > 0) {
			// With uploadLimit 50 and 120 contacts, i takes 0, 50 and 100 and end is 50, 100 and
			// 120, so the last batch holds 20.
			for (int i = 0; i < contactsToAdd.size(); i += BackupManager.uploadLimit) {
				if (shouldStop)
					return false;
				int end = Math.min(i + BackupManager.uploadLimit,
						ContactManager.contactsToAdd.size());
				// subList is a view of ContactManager's list; it goes to processResponse so the
				// results can be matched to the contacts just sent.
				List<BGContact> tempList = ContactManager.contactsToAdd
						.subList(i, end);
				msg = "contacts to add: "+ i + " - " + end;
				Call<ResponseBody> call = mobileService.postContactsBulk(url,
						tempList);
				try {
					Response<ResponseBody> response = call.execute();
					msg = "response is NULL : "+(response==null);
					if (response != null && response.isSuccessful()) {
						int code = response.code();
						String result = response.body().string();
						msg = "Response Success in backup contacts: "+result;
						ContactManager.processResponse(result, tempList, false,
								this);
					} else {
						int resultCode = response.code();
						String err_result = response.errorBody().string();
						msg = "Response Error: " + err_result + "HTTP CODE : "
								+ resultCode;
						// A failed response marks the run as failed only when its error body has
						// text, and a failed batch does not stop the loop.
						if (err_result != null && !err_result.isEmpty()) {
							processError(context, err_result);
							hasErrors = true;
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
					// An I/O failure marks the run as failed and the loop moves on to the next
					// batch.
					hasErrors = true;
				}
			}
		}

		// Contact updates (if needed)
		if (ContactManager.contactsToUpdate != null
				&& ContactManager.contactsToUpdate.size() > 0) {
			for (int i = 0; i < ContactManager.contactsToUpdate.size(); i += BackupManager.uploadLimit) {
				if (shouldStop)
					return false;
				int end = Math.min(i + BackupManager.uploadLimit,
						ContactManager.contactsToUpdate.size());
				List<BGContact> tempList = ContactManager.contactsToUpdate
						.subList(i, end);

				// Updates are sent as a raw JSON body built by getChangedContacts rather than as
				// the contact objects.
				String pleaseUpdate = ContactManager.getChangedContacts(
						tempList).toString();

				RequestBody bodyPleaseUpdate = RequestBody.create(
						MediaType.parse("application/json"), pleaseUpdate);
				Call<ResponseBody> call = mobileService.putContactsBulk(url,
						bodyPleaseUpdate);
				try {
					Response<ResponseBody> response = call.execute();
					int resultCode = response.code();
					if (response.isSuccessful()) {
						String result = response.body().string();

						// The true flag tells processResponse these were updates, not additions.
						ContactManager.processResponse(result, tempList, true,
								this);
					} else {
						String err_result = response.errorBody().string();
						processError(context, err_result);
						hasErrors = true;
					}
				} catch (IOException e) {
					e.printStackTrace();
					hasErrors = true;
				}
			}
		}

		// Contact deletions (if needed)

		if (ContactManager.contactsToDelete != null
				&& ContactManager.contactsToDelete.size() > 0) {
			for (int i = 0; i < ContactManager.contactsToDelete.size(); i += BackupManager.uploadLimit) {
				if (shouldStop)
					return false;
				int end = Math.min(i + BackupManager.uploadLimit,
						ContactManager.contactsToDelete.size());
				// Deletions are identified by server ids only, so the batches are lists of
				// strings.
				List<String> tempList = ContactManager.contactsToDelete.subList(
						i, end);

				String pleaseDelete = ContactManager.getDeletedContacts(
						tempList).toString();

				RequestBody bodyPleaseDelete = RequestBody.create(
						MediaType.parse("application/json"), pleaseDelete);
				try {
					Response<ResponseBody> response = mobileService
							.deleteContactsBulk(url, bodyPleaseDelete)
							.execute();

					int resultCode = response.code();

					if (response.isSuccessful()) {
						String result = response.body().string();
						msg = "response: "+ result;
						// The response array lines up by index with tempList: entry j answers for
						// the j-th server id. Only "NO_CONTENT" removes the local row with that
						// server_id, so ["NO_CONTENT", anything else] deletes just the first.
						JsonArray array = JsonParser.parseString(result)
								.getAsJsonArray();
						for (int j = 0; j < array.size(); j++) {
							if (array.get(j).getAsString()
									.equals("NO_CONTENT")) {
								String serverId = tempList.get(j);
								// delete the contact from the Db using serverId
								String whereClause = "server_id=?";
								String[] selectionArgs = { serverId };
								int deletedRecords = context
										.getContentResolver()
										.delete(BackupContract.BkContacts.CONTENT_URI,
												whereClause, selectionArgs);
							}
						}

					} else {
						// Unlike additions and updates, a failed deletion batch, or any exception
						// from parsing or the content resolver, is only printed and does not set
						// hasErrors.
						throw new Exception("error deleting contacts");
					}
				} catch (Exception e) {

					e.printStackTrace();

				}
			}
		}

		if (shouldStop)
			return false;
		endOperation(context, 0);
		return true;
	}

	@Override
	public boolean doRestore() {
		startOperation(context, 1);
		ContactManager.appContext = context;
		// Loads the locally stored metadata that processResponseGet will compare server contacts
		// against.
		ContactManager.getPersistedContactsMetadataForRestore();

		if (shouldStop)
			return false;
		BackupRetrofitService mobileService;

		// Unlike backup, the service is built with the chosen device's server id.
		mobileService = ServiceFactory.getBackupRetrofitServiceInstance(
				LicenseTools.getUserNameFromServer(context), context,
				getDeviceServerId());

		// call retrofit for each page
		int currentPage = 0;
		// Each pass fetches one page of uploadLimit contacts. A positive count from
		// processResponseGet moves to the next page, while a count of zero or less, an HTTP error
		// or any exception falls through to break. If pages 0 and 1 hold data and page 2 is empty,
		// three requests are made.
		while (true) {

			if (shouldStop)
				return false;

			String resp = LicenseTools.getUserIdStored(context) + "/devices/"
					+ getDeviceServerId() + "/contacts?expand=true&page="
					+ currentPage + "&limit=" + BackupManager.uploadLimit;

			try {
				Response<ResponseBody> response = mobileService.getContacts(
						resp).execute();
				if (response.isSuccessful()) {
					String result = response.body().string();

					// The stored device id is parsed as a URI whose last path segment is compared
					// with the chosen device's server id.
					String DeviceServerId = Uri.parse(
							LicenseTools.getDeviceIdStored(context))
							.getLastPathSegment();

					// canRestore is true only when the chosen device is this one, and
					// processResponseGet receives that flag.
					boolean canRestore = this.getDeviceServerId().equals(
							DeviceServerId);

					int counter = ContactManager.processResponseGet(result,
							this.getDeviceServerId(), canRestore, this);

					if (counter > 0) {
						currentPage++;
						continue;
					}

				} else {
					// we have an error
					String err_result = response.errorBody().string();
					processError(context, err_result);
					hasErrors = true;

				}

			} catch (Exception e) {
				hasErrors = true;
			}
			break;
		}
		// Reached after success or errors alike; only a stop request skips it.
		endOperation(context, 1);
		return true;
	}
}
