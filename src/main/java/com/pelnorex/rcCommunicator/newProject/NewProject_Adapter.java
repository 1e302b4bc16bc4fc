/*
 * Renders the list shared with NewProject_Activity. String items (districts or areas) become a
 * name-only row. PersonObj items become a row with full name, the current path label, and a group
 * or user icon. update sets the level and label, then redraws. Every row's view tag holds a level
 * name, which the activity reads on click to decide what the tapped row is.
 */
package com.pelnorex.rcCommunicator.newProject;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnorex.rcCommunicator.R;
import com.pelnorex.rcCommunicator.enums.PersonTypeEnum;
import com.pelnorex.rcCommunicator.rc_object.PersonObj;

import java.util.ArrayList;

public class NewProject_Adapter extends BaseAdapter {

	private Context  _context;
	private  LayoutInflater _mInflater;
	private ArrayList<Object> _objectList;
	/**
	 * Level name given as tag to String rows; set through update.
	 */
	private tagEnum _tag = tagEnum.DistrictView;
	/**
	 * Views of the row bound most recently; getView overwrites them on every call, so they never
	 * refer to any other row.
	 */
	private PersonObj _person;
	private TextView _engNameView;
	private TextView _positionView;
	private ImageView _photoView;
	private String _path;
	protected NewProject_Adapter(Context context,final ArrayList<Object> objectList) {

		// Held by reference; the activity refills this same list before calling update.
		_objectList           = objectList;
		_mInflater = LayoutInflater.from(context);
		_context = context;

	}


	@Override
	public int getCount() {

		return _objectList.size();
	}

	@Override
	public Object getItem(final int position) {
		Object obj = _objectList.get(position);

		return obj;

	}

	@Override
	public long getItemId(final int position) {
		return position;

	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		
		View view = convertView;
		
		Object obj = getItem(position);
		
		// Only items whose class is exactly String take this branch; everything else is treated as
		// a PersonObj.
		if(obj.getClass().getName().equals(String.class.getName())){
			
			// A recycled row is reused only if its tag matches the current level; otherwise a
			// fresh row is inflated and tagged.
			if(view == null||!view.getTag().equals(_tag.toString())){

				view  = _mInflater.inflate(R.layout.search_user_row, null);
				view.setTag(_tag.toString());		
			}

			_engNameView        = (TextView)view.findViewById(R.id.Search_User_Row_EngName_TV);
			
			String name = (String)obj;
			
			_engNameView.setText(name);
			
		} 
		else{
			
			// Person rows are always tagged GroupView, whatever the current level.
			if(view == null||!view.getTag().equals(tagEnum.GroupView.toString())){

				view  = _mInflater.inflate(R.layout.search_user_row, null);
				view.setTag(tagEnum.GroupView.toString());		
			}

			_person = (PersonObj) obj;
			
			_engNameView        = (TextView)view.findViewById(R.id.Search_User_Row_EngName_TV);
			_positionView       = (TextView)view.findViewById(R.id.Search_User_Row_Position_TV);
			_photoView          = (ImageView)view.findViewById(R.id.Search_User_Row_Photo);
			// Set Contents
			
			_engNameView.setText(_person.getName()+" "+_person.getLastName());
			// Every person row shows the same path label given in the last update.
			_positionView.setText(_path);

			
			// The previous image is cleared first, and the photo is tagged with the person's user
			// id.
			_photoView.setImageURI(null);
			_photoView.setTag(_person.getUserID());
			if(_person.getType()==PersonTypeEnum.TYPE_GROUP)
				_photoView.setImageResource(R.drawable.group_icon);
			else
				_photoView.setImageResource(R.drawable.user_icon);
		}

		return view;
	}
    /**
     * Called by the activity after each refill of the shared list, so the tags and label match the
     * new contents.
     */
    protected void update(tagEnum tag,String path){
    	_tag = tag;
    	_path = path;
    	notifyDataSetChanged();
    }
    public enum tagEnum {
    	
    	DistrictView,AreaView,GroupView
    	
    }
}
