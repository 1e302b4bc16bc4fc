/*
 * Builds a multipart/form-data POST and streams it straight into an HttpURLConnection that the
 * constructor opens. Text fields and part headers go through the PrintWriter, while image bytes go
 * to the raw OutputStream underneath it, so every step flushes the writer to keep the two in
 * order. Each field or part starts with the shared boundary line, and parts can only be added
 * between construction and the closing boundary.
 */
package com.pelnorex.rcPhotoUploaderLibrary.connectHelper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * multipart/form-data POST. Subclasses add fields and parts, then close the body with
 * "--boundary--", close the writer and read httpConn's response themselves.
 */
public class MultipartUtility {
    /**
     * Multipart syntax needs CRLF line ends, not a bare "\n".
     */
    private static final String LINE_FEED = "\r\n";
    private static final String CHARSET = "UTF-8";

    protected final String _httpBoundry;
    protected HttpURLConnection httpConn;
    protected OutputStream outputStream;
    protected PrintWriter writer;

    public MultipartUtility(String requestURL) throws IOException {
        // Built from the clock, so two requests started within the same millisecond get the same
        // boundary.
        _httpBoundry = "===" + System.currentTimeMillis() + "===";

        URL url = new URL(requestURL);
        httpConn = (HttpURLConnection) url.openConnection();
        httpConn.setConnectTimeout(10000);
        httpConn.setReadTimeout(30000);
        httpConn.setUseCaches(false);
        httpConn.setDoOutput(true);
        httpConn.setDoInput(true);
        httpConn.setRequestMethod("POST");
        httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + _httpBoundry);
        // Getting the output stream connects and commits the request, so the method, timeouts and
        // headers must all be set before this line.
        outputStream = httpConn.getOutputStream();
        // Autoflush only acts on println, printf and format, not on append, so the methods below
        // call flush themselves.
        writer = new PrintWriter(new OutputStreamWriter(outputStream, CHARSET), true);
    }

    public void addFormField(String name, String value) {
        writer.append("--" + _httpBoundry).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"" + name + "\"").append(LINE_FEED);
        writer.append("Content-Type: text/plain; charset=" + CHARSET).append(LINE_FEED);
        writer.append(LINE_FEED);
        // A null value is sent as an empty field rather than the text "null".
        writer.append(value == null ? "" : value).append(LINE_FEED);
        writer.flush();
    }

    /**
     * Adds the image file as a JPEG, scaled down so that its longer side is at most maxSize pixels.
     */
    public void addImagePart(String name, String path, int maxSize) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        // decodeFile returns null for an unreadable or non-image file, so this reports it instead
        // of failing later on a null bitmap.
        if (bitmap == null)
            throw new IOException("Cannot decode image: " + path);

        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // Scaling happens only when maxSize is positive and exceeded; for example, 1200x800 with
        // maxSize 600 gives a scale of 0.5 and a 600x400 result.
        if (maxSize > 0 && longer > maxSize) {
            float scale = (float) maxSize / longer;
            // Math.max(1, ...) keeps a side from rounding to 0; for example, 4000x2 with maxSize
            // 600 scales the 2 to 0.3, which would round to 0.
            bitmap = Bitmap.createScaledBitmap(bitmap,
                    Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The result is always re-encoded as JPEG at quality 90, whatever the source format was.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);

        // The header is flushed through the writer before the raw bytes are written, otherwise the
        // bytes could land ahead of their own header.
        addPartHeader(name, new java.io.File(path).getName());
        outputStream.write(bytes.toByteArray());
        outputStream.flush();
        writer.append(LINE_FEED);
        writer.flush();
    }

    /**
     * Adds the stream's bytes unchanged as a file part.
     */
    public void addStreamPart(String name, String fileName, InputStream inputStream) throws IOException {
        addPartHeader(name, fileName);
        // Copies in 4 KB chunks until read returns -1; the stream is not closed here, so the
        // caller keeps ownership of it.
        byte[] buffer = new byte[4096];
        int bytesRead;
        while ((bytesRead = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, bytesRead);
        }
        outputStream.flush();
        writer.append(LINE_FEED);
        writer.flush();
    }

    private void addPartHeader(String name, String fileName) {
        writer.append("--" + _httpBoundry).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + fileName + "\"").append(LINE_FEED);
        writer.append("Content-Type: image/jpeg").append(LINE_FEED);
        writer.append("Content-Transfer-Encoding: binary").append(LINE_FEED);
        writer.append(LINE_FEED);
        writer.flush();
    }
}
