/*
 * Adapts a map of category names to tag lists for an ExpandableListView. The constructor copies
 * the map's entries into two parallel lists, and every lookup uses those indices. Group i in
 * mGroups pairs with child list i in mChildren. Group and child rows share one layout inflated by
 * bindRow and differ only in background color. A child row's click passes its tag text to the
 * listener.
 */
package com.pelnorex.videoeditortest.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnorex.videoeditortest.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * Tag categories as groups and their tags as children; a tapped tag goes to the listener.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {

    public interface OnClickListener {
        void onTagClick(String item);
    }

    private Context mContext;
    /**
     * Always the same length as mChildren; the order is whatever iteration order the map passed in
     * gives.
     */
    private ArrayList<String> mGroups = new ArrayList<>();
    private ArrayList<ArrayList<String>> mChildren = new ArrayList<>();
    private OnClickListener mListener;

    public ExpandableListAdapter(Context context, Map<String, ArrayList<String>> tags, OnClickListener listener) {
        mContext = context;
        mListener = listener;
        if (tags != null) {
            for (Map.Entry<String, ArrayList<String>> entry : tags.entrySet()) {
                mGroups.add(entry.getKey());
                // A null tag list becomes an empty one, so getChildrenCount returns 0 for that
                // group instead of failing.
                mChildren.add(entry.getValue() != null ? entry.getValue() : new ArrayList<String>());
            }
        }
    }

    @Override
    public int getGroupCount() {
        return mGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mChildren.get(groupPosition).size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return mGroups.get(groupPosition);
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        return mChildren.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, so child ids repeat across groups (each group's first child is
        // 0). hasStableIds returns false, so the list does not rely on them across data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Groups and children use the same layout, so a recycled view may come from either kind.
        // Each getter therefore sets its background color explicitly to undo the other kind's
        // color.
        View view = bindRow(convertView, parent, getGroup(groupPosition));
        ((LinearLayout) view.findViewById(R.id.video_tag_bg_ll))
                .setBackgroundColor(mContext.getResources().getColor(R.color.section_header_bg));
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final String tag = getChild(groupPosition, childPosition);
        View view = bindRow(convertView, parent, tag);
        ((LinearLayout) view.findViewById(R.id.video_tag_bg_ll))
                .setBackgroundColor(mContext.getResources().getColor(R.color.color_White));
        // A new listener is set on every bind, so a recycled row reports the tag it now shows,
        // captured in the final local tag.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.onTagClick(tag);
            }
        });
        return view;
    }

    private View bindRow(View convertView, ViewGroup parent, String text) {
        // The parent is passed with attachToRoot false, so the row gets the parent's layout params
        // and the list still adds the row itself.
        if (convertView == null)
            convertView = LayoutInflater.from(mContext).inflate(R.layout.video_tag_item, parent, false);
        ((TextView) convertView.findViewById(R.id.video_tag_tv)).setText(text);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
