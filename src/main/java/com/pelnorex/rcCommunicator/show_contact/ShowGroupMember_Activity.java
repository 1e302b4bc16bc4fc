package com.pelnorex.rcCommunicator.show_contact;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnorex.rcCommunicator.AsyncTask.Group_ConnectTask;
import com.pelnorex.rcCommunicator.AsyncTask.ShowContact_ConnectTask;
import com.pelnorex.rcCommunicator.R;
import com.pelnorex.rcCommunicator.RcEnum;
import com.pelnorex.rcCommunicator.enums.PersonTypeEnum;
import com.pelnorex.rcCommunicator.main.MainApplication;
import com.pelnorex.rcCommunicator.main.RccBroadcastReceiver;
import com.pelnorex.rcCommunicator.rc_object.PersonObj;

import java.util.ArrayList;

public class ShowGroupMember_Activity extends ListActivity {

	private ArrayList<PersonObj> _arrayOfGroupMember;
	private ArrayList<Boolean> _isSelectedArray;

	private ShowGroupMember_BroadCastRceiver _receiver;
	private ProgressDialog _progressDialog;
	private ShowGroupMember_Adapter _showGroupMemberAdapter = null;

	private String _groupID;
	private String _groupName;
	private String _userID;

	/**
	 * Corporate groups never allow member removal; see getIsAllowToRemoveMember.
	 */
	private Boolean _isCorpGroup;
	private Boolean _isUserAllowToAdmin = false;
	private Boolean _isAllowToRemoveMember = false;

	private LinearLayout _popoutMenuLayout;
	
	private ImageButton _rightImageBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		_userID = ((MainApplication) this.getApplication()).getUserID();
		_groupID = this.getIntent().getStringExtra(RcEnum.INTENT_EXTRA_GROUP_ID);
		_groupName = this.getIntent().getStringExtra(RcEnum.INTENT_EXTRA_CONTACT_PERSON_NAME);
		// When the extra is missing the group counts as corporate, which turns removal off.
		_isCorpGroup = this.getIntent().getBooleanExtra(RcEnum.INTENT_EXTRA_IS_CORPGROUP, true);
		_isUserAllowToAdmin = this.getIntent().getBooleanExtra(RcEnum.INTENT_EXTRA_IS_USER_ALLOW_TO_ADMIN, false);
		this.setContentView(R.layout.group_member_list);
		
		_popoutMenuLayout = (LinearLayout) this.findViewById(R.id.group_member_list_popout_menu);

		// Initialize
		this.initializeTitleBar();
		// Must run after _popoutMenuLayout is found, since it hides that layout.
		this.initializePopOutMenu();
		_arrayOfGroupMember = new ArrayList<PersonObj>();
		_isSelectedArray = new ArrayList<Boolean>();

		// The adapter shares the member and selection lists by reference, so later changes to them
		// show up once update is called.
		_showGroupMemberAdapter = new ShowGroupMember_Adapter(ShowGroupMember_Activity.this, _arrayOfGroupMember, _isSelectedArray, _isAllowToRemoveMember, _userID);
		_receiver = new ShowGroupMember_BroadCastRceiver();

