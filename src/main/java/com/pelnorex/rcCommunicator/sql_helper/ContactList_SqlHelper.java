/*
 * Keeps a local SQLite table of contacts and groups in step with PersonObj objects, and answers
 * list queries over it. Writes go through insertPersonIntoDB, update and delete, which also keep
 * _hashMap, a per-user-ID cache of PersonObj, in line with the table; getContactPerson reads that
 * cache first and fills it from the table. Read methods open a cursor with one of the
 * getCursorFor... helpers, turn each row into a PersonObj or a trimmed string, and close the
 * cursor. Writers lock on this instance, and Java monitors are reentrant, so nested calls from one
 * writer into another do not block. Failures are logged and sent to ReportErrorHelper, and the
 * method returns null, false or -1 instead of throwing.
 */
package com.pelnorex.rcCommunicator.sql_helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.pelnorex.rcCommunicator.Helper.ReportErrorHelper;
import com.pelnorex.rcCommunicator.RcEnum;
import com.pelnorex.rcCommunicator.connect_helper.ConnectHelper_SearchGroupDetail;
import com.pelnorex.rcCommunicator.connect_helper.ConnectHelper_SearchIndividualDetail;
import com.pelnorex.rcCommunicator.enums.PersonTypeEnum;
import com.pelnorex.rcCommunicator.main.MainApplication;
import com.pelnorex.rcCommunicator.rc_object.PersonObj;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

public class ContactList_SqlHelper {
	private Context _context;
	private SQLiteDatabase _dataBase = null;
	private static final String TABLE_NAME = "ContactList";

	/**
	 * SQL column names in COLUMN declaration order, used as the projection for single-person
	 * lookups so every column can be read back by name.
	 */
	public final String[] asColumnsToReturn;
	private MainApplication _mainApplication;
	private static final String TAG = "ContactList_SqlHelper";
	/**
	 * Cache keyed by the contact's user ID (the UseName column). getContactPerson and
	 * insertPersonIntoDB fill it and delete removes from it. The update methods change the cached
	 * object in place, so callers holding it see the new values.
	 */
	private HashMap<String, PersonObj> _hashMap;
	/**
	 * User ID passed to every ReportErrorHelper call and to the connect helpers; it is not a
	 * contact key.
	 */
	private String _userID;
	private Cursor _tableCursor;

	/**
	 * Each constant pairs the SQL column name, the first argument, with its SQL type. Constructor
	 * order sets both the CREATE TABLE column order and asColumnsToReturn. The table is only
	 * created when it is absent, so a new constant does not add a column to a table that already
	 * exists.
	 */
	public enum COLUMN {
				ID("_id", "INTEGER PRIMARY KEY AUTOINCREMENT"), 
				LAST_MODIFIED("LastModified", "VARCHAR"), 
				CONTACT_CHIN_NAME("ContactChinName", "VARCHAR"), 
				CONTACT_DESCRIPTION("ContactPosition", "VARCHAR"), 
				CONTACT_LAST_NAME("ContactLastName", "VARCHAR"), 
				CONTACT_TYPE("ContactType", "INTEGER"), 
				CONTACT_NAME("ContactName", "VARCHAR"), 
				CONTACT_ID("ContactID", "VARCHAR"), 
				/**
				 * Columns holding booleans are VARCHAR: writers store the text "true" or "false",
				 * and createPersonObj reads them back with Boolean.parseBoolean after a trim.
				 */
				CONTACT_IS_REGISTERED("IsRegistered", "VARCHAR"), 
				CONTACT_USER_ID("UseName", "VARCHAR"), 
				CONTACT_SOURCE("Source", "INTEGER"), 
				CONTACT_ALLOW_READ("AllowRead", "VARCHAR"), 
				CONTACT_ALLOW_WRITE("AllowWrite", "VARCHAR"), 
				CONTACT_ALLOW_COPY("AllowCopy", "VARCHAR"), 
				CONTACT_IS_CORP_GROUP("IsCorpGroup", "VARCHAR"), 
				CONTACT_PERSON_STATUS("ContactPersonStatus", "INTEGER"),
				CUSTOM_ISNOTIFICATIONON("IsNotificationOn", "VARCHAR"),
				CUSTOM_VIBRATE("CustomVibrate", "VARCHAR"), 
				CUSTOM_SOUND("CustomSound", "VARCHAR"), 
				CONTACT_BRANCH_CODE("ContactRcBranchCode", "VARCHAR"),
				AREA_NAME("AreaName", "VARCHAR"),
				DISTRICT_NAME("DistrictName", "VARCHAR");
		String _value;
		String _type;

		COLUMN(String value, String type) {
			_value = value;
			_type = type;
		}

		String getValue() {
			return _value;
		}

		String getType() {
			return _type;
		}
	}

	/**
	 * Fills asColumnsToReturn before anything else and creates the table if sqlite_master has no
	 * entry for it. _context is assigned before the whole-table read at the end, because that read
	 * reports errors with it.
	 */
	public ContactList_SqlHelper(Context context, SQLiteDatabase db,
			String userID) {
		_dataBase = db;
		asColumnsToReturn = new String[COLUMN.values().length];
		int index = 0;
		for (COLUMN column : COLUMN.values()) {
			asColumnsToReturn[index++] = column.getValue();
		}

		if (isTableExists(TABLE_NAME, db) == false) {
			createNewTable();
		}
		_userID = userID;
		_hashMap = new HashMap<String, PersonObj>();
		_context = context;

		_tableCursor = getCursorForWholeTable();
		if (_tableCursor != null) {
			_tableCursor.close();
		}
		getArrayListForAllContact();
	}

