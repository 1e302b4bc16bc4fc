/*
 * Shows an intranet home page in a WebView once the application object holds a token. onResume
 * registers the receiver and reads the token. If the token is null, it shows a waiting dialog and
 * asks the application for one, and a later UPDATE_MOBILEOFFICE_TOKEN broadcast passes it to
 * updateToken, which sets up and loads the page. Links are routed by type: tel: links go to the
 * dialer, document URLs go to a background download with stored credentials, and http(s) links
 * load with a language header. HTTP auth challenges from intranet hosts are answered with intranet
 * credentials.
 */
package com.pelnorex.rcCommunicator.tools;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnorex.rcCommunicator.Helper.UserInfoHelper;
import com.pelnorex.rcCommunicator.R;
import com.pelnorex.rcCommunicator.connect_helper.HttpGetClient;
import com.pelnorex.rcCommunicator.enums.IntentExtraEnum;
import com.pelnorex.rcCommunicator.main.MainApplication;
import com.pelnorex.rcCommunicator.main.RccBroadcastReceiver;

import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Intranet_Activity extends Activity {
	/**
	 * Passed to the download client as its notification id.
	 */
	public static final int DOWNLOAD_NOTIFICATION_ID = 0;
	/**
	 * Loaded as the start page and parsed by isIntranetHost to match auth challenges; its
	 * authority includes the port.
	 */
	private static final String INTRANET_HOME_URL = "http://apps.intranet.example:2118/";
	/**
	 * Host that receives intranet credentials, both for WebView auth challenges and for background
	 * downloads.
	 */
	private static final String INTRANET_FILE_HOST = "sps.intranet.example";
	private TextView _tv_Title;
	private WebView _wv;
	private String _token;
	/**
	 * Built in setWebView and sent only with links loaded through MyWebViewClient.
	 */
	private Map<String, String> _headers;

	private long _previousBacktime = 0;
	/**
	 * Armed by the first back press that has no WebView history left; a second press within 3000
	 * ms exits.
	 */
	private boolean _isNeedToQuitApp = false;
	private long _lastActiveTime=0;
	private myBroadcastReceiver _myBroadcastReceiver;
	private MainApplication _mainApplication;
	private ProgressDialog _progressDialog;
    private ProgressDialog pDialog;     


	/**
	 * With WebView history the back key goes back a page. Otherwise a first press arms an exit
	 * window. A press at 2500 ms then exits, while a press at 4000 ms only disarms, so the next
	 * press arms again.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		if (_wv.canGoBack()) {
			_wv.goBack();
			return true;
		}
		else if (!_isNeedToQuitApp) {
			_isNeedToQuitApp = true;
			Toast.makeText(this,getResources().getString(R.string.guide_quit_application), Toast.LENGTH_LONG).show();
			_previousBacktime = System.currentTimeMillis();
		}
		else {
			long timeGap = System.currentTimeMillis() - _previousBacktime;

			if ( timeGap < 3000) {
				super.onBackPressed();
			}
			else {
				_isNeedToQuitApp = false;
			}
		}

		// The press is handled here, so it doesn't reach onBackPressed as well.
		return true;
	}

    @Override
    public void onBackPressed() {
    	cancelWaitingDialog();

    	if (!_isNeedToQuitApp) {
			_isNeedToQuitApp = true;
			Toast.makeText(this,getResources().getString(R.string.guide_quit_application), Toast.LENGTH_LONG).show();
			_previousBacktime = System.currentTimeMillis();
		}
		else {
			long timeGap = System.currentTimeMillis() - _previousBacktime;

			if ( timeGap < 3000) {
				super.onBackPressed();
			}
			else {
				_isNeedToQuitApp = false;
			}
		}
    }

	@Override
	protected void onPause(){
		super.onPause();
		
		cancelWaitingDialog();
		
		// Pairs with the registration in onResume, so the receiver listens only while the activity
		// is in the foreground. A token broadcast sent while paused is missed, and onResume reads
		// the token from the application again.
		if (_myBroadcastReceiver != null){
        	unregisterReceiver(_myBroadcastReceiver);
     	}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Covers three cases: no token starts a request; a token with nothing loaded yet loads the
	 * page; a token with a page already loaded leaves the page as it is.
	 */
	@Override
	protected void onResume(){
		super.onResume();
		
        registerReceiver();
		
		_token = _mainApplication.getMobileOfficeToken();

		if (_token == null) {
			Initialize();
		}
		else if (_wv.getUrl() == null || _wv.getUrl().trim().length() == 0){
			tokenUpdated();	
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobileoffice_main_page);
		_lastActiveTime=System.currentTimeMillis();
		_mainApplication = (MainApplication)getApplication();
		_myBroadcastReceiver=new myBroadcastReceiver();

		initializeUI();
	}
	
	private void initializeUI() {
		_wv= (WebView) findViewById(R.id.wv);
	}

	private void setWebView(){
		// Each call enables JavaScript, rebuilds the headers and installs a new client, which
		// reads the intranet credentials when it is constructed.
		WebSettings webSettings = _wv.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		_headers = new HashMap<String, String>();
		// Locale.TRADITIONAL_CHINESE.getLanguage() yields "zh", so the header value is "zh".
		_headers.put("Accept-Language", Locale.TRADITIONAL_CHINESE.getLanguage());
		_wv.loadUrl(INTRANET_HOME_URL);
		_wv.setWebViewClient(new MyWebViewClient());
		
	}

	/**
	 * A null token only shows a toast and leaves the page unloaded; the next onResume tries again
	 * when the application still has no token.
	 */
	private void updateToken(String token){
		cancelWaitingDialog();

		if (token != null) {
			_token = token;
			tokenUpdated();
		}
		else {
			Toast.makeText(this, "未能登入RcCloud", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void tokenUpdated() {
		setTitleBar();
		setWebView();
	}
	
	private void Initialize() {
		makeWaitingDialog();
		_mainApplication.requestMobileOfficeToken();
	}
	
	/**
	 * Dismisses any previous dialog first, so the field tracks only one indeterminate dialog,
	 * which updateToken, onPause or back dismisses.
	 */
	private void makeWaitingDialog(){
		cancelWaitingDialog();
		
		_progressDialog = _progressDialog.show(this, "", "連接伺服器中，請稍候", true);
		_progressDialog.show();
	}
	
	private void cancelWaitingDialog() {
		if (null != _progressDialog && _progressDialog.isShowing()) {
			_progressDialog.dismiss();
		}
	}
	
	/**
	 * Failures are logged, not thrown; the second filter is the one that carries the token update
	 * action.
	 */
	private void registerReceiver() {
		try{
			IntentFilter intentToReceiveFilter = new IntentFilter();
			registerReceiver(_myBroadcastReceiver,intentToReceiveFilter);
			
			intentToReceiveFilter = new IntentFilter();
			intentToReceiveFilter.addAction(RccBroadcastReceiver.BroadCastType.UPDATE_MOBILEOFFICE_TOKEN.getAction());
			registerReceiver(_myBroadcastReceiver,intentToReceiveFilter);
		}
		catch(Exception ex){
			Log.d("main", "mainActivity registerReceiver fail "+ex.getMessage());
		}
	}
	
	/**
	 * Acts only on UPDATE_MOBILEOFFICE_TOKEN by passing its token extra to updateToken; other
	 * types and any exception are ignored.
	 */
	private class myBroadcastReceiver  extends RccBroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			try{	
				super.onReceive(context, intent);
				
				BroadCastType receiveDBCast=super.getBroadCastType();
	
				if(receiveDBCast!=null){
					switch(receiveDBCast)
					{
						case UPDATE_MOBILEOFFICE_TOKEN:
						updateToken(intent.getStringExtra(IntentExtraEnum.MobileOffice_Token.name()));
						break;
					}
						
				}
			}
			catch(Exception ex){
				
			}
		}	
	}
	
	private class MyWebViewClient extends WebViewClient{
		String proxyUserName;
		String proxyPassword;
		
		/**
		 * Captures the intranet credentials once, so a client created before they change keeps the
		 * old values.
		 */
		public MyWebViewClient(){
			UserInfoHelper.UserInfo rcIntranetUserInfo = UserInfoHelper.getRcIntranetUserInfo();
			proxyUserName = rcIntranetUserInfo.username;
			proxyPassword = rcIntranetUserInfo.password;
		}
		
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
    	
	    	if(url.startsWith("tel:")){
	    		Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse(url));
	    	    startActivity(intent);
	    	}
	    	else if (isFile(url)) {
	    		downloadFile(url);
	    	}
	        else if(url.startsWith("http:")||url.startsWith("https:")){
	            view.loadUrl(url, _headers);
	        }
				
			return true;
	    }

	    @Override
	    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
	        if (isIntranetHost(host)) {
	            handler.proceed(proxyUserName, proxyPassword);
	        }
	        else {
	            super.onReceivedHttpAuthRequest(view, handler, host, realm);
	        }
	    }
	}

	/**
	 * Compares case-insensitively with the home host, the home authority "host:port" and the file
	 * host; a null host is never a match.
	 */
	private static boolean isIntranetHost(String host) {
		if (host == null) {
			return false;
		}
		Uri home = Uri.parse(INTRANET_HOME_URL);
		return host.equalsIgnoreCase(home.getHost())
				|| host.equalsIgnoreCase(home.getAuthority())
				|| host.equalsIgnoreCase(INTRANET_FILE_HOST);
	}
	
	private void setTitleBar(){
		
	}
	
    // check is target is file
    public boolean isFile(String targetUrl) {
    	// Any file: URL counts as a document. Otherwise the text after the last dot in the path,
    	// lowercased, must be a listed extension: "/docs/plan.v2.XLSX" gives ".xlsx" and matches,
    	// while "/a.b/c" gives ".b/c" and does not. A trailing dot, no dot at all, or a string
    	// that java.net.URL cannot parse returns false.
    	String[] extensions = {".pdf", ".doc", ".docx", ".xls", ".xlsx", ".ppt", ".pptx"};
    	
    	try {
	    	URL url = new URL(targetUrl);
	    	
	    	if (url.getProtocol().equals("file") == true) {
	    		return true;
	    	}
	    	
	    	if (url.getPath() != null) {
	    		int dotIndex = url.getPath().lastIndexOf(".");
	    		
	    		if (dotIndex != -1 && dotIndex !=url.getPath().length() - 1) {
	    			String extName = url.getPath().substring(dotIndex).toLowerCase();
	    			
	    			for (int i = 0; i < extensions.length; i++) {
	    				if (extensions[i].equals(extName) == true) {
	    					return true;
	    				}
	    			}
	    		}
	    	}
	    	
	    	return false;
	    }
    	catch (Exception e) {
    		e.printStackTrace();
    		return false;
    	}
    }
    
	// download targetted file
	private void downloadFile(String fileUrl) {
        // A new task is created for each download, because an AsyncTask can execute only once.
        new DownloadFileFromURL().execute(fileUrl);
	}

    /**
     * Runs one download per execution off the main thread and returns null; errors are only
     * logged.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        /**
         * Downloading file in background thread
         * */
        @Override
        protected String doInBackground(String... f_url) {
            // Uses the stored decrypted user info, which is a different source from the intranet
            // info that MyWebViewClient uses for auth challenges.
            UserInfoHelper.UserInfo rcIntranetUserInfo = UserInfoHelper.getDecrytedStoredUserInfo(_mainApplication, false);
            
            try {
                HttpGetClient client = new HttpGetClient(f_url[0]);
                client.downloadWithUserName(INTRANET_FILE_HOST, rcIntranetUserInfo.username, rcIntranetUserInfo.password, _mainApplication, DOWNLOAD_NOTIFICATION_ID);
            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());                
            }

            return null;
        }

    }    
}
