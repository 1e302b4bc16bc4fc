/*
 * Uploads an image file with its reference fields as a multipart POST over HTTPS and returns the
 * server's reply as a string. uploadImage adds the text fields, then the image part through
 * addImagePart, and calls finishingUploadImage. finishingUploadImage ends the body, requires HTTP
 * 200 and passes the connection to receiveXML. receiveXML returns the response success attribute
 * joined by PhotoUploaderEnum.CONNECT_RESULT_BREAK to the first message text. A parse failure
 * becomes a "false" result that carries part of the exception message.
 */
package com.pelnorex.rcPhotoUploaderLibrary.connectHelper;

import android.content.Context;

import com.pelnorex.rcPhotoUploaderLibrary.PhotoUploaderEnum;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ConnectHelper_UploadPhoto {

    /**
     * Returns null if the image part cannot be added, on any other IOException including a non-200
     * status, or when the reply has no message text.
     */
    public static String uploadImage(Context context, String token, String refCode,
                                     String refType, String name, String cname, String imagePath) {

        String reqUrl = String.format("https://photouploader.example/res/rcPhotoUploader/v1/photos", "");
        String result = null;
        try {
            UploadImageMultipartUtility multipart = new UploadImageMultipartUtility(reqUrl);

            multipart.addFormField("token", token);
            multipart.addFormField("refType", refType);
            multipart.addFormField("refCode", refCode);
            multipart.addFormField("name", name);
            multipart.addFormField("cname", cname);
            multipart.addFormField("extensing", "jpg");


            try {
                // The file at imagePath is sent under the part name "byte[]", and _maxSize is
                // passed to addImagePart as it is.
                String paramsName = "byte[]";
                int _maxSize = 600;
                multipart.addImagePart(paramsName, imagePath, _maxSize);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

            try {
                result = multipart.finishingUploadImage();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                String tmpStr = e.getMessage();
                // Keeps the text between "(position:TEXT " and "in java.io.In"; the +15 skips that
                // 15-character marker. If the marker is missing, indexOf gives -1, startIndex
                // becomes 14, and the check falls back to the whole message. For example,
                // "...(position:TEXT abc in java.io.In..." yields "false" + break + "abc ", with
                // the trailing space kept.
                int startIndex = tmpStr.indexOf("(position:TEXT ") + 15;
                int endIndex = tmpStr.indexOf("in java.io.In");
                if (startIndex >= 15 && endIndex >= startIndex) {
                    result = "false" + PhotoUploaderEnum.CONNECT_RESULT_BREAK + tmpStr.substring(startIndex, endIndex);
                } else {
                    result = "false" + PhotoUploaderEnum.CONNECT_RESULT_BREAK + tmpStr;
                }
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
                    // the first message text completes the result
                    if (currentENTITY.equals(ENTITY.MESSAGE)) {
                        String strText = parser.getText();
                        // If no success value came first, the result starts with "null".
                        String resultStr = responseStr + PhotoUploaderEnum.CONNECT_RESULT_BREAK + strText;
                        xml.close();
                        return resultStr;
                    }
                    break; // end of TEXT
                case XmlPullParser.END_TAG:
                    String tag = parser.getName();
                    currentENTITY = ENTITY.NULL;
                    break; // end of END_TAG

            } // end of switch

            eventType = parser.next();
        } // end of while

        xml.close();

        return null;

    }

    /**
     * Static nested, so the static uploadImage can create it without an outer instance.
     */
    public static class UploadImageMultipartUtility extends MultipartUtility {
        public UploadImageMultipartUtility(String requestURL) throws IOException {
            super(requestURL);
        }

        /**
         * Writes the closing boundary and closes the writer, which must happen after every field
         * and the image part are added. Parsing finishes before disconnect runs in finally.
         */
        public String finishingUploadImage() throws IOException, XmlPullParserException {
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
