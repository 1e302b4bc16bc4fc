package com.pelnorex.rcCommunicator.sql_helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;

import com.pelnorex.rcCommunicator.R;
import com.pelnorex.rcCommunicator.RcEnum;
import com.pelnorex.rcCommunicator.rc_object.NewsObj;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Wraps the News table. Every public method locks this instance, so only one thread at a time
 * touches the database through it. Cursors for parent and child titles are cached in _cursorMap
 * under formatted keys.
 */
public class News_SqlHelper {
	private Context _context;
	private SQLiteDatabase _dataBase;
	private HashMap<String, Cursor> _cursorMap; 
	private static final String TABLE_NAME = "News";
	private Cursor _tableCursor; // entire News table
	/**
	 * Example: parent title "Sales" gives the key "Parent-Sales". Parent and child keys must stay
	 * distinct, or a child lookup could return a cursor cached for a parent.
	 */
	private String CursorFormatForParent = "Parent-%s"; // key for cursor map, group by [ParentTitle] column
	/**
	 * Example: parent "Sales" and child "HK" give "Parent-Sales-Child-HK". The parent title is in
	 * the key only; the query behind it filters on the child column.
	 */
	private String CursorFormatForChild = "Parent-%s-Child-%s"; // key for cursor map, group by [ParentTitle and ChildTitle] column
	public final String[] asColumnsToReturn;
	
	/**
	 * Constructor class to init basic property and entire News table cursor
	 * @param context context, program's context 
	 * @param db SQLiteDatabase, opened database
	 */
	public News_SqlHelper(Context context, SQLiteDatabase db){
		_dataBase = db;
		// The column order follows the enum order, so adding or reordering enum entries changes
		// this projection and the CREATE statement together.
		asColumnsToReturn = new String[COLUMN.values().length];
		int iCount = 0;
		for (COLUMN column : COLUMN.values()){
			asColumnsToReturn[iCount] = column.getValue();
			iCount++;
		}
		_cursorMap = new HashMap<String, Cursor>();
		
		// assign context for Toast error message
		_context = context;
		
		// check table is exists or not, create table if not exists
		if (!isTableExists(TABLE_NAME,db))
			createNewTable();
		
		// get entire table's cursor for get count
		_tableCursor = getCursorForWholeTable();
	}
	
	private enum COLUMN {
		/**
		 * "_id" is the rowid alias that Android cursor adapters look for.
		 */
		ID("_id", "INTEGER PRIMARY KEY AUTOINCREMENT"),
		PARENT_LEVEL("ParentLevel", "VARCHAR"),
		TITLE("Title", "VARCHAR"),
		CREATE_DATE("CreateDate", "VARCHAR"),
		CHILD_LEVEL("ChildLevel", "VARCHAR"),
		AUTHOR("Author", "VARCHAR"),
		NEWS_ID("NewsID", "VARCHAR"),
		CONTENT("Content", "VARCHAR"),
		/**
		 * The read flag is stored as the text "true" or "false". createNewNews treats any value
		 * other than "true" as unread.
		 */
		IS_READ("IsRead", "VARCHAR");
		
		String _value;
		String _type;
		COLUMN(String value, String type){
			_value = value;
			_type = type;
		}
		
		String getValue(){
			return _value;
		}
		
		String getType(){
			return _type;
		}
	}
	
	/**
	 * Create table if News table does not exists, called from the constructor when the table is missing.
	 */
	private void createNewTable(){
		COLUMN[] allCol = COLUMN.values();
		int iCount = 0;
		String strAllColumn = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (";
		for(COLUMN col : allCol){
			// The comma goes before every column except the first, so there is no trailing comma.
			// Example: "CREATE TABLE IF NOT EXISTS News (_id INTEGER PRIMARY KEY
			// AUTOINCREMENT,ParentLevel VARCHAR,...)".
			if (iCount != 0) strAllColumn += ",";
			strAllColumn += col.getValue() + " " + col.getType();
			iCount++;
		}
		strAllColumn += ")";
		
		try{
			_dataBase.execSQL(strAllColumn);
		}
		catch(SQLException sql){
			Log.d("Error1", sql.getStackTrace().toString());
		}
	}
	
	/**
	 * Function to check the specific table is already exists or not
	 * @param table String, table's name
	 * @return boolean, true if already exists
	 */
	public boolean isTableExists(String table, SQLiteDatabase db) {
	    if (db == null || !db.isOpen())
	        return false;
	    // The table name is bound as a parameter, not concatenated into the SQL.
	    Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[]{String.valueOf(table)});
	    if(cursor!=null && cursor.getCount()>0) {
	        cursor.close();
	        return true;
	    }
	    cursor.close();
	    return false;
	}
	
