/*
 * Keeps one summary per conversation partner, both in SQLite and in memory. The constructor
 * creates the table when it is missing and reads every row into the map; after that, reads come
 * only from the map. Each public writer holds the map's lock, changes the cached object, then
 * writes it through save or a direct column update. Names and rights for a partner without a row
 * come from ContactList_SqlHelper. That helper must be set through setContactListDBHelper before
 * such rows are created, or the rows start without names and rights.
 */
package com.pelnorex.rcCommunicator.sql_helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.pelnorex.rcCommunicator.Helper.ReportErrorHelper;
import com.pelnorex.rcCommunicator.RcEnum;
import com.pelnorex.rcCommunicator.enums.PersonTypeEnum;
import com.pelnorex.rcCommunicator.rc_object.LastMsgObj;
import com.pelnorex.rcCommunicator.rc_object.MessageObj;
import com.pelnorex.rcCommunicator.rc_object.PersonObj;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

/**
 * Wraps the LastMsg table: one row per conversation partner holding the newest message, the
 * unread count and the draft. Like ContactList_SqlHelper it keeps a cache of LastMsgObj keyed by
 * the partner's user ID; every write goes to the table and the cached object together, so the
 * objects handed out by getArrayListForAllLastMsg see later changes.
 */
public class LastMsg_SqlHelper {
	private static final String TAG = "LastMsg_SqlHelper";
	private static final String TABLE_NAME = "LastMsg";

	/**
	 * Column name and SQL type. Booleans are stored as the text "true" or "false", dates in
	 * RcEnum.SAVE_FORMAT.
	 */
	public enum COLUMN {
		ID("_id", "INTEGER PRIMARY KEY AUTOINCREMENT"),
		CONTACT_USER_ID("ContactUserID", "VARCHAR"),
		CONTACT_USER_CHIN_NAME("ContactChinName", "VARCHAR"),
		CONTACT_USER_NAME("ContactName", "VARCHAR"),
		CONTACT_USER_LAST_NAME("ContactLastName", "VARCHAR"),
		CONTACT_USER_TYPE("ContactType", "INTEGER"),
		CONTACT_USER_SOURCE("ContactSource", "INTEGER"),
		CONTACT_USER_IS_CORP_GROUP("IsCorpGroup", "VARCHAR"),
		CONTACT_USER_ALLOW_WRITE("AllowWrite", "VARCHAR"),
		CONTACT_USER_ALLOW_COPY("AllowCopy", "VARCHAR"),
		DESCRIPTION("Description", "VARCHAR"),
		MSG_DATE("MsgDate", "VARCHAR"),
		NO_OF_UNREAD_MSG("NoOfUnreadMsg", "INTEGER"),
		DRAFT_MSG("DraftMsg", "VARCHAR"),
		MSG_STATUS("MsgStatus", "INTEGER"),
		MSG_ID("MsgID", "VARCHAR"),
		MSG_IS_IMAGE("IsImage", "VARCHAR"),
		/**
		 * Direction of the last message as in MessageObj.getType(): 0 written by the phone owner, 1
		 * received. EmojiTextView reads LastMsgObj.getMsgType() this way (1 shows "received image").
		 */
		MSG_TYPE("MsgType", "INTEGER");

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

	private Context _context;
	private SQLiteDatabase _dataBase;
	/**
	 * The phone owner's ID. getPartyID compares against it to pick the other side of a message,
	 * and error reports carry it.
	 */
	private String _userID;
	/**
	 * May stay null; getPerson then finds no one, and new rows get no names.
	 */
	private ContactList_SqlHelper _contactListDBHelper;
	/**
	 * Keyed by the partner's user ID. It is also the lock for every public method, so the cache
	 * and the table change together.
	 */
	private HashMap<String, LastMsgObj> _hashMap = new HashMap<String, LastMsgObj>();

	public LastMsg_SqlHelper(Context context, String userID, SQLiteDatabase db) {
		_context = context;
		_userID = userID;
		_dataBase = db;
		// A null or closed database reports no table, so creation is attempted; the CREATE
		// statement also carries IF NOT EXISTS.
		if (!isTableExists()) {
			createNewTable();
		}
		// Runs after the table exists, so the full-table query has something to read.
		loadCache();
	}

	public void setContactListDBHelper(ContactList_SqlHelper contactListDBHelper) {
		_contactListDBHelper = contactListDBHelper;
	}

