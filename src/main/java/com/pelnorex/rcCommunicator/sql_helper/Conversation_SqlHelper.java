/*
 * Stores one user's chat messages in a single SQLite table named Conversation and reads them back
 * as MessageObj lists, counts or raw cursors. The constructor builds the column list from the
 * COLUMN enum and creates the table and its sender and receiver indexes when the table is missing.
 * Every query then asks for those columns, and createNewMsg turns the current cursor row into a
 * MessageObj. Inserts, deletes and status or importance updates are followed by calls into
 * MainApplication that keep its per-contact last-message records and unread counts in step with
 * the table. The user ID from the constructor or setUserID is compared with each row's sender and
 * receiver to find the other party and the message direction.
 */
package com.pelnorex.rcCommunicator.sql_helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.pelnorex.rcCommunicator.AsyncTask.SendMsg_ConnectTask;
import com.pelnorex.rcCommunicator.Helper.ReportErrorHelper;
import com.pelnorex.rcCommunicator.RcEnum;
import com.pelnorex.rcCommunicator.enums.PersonTypeEnum;
import com.pelnorex.rcCommunicator.main.MainApplication;
import com.pelnorex.rcCommunicator.rc_object.LastMsgObj;
import com.pelnorex.rcCommunicator.rc_object.MessageObj;
import com.pelnorex.rcCommunicator.rc_object.PersonObj;

import java.util.ArrayList;
import java.util.Date;

public class Conversation_SqlHelper {
    private final static String TAG = "Conversation_SqlHelper"
            ;
    /**
     * Each constant pairs a stored column name with its SQLite type. The declaration order sets
     * the column order in both the CREATE TABLE statement and asColumnsToReturn, so adding a
     * constant adds a column to new tables and to every projection.
     */
    public enum COLUMN {
        ID("_id","INTEGER PRIMARY KEY AUTOINCREMENT"),
        LAST_MODIFIED("LastModified","VARCHAR"),
        MESSAGE_CONTENT("MessageContent","VARCHAR"),

        MESSAGE_ID("MessageID","VARCHAR"),

        MESSAGE_REFID("MessageRefID","VARCHAR"),

        MESSAGE_STATUS("MessageStatus","INTEGER"),
        RECEIVER_ID("ReceiverID","VARCHAR"),
        /**
         * The constant name differs from the stored column name "ReceivingTime", and all SQL uses
         * getValue. The column holds text formatted by RcEnum.SAVE_FORMAT, so every ORDER BY on it
         * compares strings, and time order holds only as far as that format sorts as text.
         */
        SEND_OR_RECEIVE_TIME("ReceivingTime","VARCHAR"),

        SENDER_ID("SenderID","VARCHAR"),
        SENDER_REFID("SenderRefID","VARCHAR"),
        SENDER_REFNAME("SenderRefName","VARCHAR"),
        MESSAGE_SEND_TYPE("SendType","VARCHAR"),
        MESSAGE_CONTACT_USER("ContactUser","VARCHAR"),
        /**
         * These flag columns are VARCHAR. insertMsgIntoDb writes each boolean as "true" or "false"
         * by appending it to an empty string. That is why queries compare them with the literal
         * "true" and createNewMsg reads them back with Boolean.parseBoolean.
         */
        MESSAGE_IS_IMAGE("isImage","VARCHAR"),
        MESSAGE_HAS_EMOJI("hasEmoji","VARCHAR"),
        MESSAGE_IS_IMPORTANT("Important","VARCHAR"),
        MESSAGE_CONTENT_TYPE("MessageContentType","VARCHAR"),
        PAYLOAD("Payload","VARCHAR");

        String _value;
        String _type;
        COLUMN (String value,String type){
            this._value = value;
            this._type = type;
        }
        String getValue(){
            return _value;
        }
        String getType(){
            return _type;
        }
    }
    private final static String TABLE_NAME = "Conversation";
    /**
     * Holds the column names in enum order. It is filled once in the constructor and passed as the
     * projection to every query call, so each cursor exposes all the columns that createNewMsg
     * looks up by name.
     */
    final private String[] asColumnsToReturn;
    private SQLiteDatabase _dataBase;
    private Context _context;
    private MainApplication _mainApplication;
    private ContactList_SqlHelper _contactListDBHelper;
    /**
     * The phone owner's ID. insertMsgIntoDb, createNewMsg and the status updates compare it with a
     * row's sender or receiver to pick the other party.
     */
    private String _userID;
    /**
     * The database handle is kept as given and must be open for isTableExists to see the table.
     * The cast of the application context needs the application class to be MainApplication, or a
     * ClassCastException ends construction.
     */
    public Conversation_SqlHelper(Context c, String sUserID, SQLiteDatabase db ){

        this._dataBase = db;
        // Copies each column name into the projection array in enum order, so index i of the array
        // names the i-th COLUMN constant.
        COLUMN[] columns = COLUMN.values();
        asColumnsToReturn = new String[columns.length];
        int count = 0;
        for(COLUMN i_column : columns){
            asColumnsToReturn[count] = i_column.getValue();
            count++;
        }
        // Runs before _userID and _context are set, which is possible only because createNewTable
        // uses neither. A null or closed database makes isTableExists return false, so creation is
        // attempted, and the resulting exception is caught there.
        if(!isTableExists(TABLE_NAME,_dataBase)){
            this.createNewTable();
        }

        this._userID = sUserID;
        this._context = c;
        this._mainApplication = (MainApplication) c.getApplicationContext();
    }

    public void setUserID(String sUserID){
        this._userID = sUserID;
    }