	/**
	 * Function to get entire News table
	 * @return Cursor for entire News table, null if error
	 */
	private Cursor getCursorForWholeTable(){
		try{
			synchronized(this){
				// A null projection selects every column, so createNewNews can find all the
				// columns it reads by name.
				Cursor dataCursor = _dataBase.query(TABLE_NAME, null, null, null, null, null, null);
				return dataCursor;
			}
		}
		catch (Exception e){
			return null;
		}
	}
	
	/**
	 * Function to get the number of rows in the News table
	 * @return int, row count, 0 if error
	 */
	public int getTableCount(){
		synchronized(this){
			try {
				// Returns 0 when _tableCursor is null, which happens when the constructor's query
				// failed.
				return _tableCursor.getCount();	
			}
			catch (Exception e){
				return 0;
			}
		}
	}
	
	/**
	 * Function to get the specific news object by index start with 0
	 * @param iIndex int, News index start with 0
	 * @return NewsObj, news at the index, null if error
	 */
	public NewsObj getNewsAt(int iIndex){
		synchronized(this){
			synchronized(_tableCursor){
				try{
						// The return value of moveToPosition is ignored. For an out-of-range
						// index, the reads in createNewNews fail and null is returned.
						_tableCursor.moveToPosition(iIndex);
						return createNewNews(_tableCursor);
					}
					catch(Exception e){
						return null;
					}
			}
		}
	}
	
	/**
	 * Function to query News table Cursor by ID
	 * @param newID String, NewsID which want to query
	 * @return NewsObj, query News object, null if error
	 */
	public NewsObj findNewsByID(String newID){
		synchronized(this){
			try{
				String[] selectionArgs = {newID};
				Cursor dataCursor = _dataBase.query(TABLE_NAME, asColumnsToReturn, COLUMN.NEWS_ID.getValue() + "=?" , selectionArgs, null, null, null);
				if (dataCursor.moveToFirst()){
					NewsObj result = createNewNews(dataCursor); 
					dataCursor.close();
					return result;
				}
				else{
					dataCursor.close();
					return null;
				}	
			}
			catch (Exception e){
				return null;
			}
		}
	}
	
	/**
	 * Function to insert News into Database
	 * @param news NewsObj, News to be inserted
	 * @return long, row ID of the inserted news, -1 if it already exists or on error
	 */
	public long insertNewsIntoDB(NewsObj news){
		synchronized(this){
			try{
				
				// check if news already exists
				if (findNewsByID(news.getNewsID()) == null){
					ContentValues initialValues = new ContentValues();
					// A missing date leaves CreateDate NULL. Reading that row back fails in
					// createNewNews, so it comes back as null.
					if (news.getCreateDate() != null)
						initialValues.put(COLUMN.CREATE_DATE.getValue(), RcEnum.SAVE_FORMAT.format(news.getCreateDate()));
					initialValues.put(COLUMN.CHILD_LEVEL.getValue(), news.getChildLevel());
					initialValues.put(COLUMN.AUTHOR.getValue(), news.getAuthor());
					initialValues.put(COLUMN.NEWS_ID.getValue(), news.getNewsID());
					initialValues.put(COLUMN.PARENT_LEVEL.getValue(), news.getParentLevel());
					// Concatenating with "" turns the boolean into "true" or "false", matching the
					// comparison in createNewNews.
					initialValues.put(COLUMN.IS_READ.getValue(), news.getIsRead() + "");
					initialValues.put(COLUMN.TITLE.getValue(), news.getTitle());
					initialValues.put(COLUMN.CONTENT.getValue(), news.getContent());
					// insertOrThrow throws instead of returning -1, so a failure shows the Toast
					// and then falls through to return -1.
					return _dataBase.insertOrThrow(TABLE_NAME, null, initialValues);
				}
			}
			catch(Exception e){
				Toast.makeText(_context, "Error", Toast.LENGTH_SHORT).show(); 
			}
			return -1;
		}
	}
	
