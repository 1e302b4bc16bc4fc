/*
 * Hosts the video screen: it reads the launch extras, adds a MainFragment built from them and
 * creates a MainPresenter around that fragment. Every menu item goes to the presenter's tag
 * picker. The tagging result comes back through onActivityResult, where videos rotated a quarter
 * turn are refused with a message and all others are added to the fragment's list. A broadcast on
 * the upload-result action shows a message that closes itself, and on success it also ends the
 * activity.
 */
package com.pelnorex.videoeditortest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.content.FileProvider;

import com.pelnorex.videoeditortest.data.VideoObject;
import com.pelnorex.videoeditortest.enums.ActivityResultEnum;
import com.pelnorex.videoeditortest.enums.IntentExtraEnum;

import java.io.File;

public class VideoMainActivity extends Activity {
	
	  static final int REQUEST_VIDEO_CAPTURE = 1;
	  private MainPresenter mPresenter;
	  /**
	   * Chooses which extras are read: true reads the two address strings, false reads postId, and
	   * the fields for the other case stay null.
	   */
	  private boolean isVtypeStaff=false;
	  private String userId,addressOne,addressTwo,postId;
	  private Context mContext;
	  /**
	   * Action string the receiver is registered for in onCreate.
	   */
	  private static final String UPLOADFINISH="UPLOAD_RESULT";
	  /**
	   * Assigned only by getView and used later by onActivityResult and the upload receiver.
	   */
	  private MainFragment mMainFragment;
	  