    /**
     * Builds one statement in enum order, for example "CREATE TABLE IF NOT EXISTS Conversation
     * (_id INTEGER PRIMARY KEY AUTOINCREMENT,LastModified VARCHAR,...)". It then adds indexes on
     * SenderID and ReceiverID, which the conversation queries filter on. An exception from any of
     * the three statements is logged and swallowed, and any statement after the failing one is not
     * run.
     */
    private void createNewTable(){
        COLUMN[] columns = COLUMN.values();
        String sqlExeCommand = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (";
        int count = 0;

        for(COLUMN i_column : columns){
            // Puts a comma before every column except the first, so the list has no leading or
            // trailing separator.
            if( count!=0 ){
                sqlExeCommand += ",";
            }
            sqlExeCommand += i_column.getValue() + " " + i_column.getType() ;
            count++;
        }
        sqlExeCommand+=")";
        try{
            this._dataBase.execSQL(sqlExeCommand);
            String indexSQL1  = "CREATE INDEX "+TABLE_NAME+"_sid_idx ON "+TABLE_NAME+"("+COLUMN.SENDER_ID.getValue()+") ";
            this._dataBase.execSQL(indexSQL1);
            String indexSQL2  = "CREATE INDEX "+TABLE_NAME+"_rid_idx ON "+TABLE_NAME+"("+COLUMN.RECEIVER_ID.getValue()+") ";
            this._dataBase.execSQL(indexSQL2);
        }catch (Exception e){
            Log.d("Error","Converesation_SqlHelper - createNewTable()");
        }
    }

    /**
     * Looks the name up in sqlite_master with a bound parameter and treats any matching row as
     * existing. It returns false without querying when the handle is null or closed. The cursor is
     * closed on both branches.
     */
    public boolean isTableExists(String tableName, SQLiteDatabase mDatabase) {
        if (mDatabase == null || !mDatabase.isOpen()) {
            return false;
        }
        Cursor cursor = mDatabase.rawQuery(
                "select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[]{String.valueOf(tableName)});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }

    /**
     * Matches rows where the given ID is either the sender or the receiver, which is every message
     * exchanged with that party. There is no ORDER BY, so rows come in SQLite's own order. It
     * returns null if the query throws, and callers dereference the result inside their own try
     * blocks.
     */
    private Cursor getTableByReceiverID(String sReceiverID){
        try {
            String[] WHERE_ID = {sReceiverID,sReceiverID};
            return this._dataBase.query(false, TABLE_NAME, this.asColumnsToReturn
                    , COLUMN.SENDER_ID.getValue() + "=? OR "+ COLUMN.RECEIVER_ID.getValue()+"=?", WHERE_ID, null, null, null, null);

        }catch (Exception e){

            return null;
        }
    }

    /**
     * Counts the messages exchanged with partyID. Any failure, including a null cursor from
     * getTableByReceiverID, is logged and gives 0.
     */
    public int getTableCount(String partyID){
        Log.d("Sql","getTablecount()"+partyID);
        try {


            Cursor cur = this.getTableByReceiverID(partyID);
            // The cursor is counted and then closed here.
            int tblCount = cur.getCount();
            cur.close();
            return tblCount;
        }catch (Exception e){
            Log.d("Error","Converesation_SqlHelper - getTableCount()");
        }
        return 0;
    }

    /**
     * Selects every row whose MessageStatus equals 4, unsorted. The column is declared INTEGER, so
     * SQLite converts the text bind value "4" to a number before comparing it.
     */
    private Cursor getUnreadTable(){
        try {
            String[] WHERE_ID = {"4"};
            return this._dataBase.query(false, TABLE_NAME, this.asColumnsToReturn
                    ,  COLUMN.MESSAGE_STATUS.getValue() + "=?", WHERE_ID, null, null, null, null);
        }catch (Exception e){
            return null;
        }
    }
    /**
     * Returns the number of status-4 rows. It returns 0 when the query fails, because the null
     * cursor throws inside the try.
     */
    public int getUnreadTableCount(){
        try {


            Cursor cur = this.getUnreadTable();
            int tblCount = cur.getCount();
            cur.close();
            return tblCount;
        }catch (Exception e){
            Log.d("Error","Converesation_SqlHelper - getTableCount()");
        }
        return 0;
    }


    /**
     * Selects every row whose Important text is "true", newest first by the stored time text.
     * getImportantMsgArray uses it when no page size is given.
     */
    private Cursor getImportantTable(){
        try {
            String[] WHERE_ID = {"true"};
            return this._dataBase.query(false, TABLE_NAME, this.asColumnsToReturn
                    ,  COLUMN.MESSAGE_IS_IMPORTANT.getValue() + "=?", WHERE_ID, null, null, COLUMN.SEND_OR_RECEIVE_TIME.getValue()+" DESC", null);
        }catch (Exception e){
            return null;
        }
    }
    /**
     * Counts the important rows and returns 0 on any failure.
     */
    public int getImportantTableCount(){
        try {


            Cursor cur = this.getImportantTable();
            int tblCount = cur.getCount();
            cur.close();
            return tblCount;
        }catch (Exception e){
            Log.d("Error","Converesation_SqlHelper - getTableCount()");
        }
        return 0;
    }
    /**
     * The three bind values match the placeholders in order: status 4, receiver equal to _userID,
     * and Important equal to "true". The result is sorted newest first.
     */
    private Cursor getUnreadImportantTable(){
        try {
            String[] WHERE_ID = {"4",_userID,"true"};
        return this._dataBase.query(false, TABLE_NAME, this.asColumnsToReturn
                , COLUMN.MESSAGE_STATUS.getValue() +"=? AND "+COLUMN.RECEIVER_ID.getValue()+"=? AND "+ COLUMN.MESSAGE_IS_IMPORTANT.getValue() + "=?"
                    , WHERE_ID, null, null, COLUMN.SEND_OR_RECEIVE_TIME.getValue()+" DESC", null);
        }catch (Exception e){
            return null;
        }
    }
    /**
     * Opens a new cursor over the whole conversation and moves to the index. The query has no
     * ORDER BY, so the index follows SQLite's return order, not time. An index at or past the row
     * count leaves the cursor after the last row and returns null. An index below zero leaves it
     * before the first row, so the read in createNewMsg fails and null is returned.
     */
    public MessageObj getMsgAt(String partyID,int index){
        try {


            Cursor cur = this.getTableByReceiverID(partyID);
        synchronized (cur){
                cur.moveToPosition(index);
                if (cur.isAfterLast()){
                    cur.close();
                    return null;
                }
                MessageObj tmpMsg = this.createNewMsg(cur,false);
                cur.close();
                return tmpMsg;
            }
        }catch (Exception e){
            Log.d("Error","Converesation_SqlHelper - getMsgAt()");
            return null;
        }
    }
    /**
     * SQLite reads "LIMIT a,b" as offset a and row count b, so end is a count, not an end
     * position. For example, start 20 and end 10 give the 21st to 30th newest messages with
     * partyID. The caller owns and must close the returned cursor, and it receives null if the
     * query throws.
     */
    public Cursor getCursorForLastMaxShow(int start, int end,String partyID)
    {

        try {
            String[] WHERE_ID = {partyID,partyID};
            Cursor cur = this._dataBase.query(false, TABLE_NAME, this.asColumnsToReturn
                    ,  COLUMN.SENDER_ID.getValue() + "=? OR " + COLUMN.RECEIVER_ID.getValue()+"=?"
                    , WHERE_ID, null, null, COLUMN.SEND_OR_RECEIVE_TIME.getValue() + " DESC", String.valueOf(start)+","+String.valueOf(end));
            return cur ;
        }catch (Exception e){
             Log.d("Error","Converesation_SqlHelper - getCursorForLastMaxShow()");
        }
        return null;
    }

    /**
     * Pages status-4 rows newest first. An end of 0 drops the limit and returns every such row,
     * which is how getUnreadMsgArray(0, 0) in removeAllUnreadMessage reaches all of them.
     */
    public Cursor getCursorForLastUnreadMaxShow(int start, int end)
    {

        try {
            String mStatus = String.valueOf(4);
            String[] WHERE_ID = {mStatus};

            // no limit when end is 0
            String limit = (end==0)?null:start+","+end;
            Cursor cur = this._dataBase.query(false, TABLE_NAME, this.asColumnsToReturn
                    ,   COLUMN.MESSAGE_STATUS.getValue() + "=?"
                    , WHERE_ID, null, null, COLUMN.SEND_OR_RECEIVE_TIME.getValue() + " DESC", limit);
            return ( cur );
        }catch (Exception e){
            Log.d("Error",e.getMessage()+ "Converesation_SqlHelper - getCursorForLastMaxShow()");
        }
        return null;
    }
    /**
     * Works like the unread pager above, but on rows whose Important is "true". An end of 0 also
     * returns every such row.
     */
    public Cursor getCursorForLastImportantMaxShow(int start, int end)
    {

        try {String[] WHERE_ID = {"true"};
            String limit = (end==0)?null:start+","+end;
            Cursor cur = this._dataBase.query(false, TABLE_NAME, this.asColumnsToReturn
                    ,   COLUMN.MESSAGE_IS_IMPORTANT.getValue() + "=?"
                    , WHERE_ID, null, null, COLUMN.SEND_OR_RECEIVE_TIME.getValue() + " DESC", limit);
            return ( cur );
        }catch (Exception e){
            Log.d("Error","Converesation_SqlHelper - getCursorForLastMaxShow()");
        }
        return null;
    }
    /**
     * Pages the whole table newest first. Unlike the two methods above, it always applies the
     * limit, so an end of 0 produces "start,0" and returns no rows.
     */
    public Cursor getCursorForAllMaxShow(int start, int end)
    {

        try {

            Cursor cur = this._dataBase.query(false, TABLE_NAME, this.asColumnsToReturn,null,null
                    ,null, null, COLUMN.SEND_OR_RECEIVE_TIME.getValue() + " DESC", String.valueOf(start)+","+String.valueOf(end));
            return ( cur );
        }catch (Exception e){
            Log.d("Error","Converesation_SqlHelper - getCursorForLastMaxShow()");
        }
        return null;
    }
    /**
     * The cursor comes back newest first, and walking it from the last row to the first reverses
     * that. The list therefore runs oldest to newest within the page. For example, rows stored at
     * 10:05, 10:04 and 10:03 become [10:03, 10:04, 10:05]. An empty page returns an empty list.
     * The finally block closes the cursor after either return.
     */
    public ArrayList<MessageObj> getMsgArrayByID(String partyID, int start, int end)
    {
        Cursor cursor = null;
        ArrayList<MessageObj> tmpMsgArray = new ArrayList<MessageObj>();
        try {
            cursor = getCursorForLastMaxShow(start,end,partyID);
            tmpMsgArray.clear();
            if(!(cursor.moveToLast())){
                return tmpMsgArray;
            }
            while ( !cursor.isBeforeFirst()) {
                tmpMsgArray.add(this.createNewMsg(cursor, false));
                cursor.moveToPrevious();
            }
            return tmpMsgArray;
        }catch (Exception e){
            tmpMsgArray.clear();
            Log.d("Error","Converesation_SqlHelper - getMsgArrayByID()");
            return tmpMsgArray;
        }finally
        {
            cursor.close();
        }
    }
    /**
     * Returns status-4 messages across all contacts, oldest first within the page, with sender
     * names rebuilt from the contact list. An end of 0 returns all of them. Any failure returns an
     * empty list.
     */
    public ArrayList<MessageObj> getUnreadMsgArray(int start, int end)
    {

        ArrayList<MessageObj> tmpMsgArray = new ArrayList<MessageObj>();
        try {
            tmpMsgArray.clear();
            Cursor cUnreadMsg = getCursorForLastUnreadMaxShow(start,end);
            if(!(cUnreadMsg.moveToLast())){
                cUnreadMsg.close();
                return tmpMsgArray;
            }
            while ( !cUnreadMsg.isBeforeFirst() ) {
                tmpMsgArray.add(this.createNewMsg(cUnreadMsg,true));
                cUnreadMsg.moveToPrevious();
            }
            cUnreadMsg.close();
            return tmpMsgArray;
        }catch (Exception e){
            tmpMsgArray.clear();
            Log.d("Error","Converesation_SqlHelper - getMsgArrayByID()");
            return tmpMsgArray;
        }
    }
    /**
     * A positive end pages through getCursorForLastImportantMaxShow. Otherwise the unpaged
     * important table is used, and both are sorted newest first. Reading from the last row makes
     * the list oldest first. A failure returns an empty list, which removeAllImportantMsg then
     * treats as having no contacts to refresh.
     */
    public ArrayList<MessageObj> getImportantMsgArray(int start, int end)
    {

        ArrayList<MessageObj> tmpMsgArray = new ArrayList<MessageObj>();
        Cursor c;
        try {
            if(end>0)
                c = getCursorForLastImportantMaxShow(start,end);
            else
                c = this.getImportantTable();
            tmpMsgArray.clear();
            if(!(c.moveToLast())){
                c.close();
                return tmpMsgArray;
            }
            while ( !c.isBeforeFirst() ) {
                tmpMsgArray.add(this.createNewMsg(c,true));
                c.moveToPrevious();
            }
            c.close();
            return tmpMsgArray;
        }catch (Exception e){
            tmpMsgArray.clear();
            Log.d("Error","Converesation_SqlHelper - getMsgArrayByID()");
            return tmpMsgArray;
        }
    }
    /**
     * Returns one page of all messages, oldest first within the page, with sender names rebuilt.
     * Because getCursorForAllMaxShow keeps the limit, an end of 0 gives an empty list.
     */
    public ArrayList<MessageObj> getAllMsgArray(int start, int end)
    {

        Cursor cur;
        ArrayList<MessageObj> tmpMsgArray = new ArrayList<MessageObj>();
        try {
            cur = getCursorForAllMaxShow(start, end);
            tmpMsgArray.clear();
            if(!(cur.moveToLast())){
                cur.close();
                return tmpMsgArray;
            }
            while ( !cur.isBeforeFirst()) {
                tmpMsgArray.add(this.createNewMsg(cur, true));
                cur.moveToPrevious();
            }
            cur.close();
            return tmpMsgArray;
        }catch (Exception e){
            tmpMsgArray.clear();
            Log.d("Error","Converesation_SqlHelper - getMsgArrayByID()");
            return tmpMsgArray;
        }
    }
    /**
     * Selects status-4 rows sent by sSenderID, unsorted. A failed query is logged, reported
     * through ReportErrorHelper and returns null.
     */
    private Cursor getCursorForUnreadMsg(String sSenderID) {
        Cursor curUnreadMsg;
        String[] WHERE_ID = {sSenderID,"4"};
        try {
            curUnreadMsg =  this._dataBase.query(TABLE_NAME,this.asColumnsToReturn,COLUMN.SENDER_ID.getValue() + "=? AND "+COLUMN.MESSAGE_STATUS.getValue()+"=?",WHERE_ID,null,null,null);
            return curUnreadMsg;
        }catch (Exception e){
            Log.d("Error","Converesation_SqlHelper Error28 - getCursorForUnreadMsg()"+e.getMessage());
            ReportErrorHelper.reportErrorLog(this._context, TABLE_NAME + "_SqlHelper getCursorForUnreadMsg " + e.getMessage(), this._userID);

        }
        return null;
    }
    /**
     * Reads the sender's status-4 rows in query order. Each row is rewritten to
     * STATUS_RECEIVED_NOT_READ through updateMsgStatus, which also sets that status on the
     * MessageObj and updates the contact's last-message record. The row ID is read as text and
     * parsed to a long. If something throws partway, the messages collected so far are still
     * returned, because the catch block does not clear the list.
     */
    public ArrayList<MessageObj> getUnreadMsgArray(String sSenderID)
    {
        ArrayList<MessageObj> tmpMsgArray = new ArrayList<MessageObj>();
        try {
            Cursor cUnreadMsg = getCursorForUnreadMsg(sSenderID);
            MessageObj tmpMsg;
            cUnreadMsg.moveToFirst();
            while ( !cUnreadMsg.isAfterLast() ) {
                tmpMsg = this.createNewMsg(cUnreadMsg, false);
                this.updateMsgStatus(Long.parseLong(cUnreadMsg.getString(cUnreadMsg.getColumnIndex(COLUMN.ID.getValue()))), MessageObj.STATUS_RECEIVED_NOT_READ,tmpMsg);
                tmpMsg.setContent(tmpMsg.getContent());
                tmpMsgArray.add(tmpMsg);
                cUnreadMsg.moveToNext();
            }
            cUnreadMsg.close();
        }catch (Exception e){
            ReportErrorHelper.reportErrorLog(this._context, TABLE_NAME + "_SqlHelper getUnreadMsgArray " + e.getMessage(), this._userID);
            Log.d("Error","Converesation_SqlHelper Error28 - getUnreadMsgArray()"+e.getMessage());
        }
        return tmpMsgArray;
    }
    /**
     * Counts the sender's status-4 rows. Any failure is reported and gives 0.
     */
    public int getUnreadMsgCount(String sSenderID)
    {
        int count = 0;
        try {
            Cursor cUnreadMsg = getCursorForUnreadMsg(sSenderID);
            count = cUnreadMsg.getCount();
            cUnreadMsg.close();
        }catch (Exception e){
            ReportErrorHelper.reportErrorLog(this._context, TABLE_NAME + "_SqlHelper getUnreadMsgCount " + e.getMessage(), this._userID);
            Log.d("Error","Converesation_SqlHelper Error50 - getUnreadMsgCount(senderID)"+e.getMessage());
        }
        return count;
    }
    /**
     * Reads offset 0 and count 1 of the newest-first conversation, which is the latest message
     * with partyID. It returns null when there are no messages, and also on any exception, which
     * is swallowed without logging. removeMsg, removeAllMsg and refreshLastMsg use the null result
     * to decide that a contact's last-message record should be deleted.
     */
    public MessageObj getLastMsg(String partyID)
    {
        try {
            Cursor cur = getCursorForLastMaxShow(0,1,partyID);
                cur.moveToFirst();
            if(!cur.isAfterLast()) {
                MessageObj msg =  createNewMsg(cur, false);
                cur.close();
                return msg;
            }
            cur.close();
        }catch (Exception e){}
        return null;
    }
    /**
     * Finds rows by MessageID. The column has no unique constraint, so the cursor can hold more
     * than one row.
     */
    private Cursor getMsgWithMsgID(String sMsgID){
        try {
            String[] WHERE_ID = {sMsgID};
            return this._dataBase.query(false, TABLE_NAME, this.asColumnsToReturn
                    , COLUMN.MESSAGE_ID.getValue()  + "=?", WHERE_ID, null, null, null, null);
        }catch (Exception e){
            return null;
        }
    }
    /**
     * getUnreadTable has no ORDER BY, so reading from the last row gives the reverse of SQLite's
     * return order rather than an order by time. Sender names are rebuilt, and a failure is
     * reported and returns an empty list.
     */
    public ArrayList<MessageObj> getUnreadMsgArray()
    {
        ArrayList<MessageObj> tmpMsgArray = new ArrayList<MessageObj>();
        try {
            Cursor cur = getUnreadTable();
            tmpMsgArray.clear();
            if(!(cur.moveToLast())){
                cur.close();
                return tmpMsgArray;
            }
            while ( !cur.isBeforeFirst() ) {
                tmpMsgArray.add(this.createNewMsg(cur, true));

                cur.moveToPrevious();
            }
            cur.close();
            return tmpMsgArray;
        }catch (Exception e){
            tmpMsgArray.clear();
            ReportErrorHelper.reportErrorLog(this._context, TABLE_NAME + "_SqlHelper getMsgArrayByID " + e.getMessage(), this._userID);
            Log.d("Error","Converesation_SqlHelper - getMsgArrayByID()");
            return tmpMsgArray;
        }

    }
    /**
     * Lists the user's unread important messages. The cursor is newest first, and reading it
     * backwards makes the list oldest first. A failure is reported and returns an empty list.
     */
    public ArrayList<MessageObj> getUnreadImportantMsgArray()
    {
        ArrayList<MessageObj> tmpMsgArray = new ArrayList<MessageObj>();
        try {
            Cursor cur = getUnreadImportantTable();
            tmpMsgArray.clear();
            if(!(cur.moveToLast())){
                cur.close();
                return tmpMsgArray;
            }
            while ( !cur.isBeforeFirst() ) {
                tmpMsgArray.add(this.createNewMsg(cur, true));

                cur.moveToPrevious();
            }
            cur.close();
            return tmpMsgArray;
        }catch (Exception e){
            tmpMsgArray.clear();
            ReportErrorHelper.reportErrorLog(this._context, TABLE_NAME + "_SqlHelper getUnreadMsgArray " + e.getMessage(), this._userID);
            Log.d("Error","Converesation_SqlHelper - getMsgArrayByID() error22"+e.getMessage());
            return tmpMsgArray;
        }

    }
    /**
     * The inner query selects the conversation with sReceiver, and the outer one keeps image rows
     * sorted newest first. The bind values fill the placeholders in order: sender, receiver and
     * then "true". SELECT * returns every column, which is what createNewMsg reads by name.
     */
    private Cursor getCursorofImageMsg(String sReceiver){
        Cursor curImageMsg;
        String[] WHERE_ID = {sReceiver,sReceiver,"true"};
        try {
            String sqlExe ="SELECT * FROM  " +
                    "( SELECT * FROM  "+TABLE_NAME+" WHERE "+COLUMN.SENDER_ID.getValue()+"=? OR "+ COLUMN.RECEIVER_ID.getValue()+"=?) " +
                    "WHERE "+COLUMN.MESSAGE_IS_IMAGE.getValue()+"=?  " +
                    "ORDER BY "+COLUMN.SEND_OR_RECEIVE_TIME.getValue()+" DESC";
            curImageMsg =  this._dataBase.rawQuery(sqlExe,WHERE_ID);
            return curImageMsg;
        }catch (Exception e){
            ReportErrorHelper.reportErrorLog(this._context, TABLE_NAME + "_SqlHelper getCursorofImageMessage " + e.getMessage(), this._userID);
            Log.d("Error","Converesation_SqlHelper Error28 - getCursorofImageMessage()"+e.getMessage());
        }
        return null;
    }
    /**
     * Unlike the other list methods, this one reads forward, so the image messages stay newest
     * first. A failure returns an empty list, and the finally block closes the cursor only when it
     * was opened.
     */
    public ArrayList<MessageObj> getMediaMsgArray(String sSender)
    {
        ArrayList<MessageObj> tmpMsgArray = new ArrayList<MessageObj>();
        Cursor cImageMsg =null;
        try {
            cImageMsg = getCursorofImageMsg(sSender);
            tmpMsgArray.clear();
            cImageMsg.moveToFirst();
            while ( !cImageMsg.isAfterLast() ) {
                MessageObj tmpMsg = this.createNewMsg(cImageMsg, true);
                tmpMsgArray.add(tmpMsg);
                    cImageMsg.moveToNext();
            }
        }catch (Exception e){
            tmpMsgArray.clear();
            ReportErrorHelper.reportErrorLog(this._context, TABLE_NAME + "_SqlHelper getMediaMsgArray " + e.getMessage(), this._userID);
            Log.d("Error","Converesation_SqlHelper - getMediaMsgArray()");
            return tmpMsgArray;
        }finally
        {
            if (cImageMsg != null) {
                cImageMsg.close();
            }
        }
        return tmpMsgArray;
    }

    /**
     * The party is the sender when the user is the receiver, and the receiver otherwise. It is
     * stored in ContactUser, which removeAllMsg and the per-contact updateAllMsgToRead filter on.
     * An IDInDatabase of -1 lets SQLite assign _id; any other value is written as the key, and
     * insertOrThrow throws if that key exists. Any exception returns -1. On success it returns the
     * new row ID and passes the message to the application's last-message store.
     */
    public long insertMsgIntoDb( MessageObj msg, long IDInDatabase){
    try {
        String partyID;
        if(msg.getReceiverID().equals(this._userID))
            partyID = msg.getSenderID();
        else
            partyID = msg.getReceiverID();


        _mainApplication.getContactByPersonID(partyID);
        ContentValues values = new ContentValues();
        if(IDInDatabase!=-1){
            values.put(COLUMN.ID.getValue(), IDInDatabase+"");
        }
        // LastModified records when the row was written, while the send or receive time comes from
        // the message itself. Both are formatted with SAVE_FORMAT, which createNewMsg and
        // resendNotSentMsg parse back.
        values.put(COLUMN.LAST_MODIFIED.getValue(),
                RcEnum.SAVE_FORMAT.format(new Date()));
        values.put(COLUMN.MESSAGE_CONTENT.getValue(), msg.getContent());
        values.put(COLUMN.MESSAGE_ID.getValue(), msg.getMsgID());
        values.put(COLUMN.RECEIVER_ID.getValue(), msg.getReceiverID());
        values.put(COLUMN.SENDER_ID.getValue(), msg.getSenderID());
        values.put(COLUMN.MESSAGE_STATUS.getValue(), msg.getStatus() + "");
        values.put(COLUMN.MESSAGE_CONTACT_USER.getValue(),partyID );
        values.put(COLUMN.SEND_OR_RECEIVE_TIME.getValue(), RcEnum.SAVE_FORMAT.format(msg.getSendOrRevTime()));
        values.put(COLUMN.SENDER_REFNAME.getValue(), msg.getSenderName());
        values.put(COLUMN.MESSAGE_SEND_TYPE.getValue(), msg.getSendType());
        values.put(COLUMN.MESSAGE_IS_IMAGE.getValue(), msg.getIsImage() + "");
        values.put(COLUMN.MESSAGE_HAS_EMOJI.getValue(), msg.getHasEmoji() + "");
        values.put(COLUMN.MESSAGE_IS_IMPORTANT.getValue(), msg.getIsImportant() + "");
        values.put(COLUMN.MESSAGE_CONTENT_TYPE.getValue(), msg.getMsgType() + "");
        // String concatenation turns a null payload into the text "null", and createNewMsg reads
        // that text back unchanged. SenderRefID and MessageRefID are not written here, so they
        // stay NULL.
        values.put(COLUMN.PAYLOAD.getValue(), msg.getPayLoad() + "");

        long insertedID = this._dataBase.insertOrThrow(TABLE_NAME, null, values);
        if(insertedID != -1)
            this._mainApplication.insertLastMessageIntoDB(msg);
        return insertedID;
    }catch (Exception e){
        Log.d("Error","Converesation_SqlHelper - insertMsgIntoDb()"+e.getMessage());

    }
        return -1;
    }
    /**
     * Deletes the rows with this message ID, then makes the contact's last-message record match
     * the table. If messages remain and the deleted one was the recorded last message, the newest
     * remaining one replaces it with an unread count of 0. If none remain, the record is deleted.
     * It returns the number of rows deleted, or 0 on failure. It holds the same monitor as the
     * other remove methods and createNewMsg.
     */
    public int removeMsg( String messageID,String contactID){
        Log.d("Sql","removeMsg() messageID "+messageID);
        synchronized (this){
        String[] WHERE_ID = {messageID};
        try {
            int iResult;
            iResult =  this._dataBase.delete(TABLE_NAME, COLUMN.MESSAGE_ID.getValue() + "=?",  WHERE_ID);
            LastMsgObj lastMsgObj = this._mainApplication.getLastMsgByContactPersonID(contactID);
            MessageObj lastMsg = getLastMsg(contactID);
            if(lastMsg != null){
                if(lastMsgObj!=null)
                    if(messageID.equals(lastMsgObj.getMsgID())) {
                        this._mainApplication.updateLastMsg(lastMsg, 0, contactID);
                    }
            }else
            if(lastMsg == null){
                this._mainApplication.deleteLastMsgByPersonID(contactID);
            }
            return iResult;

        }catch (Exception e) {
            Log.d("Sql", "removeMsg() messageID " + messageID+"Error: " + e.getMessage());
        }
        }
        return 0;
    }
    /**
     * When isImportant is false, every message for the contact is deleted. When it is true, the
     * bound value is !isImportant, which is "false", so only messages not marked important are
     * deleted. When rows were removed, the last-message record is replaced by the newest remaining
     * message with unread count 0, or deleted if none remain. It returns false only on an
     * exception, and true even when nothing matched.
     */
    public boolean removeAllMsg( String personID,boolean isImportant){
        Log.d("Sql","removeAllMsg()  ");
        int iResult=0;
        synchronized (this){
            String key = COLUMN.MESSAGE_CONTACT_USER.getValue()+"=?";
            String[] WHERE_ID = {personID};
            try {
                if (isImportant) {
                    key += " AND " + COLUMN.MESSAGE_IS_IMPORTANT.getValue() + "=? ";
                    WHERE_ID = new String[]{personID, !isImportant + ""};
                }
                iResult = this._dataBase.delete(TABLE_NAME, key, WHERE_ID);
                if (iResult > 0) {
                    MessageObj lastMsg = getLastMsg(personID);
                if(lastMsg == null){
                    this._mainApplication.deleteLastMsgByPersonID(personID);
                }else {
                    this._mainApplication.updateLastMsg(lastMsg, 0, personID)
                    ;
                }

            }

            }catch (Exception e){
                return false;
            }
        }
        return true;
    }
    /**
     * The contact's cached last message goes only with its last message; otherwise the newest
     * remaining one replaces it, with the contact's unread count.
     */
    private void refreshLastMsg(String contactID) {
        MessageObj lastMsg = getLastMsg(contactID);
        if (lastMsg == null)
            this._mainApplication.deleteLastMsgByPersonID(contactID);
        else
            this._mainApplication.updateLastMsg(lastMsg, getUnreadMsgCount(contactID), contactID);
    }
    /**
     * Collects the affected contacts before the delete, because afterwards the rows that name them
     * are gone. It then deletes every important row and runs refreshLastMsg for each contact. It
     * returns the number of rows deleted, or 0 on an exception.
     */
    public int removeAllImportantMsg(){
        Log.d("Sql", "removeAllMsg()  ");
        int iResult = 0;
        synchronized (this) {
            String[] WHERE_ID = {"true"};
            ArrayList<String> contactIDs = new ArrayList<>();
            try {
                ArrayList<MessageObj> temp = getImportantMsgArray(0, 0);
                for (MessageObj msgObj : temp) {
                    // For each message, both ends are checked and the user's own ID is skipped, so
                    // a message from the user to A and a reply from A both add A, but only once
                    // because of the contains test.
                    if (!contactIDs.contains(msgObj.getSenderID()) && !TextUtils.equals(msgObj.getSenderID(), _userID))
                        contactIDs.add(msgObj.getSenderID());
                    if (!contactIDs.contains(msgObj.getReceiverID()) && !TextUtils.equals(msgObj.getReceiverID(), _userID))
                        contactIDs.add(msgObj.getReceiverID());
                }
                iResult = this._dataBase.delete(TABLE_NAME, COLUMN.MESSAGE_IS_IMPORTANT.getValue() + "=?", WHERE_ID);
                if (contactIDs.size() > 0) {
                    for (String ID : contactIDs) {
                        refreshLastMsg(ID);
                    }
                }
            } catch (Exception e) {
                return 0;
            }
        }
        return iResult;
    }

    /**
     * Uses the same pattern for status-4 rows. getUnreadMsgArray(0, 0) returns all of them because
     * an end of 0 removes the limit. Each contact on the other side is gathered before the delete
     * and refreshed afterwards. It returns the number of rows deleted, or 0 on an exception.
     */
    public int removeAllUnreadMessage(){
        Log.d("Sql", "removeAllMsg()  ");
        synchronized (this) {
            ArrayList<String> contactIDs = new ArrayList<>();
            String[] WHERE_ID = {"4"};
            try {
                ArrayList<MessageObj> temp = getUnreadMsgArray(0, 0);
                for (MessageObj msgObj : temp) {
                    if (!contactIDs.contains(msgObj.getSenderID()) && !TextUtils.equals(msgObj.getSenderID(), _userID))
                        contactIDs.add(msgObj.getSenderID());
                    if (!contactIDs.contains(msgObj.getReceiverID()) && !TextUtils.equals(msgObj.getReceiverID(), _userID))
                        contactIDs.add(msgObj.getReceiverID());
                }
                int iResult = this._dataBase.delete(TABLE_NAME, COLUMN.MESSAGE_STATUS.getValue() + "=?", WHERE_ID);

                if (contactIDs.size() > 0) {
                    for (String ID : contactIDs) {
                        refreshLastMsg(ID);
                    }
                }
                return iResult;
            } catch (Exception e) {
                return 0;
            }


        }
    }

    /**
     * The contact is found before the try, so a null msg or receiver ID throws to the caller
     * instead of being logged. The row is located by _id, and the same status is set on msg.
     * STATUS_NOT_SENT raises the application flag that resendNotSentMsg checks before doing any
     * work. The contact's last-message record is then updated with -1 as the unread-count
     * argument.
     */
    public void updateMsgStatus(long IDInDatabase, short status, MessageObj msg){
        Log.d("Sql","updateMsgStatus() + idInDB ="+IDInDatabase+" status = "+status+" messageID = "+msg.getMsgID());
        Log.d("Sql","start updateMsgStatus() + idInDB ="+IDInDatabase+" status = "+status+" messageID = "+msg.getMsgID());
        String contactID = (msg.getReceiverID().equals(this._userID))?msg.getSenderID():msg.getReceiverID();
        try{
        String key = COLUMN.ID.getValue()+"=?";
            String[] WHERE_ID = {IDInDatabase+""};
            ContentValues CV = new ContentValues();
            CV.put(COLUMN.MESSAGE_STATUS.getValue(),status );
            this._dataBase.update(TABLE_NAME, CV, key, WHERE_ID);
            msg.setStatus(status);
            if(status==MessageObj.STATUS_NOT_SENT)
                _mainApplication.setHaveUnsendMsg(true);
            _mainApplication.updateLastMsg(msg,-1,contactID);
        }catch (Exception e){
            Log.d("Error","Converesation_SqlHelper - updateMsgStatus()");
        }
    }
    /**
     * Works like updateMsgStatus but also rewrites the send or receive time. All list queries sort
     * by that column, so the message moves to its new place in later pages.
     */
    public void updateMsgStatusAndTime(long IDInDatabase, short status, Date date, MessageObj msg){
        String contactID = (msg.getReceiverID().equals(this._userID))?msg.getSenderID():msg.getReceiverID();
        try{
        String key = COLUMN.ID.getValue()+"=?";
            String[] WHERE_ID = {IDInDatabase+""};
            ContentValues CV = new ContentValues();
            CV.put(COLUMN.SEND_OR_RECEIVE_TIME.getValue(),RcEnum.SAVE_FORMAT.format(date));
            CV.put(COLUMN.MESSAGE_STATUS.getValue(),status );
            this._dataBase.update(TABLE_NAME, CV, key, WHERE_ID);
            msg.setStatus(status);
            msg.setSendOrRevTime(date);
            if(status==MessageObj.STATUS_NOT_SENT)
                _mainApplication.setHaveUnsendMsg(true);
            _mainApplication.updateLastMsg(msg,-1,contactID);
        }catch (Exception e){
            Log.d("Error","Converesation_SqlHelper - updateMsgStatus()");
        }
    }
    /**
     * Switches the contact's status-4 rows to STATUS_RECEIVED_AND_READ. If any rows changed, the
     * cached unread count is set to zero. If none changed, it is still zeroed when the cache shows
     * more than zero, so after a successful call the cache never shows unread messages for this
     * contact. Exceptions are swallowed silently.
     */
    public void updateAllMsgToRead(String partyID){
        Log.d("Sql","updateAllMsgToRead()  "+partyID);
        Log.d("Sql","start updateAllMsgToRead()  "+partyID);
        try{
            String key = COLUMN.MESSAGE_CONTACT_USER.getValue()+"=? AND "+COLUMN.MESSAGE_STATUS.getValue()+"=?";
            String[] WHERE_ID = {partyID+"", "4"};
            ContentValues CV = new ContentValues();
            CV.put(COLUMN.MESSAGE_STATUS.getValue(),MessageObj.STATUS_RECEIVED_AND_READ );
            int updateResult = this._dataBase.update(TABLE_NAME, CV, key, WHERE_ID);
            if(updateResult != 0){
                this._mainApplication.updateLastMsgUnreadMsgCountToZero(partyID);
            }else
            if(this._mainApplication.getLastMsgNoOfUnreadByPersonID(partyID)>0){
                this._mainApplication.updateLastMsgUnreadMsgCountToZero(partyID);
            }
        }catch (Exception e){
        }
    }
    /**
     * Does the same for every contact. It zeroes all cached unread counts when rows changed, or
     * when the cache still reports any unread messages.
     */
    public void updateAllMsgToRead(){
        Log.d("Sql","updateAllMsgToRead()  ");
        try{

            String key =  COLUMN.MESSAGE_STATUS.getValue()+"=?";
            String[] WHERE_ID = {"4"};
            ContentValues CV = new ContentValues();
            CV.put(COLUMN.MESSAGE_STATUS.getValue(),MessageObj.STATUS_RECEIVED_AND_READ );
            int updateResult = this._dataBase.update(TABLE_NAME, CV, key, WHERE_ID);
            if(updateResult > 0){
                this._mainApplication.updateLastMsgUnreadMsgCountToZero();
            }else
            if(this._mainApplication.getLastMsgNoOfUnread()>0){
                this._mainApplication.updateLastMsgUnreadMsgCountToZero();
            }
        }catch (Exception e){
        }
    }
    /**
     * Marks only important status-4 rows as read. Because unimportant unread rows may remain, it
     * asks the application to recount unread messages for each last-message record instead of
     * zeroing them, and only when rows changed.
     */
    public void updateAllImportantMsgToRead(){
        Log.d("Sql","updateAllImportantMsgToRead()  ");
        try{
            String key =  COLUMN.MESSAGE_STATUS.getValue()+"=? AND "+COLUMN.MESSAGE_IS_IMPORTANT.getValue()+"=?";
            String[] WHERE_ID = {"4","true"};
            ContentValues CV = new ContentValues();
            CV.put(COLUMN.MESSAGE_STATUS.getValue(),MessageObj.STATUS_RECEIVED_AND_READ );
            int updateResult = this._dataBase.update(TABLE_NAME, CV, key, WHERE_ID);
            if(updateResult != 0){
                this._mainApplication.updateUnreadCountForEachLastMsgObj();
            }
        }catch (Exception e){
        }
    }
    /**
     * Runs one UPDATE per message ID and counts the IDs that matched at least one row, not the
     * rows themselves. For example, three IDs with one unknown return 2, and an empty list returns
     * 0. On an exception, the updates already made stay in place, the partial count is reported,
     * and -1 is returned.
     */
    public int updateMsgImportance(ArrayList<String> AddArray, boolean isImportant){
        int rowEffected=0;
        try{
            String key = COLUMN.MESSAGE_ID.getValue()+"=?";
            for(String i_msgID : AddArray){
                String[] WHERE_ID = {i_msgID+""};
                ContentValues CV = new ContentValues();
                CV.put(COLUMN.MESSAGE_IS_IMPORTANT.getValue(),isImportant+"" );
                int updateResult =  this._dataBase.update(TABLE_NAME, CV, key, WHERE_ID);
                if(updateResult>0){
                    rowEffected++;
                }
            }
            return rowEffected;
        }catch (Exception e){
            ReportErrorHelper.reportErrorLog(this._context, TABLE_NAME + "_SqlHelperupdateMsgImportance FAIL" + rowEffected + " Records to " + isImportant + "  " + e.getMessage(), this._userID);
        }
        return -1;

    }
    /**
     * Selects rows with status 0, unsorted. A failure is logged, reported and returns null.
     */
    private Cursor getNotSentMsgCursor(){
        try{
            String[] WHERE_ID = {"0"};
            return this._dataBase.query(TABLE_NAME, asColumnsToReturn, COLUMN.MESSAGE_STATUS.getValue()+"=?", WHERE_ID,null,null,null);
        }catch (Exception e){
            Log.d("Error","Converesation_SqlHelper - getNotSentMsgCursor()");
            ReportErrorHelper.reportErrorLog(this._context, TABLE_NAME+"_SqlHelpergetNotSentMsgCursor"+e.getMessage(), this._userID);
        }
        return null;
    }
    /**
     * Does nothing unless the unsent flag is set. For each status-0 row, it compares the stored
     * time with now. A message stored 4 minutes ago gives 240000 ms, which is under the 300000 ms
     * limit, so it is resent. One stored 6 minutes ago is left untouched. The flag is cleared at
     * the end even after an error, so a later call needs a new STATUS_NOT_SENT update to resend
     * anything.
     */
    public void resendNotSentMsg(){
        if(!_mainApplication.getHaveUnsendMsg())
            return;
        Log.d("Sql"," start resendNotSentMsg ");
        try{
            Cursor cNotSentMsg = getNotSentMsgCursor();
            cNotSentMsg.moveToFirst();
            while ( !cNotSentMsg.isAfterLast() ){
                Date msgDate = RcEnum.SAVE_FORMAT.parse(cNotSentMsg.getString(cNotSentMsg.getColumnIndex(COLUMN.SEND_OR_RECEIVE_TIME.getValue())));
                // only resend messages younger than five minutes
                if(((new Date()).getTime()-msgDate.getTime())<5*60*1000){
                    MessageObj newMsgObj = this.createNewMsg(cNotSentMsg, false);
                    Log.d("Sql","message id = "+newMsgObj.getMsgID());
                    long IDInDatabase = Long.parseLong(cNotSentMsg.getString(cNotSentMsg.getColumnIndex(COLUMN.ID.getValue())));
                    // Before dispatch, the row and its last-message record move to STATUS_SENDING.
                    // Text messages start a SendMsg_ConnectTask that receives this helper and the
                    // row ID. Image messages are handed to the application's waiting list instead.
                    this.updateMsgStatus(IDInDatabase,MessageObj.STATUS_SENDING,newMsgObj);
                    if(!newMsgObj.getIsImage()){
                        SendMsg_ConnectTask connectTask = new SendMsg_ConnectTask(this._context,0, newMsgObj, IDInDatabase,this);
                        connectTask.execute();
                    }else{
                        this._mainApplication.putImagePathToWaitingList(newMsgObj,IDInDatabase);
                    }
                }
                cNotSentMsg.moveToNext();
            }
            cNotSentMsg.close();
        }catch (Exception e){
            Log.d("Error","Converesation_SqlHelper - resendNotSentMsg()");
            ReportErrorHelper.reportErrorLog(this._context, TABLE_NAME + "_SqlHelper resendNotSentMsg " + e.getMessage(), this._userID);
        }
        _mainApplication.setHaveUnsendMsg(false);
    }
    /**
     * Rewrites every status-1 row to STATUS_NOT_SENT. When any row changed, the application's
     * last-message records in the sending state are switched to not sent as well. This method does
     * not set the unsent flag that resendNotSentMsg checks.
     */
    public void initializeSendingMsg(){
        Log.d("Sql","initializeSendingMsg()");
        try{
            int updateResult;
            String key = COLUMN.MESSAGE_STATUS.getValue()+"=?";
            String[] WHERE_ID = {"1"};
            ContentValues CV = new ContentValues();
            CV.put(COLUMN.MESSAGE_STATUS.getValue(),MessageObj.STATUS_NOT_SENT );
            updateResult = this._dataBase.update(TABLE_NAME, CV, key, WHERE_ID);
            if(updateResult != 0){
                this._mainApplication.updateAllLastMsgWithStatusSendingToNotSent();
            }

        }catch (Exception e){
            Log.d("Error","Converesation_SqlHelper - initializeSendingMsg()");
            ReportErrorHelper.reportErrorLog(this._context, TABLE_NAME + "_SqlHelper initializeSendingMsg  " + e.getMessage(), this._userID);
        }
    }
    /**
     * Returns the same count as getUnreadTableCount, but also reports failures through
     * ReportErrorHelper. It returns 0 on error.
     */
    public int getNoOfUnreadMsg()
    {
        Log.d("Sql","getNoOfUnreadMsg()");
        try{
            String[] WHERE_ID = {"4"};
            Cursor cur = this._dataBase.query(TABLE_NAME, asColumnsToReturn, COLUMN.MESSAGE_STATUS.getValue()+"=?", WHERE_ID,null,null,null);
            int count = cur.getCount();
            cur.close();
            return count;
        }catch (Exception e){
            Log.d("Error","Converesation_SqlHelper - getNoOfUnreadMsg()");
            ReportErrorHelper.reportErrorLog(this._context, TABLE_NAME + "_SqlHelper getNoOfUnreadMsg " + e.getMessage(), this._userID);
            return 0;
        }
    }
    /**
     * Synchronized on this instance, so it shares a monitor with the remove methods that call it.
     * Columns are looked up by name, which works for the projection queries and for SELECT *. The
     * message direction comes from comparing the sender with _userID, and the other side is looked
     * up as a contact. Any read or parse failure is logged and returns null.
     */
    synchronized private MessageObj createNewMsg(Cursor curMsg,Boolean needSenderName){
        try{
            MessageObj msg = new MessageObj();
            msg.setSendOrRevTime(RcEnum.SAVE_FORMAT.parse(curMsg.getString(curMsg.getColumnIndex(COLUMN.SEND_OR_RECEIVE_TIME.getValue()))));
            String sSenderID =  curMsg.getString(curMsg.getColumnIndex(COLUMN.SENDER_ID.getValue()));
            String sReceiverID =   curMsg.getString(curMsg.getColumnIndex(COLUMN.RECEIVER_ID.getValue()));
            if(sSenderID.equals(this._userID)){
                msg.setType(MessageObj.TYPE_BY_PHONE_OWNER);
            }else{
                msg.setType(MessageObj.TYPE_BY_NOT_PHONE_OWNER);
            }
            msg.setStatus(curMsg.getShort(curMsg.getColumnIndex(COLUMN.MESSAGE_STATUS.getValue())));
            msg.setMsgID(curMsg.getString(curMsg.getColumnIndex(COLUMN.MESSAGE_ID.getValue())));
            msg.setReceiverID(curMsg.getString(curMsg.getColumnIndex(COLUMN.RECEIVER_ID.getValue())));
            msg.setSenderID(curMsg.getString(curMsg.getColumnIndex(COLUMN.SENDER_ID.getValue())));
            msg.setContent(curMsg.getString(curMsg.getColumnIndex(COLUMN.MESSAGE_CONTENT.getValue())));
            msg.setSendType(curMsg.getShort(curMsg.getColumnIndex(COLUMN.MESSAGE_SEND_TYPE.getValue())));
            msg.setIsImage(Boolean.parseBoolean(curMsg.getString(curMsg.getColumnIndex(COLUMN.MESSAGE_IS_IMAGE.getValue()))));
            msg.setHasEmoji(Boolean.parseBoolean(curMsg.getString(curMsg.getColumnIndex(COLUMN.MESSAGE_HAS_EMOJI.getValue()))));
            msg.setIsImportant(Boolean.parseBoolean(curMsg.getString(curMsg.getColumnIndex(COLUMN.MESSAGE_IS_IMPORTANT.getValue()))));
            msg.setIdInDB(curMsg.getLong(curMsg.getColumnIndex(COLUMN.ID.getValue())));
            String senderName = curMsg.getString(curMsg.getColumnIndex(COLUMN.SENDER_REFNAME.getValue()));
            msg.setMsgType(curMsg.getShort(curMsg.getColumnIndex(COLUMN.MESSAGE_CONTENT_TYPE.getValue())));
            msg.setPayLoad(curMsg.getString(curMsg.getColumnIndex(COLUMN.PAYLOAD.getValue())));
            String partyID = (sSenderID.equals(this._userID))? sReceiverID: sSenderID;
            PersonObj person = _mainApplication.getContactByPersonID(partyID);
            // When a name is wanted and the contact is known, the stored name is replaced. For a
            // group, it becomes name + lastName + ", " + stored name + chinName. Otherwise it
            // becomes name, lastName and description joined by ", ". For example, a non-group
            // contact with name A, last name B and description C gives "A, B, C".
            if(needSenderName&&(person!=null)){
                person.getChinName();
                person.getName();

                person.getLastName();
                senderName += person.getChinName();
                String typeName =(  person.getType()== PersonTypeEnum.TYPE_GROUP)? person.getName()+person.getLastName()+", "+ senderName:person.getName()+", "+person.getLastName()+", "+person.getDescription();
                 senderName =typeName;
            }
            msg.setSenderName(senderName);
            return msg;
        }catch (Exception e){
            Log.d("Error","Converesation_SqlHelper - createNewMsg()");
        }
        return null;
    }
    /**
     * Returns true when any row carries this message ID. It returns false when none does and also
     * on any failure, including a null cursor from getMsgWithMsgID.
     */
    public boolean checkIsReceivedBefore(String sMsgID){
        try {
            Cursor cur = this.getMsgWithMsgID(sMsgID);
            int iCount = cur.getCount();
            cur.close();
            if(iCount==0){
                return false;
            }return true;
        }catch (Exception e){

        }
        return false;
    }
}