		this.initialize();
	} // end onCreate

	@Override
	public void onResume() {
		super.onResume();
		// The receiver is registered in onResume and removed in onPause, so it is registered only
		// once while the activity is in the foreground.
		this.registerReceiver();
	} // end onResume

	@Override
	public void onPause() {
		super.onPause();
		this.unregisterReceiver(_receiver);
	} // end onPause

	@Override
	public void onStop() {
		super.onStop();
	} // end onStop

	/**
	 * Use to initialize the title bar
	 */
	private void initializeTitleBar() {
		TextView headerTextView = (TextView) this.findViewById(R.id.TitleBar_HeaderTitleTV);
		headerTextView.setText(_groupName);

		// Remove button for admins of a non-corporate group: it opens the pop-out menu and the
		// checkboxes; confirm and cancel enable it again.
		_rightImageBtn = (ImageButton) LayoutInflater.from(this).inflate(R.layout.titlebar_imagebtn, null);
		_rightImageBtn.setImageResource(R.drawable.ic_menu_delete);
		_rightImageBtn.setVisibility(_isUserAllowToAdmin && !_isCorpGroup ? View.VISIBLE : View.GONE);
		_rightImageBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				_isAllowToRemoveMember = true;
				_popoutMenuLayout.setVisibility(View.VISIBLE);
				_rightImageBtn.setEnabled(false);
				updateAdapter();
			}
		});
		((LinearLayout) this.findViewById(R.id.title_bar_right_layout)).addView(_rightImageBtn);
	} // end initializeTitleBar

	/**
	 * Use to make the confirmation and cancellation of the pop-out menu
	 */
	private void initializePopOutMenu() {
		_popoutMenuLayout.setVisibility(View.GONE);
		
		Button btn = (Button) this.findViewById(R.id.group_member_list_confirmBtn);
		btn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Delete the group members
				removeGroupMember();
				
				// Handle the UI changes
				_popoutMenuLayout.setVisibility(View.GONE);
				// Turning removal off hides the checkboxes on the next redraw, because the adapter
				// asks the activity for this flag on every row.
				_isAllowToRemoveMember = false;
				_rightImageBtn.setEnabled(true);
				updateAdapter();
			}
		});
		
		btn = (Button) this.findViewById(R.id.group_member_list_cancelBtn);
		btn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Handle the UI changes
				for (int i=0; i<_isSelectedArray.size(); i++)
					_isSelectedArray.set(i, false);
				_popoutMenuLayout.setVisibility(View.GONE);
				_isAllowToRemoveMember = false;
				_rightImageBtn.setEnabled(true);
				updateAdapter();
			}
		});
	} // end initializePopOutMenu

	/**
	 * Use to initialize the adapter and load the group members
	 */
	private void initialize() {
		// Set the Adapter
		this.setAdapter();

		// Show the group member first
		this.showGroupMember();
	} // end initialize

	/**
	 * Use to request the group members of the group
	 */
	private void showGroupMember() {
		// The dialog is closed by the receiver when the GET_GROUP_MEMBER broadcast arrives.
		this.makeWaitingDialog();
		(new ShowContact_ConnectTask(ShowGroupMember_Activity.this, _groupID , null, ShowContact_ConnectTask.GET_GROUP_MEMBER_TASK, null, _arrayOfGroupMember)).execute();
	} // end showGroupMember

	/**
	 * Use to update adapter when new info comes
	 */
	private synchronized void updateAdapter() {
		// The selection list is rebuilt to match the member list one to one, with nothing
		// selected, because the adapter reads it by position.
		_isSelectedArray.clear();
		for (int i=0; i<_arrayOfGroupMember.size(); i++)
		{
			_isSelectedArray.add(false);
		}
		_showGroupMemberAdapter.update();
	} // end updateAdapter

	/**
	 * Use to set the Adapter
	 */
	private void setAdapter() {
		this.setListAdapter(_showGroupMemberAdapter);
	} // end setAdapter

	/**
	 * Use to change activity accordingly when each of the list item clicked
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		
		// Locks the list shared with the loading task while the clicked member is read.
		synchronized (_arrayOfGroupMember) 
		{
			// Get the Staff ID through the listview and forward it to the show individual activity
			PersonObj contact = _arrayOfGroupMember.get(position);
			Intent processIntent;
			if (contact.getType() == PersonTypeEnum.TYPE_INDIVIDUAL) {
				processIntent = new Intent(ShowGroupMember_Activity.this, ShowIndividual_Activity.class);
			} else {
				processIntent = new Intent(ShowGroupMember_Activity.this, ShowGroup_Activity.class);
			}
			
			// Groups and individuals alike are passed by their user ID under the employee ID
			// extra.
			processIntent.putExtra(RcEnum.INTENT_EXTRA_EMPLOYEE_ID, contact.getUserID());
			startActivity(processIntent);	
		}
	} // end onListItemClick

	/**
	 * Use to make the wait dialog
	 */
	private void makeWaitingDialog() {
		// Any dialog already showing is closed first, so only one is ever open.
		this.cancelWaitingDialog();
		_progressDialog = ProgressDialog.show(ShowGroupMember_Activity.this, "", getResources().getString(R.string.ProgressDialogStatement), true);
		_progressDialog.setCancelable(true);
		_progressDialog.show();
	} // end makeWaitingDialog

	/**
	 * Use to cancel the waiting dialog
	 */
	private void cancelWaitingDialog() {
		if (null != _progressDialog && _progressDialog.isShowing()) {
			_progressDialog.cancel();
		}
	} // end cancelWaitingDialog

	/**
	 * Use to handle the remove group member
	 */
	private synchronized void removeGroupMember() {
		
		ArrayList<String> MemberListForDeleting = new ArrayList<String>();
		for (int i=0; i<_isSelectedArray.size(); i++)
		{
			if (_isSelectedArray.get(i))
			{
				// Positions in _isSelectedArray line up with _arrayOfGroupMember, which
				// updateAdapter keeps true.
				MemberListForDeleting.add(_arrayOfGroupMember.get(i).getUserID());
			}
		}
		
		// With nothing selected, no request is sent and no dialog is shown.
		if (!MemberListForDeleting.isEmpty())
		{
			// Show waiting message
			makeWaitingDialog();
			
			// Make the connection
			(new Group_ConnectTask(ShowGroupMember_Activity.this, Group_ConnectTask.DEL_MEMBER_TASK, null, MemberListForDeleting, this._groupID, null, null, null, null, null)).execute();
		}
	} // end removeGroupMember

	/**
	 * use to return if it is allow to remove the member
	 * @return
	 */
	boolean getIsAllowToRemoveMember() {
		// Corporate groups never allow removal, whatever the UI state.
		if (_isCorpGroup)
			return false;
		
		return _isAllowToRemoveMember;
	} // end getIsAllowToRemoveMember
	
	/**
	 * Use to register the receiver
	 */
	private void registerReceiver()
	{
		IntentFilter _intentFilter = new IntentFilter();
		_intentFilter.addAction(RccBroadcastReceiver.BroadCastType.GET_GROUP_MEMBER.getAction());
		_intentFilter.addAction(RccBroadcastReceiver.BroadCastType.DELETE_GROUP_MEMBER.getAction());
		
		registerReceiver(_receiver, _intentFilter);
	} // end registerReceiver
	