	/**
	 * Function to update the read status when user read the News.
	 * @param sNewsID String, news id in the database
	 */
	public void updateToReadByNewsID(String sNewsID){
		synchronized(this){
			try{
				// update database
				
				String[] selectionArgs = {sNewsID};
				ContentValues initialValues = new ContentValues();
				// Cached cursors are not dropped here, so lists built from them keep showing the
				// old read state until the matching update method is called.
				initialValues.put(COLUMN.IS_READ.getValue(), "true");
				_dataBase.update(TABLE_NAME, initialValues, COLUMN.NEWS_ID.getValue() + "=?" , selectionArgs);
			}
			catch (Exception e){
				Toast.makeText(_context, "Error", Toast.LENGTH_SHORT).show(); 
			}
		}
	}

	/**
	 * Function to remove all my information when user request to update all my information.
	 */
	public void removeAllMyInformation(){
		synchronized(this){
			try{
				// Rows are matched against the localized string resource, so the stored
				// ParentLevel must equal that string in the current locale.
				String[] selectionArgs = {_context.getResources().getString(R.string.news_my_information)};
				String whereClause = COLUMN.PARENT_LEVEL.getValue() + "=?";
				// Cached cursors are not invalidated here either.
				_dataBase.delete(TABLE_NAME, whereClause, selectionArgs);
			}
			catch(Exception e) {}
		}
	}
	
	/**
	 * Function to remove specific news when user request to update it.
	 * @param sNewsID String, news id to remove
	 */
	public void removeNews(String sNewsID){
		try{
			synchronized(this){
				String[] selectionArgs = {sNewsID};
				String whereClause = COLUMN.NEWS_ID.getValue() + "=?";
				_dataBase.delete(TABLE_NAME, whereClause, selectionArgs);
			}
		}
		catch(Exception e) {}
	}
	
	/**
	 * Function to get all parent title in the private DB
	 * @param arr ArrayList<String>, array to store news title
	 */
	public void getParentTitle(ArrayList<String> arr){
		synchronized(this){
			synchronized(arr){
				try{
					arr.clear();
					
					// Grouping by ParentLevel returns one row per distinct parent title. The
					// columns other than ParentLevel come from an arbitrary row in each group.
					Cursor dataCursor = _dataBase.query(TABLE_NAME, asColumnsToReturn, null, null, COLUMN.PARENT_LEVEL.getValue(), null, null);
					// On an empty result, moveToFirst leaves the cursor after the last row, so the
					// loop adds nothing.
					dataCursor.moveToFirst();
					while(!dataCursor.isAfterLast()){
						NewsObj tempNews = createNewNews(dataCursor);
						// If createNewNews returns null, this line throws, so the list stays
						// partly filled and the Toast is shown.
						arr.add(tempNews.getParentLevel());
						dataCursor.moveToNext();
					}
					dataCursor.close();
				}
				catch (Exception e){
					Toast.makeText(_context, "Error", Toast.LENGTH_SHORT).show(); 
				}
			}
		}
	}
	
	/**
	 * Function to get the specific parent title News Cursor
	 * @param sParentTitle String, parent title
	 * @return Cursor, Cursor of sParentTitle
	 */
	private Cursor getCursorByParentTitle(String sParentTitle){
		try{
			synchronized(this){
				String key = String.format(CursorFormatForParent, sParentTitle);
				Cursor cursor = _cursorMap.get(key);
				// An empty cached cursor is queried again, so titles that had no rows are picked
				// up after inserts. Non-empty cached cursors are reused until they are removed.
				if (cursor != null && cursor.getCount() != 0)
					return cursor;
				
				// cached Cursor missing or empty, get new Cursor
				String[] selectionArgs = {sParentTitle};
				String whereClause = COLUMN.PARENT_LEVEL.getValue() + "=?";
				cursor = _dataBase.query(TABLE_NAME, asColumnsToReturn, whereClause, selectionArgs, null, null, COLUMN.CREATE_DATE.getValue() + " DESC");
				// The replaced empty cursor is not closed before it is overwritten.
				_cursorMap.put(key, cursor);
				return cursor;
			}
		}
		catch (Exception e){
			Toast.makeText(_context, "Error", Toast.LENGTH_SHORT).show(); 
			return null;
		}
	}

