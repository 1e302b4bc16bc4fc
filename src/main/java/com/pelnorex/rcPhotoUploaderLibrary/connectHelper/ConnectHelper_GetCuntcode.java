/*
 * Sends the token and post ID as a multipart form, reads the XML reply and returns the success
 * flag joined to the first cuntcode or message text. Any IO failure, non-200 status or parse error
 * is printed and turned into null.
 */
package com.pelnorex.rcPhotoUploaderLibrary.connectHelper;

import android.util.Log;

import com.pelnorex.rcPhotoUploaderLibrary.PhotoUploaderEnum;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Asks for the cuntcode (the unit code photos of a post are filed under). The result is
 * "success&lt;BREAK&gt;cuntcode", or "success&lt;BREAK&gt;message" when the server refuses.
 */
public class ConnectHelper_GetCuntcode {

    /**
     * Also returns null when the reply holds neither a cuntcode nor a message text.
     */
    public static String GetCuntcode(String token, String postID) throws IOException {
        String reqUrl = "http://apps.photouploader.example:2502/Cuntcode.ashx";
        Log.d("runtime", "GetCuntcode : " + reqUrl);
        String result = null;

        try {
            GetCuntcodeMultipartUtility multipart = new GetCuntcodeMultipartUtility(reqUrl);
            multipart.addFormField("token", token);
            // The server field name is "posid".
            multipart.addFormField("posid", postID);

            try {
                result = multipart.finishingGetCuntcode();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                result = null;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            result = null;
        }
        return result;
    }

    private static String receiveXML(URLConnection conn) throws IOException, XmlPullParserException {
        InputStream xml = conn.getInputStream();
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        String responseStr = null;

        parser.setInput(xml, "utf-8");
        ENTITY currentENTITY = ENTITY.NULL;

        // Example: a response tag with success "true" followed by a cuntcode element holding A1
        // returns "true" + CONNECT_RESULT_BREAK + "A1". Without a response tag, the string starts
        // with "null".
        int eventType = parser.next();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    // Reset on each start tag, so text inside any other element is ignored.
                    currentENTITY = ENTITY.NULL;
                    for (ENTITY entity : ENTITY.values()) {
                        if (parser.getName().equals(entity.getValue())) {
                            currentENTITY = entity;
                            break;
                        }
                    }
                    if (currentENTITY == ENTITY.RESPONSE)
                        responseStr = parser.getAttributeValue(null, "success");
                    break;
                case XmlPullParser.TEXT:
                    // the first cuntcode or message text completes the result
                    if (currentENTITY == ENTITY.CUNTCODE || currentENTITY == ENTITY.MESSAGE) {
                        String resultStr = responseStr + PhotoUploaderEnum.CONNECT_RESULT_BREAK + parser.getText().trim();
                        // The stream is closed before this early return, just as it is after the
                        // loop.
                        xml.close();
                        return resultStr;
                    }
                    break;
            }
            eventType = parser.next();
        }

        xml.close();
        return null;
    }

    public static class GetCuntcodeMultipartUtility extends MultipartUtility {
        public GetCuntcodeMultipartUtility(String requestURL) throws IOException {
            super(requestURL);
        }

        public String finishingGetCuntcode() throws IOException, XmlPullParserException {
            // The closing boundary ends the multipart body; closing the writer finishes the
            // request before the response code is read.
            writer.append("--" + _httpBoundry + "--").append("\r\n");
            writer.close();

            // A non-200 status throws an IOException, which GetCuntcode turns into null; the
            // connection is disconnected on both paths.
            int status = httpConn.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                try {
                    return receiveXML(httpConn);
                } finally {
                    httpConn.disconnect();
                }
            } else {
                httpConn.disconnect();
                throw new IOException("Server returned non-OK status: " + status);
            }
        }
    }

    /**
     * Tag names the parser recognises; NULL marks any other tag.
     */
    private enum ENTITY {
        RESPONSE("response"),
        CUNTCODE("cuntcode"),
        MESSAGE("message"),
        NULL("null");

        String _value;

        private ENTITY(String value) {
            _value = value;
        }

        String getValue() {
            return _value;
        }
    }
}
