/*
 * Adapts PersonObj contacts to list rows while keeping its own copy of the full list and a
 * filtered list; the count, getItem and getView all read the filtered one. ContactListFilter
 * rebuilds the filtered list from the full list on each query, and setNewDatasource resets both
 * lists to a new source. Each row is a ViewHolder layout that is reused as convertView. Every bind
 * starts a StaffImage_Downloader for the photo, after cancelling the one left on a recycled row.
 */
package com.pelnorex.rcCommunicator.contact_list;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnorex.rcCommunicator.AsyncTask.StaffImage_Downloader;
import com.pelnorex.rcCommunicator.R;
import com.pelnorex.rcCommunicator.RcEnum;
import com.pelnorex.rcCommunicator.enums.PersonTypeEnum;
import com.pelnorex.rcCommunicator.rc_object.PersonObj;
import com.pelnorex.rcCommunicator.show_contact.ShowGroup_Activity;
import com.pelnorex.rcCommunicator.show_contact.ShowIndividual_Activity;

import java.util.ArrayList;

public class ContactList_Adapter extends ArrayAdapter<PersonObj> implements Filterable {

	private ArrayList<PersonObj> _contactList;
	private ArrayList<PersonObj> _filteredContactList;

	private LayoutInflater _mInflater;
	private Filter _filter;
	private Context _context;

	public ContactList_Adapter(Context context, ArrayList<PersonObj> listArray) {
		// The base class receives the caller's list, but the overridden getCount and getItem use
		// the copies made below.
		super(context, R.layout.contact_list_row, listArray);
		this._context = context;
		this._mInflater = LayoutInflater.from(context);
		_contactList = new ArrayList<PersonObj>();
		_filteredContactList = new ArrayList<PersonObj>();
		_contactList.addAll(listArray);
		_filteredContactList.addAll(listArray);
	}

	@Override
	public Filter getFilter() {
		// Created once and reused, so every query goes through the same filter instance.
		if (_filter == null) {
			_filter = new ContactListFilter();
		}

		return _filter;
	}

	/**
	 * Does not notify; the caller must call update() afterwards, as updateAdapter does.
	 */
	public void setNewDatasource(ArrayList<PersonObj> mNewDataSourceList) {
		_contactList = new ArrayList<PersonObj>();
		_filteredContactList = new ArrayList<PersonObj>();
		_contactList.addAll(mNewDataSourceList);
		_filteredContactList.addAll(mNewDataSourceList);
	}

	@Override
	public int getCount() {
		return _filteredContactList.size();
	}

	@Override
	public PersonObj getItem(int position) {
		return _filteredContactList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row position in the filtered list.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder(_context);
		} else {
			holder = (ViewHolder) convertView;
			if (holder.mDownLoader != null) {
				// Stops the photo download started for the row's previous person before the row is
				// rebound to another one.
				holder.mDownLoader.cancel(true);
			}
		}

		final PersonObj person = getItem(position);
		if (person == null) {
			return convertView;
		}

		holder.chinNameView.setText(person.getChinName());

		if (person.getChinName().equals("")) {
			// Collapses the Chinese-name line for contacts without one.
			holder.chinNameView.setVisibility(View.GONE);
		} else {
			holder.chinNameView.setVisibility(View.VISIBLE);
		}

		holder.engNameView.setText(person.getName() + " " + person.getLastName());
		holder.positionView.setText(person.getDescription());

		if (person.getType() == PersonTypeEnum.TYPE_GROUP) {
			if (person.getIsCorpGroup()) {
				holder.photoView.setImageResource(R.drawable.group_icon);
			} else {
				holder.photoView.setImageResource(R.drawable.group_icon);
			}
		} else {
			// Individuals get a registered or an unregistered icon; the downloader may replace it
			// afterwards.
			if (person.getIsRegistered()) {
				holder.photoView.setImageResource(R.drawable.user_icon);
			} else {
				holder.photoView.setImageResource(R.drawable.user_unregis_icon);
			}
		}

		holder.photoView.setTag(person.getUserID());