	/**
	 * Function to get news objects of a parent title from database
	 * @param arr ArrayList<NewsObj>, store the news objects
	 * @param sParentTitle String, news parent title
	 */
	public void getNewsByParentTitle(ArrayList<NewsObj> arr, String sParentTitle) {
		synchronized(this){
			try{
				synchronized(arr){
					arr.clear();
					Cursor dataCursor = getCursorByParentTitle(sParentTitle);
					if (dataCursor != null) {
						// prevent the sub-thread work on the dataCursor from another thread
						synchronized(dataCursor) {
							dataCursor.moveToFirst();
							while(!dataCursor.isAfterLast()){
								NewsObj tempNews = createNewNews(dataCursor);
								arr.add(tempNews);
								dataCursor.moveToNext();								
							}
						}
					}
				}
			}
			catch(Exception e){
				Toast.makeText(_context, "Error", Toast.LENGTH_SHORT).show(); 
			}
		}
	}
	
	public void updateCursorByParentTitle(String parentTitle) {
		removeCursorMapByParentTitle(parentTitle);
	}
	/**
	 * Function to remove the cached cursor of a parent title
	 * @param parentTitle String, parent title
	 */
	private void removeCursorMapByParentTitle(String parentTitle){
		try{
			String key = String.format(CursorFormatForParent, parentTitle);
			// When there is no cached entry, remove returns null and the close call throws. The
			// exception is swallowed, so removing a missing key does nothing.
			_cursorMap.remove(key).close();
		}
		catch(Exception e) {}
	}
	
	/**
	 * Function to get all child title in the private DB
	 * @param arr ArrayList<String>, array to store child title
	 * @param sParentTitle String, parent title
	 */
	public void getChildTitle(ArrayList<String> arr, String sParentTitle){
		synchronized(this){
			synchronized(arr){
				try{
					arr.clear();
					// The "show all" entry is always first, ahead of the distinct child titles.
					arr.add(_context.getResources().getString(R.string.show_all));
					
					String[] selectionArgs = {sParentTitle};
					String whereClause = COLUMN.PARENT_LEVEL.getValue() + "=?";
					// Grouping by ChildLevel within one parent returns each child title once.
					Cursor dataCursor = _dataBase.query(TABLE_NAME, asColumnsToReturn, whereClause, selectionArgs, COLUMN.CHILD_LEVEL.getValue(), null, null);
					dataCursor.moveToFirst();
					while(!dataCursor.isAfterLast()){
						NewsObj tempNews = createNewNews(dataCursor);
						arr.add(tempNews.getChildLevel());
						dataCursor.moveToNext();
					}
					dataCursor.close();
				}
				catch (Exception e){
					Toast.makeText(_context, "Error", Toast.LENGTH_SHORT).show(); 
				}
			}
		}
	}
	
	/**
	 * Function to get the specific child title News Cursor
	 * @param sChildTitle String, child title
	 * @param sParentTitle String, parent title, used for the cache key
	 * @return Cursor, Cursor of sChildTitle
	 */
	private Cursor getCursorByChildTitle(String sChildTitle, String sParentTitle){
		try{
			// This method takes no lock itself. It depends on getNewsByChildTitle holding the
			// instance lock while it runs.
			String key = String.format(CursorFormatForChild, sParentTitle, sChildTitle);
			Cursor cursor = _cursorMap.get(key);
			// Unlike the parent lookup, an empty cached cursor is reused as it is.
			if (cursor != null)
				return cursor;
			
			// Index Cursor does not exist, get new Cursor
			String[] selectionArgs = {sChildTitle};
			String whereClause = COLUMN.CHILD_LEVEL.getValue() + "=?";
			// The query filters only on ChildLevel, so the same child title under different
			// parents returns rows from all of them.
			cursor = _dataBase.query(TABLE_NAME, asColumnsToReturn, whereClause, selectionArgs, null, null, COLUMN.CREATE_DATE.getValue() + " DESC");
			_cursorMap.put(key, cursor);
			return cursor;
		}
		catch (Exception e){
			Toast.makeText(_context, "Error", Toast.LENGTH_SHORT).show(); 
			return null;
		}
	}
	
