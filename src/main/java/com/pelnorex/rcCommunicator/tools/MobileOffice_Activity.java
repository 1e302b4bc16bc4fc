/*
 * Shows a web portal inside a WebView, and each load of the portal needs a session token. Each
 * onResume registers a broadcast receiver. It then either uses the token the application object
 * already holds, or shows a blocking progress dialog and asks the application for a token. The
 * token arrives later as an UPDATE_MOBILEOFFICE_TOKEN broadcast, which myBroadcastReceiver passes
 * to updateToken, and that starts the page load. MyWebViewClient routes every later link to the
 * dialer, an external viewer, or this WebView, and it adds the API-key and token headers only for
 * the portal's scheme, host and port. The receiver is unregistered in onPause.
 */
package com.pelnorex.rcCommunicator.tools;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnorex.rcCommunicator.R;
import com.pelnorex.rcCommunicator.enums.IntentExtraEnum;
import com.pelnorex.rcCommunicator.main.MainApplication;
import com.pelnorex.rcCommunicator.main.RccBroadcastReceiver;

import java.util.HashMap;
import java.util.Map;

public class MobileOffice_Activity extends Activity {
	public static final int progress_bar_type = 0;
	private static final String MOBILE_OFFICE_URL = "http://apps.company.example:2101/mobile/";

	private WebView 					_wv;
	private TextView 					_tv_Title;
	private MainApplication 			_mainApplication;
	private myBroadcastReceiver 		_myBroadcastReceiver;
	private String 						_token;
	private ProgressDialog 				_progressDialog;
	/**
	 * Built in setWebView and reused by MyWebViewClient, so links back into the portal keep
	 * sending the token; it stays null until a token has been applied.
	 */
	private Map<String, String>			_headers;
	
	private ProgressDialog pDialog;
	
	private boolean						_isNeedToQuitApp 	= false;
	private long 						_lastActiveTime 	= 0;
	private long 						_previousBacktime 	= 0;

