/*
 * Lists the top-level news titles stored in the local news database and opens a per-title list
 * when one is tapped. A network refresh runs through News_ConnectTask, either from the menu or on
 * resume when the last saved refresh time is more than two hours old. The result arrives as a
 * broadcast, which the inner receiver handles by rebuilding the list, refreshing the database
 * cursors and dismissing the waiting dialog. The receiver is registered in onCreate and
 * unregistered in onDestroy, so the two calls must stay paired.
 */
package com.pelnorex.rcCommunicator.news;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnorex.rcCommunicator.AsyncTask.News_ConnectTask;
import com.pelnorex.rcCommunicator.R;
import com.pelnorex.rcCommunicator.RcEnum;
import com.pelnorex.rcCommunicator.main.MainApplication;
import com.pelnorex.rcCommunicator.main.RccBroadcastReceiver;
import com.pelnorex.rcCommunicator.navigation_more.SimpleList_Adapter;
import com.pelnorex.rcCommunicator.rc_object.SimpleListItemObj;
import com.pelnorex.rcCommunicator.sql_helper.News_SqlHelper;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

public class News_MainPage_Activity extends Activity 
{
	/**
	 * Menu.NONE is 0, so the refresh item gets item id 0, which onOptionsItemSelected matches.
	 */
	private static final int MENU_REFRESH = Menu.NONE;
	
	// UI component
	private ListView _lv_newsParent;
		
	private ArrayList<String> _parentTitleList;
	
	private ProgressDialog _progressDialog;
	private News_BroadCastRceiver _receiver;
	
	private News_SqlHelper _news_DBHelper;
	
	private String _userID;
	 
