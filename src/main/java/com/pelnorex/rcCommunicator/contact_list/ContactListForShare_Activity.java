/*
 * Shows the user's writable contacts as a picker for content shared into the app through
 * ACTION_SEND or ACTION_SEND_MULTIPLE. Once the user confirms a contact, the shared text or image
 * URIs are forwarded to Conversation_Activity and this activity finishes. The list comes from
 * MainApplication. Broadcasts about a contact refresh, a new group, or a person added or deleted
 * mark the list stale, and updateAdapter pushes it only while the activity is on screen, so
 * onResume applies any pending change. A timestamp in shared preferences decides when to ask for a
 * server refresh, and a title-bar button toggles a filter box that filters the adapter as the user
 * types.
 */
package com.pelnorex.rcCommunicator.contact_list;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnorex.rcCommunicator.R;
import com.pelnorex.rcCommunicator.RcEnum;
import com.pelnorex.rcCommunicator.conversation_list.Conversation_Activity;
import com.pelnorex.rcCommunicator.enums.PersonTypeEnum;
import com.pelnorex.rcCommunicator.main.MainApplication;
import com.pelnorex.rcCommunicator.main.RccBroadcastReceiver;
import com.pelnorex.rcCommunicator.rc_object.PersonObj;

import java.util.ArrayList;
import java.util.Date;

public class ContactListForShare_Activity extends ListActivity {
	private ProgressDialog _progressDialog;
	private ListView _listView;		
	private MainApplication _mainApplication;
	private ArrayList<PersonObj> _contactList;
	private ContactList_Adapter _contactListAdapter;
	private String _userID;
	private boolean _isStaff = false;
	/**
	 * Shared preferences file that holds the last contact-refresh time read by
	 * checkIsTimeToRefreshContactList.
	 */
	private String _prefFileName = "PREF_RCCOMM";
	private ContactListBroadCastRceiver _receiver;
	private LinearLayout _ll_filterBox;
	private ImageButton _filterListBtn;	
    private EditText _et_filterText;
    private ImageButton _btn_cancelFilter;
    
    /**
     * True when _contactList holds data not yet pushed to the adapter; only updateAdapter clears
     * it, and only after a successful push.
     */
    private boolean _isNeededToUpdate = false;
    /**
     * True between onResume and onPause; it gates updateAdapter, so changes that arrive while the
     * activity is hidden wait for the next resume.
     */
    private boolean _isOnTheScreen = false;

	public static final int MENU_REFRESH = 0;
	
