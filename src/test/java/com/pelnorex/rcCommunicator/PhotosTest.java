/*
 * Drives the photo uploader screens end to end under Robolectric. Screens opens activities, clicks
 * views by their id names and waits for background work, while Photos holds the server's tokens,
 * posts and images that each test inspects afterwards. The helpers build on one another: postList
 * stores credentials and opens the list, loadedList waits for it to fill, and openPost clicks
 * through the options screen. photoScreen, describe, takePhoto and upload then carry one photo
 * from its description to the server. Results between screens are handed back explicitly with
 * receiveResult rather than through a running activity stack. Each test begins with
 * Screens.freshProcess and ends with Screens.settle.
 */
package com.pelnorex.rcCommunicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.pelnorex.rcCommunicator.Helper.UserInfoHelper;
import com.pelnorex.rcCommunicator.encryption.Encryption;
import com.pelnorex.rcCommunicator.main.MainApplication;
import com.pelnorex.rcCommunicator.main.RccBroadcastReceiver;
import com.pelnorex.rcCommunicator.photo_uploader.ImageDescriptions_Activity;
import com.pelnorex.rcCommunicator.photo_uploader.PostDetail_Activity;
import com.pelnorex.rcCommunicator.photo_uploader.PostImageDetail_Activity;
import com.pelnorex.rcCommunicator.photo_uploader.PostList_Activity;
import com.pelnorex.rcCommunicator.photo_uploader.PostOption_Activity;
import com.pelnorex.rcCommunicator.photo_uploader.PreviewImage_Activity;
import com.pelnorex.rcPhotoUploaderLibrary.main.PhotoUploaderBroadcastReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Photos;
import standin.Screens;

/** The photo uploader against the stand-in server, from the screen "more" opens (PostList_Activity). */
@RunWith(RobolectricTestRunner.class)
public class PhotosTest {

	@After
	public void settle() {
		Screens.settle();
	}

	@Before
	public void server() {
		Screens.freshProcess();
	}

	/**
	 * Casts the Robolectric application to MainApplication; the cast throws ClassCastException if
	 * the manifest names another Application class.
	 */
	static MainApplication app() { return (MainApplication) RuntimeEnvironment.getApplication(); }

	/** The signed-in user's stored credentials (as Login_Activity keeps them), then the post list as "more" opens it. */
	static Activity postList(String user, String pw) {
		// Stores the password encrypted, the way the list screen expects to read it. A wrong
		// password here makes the token request fail, which
		// refusedTokenAndPostListShowTheFailureAndAnEmptyList relies on.
		UserInfoHelper.storeUserInfo(app(), user, Encryption.encrypt(pw));
		return Screens.open(new Intent(app(), PostList_Activity.class));
	}

	/**
	 * Finds the ExpandableListView by its resource id name; every list helper below goes through
	 * this lookup.
	 */
	static ExpandableListView list(Activity a) { return Screens.view(a, "elv_PostList"); }

	/** Every group with its rows, as the expanded list shows them: "group: row | row". */
	static List<String> rows(Activity a) {
		// Builds each group and child view fresh from the adapter instead of reading attached
		// rows, so collapsed groups still list their children. For example, a group with two
		// children gives "name: first | second", and a group with no children ends in a bare
		// colon.
		ExpandableListView elv = list(a);
		List<String> out = new ArrayList<>();
		try {
			for (int g = 0; g < elv.getExpandableListAdapter().getGroupCount(); g++) {
				StringBuilder sb = new StringBuilder(text(elv.getExpandableListAdapter().getGroupView(g, true, null, elv))).append(":");
				for (int c = 0; c < elv.getExpandableListAdapter().getChildrenCount(g); c++)
					sb.append(c == 0 ? " " : " | ").append(text(elv.getExpandableListAdapter().getChildView(g, c, false, null, elv)));
				out.add(sb.toString());
			}
		} catch (IndexOutOfBoundsException e) { // the app refills the lists on its worker thread meanwhile
			// Keeps the partial output gathered so far and appends the marker, so a waitFor
			// comparing against an exact list simply fails and polls again.
			out.add("(refilling)");
		}
		return out;
	}

	/**
	 * Flattens a row depth-first. A TextView yields its text, a ViewGroup joins its children's
	 * texts with single spaces, and any other view yields an empty string. trim removes spaces
	 * only at the ends, so an empty child in the middle leaves a double space inside the result.
	 */
	static String text(View row) {
		if (row instanceof TextView) return ((TextView) row).getText().toString();
		List<String> out = new ArrayList<>();
		for (int i = 0; row instanceof ViewGroup && i < ((ViewGroup) row).getChildCount(); i++) out.add(text(((ViewGroup) row).getChildAt(i)));
		return String.join(" ", out).trim();
	}

