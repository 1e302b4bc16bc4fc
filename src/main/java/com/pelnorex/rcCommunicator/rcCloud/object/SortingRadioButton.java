/*
 * Compound view for one sort option: it inflates a label and two arrow images into itself and
 * shows at most one arrow, for ascending, descending or no sorting. Both constructors run init,
 * which leaves the button inactive. Callers then switch state with setAsc, setDesc or setInactive
 * and read the direction back with isAscending.
 */
package com.pelnorex.rcCommunicator.rcCloud.object;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnorex.rcCommunicator.R;

public class SortingRadioButton extends LinearLayout{
    private TextView _tv;
    private ImageView _iv_Asc;
    private ImageView _iv_Desc;
    private Context _context;
    private boolean _isAsc;

    public SortingRadioButton(Context context) {
        super(context);
        this._context = context;
        init();
    }

    public SortingRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this._context = context;
        init();
    }

    /**
     * The layout is attached to this view, so findViewById searches it; the null checks in the
     * other methods cover a layout that lacks these ids.
     */
    private void init(){
        LayoutInflater inflater = LayoutInflater.from(_context);
        inflater.inflate(R.layout.rccloud_file_sorting_radio_button, this);
        _tv = (TextView) findViewById(R.id.rccloud_tv_sorting);
        _iv_Asc = (ImageView) findViewById(R.id.rccloud_iv_asc);
        _iv_Desc = (ImageView) findViewById(R.id.rccloud_iv_desc);
        setInactive();
    }

    public void setText(String s){
        if(_tv != null)
            _tv.setText(s);
    }

    /**
     * Shows only the ascending arrow. Hidden arrows use INVISIBLE, which keeps their layout space,
     * so the label does not move when the state changes.
     */
    public void setAsc(){
        _isAsc = true;
        if(_iv_Asc != null)
            _iv_Asc.setVisibility(VISIBLE);
        if(_iv_Desc != null)
            _iv_Desc.setVisibility(INVISIBLE);
    }

    public void setDesc(){
        _isAsc = false;
        if(_iv_Asc != null)
            _iv_Asc.setVisibility(INVISIBLE);
        if(_iv_Desc != null)
            _iv_Desc.setVisibility(VISIBLE);
    }

    /**
     * This also clears the direction flag, so isAscending returns false both here and after
     * setDesc; the flag cannot tell inactive from descending.
     */
    public void setInactive(){
        _isAsc = false;
        if(_iv_Asc != null)
            _iv_Asc.setVisibility(INVISIBLE);
        if(_iv_Desc != null)
            _iv_Desc.setVisibility(INVISIBLE);
    }

    public boolean isAscending(){
        return _isAsc;
    }
}
