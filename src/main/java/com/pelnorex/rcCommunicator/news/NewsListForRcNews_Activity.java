/*
 * Lists locally stored news for a parent title, filtered by a spinner of child titles read from
 * News_SqlHelper; spinner index 0 shows every item of the parent. _newsArray and _isSelectedArray
 * are shared with the adapter. showNewsList refills _newsArray from the database, and the
 * adapter's update() resets _isSelectedArray to one false per item, which keeps the two lists
 * index-aligned. A delete button in the title bar enters a selection mode with checkboxes and a
 * confirm/cancel bar; confirm removes the checked items from the database and reloads. The options
 * menu either deletes every listed item or refreshes the helper's cursors.
 */
package com.pelnorex.rcCommunicator.news;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelnorex.rcCommunicator.R;
import com.pelnorex.rcCommunicator.RcEnum;
import com.pelnorex.rcCommunicator.main.MainApplication;
import com.pelnorex.rcCommunicator.rc_object.NewsObj;
import com.pelnorex.rcCommunicator.sql_helper.News_SqlHelper;

import java.util.ArrayList;

public class NewsListForRcNews_Activity extends ListActivity{

	private final static int MENU_DELETE_ALL  					= 0;
	private final static int MENU_REFRESH						= 1;

	private final static int RESULT_SWICTH_PAGE	 				= 0;	

	/**
	 * Selection-mode flag; the adapter reads it through getIsAllowToRemoveNews to decide whether
	 * checkboxes are shown.
	 */
	private boolean 								_isAllowToRemoveNews;
	private String 									_parentLevelTitle;
	private ArrayList<String> 						_childTitleList;
	private ArrayList<NewsObj> 						_newsArray;
	private NewsListForRcNews_Adapter 				_newsListAdapter;
	/**
	 * One flag per row of _newsArray, rebuilt by the adapter's update(); removeNews relies on that
	 * alignment.
	 */
	private ArrayList<Boolean> 						_isSelectedArray;
	private News_SqlHelper 							_news_DBHelper;

