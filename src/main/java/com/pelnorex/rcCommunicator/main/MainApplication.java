/*
 * Acts as the process-wide hub of a messaging client: it keeps in-memory caches of contacts and
 * latest conversations, login state, per-user SQLite helpers, queues of received message IDs and
 * outgoing images, photo-uploader post groupings and cloud-file requests. onCreate publishes the
 * static instance, opens the database, creates the shared lists and starts the login model.
 * doAfterLogin then builds the per-user SQL helpers and fills the caches. Until it has run, the
 * helper getters return null, and the cloud and token calls do nothing or return defaults. Most
 * mutators write through a SQL helper first and then rebuild the matching cache under that cache's
 * list lock, so readers see either the old snapshot or the new one.
 */
package com.pelnorex.rcCommunicator.main;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.pelnorex.rcCommunicator.AsyncTask.CheckVersionTask;
import com.pelnorex.rcCommunicator.AsyncTask.ContactListRefresh_ConnectTask;
import com.pelnorex.rcCommunicator.AsyncTask.GetTimeDiffernenceTask;
import com.pelnorex.rcCommunicator.AsyncTask.RecvMsg_ConnectTask;
import com.pelnorex.rcCommunicator.AsyncTask.ReportReceivedMsg_ConnectTask;
import com.pelnorex.rcCommunicator.AsyncTask.SendMsg_ConnectTask;
import com.pelnorex.rcCommunicator.AsyncTask.SetGroupIsNotificationOn_ConnectTask;
import com.pelnorex.rcCommunicator.AsyncTask.UpdateGCMRegisterId_ConnectTask;
import com.pelnorex.rcCommunicator.Feeds;
import com.pelnorex.rcCommunicator.Helper.BeaconHelper;
import com.pelnorex.rcCommunicator.Helper.FileHelper;
import com.pelnorex.rcCommunicator.Helper.GooglePlayUtils;
import com.pelnorex.rcCommunicator.Helper.ImageCorrectionHelper;
import com.pelnorex.rcCommunicator.Helper.RcCloud_SavePath_Helper;
import com.pelnorex.rcCommunicator.Helper.TFIVideo_RecordHelper;
import com.pelnorex.rcCommunicator.Helper.UserInfoHelper;
import com.pelnorex.rcCommunicator.Helper.UuidGenerator;
import com.pelnorex.rcCommunicator.enums.LoginStatusEnum;
import com.pelnorex.rcCommunicator.enums.PersonTypeEnum;
import com.pelnorex.rcCommunicator.enums.RcCloudFileSortingEnum;
import com.pelnorex.rcCommunicator.enums.RcCloudRightEnum;
import com.pelnorex.rcCommunicator.gcm.ServerUtilities;
import com.pelnorex.rcCommunicator.models.LoginModel;
import com.pelnorex.rcCommunicator.models.MobileOfficeTokenModel;
import com.pelnorex.rcCommunicator.models.RcCloudModel;
import com.pelnorex.rcCommunicator.rcCloud.object.FileObject;
import com.pelnorex.rcCommunicator.rc_object.ImageInQueueInfo;
import com.pelnorex.rcCommunicator.rc_object.LastMsgObj;
import com.pelnorex.rcCommunicator.rc_object.MessageObj;
import com.pelnorex.rcCommunicator.rc_object.PersonObj;
import com.pelnorex.rcCommunicator.rc_object.TokenObj;
import com.pelnorex.rcCommunicator.sql_helper.ContactList_SqlHelper;
import com.pelnorex.rcCommunicator.sql_helper.Conversation_SqlHelper;
import com.pelnorex.rcCommunicator.sql_helper.DataBaseSqlHelper;
import com.pelnorex.rcCommunicator.sql_helper.LastMsg_SqlHelper;
import com.pelnorex.rcCommunicator.sql_helper.News_SqlHelper;
import com.pelnorex.rcPhotoUploaderLibrary.PhotoUploader;
import com.pelnorex.rcPhotoUploaderLibrary.rcObjects.ImageCategoryObject;
import com.pelnorex.rcPhotoUploaderLibrary.rcObjects.PostObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

import org.altbeacon.beacon.BeaconManager;

public class MainApplication extends MultiDexApplication {
    private static final String TAG = "MainApplication";
    /**
     * Assigned at the start of onCreate, so getInstance returns null for anything that runs before
     * the application object is created.
     */
    private static MainApplication application;

    /**
     * These static lists are created in initialize and shared by every caller. The plain getters
     * hand out these live lists, not copies, so outside changes affect the cache directly.
     */
    private static ArrayList<LastMsgObj> _lastMsgObjList;
    private static ArrayList<MessageObj> _latestMsgArrayList;
    private static ArrayList<PersonObj> _contactObjList;
    private static ArrayList<PersonObj> _contactCustomVibrateObjList;
    /**
     * Message IDs still to be acknowledged to the server. setLastReceiveMsgArray and
     * checklastReceiveMsgIsReceivedBefore push onto it, and reportReceivedMsgIDs pops from it in
     * batches.
     */
    private static Stack<String> _receivedMessageList;
    /**
     * Outgoing image messages waiting to be sent one at a time; both the queue and _isSendingImage
     * are changed only while holding this stack's lock.
     */
    private static Stack<ImageInQueueInfo> _imagePathToSendList;
    private static ArrayList<ArrayList<PostObject>> _postChildList;
    private static ArrayList<String> _postGroupList;
    private static ArrayList<ImageCategoryObject> _imageDescriptionChildList;
    private static ArrayList<String> _imageDescriptionGroupList;

    private static boolean isSupportGoogle;
    private static final boolean isSupportGaodeCoordinateSystem = true;

    /**
     * Recomputed from scratch on every updateLastMsgObjArray call. Only rows whose contact is
     * found in the contact cache count toward it.
     */
    private static int _unreadMessageCount;

    /**
     * True while an image send is in flight, so a newly queued image does not start a second send
     * in parallel.
     */
    private boolean _isSendingImage;

    private PhotoUploader _photoUploader = null;

    private MobileOfficeTokenModel _mobileOfficeTokenModel;

    private RcCloudModel _rcCloudModel;

    /**
     * Upper limit used when topping up an acknowledgement batch with stacked IDs; IDs passed in
     * directly are not capped by it.
     */
    private int reportMsgIDBatchSize = 10;

    private String _userID;
    private String _uuid;
    private boolean _isStaffUser;
    private LoginModel _loginModel;
    /**
     * Also used as the monitor object in tryToLogin.
     */
    private Boolean _isLogin = false;
    /**
     * Becomes true only if every step of initialize's try block finished without an exception.
     */
    private Boolean _isInitialize = false;

