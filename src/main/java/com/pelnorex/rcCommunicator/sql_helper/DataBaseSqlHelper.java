/*
 * Keeps one read-write SQLite handle for the app, and the constructor prepares it through openDB.
 * A probe open decides whether an empty file must be made first. A new file is stamped with the
 * target version, so it skips every upgrade step. An older stamp makes updateDataBase run a chain
 * of step methods against the shared _dataBase handle, each adding columns or an index and filling
 * old rows, and then the stamp is rewritten. Callers reach the handle through getDataBase.
 */
package com.pelnorex.rcCommunicator.sql_helper;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.pelnorex.rcCommunicator.main.MainApplication;

import java.io.File;
import java.io.IOException;

/**
 * Opens the app's single SQLite file in the app's database folder and brings it to DATABASE_VERSION when the
 * helper is constructed.
 */
public class DataBaseSqlHelper {
	//Database
	private static final int DATABASE_VERSION = 10;	//current database version 
	/**
	 * Opened in openDB and kept open. Every upgrade step writes through it, so it must be set
	 * before updateDataBase runs.
	 */
	private SQLiteDatabase _dataBase;
	/**
	 * Supplies the database path, and the sound and vibrate settings that the version 4 step
	 * changes.
	 */
	private MainApplication _mainApplication;
	
	/**
	 * All opening and upgrading happens here, on the constructing thread, before getDataBase can
	 * return anything.
	 */
	public DataBaseSqlHelper(MainApplication mainApplication){
		super();
		_mainApplication = mainApplication;
		openDB();
	}
	
	/**
	 * The order matters. The file must exist before openDataBase, which opens read-write without a
	 * create flag, and the version can only be read from the open handle.
	 */
	private void openDB() {
		if (! DBIsExist())
			createNewDB();
		
		openDataBase();
		
		Log.d("Sql", _dataBase.getVersion() + " " + DATABASE_VERSION);

		// A file stamped 10 skips everything. Any other stamp, lower or higher, goes to
		// updateDataBase.
		if (_dataBase.getVersion() != DATABASE_VERSION) {
			updateDataBase(_dataBase.getVersion(), DATABASE_VERSION);
			// The stamp is written whatever the step methods returned, so a step that failed
			// part-way is not tried again on the next open. A stamp above 10 runs no step and is
			// rewritten down to 10.
			_dataBase.setVersion(DATABASE_VERSION);
		}
	}
	
	/**
	 * check if the database already exists
	 * 
	 * @return true if it exists, false if it doesn't
	 */
	private boolean DBIsExist() {
		// Stays null when the open throws. Null means the file could not be opened read-write,
		// which is treated the same as a missing file.
		SQLiteDatabase checkDB = null;
		try {
			// check if the database exists
			checkDB = SQLiteDatabase.openDatabase(_mainApplication.getDatabasePath("RcCommunicator").getPath(),
					null, SQLiteDatabase.OPEN_READWRITE);
		} catch (SQLiteException e) {
			// database does't exist yet.
			Log.d("runtime", "DBIsExist fail : " + e.getMessage());
		}

		// The probe handle is only for the check, and it is closed so that openDataBase opens its
		// own.
		if (checkDB != null) {
			checkDB.close();
		}
		return checkDB != null ? true : false;
	}

	/**
	 * open the database
	 * 
	 * @throws SQLException
	 *             if the database cannot be opened
	 */
	private void openDataBase() throws SQLException {
		// open the database
		_dataBase = SQLiteDatabase.openDatabase(_mainApplication.getDatabasePath("RcCommunicator").getPath(),
				null, SQLiteDatabase.OPEN_READWRITE);
	}

