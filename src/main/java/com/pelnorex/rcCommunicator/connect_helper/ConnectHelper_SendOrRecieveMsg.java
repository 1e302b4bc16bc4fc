/*
 * Talks to a remote message service over plain URL connections, sharing one pair of static
 * timeouts. The query-string requests build a key=value string, encrypt it with encode and append
 * it as the single data parameter of a service URL. Their XML replies go through a pull parser.
 * receiveXML turns MessageObj elements into objects through the ENTITY tag table and setMsgData,
 * or returns the value of a boolean element, while sendXML returns the first non-empty text node.
 * uploadImage instead posts a re-encoded JPEG as multipart form data and shows percentage progress
 * in a notification. Failures are logged and reported through return values and, for some methods,
 * a caller-supplied error array.
 */
package com.pelnorex.rcCommunicator.connect_helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.pelnorex.rcCommunicator.Helper.BitmapHelper;
import com.pelnorex.rcCommunicator.R;
import com.pelnorex.rcCommunicator.RcEnum;
import com.pelnorex.rcCommunicator.encryption.Decryption;
import com.pelnorex.rcCommunicator.encryption.Encryption;
import com.pelnorex.rcCommunicator.main.MainApplication;
import com.pelnorex.rcCommunicator.rc_object.MessageObj;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ConnectHelper_SendOrRecieveMsg {
	/**
	 * Connect and read timeouts in milliseconds used by every request. They are static, so the
	 * constructor resets them for all callers, and uploadImage adds 2000 to each.
	 */
	private static int _httpConnectTimeOut = 10000;
	private static int _httpReadTimeOut = 10000;

	/**
	 * No instance state exists; constructing an object only sets the shared static timeouts back
	 * to 10000 ms.
	 */
	public ConnectHelper_SendOrRecieveMsg() {
		_httpConnectTimeOut = 10000;
		_httpReadTimeOut = 10000;
	}

	/**
	 * Walks the parser events once. A start tag named MessageObj begins a new object of type 1,
	 * and every start tag sets currentEntity to the ENTITY whose value equals the tag name, or
	 * NULL. Text is handed to setMsgData for that entity. Closing a MessageObj adds the object to
	 * arr if its decrypted content is non-empty and has no U+FFFD; otherwise it counts a failure.
	 * Closing ArrayOfMessageObj returns true, and reaching the end without it returns false.
	 */
	private static boolean receiveXML(URLConnection conn,
			ArrayList<MessageObj> arr) throws IOException,
			XmlPullParserException {
		InputStream in = conn.getInputStream();
		try {
		XmlPullParser parser = XmlPullParserFactory.newInstance()
				.newPullParser();
		parser.setInput(in, "utf-8");
		int eventType = parser.next();
		MessageObj tmp_messageObj = null;
		ConnectHelper_SendOrRecieveMsg.ENTITY currentEntity = null;
		int success = 0;
		int fail = 0;
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				String name = parser.getName();
				if (name.equals("MessageObj")) {
					tmp_messageObj = new MessageObj();
					tmp_messageObj.setType((short) 1);
				}
				// Reset before the lookup, so text inside a tag with no ENTITY match is routed to
				// NULL, which setMsgData ignores.
				currentEntity = ENTITY.NULL;
				for (ConnectHelper_SendOrRecieveMsg.ENTITY found_entitiy : ENTITY
						.values())
					if (name.equals(found_entitiy.getValue())) {
						currentEntity = found_entitiy;
						break;
					}
				break;
			case XmlPullParser.END_TAG:
				String endTagName = parser.getName();
				// Text after a closing tag, such as whitespace between elements, therefore also
				// falls to NULL and is ignored.
				currentEntity = ENTITY.NULL;
				if (endTagName.equals("MessageObj")) {
					// a replacement character means the content did not decrypt cleanly
					if (tmp_messageObj.getContent() == null
							|| tmp_messageObj.getContent().length() == 0
							|| tmp_messageObj.getContent().contains("\ufffd")) {
						fail++;
						Log.d("receiveXML", " decrypt fail or contains \ufffd ");
					} else
					{
						success++;
						arr.add(tmp_messageObj);
					}

				} else if (endTagName.equals("ArrayOfMessageObj")) {
					// Objects already added to arr stay there whichever value is returned.
					in.close();
					Log.d("receiveXML", " decrpytionFailCount/successCount : "
							+ fail + "/" + success);
					return true;
				}
				break;
			case XmlPullParser.TEXT:
				String text = parser.getText();
				
				// A boolean element ends parsing at its text: exactly "true" gives true, and any
				// other text, for example "True" or " true", gives false, because equals is exact
				// and case-sensitive.
				if (currentEntity == ENTITY.BOOEALN) {
					in.close();
					if (text.equals("true"))
						return true;
					return false;
				}

				setMsgData(tmp_messageObj, currentEntity, text);

				break;
			}
			eventType = parser.next();
		}
		in.close();
		Log.d("receiveXML", " decrpytionFailCount/successCount : " + fail + "/"
				+ success);
		return false;
		} finally {
			in.close();
		}
	}

	/**
	 * Ignores tags and returns the first text event that is non-null and non-empty, e.g. "42" from
	 * <long>42</long>, or null if the document has none.
	 */
	private static String sendXML(URLConnection conn, MessageObj tmp_msg)
			throws IOException, XmlPullParserException {
		InputStream in = conn.getInputStream();
		try {
		XmlPullParser parser = XmlPullParserFactory.newInstance()
				.newPullParser();
		parser.setInput(in, "utf-8");
		int eventType = parser.next();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				break;
			case XmlPullParser.END_TAG:
				break;
			case XmlPullParser.TEXT:
				String text = parser.getText();
				if (text != null && !text.equals("")) {
					in.close();
					return text;
				}
			}
			eventType = parser.next();
		}
		in.close();
		return null;
		} finally {
			in.close();
		}
	}

	/**
	 * Sends one message and returns the id from the reply, or -1. On success error[2] is cleared;
	 * on every failure path error[1] is set to a message, including the exception text when one
	 * was caught.
	 */
	public static Long sendMsg(String msgId, String tmp_sender_id,
			String tmp_receiver_id, String tmp_visible_msg_content,
			int tmp_msg_type, String[] error) {
		String data = String
				.format("id=%s&content=%s&receiver=%s&sender=%s&type=%d",
						msgId, tmp_visible_msg_content, tmp_receiver_id,
						tmp_sender_id, tmp_msg_type);
		// -1 is the failure value returned on every error path.
		Long rev = (long) (-1);
		String url = String.format(
				"http://apps.msgsvc.example:1800/rccRest/Message?data=%s", encode(data));
		try {
			URLConnection conn = new URL(url).openConnection();
			conn.setConnectTimeout(_httpConnectTimeOut);
			conn.setReadTimeout(_httpReadTimeOut);
			String revID = sendXML(conn, null);
			// Long.valueOf throws on a null or non-numeric reply, which sends control to the catch
			// with rev still -1; a parsed negative id falls through to the failure path below the
			// try.
			rev = Long.valueOf(revID);
			if (rev >= 0) {
				Log.d("Connect", " Message id " + msgId + " content  \""
						+ tmp_visible_msg_content + "\" is sent sucessfully");
				error[2] = null;
				return rev;
			}

		} catch (Exception e) {
			error[1] = "Message  is failed to be sent and caught. \n"
					+ e.getMessage();
			Log.d("Connect", " Message is failed to be sent : id "
					+ msgId + "  " + e.getMessage());
			return rev;
		}
		error[1] = "Message  is failed to be sent. ";
		Log.d("Connect", " Message is failed to be sent: id " + msgId);
		return rev;
	}
	/**
	 * Sends the same encrypted query as sendMsg but judges the reply with receiveXML, which
	 * returns the value of its boolean element. The success log is written before the reply is
	 * read.
	 */
	public static boolean sendMsgOnOldService(String msgId, String tmp_sender_id,
			String tmp_receiver_id, String tmp_visible_msg_content,
			int tmp_msg_type) {
		String data = String
				.format("id=%s&content=%s&receiver=%s&sender=%s&type=%d",
						msgId, tmp_visible_msg_content, tmp_receiver_id,
						tmp_sender_id, tmp_msg_type);

		String url = String.format(
				"http://apps.msgsvc.example:1800/rccRest/Message?data=%s", encode(data));
			try {
				URLConnection conn = new URL(url).openConnection();
				conn.setConnectTimeout(_httpConnectTimeOut);
				conn.setReadTimeout(_httpReadTimeOut);
				Log.d("Connect", " Message id " + msgId + " content  \""
						+ tmp_visible_msg_content + "\" is sent sucessfully");
				return receiveXML(conn, null);

			} catch (Exception e) {
				Log.d("Connect", " Message is failed to be sent: id "
						+ msgId);
			}
		
		return false;
	}

	/**
	 * Chooses the endpoint by groupId. A null or empty value fetches all notifying messages since
	 * lastRetrival; any other value fetches that group's messages and does not use lastRetrival.
	 * Any exception escaping either helper ends as false.
	 */
	public static boolean receiveMsg(String userId, String deviceId,
			String groupId, String lastRetrival, ArrayList<MessageObj> arr) {

		try {
			if (null == groupId || groupId.equals(""))
				return receiveAllNotifyingMsg(userId, deviceId,
						lastRetrival, arr);
			else
				return receiveMsgByGroupID(userId, deviceId, groupId, arr);
		} catch (Exception e) {

		}
		return false;
	}
	
	/**
	 * Sends the username, password and device id and returns true only when the raw reply, with
	 * its lines joined without separators, contains ">true<", as in <boolean>true</boolean>.
	 * Unlike the other requests, it reads the body as text rather than through the pull parser.
	 */
	public static boolean updateDeviceId(String username, String password, String deviceId)
	{
		String data = String
				.format("un=%s&pw=%s&udid=%s",
						username, password, deviceId);

		String url = String.format(
				"http://apps.msgsvc.example:1800/rccRest/updateudid?data=%s", encode(data));
		// the query carries the credentials, so only the endpoint is logged
		Log.i("URL", url.substring(0, url.indexOf('?')));
		try {
			URLConnection conn = new URL(url).openConnection();
			conn.setConnectTimeout(_httpConnectTimeOut);
			conn.setReadTimeout(_httpReadTimeOut);
		
			InputStream input =conn.getInputStream() ;
			if(input!=null){
				InputStream is = conn.getInputStream();
				try {
				BufferedReader br = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
				String resultString = null;
				StringBuilder sb = new StringBuilder();
				while ((resultString = br.readLine()) != null)
					sb.append(resultString);
				if(sb.toString().contains(">true<"))
					return true;
				} finally {
					is.close();
				}
			}
		} catch (Exception e) {
			Log.d("runtime", "receiveAllNotifyingMsg fail : " + e.getMessage());
		}
		Log.d("Connect", " Message is failed to be received");
		return false;
	}

	/**
	 * Requests messages for a user and device since lastRetrival. The query also carries the
	 * current time in whole seconds, so 123456789 ms becomes "123456". Parsed messages are
	 * appended to arr as they are read, so entries added before a false return can remain in it.
	 */
	public static boolean receiveAllNotifyingMsg(String userId,
			String deviceId, String lastRetrival, ArrayList<MessageObj> arr) {
		String data = String.format("id=%s&udid=%s&timestamp=%s&lastretrival=%s", userId, deviceId,
				Long.toString((new Date()).getTime() / 1000),
				lastRetrival);

		String url = String.format(
				"http://apps.msgsvc.example:1800/rccRest/mymessage?data=%s", encode(data));
		Log.i("URL",url);
		try {
			URLConnection conn = new URL(url).openConnection();
			conn.setConnectTimeout(_httpConnectTimeOut);
			conn.setReadTimeout(_httpReadTimeOut);
			if(receiveXML(conn, arr))
			{
				Log.d("Connect", arr.size()+ " Message is received successfully");
				return true;
			}
		} catch (Exception e) {
			Log.d("runtime", "receiveAllNotifyingMsg fail : " + e.getMessage());
		}
		Log.d("Connect", " Message is failed to be received");
		return false;
	}

	/**
	 * Works like receiveAllNotifyingMsg but keys the request by group id instead of the
	 * last-retrieval marker. Exceptions are swallowed without logging and end as false.
	 */
	public static boolean receiveMsgByGroupID(String userId,
			String deviceId, String id, ArrayList<MessageObj> arr) {

		String data = String.format("id=%s&udid=%s&timestamp=%s&groupID=%s",
				userId, deviceId,
				Long.toString((new Date()).getTime() / 1000), id);

		String url = String.format(
				"http://apps.msgsvc.example:1800/rccRest/mymessageByGroup?data=%s", encode(data));
		Log.i("URL",url);
		try {
			URLConnection conn = new URL(url).openConnection();
			conn.setConnectTimeout(_httpConnectTimeOut);
			conn.setReadTimeout(_httpReadTimeOut);
			if(receiveXML(conn, arr))
			{
				Log.d("Connect", arr.size()+ " Message is received successfully");
				return true;
			}
			
		} catch (Exception e) {
		}
		Log.d("Connect", " Message is failed to be received");

		return false;
	}

	/**
	 * Marks a message as received. The id goes into the URL as given, without the encode step the
	 * other requests apply, and the boolean element of the reply decides the result.
	 */
	public static boolean reportReceivedMsg(String tmp_msg_id) {
		String url = String.format(
				"http://apps.msgsvc.example:1800/rccRest/updateStatus?data=%s", tmp_msg_id);

		try {
			URLConnection conn = new URL(url).openConnection();
			conn.setConnectTimeout(_httpConnectTimeOut);
			conn.setReadTimeout(_httpReadTimeOut);
			if(receiveXML(conn,null))
			{
				Log.d("Connect", " Message Update Status \"" + tmp_msg_id
						+ "\"is sent sucessfully");
				return true;
			}
		} catch (Exception e) {
			Log.d("Connect", " Message status is failed to be update : "+e.getMessage());
		}

		return false;
	}

	/**
	 * Decodes the file into a bitmap, applies BitmapHelper's rotation, re-encodes it in memory as
	 * JPEG at quality 100, and posts those bytes as one multipart part named userfile. The
	 * progress variable records the last stage reached and is embedded in the error[0] text, so a
	 * failure report shows how far the upload got. The method returns true only on HTTP 200. The
	 * finally block closes the output stream and disconnects on every path.
	 */
	public static boolean uploadImage(Context context, String fileUri,
			String file_name, String[] error) {
		int progress = 0;
		int serverResponseCode = 0;
		HttpURLConnection conn = null;
		DataOutputStream dos = null;
		String lineEnd = "\r\n";
		String twoHyphens = "--";
		String boundary = "---------------------------14737809831466499882746641449";
		int bytesRead;
		byte[] buffer;
		int maxBufferSize = 1024;
		File sourceFile;
		try {

			sourceFile = new File(Uri.parse(fileUri).toString());
			if (!sourceFile.exists())
				return false;
			progress = 1;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			buffer = new byte[maxBufferSize];
			ByteArrayInputStream fis;

			Bitmap bitmap = null;
			try {
				bitmap = BitmapHelper.decodeFile(sourceFile);
				// A null decode result is reported to the caller as the image being too small.
				if(bitmap==null)
				{
					error[0] = "Image "
							+ file_name
							+ " is failed to be decoded (Exception was caught!). \n"
							+ " e.getMessage(): "
							+ "Image is too small";
					return false;
				}
			} catch (Exception e) {
				Log.d("Connect", "Can't compress Image");
				error[0] = "Image "
						+ file_name
						+ " is failed to be decoded (Exception was caught!). \n"
						+ " e.getMessage(): " + e.getMessage();
				Log.d("Connect",
						"Image is failed to be decoded (Exception was caught!). \n"
								+ " e.getMessage(): " + e.getMessage());
				return false;

			}
			progress = 2;
			try {
				// A rotation failure is only logged; bitmap keeps the unrotated image because the
				// assignment never completes.
				bitmap = BitmapHelper.rotateBitmap(sourceFile.getAbsolutePath(),
						bitmap, false);
			} catch (Exception e) {
				Log.d("Connect", "image attempt cannot rotate");
			}
			progress = 3;
			// Quality 100 still re-encodes the image, so the uploaded bytes can differ from the
			// file even when the source is already a JPEG.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			fis = new ByteArrayInputStream(baos.toByteArray());
			progress = 4;
			long length = baos.size();

			NotificationManager mNotifyManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			long start = System.currentTimeMillis();
			// The same notification id is reused for every progress update, so each update
			// replaces the previous notification instead of adding one.
			int notificationID = ((MainApplication) context
					.getApplicationContext()).getUploadImageNotificationID();

			progress = 5;
			URL url = new URL("http://apps.msgsvc.example:1800/fileservice/fileservice.aspx");

			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setConnectTimeout(_httpConnectTimeOut + 2000);
			conn.setReadTimeout(_httpReadTimeOut + 2000);

			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");

			conn.setRequestProperty("Content-Type",
					"multipart/form-data;" + " boundary=" + boundary);

			progress = 6;
			dos = new DataOutputStream(conn.getOutputStream());
			// Part header: a leading CRLF, then --boundary, the Content-Disposition line carrying
			// the file name, the Content-Type line and a blank line. The boundary here must match
			// the one in the Content-Type request header.
			dos.write((lineEnd + twoHyphens + boundary + lineEnd
					+ "Content-Disposition: form-data; name=\"userfile\";"
					+ " filename=\"" + file_name + "\"" + lineEnd).getBytes());
			dos.write(("Content-Type: application/octet-stream" + lineEnd + lineEnd)
					.getBytes());

			dos.flush();
			progress = 7;
			int currentPercentage = 0;
			int lastPercentage = 0;
			int totalRead = 0;
			int buffersize = 1024;

			// Copies 1024 bytes at a time and notifies only when the whole-number percentage
			// changes. For 3000 bytes, updates show 34, 68 and 100 percent after 1024, 2048 and
			// 3000 bytes.
			while ((bytesRead = fis.read(buffer, 0, buffersize)) > 0) {
				dos.write(buffer, 0, bytesRead);
				dos.flush();
				totalRead += bytesRead;
				// Guards the division when the encoded image is empty.
				if (length != 0)
					currentPercentage = (int) (((double) totalRead / length) * 100);
				if (lastPercentage != currentPercentage) {
					makeUploadImageNotification(mNotifyManager, context, start,
							currentPercentage, notificationID);
					lastPercentage = currentPercentage;
				}
			}
			progress = 8;
			// The closing --boundary-- must follow the data before the response code is requested,
			// or the server sees an unterminated body.
			dos.write((lineEnd + twoHyphens + boundary + twoHyphens + lineEnd)
					.getBytes());
			dos.flush();
			progress = 9;
			// getResponseCode finishes sending the request and waits for the reply, so a read
			// timeout surfaces here and is caught by the outer handler.
			serverResponseCode = conn.getResponseCode();
			if (serverResponseCode != HttpURLConnection.HTTP_OK) {
				error[0] = "Image "
						+ file_name + " is failed to be uploaded."
						+ "\nCurrent Progress: " + progress
						+ " \n serverResponseCode =" + serverResponseCode;
				Log.d("Connect", "Image is failed to be uploaded");
				return false;
			}
			try {
				// close streams
				baos.close();
				fis.close();
				dos.close();
			} catch (Exception e) {
				error[0] = "Image "
						+ file_name + " is failed to be uploaded."
						+ "\nCurrent Progress: 9" + " \n serverResponseCode ="
						+ serverResponseCode;
				Log.d("Connect", "Image is failed to be uploaded, Close Stream error");
				return false;
			}
			progress = 10;
			try {
				bitmap.recycle();
				if (serverResponseCode != HttpURLConnection.HTTP_OK) {
					progress = 11;
					error[0] = "Image "
							+ file_name
							+ " is failed to be uploaded."
							+ "\nCurrent Progress: "
							+ progress
							+ " \n serverResponseCode =" + serverResponseCode;
					Log.d("Connect", "Image is failed to be uploaded");
					return false;
				}
				Log.d("Connect", "Image is uploaded successfully");
				return true;
			} catch (Exception e) {
				error[0] = "Image "
						+ file_name
						+ " is failed to be uploaded (Exception was caught!). "
						+ "\nCurrent Progress: "
						+ progress
						+ "\n e.getMessage(): " + e.getMessage();
				Log.d("Connect", "Image is failed to be uploaded");
				return false;
			}

		} catch (Exception e) {
			error[0] = "Image "
					+ file_name
					+ " is failed to be uploaded (Exception was caught!). "
					+ "\nCurrent Progress: " + progress + "\n e.getMessage(): "
					+ e.getMessage();
			Log.d("Connect", "Image is failed to be uploaded");
			return false;

		} finally {
			if (dos != null) {
				try {
					dos.close();
				} catch (IOException e) {
				}
			}
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * Encrypts the whole query string before it goes into the URL; the query-string requests other
	 * than reportReceivedMsg all pass through here.
	 */
	private static String encode(String data) {
		String encoded = Encryption.encrypt(data);
		return encoded;
	}

	/**
	 * Passes Decryption.decrypt's result through, null included. On null, setMsgData leaves the
	 * content unset, and receiveXML then counts that message as a failure.
	 */
	private static String decode(String data) {
		String decoded = Decryption.decrypt(data);
		if (decoded != null) {
			return decoded;
		}
		return null;
	}

	/**
	 * Builds the upload notification: the title reads as uploading below 100 and as finished at
	 * exactly 100, and the text is the UploadProgress string plus ": 42%" style progress. It is
	 * posted under mNotificationId, replacing any earlier one with that id.
	 */
	private static void makeUploadImageNotification(
			NotificationManager mNotifyManager, Context context, long start,
			int progress, int mNotificationId) {
		String contentText = context.getResources().getString(
				R.string.UploadProgress);
		String title;
		@SuppressWarnings("deprecation")
		android.app.Notification mNotification;
		if (progress != 100) {
			title = context.getResources().getString(
					R.string.UploadImageUploadingTitle);
			mNotification = new android.app.Notification(
					android.R.drawable.stat_sys_upload, title, start);
		} else {
			title = context.getResources().getString(
					R.string.UploadImageFinishedTitle);
			mNotification = new android.app.Notification(
					android.R.drawable.stat_sys_upload_done, title, start);
		}

		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				new Intent(), PendingIntent.FLAG_IMMUTABLE);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context);
		// The later setDefaults call overrides the -1 (all defaults), leaving sound and lights but
		// not vibration.
		mBuilder.setAutoCancel(true).setDefaults(-1)
				.setWhen(System.currentTimeMillis())
				.setSmallIcon(R.drawable.app_icon).setContentTitle(title)
				.setContentText(contentText + ": " + progress + "%")
				.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
				.setContentIntent(contentIntent);
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
				.notify(mNotificationId, mBuilder.build());
	}

	/**
	 * Stores one text node into the field chosen by currentEntity. Content is decrypted and each
	 * \r is turned into \n, so "a\r\nb" becomes "a\n\nb". Status ignores the text and is always
	 * set to 4. A time that SAVE_FORMAT cannot parse falls back to the current time, and Important
	 * accepts "true" in any case after trimming. MessageContentType must be a number, or
	 * Short.parseShort throws and aborts the whole parse. Entities without a case, NULL included,
	 * are ignored.
	 */
	public static void setMsgData(MessageObj tmp_messageObj,
			ConnectHelper_SendOrRecieveMsg.ENTITY currentEntity, String txt) {
		switch (currentEntity) {
		case MESSAGE_CONTENT:
			String tmpMsgContent = decode(txt);
			if (tmpMsgContent != null)
				tmp_messageObj.setContent(tmpMsgContent.replaceAll("\r", "\n"));
			break;
		case MESSAGE_ID:
			tmp_messageObj.setMsgID(txt);
			break;
		case MESSAGE_STATUS:
			tmp_messageObj.setStatus((short) 4);
			break;
		case RECEIVER_ID:
			tmp_messageObj.setReceiverID(txt);
			break;
		case RECEIVING_TIME:
			try {
				tmp_messageObj.setSendOrRevTime(RcEnum.SAVE_FORMAT.parse(txt));
			} catch (ParseException e) {
				tmp_messageObj.setSendOrRevTime(new Date());
			}
			break;
		case SENDER_ID:
			tmp_messageObj.setSenderID(txt);
			break;
		case SENDER_REFNAME:
			tmp_messageObj.setSenderName(txt);
			break;
		case IMPORTANT:
			tmp_messageObj.setIsImportant(Boolean.parseBoolean(txt.trim()));
                break;
        case MESSAGE_CONTENT_TYPE:
            tmp_messageObj.setMsgType(Short.parseShort(txt));
            break;
        case PAYLOAD:
            tmp_messageObj.setPayLoad(txt);
        default:
			break;
		}
	}

	/**
	 * Maps XML tag names to message fields. receiveXML compares a start tag's exact,
	 * case-sensitive name with each value in declaration order. NULL stands for text outside any
	 * known tag, and BOOEALN for the boolean reply element.
	 */
	private static enum ENTITY {
		LAST_MODIFIED("LastModified"), MESSAGE_CONTENT("MessageContent"), MESSAGE_ID(
				"MessageID"), MESSAGE_REFID("MessageRefID"), MESSAGE_STATUS(
				"MessageStatus"), RECEIVER_ID("ReceiverID"), RECEIVING_TIME(
				"ReceivingTime"), SENDER_ID("SenderID"), SENDER_REFID(
				"SenderRefID"), SENDER_REFNAME("SenderRefName"),IMPORTANT("Important"), BOOEALN(
				"boolean"), Integer("Integer"), NULL("null"),
                MESSAGE_CONTENT_TYPE("MessageContentType"),
                PAYLOAD("Payload");
		String _value;

		ENTITY(String value) {
			this._value = value;
		}

		String getValue() {
			return this._value;
		}

	}
}
