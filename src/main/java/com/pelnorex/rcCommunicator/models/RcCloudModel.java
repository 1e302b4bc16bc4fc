/*
 * Runs cloud-file operations for the app: listing, download, upload, create folder, move, rename,
 * change right and delete. Each request method builds a connect task with the shared static token
 * and runs it only when a token is set; otherwise it shows a toast. Results come back as
 * broadcasts to MyBroadcastReceiver, which re-broadcasts list and action-done updates to the UI.
 * Uploads are serialized through a stack, so only one runs at a time, and a token update resumes
 * uploads that were waiting. registerReceiver must be called before any result can reach this
 * model.
 */
package com.pelnorex.rcCommunicator.models;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.pelnorex.rcCommunicator.AsyncTask.rcCloud.CreateRcCloud_Folder_ConnectTask;
import com.pelnorex.rcCommunicator.AsyncTask.rcCloud.DeleteRcCloud_File_ConnectTask;
import com.pelnorex.rcCommunicator.AsyncTask.rcCloud.DownloadRcCloud_File_ConnectTask;
import com.pelnorex.rcCommunicator.AsyncTask.rcCloud.EditRcCloud_File_ConnectTask;
import com.pelnorex.rcCommunicator.AsyncTask.rcCloud.GetRcCloud_FileList_ConnectTask;
import com.pelnorex.rcCommunicator.AsyncTask.rcCloud.UploadRcCloud_File_ConnectTask;
import com.pelnorex.rcCommunicator.Feeds;
import com.pelnorex.rcCommunicator.Helper.RcCloud_File_Helper;
import com.pelnorex.rcCommunicator.Helper.RcCloud_Notification_Maker;
import com.pelnorex.rcCommunicator.R;
import com.pelnorex.rcCommunicator.enums.IntentExtraEnum;
import com.pelnorex.rcCommunicator.enums.RcCloudActionEnum;
import com.pelnorex.rcCommunicator.enums.RcCloudEditModeEnum;
import com.pelnorex.rcCommunicator.enums.RcCloudFileSortingEnum;
import com.pelnorex.rcCommunicator.enums.RcCloudRightEnum;
import com.pelnorex.rcCommunicator.main.MainApplication;
import com.pelnorex.rcCommunicator.main.RccBroadcastReceiver;
import com.pelnorex.rcCommunicator.rcCloud.object.FileJsonContainer;
import com.pelnorex.rcCommunicator.rcCloud.object.FileObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Stack;

public class RcCloudModel {

    /**
     * Application context used for tasks, toasts, notifications and broadcast (un)registration.
     */
    private MainApplication _application;
    private MyBroadcastReceiver _receiver;
    /**
     * Null until set; getSingle-style lazy default applies in getSortingEnum.
     */
    private RcCloudFileSortingEnum _currentSortingEnum;

    /**
     * Static, so every instance shares the latest token; the constructor resets it to null, and
     * only a UPDATE_MOBILEOFFICE_TOKEN broadcast sets it again.
     */
    private static String _token;
    /**
     * Account ids whose file list is stale after an edit; pushed once per finished action, so one
     * id can appear several times.
     */
    private Stack<String> _accountsHaveToReflesh;

    /**
     * Used as a queue but popped last-in-first-out, so waiting uploads start newest first.
     */
    private Stack<UploadHolder> _uploadQueue;
    private NotificationCompat.Builder _builder;
    /**
     * True from the start of one upload until its UPLOAD_RCCLOUD_FILE result arrives; it blocks
     * further uploads.
     */
    private boolean _isUploading;

    public RcCloudModel(MainApplication application){
        _application = application;
        _receiver = new MyBroadcastReceiver();
        _accountsHaveToReflesh = new Stack<>();

        _uploadQueue = new Stack<>();
        _isUploading = false;
        _token = null;

        _builder = new NotificationCompat.Builder(_application);
    }

    public void setSortingEnum(RcCloudFileSortingEnum sorting){
        _currentSortingEnum = sorting;
    }

    /**
     * Falls back to newest-first date sorting the first time it is read without a prior
     * setSortingEnum.
     */
    public RcCloudFileSortingEnum getSortingEnum() {
        if(_currentSortingEnum == null)
            _currentSortingEnum = RcCloudFileSortingEnum.DateDesc;
        return _currentSortingEnum;
    }

    public void deleteTempFile(){
        RcCloud_File_Helper.clearTempFile();
    }

