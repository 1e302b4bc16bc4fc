/*
 * Runs the user search screen. Typing at least two non-space characters enables the search button
 * and schedules an automatic search 700 ms after the last keystroke. The button or the keyboard's
 * search key searches at once behind a waiting dialog and hides the keyboard. Each search goes
 * through UserModel.getSuggestList, whose callback closes the dialog and hands the UserObj results
 * to the RcListView; tapping a result opens ShowIndividual_Activity. A receiver for the
 * SEARCH_USER broadcast refreshes the adapter over the shared static person list and closes the
 * dialog.
 */
package com.pelnorex.rcCommunicator.search_user;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnorex.rcCommunicator.AsyncTask.base.process.ProcessCallback;
import com.pelnorex.rcCommunicator.R;
import com.pelnorex.rcCommunicator.RcEnum;
import com.pelnorex.rcCommunicator.main.MainApplication;
import com.pelnorex.rcCommunicator.main.RccBroadcastReceiver;
import com.pelnorex.rcCommunicator.models.UserModel;
import com.pelnorex.rcCommunicator.rc_object.AttendanceObj;
import com.pelnorex.rcCommunicator.rc_object.PersonObj;
import com.pelnorex.rcCommunicator.rc_object.UserObj;
import com.pelnorex.rcCommunicator.show_contact.ShowIndividual_Activity;
import com.pelnorex.rcCommunicator.ui.RcListView;

import java.util.ArrayList;

/**
 * @category This class is used to searchUser
 */
public class SearchUser_Activity extends AppCompatActivity {
    private Button _startSearchBtn;
    private EditText _searchEditText;
    private SearchUser_BroadCastRceiver _receiver;
    private long _previousBacktime=0L;
    private ProgressDialog _progressDialog;
    private boolean _isNeedToQuitApp=false;
    private String _userID;
    private SearchUser_Adapter _searchUserAdapter=null;
    private RcListView _userSearchList;
    private UserModel _userModel;
    /**
     * Static, so the list outlives this activity and is shared by every instance; onCreate creates
     * it only once, and each new adapter wraps the same list.
     */
    private static ArrayList<PersonObj> _searchUserList;
    private Runnable runnable;
    /**
     * Created during activity construction on the main thread, so delayed searches also run on the
     * main thread, where they can read the EditText.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_user_page);
        _startSearchBtn=(Button)findViewById(R.id.search_user_page_searchBtn);
        _searchEditText=(EditText)findViewById(R.id.search_user_page_searchEditText);
        _userModel = new UserModel(SearchUser_Activity.this);

        initializeTitleBar();
        hideKeyboardLayout();
        // setSearchBtn uses the button and text field looked up above, so it must stay after those
        // findViewById calls.
        setSearchBtn();
        _userID=((MainApplication)getApplication()).getUserID();
        if(_searchUserList==null){
            _searchUserList=new ArrayList<PersonObj>();
        }
        _searchUserAdapter=new SearchUser_Adapter(this, _searchUserList);
        // The receiver must exist before initialize(), which registers it.
        _receiver=new SearchUser_BroadCastRceiver();
        initialize();
    }

    @Override
    public void onDestroy() {
        // Undoes the registration made in initialize() and drops any pending auto-search, so that
        // search cannot run after the activity is gone.
        unregisterReceiver(_receiver);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onResume (){
        super.onResume();
        // Redraws the adapter's rows from the shared static list each time the screen returns to
        // the foreground.
        _searchUserAdapter.update();
    }

    @SuppressWarnings("unchecked")
    private void initialize(){
        registerReceiver();
        _userSearchList = (RcListView) findViewById(R.id.user_list);
        _userSearchList.setOnListProcessListener(new RcListView.OnListProcessListener() {
            @Override
            public void onItemClick(Object selectedObj) {
                // Only UserObj items open a profile, keyed by the user's userId; clicks on any
                // other object are ignored.
                if (selectedObj instanceof UserObj) {
                    UserObj selectedUser = (UserObj) selectedObj;
                    //go to personal page
                    Intent intent=new Intent(SearchUser_Activity.this, ShowIndividual_Activity.class);
                    intent.putExtra(RcEnum.INTENT_EXTRA_EMPLOYEE_ID,selectedUser.userId);
                    startActivity(intent);
                }
            }
            @Override
            public void onScrollToBottom() {
            }
            @Override
            public void onAttendanceClick(AttendanceObj obj) {

            }
            @Override
            public void onAttendanceLocationClick(Double lat, Double lng) {


            }

            @Override
            public void onAttendancePhotoClick(AttendanceObj obj) {

            }
        });
    }

    synchronized void updateAdapter(){
        _searchUserAdapter.update();
    }

    private void initializeTitleBar(){
        TextView headerTitleTV=(TextView)findViewById(R.id.TitleBar_HeaderTitleTV);
        headerTitleTV.setText(getResources().getString(R.string.MainTab_Search_User));
    }

    /**
     * Hide Keyboard
     */
    private void hideKeyboard(){
        InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),0);
    }

    private void hideKeyboardLayout(){
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**@category search user by key word
     * @param keyword
     * @param showWaitingDialog
     */
    private void startSearchUser(String keyword, boolean showWaitingDialog) {
        // The guard reads the text field, not the keyword argument. An empty or all-space field
        // sends no request, but the keyboard is still hidden when showWaitingDialog is true.
        if(!_searchEditText.getText().toString().trim().isEmpty()) {
            // Only explicit searches from the button or the keyboard action show the dialog; the
            // auto-search passes false so typing is not interrupted.
            if (showWaitingDialog) {
                makeWaitingDialog();
            }

            _userModel.getSuggestList(keyword, new ProcessCallback<ArrayList<UserObj>>() {
                @SuppressWarnings("unchecked")
                @Override
                public void onProcessFinish(Boolean result, int responseCode, boolean isContinue, ArrayList<UserObj> userList) {
                    // cancelWaitingDialog does nothing when no dialog was shown, so this is also
                    // harmless for auto-searches.
                    cancelWaitingDialog();
                    // The raw ArrayList cast lets the UserObj list pass as ArrayList<Object>,
                    // hence the unchecked suppression.
                    updateUsers((ArrayList) userList, false, false);
                }
            });
        }
        if(showWaitingDialog) {
            hideKeyboard();
        }
    }

    /**Pass the searched users to the _userSearchList view
     * @param searchUserList
     * @param isLoadingMore
     * @param isLoadingSearch
     */
    private void updateUsers(ArrayList<Object> searchUserList, boolean isLoadingMore, boolean isLoadingSearch) {
        // isLoadingMore is inverted here: the search callback passes false and false, so setUpdate
        // receives true and false.
        _userSearchList.setUpdate(searchUserList, !isLoadingMore, isLoadingSearch);
    }


    /** This method allow user to search user
     */
    private void setSearchBtn(){
        // Stays disabled until the text watcher below sees at least two non-space characters.
        _startSearchBtn.setEnabled(false);
        _startSearchBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String keyword=_searchEditText.getText().toString().trim();
                startSearchUser(keyword, true);
            }
        });
