package com.pelnorex.videoeditortest.helper;

/**
 * Adapter side of drag and swipe handling.
 */
public interface ItemTouchHelperAdapter {
    void onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
