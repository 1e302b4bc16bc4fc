package com.pelnorex.videoeditortest.list;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.Map;

/**
 * Shows the video tag tree; the host activity, when it implements
 * ExpandableListAdapter.OnClickListener, hears the tapped tag. A map set before the view exists
 * is shown once it does; a null map shows an empty list.
 */
public class ExpandableListFragment extends Fragment {
    private ExpandableListView mListView;
    private Map<String, ArrayList<String>> mTags;
    private ExpandableListAdapter.OnClickListener mListener;

    public ExpandableListFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof ExpandableListAdapter.OnClickListener)
            mListener = (ExpandableListAdapter.OnClickListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mListView = new ExpandableListView(getActivity());
        mListView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        showTags();
        return mListView;
    }

    public void setAdapter(Map<String, ArrayList<String>> tags) {
        mTags = tags;
        showTags();
    }

    private void showTags() {
        if (mListView == null || getActivity() == null)
            return;
        mListView.setAdapter(new ExpandableListAdapter(getActivity(), mTags, mListener));
    }
}