	/**
	 * Builds one CREATE TABLE IF NOT EXISTS statement from COLUMN. The first column gets no
	 * leading comma, giving "ContactList (_id INTEGER PRIMARY KEY AUTOINCREMENT,LastModified
	 * VARCHAR,...,DistrictName VARCHAR)".
	 */
	private void createNewTable() {
        boolean bIsFirst = true;
        String sSql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (";
        
        for (COLUMN column : COLUMN.values()) {
            if (bIsFirst == false) {
                sSql += ",";
            } else {
                bIsFirst = false;
            }

            sSql += column.getValue() + " " + column.getType();
        }
        
        sSql += ")";
        
        try {
            _dataBase.execSQL(sSql);
        } catch (SQLException e) {
            Log.d("Error", "ContactList_SqlHelper - createNewTable");
        }
    }

    /**
     * Returns false for a null or closed database without querying. Otherwise it returns true only
     * when sqlite_master lists a table with this exact name.
     */
    private boolean isTableExists(String tableName, SQLiteDatabase mDatabase) {
        boolean isExist = false;
        
        if (mDatabase == null || !mDatabase.isOpen()) {
            return false;
        }

        Cursor cursor = mDatabase.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = " + "'" + tableName + "'", null);
        
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                isExist = true;
            } else {
                isExist = false;
            }
            
            cursor.close();
        } else {
            isExist = false;
        }

