/*
 * List of messages for one contact. Every operation locks on the inner list and swallows
 * exceptions instead of throwing. Each lock is held for one call only, so a caller doing size()
 * and then get() can see the list change in between.
 */
package com.pelnorex.rcCommunicator.rc_object;

import java.util.ArrayList;

public class MessageArray {
    private String _contactPersonID = "";

    private ArrayList<MessageObj> _msgArray = new ArrayList<MessageObj>();

    /**
     * The no-argument form keeps an empty contact id.
     */
    public MessageArray() {
        super();
        _contactPersonID = "";
    }

    public MessageArray(String contactPersonID) {
        super();
        _contactPersonID = contactPersonID;
    }

    /**
     * An index out of range is caught and gives null rather than an exception.
     */
    public MessageObj get(int index) {
        try {
            synchronized (this._msgArray) {
                return this._msgArray.get(index);
            }
        } catch (Exception e) {
            return null;
        }
    }

    public int size() {
        try {
            synchronized (this._msgArray) {
                return _msgArray.size();
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * A bad index is caught and the message is silently not added.
     */
    public void add(int index, MessageObj _msgObj) {
        try {
            synchronized (this._msgArray) {
                _msgArray.add(index, _msgObj);
            }
        } catch (Exception e) {

        }
    }

    /**
     * A bad index leaves the list unchanged, with no signal to the caller.
     */
    public void remove(int index) {
        try {
            synchronized (this._msgArray) {
                _msgArray.remove(index);
            }
        } catch (Exception e) {

        }
    }

    public void add(MessageObj _msgObj) {
        try {
            synchronized (this._msgArray) {
                this._msgArray.add(_msgObj);
            }
        } catch (Exception e) {

        }
    }

    public void clear() {
        try {
            synchronized (this._msgArray) {
                this._msgArray.clear();
            }
        } catch (Exception e) {

        }
    }

    public String getContactPersonID() {
        return _contactPersonID;
    }
}