//		search user by "enter" the software keyboard
        _searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener(){
            public boolean onEditorAction(TextView v, int actionId, KeyEvent key) {
                // Unlike the button, this path has no two-character minimum: startSearchUser's
                // non-empty check is the only gate, so a single character can be searched.
                // Returning true consumes the action, while other actions return false and keep
                // their default handling.
                if(actionId==EditorInfo.IME_ACTION_SEARCH){
                    //	start the searchUser process
                    String keyword=_searchEditText.getText().toString().trim();
                    startSearchUser(keyword, true);
                    return true;
                }
                return false;
            }
        });

        _searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // A trimmed length above 1 means two or more characters: " a " disables the
                // button, while "ab" enables it and schedules a search.
                if (s.toString().trim().length() > 1){
                    _startSearchBtn.setEnabled(true);
                    if(runnable != null) {
                        // Clears every pending callback on this handler, so only the newest
                        // keystroke's search survives, and typing again within 700 ms restarts the
                        // wait.
                        handler.removeCallbacksAndMessages(null);
                        handler.removeCallbacks(runnable);
                    }

                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            Log.d("runtime", "start search user by auto complete ");
                            // The keyword is read when the task runs, not when it was scheduled,
                            // so it holds the text after the last keystroke.
                            String keyword = _searchEditText.getText().toString().trim();
                            startSearchUser(keyword, false);
                        }
                    };
                    handler.postDelayed(runnable, 700);
                }else {
                    // Shortening the text to one character disables the button but leaves an
                    // already scheduled search in place.
                    _startSearchBtn.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }
        });

    }

    /**
     * Show the loading page
     */
    private void makeWaitingDialog(){
        // Closing any open dialog first keeps at most one waiting dialog on screen.
        cancelWaitingDialog();
        _progressDialog=ProgressDialog.show(this, "", getResources().getString(R.string.ProgressDialogStatement), true);
        _progressDialog.setCancelable(true);
        _progressDialog.show();
    }

    /**
     * Close the loading page
     */
    private void cancelWaitingDialog(){
        // The dialog is created only by explicit searches and may already be closed, so both null
        // and not-showing are skipped.
        if(_progressDialog!=null && _progressDialog.isShowing()){
            _progressDialog.cancel();
        }
    }

    /**
     * Register Receiver
     */
    private void registerReceiver(){
        IntentFilter filter=new IntentFilter();
        filter.addAction(RccBroadcastReceiver.BroadCastType.SEARCH_USER.getAction());
        registerReceiver(_receiver, filter);
    }

    private class SearchUser_BroadCastRceiver extends RccBroadcastReceiver{
        @Override
        public void onReceive(Context context, android.content.Intent intent) {
            synchronized(this){
                super.onReceive(context, intent);
                BroadCastType type= super.getBroadCastType();
                if(type!=null){
                    boolean result= super.getIsResultOK();
                    if(result){
                        switch(type){
                            case SEARCH_USER:
                                // A successful broadcast refreshes the list rows; a failed one
                                // shows the type's own failure message instead.
                                updateAdapter();
                                break;
                            default:
                                break;
                        }
                    }else{
                        Toast.makeText(context, type.getFailMsg(), Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(context, "Error16", Toast.LENGTH_SHORT).show();
                }
                // Runs on every path, so the waiting dialog closes whether the broadcast reports
                // success, failure or no type.
                cancelWaitingDialog();
            }
        }
    }

}
