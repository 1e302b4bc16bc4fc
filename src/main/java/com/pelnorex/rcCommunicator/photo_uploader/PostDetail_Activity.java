/*
 * Shows one post's address, prices and visibility status, lets the user edit the price, rental,
 * homeownership price or status through an editor dialog, and sends the post for upload. onCreate
 * looks up the post by the ID in the launching intent through the application object, binds the
 * views, fills them, and creates the receiver that onResume registers and onPause unregisters.
 * Confirmed edits come back through OnChangeConfirmed, which writes them into the shared
 * _currentPost and updates the matching label. Tapping the title-bar action shows a waiting dialog
 * and hands _currentPost to the PhotoUploader, and the result broadcast closes the dialog and
 * shows a toast.
 */
package com.pelnorex.rcCommunicator.photo_uploader;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.pelnorex.rcCommunicator.R;
import com.pelnorex.rcCommunicator.RcEnum;
import com.pelnorex.rcCommunicator.main.MainApplication;
import com.pelnorex.rcPhotoUploaderLibrary.PhotoUploader;
import com.pelnorex.rcPhotoUploaderLibrary.PhotoUploaderEnum;
import com.pelnorex.rcPhotoUploaderLibrary.main.PhotoUploaderBroadcastReceiver;
import com.pelnorex.rcPhotoUploaderLibrary.rcObjects.PostObject;
import com.pelnorex.rcPhotoUploaderLibrary.rcObjects.PostTypeEnum;

import java.text.DecimalFormat;

/**
 * Implements the editor listener so that the dialog fragments opened by the four click listeners
 * can hand their confirmed value back to this activity.
 */
public class PostDetail_Activity extends FragmentActivity implements PostDetailEditor_DialogFragment.EditorListener{

	private PhotoUploader _photoUploader;
	private MainApplication _mainApplication;
	
	private TextView _tv_Address1, _tv_Address2;
	private TextView _tv_Price, _tv_HomeOwnerShipPrice, _tv_Rental;
	private TextView _tv_Type;
	
	private LinearLayout _lo_Price, _lo_HomeOwnerShip, _lo_Rental;
	private RelativeLayout _ro_line1, _ro_line2, _ro_line3;
	
	/**
	 * The post being shown and edited, as returned by the application lookup; edits from
	 * OnChangeConfirmed go into this same object, and InitializePostUpload sends it. It is null
	 * when no post matches the ID, and then displayCurrentPostInfo leaves the views unfilled.
	 */
	private PostObject _currentPost;
	
	private ProgressDialog _progressDialog;
	
	/**
	 * Created once in onCreate, then registered on every resume and unregistered on every pause,
	 * so upload results only reach the activity while it is in the foreground.
	 */
	private MyBroadCastReceiver _receiver;
	
	@Override
	protected void onResume() {
		super.onResume();
		// Calls the private helper below, which builds the intent filter and wraps the framework
		// registration in a try block.
		registerReceiver();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(_receiver != null)
			unregisterReceiver(_receiver);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_detail);
		
		_mainApplication = (MainApplication) getApplication();
		_photoUploader = _mainApplication.getPhotoUploader();
		
		String postId = getIntent().getStringExtra(RcEnum.INTENT_EXTRA_POSTID);
		_currentPost = _mainApplication.getPostObjectByID(postId);
		
		//Initialize UI
		InitializeUI();
		
		//Display 
		displayCurrentPostInfo();
		
		InitializePhotoUploader();

