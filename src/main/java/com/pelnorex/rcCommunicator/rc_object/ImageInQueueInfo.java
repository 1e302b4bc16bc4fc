/*
 * Pairs a queued message with its database row id; both are set at construction and read back
 * through getters.
 */
package com.pelnorex.rcCommunicator.rc_object;

public class ImageInQueueInfo {
    MessageObj messageObj;
    long idInDb;


    public ImageInQueueInfo(MessageObj messageObj, long idInDb){
        this.messageObj = messageObj;
        this.idInDb = idInDb;
    }

    public MessageObj getMsgObj(){
        return messageObj;
    }

    public long getIdInDb(){
        return idInDb;
    }

}