    /**
     * Reports whether an edit has marked the account stale, but clears the mark only for a root
     * query (parent 0), so subfolder views keep seeing true until the root is listed. Stack.remove
     * drops one occurrence: after two renames the account is pushed twice, so one root query
     * leaves it marked and the next root query still returns true.
     */
    public boolean needToRefreshFileList(String accountId, long fileParentId) {
        boolean isNeedToRefresh = _accountsHaveToReflesh.contains(accountId);
        if(fileParentId == 0 && isNeedToRefresh)
            _accountsHaveToReflesh.remove(accountId);

        return isNeedToRefresh;
    }

    public void requestFileList(String accountId, long fileParentId) {
        // Called for its side effect of consuming the stale mark; the result is ignored.
        needToRefreshFileList(accountId, fileParentId);

        GetRcCloud_FileList_ConnectTask connectTask = new GetRcCloud_FileList_ConnectTask(_application, accountId, fileParentId, _token);
        // The task is built even without a token but executed only when one is set.
        if(_token != null)
            connectTask.execute();
        else
            Toast.makeText(_application, _application.getResources().getString(R.string.rccloud_error_message_no_token), Toast.LENGTH_SHORT).show();
    }

    /**
     * The notification id comes from the file's name and creation time, so downloads of the same
     * file share one notification.
     */
    public void requestDownloadFile(String accountId, long fileParentId, FileObject fileObject, Context context){
        DownloadRcCloud_File_ConnectTask connectTask = new DownloadRcCloud_File_ConnectTask(_application, accountId, fileParentId, fileObject, _token, getNotificationId(fileObject), context);
        if(_token != null) {
            connectTask.execute();

            // When a mirrored local directory exists for the cloud path, its path is appended to
            // the file name shown in the toast.
            File targetDirectory = RcCloud_File_Helper.getMirroredDirectoryByString(fileObject.path);

            String message = fileObject.name;

            if(targetDirectory != null){
                message += "至" + targetDirectory.getPath();
            }

            Toast.makeText(_application, String.format(_application.getResources().getString(R.string.rccloud_message_dowload_file), message), Toast.LENGTH_LONG).show();
        }
        else
            Toast.makeText(_application, _application.getResources().getString(R.string.rccloud_error_message_no_token), Toast.LENGTH_LONG).show();
    }

    /**
     * Builds the same task as requestCreateFolder with the same arguments.
     */
    public void requestNewFolder(String accountId, long fileParentId, String folderName, RcCloudRightEnum shareStatus) {
        CreateRcCloud_Folder_ConnectTask connectTask = new CreateRcCloud_Folder_ConnectTask(_application, accountId, fileParentId, folderName, shareStatus, _token);
        if(_token != null)
            connectTask.execute();
        else
            Toast.makeText(_application, _application.getResources().getString(R.string.rccloud_error_message_no_token), Toast.LENGTH_SHORT).show();
    }

    public void requestMoveFile(String accountId, String fileId, long newParentId){
        // Move passes only the new parent; the name and right arguments are null.
        EditRcCloud_File_ConnectTask connectTask = new EditRcCloud_File_ConnectTask(_application, accountId, fileId, newParentId, null, null, _token, RcCloudEditModeEnum.Move);
        if(_token != null)
            connectTask.execute();
        else
            Toast.makeText(_application, _application.getResources().getString(R.string.rccloud_error_message_no_token), Toast.LENGTH_SHORT).show();
    }

    public void requestRename(String accountId, String fileId, String newFileName) {
        // -1 stands for "parent unchanged" in rename and right changes.
        EditRcCloud_File_ConnectTask connectTask = new EditRcCloud_File_ConnectTask(_application, accountId, fileId, -1, newFileName, null, _token, RcCloudEditModeEnum.Rename);
        if(_token != null)
            connectTask.execute();
        else
            Toast.makeText(_application, _application.getResources().getString(R.string.rccloud_error_message_no_token), Toast.LENGTH_SHORT).show();
    }

    public void requestChangeRight(String accountId, String fileId, RcCloudRightEnum newRight) {
        EditRcCloud_File_ConnectTask connectTask = new EditRcCloud_File_ConnectTask(_application, accountId, fileId, -1, null, newRight, _token, RcCloudEditModeEnum.ChangeRight);
        if(_token != null)
            connectTask.execute();
        else
            Toast.makeText(_application, _application.getResources().getString(R.string.rccloud_error_message_no_token), Toast.LENGTH_SHORT).show();
    }

    public void requestRemoveFile(String accountId, String fileId) {
        DeleteRcCloud_File_ConnectTask connectTask = new DeleteRcCloud_File_ConnectTask(_application, accountId, fileId, _token);
        if(_token != null)
            connectTask.execute();
        else
            Toast.makeText(_application, _application.getResources().getString(R.string.rccloud_error_message_no_token), Toast.LENGTH_SHORT).show();
    }

