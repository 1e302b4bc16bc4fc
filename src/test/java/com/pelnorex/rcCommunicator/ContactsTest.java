/*
 * Runs the app's contact screens end to end under Robolectric against the StandIn server, acting
 * as a user would on activities, lists, dialogs and menus. Each test then asserts on what the app
 * shows, what it stores and what the server's Contacts state now holds. Before each test a fresh
 * process is set up and PhoneContacts is registered as the phone's contacts provider, so saving a
 * person to the phone can be checked as recorded rows. Most tests start from contactList(), which
 * logs in through the real login screen and waits for the contact tab's first refresh. The row
 * helpers render adapter views on demand and read their visible texts.
 */
package com.pelnorex.rcCommunicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pelnorex.rcCommunicator.AsyncTask.Group_ConnectTask;
import com.pelnorex.rcCommunicator.AsyncTask.base.process.ProcessCallback;
import com.pelnorex.rcCommunicator.Helper.UuidGenerator;
import com.pelnorex.rcCommunicator.contact_list.ContactList_Activity;
import com.pelnorex.rcCommunicator.conversation_list.Conversation_Activity;
import com.pelnorex.rcCommunicator.enums.IntentExtraEnum;
import com.pelnorex.rcCommunicator.enums.PersonTypeEnum;
import com.pelnorex.rcCommunicator.main.MainApplication;
import com.pelnorex.rcCommunicator.main.MainTab;
import com.pelnorex.rcCommunicator.main.RccBroadcastReceiver;
import com.pelnorex.rcCommunicator.models.UserModel;
import com.pelnorex.rcCommunicator.newProject.NewProject_Activity;
import com.pelnorex.rcCommunicator.rcCloud.FileList_Activity;
import com.pelnorex.rcCommunicator.rc_object.PersonObj;
import com.pelnorex.rcCommunicator.rc_object.UserObj;
import com.pelnorex.rcCommunicator.search_user.SearchUser_Activity;
import com.pelnorex.rcCommunicator.show_contact.ShowGroupMember_Activity;
import com.pelnorex.rcCommunicator.show_contact.ShowGroup_Activity;
import com.pelnorex.rcCommunicator.show_contact.ShowIndividual_Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import standin.Contacts;
import standin.Screens;
import standin.StandIn;

