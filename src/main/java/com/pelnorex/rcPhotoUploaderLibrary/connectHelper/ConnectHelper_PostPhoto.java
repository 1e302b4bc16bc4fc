/*
 * Asks the server to add an image id to a post and returns its XML reply as one string. PostImage
 * sends token, posid, imgid and type=add as multipart fields. finishingPostImage ends the body,
 * requires HTTP 200 and calls receiveXML. receiveXML keeps the success attribute, then appends
 * every non-whitespace text inside response or message, each preceded by
 * PhotoUploaderEnum.CONNECT_RESULT_BREAK.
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

public class ConnectHelper_PostPhoto {

    /**
     * Returns null on any IOException, including a non-200 status, or on a parse error. Otherwise
     * it returns what receiveXML built, which is also null when no response element appears.
     */
    public static String PostImage(String token, String posid, String imgid) throws IOException {
        String reqUrl = String.format("http://apps.photouploader.example:2502/PostImage.ashx", "");
        Log.d("runtime", "PostImage : " + reqUrl);
        String result = null;

        try {
            PostImageMultipartUtility multipart = new PostImageMultipartUtility(reqUrl);
            multipart.addFormField("token", token);
            multipart.addFormField("posid", posid);
            multipart.addFormField("imgid", imgid);
            multipart.addFormField("type", "add");

            try {
                result = multipart.finishingPostImage();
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

    private static String receiveXML(URLConnection conn) throws IOException,
            XmlPullParserException {

        InputStream xml = conn.getInputStream();
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser parser = factory.newPullParser();

        String responseStr = null;

        parser.setInput(xml, "utf-8"); // parse the XML
        ENTITY currentENTITY = ENTITY.NULL;

        int eventType = parser.next();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    String entityName = parser.getName();

                    currentENTITY = ENTITY.NULL;
                    for (ENTITY entity : ENTITY.values()) {
                        if (entityName.equals(entity.getValue())) {
                            currentENTITY = entity;
                            break;
                        }
                    }

                    if (currentENTITY == ENTITY.RESPONSE) {
                        // Falls back to the first attribute when success is absent; with no
                        // attributes, responseStr stays null.
                        responseStr = parser.getAttributeValue(null, "success");
                        if (responseStr == null && parser.getAttributeCount() > 0) {
                            responseStr = parser.getAttributeValue(0);
                        }
                    }
                    break; // end of START_TAG
                case XmlPullParser.TEXT:
                    String strText = parser.getText();
                    // every text inside response or message is appended to the result
                    if (!parser.isWhitespace() && (currentENTITY.equals(ENTITY.MESSAGE)
                            || currentENTITY.equals(ENTITY.RESPONSE))) {
                        // For example, <response success="true"><message>ok</message></response>
                        // gives "true" + break + "ok". Each further text part adds another break
                        // and its text, and a null responseStr shows up as a leading "null".
                        responseStr = responseStr + PhotoUploaderEnum.CONNECT_RESULT_BREAK + strText;
                    }
                    break; // end of TEXT
                case XmlPullParser.END_TAG:
                    String tag = parser.getName();
                    // Resetting here means text after </message>, even when it is still inside
                    // response, is not appended.
                    currentENTITY = ENTITY.NULL;
                    break; // end of END_TAG

            } // end of switch

            eventType = parser.next();
        } // end of while

        xml.close();
        return responseStr;

    }


    public static class PostImageMultipartUtility extends MultipartUtility {
        public PostImageMultipartUtility(String requestURL) throws IOException {
            super(requestURL);
        }

        /**
         * Writes the closing boundary and closes the writer, then checks the status. Parsing
         * finishes before disconnect runs in finally.
         */
        public String finishingPostImage() throws IOException, XmlPullParserException {
            writer.append("--" + _httpBoundry + "--").append("\r\n");
            writer.close();

            // checks server's status code first
            try {
                int status = httpConn.getResponseCode();
                if (status == HttpURLConnection.HTTP_OK) {
                    String response = receiveXML(httpConn);
                    return response;
                } else {
                    throw new IOException("Server returned non-OK status: " + status);
                }
            } finally {
                httpConn.disconnect();
            }
        }
    }

    private enum ENTITY {
        RESPONSE("response"),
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