	/**
	 * Expands the group first so its child rows exist among the list's attached views. The packed
	 * group/child position is turned into a flat position, and the first visible position is
	 * subtracted because getChildAt indexes only attached rows. Example: for group 1, child 0 with
	 * only group 1 expanded, group 0 is at 0, group 1 at 1 and the child at 2, so with nothing
	 * scrolled it clicks getChildAt(2).
	 */
	static void clickChild(Activity a, int group, int child) {
		ExpandableListView elv = list(a);
		elv.expandGroup(group);
		// Lets the list lay out the newly expanded rows before flat positions are computed.
		Screens.idle();
		int flat = elv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		elv.performItemClick(elv.getChildAt(flat - elv.getFirstVisiblePosition()), flat, 0);
		Screens.idle();
	}

	static Activity loadedList() {
		// Waits up to 10 s for at least one group and no open dialog, because the list is filled
		// after background requests. On timeout the failure message is Screens.describe of the
		// screen.
		Activity a = postList("rc.leesy", "staff5678");
		assertTrue(Screens.describe(a), Screens.waitFor(() -> list(a).getExpandableListAdapter().getGroupCount() > 0 && Screens.dialog() == null, 10000));
		return a;
	}

	/** List -> row -> options screen -> the photo or post detail screen. */
	static Activity openPost(int group, int child, String button) {
		// Each call starts from a freshly loaded list, so group and child refer to the sorted
		// order checked in the first test: group 0, child 0 is post P1004, group 1, child 0 is
		// P1003, and group 2, child 0 is P1002.
		Activity a = loadedList();
		clickChild(a, group, child);
		Activity option = Screens.next(3000);
		// The row click must reach the options screen within 3 s; the button id name then chooses
		// the detail, photo or video screen.
		assertEquals(PostOption_Activity.class, option.getClass());
		Screens.click(option, button);
		return Screens.next(3000);
	}

	/** Hands a finished screen's result back to the screen that started it. */
	static void returnResult(Activity from, Activity to) {
		// Passes the request intent the finished screen was started with, plus its recorded result
		// code and data, as the system would on finish. Callers first check or wait that the
		// screen is finishing.
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		Screens.idle();
	}

	static void writeJpeg(OutputStream out) throws Exception {
		// A solid-colour 640 by 480 bitmap is compressed at quality 90, and the stream is closed
		// so the app reads a complete file. The upload test only checks that more than 100 bytes
		// reach the server.
		Bitmap b = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.rgb(30, 120, 200));
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	@Test
	public void postListShowsMyPostsGroupedByEstateSortedAndSwitchesByStatus() {
		Activity a = loadedList();
		// no estate: grouped by property and first; then by estate, address, floor, flat; other agents' posts absent
		assertEquals(Arrays.asList("海景樓: 海景樓 8 D", "淘大花園: 淘大花園  Q座 3 C", "新都城: 新都城 一期 2座 12 A | 新都城 一期 2座 12 B"), rows(a));
		// The token the app obtained must map on the server to the signed-in user, showing that
		// the list request used that user's token.
		assertEquals("rc.leesy", Photos.tokens.get(app().getPhotoUploaderToken()));
		// Each status button reloads the list from the server, so each check polls for up to 10 s
		// until the rows equal the expected single group.
		Screens.click(a, "btn_inactive");
		assertTrue(Screens.waitFor(() -> rows(a).equals(Arrays.asList("新都城: 新都城 二期 5座 20 F")), 10000));
		Screens.click(a, "btn_waiting");
		assertTrue(Screens.waitFor(() -> rows(a).equals(Arrays.asList("海景樓: 海景樓 2 A")), 10000));
	}

