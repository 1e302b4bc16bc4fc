/*
 * Feeds the file explorer grid from the activity's FileInfo list, which it holds by reference, so
 * refills there show after notifyDataSetChanged. Each cell shows the name and a folder or file
 * icon, and reuses its child views through a ViewHolder kept in the view tag.
 */
package com.pelnorex.rcCommunicator.navigation_more.FileExplorer;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnorex.rcCommunicator.R;

import java.util.ArrayList;

public class FileExplorerAdapter extends BaseAdapter {

    private ArrayList<FileInfo> mFileLists;
    private LayoutInflater mLayoutInflater = null;

    static class ViewHolder {
        ImageView imgFileIcon;
        TextView tvFileName;

        public ViewHolder(View v) {
        	imgFileIcon = (ImageView) v.findViewById(R.id.imgFileIcon);
            tvFileName = (TextView) v.findViewById(R.id.tvFileName);
        }

    }

    public FileExplorerAdapter(Context c, ArrayList<FileInfo> fList) {
        mFileLists = fList;
        mLayoutInflater = (LayoutInflater) c
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        // Reads the live size of the shared list, so a refill is reflected at once.
        return mFileLists.size();
    }

    public FileInfo getItem(int position) {
        return mFileLists.get(position);
    }

    public long getItemId(int position) {
        // Every item reports id 0; the activity's click handler works by position instead.
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;
        ViewHolder holder = null;

        // A recycled view that has no holder tag is inflated afresh, so the cast below only ever
        // sees views this adapter has tagged.
        if (rowView == null || rowView.getTag() == null) {
            rowView = mLayoutInflater.inflate(R.layout.fileexplorer_gridview_item,null);
            holder = new ViewHolder(rowView);
            rowView.setTag(holder);
        }else {
            holder = (ViewHolder) rowView.getTag();
        }

        FileInfo ft = getItem(position);
        // show fileName 
        holder.tvFileName.setText(ft.getFileName());
        // Only the icon differs between folders and files; both use gray text.
        if (ft.isDirectory()) {
        	holder.imgFileIcon.setImageResource(R.drawable.rccloud_folder);
        	holder.tvFileName.setTextColor(Color.GRAY);
        	
        } else {
        	holder.imgFileIcon.setImageResource(R.drawable.rccloud_file);
        	holder.tvFileName.setTextColor(Color.GRAY);
        }

        return rowView;
    }

}
