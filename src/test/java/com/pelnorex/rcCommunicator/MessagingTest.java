/*
 * Runs messaging end to end under Robolectric against the StandIn server: a user logs in, the
 * contact refresh stores the peer, and messages pass both ways through the chat screens, the
 * conversation tabs, MainService's polling and the share screen. Server state in Messaging is read
 * under the StandIn.class lock, since server threads write it while the tests read it. Helpers
 * build the chat from an incoming message, find messages by ID in the local database, and drive
 * popups, long-press dialogs, network changes and shares from other apps. Other tests check push
 * registration through the GCM service and screen tracking through the GoogleAnalytics log tag.
 */
package com.pelnorex.rcCommunicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.pelnorex.rcCommunicator.contact_list.ContactListForShare_Activity;
import com.pelnorex.rcCommunicator.conversation_list.Conversation_Activity;
import com.pelnorex.rcCommunicator.conversation_list.ImageView_Activity;
import com.pelnorex.rcCommunicator.conversation_list.StarredConversation_Activity;
import com.pelnorex.rcCommunicator.gallery.MediaGallery_FragmentActivity;
import com.pelnorex.rcCommunicator.gallery.MediaList_Activity;
import com.pelnorex.rcCommunicator.gcm.GcmIntentService;
import com.pelnorex.rcCommunicator.rc_object.PersonObj;
import com.pelnorex.rcCommunicator.conversation_list.StarredConversationList_Activity;
import com.pelnorex.rcCommunicator.main.MainApplication;
import com.pelnorex.rcCommunicator.main.MainService;
import com.pelnorex.rcCommunicator.main.MainTab;
import com.pelnorex.rcCommunicator.rc_object.MessageObj;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import standin.Messaging;
import standin.Screens;
import standin.StandIn;

/** Messaging, push registration and screen analytics against the stand-in server, from the app's own launcher. */
@RunWith(RobolectricTestRunner.class)
public class MessagingTest {

	/**
	 * ME is the account logged in; PEER sends it messages and receives its replies, so PEER must
	 * be in ME's contacts first.
	 */
	static final String ME = "rc.leesy", PEER = "rc.chantm";

	@After
	public void settle() {
		Screens.settle();
	}

	@Before
	public void server() {
		// Starts a new process before each test, so the server and the app's state don't carry
		// over.
		Screens.freshProcess();
	}

	static MainApplication app() { return (MainApplication) RuntimeEnvironment.getApplication(); }

	/** Logs in as rc.leesy and waits for the contact list refresh; returns the main tab. */
	static MainTab loggedIn() {
		StandIn.user(PEER).device = "device-of-chantm"; // the peer uses the app too
		// Uses AccountTest's helpers to bind this device to ME and log in through the login
		// screen.
		AccountTest.bindThisDevice(ME);
		AccountTest.login(ME, "staff5678");
		MainTab main = (MainTab) Screens.next(5000);
		assertNotNull(main);
		Screens.open(Screens.tabs(main).get(1)); // the contacts tab refreshes the contact list
		// Messages from PEER are shown with PEER's name only once PEER is stored, so the wait for
		// the contact refresh comes before any messaging.
		assertTrue(Screens.waitFor(() -> app().getContactByPersonID(PEER) != null, 8000));
		return main;
	}

	/** The service the app started at login, created as the system does. */
	static MainService service() {
		Intent i;
		// Each call takes one intent off Robolectric's queue of started services, so intents for
		// other services ahead of MainService are dropped.
		while ((i = shadowOf(app()).getNextStartedService()) != null)
			if (MainService.class.getName().equals(i.getComponent().getClassName()))
				return Robolectric.buildService(MainService.class, i).create().startCommand(0, 1).get();
		throw new AssertionError("MainService not started");
	}

	/** A chat with PEER opened from its row in the recent conversations tab (after a message from PEER). */
	static Conversation_Activity chat(MainTab main) {
		// The conversation row exists only after a message has arrived, so one is sent to ME
		// before the tab is opened.
		incoming(PEER, ME, "你好");
		StarredConversationList_Activity list = conversations(main);
		assertTrue(Screens.waitFor(() -> texts(list).contains("你好"), 8000));
		ListView lv = Screens.view(list, "lv_traditionalList");
		// The conversations list holds just PEER's conversation, so its first child is the one to
		// open.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		Activity chat = Screens.next(3000);
		assertEquals(Conversation_Activity.class, chat.getClass());
		return (Conversation_Activity) chat;
	}

	/**
	 * PEER's conversation as the database returns it for arguments 0 and 50, which the tests treat
	 * as all of it.
	 */
	static List<MessageObj> rows() { return app().getConversationDBHelper().getMsgArrayByID(PEER, 0, 50); }