		holder.photoView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openShowContactPage(person, _context);
			}
		});
		// Kept in the holder so the next reuse of this row can cancel it.
		holder.mDownLoader = setPhoto(person.getUserID(), holder.photoView);
		holder.mDownLoader.execute();

		// A custom sound takes precedence: a contact with both sound and vibrate shows the music
		// icon.
		if (person.getCustomSound()) {
			holder.photoCustomVibrateView.setVisibility(View.VISIBLE);
			holder.photoCustomVibrateView.setImageResource(R.drawable.utilities_music);
		} else if (person.getCustomVibrate()) {
			holder.photoCustomVibrateView.setVisibility(View.VISIBLE);
			holder.photoCustomVibrateView.setImageResource(R.drawable.utilities_vibrate);
		} else {
			holder.photoCustomVibrateView.setVisibility(View.GONE);
		}
		

		return holder;
	}

	public void update() {
		this.notifyDataSetChanged();
	}

	private StaffImage_Downloader setPhoto(String employeeId, ImageView photoView) {
		return new StaffImage_Downloader(_context, employeeId, photoView, null, true);
	}
	
	private void openShowContactPage(PersonObj person, Context context) {

		try {

			Intent i;

			if (person.getType() == PersonTypeEnum.TYPE_INDIVIDUAL) {
				i = new Intent(context, ShowIndividual_Activity.class);
			} else {
				i = new Intent(context, ShowGroup_Activity.class);
			}

			i.putExtra(RcEnum.INTENT_EXTRA_EMPLOYEE_ID, person.getUserID());

			context.startActivity(i);
		} catch (Exception e) {
			Toast.makeText(context, "Error2", Toast.LENGTH_SHORT).show();
		}
	}

	private class ContactListFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			// "ann lee" splits into "ann" and "lee". A person matches when any one word occurs in
			// their first name, last name, Chinese name and description joined by spaces.
			String[] filterStrings = constraint.toString().toLowerCase().split(" ");
			FilterResults results = new FilterResults();

			if (constraint != null && constraint.toString().length() > 0) {

				ArrayList<PersonObj> filterContactArray = new ArrayList<PersonObj>();

				String str, str1;
				PersonObj person;

				for (int i = 0; i < _contactList.size(); i++) {
					person = _contactList.get(i);
					str1 = person.getName() + " " + person.getLastName() + " " + person.getChinName() + " "
							+ person.getDescription();
					str = str1.toLowerCase();
					for (String filter : filterStrings) {
						// The break adds each person at most once, even when several words match.
						if (filter.length() > 0 && str.toLowerCase().contains(filter)) {
							filterContactArray.add(person);
							break;
						}
					}

				}
				results.count = filterContactArray.size();
				results.values = filterContactArray;

			} else {
				synchronized (this) {
					// An empty constraint hands back the full list object itself rather than a
					// copy.
					results.values = _contactList;
					results.count = _contactList.size();

				}
			}

			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {

			// A non-empty result refreshes the rows; an empty one invalidates the data set.
			_filteredContactList = (ArrayList<PersonObj>) results.values;
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}

		}

	}

	/**
	 * The row view itself, holding its child views and the downloader currently bound to it.
	 */
	private class ViewHolder extends LinearLayout {

		Context context;
		TextView chinNameView;
		TextView engNameView;
		TextView positionView;
		ImageView photoView;
		ImageView photoCustomVibrateView;
		StaffImage_Downloader mDownLoader;

		public ViewHolder(Context context) {
			super(context);
			this.context = context;
			init();
		}

		public ViewHolder(Context context, AttributeSet attrs) {
			super(context, attrs);
			this.context = context;

			init();
		}

		private void init() {
			LayoutInflater inflater = LayoutInflater.from(context);
			// Inflates the row layout into this LinearLayout, so the holder and the row view are
			// the same object.
			inflater.inflate(R.layout.contact_list_row, this);

			chinNameView = (TextView) findViewById(R.id.contact_list_row_ChinName);
			engNameView = (TextView) findViewById(R.id.contact_list_row_EngName);
			positionView = (TextView) findViewById(R.id.contact_list_row_Position);
			photoView = (ImageView) findViewById(R.id.contact_list_row_photo);
			photoCustomVibrateView = (ImageView) findViewById(R.id.contact_list_row_CustomVibrateImage);
		}
	}
}
