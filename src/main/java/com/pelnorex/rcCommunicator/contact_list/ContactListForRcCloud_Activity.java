/*
 * Lets the user send files shared from another app into a contact's cloud storage, then returns to
 * MainTab. The list shows the contacts returned by
 * MainApplication.getCanWriteContactPersonArray(true). Tapping a contact records its user ID and
 * opens a folder picker. Confirming a folder stores it as the parent and opens a rights editor,
 * and confirming the right starts the upload through MainApplication. So _accountId, _parentId and
 * _right must be set in that order before uploadFiles runs. Meanwhile the list is refreshed from
 * the server about once a day, rebuilt when contact broadcasts arrive, and pushed to the adapter
 * only while the activity is on screen.
 */
package com.pelnorex.rcCommunicator.contact_list;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.pelnorex.rcCommunicator.Helper.RcCloud_File_Helper;
import com.pelnorex.rcCommunicator.R;
import com.pelnorex.rcCommunicator.RcEnum;
import com.pelnorex.rcCommunicator.enums.PersonTypeEnum;
import com.pelnorex.rcCommunicator.enums.RcCloudEditModeEnum;
import com.pelnorex.rcCommunicator.enums.RcCloudRightEnum;
import com.pelnorex.rcCommunicator.main.MainApplication;
import com.pelnorex.rcCommunicator.main.MainTab;
import com.pelnorex.rcCommunicator.main.RccBroadcastReceiver;
import com.pelnorex.rcCommunicator.rcCloud.FileEditor_DialogFragment;
import com.pelnorex.rcCommunicator.rcCloud.FolderPicker_DialogFragment;
import com.pelnorex.rcCommunicator.rc_object.PersonObj;

import java.util.ArrayList;
import java.util.Date;

public class ContactListForRcCloud_Activity extends AppCompatActivity  implements FolderPicker_DialogFragment.FileListListener, FileEditor_DialogFragment.EditorListener {
	private String _userID;
	private boolean _isStaff = false;
    /**
     * Name of the SharedPreferences file that checkIsTimeToRefreshContactList reads the last
     * contact-list refresh time from.
     */
    private String _prefFileName = "PREF_RCCOMM";
    private static final boolean _isDebugMode = false;
        
    private ListView _listView;
    private MainApplication _mainApplication;

    /**
     * Item ID of the only options menu entry; onOptionsItemSelected matches on it to start a
     * manual refresh.
     */
    public static final int MENU_REFRESH = 0;

    private ProgressDialog _progressDialog;

    private ImageButton _filterListBtn;

    //ListView Adapter
    private ArrayList<PersonObj> _contactList;
    private ContactList_Adapter _contactListAdapter;

    // Filter Box
    private LinearLayout _ll_filterBox;
    private ImageButton _btn_cancelFilter;
    private EditText _et_filterText;

    //Broadcast
    private ContactListBroadCastRceiver _receiver;

    /**
     * Set when the contact data has changed but the adapter does not show it yet; updateAdapter
     * clears it only after pushing the list to the adapter.
     */
    private boolean _isNeededToUpdate = false;
    /**
     * True between onResume and onPause; updateAdapter does nothing while it is false, so changes
     * received in the background wait for the next onResume.
     */
    private boolean _isOnTheScreen = false;

    @Override
    public void onBackPressed(){
        Intent intent = new Intent(this, MainTab.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
	}
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_list);

        /* Get Main Application */
        _mainApplication = (MainApplication)getApplication();

        /* Set Layout */
        _listView = (ListView)findViewById(android.R.id.list);
        _listView.setEmptyView(findViewById(R.id.empty));

        /* Get Account of User */
        _userID = _mainApplication.getUserID();
        _isStaff = _mainApplication.getIsStaffUser();

        /* Initiate Array */
        _contactList = new ArrayList<PersonObj>();

        /* Initial BroadcastReceiver */
        _receiver = new ContactListBroadCastRceiver();

        /* Initialize Objects */
        _isNeededToUpdate = true;