	/**
	 * Null when the message is not stored, which lets tests wait on it arriving or assert it was
	 * removed.
	 */
	static MessageObj row(String id) { return rows().stream().filter(m -> m.getMsgID().equals(id)).findFirst().orElse(null); }

	static Messaging.Msg sentBy(String user, String content) {
		// Server threads append to Messaging.messages, so reads hold the StandIn.class lock.
		synchronized (StandIn.class) {
			// The first message from the user whose content contains the text; substrings such as
			// "ImageStore/" match any uploaded photo.
			return Messaging.messages.stream().filter(m -> m.senderId.equals(user) && m.content.contains(content)).findFirst().orElse(null);
		}
	}

	/** A JPEG written where the camera or the gallery would put it. */
	static void writeJpeg(java.io.OutputStream out) throws Exception {
		// A 400x300 solid-blue image compressed as JPEG at quality 90. The stream is closed here,
		// so a file is complete before the app reads it.
		Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLUE);
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	static String incoming(String from, String to, String text) {
		String id = UUID.randomUUID().toString();
		// The server's send returns a positive count when delivered; kind 2 is used for
		// person-to-person messages in this file.
		assertTrue(Messaging.send(id, from, to, 2, text) > 0);
		return id;
	}

	static StarredConversationList_Activity conversations(MainTab main) {
		// Tab 0 is the recent conversations tab.
		return (StarredConversationList_Activity) Screens.open(Screens.tabs(main).get(0));
	}

	/**
	 * All texts in the activity's window, joined by Screens.texts, so one contains check covers
	 * every visible row.
	 */
	static String texts(Activity a) { return Screens.texts(a.getWindow().getDecorView()).toString(); }

	@Test
	public void recentConversationsListTheLastMessageWithItsUnreadCount() {
		MainTab main = loggedIn();
		incoming(PEER, ME, "明天十點開會");
		incoming(PEER, ME, "記得帶文件");
		StarredConversationList_Activity list = conversations(main);
		assertTrue(texts(list), Screens.waitFor(() -> texts(list).contains("記得帶文件"), 8000));
		// Both unread messages count toward PEER's conversation, and the list shows the later one
		// as the last message.
		assertEquals(2, app().getLastMsgNoOfUnreadByPersonID(PEER));
	}

	@Test
	public void aTextSentFromTheChatTurnsSentWithTheServerTime() {
		Conversation_Activity chat = chat(loggedIn());
		Screens.type(chat, "conversation_EditText", "收到，謝謝");
		Screens.click(chat, "conversation_EnterBtn");
		// Waits for the server to receive the text before its stored row is read.
		assertTrue(Screens.waitFor(() -> Messaging.messages.stream().anyMatch(m -> m.content.equals("收到，謝謝")), 8000));
		Messaging.Msg sent = sentBy(ME, "收到，謝謝");
		assertEquals(PEER, sent.receiverId);
		// Status 2 is the sent state the test name refers to.
		assertTrue(Screens.waitFor(() -> row(sent.id).getStatus() == 2, 8000));
		// The server's time is in seconds and the stored time in milliseconds; a server time of
		// 1000 must be stored as 1000000.
		assertEquals(sent.time * 1000, row(sent.id).getSendOrRevTime().getTime());
	}