	/*** ******************************************************************
	 * Activity Override functions
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_list);
		
		_mainApplication = (MainApplication) getApplication();
		_listView = this.getListView();
		_listView.setEmptyView(findViewById(R.id.empty));
		_userID = _mainApplication.getUserID();	
		_isStaff = _mainApplication.getIsStaffUser();
		_contactList = new ArrayList<PersonObj>();
		_receiver = new ContactListBroadCastRceiver();
		// Starts stale so the first onResume pushes the list again through updateAdapter.
		_isNeededToUpdate = true;
		
		// Must run before anything touches _ll_filterBox, since onPause and the search button both
		// use it.
		initializeTitleBar();
		initialize();
	}
	
	@Override
	public void onResume() {		
		super.onResume();		
		
		_isOnTheScreen = true;
		updateAdapter();
		// May start a server refresh, whose outcome arrives later through the receiver; otherwise
		// it only closes any waiting dialog.
		autoSyncContactList();
	}
		
	@Override
	public void onPause() {
		super.onPause();
		_isOnTheScreen = false;
		// Only hides the box; the filter text and the adapter's current filter stay as they were.
		_ll_filterBox.setVisibility(LinearLayout.GONE);
	}
	
	@Override
	public void onDestroy() {
	    // Pairs with the registration made from initialize in onCreate.
	    unregisterReceiver(_receiver);
	    super.onDestroy();
	}
	
	private void getReceivedIntent(Intent target){
		// Get Intent, action and MIME type
	    Intent receivedIntent = getIntent();
	    String action = receivedIntent.getAction();
	    String type = receivedIntent.getType();

	    if (Intent.ACTION_SEND.equals(action) && type != null) {
	        if ("text/plain".equals(type)) {
	            handleSendText(receivedIntent, target); // Handle text being sent
	        } else if (type.startsWith("image/")) {
	            handleSendImage(receivedIntent, target); // Handle single image being sent
	        }
	    } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
	        if (type.startsWith("image/")) {
	            handleSendMultipleImages(receivedIntent, target); // Handle multiple images being sent
	        }
	    }
	}
	
	private void handleSendText(Intent intent, Intent target) {
	    String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
	    if (sharedText != null) {
	        target.putExtra(RcEnum.INTENT_EXTRA_SHARE_TEXT, sharedText);
	    }
	}

	private void handleSendImage(Intent intent, Intent target) {
	    // A missing stream extra leaves target unchanged.
	    Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
	    if (imageUri != null) {
	        // Pass the shared image on to the target intent
	    	target.putExtra(RcEnum.INTENT_EXTRA_SHARE_IMAGE, imageUri);
	    }
	}

	private void handleSendMultipleImages(Intent intent, Intent target) {
	    // Copies the whole URI list under one extra; a null list adds nothing.
	    ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
	    if (imageUris != null) {
	        // Pass the shared images on to the target intent
	    	target.putExtra(RcEnum.INTENT_EXTRA_SHARE_IMAGES, imageUris);
	    }
	}
		
	/**	Send to target page when listview item clicked **/
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {				
		// getLastName must not return null here, because equals is called on it. A name of Chan
		// with last name Tai Man gives "Chan Tai Man", and an empty last name gives just "Chan".
		final PersonObj person = _contactListAdapter.getItem(position);		
		final String name = person.getName() + (!person.getLastName().equals("") ? " " + person.getLastName() : "");
		final Context context = this;
		
		// Asks for confirmation first: the positive button opens the conversation, and the
		// negative one only closes the dialog.
		AlertDialog dialog = new AlertDialog.Builder(this)
		.setMessage("和" + name + "分享?")

		.setPositiveButton("發送", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {     	        	
		        /**
		         * Conversation Activity
		         */        	
	        	openConversationPage(person, context);	
		    }
		})

		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
		        /* User clicked Cancel */
		    	/* Do nothing */
		    }
		})
		.create();

		dialog.show();		
		

	}
		
	/*** ******************************************************************
	 * Self defined functions
	 */
	private void initialize(){				
		// The receiver is registered before the list is loaded, so later contact broadcasts reach
		// this activity for its whole lifetime.
		registerReceiver();
		
		_listView.setItemsCanFocus(false);		
		
		_contactList = _mainApplication.getCanWriteContactPersonArray(false);		
		_contactListAdapter = new ContactList_Adapter(this, _contactList);
		    	
		setListAdapter(_contactListAdapter);			
		// The adapter is filled straight away, so the list appears even before the first onResume
		// push.
		_contactListAdapter.update();
		
		_btn_cancelFilter = (ImageButton) findViewById(R.id.btn_cancelFilter);
		_btn_cancelFilter.setOnClickListener(mButtonClick);
		
		_et_filterText = (EditText) findViewById(R.id.et_filterText);
		_et_filterText.addTextChangedListener(mTextWatcher);			
		
	}

	/**
	 * Opening needs checkIsAllowOpenConversationPage and also either write permission or the
	 * individual type. For example, a registered group with read but no write permission gets the
	 * toast, while a registered individual opens whatever its write flag says.
	 */
	private void openConversationPage(PersonObj person, Context context){
		String name = person.getName() + (!person.getLastName().equals("") ? " " + person.getLastName() : "");
		
    	//Allow read to conversation page and allow write/ copy/ send file 
    	if(checkIsAllowOpenConversationPage(person) && ((person.getIsUserAllowWrite() || person.getType() == PersonTypeEnum.TYPE_INDIVIDUAL))){    	
        	Intent intent = new Intent(context, Conversation_Activity.class);        	
        	intent.putExtra(RcEnum.INTENT_EXTRA_RECEIVER_ID, person.getUserID());
        	intent.putExtra(RcEnum.INTENT_EXTRA_IS_RECEIVER_A_GROUP, (person.getType() == PersonTypeEnum.TYPE_GROUP ? true : false));
        	intent.putExtra(RcEnum.INTENT_EXTRA_CONTACT_PERSON_NAME, name);
        	intent.putExtra(RcEnum.INTENT_EXTRA_IS_ALLOW_WRITE, person.getIsUserAllowWrite());
        	intent.putExtra(RcEnum.INTENT_EXTRA_IS_ALLOW_COPY, person.getIsUserAllowCopy());   
        	// The shared payload is added after the receiver details, in the same intent.
        	getReceivedIntent(intent);
	    	context.startActivity(intent);	    	
	    	// Finishing removes the picker, so leaving the conversation does not return here.
	    	finish();
	    }else{
	    	Toast.makeText(this, "由於權限問題不能發送信息至" + name, Toast.LENGTH_SHORT).show();
	    }
	}

	/* Check whether is allowed to open conversation page */
	private boolean checkIsAllowOpenConversationPage(PersonObj person){
		// The person must be registered. Individuals then pass without a read check, while groups
		// need read permission.
		return (person.getIsRegistered()) && (person.getType() == PersonTypeEnum.TYPE_INDIVIDUAL || person.getIsUserAllowRead());
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
		
		MenuItem menuItem;
		
		//更新聯絡人
		menuItem = menu.add(0, MENU_REFRESH, 0, getResources().getString(R.string.menu_refresh_contact));
    	menuItem.setIcon(R.drawable.ic_menu_refresh);
        return super.onCreateOptionsMenu(menu);
	}
		
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {		
		switch (item.getItemId()) {		
		//更新聯絡人
			case MENU_REFRESH:				
				// The dialog is shown before the request and is closed by the receiver when a
				// CONTACT_LIST_REFRESH broadcast arrives, whatever its result. The user can also
				// cancel it.
				makeWaitingDialog();
				refreshContactList();
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/*** ******************************************************************
	 * TitleBar related functions
	 */
	private void initializeTitleBar(){
		TextView headerTitleTV =(TextView)findViewById(R.id.TitleBar_HeaderTitleTV);
        headerTitleTV.setText(getResources().getString(R.string.Title_ContactList_Activity));

        _ll_filterBox = (LinearLayout) findViewById(R.id.ll_filterbox);
        
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        LinearLayout layoutRight = (LinearLayout) findViewById(R.id.title_bar_right_layout);
        // The view is inflated without a parent, so the layout params are set explicitly before it
        // is added to the right-hand title area.
        _filterListBtn = (ImageButton) LayoutInflater.from(this).inflate(
                R.layout.titlebar_imagebtn, null);
        _filterListBtn.setLayoutParams(params);
        layoutRight.addView(_filterListBtn);
        
        setRightButtonOfTitleBar(_filterListBtn);
	}
    
	private void setRightButtonOfTitleBar(ImageButton btn)
    {
    	btn.setVisibility(View.VISIBLE);
    	btn.setImageResource(R.drawable.search);
    	btn.setOnClickListener(new View.OnClickListener() {						
			@Override
			public void onClick(View v) {
				// Toggles the filter box. Showing it also focuses the text field so typing can
				// start at once.
				if(_ll_filterBox != null){
					if(_ll_filterBox.getVisibility() == LinearLayout.GONE){
						_ll_filterBox.setVisibility(LinearLayout.VISIBLE);
						_et_filterText.requestFocus();
					}else{
						_ll_filterBox.setVisibility(LinearLayout.GONE);
					}
				}
			}
		});
    }
    
	/**
	 * Try to update contact list adapter
	 */
    public synchronized void updateAdapter(){
    	// Does nothing unless the list is stale and the activity is visible. If the adapter is
    	// still null, the flag stays set and a later call retries.
    	if(_isNeededToUpdate && _isOnTheScreen){
	    	if (_contactListAdapter != null){    			    		
	    		 //更新資料來源
		        _contactListAdapter.setNewDatasource(_contactList);	 
		        
		        //更新 GUI
		        _contactListAdapter.update();
		        		        
		        _isNeededToUpdate = false;
	    	}	
    	}    	
    }
    
    /**
     * Button Onclick Listener for the Button
     */
    private View.OnClickListener mButtonClick = new View.OnClickListener() {
        public void onClick(View v) {           	
        	// Clearing the text fires the watcher with an empty string, and an empty string always
        	// filters, so the full list comes back.
        	_et_filterText.setText("");        	
        }
    };
    
    /**
     * TextWatcher Listener for the Autocomplete TextView (EditText)
     */
    TextWatcher mTextWatcher = new TextWatcher() {
    	// Starts at zero, so the first change always filters.
    	private long lastTimeTextChanged;
    	private final Handler filterHandler = new Handler();
    	private final Runnable filterLatestText = new Runnable() {
    		public void run() {
    			_contactListAdapter.getFilter().filter(_et_filterText.getText().toString());
    		}
    	};
        public void afterTextChanged(Editable s) {
        	
        	long time = System.currentTimeMillis();
        	// Filters at once when more than 800 ms have passed since the previous change, or when
        	// the text is empty. A quicker change is filtered 800 ms after the last keystroke of
        	// the run, so the list always ends up filtered on the final text.
        	filterHandler.removeCallbacks(filterLatestText);
        	if (time - lastTimeTextChanged > 800 || s.length() == 0){
        		_contactListAdapter.getFilter().filter(s.toString());
        	}
        	else
        		filterHandler.postDelayed(filterLatestText, 800);
        	lastTimeTextChanged = time;
        	
        }
        
        public void beforeTextChanged(CharSequence s,
                                      int start,
                                      int count,
                                      int after) { }
        public void onTextChanged(CharSequence s,
                                  int start,
                                  int before,
                                  int count) { }
    };
    
    /**
	 * 按完更新聯絡人後,顯示ProgressDialog
	 */
    private void makeWaitingDialog(){
    	// Closes any earlier dialog so only one waiting dialog is shown at a time.
    	cancelWaitingDialog();
        _progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.ProgressDialogStatement), true);
        _progressDialog.setCancelable(true);        
        _progressDialog.show();
    }
    
    /**
     * 取消ProgressDialog
     */
    private void cancelWaitingDialog(){
    	if(_progressDialog != null){
    		if(_progressDialog.isShowing()){
    			_progressDialog.cancel();
    		}    		
    	}    	
    }
    
    /**
	 * Check whether should refresh the contact list
	 */
	private boolean checkIsTimeToRefreshContactList(){
		Date NOW_DATE;
		
		/**
		 * Get refresh contact time from shared preference.
		 */
		SharedPreferences sharedPref = getSharedPreferences(_prefFileName, Context.MODE_PRIVATE);
		// With no stored value the empty default cannot be parsed, and the catch returns true.
		String LAST_REFRESH_DATE_STR = sharedPref.getString("PREF_CONTACT_LIST_LAST_REFRESH_TIME", "");		
		
		
		try {
			/**
			 * Get last refresh contact time
			 */
			Date LAST_REFRESH_DATE = RcEnum.SAVE_FORMAT.parse(LAST_REFRESH_DATE_STR);
			
			/**
			 * Get next refresh contact time
			 */			
			LAST_REFRESH_DATE.setDate(LAST_REFRESH_DATE.getDate() + 1);
			
			/**
			 * Get current refresh contact time
			 */
			NOW_DATE = new Date();	
			
			Log.d("ContactList_Activity", "Last refresh Contact Time: " + LAST_REFRESH_DATE_STR);	
			
			/**
			 * 比較時間
			 */
			if(LAST_REFRESH_DATE.before(NOW_DATE)){
				return true;
			}else{				
				// Restores the stored time. A stored time still later than now also counts as due,
				// while a time earlier today and not yet a day old returns false.
				LAST_REFRESH_DATE.setDate(LAST_REFRESH_DATE.getDate() - 1);
				if(LAST_REFRESH_DATE.after(NOW_DATE)){
					return true;
				}
				return false;
			}
			
		} catch (Exception e) {
			/**
			 * If the stored time is missing or cannot be parsed, return true
			 */
			return true;
		}					
	}
	
	/**
	 * Auto sync contact list with server if needed
	 */
	private void autoSyncContactList(){		
		// Either asks for a server refresh or, when one is not due, closes any leftover waiting
		// dialog.
		if(checkIsTimeToRefreshContactList()==true){
			refreshContactList();
		}else{
			cancelWaitingDialog();
		}
	}
	
	/**
	 * Let main application to refresh contact list from server
	 */
	private void refreshContactList(){
		// Completion is seen only through the broadcasts that the receiver below handles.
		_mainApplication.RefreshContactListFromServer();
	}
	
	/*** ******************************************************************
	 * Broadcast Receiver
	 */
	
	private void registerReceiver(){
    	// Listens to the four contact-related actions that the receiver's switch handles.
    	IntentFilter intentFilter = new IntentFilter();
    	intentFilter.addAction(RccBroadcastReceiver.BroadCastType.CONTACT_LIST_REFRESH.getAction());
    	intentFilter.addAction(RccBroadcastReceiver.BroadCastType.CREATE_NEW_GROUP.getAction());
    	intentFilter.addAction(RccBroadcastReceiver.BroadCastType.ADD_PERSON_INTO_DB.getAction());
    	intentFilter.addAction(RccBroadcastReceiver.BroadCastType.DELETE_PERSON_IN_DB.getAction());
    	
        registerReceiver(_receiver, intentFilter);
    }
    
	private class ContactListBroadCastRceiver extends RccBroadcastReceiver{
		
		public ContactListBroadCastRceiver(){			
		}
		
		@Override
		public void onReceive(Context contxt, Intent intent) {			
			synchronized(this){
				// The base class handles the intent first, before its type and result are read
				// below.
				super.onReceive(contxt, intent);
				BroadCastType broadCastType = super.getBroadCastType();
				
				if(broadCastType != null){
					// On success every listed action marks the list stale. Other types leave the
					// flag as it was.
					if(super.getIsResultOK()){
						switch (broadCastType) {
							case CONTACT_LIST_REFRESH:
								Toast.makeText(contxt, broadCastType.getSuccessMsg(), Toast.LENGTH_SHORT).show();
								_isNeededToUpdate = true;
								break;
								
							case CREATE_NEW_GROUP:								
								_isNeededToUpdate = true;
								break;
							
							case ADD_PERSON_INTO_DB:
								Toast.makeText(contxt, broadCastType.getSuccessMsg(), Toast.LENGTH_SHORT).show();
								_isNeededToUpdate = true;
								break;
								
							case DELETE_PERSON_IN_DB:
								Toast.makeText(contxt, broadCastType.getSuccessMsg(), Toast.LENGTH_SHORT).show();
								_isNeededToUpdate = true;
								break;
								
							default:
								break;
						}
						
						/* Update the adapter if needed */
						if(_isNeededToUpdate){
							// Reloads from the application even while hidden. updateAdapter pushes
							// the list only when on screen, so otherwise onResume pushes it later.
							_contactList = _mainApplication.getCanWriteContactPersonArray(false);
							updateAdapter();
						}
						
					}else{
						Toast.makeText(contxt, broadCastType.getFailMsg(), Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(contxt, "Error3", Toast.LENGTH_SHORT).show();
				}
				
				
				/* Dismiss Dialog if present */
				if(broadCastType != null){
					switch (broadCastType) {
						case CONTACT_LIST_REFRESH:
							cancelWaitingDialog();
							break;
							
						default:
							break;
					}
				}
			}
		}
	}	
}
