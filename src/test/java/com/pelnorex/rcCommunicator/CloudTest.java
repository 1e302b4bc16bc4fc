/*
 * Drives the group cloud screens of the app under Robolectric, each test starting from a fresh
 * process with a bound, logged-in staff account whose two group contacts are loaded. Tests open
 * FileList_Activity for a group, act on its rows, menu and dialogs, and check the outcome both on
 * screen and in the files the Cloud class holds for that group. Helper methods wrap the usual
 * Robolectric steps: idling the main looper, building row views, finding dialog fragments, and
 * passing activity results back by hand, because each screen is opened separately through
 * Screens.open. The tests cover listing, editing, downloading, sharing in from another app,
 * choosing the save folder, sorting, write rights, and failures.
 */
package com.pelnorex.rcCommunicator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pelnorex.rcCommunicator.Helper.RcCloud_SavePath_Helper;
import com.pelnorex.rcCommunicator.contact_list.ContactListForRcCloud_Activity;
import com.pelnorex.rcCommunicator.enums.IntentExtraEnum;
import com.pelnorex.rcCommunicator.main.MainApplication;
import com.pelnorex.rcCommunicator.main.MainTab;
import com.pelnorex.rcCommunicator.navigation_more.FileExplorer.FileExplorerActivity;
import com.pelnorex.rcCommunicator.navigation_more.FileExplorer.FileInfo;
import com.pelnorex.rcCommunicator.navigation_more.MoreNavigations_Activity;
import com.pelnorex.rcCommunicator.rcCloud.FileEditor_DialogFragment;
import com.pelnorex.rcCommunicator.rcCloud.FileInfo_Activity;
import com.pelnorex.rcCommunicator.rcCloud.FileList_Activity;
import com.pelnorex.rcCommunicator.rcCloud.FolderPicker_DialogFragment;
import com.pelnorex.rcCommunicator.rcCloud.object.FileObject;
import com.pelnorex.rcCommunicator.rc_object.PersonObj;
import com.pelnorex.rcCommunicator.rc_object.SimpleListItemObj;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.Cloud;
import standin.Screens;
import standin.StandIn;