	@Test
	public void photosFromCameraAndGalleryAreUploadedAndSentAndAFailedOneIsResent() throws Exception {
		MainTab main = loggedIn();
		// Starts MainService, which the image uploads in this test go through.
		service();
		Conversation_Activity chat = chat(main);
		attach(chat, R.id.menu_take_photo);
		ShadowActivity.IntentForResult camera = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The app chooses the output URI, and its last segment later becomes the uploaded file's
		// name.
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		writeJpeg(new FileOutputStream(Feeds.TAKE_PHOTO_DIRECTORY + out.getLastPathSegment())); // the camera writes the file behind the uri
		// The camera result carries no data intent; the app reads the file at the URI it chose.
		shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertTrue(Screens.waitFor(() -> sentBy(ME, "ImageStore/") != null, 15000));
		Messaging.Msg photo = sentBy(ME, "ImageStore/");
		// The part after the last slash of the sent URL must equal the capture file's name.
		String name = photo.content.substring(photo.content.lastIndexOf('/') + 1);
		assertEquals(out.getLastPathSegment(), name);
		assertTrue(Messaging.images.containsKey(name));
		assertTrue(Screens.waitFor(() -> row(photo.id).getStatus() == 2, 8000));
		// gallery, while the server is down: the message stays not sent, then resend from its long-press menu
		File picked = new File(chat.getExternalFilesDir(null), "picked.jpg");
		writeJpeg(new FileOutputStream(picked));
		// A message sent while the server is down stays unsent (status 0), which enables the
		// resend item of its long-press menu.
		StandIn.stop(); // start() brings it back in its seed state
		attach(chat, R.id.menu_gallery);
		ShadowActivity.IntentForResult gallery = shadowOf(chat).getNextStartedActivityForResult();
		shadowOf(chat).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Screens.idle();
		// Picking from the gallery opens a preview dialog, and the photo is sent only after its
		// Send button is pressed.
		Screens.dialog().findViewById(R.id.btn_Send).performClick();
		assertTrue(Screens.waitFor(() -> rows().stream().anyMatch(m -> m.getIsImage() && m.getStatus() == 0), 20000));
		// The server is restarted before the resend, so the retry reaches a server that is up.
		StandIn.start();
		MessageObj failed = rows().stream().filter(m -> m.getIsImage() && m.getStatus() == 0).findFirst().get();
		longPress(chat, failed.getMsgID(), R.string.builder_resend);
		assertTrue(Screens.waitFor(() -> row(failed.getMsgID()).getStatus() == 2, 15000));
		// The restart wiped the first photo, so the only "ImageStore/" message from ME is the
		// resent one.
		String resent = sentBy(ME, "ImageStore/").content; // the restarted server holds only the resent one
		assertTrue(Messaging.images.containsKey(resent.substring(resent.lastIndexOf('/') + 1)));
		// a text that failed offline is resent by the service when the network comes back
		StandIn.stop();
		Screens.type(chat, "conversation_EditText", "離線時寫的");
		Screens.click(chat, "conversation_EnterBtn");
		// With the server down, the text stays at status 0.
		assertTrue(Screens.waitFor(() -> rows().stream().anyMatch(m -> m.getContent().equals("離線時寫的") && m.getStatus() == 0), 10000));
		StandIn.start();
		network(false);
		// Going down and then up sends two connectivity broadcasts, and reconnecting is what makes
		// the service resend the unsent text.
		network(true);
		assertTrue(Screens.waitFor(() -> rows().stream().anyMatch(m -> m.getContent().equals("離線時寫的") && m.getStatus() == 2), 10000));
		assertNotNull(sentBy(ME, "離線時寫的"));
	}