    public void requestCreateFolder(String accountId, long fileParentId, String newFolderName, RcCloudRightEnum newFolderShareStatus) {
        CreateRcCloud_Folder_ConnectTask connectTask = new CreateRcCloud_Folder_ConnectTask(_application, accountId, fileParentId, newFolderName, newFolderShareStatus, _token);
        if(_token != null)
            connectTask.execute();
        else
            Toast.makeText(_application, _application.getResources().getString(R.string.rccloud_error_message_no_token), Toast.LENGTH_SHORT).show();
    }

    /**
     * Each path is queued in turn. Only the first can start at once; the rest wait in the stack.
     */
    public void requestUploadMultipleFiles(String accountId, long fileParentId, ArrayList<String> aryPath, RcCloudRightEnum shareStatus) {
        for (String path : aryPath) {
            requestUploadFile(accountId, fileParentId, path, shareStatus);
        }
    }

    /**
     * A progress notification is posted as soon as the file is queued, before its upload starts.
     * uploadFile then starts it only if nothing else is uploading and a token exists.
     */
    public void requestUploadFile(String accountId, long fileParentId, String fullpath, RcCloudRightEnum shareStatus) {
        UploadHolder holder = new UploadHolder(accountId, fileParentId, fullpath, shareStatus, getNotificationId(fullpath));

        if(holder.file != null) {
            RcCloud_Notification_Maker.makeProgressNotification(_builder, _application, holder.file.getName(), holder.notificationId, RcCloudActionEnum.UploadFile);
            _uploadQueue.add(holder);
        }
        uploadFile();
    }

    private void updateToken(String token){
        _token = token;
    }

    /**
     * Starts at most one upload. With paths A, B, C queued together, A starts at once; B and C
     * wait; when A's result arrives C is popped, then B, so the order is A, C, B. With no token
     * the queue waits for the next token broadcast.
     */
    private void uploadFile() {
        if (_uploadQueue.size() > 0 && _token != null && !_isUploading) {
            UploadHolder holder = _uploadQueue.pop();
            // Set before execute so a re-entrant call cannot start a second upload.
            _isUploading = true;

            UploadRcCloud_File_ConnectTask connectTask = new UploadRcCloud_File_ConnectTask(_application, holder.accountId, holder.parentId, holder.file, holder.right, _token, holder.notificationId);
            connectTask.execute();
        }
    }

    public int getNotificationId(FileObject fileObject){
        if(fileObject != null) {
            return (fileObject.name+fileObject.created).hashCode();
        }
        return 0;
    }

    /**
     * The hash mixes in the current time, so repeat requests for one path get different ids.
     * Date.toString has one-second resolution, so two requests for the same path within one second
     * get the same id. A null path gives 0.
     */
    public int getNotificationId(String path){
        if(path != null) {
            return (path + new Date()).hashCode();
        }
        return 0;
    }

    /**
     * Forwards a list result to the UI; the list extra is put only when present, so receivers must
     * handle it missing on failure.
     */
    private void updateFileListToActivity(boolean isResultOk, long parentId, String accountId, FileJsonContainer list) {
        Intent toListUpdate = new Intent(RccBroadcastReceiver.BroadCastType.UPDATE_RCCLOUD_FILE_LIST.getAction());

        toListUpdate.putExtra(IntentExtraEnum.Is_Result_OK.name(), isResultOk);
        toListUpdate.putExtra(IntentExtraEnum.RcCloudParentId.name(), parentId);
        toListUpdate.putExtra(IntentExtraEnum.RcCloudAccountId.name(), accountId);

        if (list != null)
            toListUpdate.putExtra(IntentExtraEnum.RcCloudFileList.name(), list);
        _application.sendBroadcast(toListUpdate);
    }

    /**
     * The stale mark is pushed before broadcasting, so a UI that reloads on this broadcast already
     * sees needToRefreshFileList return true.
     */
    private void updateFileActionStateToActivity(boolean isResultOk, long parentId, String accountId, boolean needToRefreshFileList){
        if (needToRefreshFileList)
            _accountsHaveToReflesh.push(accountId);

        Intent toListUpdate = new Intent(RccBroadcastReceiver.BroadCastType.UPDATE_FILE_ACTION_DONE.getAction());
        toListUpdate.putExtra(IntentExtraEnum.Is_Result_OK.name(), isResultOk);
        toListUpdate.putExtra(IntentExtraEnum.RcCloudParentId.name(), parentId);
        toListUpdate.putExtra(IntentExtraEnum.RcCloudAccountId.name(), accountId);

        _application.sendBroadcast(toListUpdate);
    }

