/*
 * Holds the summary shown for one conversation: the other person's names and id, person type, last
 * message text, time and status, unread count, draft and permission flags. Most fields are plain
 * get/set pairs. setDate and setPersonLastName keep their own copies, and the nested comparator
 * orders a list newest first by that date.
 */
package com.pelnorex.rcCommunicator.rc_object;

import com.pelnorex.rcCommunicator.enums.PersonTypeEnum;

import java.util.Comparator;
import java.util.Date;

/**
 * A class to display information of the last message
 *
 */
public class LastMsgObj {
    /**
     * String fields default to empty so display code gets text before any setter runs. The setters
     * accept null, except setPersonLastName.
     */
    private String _chinName = "";
    private String _lastName = "";
    /**
     * Person name
     */
    private String _name = "";
    /**
     * Person user ID
     */
    private String _userID = "";
    /**
     * Is the person a group or not
     */
    private boolean _isCorpGroup;
    /**
     * @see PersonTypeEnum
     */
    private PersonTypeEnum _personType = PersonTypeEnum.TYPE_INDIVIDUAL;
    /**
     * A short message, similar to email title
     */
    private String _description = "";
    /**
     * Time of the last message
     */
    private Date _date;

    /**
     * No. of unread message
     */
    private int _noOfUnreadMsg = 0;

    /**
     * These flags and codes start false, 0 or empty and are only stored and returned here.
     */
    private boolean _isUserAllowCopy;
    private boolean _isUserAllowWrite;
    private String _draftMsg = "";
    private short _msgStatus = 0;
    private String _msgID = "";
    private boolean _isImage;
    private short _msgType;
    private short _personSource;


    public void setPersonChinName(String name) {
        _chinName = name;
    }

    public String getPersonChinName() {
        return _chinName;
    }

    public String getPersonLastName() {
        return _lastName;
    }

    public void setPersonLastName(String name) {
        // new String(name) throws NullPointerException for null, so callers must pass a string.
        _lastName = new String(name);
    }

    /**
     * Returns the stored Date itself, so changing it changes this object; it is null until setDate
     * runs.
     */
    public Date getDate() {
        return _date;
    }

    /**
     * Stores a clone so later changes to the caller's Date do not reach this object; d must not be
     * null.
     */
    public void setDate(Date d) {
        _date = (Date) d.clone();
    }

    public PersonTypeEnum getPersonType() {
        return _personType;
    }

    public void setPersonType(PersonTypeEnum type) {
        _personType = type;
    }

    public void setDescription(String desc) {
        _description = desc;
    }

    public String getDescription() {
        return _description;
    }

    public void setPersonName(String name) {
        _name = name;
    }

    public String getPersonName() {
        return _name;
    }

    public void setUserID(String userID) {
        _userID = userID;
    }

    public String getUserID() {
        return _userID;
    }

    public void setNoOfUnreadMsg(int count) {
        _noOfUnreadMsg = count;
    }

    public int getNoOfUnreadMsg() {
        return _noOfUnreadMsg;
    }

    public boolean getIsUserAllowWrite() {
        return _isUserAllowWrite;
    }

    public void setIsUserAllowWrite(boolean value) {
        _isUserAllowWrite = value;
    }

    public boolean getIsUserAllowCopy() {
        return _isUserAllowCopy;
    }

    public void setIsUserAllowCopy(boolean value) {
        _isUserAllowCopy = value;
    }

    public void setIsCorpGroup(boolean value) {
        _isCorpGroup = value;
    }

    public boolean getIsCorpGroup() {
        return _isCorpGroup;
    }

    public void setDraftMsg(String value) {
        _draftMsg = value;
    }

    public String getDraftMsg() {
        return _draftMsg;
    }

    public short getMsgStatus() {
        return _msgStatus;
    }

    public void setMsgStatus(short value) {
        _msgStatus = value;
    }

    public String getMsgID() {
        return _msgID;
    }

    public void setMsgID(String value) {
        _msgID = value;
    }

    public void setIsImage(boolean value) {
        _isImage = value;
    }

    public boolean getIsImage() {
        return _isImage;
    }

    public short getMsgType() {
        return _msgType;
    }

    public void setMsgType(short value) {
        _msgType = value;
    }

    public short getPersonSource() {
        return _personSource;
    }

    public void setPersonSource(short value) {
        _personSource = value;
    }


    /**
     * Sorts by date, newest first
     */
    public static class LastMsgObjComparator implements Comparator<LastMsgObj> {

        @Override
        public int compare(final LastMsgObj c1, final LastMsgObj c2)
        {
            // The arguments are reversed so the later date sorts first: if c1 is later,
            // c2.compareTo(c1) is negative and c1 comes before c2. A null date on either side
            // throws NullPointerException, so every item in a sorted list needs setDate first.
            return c2.getDate().compareTo(c1.getDate());
        }

    }
}
