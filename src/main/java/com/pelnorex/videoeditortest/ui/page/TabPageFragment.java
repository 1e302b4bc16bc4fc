/*
 * Hosts a section list of video tags inside a page. onCreateView builds a FrameLayout with a
 * generated id, and onActivityCreated places a SectionListFragment into it. Once that list reports
 * setup finished, loadTags reads videotag.xml through AsyncTask_ReadXML and turns each map entry
 * into a VideoTagListJsonContainer section. Tag taps from the list go to the
 * OnPageProcessListener, and a list refresh rereads the tags.
 */
package com.pelnorex.videoeditortest.ui.page;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.pelnorex.videoeditortest.asyncTask.AsyncTask_ReadXML;
import com.pelnorex.videoeditortest.list.SectionListAdapter;
import com.pelnorex.videoeditortest.list.SectionListFragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * Tag page for V-type users: the tags of assets/videotag.xml in a pinned-header section list, one
 * section per category. A tapped tag is handed to the listener as the selected address. The
 * section list is an AndroidX fragment, so it is placed through the host activity's support
 * fragment manager into this page's container.
 */
public class TabPageFragment extends Fragment implements SectionListFragment.OnListProcessListener,
        SectionListAdapter.OnItemClickListener {
    private static final String SECTION_LIST_TAG = "tab_page_section_list";

    public interface OnPageProcessListener {
        void onAddressSelected(String addressId);
    }

    /**
     * One section of the list: its header text and its tag strings.
     */
    public static class VideoTagListJsonContainer {
        public String sectionListHeader;
        public Collection<Object> sectionList;
    }

    private OnPageProcessListener mListener;
    private SectionListFragment mSectionListFragment;
    private int mContainerId;

    public static TabPageFragment newInstance(OnPageProcessListener listener) {
        TabPageFragment fragment = new TabPageFragment();
        fragment.mListener = listener;
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(getActivity());
        // A generated id gives the frame an id that the fragment transaction in onActivityCreated
        // can target; the frame must already be this page's view by then.
        mContainerId = View.generateViewId();
        frame.setId(mContainerId);
        frame.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return frame;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be a FragmentActivity; any other activity makes this cast throw
        // ClassCastException.
        FragmentManager fm = ((FragmentActivity) getActivity()).getSupportFragmentManager();
        mSectionListFragment = SectionListFragment.newInstance(this);
        // Loading waits for onSetupFinish, so setUpdate is called only after the list fragment
        // reports it is ready.
        mSectionListFragment.setListSetupListener(new SectionListFragment.OnListSetupListener() {
            @Override
            public void onSetupFinish() {
                loadTags();
            }
        });
        // commit runs the transaction later, so the list fragment's views do not exist yet here;
        // that is why loading is driven by the setup callback.
        fm.beginTransaction().replace(mContainerId, mSectionListFragment, SECTION_LIST_TAG).commit();
    }

    private void loadTags() {
        try {
            // The asset stream is opened on the calling thread. If open throws, for example for a
            // missing asset, the exception is caught and logged and no update is sent.
            new AsyncTask_ReadXML(getActivity(), getActivity().getAssets().open("videotag.xml"), null,
                    new AsyncTask_ReadXML.OnAsyncProcessListener() {
                        @Override
                        public void onProcessFinish(Map<String, ArrayList<String>> map) {
                            ArrayList<Object> sections = new ArrayList<>();
                            if (map != null) {
                                for (Map.Entry<String, ArrayList<String>> entry : map.entrySet()) {
                                    VideoTagListJsonContainer section = new VideoTagListJsonContainer();
                                    section.sectionListHeader = entry.getKey();
                                    // Each tag list is copied into an ArrayList<Object> to match
                                    // the section's Collection<Object> field.
                                    section.sectionList = new ArrayList<Object>(entry.getValue());
                                    sections.add(section);
                                }
                            }
                            // A null map still reaches the list, as an empty section list.
                            mSectionListFragment.setUpdate(sections, false, true, null, false);
                        }
                    }).execute();
        } catch (Exception e) {
            Log.d("runtime", "TabPageFragment load tags fail " + e.getMessage());
        }
    }

    @Override
    public void onTagItemClick(String obj) {
        if (mListener != null)
            mListener.onAddressSelected(obj);
    }

    @Override
    public void onListRefresh() {
        // A refresh rereads the whole file and replaces every section.
        loadTags();
    }

    /**
     * Nothing is loaded at the bottom, because every tag arrives in one read.
     */
    @Override
    public void onScrollingToBottom() {
    }
}
