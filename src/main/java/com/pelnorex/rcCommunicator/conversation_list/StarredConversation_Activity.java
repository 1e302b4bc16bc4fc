/*
 * Lists messages from the local conversation database, either unread or important ones, depending
 * on the option passed in the intent. updateList reloads _msgList from Conversation_SqlHelper at
 * several points: on every resume, when the header button grows the page, after mark-all-read or
 * delete-all, and when a message received or sent broadcast arrives with a successful result. The
 * refresh button and menu item start RecvMsg_ConnectTask; this activity does not reload the list
 * at that point. While the screen is in front, the chosen option is stored in MainApplication, and
 * it is cleared on pause.
 */
package com.pelnorex.rcCommunicator.conversation_list;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnorex.rcCommunicator.AsyncTask.RecvMsg_ConnectTask;
import com.pelnorex.rcCommunicator.AsyncTask.StaffImage_Downloader;
import com.pelnorex.rcCommunicator.R;
import com.pelnorex.rcCommunicator.RcEnum;
import com.pelnorex.rcCommunicator.emoji.EmojiTextView;
import com.pelnorex.rcCommunicator.enums.PersonTypeEnum;
import com.pelnorex.rcCommunicator.main.MainApplication;
import com.pelnorex.rcCommunicator.main.RccBroadcastReceiver;
import com.pelnorex.rcCommunicator.rc_object.MessageObj;
import com.pelnorex.rcCommunicator.rc_object.PersonObj;
import com.pelnorex.rcCommunicator.sql_helper.Conversation_SqlHelper;

import java.util.ArrayList;
import java.util.Date;

/**
 * Messages of all conversations that are unread or marked important, chosen by the extra
 * INTENT_EXTRA_STARRED_OPTION (a StarredOption.DisplayOptions name). Oldest of the loaded rows
 * first; the header button loads earlier rows. Tapping a row opens its conversation.
 */
public class StarredConversation_Activity extends Activity {
	/**
	 * This is both the first page size and the amount added on each tap of the header button.
	 */
	private static final int INI_NUM_OF_RECORDS = 20;

