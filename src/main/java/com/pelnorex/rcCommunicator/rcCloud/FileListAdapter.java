/*
 * Feeds a ListView with FileObject rows inflated from rccloud_file_item. Each row keeps its
 * FileItemViewHolder in the view tag, so recycled rows are rebound rather than inflated again. The
 * list is held by reference, so the owner edits it and then calls notifyDataSetChanged. Taps on a
 * row or on its info button go to the hosting Context through ItemListener, and a row tap first
 * refreshes Feeds.RC_CLOUD_SAVE_FILE_Path.
 */
package com.pelnorex.rcCommunicator.rcCloud;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelnorex.rcCommunicator.Feeds;
import com.pelnorex.rcCommunicator.Helper.RcCloud_SavePath_Helper;
import com.pelnorex.rcCommunicator.R;
import com.pelnorex.rcCommunicator.rcCloud.object.FileObject;

import java.util.ArrayList;

public class FileListAdapter extends BaseAdapter {
	private ArrayList<FileObject> _fileList;
	private Context _context;
	public ItemListener mListener;
	private LayoutInflater _mInflater;


	/**
	 * The context must implement ItemListener; any other context fails here with a
	 * ClassCastException instead of later on a click.
	 */
	public FileListAdapter(Context context, ArrayList<FileObject> fileList) {
		this._context = context;
		this._fileList = fileList;
		_mInflater = LayoutInflater.from(context);
		try {
			this.mListener = (ItemListener) _context;
		} catch (ClassCastException e) {
			throw new ClassCastException(" must implement ItemListener");
		}
	}


	@Override
	public int getCount() {
		return _fileList.size();
	}

	@Override
	public Object getItem(int position) {
		return _fileList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id equals the position, so a click handler can index the list with it directly.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final FileObject file = _fileList.get(position);

		// Only a new row is inflated; a recycled row already carries a holder in its tag.
		if (convertView == null) {
			convertView = createView(file);

		}
		FileItemViewHolder holder = (FileItemViewHolder) convertView.getTag();
		holder.setDataToView(file);

		// Listeners are attached again on every bind because a recycled row would otherwise keep
		// the file captured for its earlier position.
		holder.ib_Info.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mListener.onInfoButtonClick(file);
			}
		});

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Feeds.RC_CLOUD_SAVE_FILE_Path = RcCloud_SavePath_Helper.getSavePath(_context);
				mListener.onItemClick(file);
			}
		});

		return convertView;
	}

	private View createView(FileObject file) {
		View theView = _mInflater.inflate(R.layout.rccloud_file_item, null);
		FileItemViewHolder holder = new FileItemViewHolder(theView, true, false);
		theView.setTag(holder);
		return theView;
	}
	
	public interface ItemListener{
		public void onInfoButtonClick(FileObject aFile);
		public void onItemClick(FileObject aFile);
	}
}
