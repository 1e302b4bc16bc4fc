/*
 * Shows a conversation screen with two stacked lists: a fixed two-entry list of starred options
 * (unread and important) and a paged list of last messages taken from MainApplication, plus a
 * title-bar refresh button and a filter box that can be shown or hidden. Message data flows from
 * MainApplication into the static _lastMsgList and then into ConversationList_Adapter, while the
 * unread count of the first starred option is copied from MainApplication on each reload. A
 * broadcast receiver is registered in onCreate and unregistered in onDestroy. On every broadcast
 * it closes the waiting dialog and reloads, but reloads only take effect while _isOnTheScreen is
 * true, which onResume sets and onPause clears. onResume also starts a server fetch through
 * RecvMsg_ConnectTask.
 */
package com.pelnorex.rcCommunicator.conversation_list;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnorex.rcCommunicator.AsyncTask.RecvMsg_ConnectTask;
import com.pelnorex.rcCommunicator.R;
import com.pelnorex.rcCommunicator.RcEnum;
import com.pelnorex.rcCommunicator.enums.PersonTypeEnum;
import com.pelnorex.rcCommunicator.main.MainApplication;
import com.pelnorex.rcCommunicator.main.RccBroadcastReceiver;
import com.pelnorex.rcCommunicator.rc_object.LastMsgObj;
import com.pelnorex.rcCommunicator.sql_helper.Conversation_SqlHelper;

import java.util.ArrayList;

public class StarredConversationList_Activity extends Activity{
	private LinearLayout _ll_priorityList, _ll_traditionalList;
	private EditText _et_filterText;
	private ListView _lv_priorityList, _lv_traditionalList;
	private ImageButton _filterListBtn,_btn_cancelFilter;
	private ConversationListReceiver _receiver;
	private MainApplication _mainApplication;
	private ConversationList_Adapter _conAdapter;
	private LinearLayout _ll_filterBox;
	private ProgressDialog _progressDialog;
	/**
	 * Static, so it outlives this instance and is replaced by each onCreate; the update methods
	 * only check it for null.
	 */
	private static StarredOptionList_Adapter _priorityAdapter;
	private Conversation_SqlHelper _conversationSqlHelper;
	private String _userID;
	private Button _listFooterButton;
	private View _listViewFooter;
	/**
	 * Index 0 must stay the unread option, because updateArrayList writes the unread count into
	 * get(0).
	 */
	public ArrayList<StarredOption> _priorityOptionList;
	/**
	 * Number of message rows to request. A footer click adds INI_NUM_OF_RECORDS to it, and each
	 * load then resets it to the number of rows actually returned.
	 */
	private int _currentNoOfRecords = INI_NUM_OF_RECORDS;

	 /**
	  * Back-press state: the first press arms the quit and records this timestamp, and a second
	  * press within 3000 ms leaves the screen.
	  */
	 private long _previousBacktime = 0;
	 private boolean _isNeedToQuitApp = false;
	 public static final int MENU_REFRESH = 0;
	 private String _deviceUUID = "";
	 
	 /**
	  * _isOnTheScreen gates every list update, so broadcasts that arrive while another activity is
	  * on top change nothing until onResume reloads.
	  */
	 private boolean _isNeededToUpdateArrayList = false, _isOnTheScreen = false;
	 /**
	  * Page size for the message list. Loads never request fewer rows than this.
	  */
	 private static final int INI_NUM_OF_RECORDS = 14;
	 public static ArrayList<LastMsgObj> _lastMsgList;
	 
