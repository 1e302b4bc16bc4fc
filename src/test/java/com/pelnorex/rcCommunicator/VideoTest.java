/*
 * Exercises the video editor and its entry points under Robolectric, with Screens driving the
 * activities and Video holding the server's posts and stored blobs. Clips are small files under
 * DCIM whose duration and rotation are registered with the shadow media retriever and extractor,
 * so the app's checks read those values without decoding any video. addClip walks one clip through
 * the tag list, the method dialog, the chooser and the trimmer, passing each result back with
 * receiveResult. upload accepts the confirm dialog and returns its text. The More tab helpers sign
 * in through AccountTest before opening a row.
 */
package com.pelnorex.rcCommunicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnorex.rcCommunicator.main.MainTab;
import com.pelnorex.rcCommunicator.rc_object.SimpleListItemObj;
import com.pelnorex.rcCommunicator.tfi_video_upload.TFIMainPageActivity;
import com.pelnorex.videoeditortest.PostVideoFormActivity;
import com.pelnorex.videoeditortest.VideoMainActivity;
import com.pelnorex.videoeditortest.enums.IntentExtraEnum;
import com.pelnorex.videoeditortest.list.RecycleViewAdapter;
import com.pelnorex.videoeditortest.moviePicker.MoviePickerActivity;
import com.pelnorex.videoeditortest.moviePicker.MovieTagListActivity;
import com.pelnorex.videoeditortest.uploadhistory.UploadHistoryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import standin.Screens;
import standin.Video;