/** Contact list, person and group details, members, user search, new projects, staff directory and token against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	/**
	 * Group IDs from the server's seed data. The logged-in user belongs to G1 and G2 from the
	 * start, and G4 holds a group they are not in until the refresh test adds them.
	 */
	static final String G1 = "11111111-1111-4111-8111-111111111111", G2 = "22222222-2222-4222-8222-222222222222",
			G4 = "44444444-4444-4444-8444-444444444444";

	@After
	public void settle() {
		Screens.settle();
	}

	@Before
	public void server() {
		// Runs before the provider registration, so the provider belongs to the new process rather
		// than the previous test's.
		Screens.freshProcess();
		// Routes every ContactsContract query and insert the app makes to PhoneContacts for the
		// rest of the test.
		Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
		// rows is static and outlives a test instance, so it is cleared here; otherwise an earlier
		// test's saved contact could satisfy a later contains check.
		PhoneContacts.rows.clear();
	}

	/** The phone's contacts as the test sees them: every written row kept; any query finds raw contact 7. */
	public static class PhoneContacts extends ContentProvider {
		/**
		 * Each inserted ContentValues as its toString text, in insert order; tests search this
		 * text for field values rather than parsing it.
		 */
		static final List<String> rows = new ArrayList<>();
		@Override public boolean onCreate() { return true; }
		/**
		 * Ignores the URI, projection, selection and sort order. It always answers one row with
		 * contact 7, so picking any existing phone contact resolves to raw contact 7, which the
		 * save-existing check later looks for.
		 */
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] {"contact_id", "lookup", ContactsContract.Data.RAW_CONTACT_ID});
			c.addRow(new Object[] {7, "lookup-7", 7});
			return c;
		}
		@Override public String getType(Uri u) { return null; }
		/**
		 * The new row's ID is the row count after adding, so the first insert gets .../1 and the
		 * third gets .../3.
		 */
		@Override public Uri insert(Uri u, ContentValues v) { rows.add(v.toString()); return ContentUris.withAppendedId(u, rows.size()); }
		/**
		 * Deletes and updates change nothing and report zero rows affected.
		 */
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		/**
		 * Joins with newlines so a single contains check searches every insert at once.
		 */
		static String all() { return String.join("\n", rows); }
	}

	static MainApplication app() { return (MainApplication) RuntimeEnvironment.getApplication(); }

	/** Logs in through the login screen (this device bound to the account) and returns MainTab. */
	static MainTab login(String id, String pw) {
		// The server-side user record gets the ID this app instance generates for itself. The
		// login screen therefore finds the account already bound to this device; this relies on
		// UuidGenerator giving the same value when the app asks again.
		StandIn.user(id).device = new UuidGenerator().getStringUUID(app());
		Screens.launch();
		// Waits up to 3000 ms for the launcher to reach its next activity, expected to be the
		// login screen.
		Activity login = Screens.next(3000);
		Screens.type(login, "login_txtUsername", id);
		Screens.type(login, "login_txtPassword", pw);
		Screens.click(login, "login_btnLogin");
		// Throws ClassCastException if the login ends on any screen other than MainTab.
		MainTab main = (MainTab) Screens.next(5000);
		assertNotNull(main);
		// the app keeps its database at a fixed /data/data path, which outlives a test: start from no contacts
		for (PersonObj p : new ArrayList<>(app().getContactPersonArray())) app().deleteContactPerson(p.getUserID());
		return main;
	}

	/** rc.chantm's contact tab after its first refresh: 3 groups and 3 people. */
	static ContactList_Activity contactList() {
		// Tab 1 is the contact tab, and opening it starts the first refresh from the server.
		ContactList_Activity a = (ContactList_Activity) Screens.open(Screens.tabs(login("rc.chantm", "staff1234")).get(1));
		// The result of waitFor is not checked here; the assertEquals on the next line fails with
		// a description of the screen if the six rows never came.
		Screens.waitFor(() -> a.getListAdapter().getCount() == 6, 8000);
		assertEquals(Screens.describe(a), 6, a.getListAdapter().getCount());
		return a;
	}

	static int position(ListActivity a, String name) {
		// Linear scan over freshly rendered rows that returns the first row whose text contains
		// the name as a substring. A short name can therefore match a longer one ahead of the
		// intended row.
		for (int i = 0; i < a.getListAdapter().getCount(); i++)
			if (rowTexts(row(a, i)).contains(name)) return i;
		throw new AssertionError(name + " not in list");
	}

	/**
	 * Passes no convertView, so every call inflates a new view that reflects the adapter's current
	 * data and never reuses an old row.
	 */
	static View row(ListActivity a, int i) { return a.getListAdapter().getView(i, null, a.getListView()); }

	/** Texts of a list row (not attached, so visibility is read per view). */
	static String rowTexts(View v) {
		// The rows are never attached to a window, so isShown can't be used; a view that is not
		// itself VISIBLE drops its whole subtree, which keeps hidden labels out of the result.
		if (v.getVisibility() != View.VISIBLE) return "";
		// Each TextView adds its text and a "|" separator, so a row with a name and a title gives
		// "Name|Title|".
		if (v instanceof TextView) return ((TextView) v).getText() + "|";
		StringBuilder sb = new StringBuilder();
		// Children are visited depth-first in child order, so the texts come out in layout order.
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(rowTexts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	static List<String> names(ListActivity a) {
		List<String> out = new ArrayList<>();
		// The separators are removed, so "Name|Title|" becomes "NameTitle". Callers compare with
		// contains, or compare whole sets of names.
		for (int i = 0; i < a.getListAdapter().getCount(); i++) out.add(rowTexts(row(a, i)).replace("|", ""));
		return out;
	}

	/** Long-press a contact row and pick the dialog item with this text. */
	static void longPressItem(ContactList_Activity a, String name, int itemText) {
		((ListView) a.getListView()).getOnItemLongClickListener().onItemLongClick(a.getListView(), null, position(a, name), 0);
		// The long-press has just opened this dialog; it is the latest one Robolectric has seen.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		List<CharSequence> items = Arrays.asList(shadowOf(d).getItems());
		// The item is found by its localized text. The string resource must be among the dialog's
		// items, or indexOf gives -1.
		shadowOf(d).clickOnItem(items.indexOf(a.getString(itemText)));
		// Runs the main looper's pending work so the chosen action has taken effect before the
		// caller asserts.
		Screens.idle();
	}

	static String text(Activity a, String id) { return ((TextView) Screens.view(a, id)).getText().toString(); }

	/** The next activity the app started (the system's permission requests passed over), or null. */
	static Intent started() {
		Intent i;
		while ((i = shadowOf(app()).getNextStartedActivity()) != null && i.getComponent() == null && i.getAction().contains("REQUEST_PERMISSIONS")) ;
		return i;
	}

	/** The row as the database holds it. */
	static PersonObj stored(String id) {
		// Reads through the database helper instead of getContactByPersonID, so a test sees what
		// was actually written.
		for (PersonObj p : app().getContactListDBHelper().getArrayListForAllContact()) if (p.getUserID().equals(id)) return p;
		return null;
	}

	static boolean broadcast(RccBroadcastReceiver.BroadCastType type, boolean ok) {
		for (Intent i : shadowOf(app()).getBroadcastIntents())
			if (type.getAction().equals(i.getAction()) && i.getBooleanExtra(RcEnum.INTENT_EXTRA_RESULT_IS_OK, !ok) == ok) return true;
		return false;
	}

	@Test
	public void contactListRefreshesFiltersOpensAChatAndDeletes() {
		ContactList_Activity a = contactList();
		PersonObj wong = app().getContactByPersonID("rc.wongkk");
		assertEquals("Sales Manager", wong.getDescription());
		assertTrue(wong.getIsRegistered());
		assertFalse(app().getContactByPersonID("rc.leesy").getIsRegistered());
		assertFalse(app().getContactByPersonID(G2).getIsNotificationOn());
		assertEquals(PersonTypeEnum.TYPE_GROUP, app().getContactByPersonID(G1).getType());

		Screens.type(a, "et_filterText", "wong");
		// Typing into the filter is applied after a delay, hence the wait for the single remaining
		// row.
		assertTrue(Screens.waitFor(() -> a.getListAdapter().getCount() == 1, 3000));
		assertTrue(names(a).get(0).contains("Ka Kei Wong"));
		Screens.type(a, "et_filterText", "");
		// An empty filter brings back all six rows: three groups and three people.
		assertTrue(Screens.waitFor(() -> a.getListAdapter().getCount() == 6, 3000));

		// A registered person's row opens a chat whose extras carry the person's ID and English
		// name and mark it as not a group.
		a.onListItemClick(a.getListView(), null, position(a, "黃嘉琪"), 0);
		Intent chat = started();
		assertEquals(Conversation_Activity.class.getName(), chat.getComponent().getClassName());
		assertEquals("rc.wongkk", chat.getStringExtra(RcEnum.INTENT_EXTRA_RECEIVER_ID));
		assertEquals("Ka Kei Wong", chat.getStringExtra(RcEnum.INTENT_EXTRA_CONTACT_PERSON_NAME));
		assertFalse(chat.getBooleanExtra(RcEnum.INTENT_EXTRA_IS_RECEIVER_A_GROUP, true));
		a.onListItemClick(a.getListView(), null, position(a, "李小儀"), 0); // not registered: no chat
		assertNull(started());

		// Deletion from the long-press menu removes the row from both the list and the stored
		// contacts.
		longPressItem(a, "何思敏", R.string.builder_delete);
		assertTrue(Screens.waitFor(() -> a.getListAdapter().getCount() == 5, 3000));
		assertNull(app().getContactByPersonID("rc.hosm"));
	}

	@Test // merge rules of the refresh
	public void refreshInsertsUpdatesAndDeletesOnlyServerSourcedRows() {
		ContactList_Activity a = contactList();
		// Two locally inserted people are marked source 2. After the refresh the phone-number one
		// must still be there, while the one carrying the logged-in user's own ID must be gone.
		PersonObj starred = new PersonObj(), self = new PersonObj();
		starred.setUserID("91234567");
		self.setUserID("rc.chantm");
		for (PersonObj p : new PersonObj[] {starred, self}) {
			p.setType(PersonTypeEnum.TYPE_INDIVIDUAL);
			p.setSource((short) 2);
			app().insertContactPerson(p);
		}
		// The server-side changes the refresh must merge: one contact removed, one directory title
		// changed, membership of G2 dropped and membership of G4 gained.
		Contacts.contacts.get("rc.chantm").remove("rc.hosm");
		Contacts.directory.get("rc.leesy").englishTitle = "Senior Sales Executive";
		Contacts.groups.get(G2).members.remove("rc.chantm");
		Contacts.groups.get(G4).members.add("rc.chantm");
		shadowOf(a).clickMenuItem(R.id.menu_refresh);
		// G4 appearing locally is the sign the merge has run; the other assertions are checked
		// only after it.
		assertTrue(Screens.waitFor(() -> app().getContactByPersonID(G4) != null, 8000));
		assertNull(app().getContactByPersonID("rc.hosm"));
		assertNull(app().getContactByPersonID(G2));
		assertNull(app().getContactByPersonID("rc.chantm"));
		assertNotNull(app().getContactByPersonID("91234567"));
		assertEquals("Senior Sales Executive", app().getContactByPersonID("rc.leesy").getDescription());
		// The count is six again: of the three people one is gone and the local phone-number row
		// joins (3), and for the groups G2 is gone and G4 is added (3).
		assertTrue(Screens.waitFor(() -> a.getListAdapter().getCount() == 6, 3000));
	}

	@Test // merge rules: when one of the two downloads fails, neither source's rows are deleted
	public void aRefreshWithTheGroupDownloadFailingDeletesNothing() {
		ContactList_Activity a = contactList();
		Contacts.contacts.get("rc.chantm").remove("rc.hosm");
		// ROUTES is the StandIn server's static route table. Removing the group route makes that
		// download fail while the contact download still succeeds.
		Map<String, Object> routes = ReflectionHelpers.getStaticField(StandIn.class, "ROUTES");
		Object groups = routes.remove("/rccRest/defaultGroup");
		try {
			shadowOf(a).clickMenuItem(R.id.menu_refresh);
			// Expects the full 8000 ms to pass with both the group and the person still stored, so
			// this test always takes at least that long.
			assertFalse(Screens.waitFor(() -> app().getContactByPersonID(G1) == null || app().getContactByPersonID("rc.hosm") == null, 8000));
		} finally {
			// ROUTES is static and shared by later tests in the same JVM, so the route goes back
			// even when the assertion fails.
			routes.put("/rccRest/defaultGroup", groups);
		}
	}

	@Test
	public void personDetailsMergeDirectoryAndNewinfoThenBlockAndReset() {
		ContactList_Activity list = contactList();
		longPressItem(list, "黃嘉琪", R.string.menu_show_contact);
		Activity a = Screens.next(3000);
		assertEquals(ShowIndividual_Activity.class, a.getClass());
		// The email text filling in is the sign that the details have loaded from the server.
		assertTrue(Screens.waitFor(() -> text(a, "Contact_Email_TextView").equals("wongkk@company.example"), 5000));
		assertEquals("Kiki", text(a, "Contact_Name_TextView"));
		assertEquals("Sales Manager, 營業經理", text(a, "Contact_Position_TextView"));
		assertEquals("NT02", text(a, "Contact_Team_TextView"));
		assertEquals(View.VISIBLE, Screens.view(a, "Contact_department_eng_Row").getVisibility()); // grade 150
		assertEquals("Shatin Sales Team", text(a, "Contact_department_eng_TextView"));
		assertEquals("新界NT02", text(a, "Contact_department_chi_TextView"));
		assertEquals("新界沙田正街2號", text(a, "Contact_Address_TextView"));
		// The photo request reaching the server is checked on the server side, because the image
		// itself isn't inspected.
		assertTrue(Screens.waitFor(() -> Contacts.photosServed.contains("E1003"), 5000));

		Screens.click(a, "contact_phoneBtn");
		Intent dial = started();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The phone button only opens the dialer with the person's number; it does not place a
		// call.
		assertEquals("tel:61110003", dial.getDataString());

		Screens.click(a, "contact_saveNewContactBtn");
		Intent edit = started();
		assertEquals(Intent.ACTION_EDIT, edit.getAction());
		// Each value must appear in some inserted row. Together they cover the phone, email,
		// company, department with title, given name and family name.
		for (String v : new String[] {"61110003", "wongkk@company.example", a.getString(R.string.company_name), "Shatin Sales 營業經理", "Kiki", "Wong"})
			assertTrue(v, PhoneContacts.all().contains(v));
		// The result is fed back by hand for the edit intent the app started, which makes the app
		// show its success toast.
		shadowOf(a).receiveResult(edit, Activity.RESULT_OK, null);
		assertEquals(a.getString(R.string.contact_saveNewContact_Success), ShadowToast.getTextOfLatestToast());
		// Cleared so that the next checks see only what saving into an existing contact writes.
		PhoneContacts.rows.clear();
		Screens.click(a, "contact_saveExistingContactBtn");
		Intent pick = started();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The picked data URI ends in 7, and PhoneContacts.query answers raw contact 7 for it, so
		// the rows written next should name raw_contact_id=7.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/data/7")));
		assertEquals(a.getString(R.string.contact_saveExistingContact_Success), ShadowToast.getTextOfLatestToast());
		assertTrue(PhoneContacts.all(), PhoneContacts.all().contains("raw_contact_id=7") && PhoneContacts.all().contains("61110003"));

		Screens.click(a, "contact_deactivateBtn");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The block button turning INVISIBLE marks completion. After that the server has cleared
		// the person's device and the local row is no longer registered.
		assertTrue(Screens.waitFor(() -> Screens.view(a, "contact_deactivateBtn").getVisibility() == View.INVISIBLE, 5000));
		assertNull(StandIn.user("rc.wongkk").device);
		assertFalse(stored("rc.wongkk").getIsRegistered());
		Screens.click(a, "contact_resetBtn");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The reset button goes GONE, unlike the block button, and the server's blocked set ends
		// empty.
		assertTrue(Screens.waitFor(() -> Screens.view(a, "contact_resetBtn").getVisibility() == View.GONE, 5000));
		assertTrue(Contacts.blocked.isEmpty());
	}

	@Test // a lower grade hides the department rows; only the person's supervisor may block or reset
	public void lowGradeOrNoDirectoryEntryHidesDepartmentAndOthersCannotBlock() {
		// Logged in as a person who is not the viewed person's supervisor, so the block and reset
		// buttons must stay hidden.
		login("rc.wongkk", "staff9999");
		Activity a = Screens.open(new Intent(app(), ShowIndividual_Activity.class).putExtra(RcEnum.INTENT_EXTRA_EMPLOYEE_ID, "rc.leesy"));
		assertTrue(Screens.waitFor(() -> text(a, "Contact_Email_TextView").equals("leesy@company.example"), 5000));
		assertEquals("Cindy", text(a, "Contact_Name_TextView"));
		assertEquals(View.GONE, Screens.view(a, "Contact_department_eng_Row").getVisibility());
		assertEquals(View.GONE, Screens.view(a, "contact_deactivateBtn").getVisibility());
		// The reset button is hidden as INVISIBLE and the block button as GONE; the test checks
		// each separately.
		assertEquals(View.INVISIBLE, Screens.view(a, "contact_resetBtn").getVisibility());

		// an account outside the staff directory: newinfo alone
		Activity p = Screens.open(new Intent(app(), ShowIndividual_Activity.class).putExtra(RcEnum.INTENT_EXTRA_EMPLOYEE_ID, "91234567"));
		// The displayed name from the account's own info joins the two name parts with a space.
		assertTrue(Screens.waitFor(() -> text(p, "Contact_Name_TextView").equals("張 志明"), 5000));
		assertEquals("cheung@mail.example", text(p, "Contact_Email_TextView"));
		assertEquals("91234567", text(p, "Contact_Phone_TextView"));
		assertEquals(View.GONE, Screens.view(p, "Contact_department_eng_Row").getVisibility());
	}

	@Test
	public void groupDetailsNotificationToggleMembersAndRemoval() {
		ContactList_Activity list = contactList();
		longPressItem(list, "觀塘新盤組", R.string.menu_show_contact);
		ShowGroup_Activity g = (ShowGroup_Activity) Screens.next(3000);
		assertTrue(Screens.waitFor(() -> text(g, "Group_Contact_Name_TextView").equals("觀塘新盤組"), 5000));
		ToggleButton toggle = Screens.view(g, "noticificationBtn");
		// The group starts with notifications on for the logged-in user.
		assertTrue(toggle.isChecked());
		toggle.performClick();
		// onPause is called directly: the changed toggle reaches the server and the stored row
		// only after the screen pauses.
		g.onPause();
		assertTrue(Screens.waitFor(() -> !app().getContactByPersonID(G1).getIsNotificationOn(), 5000));
		// The server records the mute by adding the user to the group's muted set.
		assertTrue(Contacts.groups.get(G1).muted.contains("rc.chantm"));

		Screens.click(g, "Group_Contact_CheckMemberListBtn");
		ShowGroupMember_Activity m = (ShowGroupMember_Activity) Screens.next(3000);
		assertTrue(Screens.waitFor(() -> m.getListAdapter().getCount() == 3, 5000));
		ViewGroup right = Screens.view(m, "title_bar_right_layout");
		// The first child of the title bar's right side is the remove button, and it is shown only
		// to the group's admin.
		assertTrue(right.getChildAt(0).isShown());
		// The remove button is pressed before a member's checkbox is ticked and the choice is
		// confirmed.
		right.getChildAt(0).performClick();
		((CheckBox) row(m, position(m, "李小儀")).findViewById(R.id.Group_Member_List_Row_CheckBox)).performClick();
		Screens.click(m, "group_member_list_confirmBtn");
		// Three members become two once the removal has reached the server and the list has
		// reloaded.
		assertTrue(Screens.waitFor(() -> m.getListAdapter().getCount() == 2, 8000));
		assertFalse(Contacts.groups.get(G1).members.contains("rc.leesy"));

		// a member who is not the group's admin gets no remove button
		longPressItem(list, "沙田新盤組", R.string.menu_show_contact);
		ShowGroup_Activity g2 = (ShowGroup_Activity) Screens.next(3000);
		assertTrue(Screens.waitFor(() -> text(g2, "Group_Contact_Name_TextView").equals("沙田新盤組"), 5000));
		Screens.click(g2, "Group_Contact_CheckMemberListBtn");
		ViewGroup right2 = Screens.view(Screens.next(3000), "title_bar_right_layout");
		// isShown is false here, so in this group the logged-in user gets no remove button.
		assertFalse(right2.getChildAt(0).isShown());

		// a group not among the contacts is shown and stored
		Activity other = Screens.open(new Intent(app(), ShowGroup_Activity.class).putExtra(RcEnum.INTENT_EXTRA_EMPLOYEE_ID, G4));
		assertTrue(Screens.waitFor(() -> text(other, "Group_Contact_Name_TextView").equals("旺角新盤組"), 5000));
		// A group opened by ID that the user is not in is stored with reading not allowed.
		assertFalse(app().getContactByPersonID(G4).getIsUserAllowRead());
	}

	@Test // Group_ConnectTask's create group (founder joins), add member, quit group
	public void groupTaskCreatesAddsAndQuits() {
		login("rc.chantm", "staff1234");
		String id = UUID.randomUUID().toString();
		// A random ID keeps the new group apart from the seed groups. The logged-in user creates
		// it and becomes its first and only member.
		new Group_ConnectTask(app(), Group_ConnectTask.ADD_GROUP_TASK, "rc.chantm", null, id, "新盤A", "新盤", "rc.chantm", "false", app()).execute();
		assertTrue(Screens.waitFor(() -> broadcast(RccBroadcastReceiver.BroadCastType.CREATE_NEW_GROUP, true), 8000));
		// The server holds exactly the founder as the member, and the group is also stored locally
		// under its name.
		assertEquals(Arrays.asList("rc.chantm"), Contacts.groups.get(id).members);
		assertEquals("新盤A", app().getContactByPersonID(id).getName());
		new Group_ConnectTask(app(), Group_ConnectTask.ADD_MEMBER_TASK, null, new ArrayList<>(Arrays.asList("rc.leesy", "rc.hosm")), id, null, null, null, null, null).execute();
		assertTrue(Screens.waitFor(() -> broadcast(RccBroadcastReceiver.BroadCastType.ADD_GROUP_MEMBER, true), 8000));
		// Quitting removes only the user listed, which leaves the two added members in the order
		// they were added.
		new Group_ConnectTask(app(), Group_ConnectTask.QUIT_GROUP_TASK, null, new ArrayList<>(Arrays.asList("rc.chantm")), id, null, null, null, null, null).execute();
		assertTrue(Screens.waitFor(() -> broadcast(RccBroadcastReceiver.BroadCastType.QUIT_GROUP, true), 8000));
		assertEquals(Arrays.asList("rc.leesy", "rc.hosm"), Contacts.groups.get(id).members);
	}

	@Test
	public void searchUserListsDirectoryMatchesAndOpensThePerson() {
		login("rc.chantm", "staff1234");
		SearchUser_Activity a = (SearchUser_Activity) Screens.open(new Intent(app(), SearchUser_Activity.class));
		// The search asks the server's directory, and one person matches "lee".
		Screens.type(a, "search_user_page_searchEditText", "lee");
		ListView users = Screens.view(a, "user_list");
		// The adapter is null until the first result arrives, so the wait checks for null before
		// counting.
		assertTrue(Screens.waitFor(() -> users.getAdapter() != null && users.getAdapter().getCount() == 1, 5000));
		View r = users.getAdapter().getView(0, null, users);
		// The row shows the English and Chinese names together in one TextView, hence the single
		// trailing "|".
		assertTrue(rowTexts(r), rowTexts(r).contains("Cindy Lee Siu Yee 李小儀|"));
		r.performClick();
		Activity person = Screens.next(3000);
		assertEquals(ShowIndividual_Activity.class, person.getClass());
		assertTrue(Screens.waitFor(() -> text(person, "Contact_Name_TextView").equals("Cindy"), 5000));

		Screens.type(a, "search_user_page_searchEditText", "zzz");
		// A query with no match leaves an empty list rather than keeping the previous result.
		assertTrue(Screens.waitFor(() -> users.getAdapter().getCount() == 0, 5000));
	}

	@Test
	public void newProjectsBrowseDistrictAreaAndOpenAGroupsCloud() {
		// Used only to log in and fill the stored contacts, which the project browser lists groups
		// from.
		contactList();
		NewProject_Activity a = (NewProject_Activity) Screens.open(new Intent(app(), NewProject_Activity.class));
		// The first level lists three regions. Clicking one shows its areas, and clicking an area
		// shows its two rows.
		assertEquals(new HashSet<>(Arrays.asList("九龍", "新界", "全港")), new HashSet<>(names(a)));
		a.onListItemClick(a.getListView(), row(a, position(a, "九龍")), position(a, "九龍"), 0);
		assertEquals(new HashSet<>(Arrays.asList("觀塘", "旺角")), new HashSet<>(names(a)));
		a.onListItemClick(a.getListView(), row(a, position(a, "觀塘")), position(a, "觀塘"), 0);
		assertEquals(2, a.getListAdapter().getCount());
		int g = position(a, "觀塘新盤組");
		a.onListItemClick(a.getListView(), row(a, g), g, 0);
		Intent cloud = started();
		assertEquals(FileList_Activity.class.getName(), cloud.getComponent().getClassName());
		// Opening a group row starts the cloud file list with that group's PersonObj as a
		// serializable extra.
		assertEquals(G1, ((PersonObj) cloud.getSerializableExtra(IntentExtraEnum.ContactPerson.name())).getUserID());
	}

	@Test // the directory list pages on from where the last page ended
	public void directoryListLoadsMoreFromTheEndOfThePreviousPage() {
		login("rc.chantm", "staff1234");
		UserModel model = new UserModel(app());
		List<Object[]> pages = new ArrayList<>();
		// Each page's success flag and list of users are recorded in arrival order.
		ProcessCallback<ArrayList<UserObj>> cb = (ok, code, more, users) -> pages.add(new Object[] {ok, users});
		HashMap<String, String> query = new HashMap<>();
		query.put("teamCode", "KE01");
		// false asks for the first page; the team on the server has two people, so the first page
		// brings both.
		model.getList(query, false, cb);
		assertTrue(Screens.waitFor(() -> pages.size() == 1, 5000));
		assertEquals(2, ((List<?>) pages.get(0)[1]).size());
		// true asks to continue from the end of the last page, and with no third person the call
		// reports failure.
		model.getList(query, true, cb);
		assertTrue(Screens.waitFor(() -> pages.size() == 2, 5000));
		assertEquals(false, pages.get(1)[0]); // the end: no third person in the team
	}

	@Test
	public void permissionRenewsTheTokenOnceOn401AndFailsWhenRenewalFails() {
		login("rc.chantm", "staff1234");
		Object[] res = new Object[2];
		ProcessCallback<Boolean> cb = (ok, code, local, data) -> { res[0] = ok; res[1] = code; };
		// The first call has no token yet, so it fetches one: the server count becomes 1 and the
		// app keeps it in accessToken.
		new UserModel(app()).getPermission("attendance", cb, false);
		assertTrue(Screens.waitFor(() -> res[0] != null, 5000));
		assertEquals(true, res[0]);
		assertEquals(1, Contacts.tokensIssued);
		assertNotNull(app().accessToken);

		res[0] = null;
		new UserModel(app()).getPermission("news", cb, false); // token still good: no renewal, denied
		assertTrue(Screens.waitFor(() -> res[0] != null, 5000));
		assertEquals(false, res[0]);
		assertEquals(1, Contacts.tokensIssued);

		res[0] = null;
		// The server now forgets every token, so the next call gets 401. With the password
		// changed, the one renewal fails, and the callback reports false with code 400.
		Contacts.tokens.clear();
		StandIn.user("rc.chantm").pw = "changed";
		new UserModel(app()).getPermission("attendance", cb, false);
		assertTrue(Screens.waitFor(() -> res[0] != null, 5000));
		assertEquals(false, res[0]);
		assertEquals(400, res[1]);
	}
}
