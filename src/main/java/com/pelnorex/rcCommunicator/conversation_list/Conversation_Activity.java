/*
 * Drives one chat screen with a single contact or a group. It loads the newest page of messages
 * from the local conversation database into an in-memory list, shows them through
 * Conversation_Adapter, and lets the user send text, emoji and images, page back to older
 * messages, and bookmark, copy, share, resend or delete messages. _messageArray and
 * _isSelectedArray are kept index-aligned, so each insert or removal touches both, while
 * _messageIDArray records IDs already loaded so incoming messages are not added twice. A new
 * message is saved to the database first and only then handed to an async send task or the
 * application's image queue. Send results, incoming messages and token updates arrive as
 * broadcasts handled by the inner receiver, which is registered only after the initial load task
 * finishes.
 */
package com.pelnorex.rcCommunicator.conversation_list;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.pelnorex.rcCommunicator.AsyncTask.RecvMsg_ConnectTask;
import com.pelnorex.rcCommunicator.AsyncTask.SendMsg_ConnectTask;
import com.pelnorex.rcCommunicator.AsyncTask.StaffImage_Downloader;
import com.pelnorex.rcCommunicator.Feeds;
import com.pelnorex.rcCommunicator.Helper.BitmapHelper;
import com.pelnorex.rcCommunicator.Helper.RcCloud_File_Helper;
import com.pelnorex.rcCommunicator.Helper.ReportErrorHelper;
import com.pelnorex.rcCommunicator.R;
import com.pelnorex.rcCommunicator.RcEnum;
import com.pelnorex.rcCommunicator.contact_list.ContactListForShare_Activity;
import com.pelnorex.rcCommunicator.conversation_list.MoreInformationDialogFragment.OnMoreInformationPanelClickListener;
import com.pelnorex.rcCommunicator.emoji.EmojiEditText;
import com.pelnorex.rcCommunicator.emoji.EmojiSet;
import com.pelnorex.rcCommunicator.emoji.EmojiUtils;
import com.pelnorex.rcCommunicator.enums.IntentExtraEnum;
import com.pelnorex.rcCommunicator.gallery.MediaList_Activity;
import com.pelnorex.rcCommunicator.googleanalytics.GAUtils;
import com.pelnorex.rcCommunicator.main.MainApplication;
import com.pelnorex.rcCommunicator.main.MainService;
import com.pelnorex.rcCommunicator.main.MainTab;
import com.pelnorex.rcCommunicator.main.RccBroadcastReceiver;
import com.pelnorex.rcCommunicator.main.RccBroadcastReceiver.BroadCastType;
import com.pelnorex.rcCommunicator.rcCloud.FileList_Activity;
import com.pelnorex.rcCommunicator.rc_object.LastMsgObj;
import com.pelnorex.rcCommunicator.rc_object.MessageArray;
import com.pelnorex.rcCommunicator.rc_object.MessageObj;
import com.pelnorex.rcCommunicator.show_contact.ShowGroup_Activity;
import com.pelnorex.rcCommunicator.show_contact.ShowIndividual_Activity;
import com.pelnorex.rcCommunicator.sql_helper.Conversation_SqlHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.UUID;

/**
 * Receives long clicks on list rows, which open the single-message action dialog, and the
 * callbacks of the more-information panel, which reuse the same actions as the popup menus.
 */
