/*
 * Shows a user's upload history as a web page inside a WebView. onCreate reads the user ID from
 * the launching intent and sets up the WebView, its client and the dialogs, and onResume builds
 * the page URL from that ID and loads it. The client closes the loading dialog when a page
 * finishes and reports load errors with a toast and an alert. Link clicks stay inside the WebView,
 * and the back button steps through its history before leaving.
 */
package com.pelnorex.videoeditortest.uploadhistory;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.pelnorex.videoeditortest.R;
import com.pelnorex.videoeditortest.enums.IntentExtraEnum;

public class UploadHistoryActivity extends Activity {
	private static final String TAG = "UploadHistoryActivity";
	
	/**
	 * User info
	 */
	private String mUserId;
	private WebView mHistory;
	private ProgressDialog mLoadingDialog;
	private AlertDialog mAlertDialog;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_video_history_list);
		
		mContext = this;
		// Get user ID
		Intent intent = getIntent();
		// The cast assumes the extra was stored as a String; if the extra is absent, the ID stays
		// null and the URL gets "userId=null".
		mUserId = (String) intent.getSerializableExtra(IntentExtraEnum.USERID.toString());

		init();
		initializeTitleBar();
	}
	
	private void initializeTitleBar() {
		setTitle(this.getResources().getString(R.string.my_video_page_title));
	}
	
	private void init() {
		this.mHistory = (WebView) findViewById(R.id.history_web_wv);
		try {
			mHistory.getSettings().setJavaScriptEnabled(true);
			mHistory.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		} catch (Exception e) {
			Log.d("runtime", "setup web view fail" + e.getMessage());
		}
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		mAlertDialog = alertDialog;
		// The loading dialog is shown only here, once per creation, so later reloads from onResume
		// run without it.
		mLoadingDialog = ProgressDialog.show(UploadHistoryActivity.this, "我的影片", "載入影片中...");

		// Ensure we do not open the browser for any url click
		mHistory.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView webview, String url) {
				Log.i(TAG, "Processing webview url click...");
				// Loading the URL here and returning true keeps navigation in this view and its
				// back history.
				webview.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Log.i(TAG, "Finished loading URL: " + url);
				if (mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Log.e(TAG, "Error: " + description);
				Toast.makeText(mContext, "Oh no! " + description, Toast.LENGTH_SHORT).show();
				alertDialog.setTitle("Error");
				alertDialog.setMessage(description);
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						return;
					}
				});
				alertDialog.show();
			}
		});

	}
	
	private void loadVideoHistory() {
		// This runs on every resume, so coming back to the screen reloads the first page.
		String url = String.format("http://videos.example:2145/home/index?userId=%s", this.mUserId);
		mHistory.loadUrl(url);
	}
	
	@Override
	public void onBackPressed() {
		// The activity closes only once no earlier page is left.
		if (mHistory != null && mHistory.canGoBack()) {
			mHistory.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadVideoHistory();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Dialogs still showing are dismissed before the window goes away, which avoids
		// leaked-window errors.
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
		if (mAlertDialog != null && mAlertDialog.isShowing()) {
			mAlertDialog.dismiss();
		}
		super.onDestroy();
	}

}
