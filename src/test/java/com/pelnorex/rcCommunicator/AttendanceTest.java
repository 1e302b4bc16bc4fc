/*
 * Runs attendance, its offline queue and event check-in end to end under Robolectric. Tests log in
 * through AccountTest's helpers and open MainTab's attendance tab. They feed GPS and network fixes
 * until the self-check settles. They then play the camera app's part by writing an image to the
 * camera screen's photo path and returning RESULT_OK. Results are read from the StandIn Attendance
 * records and blobs, the history list, dialogs, toasts, notifications and the saved queue.
 * Attendance.stall is set around steps that must find a post still running.
 */
package com.pelnorex.rcCommunicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Button;
import android.widget.ListView;


import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pelnorex.rcCommunicator.AsyncTask.AttendanceProcessAsyncTask;
import com.pelnorex.rcCommunicator.Helper.AttendanceQueueHelper;
import com.pelnorex.rcCommunicator.attendance.Attendance_Activity;
import com.pelnorex.rcCommunicator.attendance.camera.AttendanceCamera_Activity;
import com.pelnorex.rcCommunicator.enums.AndroidPermissionEnum;
import com.pelnorex.rcCommunicator.event_check_in.EventCheckInActivity;
import com.pelnorex.rcCommunicator.main.MainTab;
import com.pelnorex.rcCommunicator.notification.NotificationHandlerActivity;
import com.pelnorex.rcCommunicator.rc_object.AttendanceObj;
import com.pelnorex.rcCommunicator.rc_object.AttendanceProcessObj;
import com.pelnorex.rcCommunicator.ui.RcListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import standin.Attendance;
import standin.Screens;
import standin.StandIn;