public class Conversation_Activity extends ListActivity implements
		OnItemLongClickListener, OnMoreInformationPanelClickListener {

	/**
	 * Taken from the application in onCreate rather than created here, so every database read and
	 * write on this screen goes through the application's helper.
	 */
	private Conversation_SqlHelper _conversationDBHelper = null;
	private Conversation_Adapter _adapter = null;
	/**
	 * Holds the visible messages in display order, oldest first. The adapter reads this same
	 * instance, so changes show up after updateAdapter().
	 */
	private MessageArray _messageArray;
	/**
	 * IDs of messages already loaded, checked by getUnreadMsgFromDB so a message delivered twice
	 * is inserted only once.
	 */
	private ArrayList<String> _messageIDArray;
	/**
	 * One checkbox flag per entry of _messageArray at the same index. Every add or remove on the
	 * message list must be mirrored here, or selection and deletion would act on the wrong rows.
	 */
	private ArrayList<Boolean> _isSelectedArray;
	private ProgressDialog _progressDialog;
	private ConversationBroadCastRceiver _receiver;
	/**
	 * Last-message record of this contact from the application. Its draft text fills the input box
	 * in setDraftMsg and is compared against in saveDraftMsg.
	 */
	private LastMsgObj _tLastMsgObj;
	private EmojiEditText _inputET;
	private TextView _inputWordCountTV;
	private Button _enterBtn;
	private Button _addBookmarkBtn;
	private Button _removeBookmarkBtn;
	private Button _deleteMsgBtn;
	private ToggleButton _selectAllMsgBtn;
	private MainApplication _mainApplication;
	private LinearLayout _inputETLayout;
	private LinearLayout _popoutMenuLayout;
	private TableLayout _shareMediaLayout;

	private String _userID = "";
	private String _deviceUUID = "";
	private String _contactPersonID = "";
	private String _contactPersonName = "";
	private boolean _isContactPersonAGroup;
	/**
	 * Decided in onCreate. When false, the input bar and the attachment button stay hidden.
	 */
	private boolean _isUserAllowToWrite = false;
	private boolean _isUserAllowToCopy = false;
	/**
	 * While true, long clicks are not consumed and the action dialog is not shown. The list's
	 * auto-scroll is also disabled during this mode.
	 */
	private boolean _isInMultiSelectMode = false;
	private String _token;

	/**
	 * Path returned by the take-photo helper. onActivityResult sends it when the camera returns
	 * RESULT_OK.
	 */
	private String curImageUri = "";
	private ListView _listView = null;
	private static final int MENU_SHOW_CONTACT = 0;
	private static final int MENU_SHOW_MEDIA_LIST = 1;
	private static final int MENU_GET_MSG = 3;
	private static final int MENU_SELECT_MULTI_MSG = 4;
	private static final int MENU_DELETE_ALL_MSG = 5;

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult.
	 */
	public static final int RESULT_SELECT_PICTURE = 1;
	public static final int RESULT_TAKE_PICTURE = 5;
	/**
	 * Static, so it is shared by every preview dialog. previewImageDialog recycles the previous
	 * bitmap before decoding a new one.
	 */
	private static Bitmap _myBitmap;

	/**
	 * First visible row and its pixel offset, saved in onPause and restored in onResume while the
	 * adapter reports that an image is being displayed.
	 */
	private int _listViewIndex, _listViewTop;

	/**
	 * Page size for both the initial load (offset 0) and each header-button load of older
	 * messages.
	 */
	private int INITIAL_NUM_OF_MSG_TO_SHOW = 20;
	private View _listHeaderButton;
	/**
	 * Only seeds the input watcher's wordCount field, which afterTextChanged overwrites with the
	 * current text length.
	 */
	private int INPUT_TEXT_QOUTA = 300;

	/**
	 * Finishes the activity when the positive button is pressed. Any other button leaves the
	 * screen open.
	 */
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				finish();
			}
		}
	};

	/**
	 * Handles the four actions added in registerReceiver. A successful MESSAGE_RECEIVED merges new
	 * messages and marks them read, and a successful MESSAGE_SENT updates one message's status. A
	 * failure shows the type's failure text, and a token update is stored regardless of the result
	 * flag.
	 */
	private class ConversationBroadCastRceiver extends RccBroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			// -1 is the sentinel for a missing database row ID. The MESSAGE_SENT branch treats it,
			// or a missing message or receiver ID, as an error.
			long id = intent.getLongExtra(
					RcEnum.INTENT_EXTRA_ID_IN_DB, -1);
			String msgID = intent
					.getStringExtra(RcEnum.INTENT_EXTRA_MESSAGE_ID);
			String receiverID = intent
					.getStringExtra(RcEnum.INTENT_EXTRA_CONTACT_PERSON_ID);

			String errorMessage = intent
					.getStringExtra(RcEnum.INTENT_EXTRA_SEND_MESSAGE_ERROR);
			String errorMessageImage = intent
					.getStringExtra(RcEnum.INTENT_EXTRA_SEND_IMAGE_ERROR);

			try {
				// The base receiver parses the intent first; getBroadCastType() and
				// getIsResultOK() only return meaningful values after this call.
				super.onReceive(context, intent);
				BroadCastType broadCastType = super.getBroadCastType();
				if (broadCastType != null) {

					if (broadCastType
							.equals(BroadCastType.UPDATE_MOBILEOFFICE_TOKEN)) {
						String token = intent
								.getStringExtra(IntentExtraEnum.MobileOffice_Token
										.name());
						onMobileOfficeTokenUpdated(token);

					} else {
						if (super.getIsResultOK()) {
							switch (broadCastType) {
							case MESSAGE_RECEIVED:
								// getUnreadMsgFromDB returns true when the application supplied
								// any messages, even if all were duplicates. The whole
								// conversation is then marked read, since the user is looking at
								// it.
								if (getUnreadMsgFromDB()) {
									_conversationDBHelper
											.updateAllMsgToRead(_contactPersonID);
								}
								break;
							case MESSAGE_SENT:
								if (id != -1 && msgID != null
										&& receiverID != null) {
									updateMsgStatus(id, msgID, receiverID,
											MessageObj.STATUS_SENT);
								} else {
									Toast.makeText(context, "Error6",
											Toast.LENGTH_SHORT).show();
								}
								updateAdapter();
								break;
							case CONVERSATION_SHOW_MESSAGE:
								Log.d("Conversation_Activity",
										"Conversation_Activity CONVERSATION_SHOW_MESSAGE");
								break;
							default:
								break;
							}
						} else {

							// An image send error gets a modal dialog with an appended resolution
							// notice. Every other failure gets only a short toast with the type's
							// failure text.
							if (errorMessageImage != null) {

								AlertDialog alertDialog = new AlertDialog.Builder(
										Conversation_Activity.this).create();
								alertDialog.setTitle("Alert Dialog");
								alertDialog.setMessage(broadCastType
										.getFailMsg() + ",圖片的解析度必須大於30x30");
								alertDialog.setButton("OK",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										});
								alertDialog.show();
							} else
								Toast.makeText(context,
										broadCastType.getFailMsg(),
										Toast.LENGTH_SHORT).show();
						}

						// report send errors
						switch (broadCastType) {
						// This second switch runs after the result branch whether the send
						// succeeded or not. An error report is generated only when the sender
						// attached a non-empty error text, and the adapter is refreshed in either
						// case.
						case MESSAGE_SENT:
							// generate error report
							if (errorMessage != null && errorMessage.length() > 0) {
								reportError(errorMessage, msgID);
							}
							updateAdapter();
							break;
						default:
							break;
						}
					}
				} else {
					Log.d("Error", "Conversation_Activity - ConversationBroadCastRceiver");
					Toast.makeText(context, "Error8", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
			}
			// Runs after every broadcast, including ones that threw, so a spinner opened by a
			// manual refresh closes once any reply arrives.
			cancelWaitingDialog();
		}
	}

	/**
	 * Order matters here. Intent extras must be read before the message list and adapter are
	 * built. processSharedIntent needs _adapter and _tLastMsgObj to exist, because SendSharedText
	 * does nothing when the adapter is null. initialize() runs last, which sets the adapter and
	 * starts the first load.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conversation_main_page);

		_mainApplication = ((MainApplication) getApplication());

		Log.d("Conversation_Activity", "Conversation_Activity onCreate");

		_userID = _mainApplication.getUserID();
		_deviceUUID = _mainApplication.getUUID();
		_conversationDBHelper = _mainApplication.getConversationDBHelper();

		// get contact person information

		_contactPersonID = getIntent().getStringExtra(
				RcEnum.INTENT_EXTRA_RECEIVER_ID);
		_contactPersonName = getIntent().getStringExtra(
				RcEnum.INTENT_EXTRA_CONTACT_PERSON_NAME);

		_isContactPersonAGroup = getIntent().getBooleanExtra(
				RcEnum.INTENT_EXTRA_IS_RECEIVER_A_GROUP, false);
		// For an individual contact, writing is allowed unless the ID contains "broadcast". For
		// example, an ID containing "broadcast" gives false, and any other ID gives true. For a
		// group, the value comes from the intent extra and defaults to false.
		_isUserAllowToWrite = !_isContactPersonAGroup ? !_contactPersonID
				.contains("broadcast") : getIntent().getBooleanExtra(
				RcEnum.INTENT_EXTRA_IS_ALLOW_WRITE, false);
		_isUserAllowToCopy = getIntent().getBooleanExtra(
				RcEnum.INTENT_EXTRA_IS_ALLOW_COPY, false);

		_enterBtn = ((Button) findViewById(R.id.conversation_EnterBtn));
		_inputET = (EmojiEditText) findViewById(R.id.conversation_EditText);
		_inputWordCountTV = (TextView) findViewById(R.id.conversation_wordCounter);
		_inputETLayout = (LinearLayout) findViewById(R.id.conversation_edittext_layout);
		// Caps the visible height of the input box at three lines. The text itself can be longer.
		_inputET.setMaxLines(3);
		_popoutMenuLayout = (LinearLayout) findViewById(R.id.conversation_popout_menu);
		_shareMediaLayout = (TableLayout) findViewById(R.id.conversation_sharemedia_layout);
		_addBookmarkBtn = (Button) findViewById(R.id.conversation_addBookmarkBtn);
		_removeBookmarkBtn = (Button) findViewById(R.id.conversation_removeBookmarkBtn);
		_selectAllMsgBtn = (ToggleButton) findViewById(R.id.conversation_selectAllBtn);
		_deleteMsgBtn = (Button) findViewById(R.id.conversation_deleteBtn);
		_listView = getListView();
		_listView.setOnItemLongClickListener(this);
		// The header holds the button that loads older messages. Because it is a ListView header,
		// it occupies list position 0 and shifts every message row down by one.
		View listHeader = getLayoutInflater().inflate(
				R.layout.conversation_list_header, null);
		_listHeaderButton = listHeader
				.findViewById(R.id.btn_conversation_list_header);
		_listHeaderButton.setOnClickListener(onListViewHeaderClick);
		_listView.addHeaderView(listHeader);

		_messageArray = new MessageArray(_contactPersonID);
		_messageIDArray = new ArrayList<String>();
		_isSelectedArray = new ArrayList<Boolean>();

		_receiver = new ConversationBroadCastRceiver();

		// The adapter gets the same list objects held here, not copies, so mutations made by this
		// activity become visible after update().
		_adapter = new Conversation_Adapter(this, _messageArray,
				_isContactPersonAGroup, _isSelectedArray, _mainApplication,
				this._contactPersonID, this._contactPersonName);

		_tLastMsgObj = _mainApplication
				.getLastMsgByContactPersonID(_contactPersonID);
		processSharedIntent();

		initializeTitleBar();
		initializeInputEditText();
		initializePopOutMenu();
		setDraftMsg();
		hideKeyboardLayout();
		setSendButton();

		// attachment overflow menu
		createAttachmentOptions();
		initialize();
	}

	/**
	 * When returning from a displayed image, only the scroll position is restored. Otherwise the
	 * application is told which chat is open, the group flag is passed as the notification flag,
	 * and recvMsg runs when the application then reports notifications off.
	 */
	public void onResume() {
		super.onResume();
		try {
			if (_adapter != null && _adapter.getHaveDisplayingImage()) {
				resumeListPosition();
				_adapter.resetHaveDisplayingImage();
			} else {
				Log.d("Conversation_Activity", "Conversation_Activity onResume");
				_mainApplication.setUserWhoIsChatingWith(_contactPersonID);
				_mainApplication
						.setIsContactPersonNotificationOn(_isContactPersonAGroup);
				if (!_mainApplication.getIsContactPersonNotificationOn()) {
					recvMsg(_contactPersonID);
				}
			}

			// When no token is cached, one is requested. A token delivered later through the
			// UPDATE_MOBILEOFFICE_TOKEN broadcast is stored by onMobileOfficeTokenUpdated.
			if (_mainApplication != null) {
				_token = _mainApplication.getMobileOfficeToken();
				if (_token == null) {
					_mainApplication.requestMobileOfficeToken();
				}
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Pairs with onStop, which clears the lists and unregisters the receiver. showMsg reloads the
	 * first page and re-registers the receiver after loading. The reload is skipped when an image
	 * display kept both alive.
	 */
	public void onRestart() {
		super.onRestart();
		if (_adapter == null || !_adapter.getHaveDisplayingImage()) {
			showMsg();
		}
	}

	/**
	 * While an image is displayed, only the scroll position is saved. Otherwise the open chat is
	 * cleared in the application, notifications are set off, and the draft is stored. Any open
	 * spinner is closed in both cases.
	 */
	public void onPause() {
		super.onPause();
		try {
			if (_adapter != null && _adapter.getHaveDisplayingImage()) {
				saveCurrentListPosition();
			} else {
				Log.d("Conversation_Activity", "Conversation_Activity onPause");
				_mainApplication.setUserWhoIsChatingWith("");
				_mainApplication.setIsContactPersonNotificationOn(false);
				saveDraftMsg();
			}
		} catch (Exception e) {

		}
		cancelWaitingDialog();
	}

	/**
	 * Sends an analytics open-screen event named after the contact.
	 */
	@Override
	public void onStart() {
		super.onStart();
		GAUtils.pushOpenScreenEvent(
                this,
                getResources().getString(R.string.ga_trackingId),
                _contactPersonName + " Screen"); // Screen name (Google Analytics Tag)
	}

    @Override
	public void onStop() {
		// Skipped while an image is displayed, so the list and the receiver survive underneath the
		// viewer. unregisterReceiver throws when the receiver was never registered, for example if
		// the first load had not finished; the catch absorbs that.
		try {
			if (_adapter == null || !_adapter.getHaveDisplayingImage()) {
				if (_receiver != null) {
					unregisterReceiver(_receiver);
				}

				if (_messageArray != null) {
					_messageArray.clear();
					_messageIDArray.clear();
				}
			}

		} catch (Exception e) {
		}
		super.onStop();
	}

	/**
	 * Back closes layers in a fixed order: the multi-select bar first, then the attachment panel,
	 * and only then leaves for the main tab.
	 */
	@Override
	public void onBackPressed() {
		if (_popoutMenuLayout.getVisibility() == View.VISIBLE)
			hideMultiSelectInterface();
		else if (_shareMediaLayout.getVisibility() == View.VISIBLE)
			_shareMediaLayout.setVisibility(View.GONE);
		else {
			// return to the main tab
			Intent intent = new Intent(this, MainTab.class);
			// The main tab is started with FLAG_ACTIVITY_NEW_TASK, then this screen finishes.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
		}

	}

	private void hideKeyboardLayout() {
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	/**
	 * getCurrentFocus() may return null when no view has focus. The resulting NullPointerException
	 * is absorbed, so the keyboard simply stays as it is.
	 */
	private void hideKeyboard() {
		try {
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							0);
		} catch (Exception e) {
		}
	}

	/**
	 * Saves the adapter position of the first visible row and the top offset of the first child
	 * view. For example, index 5 with top -12 restores row 5 scrolled 12 px above the list edge.
	 * An empty list saves offset 0.
	 */
	private void saveCurrentListPosition() {
		this._listViewIndex = this._listView.getFirstVisiblePosition();
		View v = this._listView.getChildAt(0);
		this._listViewTop = (v == null) ? 0 : v.getTop();
	}

	private void resumeListPosition() {
		this._listView.setSelectionFromTop(_listViewIndex, _listViewTop);
	}

	/**
	 * Clears every selection flag in place instead of rebuilding the list, so it stays aligned
	 * with _messageArray. The input bar is shown again only for users allowed to write, and
	 * auto-scroll to new messages is turned back on.
	 */
	private void hideMultiSelectInterface() {
		// remove select of all messages
		for (int i = 0; i < this._isSelectedArray.size(); i++) {
			_isSelectedArray.set(i, false);
		}

		_popoutMenuLayout.setVisibility(View.GONE);
		if (_isUserAllowToWrite) {
			_inputETLayout.setVisibility(View.VISIBLE);
		}
		_isInMultiSelectMode = false;

		setSelectAllBtnState(false);
		_listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
	}

	/**
	 * The mode flag guards the body, so repeated calls do not toggle state. Auto-scroll is
	 * disabled so incoming messages do not move rows while the user is selecting.
	 */
	private void showMultiSelectInterface() {
		if (!_isInMultiSelectMode) {

			_listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
			_isInMultiSelectMode = !_isInMultiSelectMode;
			_popoutMenuLayout.setVisibility(View.VISIBLE);
			if (_isUserAllowToWrite) {
				_inputETLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Builds the title bar. Tapping the title opens the contact's info screen. The left side gets
	 * the contact image; the right side gets the attachment button and the more-information
	 * button.
	 */
	private void initializeTitleBar() {
		// set title
		LinearLayout titleLayout = (LinearLayout) findViewById(R.id.TitleBar_HeadLayout);
		titleLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showContactPersonInfo();
			}
		});
		((TextView) this.findViewById(R.id.TitleBar_HeaderTitleTV))
				.setText(_contactPersonName);
		((TextView) this.findViewById(R.id.TitleBar_HeaderTitleUsername))
				.setText(_userID);

		// One LayoutParams instance, wrap-content wide and full height, is shared by all three
		// title-bar buttons.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

		// left button
		LinearLayout leftLayout = (LinearLayout) findViewById(R.id.title_bar_left_layout);
		ImageButton btnContact = (ImageButton) LayoutInflater.from(this)
				.inflate(R.layout.titlebar_imagebtn, null);
		setContactImageOfTitleBar(btnContact);
		btnContact.setLayoutParams(params);
		leftLayout.addView(btnContact);

		// right button
		LinearLayout rightLayout = (LinearLayout) findViewById(R.id.title_bar_right_layout);
		ImageButton btnAttachment = (ImageButton) LayoutInflater.from(this)
				.inflate(R.layout.titlebar_imagebtn, null);
		setRightButtonOfTitleBar(btnAttachment);
		btnAttachment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// On Honeycomb and later, the attachment options appear as a popup menu. Older
				// platforms toggle the inline share panel instead.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					showAttachmentPopup(v);
				} else {
					if (_shareMediaLayout.getVisibility() == View.GONE) {
						_shareMediaLayout.setVisibility(View.VISIBLE);
					} else {
						_shareMediaLayout.setVisibility(View.GONE);
					}
				}

			}
		});
		btnAttachment.setLayoutParams(params);
		rightLayout.addView(btnAttachment);

		// more button
		ImageButton btnMoreInfo = (ImageButton) LayoutInflater.from(this)
				.inflate(R.layout.titlebar_imagebtn, null);
		btnMoreInfo.setImageResource(R.drawable.ic_more);
		btnMoreInfo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showMoreInfoDialog();
			}
		});
		btnMoreInfo.setLayoutParams(params);
		rightLayout.addView(btnMoreInfo);

	}

	/**
	 * Read-only users get neither the attachment button nor the share panel. Writers get the
	 * button with its attachment icon.
	 */
	private void setRightButtonOfTitleBar(ImageButton btn) {

		if (!_isUserAllowToWrite) {

			btn.setVisibility(View.GONE);
			_shareMediaLayout.setVisibility(View.GONE);

		} else {
			btn.setVisibility(View.VISIBLE);
			btn.setImageResource(R.drawable.attchment);

		}
	}

	/**
	 * Always starts with a bundled icon: the group icon for groups, the user icon otherwise. For
	 * individuals, an async download then tries to replace it with the staff photo.
	 */
	private void setContactImageOfTitleBar(ImageButton btn) {
		btn.setPadding(0, 0, 0, 0);
		btn.setScaleType(ScaleType.CENTER_CROP);

		if (this._isContactPersonAGroup) {
			Drawable txtImage = getResources().getDrawable(R.drawable.group_icon);
			btn.setImageDrawable(txtImage);
		} else {
			Drawable txtImage = getResources().getDrawable(R.drawable.user_icon);
			btn.setImageDrawable(txtImage);

			// load the staff photo in place of the default icon
			StaffImage_Downloader downloader = new StaffImage_Downloader(this,
					this._contactPersonID, null, btn, true);
			downloader.execute();
		}

		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	/**
	 * Read-only users get no input bar. Writers get two watchers: one on the counter, which
	 * recolours the send button, and one on the input, which renders emoji tags and updates the
	 * counter.
	 */
	private void initializeInputEditText() {

		if (_isUserAllowToWrite) {
			_inputWordCountTV.setText("0");

			_inputWordCountTV.addTextChangedListener(new TextWatcher() {

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

					// The counter shows the input length, so "0" or empty greys the send button
					// and any other count turns it blue. For example, "12" turns it blue.
					if (s != null && s.length() > 0 && !s.toString().equals("0"))
						_enterBtn
								.setTextColor(_mainApplication.getResources()
										.getColor(R.color.color_Blue_0));
					else
						_enterBtn
								.setTextColor(_mainApplication.getResources()
										.getColor(R.color.color_Gray_2));

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});

			_inputET.addTextChangedListener(new TextWatcher() {

				// isWatcherOn stops re-entry. editable.replace below fires onTextChanged again,
				// and the flag stays false until afterTextChanged resets it.
				int wordCount = INPUT_TEXT_QOUTA;
				boolean isWatcherOn = true;

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					if (isWatcherOn && s.length() > 0) {

						isWatcherOn = false;
						// before < count means text was inserted, for example by pasting. Only the
						// inserted range is checked for emoji tags or "<img" markup, and if found
						// it is swapped for the rendered emoji text.
						if (before < count) {
							Editable editable = _inputET.getText();
							String input = editable.subSequence(start,
									start + count).toString();
							if (EmojiUtils.hasTags(input)
									|| (input.contains("<img"))) {
								CharSequence cs = _inputET.getEmojiText(input);
								editable.replace(start, start + count, cs);
							}
						}

					}
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Counts characters of the editable, so a rendered emoji counts as the length
					// of its placeholder text, not of its tag.
					wordCount = s.length();
					_inputWordCountTV.setText(wordCount + "");
					isWatcherOn = true;

				}
			});
		} else {
			_inputETLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * The dialog fragment reports button presses through the listener methods below, which reuse
	 * the same actions as the popup menu.
	 */
	public void showMoreInfoDialog() {

		DialogFragment newFragment;
		newFragment = MoreInformationDialogFragment.newInstance(this,
				this._isContactPersonAGroup);
		newFragment.show(getFragmentManager(), null);

	}

	/**
	 * Shows the spinner before starting the receive, so the receiver's next broadcast, or onPause,
	 * closes it.
	 */
	@Override
	public void onRefreshClick() {
		makeWaitingDialog();
		recvMsg();
	}

	@Override
	public void onCloudClick() {
		showRcCloud();
	}

	@Override
	public void onDetailsClick() {
		showContactPersonInfo();
	}

	@Override
	public void onEditClick() {
		showMultiSelectInterface();
	}

	@Override
	public void onPhotosClick() {
		showMediaList();
	}

	/**
	 * The cloud entry stays visible but disabled for individual contacts; it is enabled only for
	 * groups.
	 */
	public void showMenuPopup(View v) {
		PopupMenu popup = new PopupMenu(this, v);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.conversation_menu, popup.getMenu());

		if (!this._isContactPersonAGroup) {
			popup.getMenu().findItem(R.id.menu_rcCloud).setEnabled(false);
		}
		popup.setOnMenuItemClickListener(new onPopupMenuItemClick());
		popup.show();
	}

	public void showAttachmentPopup(View v) {
		PopupMenu popup = new PopupMenu(this, v);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.attachment_menu, popup.getMenu());

		popup.setOnMenuItemClickListener(new onPopupMenuItemClick());
		popup.show();
	}

	/**
	 * Shared by the conversation menu and the attachment menu. Returning true marks the item
	 * handled; unknown IDs return false.
	 */
	public class onPopupMenuItemClick implements PopupMenu.OnMenuItemClickListener {
		@Override
		public boolean onMenuItemClick(MenuItem v) {
			int switchValue = v.getItemId();
			switch (switchValue) {
			case R.id.menu_info:
				showContactPersonInfo();
				return true;
			case R.id.menu_refresh:
				makeWaitingDialog();
				recvMsg();
				return true;

			case R.id.menu_rcCloud:
				showRcCloud();
				return true;

			case R.id.menu_select:
				showMultiSelectInterface();
				return true;

			case R.id.menu_delete_all:
				deleteAllMsg();
				return true;

			case R.id.menu_media:
				showMediaList();
				return true;

			case R.id.menu_take_photo:
				take_photo();
				return true;

			case R.id.menu_gallery:
				uploadImage();
				return true;
			}
			return false;
		}
	}

	private void initializePopOutMenu() {
		_popoutMenuLayout.setVisibility(View.GONE);

		_selectAllMsgBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Every selection flag is set to the toggle's new checked state, so select-all and
				// deselect-all share one handler.
				for (int i = 0; i < _isSelectedArray.size(); i++) {
					_isSelectedArray.set(i, ((ToggleButton) v).isChecked());
				}
				_isInMultiSelectMode = true;
				updateAdapterSelected();
			}
		});

		_addBookmarkBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				markImportantMultiMsg(true);
				hideMultiSelectInterface();
			}
		});

		_removeBookmarkBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				markImportantMultiMsg(false);
				hideMultiSelectInterface();
			}
		});

		// removeMultiMsg reads the selection flags before hideMultiSelectInterface clears them, so
		// this order must be kept.
		_deleteMsgBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				removeMultiMsg();
				_popoutMenuLayout.setVisibility(View.GONE);
				_inputETLayout.setVisibility(View.VISIBLE);
				_isInMultiSelectMode = false;
				hideMultiSelectInterface();
			}
		});

		Button cancelBtn = (Button) findViewById(R.id.conversation_cancelBtn);
		cancelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideMultiSelectInterface();
			}
		});
	}

	/**
	 * Prepends one older page. Header visibility and the scroll position are fixed in a posted
	 * runnable, which runs after the list has handled the update.
	 */
	private OnClickListener onListViewHeaderClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int cachePosition = showMoreArrayList();
			updateAdapter();
			_listView.post(new Runnable() {

				@Override
				public void run() {

					// A positive count keeps the header shown. A zero count shows a toast and
					// hides the header, so the user cannot page further.
					if (cachePosition > 0
							&& (_listHeaderButton.getVisibility() == ListView.GONE)) {
						_listHeaderButton.setVisibility(ListView.VISIBLE);
					} else if (cachePosition <= 0
							&& (_listHeaderButton.getVisibility() == ListView.VISIBLE)) {
						Toast.makeText(getBaseContext(), "沒有更多信息",
								Toast.LENGTH_SHORT).show();
						_listHeaderButton.setVisibility(ListView.GONE);
					}
					// Position 0 is the header, so with N prepended messages, position N+1 is the
					// row that was on top before. For example, with N=20 it selects 21 and the
					// view stays on what the user was reading. When N+1 is not below the list
					// size, it falls back to N.
					_listView
							.setSelection(cachePosition + 1 < _messageArray
									.size() ? cachePosition + 1
									: cachePosition);
					_listView.clearFocus();
				}

			});

		}
	};

	/**
	 * Cancels any earlier spinner first, so only one is shown. The dialog is cancelable, so the
	 * user can dismiss it if no broadcast arrives.
	 */
	private void makeWaitingDialog() {
		cancelWaitingDialog();
		String loadingStr = getResources().getString(
				R.string.WaitingToConnectDataBaseStatement);
		_progressDialog = ProgressDialog.show(this, "", loadingStr, true);
		_progressDialog.setCancelable(true);
		_progressDialog.show();
	}

	private void cancelWaitingDialog() {
		if (_progressDialog != null && _progressDialog.isShowing()) {
			_progressDialog.cancel();
		}
	}

	/**
	 * The adapter must be attached before showMsg starts, because the load task invalidates and
	 * updates it.
	 */
	private void initialize() {
		setListAdapter(_adapter);
		showMsg();
	}

	/**
	 * In multi-select mode, returns false so the long click is not consumed. Otherwise it builds
	 * the option list for this message and always returns true. The row ID messageIndex is used
	 * directly as the index into _messageArray.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View v, int position,
			long messageIndex) {

		if (_isInMultiSelectMode) {

			return false;
		} else {
			// show single select dialog
			try {

				AlertDialog.Builder dialog = new AlertDialog.Builder(
						Conversation_Activity.this);
				dialog.setTitle(getResources().getString(
						R.string.builder_action));

				final String strRemoveMsg = getResources().getString(
						R.string.remove_message);
				final String strCopyMsg = getResources().getString(
						R.string.builder_copy);
				final String strShareMsg = getResources().getString(
						R.string.builder_share);
				final String strResendMsg = getResources().getString(
						R.string.builder_resend);
				final String strSetImportance = getResources().getString(
						R.string.builder_setImportance);

				final ArrayList<String> itemArray = new ArrayList<String>();
				// Groups without copy permission get neither copy nor share. Image messages never
				// get copy, because their content is a file path.
				if (!(_isContactPersonAGroup && !_isUserAllowToCopy)){

					if (!_messageArray.get((int) messageIndex).getIsImage())
						itemArray.add(strCopyMsg);
				}
				if (!(_isContactPersonAGroup && !_isUserAllowToCopy))
					itemArray.add(strShareMsg);
				// Resend is offered only for the phone owner's own messages whose status is
				// STATUS_NOT_SENT.
				if (_messageArray.get((int) messageIndex).getType() == MessageObj.TYPE_BY_PHONE_OWNER
						&& _messageArray.get((int) messageIndex).getStatus() == MessageObj.STATUS_NOT_SENT)
					itemArray.add(strResendMsg);

				itemArray.add(strSetImportance);
				itemArray.add(strRemoveMsg);

				final CharSequence[] items = new CharSequence[itemArray.size()];
				for (int i = 0; i < itemArray.size(); i++)
					items[i] = itemArray.get(i);

				dialog.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {

						// The option list changes per message, so the chosen item is matched by
						// its label text rather than by its index.
						if (items[item].equals(strCopyMsg)) {
							String content = _messageArray.get(
									(int) messageIndex).getContent();
							if (_messageArray.get((int) messageIndex)
									.getHasEmoji()) {
								// Runs covertTags in the reverse direction of SendSharedText,
								// mapping from the emoji source list to the character list, before
								// the text reaches the clipboard.
								content = EmojiUtils.covertTags(content,
										EmojiSet.getEmojiScrs(),
										EmojiSet.getEmojiCharacters());
							}
							ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
							clipboard.setText(content);

						} else if (items[item].equals(strShareMsg)) {
							shareMessage((int) messageIndex);
						} else if (items[item].equals(strRemoveMsg)) {
							removeMsg((int) messageIndex);
							updateAdapter();
						} else if (items[item].equals(strResendMsg))
							resendMsg((int) messageIndex);

						else if (items[item].equals(strSetImportance))
							markImportantMsg((int) messageIndex);
					}
				});
				AlertDialog alert = dialog.create();
				alert.show();
			} catch (Exception e) {
				Log.d("Error", "Conversation_Activity onItemLongClick");
			}
		}
		return true;
	}

	private void setSendButton() {

		_enterBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				try {

					// An empty input sends nothing, but the keyboard is still hidden.
					if (_adapter != null
							&& !_inputET.getText().toString().equals("")) {

						Editable msgText = _inputET.getText();

						// test command: send a batch of dated messages
						if (msgText.toString().contains("sys show date")) {
							// get last three index characters
							int iteration = Integer.valueOf(msgText.toString()
									.substring(msgText.toString().length() - 3));
							Log.d("sys show date", "sys show date "
									+ iteration);
							for (int i = 0; i < iteration; i++) {

								String msgContent;

								// Each batch message is the current formatted time plus its loop
								// index, so the messages stay distinguishable.
								msgContent = RcEnum.DATE_FORMAT.format(new Date())
										+ " " + i;

								MessageObj msgObj = createNewMsg(msgContent);

								long id = saveMsg(msgObj);
								if (id != -1) {
									sendMsg(msgObj, id);
									updateAdapter();
								}
							}

						} else {
							MessageObj msgObj = createNewMsgFromEditText(msgText);
							long id = saveMsg(msgObj);
							if (id != -1) {
								// send msg
								sendMsg(msgObj, id);
								updateAdapter();
							}
						}

						// The input is cleared even when saving failed.
						_inputET.setText("");
					}
					hideKeyboard();
				} catch (Exception e) {
					Log.d("Error", "Conversation_Activity-EnterBtn");
				}
			}
		});
	}

	/**
	 * The draft is restored only when it is non-empty. A null record or null draft ends in the
	 * empty catch and leaves the input blank.
	 */
	private void setDraftMsg() {
		try {
			if (_tLastMsgObj != null && !_tLastMsgObj.getDraftMsg().equals(""))
				_inputET.setText(_tLastMsgObj.getDraftMsg());
		} catch (Exception e) {

		}
	}

	/**
	 * Stores the source form of the text, with emoji as tags, and only when it differs from the
	 * saved draft. For example, draft "hi" and input "hi" cause no write.
	 */
	public void saveDraftMsg() {
		String currentDraft = "", text = "";
		if (_tLastMsgObj != null) {
			currentDraft = _tLastMsgObj.getDraftMsg();
		}

		text = _inputET.getScrText();

		if (!text.equals(currentDraft))
			_mainApplication.updateLastMsgDraftMsg(_contactPersonID, text);
	}

	/**
	 * Only one kind of share is handled, with text first, then a single image, then an image list.
	 * Each handled extra is removed from the activity's intent, so a later read of getIntent()
	 * does not find it again.
	 */
	private void processSharedIntent() {
		String sharedText = getIntent().getStringExtra(
				RcEnum.INTENT_EXTRA_SHARE_TEXT);
		Uri sharedImage = getIntent().getParcelableExtra(
				RcEnum.INTENT_EXTRA_SHARE_IMAGE);
		@SuppressWarnings("unchecked")
		ArrayList<Uri> sharedImageArray = getIntent().getParcelableArrayListExtra(
				RcEnum.INTENT_EXTRA_SHARE_IMAGES);

		if (sharedText != null) {
			SendSharedText(sharedText);
			getIntent().removeExtra(RcEnum.INTENT_EXTRA_SHARE_TEXT);

		} else if (sharedImage != null) {
			SendSharedImage(sharedImage);
			getIntent().removeExtra(RcEnum.INTENT_EXTRA_SHARE_IMAGE);

		} else if (sharedImageArray != null) {
			SendSharedImages(sharedImageArray);
			getIntent().removeExtra(RcEnum.INTENT_EXTRA_SHARE_IMAGES);
		}
	}

	/**
	 * Tagged text is converted by covertTags from the character list to the source list and
	 * flagged hasEmoji. The message is sent only if its database insert succeeded.
	 */
	private void SendSharedText(String sharedText) {
		try {

			if (_adapter != null) {
				MessageObj msgObj;
				if (EmojiUtils.hasTags(sharedText)) {
					sharedText = EmojiUtils.covertTags(sharedText,
							EmojiSet.getEmojiCharacters(),
							EmojiSet.getEmojiScrs());
					msgObj = createNewMsg(sharedText);
					msgObj.setHasEmoji(true);
				} else {
					msgObj = createNewMsg(sharedText);
				}

				long id = saveMsg(msgObj);
				if (id != -1) {
					sendMsg(msgObj, id);
					updateAdapter();
				}
			}
		} catch (Exception e) {
			Log.d("Error", "Cannot Send Shared Text");
		}
	}

	/**
	 * Unresolvable URIs are skipped silently. Exceptions are shown as a toast with their message.
	 */
	private void SendSharedImage(Uri sharedImage) {
		try {

			String imagePath = getPath(sharedImage);
			if (imagePath != null) {
				sendImageAfterUserApproved(imagePath);
			}
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Waits 200 ms between images on the calling thread, which here is onCreate's. For example,
	 * five images add about one second before the screen finishes setting up.
	 */
	private void SendSharedImages(ArrayList<Uri> sharedImageArray) {
		Iterator<Uri> iterator = sharedImageArray.iterator();
		while (iterator.hasNext()) {
			SendSharedImage(iterator.next());
			try {
				Thread.sleep(200);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Images are shared as files. Text is shared after converting emoji in the same direction as
	 * the copy action.
	 */
	private void shareMessage(int messageIndex) {
		if (_messageArray.get(messageIndex).getIsImage()) {
			shareImage(_messageArray.get(messageIndex).getContent());

		} else {
			String msgContent = _messageArray.get(messageIndex).getContent();
			if (_messageArray.get(messageIndex).getHasEmoji()) {
				msgContent = EmojiUtils.covertTags(msgContent,
						EmojiSet.getEmojiScrs(), EmojiSet.getEmojiCharacters());
			}
			shareText(msgContent);
		}
	}

	/**
	 * Remote image URLs on the chat server's ImageStore path are mapped to the locally cached file
	 * of the same name. A missing file shows a not-found toast instead of sharing.
	 */
	private void shareImage(String imageFilePath) {

		try {

			File sharedImage;
			if (imageFilePath.contains("ImageStore/")
					&& imageFilePath.contains("http://apps.chatserver.example"))
				imageFilePath = getImagePathFromURL(imageFilePath);

			sharedImage = new File(imageFilePath);
			if (!sharedImage.exists()) {
				Toast.makeText(this,
						getResources().getString(R.string.image_is_not_found),
						Toast.LENGTH_SHORT).show();
			} else {
				Intent share = new Intent(this,
						ContactListForShare_Activity.class);
				share.setAction(Intent.ACTION_SEND);
				share.setType("image/*");
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					Uri uriForFile = FileProvider.getUriForFile(this,
							"com.pelnorex.rcCommunicator.fileProvider",
							sharedImage);
					share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					share.putExtra(Intent.EXTRA_STREAM, uriForFile);
				} else {
					share.putExtra(Intent.EXTRA_STREAM,
							Uri.fromFile(sharedImage));
				}
				startActivity(share);
			}
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Opens the in-app contact picker with a plain-text ACTION_SEND payload.
	 */
	private void shareText(String msgContent) {
		Intent share = new Intent(this, ContactListForShare_Activity.class);
		share.setAction(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_TEXT, msgContent);
		startActivity(share);
	}

	/**
	 * Opens the individual or the group detail screen, depending on the group flag, and passes the
	 * contact ID as the employee ID.
	 */
	private void showContactPersonInfo() {
		Intent intent;
		if (!_isContactPersonAGroup) {
			intent = new Intent(this, ShowIndividual_Activity.class);
		} else {
			intent = new Intent(this, ShowGroup_Activity.class);
		}
		intent.putExtra(RcEnum.INTENT_EXTRA_EMPLOYEE_ID, this._contactPersonID);
		startActivity(intent);
	}

	private void showMediaList() {
		Intent intent = new Intent(this, MediaList_Activity.class);
		intent.putExtra(RcEnum.INTENT_EXTRA_CONTACT_PERSON_ID,
				this._contactPersonID);
		intent.putExtra(RcEnum.INTENT_EXTRA_CONTACT_PERSON_NAME,
				this._contactPersonName);

		this.startActivity(intent);
	}

	/**
	 * Passes the full contact object from the application, not just its ID.
	 */
	private void showRcCloud() {
		Intent intent = new Intent(this, FileList_Activity.class);
		intent.putExtra(IntentExtraEnum.ContactPerson.name(),
				_mainApplication.getContactByPersonID(this._contactPersonID));
		startActivity(intent);
	}

	private void showMsg() {
		Conversation_ShowMsgTask task = new Conversation_ShowMsgTask(this);
		task.execute();
	}

	/**
	 * onPreExecute loads the first page on the UI thread. The background step marks the
	 * conversation read. onPostExecute announces the display, refreshes the adapter and registers
	 * the receiver.
	 */
	private class Conversation_ShowMsgTask extends AsyncTask<String, String, String> {
		private Context _context;

		protected Conversation_ShowMsgTask(Context context) {
			_context = context;
		}

		@Override
		protected void onPreExecute() {
			initializeArrayList();
		}

		@Override
		protected String doInBackground(String... params) {
			_conversationDBHelper.updateAllMsgToRead(_contactPersonID);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				Intent intent = new Intent();
				// Announces, with the result flag set true, that this conversation's messages were
				// shown.
				intent.setAction(RccBroadcastReceiver.BroadCastType.CONVERSATION_SHOW_MESSAGE
						.getAction());
				intent.putExtra(RcEnum.INTENT_EXTRA_RESULT_IS_OK, true);
				_context.sendBroadcast(intent);
				Log.d("Conversation_Activity",
						"Conversation_Activity broadcase show message");
				// onPostExecute already runs on the UI thread, so runOnUiThread executes the
				// refresh at once rather than queuing it.
				Conversation_Activity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						updateAdapter();
					}

				});
				// The receiver is registered only here, after the first page is loaded. onStop
				// unregisters it and onRestart reloads through this task.
				registerReceiver();

			} catch (Exception e) {
			}
			cancelWaitingDialog();
		}
	}

	/**
	 * Merges the application's most recently received messages for this contact into the sorted
	 * list. Each message not yet in _messageIDArray is inserted at its timestamp position, a toast
	 * reports how many were new, and the return value says whether the application supplied any
	 * message.
	 */
	private boolean getUnreadMsgFromDB() {
		try {
			final String contactPersonID = _contactPersonID;
			ArrayList<MessageObj> msgArray = _mainApplication
					.getLastReceiveMsgArray(contactPersonID);
			int newMsgCount = 0;

			if (msgArray.size() > 0) {
				// If the last row is not visible, the user has scrolled up, so auto-scroll is
				// turned off during the insert. The posted runnable turns it back on after layout.
				if (_listView.getLastVisiblePosition() < _messageArray.size() - 1) {
					_listView
							.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
				}

				synchronized (_messageArray) {

					for (MessageObj msg : msgArray) {

						if (!_messageIDArray.contains(msg.getMsgID())) {
							newMsgCount++;
							Date msgTimestamp = msg.getSendOrRevTime();
							int i;
							// Scans backward for the first older or equal timestamp and inserts
							// after it. For example, with times 10:00, 10:05, 10:10 and a new
							// 10:07: 10:10 is newer, 10:05 matches at i=1, so it goes to index 2.
							// Equal times go after existing entries, and i == -1 means the message
							// is older than all and goes to index 0.
							for (i = _messageArray.size() - 1; i >= 0; i--) {
								int compareResult = msgTimestamp
										.compareTo(_messageArray.get(i)
												.getSendOrRevTime());
								if (compareResult >= 0) {
									_messageArray.add(i + 1, msg);
									_isSelectedArray.add(i + 1, false);
									_messageIDArray.add(msg.getMsgID());
									break;
								}
							}
							if (i == -1) {
								_messageArray.add(0, msg);
								_isSelectedArray.add(0, false);
								_messageIDArray.add(msg.getMsgID());
							}
						}
					}
					updateAdapter();
					if (newMsgCount > 0) {
						Toast.makeText(
								_mainApplication,
								getResources().getString(
										R.string.have_just_received)
										+ newMsgCount
										+ getResources().getString(
												R.string.new_message),
								Toast.LENGTH_SHORT).show();
					}
				}
				_listView.post(new Runnable() {
					@Override
					public void run() {
						_listView
								.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
					}
				});

			}

			return msgArray.size() > 0;
		} catch (Exception e) {
		}
		Log.d("Error", "Conversation_Activity - getUnreadMsgFromDB");
		return false;
	}

	/**
	 * Synchronized on the activity, so refreshes from the receiver, tasks and buttons do not
	 * interleave.
	 */
	public synchronized void updateAdapter() {
		if (_adapter != null) {
			_adapter.update();
		}
	}

	public synchronized void updateAdapterSelected() {
		if (_adapter != null)
			_adapter.updateSelected();
	}

	/**
	 * Invalidates the adapter, reloads the newest page from offset 0, and rebuilds the selection
	 * list all false at the same size, restoring the alignment between the two lists.
	 */
	private void initializeArrayList() {

		try {
			// clear adapter
			_adapter.notifyDataSetInvalidated();
			Log.d("_contactPersonID: ", _contactPersonID);
			ArrayList<MessageObj> msgArray = _conversationDBHelper
					.getMsgArrayByID(_contactPersonID, 0,
							INITIAL_NUM_OF_MSG_TO_SHOW);

			synchronized (_messageArray) {
				_messageArray.clear();
				for (int i = 0; i < msgArray.size(); i++) {
					_messageArray.add(msgArray.get(i));
					_messageIDArray.add(msgArray.get(i).getMsgID());
				}
			}

			synchronized (_messageArray) {
				// initialize checkhox array
				_isSelectedArray.clear();
				for (int i = 0; i < _messageArray.size(); i++) {
					_isSelectedArray.add(false);
				}
			}
		} catch (Exception e) {
			Log.d("Error", "Conversation_Activity - initializeArrayList");
		}
	}

	/**
	 * Uses the current list size as the database offset, so the query skips messages already
	 * shown. Each returned message is inserted at index i, which keeps the page in its returned
	 * order ahead of the existing rows. For example, 20 shown and 15 returned gives offset 20 and
	 * a return of 15.
	 */
	private int showMoreArrayList() {
		int offset = _messageArray.size();
		int listSelectionValue = 0;
		try {
			ArrayList<MessageObj> msgArray = _conversationDBHelper
					.getMsgArrayByID(_contactPersonID, offset,
							INITIAL_NUM_OF_MSG_TO_SHOW);

			synchronized (_messageArray) {
				for (int i = 0; i < msgArray.size(); i++) {
					_messageArray.add(i, msgArray.get(i));
					_messageIDArray.add(msgArray.get(i).getMsgID());
				}
				listSelectionValue = msgArray.size();
			}
			try {
				synchronized (_messageArray) {
					// Selection flags are prepended in the same count, so indexes line up again
					// with the messages just inserted at the front.
					for (int i = 0; i < msgArray.size(); i++) {
						_isSelectedArray.add(i, false);
					}
				}
			} catch (Exception e) {
				Log.d("Error", "Conversation_Activity - initializeArrayList");
			}
		} catch (Exception e) {
			Log.d("Error", "Conversation_Activity - initializeArrayList");
		}
		return listSelectionValue;
	}

	/**
	 * ImageSpans mean emoji were rendered into the input. In that case the source text with tags
	 * is stored and flagged hasEmoji; otherwise the plain text is used. Any exception makes the
	 * method return null.
	 */
	private MessageObj createNewMsgFromEditText(Editable msgText) {
		try {

			ImageSpan[] spans = msgText.getSpans(0, msgText.length(),
					ImageSpan.class);
			String sendMsgText = msgText.toString();

			MessageObj msgObj = null;

			if (spans.length > 0) {
				msgObj = createNewMsg(_inputET.getScrText());
				msgObj.setHasEmoji(true);
			} else {
				msgObj = createNewMsg(sendMsgText);
				msgObj.setHasEmoji(false);
			}

			return msgObj;
		} catch (Exception e) {

		}
		return null;
	}

	/**
	 * Every new message gets a random UUID as its ID, the current time, the owner type,
	 * STATUS_SENDING and the text message type. The send type follows the group flag. Image
	 * callers override the type fields afterwards.
	 */
	private MessageObj createNewMsg(String msgContent) {
		try {
			MessageObj msgObj = new MessageObj();
			msgObj.setContent(msgContent);
			msgObj.setSendOrRevTime(new Date());
			msgObj.setType(MessageObj.TYPE_BY_PHONE_OWNER);
			msgObj.setStatus(MessageObj.STATUS_SENDING);
			UUID msgUUID = UUID.randomUUID();

			if (_isContactPersonAGroup) {
				msgObj.setSendType(MessageObj.MESSAGE_SEND_TYPE_GROUP_MESSAGE);
			} else {
				msgObj.setSendType(MessageObj.MESSAGE_SEND_TYPE_PRIVATE_MESSAGE);
			}
			msgObj.setReceiverID(_contactPersonID);
			msgObj.setSenderID(_userID);
			msgObj.setMsgID(msgUUID.toString());
			msgObj.setMsgType(MessageObj.textMessage);

			return msgObj;
		} catch (Exception e) {
			Log.d("Error", "Conversation_Activity- createNewMsg");
			Toast.makeText(this, "Error5", Toast.LENGTH_SHORT).show();
		}
		return null;
	}

	/**
	 * The task gets the database row ID and the helper, so it can act on the stored row.
	 */
	private void sendMsg(MessageObj msgObj, long id) {
		SendMsg_ConnectTask connectTask = new SendMsg_ConnectTask(this, 0,
				msgObj, id, _conversationDBHelper);
		connectTask.execute();
	}

	/**
	 * Images are not sent here. They are queued in the application together with their row ID.
	 */
	private void sendImage(MessageObj msgObj, long id) {
		_mainApplication.putImagePathToWaitingList(msgObj, id);
	}

	/**
	 * Acts only on STATUS_NOT_SENT messages. The status is set to SENDING in memory and written to
	 * the database with code 1 before dispatch, so a second tap does not resend.
	 */
	private void resendMsg(int i) {
		try {

			MessageObj msgObj = _messageArray.get(i);

			if (msgObj.getStatus() == MessageObj.STATUS_NOT_SENT) {
				msgObj.setStatus(MessageObj.STATUS_SENDING);
				_conversationDBHelper.updateMsgStatus(msgObj.getIdInDB(),
						(short) 1, msgObj);
				// send msg
				if (msgObj.getIsImage()) {
					sendImage(msgObj, msgObj.getIdInDB());
				} else
					sendMsg(msgObj, msgObj.getIdInDB());
				updateAdapter();
			}
		} catch (Exception e) {
		}

	}

	/**
	 * The database insert comes first. Only a valid row ID appends the message to all three lists
	 * and stores the ID on the object. Failure or an exception returns -1 and leaves the lists
	 * unchanged.
	 */
	private long saveMsg(MessageObj msgObj) {

		try {
			long id = _conversationDBHelper.insertMsgIntoDb(msgObj, -1);
			if (id != -1) {
				msgObj.setIdInDB(id);
				_messageArray.add(msgObj);
				_isSelectedArray.add(false);
				_messageIDArray.add(msgObj.getMsgID());
			}
			return id;
		} catch (Exception e) {
			Log.d("Error", "Conversation_Activity- saveMsg");
		}
		return -1;
	}

	// receive msg
	private void recvMsg() {
		// A manual refresh first asks the main service by broadcast, then also starts a direct
		// receive task.
		sendBroadCastMsgToMainService();
		recvMsg(_contactPersonID);
	}

	/**
	 * For a group with notifications off, fetches only this group's messages. Every other case
	 * passes a null contact ID to the receive task.
	 */
	private void recvMsg(String contactPersonID) {
		if (_isContactPersonAGroup && !_mainApplication.getIsContactPersonNotificationOn()) {
			RecvMsg_ConnectTask connectTask = new RecvMsg_ConnectTask(this,
					_mainApplication, _userID, _deviceUUID, contactPersonID,
					_conversationDBHelper, null);
			connectTask.execute();
		} else {
			RecvMsg_ConnectTask connectTask = new RecvMsg_ConnectTask(this,
					_mainApplication, _userID, _deviceUUID, null,
					_conversationDBHelper, null);
			connectTask.execute();
		}
	}

	// for main service
	private void sendBroadCastMsgToMainService() {
		// Sends a bare action with no extras; the action alone carries the request.
		Intent intent = new Intent();
		intent.setAction(RcEnum.INTENT_EXTRA_CONVERSATION_MANUAL_RECEIVE_MSG);
		this.sendBroadcast(intent);
	}

	/**
	 * Removes from the database first. Only a non-zero result removes the message and its
	 * selection flag from the lists, broadcasts DELETE_MESSAGE and refreshes.
	 */
	private void removeMsg(int position) {

		int result = _conversationDBHelper.removeMsg(_messageArray.get(position)
				.getMsgID(), _contactPersonID);
		if (result != 0) {
			_messageArray.remove(position);
			_isSelectedArray.remove(position);
			sendDeleteBroadcastMsg();
			updateAdapter();
			Toast.makeText(
					this,
					getResources().getString(
							R.string.remove_message_success), Toast.LENGTH_SHORT)
					.show();
		} else {
			Toast.makeText(this,
					getResources().getString(R.string.remove_message_fail),
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * First deletes each selected message in the database, counting results of zero or less. Only
	 * when that count is zero are the lists trimmed, walking backward so removals do not shift
	 * indexes still to be visited. For example, selected 2 and 5 are removed as 5 then 2.
	 */
	private void removeMultiMsg() {
		synchronized (this) {

			int removeMsgCount = 0;
			for (int i = 0; i < _isSelectedArray.size(); i++) {
				if (_isSelectedArray.get(i)) {
					String msgID = _messageArray.get(i).getMsgID();
					int result = _conversationDBHelper.removeMsg(msgID,
							_contactPersonID);
					if (result <= 0) {
						removeMsgCount++;
					}
				}
			}
			// remove from message array
			if (removeMsgCount == 0) {

				for (int i = _isSelectedArray.size() - 1; i >= 0; i--) {
					if (_isSelectedArray.get(i)) {
						_messageArray.remove(i);
						_isSelectedArray.remove(i);
					}

				}
				sendDeleteBroadcastMsg();
				updateAdapter();
			} else {

				Toast.makeText(this,
						getResources().getString(R.string.remove_message_fail),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Succeeds only when the number of updated rows equals the number of selected IDs; only then
	 * are the in-memory flags changed. With no selection, 0 equals 0, so the success toast still
	 * shows.
	 */
	private void markImportantMultiMsg(boolean isMakeImportant) {
		synchronized (this) {
			ArrayList<String> msgIDArray = new ArrayList<String>();
			for (int i = 0; i < _isSelectedArray.size(); i++) {
				if (_isSelectedArray.get(i)) {
					msgIDArray.add(_messageArray.get(i).getMsgID());
				}
			}

			if (_conversationDBHelper.updateMsgImportance(msgIDArray,
					isMakeImportant) == msgIDArray.size()) {
				Toast.makeText(
						_mainApplication.getApplicationContext(),
						getResources().getString(
								isMakeImportant ? R.string.bookmark_success
										: R.string.remove_bookmark_success),
						Toast.LENGTH_SHORT).show();
				for (int i = _isSelectedArray.size() - 1; i >= 0; i--) {
					if (_isSelectedArray.get(i)) {
						_messageArray.get(i).setIsImportant(isMakeImportant);
					}
				}
				updateAdapter();
			} else {
				Toast.makeText(
						_mainApplication.getApplicationContext(),
						getResources().getString(
								isMakeImportant ? R.string.bookmark_fail
										: R.string.remove_bookmark_fail),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Toggles the message's current importance flag. Exactly one updated row counts as success;
	 * anything else keeps the old flag and shows the failure toast.
	 */
	private void markImportantMsg(int position) {
		synchronized (this) {

			ArrayList<String> msgIDArray = new ArrayList<String>();
			MessageObj msg = _messageArray.get(position);
			String msgID = msg.getMsgID();
			boolean isMakeImportant = !msg.getIsImportant();
			msgIDArray.add(msgID);
			if (_conversationDBHelper.updateMsgImportance(msgIDArray,
					isMakeImportant) == 1) {
				Toast.makeText(
						_mainApplication.getApplicationContext(),
						getResources().getString(
								isMakeImportant ? R.string.bookmark_success
										: R.string.remove_bookmark_success),
						Toast.LENGTH_SHORT).show();

				msg.setIsImportant(isMakeImportant);
				updateAdapter();
			} else {
				Toast.makeText(
						_mainApplication.getApplicationContext(),
						getResources().getString(
								isMakeImportant ? R.string.bookmark_fail
										: R.string.remove_bookmark_fail),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * After the database clear succeeds, showMsg reloads the now-empty first page instead of
	 * editing the lists in place.
	 */
	private void deleteAllMsg() {
		if (_conversationDBHelper.removeAllMsg(_contactPersonID, true)) {
			showMsg();
			sendDeleteBroadcastMsg();
			Toast.makeText(
					this,
					getResources().getString(
							R.string.remove_message_success), Toast.LENGTH_SHORT)
					.show();
		} else {
			Toast.makeText(this,
					getResources().getString(R.string.remove_message_fail),
					Toast.LENGTH_SHORT).show();
		}
	}

	private void sendDeleteBroadcastMsg() {
		Intent intent = new Intent();
		intent.setAction(BroadCastType.DELETE_MESSAGE.getAction());
		sendBroadcast(intent);
	}

	/**
	 * Ignores statuses for other conversations. It scans from the end because recent sends sit
	 * near the end, and it stops at the first matching ID.
	 */
	public void updateMsgStatus(long id, String msgID, String receiverID,
			short msgStatus) {
		try {

			synchronized (_messageArray) {
				if (receiverID.equals(_contactPersonID)) {
					for (int i = _messageArray.size() - 1; i >= 0; i--) {
						if (_messageArray.get(i).getMsgID().equals(msgID)) {

							_messageArray.get(i).setStatus(msgStatus);
							// update display
							updateAdapter();
							break;
						}
					}
				}
			}

		} catch (Exception e) {
			Log.d("Error", "Conversation_Activity- updateMsgStatus");
		}
	}

	/**
	 * Select Picture method and functions
	 */
	private String getPath(Uri uri) {
		// Document IDs beginning "raw:" already carry a file path. For example,
		// "raw:/storage/a.jpg" becomes "/storage/a.jpg". All other URIs go to the shared file
		// helper.
		String id = DocumentsContract.isDocumentUri(this, uri) ? DocumentsContract.getDocumentId(uri) : "";
		if ((!id.isEmpty()) && id.startsWith("raw:")) {
			return id.replaceFirst("raw:", "");
		}
		return RcCloud_File_Helper.getPath(this, uri);
	}

	/**
	 * Opens a system chooser for any image. The result returns to onActivityResult as
	 * RESULT_SELECT_PICTURE.
	 */
	void uploadImage() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(Intent.createChooser(intent, "Select Image"),
				RESULT_SELECT_PICTURE);
	}

	/**
	 * Take photo(camera) method and functions
	 */
	void take_photo() {
		Conversation_TakePhotoHelper photoHelper = new Conversation_TakePhotoHelper();
		this.curImageUri = photoHelper.startTakePhoto(this);
	}

	/**
	 * A gallery pick shows a preview dialog before sending. A camera photo is sent at once from
	 * the path saved in take_photo.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case RESULT_SELECT_PICTURE:
			if (resultCode == RESULT_OK) {
				String path = RcCloud_File_Helper.getPath(this, data.getData());
				if (resultCode == RESULT_OK && path != null && !path.equals("")) {
					previewImageDialog(this, getIntent(), path).show();
				}
			}
			break;
		case RESULT_TAKE_PICTURE:
			if (resultCode == RESULT_OK) {
				sendImageAfterUserApproved(curImageUri);
			}
			break;
		}
	}

	/**
	 * Reads the DATA column of the first row for the URI. A null cursor returns null.
	 */
	private String getImagePathForUploadingImage(Uri outUri) {
		String imagePath = null;

		Cursor cursor = managedQuery(outUri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);

		if (cursor != null) {
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
			cursor.moveToFirst();
			imagePath = cursor.getString(column_index);
		}
		return imagePath;
	}

	/**
	 * Keeps only the last path segment. For example, ".../ImageStore/abc.jpg" maps to "abc.jpg" in
	 * the photo directory. Only a string made entirely of slashes splits into zero parts and takes
	 * the fallback name.
	 */
	private String getImagePathFromURL(String url) {
		String[] result = url.split("/");
		File targetFolder = new File(Feeds.TAKE_PHOTO_DIRECTORY);
		if (!targetFolder.exists()) {
			// mkdir creates one level only, so this needs the parent directories to exist already.
			targetFolder.mkdir();
		}

		return (result.length != 0) ? targetFolder + "/"
				+ result[result.length - 1] : targetFolder + url
				+ "/tmpImage.jpg";

	}

	// Attachment overflow menu
	private void createAttachmentOptions() {
		// Each item's array index becomes its view ID. The click switch maps 0 to the camera and 1
		// to the gallery, so the array order and the switch cases must stay in step.
		MyBuilderItem[] arr = { new MyBuilderItem(getResources().getString(R.string.take_photo), R.drawable.camera),
				new MyBuilderItem(getResources().getString(R.string.gallery), R.drawable.album) };

		TableRow tr1 = new TableRow(this);
		for (int i = 0; i < arr.length; i++) {
			MyBuilderItem bItem = arr[i];

			LinearLayout ll = (LinearLayout) LayoutInflater.from(this).inflate(
					R.layout.attachment_button, null);

			TextView textView = (TextView) ll
					.findViewById(R.id.share_media_text);
			ImageView imageView = (ImageView) ll
					.findViewById(R.id.share_media_icon);

			imageView.setImageDrawable(getResources().getDrawable(
					bItem.getIcon()));
			textView.setText(bItem.text);
			ll.setId(i);
			ll.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case 0:
						take_photo();
						break;
					case 1:
						uploadImage();
						break;
					default:
						break;
					}
					// The share panel closes after any tap, including unknown IDs.
					_shareMediaLayout.setVisibility(View.GONE);
				}
			});

			tr1.addView(ll, i);
		}
		_shareMediaLayout.removeAllViews();
		_shareMediaLayout.addView(tr1);
	}

	/**
	 * Label and icon resource for one attachment option. toString returns the label, which is what
	 * ArrayAdapter displays.
	 */
	private class MyBuilderItem {
		private String text;
		private int icon;

		public MyBuilderItem(String text, Integer icon) {
			this.text = text;
			this.icon = icon;
		}

		public String toString() {
			return this.text;
		}

		public int getIcon() {
			return this.icon;
		}

	}

	/**
	 * Draws each option's icon to the left of its label in the built-in single text view.
	 */
	@SuppressWarnings("unused")
	private class MyArrayAdapter extends ArrayAdapter<MyBuilderItem> {
		MyBuilderItem[] _objects;

		public MyArrayAdapter(Context context, int a, int b,
				MyBuilderItem[] objects) {
			super(context, a, b, objects);
			_objects = objects;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			@SuppressWarnings("ResourceType")
			TextView textView = (TextView) view.findViewById(
					android.R.id.text1);
			textView.setCompoundDrawablesWithIntrinsicBounds(
					_objects[position].getIcon(), 0, 0, 0);
			// Add margin between image and text (support various screen
			// densities)
			int dp5 = (int) (5 * getResources().getDisplayMetrics().density + 5.5f);
			textView.setCompoundDrawablePadding(dp5);
			return view;
		}

	}

	/**
	 * Only existing files are sent, with the file path as the message content. The message is
	 * queued only after a successful insert, but the adapter is refreshed either way.
	 */
	public void sendImageAfterUserApproved(String imagePath) {

		File sharedImage = new File(imagePath);
		if (sharedImage.exists()) {

			MessageObj msgObj = createNewMsg(imagePath);
			msgObj.setIsImage(true);
			msgObj.setMsgType(MessageObj.imageMessage);

			long id = saveMsg(msgObj);
			if (id != -1) {
				// send msg
				sendImage(msgObj, id);
			}
			updateAdapter();

		}
	}

	/**
	 * Static, so it works on the given activity. The shared _myBitmap is decoded from the file at
	 * a requested size of 400, then passed through the helper's rotation. Both buttons recycle it
	 * and close the dialog.
	 */
	public static Dialog previewImageDialog(Conversation_Activity context, Intent intent, String photoUri) {

		final Conversation_Activity activity = context;
		final String imagePath = photoUri;
		final Dialog dialog = new Dialog(context);
		dialog.setContentView(R.layout.dialog_preview_image);
		dialog.setTitle(context.getResources().getString(R.string.PreviewImageTitle));
		ImageView imageView = (ImageView) dialog.findViewById(R.id.iv_PreviewImage);
		Button btnSend = (Button) dialog.findViewById(R.id.btn_Send);
		Button btnCancel = (Button) dialog.findViewById(R.id.btn_Cancel);
		dialog.setCancelable(true);

		File file = new File(imagePath);
		// Recycles the bitmap from an earlier preview before the field is overwritten.
		if (_myBitmap!=null) {
			_myBitmap.recycle();
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		options.inSampleSize = 10;

		_myBitmap = BitmapHelper.decodeImageFileWithReqSize(file, 400);
		_myBitmap = BitmapHelper.rotateBitmap(file.getAbsolutePath(),
				_myBitmap, false);
		imageView.setImageBitmap(_myBitmap);

		btnSend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Sending comes before recycling, and the send reads only the file path, never the
				// bitmap.
				activity.sendImageAfterUserApproved(imagePath);
				_myBitmap.recycle();
				dialog.dismiss();
			}
		});

		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				_myBitmap.recycle();
				dialog.dismiss();
			}
		});

		return dialog;
	}

	/**
	 * A null token keeps the previous value. Otherwise surrounding whitespace is trimmed.
	 */
	private void onMobileOfficeTokenUpdated(String token) {
		if (token != null) {
			_token = token.trim();
		}
	}

	/**
	 * Registers for the four actions the receiver handles. On Android 13 and later, the flag form
	 * is used, where RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app. A
	 * registration exception is swallowed.
	 */
	private void registerReceiver() {
		try {
			IntentFilter mainServiceFilter = new IntentFilter();
			mainServiceFilter
					.addAction(BroadCastType.CONVERSATION_SHOW_MESSAGE
							.getAction());
			mainServiceFilter.addAction(BroadCastType.MESSAGE_SENT.getAction());
			mainServiceFilter
					.addAction(BroadCastType.MESSAGE_RECEIVED.getAction());
			mainServiceFilter
					.addAction(BroadCastType.UPDATE_MOBILEOFFICE_TOKEN
							.getAction());
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) registerReceiver(_receiver, mainServiceFilter, Context.RECEIVER_NOT_EXPORTED);
			else registerReceiver(_receiver, mainServiceFilter);
		} catch (Exception e) {
		}
	}

	/**
	 * Looks up the message by ID for the report. If it is not in the list, null is passed as the
	 * message.
	 */
	private void reportError(String errorMessage, String msgID) {
		MessageObj msgObject = null;
		for (int i = 0; i < _messageArray.size(); i++) {
			if (_messageArray.get(i).getMsgID().equals(msgID)) {
				msgObject = _messageArray.get(i);
				break;
			}
		}
		ReportErrorHelper.reportSendMessageError(Conversation_Activity.this,
				errorMessage, msgObject, _userID);
	}

	/**
	 * Lets other classes in the package read the multi-select flag.
	 */
	protected boolean getIsMultiSelectMode() {
		return _isInMultiSelectMode;
	}

	/**
	 * setChecked is called only when the state differs. A programmatic setChecked does not fire
	 * the click listener, so the select-all loop does not run again.
	 */
	protected void setSelectAllBtnState(boolean isAllChecked) {
		if (_selectAllMsgBtn.isChecked() != isAllChecked) {
			_selectAllMsgBtn.setChecked(isAllChecked);
		}
	}
}
