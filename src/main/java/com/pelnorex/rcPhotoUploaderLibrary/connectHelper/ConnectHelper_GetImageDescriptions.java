/*
 * Posts the token as a multipart form and fills the caller's list with the image categories, each
 * with its descriptions, parsed from the XML reply. The list is filled in place, and the boolean
 * says whether the reply was read and not refused. Network errors and non-200 replies are printed
 * and come back as false.
 */
package com.pelnorex.rcPhotoUploaderLibrary.connectHelper;

import android.util.Log;

import com.pelnorex.rcPhotoUploaderLibrary.rcObjects.ImageCategoryObject;
import com.pelnorex.rcPhotoUploaderLibrary.rcObjects.ImageDescriptionObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Reads the image categories and their descriptions:
 * &lt;response success="true"&gt;&lt;category&gt;&lt;reftype/&gt;&lt;name/&gt;&lt;cname/&gt;
 * &lt;description&gt;&lt;name/&gt;&lt;cname/&gt;&lt;/description&gt;...&lt;/category&gt;...&lt;/response&gt;
 */
public class ConnectHelper_GetImageDescriptions {

    public ConnectHelper_GetImageDescriptions() {
    }

    /**
     * Parse errors also give false; after such an error, the list may still hold the categories
     * read before it.
     */
    public boolean GetImageDescriptions(String token, ArrayList<ImageCategoryObject> imageDescriptions) throws IOException {
        String reqUrl = "http://apps.photouploader.example:2502/ImageDescription.ashx";
        Log.d("runtime", "GetImageDescriptions : " + reqUrl);
        boolean result = false;

        try {
            GetImageDescriptionsMultipartUtility multipart = new GetImageDescriptionsMultipartUtility(reqUrl);
            multipart.addFormField("token", token);

            try {
                result = multipart.finishingGetImageDescriptions(imageDescriptions);
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                result = false;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    private static boolean receiveXML(URLConnection conn, ArrayList<ImageCategoryObject> imageDescriptions)
            throws IOException, XmlPullParserException {
        // Cleared only once an HTTP 200 reply arrives; on earlier failures, the caller's list
        // keeps its old contents.
        imageDescriptions.clear();
        InputStream xml = conn.getInputStream();
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(xml, "utf-8");

        ENTITY currentENTITY = ENTITY.NULL;
        ImageCategoryObject category = null;
        ImageDescriptionObject description = null;

        int eventType = parser.next();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    currentENTITY = ENTITY.NULL;
                    for (ENTITY entity : ENTITY.values()) {
                        if (parser.getName().equals(entity.getValue())) {
                            currentENTITY = entity;
                            break;
                        }
                    }
                    if (currentENTITY == ENTITY.RESPONSE) {
                        // Only the literal "false" stops parsing; a missing success attribute is
                        // read as success.
                        if ("false".equals(parser.getAttributeValue(null, "success"))) {
                            xml.close();
                            return false;
                        }
                    } else if (currentENTITY == ENTITY.CATEGORY) {
                        // Each category start tag begins a new object, which joins the list only
                        // at its end tag.
                        category = new ImageCategoryObject();
                    } else if (currentENTITY == ENTITY.DESCRIPTION) {
                        description = new ImageDescriptionObject();
                    }
                    break;
                case XmlPullParser.TEXT:
                    String text = parser.getText().trim();
                    // Whitespace between tags and text outside any category are skipped.
                    if (text.length() == 0 || category == null)
                        break;
                    // name and cname belong to the open description, otherwise to the category
                    if (currentENTITY == ENTITY.REFTYPE) {
                        category.setRefType(text);
                    } else if (currentENTITY == ENTITY.NAME) {
                        if (description != null) description.setName(text);
                        else category.setName(text);
                    } else if (currentENTITY == ENTITY.CNAME) {
                        if (description != null) description.setCName(text);
                        else category.setCName(text);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // Reset on every end tag, so text after a closing tag is not attributed to
                    // that tag.
                    currentENTITY = ENTITY.NULL;
                    if (parser.getName().equals(ENTITY.DESCRIPTION.getValue())) {
                        // The description joins its category when it closes; clearing it
                        // afterwards lets a later name or cname go to the category again.
                        if (category != null && description != null)
                            category.addImageDescription(description);
                        description = null;
                    } else if (parser.getName().equals(ENTITY.CATEGORY.getValue())) {
                        // A category whose end tag never comes before the document ends is not
                        // added.
                        if (category != null)
                            imageDescriptions.add(category);
                        category = null;
                    }
                    break;
            }
            eventType = parser.next();
        }

        xml.close();
        // Also true when the reply held no categories, which leaves the list empty.
        return true;
    }

    public static class GetImageDescriptionsMultipartUtility extends MultipartUtility {
        public GetImageDescriptionsMultipartUtility(String requestURL) throws IOException {
            super(requestURL);
        }

        public boolean finishingGetImageDescriptions(ArrayList<ImageCategoryObject> imageDescriptions)
                throws IOException, XmlPullParserException {
            writer.append("--" + _httpBoundry + "--").append("\r\n");
            writer.close();

            // Disconnects in finally: on success, on a non-200 status and on parse errors alike.
            try {
                int status = httpConn.getResponseCode();
                if (status == HttpURLConnection.HTTP_OK) {
                    boolean result = receiveXML(httpConn, imageDescriptions);
                    return result;
                } else {
                    // This IOException is caught in GetImageDescriptions, which then returns
                    // false.
                    throw new IOException("Server returned non-OK status: " + status);
                }
            } finally {
                httpConn.disconnect();
            }
        }
    }

    /**
     * Tag names the parser recognises; NULL marks any other tag, and its text is ignored.
     */
    private enum ENTITY {
        RESPONSE("response"),
        CATEGORY("category"),
        DESCRIPTION("description"),
        REFTYPE("reftype"),
        NAME("name"),
        CNAME("cname"),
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
