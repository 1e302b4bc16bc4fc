/*
 * Shows three sorting buttons (name, date, size) and turns clicks on them into a sort order passed
 * to a SortingListener. The initial order comes from the fragment arguments, falling back to
 * DateDesc. Each button covers an ascending and a descending order, so a button's position in the
 * button stack times two, plus one for descending, gives the index of the order. onAttach resolves
 * the listener from the parent fragment if there is one, otherwise from the activity. initializeUI
 * needs the inflated view, so it runs from onActivityCreated.
 */
package com.pelnorex.rcCommunicator.rcCloud;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.pelnorex.rcCommunicator.R;
import com.pelnorex.rcCommunicator.enums.RcCloudFileSortingEnum;
import com.pelnorex.rcCommunicator.rcCloud.object.SortingRadioButton;

import java.io.Serializable;
import java.util.Stack;

public class FileSortingFragment extends Fragment
{

    /**
     * Stores the initial order under the "sortingEnum" key, which onActivityCreated reads back.
     */
    public static FileSortingFragment newInstance(RcCloudFileSortingEnum sortingEnum) {
        FileSortingFragment fragment = new FileSortingFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("sortingEnum", sortingEnum);
        fragment.setArguments(bundle);
        return fragment;
    }

    public SortingListener mListener;
    private RadioGroup _rg_Sorting;
    private SortingRadioButton _rb_Sorting_Name;
    private SortingRadioButton _rb_Sorting_Date;
    private SortingRadioButton _rb_Sorting_Size;

    private RcCloudFileSortingEnum _sortingEnum;

    private Stack<SortingRadioButton> _rbs;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A parent fragment takes precedence over the activity, so a fragment hosted inside a
        // dialog fragment reports to that dialog.
        try
        {
            // Instantiate the SortingListener so we can send events to the host

            if (getParentFragment()!=null){
                mListener = (SortingListener) getParentFragment();
            }
            else {
                mListener = (SortingListener) activity;
            }
        }
        catch (ClassCastException e)
        {
            // The host doesn't implement the interface, throw exception
            throw new ClassCastException(" must implement SortingListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.rccloud_file_sorting, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        Serializable enumObj = getArguments().getSerializable("sortingEnum");
        // Only an exact RcCloudFileSortingEnum instance is accepted; missing or other values fall
        // back to DateDesc.
        if (enumObj!=null && enumObj.getClass().equals(RcCloudFileSortingEnum.class)) {
            _sortingEnum = (RcCloudFileSortingEnum) enumObj;
        }
        else {
            _sortingEnum = RcCloudFileSortingEnum.DateDesc;
        }

        // Runs after the arguments are read, because updateCheckedButton inside initializeUI needs
        // _sortingEnum.
        initializeUI();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    private void initializeUI()
    {
        _rg_Sorting = (RadioGroup)getView().findViewById(R.id.rccloud_rg_sorting);
        _rb_Sorting_Name = (SortingRadioButton)getView().findViewById(R.id.rccloud_sort_name);
        _rb_Sorting_Date = (SortingRadioButton)getView().findViewById(R.id.rccloud_sort_date);
        _rb_Sorting_Size = (SortingRadioButton)getView().findViewById(R.id.rccloud_sort_size);

        _rb_Sorting_Name.setText(getResources().getString(R.string.rccloud_sorting_name));
        _rb_Sorting_Date.setText(getResources().getString(R.string.rccloud_sorting_date));
        _rb_Sorting_Size.setText(getResources().getString(R.string.rccloud_sorting_size));

        // The order pushed here fixes each button's position (name 0, date 1, size 2), which both
        // updateCheckedButton and the click handler turn into enum indices.
        _rbs = new Stack<SortingRadioButton>();
        _rbs.add(_rb_Sorting_Name);
        _rbs.add(_rb_Sorting_Date);
        _rbs.add(_rb_Sorting_Size);

        updateCheckedButton();

        _rb_Sorting_Name.setOnClickListener(onRadioButtonClick);
        _rb_Sorting_Date.setOnClickListener(onRadioButtonClick);
        _rb_Sorting_Size.setOnClickListener(onRadioButtonClick);
    }

    /**
     * Only stores the value; the buttons change only when updateCheckedButton runs afterwards.
     */
    public void setSortingEnum(RcCloudFileSortingEnum sortingEnum)
    {
        _sortingEnum = sortingEnum;
    }

    public void updateCheckedButton()
    {
        int index = _sortingEnum.getIndex();
        // Each button covers two consecutive enum values: ascending, then descending
        for (int i=0; i<_rbs.size();i++)
        {
            SortingRadioButton sortingButton = _rbs.get(i);
            // Example: index 3 gives 3, 1 and -1 for the three buttons, so only the date button
            // becomes descending and the others become inactive.
            switch (index - 2*i)
            {
                case 0:
                    sortingButton.setAsc();
                    break;
                case 1:
                    sortingButton.setDesc();
                    break;
                default:
                    sortingButton.setInactive();
                    break;
            }
        }
    }

    View.OnClickListener onRadioButtonClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Every button other than the clicked one is made inactive. The clicked button flips
            // from ascending to descending, and from any other state to ascending.
            SortingRadioButton control = (SortingRadioButton)v;
            int newIndex = 0;
            for (SortingRadioButton rb:_rbs)
            {
                if (rb.getId()!=control.getId())
                {
                    rb.setInactive();
                    continue;
                }

                // Example: clicking the size button (position 2) while it is ascending gives 2*2+1
                // = 5. Otherwise it gives 4.
                newIndex = _rbs.indexOf(control)*2;
                if (control.isAscending())
                {
                    control.setDesc();
                    newIndex+=1;
                }
                else
                {
                    control.setAsc();
                }
            }

            // The index is used as a position in values(), so it relies on the enum declaring its
            // values in button order, ascending before descending. If the clicked view is not in
            // the stack, the index stays 0.
            RcCloudFileSortingEnum selectedSortingEnum = RcCloudFileSortingEnum.values()[newIndex];
            mListener.onSortingChanged(selectedSortingEnum);
        }
    };

    RadioGroup.OnCheckedChangeListener onItemChecked = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {


            for (SortingRadioButton rb:_rbs)
            {
                if (rb.getId()!=checkedId)
                {
                    rb.setInactive();
                    continue;
                }
                rb.setAsc();
            }
        }
    };

    public interface SortingListener {
        public void onSortingChanged(RcCloudFileSortingEnum enumSort);
    }
}
