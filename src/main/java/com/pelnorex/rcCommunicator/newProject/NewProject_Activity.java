/*
 * Presents a three-level drill-down: districts, then the areas of a district, then PersonObj
 * entries for an area, all fetched from MainApplication. Each level is loaded into one static
 * _objectList shared with NewProject_Adapter. getDistrict, getAreaList and getGroupList each clear
 * and refill that list, set _currentTag and tell the adapter the level and path label. A tap goes
 * one level down, decided by the row's view tag; Back goes one level up, and at the top needs a
 * second press within 3 seconds to leave. A search box replaces the list with
 * getNewProjectAreaByName results. A refresh button calls RefreshContactListFromServer, and a
 * receiver reloads districts when CONTACT_LIST_REFRESH arrives.
 */
package com.pelnorex.rcCommunicator.newProject;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnorex.rcCommunicator.R;
import com.pelnorex.rcCommunicator.enums.IntentExtraEnum;
import com.pelnorex.rcCommunicator.main.MainApplication;
import com.pelnorex.rcCommunicator.main.RccBroadcastReceiver;
import com.pelnorex.rcCommunicator.rcCloud.FileList_Activity;
import com.pelnorex.rcCommunicator.rc_object.PersonObj;

import java.util.ArrayList;

public class NewProject_Activity extends ListActivity {
	private ListView              _listView;
    private Button                _startSearchBtn;
    private EditText              _searchEditText;
    private NewProject_BroadCastRceiver _receiver;
    private String                _userID;
    private ProgressDialog        _progressDialog;
    private MainApplication 	_mainApplication;
    /**
     * Static, so it outlives this activity instance; the adapter holds the same reference, so it
     * is mutated in place and never reassigned once created.
     */
    private static ArrayList<Object> _objectList;
    private NewProject_Adapter _newProjectAdapter = null;
    /**
     * Time of the first top-level Back press, used with _isNeedToQuitApp for the double-press
     * exit.
     */
    private long                  _previousBacktime = 0;
    private boolean               _isNeedToQuitApp  = false;
    /**
     * Level now shown; onBackPressed uses it to pick the level to go back to.
     */
    private NewProject_Adapter.tagEnum _currentTag = NewProject_Adapter.tagEnum.DistrictView;
    /**
     * The district and area the user last opened. They are used for the Back target and the path
     * label shown on person rows.
     */
    private String _currentDistrict;
    private String _currentArea;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // control panel
        setContentView(R.layout.new_project_list);
        
        // search layout
        _startSearchBtn = (Button)    findViewById(R.id.new_project_page_searchBtn);
        _searchEditText = (EditText)  findViewById(R.id.new_project_page_searchEditText);
        
        // list layout
        _listView = getListView();
        
        // Initialize
        initializeTitleBar();
        // Keeps the soft keyboard closed when the screen opens.
        hideKeyboardLayout();
        setSearchBtn();
        
        // Get Data
        _mainApplication  = (MainApplication) getApplication();
        _userID = ((MainApplication)getApplication()).getUserID();
        
        // Created only on the first onCreate in the process; later instances reuse it.
        if(_objectList == null)
        	_objectList = new ArrayList<Object>();
        
        _newProjectAdapter = new NewProject_Adapter(NewProject_Activity.this,_objectList);
        
        // Register Receiver
        _receiver = new NewProject_BroadCastRceiver();
        