	private long _previousBacktime = 0;	// back time , in order to decide whether it is necessary to quit app
	/**
	 * Set by the first Back press; a second press within 3000 ms of it leaves the activity.
	 */
	private boolean _isNeedToQuitApp = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_list_main_page);
		
		// Initialize UI component
		_lv_newsParent = (ListView) findViewById(R.id.simple_listview);

		initializeTitleBar();
		
		_news_DBHelper = ((MainApplication)getApplication()).getNewsDBHelper();
		_userID = ((MainApplication)getApplication()).getUserID();		
		_parentTitleList = new ArrayList<String>();
		// The receiver must exist before initialize registers it, and onDestroy unregisters this
		// same instance.
		_receiver = new News_BroadCastRceiver();
		
		initialize();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Refresh if the last refresh was more than two hours ago
		if( checkIsTimeToRefresh() )
			refresh();
	}
	
	@Override
	public void onDestroy()
	{
		cancelWaitingDialog();
		super.onDestroy();
		unregisterReceiver(_receiver);
	}
	
	@Override
	public void onBackPressed()
	{
		if(!_isNeedToQuitApp)
		{
			_isNeedToQuitApp = true;
			Toast.makeText(this,	getResources().getString(R.string.guide_quit_application), Toast.LENGTH_LONG).show();
			_previousBacktime = System.currentTimeMillis();
		}
		else
		{
			// Trace: a press at t=0 shows the toast and a press at t=2000 exits, but a press at
			// t=5000 only clears the flag, so the press after that shows the toast again.
			if(System.currentTimeMillis() - _previousBacktime < 3000L)
			{
				super.onBackPressed();
			}
			else
			{
				_isNeedToQuitApp = false;
			}	
		}	
	}
	
	private void initializeTitleBar()
	{
		TextView title = (TextView)findViewById(R.id.TitleBar_HeaderTitleTV);
		title.setText(getResources().getString(R.string.Title_News_MainPage_Activity));
	}
	
	private void makeWaitingDialog()
	{
		// Cancelling any dialog that is still showing means _progressDialog refers to only one
		// dialog, which the receiver then dismisses.
		cancelWaitingDialog();
		_progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.ProgressDialogStatement), true);
		_progressDialog.setCancelable(true);
		_progressDialog.show();
	}
	
	private void cancelWaitingDialog()
	{
		// Does nothing when no dialog was made, as with a refresh started from onResume, which
		// shows none.
		if(_progressDialog!=null&&_progressDialog.isShowing())
		{
			_progressDialog.cancel();
		}
	}
	
	private void initialize()
	{
		registerReceiver();
		setAnnoucementList();
	}
	
	private void setAnnoucementList()
	{	
		// The helper fills _parentTitleList, and its order must match the adapter rows because the
		// click listener looks titles up by row position.
		_news_DBHelper.getParentTitle(_parentTitleList);
		
		ArrayList<SimpleListItemObj> itemList = new ArrayList<SimpleListItemObj>();
		for(String title : _parentTitleList)
		{
			int drawable = R.drawable.newhouse;
			int id = 0;
			// One fixed title gets a distinct icon and the page_office id; every other title uses
			// the default icon and id 0.
			if( title.equals("公告"))
			{
				 drawable = R.drawable.branch_selector;
				 id = R.id.page_office;
			}
			SimpleListItemObj item = new SimpleListItemObj(id,title,null,drawable);
			itemList.add(item);
		}
		
		SimpleList_Adapter adapter = new SimpleList_Adapter(this, itemList);
		_lv_newsParent.setAdapter(adapter);
		
		_lv_newsParent.setOnItemClickListener(onListItemClick);

	}
	
	AdapterView.OnItemClickListener onListItemClick = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			Intent intent = new Intent(News_MainPage_Activity.this, NewsListForRcNews_Activity.class);
			// The title at the tapped row is passed to NewsListForRcNews_Activity under the
			// parent-level extra.
			intent.putExtra(RcEnum.INTENT_EXTRA_PARENT_LEVEL_TITLE, _parentTitleList.get(position));
			startActivity(intent);
		}
	};
	
	/**
	 * The refresh time is saved without waiting for the broadcast result, so a refresh that later
	 * fails still postpones the automatic one by two hours.
	 */
	private void refresh()
	{
		// Get News
		getNewsFromInternet();
		
		// Save Refresh time to preference
		saveRefreshTime();
	}
	
	private void getNewsFromInternet()
	{
		News_ConnectTask task = new News_ConnectTask(this, News_ConnectTask.TASK_GET_RC_NEWS , _userID , _news_DBHelper, null, -1);
		task.execute();
	}
		
	private boolean checkIsTimeToRefresh()
	{
		Date curDate = new Date();	// Current Date
		Date refreshDate = getLastTimeRefreshDate();
		
		if(refreshDate == null)
			return true;
		
		// Trace: a refresh saved at 10:00 becomes 12:00 here, so only a resume after 12:00
		// refreshes again; a missing or unparsable saved time refreshes at once.
		refreshDate.setHours(refreshDate.getHours() + 2);
		
		if( curDate.after( refreshDate ) )
		{
			return true;
		}
		else
			return false;
	}
	
	private Date getLastTimeRefreshDate()
	{
		// The file name and key must match saveRefreshTime, and both methods use
		// RcEnum.SAVE_FORMAT so the stored string parses back.
		SharedPreferences iPrefer	= getSharedPreferences("PREF_RCCOMM" , MODE_PRIVATE);
		String temp = iPrefer.getString("PREF_NEWS_LAST_REFRESH_TIME", null);
		Date refreshDate = null;
		
		if(temp!=null)
		{
			try
			{
				refreshDate = RcEnum.SAVE_FORMAT.parse(temp);
			}
			catch (ParseException e)
			{
				refreshDate = null;
			}
		}
	
		return refreshDate;
	}
	
	private void saveRefreshTime()
	{
		Date date = new Date();
		String s = RcEnum.SAVE_FORMAT.format(date);
		
		SharedPreferences iPrefer = getSharedPreferences("PREF_RCCOMM",MODE_PRIVATE);
    	SharedPreferences.Editor iEditor = iPrefer.edit();
    	iEditor.putString("PREF_NEWS_LAST_REFRESH_TIME", s);
    	iEditor.commit ();
	}
	
	
	// Refresh Menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		menu.add(Menu.NONE, MENU_REFRESH, Menu.NONE, getResources().getString(R.string.menu_refresh)).setIcon(R.drawable.ic_menu_refresh);
		return super.onCreateOptionsMenu(menu);
	}	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch( item.getItemId() )
		{
			case MENU_REFRESH:
				makeWaitingDialog();
				refresh();
				break;				
		}
		return super.onOptionsItemSelected(item);
	}
	
	
	
	
	
		
	// Register Receiver
	private void registerReceiver()
	{
		// Register it to filter out the ACTION
		IntentFilter filter = new IntentFilter();
		filter.addAction(RccBroadcastReceiver.BroadCastType.GET_NEWS_FROM_INTERNET.getAction());
		registerReceiver(_receiver, filter);
	}
	
	
	// News BroadcastReceiver
	private class News_BroadCastRceiver extends RccBroadcastReceiver
	{
		@Override
		public synchronized void onReceive(Context context, Intent intent)
		{
			/**
			 * 	Synchronized so that broadcasts are handled one at a time.
			 */
			
			super.onReceive(context, intent);
			// The type and result flag are read after super.onReceive has processed the intent; a
			// null type shows a fixed error toast and leaves any waiting dialog open.
			BroadCastType type = super.getBroadCastType();
			
			if( type != null )
			{
				if(super.getIsResultOK())
				{
					switch( type )
					{
						// On success the title list is rebuilt from the database before the
						// cursors are refreshed.
						case GET_NEWS_FROM_INTERNET:
							// Reset News Parent List
							setAnnoucementList();
							//refresh Cursor
							_news_DBHelper.updateAllCursor();
						break;				
					}
				}
				else																															
				{
					// On failure the type's own message is shown, and the dialog is dismissed on
					// both the success and failure paths.
					Toast.makeText(context, type.getFailMsg(), Toast.LENGTH_SHORT).show();
				}
				// Dissmiss the Loading dialog after the VIEW is refresh 
				cancelWaitingDialog();
			}
			else
			{
				Toast.makeText(context, "Error14", Toast.LENGTH_SHORT).show();
			}
			
		}
	}

}