	private void createNewTable() {
		// Builds the statement from COLUMN in declaration order, for example "CREATE TABLE IF NOT
		// EXISTS LastMsg (_id INTEGER PRIMARY KEY AUTOINCREMENT,ContactUserID VARCHAR,...)". An
		// existing table is never altered, so a column added to COLUMN exists only in tables
		// created afterwards.
		String sSql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (";
		boolean bIsFirst = true;
		for (COLUMN column : COLUMN.values()) {
			if (!bIsFirst)
				sSql += ",";
			bIsFirst = false;
			sSql += column.getValue() + " " + column.getType();
		}
		sSql += ")";
		try {
			_dataBase.execSQL(sSql);
		} catch (Exception e) {
			Log.d("Error", "LastMsg_SqlHelper - createNewTable");
		}
	}

	private boolean isTableExists() {
		if (_dataBase == null || !_dataBase.isOpen())
			return false;
		// The table name is bound as an argument; any matching sqlite_master entry counts as
		// existing.
		Cursor cursor = _dataBase.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?",
				new String[] { TABLE_NAME });
		boolean isExist = cursor.getCount() > 0;
		cursor.close();
		return isExist;
	}

	private void loadCache() {
		synchronized (_hashMap) {
			_hashMap.clear();
			Cursor cursor = null;
			try {
				cursor = _dataBase.query(TABLE_NAME, null, null, null, null, null, null);
				// On an empty table, moveToFirst leaves the cursor after the last row, so the loop
				// does not run and the cache stays empty.
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					LastMsgObj obj = createLastMsgObj(cursor);
					// Rows that fail to parse are left out. If two rows share a user ID, the one
					// read later replaces the earlier one in the map.
					if (obj != null)
						_hashMap.put(obj.getUserID(), obj);
					cursor.moveToNext();
				}
			} catch (Exception e) {
				Log.e(TAG, "loadCache " + e.getMessage());
				ReportErrorHelper.reportErrorLog(_context, "LastMsg_SqlHelper loadCache " + e.getMessage(), _userID);
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}
	}

	private LastMsgObj createLastMsgObj(Cursor cursor) {
		try {
			LastMsgObj obj = new LastMsgObj();
			obj.setUserID(getString(cursor, COLUMN.CONTACT_USER_ID));
			obj.setPersonChinName(getString(cursor, COLUMN.CONTACT_USER_CHIN_NAME));
			obj.setPersonName(getString(cursor, COLUMN.CONTACT_USER_NAME));
			obj.setPersonLastName(getString(cursor, COLUMN.CONTACT_USER_LAST_NAME));
			// The stored short is turned back into a PersonTypeEnum; toContentValues writes its
			// value field.
			obj.setPersonType(PersonTypeEnum.getEnumByValue(cursor.getShort(cursor.getColumnIndex(COLUMN.CONTACT_USER_TYPE.getValue()))));
			obj.setPersonSource(cursor.getShort(cursor.getColumnIndex(COLUMN.CONTACT_USER_SOURCE.getValue())));
			obj.setIsCorpGroup(Boolean.parseBoolean(getString(cursor, COLUMN.CONTACT_USER_IS_CORP_GROUP)));
			obj.setIsUserAllowWrite(Boolean.parseBoolean(getString(cursor, COLUMN.CONTACT_USER_ALLOW_WRITE)));
			obj.setIsUserAllowCopy(Boolean.parseBoolean(getString(cursor, COLUMN.CONTACT_USER_ALLOW_COPY)));
			obj.setDescription(getString(cursor, COLUMN.DESCRIPTION));
			String sDate = getString(cursor, COLUMN.MSG_DATE);
			// An empty date reads as the current time. Text that SAVE_FORMAT cannot parse throws,
			// and the whole row is dropped.
			obj.setDate(sDate.equals("") ? new Date() : RcEnum.SAVE_FORMAT.parse(sDate));
			obj.setNoOfUnreadMsg(cursor.getInt(cursor.getColumnIndex(COLUMN.NO_OF_UNREAD_MSG.getValue())));
			obj.setDraftMsg(getString(cursor, COLUMN.DRAFT_MSG));
			obj.setMsgStatus(cursor.getShort(cursor.getColumnIndex(COLUMN.MSG_STATUS.getValue())));
			obj.setMsgID(getString(cursor, COLUMN.MSG_ID));
			obj.setIsImage(Boolean.parseBoolean(getString(cursor, COLUMN.MSG_IS_IMAGE)));
			obj.setMsgType(cursor.getShort(cursor.getColumnIndex(COLUMN.MSG_TYPE.getValue())));
			return obj;
		} catch (Exception e) {
			Log.d("Error", "LastMsg_SqlHelper - createLastMsgObj " + e.getMessage());
			return null;
		}
	}

