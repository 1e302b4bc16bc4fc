/*
 * Shows one staff member's contact card and lets the signed-in user star them into the local
 * contact list, message or dial them, copy them into the phone's address book, and deactivate or
 * reset their account. onCreate reads the viewer's ID from the application and the shown person's
 * ID from the intent. initializePerson checks the local contact DB, fetches user data with team
 * details, then starts a detail task that reports back by broadcast. The inner receiver routes
 * each broadcast result (GET_PERSON_DETAIL to setPerson, deactivate/reset to DB updates) and
 * closes the waiting dialog. Views are filled only after that broadcast, and changed vibrate/sound
 * flags are written back in onPause.
 */
package com.pelnorex.rcCommunicator.show_contact;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnorex.rcCommunicator.AsyncTask.DeactivateUser_ConnectTask;
import com.pelnorex.rcCommunicator.AsyncTask.ResetUser_ConnectTask;
import com.pelnorex.rcCommunicator.AsyncTask.ShowContact_ConnectTask;
import com.pelnorex.rcCommunicator.AsyncTask.StaffImage_Downloader;
import com.pelnorex.rcCommunicator.AsyncTask.base.process.ProcessCallback;
import com.pelnorex.rcCommunicator.R;
import com.pelnorex.rcCommunicator.RcEnum;
import com.pelnorex.rcCommunicator.conversation_list.Conversation_Activity;
import com.pelnorex.rcCommunicator.enums.PersonTypeEnum;
import com.pelnorex.rcCommunicator.main.MainApplication;
import com.pelnorex.rcCommunicator.main.RccBroadcastReceiver;
import com.pelnorex.rcCommunicator.models.UserModel;
import com.pelnorex.rcCommunicator.rc_object.PersonObj;
import com.pelnorex.rcCommunicator.rc_object.UserObj;
import com.pelnorex.rcCommunicator.sql_helper.ContactList_SqlHelper;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

public class ShowIndividual_Activity extends Activity {
    private Context _context;
    private MainApplication _mainApplication;
    private ContactList_SqlHelper _contactListDBHelper;

    /**
     * The one PersonObj this screen works on; it is handed to the detail task and later read by
     * setPerson, showContact, every button handler and the DB insert.
     */
    private PersonObj _person;
    private String _userID;
    private String _personID;
    /**
     * True when the person was found in the local contact list or has just been added; it decides
     * whether the star is enabled and whether the message button first adds the person.
     */
    private boolean _personIsInDB;
    /**
     * Stays null until the user fetch succeeds with an employee number; showContact replaces a
     * null with an empty UserObj so later field reads do not need null checks.
     */
    private UserObj _user;

    private ImageButton _titleRightImageBtn;
    /**
     * The plain flags hold the values loaded from the DB and the New flags hold the current
     * choice; doUpdateCustomVibrateSound writes only when a pair differs.
     */
    private boolean _isCustomVibrate = false;
    private boolean _isCustomSound = false;
    private boolean _isCustomVibrateNew = false;
    private boolean _isCustomSoundNew = false;
    /**
     * Only one waiting dialog is tracked at a time; makeWaitingDialog cancels the previous one
     * before replacing it.
     */
    private ProgressDialog _progressDialog = null;

    // Receiver
    private ShowIndividual_BroadCastRceiver _receiver;

    /**
     * The steps run in a set order: the receiver exists before registerReceiver, and
     * initializeTitleBar creates _titleRightImageBtn before initializePerson calls setEnabled on
     * it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _mainApplication = (MainApplication) this.getApplication();
        this.setContentView(R.layout.contact);
        _contactListDBHelper = _mainApplication.getContactListDBHelper();
        _userID = _mainApplication.getUserID();
        _personID = getIntent().getStringExtra(RcEnum.INTENT_EXTRA_EMPLOYEE_ID);
        _receiver = new ShowIndividual_BroadCastRceiver();
        _person = new PersonObj();
        _context = this;

        // With no viewer ID or no person ID there is nothing to load, so the screen closes after a
        // toast and nothing is registered or fetched.
        if (_userID == null || _personID == null) {
            Toast.makeText(this, "沒有此帳戶資料", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            registerReceiver();
            initializeTitleBar();
            initializePerson(_personID);
        }
    }

    /**
     * Runs on every pause, so a vibrate or sound change is saved even if the user leaves without
     * any explicit save.
     */
    @Override
    public void onPause() {
        super.onPause();
        doUpdateCustomVibrateSound();
    }

