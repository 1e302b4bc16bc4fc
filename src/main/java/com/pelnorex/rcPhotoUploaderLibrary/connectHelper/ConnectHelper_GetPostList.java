/*
 * Fetches the posts of one type from the server and fills a list the caller supplies. GetPostList
 * sends the token and type as multipart form fields through an inner MultipartUtility subclass.
 * finishingGetPostList ends the request body, requires HTTP 200 and hands the connection to
 * receiveXML. receiveXML walks the XML with a pull parser, tracking the current tag through the
 * ENTITY enum and the most recent group tag. It creates a PostObject at each post start tag and
 * adds it to the list at the matching end tag, while setMsgData copies each field tag's text onto
 * the matching PostObject setter.
 */
package com.pelnorex.rcPhotoUploaderLibrary.connectHelper;

import android.util.Log;

import com.pelnorex.rcPhotoUploaderLibrary.rcObjects.PostObject;
import com.pelnorex.rcPhotoUploaderLibrary.rcObjects.PostTypeEnum;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ConnectHelper_GetPostList {

    /**
     * Static, so every instance shares them; the constructor resets both to 3000 ms.
     */
    private static int _httpConnectTimeOut = 3000;
    private static int _httpReadTimeOut = 3000;

    public ConnectHelper_GetPostList() {
        _httpConnectTimeOut = 3000;
        _httpReadTimeOut = 3000;
    }

    /**
     * Returns true only when the server answered 200 and the whole reply parsed with no failure
     * and no success="false" response. A non-200 status (raised as IOException by
     * finishingGetPostList), a network error or a parse error is printed and gives false. postList
     * is filled in place.
     */
    public boolean GetPostList(String token, PostTypeEnum type, ArrayList<PostObject> postList) throws IOException {


        /**
         * token 		Token, can get form login.ashx (required)
         * type 		[ active|expired|inactive|waiting ] Type of post to get (required)
         */
        String query = String.format("&token=%s&type=%s", token, type);
        // The format string has no specifiers, so the extra argument is ignored and the literal
        // URL is used.
        String reqUrl = String.format("http://apps.photouploader.example:2502/PostList.ashx", "");
        Log.d("runtime", "PostImage : " + reqUrl);
        boolean result = false;
        try {
            // Form fields must be added before finishingGetPostList, which writes the closing
            // boundary and closes the writer.
            GetPostListMultipartUtility multipart = new GetPostListMultipartUtility(reqUrl);
            multipart.addFormField("token", token);
            multipart.addFormField("type", type.toString());

            try {
                result = multipart.finishingGetPostList(postList);
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                result = false;
                e.getMessage();
            }

        } catch (IOException ex) {
            ex.printStackTrace();

        }
        return result;

    }

    /**
     * Clears postList first, so earlier contents are lost even when false is returned, and posts
     * closed before a failure stay in the list. Returns false on a success="false" response or on
     * any exception inside the loop, which is logged. Returns true once the document ends.
     */
    private static boolean receiveXML(URLConnection conn,

                                      ArrayList<PostObject> postList) throws IOException,

            XmlPullParserException {
        postList.clear();
        InputStream xml = conn.getInputStream();
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser parser = factory.newPullParser();

        parser.setInput(xml, "utf-8"); // parse the XML
        // currentENTITY is the field whose text is being read, or NULL for an unknown tag. temp
        // remembers the last group tag, such as activepost, and labels each post that follows it.
        ENTITY currentENTITY = ENTITY.NULL;
        ENTITY temp = null;
        int eventType = parser.next();

        PostObject post = null;

        try {
            while (eventType != XmlPullParser.END_DOCUMENT) {

                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String entityName = parser.getName();

                        // Matches the tag name against each ENTITY value in turn; an unknown tag
                        // stays NULL, so its text is skipped.
                        currentENTITY = ENTITY.NULL;
                        for (ENTITY entity : ENTITY.values()) {
                            if (entityName.equals(entity.getValue())) {
                                currentENTITY = entity;
                                break;
                            }
                        }
                        if (currentENTITY == ENTITY.RESPONSE) {
                            String response = parser.getAttributeValue(null, "success");

                            // A success value of "false" stops parsing at once; the stream is
                            // closed and nothing more is added.
                            if (response.equals("false")) {
                                xml.close();
                                return false;
                            }
                        } else if (currentENTITY == ENTITY.ACTIVEPOST
                                || currentENTITY == ENTITY.EXPIREDPOST
                                || currentENTITY == ENTITY.INACTIVEOIST
                                || currentENTITY == ENTITY.WAITINGPOST
                                || currentENTITY == ENTITY.MGRAPPROVED
                                || currentENTITY == ENTITY.MGRWAITING) {
                            // A group tag is kept in temp and cleared from currentENTITY, so the
                            // whitespace that follows it is not read as a field.
                            temp = currentENTITY;
                            currentENTITY = ENTITY.NULL;
                        } else if (currentENTITY == ENTITY.POST) {
                            // Each post start tag gets a new PostObject whose post type comes from
                            // temp. The tag name is passed only because setMsgData ignores blank
                            // values. For mgrapproved and mgrwaiting, setMsgData has no case, so
                            // no post type is set.
                            post = new PostObject();
                            setMsgData(post, temp, temp.getValue());
                            currentENTITY = ENTITY.NULL;
                        }
                        break; // end of START_TAG
                    case XmlPullParser.TEXT:
                        String strText = parser.getText();

                        // currentENTITY is not reset at end tags, so whitespace between fields
                        // still carries the last field's entity; setMsgData drops that text
                        // because it is blank.
                        if (currentENTITY != ENTITY.NULL) {
                            setMsgData(post, currentENTITY, strText);
                        }
                        break; // end of TEXT
                    case XmlPullParser.END_TAG:
                        String tag = parser.getName();

                        // The post is added once per closing post tag, after all its fields have
                        // been set.
                        if (tag.equals(ENTITY.POST.getValue())) {
                            postList.add(post);
                        }
                        break; // end of END_TAG

                } // end of switch

                eventType = parser.next();

            } // end of while

            xml.close();

        } catch (Exception e) {
            Log.d("getPostListConnect", "getPostListConnect Exception: " + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Non-static inner class, so it is created from an outer instance, as GetPostList does.
     * writer, _httpBoundry and httpConn are inherited from MultipartUtility.
     */
    public class GetPostListMultipartUtility extends MultipartUtility {

        public GetPostListMultipartUtility(String requestURL) throws IOException {
            super(requestURL);
        }

        /**
         * Writes "--" + boundary + "--" and closes the writer to end the body, then reads the
         * status. A 200 goes to receiveXML; any other status throws IOException. disconnect runs
         * in finally, after parsing has read the stream.
         */
        public boolean finishingGetPostList(ArrayList<PostObject> postList) throws IOException, XmlPullParserException {
            writer.append("--" + _httpBoundry + "--").append("\r\n");
            writer.close();

            // checks server's status code first
            try {
                int status = httpConn.getResponseCode();
                if (status == HttpURLConnection.HTTP_OK) {

                    boolean tempResp = receiveXML(httpConn, postList);
                    return tempResp;
                } else {
                    throw new IOException("Server returned non-OK status: " + status);
                }
            } finally {
                httpConn.disconnect();
            }
        }
    }

    /**
     * Null, empty or whitespace-only values leave the field untouched. Numeric fields go through
     * Double.valueOf or Double.parseDouble; an unparsable number such as "12,5" throws, is logged,
     * and leaves that field unset. Group entities set the post type and ignore the value.
     */
    public static void setMsgData(PostObject n, ENTITY entity, String value) {
        if (value == null || value.equals("") || value.trim().replaceAll("\n", "").length() <= 0) {
            return;
        }

        try {
            switch (entity) {
                case POSTID:
                    n.setPostid(value);
                    break;
                case E_ESTATE:
                    n.setE_estate(value);
                    break;
                case E_PHASE:
                    n.setE_phase(value);
                    break;
                case E_PROPERTY:
                    n.setE_property(value);
                    break;
                case C_ESTATE:
                    n.setC_estate(value);
                    break;
                case C_PHASE:
                    n.setC_phase(value);
                    break;
                case C_PROPERTY:
                    n.setC_property(value);
                    break;
                case NAME:
                    n.setName(value);
                    break;
                case ADDRESS1:
                    n.setAddress1(value);
                    break;
                case ADDRESS2:
                    n.setAddress2(value);
                    break;
                case CNAME:
                    n.setCName(value);
                    break;
                case CADDRESS1:
                    n.setCAddress1(value);
                    break;
                case CADDRESS2:
                    n.setCAddress2(value);
                    break;
                case YAXIS:
                    n.setYAxis(value);
                    break;
                case XAXIS:
                    n.setXAxis(value);
                    break;
                case SIZE:
                    n.setSize(Double.valueOf(value));
                    break;
                case NSIZE:
                    n.setNSize(Double.valueOf(value));
                    break;
                case PRICE:
                    n.setPrice(Double.valueOf(value));
                    break;
                case RENTAL:
                    n.setRental(Double.valueOf(value));
                    break;
                case TYPE:
                    n.setType(value);
                    break;
                case EXPIRYDATE:
                    n.setExpiryDate(value);
                    break;
                case HOMEOWNERSHIP:
                    n.setHomeownership(value);
                    break;
                case HOMEOWNERSHIPPRICE:
                    n.sethomeownershipprice(Double.parseDouble(value));
                    break;

                case ACTIVEPOST:
                    n.setPostType(PostTypeEnum.ACTIVE);
                    break;
                case EXPIREDPOST:
                    n.setPostType(PostTypeEnum.EXPIRED);
                    break;
                case INACTIVEOIST:
                    n.setPostType(PostTypeEnum.INACTIVE);
                    break;
                case WAITINGPOST:
                    n.setPostType(PostTypeEnum.WAITING);
                    break;
                case POST:
                case RESPONSE:
                case NULL:
                default:
                    break;
            }
        } catch (Exception e) {
            Log.d("getPostListConnect", "getPostListConnect setMsgData Exception: " + e.getMessage());
        }
    }

    /**
     * Maps XML tag names to PostObject fields. NULL stands for any tag that is not listed, and the
     * posid tag maps to POSTID.
     */
    private enum ENTITY {
        RESPONSE("response"),
        ACTIVEPOST("activepost"),
        EXPIREDPOST("expiredpost"),
        INACTIVEOIST("inactivepost"),
        WAITINGPOST("waitingpost"),
        MGRWAITING("mgrwaiting"),
        MGRAPPROVED("mgrapproved"),
        POST("post"),
        POSTID("posid"),
        E_ESTATE("e_estate"),
        E_PHASE("e_phase"),
        E_PROPERTY("e_property"),
        C_ESTATE("c_estate"),
        C_PHASE("c_phase"),
        C_PROPERTY("c_property"),
        NAME("name"),
        ADDRESS1("address1"),
        ADDRESS2("address2"),
        CNAME("cname"),
        CADDRESS1("caddress1"),
        CADDRESS2("caddress2"),
        YAXIS("yaxis"),
        XAXIS("xaxis"),
        SIZE("size"),
        NSIZE("nsize"),
        TYPE("type"),
        EXPIRYDATE("expirydate"),
        PRICE("price"),
        RENTAL("rental"),
        HOMEOWNERSHIP("homeownership"),
        HOMEOWNERSHIPPRICE("homeownershipprice"),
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