///////////////////////////////////////////////////////////////////////////
///////////////////////////////////////////////////////////////////////////
///////////////////////   Broadcast receiver ////////////////////////
///////////////////////////////////////////////////////////////////////////
///////////////////////////////////////////////////////////////////////////
	
	private class ShowGroupMember_BroadCastRceiver extends RccBroadcastReceiver
	{

		public void onReceive(Context context, Intent intent) {
			// Locks the receiver itself, so only one broadcast is handled at a time.
			synchronized (this) 
			{
				super.onReceive(context, intent);
				
				BroadCastType	type = super.getBroadCastType();
				if(type != null)
				{
					if (super.getIsResultOK())
					{
						switch(type)
						{
							case GET_GROUP_MEMBER:
								updateAdapter();
								break;
							case DELETE_GROUP_MEMBER:
								// After a delete succeeds, the member list is fetched again
								// instead of being edited in place.
								showGroupMember();
								break;
						}
					}
					else
					{
						Toast.makeText(context, type.getFailMsg(), Toast.LENGTH_SHORT).show();
					}
					
					// The dialog is closed for both known types whether the call succeeded or
					// failed.
					switch(type)
					{
						case GET_GROUP_MEMBER:
						case DELETE_GROUP_MEMBER:
							cancelWaitingDialog();
							break;
					}
				}
				else
				{
					Toast.makeText(context, "Error31", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
} // end ShowGroupMember_Activity
