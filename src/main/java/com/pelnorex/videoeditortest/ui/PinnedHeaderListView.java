/*
 * Paints a copy of the current section's header over the top of the list. The view registers
 * itself as its own scroll listener. On each onScroll it maps the first visible row to a section
 * and, when the section changes, fetches and lays out that section's header view. It also gives
 * the header a negative offset once the next header row comes near enough to overlap it.
 * dispatchDraw then paints the header, shifted by that offset, above the list's children. A
 * caller's scroll listener is kept separately and gets every event forwarded.
 */
package com.pelnorex.videoeditortest.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pelnorex.videoeditortest.list.base.SectionedBaseAdapter;

/**
 * ListView that keeps the header of the topmost section drawn at the top while its items scroll;
 * the next section's header pushes it up. Works with a SectionedBaseAdapter; other adapters are
 * shown as a plain list.
 */
public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {
    private OnScrollListener mOnScrollListener;
    private SectionedBaseAdapter mAdapter;
    private View mHeader;
    /**
     * -1 means no header has been built yet, which forces a build on the first scroll.
     */
    private int mHeaderSection = -1;
    /**
     * Zero or negative: how many pixels the pinned header is moved up.
     */
    private float mHeaderOffset;

    public PinnedHeaderListView(Context context) {
        super(context);
        // super is called directly because the overridden setOnScrollListener only stores the
        // caller's listener and would never register this view.
        super.setOnScrollListener(this);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnScrollListener(this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Only a SectionedBaseAdapter enables pinning. The header and its section are reset so
        // that a view built by the old adapter is never drawn or passed back as convertView.
        mAdapter = adapter instanceof SectionedBaseAdapter ? (SectionedBaseAdapter) adapter : null;
        mHeader = null;
        mHeaderSection = -1;
        super.setAdapter(adapter);
    }

    /**
     * The caller's listener gets every scroll event after the pinned header is updated.
     */
    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mOnScrollListener = l;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Rows added with addHeaderView come before the adapter's rows and are subtracted here.
        // While one of them is still the first row the value is negative and nothing is pinned.
        updateHeader(firstVisibleItem - getHeaderViewsCount());
        if (mOnScrollListener != null)
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mOnScrollListener != null)
            mOnScrollListener.onScrollStateChanged(view, scrollState);
    }

    private void updateHeader(int firstItem) {
        if (mAdapter == null || mAdapter.getCount() == 0 || firstItem < 0) {
            mHeader = null;
            invalidate();
            return;
        }
        int section = mAdapter.getSectionForPosition(firstItem);
        if (section != mHeaderSection || mHeader == null) {
            // The previous header view is handed back for reuse. It is never attached to the view
            // tree, so it is measured here at full width with unbounded height and laid out at the
            // origin by hand.
            mHeader = mAdapter.getSectionHeaderView(section, mHeader, this);
            mHeaderSection = section;
            int widthSpec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
            int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            mHeader.measure(widthSpec, heightSpec);
            mHeader.layout(0, 0, mHeader.getMeasuredWidth(), mHeader.getMeasuredHeight());
        }
        mHeaderOffset = 0;
        // the next section's header row pushes the pinned one up
        for (int i = 1; i < getChildCount(); i++) {
            int position = firstItem + i;
            if (position < mAdapter.getCount() && mAdapter.isSectionHeader(position)) {
                View next = getChildAt(i);
                // Example: a header 40 px tall with the next header row's top at 25 gives an
                // offset of -15, so the pinned header slides up 15 px. A row at 40 or lower leaves
                // the offset at 0.
                if (next.getTop() < mHeader.getMeasuredHeight())
                    mHeaderOffset = next.getTop() - mHeader.getMeasuredHeight();
                break;
            }
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Painting after super.dispatchDraw puts the header on top of the list's children.
        super.dispatchDraw(canvas);
        if (mHeader != null) {
            int saveCount = canvas.save();
            canvas.translate(0, mHeaderOffset);
            // The clip keeps drawing within the header's measured height.
            canvas.clipRect(0, 0, getWidth(), mHeader.getMeasuredHeight());
            mHeader.draw(canvas);
            canvas.restoreToCount(saveCount);
        }
    }
}