      @Override
      protected void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          setContentView(R.layout.video_main_activity);          
          mContext=this;
          // A missing extra counts as false, so the postId path is taken.
          isVtypeStaff=getIntent().getBooleanExtra(IntentExtraEnum.IS_V_TYPE_USER.toString(),false);
          userId=(String)getIntent().getSerializableExtra(IntentExtraEnum.USERID.toString());
          if(isVtypeStaff){
        	  addressOne=(String)getIntent().getSerializableExtra(IntentExtraEnum.ADDRESS_ONE.toString());
        	  addressTwo=(String)getIntent().getSerializableExtra(IntentExtraEnum.ADDRESS_TWO.toString());
          }else{
        	  postId=(String)getIntent().getSerializableExtra(IntentExtraEnum.POSTID.toString());
          }          
          // The extras must already be read because getView uses isVtypeStaff, userId, the
          // addresses and postId to build the fragment, and it also fills mMainFragment for later
          // callbacks.
          mPresenter=new MainPresenter(mContext, getView(), postId, userId, isVtypeStaff);
          this.registerReceiver(this.myReceiver,
        	    new IntentFilter(UPLOADFINISH));
          
      }
      
      @Override
      public boolean onCreateOptionsMenu(Menu menu) {
    	  getMenuInflater().inflate(R.menu.videomenu, menu);
          return super.onCreateOptionsMenu(menu);
      }
      
      @Override
      public boolean onOptionsItemSelected(MenuItem item) {
    	  // With only a default branch, any menu item, whatever its id, starts the presenter's tag
    	  // picking.
    	  switch (item.getItemId()) {
	      default:
	    	  mPresenter.pickupTag();
	    	  break;
    	  }
          return super.onOptionsItemSelected(item);
      }
      
      @Override
      protected void onResume() {          
          super.onResume();       
      }
      
      @Override
      protected void onPause() {     
          super.onPause();
      }

      @Override
      protected void onDestroy() {
          unregisterReceiver(myReceiver);
          super.onDestroy();
      }

      @Override
      protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        
          try
          {
        	// Only VIDEOTAG results that carry an intent are handled, and resultCode is not
        	// checked.
        	if (requestCode == ActivityResultEnum.VIDEOTAG.getId() && intent!=null) {
        		VideoObject vo=(VideoObject)intent.getSerializableExtra(IntentExtraEnum.VIDEO_OBJECT.toString());
        		//prepare to fetch the video rotation
        		MediaMetadataRetriever retriever= new MediaMetadataRetriever();
        		String rotation;
        		try {
        		// From Android N on, the file is opened through a FileProvider content Uri, and
        		// older versions use a plain file Uri.
        		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        			retriever.setDataSource(this,FileProvider.getUriForFile(mContext, "com.pelnorex.rcCommunicator.fileProvider", new File(vo.path)));
        		}else{
        			retriever.setDataSource(this,Uri.fromFile(new File(vo.path)));
        		}        		
        		rotation=retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        		} finally {
        			try {
        				retriever.release();
        			} catch (Exception e) {
        				Log.d(getClass().getName(), String.valueOf(e.getMessage()));
        			}
        		}
        		
        		// A rotation of "90" or "270" marks the video as turned a quarter turn, so it gets
        		// a message and is not added to the list; "0" or "180" go to updateList.
        		if(rotation.equals("90") || rotation.equals("270")){
        			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        			builder.setTitle("");
        			builder.setMessage(R.string.lands_error);

        			final AlertDialog alert = builder.create();
        			alert.show();

        			// The dialog closes itself after 2000 ms, and the dismiss listener removes
        			// that pending runnable if the user closes it first.
        			final Handler handler  = new Handler();
        			final Runnable runnable = new Runnable() {
        			    @Override
        			    public void run() {
        			        if (alert.isShowing()) {
        			            alert.dismiss();
        			        }
        			    }
        			};

        			alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
        			    @Override
        			    public void onDismiss(DialogInterface dialog) {
        			        handler.removeCallbacks(runnable);
        			    }
        			});

        			handler.postDelayed(runnable, 2000);   
        		}else{
        			mMainFragment.updateList(vo);
        		}
        			        		
            }
          }
          catch(Exception e){
        	  // Any failure, for example in reading the file or its metadata, is only logged, and
        	  // the returned video is dropped.
        	  Log.d(getClass().getName(), String.valueOf(e.getMessage()));
          }
      }
      
      /**
       * Builds the fragment with the chat arguments (flag, user, two addresses) or with postId and
       * userId, adds it to content_frame and commits it; a fragment the system restored there is
       * taken instead. The caller gets the same instance that is stored in mMainFragment.
       */
      private MainFragment getView() {
    	  Fragment restored = getFragmentManager().findFragmentById(R.id.content_frame);
    	  if (restored instanceof MainFragment) {
    		  return mMainFragment = (MainFragment) restored;
    	  }
    	  FragmentTransaction ft = getFragmentManager().beginTransaction();
	      if (isVtypeStaff) {
	    	  mMainFragment=MainFragment.newInstance(isVtypeStaff, userId, addressOne, addressTwo);
	      }else{
	    	  mMainFragment=MainFragment.newInstance(postId, userId);	    	  
	      }
	      ft.add(R.id.content_frame, mMainFragment);
	      ft.commit();
	      
	      return mMainFragment;
	  }       
      
      /**
       * Shows the upload outcome whenever a broadcast with the UPLOAD_RESULT action arrives while
       * it is registered.
       */
      private BroadcastReceiver myReceiver = new BroadcastReceiver(){
      
      	@Override
        public void onReceive(Context context, Intent intent) {
    	
      		// An intent without the isSuccess extra is treated as a success.
      		final boolean isSuccess = intent.getBooleanExtra("isSuccess", true);
      		
      		final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
      		if (isSuccess) {
      			builder.setMessage(R.string.upload_success);
      		}else{
      			builder.setMessage(R.string.upload_error);;
      		}
      		
      		final AlertDialog alert = builder.create();
      		alert.show();
    	
      		final Handler handler  = new Handler();
      		final Runnable runnable = new Runnable() {
      			@Override
      			public void run() {
      				if (alert.isShowing()) {
      					alert.dismiss();
      				}
    		      }
      		};
    	
      		alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
      				  @Override
      				  public void onDismiss(DialogInterface dialog) {
      					  handler.removeCallbacks(runnable);  
      					// Only a successful upload stops the fragment's loading state and finishes
      					// the activity, so after a failure the user stays on the screen.
      					if (isSuccess) {
          					mMainFragment.loadingDismiss();
          		    		  finish();
      					}
      					
      				  }
      		});
    	
      		handler.postDelayed(runnable, 2000);
      	}
      };
	  
}