	@Test
	public void editedPriceAndHiddenStatusAreSentAsThePostUpdate() {
		Activity detail = openPost(0, 0, "postDetail_btn_postdetail");
		assertEquals(PostDetail_Activity.class, detail.getClass());
		assertEquals("320萬", ((TextView) Screens.view(detail, "postDetail_tv_priceDec")).getText().toString());
		assertEquals("有效", ((TextView) Screens.view(detail, "postDetail_tv_typeDec")).getText().toString());

		// The price dialog takes a raw number and the status dialog is a radio choice; both are
		// confirmed with the same Change button id, with an idle after each.
		Screens.click(detail, "postDetail_tv_priceDec");
		((TextView) Screens.dialog().findViewById(R.id.postDetail_etv)).setText("3350000");
		Screens.dialog().findViewById(R.id.postDetailEdit_btn_Change).performClick();
		Screens.idle();
		Screens.click(detail, "postDetail_tv_typeDec");
		Screens.dialog().findViewById(R.id.Inactive).performClick();
		Screens.dialog().findViewById(R.id.postDetailEdit_btn_Change).performClick();
		Screens.idle();
		assertEquals("隱藏", ((TextView) Screens.view(detail, "postDetail_tv_typeDec")).getText().toString());

		// The update is sent only from the title bar action. The server record must then hold the
		// typed price, the inactive status and the expected expiry date.
		clickTitleText(detail, "更新盤口");
		assertTrue(Screens.waitFor(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
		Photos.Post p = Photos.posts.get("P1004");
		assertEquals("3350000", p.price);
		assertEquals("inactive", p.status);
		assertEquals("2027-04-30", p.expirydate);
	}

	static void clickTitleText(Activity a, String label) {
		// Clicks every TextView in the title bar's right layout whose text equals the label. If
		// none matches, nothing is clicked and the caller's later wait times out.
		ViewGroup right = Screens.view(a, "title_bar_right_layout");
		for (int i = 0; i < right.getChildCount(); i++)
			if (right.getChildAt(i) instanceof TextView && label.equals(((TextView) right.getChildAt(i)).getText().toString()))
				right.getChildAt(i).performClick();
		Screens.idle();
	}

	/** The photo screen of the list's post (group, child). */
	static Activity photoScreen(int group, int child) {
		Activity photo = openPost(group, child, "postDetail_btn_imgUpLoad");
		assertEquals(PostImageDetail_Activity.class, photo.getClass());
		return photo;
	}

	/** Description list -> the given description, handed back to the photo screen. */
	static void describe(Activity photo, int group, int child) {
		// The description list must load two groups, and the chosen child finishes it. Its result
		// is delivered to the photo screen before that screen resumes, the same order in which a
		// device calls onActivityResult and then onResume.
		Screens.click(photo, "postDetail_btn_imgDesc");
		// paused behind the description screen, as on a device, so only that screen reloads the shared lists
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(photo);
		Activity desc = Screens.next(3000);
		assertEquals(ImageDescriptions_Activity.class, desc.getClass());
		assertTrue(Screens.waitFor(() -> list(desc).getExpandableListAdapter().getGroupCount() == 2, 10000));
		clickChild(desc, group, child);
		assertTrue(desc.isFinishing());
		returnResult(desc, photo);
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(photo);
	}

	/** "Take photo": the camera writes a JPEG to the FileProvider uri it was given (root "external" = external storage). */
	static void takePhoto(Activity photo) throws Exception {
		// After the source button, the view with id 0 is the camera entry; id 1 is the gallery
		// entry, as the gallery test shows. The camera is requested with request code 0.
		Screens.click(photo, "postDetail_btn_img");
		photo.findViewById(0).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(photo).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertEquals(0, camera.requestCode);
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("com.pelnorex.rcCommunicator.fileProvider", out.getAuthority());
		// Turns the provider uri into a real file: for a uri path /external/Pictures/x.jpg, the
		// prefix is cut and /Pictures/x.jpg is appended to the external storage directory, which
		// is where the app looks for the camera's output.
		writeJpeg(new FileOutputStream(Environment.getExternalStorageDirectory() + out.getPath().substring("/external".length())));
		// Returns RESULT_OK with no data intent, so the app must find the image through the uri it
		// passed in EXTRA_OUTPUT.
		shadowOf(photo).receiveResult(camera.intent, Activity.RESULT_OK, null);
		Screens.idle();
	}

	static boolean uploadEnabled(Activity photo) { return Screens.view(photo, "postDetail_btn_uploadPhoto").isEnabled(); }

	/** Upload; the toast the app shows once the waiting dialog has closed. */
	static String upload(Activity photo) {
		// Clears earlier toasts so an old one cannot satisfy the wait. The wait needs both a new
		// toast and the waiting dialog closed, for up to 15 s.
		ShadowToast.reset();
		Screens.click(photo, "postDetail_btn_uploadPhoto");
		assertTrue(Screens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null && Screens.dialog() == null, 15000));
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void cameraPhotoWithDescriptionIsUploadedUnderTheUnitCodeAndLinkedToThePost() throws Exception {
		// Opens post P1003; description group 0, child 1 becomes the first description label
		// checked below.
		Activity photo = photoScreen(1, 0);
		describe(photo, 0, 1);
		assertEquals("室內\n睡房 Bedroom", ((TextView) Screens.view(photo, "postDetail_tv_imgDesc1")).getText().toString());
		// Upload stays disabled until a photo is attached and is disabled again after a successful
		// upload.
		assertTrue(!uploadEnabled(photo));
		takePhoto(photo);
		assertTrue(uploadEnabled(photo));

		assertEquals("相片已上載", upload(photo));
		Photos.Post post = Photos.posts.get("P1003");
		assertEquals(1, post.images.size());
		Photos.Image img = Photos.images.get(post.images.get(0));
		// The stored image carries the reference type, the post's unit code, and the English and
		// Chinese names of the chosen description.
		assertEquals(Arrays.asList("IN", "AG-Q-03C", "Bedroom", "睡房"), Arrays.asList(img.refType, img.refCode, img.name, img.cname));
		assertTrue(img.bytes.length > 100);
		assertTrue(!uploadEnabled(photo));
	}

	@Test
	public void galleryImageIsTakenOnlyWhenThePreviewIsConfirmed() throws Exception {
		Activity photo = photoScreen(1, 0);
		describe(photo, 1, 0);
		// The gallery file sits in the app cache, and its file uri is returned as the picker's
		// data.
		File jpeg = new File(app().getCacheDir(), "flat.jpg");
		writeJpeg(new FileOutputStream(jpeg));
		// Runs the gallery flow twice, first pressing Cancel on the preview and then Confirm. The
		// checks after the loop show that the confirmed file is the first image and that upload is
		// enabled.
		for (String button : Arrays.asList("imagePreview_btn_Cancel", "imagePreview_btn_Confirm")) {
			Screens.click(photo, "postDetail_btn_img");
			photo.findViewById(1).performClick();
			ShadowActivity.IntentForResult gallery = shadowOf(photo).getNextStartedActivityForResult();
			// The gallery request is wrapped in a chooser, so the GET_CONTENT intent is read from
			// the chooser's EXTRA_INTENT.
			assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) gallery.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
			shadowOf(photo).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
			Activity preview = Screens.next(3000);
			assertEquals(PreviewImage_Activity.class, preview.getClass());
			Screens.click(preview, button);
			returnResult(preview, photo);
		}
		assertEquals("flat.jpg", ((TextView) Screens.view(photo, "postDetail_tv_img1")).getText().toString());
		assertTrue(uploadEnabled(photo));
	}

	@Test
	public void refusedTokenAndPostListShowTheFailureAndAnEmptyList() {
		// The wrong password makes the token request fail. The expected toast is the failure
		// message defined for GET_PHOTOUPLOADER_TOKEN, with no dialog left open and the empty-list
		// view shown.
		Activity a = postList("rc.leesy", "wrong");
		String fail = RccBroadcastReceiver.BroadCastType.GET_PHOTOUPLOADER_TOKEN.getFailMsg();
		assertTrue(Screens.waitFor(() -> fail.equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertTrue(Screens.dialog() == null);
		assertEquals(0, list(a).getExpandableListAdapter().getGroupCount());
		assertTrue(Screens.view(a, "tv_empty").isShown());

		// A second list is loaded with good credentials. Clearing the server tokens makes the next
		// status request fail, and the list must then empty with no dialog left open.
		Activity b = loadedList();
		Photos.tokens.clear(); // the server's session ends while the app still holds the token
		Screens.click(b, "btn_expired");
		assertTrue(Screens.waitFor(() -> list(b).getExpandableListAdapter().getGroupCount() == 0 && Screens.dialog() == null, 10000));
	}

	@Test
	public void refusedPostUpdateShowsTheServerMessage() {
		// Opens post P1002; removing it from the server before the update makes the server refuse
		// it, and its message is shown as the toast.
		Activity detail = openPost(2, 0, "postDetail_btn_postdetail");
		assertEquals("1.85萬", ((TextView) Screens.view(detail, "postDetail_tv_retailDec")).getText().toString());
		Photos.posts.remove("P1002"); // withdrawn on the server
		clickTitleText(detail, "更新盤口");
		assertTrue(Screens.waitFor(() -> "找不到盤口".equals(ShadowToast.getTextOfLatestToast()) && Screens.dialog() == null, 10000));
	}

	@Test
	public void refusedUnitCodeOrPhotoLinkShowsItsFailureAndClosesTheDialog() throws Exception {
		// The photo screen opens while P1003 exists. Removing it before the upload makes the unit
		// code lookup fail, so the toast is the GET_POSTIMAGERESULT failure message and no image
		// is stored.
		Activity photo = photoScreen(1, 0);
		Photos.Post post = Photos.posts.remove("P1003"); // withdrawn: no unit code
		describe(photo, 0, 0);
		takePhoto(photo);
		assertEquals(PhotoUploaderBroadcastReceiver.BroadCastType.GET_POSTIMAGERESULT.getFailMsg(), upload(photo));
		assertTrue(Photos.images.isEmpty());

		// With the post restored, the first upload succeeds. The post is then removed again, so
		// the next upload stores its image but linking it to the post fails: the server ends with
		// two images, only one of them linked.
		Photos.posts.put("P1003", post); // back: the unit code is kept by the app from now on
		describe(photo, 0, 0);
		takePhoto(photo);
		assertEquals("相片已上載", upload(photo));
		Photos.posts.remove("P1003");
		describe(photo, 0, 2);
		takePhoto(photo);
		assertEquals("找不到盤口", upload(photo));
		assertEquals(2, Photos.images.size());
		assertEquals(1, post.images.size());
	}
}
