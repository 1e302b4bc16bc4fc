/*
 * Sends a post's expiry date, prices and active flag to the server as a GET query and returns the
 * reply as a string. UpdatePostDetail builds the URL, opens a URLConnection with the two timeouts
 * and hands it to receiveXML. receiveXML returns the response success attribute joined by
 * PhotoUploaderEnum.CONNECT_RESULT_BREAK to the first message text.
 */
package com.pelnorex.rcPhotoUploaderLibrary.connectHelper;

import com.pelnorex.rcPhotoUploaderLibrary.PhotoUploaderEnum;
import com.pelnorex.rcPhotoUploaderLibrary.rcObjects.PostObject;
import com.pelnorex.rcPhotoUploaderLibrary.rcObjects.PostTypeEnum;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ConnectHelper_UpdatePostDetail {
    /**
     * Both are 3000 ms and are applied as the connect and read timeouts in UpdatePostDetail.
     */
    private static int _httpConnectTimeOut = 3000;
    private static int _httpReadTimeOut = 3000;

    /**
     * Returns null on any exception, whose message is printed to standard error. It also returns
     * null when the reply has no message text.
     */
    public static String UpdatePostDetail(String token, PostObject post) {
        String type = null;
        // isactive is "0" for INACTIVE and "1" for ACTIVE; any other type leaves type null, which
        // %s writes as "null".
        if (post.getPostType() == PostTypeEnum.INACTIVE) {
            type = "0";
        } else {
            if (post.getPostType() == PostTypeEnum.ACTIVE) {
                type = "1";
            }
        }

        // Prices use the pattern #.##, which keeps at most two decimals and drops trailing zeros.
        // So 1250.0 becomes "1250" and 3.456 becomes "3.46".
        String url_string = "http://apps.photouploader.example:2502/PostUpdate.ashx?"
                + String.format("token=%s&posid=%s&expirydate=%s&price=%s&rental=%s&homeOwnerShipPrice=%s&isactive=%s",
                token, post.getPostid(), post.getExpiryDate(), new DecimalFormat("#.##").format(post.getPrice()), new DecimalFormat("#.##").format(post.getRental()), new DecimalFormat("#.##").format(post.gethomeownershipprice()), type);


        URL url = null;
        String returnString = null;
        URLConnection conn = null;

        try {

            url = new URL(url_string);
            conn = url.openConnection();
            conn.setConnectTimeout(_httpConnectTimeOut);
            conn.setReadTimeout(_httpReadTimeOut);
            returnString = receiveXML(conn);
            return returnString;
        } catch (Exception e) {

            System.err.println(e.getMessage());
            return null;
        }

    }

    /**
     * The finally block closes the stream on every exit, including exceptions from the parser.
     */
    private static String receiveXML(URLConnection conn) throws IOException, XmlPullParserException {

        InputStream xml = conn.getInputStream();
        try {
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
                        responseStr = parser.getAttributeValue(null, "success");
                        // Falls back to the first attribute when success is absent.
                        if (responseStr == null && parser.getAttributeCount() > 0) {
                            responseStr = parser.getAttributeValue(0);
                        }
                    }
                    break; // end of START_TAG
                case XmlPullParser.TEXT:
                    // the first message text completes the result
                    if (currentENTITY.equals(ENTITY.MESSAGE)) {
                        String strText = parser.getText();
                        // For example, success="true" with message text saved gives "true" + break
                        // + "saved". If no success value came first, the result starts with
                        // "null".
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
        } finally {
            xml.close();
        }

    }

    private enum ENTITY {
        MESSAGE("message"),
        RESPONSE("response"),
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