    /**
     * Any failure during registration is swallowed, and the model then receives no results.
     */
    public void registerReceiver(){
        if(_receiver != null) {
            try {
                IntentFilter filter = new IntentFilter();
                filter.addAction(RccBroadcastReceiver.BroadCastType.UPDATE_MOBILEOFFICE_TOKEN.getAction());
                filter.addAction(RccBroadcastReceiver.BroadCastType.GET_RCCLOUD_FILE_LIST.getAction());
                filter.addAction(RccBroadcastReceiver.BroadCastType.UPLOAD_RCCLOUD_FILE.getAction());
                filter.addAction(RccBroadcastReceiver.BroadCastType.DOWNLOAD_RCCLOUD_FILE.getAction());
                filter.addAction(RccBroadcastReceiver.BroadCastType.RENAME_RCCLOUD_FILE.getAction());
                filter.addAction(RccBroadcastReceiver.BroadCastType.REMOVE_RCCLOUD_FILE.getAction());
                filter.addAction(RccBroadcastReceiver.BroadCastType.MOVE_RCCLOUD_FILE.getAction());
                filter.addAction(RccBroadcastReceiver.BroadCastType.CHANGE_RCCLOUD_FILE_RIGHT.getAction());
                filter.addAction(RccBroadcastReceiver.BroadCastType.CREATE_RCCLOUD_FOLDER.getAction());
                _application.registerReceiver(_receiver, filter);
            } catch (Exception ignored) {
            }
        }
    }

    public void unregisterReceiver(){
        if(_receiver != null) {
            try {
                // Android throws when the receiver is not registered; that is swallowed, so
                // calling this twice is harmless.
                _application.unregisterReceiver(_receiver);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * One pending upload. The notification id is fixed at queue time so progress and result use
     * the same notification.
     */
    private class UploadHolder{
        String accountId;
        long parentId;
        File file;
        RcCloudRightEnum right;
        int notificationId;

        UploadHolder(String accountId, long parentId, String fullpath, RcCloudRightEnum right, int notificationId){
            this.accountId = accountId;
            this.parentId = parentId;
            this.file = new File(fullpath);
            this.right = right;
            this.notificationId = notificationId;
        }
    }

    private class MyBroadcastReceiver extends RccBroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The superclass handles the intent first; the broadcast type is read from it
            // afterwards.
            super.onReceive(context, intent);

            BroadCastType action = super.getBroadCastType();

            // Missing extras default to failure, parent 0 and a null account id.
            boolean isResultOK = intent.getBooleanExtra(IntentExtraEnum.Is_Result_OK.name(), false);
            long rcCloudParentId = intent.getLongExtra(IntentExtraEnum.RcCloudParentId.name(), 0);
            String rcCloudAccountId = intent.getStringExtra(IntentExtraEnum.RcCloudAccountId.name());

            switch (action){
                case UPDATE_MOBILEOFFICE_TOKEN:
                    updateToken(_application.getMobileOfficeToken());
                    // A new token lets uploads that were queued without one proceed.
                    uploadFile();
                    break;

                case GET_RCCLOUD_FILE_LIST:
                    FileJsonContainer list = (FileJsonContainer) intent.getSerializableExtra(IntentExtraEnum.RcCloudFileList.name());
                    updateFileListToActivity(isResultOK, rcCloudParentId, rcCloudAccountId, list);
                    break;

                case UPLOAD_RCCLOUD_FILE:
                    // Cleared before uploadFile so the next queued file can start; an upload does
                    // not mark the list stale.
                    _isUploading = false;
                    uploadFile();
                    updateFileActionStateToActivity(isResultOK, rcCloudParentId, rcCloudAccountId, false);
                    break;

                case DOWNLOAD_RCCLOUD_FILE:
                    String downloadedFileName = intent.getStringExtra("FileName");
                    File file = new File(Feeds.RC_CLOUD_SAVE_FILE_DIRECTORY + "/pelnorex_Cloud/" + downloadedFileName);
                    break;

                case REMOVE_RCCLOUD_FILE:
                case RENAME_RCCLOUD_FILE:
                case MOVE_RCCLOUD_FILE:
                case CHANGE_RCCLOUD_FILE_RIGHT:
                case CREATE_RCCLOUD_FOLDER:
                    // Every edit and folder creation marks the account stale so the next root
                    // listing refreshes.
                    updateFileActionStateToActivity(isResultOK, rcCloudParentId, rcCloudAccountId, true);
                    break;
            }
        }
    }
}
