/*
 * Shows one group's details. On first resume it displays any copy already in the local contact
 * store, opens a waiting dialog and starts a background task to fetch the group. The task's result
 * arrives as a GET_GROUP_DETAILL broadcast, and the inner receiver then calls setGroup, which
 * stores the group if needed, reloads it and fills the views. The notification toggle only records
 * a pending choice, which is written to the store on pause.
 */
package com.pelnorex.rcCommunicator.show_contact;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.pelnorex.rcCommunicator.AsyncTask.ShowContact_ConnectTask;
import com.pelnorex.rcCommunicator.R;
import com.pelnorex.rcCommunicator.RcEnum;
import com.pelnorex.rcCommunicator.main.MainApplication;
import com.pelnorex.rcCommunicator.main.RccBroadcastReceiver;
import com.pelnorex.rcCommunicator.rc_object.PersonObj;

@SuppressWarnings("deprecation")
public class ShowGroup_Activity extends Activity {

	private ProgressDialog progressDialog;
	private ShowGroup_BroadCastRceiver receiver;
	private MainApplication mainApplication;
	private String groupID, userID;
	private PersonObj group;
	/**
	 * groupIsInDB says whether the local store holds this group; isInGroup comes from the group's
	 * read-allowed flag.
	 */
	private boolean groupIsInDB, isCorpGroup, isInGroup = false, isAllowAdmin = false;

	private ToggleButton noticificationBtn;
	/**
	 * IsNotificationOn is the stored setting and IsNotificationOnNew is the toggle's current
	 * state; they differ only while a change is unsaved.
	 */
	private boolean IsNotificationOn = true, IsNotificationOnNew = true;

	/**
	 * IsNeededToInitializeGroup is set only in onCreate and cleared at the end of initializeGroup,
	 * so the fetch runs once per activity instance; isOnScreen is true between onResume and
	 * onPause.
	 */
	private boolean IsNeededToInitializeGroup = false, isOnScreen = false;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainApplication = (MainApplication) getApplication();
		setContentView(R.layout.group_contact);
		noticificationBtn = (ToggleButton) findViewById(R.id.noticificationBtn);

		initializeTitleBar();

		userID = mainApplication.getUserID();

		groupID = this.getIntent().getStringExtra(RcEnum.INTENT_EXTRA_EMPLOYEE_ID);

		receiver = new ShowGroup_BroadCastRceiver();

		group = new PersonObj();
		IsNeededToInitializeGroup = true;

