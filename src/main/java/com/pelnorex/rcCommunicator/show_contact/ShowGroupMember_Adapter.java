package com.pelnorex.rcCommunicator.show_contact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnorex.rcCommunicator.AsyncTask.StaffImage_Downloader;
import com.pelnorex.rcCommunicator.R;
import com.pelnorex.rcCommunicator.enums.PersonTypeEnum;
import com.pelnorex.rcCommunicator.rc_object.PersonObj;

import java.util.ArrayList;

/**
 * Draws group member rows from lists owned by ShowGroupMember_Activity; the selection list must be
 * at least as long as the member list.
 */
public class ShowGroupMember_Adapter extends BaseAdapter{

	private LayoutInflater _mInflater;
	private ArrayList<PersonObj> _contactList;
	private ArrayList<Boolean> _isSelectedArray;
	
	private Context _context;
	private String _userID;
	
	public ShowGroupMember_Adapter(Context context, ArrayList<PersonObj> contactList, ArrayList<Boolean> isSelectedArray, Boolean allowToRemoveMember, String userID) {
		super();
		_mInflater = LayoutInflater.from(context);
		_contactList = contactList;
		_isSelectedArray = isSelectedArray;
		_context = context;
		_userID = userID;
	} // end ShowGroupMember_Adapter
	
	public int getCount() {
		return _contactList.size();
	} // end getCount
	
	public Object getItem(int position) {
		return _contactList.get(position);
	} // end getItem

	public long getItemId(int position) {
		return position;
	} // end getItemId

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = _mInflater.inflate(R.layout.group_member_list_row, null);
		PersonObj contact = (PersonObj)getItem(position);
		
		if (contact == null) 
		{
			return convertView;
		}
	
		// Fields for layout
		TextView chinName_TV		= (TextView)convertView.findViewById(R.id.Group_Member_List_Row_ChinName_TV);
		TextView engName_TV		= (TextView)convertView.findViewById(R.id.Group_Member_List_Row_EngName_TV);
		TextView position_TV		= (TextView)convertView.findViewById(R.id.Group_Member_List_Row_Position_TV);
		ImageView photo_IV 		= (ImageView) convertView.findViewById(R.id.Group_Member_List_Row_Photo);
		CheckBox checkBox 		= (CheckBox)convertView.findViewById(R.id.Group_Member_List_Row_CheckBox);
		
		// Set the checkbox's content and the existance
		checkBox.setChecked(_isSelectedArray.get(position));
		// The current user's own row never gets a visible checkbox, so they cannot select
		// themselves.
		if (this.getIsAllowToRemoveMember() && (!_userID.equals(contact.getUserID())))
			checkBox.setVisibility(View.VISIBLE);
		else
			checkBox.setVisibility(View.INVISIBLE);
		checkBox.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// The listener is replaced on each bind, so it always toggles the position this
				// view now shows.
				_isSelectedArray.set(position, !_isSelectedArray.get(position));
				((CheckBox)v).setChecked(_isSelectedArray.get(position));
			}
		});
		
		// Set the file content
		if (contact.getType() == PersonTypeEnum.TYPE_GROUP)
			photo_IV.setImageResource(R.drawable.group_icon);
		else
			photo_IV.setImageResource(R.drawable.user_icon);
		photo_IV.setBackgroundResource(R.drawable.staff_icon_border);
		// The view is tagged with the user ID, which the downloader can check so a reused row does
		// not show a photo meant for another row.
		photo_IV.setTag(contact.getUserID());
		this.setPhoto(contact.getUserID(), photo_IV);
		chinName_TV.setText(contact.getChinName());
		
		// Hide the TV if the chinese name is empty
		if (!contact.getChinName().equals(""))
			chinName_TV.setVisibility(View.VISIBLE);
		else
			chinName_TV.setVisibility(View.GONE);
		
		// Place the eng name
		engName_TV.setText(contact.getName() + " " + contact.getLastName());
		
		// Place the position row
		position_TV.setText(contact.getDescription());
		
		// Return the view
		return convertView;
	} // end getView
	
	/**
	 * use to get the information for is allow to remove member 
	 * @return
	 */
	private boolean getIsAllowToRemoveMember()
	{
		try 
		{
			// Any other context, or an error, counts as not allowed, which keeps the checkboxes
			// hidden.
			return ((ShowGroupMember_Activity)_context).getIsAllowToRemoveMember();
		} 
		catch (Exception e) 
		{
			return false;
		}
	} // end getIsAllowToRemoveMember
	
	/**
	 * Use to update the list view data
	 */
	public void update() 
	{
		this.notifyDataSetChanged();
	} // end update
	
	/**
	 * Use to set the photo of each member in the group
	 * @param userID
	 * @param imageView
	 */
	private void setPhoto(String userID, ImageView imageView)
	{
		(new StaffImage_Downloader(_context, userID, imageView, null, false)).execute();
	} // end setPhoto
} // end ShowGroupMember_Adapter
