package com.pelnorex.videoeditortest.connection;

import android.util.Log;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Plain HTTP calls of the video upload: JSON GET into a class given by name, JSON POST, and a
 * block blob PUT to a SAS URL. Failures return null or false; nothing is thrown.
 */
public class Connection {
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 60000;

    public Connection() {
    }

    /**
     * GETs url and parses the JSON reply into an instance of className. urlTemplate names the API
     * the url was built from and is only logged.
     */
    public Object getContent(String url, String className, String urlTemplate) {
        HttpURLConnection conn = null;
        try {
            Log.d("runtime", "getContent " + urlTemplate + " : " + url);
            conn = open(url, "GET");
            conn.setRequestProperty("Accept", "application/json");
            if (conn.getResponseCode() / 100 != 2)
                return null;
            String json = readAll(conn.getInputStream());
            return new Gson().fromJson(json, Class.forName(className));
        } catch (Exception e) {
            Log.d("runtime", "getContent fail " + e.getMessage());
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    /**
     * POSTs body as JSON, with the extra headers if any. Returns the reply text (possibly empty)
     * on a 2xx status, otherwise null.
     */
    public Object postContent(String url, Object body, Map<String, String> headers) {
        HttpURLConnection conn = null;
        try {
            conn = open(url, "POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet())
                    conn.setRequestProperty(header.getKey(), header.getValue());
            }
            byte[] data = new Gson().toJson(body).getBytes("UTF-8");
            conn.setFixedLengthStreamingMode(data.length);
            OutputStream os = conn.getOutputStream();
            os.write(data);
            os.close();
            if (conn.getResponseCode() / 100 != 2)
                return null;
            return readAll(conn.getInputStream());
        } catch (Exception e) {
            Log.d("runtime", "postContent fail " + e.getMessage());
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    /**
     * Put Blob of the whole stream as a block blob; true when the service answers 201 Created.
     */
    public boolean sendBlobToAzure(String sasBlobUrl, InputStream inputStream) {
        HttpURLConnection conn = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = inputStream.read(buffer)) != -1)
                bytes.write(buffer, 0, read);
            inputStream.close();

            conn = open(sasBlobUrl, "PUT");
            conn.setDoOutput(true);
            conn.setRequestProperty("x-ms-blob-type", "BlockBlob");
            conn.setRequestProperty("Content-Type", "video/mp4");
            conn.setFixedLengthStreamingMode(bytes.size());
            OutputStream os = conn.getOutputStream();
            bytes.writeTo(os);
            os.close();
            return conn.getResponseCode() == HttpURLConnection.HTTP_CREATED;
        } catch (Exception e) {
            Log.d("runtime", "sendBlobToAzure fail " + e.getMessage());
            return false;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    private HttpURLConnection open(String url, String method) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        conn.setUseCaches(false);
        return conn;
    }

    private String readAll(InputStream is) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = is.read(buffer)) != -1)
            bytes.write(buffer, 0, read);
        is.close();
        return bytes.toString("UTF-8");
    }
}