	@Override
	public void onBackPressed() {
		// Any waiting dialog is dismissed first; Back then walks the WebView history and leaves
		// the activity only when there is no page to go back to.
		cancelWaitingDialog();
		if (_wv.canGoBack()) {
			_wv.goBack();
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		cancelWaitingDialog();
		if (_myBroadcastReceiver != null) {
			unregisterReceiver(_myBroadcastReceiver);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// If the waiting dialog is still up when the activity resumes, the activity finishes
		// rather than starting a second token request.
		if (_progressDialog != null && _progressDialog.isShowing()) {
			this.finish();
		} else {
			registerReceiver();
			// The token is read again from the application on every resume. Null means none has
			// been obtained yet, so the page load waits for the token broadcast.
			if ((_token = _mainApplication.getMobileOfficeToken()) == null) {
				Initialize();
			} else {
				// A token is present but nothing is loaded yet (for example the first resume after
				// onCreate), so the portal is loaded now; otherwise the current page is kept.
				if (_wv.getUrl() == null || _wv.getUrl().trim().length() == 0) {
					tokenUpdated();
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobileoffice_main_page);
		this._lastActiveTime = System.currentTimeMillis();
		this._mainApplication = (MainApplication) this.getApplication();
		// Created once here; it is registered in each onResume and unregistered in each onPause.
		this._myBroadcastReceiver = new myBroadcastReceiver();
		initializeUI();
	}
	
	private void initializeUI() {
		_wv = (WebView) findViewById(R.id.wv);
	}
	
	private void setTitleBar() {
	}
	
	private void setWebView() {
		
		WebSettings webSettings = _wv.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		// The map is rebuilt on each call, so a newly received token replaces the old header
		// value.
		_headers = new HashMap<String,String>();
		_headers.put("X-ApiKey", "YOUR_API_KEY");
		_headers.put("X-Token", _token);
		_wv.loadUrl(MOBILE_OFFICE_URL, _headers);
		// Links followed after the first load go through MyWebViewClient.
		_wv.setWebViewClient(new MyWebViewClient());
	}
	
	/**
	 * Compares only scheme (ignoring case), host and port, and ignores the path. Uri.getPort
	 * returns -1 when no port is written, so a URL on the same host without an explicit port does
	 * not match and is loaded without headers.
	 */
	private static boolean isMobileOfficeUrl(String url) {
		Uri base = Uri.parse(MOBILE_OFFICE_URL);
		Uri target = Uri.parse(url);
		return base.getScheme().equalsIgnoreCase(target.getScheme())
				&& base.getHost().equalsIgnoreCase(target.getHost())
				&& base.getPort() == target.getPort();
	}
	
	private class MyWebViewClient extends WebViewClient {
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    	// Returning true for every URL means the WebView never navigates by itself; any scheme
	    	// other than tel, http or https does nothing.
	    	if (url.startsWith("tel:")) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url)); 
				startActivity(intent); 
			} else if (url.startsWith("http://www.company.example")) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			} else if (url.startsWith("http:") || url.startsWith("https:")) {
				// The token and API-key headers are sent only to the portal origin; other hosts
				// get a plain load.
				if (isMobileOfficeUrl(url)) {
					view.loadUrl(url, _headers);
				} else {
					view.loadUrl(url);
				}
			}
	        return true;
	    }
	}
	
	/**
	 * The dialog is dismissed whether or not a token arrived; a null token only shows a short
	 * failure toast and loads nothing.
	 */
	private void updateToken(String param_MobileOfficeToken) {
		cancelWaitingDialog();
		
		if (param_MobileOfficeToken != null) {
			_token = param_MobileOfficeToken;
			tokenUpdated();
		}else
			Toast.makeText(this, "未能登入RcCloud",Toast.LENGTH_SHORT).show();
	}
	
	private void tokenUpdated() {
		setTitleBar();
		setWebView();
	}
	
	/**
	 * The request answers asynchronously through the token broadcast, so the dialog stays up until
	 * updateToken runs.
	 */
	private void Initialize() {
		makeWaitingDialog();
		_mainApplication.requestMobileOfficeToken();
	}

	private void makeWaitingDialog() {
		// Dismissing any earlier dialog first keeps at most one waiting dialog on screen.
		cancelWaitingDialog();
		_progressDialog = ProgressDialog.show(MobileOffice_Activity.this, "", "連接侍服器中，請稍候", true);
		_progressDialog.show();
	}
	
	private void cancelWaitingDialog() {
		if (_progressDialog != null && _progressDialog.isShowing()) {
			_progressDialog.dismiss();
		}
	}
	
	private void registerReceiver() {
		// Registration failures are only logged; the activity continues without receiving token
		// updates.
		try {
			IntentFilter intentFilter = new IntentFilter();
			registerReceiver(_myBroadcastReceiver, intentFilter);
			intentFilter = new IntentFilter();
			intentFilter.addAction(RccBroadcastReceiver.BroadCastType.UPDATE_MOBILEOFFICE_TOKEN.getAction());
			registerReceiver(_myBroadcastReceiver, intentFilter);
		} catch (Exception e) {
			Log.d("main", "mainActivity registerReceiver fail " + e.getMessage());
		}
	}
	
	private class myBroadcastReceiver extends RccBroadcastReceiver {
		@Override
		public void onReceive(Context context, final Intent intent) {
			try {
				// The parent's onReceive parses the intent, and getBroadCastType depends on that
				// parsing, so the super call must come first; token updates are the only type
				// acted on, and any exception is ignored.
				super.onReceive(context, intent);

				BroadCastType broadcastType = super.getBroadCastType();
				if (broadcastType != null) {
					switch (broadcastType) {
					case UPDATE_MOBILEOFFICE_TOKEN:
						updateToken(intent.getStringExtra(IntentExtraEnum.MobileOffice_Token.name()));
						break;
					default:
						break;
					}
				}
			} catch (Exception e) {}
		}
	}
	
}
