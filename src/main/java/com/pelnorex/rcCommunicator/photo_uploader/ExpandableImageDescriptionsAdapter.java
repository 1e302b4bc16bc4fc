/*
 * Feeds an ExpandableListView from a list of group labels and a parallel list of
 * ImageCategoryObject entries. Group i shows _groups[i], and its children are the image
 * descriptions of _childs[i], each shown by getCName(). Group and child rows share one layout and
 * reuse recycled views through a holder stored as the view's tag. The group count comes from
 * _groups while child lookups index _childs by the same position, so the two lists must stay
 * index-aligned or ArrayList.get throws IndexOutOfBoundsException.
 */
package com.pelnorex.rcCommunicator.photo_uploader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.pelnorex.rcCommunicator.R;
import com.pelnorex.rcPhotoUploaderLibrary.rcObjects.ImageCategoryObject;
import com.pelnorex.rcPhotoUploaderLibrary.rcObjects.ImageDescriptionObject;

import java.util.ArrayList;

public class ExpandableImageDescriptionsAdapter extends BaseExpandableListAdapter {
    private LayoutInflater _groupInflater;
    private LayoutInflater _childInflater;
    /**
     * Holds one category per group, at the same index as that group's label in _groups.
     */
    private ArrayList<ImageCategoryObject> _childs;
    private ArrayList<String> _groups;
    private Context _context;

    /**
     * Both lists are kept by reference, so changes made to them later show up the next time rows
     * are bound.
     */
    public ExpandableImageDescriptionsAdapter(Context context, ArrayList<String> groups, ArrayList<ImageCategoryObject> childs) {
        _context = context;
        _groups = groups;
        _childs = childs;
        _groupInflater = LayoutInflater.from(context);
        _childInflater = LayoutInflater.from(context);
    }

    @Override
    public ImageDescriptionObject getChild(int groupPosition, int childPosition) {
        // Delegates to the category's getImageDescription, so childPosition must be valid for that
        // category's description list.
        return _childs.get(groupPosition).getImageDescription(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Every child and group id is 0; hasStableIds returns false, so the list is told not to
        // rely on these ids.
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder childViewHolder;

        ImageDescriptionObject childObj = getChild(groupPosition, childPosition);

        // A row is inflated only when no recycled view is passed in; the holder caches the
        // findViewById lookup, and setTag lets the else branch recover it.
        if (convertView == null) {
            convertView = _childInflater.inflate(R.layout.post_list_group_row, null);
            childViewHolder = new ChildViewHolder();
            childViewHolder.tv_ChinName = (TextView) convertView.findViewById(R.id.post_list_group_row_ChinName);
            convertView.setTag(childViewHolder);

        } else {

            childViewHolder = (ChildViewHolder) convertView.getTag();
        }

        // The text is set on every call, recycled rows included, so a reused row never keeps its
        // previous label.
        childViewHolder.tv_ChinName.setText(childObj.getCName());

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The count must match the list that getChild reads through getImageDescription, or the
        // list will ask for positions that do not exist.
        return _childs.get(groupPosition).getImageDescriptions().size();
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
        // Group rows use the same layout and holder class as child rows, so the tag cast holds
        // whichever kind of row is handed back for reuse.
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


        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private static class ChildViewHolder {
        public TextView tv_ChinName;
    }
}
