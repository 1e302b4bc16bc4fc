/*
 * Sends GET requests through Apache HttpClient, either returning the response body or streaming it
 * to a file in app storage while a progress notification is updated. The constructor builds one
 * client and one HttpGet for the URL, and every request method executes that same request object.
 * Each call records startTime, endTime and a status code (1 for a non-200 reply, 3 for an I/O
 * failure) in fields that callers read afterwards through the getters. The two download methods
 * shut down the client's connection manager when they finish, so an instance is meant for a single
 * request.
 */
package com.pelnorex.rcCommunicator.connect_helper;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.pelnorex.rcCommunicator.Feeds;
import com.pelnorex.rcCommunicator.Helper.RcCloud_File_Helper;
import com.pelnorex.rcCommunicator.Helper.RcCloud_Notification_Maker;
import com.pelnorex.rcCommunicator.enums.DateFormatEnum;
import com.pelnorex.rcCommunicator.enums.RcCloudActionEnum;
import com.pelnorex.rcCommunicator.rcCloud.FileOpen;
import com.pelnorex.rcCommunicator.rcCloud.object.FileObject;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Date;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpGetClient {
    private static final String TAG = "HttpGetClient";

    /*
    * 请求地址
    * */
    private String apiURL = "";

    /*
    * http client
    * */
    private HttpClient httpClient = null;

    /**
     * Built once in the constructor from apiURL and executed by every request method, so headers
     * and credentials added by one call stay on it.
     */
    private HttpGet method = null;

    /*
    * 开始时间
    * */
    private long startTime = 0;
    /*
    * 结束时间
    * */
    private long endTime = 0;
    /*
    * 状态码
    * */
    private int status = 0;
    /*
    * 下载文件总大小
    * */
    private int totalSize = 0;

    private static final String pattern = "yyyy-MM-dd HH:mm:ss:SSS";

    public HttpGetClient(String url) {
        if (url != null)
            this.apiURL = url.trim();
        // apiURL starts as an empty string and is never set to null, so this check always passes
        // and the client and request are always created, even for a null url.
        if (this.apiURL != null) {
            // 创建HttpClient实例
            httpClient = new DefaultHttpClient();
            method = new HttpGet(this.apiURL);
        }
    }

    /**
     * Executes the request built in the constructor and returns its entity only on HTTP 200. The
     * url argument is just checked to be non-empty and logged; it does not change the target.
     * Returns null on a non-200 reply (status 1) or an IOException (status 3).
     */
    public HttpEntity get(String url, String apiKey, String apiToken){
        Log.d(TAG, "HttpGetClienturl:" + url);
        // A null or blank url skips the request and returns null without changing status.
        if ((method != null & url != null) && !"".equals(url.trim())){
            try {
                method.addHeader("Content-Type",   "application/json");
                method.addHeader(Feeds.API_KEY_PARAMETER, apiKey);
                method.addHeader(Feeds.API_TOKEN_PARAMETER, apiToken);
                //获取开始时间
                startTime = System.currentTimeMillis();
                // 执行getMethod
                HttpResponse response = httpClient.execute(method);
                //获取结束时间
                endTime = System.currentTimeMillis();
                // endTime is set right after execute returns, so endTime minus startTime covers
                // the network round trip only and not reading the body.
                int statusCode = response.getStatusLine().getStatusCode();

                Log.d(TAG, "HttpGetClientstatusCode:" + statusCode);
                Log.d(TAG, "HttpGetClient" + "调用API 花费时间(单位：毫秒)：" + (endTime - startTime));
                if (statusCode != HttpStatus.SC_OK) {
                    /* 状态码不等于200说明请求失败 */
                    Log.e(TAG, "HttpGetClientMethod failed:" + response.getStatusLine());
                    status = 1;
                } else {
                    HttpEntity entity = response.getEntity();
                    // The entity's stream is not consumed here, so the caller must read or consume
                    // it to release the connection.
                    return entity;
                }

            } catch (IOException e) {
                /* 一般来说，网络无故障的话是不会执行到这里的 */
                Log.e(TAG, "HttpGetClientexception occurred!\n" + e);
                status = 3;
            }finally {
                Log.d(TAG, "HttpGetClient" + status);
            }
        }
        return null;
    }
    /**
     * 文件下载
     */
    public boolean download(String apiKey, String apiToken, Context context, int notificationId, FileObject fileObject, Context pathContext) {
        if (method != null) {
            try {
                method.addHeader("Content-Type",   "application/json");
                method.addHeader(Feeds.API_KEY_PARAMETER, apiKey);
                method.addHeader(Feeds.API_TOKEN_PARAMETER, apiToken);
                //获取开始时间
                startTime = System.currentTimeMillis();
                // 执行getMethod
                HttpResponse response = httpClient.execute(method);
                HttpEntity entity = response.getEntity();
                Header lengthHeader = response.getFirstHeader("Content-Length");
                totalSize = lengthHeader != null ? Integer.parseInt(lengthHeader.getValue()) : 0;
                // May be null when the response has no usable Content-Disposition filename. It is
                // only passed to the notification builder here.
                String fileName = getFileName(response);
                boolean failed = false;
                BufferedOutputStream bos = null;

                if (entity!=null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    try {
                        int downloadedSize = 0;
                        int bytes = 0;
                        File path =  RcCloud_File_Helper.getMirroredDirectoryByString(fileObject.path);
                        File file = new File(path, fileObject.name);
                        // Canonical paths resolve any ".." in fileObject.name, so a name that
                        // would land outside the mirrored directory is rejected before any file is
                        // created. The thrown IOException is caught below and marks the download
                        // as failed.
                        if (!isInsideDirectory(path, file)) {
                            throw new IOException("Invalid file name: " + fileObject.name);
                        }
                        Uri _fileRealUri = Uri.fromFile(file);
                        Uri _fileUri = _fileRealUri;
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            _fileUri = FileProvider.getUriForFile(context, "com.pelnorex.rcCommunicator.fileProvider", file);
                        }
                        NotificationCompat.Builder mBuilder = RcCloud_Notification_Maker.makeProgressNotification(context,  fileName, notificationId, RcCloudActionEnum.DownloadFile);
                        InputStream inputStream = entity.getContent();
                        byte[] buffer = new byte[1024 * 1024];
                        FileOutputStream fos = new FileOutputStream(file);
                        bos = new BufferedOutputStream(fos);
                        long last = System.currentTimeMillis();
                        // Reads in chunks of up to 1 MiB and stops when read returns -1 at end of
                        // stream. downloadedSize is therefore positive whenever getTimeRemaining
                        // is called, which keeps its division from hitting zero.
                        while (( bytes = inputStream.read(buffer)) > 0) {
                            bos.write(buffer, 0, bytes);
                            downloadedSize += bytes;
                            long now = System.currentTimeMillis();
                            // 每隔100毫秒以上才更新一次进度通知
                            if(now - last > 100 ){
                                last = now;
                                RcCloud_Notification_Maker.updateProgress(mBuilder, totalSize, downloadedSize,  getTimeRemaining(downloadedSize),  context, notificationId,  RcCloudActionEnum.DownloadFile);
                            }
                        }
                        bos.flush();
                        bos.close();
                        inputStream.close();
                        RcCloud_Notification_Maker.progressFinished(mBuilder, context, notificationId, _fileUri, RcCloudActionEnum.DownloadFile);
                        // Runs only after the file is fully written and closed, because any
                        // exception before it jumps to the catch.
                        FileOpen.openFile(pathContext, file);

                    } catch (Exception e) {
                        Log.e(TAG, "HttpGetClientexception occurred!\n" + e);
                        failed = true;
                    } finally {
                        if (bos != null) {
                            try {
                                bos.close();
                            } catch (IOException e) {
                                Log.e(TAG, "HttpGetClientexception occurred!\n" + e);
                            }
                        }
                        // Consuming the entity releases the underlying connection whether the copy
                        // succeeded or failed.
                        entity.consumeContent();
                    }
                }
                //关闭HttpClient连接
                httpClient.getConnectionManager().shutdown();
                //获取结束时间
                endTime = System.currentTimeMillis();
                int statusCode = response.getStatusLine().getStatusCode();
                Log.d(TAG, "HttpGetClientstatusCode:" + statusCode);
                Log.d(TAG, "HttpGetClient" + "调用API 花费时间(单位：毫秒)：" + (endTime - startTime));
                // failed is checked first, so a 200 reply whose body could not be written still
                // yields status 3 and false.
                if (failed) {
                    status = 3;
                } else if (statusCode != HttpStatus.SC_OK) {
                    /* 状态码不等于200说明请求失败 */
                    Log.e(TAG, "HttpGetClientMethod failed:" + response.getStatusLine());
                    status = 1;
                } else {
                    return true;
                }

            } catch (IOException e) {
                /* 一般来说，网络无故障的话是不会执行到这里的 */
                Log.e(TAG, "HttpGetClientexception occurred!\n" + e);
                status = 3;
            }finally {
                Log.d(TAG, "HttpGetClient" + status);
            }
        }
        return false;
    }

    /**
     * 请求URL获取内容
     */
    public boolean downloadWithUserName(String domain, String username, String password, Context context, int notificationId) {
        if (method != null) {
            BufferedOutputStream bos = null;
            try {
                ((AbstractHttpClient) httpClient).getCredentialsProvider().setCredentials(
                        new AuthScope(domain, 80),
                        new UsernamePasswordCredentials(username, password));
                //获取开始时间
                startTime = System.currentTimeMillis();
                // 执行getMethod
                HttpResponse response = httpClient.execute(method);
                HttpEntity entity = response.getEntity();
                String fileName = getFileName(response);
                if (fileName == null) {
                    fileName = getFileByUrl();
                }
                int downloadedSize = 0;
                int bytes = 0;
                Header lengthHeader = response.getFirstHeader("Content-Length");
                // An absent Content-Length makes both contentLength and totalSize 0. The
                // notification then gets 0 as its total, and getTimeRemaining returns 0.
                int contentLength = lengthHeader != null ? Integer.parseInt(lengthHeader.getValue()) : 0;
                totalSize = contentLength;
                //entity为null说明没有文件下载，没有消耗流
                if (entity!=null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    InputStream inputStream= entity.getContent();
                    byte[] buffer = new byte[1024 * 1024];
                    File path = RcCloud_File_Helper.getDirectory();
                    File file = new File(path, fileName);
                    // Applies the same containment check as download. Here the IOException reaches
                    // the outer catch, so the method returns false with status 3 before any file
                    // is created.
                    if (!isInsideDirectory(path, file)) {
                        throw new IOException("Invalid file name: " + fileName);
                    }
                    Uri _fileRealUri = Uri.fromFile(file);
                    Uri _fileUri = _fileRealUri;
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        _fileUri = FileProvider.getUriForFile(context, "com.pelnorex.rcCommunicator.fileProvider", file);
                    }
                    FileOutputStream fos = new FileOutputStream(file);
                    NotificationCompat.Builder mBuilder = RcCloud_Notification_Maker.makeProgressNotification(context,  fileName, notificationId, RcCloudActionEnum.DownloadFile);
                    bos = new BufferedOutputStream(fos);
                    long last = System.currentTimeMillis();
                    while (( bytes = inputStream.read(buffer)) > 0) {
                        bos.write(buffer, 0, bytes);
                        downloadedSize += bytes;
                        long now = System.currentTimeMillis();
                        // 每隔100毫秒以上才更新一次进度通知
                        if(now - last > 100 ){
                            last = now;
                            RcCloud_Notification_Maker.updateProgress(mBuilder, contentLength, downloadedSize, getTimeRemaining(downloadedSize),  context, notificationId,  RcCloudActionEnum.DownloadFile);
                        }
                    }
                    bos.flush();
                    bos.close();
                    inputStream.close();
                    // A non-200 reply or a null entity skips this block entirely, so no file or
                    // notification is created.
                    RcCloud_Notification_Maker.progressFinished(mBuilder, context, notificationId, _fileUri, RcCloudActionEnum.DownloadFile);
                }
                //关闭HttpClient连接
                httpClient.getConnectionManager().shutdown();
                //获取结束时间
                endTime = System.currentTimeMillis();
                int statusCode = response.getStatusLine().getStatusCode();
                Log.d(TAG, "HttpGetClientstatusCode:" + statusCode);
                Log.d(TAG, "HttpGetClient" + "调用API 花费时间(单位：毫秒)：" + (endTime - startTime));
                if (statusCode != HttpStatus.SC_OK) {
                    /* 状态码不等于200说明请求失败 */
                    Log.e(TAG, "HttpGetClientMethod failed:" + response.getStatusLine());
                    status = 1;
                } else {
                    return true;
                }

            } catch (IOException e) {
                /* 一般来说，网络无故障的话是不会执行到这里的 */
                Log.e(TAG, "HttpGetClientexception occurred!\n" + e);
                status = 3;
            }finally {
                // Closing in finally covers an exception thrown mid-copy, when the close above was
                // never reached.
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                        Log.e(TAG, "HttpGetClientexception occurred!\n" + e);
                    }
                }
                // Also runs on the exception path, so the connection manager is shut down however
                // the method ends.
                httpClient.getConnectionManager().shutdown();
                Log.d(TAG, "HttpGetClient" + status);
            }
        }
        return false;
    }

    /**
     * 获取response header中Content-Disposition中的filename值
     */
    private String getFileName(HttpResponse response) {
        Header contentHeader = response.getFirstHeader("Content-Disposition");
        String filename = null;
        if (contentHeader == null) {
            return null;
        }
        HeaderElement[] values = contentHeader.getElements();
        if (values != null && values.length > 0) {
            if (values[0].getParameterByName("filename") != null) {
                try {
                    String decoded = URLDecoder.decode(values[0].getParameterByName("filename")
                            .getValue(), "UTF-8");
                    String name = new File(decoded).getName();
                    if (!name.isEmpty() && !".".equals(name) && !"..".equals(name)) {
                        filename = name;
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        return filename;
    }

    /**
     * 根据URL 获取文件名
     */
    private String getFileByUrl() {
        String fileName = null;
        URL url;
        try {
            url = new URL(this.apiURL);
            if (url.getPath() != null) {
                try {
                    fileName = URLDecoder.decode(url.getPath(), "UTF-8");
                    int index = fileName.lastIndexOf("/");
                    if (index != -1 && index != fileName.length() - 1) {
                        fileName = fileName.substring(index + 1);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return fileName != null ? fileName : "untitled" + DateFormatEnum.DATE_TIME.getFormat().format(new Date());
    }

    /**
     * Compares canonical paths after adding a trailing separator to the base. For example
     * "/data/dl2/x" is not treated as inside "/data/dl", because "/data/dl/" is not its prefix.
     * getCanonicalPath may throw IOException, which callers treat as a failed download.
     */
    private static boolean isInsideDirectory(File directory, File file) throws IOException {
        String base = directory.getCanonicalPath();
        String target = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }

    /**
     * 0 means no failure has been recorded, 1 a non-200 reply, and 3 an I/O or write failure. The
     * value is never reset by a later successful call.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * Stays 0 if the request threw before endTime was assigned.
     */
    public long getEndTime() {
        return endTime;
    }

    /**
     * Estimates the remaining milliseconds as remaining bytes times elapsed time divided by
     * interval. Example: totalSize 10,000,000, downloadedSize 2,000,000, 4,000 ms elapsed and
     * interval 2,000,000 give 8,000,000 × 4,000 / 2,000,000 = 16,000 ms.
     */
    private long getTimeRemaining(int downloadedSize, int interval, long startDatetime) {
        long remain = 0;
        if (this.totalSize <= 0) {
            return remain;
        }
        long currentTimeMillis = System.currentTimeMillis();
        remain = (this.totalSize - downloadedSize) * (currentTimeMillis - startDatetime) / (interval);
        return remain;
    }

    /**
     * Passes downloadedSize as the interval and startTime as the start. This makes the rate the
     * average over the whole request, including time spent waiting for the response.
     */
    private long getTimeRemaining(int downloadedSize) {
        return getTimeRemaining(downloadedSize, downloadedSize, startTime);
    }
}
