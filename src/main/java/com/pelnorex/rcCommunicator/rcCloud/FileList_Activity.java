/*
 * Shows one RcCloud folder of a contact's account as a sortable list, and lets accounts with write
 * right upload files, take photos and create folders. Work is asynchronous: onResume asks
 * MainApplication for a token or a file list, and results come back as broadcasts that
 * MyBroadcastReceiver turns into a filled, sorted _fileList and a refreshed adapter. The receiver
 * exists only between onResume and onPause, so onResume decides again each time whether to reload.
 * Opening a subfolder starts a new instance of this activity with the folder id as parent, and the
 * sort order is shared between instances through MainApplication.
 */
package com.pelnorex.rcCommunicator.rcCloud;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelnorex.rcCommunicator.Helper.RcCloud_File_Comparator;
import com.pelnorex.rcCommunicator.Helper.RcCloud_File_Helper;
import com.pelnorex.rcCommunicator.R;
import com.pelnorex.rcCommunicator.conversation_list.Conversation_TakePhotoHelper;
import com.pelnorex.rcCommunicator.enums.IntentExtraEnum;
import com.pelnorex.rcCommunicator.enums.RcCloudEditModeEnum;
import com.pelnorex.rcCommunicator.enums.RcCloudFileSortingEnum;
import com.pelnorex.rcCommunicator.enums.RcCloudRightEnum;
import com.pelnorex.rcCommunicator.main.MainApplication;
import com.pelnorex.rcCommunicator.main.RccBroadcastReceiver;
import com.pelnorex.rcCommunicator.rcCloud.object.FileJsonContainer;
import com.pelnorex.rcCommunicator.rcCloud.object.FileObject;
import com.pelnorex.rcCommunicator.rc_object.PersonObj;

import java.util.ArrayList;

