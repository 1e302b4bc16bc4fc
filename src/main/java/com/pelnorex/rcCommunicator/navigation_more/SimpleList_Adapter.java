/*
 * Shows SimpleListItemObj rows, each with an optional title, content text and icon. A part is
 * hidden when it is missing (null text or icon 0) and shown again when present. It keeps the
 * caller's list by reference, so after changing that list the caller calls update to redraw.
 */
package com.pelnorex.rcCommunicator.navigation_more;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnorex.rcCommunicator.R;
import com.pelnorex.rcCommunicator.rc_object.SimpleListItemObj;

import java.util.ArrayList;

public class SimpleList_Adapter extends BaseAdapter{

    private LayoutInflater _mInflater;
    private ArrayList<SimpleListItemObj> _items;
    
    public SimpleList_Adapter(Context context,final ArrayList<SimpleListItemObj> items) {
        // The caller's list reference is stored, not a copy.
        _items             = items;
        _mInflater         = LayoutInflater.from(context);
    }
	@Override
	public int getCount() {
		return _items.size();
	}

	@Override
	public Object getItem(int index) {
		return _items.get(index);
	}

	@Override
	public long getItemId(int index) {
		// The id is simply the position.
		return index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SimpleListItemObj item;
		TextView contentView;
		TextView titleView;
		ImageView iconView;
		String content;
		String title;
		int icon;
		
		// A field hidden with GONE for one item is made visible again when a recycled row gets a
		// value for it.
		if (convertView == null) {
			convertView = _mInflater.inflate(R.layout.simple_list_row, null);
		}
		
		// The child views are looked up on every call, since no holder is cached.
		contentView = (TextView)convertView.findViewById(R.id.simple_list_row_Content);
		titleView       = (TextView)convertView.findViewById(R.id.simple_list_row_Title);
		iconView       = (ImageView)convertView.findViewById(R.id.simple_list_row_Icon);
		item            = (SimpleListItemObj)getItem(position);
		
		content = item.getContent();
		title = item.getTitle();
		icon     = item.getIcon();
		
		// Set Contents
		if (title!= null) {
			titleView.setText(title);
			titleView.setVisibility(View.VISIBLE);
		} else {
			titleView.setVisibility(View.GONE);
		}
		if (content!= null) {
			contentView.setText(content);
			contentView.setVisibility(View.VISIBLE);
		} else {
			contentView.setVisibility(View.GONE);
		}
		// 0 marks "no icon", because 0 is never a valid resource id.
		if (icon!= 0) {
			iconView.setImageResource(icon);
			iconView.setVisibility(View.VISIBLE);
		} else {
			iconView.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	/**
	 * Call this after changing the list passed to the constructor.
	 */
	public void update(){
		notifyDataSetChanged();
	}

}
