/*
 * Hosts the main screen as a tab container of four activities added in a fixed order: starred
 * conversations, contacts, attendance and more navigation, so tab index 0 is the conversation
 * list. onCreate reads flags from the launching intent, builds the tabs, selects the first one and
 * starts retrying the attendance queue. Each onResume broadcasts the GCM receive action, which
 * MainService_Receiver turns into a pull from the server, then checks location permission.
 * Permission results are forwarded to EasyPermissions, which calls back into the granted and
 * denied handlers and re-runs the annotated permission check once access is granted.
 */
package com.pelnorex.rcCommunicator.main;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnorex.rcCommunicator.Helper.AttendanceQueueHelper;
import com.pelnorex.rcCommunicator.R;
import com.pelnorex.rcCommunicator.RcEnum;
import com.pelnorex.rcCommunicator.attendance.Attendance_Activity;
import com.pelnorex.rcCommunicator.contact_list.ContactList_Activity;
import com.pelnorex.rcCommunicator.conversation_list.StarredConversationList_Activity;
import com.pelnorex.rcCommunicator.enums.AndroidPermissionEnum;
import com.pelnorex.rcCommunicator.navigation_more.MoreNavigations_Activity;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

@SuppressWarnings("deprecation")
public class MainTab extends TabActivity implements EasyPermissions.PermissionCallbacks {
    
    /**
     * The same request code is used for the permission request, the denial check and the
     * AfterPermissionGranted annotation, so all three must agree.
     */
    private static final int PERMISSION_LOCATION_STATE_TAG_ID = 113;
    
    // ==================================================================================================================
    // Variables for the Tab Creation Processes
    // ==================================================================================================================
    private TabHost _tabHost;
    /**
     * _spec and _intent are scratch fields that initialize overwrites for each tab in turn.
     */
    private TabHost.TabSpec _spec;
    private Intent _intent;
    
    // ==================================================================================================================
    // Variables for the Tab Action
    // ==================================================================================================================
    
    private boolean _isStaff = true;
    
    public static final String ACTION_RECEIVE_NOTIFICATION = "ActionReceiveNotification";
    
    /**
     * Defaults to true when the launching intent lacks the extra, and is set to false on every
     * resume.
     */
    boolean _gcmReceivedMsg;
    private AttendanceQueueHelper attendanceQueueHelper;
    boolean isQueueProcessing = false;
    
    // ==================================================================================================================
    // General Methods
    // ==================================================================================================================
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // -1 means no tab was requested; a tab index from 0 to 3 selects a tab, and 0 is the
        // conversation list.
        int tab_index = intent.getIntExtra(RcEnum.INTENT_EXTRA_TAB_INDEX, -1);
        
