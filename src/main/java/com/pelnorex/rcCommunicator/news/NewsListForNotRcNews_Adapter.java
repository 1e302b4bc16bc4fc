/*
 * Adapter that shows each NewsObj of a list shared with NewsListForNotRcNews_Activity as a row
 * with a title and a short preview, and always hides the tick icon. The list is read live, so
 * update() must be called after it changes. The preview is computed the first time a row is shown
 * and cached in the NewsObj.
 */
package com.pelnorex.rcCommunicator.news;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnorex.rcCommunicator.R;
import com.pelnorex.rcCommunicator.rc_object.NewsObj;

import java.util.ArrayList;

public class NewsListForNotRcNews_Adapter extends BaseAdapter {

	private LayoutInflater 		_mInflater;

	private ArrayList<NewsObj>	_newsArray;


	/**
	 * Keeps a reference to the caller's list, not a copy.
	 */
	protected NewsListForNotRcNews_Adapter(Context context, ArrayList<NewsObj> newsArray) {

		this._newsArray = newsArray;
		this._mInflater = LayoutInflater.from(context);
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
		// Positions serve as ids, so an id changes whenever the list order changes.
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

		// An empty first sentence means no preview has been computed yet; the result is stored
		// back into the object.
		if(newsObj.getFirstSentence().equals("")){
			setFirstSentenceOfNews(newsObj);
		}
		content.setText(newsObj.getFirstSentence());
		title.setText(newsObj.getTitle());

		greenTick.setVisibility(View.GONE);

		return convertView;
	}

	public void update(){
		this.notifyDataSetChanged();
	}

	/**
	 * Converts the HTML content to plain text, splits it on newlines and joins at most the first
	 * three lines, with ": " only after the first; for example "A\nB\nC\nD" gives "A: BC".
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