/** The video editor against the stand-in server: build and upload a video, the V-type form, upload history, TFI page. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

	/**
	 * File provider authority the app uses for content Uris; media registers metadata under both
	 * the file path and the Uri built from this authority.
	 */
	static final String PROVIDER = "com.pelnorex.rcCommunicator.fileProvider";

	@After
	public void settle() {
		Screens.settle();
	}

	@Before
	public void server() {
		Screens.freshProcess();
		// the music previews: any raw track plays for 30 s
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(30000, 0));
	}

	static String str(int id) { return RuntimeEnvironment.getApplication().getString(id); }

	/**
	 * Resolves a view or menu id by its resource name in the app package; getIdentifier returns 0
	 * when no resource has that name.
	 */
	static int id(String name) {
		return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
	}

	/** What the phone's media framework reads from a file: its length and rotation (by path and by the app's content Uri). */
	static void media(File f, long ms, int rotation) {
		// Registers metadata for both sources because the app may open a clip by path or through
		// its content Uri. Values are strings, as extractMetadata returns them; for example,
		// media(f, 50000, 0) reports an unrotated 50 s clip.
		DataSource[] sources = {DataSource.toDataSource(f.getPath()),
				DataSource.toDataSource(RuntimeEnvironment.getApplication(), FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), PROVIDER, f))};
		for (DataSource ds : sources) {
			ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
			ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, String.valueOf(rotation));
		}
	}

	/** A clip recorded on the phone (DCIM), with its samples for the trimmer. */
	static File clip(String name, long ms, int rotation) throws Exception {
		// The file content is only a short text such as "mp4 bath.mp4 8000". It is also the single
		// sample of the clip's one video/avc 640x360 track, and the upload tests compare blob
		// bytes with these file bytes.
		File f = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
		f.getParentFile().mkdirs();
		byte[] bytes = ("mp4 " + name + " " + ms).getBytes(StandardCharsets.UTF_8);
		Files.write(f.toPath(), bytes);
		media(f, ms, rotation);
		ShadowMediaExtractor.addTrack(DataSource.toDataSource(f.getPath()), MediaFormat.createVideoFormat("video/avc", 640, 360), bytes);
		return f;
	}

	/** All texts under a view, shown or not. */
	static String text(View v) {
		// Appends texts depth-first with no separator, so a row holding one TextView yields
		// exactly that text, which addClip's tag match needs.
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView) sb.append(((TextView) v).getText());
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(text(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	/** The video screen as the V-type form starts it. */
	static Activity videoScreen(String user, String address, String description) {
		return Screens.open(videoIntent(user, address, description));
	}

	/**
	 * Carries the same four extras that the V-type form passes;
	 * vTypeFormFromTheMoreTabChecksItsFieldsAndOpensTheVideoScreen checks these keys on the intent
	 * the form builds.
	 */
	static Intent videoIntent(String user, String address, String description) {
		return new Intent(RuntimeEnvironment.getApplication(), VideoMainActivity.class)
				.putExtra(IntentExtraEnum.IS_V_TYPE_USER.toString(), true).putExtra(IntentExtraEnum.USERID.toString(), user)
				.putExtra(IntentExtraEnum.ADDRESS_ONE.toString(), address).putExtra(IntentExtraEnum.ADDRESS_TWO.toString(), description);
	}

	static ShadowActivity.IntentForResult started(Activity a) {
		// A one-element array lets the lambda keep the intent it polls for, for up to 5 s.
		// getNextStartedActivityForResult removes the entry it returns, so each call sees the next
		// start.
		ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
		assertTrue(Screens.waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivityForResult()) != null, 5000));
		return next[0];
	}

	/** Menu -> tag list -> tag -> "choose video" -> the file from the phone's picker -> trimmer -> Save; results carried back. */
	static void addClip(Activity main, String tag, File file) {
		// The menu item starts the tag list for a result. The tag list is then opened as its own
		// activity, and its result is passed back by hand at the end.
		shadowOf(main).clickMenuItem(id("add_video"));
		ShadowActivity.IntentForResult toTags = started(main);
		AppCompatActivity tags = (AppCompatActivity) Screens.open(toTags.intent);
		assertEquals(MovieTagListActivity.class, tags.getClass());
		ListView[] list = new ListView[1];
		// Waits for more than ten rows so the adapter is filled before rows are built. Only
		// clickable rows whose whole text equals the tag are clicked, and the loop stops at the
		// first match.
		assertTrue(Screens.waitFor(() -> (list[0] = tags.findViewById(android.R.id.list)) != null
				&& list[0].getAdapter() != null && list[0].getAdapter().getCount() > 10, 5000));
		ListAdapter adapter = list[0].getAdapter();
		for (int p = 0; p < adapter.getCount(); p++) {
			View row = adapter.getView(p, null, list[0]);
			if (row.hasOnClickListeners() && tag.equals(text(row))) { row.performClick(); break; }
		}
		Screens.idle();
		// The tag click shows a dialog fragment, found by its tag, whose choose_video button
		// starts a chooser. The file uri returned to the chooser makes the tag list start the
		// trimmer.
		DialogFragment method = (DialogFragment) tags.getSupportFragmentManager().findFragmentByTag("movie_select_method_dialog");
		method.getView().findViewById(id("choose_video")).performClick();
		Screens.idle();
		ShadowActivity.IntentForResult chooser = started(tags);
		assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
		shadowOf(tags).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		ShadowActivity.IntentForResult toPicker = started(tags);
		Activity picker = Screens.open(toPicker.intent);
		assertEquals(MoviePickerActivity.class, picker.getClass());
		// Save finishes the trimmer, and its result goes to the tag list, which must then be
		// finishing. The tag list's result goes to the main screen in the same way.
		Screens.click(picker, "btSave");
		assertTrue(Screens.waitFor(picker::isFinishing, 5000));
		shadowOf(tags).receiveResult(toPicker.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertTrue(tags.isFinishing());
		shadowOf(main).receiveResult(toTags.intent, shadowOf(tags).getResultCode(), shadowOf(tags).getResultIntent());
		Screens.idle();
	}

	/** Upload button -> the confirm dialog's text (the clip list) -> "upload". */
	static String upload(Activity main) {
		Screens.click(main, "upload_btn");
		// Reads the confirm dialog's message before pressing the positive button. Callers drop its
		// first line with replaceAll("^[^\n]*", "") and compare the remaining clip list.
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		String message = shadowOf(confirm).getMessage().toString();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.idle();
		return message;
	}

	static String page(String url) throws Exception {
		// Reads a whole URL as UTF-8 text; the tests use it to see which posts the history page
		// lists.
		try (InputStream in = new URL(url).openStream()) { return new String(in.readAllBytes(), StandardCharsets.UTF_8); }
	}

	static Activity moreTab() {
		// Binds the device and signs in through AccountTest, then opens the fourth tab (index 3)
		// of the main screen.
		AccountTest.bindThisDevice("rc.leesy");
		AccountTest.login("rc.leesy", "staff5678");
		MainTab main = (MainTab) Screens.next(5000);
		return Screens.open(Screens.tabs(main).get(3));
	}

	static Activity openMoreRow(Activity more, int titleId) {
		// Clicks every row whose title equals the string resource. With no match nothing is
		// clicked, and Screens.next then gives null, as the form test relies on.
		ListView lv = Screens.view(more, "simple_listview");
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (str(titleId).equals(((SimpleListItemObj) lv.getAdapter().getItem(i)).getTitle())) lv.performItemClick(null, i, i);
		return Screens.next(3000);
	}

	@Test
	public void taggedClipsAreUploadedToBlobStorageAndPostedWithMusicAndTemplate() throws Exception {
		// Uses two clips, 12 s unrotated and 20 s turned 180 degrees; half turns are accepted,
		// unlike the quarter turns refused in the next test.
		File lounge = clip("lounge.mp4", 12000, 0), lake = clip("lake view.mp4", 20000, 180);
		Activity main = videoScreen("rc.chantm", "翠湖台", "兩房望湖");
		addClip(main, "客廳", lounge);
		addClip(main, "景觀", lake);
		((Spinner) Screens.view(main, "music_type")).setSelection(2);
		Screens.click(main, "radio_bg2");
		// The confirm message lists one line per clip in list order, after a first line that is
		// ignored.
		assertEquals("\n- 客廳\n- 景觀", upload(main).replaceAll("^[^\n]*", ""));
		assertTrue(Screens.waitFor(() -> Screens.dialogText().contains(str(com.pelnorex.videoeditortest.R.string.upload_success)), 15000));
		assertTrue(Screens.waitFor(main::isFinishing, 5000));

		// The server already holds one post, so the new post is at index 1, and its PostId is
		// null.
		assertEquals(2, Video.posts.size());
		Video.Post post = Video.posts.get(1);
		assertEquals(Arrays.asList("rc.chantm", null, "翠湖台", "兩房望湖", 2, (short) 3),
				Arrays.asList(post.CreatedBy, post.PostId, post.ScopeName, post.PostDisplayText, post.Template, post.BackgroundMusic));
		// Each clip's Clip field is the blob URL for its file name, with the space kept; Out and
		// Duration are whole seconds, 12 and 20.
		assertEquals("https://blobs.storage.example/videos/lake view.mp4", post.Metadata.get(1).Clip);
		assertEquals(Arrays.asList("客廳", 0, 12L, "景觀", 1, 20L), Arrays.asList(post.Metadata.get(0).Description, post.Metadata.get(0).OrderNo,
				post.Metadata.get(0).Out, post.Metadata.get(1).MarkerId, post.Metadata.get(1).OrderNo, post.Metadata.get(1).Duration));
		assertTrue(Arrays.equals(Files.readAllBytes(lake.toPath()), Video.blobs.get("lake view.mp4")));
		assertTrue(Arrays.equals(Files.readAllBytes(lounge.toPath()), Video.blobs.get("lounge.mp4")));
		assertTrue(page("http://videos.example:2145/home/index?userId=rc.chantm").contains("翠湖台 兩房望湖"));
	}

	@Test // clip rules: quarter-turned clips refused, clips over 50 s cut to 50 s, the list order (drag, delete) is the posted order
	public void clipRulesRefuseRotatedClipsCapAt50SecondsAndKeepTheListOrder() throws Exception {
		Activity main = videoScreen("rc.chantm", "翠湖台", "兩房望湖");
		addClip(main, "客廳", clip("lounge.mp4", 30000, 0));
		// A clip turned 90 degrees is refused with the lands_error dialog and is not added.
		addClip(main, "睡房", clip("portrait.mp4", 10000, 90));
		assertTrue(Screens.dialogText().contains(str(com.pelnorex.videoeditortest.R.string.lands_error)));
		File garden = clip("garden.mp4", 80000, 0);
		// The trimmer writes a cut copy of the 80 s clip under this name. Its metadata is
		// registered in advance so the app reads the copy as 50 s.
		media(new File(Environment.getExternalStorageDirectory(), "MP4_garden_0-50000.mp4"), 50000, 0);
		addClip(main, "大堂", garden);
		addClip(main, "廚房", clip("kitchen.mp4", 15000, 270));
		addClip(main, "浴室", clip("bath.mp4", 8000, 0));

		RecyclerView rv = Screens.view(main, "drag_list_view");
		RecycleViewAdapter adapter = (RecycleViewAdapter) rv.getAdapter();
		// Three of the five clips remain (lounge, garden, bath), because the clips turned 90 and
		// 270 degrees were refused.
		assertEquals(3, adapter.getItemCount());
		adapter.onItemMove(2, 0); // drag 浴室 to the front: 浴室, 客廳, 大堂
		// Creates and binds a view holder for position 1 by hand, so its close button can be
		// clicked without relying on laid-out rows.
		RecyclerView.ViewHolder second = adapter.createViewHolder(rv, adapter.getItemViewType(1));
		adapter.bindViewHolder(second, 1);
		second.itemView.findViewById(id("iv_close")).performClick(); // remove 客廳
		assertEquals("\n- 浴室\n- 大堂", upload(main).replaceAll("^[^\n]*", ""));
		assertTrue(Screens.waitFor(main::isFinishing, 20000));

		List<Video.Clip> clips = Video.posts.get(1).Metadata;
		assertEquals(2, clips.size());
		assertEquals(Arrays.asList("浴室", 0, 8L, "bath.mp4"), Arrays.asList(clips.get(0).Description, clips.get(0).OrderNo, clips.get(0).Out, clips.get(0).videoName));
		assertEquals(Arrays.asList("大堂", 1, 50L, "MP4_garden_0-50000.mp4"), Arrays.asList(clips.get(1).Description, clips.get(1).OrderNo, clips.get(1).Out, clips.get(1).videoName));
		// Only the two posted clips are stored, in the asserted order, and the garden blob is the
		// cut copy rather than the 80 s original.
		assertEquals(Arrays.asList("bath.mp4", "MP4_garden_0-50000.mp4"), Arrays.asList(Video.blobs.keySet().toArray()));
	}

	@Test // one clip that cannot be sent: no post, the error shows and the screen stays with its clips
	public void uploadIsAllOrNothing() throws Exception {
		Activity main = videoScreen("rc.chantm", "翠湖台", "兩房望湖");
		addClip(main, "客廳", clip("lounge.mp4", 12000, 0));
		File gone = clip("balcony.mp4", 9000, 0);
		addClip(main, "露台", gone);
		// Deletes the second clip's file after the clip is added, so its upload cannot read the
		// file.
		assertTrue(gone.delete());
		upload(main);
		assertTrue(Screens.waitFor(() -> Screens.dialogText().contains(str(com.pelnorex.videoeditortest.R.string.upload_error)), 15000));
		// Waits 2.5 s on a condition that never holds, giving any late finish time to happen
		// before the screen is checked.
		Screens.waitFor(() -> false, 2500);
		assertFalse(main.isFinishing());
		// Only the post that existed before remains, and the history page lists nothing for this
		// address.
		assertEquals(1, Video.posts.size());
		assertFalse(page("http://videos.example:2145/home/index?userId=rc.chantm").contains("翠湖台"));
	}

	@Test // rotated: one form on the screen, and only the live screen hears the upload result
	public void aRotatedVideoScreenShowsOneFormAndHearsTheResultOnce() {
		// setup creates, starts and resumes the screen, then recreate destroys and rebuilds it as
		// a rotation does. The content frame must hold one child, and exactly one receiver must
		// answer UPLOAD_RESULT, so the old instance no longer listens.
		ActivityController<VideoMainActivity> screen = Robolectric.buildActivity(VideoMainActivity.class, videoIntent("rc.chantm", "翠湖台", "兩房望湖")).setup();
		screen.recreate();
		assertEquals(1, ((ViewGroup) screen.get().findViewById(id("content_frame"))).getChildCount());
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("UPLOAD_RESULT")).size());
	}

	@Test
	public void vTypeFormFromTheMoreTabChecksItsFieldsAndOpensTheVideoScreen() {
		// The more_video_upload row opens the form, which shows the V-type alert at once; its
		// positive button must leave no dialog open.
		Activity form = openMoreRow(moreTab(), R.string.more_video_upload);
		assertEquals(PostVideoFormActivity.class, form.getClass());
		assertTrue(Screens.dialogText().contains(str(com.pelnorex.videoeditortest.R.string.vtype_user_alert_title)));
		((AlertDialog) Screens.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.idle();
		assertNull(Screens.dialog());
		// The first address is refused with the name message. The padded address with a blank
		// description is then refused with the description message, and no screen starts within
		// 300 ms.
		Screens.type(form, "address_name_input_et", "翠湖台第一座十二樓A室");
		Screens.type(form, "video_description_et", "兩房望湖");
		Screens.click(form, "choice_video_btn");
		assertEquals(str(com.pelnorex.videoeditortest.R.string.video_name_input_fail_msg), ShadowToast.getTextOfLatestToast());
		Screens.type(form, "address_name_input_et", " 翠湖台 ");
		Screens.type(form, "video_description_et", "   ");
		Screens.click(form, "choice_video_btn");
		assertEquals(str(com.pelnorex.videoeditortest.R.string.video_descrip_input_fail_msg), ShadowToast.getTextOfLatestToast());
		assertNull(Screens.next(300));
		Screens.type(form, "video_description_et", "兩房望湖");
		Screens.click(form, "choice_video_btn");
		// With both fields accepted, the form finishes and starts the video screen. Its extras
		// carry the signed-in user and the padded address trimmed to its text.
		assertTrue(form.isFinishing());
		Activity video = Screens.next(3000);
		assertEquals(VideoMainActivity.class, video.getClass());
		Intent i = video.getIntent();
		assertEquals(Arrays.asList(true, "rc.leesy", "翠湖台", "兩房望湖"), Arrays.asList(i.getBooleanExtra(IntentExtraEnum.IS_V_TYPE_USER.toString(), false),
				i.getStringExtra(IntentExtraEnum.USERID.toString()), i.getStringExtra(IntentExtraEnum.ADDRESS_ONE.toString()),
				i.getStringExtra(IntentExtraEnum.ADDRESS_TWO.toString())));
	}

	@Test
	public void uploadHistoryFromTheMoreTabLoadsTheUsersPage() throws Exception {
		Activity history = openMoreRow(moreTab(), R.string.more_video_upload_history);
		assertEquals(UploadHistoryActivity.class, history.getClass());
		// The WebView's last loaded URL is the user's history page. That page must list an
		// existing post whose clip names appear in the asserted order.
		String url = shadowOf((WebView) Screens.view(history, "history_web_wv")).getLastLoadedUrl();
		assertEquals("http://videos.example:2145/home/index?userId=rc.leesy", url);
		String page = page(url);
		assertTrue(page, page.contains("海景花園 三房連車位") && page.indexOf("大堂") < page.indexOf("景觀"));
	}

	@Test
	public void postOptionsVideoRowOpensTheTfiPageWhichShowsItsUpdateReminderAndClosesOnYes() {
		// Reuses PhotosTest.openPost, so group 0, child 0 is post P1004. Its video row opens the
		// TFI page with the post id, both address parts and the form-post flag.
		Activity tfi = PhotosTest.openPost(0, 0, "postDetail_rl_video");
		assertEquals(TFIMainPageActivity.class, tfi.getClass());
		Intent i = tfi.getIntent();
		assertEquals(Arrays.asList("P1004", "海景樓", "8 D", true), Arrays.asList(i.getStringExtra(IntentExtraEnum.POSTID.toString()),
				i.getStringExtra(IntentExtraEnum.POST_ADD_1.toString()), i.getStringExtra(IntentExtraEnum.POST_ADD_2.toString()),
				i.getBooleanExtra(IntentExtraEnum.VIDEO_UPLOAD_FORM_POST.toString(), false)));
		// The TFI page shows its update reminder on open, and the positive button closes the page.
		AlertDialog remind = (AlertDialog) Screens.dialog();
		assertEquals(Arrays.asList(str(R.string.rica_plus_update_remind_title), str(R.string.rica_plus_update_remind_content)),
				Arrays.asList(shadowOf(remind).getTitle().toString(), shadowOf(remind).getMessage().toString()));
		remind.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.idle();
		assertTrue(tfi.isFinishing());
	}
}