        // Acts only once onCreate has created the tab host.
        if (_tabHost != null) {
            if (tab_index != -1) {
                _tabHost.setCurrentTab(tab_index);
            }
        }
    }
    
    // ==================================================================================================================
    // For Tabs' Initialization
    // ==================================================================================================================
    private void initialize() {
        
        Resources res = getResources();
        
        String contactTag = this.getResources().getString(R.string.MainTab_Contact_List);
        String conversationTag = this.getResources().getString(R.string.MainTab_Conversation_List);
        String searchUserTag = this.getResources().getString(R.string.MainTab_Search_User);
        String attendance_tag = this.getResources().getString(R.string.attendance_page_tag);
        String moreTag = this.getResources().getString(R.string.MainTab_More);
        
        // The order of the addTab calls below sets each tab's index, which onNewIntent's tab-index
        // extra relies on.
        _intent = new Intent().setClass(this, StarredConversationList_Activity.class);
        
        _spec = _tabHost.newTabSpec(conversationTag)
            .setIndicator(conversationTag, res.getDrawable(R.drawable.conversation_list_selector))
            .setContent(_intent);
        _tabHost.addTab(_spec);
        
        _intent = new Intent().setClass(this, ContactList_Activity.class);
        _spec = _tabHost.newTabSpec(contactTag)
            .setIndicator(contactTag, res.getDrawable(R.drawable.contact_list_selector))
            .setContent(_intent);
        _tabHost.addTab(_spec);
        
        _intent = new Intent().setClass(this, Attendance_Activity.class);
        _spec = _tabHost.newTabSpec(attendance_tag)
            .setIndicator(attendance_tag, res.getDrawable(R.drawable.attendance_selector))
            .setContent(_intent);
        _tabHost.addTab(_spec);
        
        _intent = new Intent().setClass(this, MoreNavigations_Activity.class);
        _spec = _tabHost.newTabSpec(moreTag)
            .setIndicator(moreTag, res.getDrawable(R.drawable.more_selector))
            .setContent(_intent);
        _tabHost.addTab(_spec);
        
        // Styles every tab indicator; each one is expected to contain a TextView with the
        // android.R.id.title id, which the label-and-icon indicator used above provides.
        for (int i = 0; i < _tabHost.getTabWidget().getChildCount(); i++) {
            TextView tv = (TextView) _tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
            tv.setTextColor(getResources().getColorStateList(R.color.selector_tabbar_text));
            
            _tabHost.getTabWidget().getChildAt(i).setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_titlebar_btn));
        }
    }
    
    // ==================================================================================================================
    // Overrided Methods
    // ==================================================================================================================
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.main_tab);
        
        // The GCM flag defaults to true when the extra is missing; the staff flag below defaults
        // to false.
        _gcmReceivedMsg = getIntent().getBooleanExtra(RcEnum.INTENT_EXTRA_GCM_RECEIVED_MSG, true);
        
        _isStaff = getIntent().getBooleanExtra(RcEnum.INTENT_EXTRA_IS_STAFF_USER, false);
        
        // Create a Tab Host
        _tabHost = getTabHost();
        initialize();
        // Opens on the conversation list tab.
        _tabHost.setCurrentTab(0);
        
        // Starts the attendance queue retry once for each creation of the activity.
        autoRetryAttendanceQueueProcess();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // Ask the service to receive messages from the server
        Log.d("MAIN TAG", "send msg from pending intent of gcm");
        // An implicit broadcast with the GCM action makes MainService_Receiver pull messages from
        // the server each time the screen resumes, and re-arm the poll alarm when GCM is not
        // ready.
        Intent intent = new Intent();
        intent.setAction(MainService_Receiver.GCM_RECEIVE_MESSAGE);
        sendBroadcast(intent);
        _gcmReceivedMsg = false;
        
        //A pop box appears when the user enter. Request user for his location access permission.
        checkLocationAccessPermission();
        
    }
    
    private void autoRetryAttendanceQueueProcess() {
        if (attendanceQueueHelper == null)
            attendanceQueueHelper = new AttendanceQueueHelper(this);
        
        // The listener's completion callback does nothing, so the result of the retry is not used
        // here.
        attendanceQueueHelper.autoRetryAttendanceQueueProcess(new AttendanceQueueHelper.AttendanceListener() {
            
            @Override
            public void onProcessFinished() {
            
            }
        });
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarding to EasyPermissions is what makes onPermissionsGranted, onPermissionsDenied
        // and the annotated method run.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        
        // Forward results to trigger corresponding method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
    
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        //When successfully get user location access approve, used for further actions
        Log.d("runtime","testing");
    
    }
    
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        //Cannot get user location access approve, used for further actions
        if (requestCode == PERMISSION_LOCATION_STATE_TAG_ID) {
            Toast.makeText(this, getResources().getString(R.string.location_permission_denied), Toast.LENGTH_LONG).show();
        }
        
    }
    
    /**
     * EasyPermissions calls this method again after all requested permissions are granted, and it
     * then returns true.
     */
    @AfterPermissionGranted(PERMISSION_LOCATION_STATE_TAG_ID)
    private boolean checkLocationAccessPermission() {
        try {
            // Returns true at once when the attendance permissions are held; otherwise it asks for
            // them with a rationale message and returns false, as it also does if an exception is
            // thrown.
            if (EasyPermissions.hasPermissions(this, AndroidPermissionEnum.ATTENDANCE.getPermissions())) {
                return true;
            } else {
                // Do not have permissions, request them now
                EasyPermissions.requestPermissions(this, "需要使用\"位置\"權限以\n進行打咭", PERMISSION_LOCATION_STATE_TAG_ID, AndroidPermissionEnum.ATTENDANCE.getPermissions());
                
            }
            
        } catch (Exception e) {
            Log.d("TAG", "AuthenticateActivity doAuthentication error" + e.getMessage());
        }
        return false;
    }
}
