/*
 * Uploads a batch of videos and then posts the batch's metadata. uploadVideoToBlob stores the
 * batch and requests an upload permission. The permission callback makes one thread per entry in
 * Metadata and runs them one after another. Each thread streams its file to a URL built from the
 * permission response, and any failure clears the shared mIsResultOK flag. After the last thread
 * is joined, a clear flag leads straight to a failure broadcast, and a set flag sends the metadata
 * request, whose callback broadcasts the final result.
 */
package com.pelnorex.videoeditortest.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.pelnorex.videoeditortest.asyncTask.AsyncTackConnection;
import com.pelnorex.videoeditortest.asyncTask.GetSasAsyncTaskConnection;
import com.pelnorex.videoeditortest.connection.Connection;
import com.pelnorex.videoeditortest.data.UploadFilePermissionResponse;
import com.pelnorex.videoeditortest.data.VideoObject;
import com.pelnorex.videoeditortest.data.VideoUploadObject;
import com.pelnorex.videoeditortest.helper.FileHelper;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

public class VideoModel {

    /**
     * Action of every result broadcast sent here; receivers read the boolean extra "isSuccess".
     */
    private static final String UPLOADFINISH = "UPLOAD_RESULT";
    private Context mContext;
    /**
     * Set by the permission callback before any upload thread starts; run() casts it to
     * UploadFilePermissionResponse, and a null value fails every file.
     */
    private Object mSasResponse;
    /**
     * Set by uploadVideoToBlob and shared by the permission request, the per-file threads (through
     * Metadata) and the final metadata post.
     */
    private VideoUploadObject mVideoUploadObject;
    /**
     * Reset to true when a batch starts and only goes from true to false within it, so one failed
     * file marks the whole batch as failed.
     */
    private boolean mIsResultOK = true;
    /**
     * Threads are added per batch and cleared when a new batch starts, so finished threads are
     * never started again.
     */
    private ArrayList<Thread> mThreads;

    public VideoModel(Context context) {
        mContext = context;
        mThreads = new ArrayList<>();
    }

    /**
     * Does nothing when no batch was set; when the post completes, its success flag is broadcast,
     * but an exception here is only logged and no broadcast is sent.
     */
    public void uploadVideo() {
        try {
            if (mVideoUploadObject != null) {
                String url = "https://api.video-upload.example/rcPostVideo/v1/postVideos";
                AsyncTackConnection task = new AsyncTackConnection(url, mVideoUploadObject, (isSuccess) -> {
                    Log.d("runtime", "final upload ok");
                    Intent intent = new Intent(UPLOADFINISH);
                    intent.putExtra("isSuccess", isSuccess);
                    // Restricts delivery to receivers in this app's own package.
                    intent.setPackage(mContext.getPackageName());
                    mContext.sendBroadcast(intent);
                });
                task.execute();
            }
        } catch (Exception e) {
            Log.d("UploadVideo - ", String.valueOf(e.getMessage()));
        }
    }


