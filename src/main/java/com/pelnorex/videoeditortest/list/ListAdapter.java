package com.pelnorex.videoeditortest.list;

/**
 * Click callbacks of the location lists: a tap on a location title or on one of its items.
 */
public class ListAdapter {
    public interface OnClickListener {
        void onLocationTitleClick(String item);

        void onLocationItemClick(String item);
    }
}
