/*
 * Shows the user's photo-uploader posts as an expandable list built from lists held in
 * MainApplication, and opens PostOption_Activity for a tapped post. Loading runs as a chain. If
 * the application has no token, one is fetched with the stored login. updateToken then caches it,
 * and RequestPostList asks the PhotoUploader for posts of the selected type. The GET_POSTLIST
 * broadcast drives updatePostList, which refreshes the application's lists on a worker thread and
 * posts postListUpdated back to the UI thread. _needUpdatePostList records across these steps
 * whether the list must be redrawn. Receivers are registered in onResume and unregistered in
 * onPause, so results broadcast while paused are not handled.
 */
package com.pelnorex.rcCommunicator.photo_uploader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnorex.rcCommunicator.AsyncTask.GetPhotoUploaderToken_ConnectTask;
import com.pelnorex.rcCommunicator.Helper.UserInfoHelper;
import com.pelnorex.rcCommunicator.R;
import com.pelnorex.rcCommunicator.RcEnum;
import com.pelnorex.rcCommunicator.enums.IntentExtraEnum;
import com.pelnorex.rcCommunicator.main.MainApplication;
import com.pelnorex.rcCommunicator.main.RccBroadcastReceiver;
import com.pelnorex.rcPhotoUploaderLibrary.PhotoUploader;
import com.pelnorex.rcPhotoUploaderLibrary.PhotoUploaderEnum;
import com.pelnorex.rcPhotoUploaderLibrary.main.PhotoUploaderBroadcastReceiver;
import com.pelnorex.rcPhotoUploaderLibrary.rcObjects.PostObject;
import com.pelnorex.rcPhotoUploaderLibrary.rcObjects.PostTypeEnum;

import java.util.ArrayList;

public class PostList_Activity extends Activity {
	
	private MainApplication _mainApplication;
	private PhotoUploader _photoUploader;
	private ExpandablePostListAdapter _postListAdapter;
	
	private ExpandableListView _elv_PostList;
	private TextView _tv_empty;
	/**
	 * Group names, paired by index with _postChildList, which holds the posts shown under each
	 * group; the adapter and the child click handler both read these.
	 */
	private ArrayList<String> _postGroupList;
	private ArrayList<ArrayList<PostObject>> _postChildList;

	private myBroadcastReceiver _myBroadcastReceiver;
	private MyPhotoUploaderBroadcastReceiver _receiver;
	
	private ProgressDialog _progressDialog;
	
	private PostTypeEnum _currentPostType;
	private RadioGroup mRadioGroup;
	
	private String _token;

	/**
	 * Created with the activity on the main thread, so runnables posted from updatePostList's
	 * worker thread run on the UI thread.
	 */
	private Handler handler_UpdatePost = new Handler();
	/**
	 * True while the shown list is stale. It is set by onCreate on an empty cache, by a type
	 * change, by refresh and by a missing token; only postListUpdated clears it.
	 */
	private boolean _needUpdatePostList = false;

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver();

		// Read on every resume, so a token already cached in MainApplication is reused instead of
		// logging in again.
		_token = _mainApplication.getPhotoUploaderToken();

		if(_token == null){
			_needUpdatePostList = true;
			InitializePhotoUploader();
		}
		else
		{
 			// With a token, posts are requested only when marked stale; otherwise the cached lists
 			// already in the adapter stay on screen.
 			if(_needUpdatePostList)
 				RequestPostList();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Undoes the registration done in onResume, so each resume registers the receivers once.
		if (_receiver != null)	unregisterReceiver(_receiver);
		if (_myBroadcastReceiver != null)	unregisterReceiver(_myBroadcastReceiver);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	 protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_list);
		_mainApplication = (MainApplication) getApplication();   
		_photoUploader = _mainApplication.getPhotoUploader();
		
		_currentPostType = PostTypeEnum.ACTIVE;
		_postGroupList = _mainApplication.getPostGroupList();
		_postChildList = _mainApplication.getPostChildList();
		_postListAdapter = new ExpandablePostListAdapter(_mainApplication, _postGroupList, _postChildList);
		
		// An empty cache (size 0) forces a load on the first resume; a non-empty cache is shown as
		// is until a refresh or a type change.
		if(_postGroupList.size() == 0)
			_needUpdatePostList = true;
		else
			_needUpdatePostList = false;
		
		InitializeUI();
		initializeRadioGroup();
		