	/**
	 * A missing column or NULL reads as "", so LastMsgObj never holds null text.
	 */
	private String getString(Cursor cursor, COLUMN column) {
		int index = cursor.getColumnIndex(column.getValue());
		if (index < 0 || cursor.isNull(index))
			return "";
		return cursor.getString(index).trim();
	}

	/**
	 * The partner is the side of the message that is not the current user.
	 */
	private String getPartyID(MessageObj msg) {
		// Example: with owner A, a message from B to A gives B, and a message from A to B also
		// gives B.
		return msg.getReceiverID().equals(_userID) ? msg.getSenderID() : msg.getReceiverID();
	}

	private PersonObj getPerson(String userID) {
		if (_contactListDBHelper == null)
			return null;
		// A linear scan over all contacts on each call; the first ID match wins.
		for (PersonObj person : _contactListDBHelper.getArrayListForAllContact()) {
			if (person.getUserID().equals(userID))
				return person;
		}
		return null;
	}

	private void setPersonData(LastMsgObj obj, PersonObj person) {
		// nonNull keeps every text field non-null, as getString does when reading back.
		obj.setPersonChinName(nonNull(person.getChinName()));
		obj.setPersonName(nonNull(person.getName()));
		obj.setPersonLastName(nonNull(person.getLastName()));
		obj.setPersonType(person.getType());
		obj.setPersonSource(person.getSource());
		obj.setIsCorpGroup(person.getIsCorpGroup());
		obj.setIsUserAllowWrite(person.getIsUserAllowWrite());
		obj.setIsUserAllowCopy(person.getIsUserAllowCopy());
	}

	private void setMsgData(LastMsgObj obj, MessageObj msg) {
		obj.setDescription(nonNull(msg.getContent()));
		// A message without a time is dated now, so toContentValues always has a date to format.
		obj.setDate(msg.getSendOrRevTime() != null ? msg.getSendOrRevTime() : new Date());
		obj.setMsgStatus(msg.getStatus());
		obj.setMsgID(nonNull(msg.getMsgID()));
		obj.setIsImage(msg.getIsImage());
		obj.setMsgType(msg.getType());
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}

	private ContentValues toContentValues(LastMsgObj obj) {
		ContentValues values = new ContentValues();
		values.put(COLUMN.CONTACT_USER_ID.getValue(), obj.getUserID());
		values.put(COLUMN.CONTACT_USER_CHIN_NAME.getValue(), obj.getPersonChinName());
		values.put(COLUMN.CONTACT_USER_NAME.getValue(), obj.getPersonName());
		values.put(COLUMN.CONTACT_USER_LAST_NAME.getValue(), obj.getPersonLastName());
		values.put(COLUMN.CONTACT_USER_TYPE.getValue(), (int) obj.getPersonType().value);
		values.put(COLUMN.CONTACT_USER_SOURCE.getValue(), obj.getPersonSource());
		// String concatenation gives the text form that Boolean.parseBoolean in createLastMsgObj
		// reads back.
		values.put(COLUMN.CONTACT_USER_IS_CORP_GROUP.getValue(), "" + obj.getIsCorpGroup());
		values.put(COLUMN.CONTACT_USER_ALLOW_WRITE.getValue(), "" + obj.getIsUserAllowWrite());
		values.put(COLUMN.CONTACT_USER_ALLOW_COPY.getValue(), "" + obj.getIsUserAllowCopy());
		values.put(COLUMN.DESCRIPTION.getValue(), obj.getDescription());
		// Formatted with the same SAVE_FORMAT that createLastMsgObj parses.
		values.put(COLUMN.MSG_DATE.getValue(), RcEnum.SAVE_FORMAT.format(obj.getDate()));
		values.put(COLUMN.NO_OF_UNREAD_MSG.getValue(), obj.getNoOfUnreadMsg());
		values.put(COLUMN.DRAFT_MSG.getValue(), obj.getDraftMsg());
		values.put(COLUMN.MSG_STATUS.getValue(), obj.getMsgStatus());
		values.put(COLUMN.MSG_ID.getValue(), obj.getMsgID());
		values.put(COLUMN.MSG_IS_IMAGE.getValue(), "" + obj.getIsImage());
		values.put(COLUMN.MSG_TYPE.getValue(), obj.getMsgType());
		return values;
	}

