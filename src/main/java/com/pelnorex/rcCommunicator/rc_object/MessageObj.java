/*
 * Serializable chat message with text, sender, receiver, time, status, kind codes and a payload,
 * plus the short constants those codes take. Getters and setters store values as given, except
 * that the time setter keeps a clone and the payload setter a new string. clone builds a fresh
 * object through the setters.
 */
package com.pelnorex.rcCommunicator.rc_object;

import java.io.Serializable;
import java.util.Date;

public class MessageObj implements Serializable {
    /**
     * Four constant groups follow: message kind 0 to 2, sender side 0 to 1, delivery status 0 to 4
     * and send type 1 to 3. They are plain shorts, so nothing stops a field from holding another
     * value.
     */
    public final static short textMessage = 0;
    public final static short imageMessage = 1;
    public final static short rcCloudMessage = 2;

    public final static short TYPE_BY_PHONE_OWNER = 0;
    public final static short TYPE_BY_NOT_PHONE_OWNER = 1;

    public final static short STATUS_NOT_SENT = 0;
    public final static short STATUS_SENDING = 1;
    public final static short STATUS_SENT = 2;
    public final static short STATUS_RECEIVED_AND_READ = 3;
    public final static short STATUS_RECEIVED_NOT_READ = 4;

    public final static short MESSAGE_SEND_TYPE_GROUP_MESSAGE = 1;
    public final static short MESSAGE_SEND_TYPE_PRIVATE_MESSAGE = 2;
    public final static short MESSAGE_SEND_TYPE_NEWS_MESSAGE = 3;

    /**
     * Strings default to empty and shorts to 0, so _status starts at the value of STATUS_NOT_SENT.
     * _sendOrRcvTime starts null, _idInDB at 0 and the flags at false.
     */
    private String _receiverID = "";
    private String _content = "";
    private Date _sendOrRcvTime;
    private short _type = 0;
    private String _senderID = "";
    private short _status = 0;
    private boolean _isImage = false;
    private boolean _hasEmoji = false;
    private String _msgID = "";
    private short _sendType = 0;
    private String _senderName = "";
    private long _idInDB;
    private boolean _isImportant;
    private short _msgType = 0;
    private String _payLoad = "";

    /**
     * Field-by-field copy through the setters (an unset sendOrRcvTime stays unset), so it throws when payLoad is null;
     * a new field must be added here or clones will lose it.
     */
    @Override
    public MessageObj clone() {
        // Builds a new object instead of calling super.clone, so the class needs no Cloneable.
        MessageObj _msgObj = new MessageObj();
        _msgObj.setContent(_content);
        _msgObj.setReceiverID(_receiverID);
        _msgObj.setHasEmoji(_hasEmoji);
        _msgObj.setIdInDB(_idInDB);
        _msgObj.setIsImportant(_isImportant);
        _msgObj.setMsgID(_msgID);
        _msgObj.setSenderID(_senderID);
        _msgObj.setSenderName(_senderName);
        // The time setter clones its argument and would throw on null, so an unset time is skipped
        // and the copy keeps null.
        if (_sendOrRcvTime != null) {
            _msgObj.setSendOrRevTime(_sendOrRcvTime);
        }
        _msgObj.setSendType(_sendType);
        _msgObj.setStatus(_status);
        _msgObj.setType(_type);
        _msgObj.setIsImage(_isImage);
        _msgObj.setMsgType(_msgType);
        _msgObj.setPayLoad(_payLoad);
        return _msgObj;
    }

    public void setReceiverID(String receiverID) {
        _receiverID = receiverID;
    }

    public String getReceiverID() {
        return _receiverID;
    }

    public String getContent() {
        return _content;
    }

    public void setContent(String content) {
        _content = content;
    }

    /**
     * Returns the stored Date itself, not a copy, so changing it changes this message.
     */
    public Date getSendOrRevTime() {
        return _sendOrRcvTime;
    }

    /**
     * Keeps a clone so the caller's Date can change later without touching this message; null
     * throws.
     */
    public void setSendOrRevTime(Date sendOrRcvTime) {
        _sendOrRcvTime = (Date) sendOrRcvTime.clone();
    }

    public short getType() {
        return _type;
    }

    public void setType(short type) {
        _type = type;
    }

    public void setSenderID(String senderID) {
        _senderID = senderID;
    }

    public String getSenderID() {
        return _senderID;
    }

    public void setStatus(short status) {
        _status = status;
    }

    public short getStatus() {
        return _status;
    }

    public boolean getIsImage() {
        return _isImage;
    }

    public void setIsImage(boolean isImage) {
        _isImage = isImage;
    }

    public boolean getHasEmoji() {
        return _hasEmoji;
    }

    public void setHasEmoji(boolean hasEmoji) {
        _hasEmoji = hasEmoji;
    }

    public String getMsgID() {
        return _msgID;
    }

    public void setMsgID(String msgID) {
        _msgID = msgID;
    }

    public short getSendType() {
        return _sendType;
    }

    public void setSendType(short sendType) {
        _sendType = sendType;
    }

    public void setSenderName(String value) {
        _senderName = value;
    }

    public String getSenderName() {
        return _senderName;
    }

    public void setIdInDB(long idInDB) {
        _idInDB = idInDB;
    }

    public long getIdInDB() {
        return _idInDB;
    }

    public void setIsImportant(boolean isImportant) {
        _isImportant = isImportant;
    }

    public boolean getIsImportant() {
        return _isImportant;
    }

    public void setMsgType(short msgType) {
        this._msgType = msgType;
    }

    public short getMsgType() {
        return this._msgType;
    }

    /**
     * new String(payLoad) throws NullPointerException for null, so callers must pass at least an
     * empty string.
     */
    public void setPayLoad(String payLoad) {
        this._payLoad = new String(payLoad);
    }

    public String getPayLoad() {
        return _payLoad;
    }
}
