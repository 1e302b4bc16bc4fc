/*
 * Shows the user's contacts from MainApplication in a filterable list, where a tap opens a
 * conversation and a long press offers show, open or delete. A refresh from the server is started
 * by the title-bar button or a menu, and on each resume when the stored last-refresh time is more
 * than a day old, later than now, or unreadable. A registered receiver listens for refresh,
 * message, group and person add or delete broadcasts, and successful ones set _isNeededToUpdate.
 * updateAdapter rebinds the adapter only when that flag and _isOnTheScreen are both true, so
 * changes that arrive while paused are applied on the next onResume. Back must be pressed twice
 * within 3 seconds to leave.
 */
package com.pelnorex.rcCommunicator.contact_list;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnorex.rcCommunicator.R;
import com.pelnorex.rcCommunicator.RcEnum;
import com.pelnorex.rcCommunicator.conversation_list.Conversation_Activity;
import com.pelnorex.rcCommunicator.enums.PersonTypeEnum;
import com.pelnorex.rcCommunicator.main.MainApplication;
import com.pelnorex.rcCommunicator.main.RccBroadcastReceiver;
import com.pelnorex.rcCommunicator.rc_object.PersonObj;
import com.pelnorex.rcCommunicator.show_contact.ShowGroup_Activity;
import com.pelnorex.rcCommunicator.show_contact.ShowIndividual_Activity;

import java.util.ArrayList;
import java.util.Date;

@SuppressLint("NewApi")
@SuppressWarnings("deprecation")
public class ContactList_Activity extends ListActivity implements AdapterView.OnItemLongClickListener {

	public static final int MENU_REFRESH = 0;

	/**
	 * Time in milliseconds of the first back press; together with _isNeedToQuitApp it drives the
	 * two-press exit in onBackPressed.
	 */
	private long _previousBacktime = 0l;
	private boolean _isNeedToQuitApp = false;
	private boolean _isStaff = false;
	private MainApplication _mainApplication;
	private String _userID;
	/**
	 * Preferences file that holds the last contact-list refresh time read by
	 * checkIsTimeToRefreshContactList.
	 */
	private String _prefFileName = "PREF_RCCOMM";
	private ListView _listView;

	/**
	 * Replaced in initialize by MainApplication's contact array; it is also the lock object for
	 * the click handlers.
	 */
	private ArrayList<PersonObj> _contactList;
	private ContactList_Adapter _contactListAdapter;
	private ProgressDialog _progressDialog;
	private ContactListBroadCastRceiver _receiver;
	/**
	 * Starts true in onCreate so the first onResume binds the list; updateAdapter clears it once
	 * the adapter has been rebound.
	 */
	private boolean _isNeededToUpdate = false;
	/**
	 * True only between onResume and onPause, so that broadcasts received while hidden are
	 * deferred.
	 */
	private boolean _isOnTheScreen = false;

