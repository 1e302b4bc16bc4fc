/*
 * A compound view that inflates a layout holding a loading animation, a state icon and a text
 * line. The text comes from the first CheckingTextView styleable attribute or from the setters.
 * updateUIByResult and updateUIByStatus map a result to one of the private update methods, which
 * switch between the loading view and a done, cancel, partial or empty icon.
 */
package com.pelnorex.rcCommunicator.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnorex.rcCommunicator.R;
import com.pelnorex.rcCommunicator.enums.AttendanceSelfCheckingResultEnum;
import com.pelnorex.videoeditortest.ui.LoadingGIFView;

public class CheckingTextView extends LinearLayout {
	private LoadingGIFView 		iv_loading;
	private TextView 			tv_state;
	private ImageView			iv_state;

	
	
	public CheckingTextView(Context context) {
		super(context);
		init(null);
	}
	
	public CheckingTextView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    init(attrs);
	}

	public CheckingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
	    super(context, attrs, defStyleAttr);
	    init(attrs);
	}
	
	private void init(AttributeSet attrs) {
		LayoutInflater.from(getContext()).inflate(R.layout.rc_checking_text_view, this);
		iv_loading = (LoadingGIFView) findViewById(R.id.iv_checking_loading);
		iv_state  = (ImageView) findViewById(R.id.iv_checking_state);
		tv_state  = (TextView) findViewById(R.id.tv_finish_checking);
		
		if (attrs!=null) {
			TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CheckingTextView);
			// Index 0 of the CheckingTextView styleable; null or empty text leaves the layout's
			// default text.
			String text = a.getString(0);
			
			if (text!=null && !text.isEmpty()) {
				setText(text);
			}
			// The TypedArray must be recycled after reading.
			a.recycle();
		}
	}

	
	/**
	 * Takes a color resource id, not a color value, and resolves it through getResources.
	 */
	public void setTextColor(int colorResourceID){
		if (tv_state!=null) 
			tv_state.setTextColor(getResources().getColor(colorResourceID));
	}
	
	/**
	 * TextView.setTextSize(float) interprets the number in scaled pixels (sp).
	 */
	public void setTextSize(int textSize){
		if (tv_state!=null) 
			tv_state.setTextSize(textSize);
	}
	
	public void setText(String text){
		if (tv_state!=null) 
			tv_state.setText(text);
	}
	
	public void setText(int stringID){
		if (tv_state!=null) 
			tv_state.setText(getResources().getString(stringID));
	}
	
	private void setStateText(String text){
		if (tv_state!=null) 
			tv_state.setText(text);
	}
	
	public void updateUIByResult(AttendanceSelfCheckingResultEnum resultEnum){
		// Values other than these three leave the view unchanged; a null argument throws in the
		// switch.
		switch (resultEnum) {
		case SUCCESS:
			updateSuccessUI();
			break;
		case FAIL:
			updateFailUI();
			break;
		case INSIDE_ONLY:
			updateSemiSuccessUI();
			break;
		default:
			break;
		}
	}
	
	public void updateUIByResult(boolean result){
		if (result) {
			updateSuccessUI();
		}else{
			updateFailUI();
		}
	}
	
	public void updateUIByStatus(Status status){
		switch (status) {
		case LOADING:
			updateLoadingUI();
			break;

		case FAIL:
			updateFailUI();
			break;

		case SUCCESS:
			updateSuccessUI();
			break;

		case NONE:
			updateNoneUI();
			break;

		default:
			break;
		}
	}
	
	private void updateLoadingUI(){
		// Only the loading state hides the icon with GONE; the other states hide the loading view
		// with INVISIBLE, so it still takes up space.
		iv_loading.setVisibility(View.VISIBLE);
		iv_state.setVisibility(View.GONE);
	}
	
	private void updateSuccessUI(){
		iv_loading.setVisibility(View.INVISIBLE);
		iv_state.setImageResource(R.drawable.black_done);
		iv_state.setVisibility(View.VISIBLE);
	}
	private void updateNoneUI(){
		iv_loading.setVisibility(View.INVISIBLE);
		// Resource 0 clears the icon while the icon view stays visible.
		iv_state.setImageResource(0);
		iv_state.setVisibility(View.VISIBLE);
	}
	private void updateFailUI(){
		iv_loading.setVisibility(View.INVISIBLE);
		iv_state.setImageResource(R.drawable.black_cancel);
		iv_state.setVisibility(View.VISIBLE);
	}
	
	private void updateSemiSuccessUI(){
		iv_loading.setVisibility(View.INVISIBLE);
		iv_state.setImageResource(R.drawable.black_partial_correct);
		iv_state.setVisibility(View.VISIBLE);
	}
	
	public enum Status{
		LOADING,
		SUCCESS,
		NONE,
		FAIL;
	}
}