        // get contact list from Application
        initialize();
    }
    
    @Override
    public void onDestroy(){
        // Pairs with the registration done in initialize.
        unregisterReceiver(_receiver);
        cancelWaitingDialog();
        super.onDestroy();
    }
    
    @Override
    public void onResume(){
        super.onResume();
        // Every resume resets the list and _currentTag to the district level.
        getDistrict();
        setAdapter();
    }
    
    @Override
    public void onBackPressed() {
        
    	// From persons, Back goes to the areas of the remembered district; from areas, it goes to
    	// districts.
    	if(_currentTag == NewProject_Adapter.tagEnum.GroupView){
    		getAreaList(_currentDistrict);
    	
    	} else if(_currentTag == NewProject_Adapter.tagEnum.AreaView){
    		getDistrict();
    		
    	} else{
	        if(!_isNeedToQuitApp){
	            _isNeedToQuitApp = true;
	            String text = getResources().getString(R.string.guide_quit_application);
	            
	            Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	            
	            _previousBacktime = System.currentTimeMillis();
	        }else{
	            long currentBacktime = System.currentTimeMillis();
	            long timeInterval    = currentBacktime-_previousBacktime;
	            
	            // A second press within 3000 ms exits. A later press only clears the flag, so the
	            // next press starts over. For example, presses at 0 and 2500 ms exit; presses at 0
	            // and 4000 ms reset, and a third press shows the toast again.
	            if(timeInterval < 3000){
	                super.onBackPressed();
	            }else{
	                _isNeedToQuitApp = false;
	            }
	        }
    	}
    }
    
    /**
     * Registers the receiver, attaches the adapter, then loads the top level.
     */
    private void initialize() {
        registerReceiver();
        setAdapter();
        getDistrict();
    }
    private void setAdapter() {
        setListAdapter(_newProjectAdapter);
    }
    
    private void initializeTitleBar() {
        // Set text
        String title       = getResources().getString(R.string.MainTab_New_project);
        TextView tv        = (TextView)findViewById(R.id.TitleBar_HeaderTitleTV);
        tv.setText(title);
        // Set Side Button
        LinearLayout.LayoutParams lp       = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.FILL_PARENT);
        LinearLayout  leftLayout           = (LinearLayout)findViewById(R.id.title_bar_left_layout);
        ImageButton refreshBtn = (ImageButton)LayoutInflater.from(this).inflate(R.layout.titlebar_imagebtn, null);
        refreshBtn.setImageResource(R.drawable.ic_menu_refresh);
        
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays up until the receiver gets CONTACT_LIST_REFRESH, or the user
                // cancels it.
                makeWaitingDialog();
                refreshContactList();
            }
        });
        refreshBtn.setLayoutParams(lp);
        leftLayout.addView(refreshBtn);
    }
    
    private void refreshContactList() {
        _mainApplication.RefreshContactListFromServer();
    }
    
    private void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }
    
    private void hideKeyboardLayout(){
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }
    
    private void setSearchBtn() {
        _startSearchBtn.setEnabled(false);
        _startSearchBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
			    String id = _searchEditText.getText().toString().trim();
			    // Text that is blank after trimming only hides the keyboard.
			    if(!id.equals("")){
				    makeWaitingDialog();
				    // The results are PersonObj items, so they render as person rows. _currentTag
				    // is left unchanged, so Back acts on the level that was shown before the
				    // search.
				    _objectList.clear();
				    ArrayList<PersonObj> personList = _mainApplication.getNewProjectAreaByName(id);
				    _objectList.addAll(personList);
				    
				    // Setting the adapter again makes the list reload from the refilled shared
				    // list.
				    setAdapter();
				    cancelWaitingDialog();
			    }
			    hideKeyboard();
			}
		});
	    _searchEditText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			
			public void afterTextChanged(Editable id) {
			    String tempId = id.toString().trim();
			    // The button is enabled only with at least 2 characters after trimming: "ab"
			    // enables it, while "a" or " a " does not.
			    if(tempId.length()>1){
			        _startSearchBtn.setEnabled(true);
			    }else{
			        _startSearchBtn.setEnabled(false);
			    }
			}
		});
	}
    
    private void makeWaitingDialog() {
        // Any earlier dialog is cancelled first, so only one is open and referenced at a time.
        cancelWaitingDialog();
        
        _progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.ProgressDialogStatement), true);
        // Lets the Back key dismiss the dialog while a refresh is pending.
        _progressDialog.setCancelable(true);
        _progressDialog.show();
    }
    private void cancelWaitingDialog() {
        if(_progressDialog!=null && _progressDialog.isShowing()){
            _progressDialog.cancel();
        }
    }

    public void onListItemClick(ListView l,View view,int position,long id){
    	Object obj = _objectList.get(position);
    	// The tag is set by NewProject_Adapter: String rows carry its current level name, and
    	// person rows carry GroupView.
    	String tag = view.getTag().toString();
    	
    	if(tag.equals(NewProject_Adapter.tagEnum.DistrictView.toString())){
                synchronized(_objectList){
                	// Remembered for Back from the person level and for the path label.
                	_currentDistrict = obj.toString(); 
                	getAreaList(obj.toString());
                }
    	}else if(tag.equals(NewProject_Adapter.tagEnum.AreaView.toString())){
                synchronized(_objectList){
                	_currentArea = obj.toString(); 
                	getGroupList(obj.toString());
                }
    	}else{
    		// Any other tag means a person row; if the item is not a PersonObj, the cast fails and
    		// a toast is shown.
    		try{
    			PersonObj personObj = (PersonObj)obj;  
    			showRcCloud(personObj);
    		}catch(Exception e){
    			Toast.makeText(this,this.getResources().getString(R.string.new_building_click_fail), Toast.LENGTH_SHORT).show();
    		}
    	}
    }
    
    private void getDistrict(){
        ArrayList<String> districtList = _mainApplication.getNewProjectDistrictArray();
        _objectList.clear();
        _objectList.addAll(districtList);
        _currentTag = NewProject_Adapter.tagEnum.DistrictView;
        // At this level the path label is passed but not displayed, since district rows show only
        // their name.
        _newProjectAdapter.update(_currentTag, _currentDistrict);
    }
    
    private void getAreaList(String district){
        ArrayList<String> areaList = _mainApplication.getNewProjectAreaByDistrict(district);
        
        _objectList.clear();
        _objectList.addAll(areaList);
        _currentTag = NewProject_Adapter.tagEnum.AreaView;
        _newProjectAdapter.update(_currentTag, _currentDistrict);
    }
    
    private void getGroupList(String areaStr){
        ArrayList<PersonObj> personList = _mainApplication.getNewProjectAreaByArea(areaStr);
        
        _objectList.clear();
        _objectList.addAll(personList);
        _currentTag = NewProject_Adapter.tagEnum.GroupView;
        // The label is the district and area joined with no separator, e.g. "North" and "Central"
        // give "NorthCentral".
        _newProjectAdapter.update(_currentTag, _currentDistrict+_currentArea);
    }
    
    private void showRcCloud(PersonObj person){
        Intent intent = new Intent(this,FileList_Activity.class);
        // A non-primitive extra must be Serializable or Parcelable for putExtra to accept it.
        intent.putExtra(IntentExtraEnum.ContactPerson.name(), person);
        startActivity(intent);
    }
    
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        // Only the contact-list refresh action is received.
        filter.addAction(RccBroadcastReceiver.BroadCastType.CONTACT_LIST_REFRESH.getAction());
        registerReceiver(_receiver, filter);
    }
    
    private class NewProject_BroadCastRceiver extends RccBroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            synchronized(this){
                super.onReceive(context, intent);
                // The type is read only after the base class has handled this intent.
                RccBroadcastReceiver.BroadCastType broadcastAction = super.getBroadCastType();
                switch(broadcastAction){
                    // A refresh returns to the district level and closes the waiting dialog opened
                    // by the refresh button.
                    case CONTACT_LIST_REFRESH:     getDistrict(); 	cancelWaitingDialog(); break;
                    default: break;
                }
            }
        }
    }
}