	/**
	 * Writes the whole object: updates the partner's row, or inserts one when none exists.
	 */
	private boolean save(LastMsgObj obj) {
		try {
			ContentValues values = toContentValues(obj);
			String[] args = { obj.getUserID() };
			// Updates by ContactUserID first. Zero rows changed means the partner has no row yet,
			// so one is inserted.
			int count = _dataBase.update(TABLE_NAME, values, COLUMN.CONTACT_USER_ID.getValue() + "=?", args);
			if (count == 0 && _dataBase.insertOrThrow(TABLE_NAME, null, values) == -1)
				return false;
			// The map is written only after the table write succeeds; this also registers objects
			// that are new to the cache.
			_hashMap.put(obj.getUserID(), obj);
			return true;
		} catch (Exception e) {
			Log.d("Error", "LastMsg_SqlHelper - save " + e.getMessage());
			ReportErrorHelper.reportErrorLog(_context, "LastMsg_SqlHelper save " + e.getMessage(), _userID);
			return false;
		}
	}

	private LastMsgObj newLastMsgObj(String personID, MessageObj msg) {
		LastMsgObj obj = new LastMsgObj();
		obj.setUserID(personID);
		PersonObj person = getPerson(personID);
		if (person != null) {
			setPersonData(obj, person);
		} else if (msg != null && msg.getSendType() == MessageObj.MESSAGE_SEND_TYPE_GROUP_MESSAGE) {
			// A partner missing from the contact list is typed as a group when the message was
			// sent as a group message; otherwise the type stays as LastMsgObj leaves it.
			obj.setPersonType(PersonTypeEnum.TYPE_GROUP);
		}
		// A row created for a draft alone has no message time, so it takes the current time.
		obj.setDate(new Date());
		return obj;
	}

	/**
	 * Makes the message the partner's last message. A received unread message (status 4) adds one
	 * to the unread count.
	 */
	public boolean insertLastMessageIntoDB(MessageObj msg) {
		synchronized (_hashMap) {
			String personID = getPartyID(msg);
			// Example: a cached row with 2 unread gets a received unread message and shows 3. A
			// message the owner sent replaces the text but keeps the count at 2.
			LastMsgObj obj = _hashMap.get(personID);
			if (obj == null)
				obj = newLastMsgObj(personID, msg);
			setMsgData(obj, msg);
			if (msg.getStatus() == MessageObj.STATUS_RECEIVED_NOT_READ)
				obj.setNoOfUnreadMsg(obj.getNoOfUnreadMsg() + 1);
			return save(obj);
		}
	}

	/**
	 * Callers pass the partner's ID as the last argument. With noOfUnreadMsg -1 only the status
	 * and time of the given message are copied, and only when it is the row's last message (a
	 * status change after sending or resending). With noOfUnreadMsg 0 or more the message becomes
	 * the row's last message and the unread count is set to that value (the newest message left
	 * after a delete).
	 */
	public boolean updateLastMsg(MessageObj msg, int noOfUnreadMsg, String contactID) {
		synchronized (_hashMap) {
			LastMsgObj obj = _hashMap.get(contactID);
			if (noOfUnreadMsg < 0) {
				// A missing row, or a row whose last message is a different one, returns false
				// without writing. This way a status change for an older message cannot overwrite
				// a newer last message.
				if (obj == null || !obj.getMsgID().equals(msg.getMsgID()))
					return false;
				obj.setMsgStatus(msg.getStatus());
				// A message without a time keeps the row's date.
				if (msg.getSendOrRevTime() != null)
					obj.setDate(msg.getSendOrRevTime());
				return save(obj);
			}
			// Example: after a delete leaves message M and 0 unread, the row shows M with a count
			// of 0; a missing row is created.
			if (obj == null)
				obj = newLastMsgObj(contactID, msg);
			setMsgData(obj, msg);
			obj.setNoOfUnreadMsg(noOfUnreadMsg);
			return save(obj);
		}
	}

