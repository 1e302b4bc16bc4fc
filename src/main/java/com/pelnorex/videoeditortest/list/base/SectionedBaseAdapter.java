/*
 * Maps a ListView's flat positions onto (section, index) pairs, with one header row before each
 * section's items. getCount sums the item counts plus one per section. getItem, getItemId and
 * getView decode a position by walking the sections from the start, and an index of -1 marks a
 * header. Subclasses supply only per-section counts, items and views; the final overrides keep the
 * mapping the same for all of them.
 */
package com.pelnorex.videoeditortest.list.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Flattens sections into list rows: each section is one header row followed by its items.
 * Subclasses describe sections and build the header and item views.
 */
public abstract class SectionedBaseAdapter extends BaseAdapter {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    public abstract Object getItem(int section, int position);

    public abstract long getItemId(int section, int position);

    public abstract int getSectionCount();

    public abstract int getCountForSection(int section);

    public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    @Override
    public final int getCount() {
        int count = 0;
        // Example: sections with 2 and 0 items give (2+1)+(0+1) = 4 rows, so an empty section
        // still shows its header.
        for (int i = 0; i < getSectionCount(); i++)
            count += getCountForSection(i) + 1;
        return count;
    }

    @Override
    public final Object getItem(int position) {
        int section = getSectionForPosition(position);
        int inSection = getPositionInSectionForPosition(position);
        // Header rows carry no item, so they give null here and -1 from getItemId.
        return inSection < 0 ? null : getItem(section, inSection);
    }

    @Override
    public final long getItemId(int position) {
        int section = getSectionForPosition(position);
        int inSection = getPositionInSectionForPosition(position);
        return inSection < 0 ? -1 : getItemId(section, inSection);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        int section = getSectionForPosition(position);
        int inSection = getPositionInSectionForPosition(position);
        if (inSection < 0)
            return getSectionHeaderView(section, convertView, parent);
        return getItemView(section, inSection, convertView, parent);
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types keep recycling apart, so a header view is only reused for a header and an
        // item view only for an item.
        return 2;
    }

    public boolean isSectionHeader(int position) {
        return getPositionInSectionForPosition(position) < 0;
    }

    /**
     * Section of a list row; past the end it is the last section.
     */
    public int getSectionForPosition(int position) {
        int start = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            // end is the first position past this section's rows. With counts 2 and 3, section 0
            // covers positions 0-2 and section 1 covers 3-6.
            int end = start + getCountForSection(i) + 1;
            if (position < end)
                return i;
            start = end;
        }
        // When there are no sections this gives 0, not -1.
        return Math.max(0, getSectionCount() - 1);
    }

    /**
     * Index of a list row inside its section, or -1 for the section's header row.
     */
    public int getPositionInSectionForPosition(int position) {
        int start = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            int end = start + getCountForSection(i) + 1;
            // Subtracting one skips the header. With counts 2 and 3, position 3 gives -1 (section
            // 1's header) and position 5 gives 1.
            if (position < end)
                return position - start - 1;
            start = end;
        }
        // Positions past the last row count as headers, and so does every position when there are
        // no sections.
        return -1;
    }
}