		/**
		 * Cancel-filter button: clearing the text makes mTextWatcher run the filter with an empty
		 * string, and the footer is then restored by the same rule
		 * updateLastMsgListFromMainApplication uses.
		 */
		private View.OnClickListener mButtonClick = new View.OnClickListener() {
		    public void onClick(View v) {
		    	//clean text
		    	_et_filterText.setText("");
		    	// The footer is shown only when MainApplication reports more messages than
		    	// _currentNoOfRecords.
		    	_listFooterButton.setVisibility(_mainApplication.hasMoreLastMsg(_currentNoOfRecords)? View.VISIBLE : View.GONE);
		    	//hide keyboard
		    	hideKeyboard();
		    }
		};
		
		
		TextWatcher mTextWatcher = new TextWatcher() {
		    private CharSequence temp;

		    @Override
		    public void afterTextChanged(Editable s) {
		    	// The filter runs again on every edit, including when the box is cleared.
		    	_conAdapter.getFilter().filter(s.toString());
		    	// Hides "load more" while a non-blank filter is active; for example, text of "  "
		    	// trims to length 0, so the footer keeps its state.
		    	if(s.toString().trim().length() >= 1 && _listFooterButton.getVisibility() ==View.VISIBLE)
		    		_listFooterButton.setVisibility(View.GONE);
		    }

		    @Override
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		    @Override
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
		    }

		};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.starred_conversation_list);
		// Both view setup calls must come before updateLastMsgListFromMainApplication, which reads
		// _ll_filterBox, _et_filterText and _listFooterButton. _mainApplication must be set before
		// that call as well.
		initializeTitleBar();
		initializeListView();
		_mainApplication = (MainApplication) getApplication();
		_conversationSqlHelper = _mainApplication.getConversationDBHelper();
		_userID = _mainApplication.getUserID();
		_deviceUUID = _mainApplication.getUUID();
		//initialize
		_currentNoOfRecords = INI_NUM_OF_RECORDS;
		// Fills the static _lastMsgList that the adapter built below uses as its first data.
		updateLastMsgListFromMainApplication(); //create conObj list to fill the list view
		_priorityOptionList = getOptions();
		_receiver = new ConversationListReceiver();
		_conAdapter = new ConversationList_Adapter(this, _lastMsgList);
		_priorityAdapter = new StarredOptionList_Adapter(this, _priorityOptionList);
		_isNeededToUpdateArrayList = true;
		// Needs _receiver to be created first. It is paired with the unregisterReceiver call in
		// onDestroy.
		registerReceiver();
		// Runs after both adapters exist, because it attaches them and measures the priority list.
		initialize();
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Must be set before updateArrayList, which returns at once while this flag is false.
		_isOnTheScreen = true;
		hideKeyboard();
		updateArrayList();
		// Clearing the box resets any filter left on the adapter when the user returns to this
		// screen.
		if(_et_filterText!=null)
			_et_filterText.setText("");
		if(_ll_priorityList!= null && _ll_priorityList.getVisibility() == View.GONE)
			_ll_priorityList.setVisibility(View.VISIBLE);
		//refresh from the server
		refreshConversationList();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// From here until the next onResume, receiver-driven calls to updateArrayList,
		// updateAdapter and updatePriorityAdapter return without changes.
		_isOnTheScreen = false;
		if(_ll_filterBox != null)
			_ll_filterBox.setVisibility(View.GONE);
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		// Closes any dialog left open by a refresh that had no reply yet.
		cancelWaitingDialog();
		//deregister the main receiver
		unregisterReceiver(_receiver);
	}
	
	@Override
	public void onBackPressed() {
		// Example: a press at t=0 shows the toast and arms the quit. A press at t=2500 ms then
		// exits. A press at t=4000 ms only disarms, so the next press shows the toast again.
		if (!_isNeedToQuitApp) {
			_isNeedToQuitApp = true;
			Toast.makeText(this, getResources().getString(R.string.guide_quit_application), Toast.LENGTH_LONG).show();
			_previousBacktime = System.currentTimeMillis();
		} else {
			if ((System.currentTimeMillis() - _previousBacktime) < 3000){
				super.onBackPressed();
			} else {
				_isNeedToQuitApp = false;
			}
		}
	}
	
	
	// ------------------------  Initialize  ------------------------  //
	private void initialize(){
		// set Adapter
		_lv_priorityList.setAdapter(_priorityAdapter);
		_lv_traditionalList.setAdapter(_conAdapter);
		//create on item click listener
		_lv_priorityList.setOnItemClickListener(onStarredItemClick); 			//goto starred conversation
		_lv_traditionalList.setOnItemClickListener(onListItemClick); 		//goto conversation()
		//set listview height
		setPriorityListViewHeightBasedOnChildren();
	}
		
	
	 // ------------------------  Build the starred options  ------------------------  //
	 private ArrayList<StarredOption> getOptions(){
		// Both counts start at 0. Only the unread entry is later updated, from MainApplication, in
		// updateArrayList.
		StarredOption p1 = new StarredOption(StarredOption.DisplayOptions.UNREAD, getResources().getString(R.string.Title_Prority_Unread),R.drawable.priority_unread,0);
		StarredOption p2 = new StarredOption(StarredOption.DisplayOptions.IMPORTANT, getResources().getString(R.string.Title_Prority_Important),R.drawable.priority_important,0);
		ArrayList<StarredOption> list = new ArrayList<StarredOption>();
		list.add(p1);
		list.add(p2);
		return list;
	}
	
	
	private void initializeTitleBar(){
		TextView headerTitle = ((TextView) findViewById(R.id.TitleBar_HeaderTitleTV));
		headerTitle.setText(getResources().getString(R.string.Title_ConversationList_Activity));
		//search box
		_ll_filterBox = (LinearLayout) findViewById(R.id.ll_filterbox);
		_btn_cancelFilter = (ImageButton) findViewById(R.id.btn_cancelFilter);
		_btn_cancelFilter.setOnClickListener(mButtonClick);
		_et_filterText = (EditText) findViewById(R.id.et_filterText);
		_et_filterText.addTextChangedListener(mTextWatcher);
		// IME actions often arrive with a null event and leave the keyboard open. Returning false
		// lets the default editor handling go on.
		_et_filterText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		        if (event != null) {
		        	if((event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) )
		        		hideKeyboard();
		        }
		        return false;
		    }
		});
		//Refresh Button (left)
		LinearLayout.LayoutParams imagebtnlp=
			new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
		LinearLayout leftLayout = (LinearLayout)findViewById(R.id.title_bar_left_layout);
		// It is inflated without a parent, so the layout params are set by hand before addView.
		ImageButton refreshBtn= (ImageButton)LayoutInflater.from(this).inflate(R.layout.titlebar_imagebtn, null);
		refreshBtn.setImageResource(R.drawable.ic_menu_refresh);
		refreshBtn.setOnClickListener(
			new View.OnClickListener() {
			public void onClick(View v) {
				// The dialog opened here is closed by cancelWaitingDialog when the receiver gets
				// its next broadcast.
				makeWaitingDialog();
				refreshConversationList();
			}});
		refreshBtn.setLayoutParams(imagebtnlp);
		leftLayout.addView(refreshBtn);
	
		//filter Button (right)
		LinearLayout rightLayout = (LinearLayout)findViewById(R.id.title_bar_right_layout);
		_filterListBtn=(ImageButton)LayoutInflater.from(this).inflate(R.layout.titlebar_imagebtn, null);
		_filterListBtn.setLayoutParams(imagebtnlp);
		rightLayout.addView(_filterListBtn);
		setRightButtonOfTitleBar(_filterListBtn);		
	}
	
	
	private void initializeListView(){
		_ll_traditionalList = (LinearLayout)findViewById(R.id.ll_traditionalList);
		_ll_priorityList= (LinearLayout)findViewById(R.id.ll_priorityList);
		_lv_traditionalList= (ListView)findViewById(R.id.lv_traditionalList);
		_lv_priorityList= (ListView)findViewById(R.id.lv_priorityList);
		
		//set Empty View
		_lv_traditionalList.setEmptyView(findViewById(R.id.empty));
		// Both lists share one empty view.
		_lv_priorityList.setEmptyView(findViewById(R.id.empty));
		
		//create the footer view for the traditional list
		LayoutInflater l = getLayoutInflater();
		_listViewFooter = l.inflate(R.layout.conversation_list_header,null);
		_listFooterButton = (Button)_listViewFooter.findViewById(R.id.btn_conversation_list_header);
		// The footer is added here, before initialize sets the adapter on this list.
		_listFooterButton.setOnClickListener(onListViewFooterClick);
		//add footer		
		_lv_traditionalList.addFooterView(_listViewFooter);
	}
	
	private void setRightButtonOfTitleBar(ImageButton filterListBtn){
		filterListBtn.setVisibility(View.VISIBLE);
		filterListBtn.setImageResource(R.drawable.search);
    	filterListBtn.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			if(_ll_filterBox != null){
    				// Showing the filter box hides the starred options so that only the filtered
    				// list is visible. Hiding it clears the filter and restores the footer rule.
    				if(_ll_filterBox.getVisibility() == View.GONE){
    					_ll_filterBox.setVisibility(View.VISIBLE);
    					_ll_priorityList.setVisibility(View.GONE);
    					//focus on the box
    					_et_filterText.requestFocus();
    				}else{
    					_ll_filterBox.setVisibility(View.GONE);
    					_ll_priorityList.setVisibility(View.VISIBLE);
    					_et_filterText.setText("");	//reset the filter box
    					_listFooterButton.setVisibility(_mainApplication.hasMoreLastMsg(_currentNoOfRecords)? View.VISIBLE : View.GONE);
    					hideKeyboard();
    				}
    			}
    		}
        });
	}
	
	
	//Force to Hide the Keyboard
	private void hideKeyboardLayout(){
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);	
	}
	
	
	private void hideKeyboard(){
		try{
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			// getCurrentFocus may return null, and the resulting exception is swallowed, so
			// nothing happens when no view has focus.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}catch(Exception e)
		{
			//no need to do any thing
		}
	}
	 
	//Reset the height
	private void setPriorityListViewHeightBasedOnChildren() {
	    // Each row is measured with unspecified size (measure(0,0)), and the rows are summed. Then
	    // padding and count-1 dividers are added. For example, two 60 px rows with a 1 px divider
	    // and no padding give 121 px.
	    int totalHeight = 0;
	    for (int i = 0; i < _priorityAdapter.getCount(); i++) {
	        View listItem = _priorityAdapter.getView(i, null, _lv_priorityList);
	        listItem.measure(0, 0);
	        totalHeight += listItem.getMeasuredHeight();
	    }

	    ViewGroup.LayoutParams params = _lv_priorityList.getLayoutParams();
	    params.height = totalHeight
	            + (_lv_priorityList.getListPaddingTop() + _lv_priorityList.getListPaddingBottom()) + _lv_priorityList.getDividerHeight() * (_priorityAdapter.getCount() - 1);
	    _lv_priorityList.setLayoutParams(params);
	}
	
	private void setTradListViewHeightBasedOnChildren() {
	    int totalHeight = 0;
	    // Here count dividers are added instead of count-1, plus 80 px. For example, 14 rows of 70
	    // px with 1 px dividers give 980+14+80 = 1074 px. The footer view is not one of the
	    // adapter's items, so it is not measured.
	    for (int i = 0; i < _conAdapter.getCount(); i++) {
	        View listItem = _conAdapter.getView(i, null, _lv_traditionalList);
	        listItem.measure(0, 0);
	        totalHeight += listItem.getMeasuredHeight();
	    }

	    ViewGroup.LayoutParams params = _lv_traditionalList.getLayoutParams();
	    params.height = totalHeight
	            + (_lv_traditionalList.getListPaddingTop() + _lv_traditionalList.getListPaddingBottom()) + _lv_traditionalList.getDividerHeight() * _conAdapter.getCount()
	            + 80;	//extra space below the items
	    
	    _lv_traditionalList.setLayoutParams(params);
	}	
    
	private void refreshConversationList(){
    	// A new task is built on every call because an AsyncTask instance can be executed only
    	// once.
    	RecvMsg_ConnectTask rt = new RecvMsg_ConnectTask(this, _mainApplication , _mainApplication.getUserID(),_mainApplication.getUUID(),null, _conversationSqlHelper,null);
    	rt.execute();
    	
    }
	
    private void updateLastMsgListFromMainApplication(){
    	// Requests max(_currentNoOfRecords, 14). For example, with 14 shown, a footer click asks
    	// for 28. If only 20 exist, the list has 20 rows and _currentNoOfRecords becomes 20.
    	_lastMsgList =  _mainApplication.getLastMsgObjArray(_currentNoOfRecords>INI_NUM_OF_RECORDS?_currentNoOfRecords:INI_NUM_OF_RECORDS);
    	_currentNoOfRecords = _lastMsgList.size(); //update the current no of records
    	//see show the "See more..." or not
    	boolean isFiltering = _ll_filterBox.getVisibility() == View.VISIBLE && _et_filterText.getText().toString().trim().length() >= 1;
    	_listFooterButton.setVisibility(!isFiltering && _mainApplication.hasMoreLastMsg(_currentNoOfRecords)?View.VISIBLE:View.GONE);
    }
	
	//called on resume, on "load more" and when a broadcast is received
	private synchronized void updateArrayList(){
		//Update only if is ON TOP OF THE SCREEN
		//	e.g. it may starts a new activity and reciever should forbid to change the array when not on top of the screen
		if(!_isOnTheScreen) return;
		// Order matters: the list is reloaded before updateAdapter passes it to the adapter.
		_isNeededToUpdateArrayList = false;
		updateLastMsgListFromMainApplication();
		// update Adapter
		 updateAdapter();
		//Update the Priority if necessary
		if(_mainApplication.getLastMsgNoOfUnread() != _priorityOptionList.get(0).getUnread()){
			_priorityOptionList.get(0).setUnread(_mainApplication.getLastMsgNoOfUnread());
			updatePriorityAdapter();
		}
	}
	
	 public synchronized void updateAdapter(){
		//make sure is on top, otherwise return
		if(!_isOnTheScreen) return;
		
		if (_conAdapter!=null){
			// Gives the adapter the current page, and separately the no-argument
			// getLastMsgObjArray result, before update() redraws it.
			_conAdapter.setNewDatasource(_lastMsgList);
			_conAdapter.updateFullList(_mainApplication.getLastMsgObjArray());//all available
			_conAdapter.update();
			// The list height is measured again after each data change, because it is derived from
			// the current rows.
			setTradListViewHeightBasedOnChildren();
		}
	}
	 
	 public synchronized void updatePriorityAdapter(){
		//make sure is on top, otherwise return
		if(!_isOnTheScreen) return;
			
			if (_priorityAdapter!=null){
				// The option objects are changed in place in _priorityOptionList, so update() only
				// has to redraw.
				_priorityAdapter.update();
			}
		}
	
	//update individual
	private AdapterView.OnItemClickListener onListItemClick = new AdapterView.OnItemClickListener() {
		//process go to conversation 
		@Override
		public void onItemClick(AdapterView<?> a, View v, int position, long id) {
			try{
				Intent i = new Intent(a.getContext(), Conversation_Activity.class);
				LastMsgObj c = _conAdapter.getItem(position);
				i.putExtra(RcEnum.INTENT_EXTRA_RECEIVER_ID, c.getUserID());
				i.putExtra(RcEnum.INTENT_EXTRA_IS_RECEIVER_A_GROUP, c.getPersonType()== PersonTypeEnum.TYPE_GROUP);
				// Display name is the first name, plus a space and the last name when the last
				// name is not empty. For example, "A" and "B" give "A B", while "A" and "" give
				// "A".
				i.putExtra(RcEnum.INTENT_EXTRA_CONTACT_PERSON_NAME, c.getPersonName() + (c.getPersonLastName().equals("")? "" : " " + c.getPersonLastName()));
				i.putExtra(RcEnum.INTENT_EXTRA_IS_ALLOW_WRITE, c.getIsUserAllowWrite());
				i.putExtra(RcEnum.INTENT_EXTRA_IS_ALLOW_COPY, c.getIsUserAllowCopy());
				a.getContext().startActivity(i);			
				_isNeededToUpdateArrayList = true; // IMPORTANT
			}catch(Exception e){
				//show error
				Toast toast = Toast.makeText(a.getContext(), "Error30", Toast.LENGTH_SHORT);
				toast.show();
			}
		}
	};
	
	//process the priority filter
	private AdapterView.OnItemClickListener onStarredItemClick = new AdapterView.OnItemClickListener() {
		//process go to filtered priority group
		@Override
		public void onItemClick(AdapterView<?> a, View v, int position, long id) {
			try{			
				// The priority list has no header or footer, so position maps directly onto
				// _priorityOptionList.
				StarredOption p = _priorityOptionList.get(position);
				Intent i = new Intent(a.getContext(), StarredConversation_Activity.class);
				// The display option is passed as its enum name string.
				i.putExtra(RcEnum.INTENT_EXTRA_STARRED_OPTION, p.getDisplayOption().toString());
				i.putExtra(RcEnum.INTENT_EXTRA_STARRED_TITLE, p.getTitle());
				a.getContext().startActivity(i);	
				_isNeededToUpdateArrayList = true; // IMPORTANT
			}catch(Exception e){
				//show error
				Toast toast = Toast.makeText(a.getContext(), "Error31", Toast.LENGTH_SHORT);
				toast.show();
			}
		}
	};
	
	
	//process load more
	private View.OnClickListener onListViewFooterClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			//add current no of records
			_currentNoOfRecords += INI_NUM_OF_RECORDS;
			// Transcript mode is turned off while rows are added so the list does not jump to the
			// bottom. The posted Runnable turns it back on after the current UI work has finished.
			_lv_traditionalList.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);//disable
			updateArrayList();
			_lv_traditionalList.post(new Runnable() {
				@Override
				public void run() {
					_lv_traditionalList.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
				}
			});
		}
	};
	
	

	 private class ConversationListReceiver extends RccBroadcastReceiver {
	        @Override
            public void onReceive(Context ctx, Intent intent) {
                // super.onReceive parses the intent. A null broadcast type leads to the "Error10"
                // toast.
                super.onReceive(ctx, intent);
                RccBroadcastReceiver.BroadCastType t = super.getBroadCastType();
                if(t != null){
                    if(super.getIsResultOK()){
                          // All four registered types set the same flag. Failed results and other
                          // types skip it, but the dialog is still closed and the reload still
                          // runs below.
                          switch (t){
                              case MESSAGE_RECEIVED:
                            	  _isNeededToUpdateArrayList = true;
                            	  break;
                              case CONTACT_LIST_REFRESH:
                            	  _isNeededToUpdateArrayList = true;
                            	  break;
                              case MESSAGE_SENT:
                            	  _isNeededToUpdateArrayList = true;
                            	  break;
                              case DELETE_MESSAGE: 
                            	  _isNeededToUpdateArrayList = true;
                                  break;
                              default: break;
                          }
                    }
              }else{
                  //show error
            	  Toast toast = Toast.makeText(ctx, "Error10", Toast.LENGTH_SHORT);
  				  toast.show();
              }
              //always cancel the dialog
              cancelWaitingDialog();
              // This does nothing while the activity is not on screen.
              updateArrayList();
            }
     }
	
	
	 private void makeWaitingDialog(){
    	//Check if the other waiting dialog is activated
    	cancelWaitingDialog();
    	// cancelWaitingDialog runs first so that only one dialog is shown at a time. Setting it
    	// cancelable lets the back key dismiss it.
    	_progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.WaitingToConnectDataBaseStatement), true);
    	_progressDialog.setCancelable(true);
    	_progressDialog.show();
    }
	 
	 private void cancelWaitingDialog(){
			if(_progressDialog!=null)
	    		if(_progressDialog.isShowing()==true)
	    		_progressDialog.cancel();
		}
	
	private void registerReceiver(){
		 IntentFilter filter = new IntentFilter();
         // These actions must match the cases handled in ConversationListReceiver's switch.
         filter.addAction(RccBroadcastReceiver.BroadCastType.MESSAGE_SENT.getAction());
         filter.addAction(RccBroadcastReceiver.BroadCastType.MESSAGE_RECEIVED.getAction());
         filter.addAction(RccBroadcastReceiver.BroadCastType.CONTACT_LIST_REFRESH.getAction());
         filter.addAction(RccBroadcastReceiver.BroadCastType.DELETE_MESSAGE.getAction());
         this.registerReceiver(_receiver, filter); 
	}

	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Consumes the Enter key by returning true. Other keys return false so their default
		// handling continues.
		if(keyCode == KeyEvent.KEYCODE_ENTER)
			return true;
		else
			return false;
	}


}