	/**
	 * create an empty database file stamped with the current version
	 */
	private void createNewDB() {
		// Locks on this helper. The other methods take no lock.
		synchronized (this) {
			
			try{
				// The database folder may not exist on first launch. A failure here is only
				// printed, and the method goes on.
				File destination = _mainApplication.getDatabasePath("RcCommunicator").getParentFile();
				if (!destination.exists()) {
					destination.mkdirs();
				}
			} catch(Exception e){
				e.printStackTrace();
			}
			
			try {
				// Makes the empty file. An IOException is only printed, and the later open with
				// CREATE_IF_NECESSARY can still create the file.
				File destination = new File(_mainApplication.getDatabasePath("RcCommunicator").getPath());
				if(!destination.exists()){
					destination.createNewFile();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			// open the database
			SQLiteDatabase dbNew = SQLiteDatabase.openDatabase(_mainApplication.getDatabasePath("RcCommunicator").getPath(),
					null, SQLiteDatabase.CREATE_IF_NECESSARY);

			// Stamping the new file at 10 means openDB finds the versions equal and runs no
			// upgrade on a fresh database.
			dbNew.setVersion(DATABASE_VERSION);
			
			// close the database
			dbNew.close();
		}
		
	}

	/**
	 * Each check looks at oldVersion alone, so the steps run in ascending order and every step
	 * above the stored version runs in one pass. From 8, for example, 8 < 9 runs
	 * upgradeToDataBaseVerseion8 and 8 <= 10 runs upgradeToDataBaseVerseion9. From 0, all nine
	 * run. The steps' return values are ignored.
	 */
	private void updateDataBase(int oldVersion, int newVersion) {

		if (oldVersion < 1) {
			upgradeToDataBaseVerseion1();
		}
		
		if (oldVersion < 2) {
			upgradeToDataBaseVerseion2();
		}
		
		if (oldVersion < 3) {
			upgradeToDataBaseVerseion3();
		}
		
		if (oldVersion < 4) {
			upgradeToDataBaseVerseion4();
		}
		
		// From here the bound is one above the step number. upgradeToDataBaseVerseion5 runs for a
		// stored version of 5 or below, upgradeToDataBaseVerseion6 for 6 or below, and so on
		// through step 8.
		if (oldVersion < 6) {
			upgradeToDataBaseVerseion5();
		}
		
		if (oldVersion < 7) {
			upgradeToDataBaseVerseion6();
		}
		
		if (oldVersion < 8) {
			upgradeToDataBaseVerseion7();
		}
		
		if (oldVersion < 9) {
			upgradeToDataBaseVerseion8();
		}
		
		// The check covers every stored version up to 10. Since openDB calls this only when the
		// stamp differs from 10, in practice it runs for any stamp below 10.
		if (oldVersion <= 10)
			upgradeToDataBaseVerseion9();
	}
	
	/**
	 * Returns the handle opened in the constructor, the same instance for every caller.
	 */
	public SQLiteDatabase getDataBase(){
		return _dataBase;
	}
	
	/**
	 * Each step builds its SQL from the column name and type supplied by the table helpers. It
	 * returns false at the first failing statement and skips the rest, and nothing done earlier is
	 * undone.
	 */
	private boolean upgradeToDataBaseVerseion1() {
		Log.d("Sql", "start to upgradeToDataVerseion1()");

		String sql;
		
		try {
			sql = "ALTER TABLE ContactList ADD " + ContactList_SqlHelper.COLUMN.CONTACT_IS_CORP_GROUP.getValue() + " " + ContactList_SqlHelper.COLUMN.CONTACT_IS_CORP_GROUP.getType();
			_dataBase.execSQL(sql);
		} catch (Exception e) {
			Log.d("Sql", "Error during upgradeToDataVerseion1()");		
			return false;
		}
		
		return true;
	}
	
	/**
	 * The columns are added before the UPDATEs, which give every existing row the text 'false' so
	 * old rows hold a value. Flags are kept as the strings 'true' and 'false'.
	 */
	private boolean upgradeToDataBaseVerseion2() {
		Log.d("Sql", "start to upgradeToDataVerseion2()");

		String sql;
		
		try {
			sql = "ALTER TABLE LastMsg ADD " + LastMsg_SqlHelper.COLUMN.CONTACT_USER_ALLOW_COPY.getValue() + " " + LastMsg_SqlHelper.COLUMN.CONTACT_USER_ALLOW_COPY.getType();
			_dataBase.execSQL(sql);
		} catch (Exception e) {
			Log.d("Sql", "Error during upgradeToDataVerseion2()");		
			return false;
		}
		
		try {
			sql = "ALTER TABLE ContactList ADD " + ContactList_SqlHelper.COLUMN.CONTACT_ALLOW_COPY.getValue() + " " + ContactList_SqlHelper.COLUMN.CONTACT_ALLOW_COPY.getType();
			_dataBase.execSQL(sql);
		} catch (Exception e) {
			Log.d("Sql", "Error during upgradeToDataVerseion2()");		
			return false;
		}
		
		try {
			sql = "UPDATE LastMsg SET " + LastMsg_SqlHelper.COLUMN.CONTACT_USER_ALLOW_COPY.getValue() + " = 'false'";
			_dataBase.execSQL(sql);
		} catch (Exception e) {
			Log.d("Sql", "Error during upgradeToDataVerseion2()");
			
			return false;
		}
		
		try {
			sql = "UPDATE ContactList SET " + ContactList_SqlHelper.COLUMN.CONTACT_ALLOW_COPY.getValue() + " = 'false'";
			_dataBase.execSQL(sql);
		} catch (Exception e) {
			Log.d("Sql", "Error during upgradeToDataVerseion2()");
			
			return false;
		}
		
		return true;
	}
	
	/**
	 * Unlike the other steps, this one only logs its failures. The second statement runs even if
	 * the index could not be made, and the method always returns true.
	 */
	private boolean upgradeToDataBaseVerseion3() {
		Log.d("Sql", "start to upgradeToDataVerseion3()");
		
		String sql;
		
		try {
			sql = "CREATE INDEX Conversation_sid_idx ON Conversation("+ Conversation_SqlHelper.COLUMN.SENDER_ID.getValue() + ") ";
			_dataBase.execSQL(sql);
		} catch (Exception e) {
			Log.d("Sql", "Error during upgradeToDataVerseion3()");		
		}
		
		try {
			sql = "UPDATE ContactList SET " + ContactList_SqlHelper.COLUMN.CUSTOM_SOUND.getValue() + " = 'false'";
			_dataBase.execSQL(sql);
		} catch (Exception e) {
			Log.d("Sql", "Error during upgradeToDataVerseion4()");
		}
		
		return true;
	}
	
	/**
	 * Adds two ContactList columns and sets both to 'false' on every row.
	 */
	private boolean upgradeToDataBaseVerseion4() {
		Log.d("Sql", "start to upgradeToDataVerseion4()");
		
		String sql;
		
		try {
			sql = "ALTER TABLE ContactList ADD " + ContactList_SqlHelper.COLUMN.CUSTOM_VIBRATE.getValue() + " " + ContactList_SqlHelper.COLUMN.CUSTOM_VIBRATE.getType();
			_dataBase.execSQL(sql);
		} catch (Exception e) {
			Log.d("Sql", "Error during upgradeToDataVerseion4()");		
			
			return false;
		}
		
		try {
			sql = "ALTER TABLE ContactList ADD " + ContactList_SqlHelper.COLUMN.CUSTOM_SOUND.getValue() + " " + ContactList_SqlHelper.COLUMN.CUSTOM_SOUND.getType();
			_dataBase.execSQL(sql);
		} catch (Exception e) {
			Log.d("Sql", "Error during upgradeToDataVerseion4()");		
			
			return false;
		}
		
		try {
			sql = "UPDATE ContactList SET " + ContactList_SqlHelper.COLUMN.CUSTOM_VIBRATE.getValue() + " = 'false'";
			_dataBase.execSQL(sql);
		} catch (Exception e) {
			Log.d("Sql", "Error during upgradeToDataVerseion4()");
			
			return false;
		}
		
		try {
			sql = "UPDATE ContactList SET " + ContactList_SqlHelper.COLUMN.CUSTOM_SOUND.getValue() + " = 'false'";
			_dataBase.execSQL(sql);
		} catch (Exception e) {
			Log.d("Sql", "Error during upgradeToDataVerseion4()");
			
			return false;
		}
		
		// Reached only when all four statements succeed. It turns on the app-wide vibrate and
		// sound settings.
		_mainApplication.setAllowVibrate(true);
		_mainApplication.setAllowSound(true);
		
		return true;
	}
	
	/**
	 * Adds three columns over two tables. Existing contacts get notifications 'true', and existing
	 * messages get the emoji and important flags 'false'. A failure at any statement leaves the
	 * later ones unrun, so a partial pass can leave some columns added but not filled.
	 */
	private boolean upgradeToDataBaseVerseion5() {
		Log.d("Sql", "start to upgradeToDataVerseion5()");
		
		String sql;
		
		try {
			sql = "ALTER TABLE ContactList ADD " + ContactList_SqlHelper.COLUMN.CUSTOM_ISNOTIFICATIONON.getValue() + " " + ContactList_SqlHelper.COLUMN.CUSTOM_ISNOTIFICATIONON.getType();
			_dataBase.execSQL(sql);
		} catch (Exception e) {
			Log.d("Sql", "Error during upgradeToDataVerseion5()");		
			
			return false;
		}
		
		try {
			sql = "ALTER TABLE Conversation ADD " + Conversation_SqlHelper.COLUMN.MESSAGE_HAS_EMOJI.getValue() + " " + Conversation_SqlHelper.COLUMN.MESSAGE_HAS_EMOJI.getType();
			_dataBase.execSQL(sql);
		} catch (Exception e) {
			Log.d("Sql", "Error during upgradeToDataVerseion5()");		
			
			return false;
		}
		
		try {
			sql = "ALTER TABLE Conversation ADD " + Conversation_SqlHelper.COLUMN.MESSAGE_IS_IMPORTANT.getValue() + " " + Conversation_SqlHelper.COLUMN.MESSAGE_IS_IMPORTANT.getType();
			_dataBase.execSQL(sql);
		} catch (Exception e) {
			Log.d("Sql", "Error during upgradeToDataVerseion5()");		
			
			return false;
		}
		
		try {
			sql = "UPDATE ContactList SET " + ContactList_SqlHelper.COLUMN.CUSTOM_ISNOTIFICATIONON.getValue() + " = 'true'";
			_dataBase.execSQL(sql);
		} catch (Exception e) {
			Log.d("Sql", "Error during upgradeToDataVerseion5()");
			
			return false;
		}
		
		try {
			sql = "UPDATE Conversation SET " + Conversation_SqlHelper.COLUMN.MESSAGE_HAS_EMOJI.getValue() + " = 'false'";
			_dataBase.execSQL(sql);
		} catch (Exception e) {
			Log.d("Sql", "Error during upgradeToDataVerseion5()");
			
			return false;
		}
		
		try {
			sql = "UPDATE Conversation SET " + Conversation_SqlHelper.COLUMN.MESSAGE_IS_IMPORTANT.getValue() + " = 'false'";
			_dataBase.execSQL(sql);
		} catch (Exception e) {
			Log.d("Sql", "Error during upgradeToDataVerseion5()");
			
			return false;
		}
		
		return true;
	}
	
	/**
	 * Adds one column and fills in no value for existing rows.
	 */
	private boolean upgradeToDataBaseVerseion6() {
		Log.d("Sql", "start to upgradeToDataVerseion6()");
		
		String sql;
		
		try {
			sql = "ALTER TABLE ContactList ADD " + ContactList_SqlHelper.COLUMN.CONTACT_BRANCH_CODE.getValue() + " " + ContactList_SqlHelper.COLUMN.CONTACT_BRANCH_CODE.getType();
			_dataBase.execSQL(sql);
		} catch (Exception e) {
			Log.d("Sql", "Error during adding ContactList_SqlHelper to upgradeToDataVerseion6()");		
			
			return false;
		}
		
		return true;
	}
	
	private boolean upgradeToDataBaseVerseion7() {
		Log.d("Sql", "start to upgradeToDataVerseion7()");
		
		String sql;
		
		try {
			sql = "ALTER TABLE Conversation ADD " + Conversation_SqlHelper.COLUMN.MESSAGE_CONTENT_TYPE.getValue() + " " + Conversation_SqlHelper.COLUMN.MESSAGE_CONTENT_TYPE.getType();
			_dataBase.execSQL(sql);
		} catch (Exception e) {
			Log.d("Sql", "Error during adding CONVERSATION_TABLE_NAME to upgradeToDataVerseion7()");		
			
			return false;
		}
		
		try {
			sql = "ALTER TABLE Conversation ADD " + Conversation_SqlHelper.COLUMN.PAYLOAD.getValue() + " " + Conversation_SqlHelper.COLUMN.PAYLOAD.getType();
			_dataBase.execSQL(sql);
		} catch (Exception e) {
			Log.d("Sql", "Error during adding CONVERSATION_TABLE_NAME to upgradeToDataVerseion7()");		
			
			return false;
		}
		
		// Existing messages are marked 'textMessage' and given an empty payload.
		try {
			sql = "UPDATE Conversation SET " + Conversation_SqlHelper.COLUMN.MESSAGE_CONTENT_TYPE.getValue() + " = 'textMessage'";
			_dataBase.execSQL(sql);
		} catch (Exception e) {
			Log.d("Sql", "Error during upgradeToDataVerseion7()");
			
			return false;
		}
		
		try {
			sql = "UPDATE Conversation SET " + Conversation_SqlHelper.COLUMN.PAYLOAD.getValue() + " = ''";
			_dataBase.execSQL(sql);
		} catch (Exception e) {
			Log.d("Sql", "Error during upgradeToDataVerseion7()");
			
			return false;
		}
		
		return true;
	}
	
	/**
	 * Adds the area and district columns and gives every existing contact an empty string in each.
	 */
	private boolean upgradeToDataBaseVerseion8() {
		Log.d("Sql", "start to upgradeToDataVerseion8()");
		
		String sql;
		
		try {
			sql = "ALTER TABLE ContactList ADD " + ContactList_SqlHelper.COLUMN.AREA_NAME.getValue() + " " + ContactList_SqlHelper.COLUMN.AREA_NAME.getType();
			_dataBase.execSQL(sql);
		} catch (Exception e) {
			Log.d("Sql", "Error during adding CONTACT_LIST_TABLE_NAME to upgradeToDataVerseion8()");		
			
			return false;
		}
		
		try {
			sql = "ALTER TABLE ContactList ADD " + ContactList_SqlHelper.COLUMN.DISTRICT_NAME.getValue() + " " + ContactList_SqlHelper.COLUMN.DISTRICT_NAME.getType();
			_dataBase.execSQL(sql);
		} catch (Exception e) {
			Log.d("Sql", "Error during adding CONTACT_LIST_TABLE_NAME to upgradeToDataVerseion8()");		
			
			return false;
		}

		try {
			sql = "UPDATE ContactList SET " + ContactList_SqlHelper.COLUMN.AREA_NAME.getValue() + " = ''";
			_dataBase.execSQL(sql);
		} catch (Exception e) {
			Log.d("Sql", "Error during upgradeToDataVerseion8()");
			
			return false;
		}
		
		try {
			sql = "UPDATE ContactList SET " + ContactList_SqlHelper.COLUMN.DISTRICT_NAME.getValue() + " = ''";
			_dataBase.execSQL(sql);
		} catch (Exception e) {
			Log.d("Sql", "Error during upgradeToDataVerseion8()");
			
			return false;
		}
		
		return true;
	}

	
	/**
	 * Adds no column and only clears the area and district columns on every contact. On an upgrade
	 * from 8 or below, it runs right after upgradeToDataBaseVerseion8 and repeats that step's two
	 * UPDATEs.
	 */
	private boolean upgradeToDataBaseVerseion9() {
		Log.d("Sql", "start to upgradeToDataVerseion9()");
		
		String sql;
		
		try {
			sql = "UPDATE ContactList SET " + ContactList_SqlHelper.COLUMN.AREA_NAME.getValue() + " = ''";
			_dataBase.execSQL(sql);
		} catch (Exception e) {
			Log.d("Sql", "Error during upgradeToDataVerseion9()");
			
			return false;
		}
		
		try {
			sql = "UPDATE ContactList SET " + ContactList_SqlHelper.COLUMN.DISTRICT_NAME.getValue() + " = ''";
			_dataBase.execSQL(sql);
		} catch (Exception e) {
			Log.d("Sql", "Error during upgradeToDataVerseion9()");
			
			return false;
		}
		
		return true;
	}
}