    /**
     * Entry point for a batch; the permission request always uses the same fixed user id.
     */
    public void uploadVideoToBlob(VideoUploadObject videoUploadObject) {
        try {
            new VideoUploadObject();
            this.mVideoUploadObject = videoUploadObject;
            getPermission("demo_user");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called only after every upload thread has been joined, so the flag holds the whole batch's
     * outcome; on success the broadcast comes later from uploadVideo's callback.
     */
    private void whenEachUploadFinish() {
        if (mIsResultOK) {
            Log.d("runtime", "whenEachUploadFinish ok");
            uploadVideo();
        } else {
            Intent intent = new Intent(UPLOADFINISH);
            intent.putExtra("isSuccess", false);
            intent.setPackage(mContext.getPackageName());
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * A null userId, or an exception while building the request, ends the batch silently with no
     * broadcast.
     */
    private void getPermission(String userId) {
        try {
            if (userId != null) {
                // The "%s" format inserts the id unchanged, with no URL encoding.
                String url = "https://api.video-upload.example/rcPostVideo/v1/postVideos/grantFileUploadPermission?userId=" + String.format("%s", userId);
                GetSasAsyncTaskConnection getSasAsyncTaskConnection =
                        new GetSasAsyncTaskConnection(url, mVideoUploadObject, (response) -> {
                            mSasResponse = response;
                            mThreads.clear();
                            mIsResultOK = true;


                            // One thread per video, e.g. three entries give three threads; an
                            // empty list gives none, the flag stays true and the metadata is
                            // posted with no file uploaded.
                            for (VideoObject videoObject : mVideoUploadObject.Metadata) {
                                MultiThread_UploadFile multiThread_uploadFile = new MultiThread_UploadFile(mContext, videoObject);
                                Thread thread = new Thread(multiThread_uploadFile);
                                mThreads.add(thread);
                            }
                            // This call blocks until every thread has finished, so the flag is
                            // final when whenEachUploadFinish reads it on the next line.
                            startAllUploadThreads();
                            whenEachUploadFinish();

                        });
                getSasAsyncTaskConnection.execute();

            }
        } catch (Exception e) {

        }
    }

    // Uploads run one after another: each thread is joined before the next one starts.
    private void startAllUploadThreads() {

        // The catch is outside the loop, so an interrupt skips the remaining threads;
        // whenEachUploadFinish still runs afterwards with the flag as it stands.
        try {
            for (Thread thread : mThreads) {
                thread.start();
                thread.join();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads one VideoObject and reports only by clearing the enclosing model's mIsResultOK; it
     * reads the model's mSasResponse.
     */
    private class MultiThread_UploadFile implements Runnable {
        private Context mContext;
        private VideoObject mUploadObject;

        public MultiThread_UploadFile(Context context, VideoObject uploadObject) {
            mUploadObject = uploadObject;
            mContext = context;
        }


        @Override
        public void run() {
            // The lock covers only this video object; the threads never overlap on the shared flag
            // because startAllUploadThreads joins each one before starting the next.
            synchronized (mUploadObject) {
                try {
                    if (mSasResponse != null) {
                        boolean isUploadSompleted = uploadToAzure((UploadFilePermissionResponse) mSasResponse);
                        // The flag can only be cleared, so per-file results true, false, true
                        // leave it false.
                        if (mIsResultOK) {
                            mIsResultOK = isUploadSompleted;
                        }

                    } else {
                        mIsResultOK = false;
                    }

                } catch (Exception e) {
                    Log.d("runtime", "upload file (getPermission)error :" + e.getMessage());
                    mIsResultOK = false;
                }
            }

        }

        /**
         * Returns the result of sendBlobToAzure, or false when the response or its inner response
         * is null or an exception is thrown.
         */
        private boolean uploadToAzure(UploadFilePermissionResponse response) {
            boolean isSuccess = false;
            try {
                if (response != null && response.response != null) {
                    // Clip keeps the raw name and no query, e.g. "my clip.mp4" gives ".../my
                    // clip.mp4", while blobUrl uses the encoded "my%20clip.mp4" followed by the
                    // query, appended as-is.
                    mUploadObject.Clip = response.response.uri + "/" + mUploadObject.videoName;
                    Connection connection;
                    InputStream inputStream;
                    String blobUrl = response.response.uri + "/" + Uri.encode(mUploadObject.videoName) + response.response.query;
                    // From Android N on, the file is opened through a FileProvider content URI,
                    // whose authority must match a provider declared by the app; older versions
                    // use a plain file URI.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        connection = new Connection();
                        inputStream = new FileHelper().getInputStreamFormUri(mContext,
                                FileProvider.getUriForFile(
                                        mContext,
                                        "com.pelnorex.rcCommunicator.fileProvider",
                                        new File(mUploadObject.path)
                                )
                        );
                        isSuccess = connection.sendBlobToAzure(blobUrl, inputStream);

                    } else {
                        connection = new Connection();
                        inputStream = new FileHelper().getInputStreamFormUri(mContext
                                , Uri.fromFile(new File(mUploadObject.path)));
                        isSuccess = connection.sendBlobToAzure(blobUrl, inputStream);
                    }
                    Log.d("runtime", blobUrl);
                }

            } catch (Exception e) {
                Log.d("runtime", "AsyncTask_UploadFile uploadToAzure:" + e.getMessage());
            }
            return isSuccess;
        }
    }


}