        return isExist;
    }

	/**
	 * Rows come in getCursorForWholeTable order. A row that createPersonObj cannot build gives
	 * null and is skipped. If the cursor is null or any step throws, the error is reported and the
	 * list built so far is returned, never null.
	 */
	public ArrayList<PersonObj> getArrayListForAllContact() {
		ArrayList<PersonObj> list = new ArrayList<PersonObj>();
		try {
			Cursor cursor = getCursorForWholeTable();
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				PersonObj person = null;
					person = createPersonObj(cursor);
					if(person != null)
						list.add(person);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			Log.e(TAG, "ContactList_SqlHelper getContactPerson Error40");
			ReportErrorHelper.reportErrorLog(_context,
					"ContactList_SqlHelper getContactPerson Error40 " + e.getMessage(), _userID);
		}
		return list;
	}

	/**
	 * get a person by user ID, from the local cache first
	 * 
	 * @param userID
	 * @return the person, or null if not found
	 */
	private PersonObj getContactPerson(String userID) {
		PersonObj person = null;

		Cursor cursor = null;
		try {
			// The query is opened before the cache is checked, and the finally block closes it on
			// every path, including a cache hit.
			cursor = getCursorForPersonContact(userID);

			person = _hashMap.get(userID);
			if (person != null) {
				return person;
			} else {
				// Only the first row is used. Other rows with the same UseName are ignored.
				cursor.moveToFirst();
				if (cursor.isAfterLast() == true) {
					return null;
				}

				person = createPersonObj(cursor);
				// A row that createPersonObj cannot build is cached as null, which put allows. A
				// later call then finds null in the map and reads the table again.
				_hashMap.put(userID, person);
				return person;
			}

		} catch (Exception e) {
			Log.e(TAG, "ContactList_SqlHelper getContactPerson Error47");
			ReportErrorHelper.reportErrorLog(_context,
					"ContactList_SqlHelper getContactPerson " + e.getMessage(),
					_userID);
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

	}

	/**
	 * Returns one entry per distinct non-empty district name. It returns null, not an empty list,
	 * when the cursor is null or a step throws.
	 */
	public ArrayList<String> getArrayListForNewProjectGroupByDistrict() {
		ArrayList<String> list = new ArrayList<String>();
		Cursor cursor = null;
		try {
			cursor = getCursorForWholeTableGroupByDistrict();
			if (cursor == null) {
				return null;
			}
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				// A row whose district is null makes createStringObj report an error and return
				// null. Such rows and empty strings are left out, so "" and null never reach the
				// list.
				String newProjectDistrictName = createStringObj(cursor, COLUMN.DISTRICT_NAME);
				if (newProjectDistrictName != null && newProjectDistrictName.equals("") == false) {
					list.add(newProjectDistrictName);
				}
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			Log.e(TAG, "ContactList_SqlHelper getContactPerson Error47");
			ReportErrorHelper.reportErrorLog(_context,
					"ContactList_SqlHelper getContactPerson "
							+ e.getMessage(), _userID);
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Returns the distinct non-empty area names among rows whose DistrictName equals the argument.
	 * It returns null when the query or a row read fails.
	 */
	public ArrayList<String> getArrayListForAreaByDistrictName(String districtName) {
		ArrayList<String> list = new ArrayList<String>();
		Cursor cursor = null;
		try {
			cursor = getCursorForAreaByDistrict(districtName);
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				String areaName = createStringObj(cursor, COLUMN.AREA_NAME);
				if (areaName != null && areaName.equals("") == false) {
					list.add(areaName);
				}
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			Log.e(TAG, "ContactList_SqlHelper getContactPerson Error47");
			ReportErrorHelper.reportErrorLog(_context,
					"ContactList_SqlHelper getContactPerson "
							+ e.getMessage(), _userID);
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Returns every contact whose AreaName equals the argument exactly, in table order, skipping
	 * rows that cannot be built. It returns null on failure.
	 */
	public ArrayList<PersonObj> getArrayListForGroupByAreaName(String areaName) {
		ArrayList<PersonObj> list = new ArrayList<PersonObj>();
		Cursor cursor = null;
		try {
			cursor = getCursorForGroupByArea(areaName);
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				PersonObj person = null;
					person = createPersonObj(cursor);
					if(person != null)
						list.add(person);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			Log.e(TAG, "ContactList_SqlHelper getContactPerson Error47");
			ReportErrorHelper.reportErrorLog(_context,
					"ContactList_SqlHelper getContactPerson "
							+ e.getMessage(), _userID);
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}
	

	/**
	 * Matches ContactName as a substring through getCursorForGroupByName, so "ab" matches "Lab
	 * Team". Rows that cannot be built are skipped, and a failure returns null.
	 */
	public ArrayList<PersonObj> getArrayListForGroupByGroupName(String groupName) {
		ArrayList<PersonObj> list = new ArrayList<PersonObj>();
		Cursor cursor = null;
		try {
			cursor = getCursorForGroupByName(groupName);
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				PersonObj person = null;
					person = createPersonObj(cursor);
					if(person != null)
						list.add(person);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			Log.e(TAG, "ContactList_SqlHelper getContactPerson Error47");
			ReportErrorHelper.reportErrorLog(_context,
					"ContactList_SqlHelper getContactPerson "
							+ e.getMessage(), _userID);
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	
	
	
	 /**
     * Insert record to ContactList database
     * 
     * @param person
     * @return
     */
    public Boolean insertContactPersonIntoDB(PersonObj person) {
		// The lookup and the following insert or update run under one lock, so another writer
		// cannot add the same user ID between the check and the write.
		synchronized (this) {
			PersonObj contactPerson = getContactPerson(person.getUserID());
			if (contactPerson == null) {
				long index = insertPersonIntoDB(person);
				// insertPersonIntoDB returns the new row ID, or -1 after a reported failure, so
				// any value of zero or more counts as success.
				if (index >= 0) {
					return true;
				} else {
					return false;
				}
			}
			// do update instead
			return updateContactPerson(person);
		}
	}

	/**
	 * Locks on this, like the other write methods. An empty user ID returns
	 * false. An unknown person is inserted, and true is returned regardless of the insert result.
	 * When no compared field differs, nothing is written and true is returned.
	 */
	public boolean updateContactPerson(PersonObj person) {
		synchronized (this) {

			// The lookup runs before the empty-ID check. An empty ID is still looked up, and then
			// false is returned.
			PersonObj contactPerson = getContactPerson(person.getUserID());
			String userID = person.getUserID();
			int updatedRecordCount = -1;
			if (userID.equals("")) {
				return false;
			}

			if (contactPerson == null) {
				insertPersonIntoDB(person);
				return true;
			} else {
				// check whether we need to update profile
				if (isPersonNeedToUpdate(contactPerson, person) == false) {
					return true;
				}
			}

			// Each field is both put into the update values and copied onto the cached
			// contactPerson, so the cache matches the row once the update succeeds. Branch code,
			// contact ID and source are written here although isPersonNeedToUpdate does not
			// compare them. Vibrate and sound are not written.
			ContentValues newValues = new ContentValues();
			// LAST_MODIFIED is set to now with RcEnum.SAVE_FORMAT, the same formatter
			// createPersonObj parses with, so the text reads back as a Date.
			newValues.put(COLUMN.LAST_MODIFIED.getValue(), RcEnum.SAVE_FORMAT.format(new Date()));
			contactPerson.setDate(new Date());

			newValues.put(COLUMN.CONTACT_CHIN_NAME.getValue(), person.getChinName());
			contactPerson.setChinName(person.getChinName());

			newValues.put(COLUMN.CONTACT_DESCRIPTION.getValue(), person.getDescription());
			contactPerson.setDescription(person.getDescription());

			newValues.put(COLUMN.CONTACT_LAST_NAME.getValue(), person.getLastName());
			contactPerson.setLastName(person.getLastName());

			// The type's numeric value is stored as text, for example value 2 becomes "2". The
			// INTEGER column affinity stores it as a number, and createPersonObj reads it with
			// getShort.
			newValues.put(COLUMN.CONTACT_TYPE.getValue(), "" + (int) person.getType().value);
			contactPerson.setType(person.getType());

			newValues.put(COLUMN.CONTACT_NAME.getValue(), person.getName());
			contactPerson.setName(person.getName());

			newValues.put(COLUMN.CONTACT_BRANCH_CODE.getValue(), person.getRcBranchCode());
			contactPerson.setRcBranchCode(person.getRcBranchCode());

			newValues.put(COLUMN.CONTACT_ID.getValue(), person.getContactID());
			contactPerson.setContactID(person.getContactID());

			newValues.put(COLUMN.CONTACT_SOURCE.getValue(), "" + (int) person.getSource());
			contactPerson.setSource(person.getSource());

			newValues.put(COLUMN.CONTACT_IS_REGISTERED.getValue(), "" + person.getIsRegistered());
			contactPerson.setIsRegistered(person.getIsRegistered());

			newValues.put(COLUMN.CONTACT_ALLOW_READ.getValue(), "" + person.getIsUserAllowRead());
			contactPerson.setIsUserAllowRead(person.getIsUserAllowRead());

			newValues.put(COLUMN.CONTACT_ALLOW_WRITE.getValue(),
					"" + person.getIsUserAllowWrite());
			contactPerson.setIsUserAllowWrite(person.getIsUserAllowWrite());

			newValues.put(COLUMN.CONTACT_ALLOW_COPY.getValue(),
					"" + person.getIsUserAllowCopy());
			contactPerson.setIsUserAllowCopy(person.getIsUserAllowCopy());

			newValues.put(COLUMN.CUSTOM_ISNOTIFICATIONON.getValue(),
					"" + person.getIsNotificationOn());
			contactPerson.setIsNotificationOn(person.getIsNotificationOn());


			newValues.put(COLUMN.CONTACT_IS_CORP_GROUP.getValue(),
					"" + person.getIsCorpGroup());
			contactPerson.setIsCorpGroup(person.getIsCorpGroup());

			// A null district or area is stored as a null value.
			newValues.put(COLUMN.DISTRICT_NAME.getValue(),
					person.getDistrictName());
			contactPerson.setDistrictName(person.getDistrictName());

			newValues.put(COLUMN.AREA_NAME.getValue(),
					person.getAreaName());
			contactPerson.setAreaName(person.getAreaName());

			// Matches on UseName, the column insertPersonIntoDB fills from getUserID, so every row
			// for this user ID is updated.
			try {
				String[] args = { userID };
				updatedRecordCount = update(newValues,
						COLUMN.CONTACT_USER_ID.getValue() + "=?", args);
			} catch (Exception e) {
				Log.d("Error",
						"ContactList_SqlHelper - UpdateContactPerson: "
								+ e.getMessage());
				ReportErrorHelper.reportErrorLog(_context,
						"ContactList_SqlHelper UpdateContactPerson"
								+ e.getMessage(), _userID);
				return false;
			}

			// True only when at least one row changed. Zero rows, for example a row deleted while
			// the cached object stayed, gives false even though the cache has already been
			// changed.
			if (updatedRecordCount > 0) {
				return true;
			} else {
				return false;
			}
		}
	}
	


	/**
	 * Sets IsRegistered to "false" in the row and on the cached object. It returns false for an
	 * empty ID, an unknown person or a thrown update.
	 */
	public boolean updatePersonToUnreg(String userID) {
		synchronized (this) {

			PersonObj contactPerson = getContactPerson(userID);
			int updatedRecordCount = -1;
			if (userID.equals("")) {
				return false;
			}

			if (contactPerson == null) {
				return false;
			}

			try {
				ContentValues newValues = new ContentValues();

				newValues.put(COLUMN.CONTACT_IS_REGISTERED.getValue(), "false");
				contactPerson.setIsRegistered(false);

				String[] args = { userID };
				updatedRecordCount = update(newValues,
						COLUMN.CONTACT_USER_ID.getValue() + "=?", args);
			} catch (Exception e) {
				Log.d("Error",
						"ContactList_SqlHelper - updatePersonToUnreg "
								+ e.getMessage());
				ReportErrorHelper.reportErrorLog(_context,
						"ContactList_SqlHelper updatePersonToUnreg"
								+ e.getMessage(), _userID);
				return false;
			}
			// Reached after update returns without throwing, whatever row count it gave.
			return true;

		}
	}

	/**
	 * Writes the notification flag as "true" or "false" to the row and to the cached object. An
	 * empty or unknown user ID returns without writing. A failure is only logged and reported,
	 * because the method returns nothing.
	 */
	public void updateGroupIsNotificationOn(String userID,boolean isNotificationOn) {
		synchronized (this) {

			PersonObj contactPerson = getContactPerson(userID);
			int updatedRecordCount = -1;
			if (userID.equals("")) {
				return;
			}

			if (contactPerson == null) {
				return;
			}

			try {
				ContentValues newValues = new ContentValues();

				newValues.put(COLUMN.CUSTOM_ISNOTIFICATIONON.getValue(), "" + isNotificationOn);
				contactPerson.setIsNotificationOn(isNotificationOn);

				String[] args = { userID };
				updatedRecordCount = update(newValues,
						COLUMN.CONTACT_USER_ID.getValue() + "=?", args);
			} catch (Exception e) {
				Log.d("Error",
						"ContactList_SqlHelper - updateGroupIsNotificationOn "
								+ e.getMessage());
				ReportErrorHelper.reportErrorLog(_context,
						"ContactList_SqlHelper updateGroupIsNotificationOn"
								+ e.getMessage(), _userID);
			}
			return;

		}
	}
	
	/**
	 * Writes both custom flags together and mirrors them on the cached object. These columns are
	 * written only here and in insertPersonIntoDB, never by updateContactPerson.
	 */
	public void updatePersonCustomVibrateSound(String userID,boolean isCustomVibrate,boolean isCustomSound) {
		synchronized (this) {

			PersonObj contactPerson = getContactPerson(userID);
			int updatedRecordCount = -1;
			if (userID.equals("")) {
				return;
			}

			if (contactPerson == null) {
				return;
			}

			try {
				ContentValues newValues = new ContentValues();

				newValues.put(COLUMN.CUSTOM_VIBRATE.getValue(),
						"" + isCustomVibrate);
				newValues.put(COLUMN.CUSTOM_SOUND.getValue(),
						"" + isCustomSound);
				contactPerson.setCustomVibrate(isCustomVibrate);
				contactPerson.setCustomSound(isCustomSound);

				String[] args = { userID };
				updatedRecordCount = update(newValues,
						COLUMN.CONTACT_USER_ID.getValue() + "=?", args);
			} catch (Exception e) {
				Log.e("Error",
						"ContactList_SqlHelper - updatePerson Custom Vibrate Sound  "
								+ e.getMessage());
				ReportErrorHelper.reportErrorLog(_context,
						"ContactList_SqlHelper updatePersonCustomVibrateSound "
								+ e.getMessage(), _userID);
			}
			return;

		}
	}
	
	/**
     * Delete a particular contact from the database according to the given user ID
     *
     * @param userID
     * @return
     */
    public boolean deleteContactPerson(String userID) {
    	try {
			synchronized (this) {
				String[] args = { userID };
				// delete clears the cache entry first and then the table rows. True is returned
				// whether or not any row matched; false only when something throws.
				delete(COLUMN.CONTACT_USER_ID.getValue() + "=?", args, userID);
				return true;
			}
		} catch (Exception e) {
			Log.d("Error", "ContactList_SqlHelper - deleteContact");
			ReportErrorHelper.reportErrorLog(_context,
					"ContactList_SqlHelper deleteContact " + e.getMessage(), _userID);
			return false;
		}
    }

    
    
	/**
	 * Looks up a contact not in the table through the remote helpers and stores the result. It
	 * returns true once a lookup succeeds and the insert has been attempted, and false after three
	 * failed tries or an exception.
	 */
	public boolean searchUnknownPersonWithID(String contactID) {
		boolean bIsGroupID = true;
		try {
			// group IDs are UUIDs, individual IDs are not
			UUID.fromString(contactID);
			bIsGroupID = true;
		} catch (Exception ex) {
			bIsGroupID = false;
		}

		try {

			PersonObj person = new PersonObj();
			// Every contact found this way is stored as SOURCE_CUSTOM_ADD and marked as registered.
			person.setSource(PersonObj.SOURCE_CUSTOM_ADD);
			person.setIsRegistered(true);

			// Up to three attempts. Each one passes the same person object to the helper, and the
			// first success inserts it and returns, so at most one row is written.
			for (int iTryTime = 0; iTryTime < 3; iTryTime++) {
				if (bIsGroupID == true) {
					if (ConnectHelper_SearchGroupDetail.getGroupContact(
							contactID, person, _userID)) {
						insertPersonIntoDB(person);
						return true;
					}
				} else if (ConnectHelper_SearchIndividualDetail.getEachContact(
						contactID, _userID, person)) {
					insertPersonIntoDB(person);
					return true;
				}
			}
		} catch (Exception e) {
			Log.d("Error", "ContactList_SqlHelper - searchUnknownPersonWithID");
			ReportErrorHelper.reportErrorLog(_context,
					"ContactList_SqlHelper searchUnknownPersonWithID " + e.getMessage(), _userID);
		}
		return false;
	}
	
    /**
     * get the cursor of the whole table
     * 
     * @return cursor that contain all records of ContactList Table
     */
    private Cursor getCursorForWholeTable() {
		synchronized (this) {
			try {
				// Returns all columns, ordered by ContactType descending and then ContactName
				// ascending. A row of type 1 comes before type 0, and rows of equal type are in
				// name order. It returns null when the query throws.
				Cursor cursor = _dataBase
						.query(TABLE_NAME,
								null,
								null,
								null,
								null,
								null,
								COLUMN.CONTACT_TYPE.getValue() + " DESC, "
										+ COLUMN.CONTACT_NAME.getValue()
										+ " ASC");

				return cursor;
			} catch (Exception e) {
				Log.d("Error", "ContactList_SqlHelper - getCursorForWholeTable");
				ReportErrorHelper
						.reportErrorLog(_context,
								"ContactList_SqlHelper getCursorForWholeTable "
										+ e.getMessage(), _userID);
				return null;
			}
		}
	}

	/**
	 * Not locked, unlike the whole-table query. It returns every row whose UseName equals userID,
	 * or null if the query throws.
	 */
	private Cursor getCursorForPersonContact(String userID) {
		try {
			String[] selectionArgs = { userID };
			Cursor cursor = _dataBase.query(TABLE_NAME, asColumnsToReturn,
					COLUMN.CONTACT_USER_ID.getValue() + "=?", selectionArgs,
					null, null, null);

			return cursor;
		} catch (Exception e) {
			Log.e(TAG, "ContactList_SqlHelper getContactPerson Error48");
			ReportErrorHelper.reportErrorLog(_context,
					"ContactList_SqlHelper getCursorForPersonContact "
							+ e.getMessage(), _userID);
			return null;
		}
	}

	
	 /**
	  * Groups the whole table by DistrictName, giving one row per distinct value, null included.
	  * Callers read only the district column from each row.
	  */
	 private Cursor getCursorForWholeTableGroupByDistrict() {
			synchronized (this) {
				try {
					Cursor cursor = _dataBase
							.query(TABLE_NAME,
									null,
									null,
									null,
									COLUMN.DISTRICT_NAME.getValue(),
									null,
									null);
					return cursor;
				} catch (Exception e) {
					Log.d("Error", "ContactList_SqlHelper - getCursorForWholeTableNewProject");
					ReportErrorHelper
							.reportErrorLog(_context,
									"ContactList_SqlHelper getCursorForWholeTableNewProject "
											+ e.getMessage(), _userID);
					return null;
				}
			}
		}

	 /**
	  * Projects only AreaName and groups by it, so each area within the district appears once.
	  */
	 private Cursor getCursorForAreaByDistrict(String districtName) {
			String[] args = { districtName };
			String[] projection = { COLUMN.AREA_NAME.getValue() };
			try {
				Cursor cursor = _dataBase.query(TABLE_NAME,
						projection,
						COLUMN.DISTRICT_NAME.getValue() + "=?", args,
						COLUMN.AREA_NAME.getValue(),
						null,
						null);
				return cursor;
			} catch (Exception e) {
				Log.d("Error", "ContactList_SqlHelper - getCursorForAreaByDistrict");
				ReportErrorHelper.reportErrorLog(_context,
						"ContactList_SqlHelper getCursorForAreaByDistrict " + e.getMessage(),
						_userID);
				return null;
			}
		}
	 
	 /**
	  * Selects all columns where AreaName equals the argument, with no ordering.
	  */
	 private Cursor getCursorForGroupByArea(String areaName) {
			String[] args = { areaName };
			try {
				Cursor cursor = _dataBase.query(TABLE_NAME,
						null,
						COLUMN.AREA_NAME.getValue() + "=?",
						args, null,
						null,
						null);
				return cursor;
			} catch (Exception e) {
				Log.d("Error", "ContactList_SqlHelper - getCursorForAreaByDistrict");
				ReportErrorHelper.reportErrorLog(_context,
						"ContactList_SqlHelper getCursorForAreaByDistrict " + e.getMessage(),
						_userID);
				return null;
			}
		}
	 
	 /**
	  * Wraps the name in % on both sides for a LIKE substring match. SQLite LIKE ignores case for
	  * ASCII letters by default.
	  */
	 private Cursor getCursorForGroupByName(String groupName) {
			try {
				Cursor cursor = _dataBase.query(TABLE_NAME,
						null,
						COLUMN.CONTACT_NAME.getValue() + " LIKE ?",
						new String[] { "%" + groupName + "%" },
						null,
						null,
						null,
						null);
				return cursor;
			} catch (Exception e) {
				Log.d("Error", "ContactList_SqlHelper - getCursorForGroupByName");
				ReportErrorHelper.reportErrorLog(_context,
						"ContactList_SqlHelper getCursorForGroupByName " + e.getMessage(),
						_userID);
				return null;
			}
		}
	 
	/**
	 * insert a record into ContactList table and return the new row ID
	 * 
	 * @param person
	 * @return If an error occurred, -1 is returned
	 */
	private long insertPersonIntoDB(PersonObj person) {
		synchronized (this) {
			// Any existing row and cache entry for this user ID are removed first, so the insert
			// always leaves one row per user ID.
			PersonObj contactPerson = getContactPerson(person.getUserID());
			if (contactPerson != null) {
				deleteContactPerson(person.getUserID());
			}

			try {
				ContentValues insertValues = new ContentValues();

				// A person without a date is given the current time. This changes the caller's
				// object as well as the stored row.
				if (person.getDate() == null) {
					person.setDate(new Date());
				}
				insertValues.put(COLUMN.LAST_MODIFIED.getValue(), RcEnum.SAVE_FORMAT.format(person.getDate()));
				insertValues.put(COLUMN.CONTACT_CHIN_NAME.getValue(), person.getChinName());
				insertValues.put(COLUMN.CONTACT_DESCRIPTION.getValue(), person.getDescription());
				insertValues.put(COLUMN.CONTACT_LAST_NAME.getValue(), person.getLastName());
				insertValues.put(COLUMN.CONTACT_TYPE.getValue(),
						"" + (int) person.getType().value);
				insertValues.put(COLUMN.CONTACT_NAME.getValue(), person.getName());
				insertValues.put(COLUMN.CONTACT_ID.getValue(), person.getContactID());
				insertValues.put(COLUMN.CONTACT_SOURCE.getValue(),
						"" + (int) person.getSource());
				insertValues.put(COLUMN.CONTACT_IS_REGISTERED.getValue(),
						"" + person.getIsRegistered());
				insertValues.put(COLUMN.CONTACT_USER_ID.getValue(),
						"" + person.getUserID());
				insertValues.put(COLUMN.CONTACT_ALLOW_READ.getValue(),
						"" + person.getIsUserAllowRead());
				insertValues.put(COLUMN.CONTACT_ALLOW_WRITE.getValue(),
						"" + person.getIsUserAllowWrite());
				insertValues.put(COLUMN.CONTACT_ALLOW_COPY.getValue(),
						"" + person.getIsUserAllowCopy());
				insertValues.put(COLUMN.CONTACT_IS_CORP_GROUP.getValue(),
						"" + person.getIsCorpGroup());
				// A getter failure here stores "false" instead of stopping the whole insert.
				try {
					boolean bIsNotificationOn = person.getIsNotificationOn();
					insertValues.put(COLUMN.CUSTOM_ISNOTIFICATIONON.getValue(),
							"" + bIsNotificationOn);
				} catch (Exception ex) {
					insertValues.put(COLUMN.CUSTOM_ISNOTIFICATIONON.getValue(),
							"" + false);
				}
				insertValues.put(COLUMN.CUSTOM_VIBRATE.getValue(),
						"" + person.getCustomVibrate());
				insertValues.put(COLUMN.CUSTOM_SOUND.getValue(),
						"" + person.getCustomSound());
				
				insertValues.put(COLUMN.AREA_NAME.getValue(),
						person.getAreaName());
				insertValues.put(COLUMN.DISTRICT_NAME.getValue(),
						person.getDistrictName());

				// The person is cached before the insert runs, so the caller's own object becomes
				// the cached one and later update methods change it in place.
				_hashMap.put(person.getUserID(), person);
				// insertOrThrow throws on failure instead of returning -1. The catch below turns
				// that into a report and -1.
				return _dataBase.insertOrThrow(TABLE_NAME, null, insertValues);
			} catch (Exception e) {
				Log.d("Error",
						"ContactList_SqlHelper - insertPersonIntoDB");
				ReportErrorHelper.reportErrorLog(_context,
						"ContactList_SqlHelper insertPersonIntoDB "
								+ e.getMessage(), _userID);
				return -1;
			}
		}
	}

	/**
	 * Update records in the ContactList table
	 * 
	 * @param values
	 * @param whereClause
	 * @param whereArgs
	 * @return number of updated records
	 */
	private int update(ContentValues values, String whereClause,
			String[] whereArgs) {

		// Exceptions are not caught here. Every caller wraps the call in its own try.
		return _dataBase.update(TABLE_NAME, values, whereClause, whereArgs);

	}

	/**
	 * Delete records from the ContactList table and the local cache
	 * 
	 * @param whereClause
	 * @param whereArgs
	 * @param userID
	 *            user ID removed from the local cache
	 * @return number of deleted records
	 */
	private int delete(String whereClause, String[] whereArgs, String userID) {

		// The cache entry is removed before the delete runs, so it is gone even if the delete
		// throws. The next getContactPerson then reads from the table again.
		_hashMap.remove(userID);
		return _dataBase.delete(TABLE_NAME, whereClause, whereArgs);

	}

	/**
	 * Create a person recoder by the given cursor
	 * 
	 * @param cursor
	 *            containing recoder for the person
	 * @return a person object , could be null(error on reading the recoder)
	 */
	private PersonObj createPersonObj(Cursor cursor) {
		try {
			// Locks the cursor object while reading the current row. It does not move the cursor;
			// callers do that.
			synchronized (cursor) {
			PersonObj person = new PersonObj();

			person.setChinName(cursor.getString(cursor.getColumnIndex(COLUMN.CONTACT_CHIN_NAME.getValue())));
			person.setContactID(cursor.getString(cursor.getColumnIndex(COLUMN.CONTACT_ID.getValue())));
			person.setLastName(cursor.getString(cursor.getColumnIndex(COLUMN.CONTACT_LAST_NAME.getValue())));

			// Parses LAST_MODIFIED with RcEnum.SAVE_FORMAT. A null or unparsable value throws, and
			// the whole row comes back as null.
			person.setDate(RcEnum.SAVE_FORMAT.parse(cursor.getString(cursor
					.getColumnIndex(COLUMN.LAST_MODIFIED.getValue()))));
			person.setName(cursor.getString(cursor.getColumnIndex(COLUMN.CONTACT_NAME.getValue())));
			person.setDescription(cursor.getString(cursor.getColumnIndex(COLUMN.CONTACT_DESCRIPTION.getValue())));
			// The stored number is read as a short and mapped back through
			// PersonTypeEnum.getEnumByValue.
			person.setType(PersonTypeEnum.getEnumByValue(cursor.getShort(cursor.getColumnIndex(COLUMN.CONTACT_TYPE.getValue()))));
			person.setSource(cursor.getShort(cursor
					.getColumnIndex(COLUMN.CONTACT_SOURCE.getValue())));
			person.setUserID(cursor.getString(cursor.getColumnIndex(COLUMN.CONTACT_USER_ID.getValue())));

			person.setAreaName(cursor.getString(cursor.getColumnIndex(COLUMN.AREA_NAME.getValue())));
			person.setDistrictName(cursor.getString(cursor.getColumnIndex(COLUMN.DISTRICT_NAME.getValue())));
			
			// trim() on a null column throws, so a null in AllowRead, AllowWrite, AllowCopy,
			// CustomVibrate, CustomSound or IsRegistered makes the whole row null.
			String sAllowRead = cursor.getString(
					cursor.getColumnIndex(COLUMN.CONTACT_ALLOW_READ.getValue()))
					.trim();
			String sAllowWrite = cursor.getString(
					cursor.getColumnIndex(COLUMN.CONTACT_ALLOW_WRITE
							.getValue())).trim();
			String sAllowCopy = cursor.getString(
					cursor.getColumnIndex(COLUMN.CONTACT_ALLOW_COPY.getValue()))
					.trim();
			// A null or unreadable notification flag defaults to true here, while a failed insert
			// writes "false".
			try {
				boolean bIsNotificationOn = Boolean.parseBoolean(cursor
						.getString(
								cursor.getColumnIndex(COLUMN.CUSTOM_ISNOTIFICATIONON
										.getValue())).trim());
				person.setIsNotificationOn(bIsNotificationOn);
			} catch (Exception ex) {
				person.setIsNotificationOn(true);
			}
			// parseBoolean ignores case, so "TRUE" gives true. Any other text, such as "yes",
			// gives false.
			person.setIsUserAllowRead(Boolean.parseBoolean(sAllowRead));
			person.setIsUserAllowWrite(Boolean.parseBoolean(sAllowWrite));
			person.setIsUserAllowCopy(Boolean.parseBoolean(sAllowCopy));

			String sVibrate = cursor.getString(
					cursor.getColumnIndex(COLUMN.CUSTOM_VIBRATE.getValue())).trim();
			String sSound = cursor.getString(
					cursor.getColumnIndex(COLUMN.CUSTOM_SOUND.getValue())).trim();
			person.setCustomVibrate(Boolean.parseBoolean(sVibrate));
			person.setCustomSound(Boolean.parseBoolean(sSound));

			person.setIsRegistered(Boolean.parseBoolean(cursor.getString(
					cursor.getColumnIndex(COLUMN.CONTACT_IS_REGISTERED
							.getValue())).trim()));

			// The corp-group flag defaults to false when it is null or cannot be read, so older
			// rows without a value still load.
			String sIsCorpGroup = "false";
			try{
				sIsCorpGroup = cursor.getString(
						cursor.getColumnIndex(COLUMN.CONTACT_IS_CORP_GROUP.getValue())).trim();
			}
			catch(Exception ex)
			{
				sIsCorpGroup = "false";
			}
			person.setIsCorpGroup(Boolean.parseBoolean(sIsCorpGroup));

			return person;
			}
		} catch (Exception e) {
			Log.d("Error",
					"ContactList_SqlHelper - createNewPerson");
			Log.d("Error", String.valueOf(e.getMessage()));
			ReportErrorHelper.reportErrorLog(_context,
					"ContactList_SqlHelper createPersonObj " + e.getMessage(),
					_userID);
			return null;
		}
	}

	/**
	 * Returns the trimmed text of one column in the current row. A null value or a missing column
	 * throws inside the try, so the error is logged and reported and null is returned.
	 */
	private String createStringObj(Cursor cursor, COLUMN column) {
		try {
			synchronized (cursor) {
				return cursor.getString(cursor.getColumnIndex(column.getValue())).trim();
			}
		} catch (Exception e) {
			Log.d("Error", "ContactList_SqlHelper - createStringObj");
			Log.d("Error", String.valueOf(e.getMessage()));
			ReportErrorHelper.reportErrorLog(_context,
					"ContactList_SqlHelper createStringObj " + e.getMessage(), _userID);
			return null;
		}
	}
	
	private boolean checkIsPersonInContactList(String userID){
		try{
			
			Cursor cursor = null;
			String[] selectionArgs = { userID };
			cursor = _dataBase.query(TABLE_NAME,
					asColumnsToReturn,
					COLUMN.CONTACT_USER_ID.getValue() + "=?", selectionArgs,
					null,
					null,
					null);
			cursor.getCount();
		} catch (Exception e) {
			Log.d("Error", "ContactList_SqlHelper - checkIsPersonInContactList");
			ReportErrorHelper.reportErrorLog(_context,
					"ContactList_SqlHelper checkIsPersonInContactList " + e.getMessage(), _userID);
			return false;
		}
		return false;
	}
	/**
	 * Compares the fields in a fixed order and returns true at the first difference. Strings use
	 * equals, so a null chinese name, description, last name or name on existPerson throws. Branch
	 * code, contact ID, source, vibrate and sound are not compared, so a change to only those
	 * fields is not written by updateContactPerson.
	 */
	private boolean isPersonNeedToUpdate(PersonObj existPerson,PersonObj newPerson){
		if(!existPerson.getChinName().equals(newPerson.getChinName())){
			return true;
		}
		if(!existPerson.getDescription().equals(newPerson.getDescription())){
			return true;
		}
		if(!existPerson.getLastName().equals(newPerson.getLastName())){
			return true;
		}
		if(existPerson.getType()!=newPerson.getType()){
			return true;
		}
		if(!existPerson.getName().equals(newPerson.getName())){
			return true;
		}
		if(existPerson.getIsRegistered() != newPerson.getIsRegistered()){
			return true;
		}
		if(existPerson.getIsUserAllowRead() != newPerson.getIsUserAllowRead()){
			return true;
		}
		if(existPerson.getIsUserAllowWrite() != newPerson.getIsUserAllowWrite()){
			return true;
		}
		if(existPerson.getIsUserAllowCopy() != newPerson.getIsUserAllowCopy()){
			return true;
		}
		if(existPerson.getIsNotificationOn() != newPerson.getIsNotificationOn()){
			return true;
		}
		if(existPerson.getIsCorpGroup() != newPerson.getIsCorpGroup()){
			return true;
		}
		if(existPerson.getDistrictName() != newPerson.getDistrictName()){
			return true;
		}
		if(existPerson.getAreaName() != newPerson.getAreaName()){
			return true;
		}
		return false;
	}
}
