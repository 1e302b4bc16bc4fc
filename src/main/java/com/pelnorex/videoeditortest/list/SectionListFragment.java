/*
 * Hosts a pinned-header list whose rows come from SectionListAdapter and reports refresh and
 * load-more events to a target fragment. newInstance stores the target and casts it to
 * OnListProcessListener, and onAttach keeps the context. onActivityCreated then finds the list,
 * installs the bottom-of-list scroll check and attaches an empty adapter, so setAdapter and
 * setUpdate can use the list only after that point. setUpdate merges or replaces data through the
 * current adapter and either keeps the scroll position or jumps back to the top.
 */
package com.pelnorex.videoeditortest.list;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.fragment.app.ListFragment;

import com.pelnorex.videoeditortest.R;
import com.pelnorex.videoeditortest.ui.PinnedHeaderListView;

import java.util.ArrayList;

public class SectionListFragment extends ListFragment {

    private Context _context;
    private boolean mAlreadySetupList = false;

    private Object _targetFragment;


    /**
     * While false, reaching the bottom doesn't call onScrollingToBottom.
     */
    private Boolean _canRequestMore = true;
    private SectionListAdapter _adapter;

    public interface OnListProcessListener {
        public void onListRefresh();
        public void onScrollingToBottom();
    }

    public interface OnListSetupListener {
        public void onSetupFinish();
    }

    private OnListProcessListener mListener;
    private OnListSetupListener mSetupListener;

    private PinnedHeaderListView _lv;

    public SectionListFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, not only the first one.
        if (mSetupListener != null) {
            mSetupListener.onSetupFinish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public static SectionListFragment newInstance(Object targetFragment) {
        SectionListFragment fragment = new SectionListFragment();
        fragment.setFragmentData(targetFragment);
        // The target is held only in a field, not in this arguments bundle.
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public void setListSetupListener(OnListSetupListener target) {
        mSetupListener = target;
    }


    private void setFragmentData(Object targetFragment) {
        this._targetFragment = targetFragment;

        try {
            // A target without the interface fails here and is rethrown with its description.
            mListener = (OnListProcessListener) _targetFragment;
        } catch (ClassCastException e) {
            throw new ClassCastException(_targetFragment.toString() + " must implement OnClickListener");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Init listView & set onscroll event
        _lv = (PinnedHeaderListView) getView().findViewById(android.R.id.list);
        _lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last item is visible and the list holds more than three items. It
                // can fire on every scroll callback while the bottom stays in view, so the
                // listener has to cope with repeated calls.
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 3 && _canRequestMore) {
                    // 滾動到底部
                    mListener.onScrollingToBottom();
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
        });

        // Starts with an empty adapter; _context from onAttach and _lv found above must both be
        // set before this call.
        setAdapter(new ArrayList<Object>(), _canRequestMore);

    }



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        _context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null root, so the container's layout params aren't applied to the root
        // view.
        View view = inflater.inflate(R.layout.section_list, null);

        return view;
    }

    public void setSectionHeaderBgColor(int color) {
        // The colour reaches only the current adapter; setAdapter builds a new one that starts
        // without it.
        if (_adapter != null) {
            _adapter.setSectionHeaderBgColor(color);
        }
    }

    public void set_targetFragment(Object fragment) {
        this._targetFragment = fragment;
        // Unlike setFragmentData, a fragment without the interface is stored without touching
        // mListener. The existing adapter keeps the listener it was built with.
        if (fragment instanceof OnListProcessListener) {
            mListener = (OnListProcessListener) fragment;
        }
    }

    public void refreshList() {
        if (this._adapter != null) {
            this._adapter.notifyDataSetChanged();
        }
    }

    public void scrollToTop() {
        try {
            if (_lv != null) {
                _lv.setSelectionAfterHeaderView();
            }
        }
        catch (Exception e) {
        }
    }


    public void setAdapter(ArrayList<Object> searchListItems, Boolean canRequestMore) {
        this._canRequestMore = canRequestMore;
        // A fresh adapter is built on each call, wired to whatever target fragment is current at
        // that moment.
        _adapter = new SectionListAdapter(_context, _targetFragment);
        _adapter.updateList(searchListItems, true, null);

        if (canRequestMore) {
            setOnLoadingEnable();
        } else {
            setOnLoadingDisable();
        }
        _lv.setAdapter(_adapter);
        _adapter.notifyDataSetChanged();
    }

    public void setUpdate(ArrayList<Object> searchListItems, Boolean canRequestMore, Boolean isNewSearch,
                          String displayCondition, Boolean keepScroll) {
        this._canRequestMore = canRequestMore;

        if (_adapter != null) {
            // The position is saved before the data changes and restored afterwards, because the
            // update may change which row sits at the old index.
            if (keepScroll) {
                saveCurrentListPosition();
            }
            _adapter.updateList(searchListItems, isNewSearch, displayCondition);
            _adapter.notifyDataSetChanged();

            if (keepScroll) {
                resumeListPosition();
            } else {
                scrollToTop();
            }
        }

        try {
            if (_canRequestMore) {
                setOnLoadingEnable();
            } else {
                setOnLoadingDisable();
            }
        } catch (Exception e) {
            // Ignore it
        }
    }

    // 滾動位置
    private int _listViewIndex;
    private int _listViewTop;
    private void saveCurrentListPosition() {
        try {
            // Saves the first visible position and the pixel top of the child just after any
            // header views; if that child is missing, the top is 0.
            _listViewIndex = getListView().getFirstVisiblePosition();
            View v = getListView().getChildAt(getListView().getHeaderViewsCount());
            _listViewTop = (v == null) ? 0 : v.getTop();
        } catch (Exception e) {}
    }

    private void resumeListPosition() {
        try {
            // With index 5, one header view, 20 items and top 12, row 6 is placed 12 pixels down.
            // When top is 0 or less, or the count check fails, index 5 is used without the header
            // offset.
            int headerIdx = getListView().getHeaderViewsCount();

            // Restore previous view position
            if (_adapter.getCount() > 0 && _listViewIndex + headerIdx < _adapter.getCount() && _listViewTop>0)
                getListView().setSelectionFromTop(_listViewIndex + headerIdx, _listViewTop);
            else
                getListView().setSelectionFromTop(_listViewIndex, _listViewTop);
        } catch (Exception e) {

        }
    }

    public void setOnLoadingEnable() {
    }

    public void setOnLoadingDisable() {
    }
}