    /**
     * Pairs with the registerReceiver call in onCreate or onRestart, so broadcasts are not
     * delivered while the screen is stopped.
     */
    @Override
    public void onStop() {
        if (_receiver != null) {
            unregisterReceiver(_receiver);
        }
        super.onStop();
    }

    /**
     * Re-registers the receiver removed in onStop and reloads the person, so the star state and
     * details reflect any change made while the screen was hidden.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        registerReceiver();
        initializePerson(_personID);
    }

    /**
     * The new-contact branch shows its success toast whatever resultCode is. The search branch
     * saves into the picked contact only on RESULT_OK, using the contact URI returned in data.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case RcEnum.ACTIVITY_RESULT_SAVE_NEW_CONTACT: {
                Toast.makeText(_context, getResources().getString(R.string.contact_saveNewContact_Success), Toast.LENGTH_SHORT).show();
                break;
            }
            case RcEnum.ACTIVITY_RESULT_SEARCH_CONTACT: {
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getData();
                    SaveContactHelper.SaveExistingContact(ShowIndividual_Activity.this,_person,uri);
                }else{
                    Toast.makeText(_context, getResources().getString(R.string.contact_saveExistingContact_Fail), Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }

    }

    /**
     * Sets the header text and inflates one image button into the right side of the title bar,
     * with wrap-content width and match-parent height.
     */
    private void initializeTitleBar() {
        TextView titleTV = (TextView) findViewById(R.id.TitleBar_HeaderTitleTV);
        titleTV.setText(this.getResources().getString(R.string.Title_ShowIndividual_Activity));

        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout titleBarRightLayout = (LinearLayout) findViewById(R.id.title_bar_right_layout);

        LayoutInflater mInflater = LayoutInflater.from(this);
        _titleRightImageBtn = (ImageButton) mInflater.inflate(R.layout.titlebar_imagebtn, null);
        _titleRightImageBtn.setLayoutParams(parms);

        titleBarRightLayout.addView(_titleRightImageBtn);

        setRightImageButtonOfTitleBar(_titleRightImageBtn);
    }

