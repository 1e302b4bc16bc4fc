/*
 * Sends one outgoing message, text or image, to the server with retries, then records the outcome
 * in the local conversation database and announces it by broadcast. doInBackground prepares the
 * content by converting emoji tags and deriving an image name. It then makes the attempts and
 * leaves _isResultOK, _timeStamp, isUploadImageOK and _errorMsg for onPostExecute. onPostExecute
 * runs afterwards and uses them to update the stored row named by _idInDB and to fill the
 * broadcast extras.
 */
package com.pelnorex.rcCommunicator.AsyncTask;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.pelnorex.rcCommunicator.AsyncTask.base.RcOldAsyncTask;
import com.pelnorex.rcCommunicator.Feeds;
import com.pelnorex.rcCommunicator.RcEnum;
import com.pelnorex.rcCommunicator.connect_helper.ConnectHelper_SendOrRecieveMsg;
import com.pelnorex.rcCommunicator.emoji.EmojiSet;
import com.pelnorex.rcCommunicator.emoji.EmojiUtils;
import com.pelnorex.rcCommunicator.main.RccBroadcastReceiver;
import com.pelnorex.rcCommunicator.rc_object.MessageObj;
import com.pelnorex.rcCommunicator.sql_helper.Conversation_SqlHelper;

import java.sql.Date;
import java.util.UUID;

public class SendMsg_ConnectTask extends RcOldAsyncTask {

    private static final int NUM_TO_TRY_TO_SEND = 3;
    private static final int SECOND_TO_WAIT = 1;
    public static final int TASK_SEND_MSG = 0;
    public static final int TASK_SEND_IMAGE = 1;
    private int _task = TASK_SEND_MSG;
    private MessageObj _msg;
    private long _idInDB = 0;
    private Long _timeStamp = (long) -1;
    private boolean _isResultOK;
    private Context _context;
    private boolean isUploadImageOK = true;
    private Conversation_SqlHelper _conversationSqlHelper;
    /**
     * Three slots handed to the connect helpers and read back in onPostExecute. Slot 2 is written
     * here with the current image attempt, and all three are joined into the error extra, with
     * null slots counted as empty.
     */
    private String[] _errorMsg;

    public SendMsg_ConnectTask(Context context, int task, MessageObj msg, long idInDB, Conversation_SqlHelper conversationSqlHelper) {
        _context = context;
        _task = task;
        _msg = msg;
        _idInDB = idInDB;
        _conversationSqlHelper = conversationSqlHelper;
        _errorMsg = new String[3];
    }

    @Override
    protected String doInBackground(Object... arg0) {
        Long timeStamp = (long) -1;
        String msgContent = _msg.getContent();
        if(_msg.getHasEmoji())
            msgContent = EmojiUtils.covertTags(msgContent, EmojiSet.getEmojiScrs(), EmojiSet.getEmojiCharacters());
        String imageFileName = null;
        if(_msg.getIsImage())
            imageFileName = getImageNameFormURL(msgContent);

        // Up to three outer attempts, with a 1000 ms pause after each failure. For an image whose
        // upload succeeds but whose send keeps failing, each outer attempt uploads again and makes
        // up to three sends 500 ms apart, so sendMsg is called at most nine times.
        for (int i = 0; i < NUM_TO_TRY_TO_SEND; i++) {
            if (_task == TASK_SEND_MSG) {
                
                timeStamp = ConnectHelper_SendOrRecieveMsg.sendMsg(_msg.getMsgID(), _msg.getSenderID(), _msg.getReceiverID(), msgContent,
                        _msg.getSendType(), _errorMsg);
            } else if (_task == TASK_SEND_IMAGE) {
                Log.d("connent send msg", "image attempt " + imageFileName + " i:" + i);
                // A null image name skips the upload and marks the upload as failed, which later
                // adds the image-error extra to a failed broadcast.
                if (imageFileName != null && ConnectHelper_SendOrRecieveMsg.uploadImage(_context, msgContent, imageFileName, _errorMsg)) {

                    for (int j = 0; j < NUM_TO_TRY_TO_SEND; j++) {
                        Log.d("connent send msg", "image attempt " + imageFileName + " i:" + i + ", j:" + j);
                        _errorMsg[2] = "image attepmt " + imageFileName + " i:" + i + ", j:" + j;
                        timeStamp = ConnectHelper_SendOrRecieveMsg.sendMsg(_msg.getMsgID(), _msg.getSenderID(), _msg.getReceiverID(),
                                "http://apps.chatserver.example:1800/fileservice/ImageStore/" + imageFileName, _msg.getSendType(), _errorMsg);
                        if (timeStamp > 0) {
                            break;
                        } else {
                            try {
                                Thread.sleep(SECOND_TO_WAIT * 500);
                            } catch (InterruptedException e) {
                            }
                        }
                    }
                } else {
                    isUploadImageOK = false;
                }
            }
            // A positive server timestamp is the only success test. The timestamp is in seconds,
            // so 1500 becomes 1,500,000 ms. Otherwise _isResultOK stays false and the loop pauses
            // and retries.
            if (timeStamp > 0) {
                _isResultOK = true;
                _timeStamp = timeStamp * 1000; // from s to ms

            }
            if (_isResultOK)
                break;
            else {
                try {
                    Thread.sleep(SECOND_TO_WAIT * 1000);
                } catch (InterruptedException e) {
                }
            }
        }
        return null;
    }