/** Attendance and event check-in against the stand-in server; location and camera are Robolectric's shadows fed here. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {

	/**
	 * Latitude and longitude fed to the self-check and stored in queued records.
	 */
	static final double[] HQ = {22.3232, 114.2101};

	@After
	public void settle() {
		Screens.settle();
	}

	@Before
	public void server() {
		Screens.freshProcess();
	}

	static Context app() { return RuntimeEnvironment.getApplication(); }

	static MainTab loggedIn(String user, String pw) {
		// The device is bound first, so login goes straight to MainTab.
		AccountTest.bindThisDevice(user);
		AccountTest.login(user, pw);
		MainTab main = (MainTab) Screens.next(5000);
		assertNotNull(main);
		return main;
	}

	/** MainTab's attendance tab, its self-check run with the device at (lat, lng) until it gives a result. */
	static Attendance_Activity attendanceTab(MainTab main, double[] at) {
		// Index 2 is the attendance tab, the order checked in AccountTest.
		return selfCheck((Attendance_Activity) Screens.open(Screens.tabs(main).get(2)), at);
	}

	static Attendance_Activity selfCheck(Attendance_Activity a, double[] at) {
		Button btn = Screens.view(a, "attendance_btn");
		String checking = a.getString(R.string.attendance_checking);
		// At most 10 rounds run while the button still shows the checking text. Each round feeds a
		// GPS fix and a network fix, then waits briefly for the text to change, so an early result
		// ends the loop.
		for (int i = 0; i < 10 && btn.getText().toString().equals(checking); i++) {
			for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
				Location l = new Location(provider);
				l.setLatitude(at[0]);
				l.setLongitude(at[1]);
				l.setAccuracy(10);
				// Both clocks are set to now on every round, so each fix carries current stamps.
				l.setTime(System.currentTimeMillis());
				l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
				shadowOf(locations()).simulateLocation(l);
			}
			Screens.waitFor(() -> !btn.getText().toString().equals(checking), 1000);
		}
		return a;
	}

	static LocationManager locations() { return (LocationManager) app().getSystemService(Context.LOCATION_SERVICE); }

	/** The camera screen the caller opened: the camera app writes the image to the file it was given, the result goes back. */
	static void shoot(Activity caller, BufferedImage image) throws Exception {
		Activity camera = Screens.next(3000);
		assertEquals(AttendanceCamera_Activity.class, camera.getClass());
		// The image goes to the file named by the activity's private mPhotoPath field, the file
		// the camera app was told to fill.
		ImageIO.write(image, "png", new File((String) ReflectionHelpers.getField(camera, "mPhotoPath")));
		// The camera screen first receives the camera app's result and must then finish. Its own
		// result code and intent are passed back to the caller's onActivityResult.
		shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
		assertTrue(camera.isFinishing());
		shadowOf(caller).receiveResult(camera.getIntent(), shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
	}

	static BufferedImage face() {
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		// A gradient with red rising along x and green along y over a fixed blue, so the picture
		// is not blank (e.g. pixel (10, 20) gets red 40, green 100).
		for (int x = 0; x < 64; x++) for (int y = 0; y < 48; y++) img.setRGB(x, y, (x * 4) << 16 | (y * 5) << 8 | 0x80);
		return img;
	}

	static BufferedImage qr(String text) throws Exception {
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
		BufferedImage img = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
		// Set QR modules become black and the rest white, on a 240 by 240 image.
		for (int x = 0; x < 240; x++) for (int y = 0; y < 240; y++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
		return img;
	}

	static String dialogWith(String text) {
		// Waits for a dialog containing the text, failing with a message naming it, and returns
		// the whole dialog text.
		assertTrue("no dialog with " + text, Screens.waitFor(() -> Screens.dialogText().contains(text), 20000));
		return Screens.dialogText();
	}

	static List<Attendance.Rec> records(String user) {
		// Read under the StandIn.class lock, the same lock the tests take when editing
		// Attendance.records.
		synchronized (StandIn.class) { return Attendance.records.stream().filter(r -> r.userId.equals(user)).collect(Collectors.toList()); }
	}

	static List<AttendanceObj> history(Activity a) {
		ListView lv = Screens.view(a, "attendance_history_lv");
		List<AttendanceObj> out = new ArrayList<>();
		// Only AttendanceObj rows are collected, so rows of any other type in the list are
		// skipped.
		for (int i = 0; i < lv.getCount(); i++) if (lv.getItemAtPosition(i) instanceof AttendanceObj) out.add((AttendanceObj) lv.getItemAtPosition(i));
		return out;
	}

	@Test // self-check, photo, SAS + blob upload, post, confirm dialog, history
	public void takeAttendanceUploadsThePhotoPostsTheRecordAndListsIt() throws Exception {
		Attendance_Activity a = attendanceTab(loggedIn("rc.chantm", "staff1234"), HQ);
		// A passed self-check leaves the button offering to take a photo, and history starts
		// empty.
		assertEquals(a.getString(R.string.attendance_take_photo), ((Button) Screens.view(a, "attendance_btn")).getText().toString());
		assertTrue(history(a).isEmpty());
		Screens.click(a, "attendance_btn");
		// Grants whatever permissions the click requested before the camera screen is used.
		Screens.grantRequestedPermissions(a);
		shoot(a, face());
		String dialog = dialogWith(a.getString(R.string.attendance_result_success_title));
		assertTrue(dialog, dialog.contains("rc.chantm ,陳大文") && dialog.contains("九龍灣總部"));
		List<Attendance.Rec> posted = records("rc.chantm");
		assertEquals(1, posted.size());
		assertEquals("HQ", posted.get(0).siteCode);
		// The stored photo URL must be the container prefix followed by a blob name that starts
		// with the user id, and the blob must hold bytes.
		String blob = posted.get(0).photoPath.substring("https://blobs.storage.example/attendance-photos/".length());
		assertTrue(blob.startsWith("rc.chantm_") && Attendance.blobs.get(blob).length > 0);
		assertTrue(Screens.waitFor(() -> history(a).size() == 1, 5000));
		// The history row must be the same record the server received.
		assertEquals(posted.get(0).attendanceId, history(a).get(0).attendanceId);
	}

	@Test // attendance from the login page: a failed login keeps the name tried, whose emergency button takes attendance for it
	public void failedLoginShowsTheEmergencyButtonWhichPostsAttendanceForThatUser() throws Exception {
		// The failed login keeps the tried user name. The emergency button then opens attendance
		// directly, without going through MainTab.
		Activity login = AccountTest.login("rc.chantm", "wrong");
		assertTrue(Screens.waitFor(() -> Screens.view(login, "emergency_mode").isShown(), 5000));
		Screens.click(login, "emergency_mode");
		Attendance_Activity a = selfCheck((Attendance_Activity) Screens.next(3000), HQ);
		Screens.click(a, "attendance_btn");
		Screens.grantRequestedPermissions(a);
		shoot(a, face());
		dialogWith(a.getString(R.string.attendance_result_success_title));
		assertEquals(1, records("rc.chantm").size());
	}

	@Test // attendance with GPS off: inside attendance only, the office QR code first, then the photo
	public void withGpsOffOnlyInsideAttendanceByTheOfficeQrCode() throws Exception {
		MainTab main = loggedIn("rc.chantm", "staff1234");
		// GPS is turned off after login but before the tab opens, so the self-check finds it
		// disabled and only inside attendance is offered.
		shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		Attendance_Activity a = attendanceTab(main, HQ);
		assertEquals(a.getString(R.string.attendance_inside_only), ((Button) Screens.view(a, "attendance_btn")).getText().toString());
		Screens.click(a, "attendance_btn");
		Screens.grantRequestedPermissions(a);
		// Two shots in order, the site QR code first and then the face. The record's site code
		// must match the one in the QR text.
		shoot(a, qr("RC-SITE-TW"));
		shoot(a, face());
		dialogWith("荃灣分店");
		assertEquals("TW", records("rc.chantm").get(0).siteCode);
	}

	@Test // self-check outcomes: without the location permission, or without network -> FAIL, the button stays off
	public void selfCheckFailsWithoutLocationPermissionOrNetwork() {
		MainTab main = loggedIn("rc.chantm", "staff1234");
		String[] location = AndroidPermissionEnum.ATTENDANCE.getPermissions();
		// Permissions are denied before the activity is built. This time it is built directly with
		// the attendance tab's intent.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(location);
		assertFailed(selfCheck(Robolectric.buildActivity(Attendance_Activity.class, Screens.tabs(main).get(2)).setup().get(), HQ), R.string.attendance_check_permission);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(location);
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing both mobile and Wi-Fi info leaves no network for the second self-check.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		assertFailed(attendanceTab(main, HQ), R.string.attendance_check_network);
	}

	static void assertFailed(Activity a, int check) {
		Button btn = Screens.view(a, "attendance_btn");
		assertEquals(a.getString(R.string.attendance_check_failed), btn.getText().toString());
		assertFalse(btn.isEnabled());
		// A failed check appears in the window's texts as the check's name, " : " and the fail
		// text.
		String line = a.getString(check) + " : " + a.getString(R.string.attendance_check_fail);
		assertTrue(Screens.texts(a.getWindow().getDecorView()).toString().contains(line));
	}

	@Test // history: 15 records a page, the next page from the offset the last page ended at, events left out
	public void historyPagesFifteenRecordsAtATime() {
		Attendance_Activity a = attendanceTab(loggedIn("rc.leesy", "staff5678"), HQ);
		// The first page holds 15 records, and one footer view shows that more may follow.
		assertTrue(Screens.waitFor(() -> history(a).size() == 15, 5000));
		RcListView lv = Screens.view(a, "attendance_history_lv");
		assertEquals(1, lv.getFooterViewsCount());
		// a record removed on the server meanwhile leaves the next page empty: the rows shown stay
		Attendance.Rec oldest;
		// The oldest non-event record is removed under the lock. The later reload reaches 16 rows,
		// so with this record gone only 15 remain and the page starting at offset 15 comes back
		// empty.
		synchronized (StandIn.class) { oldest = records("rc.leesy").stream().filter(r -> !Boolean.TRUE.equals(r.isEvent)).min(java.util.Comparator.comparing((Attendance.Rec r) -> r.date)).get(); Attendance.records.remove(oldest); }
		a.onScrollToBottom();
		// An empty page removes the footer, which ends paging, and the 15 rows already shown stay.
		assertTrue(Screens.waitFor(() -> lv.getFooterViewsCount() == 0, 5000));
		assertEquals(15, history(a).size());
		synchronized (StandIn.class) { Attendance.records.add(oldest); }
		// After the record is put back, a further scroll still loads it as row 16, even with the
		// footer gone.
		a.onScrollToBottom();
		assertTrue(Screens.waitFor(() -> history(a).size() == 16, 5000));
		assertEquals(0, lv.getFooterViewsCount());
		List<AttendanceObj> h = history(a);
		// Rows must be newest first with strictly falling dates, and no event record may appear.
		for (int i = 1; i < h.size(); i++) assertTrue(h.get(i - 1).date > h.get(i).date);
		for (AttendanceObj o : h) assertFalse(o.isEvent);
	}

	@Test // offline queue: expired records dropped, posted ones never sent again, failed ones kept; result notification
	public void queueRetryDropsExpiredKeepsFailedAndNeverResendsPosted() throws Exception {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(face(), "jpg", jpeg);
		long now = System.currentTimeMillis();
		// Three queued records: one 4 days old (4 × 86400000 ms, expired), one 1 hour old with a
		// real JPEG that posts, and one 2 hours old with empty photo bytes that fails.
		AttendanceProcessObj expired = queued(jpeg.toByteArray(), now - 4 * 86400000L), good = queued(jpeg.toByteArray(), now - 3600000L),
				blank = queued(new byte[0], now - 7200000L);
		// The queue is saved before login, so the retry that runs after login finds all three.
		AttendanceQueueHelper.saveAttendanceQueue(app(), new ArrayList<>(Arrays.asList(expired, good, blank)), true);
		loggedIn("rc.chantm", "staff1234");
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 10002 carries the retry result; waiting for it means the batch has
		// finished.
		assertTrue(Screens.waitFor(() -> shadowOf(nm).getNotification(10002) != null, 20000));
		assertEquals(1, records("rc.chantm").size());
		assertEquals(good.datePhotoTaken, records("rc.chantm").get(0).date);
		List<AttendanceProcessObj> left = AttendanceQueueHelper.getAttendanceQueue(app());
		assertEquals(1, left.size());
		assertEquals(blank.datePhotoTaken, left.get(0).datePhotoTaken);
		// Only the empty-photo record stays, now marked API_CANT_DETECT_USER; the expired one is
		// dropped, not kept.
		assertEquals(AttendanceProcessAsyncTask.FailType.API_CANT_DETECT_USER, left.get(0).failType);
		Notification n = shadowOf(nm).getNotification(10002);
		// The three counts are each 1, one for each outcome in this batch.
		assertEquals(app().getString(R.string.attendance_queue_retry_result_notification_content, "1", "1", "1"), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The notification's content intent opens NotificationHandlerActivity, whose dialog lists
		// the failed and expired entries.
		Activity handler = Screens.open(shadowOf(n.contentIntent).getSavedIntent());
		assertEquals(NotificationHandlerActivity.class, handler.getClass());
		assertTrue(Screens.dialogText().contains("失敗:") && Screens.dialogText().contains("過期:"));
		// the next retry sends only the failed record again
		boolean[] done = {false};
		// A manual retry sends only the kept failure. The server still holds one record and the
		// queue one entry, so the posted record was not sent twice.
		new AttendanceQueueHelper(app()).autoRetryAttendanceQueueProcess(() -> done[0] = true);
		assertTrue(Screens.waitFor(() -> done[0], 20000));
		assertEquals(1, records("rc.chantm").size());
		assertEquals(1, AttendanceQueueHelper.getAttendanceQueue(app()).size());
	}

	@Test // offline queue: a record queued while a retry runs is kept beside the batch's failures
	public void aRecordQueuedDuringARetryIsKept() throws Exception {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(face(), "jpg", jpeg);
		long now = System.currentTimeMillis();
		AttendanceQueueHelper.saveAttendanceQueue(app(), new ArrayList<>(Arrays.asList(queued(jpeg.toByteArray(), now - 3600000L))), true);
		// stall keeps the first batch running, so a record can be saved while isQueueProcessing is
		// true.
		Attendance.stall = true;
		loggedIn("rc.chantm", "staff1234");
		assertTrue(Screens.waitFor(() -> AttendanceQueueHelper.isQueueProcessing, 5000));
		// Added with false in the middle of the retry. Afterwards the queue must hold both the
		// batch's record and this one, so the batch's save must not overwrite the addition.
		AttendanceQueueHelper.saveAttendanceQueue(app(), queued(jpeg.toByteArray(), now - 60000L), false);
		Attendance.stall = false;
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(Screens.waitFor(() -> shadowOf(nm).getNotification(10002) != null, 20000));
		List<Long> left = AttendanceQueueHelper.getAttendanceQueue(app()).stream().map(o -> o.datePhotoTaken).sorted().collect(Collectors.toList());
		assertEquals(Arrays.asList(now - 3600000L, now - 60000L), left);
	}

	static AttendanceProcessObj queued(byte[] photo, long taken) {
		AttendanceProcessObj o = new AttendanceProcessObj();
		o.photoData = photo;
		o.photoMimeType = "image/jpeg";
		// Named like the uploaded blobs: the user id, an underscore and the capture time.
		o.photoName = "rc.chantm_" + taken;
		o.datePhotoTaken = taken;
		o.latitude = HQ[0];
		o.longitude = HQ[1];
		// Every queued record starts as a network-disconnect failure at the HQ coordinates.
		o.failType = AttendanceProcessAsyncTask.FailType.NETWORK_DISCONNECT;
		return o;
	}

	@Test // a post still running after 90 s is reported as a timeout and kept in the queue
	public void attendanceStillRunningAfter90SecondsIsQueued() throws Exception {
		Attendance_Activity a = attendanceTab(loggedIn("rc.chantm", "staff1234"), HQ);
		Attendance.stall = true;
		Screens.click(a, "attendance_btn");
		Screens.grantRequestedPermissions(a);
		shoot(a, face());
		// With the server stalled, 89 s of main-looper time must leave the queue unsaved.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(89));
		assertNull(AttendanceQueueHelper.getAttendanceQueue(app()));
		// One more second reaches 90 s, which must report the timeout and queue the record.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		dialogWith(a.getString(R.string.attendance_saved_in_queue));
		assertEquals(1, AttendanceQueueHelper.getAttendanceQueue(app()).size());
		// A timed-out post is queued with FailType.OTHER.
		assertEquals(AttendanceProcessAsyncTask.FailType.OTHER, AttendanceQueueHelper.getAttendanceQueue(app()).get(0).failType);
		// stall is a static flag, so it is cleared before the test ends.
		Attendance.stall = false;
	}

	@Test // event check-in by the event's QR code; an unknown code gives no record
	public void eventCheckInByQrCode() throws Exception {
		loggedIn("rc.chantm", "staff1234");
		// EventCheckInActivity goes straight to the camera; no self-check runs here.
		Activity ev = Screens.open(new Intent(app(), EventCheckInActivity.class));
		shoot(ev, qr("RC-EVENT-DINNER"));
		String dialog = dialogWith(ev.getString(R.string.event_check_in_result_success_title));
		assertTrue(dialog, dialog.contains("rc.chantm ,陳大文") && dialog.contains("周年晚宴"));
		Attendance.Rec rec = records("rc.chantm").get(0);
		// An event check-in is stored flagged as an event, with the event's code as its site code.
		assertTrue(rec.isEvent);
		assertEquals("EV-DINNER", rec.siteCode);
		// Confirming the success dialog must finish the check-in screen.
		Screens.dialog().findViewById(R.id.confrim_btn).performClick();
		Screens.idle();
		assertTrue(ev.isFinishing());
		Activity other = Screens.open(new Intent(app(), EventCheckInActivity.class));
		shoot(other, qr("RC-EVENT-UNKNOWN"));
		// An unknown event code shows the failure toast and closes the screen, and no record is
		// added.
		assertTrue(Screens.waitFor(() -> other.getString(R.string.attendance_result_fail).equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertTrue(other.isFinishing());
		assertEquals(1, records("rc.chantm").size());
	}
}
