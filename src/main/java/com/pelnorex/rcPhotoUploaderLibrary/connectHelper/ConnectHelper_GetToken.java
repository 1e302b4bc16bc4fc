/*
 * Logs in with staff credentials and device details and returns a string built from the server's
 * XML reply. GetToken posts nine multipart form fields through GetTokenMultipartUtility.
 * finishingGetToken ends the body, checks for HTTP 200 and passes the connection to receiveXML.
 * receiveXML keeps the response element's success attribute and returns it joined by
 * PhotoUploaderEnum.CONNECT_RESULT_BREAK to the first token or message text.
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

public class ConnectHelper_GetToken {

    /**
     * Static, so every instance shares them; the constructor resets both to 3000 ms.
     */
    private static int _httpConnectTimeOut = 3000;
    private static int _httpReadTimeOut = 3000;

    public ConnectHelper_GetToken() {
        _httpConnectTimeOut = 3000;
        _httpReadTimeOut = 3000;
    }

    /**
     * A normal reply returns success + break + text. An IOException, including a non-200 status,
     * returns null, as does a reply with no token or message text. Unparsable XML returns "false"
     * + break + the exception message.
     */
    public static String GetToken(String staffNo, String password,
                                  String deviceID, String manufacturer, String os, String osVersion,
                                  String model, String applicationVersion, String macAddress) throws IOException {
        {
            String query = String
                    .format("staffNo=%s&password=%s&deviceID=%s&manufacturer=%s&os=%s&osVersion=%s&model=%s&ApplicationVersion=%s&macaddress=%s",
                            staffNo, password, deviceID, manufacturer, os,
                            osVersion, model, applicationVersion, macAddress);
            String reqUrl = String.format("http://apps.photouploader.example:2502/Login.ashx", "");
            Log.d("runtime", "GetToken : " + reqUrl);
            String result = null;

            try {
                GetTokenMultipartUtility multipart = new GetTokenMultipartUtility(reqUrl);
                multipart.addFormField("staffNo", staffNo);
                multipart.addFormField("password", password);
                multipart.addFormField("deviceID", deviceID);
                multipart.addFormField("manufacturer", manufacturer);
                multipart.addFormField("os", os);
                multipart.addFormField("osVersion", osVersion);
                multipart.addFormField("model", model);
                multipart.addFormField("ApplicationVersion", applicationVersion);
                multipart.addFormField("macaddress", macAddress);

                try {
                    result = multipart.finishingGetToken();
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                    String tmpStr = e.getMessage();
                    // A parse failure with message m gives "false" + CONNECT_RESULT_BREAK + m, the
                    // same shape as a normal result.
                    result = "false" + PhotoUploaderEnum.CONNECT_RESULT_BREAK + tmpStr;
                }

            } catch (IOException ex) {
                ex.printStackTrace();
                result = null;
            }

            return result;
        }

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

                    // success is read only when the attribute exists, so a response without it
                    // leaves responseStr as it was.
                    if (currentENTITY == ENTITY.RESPONSE
                            && parser.getAttributeValue(null, "success") != null) {
                        responseStr = parser.getAttributeValue(null, "success");
                    }
                    break; // end of START_TAG
                case XmlPullParser.TEXT:
                    // the first token or message text completes the result
                    if (currentENTITY == ENTITY.TOKEN || currentENTITY == ENTITY.MESSAGE) {
                        String strText = parser.getText();
                        // For example, success="true" followed by token text abc gives "true" +
                        // break + "abc". If no success value came first, the string begins with
                        // "null", because Java concatenates a null reference that way.
                        String resultStr = responseStr + PhotoUploaderEnum.CONNECT_RESULT_BREAK + strText;
                        xml.close();
                        return resultStr;
                    }
                    break; // end of TEXT
                case XmlPullParser.END_TAG:
                    break; // end of END_TAG
            } // end of switch
            eventType = parser.next();
        } // end of while

        xml.close();
        // Reached when the document ends with no token or message text.
        return null;
    }

    private enum ENTITY {
        /**
         * ISMANAGER is matched, but its text is never read.
         */
        TOKEN("token"), MESSAGE("message"), ISMANAGER("ismanager"), RESPONSE(
                "response"), NULL("null");

        String _value;

        private ENTITY(String value) {
            _value = value;
        }

        String getValue() {
            return _value;
        }
    }

    /**
     * Static nested, so the static GetToken can create it without an outer instance.
     */
    public static class GetTokenMultipartUtility extends MultipartUtility {

        public GetTokenMultipartUtility(String requestURL) throws IOException {
            super(requestURL);
        }

        /**
         * Writes the closing boundary and closes the writer, then checks the status. Parsing
         * finishes before disconnect runs in finally.
         */
        public String finishingGetToken() throws IOException, XmlPullParserException {
            writer.append("--" + _httpBoundry + "--").append("\r\n");
            writer.close();

            // checks server's status code first
            try {
                int status = httpConn.getResponseCode();
                if (status == HttpURLConnection.HTTP_OK) {
                    String result = receiveXML(httpConn);
                    return result;
                } else {
                    throw new IOException("Server returned non-OK status: " + status);
                }
            } finally {
                httpConn.disconnect();
            }
        }
    }
}