    protected void onPostExecute(Object result) {
        try {
            Intent intent = new Intent();
            intent.putExtra(RcEnum.INTENT_EXTRA_RESULT_IS_OK, _isResultOK);
            switch (_task) {
            case TASK_SEND_MSG:
            case TASK_SEND_IMAGE:
                // Only a message with a stored row (_idInDB not 0) gets its status updated and the
                // MESSAGE_SENT action; otherwise the broadcast carries just the result flag and no
                // action. Success stores status 2 with the server time, and failure stores status
                // 0.
                if (_idInDB != 0) {
                    if (_isResultOK) {
                        // update time & status in db
                        _msg.setStatus((short) 2);
                        // If updating the time fails, only the status is stored.
                        try{
                            java.sql.Date sentTime = new java.sql.Date(_timeStamp);
                            _msg.setSendOrRevTime(sentTime);
                            _conversationSqlHelper.updateMsgStatusAndTime(_idInDB, (short) 2, sentTime, _msg);                            
                        }catch(Exception e){
                            _conversationSqlHelper.updateMsgStatus(_idInDB, (short) 2, _msg);
                        }
                    } else {
                        _msg.setStatus((short) 0);
                        _conversationSqlHelper.updateMsgStatus(_idInDB, (short) 0, _msg);
                        if (!isUploadImageOK)
                            intent.putExtra(RcEnum.INTENT_EXTRA_SEND_IMAGE_ERROR, "Error");
                    }
                    intent.putExtra(RcEnum.INTENT_EXTRA_ID_IN_DB, _idInDB);
                    intent.putExtra(RcEnum.INTENT_EXTRA_MESSAGE_ID, _msg.getMsgID());
                    intent.putExtra(RcEnum.INTENT_EXTRA_CONTACT_PERSON_ID, _msg.getReceiverID());
                    intent.putExtra(RcEnum.INTENT_EXTRA_SEND_MESSAGE_ERROR,(_errorMsg[0] != null ? _errorMsg[0]:"") +
                            (_errorMsg[1] != null ? _errorMsg[1]:"") +
                            (_errorMsg[2] != null ? _errorMsg[2]:""));

                    intent.setAction(RccBroadcastReceiver.BroadCastType.MESSAGE_SENT.getAction());
                }
                break;
            }
            _context.sendBroadcast(intent);
        } catch (Exception e) {
            Toast.makeText(_context, "Error9", Toast.LENGTH_SHORT).show();
        }
    }
    
    private String getImageNameFormURL(String content){
        String imageFileName = null;
        try {
            // A path inside Feeds.TAKE_PHOTO_DIRECTORY keeps its last segment, so ".../IMG1.png"
            // gives "IMG1.png". Any other path gets a fresh 32-character UUID without hyphens plus
            // the extension from the last dot, so "pic.jpeg" gives that hex string plus ".jpeg". A
            // path with no dot, or an exception such as null content, yields null.
            if(content.contains(Feeds.TAKE_PHOTO_DIRECTORY)){
                String[] names = content.split("/");
                if(names.length != 0)
                    imageFileName =  names[names.length -1];
            }
            else{
                int index = content.lastIndexOf(".");
                if(index != -1){
                    String fileType = content.substring(index);
                    imageFileName = UUID.randomUUID().toString().replace("-", "") + fileType;
                }
            }
        } catch (Exception e) {

        }
        return imageFileName;
    }

}