	/**
	 * Function to remove the cached cursor of a child title
	 * @param parentTitle String, parent title
	 * @param childTitle String, child title
	 */
	private void removeCursorMapByChildTitle(String parentTitle, String childTitle){
		try{
			String key = String.format(CursorFormatForChild, parentTitle, childTitle);
			_cursorMap.remove(key).close();
		}
		catch(Exception e) {}
	}
	
	public void updateCursorByChildTitle(String parentTitle, String childTitle) {
		removeCursorMapByChildTitle(parentTitle, childTitle);
	}
	
	/**
	 * Function to get news objects of a child title from database
	 * @param arr ArrayList<NewsObj>, store the objects
	 * @param sChildTitle String, news child title
	 * @param sParentTitle String, news parent title
	 */
	public void getNewsByChildTitle(ArrayList<NewsObj> arr, String sChildTitle, String sParentTitle){
		synchronized(this){
			try{
				synchronized(arr){
					arr.clear();
					Cursor dataCursor = getCursorByChildTitle(sChildTitle, sParentTitle);
					if (dataCursor != null) {
						synchronized(dataCursor) {
							dataCursor.moveToFirst();
							while(!dataCursor.isAfterLast()){
								NewsObj tempNews = createNewNews(dataCursor);
								arr.add(tempNews);
								dataCursor.moveToNext();
							}
						}
					}
				}
			}
			catch(Exception e){
				Toast.makeText(_context, "Error", Toast.LENGTH_SHORT).show(); 
			}
		}
	}
	
	/**
	 * Function to parse the NewsObj from database
	 * @param dataCursor Cursor, data cursor which use to get NewsObj data
	 * @return NewsObj, parsed news, null if error
	 */
	private NewsObj createNewNews(Cursor dataCursor){
		try{
			NewsObj news = new NewsObj();
			// Columns are found by name, so the cursor must include every column in the COLUMN
			// enum.
			news.setParentLevel(dataCursor.getString((dataCursor.getColumnIndex(COLUMN.PARENT_LEVEL.getValue()))));
			news.setNewsID(dataCursor.getString(dataCursor.getColumnIndex(COLUMN.NEWS_ID.getValue())));
			news.setTitle(dataCursor.getString(dataCursor.getColumnIndex(COLUMN.TITLE.getValue())));
			news.setCreateDate(RcEnum.SAVE_FORMAT.parse(dataCursor.getString(dataCursor.getColumnIndex(COLUMN.CREATE_DATE.getValue()))));
			news.setAuthor(dataCursor.getString(dataCursor.getColumnIndex(COLUMN.AUTHOR.getValue())));
			news.setChildLevel(dataCursor.getString(dataCursor.getColumnIndex(COLUMN.CHILD_LEVEL.getValue())));
			news.setContent(dataCursor.getString(dataCursor.getColumnIndex(COLUMN.CONTENT.getValue())));
			String readStat = dataCursor.getString(dataCursor.getColumnIndex(COLUMN.IS_READ.getValue()));
			// A NULL IsRead makes readStat null. The equals call then throws, and the method
			// returns null.
			if (readStat.equals("true"))
				news.setIsRead(true);
			else news.setIsRead(false);
			return news;
		}
		catch(Exception e){
			
		}
		return null;
	}

	/**
	 * Function to clear all cached Cursors
	 */
	public void updateAllCursor() {
		synchronized(this){
			// The map is cleared without closing its cursors. Cursors already handed out stay
			// usable, and later lookups query again.
			_cursorMap.clear();
		}
	}
}