	private ImageButton _filterListBtn, _btn_cancelFilter;
	private EditText _et_filterText;
	private LinearLayout _ll_filterBox;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_list);
		_mainApplication = (MainApplication) getApplication();

		_listView = getListView();
		_listView.setEmptyView(findViewById(R.id.empty));

		_userID = _mainApplication.getUserID();
		_isStaff = _mainApplication.getIsStaffUser();
		_contactList = new ArrayList<PersonObj>();
		// Must exist before initialize(), which registers this instance; onDestroy unregisters the
		// same instance.
		_receiver = new ContactListBroadCastRceiver();
		_isNeededToUpdate = true;

		initializeTitleBar();
		initialize();
	}

	@Override
	public void onResume() {
		super.onResume();
		_isOnTheScreen = true;
		// Applies any change flagged while paused, then may start a server refresh.
		updateAdapter();
		autoSyncContactList();
		//reset filter
		if( _et_filterText != null ) {
			// Setting the text fires mTextWatcher, which re-runs the filter with an empty
			// constraint so the full list shows again.
			_et_filterText.setText ("");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		_isOnTheScreen = false;

		if( _ll_filterBox != null ) {
			// Closes the filter box so it is hidden when the screen returns.
			_ll_filterBox.setVisibility(View.GONE);
		}

	}

	public void onDestroy() {

		unregisterReceiver(_receiver);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Example: a first press at t=0 shows the toast. A second press at t=2000 ms leaves. A
		// second press at t=4000 ms only clears the flag, so the next press starts over.
		if (!_isNeedToQuitApp) {
			_isNeedToQuitApp = true;
			Toast.makeText(this, getResources().getString(R.string.guide_quit_application), Toast.LENGTH_LONG).show();
			_previousBacktime = System.currentTimeMillis();
		} else {
			if (System.currentTimeMillis() - _previousBacktime < 3000) {
				super.onBackPressed();
			} else {
				_isNeedToQuitApp = false;
			}
		}

	}

	public void onListItemClick(ListView l, View v, int position, long id) {
		synchronized (_contactList) {
			// The position indexes the adapter's filtered list, not _contactList.
			openConversationPage(_contactListAdapter.getItem(position), this);
		}
	}

	@Override
	public boolean onItemLongClick(final AdapterView<?> l, final View v, final int position, long id) {
		// Any error is swallowed, and true is always returned so the long press is consumed.
		try {
			synchronized (_contactList) {
				final PersonObj person = _contactListAdapter.getItem(position);
				final String showContactText = getResources().getString(R.string.menu_show_contact);
				final String openConversationPageText = getResources().getString(R.string.open_conversation_page);
				final String deleteContactText = getResources().getString(R.string.builder_delete);

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getResources().getString(R.string.builder_action));

				ArrayList<String> menuStringArray = new ArrayList<String>();

				menuStringArray.add(showContactText);
				// The item list varies in length, so the click handler compares text instead of
				// indexes.
				if (checkIsAllowOpenConversationPage(person)) {
					menuStringArray.add(openConversationPageText);
				}
				menuStringArray.add(deleteContactText);

				final CharSequence[] items = new CharSequence[menuStringArray.size()];
				for (int i = 0; i < menuStringArray.size(); i++) {
					items[i] = menuStringArray.get(i);
				}

				builder.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int listPosition) {
						// With "open conversation" hidden, delete sits at index 1 rather than 2,
						// which is why matching by text is used.
						if (items[listPosition].equals(showContactText)) {
							openShowContactPage(person, ContactList_Activity.this);
						} else if (items[listPosition].equals(openConversationPageText)) {
							openConversationPage(person, ContactList_Activity.this);
						} else if (items[listPosition].equals(deleteContactText)) {
							deleteContact(person, position);
						}
					}
				});

				builder.create().show();
			}
		} catch (Exception e) {

		}
		return true;
	}

	/**
	 * Runs only when MainApplication reports the delete succeeded. It removes the item the adapter
	 * currently shows at that position from _contactList, then broadcasts DELETE_PERSON_IN_DB,
	 * which this activity's own receiver handles.
	 */
	private void deleteContact(PersonObj person, int position) {
		if (_mainApplication.deleteContactPerson(person.getUserID())) {
			_contactList.remove(_contactListAdapter.getItem(position));
			sendRefreshBroadcastMsg();
		}

	}

	private void initialize() {
		registerReceiver();
		_listView.setItemsCanFocus(false);
		_listView.setOnItemLongClickListener(this);
		// The adapter copies this list in its constructor, so later changes reach it only through
		// setNewDatasource in updateAdapter.
		_contactList = _mainApplication.getContactPersonArray();
		_contactListAdapter = new ContactList_Adapter(this, _contactList);
		this.setListAdapter(_contactListAdapter);
		_contactListAdapter.update();
		_btn_cancelFilter = (ImageButton) findViewById(R.id.btn_cancelFilter);

		_btn_cancelFilter.setOnClickListener(mButtonClick);

		_et_filterText = (EditText) findViewById(R.id.et_filterText);
		_et_filterText.addTextChangedListener(mTextWatcher);
	}

	private void openConversationPage(PersonObj person, Context context) {
		if (checkIsAllowOpenConversationPage(person)) {
			Intent i = new Intent(context, Conversation_Activity.class);
			i.putExtra(RcEnum.INTENT_EXTRA_RECEIVER_ID, person.getUserID());
			i.putExtra(RcEnum.INTENT_EXTRA_IS_RECEIVER_A_GROUP, (person.getType() == PersonTypeEnum.TYPE_GROUP));
			// The name is the first name, plus a space and the last name when the last name is not
			// empty: "Ann" and "Lee" give "Ann Lee"; an empty last name gives "Ann".
			i.putExtra(RcEnum.INTENT_EXTRA_CONTACT_PERSON_NAME,
					person.getName() + ((!person.getLastName().equals("")) ? (" " + person.getLastName()) : ""));
			i.putExtra(RcEnum.INTENT_EXTRA_IS_ALLOW_WRITE, person.getIsUserAllowWrite());
			i.putExtra(RcEnum.INTENT_EXTRA_IS_ALLOW_COPY, person.getIsUserAllowCopy());
			context.startActivity(i);
		}
	}

	/**
	 * Individuals open ShowIndividual_Activity and every other type opens ShowGroup_Activity; any
	 * failure becomes a toast.
	 */
	private void openShowContactPage(PersonObj person, Context context) {

		try {

			Intent i;

			if (person.getType() == PersonTypeEnum.TYPE_INDIVIDUAL) {
				i = new Intent(context, ShowIndividual_Activity.class);
			} else {
				i = new Intent(context, ShowGroup_Activity.class);
			}

			i.putExtra(RcEnum.INTENT_EXTRA_EMPLOYEE_ID, person.getUserID());

			context.startActivity(i);
		} catch (Exception e) {
			Toast.makeText(context, "Error2", Toast.LENGTH_SHORT).show();
		}
	}

	private boolean checkIsAllowOpenConversationPage(PersonObj person) {
		// Requires registration, and then either an individual, or read permission for other
		// types. A registered group without read permission gives false, and so does an
		// unregistered individual.
		return (person.getIsRegistered() && (person.getType() == PersonTypeEnum.TYPE_INDIVIDUAL || person
				.getIsUserAllowRead()));
	}

	public void showPopup(View v) {
		// PopupMenu exists from Honeycomb on; older devices fall back to the options menu.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			PopupMenu popup = new PopupMenu(this, v);
			MenuInflater inflater = popup.getMenuInflater();
			inflater.inflate(R.menu.contact_list_menu, popup.getMenu());
			popup.setOnMenuItemClickListener(new onPopupMenuItemClick());
			popup.show();
		} else {
			openOptionsMenu();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// onOptionsItemSelected handles only R.id.menu_refresh; any other item returns false.
		inflater.inflate(R.menu.starred_conversation_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Same refresh handling as onOptionsItemSelected, used by the popup from showPopup.
	 */
	public class onPopupMenuItemClick implements PopupMenu.OnMenuItemClickListener {

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			switch (item.getItemId()) {
			case R.id.menu_refresh:
				makeWaitingDialog();
				refreshContactList();
				return true;
			default:
				return false;
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.menu_refresh:
			makeWaitingDialog();
			refreshContactList();
			return true;
		}

		return false;
	}

	private void initializeTitleBar() {
		// Initial title
		TextView tittleTV = (TextView) findViewById(R.id.TitleBar_HeaderTitleTV);
		tittleTV.setText(getResources().getString(R.string.Title_ContactList_Activity));
		// Cached here so onPause, onResume and the search button can toggle it.
		_ll_filterBox = (LinearLayout) findViewById(R.id.ll_filterbox);
		// Initial left buttons
		LinearLayout left_buttonLL = (LinearLayout) findViewById(R.id.title_bar_left_layout);

		// Shared by the left refresh button and the right search button: wrap width, fill height.
		LinearLayout.LayoutParams titleBarButtonParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);

		// Initial right buttons
		LinearLayout right_buttonLL = (LinearLayout) findViewById(R.id.title_bar_right_layout);

		// Initial left buttons and right buttons
		ImageButton refresh = (ImageButton) LayoutInflater.from(this).inflate(R.layout.titlebar_imagebtn, null);
		refresh.setImageResource(R.drawable.ic_menu_refresh);
		refresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				makeWaitingDialog();
				refreshContactList();
			}
		});
		refresh.setLayoutParams(titleBarButtonParams);
		left_buttonLL.addView(refresh);

		//search bar
		_filterListBtn = (ImageButton) LayoutInflater.from(this).inflate(R.layout.titlebar_imagebtn, null);
		right_buttonLL.addView(_filterListBtn);
		_filterListBtn.setLayoutParams(titleBarButtonParams);
		setRightButtonOfTitleBar(_filterListBtn);
	}

	/**
	 * The search button toggles the filter box and moves focus to the filter field when it opens.
	 */
	private void setRightButtonOfTitleBar(ImageButton rightBtn) {
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setImageResource(R.drawable.search);
		rightBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (_ll_filterBox != null) {
					if (_ll_filterBox.getVisibility() == View.GONE) {
						_ll_filterBox.setVisibility(View.VISIBLE);
						_et_filterText.requestFocus();

					} else {
						_ll_filterBox.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	/**
	 * Called from onResume and from the receiver. While the activity is off screen the flag stays
	 * set, so the rebind happens on the next resume.
	 */
	public synchronized void updateAdapter() {
		if (_isNeededToUpdate && _isOnTheScreen) {
			if (_contactListAdapter != null) {
				// Replaces both the full and the filtered lists with fresh copies, so the rows are
				// unfiltered until the filter runs again.
				_contactListAdapter.setNewDatasource(_contactList);
				_contactListAdapter.update();
				_isNeededToUpdate = false;
			}
		}
	}

	private void makeWaitingDialog() {
		// Closes any dialog still showing so that repeated refreshes don't stack dialogs.
		cancelWaitingDialog();

		_progressDialog = ProgressDialog.show(ContactList_Activity.this, "",
				getResources().getString(R.string.ProgressDialogStatement), true);
		_progressDialog.setCancelable(true);

		_progressDialog.show();
	}

	private void cancelWaitingDialog() {
		if (_progressDialog != null) {
			if (_progressDialog.isShowing()) {
				_progressDialog.cancel();
			}
		}
	}

	/**
	 * Example: a last refresh at 10:00 one day, checked at 11:00 the next day, gives 10:00 next
	 * day as before now, so true. Checked at 15:00 the same day, it gives false. A stored time
	 * later than now also gives true.
	 */
	private boolean checkIsTimeToRefreshContactList() {
		SharedPreferences settings = getSharedPreferences(_prefFileName, 0);
		String refreshTime = settings.getString("PREF_CONTACT_LIST_LAST_REFRESH_TIME", "");

		try {
			// Convert last refresh contact list time to lastRefreshTimePlusOne
			Date lastRefreshTimePlusOne = RcEnum.SAVE_FORMAT.parse(refreshTime);
			// Set to plus one
			lastRefreshTimePlusOne.setDate(lastRefreshTimePlusOne.getDate() + 1);

			Log.d("ContactList_Activity", "Last refresh Contact Time: " + refreshTime);

			// Case 1 - Current date-time is more than one day after the last refresh time
			if (lastRefreshTimePlusOne.before(new Date())) {
				// The last refresh is more than one day old, then need to refresh
				return true;
			} else {
				// Restores the stored time itself for the second comparison.
				lastRefreshTimePlusOne.setDate(lastRefreshTimePlusOne.getDate() - 1);

				// Case 2 - Current date-time less than last refresh time
				if (lastRefreshTimePlusOne.after(new Date())) {
					// If current date-time less than last refresh time, then need to refresh
					return true;
				}
			}
		} catch (Exception e) {
			// there is no valid last refresh time stored, just run the sync
			return true;
		}
		return false;
	}

	private void autoSyncContactList() {
		if (checkIsTimeToRefreshContactList()) {
			refreshContactList();
		} else {
			// When no refresh is due, no reply will close the dialog, so it is closed here.
			cancelWaitingDialog();
		}
	}

	private void refreshContactList() {
		_mainApplication.RefreshContactListFromServer();
	}

	private void sendRefreshBroadcastMsg() {
		Intent i = new Intent();

		// Sent with a success flag; this activity's own receiver is registered for the action, so
		// it shows the success toast and flags an update.
		i.setAction(RccBroadcastReceiver.BroadCastType.DELETE_PERSON_IN_DB.getAction());
		i.putExtra(RcEnum.INTENT_EXTRA_RESULT_IS_OK, true);
		sendBroadcast(i);
	}

	private void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(RccBroadcastReceiver.BroadCastType.MESSAGE_RECEIVED.getAction());
		intentFilter.addAction(RccBroadcastReceiver.BroadCastType.CONTACT_LIST_REFRESH.getAction());
		intentFilter.addAction(RccBroadcastReceiver.BroadCastType.CREATE_NEW_GROUP.getAction());
		intentFilter.addAction(RccBroadcastReceiver.BroadCastType.ADD_PERSON_INTO_DB.getAction());
		intentFilter.addAction(RccBroadcastReceiver.BroadCastType.DELETE_PERSON_IN_DB.getAction());
		registerReceiver(_receiver, intentFilter);
	}

	/**
	 * The base onReceive parses the action and result flag, which are then read through
	 * getBroadCastType and getIsResultOK. Success sets the update flag for every handled type;
	 * MESSAGE_RECEIVED sets it only when a new contact was added. A failure shows the type's fail
	 * message, and an unrecognised action shows "Error3".
	 */
	private class ContactListBroadCastRceiver extends RccBroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Locks on the receiver, not the activity; updateAdapter separately locks the
			// activity.
			synchronized (this) {
				super.onReceive(context, intent);
				BroadCastType type = super.getBroadCastType();
				if (type != null) {
					if (super.getIsResultOK()) {
						switch (type) {
						case CONTACT_LIST_REFRESH:
							Toast.makeText(context, type.getSuccessMsg(), Toast.LENGTH_SHORT).show();
							_isNeededToUpdate = true;
							break;
						case MESSAGE_RECEIVED:
							boolean isNewContactAdded = intent.getBooleanExtra(RcEnum.INTENT_EXTRA_IS_NEW_CONTACT_ADDED,
									false);
							if (isNewContactAdded) {
								_isNeededToUpdate = true;
							}
							break;
						case CREATE_NEW_GROUP:
							_isNeededToUpdate = true;
							break;
						case ADD_PERSON_INTO_DB:
							Toast.makeText(context, type.getSuccessMsg(), Toast.LENGTH_SHORT).show();
							_isNeededToUpdate = true;
							break;
						case DELETE_PERSON_IN_DB:
							Toast.makeText(context, type.getSuccessMsg(), Toast.LENGTH_SHORT).show();
							_isNeededToUpdate = true;
							break;
						default:
							break;
						}
					} else {
						Toast.makeText(context, type.getFailMsg(), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, "Error3", Toast.LENGTH_SHORT).show();
				}

				if (type != null) {
					switch (type) {
					// The waiting dialog closes after a refresh whether it succeeded or failed.
					case CONTACT_LIST_REFRESH:
						cancelWaitingDialog();
						break;
					}
				}
				// Rebinds now if the screen is showing; otherwise onResume does it.
				updateAdapter();
			}

		}

	}

	TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			// Runs after every edit with the whole current text.
			_contactListAdapter.getFilter().filter(s.toString());
		}
	};

	private android.view.View.OnClickListener mButtonClick = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Clearing the text fires mTextWatcher, which restores the unfiltered list.
			_et_filterText.setText("");
		}

	};

}