	/**
	 * Index 0 means all items of the parent title.
	 */
	private int										_spinnerSelectedPosition	= 0;
	private ImageButton 							_rightImageBtn;
	private LinearLayout 							_popoutMenuLayout;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.news_list);

		// Kept exactly as received, because it is the query key for News_SqlHelper; only the
		// header swaps head_office for announcement.
		_parentLevelTitle = this.getIntent().getStringExtra(RcEnum.INTENT_EXTRA_PARENT_LEVEL_TITLE);
		// Must be found before initializePopOutMenu and the delete button's listener use it.
		_popoutMenuLayout = (LinearLayout)findViewById(R.id.news_list_popout_menu);

		initializeTitleBar();
		initializePopOutMenu();

		_news_DBHelper			=  ((MainApplication) getApplication()).getNewsDBHelper();
		_newsArray				=  new ArrayList<NewsObj>();
		_childTitleList			=  new ArrayList<String>();
		_isSelectedArray		=  new ArrayList<Boolean>();
		_newsListAdapter		=  new NewsListForRcNews_Adapter(this,_newsArray,_isSelectedArray);

		setListAdapter(_newsListAdapter);

		initialize();
		
	}

	private void initializeTitleBar(){
		TextView headerTitleTV = (TextView)findViewById(R.id.TitleBar_HeaderTitleTV);


		headerTitleTV.setText(_parentLevelTitle.trim().equals(this.getResources().getString(R.string.head_office))
				? this.getResources().getString(R.string.announcement) : _parentLevelTitle);


		// One params object is shared by both title-bar buttons, so both wrap their width and fill
		// the height.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
		LinearLayout rightLayout = (LinearLayout)findViewById(R.id.title_bar_right_layout);

		ImageButton popoutBtn 	= (ImageButton)LayoutInflater.from(this).inflate(R.layout.titlebar_imagebtn, null);
		popoutBtn.setImageResource(R.drawable.ic_menu_grid);
		popoutBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the same options menu as the menu key.
				openOptionsMenu();				
			}
		});
		popoutBtn.setLayoutParams(layoutParams);
		rightLayout.addView(popoutBtn);

		rightLayout = (LinearLayout)findViewById(R.id.title_bar_right_layout);
		_rightImageBtn = (ImageButton)LayoutInflater.from(this).inflate(R.layout.titlebar_imagebtn, null);
		_rightImageBtn.setLayoutParams(layoutParams);
		rightLayout.addView(_rightImageBtn);

		setRightImageButtonOfTitleBar(_rightImageBtn);
	}

	private void setRightImageButtonOfTitleBar(ImageButton imgBtn){
		_rightImageBtn.setVisibility(View.VISIBLE);
		_rightImageBtn.setImageResource(R.drawable.delete);
		_rightImageBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This click only enters selection mode; the button stays disabled until confirm
				// or cancel re-enables it, so this listener never turns the mode off.
				if(getIsAllowToRemoveNews() == false){
					_isAllowToRemoveNews = !_isAllowToRemoveNews;
					_popoutMenuLayout.setVisibility(View.VISIBLE);
					v.setEnabled(false);
				}
				// Redraws so that the checkboxes appear; updateAdapter also clears all selection
				// flags.
				updateAdapter();
			}
		});
	}

	private void initializePopOutMenu(){
		_popoutMenuLayout.setVisibility(View.GONE);
		Button confirmBtn = (Button)findViewById(R.id.news_list_confirmBtn);
		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// removeNews reads _isSelectedArray, so it must run before showNewsList, whose
				// adapter update resets those flags.
				removeNews();
				_popoutMenuLayout.setVisibility(View.GONE);
				_isAllowToRemoveNews = false;
				_rightImageBtn.setEnabled(true);
				showNewsList();
			}
		});

		Button cancleBtn = (Button)findViewById(R.id.news_list_cancelBtn);
		cancleBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unticks every row before updateAdapter rebuilds the flags.
				for(int i = 0; i < _isSelectedArray.size(); i++){
					_isSelectedArray.set(i, false);
				}
				_popoutMenuLayout.setVisibility(View.GONE);
				_isAllowToRemoveNews = false;
				_rightImageBtn.setEnabled(true);
				updateAdapter();
			}
		});
	}

	/**
	 * Deletes the database rows for checked indexes, which requires _isSelectedArray to be aligned
	 * with _newsArray. _newsArray itself is left unchanged; the caller reloads it through
	 * showNewsList.
	 */
	private void removeNews(){
		synchronized(this){
			for(int i = 0; i < _isSelectedArray.size(); i++){
				if(_isSelectedArray.get(i) == true){
					NewsObj newsObj = _newsArray.get(i);
					_news_DBHelper.removeNews(newsObj.getNewsID());
					_isSelectedArray.set(i, false);
				}				
			}
			// Called once after the loop rather than after each removal.
			_news_DBHelper.updateAllCursor();
		}
	}

	/**
	 * Deletes every item currently listed, meaning only the selected child title unless the
	 * spinner is on index 0.
	 */
	private void removeAllNewsWithThisChildTitle(){
		synchronized(this){
			for(NewsObj news : _newsArray){
				_news_DBHelper.removeNews(news.getNewsID());				
			}
			_news_DBHelper.updateAllCursor();
		}
	}

	protected boolean getIsAllowToRemoveNews(){
		return this._isAllowToRemoveNews;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		MenuItem item; 
		item = menu.add(0,MENU_DELETE_ALL, 0, this.getResources().getString(R.string.menu_delete_all_news));
		item.setIcon(R.drawable.ic_menu_delete);

		item = menu.add(0,MENU_REFRESH, 0, this.getResources().getString(R.string.menu_refresh));
		item.setIcon(R.drawable.ic_menu_refresh);

		return super.onCreateOptionsMenu(menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		switch (item.getItemId()){
		case MENU_DELETE_ALL:
			removeAllNewsWithThisChildTitle();
			showNewsList();
			break;

		case MENU_REFRESH:
			refresh();
			showNewsList();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void refresh(){
		_news_DBHelper.updateAllCursor();
	}

	private void initialize(){
		// Fills _childTitleList before the spinner is built; showNewsList indexes it with
		// _spinnerSelectedPosition, so it must not be empty.
		_news_DBHelper.getChildTitle(_childTitleList,_parentLevelTitle);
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
				// Also fires for the initial position 0 once the spinner adapter is set, which
				// loads the first list.
				_spinnerSelectedPosition = pos;
				showNewsList();				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});
	}

	private void updateAdapter(){
		_newsListAdapter.update();
	}

	/**
	 * Refills _newsArray through the helper, then rebuilds the selection flags. For example, with
	 * titles [all, A, B], position 2 queries child title B, while position 0 queries by parent
	 * title.
	 */
	private void showNewsList(){
		synchronized (this) {
			String thisChildTitle = _childTitleList.get(_spinnerSelectedPosition);

			if(_spinnerSelectedPosition !=0 ){
				_news_DBHelper.getNewsByChildTitle(_newsArray,thisChildTitle,_parentLevelTitle);
			}else{ // show all
				_news_DBHelper.getNewsByParentTitle(_newsArray, _parentLevelTitle);
			}

			_newsListAdapter.update();
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id){		
		openNewsContentWithPos(position);
	}

	/**
	 * The read flag is set only after the launch succeeds; any exception, such as a bad pos, is
	 * swallowed.
	 */
	private void openNewsContentWithPos(int pos){
		try{
			Intent newsIntent = new Intent(this,News_EachNews_Activity.class);
			NewsObj theNews = _newsArray.get(pos);
			newsIntent.putExtra(RcEnum.INTENT_EXTRA_NEWS, theNews);
			newsIntent.putExtra(RcEnum.INTENT_EXTRA_POS_IN_CHILE_LEVEL,pos);
			newsIntent.putExtra(RcEnum.INTENT_EXTRA_SIZE_OF_CHILD_LEVEL, _newsArray.size());
			newsIntent.putExtra(RcEnum.INTENT_EXTRA_PARENT_LEVEL_TITLE, _parentLevelTitle);
			startActivityForResult(newsIntent,RESULT_SWICTH_PAGE);
			theNews.setIsRead(true);
		}catch(Exception e){
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent){
		super.onActivityResult(requestCode, resultCode, intent);

		// A non-OK result redraws the rows so the unread ticks reflect items just read; an OK
		// result with a valid position opens that item.
		if(requestCode == RESULT_SWICTH_PAGE){
			if(resultCode == Activity.RESULT_OK){
				int pos = intent.getIntExtra(RcEnum.INTENT_EXTRA_POS_IN_CHILE_LEVEL,-1);
				if(pos >= 0 && pos < _newsArray.size()){
					openNewsContentWithPos(pos);
				}
			}else{
				updateAdapter();
			}
		}
	}

}
