/*
 * Supplies the rows of the user search list from a PersonObj ArrayList that it keeps by reference,
 * so the caller calls update() after changing that list to redraw the rows. getView reuses a
 * recycled row when given one and fills it with the Chinese name, the full name, the description
 * and a photo.
 */
package com.pelnorex.rcCommunicator.search_user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnorex.rcCommunicator.AsyncTask.StaffImage_Downloader;
import com.pelnorex.rcCommunicator.R;
import com.pelnorex.rcCommunicator.enums.PersonTypeEnum;
import com.pelnorex.rcCommunicator.rc_object.PersonObj;

import java.util.ArrayList;

public class SearchUser_Adapter extends BaseAdapter{
	private ArrayList<PersonObj> _personList;
	private LayoutInflater _mInflater;
	private TextView _chinNameView;
	private TextView _engNameView;
	private TextView _positionView;
	private ImageView _photoView;
	private PersonObj _person;
	private Context _context;
	
	protected SearchUser_Adapter(Context context, ArrayList<PersonObj> personList){
		_personList=personList;
		//Initialization
        _mInflater= LayoutInflater.from(context);
        _context = context;
	}
	
	@Override
	public int getCount() {
		return _personList.size();
	}

	@Override
	public Object getItem(int index) {
		return _personList.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int index, View view, ViewGroup group) {
		 _person=(PersonObj)getItem(index);
		if (view==null){
	          view=_mInflater.inflate(R.layout.search_user_row, null);   
	        }
		_chinNameView=(TextView)view.findViewById(R.id.Search_User_Row_ChinName_TV);
		_engNameView=(TextView)view.findViewById(R.id.Search_User_Row_EngName_TV);
		_positionView=(TextView)view.findViewById(R.id.Search_User_Row_Position_TV);
		_photoView=(ImageView)view.findViewById(R.id.Search_User_Row_Photo);
		
		_chinNameView.setText(_person.getChinName());
		// An empty Chinese name hides its view; the VISIBLE branch is needed because a recycled
		// row may arrive with the view hidden.
		if(_person.getChinName().equals("")){
			_chinNameView.setVisibility(View.GONE);
		}else{
			_chinNameView.setVisibility(View.VISIBLE);
		}
		// Name and surname are joined with a space, so an empty surname leaves a trailing space.
		_engNameView.setText(_person.getName() + " " + _person.getLastName());
		_positionView.setText(_person.getDescription());
		// Clears the previous image and tags the view with this row's user ID, so a recycled view
		// carries the ID of the row it now shows.
		_photoView.setImageURI(null);
		_photoView.setTag(_person.getUserID());
		// Groups keep the group icon; individuals show the default user icon until setPhoto's
		// download replaces it.
		if(_person.getType() == PersonTypeEnum.TYPE_GROUP) {
			_photoView.setImageResource(R.drawable.group_icon);
		} else {
			_photoView.setImageResource(R.drawable.user_icon);
			setPhoto(_person.getUserID(), _photoView);
		}


		return view;
	}

	protected void update(){
		this.notifyDataSetChanged();
	}
	
	private void setPhoto(String userId, ImageView userProfileView){
    	// Holds the view's lock while a new downloader is built and started for it; every
    	// individual row that is bound starts its own download.
    	synchronized (userProfileView) {
    		StaffImage_Downloader observer = new StaffImage_Downloader(_context, userId, userProfileView, null, false);
    		observer.execute();
		}
		
	}
}