		// Created here but registered only in onResume.
		_receiver = new MyPhotoUploaderBroadcastReceiver();
		_myBroadcastReceiver = new myBroadcastReceiver();
	}

	private void initializeRadioGroup()
	{
		mRadioGroup = (RadioGroup) findViewById(R.id.toggleGroup);
		mRadioGroup.setVisibility(View.VISIBLE);
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				PostTypeEnum pte;
				// Maps the checked button to a post type; an unknown id yields null.
				switch (checkedId) {
				case R.id.btn_active:
					pte = PostTypeEnum.ACTIVE;
					break;
				case R.id.btn_expired:
					pte = PostTypeEnum.EXPIRED;
					break;
				case R.id.btn_inactive:
					pte = PostTypeEnum.INACTIVE;
					break;

				case R.id.btn_waiting:
					pte = PostTypeEnum.WAITING;
					break;
					
				default:
					pte = null;
					break;
				}
				
				// Re-checking the same type does nothing. A change, e.g. ACTIVE to EXPIRED, marks
				// the list stale and requests posts of the new type with the current token.
				if(pte != _currentPostType)
				{
					_currentPostType = pte;
					_needUpdatePostList = true;
					RequestPostList();
				}
			}
		});
	}
	
	private void InitializeUI() {
		
		initializeTitleBar();
		_elv_PostList = (ExpandableListView)findViewById(R.id.elv_PostList);
		
		_tv_empty = (TextView)findViewById(R.id.tv_empty);
		_elv_PostList.setAdapter(_postListAdapter);
		_elv_PostList.setOnChildClickListener(onPostListChildClick);
		_elv_PostList.setEmptyView(_tv_empty);
	}
	
	private void initializeTitleBar() {
		TextView headerTitle = (TextView)findViewById(R.id.TitleBar_HeaderTitleTV);
		headerTitle.setText(getResources().getString(R.string.ctpost));
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		LinearLayout leftLayout = (LinearLayout)findViewById(R.id.title_bar_left_layout);
		
		ImageButton refreshBtn = (ImageButton) LayoutInflater.from(this).inflate(R.layout.titlebar_imagebtn, null);
		refreshBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_refresh));
		refreshBtn.setVisibility(View.VISIBLE);
		refreshBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Refresh clears the cached lists and logs in again for a new token rather than
				// reusing the cached one; the list is then reloaded through updateToken.
				_needUpdatePostList = true;
				_mainApplication.ClearPostList();
				InitializePhotoUploader();
			}
		});
                  refreshBtn.setLayoutParams(layoutParams);
		leftLayout.addView(refreshBtn);
	}

	private void updateToken(boolean isSuccess, String token)
	{
		// Success needs both the result flag and a non-null token.
		if(isSuccess && token != null)
		{
			_mainApplication.putPhotoUploaderToken(token);
			_token = token;
			RequestPostList();
		}
		else
		{
			cancelWaitingDialog();
			// With false, updatePostList clears the cached lists, so a failed login leaves the
			// empty view instead of old posts.
			updatePostList(false);
			Toast.makeText(this, RccBroadcastReceiver.BroadCastType.GET_PHOTOUPLOADER_TOKEN.getFailMsg(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Runs on a worker thread; adapter changes are posted back to the UI thread through the
	 * handler. Any error is logged, redraws the list, closes the waiting dialog and shows the
	 * failure message.
	 */
	private void updatePostList(final boolean isSuccess)
	{
		new Thread(new Runnable() {
			public void run() {
				try {
					if(isSuccess)
						_mainApplication.UpdatePostList();
					else
						_mainApplication.ClearPostList(); 
										
					// If nothing marked the list stale, the application's data is still updated
					// but the adapter is not notified.
					if(_needUpdatePostList)
					{
						// Re-read after the update so the child click handler indexes the lists
						// the application now holds.
						_postGroupList = _mainApplication.getPostGroupList();
						_postChildList = _mainApplication.getPostChildList();
						handler_UpdatePost.post(postListUpdated);
					}
					
				    } catch(final Throwable t) {
				    	Log.e("PostList_Activity", "updatePostList fail", t);
				    	handler_UpdatePost.post(new Runnable() {
				    		public void run() {
				    			_postListAdapter.notifyDataSetChanged();
				    			cancelWaitingDialog();
				    			Toast.makeText(PostList_Activity.this, PhotoUploaderBroadcastReceiver.BroadCastType.POSTLIST_RECEIVED.getFailMsg(), Toast.LENGTH_SHORT).show();
				    		}
				    	});
				    }
				} 
	    }).start();
	}

	private void InitializePhotoUploader()
	{
		// Shows the dialog only when the list is marked stale.
		if(_needUpdatePostList)
			makeWaitingDialog("登入放盤站中，請稍候");
		
		// Logs in with the stored username and password decrypted by UserInfoHelper. The token
		// comes back in the GET_PHOTOUPLOADER_TOKEN broadcast, which myBroadcastReceiver hands to
		// updateToken.
		UserInfoHelper.UserInfo userInfo = UserInfoHelper.getDecrytedStoredUserInfo(getBaseContext(), true);
		new GetPhotoUploaderToken_ConnectTask(userInfo.username, userInfo.password, PostList_Activity.this).execute();
	}
	
	private void RequestPostList()
	{
		makeWaitingDialog("下載樓盤資料中，請稍候");
		// Results arrive through MyPhotoUploaderBroadcastReceiver: INI_PHOTOUPLOADER goes to
		// updateToken and GET_POSTLIST to updatePostList.
		_photoUploader.initializeWithToken(_token, _currentPostType);
	}

	ExpandableListView.OnChildClickListener onPostListChildClick = new ExpandableListView.OnChildClickListener() {
		public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
			Intent intent = new Intent(PostList_Activity.this, PostOption_Activity.class);	
			// Group and child positions index _postChildList directly, so it must match what the
			// adapter shows.
			intent.putExtra(RcEnum.INTENT_EXTRA_POSTID, _postChildList.get(groupPosition).get(childPosition).getPostid()); 
			parent.getContext().startActivity(intent);
			// Returning false leaves the click unconsumed.
			return false;
		}
	};
	
	private void registerReceiver()
	{
		try{
	          	// Two filters are needed because the post-list events go to the library's receiver
	          	// type and the token event to the app's RccBroadcastReceiver. A registration error
	          	// is only logged.
	          	IntentFilter filter = new IntentFilter();
	          	filter.addAction(PhotoUploaderBroadcastReceiver.BroadCastType.INI_PHOTOUPLOADER.getAction());
	          	filter.addAction(PhotoUploaderBroadcastReceiver.BroadCastType.GET_POSTLIST.getAction());
	          	registerReceiver(_receiver, filter);		          

          		IntentFilter filter2 = new IntentFilter();
          		filter2.addAction(RccBroadcastReceiver.BroadCastType.GET_PHOTOUPLOADER_TOKEN.getAction());
          	    registerReceiver(_myBroadcastReceiver, filter2);

		}catch (Exception e) {
			Log.d("main", "mainActivity registerReceiver fail " + e.getMessage());
		}
	}
	
	private class MyPhotoUploaderBroadcastReceiver extends PhotoUploaderBroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			try{
				// The base onReceive runs before the type and result flag are read; any exception
				// while handling is swallowed.
				super.onReceive(context, intent);
				PhotoUploaderBroadcastReceiver.BroadCastType type = super.getBroadCastType();
				if(type != null)
				{
					switch (type) {
					case INI_PHOTOUPLOADER:
						updateToken(super.getIsResultOK(), intent.getStringExtra(PhotoUploaderEnum.INTENT_EXTRA_TOKEN));
						break;
					case GET_POSTLIST:
						updatePostList(super.getIsResultOK());
						break;

					default:
						break;
					}
				}
				
			}catch(Exception e){}
		}
	}

	private class myBroadcastReceiver extends RccBroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			try{
				super.onReceive(context, intent);
				RccBroadcastReceiver.BroadCastType type = super.getBroadCastType();
				if(type != null)
				{
					switch (type) {
					case GET_PHOTOUPLOADER_TOKEN:
						// The token is read from the MobileOffice_Token extra, unlike the
						// INI_PHOTOUPLOADER path, which uses the library's token extra.
						updateToken(super.getIsResultOK(), intent.getStringExtra(IntentExtraEnum.MobileOffice_Token.name()));
						break;
					default:
						break;
					}
				}
				
			}catch(Exception e){}
		}
	}
	
	private void makeWaitingDialog(String msg) {
		// Closes any open dialog first, so only one waiting dialog is on screen.
		cancelWaitingDialog();

		String strMsg = msg;
		_progressDialog = ProgressDialog.show(this, "", strMsg, true);
		_progressDialog.show();
	}

	private void cancelWaitingDialog() {
		if (_progressDialog != null && _progressDialog.isShowing()) {
			_progressDialog.dismiss();
		}
	}
	
	final private Runnable postListUpdated = new Runnable(){
		public void run(){
			// Clearing the flag means a later resume with a token keeps the loaded list rather
			// than requesting it again.
			_needUpdatePostList = false;
			_postListAdapter.notifyDataSetChanged();
			_postListAdapter.notifyDataSetInvalidated();
			cancelWaitingDialog();
		}
	};

}