    private TokenObj _photoUploaderToken;

    private FileHelper _fileHelper;
	private TFIVideo_RecordHelper _videoRecordHelper;
    private FileHelper fileHelper;
	
    public String accessToken = null;

    private SQLiteDatabase _dataBase;
    private ContactList_SqlHelper _contactListSqlHelper = null;
    private Conversation_SqlHelper _conversationSqlHelper = null;
    private News_SqlHelper _news_DBHelper = null;
    private LastMsg_SqlHelper _lastMsgSqlHelper = null;
    private ImageCorrectionHelper _imageCorrectionHelper = null;
    
    private boolean _isHaveUnsendMsg = false;

    private ServerUtilities _gcmServiceUtilities;
    /**
     * Empty string means no open chat; read and written only under _chatingWithLock.
     */
    private String _userWhoIsChatingWith = "";
    private final Object _chatingWithLock = new Object();
    private boolean _isContactPersonNotificationOn;
    public static boolean IsConnectedToOldService;
    private String _currentStarredConversionOption = "";

    private boolean _isAllowedToSound = false;
    private boolean _isAllowedToVibrate = false;

    private MainService _boundService;

    private String _prefFileName = "PREF_RCCOMM";

    /**
     * onServiceConnected casts the binder to MainService.LocalBinder, so it only works with that
     * service's local binder; _boundService is null again after a disconnect.
     */
    private ServiceConnection _connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            _boundService = ((MainService.LocalBinder) service).getService();
            Log.e(TAG, "Service connected");
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
        	_boundService = null;
            Log.e(TAG, "Service disconnected");
        }
    };

    private boolean _isBound;

    public BeaconManager beaconManager;
    /**
     * Counts setLastReceiveMsgArray calls in the current receive run; zero means the next call
     * starts a new run and clears the previous run's messages.
     */
    private int RecvMsg_ConnectTask_counter = 0;
    /**
     * One Analytics tracker per TrackerName key, filled lazily by getTracker.
     */
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    public static MainApplication getInstance() {
        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate()");
        //初始化
        application = this;
        initialize();
        //初始化登录模块
        initializeLoginModel();
		//初始化T&F SDK
        setupTFISDK();

        // The Play-services check result is cached here; setSupportGoogle can later switch it off
        // but can never turn it on for a device without Play services.
        isSupportGoogle = GooglePlayUtils.isSupportGooglePlay();

        // A cloud save path is written only when none is stored yet, so a path chosen earlier is
        // kept across launches.
        if (!RcCloud_SavePath_Helper.checkHaveSavePath(this))
            RcCloud_SavePath_Helper.setSavePath(this);

        _fileHelper = new FileHelper(this);

        setupBeacon();
    }

    private void setupBeacon() {
        beaconManager = BeaconHelper.newBeaconManager(this);
    }

    public FileHelper get_fileHelper() {
        return _fileHelper;
    }

    private void setupTFISDK() {
        _videoRecordHelper = new TFIVideo_RecordHelper(this);
    }

    public static boolean isApplyGoogleLocation() {
        return isSupportGoogle;
    }

    /**
     * The flag is the AND of the caller's choice and device support; for example, passing true on
     * a device without Play services still stores false.
     */
    public static void setSupportGoogle(boolean isGoogleService) {
        isSupportGoogle = isGoogleService && GooglePlayUtils.isSupportGooglePlay();
    }

    public FileHelper getFileHelper() {
        return _fileHelper;
    }

    /**
     * If any step throws, the database is closed and _isInitialize stays false. The shared lists
     * created after the failing step stay null, so later calls that use them will fail.
     */
    private void initialize() {
        try {
            _imageCorrectionHelper = ImageCorrectionHelper.getInstance(this);
            _dataBase = new DataBaseSqlHelper(this).getDataBase();
            removeStaffCachePhoto();
            RccBroadcastReceiver.initialize(this);
            _lastMsgObjList = new ArrayList<LastMsgObj>();
            _latestMsgArrayList = new ArrayList<MessageObj>();
            _contactObjList = new ArrayList<PersonObj>();
            _contactCustomVibrateObjList = new ArrayList<PersonObj>();
            _receivedMessageList = new Stack<String>();
            _imagePathToSendList = new Stack<ImageInQueueInfo>();
            _postChildList = new ArrayList<ArrayList<PostObject>>();
            _postGroupList = new ArrayList<String>();
            _imageDescriptionGroupList = new ArrayList<String>();
            _imageDescriptionChildList = new ArrayList<ImageCategoryObject>();
            initializeSettingPreference();
            _isInitialize = true;
        } catch (Exception e) {
            if(_dataBase != null) {
            	_dataBase.close();
            	Log.e(TAG, "initialize ERROR: " + e.getMessage());
            }
        }
    }
    
	@Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }
	
    /**
     * Cleans up in order: cached staff photos, cloud temp files and model receivers first, then
     * the database is closed, then the image helper is cleared with any exception ignored.
     */
    @Override
	public void onTerminate() {
        removeStaffCachePhoto();
        removeTempFiles();
        unregisterModelReceiver();
        
        if (_dataBase != null && _dataBase.isOpen()) {
            _dataBase.close();
        }
        try {
            if(_imageCorrectionHelper != null)
                _imageCorrectionHelper.clear();
        } catch (Exception e) {
        }
		super.onTerminate();
	}

    public void initializeByMainStartServcieReceiver() {
        Log.d(TAG, "initializeByMainStartServcieReceiver()");
        tryToLogin();
    }

    /**
     * Registers the login model's receiver and takes the stored user ID that the model's
     * initialize returns, which may be used before any login happens.
     */
    private void initializeLoginModel() {
        _loginModel = new LoginModel(this);
        _loginModel.registerReceiver();
        _userID = _loginModel.initialize();
    }

    /**
     * A missing login model is only recreated here; no login is attempted in that same call.
     * Otherwise, when the app is not yet logged in but the model already reports LoggedIn, the
     * stored username and a cached or newly generated UUID are passed to doAfterLogin.
     */
    public void tryToLogin() {
        synchronized (_isLogin) {
            Log.d(TAG, "MainApplication tryToLogin loginModel " + (_loginModel == null));
            if (_loginModel == null)
                initializeLoginModel();
            else if(!_isLogin && _loginModel.getCurrentLoginStatus().equals(LoginStatusEnum.LoggedIn)) {
                String userName = UserInfoHelper.getEncryptedStoredUserInfo(this).username;
                if(_uuid == null) _uuid = new UuidGenerator().getStringUUID(this);
                doAfterLogin(userName, _uuid, UserInfoHelper.isStaffUser(userName));
            }
        }
    }

	/**
	 * Runs the post-login setup only for a non-null user who is either not logged in yet or
	 * differs from the current _userID; repeated calls for the same logged-in user do nothing.
	 */
	public void doAfterLogin(String userID, String uuid, boolean isStaffUser) {
        synchronized (this) {
            if (userID != null && (!_isLogin || !_userID.equals(userID))) {
                Log.d(TAG, "doAfterLogin()");

                // The ID is stored in lower case, so the per-user SQL helpers below are created
                // with the lower-case form.
                _userID = userID.toLowerCase();
                _uuid = uuid;
                _isStaffUser = isStaffUser;
                // The helpers must exist before the cache rebuilds below, which read from them.
                // The last-message helper also needs the contact helper, which
                // setContactListDBHelperInLastMsgHelper links in.
                _contactListSqlHelper = new ContactList_SqlHelper(this, _dataBase, _userID);
                _conversationSqlHelper = new Conversation_SqlHelper(this, _userID, _dataBase);
                _news_DBHelper = new News_SqlHelper(this, _dataBase);
                _lastMsgSqlHelper = new LastMsg_SqlHelper(this, _userID, _dataBase);
                setContactListDBHelperInLastMsgHelper();

                new GetTimeDiffernenceTask(this).execute();
                new CheckVersionTask(_userID, this).execute();
                // Contacts are loaded before last messages, because updateLastMsgObjArray looks up
                // each row's contact in the contact cache.
                updateContactObjArray();
                updateLastMsgObjArray();
                initializeGCMServerUtilities();
                _isLogin = true;
                // Receivers of the models from an earlier login are unregistered before new models
                // replace them, so the old receivers are not left registered.
                if (_mobileOfficeTokenModel != null)
                    _mobileOfficeTokenModel.unregisterReceiver();
                if (_rcCloudModel != null)
                    _rcCloudModel.unregisterReceiver();
                initializeModels();
                registerModelReceiver();
            }
        }
	}

	/**
	 * Reports LoggedOut when no login model exists.
	 */
	public LoginStatusEnum getLoginStatus() {
        if (_loginModel != null)
            return _loginModel.getCurrentLoginStatus();
        else
            return LoginStatusEnum.LoggedOut;
    }

    public void tryloginFromActivationPage(String userName, String password) {
        if (_loginModel != null)
            _loginModel.login(userName, password, true);
    }

	public void login(String userName, String password) {
        if (_loginModel != null) {
            _loginModel.login(userName, password);
        }
	}

	public void register(String staffUserName, String password) {
        if (_loginModel != null) {
            _loginModel.register(staffUserName, password);
        }
	}

    public void register(String firstName, String lastName, String phoneNumber, String password, String email) {
        if (_loginModel != null) {
            _loginModel.register(firstName, lastName, phoneNumber, password, email);
        }
    }
	
	public void activate(String activationCode, String userName) {
        if (_loginModel != null) {
            _loginModel.activate(activationCode, userName);
        }
	}
	
	/**
	 * Stopping before starting restarts the service even when it is already running. The readiness
	 * flag is only logged here.
	 */
	public void startMainService(boolean isGCMServiceReady) {
        Log.d(TAG, "startService isGCMServiceReady: " + isGCMServiceReady);

        try {
            Intent i = new Intent(this, MainService.class);
            this.stopService(i);
            this.startService(i);
        } catch (Exception e) {
            Log.d(TAG, "startService exception : " + e.getMessage());
        }
	}

	public void stopMainService() {
        Intent i = new Intent(this, MainService.class);
        this.stopService(i);
	}

	private void initializeGCMServerUtilities() {
        _gcmServiceUtilities = new ServerUtilities(this);
	}
	
	/**
	 * A null, empty or whitespace-only ID counts as not ready and is not reported to the server,
	 * but the main service is restarted in both cases.
	 */
	public void updateGCMRegisterID(String registerID) {
        boolean isGCMServiceReady = registerID != null &&  registerID.trim().length() >0;
        if (isGCMServiceReady) {
            Log.d("gcm", "gcm registerId: " + registerID);

            reportGCMRegisterIDtoServer(registerID);
        }

        startMainService(isGCMServiceReady);
	}

    private void reportGCMRegisterIDtoServer(String registerID) {
        new UpdateGCMRegisterId_ConnectTask(this._userID, registerID, this).execute();
    }

	private void initializeModels() {
        _mobileOfficeTokenModel = new MobileOfficeTokenModel(this);
        _rcCloudModel = new RcCloudModel(this);
	}

	private void registerModelReceiver() {
        if (_mobileOfficeTokenModel != null)
            _mobileOfficeTokenModel.registerReceiver();
        if (_rcCloudModel != null)
            _rcCloudModel.registerReceiver();
	}

	/**
	 * Unlike the pair in doAfterLogin, this also unregisters the login model, and it is called
	 * only from onTerminate.
	 */
	private void unregisterModelReceiver() {
        if (_mobileOfficeTokenModel != null)
            _mobileOfficeTokenModel.unregisterReceiver();
        if (_rcCloudModel != null)
            _rcCloudModel.unregisterReceiver();
        if (_loginModel != null)
            _loginModel.unregisterReceiver();
	}

	private void setContactListDBHelperInLastMsgHelper() {
        _lastMsgSqlHelper.setContactListDBHelper(_contactListSqlHelper);
	}

	public News_SqlHelper getNewsDBHelper() {
		return _news_DBHelper;
	}

	public ContactList_SqlHelper getContactListDBHelper() {
		return _contactListSqlHelper;
	}

	public LastMsg_SqlHelper getLastMsgDBHelper() {
		return _lastMsgSqlHelper;
	}

	public Conversation_SqlHelper getConversationDBHelper() {
		return _conversationSqlHelper;
	}

	/**
	 * Returns the live cache list itself; callers iterating it should lock on it the same way the
	 * methods here do.
	 */
	public ArrayList<LastMsgObj> getLastMsgObjArray() {
		return _lastMsgObjList;
	}
	
	/**
	 * Returns the first startingIndex rows as a new list, or the whole live list once
	 * startingIndex reaches the size. For 30 rows, 20 gives rows 0 to 19 and 30 or more gives the
	 * cache itself. Reads without the list lock.
	 */
	public ArrayList<LastMsgObj> getLastMsgObjArray(int startingIndex) {
		if(startingIndex >= _lastMsgObjList.size())
			return _lastMsgObjList;
		
		ArrayList<LastMsgObj> partialOfLastMsgObjList = new ArrayList<LastMsgObj>();
		
		for(int i=0; i<startingIndex; i++)
			partialOfLastMsgObjList.add(_lastMsgObjList.get(i));
		
		return partialOfLastMsgObjList;
	}
	
	/**
	 * Pairs with the method above: true while fromIndex is below the number of cached rows.
	 */
	public boolean hasMoreLastMsg(int fromIndex) {
		return fromIndex < _lastMsgObjList.size();
	}

	/**
	 * Adds up the unread counts of every row except the given user's. For rows A=2, B=3, C=0 and
	 * currentActivityUserID B, the result is 2. Unlike _unreadMessageCount, rows without a known
	 * contact are counted too.
	 */
	public int getLastMsgNoOfUnread(String currentActivityUserID) {
        int numOfUnreadMsg = 0;
        synchronized (_lastMsgObjList) {
            for (LastMsgObj obj : _lastMsgObjList) {
                int temp = obj.getNoOfUnreadMsg();
                if (temp > 0 && !obj.getUserID().equals(currentActivityUserID)) {
                    numOfUnreadMsg += temp;
                }
            }
        }
        return numOfUnreadMsg;
	}

	/**
	 * Linear search by user ID under the list lock; null when no row matches.
	 */
	public LastMsgObj getLastMsgByContactPersonID(String userID) {
        synchronized (_lastMsgObjList) {
            for (LastMsgObj obj : _lastMsgObjList) {
                if (obj.getUserID().equals(userID)) {
                    return obj;
                }
            }
        }

        return null;
	}

	public int getLastMsgNoOfUnreadByPersonID(String userID) {
        LastMsgObj obj = getLastMsgByContactPersonID(userID);
        if (obj != null) {
            return obj.getNoOfUnreadMsg();
        } else {
            return 0;
        }
	}

	/**
	 * Returns the total cached by the last updateLastMsgObjArray rebuild, not a fresh count.
	 */
	public int getLastMsgNoOfUnread() {
        return _unreadMessageCount;
	}

	/**
	 * Writes the row, then rebuilds the whole last-message cache so the change shows up in the
	 * list and the unread total.
	 */
	public void insertLastMessageIntoDB(MessageObj messageObj) {
        _lastMsgSqlHelper.insertLastMessageIntoDB(messageObj);
        updateLastMsgObjArray();
	}

	/**
	 * Changes only the database; the cache keeps the old value until something calls
	 * updateLastMsgObjArray.
	 */
	public void updateLastMsg(MessageObj conversion_msgObj, int newStatus, String oldMsgID) {
        _lastMsgSqlHelper.updateLastMsg(conversion_msgObj, newStatus, oldMsgID);
	}

	public void updateLastMsgDraftMsg(String personID, String msg) {
        _lastMsgSqlHelper.updateDraftMsg(personID, msg);
        updateLastMsgObjArray();
	}

	public void updateAllLastMsgWithStatusSendingToNotSent() {
        _lastMsgSqlHelper.updateAllLastMsgWithStatusSendingToNotSent();
        updateLastMsgObjArray();
	}

	/**
	 * Database-only update with no cache rebuild, so loops can call it many times and rebuild once
	 * at the end.
	 */
	public void updateLastMsgUnreadMsgCount(String personID, int count) {
        _lastMsgSqlHelper.updateLastMsgUnreadMsgCount(personID, count);
	}

	public void updateLastMsgUnreadMsgCountToZero(String personID) {
        updateLastMsgUnreadMsgCount(personID, 0);
        updateLastMsgObjArray();
	}

	public void updateLastMsgUnreadMsgCountToZero() {
        _lastMsgSqlHelper.updateLastMsgUnreadMsgCountToZero();
        updateLastMsgObjArray();
	}

	public void deleteLastMsgByPersonID(String personID) {
        _lastMsgSqlHelper.deleteLastMsgByPersonID(personID);
        updateLastMsgObjArray();
	}

	/**
	 * Rebuilds the cache from the database and adds contact data to each row. For rows A with 2
	 * unread and a known contact and B with 3 unread and no contact, the total becomes 2, and B is
	 * marked neither writable nor copyable.
	 */
	public void updateLastMsgObjArray() {
        // The clear and the count reset happen under the lock.
        synchronized (_lastMsgObjList) {
            _lastMsgObjList.clear();
            _unreadMessageCount = 0;
            _lastMsgObjList.addAll(_lastMsgSqlHelper
                    .getArrayListForAllLastMsg());
            for (LastMsgObj obj : _lastMsgObjList) {
                PersonObj person = getContactByPersonID(obj.getUserID());
                if (person != null) {
                    _unreadMessageCount += obj.getNoOfUnreadMsg();
                    obj.setIsUserAllowWrite(person.getIsUserAllowWrite());
                    obj.setIsUserAllowCopy(person.getIsUserAllowCopy());
                    obj.setPersonChinName(person.getChinName());
                    obj.setPersonName(person.getName());
                    obj.setPersonLastName(person.getLastName());
                } else {
                    obj.setIsUserAllowWrite(false);
                    obj.setIsUserAllowCopy(false);
                }
            }
        }
	}

	/**
	 * Each row's unread count is recomputed from the conversation table and written back. The
	 * cache is rebuilt once after the loop, because rebuilding clears the list being iterated and
	 * would make the for-each loop fail.
	 */
	public void updateUnreadCountForEachLastMsgObj() {
        synchronized (_lastMsgObjList) {
            for (LastMsgObj obj : _lastMsgObjList) {
                String personID = obj.getUserID();
                int unreadMsgCount = _conversationSqlHelper
                        .getUnreadMsgCount(personID);
                updateLastMsgUnreadMsgCount(personID, unreadMsgCount);
            }
            updateLastMsgObjArray();
        }
	}

	/**
	 * Set to the chat partner while a conversation is open. setIsContactPersonNotificationOn reads
	 * it to decide which contact's setting to copy.
	 */
	public void setUserWhoIsChatingWith(String userID) {
        // A dedicated lock object is used, because the setter replaces the string object.
        synchronized (_chatingWithLock) {
            _userWhoIsChatingWith = userID;
        }
	}

	public String getUserWhoIsChatingWith() {
        synchronized (_chatingWithLock) {
            return _userWhoIsChatingWith;
        }
	}
	
	/**
	 * When the flag is true and a chat partner is set, the partner's notification setting is
	 * copied. A partner not in the contact cache leaves the setting off.
	 */
	public void setIsContactPersonNotificationOn(boolean isContactPersonAGroup){
        synchronized (_chatingWithLock){
            if(isContactPersonAGroup == true && _userWhoIsChatingWith != null && !_userWhoIsChatingWith.equals("")){
                PersonObj obj = getContactByPersonID(_userWhoIsChatingWith);
                _isContactPersonNotificationOn = obj != null && obj.getIsNotificationOn();
            }
            else {
                _isContactPersonNotificationOn = false;
            }
        }
	}

	public boolean getIsContactPersonNotificationOn (){
        synchronized (_chatingWithLock){
            return _isContactPersonNotificationOn;
        }
	}

	/**
	 * Locks on the current string object; the lock object itself changes with each assignment.
	 */
	public void setCurrentStarredConversionOption (String id){
        synchronized (_currentStarredConversionOption){
            _currentStarredConversionOption = id;
        }
	}

	public String getCurrentStarredConversionOption (){
        synchronized (_currentStarredConversionOption){
            return _currentStarredConversionOption;
        }
	}
	
	/**
	 * The first call of a run clears the previous run's messages. Every call appends its messages
	 * and pushes their IDs for acknowledgement. A non-empty batch starts another
	 * RecvMsg_ConnectTask, and an empty batch ends the run by resetting the counter. Example:
	 * calls with 5, then 3, then 0 messages leave 8 messages cached and the counter back at 0.
	 */
	public void setLastReceiveMsgArray(String groupID, ArrayList<MessageObj> list, ArrayList<String> senderIDList) {
        synchronized (_latestMsgArrayList) {
            if(RecvMsg_ConnectTask_counter == 0) {
                _latestMsgArrayList.clear();
            }
            RecvMsg_ConnectTask_counter++;
            //save information of received messages
            for (MessageObj obj : list) {
                _latestMsgArrayList.add(obj);
                _receivedMessageList.push(obj.getMsgID());
            }
            Log.d("lastMsgArrayList = ", String.valueOf(list.size()));

            if(list.size() > 0) {
                RecvMsg_ConnectTask task = new RecvMsg_ConnectTask(this, this,
                        this._userID, _uuid, groupID, _conversationSqlHelper, senderIDList);
                task.execute();
            } else {
                RecvMsg_ConnectTask_counter = 0;
                Log.d("Main Application", "Receive batch message end");
            }
        }
	}
	
	/**
	 * Does nothing while connected to the old service. All IDs passed in are sent, and stacked IDs
	 * are added only until the batch reaches reportMsgIDBatchSize. With 4 passed IDs and 9
	 * stacked, 6 are popped and 3 stay. With 12 passed, none are popped and 12 are sent. Pops come
	 * from the top of the stack, so the most recently pushed IDs go first.
	 */
	public void reportReceivedMsgIDs(ArrayList<String> messageIDs_Successful) {
        if (IsConnectedToOldService) {
            return;
        }

        ArrayList<String> messageIDs = new ArrayList<String>();

        if (messageIDs_Successful != null) {
            //add message IDs received successfully
            messageIDs.addAll(messageIDs_Successful);
        }

        if(_receivedMessageList.size() == 0) {
            //there is no message ID streamed before;
        } else {
            //add message IDs received before but need to be synced to server
            while (_receivedMessageList.isEmpty() == false && messageIDs.size() < this.reportMsgIDBatchSize) {
                messageIDs.add(_receivedMessageList.pop());
            }
        }

        if(messageIDs.size() > 0) {
            ReportReceivedMsg_ConnectTask task = new ReportReceivedMsg_ConnectTask(this, messageIDs);
            task.execute();
        }
	}

    /**
     * Clears without taking the list lock that the other methods of this list use.
     */
    public void clearLatestMsgArrayList() {
        _latestMsgArrayList.clear();
    }
	
	/**
	 * Returns clones, so setting the display name does not change the cached messages. A group
	 * sender becomes name + lastName + ", " + senderID + chinName. A known individual becomes
	 * name, lastName and description joined by ", ", which drops the sender ID. An unknown sender
	 * keeps the raw sender ID.
	 */
	public ArrayList<MessageObj> getLastReceiveMsgArray() {
        ArrayList<MessageObj> returnMsgdArray = new ArrayList<MessageObj>();
        synchronized (_latestMsgArrayList) {
            for (MessageObj facade : _latestMsgArrayList) {
                MessageObj msg = facade.clone();
                String SenderName = msg.getSenderID();
                PersonObj person = this.getContactByPersonID(SenderName);
                if (person != null) {
                    SenderName = SenderName
                            + person
                            .getChinName();
                    if (person.getType() == PersonTypeEnum.TYPE_GROUP)
                        SenderName = person.getName()
                                + person.getLastName() + ", "
                                + SenderName;
                    else
                        SenderName = person.getName() + ", "
                                + person.getLastName() + ", "
                                + person.getDescription();
                }
                msg.setSenderName(SenderName);
                returnMsgdArray.add(msg);
            }
        }
        return returnMsgdArray;
	}

    /**
     * Unlike the method above, this returns the cached objects themselves, filtered to the given
     * sender and to messages still received but unread.
     */
    public ArrayList<MessageObj> getLastReceiveMsgArray(String senderID) {
        ArrayList<MessageObj> messageArray = new ArrayList<MessageObj>();
        synchronized (_latestMsgArrayList) {
            for (MessageObj msg : _latestMsgArrayList) {
                if(msg.getSenderID().equals(senderID) && msg.getStatus() == MessageObj.STATUS_RECEIVED_NOT_READ)
                    messageArray.add(msg);
            }
        }
        return messageArray;
    }

    public ArrayList<MessageObj> getLastReceiveImportantMsgArray() {
        ArrayList<MessageObj> messageArray = new ArrayList<MessageObj>();
        synchronized (_latestMsgArrayList) {
            for (MessageObj msg : _latestMsgArrayList) {
                if(msg.getIsImportant() && msg.getStatus() == MessageObj.STATUS_RECEIVED_NOT_READ)
                    messageArray.add(msg);
            }
        }
        return messageArray;
    }

	/**
	 * Detects duplicate deliveries by checking the in-memory batch first and then the conversation
	 * table. A duplicate's ID is pushed again unless it is already stacked, so the server is still
	 * acknowledged even when the message is not stored twice.
	 */
	public boolean checklastReceiveMsgIsReceivedBefore(String messageIDString) {
        synchronized (_latestMsgArrayList) {
            for (MessageObj msg : _latestMsgArrayList) {
                if (msg.getMsgID().equals(messageIDString)) {
                    if (!_receivedMessageList.contains(messageIDString))
                        _receivedMessageList.push(messageIDString);
                    return true;
                }
            }
        }

        boolean isReceivedBefore = _conversationSqlHelper
                .checkIsReceivedBefore(messageIDString);
        if (isReceivedBefore) {
            Log.w(TAG, "Message receive before in DB");
            if (!_receivedMessageList.contains(messageIDString))
                _receivedMessageList.push(messageIDString);
        }
        return isReceivedBefore;
	}

	public void setHaveUnsendMsg(boolean isHaveUnsendMsg) {
        this._isHaveUnsendMsg = isHaveUnsendMsg;
	}

	public boolean getHaveUnsendMsg() {
        return this._isHaveUnsendMsg;
	}

	/**
	 * Queues the image and starts a send only when none is in flight. The queue is a Stack but add
	 * appends and pop takes the last element, so the newest queued image is sent first.
	 */
	public void putImagePathToWaitingList(MessageObj msgObj, long id_in_db) {
        synchronized (_imagePathToSendList){
            ImageInQueueInfo obj = new ImageInQueueInfo(msgObj,id_in_db);
            this._imagePathToSendList.add(obj);
            if(_isSendingImage == false){
                sendImagePathInWaitingList();
            }
        }
	}
	
	/**
	 * Sends at most one image per call. The queue moves on only when this is called again; with
	 * nothing left, it clears _isSendingImage so the next queued image starts a send right away.
	 */
	public void sendImagePathInWaitingList(){
        synchronized (_imagePathToSendList) {
            if (_imagePathToSendList.size() > 0) {
                this._isSendingImage = true;
                Log.d("mainApplication", "image attempt send message : list size: " + _imagePathToSendList.size());
                sendImage(_imagePathToSendList.pop());
            } else {
                this._isSendingImage = false;
                Log.d("mainApplication", "image attempt send message finish");
            }
        }
	}

    /**
     * Passes the queued message and its database row ID to a SendMsg_ConnectTask together with the
     * conversation helper.
     */
    private void sendImage(ImageInQueueInfo obj){
        new SendMsg_ConnectTask(this, 1, obj.getMsgObj(),obj.getIdInDb(),_conversationSqlHelper).execute();
    }

	public ArrayList<PersonObj> getContactPersonArray() {
		return _contactObjList;
	}
	
	/**
	 * Registered individuals are included unless isGroupsOnly is true. Groups are included only
	 * when the user may write to them, whatever the flag says.
	 */
	public ArrayList<PersonObj> getCanWriteContactPersonArray(boolean isGroupsOnly) {
        ArrayList<PersonObj> returnObjArray = new ArrayList<PersonObj>();
        synchronized (_contactObjList) {
            boolean canAdd = false;
            for (PersonObj obj : _contactObjList) {
                canAdd = false;

                if (!isGroupsOnly
                        && obj.getType() == PersonTypeEnum.TYPE_INDIVIDUAL
                        && obj.getIsRegistered()) {
                    canAdd = true;
                } else if (obj.getType() == PersonTypeEnum.TYPE_GROUP
                        && obj.getIsUserAllowWrite()) {
                    canAdd = true;
                }
                if (canAdd)
                    returnObjArray.add(obj);
            }
        }
        return returnObjArray;
	}

	public ArrayList<PersonObj> getContactCustomVibrateArray(){
		return _contactCustomVibrateObjList;
	}

	/**
	 * Linear search under the contact list lock; returns null when no contact has that ID.
	 */
	public PersonObj getContactByPersonID(String userID) {
        synchronized (_contactObjList) {
            for (PersonObj obj : _contactObjList) {
                if (obj.getUserID().equals(userID))
                    return obj;
            }
        }
        return null;
	}

    /**
     * Any exception from the helper, or a null result, becomes an empty list, so callers always
     * get a list back.
     */
    public ArrayList<String> getNewProjectDistrictArray(){
        ArrayList<String> districtList = new ArrayList<String>();
        try {
            districtList = _contactListSqlHelper.getArrayListForNewProjectGroupByDistrict();
        } catch (Exception e) {
            districtList = new ArrayList<String>();
        }
        if (districtList == null)
            districtList = new ArrayList<String>();
        return districtList;
    }

    /**
     * Copies the helper's result into a fresh list, so changing the returned list does not touch
     * whatever the helper returned.
     */
    public ArrayList<String> getNewProjectAreaByDistrict(String districtName){
        ArrayList<String> areaList = new ArrayList<String>();
        areaList.addAll(_contactListSqlHelper.getArrayListForAreaByDistrictName(districtName));
        return areaList;
    }

    public ArrayList<PersonObj> getNewProjectAreaByArea(String areaName) {
        ArrayList<PersonObj> returnObjarray = new ArrayList<PersonObj>();
        returnObjarray.addAll(_contactListSqlHelper.getArrayListForGroupByAreaName(areaName));
        return returnObjarray;
    }

    public ArrayList<PersonObj> getNewProjectAreaByName(String houseName){
        ArrayList<PersonObj> returnObjArray = new ArrayList<PersonObj>();
        returnObjArray.addAll(_contactListSqlHelper.getArrayListForGroupByGroupName(houseName));
        return returnObjArray;
    }

	/**
	 * The cache is rebuilt even when the insert reports failure. The lock is held across the write
	 * and the rebuild, so readers never see a half-rebuilt list.
	 */
	public boolean insertContactPerson(PersonObj contactPerson) {
        synchronized (_contactObjList) {
            boolean isInsertSuccess = _contactListSqlHelper
                    .insertContactPersonIntoDB(contactPerson);
            updateContactObjArray();
            return isInsertSuccess;
        }
	}

    /**
     * Skips the cache rebuild so callers can insert many rows and call updateContactObjArray once
     * at the end; until then, lookups miss the new contacts.
     */
    public boolean insertContactPerson_NoUpdateCache(PersonObj contactPerson) {
        boolean isInsertSuccess = _contactListSqlHelper
                .insertContactPersonIntoDB(contactPerson);
        return isInsertSuccess;
    }

	/**
	 * Copies the person data into last-message rows only when the contact update succeeded. The
	 * last-message cache itself is not rebuilt here.
	 */
	public boolean updateContact(PersonObj contactPerson) {
        synchronized (_contactObjList) {
            boolean isUpdateSuccess = _contactListSqlHelper
                    .updateContactPerson(contactPerson);
            if (isUpdateSuccess) {
                _lastMsgSqlHelper.updateLastMsgPersonData(contactPerson);
            }
            updateContactObjArray();
            return isUpdateSuccess;
        }
	}

    public boolean updateContact_NoUpdateCache(PersonObj contactPerson) {
        boolean isUpdateSuccess = _contactListSqlHelper
                .updateContactPerson(contactPerson);
        if (isUpdateSuccess) {
            _lastMsgSqlHelper.updateLastMsgPersonData(contactPerson);
        }
        return isUpdateSuccess;
    }
	
	/**
	 * Changes the local flag only and rebuilds the contact cache; updateGroupIsNotificationOn
	 * below sends the change to the server instead.
	 */
	public void updateGroupIsNotificationOnInDB 
			(String personID, Boolean isNotificationOn){
        _contactListSqlHelper.updateGroupIsNotificationOn 
                (personID, isNotificationOn);
        updateContactObjArray();
	}

	public void updatePersonCustomVibrateSound(String personID,boolean isCustomVibrate,boolean isCustomSound){
		_contactListSqlHelper.updatePersonCustomVibrateSound(personID,isCustomVibrate,isCustomSound);
		updateContactObjArray();
	}
	
	public void updateGroupIsNotificationOn(String personID, boolean isOn) {
        SetGroupIsNotificationOn_ConnectTask t = new SetGroupIsNotificationOn_ConnectTask(
                this, personID, isOn);
        t.execute();
	}

	/**
	 * Messages are removed only after the contact row is deleted, and the result then becomes the
	 * result of removing the messages. When the contact delete fails, nothing else changes and the
	 * cache is not rebuilt.
	 */
	public boolean deleteContactPerson(String personID) {
        synchronized (_contactObjList) {
            boolean isSuccess = _contactListSqlHelper
                    .deleteContactPerson(personID);
            if (isSuccess) {
                isSuccess = _conversationSqlHelper.removeAllMsg(personID, false);
                updateContactObjArray();
            }
            return isSuccess;
        }
	}

	public boolean deleteContactPerson_NoUpdateCache(String personID) {
        boolean isSuccess = _contactListSqlHelper
                .deleteContactPerson(personID);
        return isSuccess;
    }

	/**
	 * Reloads all contacts and then rebuilds the subset with a custom vibration or sound, both
	 * under the contact list lock, so the two lists always match.
	 */
	public void updateContactObjArray() {
        synchronized (_contactObjList) {
            _contactObjList.clear();
            _contactObjList.addAll(_contactListSqlHelper.getArrayListForAllContact());

		    _contactCustomVibrateObjList.clear();
		    for (PersonObj obj: _contactObjList){
			    if (obj.getCustomVibrate()|| obj.getCustomSound()){
				    _contactCustomVibrateObjList.add(obj);
			    }
		    }
        }
	}

	public void RefreshContactListFromServer() {
        ContactListRefresh_ConnectTask task = new ContactListRefresh_ConnectTask(
                this, this, this._userID);
        task.execute();
	}

    /**
     * Upload IDs count down from their start and download IDs count up from theirs, so the two
     * sequences move apart. The postfix operators return the value from before the change: the
     * first upload call returns 20110801 and the next returns 20110800.
     */
    private static int UPLOAD_IMAGE_NOTIFICATION_ID = 20110801;

    public int getUploadImageNotificationID() {
        return UPLOAD_IMAGE_NOTIFICATION_ID--;
    }
    
    private static int DOWNLOAD_IMAGE_NOTIFICATION_ID = 20110803;
    public int getDownloadImageNotificationID() {
        return DOWNLOAD_IMAGE_NOTIFICATION_ID++;
    }
    
    /**
     * Deletes only the direct children of the cache directory; a file that fails to delete is
     * skipped.
     */
    private void removeStaffCachePhoto() {
        File f = new File(Feeds.STAFF_IMAGE_CACHE_PATH);
        if (f.exists()) {
            for (File file : f.listFiles()) {
                try {
                    file.delete();
                } catch (Exception e) {

                }
            }
        }
    }
    
	private void removeTempFiles() {
        // the cloud model only exists after login
        if (_rcCloudModel != null)
            _rcCloudModel.deleteTempFile();
	}
	
	/**
	 * Created on first use. UpdatePostList and the other post methods read the field directly, so
	 * this must have been called before them.
	 */
	public PhotoUploader getPhotoUploader() {
        if (_photoUploader == null) {
            _photoUploader = PhotoUploader.getInstance(this);
        }

        return _photoUploader;
    }
	
	/**
	 * Groups posts by estate, using the property when the estate is null. The two lists are kept
	 * index-aligned: group i's posts are _postChildList.get(i). For posts with estates X, Y, X,
	 * the groups become [X, Y] with 2 and 1 posts.
	 */
	public void UpdatePostList(){
        ClearPostList();

        ArrayList<PostObject> postList = _photoUploader.getPostList();
        for (PostObject p: postList) {
            String estate = p.getC_estate() != null ? p.getC_estate() : p.getC_property();

            if (_postGroupList.contains(estate))
                _postChildList.get(_postGroupList.indexOf(estate)).add(p);
            else {
                _postGroupList.add(estate);
                ArrayList<PostObject> ps = new ArrayList<PostObject>();
                ps.add(p);
                _postChildList.add(ps);
            }
        }
    }
	
	public void ClearPostList(){
        _postGroupList.clear();
        _postChildList.clear();
    }
	
	public ArrayList<String> getPostGroupList(){
        return _postGroupList;
    }
	
	public ArrayList<ArrayList<PostObject>> getPostChildList() {
        return _postChildList;
    }

	/**
	 * A null or empty ID, or an uploader with no post list, gives null.
	 */
	public PostObject getPostObjectByID(String postID) {
        if (postID != null && !postID.equals("")) {
            ArrayList<PostObject> postList = _photoUploader.getPostList();
            if (postList != null) {
                for (PostObject p: postList) {
                    if (p.getPostid().equals(postID))
                        return p;
                }
            }
        }
        return null;
    }
	
	/**
	 * Both lists are refilled in the same order, so group name i belongs to category i of the
	 * child list.
	 */
	public void UpdateImageDescriptions() {
        ClearImageDescriptions();
        ArrayList<ImageCategoryObject> imgDescCategoryList = _photoUploader.getImageDescriptions();
        if (imgDescCategoryList != null) {
            _imageDescriptionChildList.addAll(imgDescCategoryList);
            for (ImageCategoryObject category : imgDescCategoryList)
                _imageDescriptionGroupList.add(category.getCName());
        }
    }
	
	public void ClearImageDescriptions(){
        _imageDescriptionGroupList.clear();
        _imageDescriptionChildList.clear();
    }
	
	public ArrayList<String> getImageDescriptionGroupList(){
        return _imageDescriptionGroupList;
    }
	
	public ArrayList<ImageCategoryObject> getImageDescriptionChildList(){
        return _imageDescriptionChildList;
    }
	
	/**
	 * The cached token is handed out only while it is at most 1,800,000 ms (30 minutes) old; after
	 * that, or when none is stored, null tells the caller to fetch a new one.
	 */
	public String getPhotoUploaderToken() {
        if(_photoUploaderToken == null) {
            return null;
        } else {
            if((System.currentTimeMillis() - _photoUploaderToken.getTimeStamp()) > 1800000) {
                return null;
            } else {
                return _photoUploaderToken.getToken();
            }
        }
	}
	
	/**
	 * A null token is ignored, so it never replaces a valid cached token or resets its timestamp.
	 */
	public void putPhotoUploaderToken(String token) {
        if (token != null)
            _photoUploaderToken = new TokenObj(System.currentTimeMillis(), token);
	}
	
	/**
	 * Null before login, when the token model does not exist yet.
	 */
	public String getMobileOfficeToken() {
        if (_mobileOfficeTokenModel != null)
            return _mobileOfficeTokenModel.getToken();
        return null;
	}
	
	public void requestMobileOfficeToken() {
        if (_mobileOfficeTokenModel != null)
            _mobileOfficeTokenModel.requestToken();
	}

	/**
	 * Each cloud method from here on is a no-op, or returns false or a default, until doAfterLogin
	 * has created the cloud model.
	 */
	public boolean needToRefreshRcCloudFileList(String accountId, long fileParentId) {
        if (_rcCloudModel != null) {
            return _rcCloudModel.needToRefreshFileList(accountId, fileParentId);
        }
        return false;
	}
	
	public void requestRcCloudFileList(String accountId, long fileParentId) {
        if (_rcCloudModel != null) {
            _rcCloudModel.requestFileList(accountId, fileParentId);
        }
	}

    public void downloadRcCloudFile(String accountId, long fileParentId, FileObject fileObj, Context ctx) {
        if (_rcCloudModel != null) {
            _rcCloudModel.requestDownloadFile(accountId, fileParentId, fileObj, ctx);
        }
    }

	public void uploadFiletoRcCloud(String accountId, long fileParentId, String path, RcCloudRightEnum rightEnum) {
        if (_rcCloudModel != null) {
            _rcCloudModel.requestUploadFile(accountId, fileParentId, path, rightEnum);
        }
	}
	
	public void uploadFiletoRcCloud(String accountId, long fileParentId, ArrayList<String> pathList, RcCloudRightEnum rightEnum) {
        if (_rcCloudModel != null) {
            _rcCloudModel.requestUploadMultipleFiles(accountId, fileParentId, pathList, rightEnum);
        }
	}
	
	public void requestMoveRcCloudFile(String accountId, String fileId, long newParentId) {
        if (_rcCloudModel != null) {
            _rcCloudModel.requestMoveFile(accountId, fileId, newParentId);
        }
	}
	
	public void requestRename(String accountId, String fileId, String newName) {
        if (_rcCloudModel != null) {
            _rcCloudModel.requestRename(accountId, fileId, newName);
        }
	}

	public void requestChangeRcCloudFileRight(String accountId, String fileId, RcCloudRightEnum rightEnum) {
        if (_rcCloudModel != null) {
            _rcCloudModel.requestChangeRight(accountId, fileId, rightEnum);
        }
	}
	
	public void requestRemoveRcCloudFile(String accountId, String fileId) {
        if (_rcCloudModel != null) {
            _rcCloudModel.requestRemoveFile(accountId, fileId);
        }
	}

    public void requestCreateRcCloudFolder(String accountId, long fileParentId, String newName, RcCloudRightEnum rightEnum) {
        if (_rcCloudModel != null) {
            _rcCloudModel.requestCreateFolder(accountId, fileParentId, newName, rightEnum);
        }
    }
	
	public void setRcCloudFileSortingEnum(RcCloudFileSortingEnum sortingEnum) {
        if (_rcCloudModel != null) {
            _rcCloudModel.setSortingEnum(sortingEnum);
        }
	}
	
	/**
	 * DateDesc is the default before the cloud model exists.
	 */
	public RcCloudFileSortingEnum getRcCloudFileSortingEnum() {
        if (_rcCloudModel != null) {
            return _rcCloudModel.getSortingEnum();
        }
        return RcCloudFileSortingEnum.DateDesc;
	}
	
	public String getUserID() {
		return this._userID;
	}

	public void setUserID(String userID) {
		this._userID = userID;
	}

	/**
	 * Generated and cached on first request when no login has supplied a UUID yet.
	 */
	public String getUUID() {
		if (_uuid == null) {
			_uuid = new UuidGenerator().getStringUUID(this);
			Log.d("runtime", "<<<_uuid in run time null ,need to get UUID by UuidGenerator>>>");
		}
		return _uuid;
	}

	public boolean getIsStaffUser() {
		return _isStaffUser;
	}

	/**
	 * Both settings default to allowed when no value has been saved.
	 */
	private void initializeSettingPreference() {
		SharedPreferences pref = this.getSharedPreferences(_prefFileName, Context.MODE_PRIVATE);
		_isAllowedToVibrate = pref.getBoolean("PREF_SETTING_VIBRATE", true);
		_isAllowedToSound = pref.getBoolean("PREF_SETTING_SOUND", true);
	}

	/**
	 * Updates the field and writes the setting right away with commit, which writes synchronously;
	 * synchronized keeps the field and the saved value in step.
	 */
	public synchronized void setAllowVibrate(boolean isChecked) {
        this._isAllowedToVibrate = isChecked;
		SharedPreferences pref = this.getSharedPreferences(_prefFileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("PREF_SETTING_VIBRATE", isChecked);
		editor.commit();
	}

	public synchronized void setAllowSound(boolean isChecked) {
        this._isAllowedToSound = isChecked;
		SharedPreferences pref = this.getSharedPreferences(_prefFileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("PREF_SETTING_SOUND", isChecked);
		editor.commit();
	}

	public synchronized boolean getAllowSound() {
        return this._isAllowedToSound;
	}

	public synchronized boolean getAllowVibrate() {
        return this._isAllowedToVibrate;
	}
	
	/**
	 * Creates one tracker per key on first request and reuses it afterwards; synchronized keeps
	 * two threads from creating separate trackers for the same key.
	 */
	public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            Tracker t = GoogleAnalytics.getInstance(this).newTracker("UA-XXXXXXXX-X");
            mTrackers.put(trackerId, t);
        }
        return mTrackers.get(trackerId);
    }
	
    public enum TrackerName {
        APP_TRACKER,
    }

}