	private MainApplication _mainApplication;
	private Conversation_SqlHelper _conversationSqlHelper;
	/**
	 * This default is used when the intent has no option extra.
	 */
	private StarredOption.DisplayOptions _displayOption = StarredOption.DisplayOptions.UNREAD;
	private String _userID;
	private ListView _listView;
	private Button _listHeaderButton;
	private StarredMsgAdapter _adapter;
	/**
	 * The adapter reads this list directly, so it is refilled in place instead of being replaced.
	 */
	private ArrayList<MessageObj> _msgList = new ArrayList<MessageObj>();
	/**
	 * The count grows by the page size on each header tap: 20, 40, 60. Every query starts at
	 * offset 0 with this limit.
	 */
	private int _currentNoOfRecords = INI_NUM_OF_RECORDS;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it receives broadcasts even while
	 * the activity is paused.
	 */
	private StarredConversationReceiver _receiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.starred_conversation);
		_mainApplication = (MainApplication) getApplication();
		_conversationSqlHelper = _mainApplication.getConversationDBHelper();
		_userID = _mainApplication.getUserID();

		String option = getIntent().getStringExtra(RcEnum.INTENT_EXTRA_STARRED_OPTION);
		// valueOf throws IllegalArgumentException for a name that is not UNREAD or IMPORTANT; a
		// missing extra keeps the default.
		if (option != null)
			_displayOption = StarredOption.DisplayOptions.valueOf(option);
		String title = getIntent().getStringExtra(RcEnum.INTENT_EXTRA_STARRED_TITLE);

		// The list view and header button must exist before the receiver is registered, because
		// the receiver's callback calls updateList.
		initializeTitleBar(title);
		initializeListView();
		_receiver = new StarredConversationReceiver();
		registerReceiver();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Set for as long as the screen is visible; onPause sets it back to an empty string.
		_mainApplication.setCurrentStarredConversionOption(_displayOption.toString());
		// Reloading on every resume shows changes made while another screen was in front.
		updateList();
	}

	@Override
	public void onPause() {
		super.onPause();
		_mainApplication.setCurrentStarredConversionOption("");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(_receiver);
	}

	private void initializeTitleBar(String title) {
		TextView headerTitle = (TextView) findViewById(R.id.TitleBar_HeaderTitleTV);
		headerTitle.setText(title);

		// The inflated button has no parent, so its layout params are set here before it is added
		// to the left title area.
		LinearLayout.LayoutParams imagebtnlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		LinearLayout l_left = (LinearLayout) findViewById(R.id.title_bar_left_layout);
		ImageButton refreshBtn = (ImageButton) LayoutInflater.from(this).inflate(R.layout.titlebar_imagebtn, null);
		refreshBtn.setImageResource(R.drawable.ic_menu_refresh);
		refreshBtn.setLayoutParams(imagebtnlp);
		refreshBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				refreshFromServer();
			}
		});
		l_left.addView(refreshBtn);
	}

	private void initializeListView() {
		_listView = (ListView) findViewById(R.id.lv_starredConversation);
		_listView.setEmptyView(findViewById(R.id.empty));
		// The header is added before setAdapter, which older ListView versions require.
		View header = getLayoutInflater().inflate(R.layout.conversation_list_header, null);
		_listHeaderButton = (Button) header.findViewById(R.id.btn_conversation_list_header);
		_listHeaderButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				_currentNoOfRecords += INI_NUM_OF_RECORDS;
				updateList();
			}
		});
		_listView.addHeaderView(header);
		_adapter = new StarredMsgAdapter(this);
		_listView.setAdapter(_adapter);
		_listView.setOnItemClickListener(onListItemClick);
	}

	private void refreshFromServer() {
		// Starts the fetch with the user id and device UUID; the list is updated later, by a
		// broadcast to the receiver or on the next resume.
		new RecvMsg_ConnectTask(this, _mainApplication, _userID, _mainApplication.getUUID(), null,
				_conversationSqlHelper, null).execute();
	}

	private void updateList() {
		ArrayList<MessageObj> list;
		// The query is chosen by the display option, and the same limit is used for both.
		if (_displayOption == StarredOption.DisplayOptions.IMPORTANT)
			list = _conversationSqlHelper.getImportantMsgArray(0, _currentNoOfRecords);
		else
			list = _conversationSqlHelper.getUnreadMsgArray(0, _currentNoOfRecords);
		_msgList.clear();
		// Null rows from the query are skipped. The header check below still uses the unfiltered
		// size.
		for (MessageObj msg : list) {
			if (msg != null)
				_msgList.add(msg);
		}
		// A full page means more rows may be left in the table.
		_listHeaderButton.setVisibility(list.size() >= _currentNoOfRecords ? View.VISIBLE : View.GONE);
		// Example: with a limit of 20, a result of 20 rows keeps the header button visible, while
		// 13 rows hides it.
		_adapter.notifyDataSetChanged();
	}

	/**
	 * The conversation partner of a message is the side that is not the current user.
	 */
	private String getPartyID(MessageObj msg) {
		// Example: for user "u1", a message from u1 to "g5" gives "g5", and one from "p2" to u1
		// gives "p2".
		return msg.getSenderID().equals(_userID) ? msg.getReceiverID() : msg.getSenderID();
	}

	private AdapterView.OnItemClickListener onListItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> a, View v, int position, long id) {
			try {
				// getItemAtPosition is used instead of _msgList because the view's positions count
				// the header row.
				MessageObj msg = (MessageObj) a.getItemAtPosition(position);
				String partyID = getPartyID(msg);
				PersonObj person = _mainApplication.getContactByPersonID(partyID);
				Intent i = new Intent(a.getContext(), Conversation_Activity.class);
				i.putExtra(RcEnum.INTENT_EXTRA_RECEIVER_ID, partyID);
				if (person != null) {
					i.putExtra(RcEnum.INTENT_EXTRA_IS_RECEIVER_A_GROUP, person.getType() == PersonTypeEnum.TYPE_GROUP);
					i.putExtra(RcEnum.INTENT_EXTRA_CONTACT_PERSON_NAME,
							person.getName() + (person.getLastName().equals("") ? "" : " " + person.getLastName()));
					i.putExtra(RcEnum.INTENT_EXTRA_IS_ALLOW_WRITE, person.getIsUserAllowWrite());
					i.putExtra(RcEnum.INTENT_EXTRA_IS_ALLOW_COPY, person.getIsUserAllowCopy());
				} else {
					// For a partner who is not in the contacts, the group flag comes from the
					// message's send type and the raw id is used as the name. The write and copy
					// extras are left unset.
					i.putExtra(RcEnum.INTENT_EXTRA_IS_RECEIVER_A_GROUP,
							msg.getSendType() == MessageObj.MESSAGE_SEND_TYPE_GROUP_MESSAGE);
					i.putExtra(RcEnum.INTENT_EXTRA_CONTACT_PERSON_NAME, partyID);
				}
				startActivity(i);
			} catch (Exception e) {
				Toast.makeText(a.getContext(), "Error32", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.starred_conversation_option_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			refreshFromServer();
			return true;
		case R.id.menu_read_all:
			// The mark-read scope follows the display option, so the unread screen marks every
			// message as read.
			if (_displayOption == StarredOption.DisplayOptions.IMPORTANT)
				_conversationSqlHelper.updateAllImportantMsgToRead();
			else
				_conversationSqlHelper.updateAllMsgToRead();
			// The list is reloaded directly because no broadcast is sent for this change.
			updateList();
			return true;
		case R.id.menu_delete_all:
			confirmDeleteAll();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void confirmDeleteAll() {
		new AlertDialog.Builder(this)
				.setMessage(getResources().getString(R.string.starred_delete_all_confirm))
				.setPositiveButton(getResources().getString(R.string.starred_delete),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								if (_displayOption == StarredOption.DisplayOptions.IMPORTANT)
									_conversationSqlHelper.removeAllImportantMsg();
								else
									_conversationSqlHelper.removeAllUnreadMessage();
								// DELETE_MESSAGE is not in this activity's own filter, so the list
								// is refreshed by the direct updateList call after the broadcast.
								Intent intent = new Intent();
								intent.setAction(RccBroadcastReceiver.BroadCastType.DELETE_MESSAGE.getAction());
								intent.putExtra(RcEnum.INTENT_EXTRA_RESULT_IS_OK, true);
								sendBroadcast(intent);
								updateList();
							}
						})
				.setNegativeButton(getResources().getString(R.string.starred_cancel), null)
				.create().show();
	}

	private class StarredConversationReceiver extends RccBroadcastReceiver {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			super.onReceive(ctx, intent);
			// After the base class has read the intent, the list is reloaded only when a known
			// broadcast type arrives with a successful result.
			if (super.getBroadCastType() != null && super.getIsResultOK())
				updateList();
		}
	}

	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		// Only received and sent message events are listened for.
		filter.addAction(RccBroadcastReceiver.BroadCastType.MESSAGE_RECEIVED.getAction());
		filter.addAction(RccBroadcastReceiver.BroadCastType.MESSAGE_SENT.getAction());
		registerReceiver(_receiver, filter);
	}

	/**
	 * Rows in the conversation list style: sender, message, date and time, partner photo and
	 * status icon.
	 */
	private class StarredMsgAdapter extends BaseAdapter {
		private Context _context;
		private LayoutInflater _mInflater;

		StarredMsgAdapter(Context context) {
			_context = context;
			_mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return _msgList.size();
		}

		@Override
		public MessageObj getItem(int position) {
			return _msgList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated only when there is no recycled view; the child views are looked up
			// again on every call.
			if (convertView == null)
				convertView = _mInflater.inflate(R.layout.conversation_list_row, parent, false);
			MessageObj msg = _msgList.get(position);
			String partyID = getPartyID(msg);
			// The contact is looked up for each row drawn, so a partner who is not in the contacts
			// gets a blank Chinese name and the user icon.
			PersonObj person = _mainApplication.getContactByPersonID(partyID);

			TextView chinNameView = (TextView) convertView.findViewById(R.id.conversation_list_row_ChinName);
			TextView engNameView = (TextView) convertView.findViewById(R.id.conversation_list_row_EngName);
			EmojiTextView descriptionView = (EmojiTextView) convertView.findViewById(R.id.conversation_list_row_Position);
			TextView dateView = (TextView) convertView.findViewById(R.id.conversation_list_row_Date);
			TextView unreadView = (TextView) convertView.findViewById(R.id.conversation_list_row_Unread_TV);
			ImageView photoView = (ImageView) convertView.findViewById(R.id.conversation_list_row_photo);
			ImageView statusView = (ImageView) convertView.findViewById(R.id.ConversationListRow_Image);

			chinNameView.setText(person != null ? person.getChinName() : "");
			// The phone owner's own messages show the localized "me" text instead of the sender
			// name.
			engNameView.setText(msg.getType() == MessageObj.TYPE_BY_PHONE_OWNER
					? getResources().getString(R.string.starred_sender_me) : msg.getSenderName());
			descriptionView.setSingleLine();
			descriptionView.setEmojiText(msg);
			Date date = msg.getSendOrRevTime();
			dateView.setText(RcEnum.DAY_FORMAT.format(date) + " " + RcEnum.TIME_FORMAT.format(date));
			// These rows always hide the unread count field.
			unreadView.setVisibility(View.INVISIBLE);

			// The default icon is set before the download starts, so a recycled row does not keep
			// the previous partner's photo.
			photoView.setImageResource(person != null && person.getType() == PersonTypeEnum.TYPE_GROUP
					? R.drawable.group_icon : R.drawable.user_icon);
			photoView.setTag(partyID);
			new StaffImage_Downloader(_context, partyID, photoView, null, true).execute();

			// The three send states have their own icons; any other status shows the important
			// icon or the income icon, depending on the message's important flag.
			switch (msg.getStatus()) {
			case MessageObj.STATUS_NOT_SENT:
				statusView.setImageResource(R.drawable.fail);
				break;
			case MessageObj.STATUS_SENDING:
				statusView.setImageResource(R.drawable.sending);
				break;
			case MessageObj.STATUS_SENT:
				statusView.setImageResource(R.drawable.outcome);
				break;
			default:
				statusView.setImageResource(msg.getIsImportant() ? R.drawable.priority_important : R.drawable.income);
				break;
			}
			return convertView;
		}
	}
}