public class FileList_Activity extends FragmentActivity implements FileListAdapter.ItemListener,
FileEditor_DialogFragment.EditorListener, FileSortingFragment.SortingListener{

    
    private static final String TAG = "FileList_Activity";
    private ListView _listView;
    private FileListAdapter _adapter;
    private ArrayList<FileObject> _fileList;
    private PersonObj _currentAccount;
    /**
     * Id of the folder being shown; 0 when the intent carries none.
     */
    private Long _currentParentId;
    /**
     * Chinese name followed by the other name, both trimmed; used as the first path segment in
     * downloadRcCloudFile.
     */
    private String _contactName;
    private Boolean _hasEditRight = false;
    private static final Boolean _isDebuggMode = false;
    private MainApplication _application;
    private ProgressDialog _progressDialog;
    private FileObject _tempSelectedFile = null;
    private MyBroadcastReceiver _receiver;
    private String _token;
    private String _accountId;
    private FileSortingFragment _sortingFragment;
    private RcCloudFileSortingEnum _currentSortingEnum;


    private static final int REQUEST_CODE_PICK_FILE = 0;
    private static final int REQUEST_CODE_EDIT_FILE = 1;
    private Uri _tempFileUri;
    /**
     * Path of the file waiting for upload; it is set before the right dialog opens and read by
     * uploadFile once a right is confirmed.
     */
    private String _tempFilePath;
    /**
     * Right chosen in the dialog for the pending upload.
     */
    private RcCloudRightEnum _tempFileRight;
    public static final int REQUEST_CODE_RESULT_TAKE_PICTURE = 5;

    /**
     * Main-thread handler used to defer opening the overflow menu.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Location returned by the camera helper in take_photo and read when the camera result
     * arrives; it stays empty until a photo is started.
     */
    private String curImageUri = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_listview);
	_application = (MainApplication) getApplication();
	_receiver = new MyBroadcastReceiver();
	_fileList = new ArrayList<FileObject>();
	_currentAccount = (PersonObj) getIntent().getSerializableExtra(IntentExtraEnum.ContactPerson.name());
	_currentParentId = getIntent().getLongExtra(IntentExtraEnum.RcCloudParentId.name(), 0L);
	if(_currentAccount != null){
	    // Null names become empty strings, so the joined name never contains the text null.
	    String chinName = _currentAccount.getChinName() != null? _currentAccount.getChinName().trim(): "";
	    String name = _currentAccount.getName() != null? _currentAccount.getName().trim(): "";
	    _contactName = chinName + name;
	}
	// Starts from the order saved in MainApplication, so a new instance matches the order used by
	// the parent folder's screen.
	_currentSortingEnum = _application.getRcCloudFileSortingEnum();
	if(_isDebuggMode){
	    _accountId = "00000000-0000-0000-0000-000000000000";
	    _hasEditRight = true;
	}else{
	    // Edit right and account id come from the contact; without a contact they stay false and
	    // null.
	    if(_currentAccount != null){
		_hasEditRight = _currentAccount.getIsUserAllowWrite();
		_accountId = _currentAccount.getUserID();
	    }
	}
	// The activity implements FileListAdapter.ItemListener, which the adapter constructor
	// requires.
	_adapter = new FileListAdapter(this, _fileList);
	this.getActionBar().setTitle(_currentAccount.getName());
	initializeUI();
	// Must follow the assignment of _currentSortingEnum, because the fragment is created with it.
	initializeFragment();
    }

    @Override
    protected void onResume() {
	super.onResume();
	// Broadcasts sent while paused are missed, so the checks below decide whether a reload is
	// needed.
	registerReceiver();
	if(_application != null){
	    _token = _application.getMobileOfficeToken();
	    // Without a token the list cannot be fetched; the token broadcast later starts the
	    // download through onMobileOfficeTokenUpdated.
	    if(_token == null){
		makeWaitingDialog(getResources().getString(R.string.WaitingToConnectDataBaseStatement));
		_application.requestMobileOfficeToken();
	    }else{
		// Reload when nothing is loaded yet or MainApplication marks this account and folder as
		// stale. Otherwise, re-sort only if another screen changed the shared order, and sync the
		// fragment's checked button.
		if(_fileList.size() == 0 || _application.needToRefreshRcCloudFileList(_accountId, _currentParentId)){
		    downloadRcCloudFileList();
		}else{
		    RcCloudFileSortingEnum currentSortingEnum = _application.getRcCloudFileSortingEnum();
		    if(currentSortingEnum != _currentSortingEnum){
			_currentSortingEnum = currentSortingEnum;
			sortFileList();
			_sortingFragment.setSortingEnum(_currentSortingEnum);
			_sortingFragment.updateCheckedButton();
		    }
		}
	    }
	}
    }

    @Override
    protected void onPause() {
	super.onPause();
	// Paired with registerReceiver in onResume; cancelling the dialog keeps it from staying over a
	// screen that is no longer visible.
	unregisterReceiver();
	cancelWaitingDialog();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent resultData) {
	super.onActivityResult(requestCode, resultCode, resultData);
	switch (requestCode) {
	case REQUEST_CODE_PICK_FILE: if (resultData != null) {
	    // The document selected by the user won't be returned in the intent.
	    // Instead, a URI to that document will be contained in the return intent
	    // provided to this method as a parameter.
	    if (resultCode == Activity.RESULT_OK) {
		// Get the URI of the selected file 
		_tempFileUri = resultData.getData();
		Log.d(TAG, TAG+"File Uri: " + _tempFileUri.toString());
		// Resolves the content Uri to a file path; a null or empty result drops the pick without a
		// message.
		String fullPath = RcCloud_File_Helper.getPath(this, _tempFileUri);
		Log.d(TAG, TAG+"File Path: " + fullPath);
		if(fullPath != null && fullPath.length() > 0){
		    setTempFilePath(fullPath);
		    // The upload waits for the user to choose a right in FileEditor_DialogFragment, after
		    // which OnChangeConfirmed calls uploadFile.
		    prepareChangeFileRight(true);
		}
	    }
	}
	break;
	case REQUEST_CODE_EDIT_FILE:
	    if (resultCode == Activity.RESULT_OK) {
		// Edits made on the info screen are picked up by reloading the whole folder.
		_fileList.clear();
		downloadRcCloudFileList();
	    }
	    break;
	case REQUEST_CODE_RESULT_TAKE_PICTURE:
	    if (resultCode == Activity.RESULT_OK) {
		// Uses the location saved by take_photo; if it is still empty, the result is ignored.
		String fullPath = curImageUri.toString();
		Log.d(TAG, TAG+"File Path: " + fullPath);
		if(fullPath != null && fullPath.length() > 0){
		    setTempFilePath(fullPath);
		    prepareChangeFileRight(true);
		}
	    }
	    break;
	}


    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
	return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
	// Upload, camera and new-folder actions appear only for accounts with write right.
	if(_hasEditRight){
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.rccloud_file_list_menu, menu);
	}
	return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	switch(item.getItemId()){
	case R.id.rccloud_action_upload_image_by_camera:
	    take_photo();
	    return true;
	case R.id.rccloud_action_upload:
	    openFilePicker();
	    return true;
	case R.id.rccloud_action_new_folder:
	    addFolder();
	    return true;
	case R.id.rccloud_action_overflow:
	    openOptionsMenuDeferred();
	    return true;
	default:
	    return super.onOptionsItemSelected(item);
	}
    }

    public void openOptionsMenuDeferred() {
	// Posting defers openOptionsMenu until the current menu callback has returned.
	handler.post(new Runnable() {
	    @Override
	    public void run() {
		openOptionsMenu();
	    }
	});
    }


    private void initializeFragment(){
	FragmentManager fm = getSupportFragmentManager();
	FragmentTransaction ft = fm.beginTransaction();
	_sortingFragment = FileSortingFragment.newInstance(_currentSortingEnum);
	// Places the sorting fragment in menu_frame; it reports changes through onSortingChanged.
	ft.replace(R.id.menu_frame, _sortingFragment);
	ft.commit();	
    }

    private void initializeUI(){
	_listView = (ListView) findViewById(android.R.id.list);
	_listView.setAdapter(_adapter);
	_listView.setOnItemClickListener(onListItemClick);
    }

    private void downloadRcCloudFileList(){
	makeWaitingDialog("載入中...");
	// The result arrives as an UPDATE_RCCLOUD_FILE_LIST broadcast handled by onFileListUpdated,
	// which also closes this dialog.
	_application.requestRcCloudFileList(_accountId, _currentParentId);
    }

    private void downloadRcCloudFile(FileObject theFile){
	// Only files with an id are fetched. The path gets the contact name as its first segment
	// unless the name already appears anywhere in it, and backslashes become slashes: with name
	// AB, docs\a.pdf becomes /AB/docs/a.pdf. The result is written back into the same FileObject
	// held in _fileList, so a second tap finds the name and adds no further prefix.
	if(theFile.id != null){
	    String path  = theFile.path.toString();
	    if(!path.contains(_contactName)){
		path = "/" + _contactName + "/" + path;
	    }
	    theFile.path = path.replace("\\", "/");
	    _application.downloadRcCloudFile(_accountId, _currentParentId, theFile, this);
	}
    }

    private void openFolder(FileObject folder){
	// Each folder level is a new instance of this activity, keyed by the folder id as its parent,
	// so Back returns to the parent list.
	Intent theIntent = new Intent(this, FileList_Activity.class);
	theIntent.putExtra(IntentExtraEnum.ContactPerson.name(), _currentAccount);
	theIntent.putExtra(IntentExtraEnum.RcCloudParentId.name(), folder.id);
	startActivity(theIntent);
    }

    AdapterView.OnItemClickListener onListItemClick = new AdapterView.OnItemClickListener() {

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
		int position, long id) {
	    // The id is the position, because FileListAdapter.getItemId returns it unchanged.
	    FileObject targetFile = _fileList.get((int)id);
	    if(targetFile != null){
		if(targetFile.isDir){
		    openFolder(targetFile);
		}else{
		    downloadRcCloudFile(targetFile);
		}
	    }
	}

    };
    
    void take_photo(){
        // Keeps the location the camera helper returns, so the camera result can find the photo.
        curImageUri = new Conversation_TakePhotoHelper().startTakePhoto(this);
    }

    private void openFilePicker()
    {
	Intent i = new Intent();
	i.setAction(Intent.ACTION_GET_CONTENT);
	// Any file type
	i.setType("*/*");
	// Only show results that can be opened as a stream
	i.addCategory(Intent.CATEGORY_OPENABLE);
	try {
	    // ActivityNotFoundException means no app can serve the request; a toast is shown instead.
	    startActivityForResult(Intent.createChooser(i, "請選擇檔案"), REQUEST_CODE_PICK_FILE);
	} catch (ActivityNotFoundException ex) {
	    Toast.makeText(this, "找不到檔案管理員，請到Google Play Store下載。", Toast.LENGTH_SHORT).show();
	}
    }

    private void prepareChangeFileRight(boolean isNewFile){
	// Both upload paths open the right dialog with All preselected and isNewFile true, which
	// OnChangeConfirmed reads as an upload.
	FileEditor_DialogFragment.newInstance(RcCloudEditModeEnum.ChangeRight, _tempFilePath, RcCloudRightEnum.All, isNewFile).show(getSupportFragmentManager(), null);
    }

    private void setTempFilePath(String srcPath){
	   _tempFilePath = srcPath;
    }

    private void uploadFile(){
	// Does nothing unless both the picked path and the confirmed right are set.
	if(_tempFilePath != null && _tempFileRight !=null){
	    _application.uploadFiletoRcCloud(_accountId, _currentParentId.longValue(), _tempFilePath, _tempFileRight);
	}
    }

    private void addFolder(){
	// isNewFile false makes OnChangeConfirmed create a folder with the entered name.
	FileEditor_DialogFragment.newInstance(RcCloudEditModeEnum.CreateFolder, null, null, false).show(getSupportFragmentManager(), null);
    }

    
    private void sortFileList(){
	// Sorts in place; the adapter holds the same list, so notifying it is enough to redraw.
	RcCloud_File_Comparator.sort(_fileList, _currentSortingEnum);
	_adapter.notifyDataSetChanged();
    }

    /*
     * Event handler
     */
    private void onMobileOfficeTokenUpdated(String mobile_officeToken) {
	// A null token is ignored; only a real token starts the list download.
	if(mobile_officeToken != null){
	    _token = mobile_officeToken.trim();
	    downloadRcCloudFileList();
	}
    }
    
    private void onFileListUpdated(boolean successed, FileJsonContainer container){
	// The list is cleared even on failure, so a failed load shows an empty folder and a toast
	// instead of old entries. It is sorted in every case, which also refreshes the adapter.
	cancelWaitingDialog();
	_fileList.clear();
	if(successed && container != null){
	    if(container.results != null){
		for(FileObject theFile:container.results){
		    _fileList.add(theFile);
		}
	    }
	}else{
	    Toast.makeText(this, "連接侍服器失敗", Toast.LENGTH_SHORT).show();
	}
	sortFileList();
    }

    /*
     * Components
     */
    private void makeWaitingDialog(String message){
	// Only one dialog is kept; an open one is closed before the new one is shown.
	cancelWaitingDialog();
	_progressDialog = ProgressDialog.show(this, "", message, true);
	_progressDialog.show();
    }

    private void cancelWaitingDialog(){
	if(_progressDialog != null && _progressDialog.isShowing()){
	    _progressDialog.cancel();
	}
    }

    public void unregisterReceiver() {
	if(_receiver != null){
	    // Errors are swallowed, so unregistering a receiver that is not registered does not throw.
	    try{
		this.unregisterReceiver(_receiver);
	    }catch (Exception e) {
	    }
	}
    }

    public void registerReceiver() {
	if(_receiver!=null) {
	    try {
		// Listens for token updates, folder listings and finished file actions.
		IntentFilter filter = new IntentFilter();
		filter.addAction(RccBroadcastReceiver.BroadCastType.UPDATE_MOBILEOFFICE_TOKEN.getAction());
		filter.addAction(RccBroadcastReceiver.BroadCastType.UPDATE_RCCLOUD_FILE_LIST.getAction());
		filter.addAction(RccBroadcastReceiver.BroadCastType.UPDATE_FILE_ACTION_DONE.getAction());
		this.registerReceiver(_receiver, filter);
	    } catch (Exception e) {}
	}
    }

    /*
     * Class Define
     */

    private class MyBroadcastReceiver extends RccBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	    super.onReceive(context, intent);
	    RccBroadcastReceiver.BroadCastType type = super.getBroadCastType();
	    switch(type){
	    case UPDATE_FILE_ACTION_DONE:
	    {	
		String accountId = intent.getStringExtra(IntentExtraEnum.RcCloudAccountId.name());
		Long parentId = intent.getLongExtra(IntentExtraEnum.RcCloudParentId.name(), 0);
		// Broadcasts for another account or folder are ignored. A missing account id passes, and a
		// missing parent id counts as 0.
		if (accountId != null && !accountId.equals(_accountId)) {
		    return;
		}
		if (parentId.compareTo(_currentParentId) != 0) {
		    return;
		}
		Boolean isResultOk = intent.getBooleanExtra(IntentExtraEnum.Is_Result_OK.name(), false);
		// Any finished action, successful or not, reloads this folder.
		downloadRcCloudFileList();
	    }
	    break;
	    case UPDATE_MOBILEOFFICE_TOKEN:
	    {
		String theToken = intent.getStringExtra(IntentExtraEnum.MobileOffice_Token.name());
		onMobileOfficeTokenUpdated(theToken);
	    }
	    break;
	    case UPDATE_RCCLOUD_FILE_LIST:
	    {
		String accountId = intent.getStringExtra(IntentExtraEnum.RcCloudAccountId.name());
		Long parentId = intent.getLongExtra(IntentExtraEnum.RcCloudParentId.name(), 0);
		if (accountId != null && !accountId.equals(_accountId)) {
		    return;
		}
		if (parentId.compareTo(_currentParentId) != 0) {
		    return;
		}
		Boolean isResultOk = intent.getBooleanExtra(IntentExtraEnum.Is_Result_OK.name(), false);
		FileJsonContainer theContainer = (FileJsonContainer) intent.getSerializableExtra(IntentExtraEnum.RcCloudFileList.name());
		onFileListUpdated(isResultOk, theContainer);
	    }
	    break;
	    default:
		break;
	    }
	}
    }

    @Override
    public void onInfoButtonClick(FileObject aFile) {
	// Kept in a field as the file whose info screen is being opened.
	_tempSelectedFile = aFile;
	if (_tempSelectedFile != null) {
	    Intent intent = new Intent(this, FileInfo_Activity.class);
	    intent.putExtra(IntentExtraEnum.RcCloudFile.name(), _tempSelectedFile);
	    intent.putExtra(IntentExtraEnum.ContactPerson.name(), _currentAccount);
	    intent.putExtra(IntentExtraEnum.RcCloudParentId.name(), _currentParentId);
	    // Opened for a result, so changes made there reload the folder in onActivityResult.
	    startActivityForResult(intent, REQUEST_CODE_EDIT_FILE);
	}
    }

    @Override
    public void onItemClick(FileObject aFile) {
	if (aFile != null) {
	    if (aFile.isDir) {
		openFolder(aFile);
	    } else {
		downloadRcCloudFile(aFile);
	    }
	}
    }

    @Override
    public void OnChangeConfirmed(String name, RcCloudRightEnum right, boolean isNewFile) {
	// isNewFile true comes from prepareChangeFileRight and uploads _tempFilePath with the chosen
	// right; false comes from addFolder and creates a folder named name. In both cases the dialog
	// stays up until the reload that follows the action closes it.
	if(isNewFile){
	    makeWaitingDialog("上載中...");
	    _tempFileRight = right;
	    uploadFile();
	}else{
	    makeWaitingDialog(getResources().getString(R.string.WaitingToConnectDataBaseStatement));
	    _application.requestCreateRcCloudFolder(_accountId, _currentParentId, name, right);
	}
    }
    
    public static boolean isGoogleDriveUri(Uri uri) {
	// Compares only the authority of the Uri; a null authority gives false.
	return "com.google.android.apps.docs.storage.legacy".equals(uri.getAuthority());
    }

    @Override
    public void onSortingChanged(RcCloudFileSortingEnum newSeortingEnum) {
	// The order is saved in MainApplication so that other instances pick it up in onResume.
	_currentSortingEnum = newSeortingEnum;
	_application.setRcCloudFileSortingEnum(newSeortingEnum);
	sortFileList();
    }

}