        // Order matters: initializeTitleBar finds the filter box that onPause hides, and
        // initialize registers the receiver created just above and builds the adapter that
        // onResume updates.
        initializeTitleBar();
        initialize();
    }

    @Override
    public void onResume(){
        super.onResume();

        _isOnTheScreen = true;
        // Applies any list change that arrived while paused, when _isOnTheScreen was false; on
        // first start _isNeededToUpdate was set in onCreate.
        updateAdapter();
        
        autoSyncContactList();
    }
    
    @Override
    public void onPause(){
    	super.onPause();

        _isOnTheScreen = false;
        // The filter box is hidden on leaving so it starts closed on return; nothing here clears
        // the filter text.
        _ll_filterBox.setVisibility(View.GONE);
    }
    
    /**
     * Unregisters the receiver that initialize registers once during onCreate.
     */
    @Override
    public void onDestroy(){
    	// Unregister Receiver
        this.unregisterReceiver(_receiver);

        super.onDestroy();
    }

    AdapterView.OnItemClickListener onListItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Looks the person up by the row id rather than the position; the contact's user ID
            // becomes the account for the folder picker and for uploadFiles.
            PersonObj person = _contactListAdapter.getItem((int)id);

            _accountId = person.getUserID();

            prepareSelectLocation();
        }
    };

    /**
     * Upload target, filled in three steps: _accountId on a list tap, _parentId when the folder
     * picker confirms, _right when the rights editor confirms.
     */
    private String _accountId;
    private long _parentId;
    private RcCloudRightEnum _right;


    /**
     * Collects local file paths from the intent that started this activity: one EXTRA_STREAM URI
     * for ACTION_SEND, a list for ACTION_SEND_MULTIPLE. Any other action, or a null MIME type,
     * gives an empty list, which makes uploadFiles skip the upload.
     */
    private ArrayList<String> getFilePathsFromReceivedIntent() {

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        ArrayList<String> paths = new ArrayList<>();

        if (Intent.ACTION_SEND.equals(action) && type != null) {
            paths = handleFileUri(intent);

        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            paths = handleMultipleFileUri(intent);
        }

        return paths;
    }

    private ArrayList<String> handleFileUri(Intent intent) {
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);

        ArrayList<String> paths = new ArrayList<String>();
        if (uri != null) {
            String path = RcCloud_File_Helper.getPath(this, uri);

            if(path != null) {
                paths.add(path);
            }
        }

        return paths;
    }

    private ArrayList<String> handleMultipleFileUri(Intent intent) {
        ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);

        ArrayList<String> paths = new ArrayList<String>();
        if (uris != null) {
            for(Uri uri : uris){
                String path = RcCloud_File_Helper.getPath(this, uri);
                // URIs that RcCloud_File_Helper.getPath cannot turn into a path are dropped, so
                // three shared items with one unresolved give two paths.
                if(path != null) {
                    paths.add(path);
                }
            }
        }

        return paths;
    }

    private String getImagePathForUploadingImage(Uri selectedImageUri){

        String imagePath = selectedImageUri.getPath();

        return imagePath;
    }

    private void prepareSelectLocation(){
        // Opens the folder picker full screen for the tapped contact's account; its
        // OnLocationConfirmed callback continues the flow.
        FolderPicker_DialogFragment folderPickerDialog = FolderPicker_DialogFragment.newInstance(_accountId, true);
        folderPickerDialog.setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        folderPickerDialog.show(getSupportFragmentManager(), null);
    }

    private void prepareSetRight(){

        // Opens the editor in ChangeRight mode with no name; its OnChangeConfirmed callback gets
        // the chosen right and triggers the upload.
        FileEditor_DialogFragment dialog = FileEditor_DialogFragment.newInstance(RcCloudEditModeEnum.ChangeRight, null, null, true);

        dialog.show(getSupportFragmentManager(), null);
    }

    private void uploadFiles(){

        ArrayList<String> fileList = getFilePathsFromReceivedIntent();

        // The upload is requested only when at least one path was resolved, but the toast and the
        // return to MainTab happen either way, so a share with no usable files reports 0.
        if(fileList.size() > 0) {
            _mainApplication.uploadFiletoRcCloud(_accountId, _parentId, fileList, _right);
        }

        Toast.makeText(this, String.format(this.getResources().getString(R.string.rccloud_message_upload_files), fileList.size()+""), Toast.LENGTH_LONG).show();

        Intent intent = new Intent(this, MainTab.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();

    }
    /*** Initialize ***/
    private void initialize(){
        // Registered once here and unregistered in onDestroy.
        registerReceiver();

        _listView.setItemsCanFocus(false);
        // The receiver reloads the list with this same call after each successful broadcast.
        _contactList = _mainApplication.getCanWriteContactPersonArray(true);

        _contactListAdapter = new ContactList_Adapter( this, _contactList);
        _listView.setAdapter(_contactListAdapter);

        _listView.setOnItemClickListener(onListItemClick);

        _contactListAdapter.update();

        //Initialize Filter Box
        _btn_cancelFilter = (ImageButton) findViewById(R.id.btn_cancelFilter);
        _btn_cancelFilter.setOnClickListener(mButtonClick);
        _et_filterText = (EditText) findViewById(R.id.et_filterText);
        _et_filterText.addTextChangedListener(mTextWatcher);
    }

    private  boolean checkIsAllowOpenConversationPage(PersonObj person){
        if(person.getIsRegistered()) {
            if (person.getType() == PersonTypeEnum.TYPE_INDIVIDUAL || person.getIsUserAllowRead()) {
                return true;
            }
        }

        return false;
    }
    
    
    /*** Menu ***/
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {

    	menu.add(0, MENU_REFRESH, 0, getResources().getString(R.string.menu_refresh_contact)).setIcon(R.drawable.ic_menu_refresh);
        
    	return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
            case MENU_REFRESH:
                // The waiting dialog stays up until the receiver handles the CONTACT_LIST_REFRESH
                // broadcast, whether that broadcast reports success or failure.
                makeWaitingDialog();
                refreshContactList();

                break;
    	}

    	return super.onOptionsItemSelected(item);
    }

    /*** Title Bar ***/
    private void initializeTitleBar(){

        /* Set Title Bar Text */
        TextView headerTitle = (TextView)findViewById(R.id.TitleBar_HeaderTitleTV);
        headerTitle.setText(this.getResources().getString(R.string.Title_ContactList_Activity));

        /* Set filter Button */
        _ll_filterBox = (LinearLayout)findViewById(R.id.ll_filterbox);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        LinearLayout layout = (LinearLayout)findViewById(R.id.title_bar_right_layout);
        // The filter button is inflated at runtime and added to the title bar's right layout at
        // wrap width and full height.
        _filterListBtn = (ImageButton) LayoutInflater.from(this).inflate(R.layout.titlebar_imagebtn, null);
        _filterListBtn.setLayoutParams(params);
        layout.addView(_filterListBtn);

        setRightButtonOfTitleBar(_filterListBtn);
    }

    private void setRightButtonOfTitleBar(ImageButton imageBtn){
        imageBtn.setVisibility(View.VISIBLE);
        imageBtn.setImageResource(R.drawable.search);
        imageBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Toggles the filter box; when it opens, focus moves to the filter text so typing
                // goes straight into the filter.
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
     * Called from onResume and from the receiver; synchronized so the check and the clearing of
     * the flag happen together. If the adapter does not exist yet, the flag stays set and the
     * change stays pending.
     */
    public synchronized void updateAdapter(){
        if( _isNeededToUpdate && _isOnTheScreen ){
            if( _contactListAdapter != null ){
                _contactListAdapter.setNewDatasource(_contactList);
                _contactListAdapter.update();

                _isNeededToUpdate = false;
            }
        }

    }

    /*** Dialog ***/
    private void makeWaitingDialog(){
        // Any dialog already showing is cancelled first, so repeated refresh taps leave only one
        // on screen.
        cancelWaitingDialog();

        _progressDialog = ProgressDialog.show(this, "",
                getResources().getString(R.string.ProgressDialogStatement), true);
        _progressDialog.setCancelable(true);
        _progressDialog.show();

    }

    private void cancelWaitingDialog(){
        if( _progressDialog != null && _progressDialog.isShowing()){
            _progressDialog.cancel();
        }
    }

    /*** Save List ***/
    private boolean checkIsTimeToRefreshContactList(){
        // Only reads the stored time. A parse failure of any kind ends in the catch, which returns
        // true and so forces a refresh.
        SharedPreferences settings = getSharedPreferences(_prefFileName, 0);

        //Get "LastRefreshTime" From SharedPreferences
        String lastUpdateString =
                settings.getString("PREF_CONTACT_LIST_LAST_REFRESH_TIME", "");

        // Check Needed to refresh? (if the refresh time is exceed Next Day)
        try{
            //create date instance of Last Update Date
            Date lastUpdateDate = RcEnum.SAVE_FORMAT.parse(lastUpdateString);
            // Moves the stored time forward one day. A refresh 30 hours ago becomes 6 hours ago,
            // which is before now, so a refresh is due; one 10 hours ago becomes 14 hours ahead,
            // so it is not yet due.
            lastUpdateDate.setDate(lastUpdateDate.getDate()+1);

            Log.d("ContactList_Activity", "Last refresh Contact Time: " + lastUpdateString);

            // Check exceed one day
            Date curDate = new Date();
            if (lastUpdateDate.before(curDate)) {
                return true;
            }else{
                // Restores the original time to catch a stored time later than now, for example 2
                // hours ahead, which also forces a refresh. Any time between one day ago and now
                // returns false.
                lastUpdateDate.setDate(lastUpdateDate.getDate()-1);
                if (lastUpdateDate.after(curDate)) {
                    //future
                    return true;
                } else {
                    return false;
                }
            }

        } catch (Exception ex) {
            //cannot get time, so refresh
            return true;
        }
    }


    /*** refresh from server ***/
    private void autoSyncContactList(){

        // When no refresh is due the waiting dialog is cancelled here, since no
        // CONTACT_LIST_REFRESH broadcast will come to close it.
        if( checkIsTimeToRefreshContactList() ){
            refreshContactList();
        }else{
            cancelWaitingDialog();
        }

    }

    private void refreshContactList(){
        // Only requests the refresh; the result arrives as a CONTACT_LIST_REFRESH broadcast that
        // ContactListBroadCastRceiver handles.
        _mainApplication.RefreshContactListFromServer();
    }


    /*** Broadcast ***/
    private void registerReceiver(){
        // The receiver handles exactly these four broadcast types.
        IntentFilter filter = new IntentFilter();
        filter.addAction(RccBroadcastReceiver.BroadCastType.CONTACT_LIST_REFRESH.getAction());
        filter.addAction(RccBroadcastReceiver.BroadCastType.CREATE_NEW_GROUP.getAction());
        filter.addAction(RccBroadcastReceiver.BroadCastType.ADD_PERSON_INTO_DB.getAction());
        filter.addAction(RccBroadcastReceiver.BroadCastType.DELETE_PERSON_IN_DB.getAction());

        this.registerReceiver(_receiver, filter);
    }

    private class ContactListBroadCastRceiver extends RccBroadcastReceiver {
        
        @Override
        public void onReceive(Context context, Intent intent) {

            synchronized (this) {
                // Must run first: getBroadCastType and getIsResultOK read what the parent class
                // takes from the intent.
                super.onReceive(context, intent);

                RccBroadcastReceiver.BroadCastType type = super.getBroadCastType();
                if( _isDebugMode )
                    Log.d("ContactListActivity", "Broadcast: " + type);

                if(type == null){
                    //no type
                    Toast.makeText(context, "Error3", Toast.LENGTH_SHORT).show();
                }else{

                    if( super.getIsResultOK() ){

                        switch (type) {
                            case CONTACT_LIST_REFRESH:

                                Toast.makeText(context, type.getSuccessMsg(), Toast.LENGTH_SHORT).show();
                                _isNeededToUpdate = true;

                                break;

                            case CREATE_NEW_GROUP:

                                // A new group refreshes the list without a toast.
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
                        }

                        // The flag may also still be true from an earlier broadcast received off
                        // screen. Either way the list is reloaded from MainApplication, and
                        // updateAdapter pushes it only if the activity is on screen.
                        if( _isNeededToUpdate ) {
                            _contactList = _mainApplication.getCanWriteContactPersonArray(true);
                            updateAdapter();
                        }

                    }else{

                        // On failure the type's fail message is shown and the list is left as it
                        // is.
                        Toast.makeText(context, type.getFailMsg(), Toast.LENGTH_SHORT).show();
                    }
                }

                //cancel progressDialog
                if (type != null) {
                    // Only a refresh broadcast closes the waiting dialog, whatever its result;
                    // other types leave it showing.
                    switch (type) {
                        case CONTACT_LIST_REFRESH:
                            cancelWaitingDialog();
                            break;
                    }
                }
            }
        }
    }

    /*** Filter Listener ***/
    private View.OnClickListener mButtonClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            // Clearing the text fires afterTextChanged with length 0, which always re-runs the
            // filter with empty text.
            _et_filterText.setText("");
        }
    };

    TextWatcher mTextWatcher = new TextWatcher() {

        // Time of the previous text change, used to throttle filtering.
        private long lastTimeTextChanged;
        private final Handler filterHandler = new Handler();
        private final Runnable filterLatestText = new Runnable() {
            @Override
            public void run() {
                _contactListAdapter.getFilter().filter(_et_filterText.getText().toString());
            }
        };

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable text) {
            long millis = System.currentTimeMillis();
            // Filters at once if more than 800 ms have passed since the previous change or the box
            // is empty; a quicker change is filtered 800 ms after the last keystroke of the run.
            filterHandler.removeCallbacks(filterLatestText);
            if (millis - lastTimeTextChanged > 800 || text.length() == 0)
                _contactListAdapter.getFilter().filter(text.toString());
            else
                filterHandler.postDelayed(filterLatestText, 800);
            lastTimeTextChanged = millis;
        }
    };

    @Override
    public void OnLocationConfirmed(long fileId) {

        // Second step: stores the chosen folder as the upload parent, then asks for the right.
        _parentId = fileId;
        prepareSetRight();
    }

    @Override
    public void OnChangeConfirmed(String newName, RcCloudRightEnum newRight, boolean forFolder) {

        // Last step: only the right is used, not newName or forFolder; uploadFiles then leaves
        // this activity.
        _right = newRight;
        uploadFiles();
    }
}
