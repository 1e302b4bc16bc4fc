/*
 * Feeds an ExpandableListView from a list of group labels and a parallel list of PostObject lists,
 * one inner list per group. Each child row shows the post's location fields joined into one line
 * in black, and each group row shows its label in blue. Both kinds of row share one layout and
 * reuse recycled views through a tag-stored holder. Group count comes from _groups while children
 * are read from _childs at the same index, so the outer lists must stay the same length.
 */
package com.pelnorex.rcCommunicator.photo_uploader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.pelnorex.rcCommunicator.R;
import com.pelnorex.rcPhotoUploaderLibrary.rcObjects.PostObject;

import java.util.ArrayList;

public class ExpandablePostListAdapter extends BaseExpandableListAdapter {
    private LayoutInflater _groupInflater;
    private LayoutInflater _childInflater;
    /**
     * Element i is the list of posts shown under the label _groups[i].
     */
    private ArrayList<ArrayList<PostObject>> _childs;
    private ArrayList<String> _groups;
    private Context _context;

    /**
     * The lists are stored as given, not copied, so the caller still owns and can change them.
     */
    public ExpandablePostListAdapter(Context context, ArrayList<String> groups, ArrayList<ArrayList<PostObject>> childs) {
        _context = context;
        _groups = groups;
        _childs = childs;
        _groupInflater = LayoutInflater.from(context);
        _childInflater = LayoutInflater.from(context);
    }

    @Override
    public PostObject getChild(int groupPosition, int childPosition) {
        // Two-level lookup: outer index picks the group's list, inner index picks the post; either
        // out of range throws IndexOutOfBoundsException.
        return _childs.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are all 0; with hasStableIds false the list does not depend on them.
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder childViewHolder;
        PostObject childObj = getChild(groupPosition, childPosition);

        // A row is inflated only when none is recycled; the holder caches the TextView so later
        // binds skip findViewById.
        if (convertView == null) {
            convertView = _childInflater.inflate(R.layout.post_list_group_row, null);
            childViewHolder = new ChildViewHolder();
            childViewHolder.tv_ChinName = (TextView) convertView.findViewById(R.id.post_list_group_row_ChinName);
            convertView.setTag(childViewHolder);

        } else {

            childViewHolder = (ChildViewHolder) convertView.getTag();
        }

        // String.format renders a null field as "null", which replaceAll then removes. For
        // example, estate "E", phase null, property "P", y "3", x "4" gives " E null P 3 4 ", then
        // " E  P 3 4 ", and after trim "E  P 3 4", keeping a double space.
        childViewHolder.tv_ChinName.setText(String.format(" %s %s %s %s %s ", childObj.getC_estate(), childObj.getC_phase(), childObj.getC_property(), childObj.getYAxis(), childObj.getXAxis()).replaceAll(" null", " ").trim());
        // The colour is reapplied on every bind because a recycled row may carry a different
        // colour.
        childViewHolder.tv_ChinName.setTextColor(_context.getResources().getColor(R.color.black));
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return _childs.get(groupPosition).size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return _groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return _groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ChildViewHolder groupViewHolder;
        String groupName = getGroup(groupPosition);


        if (convertView == null) {
            convertView = _childInflater.inflate(R.layout.post_list_group_row, null);
            groupViewHolder = new ChildViewHolder();
            groupViewHolder.tv_ChinName = (TextView) convertView.findViewById(R.id.post_list_group_row_ChinName);
            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (ChildViewHolder) convertView.getTag();
        }

        groupViewHolder.tv_ChinName.setText(groupName);
        // Group labels are drawn in a different colour from the black child rows even though both
        // use the same layout.
        groupViewHolder.tv_ChinName.setTextColor(_context.getResources().getColor(R.color.color_Blue_3));


        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows accept clicks, so the list's child click listener fires for them.
        return true;
    }

    private static class ChildViewHolder {
        public TextView tv_ChinName;
    }
}