	/** The device's network going down or up, with the system's connectivity broadcast. */
	static void network(boolean up) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// DetailedState and State are kept consistent, CONNECTED with CONNECTED or DISCONNECTED
		// with DISCONNECTED, on a Wi-Fi network marked available.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
		// The system's connectivity broadcast is sent by hand, because setting the network info
		// alone notifies no receiver.
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Runs the receivers before the caller continues.
		Screens.idle();
	}

	/** An item of the chat's attachment popup (the title bar's attachment button). */
	static void attach(Conversation_Activity chat, int item) {
		((ViewGroup) Screens.view(chat, "title_bar_right_layout")).getChildAt(0).performClick();
		// The attachment button opened a PopupMenu, which pick finds as the latest one.
		pick(item);
	}

	/** An item of the chat's menu popup (its more button: android:onClick showMenuPopup). */
	static void menu(Conversation_Activity chat, int item) {
		// The list view is only an anchor for the popup; any view of the chat would do.
		chat.showMenuPopup(chat.getListView());
		pick(item);
	}

	static void pick(int item) {
		PopupMenu p = ShadowPopupMenu.getLatestPopupMenu();
		// Calls the popup's item listener directly with the item found by its ID; findItem returns
		// null if the menu lacks that ID.
		shadowOf(p).getOnMenuItemClickListener().onMenuItemClick(p.getMenu().findItem(item));
		Screens.idle();
	}

	/** Long-press on a message of the chat, then an item of its action dialog. */
	static void longPress(Conversation_Activity chat, String msgID, int action) {
		ListView lv = chat.getListView();
		for (int pos = 0; pos < lv.getAdapter().getCount(); pos++) {
			Object o = lv.getAdapter().getItem(pos);
			// Adapter items that are not MessageObj, such as any other row kinds, are skipped.
			if (o instanceof MessageObj && ((MessageObj) o).getMsgID().equals(msgID)) {
				// The listener is called without a view, so the chat's handler must work from the
				// position alone.
				lv.getOnItemLongClickListener().onItemLongClick(lv, null, pos, lv.getAdapter().getItemId(pos));
				clickDialogItem(chat.getString(action));
				return;
			}
		}
		throw new AssertionError("no row for " + msgID);
	}

	static void clickDialogItem(String text) {
		AlertDialog d = (AlertDialog) Screens.dialog();
		ListView items = d.getListView();
		for (int i = 0; i < items.getCount(); i++)
			if (text.equals(items.getItemAtPosition(i).toString())) { items.performItemClick(null, i, i); Screens.idle(); return; }
		// On failure the message includes the dialog's offered items.
		throw new AssertionError(text + " not offered: " + Screens.dialogText());
	}

	@Test
	public void theServicePollsStoresNotifiesAndReportsReceipt() {
		loggedIn();
		service();
		// a chat's manual refresh ("manualReceiveMsg") reaches the service's receiver
		assertTrue(shadowOf(app()).getReceiversForIntent(new Intent(RcEnum.INTENT_EXTRA_CONVERSATION_MANUAL_RECEIVE_MSG)).stream()
				.anyMatch(r -> r.getClass().getSimpleName().equals("MainService_Receiver")));
		String id = incoming(PEER, ME, "今晚聚餐");
		// The service's poll is scheduled on AlarmManager; the next alarm is taken here and sent
		// by hand instead of waiting for its time.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
		assertNotNull(alarm);
		// PendingIntent.send throws a checked exception, which is rethrown as a test failure.
		try { alarm.operation.send(); } catch (Exception e) { throw new AssertionError(e); }
		assertTrue(Screens.waitFor(() -> row(id) != null, 8000));
		// Status 4 marks a message stored by the service's poll that has not yet been read in a
		// chat.
		assertEquals(4, row(id).getStatus());
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification text is the sender's name, a colon and the message.
		assertTrue(Screens.waitFor(() -> shadowOf(nm).getAllNotifications().stream()
				.anyMatch(n -> String.valueOf(shadowOf(n).getContentText()).equals("陳大文: 今晚聚餐")), 5000));
		// The service reports receipt of each message it stored, so every message on the server
		// ends marked received.
		assertTrue(Screens.waitFor(() -> { synchronized (StandIn.class) { return Messaging.messages.stream().allMatch(m -> m.received); } }, 8000));
	}

	@Test
	public void copyShareStarAndDeleteMessagesAndTheUnreadAndImportantViews() {
		MainTab main = loggedIn();
		String a = incoming(PEER, ME, "第一則"), b = incoming(PEER, ME, "第二則"), c = incoming(PEER, ME, "第三則");
		StarredConversationList_Activity list = conversations(main);
		assertTrue(Screens.waitFor(() -> texts(list).contains("第三則"), 8000));
		ListView options = Screens.view(list, "lv_priorityList");
		// The first row of the priority list opens the unread messages view, which holds the three
		// incoming texts.
		options.performItemClick(options.getChildAt(0), 0, 0);
		Activity unread = Screens.next(3000);
		assertEquals(StarredConversation_Activity.class, unread.getClass());
		assertTrue(texts(unread), texts(unread).contains("第一則") && texts(unread).contains("第三則"));
		ListView rowsView = Screens.view(list, "lv_traditionalList");
		rowsView.performItemClick(rowsView.getChildAt(0), 0, 0);
		Conversation_Activity chat = (Conversation_Activity) Screens.next(3000);
		// Opening the chat marks its messages read, which is status 3.
		assertEquals(3, row(a).getStatus()); // opening the chat reads them
		longPress(chat, a, R.string.builder_setImportance);
		assertTrue(row(a).getIsImportant());
		longPress(chat, b, R.string.builder_copy);
		// The legacy text ClipboardManager is read, and the copy puts only the message's text
		// there.
		assertEquals("第二則", ((android.text.ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		longPress(chat, b, R.string.builder_share);
		// Sharing a text message opens the app's own contact list for sharing, with the text as
		// EXTRA_TEXT.
		Intent share = shadowOf(app()).getNextStartedActivity();
		assertEquals(ContactListForShare_Activity.class.getName(), share.getComponent().getClassName());
		assertEquals("第二則", share.getStringExtra(Intent.EXTRA_TEXT));
		longPress(chat, c, R.string.remove_message);
		assertEquals(null, row(c));
		menu(chat, R.id.menu_delete_all); // keeps the starred one
		// Of the three messages, one was removed and the delete-all kept only the starred one.
		assertEquals(1, rows().size());
		assertEquals(a, rows().get(0).getMsgID());
		StarredConversationList_Activity again = conversations(main);
		ListView starred = Screens.view(again, "lv_priorityList");
		// The second row of the priority list opens the important (starred) messages.
		starred.performItemClick(starred.getChildAt(1), 1, 1);
		Activity important = Screens.next(3000);
		assertTrue(texts(important), texts(important).contains("第一則") && !texts(important).contains("第二則"));
		// deleting every starred message keeps the conversation, which now ends with the one sent
		Screens.type(chat, "conversation_EditText", "第四則");
		// A new message is sent first, so the conversation then holds it plus the starred one.
		Screens.click(chat, "conversation_EnterBtn");
		// Delete-all in the important view asks for confirmation and removes only starred
		// messages.
		shadowOf(important).clickMenuItem(R.id.menu_delete_all);
		((AlertDialog) Screens.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.idle();
		// Only the new message remains, and the conversations list still shows the conversation
		// with it as the last message.
		assertEquals(1, rows().size());
		StarredConversationList_Activity after = conversations(main);
		assertTrue(texts(after), Screens.waitFor(() -> texts(after).contains("第四則"), 3000));
	}

	@Test
	public void textAndAnImageSharedFromAnotherAppAreSentToTheChosenContact() throws Exception {
		loggedIn();
		service(); // sends the next queued image after each one
		// The share screen must be the activity the system resolves for a text/plain ACTION_SEND
		// from another app.
		Activity pickText = shareFromOtherApp(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "看看這個盤"));
		// a quick run of keystrokes ends filtered on its final text
		ListView contacts = ((android.app.ListActivity) pickText).getListView();
		// One character leaves a single matching contact.
		Screens.type(pickText, "et_filterText", "新");
		assertTrue(Screens.waitFor(() -> contacts.getAdapter().getCount() == 1, 3000));
		// Two keystrokes in quick succession; the list must show the result for the second, which
		// is two contacts.
		for (String typed : new String[] {"新 c", "新 ch"}) Screens.type(pickText, "et_filterText", typed);
		assertTrue(Screens.waitFor(() -> contacts.getAdapter().getCount() == 2, 3000));
		chooseContact(pickText);
		assertTrue(Screens.waitFor(() -> sentBy(ME, "看看這個盤") != null, 8000));
		Uri image = Uri.parse("content://com.other.gallery/images/IMG_0007.jpg");
		java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
		writeJpeg(jpeg);
		// The resolver returns these bytes for the other app's content URI, as if that app had
		// served the image.
		shadowOf(app().getContentResolver()).registerInputStream(image, new java.io.ByteArrayInputStream(jpeg.toByteArray()));
		Conversation_Activity chat = chooseContact(shareFromOtherApp(new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, image)));
		assertTrue(Screens.waitFor(() -> sentBy(ME, "ImageStore/") != null, 15000));
		String url = sentBy(ME, "ImageStore/").content;
		assertTrue(Messaging.images.containsKey(url.substring(url.lastIndexOf('/') + 1)));
		// the chat's own image shared on: the share screen reads the stream the chat puts in
		MessageObj sent = rows().stream().filter(MessageObj::getIsImage).findFirst().get();
		// The image must be sent before it can be shared on.
		assertTrue(Screens.waitFor(() -> row(sent.getMsgID()).getStatus() == 2, 5000));
		longPress(chat, sent.getMsgID(), R.string.builder_share);
		Activity share = Screens.next(3000);
		assertNotNull(Screens.describe(chat) + sent.getContent(), share);
		assertEquals(ContactListForShare_Activity.class, share.getClass());
		chooseContact(share);
		assertTrue(Screens.waitFor(() -> { synchronized (StandIn.class) {
			// ME's two "ImageStore/" messages are the image shared from the other app and the copy
			// shared on from the chat.
			return Messaging.messages.stream().filter(m -> m.senderId.equals(ME) && m.content.contains("ImageStore/")).count() == 2; } }, 15000));
	}

	/** The app's activity the system resolves for another app's share intent, opened with it. */
	static Activity shareFromOtherApp(Intent send) {
		String chats = ContactListForShare_Activity.class.getName(); // the chooser's "chat" entry
		// The query is limited to the app's package and checks that the manifest's intent filter
		// matches the share intent.
		assertTrue(app().getPackageManager().queryIntentActivities(new Intent(send).setPackage(app().getPackageName()), 0)
				.stream().anyMatch(r -> r.activityInfo.name.equals(chats)));
		// The activity is opened by explicit class with the share intent's action, type and extras
		// kept.
		return Screens.open(send.setClassName(app(), chats));
	}

	static Conversation_Activity chooseContact(Activity share) {
		ListView lv = ((android.app.ListActivity) share).getListView();
		// Waits for the contact list's adapter to be set and non-empty before the rows are
		// searched.
		assertTrue(Screens.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0, 3000));
		for (int pos = 0; pos < lv.getAdapter().getCount(); pos++)
			if (lv.getAdapter().getItem(pos) instanceof PersonObj && PEER.equals(((PersonObj) lv.getAdapter().getItem(pos)).getUserID())) {
				lv.performItemClick(null, pos, pos);
				Screens.idle();
				((AlertDialog) Screens.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				Activity chat = Screens.next(3000);
				assertEquals(Conversation_Activity.class, chat.getClass());
				return (Conversation_Activity) chat;
			}
		throw new AssertionError(PEER + " not offered");
	}

	@Test
	public void aReceivedImageShowsItsThumbnailOpensFullScreenAndIsListedInTheChatsMedia() throws Exception {
		MainTab main = loggedIn();
		java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
		writeJpeg(jpeg);
		// The server holds the bytes under this name, so the app's download gets the same JPEG.
		Messaging.keep("peer-photo.jpg", jpeg.toByteArray()); // as the peer's upload
		// A message whose content is an ImageStore URL is stored as an image message.
		String id = incoming(PEER, ME, "http://apps.chatserver.example:1800/fileservice/ImageStore/peer-photo.jpg");
		Conversation_Activity chat = chat(main);
		assertTrue(row(id).getIsImage());
		File thumb = new File(Feeds.MSG_IMAGE_THUMBNAIL_PATH + "peer-photo.jpg");
		// The thumbnail is written to a file; a non-zero length means the download has finished.
		assertTrue(Screens.waitFor(() -> thumb.length() > 0, 8000));
		View bubble = null;
		ListView lv = chat.getListView();
		// Looks for the first rendered row whose image bubble is visible; text rows hide it.
		for (int i = 0; i < lv.getChildCount() && bubble == null; i++) {
			View v = lv.getChildAt(i).findViewById(R.id.BubbleRow_MsgContentImage);
			if (v != null && v.getVisibility() == View.VISIBLE) bubble = v;
		}
		assertNotNull(bubble);
		bubble.performClick();
		Activity viewer = Screens.next(3000);
		assertEquals(ImageView_Activity.class, viewer.getClass());
		File full = new File(Feeds.TAKE_PHOTO_DIRECTORY + "peer-photo.jpg");
		// An equal length means the full image was downloaded in full; the failure message names
		// the file and whether it exists.
		assertTrue(Screens.describe(viewer) + full + full.exists(), Screens.waitFor(() -> full.length() == jpeg.size(), 15000));
		// a double tap whose second touch moves a little zooms in once
		android.widget.ImageView shown = Screens.view(viewer, "image_view_IV");
		assertTrue(Screens.waitFor(() -> shown.getDrawable() != null, 5000));
		float[] scale = new float[9];
		shown.getImageMatrix().getValues(scale);
		// The horizontal scale from the image matrix before any touch.
		float unzoomed = scale[android.graphics.Matrix.MSCALE_X];
		long t = android.os.SystemClock.uptimeMillis();
		// Each entry is {ms after start, action, x}, with y fixed at 100: two taps 150 ms apart,
		// where the second touch moves 3 px before lifting.
		int[][] touches = {{0, MotionEvent.ACTION_DOWN, 100}, {50, MotionEvent.ACTION_UP, 100}, {150, MotionEvent.ACTION_DOWN, 100}, {170, MotionEvent.ACTION_MOVE, 103}, {200, MotionEvent.ACTION_UP, 103}};
		// All events share one down time t, so they belong to one gesture sequence as the view
		// sees it.
		for (int[] touch : touches) shown.dispatchTouchEvent(MotionEvent.obtain(t, t + touch[0], touch[1], touch[2], 100, 0));
		shown.getImageMatrix().getValues(scale);
		assertTrue(scale[android.graphics.Matrix.MSCALE_X] > unzoomed);
		menu(chat, R.id.menu_media);
		Activity media = Screens.next(3000);
		assertEquals(MediaList_Activity.class, media.getClass());
		GridView grid = Screens.view(media, "mediaList_gridView");
		// The chat holds one image, so the media grid has one cell.
		assertTrue(Screens.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1, 5000));
		grid.performItemClick(null, 0, 0);
		Activity gallery = Screens.next(3000);
		assertEquals(MediaGallery_FragmentActivity.class, gallery.getClass());
		// The gallery shows its position as "1/1" for the only image.
		assertTrue(Screens.waitFor(() -> AccountTest.text(gallery, "mediaList_tv_ImageOrder").equals("1/1"), 5000));
		// the chat's more panel, recreated with a rotated chat, still opens the chat's media
		ActivityController<Conversation_Activity> rotated = Robolectric.buildActivity(Conversation_Activity.class, chat.getIntent()).setup();
		// A separate chat is built from the same intent, and its more panel is opened before the
		// recreate.
		rotated.get().showMoreInfoDialog();
		Screens.idle();
		// Recreating rebuilds the panel fragment, and the assertion checks its button still knows
		// which chat's media to open.
		rotated.recreate();
		// After the recreate the panel is the first fragment.
		android.app.DialogFragment panel = (android.app.DialogFragment) rotated.get().getFragmentManager().getFragments().get(0);
		panel.getView().findViewById(R.id.more_info_photos_btn).performClick();
		assertEquals(MediaList_Activity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		// an image the server can't give yet is fetched when it is opened again
		Intent later = new Intent(app(), ImageView_Activity.class).putExtra(RcEnum.INTENT_EXTRA_URL, "http://apps.chatserver.example:1800/fileservice/ImageStore/peer-later.jpg");
		// Opened before the server holds the image, so the first download fails.
		Screens.open(later);
		// A condition that never holds, so this just waits 2000 ms for the failed attempt.
		Screens.waitFor(() -> false, 2000);
		Messaging.keep("peer-later.jpg", jpeg.toByteArray());
		// Opening the same URL again after the server has the image must fetch it.
		Screens.open(later);
		File laterFile = new File(Feeds.TAKE_PHOTO_DIRECTORY + "peer-later.jpg");
		assertTrue(Screens.waitFor(() -> laterFile.length() == jpeg.size(), 15000));
		// an image sent with no length shows no negative percentage
		Messaging.keepStreamed("peer-streamed.jpg", jpeg.toByteArray());
		// The server sends this image with no length, and the check is only that it still loads
		// and shows.
		Activity streamedViewer = Screens.open(new Intent(app(), ImageView_Activity.class).putExtra(RcEnum.INTENT_EXTRA_URL, "http://apps.chatserver.example:1800/fileservice/ImageStore/peer-streamed.jpg"));
		android.widget.ImageView streamedImage = Screens.view(streamedViewer, "image_view_IV");
		assertTrue(Screens.waitFor(() -> streamedImage.getDrawable() != null, 15000));
		// each download's notification opens its own image, and alerts once
		List<android.app.Notification> downloads = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().stream()
				.filter(n -> n.contentIntent != null && shadowOf(n.contentIntent).getSavedIntent().getStringExtra(RcEnum.INTENT_EXTRA_URL) != null).collect(Collectors.toList());
		// The URL each download notification's intent would open.
		List<String> opened = downloads.stream().map(n -> shadowOf(n.contentIntent).getSavedIntent().getStringExtra(RcEnum.INTENT_EXTRA_URL)).collect(Collectors.toList());
		assertTrue(opened.toString(), opened.stream().anyMatch(u -> u.endsWith("peer-photo.jpg")) && opened.stream().anyMatch(u -> u.endsWith("peer-later.jpg")));
		for (android.app.Notification n : downloads) {
			String text = String.valueOf(n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT));
			// Each download notification alerts once, and its progress text has no minus sign.
			assertTrue(text, (n.flags & android.app.Notification.FLAG_ONLY_ALERT_ONCE) != 0 && !text.contains("-"));
		}
	}

	@Test
	public void emojiTypedAreSentAsCharactersAndShownAsImagesAndTheChatScreenIsTracked() {
		Conversation_Activity chat = chat(loggedIn());
		// The expected tracked screen label is the chat's title followed by " Screen".
		String screen = "screen=" + AccountTest.text(chat, "TitleBar_HeaderTitleTV") + " Screen";
		assertTrue(ShadowLog.getLogsForTag("GoogleAnalytics").stream().anyMatch(l -> l.msg.contains(screen)));
		// A thumbs-up emoji typed as its surrogate pair right after a character.
		Screens.type(chat, "conversation_EditText", "好\uD83D\uDC4D");
		EditText input = Screens.view(chat, "conversation_EditText");
		// The input shows the emoji as one ImageSpan while keeping the characters underneath.
		assertEquals(1, input.getText().getSpans(0, input.length(), ImageSpan.class).length);
		Screens.click(chat, "conversation_EnterBtn");
		assertTrue(Screens.waitFor(() -> sentBy(ME, "好") != null, 8000));
		// The server receives the emoji as characters, not as an image name.
		assertEquals("好\uD83D\uDC4D", sentBy(ME, "好").content);
		Screens.type(chat, "conversation_EditText", "兩\uD83D\uDC6C"); // an emoji whose image name another one used
		Screens.click(chat, "conversation_EnterBtn");
		assertTrue(Screens.waitFor(() -> sentBy(ME, "兩") != null, 8000));
		assertEquals("兩\uD83D\uDC6C", sentBy(ME, "兩").content);
		String id = incoming(PEER, ME, "讚\uD83D\uDC4D");
		// The chat's manual refresh fetches the incoming message without waiting for the poll.
		menu(chat, R.id.menu_refresh);
		assertTrue(Screens.waitFor(() -> row(id) != null, 8000));
		assertTrue(row(id).getHasEmoji());
		assertTrue(Screens.waitFor(() -> {
			ListView lv = chat.getListView();
			for (int i = 0; i < lv.getChildCount(); i++) {
				TextView t = lv.getChildAt(i).findViewById(R.id.BubbleRow_MsgContentTV);
				// The incoming bubble must start with the text and hold exactly one ImageSpan for
				// the emoji.
				if (t != null && t.getText().toString().startsWith("讚") && t.getText() instanceof Spanned
						&& ((Spanned) t.getText()).getSpans(0, t.length(), ImageSpan.class).length == 1) return true;
			}
			return false;
		}, 5000));
	}

	@Test
	public void aRepeatedGroupMessageReachesEachMemberAndIsStoredOnce() {
		MainTab main = loggedIn();
		// The group ID is the same as G1 in ContactsTest. Kind 1 in the sends marks a group
		// message.
		String group = "11111111-1111-4111-8111-111111111111", id = UUID.randomUUID().toString();
		assertTrue(Messaging.send(id, PEER, group, 1, "週會改到三點") > 0);
		assertTrue(Messaging.send(id, PEER, group, 1, "週會改到三點") > 0); // the sender's retry after a lost answer
		synchronized (StandIn.class) {
			// Each send fans out to the group's two members other than the sender, so two sends
			// give four server rows in this order.
			assertEquals(Arrays.asList(ME, "rc.hosm", ME, "rc.hosm"), Messaging.messages.stream().map(m -> m.receiverId).collect(Collectors.toList()));
		}
		StarredConversationList_Activity list = conversations(main);
		assertTrue(Screens.waitFor(() -> texts(list).contains("週會改到三點"), 8000));
		List<MessageObj> rows = app().getConversationDBHelper().getMsgArrayByID(group, 0, 50);
		// The app stores the repeated message once, since both copies share one message ID.
		assertEquals(1, rows.size());
		assertEquals("陳大文", rows.get(0).getSenderName());
		// The duplicate adds nothing to the unread count.
		assertEquals(1, app().getLastMsgNoOfUnreadByPersonID(group));
		assertTrue(Screens.waitFor(() -> { synchronized (StandIn.class) {
			// Both copies addressed to ME end marked received, not just the stored one.
			return Messaging.messages.stream().filter(m -> m.receiverId.equals(ME)).allMatch(m -> m.received); } }, 8000));
	}

	/** Google Play services on the device (Robolectric has none): its packages, signed with the certificate the library checks. */
	static void playServicesInstalled() throws Exception {
		// Reads the certificates held by the Play services library through reflection, and uses
		// the first one's bytes as the packages' signature.
		Object[] certs = ReflectionHelpers.getStaticField(Class.forName("com.google.android.gms.common.zzm"), "zza");
		java.lang.reflect.Method bytes = Class.forName("com.google.android.gms.common.zzj").getDeclaredMethod("zzf");
		bytes.setAccessible(true);
		Signature cert = new Signature((byte[]) bytes.invoke(certs[0]));
		// Two packages, the services package and the store package, installed as enabled system
		// apps with that signature.
		for (String pkg : new String[] {"com.google.android.gms", "com.android.vending"}) {
			PackageInfo p = new PackageInfo();
			p.packageName = pkg;
			p.versionCode = 250000000;
			p.signatures = new Signature[] {cert};
			p.applicationInfo = new ApplicationInfo();
			p.applicationInfo.packageName = pkg;
			p.applicationInfo.enabled = true;
			p.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
			shadowOf(app().getPackageManager()).installPackage(p);
		}
	}

	@Test
	public void aPushRegistrationIdReachesTheServer() throws Exception {
		playServicesInstalled();
		loggedIn();
		// The push registration result is sent as the system would send it to the app's own
		// receivers, carrying a registration ID.
		app().sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").setPackage(app().getPackageName())
				.putExtra("registration_id", "push-id-123"));
		Screens.idle();
		Intent started;
		// Takes started-service intents off the queue until the one for GcmIntentService, or until
		// the queue is empty.
		while ((started = shadowOf(app()).getNextStartedService()) != null && !GcmIntentService.class.getName().equals(started.getComponent().getClassName())) { }
		assertNotNull(started);
		// handleIntent runs the service's intent handling on this thread, which sends the ID to
		// the server.
		Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();
		// The server stores the registration ID against ME.
		assertTrue(Screens.waitFor(() -> "push-id-123".equals(Messaging.tokens.get(ME)), 8000));
	}
}
