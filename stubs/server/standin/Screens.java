/*
 * Host side of the stand-in set-up (not app code): under Robolectric, starts the app's launcher activity
 * the way a launcher does, answers permission requests like a user granting them, follows the activities
 * the app starts and describes each screen (activity class, visible texts, open dialog, last toast).
 * Used by StartApp (the start command) and by the tests.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.pelnorex.rcCommunicator.Feeds;
import com.pelnorex.rcCommunicator.Helper.RcCloud_SavePath_Helper;
import com.pelnorex.rcCommunicator.gcm.ServerUtilities;
import com.pelnorex.rcPhotoUploaderLibrary.PhotoUploader;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Paths;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

public final class Screens {

	static final Set<Object> answered = Collections.newSetFromMap(new IdentityHashMap<>());

	/**
	 * What a new app process starts with, for a test: the stand-in server up in its seed state; statics that
	 * outlive a Robolectric test set back (FileProvider's cached roots, the save folder, the photo uploader's
	 * singleton, the push id); the device's storage kept where Feeds' paths were built in the first test of
	 * this JVM; and Picasso's provider, which a device creates from the library's manifest.
	 */
	public static void freshProcess() {
		StandIn.start();
		StandIn.reset();
		Robolectric.setupContentProvider(PicassoProvider.class, "com.pelnorex.rcCommunicator.com.squareup.picasso");
		ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
		String photos = Feeds.TAKE_PHOTO_DIRECTORY;
		ShadowEnvironment.setExternalStorageDirectory(Paths.get(photos.substring(0, photos.indexOf("/Android/data/"))));
		Feeds.RC_CLOUD_SAVE_FILE_DIRECTORY = null;
		RcCloud_SavePath_Helper.setSavePath(RuntimeEnvironment.getApplication());
		ReflectionHelpers.setStaticField(PhotoUploader.class, "_instance", null);
		ReflectionHelpers.setStaticField(ServerUtilities.class, "registerId", "");
	}

	/** The activity the manifest names as launcher, created and resumed with the launcher's intent. */
	public static Activity launch() {
		Intent i = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return open(i);
	}

	/** Creates, starts and resumes the activity an intent names (as the system does for startActivity). */
	public static Activity open(Intent i) {
		try {
			Class<? extends Activity> c = Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class);
			Activity a = Robolectric.buildActivity(c, i).setup().get();
			grantRequestedPermissions(a);
			return a;
		} catch (ClassNotFoundException e) { throw new IllegalStateException(e); }
	}

	/** Answers the activity's pending permission request as a user granting all of it. */
	public static void grantRequestedPermissions(Activity a) {
		ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
		if (r == null || !answered.add(r)) return;
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(r.requestedPermissions);
		int[] granted = new int[r.requestedPermissions.length];
		Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
		a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, granted);
		idle();
	}

	/**
	 * The next of the app's activities the app starts (waiting up to timeoutMs for background work), opened;
	 * null if none. Other intents (e.g. the system's permission request) are passed over.
	 */
	public static Activity next(long timeoutMs) {
		Intent[] i = new Intent[1];
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		waitFor(() -> {
			while ((i[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
				if (i[0].getComponent() != null && pkg.equals(i[0].getComponent().getPackageName())) return true;
			return false;
		}, timeoutMs);
		return i[0] == null ? null : open(i[0]);
	}

	/**
	 * Runs the main looper (where AsyncTask results and broadcasts arrive), its clock keeping pace with
	 * real time so that delayed posts fire, until the condition holds (timeout in real time: Robolectric
	 * fakes System.currentTimeMillis in app and test classes).
	 */
	public static boolean waitFor(BooleanSupplier done, long timeoutMs) {
		long end = Instant.now().toEpochMilli() + timeoutMs;
		while (true) {
			idle();
			if (done.getAsBoolean()) return true;
			if (Instant.now().toEpochMilli() > end) return false;
			try { Thread.sleep(20); } catch (InterruptedException e) { return false; }
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	public static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

	/**
	 * After a test: waits (up to 20 s) until no AsyncTask of the app still runs. A result posted later
	 * would reach the main looper while Robolectric sets up the next test, before its application exists.
	 */
	public static void settle() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long end = Instant.now().toEpochMilli() + 20000;
		while (pool.getActiveCount() > 0 && Instant.now().toEpochMilli() < end)
			try { Thread.sleep(20); } catch (InterruptedException e) { return; }
	}

	/** Visible texts of a view tree (edit fields as [text|hint]). */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		collect(v, out);
		return out;
	}

	static void collect(View v, List<String> out) {
		if (v == null || !v.isShown()) return;
		if (v instanceof EditText) out.add("[" + ((EditText) v).getText() + "|" + ((EditText) v).getHint() + "]");
		else if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
	}

	/** The view with this id name (R.id.<name>) in the activity. */
	public static <T extends View> T view(Activity a, String idName) {
		return a.findViewById(a.getResources().getIdentifier(idName, "id", a.getPackageName()));
	}

	public static void type(Activity a, String idName, String text) { ((TextView) view(a, idName)).setText(text); }

	public static void click(Activity a, String idName) {
		view(a, idName).performClick();
		idle();
	}

	/** The showing dialog's texts ("" without one). */
	public static String dialogText() {
		Dialog d = dialog();
		return d == null ? "" : texts(d.getWindow().getDecorView()).toString();
	}

	/** The showing dialog, if any. */
	public static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/** A tab activity's tab contents (Robolectric's TabHost keeps the specs; the host opens each). */
	public static List<Intent> tabs(TabActivity a) {
		List<Intent> out = new ArrayList<>();
		List<TabHost.TabSpec> specs = ReflectionHelpers.getField(shadowOf(a.getTabHost()), "tabSpecs");
		for (TabHost.TabSpec spec : specs) out.add(shadowOf(spec).getContentAsIntent());
		return out;
	}

	/** A screen: the activity class, its visible texts, the open dialog's texts and the last toast. */
	public static String describe(Activity a) {
		StringBuilder sb = new StringBuilder(a.getClass().getName()).append(a.isFinishing() ? " (finishing)" : "")
				.append("\n  texts: ").append(texts(a.getWindow().getDecorView()));
		if (a instanceof TabActivity) for (Intent i : tabs((TabActivity) a)) sb.append("\n  tab: ").append(i.getComponent().getClassName());
		if (dialog() != null) sb.append("\n  dialog: ").append(dialogText());
		if (ShadowToast.getTextOfLatestToast() != null) sb.append("\n  toast: ").append(ShadowToast.getTextOfLatestToast());
		return sb.toString();
	}
}
