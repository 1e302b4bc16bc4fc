/*
 * Binds FileObject rows for a folder picker the same way as the main file list, inflating
 * rccloud_file_item and keeping a FileItemViewHolder in each row's tag. The holder is built with
 * different flags, and no click listeners are set, so selection is left to the ListView owner.
 */
package com.pelnorex.rcCommunicator.rcCloud;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelnorex.rcCommunicator.R;
import com.pelnorex.rcCommunicator.rcCloud.object.FileObject;

import java.util.ArrayList;

public class FileListForFolderPickerAdapter extends BaseAdapter{
	private ArrayList<FileObject> _fileList;
	private Context _context;
	private LayoutInflater _mInflater;


	public FileListForFolderPickerAdapter (Context context, ArrayList<FileObject> fileList) {
		this._context = context;
		this._fileList = fileList;
		_mInflater = LayoutInflater.from(context);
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
		// The id equals the position in the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final FileObject file = _fileList.get(position);

		if (convertView == null) {
			convertView = createView(file);

		}
		// A fresh or recycled row always carries a holder, since createView sets the tag before
		// the view is first returned.
		FileItemViewHolder holder = (FileItemViewHolder) convertView.getTag();
		holder.setDataToView(file);

		

		return convertView;
	}

	private View createView(FileObject file) {
		View theView = _mInflater.inflate(R.layout.rccloud_file_item, null);
		FileItemViewHolder holder = new FileItemViewHolder(theView, false, true);
		theView.setTag(holder);
		return theView;
	}
}
