/*
 * Reads every contact from the Android contacts provider into BGContact objects, hashes their Gson
 * JSON, and compares those hashes with rows kept in the backup provider to work out which contacts
 * to upload, update or delete. It also turns server responses into backup rows, and restores
 * server contacts by writing them into the contacts provider as one batch per contact. All state
 * lives in static fields shared across calls: setContext must run first, since every query goes
 * through appContext. Backup expects getPersistedContactsMetadata, then updateContacts, then
 * getChangedContacts or getDeletedContacts, then processResponse; restore goes through
 * processResponseGet. allContacts and contactHashes are index-aligned lists produced together by
 * computeCotactHashes.
 */
package com.cyderel.mobile.backup.contacts;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;

import com.cyderel.account.LicenseTools;
import com.cyderel.mobile.backup.BackupIDEntity;
import com.cyderel.mobile.backup.BackupOperation;
import com.cyderel.mobile.backup.db.BackupContract;
import com.cyderel.mobile.backup.entity.contact.Address;
import com.cyderel.mobile.backup.entity.contact.AssociatedAccount;
import com.cyderel.mobile.backup.entity.contact.BGContact;
import com.cyderel.mobile.backup.entity.contact.Email;
import com.cyderel.mobile.backup.entity.contact.Group;
import com.cyderel.mobile.backup.entity.contact.InstantMessage;
import com.cyderel.mobile.backup.entity.contact.PersonalData;
import com.cyderel.mobile.backup.entity.contact.Phone;
import com.cyderel.mobile.backup.error.ServerError;
import com.cyderel.utils.logging.ExceptionManager;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class ContactManager {

	/**
	 * Result of the last getAllContacts scan. It is null after a SecurityException; after a stop
	 * it keeps the contacts read before the stop.
	 */
	public static ArrayList<BGContact> allContacts;
	/**
	 * Source of every ContentResolver used here, so it must be set through setContext before any
	 * other method runs.
	 */
	public static Context appContext;
	/**
	 * Shared serializer whose JSON output is what gets hashed. Any change to how BGContact
	 * serializes changes every hash, and then every persisted contact compares as updated.
	 */
	public static Gson gson = new Gson();
	/**
	 * Keyed by lookup key when filled for backup, but by server id when filled for restore.
	 * Callers must load the variant that matches the lookups they will make.
	 */
	public static HashMap<String, ContactIDsEntity> persistedContactIds;
	public static ArrayList<BGContact> contactsToAdd;
	public static ArrayList<BGContact> contactsToUpdate;
	/**
	 * Holds server resource ids, not lookup keys, so it can be sent to the server as is.
	 */
	public static ArrayList<String> contactsToDelete;
	/**
	 * Entry i is the hash of allContacts.get(i); processResponseGet relies on this alignment to
	 * map a matching hash back to a local contact.
	 */
	public static ArrayList<Long> contactHashes;

	/**
	 * Rescans the device and rebuilds contactHashes in the same order as allContacts.
	 */
	public static void computeCotactHashes(final BackupOperation operation) {
		ContactManager.getAllContacts(operation);
		// Checks the field rather than the return value. After a stop the field holds a partial
		// list, so hashes cover only those contacts; after a SecurityException the field is null,
		// and contactHashes keeps its old contents.
		if (allContacts == null) {
			return;
		}
		ContactManager.contactHashes = new ArrayList<Long>(allContacts.size());
		for (final BGContact contact : allContacts) {
			// Equal JSON text always gives an equal hash, so an unchanged contact hashes the same
			// on every scan.
			long hash = BackupIDEntity.BKDRHash(ContactManager.gson.toJson(contact));
			ContactManager.contactHashes.add(hash);
		}
	}

	/**
	 * Runs one query over Contacts, then, for each row, separate queries for the account, group
	 * memberships, IM rows, the structured name, phones, emails and postal addresses. Synchronized
	 * on the class because the scan replaces the shared allContacts list. Returns null when the
	 * operation is stopped or contacts permission is refused.
	 */
	public synchronized static ArrayList<BGContact> getAllContacts(final BackupOperation operation) {
		ContactManager.allContacts = new ArrayList<BGContact>();

		Phone phone = null;
		Email email = null;
		Group group;
		InstantMessage im;
		PersonalData personalData = null;
		Address address;

		try {
			final Cursor cur =
					ContactManager.appContext.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
			while (cur.moveToNext()) {
				// The stop flag is checked once per contact, before any of its rows are read, so a
				// contact already in progress is always finished.
				if (operation.shouldStop) {
					cur.close();
					return null;
				}
				final BGContact contact = new BGContact();
				// A fresh PersonalData per contact keeps names and addresses from carrying over
				// from the previous contact.
				personalData = new PersonalData();
				final String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
				final String lookUpKey = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
				contact.contactLookUpId = lookUpKey;
				// Only the account of the first raw contact row is kept, so a contact merged from
				// several accounts records a single account.
				final AssociatedAccount account =
						ContactManager.getContactAccount(Long.valueOf(id), ContactManager.appContext.getContentResolver());
				if (account != null) {
					final ArrayList<AssociatedAccount> accounts = new ArrayList<AssociatedAccount>();
					accounts.add(account);
					contact.associatedAccounts = accounts;
				}

				// Get groups
				Cursor groupsCursor = null;
				// Contact id and mimetype are passed as selection arguments; the IM and name
				// queries below reuse the same pattern.
				String whereClause = ContactsContract.Data.CONTACT_ID + " = ? AND " +
						ContactsContract.Data.MIMETYPE + " = ?";
				String[] whereParameters = new String[] { id,
						ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE };

				groupsCursor =
						ContactManager.appContext.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, whereClause,
								whereParameters, null);

				while (groupsCursor.moveToNext()) {
					group = new Group();
					// Reads the group row id, not a title; insertContact writes this value back
					// into GROUP_ROW_ID.
					final String groupName =
							groupsCursor.getString(groupsCursor.getColumnIndex(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID));

					group.group = groupName;
					contact.addGroup(group);
				}
				groupsCursor.close();

				// Get Instant Messaging Stuff
				Cursor imCursor = null;
				whereClause = ContactsContract.Data.CONTACT_ID + " = ? AND " +
						ContactsContract.Data.MIMETYPE + " = ?";
				whereParameters = new String[] { id,
						ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE };

				imCursor =
						ContactManager.appContext.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, whereClause,
								whereParameters, null);

				while (imCursor.moveToNext()) {
					im = new InstantMessage();
					im.id = imCursor.getString(imCursor.getColumnIndex(ContactsContract.CommonDataKinds.Im.DATA));
					im.protocol = imCursor.getInt(imCursor.getColumnIndex(ContactsContract.CommonDataKinds.Im.PROTOCOL));
					im.type = imCursor.getInt(imCursor.getColumnIndex(ContactsContract.CommonDataKinds.Im.TYPE));
					// Protocol -1 is the platform's custom-protocol value; only then is the
					// free-text protocol name kept, in label.
					if (im.protocol == -1) {
						im.label = imCursor.getString(imCursor.getColumnIndex(ContactsContract.CommonDataKinds.Im.CUSTOM_PROTOCOL));
					}

					contact.addInstantMessage(im);
				}
				imCursor.close();

				// Personal Data
				String[] nameWhereParams = new String[] { id,
						ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE };
				Cursor nameCur =
						ContactManager.appContext.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null,
								ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
								nameWhereParams,
								ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);
				while (nameCur.moveToNext()) {
					personalData.givenName =
							nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
					personalData.familyName =
							nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
					personalData.middleName =
							nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME));
					personalData.namePrefix =
							nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PREFIX));
					personalData.nameSuffix =
							nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.SUFFIX));
					personalData.phoneticGivenName =
							nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME));
					personalData.phoneticMiddleName =
							nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_MIDDLE_NAME));
					personalData.phoneticName =
							nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_NAME));
					personalData.phoneticFamilyName =
							nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME));
				}
				nameCur.close();

				// HAS_PHONE_NUMBER is the text "0" when the contact has no phones, and the phone
				// query is skipped in that case.
				if (!cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)).equals("0")) {
					Cursor pCur =
							ContactManager.appContext.getContentResolver().query(
									ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
									null,
									ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);
					while (pCur.moveToNext()) {
						final String phoneNo =
								pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						final int type = pCur.getInt(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
						phone = new Phone(phoneNo, type);
						// Type 0 is the custom type. Phones keep the raw LABEL column, while
						// emails and addresses below pass it through getTypeLabel.
						if (type == 0) {
							final String label = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL));
							phone.label = label;
						}
						contact.addPhone(phone);
					}
					pCur.close();
				}

				// Get Email
				Cursor emailCur =
						ContactManager.appContext.getContentResolver().query(
								ContactsContract.CommonDataKinds.Email.CONTENT_URI,
								null,
								ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + id, null, null);
				while (emailCur.moveToNext()) {
					final String emailAddress =
							emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
					final int type = emailCur.getInt(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
					final String label = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.LABEL));
					email = new Email(emailAddress, type);
					if (type == 0) {
						email.label = (String) ContactsContract.CommonDataKinds.Email.getTypeLabel(ContactManager.appContext.getResources(),
								type, label);
					}
					contact.addEmail(email);
				}
				emailCur.close();

				// Get Postal Address
				Cursor addrCur =
						ContactManager.appContext.getContentResolver().query(
								ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI,
								null,
								ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + " = " + id, null, null);
				while (addrCur.moveToNext()) {
					final String addr =
							addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS));
					final int type =
							addrCur.getInt(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE));
					final String label =
							addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.LABEL));
					address = new Address(addr, type);
					if (type == 0) {
						address.label =
								(String) ContactsContract.CommonDataKinds.StructuredPostal.getTypeLabel(ContactManager.appContext.getResources(),
										type, label);
					}
					// Addresses hang off personalData rather than the contact itself;
					// insertContact reads them from the same place.
					personalData.addAddress(address);
				}
				addrCur.close();

				contact.personalData = personalData;

				if (ContactManager.allContacts == null) {
					ContactManager.allContacts = new ArrayList<BGContact>();
				}
				ContactManager.allContacts.add(contact);
			}
			cur.close();

		} catch (final SecurityException securityException) {
			// A refused permission leaves allContacts null; computeCotactHashes and updateContacts
			// then return without doing anything.
			securityException.printStackTrace();
			ContactManager.allContacts = null;
		}

		return ContactManager.allContacts;
	}

	/**
	 * Builds one object per contact, for example {"id":"123","version":3,"update":{…contact…}}.
	 * Each contact must already have an entry in persistedContactIds under its lookup key;
	 * updateContacts guarantees this for the lists it builds. A contact that has never been
	 * uploaded has a null serverResID, so its id is written as JSON null.
	 */
	public static JsonElement getChangedContacts(final List<BGContact> contactsToUpdateOrAdd) {
		final JsonArray contactsJSONArray = new JsonArray();
		for (final BGContact contact : contactsToUpdateOrAdd) {
			final JsonObject root = new JsonObject();
			final ContactIDsEntity contactToUpdate = ContactManager.persistedContactIds.get(contact.contactLookUpId);
			root.addProperty("id", contactToUpdate.serverResID);
			root.addProperty("version", contactToUpdate.server_version);
			// The contact JSON is parsed back into a tree so it nests as an object instead of an
			// escaped string.
			root.add("update", JsonParser.parseString(ContactManager.gson.toJson(contact)));

			contactsJSONArray.add(root);
		}
		return contactsJSONArray;
	}

	/**
	 * Takes the account name and type from the first raw contact row of the given contact. Returns
	 * null when there are no rows or the query throws, in which case the exception is only
	 * printed.
	 */
	public static AssociatedAccount getContactAccount(final Long contactId, final ContentResolver cr) {

		AssociatedAccount accToReturn = null;

		Cursor cursor = null;
		try {
			cursor =
					cr.query(ContactsContract.RawContacts.CONTENT_URI, new String[] {
							ContactsContract.RawContacts.ACCOUNT_NAME,
							ContactsContract.RawContacts.ACCOUNT_TYPE },
							ContactsContract.RawContacts.CONTACT_ID + "=?", new String[] { String.valueOf(contactId) }, null);
			if (cursor != null && (cursor.getCount() > 0)) {
				cursor.moveToFirst();

				accToReturn = new AssociatedAccount();
				accToReturn.name = cursor.getString(cursor.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_NAME));
				accToReturn.type = cursor.getString(cursor.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_TYPE));

				cursor.close();
			}
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
		}

		return accToReturn;
	}

	/**
	 * Serializes the server ids into a plain JSON array, such as ["12","15"].
	 */
	public static JsonElement getDeletedContacts(final List<String> contactsToDelete) {
		return JsonParser.parseString(ContactManager.gson.toJson(contactsToDelete));
	}

	/**
	 * Returns the last scan as is; it does not rescan.
	 */
	public static ArrayList<BGContact> getOldContacts() {
		return ContactManager.allContacts;
	}

	/**
	 * Loads only the backup rows that belong to this device, keyed by lookup key, which
	 * updateContacts and processResponse use to find each contact's entity.
	 */
	public static void getPersistedContactsMetadata() {
		ContactManager.persistedContactIds = new HashMap<String, ContactIDsEntity>();
		// The stored device id is a URI whose last path segment is this device's server id; for
		// example, a URI ending in "/devices/42" selects rows whose device_server_id is "42".
		final Uri deviceURI = Uri.parse(LicenseTools.getDeviceIdStored(ContactManager.appContext));
		final String[] deviceSelectionArgs = new String[] { deviceURI.getLastPathSegment() };
		final Cursor contacts = ContactManager.appContext.getContentResolver().query(
				BackupContract.BkContacts.CONTENT_URI,
				null,
				"device_server_id = ?",
				deviceSelectionArgs,
				null);

		while (contacts.moveToNext()) {
			final ContactIDsEntity contactId = new ContactIDsEntity();
			contactId.android_id = contacts.getLong(contacts.getColumnIndex("android_id"));
			contactId.lookupID = contacts.getString(contacts.getColumnIndex("lookup_id"));
			contactId.deviceServerResID = contacts.getString(contacts.getColumnIndex("device_server_id"));
			contactId.serverResID = contacts.getString(contacts.getColumnIndex("server_id"));
			contactId.server_version = contacts.getInt(contacts.getColumnIndex("version"));
			contactId.hash = contacts.getLong(contacts.getColumnIndex("hash"));
			// String.valueOf turns a null lookup id into the key "null" instead of throwing.
			ContactManager.persistedContactIds.put(String.valueOf(contactId.lookupID), contactId);
		}
		contacts.close();
	}

	/**
	 * Loads backup rows from every device, keyed by server id, and keeps only those whose lookup
	 * key still matches a contact in the contacts provider. Rows with no matching contact are
	 * deleted from the backup table in a single delete.
	 */
	public static void getPersistedContactsMetadataForRestore() {
		ContactManager.persistedContactIds = new HashMap<String, ContactIDsEntity>();
		final Cursor contacts = ContactManager.appContext.getContentResolver().query(
				BackupContract.BkContacts.CONTENT_URI,
				null, null, null, null);
		final ArrayList<String> invalidRecords = new ArrayList<String>();
		while (contacts.moveToNext()) {
			final ContactIDsEntity contactId = new ContactIDsEntity();
			contactId.android_id = contacts.getLong(contacts.getColumnIndex("android_id"));
			contactId.lookupID = contacts.getString(contacts.getColumnIndex("lookup_id"));
			contactId.serverResID = contacts.getString(contacts.getColumnIndex("server_id"));
			contactId.server_version = contacts.getInt(contacts.getColumnIndex("version"));
			contactId.hash = contacts.getLong(contacts.getColumnIndex("hash"));

			// check if contact exists in Android DB
			final String[] selectionArgs = new String[] { "" + contactId.lookupID };
			final Cursor allContacts =
					ContactManager.appContext.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null,
							ContactsContract.Contacts.LOOKUP_KEY + " = ?",
							selectionArgs, null);
			if (allContacts != null && (allContacts.getCount() > 0)) {
				ContactManager.persistedContactIds.put(String.valueOf(contactId.serverResID), contactId);
			} else {
				invalidRecords.add("" + contactId.lookupID);
			}
			allContacts.close();
		}
		contacts.close();
		if (invalidRecords.size() > 0) {
			String whereClause = "";
			// Builds one placeholder per invalid record. Three records give "lookup_id = ? OR
			// lookup_id = ? OR lookup_id = ? ", with size − 1 ORs from the loop plus the final
			// clause.
			for (int i = 0; i < invalidRecords.size() - 1; i++) {
				whereClause = whereClause + "lookup_id = ? OR ";
			}
			whereClause = whereClause + "lookup_id = ? ";
			// The array keeps list order, so argument i binds to placeholder i.
			final String[] selectionArgs = invalidRecords.toArray(new String[invalidRecords.size()]);
			ContactManager.appContext.getContentResolver().delete(
					BackupContract.BkContacts.CONTENT_URI, whereClause, selectionArgs);
		}
	}

	/**
	 * Builds a single batch in which operation 0 inserts the raw contact, and every data row
	 * refers back to it through the back reference to index 0. That is why the raw-contact insert
	 * must stay first. After applying the batch, the new raw id is resolved to its aggregate
	 * contact id and then to its lookup key, which is returned. Returns null if the batch fails or
	 * the lookup finds nothing.
	 */
	public static String insertContact(final BGContact contactToWrite, final ContentResolver cr) {
		final PersonalData personalData = contactToWrite.personalData;

		final ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

		// The contact must carry at least one associated account, because get(0) throws on an
		// empty or null list.
		final AssociatedAccount accToUse = contactToWrite.associatedAccounts.get(0);

		ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
				.withValue(
						ContactsContract.RawContacts.ACCOUNT_TYPE,
						accToUse.type)
				.withValue(
						ContactsContract.RawContacts.ACCOUNT_NAME,
						accToUse.name)
				.build());

		// The name row is always inserted, even when every name field is null.
		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(
						ContactsContract.Data.RAW_CONTACT_ID, 0)
				.withValue(
						ContactsContract.Data.MIMETYPE,
						ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
				.withValue(
						ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
						personalData.familyName)
				.withValue(
						ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
						personalData.givenName)
				.withValue(
						ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME,
						personalData.middleName)
				.withValue(
						ContactsContract.CommonDataKinds.StructuredName.PREFIX,
						personalData.namePrefix)
				.withValue(
						ContactsContract.CommonDataKinds.StructuredName.SUFFIX,
						personalData.nameSuffix)
				.withValue(
						ContactsContract.CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME,
						personalData.phoneticFamilyName)
				.withValue(
						ContactsContract.CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME,
						personalData.phoneticGivenName)
				.withValue(
						ContactsContract.CommonDataKinds.StructuredName.PHONETIC_MIDDLE_NAME,
						personalData.phoneticMiddleName)
				.build());

		// Adding insert operation to operations list
		// Address atributtes

		if ((personalData.addresses != null) && (personalData.addresses.size() > 0)) {
			for (final Address address : personalData.addresses) {

				final ContentValues addressDetails = new ContentValues();

				// For postal rows, DATA1, DATA2 and DATA3 are the formatted address, type and
				// label columns; the label is written only for the custom type 0.
				addressDetails.put(ContactsContract.Data.DATA1, address.address);
				addressDetails.put(ContactsContract.Data.DATA2, address.type);
				if (address.type == 0) {
					addressDetails.put(ContactsContract.Data.DATA3, address.label);
				}

				// Yield points let the provider hand its transaction to other work between data
				// rows when a batch is large.
				ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValueBackReference(
								ContactsContract.Data.RAW_CONTACT_ID, 0)
						.withValue(
								ContactsContract.Data.MIMETYPE,
								ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
						.withValues(addressDetails)
						.withYieldAllowed(true).build());
			}
		}

		if ((contactToWrite.phones != null) && (contactToWrite.phones.size() > 0)) {
			for (final Phone phone : contactToWrite.phones) {
				ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValueBackReference(
								ContactsContract.Data.RAW_CONTACT_ID, 0)
						.withValue(
								ContactsContract.Data.MIMETYPE,
								ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
						.withValue(
								ContactsContract.CommonDataKinds.Phone.NUMBER,
								phone.number)
						.withValue(
								ContactsContract.CommonDataKinds.Phone.TYPE,
								phone.type)
						.withValue(ContactsContract.CommonDataKinds.Phone.LABEL,
								phone.label).withYieldAllowed(true)
						.build());

			}
		}

		if ((contactToWrite.emails != null) && (contactToWrite.emails.size() > 0)) {
			for (final Email email : contactToWrite.emails) {
				ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValueBackReference(
								ContactsContract.Data.RAW_CONTACT_ID, 0)
						.withValue(
								ContactsContract.Data.MIMETYPE,
								ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
						.withValue(
								ContactsContract.CommonDataKinds.Email.DATA,
								email.address)
						.withValue(
								ContactsContract.CommonDataKinds.Email.TYPE,
								email.type)
						.withValue(ContactsContract.CommonDataKinds.Email.LABEL,
								email.label).withYieldAllowed(true)
						.build());

			}
		}

		if ((contactToWrite.groups != null) && (contactToWrite.groups.size() > 0)) {
			for (final Group group : contactToWrite.groups) {
				ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValueBackReference(
								ContactsContract.Data.RAW_CONTACT_ID, 0)
						.withValue(
								ContactsContract.Data.MIMETYPE,
								ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE)
						.withValue(
								ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID,
								group.group).withYieldAllowed(true)
						.build());

			}
		}

		if ((contactToWrite.instantMessages != null) && (contactToWrite.instantMessages.size() > 0)) {
			for (final InstantMessage im : contactToWrite.instantMessages) {
				ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValueBackReference(
								ContactsContract.Data.RAW_CONTACT_ID, 0)
						.withValue(ContactsContract.Data.MIMETYPE,
								ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE)
						.withValue(ContactsContract.CommonDataKinds.Im.PROTOCOL,
								im.protocol)
						.withValue(ContactsContract.CommonDataKinds.Im.TYPE,
								im.type)
						.withValue(ContactsContract.CommonDataKinds.Im.DATA,
								im.id)
						.withValue(ContactsContract.CommonDataKinds.Im.CUSTOM_PROTOCOL,
								im.label).withYieldAllowed(true)
						.build());
			}
		}

		String newLookupKey = null;
		try {
			final ContentProviderResult[] results = cr.applyBatch(
					ContactsContract.AUTHORITY, ops);

			// The first result belongs to the raw-contact insert, and the last segment of its URI
			// is the new raw contact id.
			final long rawID = Long.valueOf(results[0].uri.getLastPathSegment());
			final String stringId = "" + rawID;

			// The contacts provider attaches each raw contact to an aggregate contact; its id is
			// read back so the lookup key can be found.
			String newContactId = null;
			// find the new contact id
			final Cursor newCursor =
					ContactManager.appContext.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
							new String[] { ContactsContract.RawContacts.CONTACT_ID },
							ContactsContract.RawContacts._ID + " = ? ",
							new String[] { stringId }, null);

			if (newCursor.moveToFirst()) {
				final int colId =
						newCursor.getColumnIndex(ContactsContract.RawContacts.CONTACT_ID);
				newContactId = newCursor.getString(colId);
			}
			newCursor.close();

			final Cursor newLookUpKeyCursor =
					ContactManager.appContext.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
							new String[] { ContactsContract.Contacts.LOOKUP_KEY },
							ContactsContract.Contacts._ID + " = ? ",
							new String[] { "" + newContactId }, null);

			if (newLookUpKeyCursor.moveToFirst()) {
				if (newLookUpKeyCursor.getCount() > 0) {
					final int colIdKey = newLookUpKeyCursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY);
					newLookupKey = newLookUpKeyCursor.getString(colIdKey);
				}
			}
			newLookUpKeyCursor.close();

			for (int i = 0; i < results.length; i++) {
				final String toString = results[i].toString();
			}
		} catch (final RemoteException e) {
			// Failures are only logged, so callers see a null return and no exception.
			ExceptionManager.LogErrorH(e);
		} catch (final OperationApplicationException e) {
			ExceptionManager.LogErrorH(e);
		}

		return newLookupKey;
	}

	/**
	 * The response array is matched to contactsList by index, so entry i must describe
	 * contactsList.get(i). An entry with an href is a success; any other entry is parsed as a
	 * ServerError. Each success writes a backup row for this device: rows are updated by server id
	 * for updates and inserted otherwise.
	 */
	public static void processResponse(
			final String responseData,
			final List<BGContact> contactsList,
			final boolean isUpdateOperation,
			final BackupOperation operation) {

		final JsonArray responseJSON = JsonParser.parseString(responseData).getAsJsonArray();

		final Uri deviceURI = Uri.parse(LicenseTools.getDeviceIdStored(ContactManager.appContext));
		final String deviceServerId = deviceURI.getLastPathSegment();

		final int responseSize = responseJSON.size();

		for (int i = 0; i < responseSize; i++) {
			final JsonObject contactResponse = responseJSON.get(i).getAsJsonObject();

			final JsonElement id = contactResponse.get("href");
			if (id == null) {
				final ServerError error = ContactManager.gson.fromJson(contactResponse, ServerError.class);

				if (error != null) {
					operation.processError(ContactManager.appContext, error);

					// On status 412 with code 20, processing ends at once, and the entries after
					// this one are neither persisted nor counted.
					if (error.status == 412 && error.code == 20) {
						operation.hasErrors = true;
						return;
					}
				}

				operation.hasErrors = true;

			} else {

				final String resID = id.getAsString();
				// Each contact must have an entry in persistedContactIds under its lookup key, as
				// updateContacts puts there.
				final BGContact contact = contactsList.get(i);
				final ContactIDsEntity contactIDsEntity = ContactManager.persistedContactIds.get(contact.contactLookUpId);

				// Keeps only the text after the last slash; for example, an href ending in
				// "/contacts/123" stores "123".
				contactIDsEntity.serverResID = resID.substring(resID.lastIndexOf('/') + 1);

				if (isUpdateOperation) {
					// On update the local version is increased by one, so a row stored at version
					// 3 is saved as 4.
					contactIDsEntity.server_version++;
				}
				final ContentValues values = new ContentValues();
				values.put("android_id", contactIDsEntity.android_id);
				values.put("lookup_id", contactIDsEntity.lookupID);
				values.put("server_id", contactIDsEntity.serverResID);
				values.put("device_server_id", deviceServerId);
				values.put("hash", contactIDsEntity.hash);
				values.put("version", contactIDsEntity.server_version);

				if (isUpdateOperation) {
					final String[] whereArgs = new String[] { contactIDsEntity.serverResID };
					ContactManager.appContext.getContentResolver().update(BackupContract.BkContacts.CONTENT_URI,
							values, "server_id=?", whereArgs);
				} else {
					ContactManager.appContext.getContentResolver().insert(BackupContract.BkContacts.CONTENT_URI,
							values);
				}
				// Counts only successful entries; error entries do not add to the quantity.
				operation.lastOperationQuantity++;
			}
		}
	}

	/**
	 * Rescans and rehashes the device, then handles one page of server contacts from "items". A
	 * server contact whose hash matches a local contact already exists on the device; if it came
	 * from this device, its backup row is written with the local lookup key. Any other contact
	 * whose server id has no backup row is inserted into the contacts provider. Returns the page
	 * size, not the number of contacts written.
	 */
	public static int processResponseGet(final String responseData, final String deviceServerResID, final boolean isRestoreOperation, final BackupOperation operation) {

		ContactManager.computeCotactHashes(operation);
		// A stop during the scan leaves allContacts partial; matching against it would write
		// duplicates of the contacts not scanned.
		if (operation.shouldStop) {
			return 0;
		}

		final JsonElement responseJSON = JsonParser.parseString(responseData);
		final JsonObject jsonObj = responseJSON.getAsJsonObject();
		final JsonArray contactsJSONArray = jsonObj.get("items").getAsJsonArray();
		final int size = contactsJSONArray.size();
		for (int i = 0; i < size; i++) {
			final JsonObject contactJSON = contactsJSONArray.get(i).getAsJsonObject();

			final BGContact contact = ContactManager.gson.fromJson(contactJSON, BGContact.class);

			final int version = contactJSON.get("version").getAsInt();

			final String idResource = contactJSON.get("id").getAsString();

			// Hashing the re-serialized BGContact gives the same form that computeCotactHashes
			// hashes, so an unchanged contact gives equal hashes on both sides.
			final long hash = ContactIDsEntity.BKDRHash(ContactManager.gson.toJson(contact));

			final Uri deviceURI = Uri.parse(LicenseTools.getDeviceIdStored(ContactManager.appContext));
			final String deviceServerId = deviceURI.getLastPathSegment();

			final JsonObject deviceJSON = contactJSON.get("device").getAsJsonObject();
			final String deviceURLResource = deviceJSON.get("href").getAsString();

			final Uri deviceResourceURI = Uri.parse(deviceURLResource);
			final String deviceURLServerId = deviceResourceURI.getLastPathSegment();

			// Devices are compared by the last path segment of each URI, so the same id under
			// different URL prefixes still counts as this device.
			final boolean onThisDevice = deviceURLServerId.equals(deviceServerId);

			// indexOf returns the first match, so when several local contacts share a hash, the
			// first one in scan order is linked.
			final int hashIndex = ContactManager.contactHashes.indexOf(hash);

			if (hashIndex != -1) {

				final BGContact contactMatchingNewOne = ContactManager.allContacts.get(hashIndex);

				if (onThisDevice) {
					final ContentValues values = new ContentValues();
					values.put("__sql_insert_or_replace__", true);
					values.put("server_id", idResource);
					// device_server_id is taken from the parameter here, not from the stored
					// device id computed above, and android_id is stored as 0.
					values.put("device_server_id", deviceServerResID);
					values.put("android_id", 0);
					values.put("version", version);
					values.put("hash", hash);
					values.put("lookup_id", contactMatchingNewOne.contactLookUpId);
					ContactManager.appContext.getContentResolver().insert(
							BackupContract.BkContacts.CONTENT_URI,
							values);
				}
			} else {
				final String[] selectionArgs = new String[] { idResource };
				final Cursor contactsFromDB =
						ContactManager.appContext.getContentResolver()
								.query(BackupContract.BkContacts.CONTENT_URI, null,
										"server_id = ? ",
										selectionArgs, null);
				final int contactsNumber = contactsFromDB.getCount();
				// A server id that already has a backup row is skipped, so running the same page
				// again does not write the contact twice.
				if (contactsNumber > 0) {
					contactsFromDB.close();
				} else {
					contactsFromDB.close();
					// Passing true skips the lookup-key check, so the contact is always inserted.
					ContactManager.writeContactToDB(contact, true);
					operation.lastOperationQuantity++;
				}

			}
		}
		return size;
	}

	public static void setContext(final Context context) {
		ContactManager.appContext = context;
	}

	/**
	 * Sorts each scanned contact into add, update or delete by comparing its hash with
	 * persistedContactIds. That map must already be loaded, because containsKey is called on it
	 * for every contact. For example, a stored hash of 100 against a new hash of 250 means update;
	 * a lookup key not in the map means add; a map entry that no scanned contact touched means
	 * delete.
	 */
	public synchronized static void updateContacts(final BackupOperation operation) {

		// An existing scan is reused; a new scan happens only when allContacts is null.
		if (ContactManager.allContacts == null) {
			ContactManager.getAllContacts(operation);
		}

		if (ContactManager.allContacts == null) {
			return;
		}

		long newHash;
		ContactManager.contactsToAdd = new ArrayList<BGContact>();
		ContactManager.contactsToUpdate = new ArrayList<BGContact>();
		ContactManager.contactsToDelete = new ArrayList<String>();
		for (final BGContact contact : ContactManager.allContacts) {

			// A stop returns at once and leaves the three lists partly filled.
			if (operation.shouldStop) {
				return;
			}
			final String lookUpID = contact.contactLookUpId;
			newHash = ContactIDsEntity.BKDRHash(ContactManager.gson.toJson(contact));

			if (!ContactManager.persistedContactIds.containsKey(lookUpID)) {
				ContactManager.contactsToAdd.add(contact);
				// The new entity goes into the map right away, so getChangedContacts and
				// processResponse can find this contact by lookup key.
				final ContactIDsEntity newContactEntity = new ContactIDsEntity(lookUpID, newHash);
				ContactManager.persistedContactIds.put(lookUpID, newContactEntity);
			} else {
				final ContactIDsEntity oldContactEntity = ContactManager.persistedContactIds.get(lookUpID);
				if (oldContactEntity.hash != newHash) {
					ContactManager.contactsToUpdate.add(contact);
					// The new hash is stored only in memory here; processResponse writes it to the
					// backup table once the server accepts the change.
					oldContactEntity.hash = newHash;
				}
			}
			// Both branches above put an entry under this key, so the lookup cannot return null.
			final ContactIDsEntity currentContactEntity = Objects.requireNonNull(ContactManager.persistedContactIds.get(lookUpID));
			currentContactEntity.needed = true;
		}

		final ArrayList<String> lookUpsToDelete = new ArrayList<String>();

		ContactIDsEntity currentDeviceContacts;
		// Keys are collected first and removed after the loop, because removing from the map while
		// iterating its keySet would throw ConcurrentModificationException.
		for (final String currentKey : ContactManager.persistedContactIds.keySet()) {
			currentDeviceContacts = ContactManager.persistedContactIds.get(currentKey);
			if (!currentDeviceContacts.needed) {
				// An entry without a server id was never uploaded, so it is only dropped from the
				// map and nothing is sent to the server.
				if (currentDeviceContacts.serverResID != null) {
					ContactManager.contactsToDelete.add(currentDeviceContacts.serverResID);
				}
				lookUpsToDelete.add(currentKey);
			}
		}

		if (lookUpsToDelete.size() > 0) {
			for (final String currentKey : lookUpsToDelete) {
				ContactManager.persistedContactIds.remove(currentKey);
			}
		}

	}

	/**
	 * With checkForDuplicates false, the contact is inserted only if its lookup key matches no
	 * existing contact; with true, it is always inserted. Returns the new contact's lookup key, or
	 * null when an existing contact was found or the insert failed.
	 */
	public static String writeContactToDB(
			final BGContact contactToWrite,
			final boolean checkForDuplicates) {

		final ContentResolver cr = ContactManager.appContext.getContentResolver();

		Uri adoUri = null;

		if (!checkForDuplicates) {
			final String lookupKey = contactToWrite.contactLookUpId;
			// lookupContact returns null when no contact has this lookup key, and only that case
			// leads to an insert.
			adoUri = ContactsContract.Contacts.lookupContact(cr, Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI,
					Uri.encode(lookupKey)));
		}

		if (adoUri == null) {
			return ContactManager.insertContact(contactToWrite, cr);
		} else {
			return null;
		}
	}

}
