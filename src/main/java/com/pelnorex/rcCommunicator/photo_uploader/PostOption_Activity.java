/*
 * Shows one cached post's address and offers three actions for it: image upload, post details and
 * video upload. Each action opens a new activity with the post id. The post is looked up in
 * MainApplication by the id passed in the intent, and displayCurrentPostInfo builds its address
 * text once. The video action also passes that displayed text on. The option area is made visible
 * only for ACTIVE or INACTIVE posts.
 */
package com.pelnorex.rcCommunicator.photo_uploader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnorex.rcCommunicator.R;
import com.pelnorex.rcCommunicator.RcEnum;
import com.pelnorex.rcCommunicator.main.MainApplication;
import com.pelnorex.rcCommunicator.tfi_video_upload.TFIMainPageActivity;
import com.pelnorex.rcPhotoUploaderLibrary.rcObjects.PostObject;
import com.pelnorex.rcPhotoUploaderLibrary.rcObjects.PostTypeEnum;
import com.pelnorex.videoeditortest.enums.IntentExtraEnum;

public class PostOption_Activity extends Activity {
	
	private PostObject _currentPost;
	
	private ImageButton _btn_ImgUpLoad;
	private ImageButton _btn_PostDetail;
	private ImageButton _btn_VideoUpload;
	
	private RelativeLayout _ro_Option;
	private RelativeLayout _rl_video;
	private RelativeLayout _rl_photo;
	private RelativeLayout _rl_post;
	
	private TextView _tv_Address1;
	private TextView _tv_Address2;
	
	private MainApplication _mainApplication;
	
	
	@Override
	 protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_option);
		InitializeUI();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void InitializeUI() {
		_mainApplication = (MainApplication) getApplication();  		
		// Null if no post with that id is cached; the address is then left blank, and tapping a
		// button does nothing.
		_currentPost = _mainApplication.getPostObjectByID(getIntent().getStringExtra(RcEnum.INTENT_EXTRA_POSTID));
		
		initializeTitleBar();
		_tv_Address1 = (TextView)findViewById(R.id.postOption_tv_address1);
		_tv_Address2 = (TextView)findViewById(R.id.postOption_tv_address2);
		_btn_ImgUpLoad = (ImageButton)findViewById(R.id.postDetail_btn_imgUpLoad);
		_btn_PostDetail = (ImageButton)findViewById(R.id.postDetail_btn_postdetail);
		_btn_VideoUpload = (ImageButton)findViewById(R.id.postDetail_btn_video);
		
		_ro_Option = (RelativeLayout)findViewById(R.id.postDetail_rl_img);
		_rl_video = (RelativeLayout)findViewById(R.id.postDetail_rl_video);
		_rl_photo = (RelativeLayout)findViewById(R.id.postDetail_rl_imgDesc);
		_rl_post = (RelativeLayout)findViewById(R.id.postDetail_rl_img);
		
		displayCurrentPostInfo();
		
		AddButtonListeners();
	}
	
	private void displayCurrentPostInfo()
	{
		if(_currentPost != null)
		{
			String address1;
			String address2;
			// With an estate name, line one is the estate and line two is phase plus property;
			// without one, line one is the property alone and line two starts empty.
			if(_currentPost.getC_estate() != null && !_currentPost.getC_estate().equals(""))
			{
				address1 = _currentPost.getC_estate();
				address2 = " " + _currentPost.getC_phase() + " " + _currentPost.getC_property();
			}
			else
			{
				address1 = _currentPost.getC_property() != null ? _currentPost.getC_property() : "";
				address2 = "";
			}
			// Both branches then append the Y and X axis values to line two.
			address2 = address2 + " " + _currentPost.getYAxis() + " " + _currentPost.getXAxis();
			// Concatenation turns null parts into "null", which replacing " null" and trimming
			// removes. For example, phase null, property "B", YAxis 3 and XAxis null give " null B
			// 3 null", which becomes "  B 3 " and then "B 3".
			_tv_Address1.setText(address1.replaceAll(" null", " ").trim());
			_tv_Address2.setText(address2.replaceAll(" null", " ").trim());

			// Other post types leave the option area at its layout visibility.
			if(_currentPost.getPostType() == PostTypeEnum.INACTIVE || _currentPost.getPostType() == PostTypeEnum.ACTIVE) 
				_ro_Option.setVisibility(View.VISIBLE);
		}
	}
	
	private void initializeTitleBar() {
		TextView headerTitle = (TextView)findViewById(R.id.TitleBar_HeaderTitleTV);
		headerTitle.setText(getResources().getString(R.string.ctpost));

	}
	
	/**
	 * Each action is wired to both its button and its surrounding layout, so tapping either starts
	 * the same activity.
	 */
	private void AddButtonListeners() {
		_btn_ImgUpLoad.setOnClickListener(onImgUpLoadClick);
		_btn_PostDetail.setOnClickListener(onPostDetailClick);
		_btn_VideoUpload.setOnClickListener(onVideoUplaodClick);
		
		_rl_video.setOnClickListener(onVideoUplaodClick);
		_rl_photo.setOnClickListener(onImgUpLoadClick);
		_rl_post.setOnClickListener(onPostDetailClick);
	}

	View.OnClickListener onImgUpLoadClick = new View.OnClickListener()
	{
        @Override
        public void onClick(View v) { 
        	if (_currentPost == null) return;
        	Intent intent = new Intent(PostOption_Activity.this, PostImageDetail_Activity.class);	
			intent.putExtra(RcEnum.INTENT_EXTRA_POSTID, _currentPost.getPostid()); 
			startActivity(intent);
		}
    };
    
    View.OnClickListener onPostDetailClick = new View.OnClickListener()
	{
        @Override
        public void onClick(View v) { 
        	if (_currentPost == null) return;
        	Intent intent = new Intent(PostOption_Activity.this, PostDetail_Activity.class);	
			intent.putExtra(RcEnum.INTENT_EXTRA_POSTID, _currentPost.getPostid()); 
			startActivity(intent);
		}
    };
    
    View.OnClickListener onVideoUplaodClick = new View.OnClickListener()
	{
        @Override
        public void onClick(View v) { 
        	if (_currentPost == null) return;
        	Intent intent = new Intent(PostOption_Activity.this, TFIMainPageActivity.class);
			// Uses the video editor's extra keys rather than RcEnum. It passes the address text as
			// displayed, plus a flag marking that the upload was started from a post.
			intent.putExtra(IntentExtraEnum.POSTID.toString(), _currentPost.getPostid());
			intent.putExtra(IntentExtraEnum.POST_ADD_1.toString(), _tv_Address1.getText().toString());
			intent.putExtra(IntentExtraEnum.POST_ADD_2.toString(), _tv_Address2.getText().toString());
			intent.putExtra(IntentExtraEnum.VIDEO_UPLOAD_FORM_POST.toString(), true);
			startActivity(intent);
        }  	
    };
}
