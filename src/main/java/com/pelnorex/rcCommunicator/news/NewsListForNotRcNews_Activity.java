/*
 * Shows a list of news items fetched over the network for one of four fixed categories, which the
 * user picks from a spinner. Choosing an entry starts News_ConnectTask with the spinner index and
 * the shared _newsArray, and shows a progress dialog. The result comes back as a GET_NOT_RC_NEWS
 * broadcast. Its receiver appends the items to _newsArray, refreshes the adapter and dismisses the
 * dialog. The adapter holds the same list instance, so the list is only ever mutated in place and
 * never replaced. Tapping a row opens News_EachNews_Activity, which can send back another position
 * to open next.
 */
package com.pelnorex.rcCommunicator.news;

import android.app.Activity;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnorex.rcCommunicator.AsyncTask.News_ConnectTask;
import com.pelnorex.rcCommunicator.R;
import com.pelnorex.rcCommunicator.RcEnum;
import com.pelnorex.rcCommunicator.main.RccBroadcastReceiver;
import com.pelnorex.rcCommunicator.rc_object.NewsObj;

import java.util.ArrayList;

public class NewsListForNotRcNews_Activity extends ListActivity{

	/**
	 * Request code passed to startActivityForResult and checked again in onActivityResult.
	 */
	private final static int RESULT_SWICTH_PAGE	 				= 0;

	private String 									_parentLevelTitle;
	/**
	 * Spinner labels; an entry's index is the pos handed to News_ConnectTask, so the order here
	 * matters.
	 */
	private ArrayList<String>						_childTitleList;
	/**
	 * Shared with the adapter and the task, so it must be mutated in place and never reassigned.
	 */
	private ArrayList<NewsObj> 						_newsArray;
	private NewsListForNotRcNews_Adapter 			_newsListAdapter;

	/**
	 * Kept so that a new download can cancel the previous dialog and the receiver can dismiss the
	 * current one.
	 */
	private ProgressDialog 							_progressDialog;		