		// The receiver is registered before any fetch starts, so the task's result broadcast can
		// reach it.
		registerReceiver();
		// isOnScreen is still false here, so this call returns at once; the fetch really starts
		// from onResume.
		initializeGroup(groupID);
	}

	public void onResume() {
		super.onResume();
		isOnScreen = true;
		// On the first resume the flag is still set and the fetch runs; on later resumes the flag
		// is cleared and this returns early.
		initializeGroup(groupID);
	}

	public void onPause() {
		super.onPause();
		isOnScreen = false;
		// The pending toggle choice is saved before leaving the screen, and the dialog is closed
		// so it does not outlive the visible activity.
		doUpdateIsNotify();
		cancelWaitingDialog();
	}

	public void onDestroy() {
		try {
			unregisterReceiver(receiver);
			super.onDestroy();
		} catch (Exception e) {
			Log.d("Error", "ShowContact_Activity - onDestroy");
		}
	}

	private void initializeTitleBar() {
		TextView titleBar_headerTitleTV = (TextView) findViewById(R.id.TitleBar_HeaderTitleTV);
		titleBar_headerTitleTV.setText(this.getResources().getString(R.string.Title_ShowGroup_Activity));
	}

	private void setNotificationBtn(boolean isOn) {
		try {

			// The toggle starts from the stored setting; the listener only records the new state,
			// which doUpdateIsNotify writes on pause.
			noticificationBtn.setChecked(IsNotificationOn);
			noticificationBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

					IsNotificationOnNew = isChecked;

				}
			});

		} catch (Exception e) {
			Log.d("Error", "ShowContact_Activity - setAddBtn");
		}
	}

	private void setNoOfGroupMemberView(Button btn) {

		btn.setEnabled(true);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The member list screen gets the group's name and id plus the corp and admin
				// flags that setGroup set.
				Intent groupContactIntent = new Intent(ShowGroup_Activity.this, ShowGroupMember_Activity.class);
				groupContactIntent.putExtra(RcEnum.INTENT_EXTRA_CONTACT_PERSON_NAME, group.getName());
				groupContactIntent.putExtra(RcEnum.INTENT_EXTRA_GROUP_ID, groupID);
				groupContactIntent.putExtra(RcEnum.INTENT_EXTRA_IS_CORPGROUP, isCorpGroup);
				groupContactIntent.putExtra(RcEnum.INTENT_EXTRA_IS_USER_ALLOW_TO_ADMIN, isAllowAdmin);
				startActivity(groupContactIntent);

			}
		});
	}

	private synchronized void initializeGroup(String groupId) {

		// Nothing is fetched unless the activity is visible and a fetch is still pending.
		if (!isOnScreen || !IsNeededToInitializeGroup)
			return;

		try {

			PersonObj groupInLocalDb = mainApplication.getContactByPersonID(groupId);
			if (groupInLocalDb == null) {
				this.groupIsInDB = false;
			} else {
				group = groupInLocalDb;
				this.groupIsInDB = true;
				this.IsNotificationOnNew = this.IsNotificationOn;
				setGroup();
			}
			makeWaitingDialog();
			// The task gets either the stored copy or the empty PersonObj made in onCreate.
			new ShowContact_ConnectTask(this, groupId, this.userID, ShowContact_ConnectTask.GET_GROUP_DETAILL_TASK, group, null).execute();

		} catch (Exception e) {
			Log.d("Error", "ShowContact_Activity - initializeGroup");
		}

		// The flag is cleared even when an exception was logged, so later calls do not retry the
		// fetch.
		IsNeededToInitializeGroup = false;

	}

	private void setGroup() {

		// A group not yet stored is added as the task filled it in.
		if (!groupIsInDB)
			this.addPersonIntoDB(group);

		// The store keeps no admin flag: it is taken from the group as the task filled it.
		isAllowAdmin = group.getIsUserAllowAdmin();
		// The group is reloaded so its fields match the stored record; a null result shows an
		// error and finishes the activity.
		group = mainApplication.getContactByPersonID(groupID);

		try {
			if (group == null) {
				Toast.makeText(this, "Error17", Toast.LENGTH_SHORT).show();
				finish();
			}

			isInGroup = group.getIsUserAllowRead();
			isCorpGroup = group.getIsCorpGroup();
			// Both flags take the stored value, so no change is pending after a reload.
			IsNotificationOnNew = IsNotificationOn = group.getIsNotificationOn();

			showGroupContact(group);

		} catch (Exception e) {
			Log.d("Error", "ShowContact_Activity - setGroup");
		}

		cancelWaitingDialog();
	}

	private void showGroupContact(PersonObj group) {
		try {

			TextView tv_GroupContact_Name = (TextView) findViewById(R.id.Group_Contact_Name_TextView);
			TextView tv_GroupContact_Description = (TextView) findViewById(R.id.Group_Contact_Description_TextView);
			TextView tv_GroupContact_ChinAndEngName = (TextView) findViewById(R.id.Group_Contact_ChinAndEngName_TextView);

			Button btn_GroupContact_CheckMemberListBtn = (Button) findViewById(R.id.Group_Contact_CheckMemberListBtn);

			tv_GroupContact_Name.setText(group.getName());

			tv_GroupContact_ChinAndEngName.setText(group.getName());
			tv_GroupContact_Description.setText(group.getDescription());

			setNotificationBtn(IsNotificationOn);
			this.setNoOfGroupMemberView(btn_GroupContact_CheckMemberListBtn);

		} catch (Exception e) {
			Log.d("Error18", "ShowContact_Activity - showGroupContact");
		}
	}

	private void addPersonIntoDB(PersonObj u) {
		try {
			// A broadcast is sent only when the insert succeeds; its action is not in this
			// activity's filter, so the inner receiver does not get it.
			boolean isInsertSuccess = mainApplication.insertContactPerson(u);
			if (isInsertSuccess) {
				Intent intent = new Intent();
				intent.setAction(RccBroadcastReceiver.BroadCastType.ADD_PERSON_INTO_DB.getAction());
				intent.putExtra(RcEnum.INTENT_EXTRA_RESULT_IS_OK, true);

				sendBroadcast(intent);
				groupIsInDB = true;
			}
		} catch (Exception e) {
			Log.d("Error", "ShowIndividual_Activity addPersonIntoDB()");
		}
	}

	private void doUpdateIsNotify() {
		// The store is written only when the choice differs; for example, stored on and toggled
		// off writes off, then both match and the next pause writes nothing.
		if (IsNotificationOn != IsNotificationOnNew) {
			mainApplication.updateGroupIsNotificationOn(groupID, IsNotificationOnNew);
			IsNotificationOn = IsNotificationOnNew;
		}
	}

	private void makeWaitingDialog() {
		// Any earlier dialog is closed first so only one is tracked; setCancelable lets the back
		// key dismiss it.
		cancelWaitingDialog();

		progressDialog = ProgressDialog.show(this, "", this.getResources().getString(R.string.ProgressDialogStatement),
				true);
		progressDialog.setCancelable(true);
		progressDialog.show();
	}

	private void cancelWaitingDialog() {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.cancel();
	}

	private class ShowGroup_BroadCastRceiver extends RccBroadcastReceiver {

		public @Override
		void onReceive(Context context, Intent intent) {
			try {
				synchronized (this) {

					super.onReceive(context, intent);
					// super.onReceive reads the type and result flag from the intent before these
					// getters are used.
					BroadCastType type = super.getBroadCastType();
					if (type == null) {
						Toast.makeText(context, "Error19", Toast.LENGTH_SHORT).show();
						return;
					}
					boolean result = super.getIsResultOK();
					if (!result) {
						Toast.makeText(context, type.getFailMsg(), Toast.LENGTH_SHORT).show();
					} else {
						// Only GET_GROUP_DETAILL does work here; QUIT_GROUP breaks at once, and
						// the member add and delete actions match no case.
						switch (type) {

						case GET_GROUP_DETAILL: {
							setGroup();
							break;
						}

						case QUIT_GROUP: {
							break;
						}
						}
					}

				}
			} catch (Exception e) {
				Log.d("Error", "ShowContact_Activity - ShowGroup_BroadCastRceiver");
			}
			// This runs after every broadcast, but it returns early unless a fetch is still
			// pending.
			initializeGroup(groupID);
		}
	}

	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();

		// Four actions are registered; each of them reaches the receiver's onReceive.
		filter.addAction(RccBroadcastReceiver.BroadCastType.GET_GROUP_DETAILL.getAction());
		filter.addAction(RccBroadcastReceiver.BroadCastType.QUIT_GROUP.getAction());

		filter.addAction(RccBroadcastReceiver.BroadCastType.DELETE_GROUP_MEMBER.getAction());
		filter.addAction(RccBroadcastReceiver.BroadCastType.ADD_GROUP_MEMBER.getAction());
		this.registerReceiver(receiver, filter);
	}
}
