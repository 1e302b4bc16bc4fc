/*
 * Previews an image file whose path comes in the intent, and returns the user's confirm or cancel
 * to the caller. Every exit, Back included, goes through returnResult. That always sets RESULT_OK
 * and carries the decision as a boolean extra along with the same path, so callers must read the
 * extra rather than the result code.
 */
package com.pelnorex.rcCommunicator.photo_uploader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnorex.rcCommunicator.Helper.BitmapHelper;
import com.pelnorex.rcCommunicator.R;
import com.pelnorex.rcCommunicator.RcEnum;

import java.io.File;

public class PreviewImage_Activity extends Activity {
	
	private Button _btn_OK;
	private Button _btn_Cancel;
	private ImageView _iv_Image;
	private String _imageURI = null;
	
	
	@Override
	public void onBackPressed() {
		returnResult(false);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_imageURI = getIntent().getStringExtra(RcEnum.INTENT_EXTRA_SELECT_IMAGE_URI);
		setContentView(R.layout.image_preview);
		iniUI();
	}
	
	private void iniUI()
	{
		initializeTitleBar();
		_iv_Image = (ImageView)findViewById(R.id.imagePreview_iv_Image);
		_btn_OK = (Button)findViewById(R.id.imagePreview_btn_Confirm);
		_btn_Cancel = (Button)findViewById(R.id.imagePreview_btn_Cancel);
		setImageBitmap();
		_btn_OK.setOnClickListener(onButtonClick);
		_btn_Cancel.setOnClickListener(onButtonClick);
	}
	
	private void initializeTitleBar() {
		TextView headerTitle = (TextView)findViewById(R.id.TitleBar_HeaderTitleTV);
		headerTitle.setText(getResources().getString(R.string.ctpost_photo));
	}
	
	private void setImageBitmap()
	{
		// Without a path, the image view stays empty, but the buttons still return a result with a
		// null path.
		if(_imageURI != null)
		{
			File file = new File(_imageURI);
			long filesize = file.length();
			
			BitmapFactory.Options option = new BitmapFactory.Options();
			option.inJustDecodeBounds = false;
			option.inSampleSize = 10;
			
			// The shown bitmap comes from BitmapHelper, with 300 passed as the requested size, and
			// then goes through rotateBitmap with the file's path.
			Bitmap bm = BitmapHelper.decodeImageFileWithReqSize(file, 300);
			
			bm = BitmapHelper.rotateBitmap(file.getAbsolutePath(), bm, false);
			_iv_Image.setImageBitmap(bm);
		}
	}
	
	private void returnResult(boolean result)
	{
		Intent i = new Intent();
		i.putExtra(RcEnum.INTENT_EXTRA_SELECT_IMAGE_RESULT, result);
		i.putExtra(RcEnum.INTENT_EXTRA_SELECT_IMAGE_URI, _imageURI);
		setResult(RESULT_OK, i);
		finish();
	}
	
	View.OnClickListener onButtonClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId())
	        {
	        case R.id.imagePreview_btn_Confirm:
	        	returnResult(true);
	        	break;
	        case R.id.imagePreview_btn_Cancel:
	        	returnResult(false);
	        	break;
	        default:
	        	break;
	        }
		}
	};
}