    /**
     * The star starts in the on image; setPerson later switches it to off and enables it when the
     * person can be added.
     */
    private void setRightImageButtonOfTitleBar(ImageButton btn) {
        _titleRightImageBtn.setImageResource(R.drawable.large_star_big_on);
        _titleRightImageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addIndividualToContactList();
            }
        });
    }

    /**
     * After the insert attempt the star is disabled and shown as on, so one screen visit cannot
     * trigger a second insert from the title bar.
     */
    private void addIndividualToContactList() {
        if (_person != null) {
            addPersonIntoDB();
            _titleRightImageBtn.setEnabled(false);
            _titleRightImageBtn.setImageResource(R.drawable.large_star_big_on);
        }
    }

    /**
     * Loads in two steps. First the user record (with team), then, in that callback, the contact
     * detail task. The receiver's GET_PERSON_DETAIL case then calls setPerson. Any exception is
     * only logged.
     */
    private void initializePerson(final String personID) {
        try {
            // The star stays disabled until setPerson has the detail result and knows whether the
            // person may be added.
            _titleRightImageBtn.setEnabled(false);

            // get person from DB
            PersonObj existingPerson = _mainApplication.getContactByPersonID(personID);

            if (existingPerson == null) {
                // person no exists in DB
                _personIsInDB = false;
            } else {
                // person already exists in DB
                _personIsInDB = true;
                // Both the loaded and the "New" copies start equal, so
                // doUpdateCustomVibrateSound writes only after one of the New values changes.
                _isCustomVibrate = existingPerson.getCustomVibrate();
                _isCustomSound = existingPerson.getCustomSound();
                _isCustomVibrateNew = _isCustomVibrate;
                _isCustomSoundNew = _isCustomSound;
            }

            // This dialog is cancelled by the receiver when the GET_PERSON_DETAIL broadcast
            // arrives, whether or not it succeeded.
            makeWaitingDialog();

            // fetch user info including team details, then load the contact detail
            HashMap<String, String> urlParams = new HashMap<String, String>();
            urlParams.put("includeItems", "team");
            // The includeItems=team parameter asks for team data, which showContact reads from
            // _user.team, teamCode and teamAddress.
            new UserModel(_context).getSingle(personID, urlParams, new ProcessCallback<UserObj>() {
                @Override
                public void onProcessFinish(Boolean isSuccess, int statusCode, boolean isCached, UserObj userObj) {
                    // A success without an employee number leaves _user as it was, so on a first
                    // load such a person is shown as having no directory data.
                    if (isSuccess && userObj.employeeNo != null) {
                        //Get agent info success
                        _user = userObj;
                    }
                    // The detail task starts whether or not the user fetch succeeded, so the card
                    // still loads without directory data; it is handed the same _person that
                    // setPerson later reads.
                    new ShowContact_ConnectTask(_context, personID, _userID, ShowContact_ConnectTask.GET_PERSON_DETAIL_TASK, _person, null).execute();
                }
            });
        } catch (Exception e) {
            Log.d("Error", "ShowIndividual_Activity initializePerson()");
        }
    }

    /**
     * Runs on the UI thread from the receiver after a successful GET_PERSON_DETAIL broadcast; it
     * sets the star, merges user data and then configures every view and button.
     */
    private void setPerson() {
        if (_person == null) {
            Toast.makeText(this, "Error20", Toast.LENGTH_SHORT).show();
            _titleRightImageBtn.setImageResource(R.drawable.large_star_big_off);
            finish();
            return;
        }

        // An empty user ID after the detail task means no account was found, so the screen closes
        // instead of showing an empty card.
        if ("".equals(_person.getUserID())) {
            Toast.makeText(_context, "沒有此帳戶資料", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // The star is enabled only for someone not yet in the list who is not the viewer. For
        // example, viewing your own ID with _personIsInDB false still gives a disabled star
        // showing on.
        if (!_personIsInDB && !_personID.equals(_userID)) {
            _titleRightImageBtn.setEnabled(true);
            _titleRightImageBtn.setImageResource(R.drawable.large_star_big_off);
        } else {
            _titleRightImageBtn.setEnabled(false);
            _titleRightImageBtn.setImageResource(R.drawable.large_star_big_on);
        }

        // Merge the fetched user info into the contact
        if (_user != null && _person != null) {
            _person.mergeNewUser(_user);
        }

        // showContact runs before the button setup and may replace a null _user with an empty
        // UserObj.
        showContact();
        setMsgBtn();
        setSaveContactBtn();
        setPhoneBtn();
        setDeactivateBtn();
        setResetBtn();
    }

    /**
     * Fills the card from two sources: names, email, phones and branch code come from _person,
     * while grade, department, address, titles and photo URLs come from _user. Any exception is
     * only logged, so the later views may stay unfilled.
     */
    private void showContact() {
        try {
            TextView chinAndEngNameTV = (TextView) findViewById(R.id.Contact_ChinAndEngName_TextView);
            TextView nameTV = (TextView) findViewById(R.id.Contact_Name_TextView);
            TextView surnameTV = (TextView) findViewById(R.id.Contact_Surname_TextView);
            TextView chiNameTV = (TextView) findViewById(R.id.Contact_ChiName_TextView);
            TextView positionTV = (TextView) findViewById(R.id.Contact_Position_TextView);
            TextView emailTV = (TextView) findViewById(R.id.Contact_Email_TextView);
            TextView phoneTV = (TextView) findViewById(R.id.Contact_Phone_TextView);
            TextView teamPhoneTV = (TextView) findViewById(R.id.Contact_Team_Phone_TextView);
            TextView teamTV = (TextView) findViewById(R.id.Contact_Team_TextView);
            TextView work_department_chi_TextView = (TextView) findViewById(R.id.Contact_department_chi_TextView);
            TextView work_department_eng_TextView = (TextView) findViewById(R.id.Contact_department_eng_TextView);
            TextView work_address_chi_TextView = (TextView) findViewById(R.id.Contact_Address_TextView);
            TableRow work_address_Row = (TableRow) findViewById(R.id.Contact_Address_Row);
            TableRow work_department_chi_Row = (TableRow) findViewById(R.id.Contact_department_chi_Row);
            TableRow work_department_eng_Row = (TableRow) findViewById(R.id.Contact_department_eng_Row);
            TableRow work_phone_Row = (TableRow) findViewById(R.id.Contact_Team_Phone_Row);

            // Someone outside the staff directory has no user data: no grade, titles or photo urls.
            if (_user == null) _user = new UserObj();
            // A missing grade counts as 0, so a person without directory data always falls into
            // the hidden-rows branch.
            long gradeClass = _user.gradeClass != null ? _user.gradeClass : 0;
            // The bound is inclusive: a grade of exactly 150 shows the address, department and
            // team phone rows, and 149 hides them.
            if (gradeClass >= 150) {
                //Show department row
                work_address_Row.setVisibility(View.VISIBLE);
                work_department_chi_Row.setVisibility(View.VISIBLE);
                work_department_eng_Row.setVisibility(View.VISIBLE);
                work_phone_Row.setVisibility(View.VISIBLE);

                // department - chi
                String department_chi = "";
                // Region and team code are joined with no separator; a region "A" and team code
                // "B1" display as "AB1", and either part may be absent.
                if (_user.businessRegion != null && !_user.businessRegion.isEmpty()) {
                    department_chi += _user.businessRegion;
                }
                if (_user.teamCode != null && !_user.teamCode.isEmpty()) {
                    department_chi += _user.teamCode;
                }
                work_department_chi_TextView.setText(department_chi);

                // department - eng
                if (_user.team != null && !_user.team.isEmpty()) {
                    // Only a String value under englishName is shown; any other type, or a missing
                    // key, leaves the English department text unchanged.
                    Object team_englishName = _user.team.get("englishName");
                    if (team_englishName instanceof String) {
                        String department_eng = (String) team_englishName;
                        work_department_eng_TextView.setText(department_eng);
                    }
                }

                // work address
                String work_address_chi = _user.teamAddress;
                if (_user.teamAddress != null && !_user.teamAddress.isEmpty()) {
                    work_address_chi_TextView.setText(work_address_chi);
                }

                // team phone
                teamPhoneTV.setText(_person.getTeamPhone());

            } else {
                //Hide department rows for grade class below 150
                work_department_chi_Row.setVisibility(View.GONE);
                work_department_eng_Row.setVisibility(View.GONE);
                work_address_Row.setVisibility(View.GONE);
                work_phone_Row.setVisibility(View.GONE);
            }
            ImageView photo_imageView = (ImageView) findViewById(R.id.contact_photo);

            // The three parts are always joined with single spaces, so empty parts leave extra
            // spaces rather than being skipped.
            chinAndEngNameTV.setText(_person.getName() + " " + _person.getLastName() + " " + _person.getChinName());

            nameTV.setText(_person.getName());
            surnameTV.setText(_person.getLastName());

            // English and Chinese titles are joined with ", " only when both exist. For example,
            // "Manager" and a Chinese title give "Manager, <Chinese title>", while only a Chinese
            // title gives just that title.
            String appendedString = "";
            if (_user.englishTitle != null && !_user.englishTitle.isEmpty()) {
                appendedString += _user.englishTitle;
            }
            if (_user.chineseTitle != null && !_user.chineseTitle.isEmpty()) {
                if (!appendedString.isEmpty()) {
                    appendedString += ", ";
                }
                appendedString += _user.chineseTitle;
            }
            positionTV.setText(appendedString);
            emailTV.setText(_person.getEmail());
            phoneTV.setText(_person.getPhone());

            chiNameTV.setText(_person.getChinName());
            teamTV.setText(_person.getRcBranchCode());
            // The image view is tagged with the person's user ID.
            photo_imageView.setTag(_person.getUserID());
            // Photos are requested only for registered persons, starting from the first URL
            // candidate (index 0).
            if (_person.getIsRegistered())
                setAgentIcon(photo_imageView, _user, 0);
        } catch (Exception e) {
            Log.d("Error", "ShowIndividual_Activity showContact()");
        }
    }

    /**
     * Messaging is allowed only for a registered person who is an individual (or whose type allows
     * reading) and who is not the viewer. The method is called again from addPersonIntoDB after
     * the person is inserted.
     */
    private void setMsgBtn() {
        try {
            Button _messageBtn = (Button) findViewById(R.id.contact_msgBtn);
            if (_person.getIsRegistered() && (_person.getType() == PersonTypeEnum.TYPE_INDIVIDUAL || _person.getIsUserAllowRead()) && !_person.getUserID().equals(_userID)) {
                _messageBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // add the person to the contact list automatically
                        if (!_personIsInDB) {
                            // Opening a conversation with someone not yet in the list adds them
                            // first, and updates the star the same way the title-bar button does.
                            addPersonIntoDB();
                            _titleRightImageBtn.setEnabled(false);
                            _titleRightImageBtn.setImageResource(R.drawable.large_star_big_on);
                        }

                        openConversationPage(_person);
                    }
                });
                _messageBtn.setEnabled(true);
            } else {
                _messageBtn.setEnabled(false);
            }
        } catch (Exception e) {
            Log.d("Error", "ShowIndividual_Activity setMsgBtn()");
        }
    }

    /**
     * An empty phone string disables the button. Otherwise Intent.ACTION_DIAL opens the dialer
     * with the number filled in, and the user still has to place the call.
     */
    private void setPhoneBtn() {
        try {
            Button _phoneBtn = (Button) findViewById(R.id.contact_phoneBtn);
            if (!"".equals(_person.getPhone())) {
                _phoneBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri
                                .parse("tel:" + _person.getPhone()));
                        startActivity(intent);
                    }
                });
                _phoneBtn.setEnabled(true);
            } else {
                _phoneBtn.setEnabled(false);
            }
        } catch (Exception e) {
            Log.d("Error", "ShowIndividual_Activity setPhoneBtn()");
        }
    }

    /**
     * Both buttons are always enabled. The "existing contact" button opens a picker, and its
     * result comes back through onActivityResult under ACTION_RESULT_SEARCH_CONTACT.
     */
    private void setSaveContactBtn() {
        try {
            Button _saveNewContactBtn = (Button) findViewById(R.id.contact_saveNewContactBtn);
            Button _saveExistingContactBtn = (Button) findViewById(R.id.contact_saveExistingContactBtn);

            _saveNewContactBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SaveContactHelper.SaveNewContact(ShowIndividual_Activity.this,_person);
                }
            });

            _saveExistingContactBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SaveContactHelper.SearchContact(ShowIndividual_Activity.this);
                }
            });

            _saveNewContactBtn.setEnabled(true);
            _saveExistingContactBtn.setEnabled(true);

        } catch (Exception e) {
            Log.d("Error", "ShowIndividual_Activity setPhoneBtn()");
        }
    }

    /**
     * Deactivation is offered only for a blockable person. Otherwise the button is removed from
     * the layout (GONE), and the click only asks for confirmation in a dialog first.
     */
    private void setDeactivateBtn() {
        try {
            Button _deactivateBtn = (Button) findViewById(R.id.contact_deactivateBtn);

            if (_person.getIsBlockable()) {
                _deactivateBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String title = getResources().getString(R.string.contact_deactivate_Dialog_Title);
                        String msg = getResources().getString(R.string.contact_deactivate_Dialog_Msg);
                        getDeactivateDialog(title, msg).show();
                    }
                });
                _deactivateBtn.setEnabled(true);
                _deactivateBtn.setVisibility(View.VISIBLE);
            } else {
                _deactivateBtn.setEnabled(false);
                _deactivateBtn.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.d("Error", "ShowIndividual_Activity setDeactivateBtn()");
        }
    }

    /**
     * Called after a successful deactivate or reset; it keeps the button's space in the layout
     * (INVISIBLE).
     */
    private void hideDeactivateBtn() {
        Button _deactivateBtn = (Button) findViewById(R.id.contact_deactivateBtn);
        _deactivateBtn.setEnabled(false);
        _deactivateBtn.setVisibility(View.INVISIBLE);
    }

    /**
     * Same rule as setDeactivateBtn, but a non-blockable person's reset button keeps its layout
     * space (INVISIBLE) rather than being removed.
     */
    private void setResetBtn() {
        try {
            Button _resetBtn = (Button) findViewById(R.id.contact_resetBtn);

            if (_person.getIsBlockable()) {
                _resetBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String title = getResources().getString(R.string.contact_reset_Dialog_Title);
                        String msg = getResources().getString(R.string.contact_reset_Dialog_Msg);
                        getResetDialog(title, msg).show();
                    }
                });
                _resetBtn.setEnabled(true);
                _resetBtn.setVisibility(View.VISIBLE);
            } else {
                _resetBtn.setEnabled(false);
                _resetBtn.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            Log.d("Error", "ShowIndividual_Activity setRestBtn()");
        }
    }

    /**
     * Called only after a successful reset; here the button is removed from the layout (GONE).
     */
    private void hideResetBtn() {
        Button _resetBtn = (Button) findViewById(R.id.contact_resetBtn);
        _resetBtn.setEnabled(false);
        _resetBtn.setVisibility(View.GONE);
    }

    /**
     * Cancelling first keeps a single tracked dialog when loads or actions overlap. The dialog is
     * cancelable, so the user can dismiss it with back before a broadcast arrives.
     */
    private void makeWaitingDialog() {
        cancelWaitingDialog();

        _progressDialog = ProgressDialog.show(this, "",
                this.getResources().getString(R.string.ProgressDialogStatement), true);

        _progressDialog.setCancelable(true);
        _progressDialog.show();
    }

    /**
     * Safe to call when no dialog was ever created or it is already closed.
     */
    private void cancelWaitingDialog() {
        if (_progressDialog != null) {
            if (_progressDialog.isShowing())
                _progressDialog.cancel();
        }
    }

    /**
     * Confirming shows the waiting dialog and starts the deactivate task. Its result returns as a
     * GET_PERSON_DEACTIVATE_USER broadcast, which shows a toast, updates the DB and closes the
     * dialog. The negative button only dismisses.
     */
    private AlertDialog getDeactivateDialog(String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(msg);

        builder.setPositiveButton("確定", new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

                makeWaitingDialog();
                new DeactivateUser_ConnectTask(_userID, _personID, _context).execute();

            }
        });

        builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        return builder.create();
    }

    /**
     * Same flow as the deactivate dialog, but with the reset task, whose result comes back as a
     * GET_PERSON_RESET_USER broadcast.
     */
    private AlertDialog getResetDialog(String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(msg);

        builder.setPositiveButton("確定", new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

                makeWaitingDialog();
                new ResetUser_ConnectTask(_userID, _personID, _context).execute();

            }
        });

        builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        return builder.create();
    }

    /**
     * On a successful insert, an ADD_PERSON_INTO_DB broadcast marked OK notifies other receivers,
     * the in-DB flag is set, and the message button is recomputed. A failed insert changes nothing
     * here.
     */
    private void addPersonIntoDB() {
        try {
            boolean isSucess = _mainApplication.insertContactPerson(_person);

            if (isSucess) {
                Intent i = new Intent();
                i.setAction(RccBroadcastReceiver.BroadCastType.ADD_PERSON_INTO_DB.getAction());
                i.putExtra(RcEnum.INTENT_EXTRA_RESULT_IS_OK, true);
                this.sendBroadcast(i);
                _personIsInDB = true;
                setMsgBtn();
            }
        } catch (Exception e) {
            Log.d("Error", "ShowIndividual_Activity addPersonIntoDB()");
        }
    }

    /**
     * Loads the photo through StaffImage_Downloader, passing whether the person is in the local
     * list.
     */
    private void showPhoto(ImageView imageView, String userID) {
        new StaffImage_Downloader(_context, userID, imageView, null, _personIsInDB).execute();
    }

    // Try each image url in turn, falling back to the next on failure
    private void setAgentIcon(ImageView photoImageView, UserObj data, int currentIndex) {
        // There are three candidates, indexes 0 to 2. After index 2 fails, the call with 3 logs
        // and stops, leaving the error image shown.
        if (currentIndex > 2) {
            Log.d("runtime", "all image url is fail to download : " + data.userId);
            return;
        }

        String url = "";

        switch (currentIndex) {
            case 0: {
                // The first and third URLs get a 100x100 size query appended; the 172 URL is used
                // as it is.
                url = data.imageUrl + "?w=100&h=100";
                break;
            }
            case 1: {
                url = data.image172Url;
                break;
            }
            case 2: {
                url = data.imageHrUrl + "?w=100&h=100";
                break;
            }
        }
        // Placeholder and error images are the same icon, so the default icon stays visible while
        // the next candidate loads. Each failure calls this method again with currentIndex + 1.
        Picasso.get().load(url)
                .placeholder(R.drawable.user_icon)
                .error(R.drawable.user_icon)
                .into(photoImageView, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(Exception e) {
                        setAgentIcon(photoImageView, data, currentIndex + 1);
                    }
                });

    }

    // Open conversation page
    private void openConversationPage(PersonObj person) {
        // The display name skips the space when the last name is empty. For example, "Ann" with ""
        // gives "Ann", and "Ann" with "Lee" gives "Ann Lee". The group flag and write permission
        // also go to the conversation screen.
        Intent intent = new Intent(this, Conversation_Activity.class);
        intent.putExtra(RcEnum.INTENT_EXTRA_RECEIVER_ID, person.getUserID());
        intent.putExtra(RcEnum.INTENT_EXTRA_IS_RECEIVER_A_GROUP, person.getType() == PersonTypeEnum.TYPE_GROUP);
        intent.putExtra(RcEnum.INTENT_EXTRA_CONTACT_PERSON_NAME, person.getName() + (person.getLastName().equals("") ? "" : " " + person.getLastName()));
        intent.putExtra(RcEnum.INTENT_EXTRA_IS_ALLOW_WRITE, person.getIsUserAllowWrite());
        startActivity(intent);
    }

    /**
     * Only after the local DB marks the person unregistered is the deactivate button hidden; the
     * reset button stays.
     */
    private void setPersonDeactivate() {
        if (_contactListDBHelper.updatePersonToUnreg(_personID)) {
            hideDeactivateBtn();
        }
    }

    /**
     * Uses the same DB update as deactivation, but on success hides both the deactivate and reset
     * buttons.
     */
    private void setPersonReset() {
        if (_contactListDBHelper.updatePersonToUnreg(_personID)) {
            hideDeactivateBtn();
            hideResetBtn();
        }
    }

    /**
     * Compares the loaded and current flag pairs. If either differs, it writes the current values
     * to the DB and sends a CREATE_NEW_GROUP broadcast marked OK, so other receivers can refresh.
     */
    private void doUpdateCustomVibrateSound() {
        boolean needToUpdate = false;

        if (_isCustomVibrate != _isCustomVibrateNew)
            needToUpdate = true;
        if (_isCustomSound != _isCustomSoundNew)
            needToUpdate = true;

        if (needToUpdate) {
            _mainApplication.updatePersonCustomVibrateSound(_personID, _isCustomVibrateNew, _isCustomSoundNew);
            Intent i = new Intent();
            i.setAction(RccBroadcastReceiver.BroadCastType.CREATE_NEW_GROUP.getAction());
            i.putExtra(RcEnum.INTENT_EXTRA_RESULT_IS_OK, true);
            this.sendBroadcast(i);
        }
    }

    /**
     * The four actions here are the ones the receiver handles. GET_PERSON_FROM_AD only closes the
     * waiting dialog and shows the fail message when the result is not OK.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(RccBroadcastReceiver.BroadCastType.GET_PERSON_FROM_AD.getAction());
        filter.addAction(RccBroadcastReceiver.BroadCastType.GET_PERSON_DETAIL.getAction());
        filter.addAction(RccBroadcastReceiver.BroadCastType.GET_PERSON_DEACTIVATE_USER.getAction());
        filter.addAction(RccBroadcastReceiver.BroadCastType.GET_PERSON_RESET_USER.getAction());
        registerReceiver(_receiver, filter);
    }

    // Receiver
    private class ShowIndividual_BroadCastRceiver extends RccBroadcastReceiver {
        /**
         * super.onReceive must run first, because getBroadCastType and getIsResultOK read what it
         * parsed from the intent. The block is synchronized on the receiver so one result is
         * handled at a time.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            synchronized (this) {
                super.onReceive(context, intent);
                RccBroadcastReceiver.BroadCastType broadCastType = super.getBroadCastType();

                if (broadCastType != null) {
                    // A failed result of any recognised type shows that type's fail message;
                    // success handling differs per type.
                    if (super.getIsResultOK()) {
                        switch (broadCastType) {
                            case GET_PERSON_DETAIL:
                                setPerson();
                                break;
                            case GET_PERSON_DEACTIVATE_USER:
                                Toast.makeText(_context, broadCastType.getSuccessMsg(), Toast.LENGTH_SHORT).show();
                                setPersonDeactivate();
                                break;
                            case GET_PERSON_RESET_USER:
                                Toast.makeText(_context, broadCastType.getSuccessMsg(), Toast.LENGTH_SHORT).show();
                                setPersonReset();
                                break;
                            default:
                                break;
                        }
                    } else {
                        Toast.makeText(_context, broadCastType.getFailMsg(), Toast.LENGTH_SHORT).show();
                    }

                    // The waiting dialog is closed whether the result was OK or not, so the screen
                    // never stays blocked on failure.
                    switch (broadCastType) {
                        case GET_PERSON_DETAIL:
                        case GET_PERSON_DEACTIVATE_USER:
                        case GET_PERSON_RESET_USER:
                        case GET_PERSON_FROM_AD:
                            cancelWaitingDialog();
                            break;
                        default:
                            break;
                    }
                } else {
                    // An intent the base receiver could not map to a type only shows a toast, and
                    // the waiting dialog is left as it is.
                    Toast.makeText(_context, "Error21", Toast.LENGTH_SHORT).show();
                }
            }

        }
    }
}