	/**
	 * Stores the draft of a conversation. A draft for a partner without a row starts a row that
	 * holds only the draft.
	 */
	public boolean updateDraftMsg(String personID, String draft) {
		synchronized (_hashMap) {
			LastMsgObj obj = _hashMap.get(personID);
			if (obj == null) {
				// Clearing a draft for a partner without a row creates nothing and reports
				// success.
				if (draft == null || draft.equals(""))
					return true;
				obj = newLastMsgObj(personID, null);
			}
			// A null draft on an existing row is stored as "".
			obj.setDraftMsg(nonNull(draft));
			return save(obj);
		}
	}

	/**
	 * Rows still showing "sending" (1) are set to "not sent" (0), matching
	 * Conversation_SqlHelper.initializeSendingMsg.
	 */
	public void updateAllLastMsgWithStatusSendingToNotSent() {
		synchronized (_hashMap) {
			try {
				ContentValues values = new ContentValues();
				values.put(COLUMN.MSG_STATUS.getValue(), MessageObj.STATUS_NOT_SENT);
				// The table update does not touch the cached objects, so the loop below changes
				// them to match.
				_dataBase.update(TABLE_NAME, values, COLUMN.MSG_STATUS.getValue() + "=?",
						new String[] { "" + MessageObj.STATUS_SENDING });
				for (LastMsgObj obj : _hashMap.values()) {
					if (obj.getMsgStatus() == MessageObj.STATUS_SENDING)
						obj.setMsgStatus(MessageObj.STATUS_NOT_SENT);
				}
			} catch (Exception e) {
				ReportErrorHelper.reportErrorLog(_context, "LastMsg_SqlHelper updateAllLastMsgWithStatusSendingToNotSent " + e.getMessage(), _userID);
			}
		}
	}

	public void updateLastMsgUnreadMsgCount(String personID, int count) {
		synchronized (_hashMap) {
			try {
				ContentValues values = new ContentValues();
				values.put(COLUMN.NO_OF_UNREAD_MSG.getValue(), count);
				// Changes only this one column. A partner without a row gets no row, and the cache
				// is left as it is.
				_dataBase.update(TABLE_NAME, values, COLUMN.CONTACT_USER_ID.getValue() + "=?", new String[] { personID });
				LastMsgObj obj = _hashMap.get(personID);
				if (obj != null)
					obj.setNoOfUnreadMsg(count);
			} catch (Exception e) {
				ReportErrorHelper.reportErrorLog(_context, "LastMsg_SqlHelper updateLastMsgUnreadMsgCount " + e.getMessage(), _userID);
			}
		}
	}

	public void updateLastMsgUnreadMsgCountToZero() {
		synchronized (_hashMap) {
			try {
				ContentValues values = new ContentValues();
				values.put(COLUMN.NO_OF_UNREAD_MSG.getValue(), 0);
				// A null where clause updates every row.
				_dataBase.update(TABLE_NAME, values, null, null);
				for (LastMsgObj obj : _hashMap.values())
					obj.setNoOfUnreadMsg(0);
			} catch (Exception e) {
				ReportErrorHelper.reportErrorLog(_context, "LastMsg_SqlHelper updateLastMsgUnreadMsgCountToZero " + e.getMessage(), _userID);
			}
		}
	}

	public boolean deleteLastMsgByPersonID(String personID) {
		synchronized (_hashMap) {
			try {
				_hashMap.remove(personID);
				// Returns false when no row existed for the partner.
				return _dataBase.delete(TABLE_NAME, COLUMN.CONTACT_USER_ID.getValue() + "=?", new String[] { personID }) > 0;
			} catch (Exception e) {
				ReportErrorHelper.reportErrorLog(_context, "LastMsg_SqlHelper deleteLastMsgByPersonID " + e.getMessage(), _userID);
				return false;
			}
		}
	}

	/**
	 * Copies names, type, source and rights of a changed contact into the partner's row, if any.
	 */
	public boolean updateLastMsgPersonData(PersonObj person) {
		synchronized (_hashMap) {
			// Contacts without a conversation have no row; they are left out, and false is
			// returned.
			LastMsgObj obj = _hashMap.get(person.getUserID());
			if (obj == null)
				return false;
			setPersonData(obj, person);
			return save(obj);
		}
	}

	/**
	 * All conversations, newest message first.
	 */
	public ArrayList<LastMsgObj> getArrayListForAllLastMsg() {
		synchronized (_hashMap) {
			// A new list, so sorting leaves the map's order untouched.
			ArrayList<LastMsgObj> list = new ArrayList<LastMsgObj>(_hashMap.values());
			Collections.sort(list, new LastMsgObj.LastMsgObjComparator());
			return list;
		}
	}
}