	private NotRcNews_BroadCastRceiver 				_receiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.news_list);

		// Must run before initialize(), because setSpinner builds its adapter from
		// _childTitleList.
		initializeNewsTitle(this);
		

		// getStringExtra returns null when the extra is absent, and trim() would then throw, so
		// the launching intent must carry this title.
		_parentLevelTitle = this.getIntent().getStringExtra(RcEnum.INTENT_EXTRA_PARENT_LEVEL_TITLE);

		// A head_office title is replaced by the announcement label, both in the header and in
		// what is passed on to the detail screen.
		if(_parentLevelTitle.trim().equals(this.getResources().getString(R.string.head_office))){
			_parentLevelTitle = this.getResources().getString(R.string.announcement);
		}

		initializeTitleBar();

		_newsArray				=  new ArrayList<NewsObj>();
		_newsListAdapter		=  new NewsListForNotRcNews_Adapter(this,_newsArray);
		setListAdapter(_newsListAdapter);

		// Created once here; it is registered in onResume and unregistered in onPause.
		_receiver = new NotRcNews_BroadCastRceiver();


		// Setting the spinner adapter makes the Spinner report its initial selection, position 0,
		// so the first category downloads without user action.
		initialize();
		
	}

	@Override
	public void onResume(){
		super.onResume();
		registerReceiver();
		// Redraws rows on every return to the screen, for example after returning from the detail
		// screen.
		showNewsList();
	}

	@Override
	public void onPause(){
		super.onPause();
		this.unregisterReceiver(_receiver);
	}

	@Override
	public void onStop(){
		super.onStop();
	}

	@Override
	public void onDestroy(){
		cancelWaitingDialog();
		super.onDestroy();
	}

	private void initializeTitleBar(){
		TextView headerTitleTV = (TextView)findViewById(R.id.TitleBar_HeaderTitleTV);
		headerTitleTV.setText(_parentLevelTitle);
	}

	private void makeWaitingDialog(){
		// Any dialog still showing is cancelled first, so repeated selections do not stack
		// dialogs.
		cancelWaitingDialog();
		_progressDialog = ProgressDialog.show(this, "", this.getResources().getString(R.string.ProgressDialogStatement), true);
		// The user can dismiss the dialog with back; the later cancel in the receiver is then
		// skipped by the isShowing check.
		_progressDialog.setCancelable(true);
		_progressDialog.show();
	}

	private void cancelWaitingDialog(){
		if(_progressDialog != null && _progressDialog.isShowing()){
			_progressDialog.cancel();
		}
	}

	private void initialize(){
		setSpinner();
	}

	private void setSpinner(){
		Spinner spinner = (Spinner) findViewById(R.id.news_list_spinner);
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter(this,android.R.layout.simple_spinner_item, _childTitleList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos,
					long id) {
				// Every selection, including the automatic initial one, starts a fresh download.
				downloadNotRcNewsList(pos);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});
	}

	private void downloadNotRcNewsList(int pos){
		// The task runs asynchronously and its broadcast is handled on the main thread, so the
		// dialog shown next exists before the receiver tries to cancel it.
		new News_ConnectTask(this,News_ConnectTask.TASK_GET_NOTRC_NEWS,null,null, _newsArray,pos).execute();
		makeWaitingDialog();
	}

	private void showNewsList(){
		if(_newsListAdapter != null){
			_newsListAdapter.update();
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id){		
		openNewsContentWithPos(position);
	}

	/**
	 * The whole body is inside a try, so an out-of-range pos does nothing. The item's position and
	 * the list size are sent so that the detail screen can ask for a neighbouring item.
	 */
	private void openNewsContentWithPos(int pos){
		try{
			_newsArray.get(pos).setIsRead(true);

			Intent newsIntent = new Intent(this,News_EachNews_Activity.class);
			NewsObj theNews = _newsArray.get(pos);
			newsIntent.putExtra(RcEnum.INTENT_EXTRA_NEWS, theNews);
			newsIntent.putExtra(RcEnum.INTENT_EXTRA_POS_IN_CHILE_LEVEL,pos);
			newsIntent.putExtra(RcEnum.INTENT_EXTRA_SIZE_OF_CHILD_LEVEL, _newsArray.size());
			newsIntent.putExtra(RcEnum.INTENT_EXTRA_PARENT_LEVEL_TITLE, _parentLevelTitle);

			startActivityForResult(newsIntent,RESULT_SWICTH_PAGE);
		}catch(Exception e){
		}
	}
	
	@Override
	   protected void onActivityResult(int requestCode, int resultCode, Intent intent){
	    	super.onActivityResult(requestCode, resultCode, intent);
	    	// RESULT_OK carrying a position asks for another item; for example, pos 3 with 5 items
	    	// opens item 3, while -1 or 5 is ignored.
	    	if(requestCode == RESULT_SWICTH_PAGE && resultCode == Activity.RESULT_OK){
	    		int pos = intent.getIntExtra(RcEnum.INTENT_EXTRA_POS_IN_CHILE_LEVEL, -1);
	    		if(pos >= 0 && pos < _newsArray.size()){
	    			openNewsContentWithPos(pos);
	    		}
	    	}
	    }
	
	private void registerReceiver() {

		IntentFilter filter = new IntentFilter();
		// Only the GET_NOT_RC_NEWS action is received.
		filter.addAction(RccBroadcastReceiver.BroadCastType.GET_NOT_RC_NEWS.getAction());
		
		this.registerReceiver(_receiver, filter);
	}

	/**
	 * Declared as an inner class so it can reach _newsArray, the adapter and the dialog of the
	 * enclosing activity.
	 */
	private class NotRcNews_BroadCastRceiver extends RccBroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {

			synchronized(this){

				// super.onReceive must run first, because getBroadCastType and getIsResultOK
				// depend on it having read this intent.
				super.onReceive(context, intent);

				BroadCastType broadCastType = super.getBroadCastType();

				if(broadCastType != null){
					if(super.getIsResultOK()){
						switch(broadCastType){
						case GET_NOT_RC_NEWS:
							ArrayList<NewsObj> dailyNewsArray = intent.getParcelableArrayListExtra(RcEnum.INTENT_EXTRA_NEWS);
							if(dailyNewsArray != null){
								// The task already refilled the shared list, so it is cleared
								// before the broadcast copy is added, or every item would show
								// twice. If the extra is missing, the task's items stay, and the
								// success toast is still shown.
								_newsArray.clear();
								_newsArray.addAll(dailyNewsArray);
							}
							showNewsList();
							Toast.makeText(context, broadCastType.getSuccessMsg(),Toast.LENGTH_SHORT).show();
							break;
						}

					}else{
						Toast.makeText(context, broadCastType.getFailMsg(),Toast.LENGTH_SHORT).show();
					}

				}else{
					Toast.makeText(context, "Error33", Toast.LENGTH_SHORT).show();
				}

				// Reached on every path (success, failure, unknown type), so the waiting dialog
				// always closes once a broadcast arrives.
				cancelWaitingDialog();
			}
		}

	}

	/**
	 * Builds the four labels in a fixed order that defines the category index. Any exception is
	 * swallowed, which can leave the list only partly filled.
	 */
	public void initializeNewsTitle(Context con){
		_childTitleList  =  new ArrayList<String>();

		try{
			_childTitleList.add(con.getResources().getString(R.string.Title_NotRcNews_PropertyNews));
			_childTitleList.add(con.getResources().getString(R.string.Title_NotRcNews_News));
			_childTitleList.add(con.getResources().getString(R.string.Title_NotRcNews_HKNews));
			_childTitleList.add(con.getResources().getString(R.string.Title_NotRcNews_China_News));		

		}catch(Exception e){
		}
	}

}
