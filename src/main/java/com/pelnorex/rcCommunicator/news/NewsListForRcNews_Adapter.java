/*
 * Renders rows for NewsListForRcNews_Activity from the news list and per-row selection flags that
 * the activity owns. Each row shows a title, a cached preview, a tick for unread items, and a
 * checkbox that is visible only while the activity is in selection mode. Clicking a checkbox flips
 * the flag at that row's index. update() rebuilds the flags as all false, sized to the news list,
 * then notifies the view, so it must follow every change to the list.
 */
package com.pelnorex.rcCommunicator.news;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnorex.rcCommunicator.R;
import com.pelnorex.rcCommunicator.rc_object.NewsObj;

import java.util.ArrayList;

public class NewsListForRcNews_Adapter extends BaseAdapter {

	private LayoutInflater 		_mInflater;

	private ArrayList<NewsObj>	_newsArray;
	private ArrayList<Boolean> 	_isSelectedArray;
	/**
	 * Must be a NewsListForRcNews_Activity, because getIsAllowToRemoveNews casts it.
	 */
	private Context				_context;


	protected NewsListForRcNews_Adapter(Context context, ArrayList<NewsObj> newsArray, ArrayList<Boolean> isSelectedArray) {

		this._newsArray 		= newsArray;
		this._mInflater 		= LayoutInflater.from(context);
		this._isSelectedArray 	= isSelectedArray;
		this._context			= context;

	}

	@Override
	public int getCount() {

		return _newsArray.size();
	}

	@Override
	public Object getItem(int position) {
		return _newsArray.get(position);
	}


	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {

		final NewsObj		newsObj = (NewsObj) this.getItem(pos);
		
		if(convertView == null){
			convertView = _mInflater.inflate(R.layout.news_list_row, null);
		}
		TextView content 			= (TextView) convertView.findViewById(R.id.news_list_row_NewsContent);
		TextView title 				= (TextView) convertView.findViewById(R.id.news_list_row_NewsTitle);
		ImageView greenTick 		= (ImageView) convertView.findViewById(R.id.news_list_row_tick);
		CheckBox checkbox			= (CheckBox) convertView.findViewById(R.id.news_list_row_checkBox);

		if(newsObj.getFirstSentence().equals("")){
			setFirstSentenceOfNews(newsObj);
		}
		content.setText(newsObj.getFirstSentence());
		title.setText(newsObj.getTitle());

		// The tick marks unread items; INVISIBLE rather than GONE keeps the row layout the same.
		if(newsObj.getIsRead() == false){
			greenTick.setVisibility(View.VISIBLE);
		}else{
			greenTick.setVisibility(View.INVISIBLE);
		}

		// get(pos) needs the flag list to be at least as long as the news list, which holds only
		// after update().
		checkbox.setChecked(_isSelectedArray.get(pos));

		if(getIsAllowToRemoveNews() == true){
			checkbox.setVisibility(View.VISIBLE);
		}else{
			checkbox.setVisibility(View.INVISIBLE);
		}

		// The listener is re-attached on every bind, so a recycled row writes to its current pos
		// and not to an earlier one.
		checkbox.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Flips the stored flag, then sets the checkbox from the stored value so the two
				// cannot drift apart.
				_isSelectedArray.set(pos, !_isSelectedArray.get(pos));
				((CheckBox)v).setChecked(_isSelectedArray.get(pos));				
			}
		});

		return convertView;
	}

	public void update(){
		synchronized(this){
			// Clearing and refilling discards every selection and matches the flag count to the
			// current list size.
			_isSelectedArray.clear();
			for(int i = 0; i < _newsArray.size(); i++){
				_isSelectedArray.add(false);
			}
		}
		this.notifyDataSetChanged();
	}

	private boolean getIsAllowToRemoveNews(){
		return ((NewsListForRcNews_Activity)_context).getIsAllowToRemoveNews();
	}

	/**
	 * Converts the HTML to plain text and joins at most its first three lines, with ": " after the
	 * first; for example "A\nB" gives "A: B".
	 */
	private void setFirstSentenceOfNews(NewsObj newsObj){
		String content 	= Html.fromHtml(newsObj.getContent()).toString();
		String[] list 	= content.split("\n");

		String firstSentence 	= "";

		for(int i = 0; i < 3; i++){
			if(i < list.length){
				if(i == 1){
					firstSentence += ": ";
				}
				firstSentence += list[i];
			}
		}
		newsObj.setfirstSentence(firstSentence);
	}
}
