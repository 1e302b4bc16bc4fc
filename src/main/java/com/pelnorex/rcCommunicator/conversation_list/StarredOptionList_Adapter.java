/*
 * Binds the shared StarredOption list to rows of icon, title and unread badge. Each row's child
 * views are found once and kept in a ViewHolder stored in the view's tag. getItemId uses the
 * position as the id.
 */
package com.pelnorex.rcCommunicator.conversation_list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnorex.rcCommunicator.R;

import java.util.ArrayList;

/**
 * Rows of the priority list: icon, title and, when above zero, the unread badge. The list is
 * shared with the activity, so update() after setUnread shows the new count.
 */
public class StarredOptionList_Adapter extends BaseAdapter {
	private LayoutInflater _mInflater;
	private ArrayList<StarredOption> _optionList;

	public StarredOptionList_Adapter(Context context, ArrayList<StarredOption> optionList) {
		_mInflater = LayoutInflater.from(context);
		_optionList = optionList;
	}

	@Override
	public int getCount() {
		return _optionList.size();
	}

	@Override
	public StarredOption getItem(int position) {
		return _optionList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The holder is created only for a newly inflated row; recycled rows reuse it from the
		// tag.
		if (convertView == null) {
			convertView = _mInflater.inflate(R.layout.starred_option_row, parent, false);
			holder = new ViewHolder();
			holder.iconView = (ImageView) convertView.findViewById(R.id.starred_option_row_icon);
			holder.titleView = (TextView) convertView.findViewById(R.id.starred_option_row_title);
			holder.unreadView = (TextView) convertView.findViewById(R.id.starred_option_row_unread);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		StarredOption option = _optionList.get(position);
		holder.iconView.setImageResource(option.getIconRes());
		holder.titleView.setText(option.getTitle());
		if (option.getUnread() > 0) {
			holder.unreadView.setVisibility(View.VISIBLE);
			holder.unreadView.setText(option.getUnread() + "");
		} else {
			// INVISIBLE rather than GONE keeps the badge's space, so titles stay aligned whether
			// or not a count is shown.
			holder.unreadView.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	/**
	 * synchronized only serializes callers of update; it does not lock the list.
	 */
	public synchronized void update() {
		notifyDataSetChanged();
	}

	private static class ViewHolder {
		ImageView iconView;
		TextView titleView;
		TextView unreadView;
	}
}
