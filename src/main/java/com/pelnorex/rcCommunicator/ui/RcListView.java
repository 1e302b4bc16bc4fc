/*
 * ListView that owns its adapter and handles paged loading: a LoadingGIFView footer shows while
 * more pages can be requested, and scrolling to the end asks the listener for the next page.
 * setOnListProcessListener must come first, because its init builds the footer view and an adapter
 * holding that listener. Calling it again builds a new adapter and drops the loaded rows. Each
 * setUpdate records whether more pages exist, shows or hides the footer, and hands the rows to
 * RcListAdapter.
 */
package com.pelnorex.rcCommunicator.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.pelnorex.rcCommunicator.rc_object.AttendanceObj;
import com.pelnorex.videoeditortest.ui.LoadingGIFView;

import java.util.ArrayList;

public class RcListView extends ListView {

    private LoadingGIFView mLoadingView;
    private OnListProcessListener mListener;
    /**
     * Set by each setUpdate and read by the scroll listener to decide between requesting a page
     * and removing the footer.
     */
    private boolean mCanRequestMore = false;
    private RcListAdapter mAdapter;

    public RcListView(Context context) {
        super(context);
    }

    public RcListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RcListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnListProcessListener(OnListProcessListener listener) {
        mListener = listener;

        init();
    }

    private void setOnLoadingDisable() {
        // Exceptions are swallowed, so a call before init, while mLoadingView is still null, does
        // nothing.
        try {
            mLoadingView.setVisibility(View.GONE);
            if (this.getFooterViewsCount() >= 1)
                this.removeFooterView(mLoadingView);
        } catch (Exception e) {

        }
    }

    private void setOnLoadingEnable() {
        try {
            mLoadingView.setVisibility(View.VISIBLE);
            // The count check keeps the footer from being added twice across repeated setUpdate
            // calls.
            if (this.getFooterViewsCount() < 1)
                this.addFooterView(mLoadingView);
        } catch (Exception e) {

        }
    }

    public void setUpdate(ArrayList<Object> list, boolean clear, boolean canRequestMore) {
        if (mAdapter == null) {
            setUpAdapter();
        }

        mCanRequestMore = canRequestMore;

        if (canRequestMore) {
            setOnLoadingEnable();
        } else
            setOnLoadingDisable();

        mAdapter.setUpdate(list, clear);
    }


    private void setUpAdapter() {
        mAdapter = new RcListAdapter(getContext(), mListener);
        setAdapter(mAdapter);
    }

    private void init() {
        mLoadingView = new LoadingGIFView(getContext());

        setUpAdapter();

        this.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last visible row is the last row, footer included, and the list
                // holds more than 3 rows. For example, first 7, visible 5 and total 12 give 12 ==
                // 12; lists of 3 or fewer never page.
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 3) {
                    if (mCanRequestMore)
                        mListener.onScrollToBottom();
                    else {
                        if (mLoadingView != null) {
                            try {
                                RcListView.this.removeFooterView(mLoadingView);
                            } catch (Exception e) {

                            }
                        }
                    }
                }
            }
        });

        // On the first call mCanRequestMore is still false, so the footer starts hidden until
        // setUpdate enables it.
        if (mCanRequestMore) {
            setOnLoadingEnable();
        } else
            setOnLoadingDisable();
    }

    public interface OnListProcessListener {
        void onScrollToBottom();

        void onAttendanceClick(AttendanceObj data);

        void onAttendanceLocationClick(Double latitude, Double longitude);

        void onAttendancePhotoClick(AttendanceObj data);

        void onItemClick(Object object);
    }
}