/** The RC Cloud of a signed-in staff member's groups against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CloudTest {

	/** rc.leesy's groups in the contacts seed: a project group she may write to, and a notice group she may only read. */
	static final String PROJECT = "11111111-1111-4111-8111-111111111111", NOTICE = "33333333-3333-4333-8333-333333333333";

	/**
	 * Runs after each test, so Screens.settle finishes before the next test's setup starts a fresh
	 * process.
	 */
	@After
	public void settle() {
		Screens.settle();
	}

	/**
	 * Set-up order: fresh process, bind the device, log in, and expect MainTab within 5 seconds.
	 * Then refresh contacts and poll until both groups resolve. The refresh completes later, so
	 * the poll is needed. cloud() and the share test look the groups up by ID and would otherwise
	 * get null.
	 */
	@Before
	public void server() {
		Screens.freshProcess();
		AccountTest.bindThisDevice("rc.leesy");
		AccountTest.login("rc.leesy", "staff5678");
		assertEquals(MainTab.class, Screens.next(5000).getClass());
		app().RefreshContactListFromServer();
		waitFor(() -> app().getContactByPersonID(PROJECT) != null && app().getContactByPersonID(NOTICE) != null);
	}

	/**
	 * Robolectric builds the application class the manifest declares, so this cast holds for every
	 * test here.
	 */
	static MainApplication app() { return (MainApplication) RuntimeEnvironment.getApplication(); }

	/** FileProvider keeps the storage roots it first saw in a static cache; each test here has its own storage. */
	static void waitFor(BooleanSupplier done) { assertTrue(Screens.waitFor(done, 10000)); }

	/** A group's cloud as the group chat's cloud menu opens it (Conversation_Activity.showRcCloud), loaded. */
	static FileList_Activity cloud(String group, int files) {
		// The group contact goes under the ContactPerson extra, which is how the list learns which
		// group's cloud to load.
		Intent i = new Intent(app(), FileList_Activity.class).putExtra(IntentExtraEnum.ContactPerson.name(), app().getContactByPersonID(group));
		FileList_Activity a = (FileList_Activity) Screens.open(i);
		// Ready means the row count matches and the latest dialog has closed, so callers see the
		// finished load and not the empty list shown before it.
		waitFor(() -> list(a).getCount() == files && !ShadowDialog.getLatestDialog().isShowing());
		return a;
	}

	static ListView list(Activity a) { return a.findViewById(android.R.id.list); }

	/**
	 * Lists the adapter's FileObject names in display order, so sort and navigation checks compare
	 * whole sequences.
	 */
	static List<String> names(ListView l) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < l.getAdapter().getCount(); i++) out.add(((FileObject) l.getAdapter().getItem(i)).name);
		return out;
	}

	/**
	 * Fails with the current names if the row is absent. Builds a new row view with no
	 * convertView, so clicks on it reach whatever listeners the adapter attaches while building
	 * it.
	 */
	static View row(ListView l, String name) {
		int i = names(l).indexOf(name);
		assertTrue(name + " in " + names(l), i >= 0);
		return l.getAdapter().getView(i, null, l);
	}

	static void clickItem(AdapterView<?> l, int i) {
		// Uses position as both the position and the id, then idles so the click's posted work
		// runs before the caller checks anything.
		l.performItemClick(l.getAdapter().getView(i, null, l), i, i);
		Screens.idle();
	}

	@SuppressWarnings("unchecked")
	static <T extends Fragment> T fragment(FragmentActivity a, Class<T> c) {
		// Idles first so pending fragment transactions commit. Returns the first fragment of the
		// type, or null if none is attached.
		Screens.idle();
		for (Fragment f : a.getSupportFragmentManager().getFragments()) if (c.isInstance(f)) return (T) f;
		return null;
	}

	static void click(DialogFragment f, int id) {
		// Looks the view up in the dialog's own window, since dialog fragment views are not in the
		// activity's hierarchy.
		f.getDialog().findViewById(id).performClick();
		Screens.idle();
	}

	/** The info screen of a file, opened for a result as the row's info button does. */
	static FileInfo_Activity info(FileList_Activity list, String name) {
		row(list(list), name).findViewById(R.id.rcCloud_ib_Info).performClick();
		// The click only records a started-for-result intent; the test opens that intent itself.
		ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
		FileInfo_Activity info = (FileInfo_Activity) Screens.open(started.intent);
		// Lets the info screen see the list as its caller, as a real start for result would.
		shadowOf(info).setCallingActivity(new ComponentName(list, FileList_Activity.class));
		return info;
	}

	/** Waits for the info screen to close after its action and hands its result back to the list. */
	static void done(FileList_Activity list, FileInfo_Activity info, int files) {
		// Hands the result over by hand: the info's own intent stands for the request, with the
		// result code and data it set while finishing.
		waitFor(info::isFinishing);
		shadowOf(list).receiveResult(info.getIntent(), shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
		Screens.waitFor(() -> false, 300); // the list's own receiver reloads it too: let both reloads start
		// The expected count is the list's size after the action, e.g. 7 after a rename and 6
		// after moving a file out of the root.
		waitFor(() -> list(list).getCount() == files);
	}

	/**
	 * Creates missing parent folders first and writes the text as UTF-8, returning the same file
	 * for chaining.
	 */
	static File write(File f, String text) throws Exception {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	@Test
	public void groupCloudListsFilesAndOpensSubfolders() {
		// The root starts with 4 entries, listed in the order the server returns them.
		FileList_Activity root = cloud(PROJECT, 4);
		assertEquals(Arrays.asList("示範單位.jpg", "Agenda.txt", "新盤資料", "樓書.pdf"), names(list(root)));
		View agenda = row(list(root), "Agenda.txt");
		// Each row's description joins size, author and update time.
		assertEquals("36BYTE 陳大文於2026-11-20 08:00更新", ((TextView) agenda.findViewById(R.id.rcCloud_tv_Description)).getText().toString());
		// The lock icon marks rows whose right is restricted: hidden on Agenda.txt, shown on the
		// photo until the change-right step opens it to all.
		assertEquals(View.INVISIBLE, agenda.findViewById(R.id.rcCloud_iv_lock).getVisibility());
		assertEquals(View.VISIBLE, row(list(root), "示範單位.jpg").findViewById(R.id.rcCloud_iv_lock).getVisibility());
		row(list(root), "新盤資料").performClick();
		FileList_Activity sub = (FileList_Activity) Screens.next(3000);
		// The sub list gets the folder's server id as RcCloudParentId; 0 is only the default if
		// the extra is missing.
		assertEquals(Cloud.find(PROJECT, "新盤資料").id, sub.getIntent().getLongExtra(IntentExtraEnum.RcCloudParentId.name(), 0));
		waitFor(() -> names(list(sub)).equals(Arrays.asList("銷售數據.xlsx", "價單第1號.pdf")));
		// the server's type for .xlsx is not in MimeType: the icon comes from the extension
		ImageView icon = row(list(sub), "銷售數據.xlsx").findViewById(R.id.rcCloud_icon);
		// Robolectric records which resource a drawable was created from, so the icon is checked
		// by resource id.
		assertEquals(R.drawable.rccloud_xlsx, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void createUploadRenameMoveChangeRightAndDelete() throws Exception {
		FileList_Activity root = cloud(PROJECT, 4);
		// new folder
		shadowOf(root).clickMenuItem(R.id.rccloud_action_new_folder);
		FileEditor_DialogFragment editor = fragment(root, FileEditor_DialogFragment.class);
		((TextView) editor.getDialog().findViewById(R.id.rcCloud_et_FileName)).setText("會議記錄");
		// Add confirms a new folder; Change confirms uploads, renames and right changes.
		click(editor, R.id.rcCloud_btn_Add);
		waitFor(() -> names(list(root)).contains("會議記錄"));
		assertTrue(Cloud.find(PROJECT, "會議記錄").isDir);
		// upload a picked file, for managers or above
		File picked = write(new File(app().getCacheDir(), "minutes.txt"), "會議記錄 2026-12-18");
		shadowOf(root).clickMenuItem(R.id.rccloud_action_upload);
		// The result carries the picked file as a file Uri, as a document picker would return it.
		shadowOf(root).receiveResult(shadowOf(root).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		editor = fragment(root, FileEditor_DialogFragment.class);
		// The same editor dialog opens for an upload, with its Change button labelled as upload.
		assertEquals(root.getString(R.string.rccloud_action_upload), ((TextView) editor.getDialog().findViewById(R.id.rcCloud_btn_Change)).getText().toString());
		click(editor, R.id.rccloud_rb_right_manager_or_above);
		click(editor, R.id.rcCloud_btn_Change);
		waitFor(() -> names(list(root)).contains("minutes.txt"));
		Cloud.Node up = Cloud.find(PROJECT, "minutes.txt");
		assertArrayEquals(Files.readAllBytes(picked.toPath()), up.data);
		// The manager-or-above radio button is stored on the server as ManagerOrAbove, and the
		// signed-in account becomes the author.
		assertEquals("ManagerOrAbove", up.rights);
		assertEquals("rc.leesy", up.authorId);
		// upload a photo from the camera
		shadowOf(root).clickMenuItem(R.id.rccloud_action_upload_image_by_camera);
		ShadowActivity.IntentForResult camera = shadowOf(root).getNextStartedActivityForResult();
		// The camera request carries an output Uri; the photo must exist under
		// TAKE_PHOTO_DIRECTORY, named by that Uri's last segment, before the result arrives.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		write(new File(Feeds.TAKE_PHOTO_DIRECTORY, output.getLastPathSegment()), "JFIF camera");
		// The data is null, as with a real camera writing to EXTRA_OUTPUT; the app finds the photo
		// by its output name.
		shadowOf(root).receiveResult(camera.intent, Activity.RESULT_OK, null);
		click(fragment(root, FileEditor_DialogFragment.class), R.id.rcCloud_btn_Change);
		// 4 seeded entries, the new folder, minutes.txt and the photo make 7.
		waitFor(() -> list(root).getCount() == 7);
		assertEquals("JFIF camera", new String(Cloud.find(PROJECT, output.getLastPathSegment()).data, StandardCharsets.UTF_8));
		// file info, rename
		FileInfo_Activity info = info(root, "minutes.txt");
		// The info screen shows the name, the author's display name and the label of the right.
		assertTrue(Screens.texts(info.getWindow().getDecorView()).containsAll(Arrays.asList("minutes.txt", "李小儀", "經理或以上")));
		Screens.click(info, "rcCloud_btn_Rename");
		editor = fragment(info, FileEditor_DialogFragment.class);
		((TextView) editor.getDialog().findViewById(R.id.rcCloud_et_FileName)).setText("minutes-1218.txt");
		click(editor, R.id.rcCloud_btn_Change);
		done(root, info, 7);
		assertTrue(names(list(root)).contains("minutes-1218.txt"));
		// move into a folder picked in the folder picker
		info = info(root, "minutes-1218.txt");
		Screens.click(info, "rcCloud_btn_Move");
		FolderPicker_DialogFragment picker = fragment(info, FolderPicker_DialogFragment.class);
		ListView folders = picker.getView().findViewById(android.R.id.list);
		// The picker starts at the root's 7 entries; opening the folder shows its 2 entries before
		// Move.
		waitFor(() -> folders.getCount() == 7);
		clickItem(folders, names(folders).indexOf("新盤資料"));
		waitFor(() -> folders.getCount() == 2);
		picker.getView().findViewById(R.id.rcCloud_btn_Move).performClick();
		// Moving the file out of the root brings the list from 7 to 6.
		done(root, info, 6);
		assertEquals(Cloud.find(PROJECT, "新盤資料").id, Cloud.find(PROJECT, "minutes-1218.txt").parentId);
		// change right
		info = info(root, "示範單位.jpg");
		Screens.click(info, "rcCloud_btn_ChangeRight");
		click(fragment(info, FileEditor_DialogFragment.class), R.id.rccloud_rb_right_all);
		click(fragment(info, FileEditor_DialogFragment.class), R.id.rcCloud_btn_Change);
		done(root, info, 6);
		assertEquals("All", Cloud.find(PROJECT, "示範單位.jpg").rights);
		assertEquals(View.INVISIBLE, row(list(root), "示範單位.jpg").findViewById(R.id.rcCloud_iv_lock).getVisibility());
		// delete, after confirming
		info = info(root, "Agenda.txt");
		Screens.click(info, "rcCloud_btn_Remove");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Deleting after the positive button brings 6 to 5; the server no longer finds the file.
		done(root, info, 5);
		assertNull(Cloud.find(PROJECT, "Agenda.txt"));
		assertFalse(names(list(root)).contains("Agenda.txt"));
	}

	@Test
	public void tappedFileIsSavedUnderTheGroupsFolderAndOpened() throws Exception {
		FileList_Activity root = cloud(PROJECT, 4);
		PersonObj group = app().getContactByPersonID(PROJECT);
		// The toast appears right away, before the download completes.
		row(list(root), "樓書.pdf").performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("正在下載 樓書.pdf至"));
		// One-element array so the lambda can hand out the VIEW intent it finds while draining
		// started intents.
		Intent[] view = new Intent[1];
		waitFor(() -> {
			while ((view[0] = shadowOf(app()).getNextStartedActivity()) != null) if (Intent.ACTION_VIEW.equals(view[0].getAction())) return true;
			return false;
		});
		assertEquals("application/pdf", view[0].getType());
		// The file is opened through the app's FileProvider authority and not a file Uri.
		assertEquals("com.pelnorex.rcCommunicator.fileProvider", view[0].getData().getAuthority());
		// Saved path: save root, then the group's trimmed Chinese name followed by its trimmed
		// name, then the file name.
		File saved = new File(RcCloud_SavePath_Helper.getSavePath(app()), group.getChinName().trim() + group.getName().trim() + "/樓書.pdf");
		assertArrayEquals(Cloud.find(PROJECT, "樓書.pdf").data, Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void filesSharedFromAnotherAppGoIntoTheChosenFolderOfAWritableGroup() throws Exception {
		// two content:// files with no _data column, as another app shares them
		ArrayList<Uri> shared = new ArrayList<>(Arrays.asList(Uri.parse("content://docs.example/floorplan.png"), Uri.parse("content://docs.example/price.pdf")));
		// Registered streams are what the content resolver returns for each Uri; with no _data
		// column the app can only read the bytes through the resolver.
		shadowOf(app().getContentResolver()).registerInputStream(shared.get(0), new ByteArrayInputStream("PNG floor plan".getBytes(StandardCharsets.UTF_8)));
		shadowOf(app().getContentResolver()).registerInputStream(shared.get(1), new ByteArrayInputStream("PDF price list".getBytes(StandardCharsets.UTF_8)));
		// An explicit component sends the share straight to the cloud group chooser.
		Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, shared)
				.setComponent(new ComponentName(app(), ContactListForRcCloud_Activity.class));
		ContactListForRcCloud_Activity share = (ContactListForRcCloud_Activity) Screens.open(send);
		ListView groups = list(share);
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < groups.getAdapter().getCount(); i++) ids.add(((PersonObj) groups.getAdapter().getItem(i)).getUserID());
		assertTrue(ids.contains(PROJECT));
		// The chooser lists only groups the account can write to: the project group appears, the
		// notice group does not.
		assertFalse(ids.contains(NOTICE));
		clickItem(groups, ids.indexOf(PROJECT));
		FolderPicker_DialogFragment picker = fragment(share, FolderPicker_DialogFragment.class);
		ListView folders = picker.getView().findViewById(android.R.id.list);
		waitFor(() -> folders.getCount() == 4);
		// The picker reuses its Move button for the share, labelled as upload.
		Button upload = picker.getView().findViewById(R.id.rcCloud_btn_Move);
		assertEquals(share.getString(R.string.rccloud_action_upload), upload.getText().toString());
		clickItem(folders, names(folders).indexOf("新盤資料"));
		waitFor(() -> folders.getCount() == 2);
		upload.performClick();
		Screens.idle();
		click(fragment(share, FileEditor_DialogFragment.class), R.id.rcCloud_btn_Change);
		// After confirming, the chooser finishes and starts MainTab. The uploads complete later,
		// so the next line polls.
		assertTrue(share.isFinishing());
		assertEquals(MainTab.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());
		waitFor(() -> Cloud.find(PROJECT, "floorplan.png") != null && Cloud.find(PROJECT, "price.pdf") != null);
		// Both files go under the chosen folder; floorplan.png's parent is checked.
		assertEquals(Cloud.find(PROJECT, "新盤資料").id, Cloud.find(PROJECT, "floorplan.png").parentId);
		assertEquals("PNG floor plan", new String(Cloud.find(PROJECT, "floorplan.png").data, StandardCharsets.UTF_8));
		assertEquals("PDF price list", new String(Cloud.find(PROJECT, "price.pdf").data, StandardCharsets.UTF_8));
	}

	@Test
	public void chosenLocalFolderBecomesTheSaveFolder() throws Exception {
		MoreNavigations_Activity more = (MoreNavigations_Activity) Screens.open(new Intent(app(), MoreNavigations_Activity.class));
		ListView rows = more.findViewById(R.id.simple_listview);
		int saveRow = -1;
		for (int i = 0; i < rows.getAdapter().getCount(); i++)
			if (((SimpleListItemObj) rows.getAdapter().getItem(i)).getTitle().equals(more.getString(R.string.more_save_folder))) saveRow = i;
		clickItem(rows, saveRow);
		ShadowActivity.IntentForResult started = shadowOf(more).getNextStartedActivityForResult();
		FileExplorerActivity explorer = (FileExplorerActivity) Screens.open(started.intent);
		File target = new File(app().getExternalFilesDir(null), "cloud files");
		target.mkdirs();
		AdapterView<?> grid = explorer.findViewById(R.id.fileExplorerGridView);
		// Walks the explorer from its top level by tapping one grid entry per path part. Dropping
		// the leading slash avoids an empty first part, e.g. "/a/b" gives "a" and "b".
		for (String part : target.getCanonicalPath().substring(1).split("/")) {
			int at = -1;
			for (int i = 0; i < grid.getAdapter().getCount(); i++) if (((FileInfo) grid.getAdapter().getItem(i)).getFileName().equals(part)) at = i;
			assertTrue(part, at >= 0);
			clickItem(grid, at);
		}
		assertEquals(target.getCanonicalPath(), ((TextView) explorer.findViewById(R.id.tvPath)).getText().toString());
		Screens.click(explorer, "btconfirm");
		assertEquals(Activity.RESULT_OK, shadowOf(explorer).getResultCode());
		// The chosen folder plus a fixed subfolder becomes the save directory. It is kept in the
		// Feeds static and returned by the helper, and it is created on disk.
		String dir = target.getCanonicalPath() + "/pelnorex_Cloud/";
		assertEquals(dir, Feeds.RC_CLOUD_SAVE_FILE_DIRECTORY);
		assertEquals(dir, RcCloud_SavePath_Helper.getSavePath(app()));
		assertTrue(new File(dir).isDirectory());
		shadowOf(more).receiveResult(started.intent, shadowOf(explorer).getResultCode(), shadowOf(explorer).getResultIntent());
		// The More screen reports the new directory in a toast once it gets the explorer's result.
		assertTrue(ShadowToast.getTextOfLatestToast().contains(dir));
	}

	/**
	 * asc picks the up arrow view and false the down one.
	 */
	static boolean arrowShown(View button, boolean asc) { return button.findViewById(asc ? R.id.rccloud_iv_asc : R.id.rccloud_iv_desc).getVisibility() == View.VISIBLE; }

	@Test
	public void sortButtonsOrderByNameDateAndSizeBothWaysAndTheOrderCarriesToTheNextList() {
		FileList_Activity root = cloud(PROJECT, 4);
		List<String> byName = Arrays.asList("Agenda.txt", "新盤資料", "樓書.pdf", "示範單位.jpg"), byDate = Arrays.asList("樓書.pdf", "新盤資料", "Agenda.txt", "示範單位.jpg"),
				bySize = Arrays.asList("新盤資料", "示範單位.jpg", "Agenda.txt", "樓書.pdf");
		// Each key's first click sorts ascending and a repeat click on it flips the direction. The
		// seventh click on date flips back to ascending, which is why index 6 expects byDate and
		// an up arrow.
		String[] clicks = {"rccloud_sort_name", "rccloud_sort_name", "rccloud_sort_size", "rccloud_sort_size", "rccloud_sort_date", "rccloud_sort_date", "rccloud_sort_date"};
		List<List<String>> orders = Arrays.asList(byName, reversed(byName), bySize, reversed(bySize), byDate, reversed(byDate), byDate);
		for (int i = 0; i < clicks.length; i++) {
			Screens.click(root, clicks[i]);
			assertEquals(clicks[i] + " #" + i, orders.get(i), names(list(root)));
			assertTrue(arrowShown(Screens.view(root, clicks[i]), i % 2 == 0));
		}
		// A newly opened list keeps the last order, date ascending. The name button shows neither
		// arrow.
		FileList_Activity again = cloud(PROJECT, 4);
		assertEquals(byDate, names(list(again)));
		assertTrue(arrowShown(Screens.view(again, "rccloud_sort_date"), true));
		assertFalse(arrowShown(Screens.view(again, "rccloud_sort_name"), true) || arrowShown(Screens.view(again, "rccloud_sort_name"), false));
	}

	static List<String> reversed(List<String> l) {
		// Copies first, since the lists handed in are reused later, and Collections.reverse would
		// change them in place.
		List<String> r = new ArrayList<>(l);
		java.util.Collections.reverse(r);
		return r;
	}

	@Test
	public void onlyGroupsWithWriteRightGetUploadFolderAndEditActions() {
		FileList_Activity notice = cloud(NOTICE, 1);
		// A read-only group gets an empty options menu and no edit section in file info; the
		// writable group gets both.
		assertEquals(0, shadowOf(notice).getOptionsMenu().size());
		FileInfo_Activity info = info(notice, "公司通告2026.pdf");
		assertEquals(View.GONE, Screens.view(info, "rcCloud_edit_session").getVisibility());
		FileList_Activity project = cloud(PROJECT, 4);
		assertNotNull(shadowOf(project).getOptionsMenu().findItem(R.id.rccloud_action_upload));
		assertNotNull(shadowOf(project).getOptionsMenu().findItem(R.id.rccloud_action_new_folder));
		assertEquals(View.VISIBLE, Screens.view(info(project, "Agenda.txt"), "rcCloud_edit_session").getVisibility());
	}

	@Test
	public void failuresLeaveNoFileAndShowTheirMessages() throws Exception {
		FileList_Activity root = cloud(PROJECT, 4);
		// a blank folder name is refused on screen
		shadowOf(root).clickMenuItem(R.id.rccloud_action_new_folder);
		FileEditor_DialogFragment editor = fragment(root, FileEditor_DialogFragment.class);
		((TextView) editor.getDialog().findViewById(R.id.rcCloud_et_FileName)).setText("  ");
		// A name of only spaces counts as blank: the toast shows and the dialog stays open, so the
		// test dismisses it.
		click(editor, R.id.rcCloud_btn_Add);
		assertEquals("必需輪入檔案/文件夾名稱!", ShadowToast.getTextOfLatestToast());
		assertTrue(editor.getDialog().isShowing());
		editor.dismiss();
		// a file removed by someone else since the list was loaded: nothing is saved or opened
		View agenda = row(list(root), "Agenda.txt");
		// The row was built before the server marks the file inactive, so the tap asks for a file
		// that has gone.
		Cloud.find(PROJECT, "Agenda.txt").active = false;
		agenda.performClick();
		Screens.waitFor(() -> false, 3500); // three tries, a second apart
		PersonObj group = app().getContactByPersonID(PROJECT);
		// Neither the saved file nor any VIEW intent exists after the retries.
		assertFalse(new File(RcCloud_SavePath_Helper.getSavePath(app()), group.getChinName().trim() + group.getName().trim() + "/Agenda.txt").exists());
		Intent started;
		while ((started = shadowOf(app()).getNextStartedActivity()) != null) assertFalse(Intent.ACTION_VIEW.equals(started.getAction()));
		// a token the server no longer knows: the list fails with its message
		StandIn.reset();
		// Opened directly, not through cloud(), because the test waits for the error toast and not
		// for a row count.
		FileList_Activity again = (FileList_Activity) Screens.open(new Intent(app(), FileList_Activity.class)
				.putExtra(IntentExtraEnum.ContactPerson.name(), app().getContactByPersonID(PROJECT)));
		waitFor(() -> "連接侍服器失敗".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, list(again).getCount());
	}
}