        // The receiver is registered in onResume and unregistered in onPause.
        _receiver = new MyBroadCastReceiver();
	}
	
	private void InitializePhotoUploader() {
		
	}

	/**
	 * Private method for initialize UI references
	 */
	private void InitializeUI(){
		
		//initializeTitleBar
		initializeTitleBar();
		
		// price
		_lo_Price = (LinearLayout) findViewById(R.id.postDetail_price);
		// These three sections and the line rows are only ever made visible by
		// displayCurrentPostInfo, according to the post type.
		_lo_HomeOwnerShip = (LinearLayout) findViewById(R.id.postDetail_homeOwnerShip);
		_lo_Rental = (LinearLayout) findViewById(R.id.postDetail_rental);
		
		_ro_line1 = (RelativeLayout) findViewById(R.id.postDetail_line1);
		_ro_line2 = (RelativeLayout) findViewById(R.id.postDetail_line2);
		_ro_line3 = (RelativeLayout) findViewById(R.id.postDetail_line3);
		
		_tv_Address1 = (TextView) findViewById(R.id.postDetail_tv_address1);
		_tv_Address2 = (TextView) findViewById(R.id.postDetail_tv_address2);
		_tv_Price = (TextView) findViewById(R.id.postDetail_tv_priceDec);
		_tv_HomeOwnerShipPrice = (TextView) findViewById(R.id.postDetail_tv_homeOwnerShipPriceDec);
		_tv_Rental = (TextView) findViewById(R.id.postDetail_tv_retailDec);
		_tv_Type = (TextView) findViewById(R.id.postDetail_tv_typeDec);
		
		// Must run after the TextViews above are looked up, because it attaches click listeners to
		// them.
		AddButtonListeners();
	}
	
	private void initializeTitleBar(){
		TextView txt = (TextView)this.findViewById(R.id.TitleBar_HeaderTitleTV);
		String temp = getResources().getString(R.string.ctpost);
		txt.setText(temp);
		
		// Full-height, content-width params for the action label, so that bottom gravity places
		// its text at the foot of the title bar.
		LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
				
		LinearLayout linearl = (LinearLayout)this.findViewById(R.id.title_bar_right_layout);
		TextView tv = new TextView(this);
		tv.setVisibility(View.VISIBLE);
		tv.setText("更新盤口");
		tv.setGravity(Gravity.BOTTOM);
		
		RelativeLayout.LayoutParams rrParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// These params are replaced below before the view is added, so only the LinearLayout
		// params take effect.
		rrParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, tv.getId());
		tv.setLayoutParams(rrParam);
		
		// Tapping the label starts the upload of the current post, including any edits already
		// confirmed in the dialogs.
		tv.setOnClickListener(new View.OnClickListener(){
    	    	        @Override
    	    	        public void onClick(View v) {
    	    	        	InitializePostUpload();
    	    	        }
		});
		
		// The label is added to a LinearLayout, so LinearLayout params are the ones it needs.
		tv.setLayoutParams(lparam);	
		linearl.addView(tv);
	}
	
	/**
	 * Display current post information
	 */
	private void displayCurrentPostInfo(){
		if (_currentPost != null){
			
			String address1 = "";
			String address2 = "";
			
			// With no estate, the first line shows only the property and the second only the axes;
			// otherwise the first line is the estate and the second is phase, property and axes.
			if (_currentPost.getC_estate() == null || _currentPost.getC_estate().equals("")){
				address1 = _currentPost.getC_property() != null ? _currentPost.getC_property() : "";
			}else{
				address1 = _currentPost.getC_estate();
				address2 += " " + _currentPost.getC_phase() + " " +_currentPost.getC_property(); 
			}
			
			// For estate "A", phase null, property "B", Y "3" and X "5", address2 becomes " null B
			// 3 5", which the cleanup at the end turns into "B 3 5".
			address2 += " " + _currentPost.getYAxis() + " " + _currentPost.getXAxis();
			// The type's string form is matched against "S" and "R" below; any other value falls
			// to the last branch.
			String type = _currentPost.getType().toString();
			
			if (_currentPost.getPostType().equals(PostTypeEnum.ACTIVE)){
				_tv_Type.setText("有效");
			}else{
				_tv_Type.setText("隱藏");
			}
			
			//If type= sell or rent
			if (type.equals("S")){
				
				// Set the text
				_tv_Price.setText(ConvertDoubleType(_currentPost.getPrice(), "P") + "萬");
				
				// Visible the elements
				_lo_Price.setVisibility(View.VISIBLE);
				// A sale post shows the price row, plus the homeownership row only when that flag
				// is exactly "Y".
				_ro_line1.setVisibility(View.VISIBLE);
				
				//Check HomeOwnerShip
				if (_currentPost.getHomeownership().equals("Y")){
					_tv_HomeOwnerShipPrice.setText(ConvertDoubleType(_currentPost.gethomeownershipprice(), "P") + "萬");
					_lo_HomeOwnerShip.setVisibility(View.VISIBLE);
					_ro_line3.setVisibility(View.VISIBLE);
				}
				
			}else if(type.equals("R")){
				
				//Set the text
				_tv_Rental.setText(ConvertDoubleType(_currentPost.getRental(), "R")  + "萬");
				
				//Visible the elements
				_lo_Rental.setVisibility(View.VISIBLE);
				// A rental post shows only the rental row; the homeownership flag is not checked
				// in this branch.
				_ro_line2.setVisibility(View.VISIBLE);
				
			}else{
				// type is both and others condition
				//Set text with All field info
				_tv_Price.setText(ConvertDoubleType(_currentPost.getPrice(), "P")  + "萬");
				// The price uses integer formatting and the rental keeps up to two decimals, as
				// ConvertDoubleType decides by its "P" or "R" argument.
				_tv_Rental.setText(ConvertDoubleType(_currentPost.getRental(), "R") + "萬");
				
				//Visible the elements
				_lo_Price.setVisibility(View.VISIBLE);
				_ro_line1.setVisibility(View.VISIBLE);
				_lo_Rental.setVisibility(View.VISIBLE);
				_ro_line2.setVisibility(View.VISIBLE);
				
				//Check HomeOwnerShip
				if (_currentPost.getHomeownership().equals("Y")){
					_tv_HomeOwnerShipPrice.setText(ConvertDoubleType(_currentPost.gethomeownershipprice(), "P") + "萬");
					_lo_HomeOwnerShip.setVisibility(View.VISIBLE);
					_ro_line3.setVisibility(View.VISIBLE);
				}
			}
			
			// String concatenation writes null parts as "null", so each " null" is replaced by a
			// space and the ends are trimmed.
			_tv_Address1.setText(address1.replaceAll(" null", " ").trim());
			_tv_Address2.setText(address2.replaceAll(" null", " ").trim());
			
		}
	}
	
	/**
	 * Each label opens the editor dialog with a field key, and that key must match one of the
	 * strings that OnChangeConfirmed tests.
	 */
	private void AddButtonListeners(){
		// For Price/HomeOwnerShipPrice/Rental/Type
		_tv_Price.setOnClickListener(onPriceButtonClick);
		_tv_Rental.setOnClickListener(onRentalButtonClick);
		_tv_HomeOwnerShipPrice.setOnClickListener(onHomeOwnerShipButtonClick);
		
		_tv_Type.setOnClickListener(onTypeButtonClick);
	}
	
	/**
	 *  OnClick Listener
	 */
	View.OnClickListener onPriceButtonClick = new View.OnClickListener() {
		public void onClick(View v) {
			FragmentManager fm = getSupportFragmentManager();
			
			// The dialog gets the stored value, not divided by 10000, formatted to at most two
			// decimals: 6500000 gives "6500000" and 1234.567 gives "1234.57".
			PostDetailEditor_DialogFragment editorDialog = PostDetailEditor_DialogFragment.newInstance(new DecimalFormat("#.##").format(_currentPost.getPrice()),"Price");
			editorDialog.show(fm, null);
		}
	};
	
	View.OnClickListener onRentalButtonClick = new View.OnClickListener() {
		public void onClick(View v) {
			FragmentManager fm = getSupportFragmentManager();
			
			PostDetailEditor_DialogFragment editorDialog = PostDetailEditor_DialogFragment.newInstance(new DecimalFormat("#.##").format(_currentPost.getRental()),"Rental");
			editorDialog.show(fm, null);
		}
	};
	
	View.OnClickListener onHomeOwnerShipButtonClick = new View.OnClickListener() {
		public void onClick(View v) {
			FragmentManager fm = getSupportFragmentManager();
			
			PostDetailEditor_DialogFragment editorDialog = PostDetailEditor_DialogFragment.newInstance(new DecimalFormat("#.##").format(_currentPost.gethomeownershipprice()),"HomeOwnerShip");
			editorDialog.show(fm, null);
		}
	};
	
	View.OnClickListener onTypeButtonClick = new View.OnClickListener() {
		public void onClick(View v) {
			FragmentManager fm = getSupportFragmentManager();
			
			// The dialog gets the enum's string form; OnChangeConfirmed compares the confirmed
			// value against ACTIVE's string.
			PostDetailEditor_DialogFragment editorDialog = PostDetailEditor_DialogFragment.newInstance(_currentPost.getPostType().toString(),"Type");
			editorDialog.show(fm, null);
		}
	};
	
	@Override
	public void OnChangeConfirmed(String confirmed, String editingField) {
		// Update _currentPost specify field with confirmed content
		// Update view (TextView)
		
		if(!editingField.equals("Type")){
			try{
				// Numeric fields accept only text that parses as a double; anything else is
				// dropped without a message and nothing changes.
				Double.valueOf(confirmed);
			}catch(NumberFormatException e){
				return;
			}
		}
		
		if(editingField.equals("Type")){
			// Any confirmed value other than ACTIVE's string sets the post to INACTIVE.
			if (confirmed.equals(PostTypeEnum.ACTIVE.toString())){
				_currentPost.setPostType(PostTypeEnum.ACTIVE);
				_tv_Type.setText("有效");
			}else{
				_currentPost.setPostType(PostTypeEnum.INACTIVE);
				_tv_Type.setText("隱藏");
			}
		}else if (editingField.equals("Price")){
			// The parsed number is stored as entered and the label shows the typed text as is,
			// without the division by 10000 and the unit suffix that displayCurrentPostInfo
			// applies.
			_currentPost.setPrice(Double.valueOf(confirmed));
			_tv_Price.setText(confirmed);			
		}else if (editingField.equals("Rental")){
			_currentPost.setRental(Double.valueOf(confirmed));
			_tv_Rental.setText(confirmed);			
		}else if (editingField.equals("HomeOwnerShip")){
			_currentPost.sethomeownershipprice(Double.valueOf(confirmed));
			_tv_HomeOwnerShipPrice.setText(confirmed);			
		}
	}
	
	
	/**
	 * Non UI
	 */
	private void InitializePostUpload(){
		// The dialog is put up before the upload starts, and UploadFinished dismisses it when the
		// result broadcast arrives.
		makeWaitingDialog();
		_photoUploader.initializePostUpload(_currentPost);
	}
	
	private void makeWaitingDialog() {
		 // Any earlier dialog is dismissed first, so that repeated taps do not leave a dialog
		 // stacked behind the new one.
		 cancelWaitingDialog();
		 // ProgressDialog.show already displays an indeterminate dialog, so the following show()
		 // call acts on a dialog that is already visible.
		 _progressDialog = ProgressDialog.show(this, "","更新中，請稍候", true);
		 _progressDialog.show();
	 }
	
	private void cancelWaitingDialog() {
		if (_progressDialog != null) {
			if (_progressDialog.isShowing()) {
				_progressDialog.dismiss();
			}
		}
	}

	/**
	 * On success a fixed message is shown; on failure the result message taken from the broadcast
	 * is shown instead.
	 */
	private void UploadFinished(Boolean isSuccess, String resultMsg){
		cancelWaitingDialog();
		
		if (isSuccess)
			Toast.makeText(this, "更新成功", Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(this, resultMsg, Toast.LENGTH_SHORT).show();
	}
	
	private class MyBroadCastReceiver extends PhotoUploaderBroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                // The base class handles the intent first, before the broadcast type and the
                // result flag are read from it.
                super.onReceive(context, intent);
                BroadCastType broadCastType = super.getBroadCastType();
                // Broadcasts whose type cannot be resolved are ignored.
                if(broadCastType == null)
                    return;
                String resultMsg;

                // Only GET_POSTUPLOAD is acted on, which is also the only action the intent filter
                // registers.
                switch (broadCastType) {
                    case GET_POSTUPLOAD:
                        resultMsg = intent.getStringExtra(PhotoUploaderEnum.INTENT_EXTRA_RESULTMESSAGE);
                    	
                        // Call Request Complete Action
                        UploadFinished(super.getIsResultOK(), resultMsg);
                		break;
                    default:
                        break;
                }

            } catch (Exception ex) {}
        }

    }
	
	private void registerReceiver() {

        try {
            // set up broadcast receiver for post upload results
            IntentFilter intentFilter = new IntentFilter();

            intentFilter.addAction(PhotoUploaderBroadcastReceiver.BroadCastType.GET_POSTUPLOAD.getAction());

            // The two-argument call resolves to Activity.registerReceiver(BroadcastReceiver,
            // IntentFilter), not to this private no-argument helper.
            registerReceiver(_receiver, intentFilter);
        } catch (Exception e) {
            // A failed registration is only logged, and the activity then gets no upload results.
            Log.d("main", "mainActivity registerReceiver fail " + e.getMessage());
        }
	}
	
	/**
	 * Rental ("R") keeps up to two decimals and every other type rounds to a whole number: rental
	 * 12345 gives 1.2345, shown as "1.23", and price 6549999 gives 654.9999, shown as "655".
	 */
	private String ConvertDoubleType(Double origValue, String type){
		String returnValue = "0";
		
		// Returns "0" when the value is 0. Otherwise the value is divided by 10000 before
		// formatting, e.g. 6500000 gives 650.
		if (origValue != 0){
			// The division is done in floating point, so fractions are kept until DecimalFormat
			// rounds them.
			Double tempValue = origValue/10000;
			
			if(type.equals("R")){
				returnValue = new DecimalFormat("#.##").format(tempValue);
			}else{
				// Any one non-zero value , display in int type
				returnValue = new DecimalFormat("#").format(tempValue);
			}
		}
		// A zero value skips the formatting and returns the preset "0".
		return returnValue;
	}
	
}
