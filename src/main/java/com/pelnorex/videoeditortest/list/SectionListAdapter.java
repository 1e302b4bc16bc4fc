/*
 * Groups tag strings under section headers for a sectioned list and builds both header and tag
 * rows as plain LinearLayout views. updateList merges incoming containers into an
 * insertion-ordered map keyed by header text. The section count, row counts and views are all read
 * back from that map by section index. Recycled views are told apart by their tag: header views
 * carry "String" and tag rows carry their holder's class name. Tapping a tag row hands its string
 * to the listener that the constructor casts from the target fragment.
 */
package com.pelnorex.videoeditortest.list;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnorex.videoeditortest.R;
import com.pelnorex.videoeditortest.list.base.SectionedBaseAdapter;
import com.pelnorex.videoeditortest.ui.page.TabPageFragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SectionListAdapter extends SectionedBaseAdapter {

    private Context mContext;
    /**
     * LinkedHashMap keeps sections in the order their header was first added, which keeps a
     * section index stable between calls.
     */
    private Map<String, List<Object>> mSectionMap;

    @Override
    public Object getItem(int section, int position) {
        return null;
    }

    @Override
    public long getItemId(int section, int position) {
        return 0;
    }

    public interface OnItemClickListener {

        public void onTagItemClick(String obj);
    }

    /**
     * Zero counts as unset, and in that case the resource colour section_header_bg is used
     * instead.
     */
    private int mSectionHeaderBgColor;

    public void setSectionHeaderBgColor(int color) {
        this.mSectionHeaderBgColor = color;
    }

    public SectionListAdapter (Context context, Object targetFragment) {
        this.mContext = context;
        this.mSectionMap = new LinkedHashMap<>();
        try {
            // A target without the interface fails here and is rethrown with the target's
            // description.
            mListener = (OnItemClickListener) targetFragment;
        } catch (ClassCastException e) {
            throw new ClassCastException(targetFragment.toString() + " must implement OnClickListener");
        }
    }

    public OnItemClickListener mListener;



    public void updateList(ArrayList<Object> data, Boolean isNewSearch, String displayCondition) {
        // A new search drops all sections before merging; otherwise incoming data is merged into
        // what is already held.
        if (isNewSearch) {
            this.mSectionMap.clear();
        }

        if (data != null && data.size() > 0) {
            for (Object item:data) {
                // Only the exact container class matches, not a subclass. A header already present
                // gets the new list appended: with A:[x] held and containers A:[y] and B:[z]
                // arriving, the map becomes A:[x,y], B:[z].
                if (item.getClass().getName().equals(TabPageFragment.VideoTagListJsonContainer.class.getName())) {
                    TabPageFragment.VideoTagListJsonContainer sectionData = (TabPageFragment.VideoTagListJsonContainer) item;
                    String sectionKey = sectionData.sectionListHeader;
                    if (this.mSectionMap.containsKey(sectionKey)) {
                        this.mSectionMap.get(sectionKey).addAll(sectionData.sectionList);
                    } else {
                        List<Object> newSectionList = new ArrayList<>();
                        newSectionList.addAll(sectionData.sectionList);
                        // Copies into a fresh list so later merges don't write into the
                        // container's own list.
                        this.mSectionMap.put(sectionKey, newSectionList);
                    }
                } else if (item.getClass().getName().equals(Boolean.class.getName())) {
                    if (displayCondition != null && displayCondition.length()>0) {
                        displayCondition.trim();
                    }
                }
            }
        } else {
            // Null or empty data clears all sections, even when isNewSearch is false.
            this.mSectionMap.clear();
        }

        notifyDataSetChanged();
    }

    @Override
    public int getSectionCount() {
        return mSectionMap.size();
    }

    @Override
    public int getCountForSection(int section) {
        // Entries are copied into a list on each call to reach a section by index, so section must
        // be below getSectionCount().
        ArrayList<Map.Entry<String, List<Object>>> arrMap = new ArrayList<Map.Entry<String, List<Object>>>(mSectionMap.entrySet());
        List<Object> arrList = arrMap.get(section).getValue();

        return arrList.size();
    }



    @Override
    public View getItemView(int section, final int position, View convertView, ViewGroup parent) {
        final String sectionTitle = new ArrayList<String>(mSectionMap.keySet()).get(section);
        Map.Entry<String, List<Object>> entry = new ArrayList<Map.Entry<String, List<Object>>>(mSectionMap.entrySet()).get(section);
        Object entryItemTemp = new ArrayList<Object>(entry.getValue()).get(position);
        // Only String entries get a row view; for any other entry the incoming convertView is
        // returned as it is.
        if (entryItemTemp.getClass().getName().equals(String.class.getName())) {
            String itemObject = (String) entryItemTemp;

                // these are items
            if (convertView == null || ! convertView.getTag().equals(VideoTagViewHolder.class.getName().toString())) {
                // Reached when there is no recycled view or its tag doesn't mark a tag row, such
                // as a header view.
                convertView = createVideoTagItemView();
                convertView.setTag(VideoTagViewHolder.class.getName().toString());
            }

            setVideoTagDataToView(itemObject, (VideoTagViewHolder)convertView);
            final String finalItemObject = itemObject;
            // The listener is reattached on every bind so a reused view reports the tag it now
            // shows.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    mListener.onTagItemClick(finalItemObject);
                }
            });
        }

        return convertView;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        final String sectionTitle = new ArrayList<String>(mSectionMap.keySet()).get(section);

            // these are section headers
            if (convertView == null || ! convertView.getTag().equals("String")) {
                // Built when no recycled view is tagged "String", so tag rows are never reused as
                // headers.
                convertView = createItemTitleView();
                convertView.setTag("String");
            }
            // An empty header text gets a white outer background; any other text gets the section
            // header colour.
            if (! sectionTitle.equals("")) {
                setItemTitleDataToView(sectionTitle, (SectionHeaderViewHolder) convertView);
                convertView.setBackgroundColor(mContext.getResources().getColor(R.color.section_header_bg));
            } else {
                setItemTitleDataToView(sectionTitle, (SectionHeaderViewHolder) convertView);
                convertView.setBackgroundColor(mContext.getResources().getColor(R.color.color_White));
            }

        return convertView;
    }

    private View createVideoTagItemView() {
        View cellTitle;

        cellTitle = new VideoTagViewHolder(mContext);

        return cellTitle;
    }

    // Set data to view
    private void setVideoTagDataToView(String item, VideoTagViewHolder viewHolder) {
        if (item.length()<=0) {
            viewHolder.tvTitle.setText("");
        } else {
            viewHolder.tvTitle.setText(item);
        }
        viewHolder.llBG.setBackgroundColor(Color.WHITE);
    }

    private View createItemTitleView() {
        View cellTitle;
        cellTitle = new SectionHeaderViewHolder(mContext);
        return cellTitle;
    }

    // Set data to view
    private void setItemTitleDataToView(String item, SectionHeaderViewHolder viewHolder) {
        if (item.length()<=0) {
            viewHolder.tvTitle.setText("");
        } else {
            viewHolder.tvTitle.setText(item);
        }
        // This colours the inner layout, which is separate from the outer view background set in
        // getSectionHeaderView.
        if (mSectionHeaderBgColor != 0) {
            viewHolder.llBG.setBackgroundColor(mSectionHeaderBgColor);
        } else {
            viewHolder.llBG.setBackgroundColor(mContext.getResources().getColor(R.color.section_header_bg));
        }
    }

    // Section header view
    private class SectionHeaderViewHolder extends LinearLayout {
        public TextView tvTitle;
        public LinearLayout llBG;

        public SectionHeaderViewHolder(Context context) {
            super(context);
            // Uses the same layout as a tag row, so only the view tag distinguishes the two kinds.
            LayoutInflater.from(mContext).inflate(R.layout.video_tag_item, this);

            tvTitle = (TextView) findViewById(R.id.video_tag_tv);
            llBG = (LinearLayout) findViewById(R.id.video_tag_bg_ll);
        }
    }

    // Section items view
    private class VideoTagViewHolder extends LinearLayout {
        public TextView tvTitle;
        public LinearLayout llBG;

        public VideoTagViewHolder(Context context) {
            super(context);
            LayoutInflater.from(mContext).inflate(R.layout.video_tag_item, this);

            tvTitle = (TextView) findViewById(R.id.video_tag_tv);
            llBG = (LinearLayout) findViewById(R.id.video_tag_bg_ll);
        }
    }
}
