/*
 * Feeds a ListView from a mixed list where AttendanceObj items become attendance rows, UserObj
 * items become user rows, and any other object becomes a no-data row. setUpdate replaces or
 * extends the backing list and triggers a redraw. getView then picks or recycles a row view by
 * item type, clears it, fills it, and wires clicks to the shared OnListProcessListener. Each row
 * class is a LinearLayout that inflates its own layout and keeps its child views, so it serves as
 * its own view holder. Images load asynchronously through Picasso, and the user row tries up to
 * three photo URLs until one succeeds.
 */
package com.pelnorex.rcCommunicator.ui;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnorex.rcCommunicator.AsyncTask.StaffImage_Downloader;
import com.pelnorex.rcCommunicator.Helper.DateComparator;
import com.pelnorex.rcCommunicator.R;
import com.pelnorex.rcCommunicator.main.MainApplication;
import com.pelnorex.rcCommunicator.rc_object.AttendanceObj;
import com.pelnorex.rcCommunicator.rc_object.UserObj;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class RcListAdapter extends BaseAdapter {

    private Context mContext;
    public RcListView.OnListProcessListener mListener;
    /**
     * Holds items of any type in on-screen order; getView decides each row's kind with instanceof.
     */
    private ArrayList<Object> mObjectList = new ArrayList<>();
    private MainApplication mApplication;

    public RcListAdapter(final Context context, RcListView.OnListProcessListener listener) {
        super();

        mContext = context;
        // The cast requires the app's Application to be a MainApplication, otherwise construction
        // throws ClassCastException.
        mApplication = (MainApplication) context.getApplicationContext();

        mListener = listener;
    }

    /**
     * With clear false the new items are appended, which is how paged loading adds pages; a null
     * or empty page then keeps the rows already loaded.
     */
    public void setUpdate(ArrayList<Object> list, boolean clear) {

        // With clear true the old rows go first, so a null or empty list with clear true leaves
        // the adapter empty and getCount returns 0.
        if (clear)
            mObjectList.clear();

        if (list != null && list.size() > 0) {
            if (list.size() > 0) {
                mObjectList.addAll(list);
            }
            if (mObjectList.size() <= 0)
                mObjectList.add(new Object());
        } else if (clear) {
            mObjectList.clear();
        }

        // Notifies on every call, even when nothing changed, so the ListView re-queries getCount
        // and getView.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mObjectList.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions come from the ListView within 0 to getCount()-1; an out-of-range position
        // makes ArrayList throw IndexOutOfBoundsException.
        return mObjectList.get(position);
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Object dataObject = mObjectList.get(position);

        if (dataObject instanceof AttendanceObj) {
            final AttendanceObj attendance = (AttendanceObj) dataObject;

            // getViewTypeCount is not overridden, so it reports one type and the ListView may hand
            // back a recycled view of any row class. A view of another class is discarded and a
            // fresh one built, while a matching one is cleared before reuse.
            if (convertView == null || (convertView != null && !(convertView instanceof AttendanceItemViewHolder))) {
                convertView = new AttendanceItemViewHolder();
                // The tag marks the row kind. The no-data branch compares tags, and this class
                // name never equals "NodataView", so such a view is replaced there.
                convertView.setTag(AttendanceItemViewHolder.class.getName().toString());
            } else {
                ((AttendanceItemViewHolder) convertView).clearData();
            }

            ((AttendanceItemViewHolder) convertView).setData(attendance);

            // The listener is set again on each bind, so a click reports the item now at this
            // position, not the one the recycled view last showed.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onAttendanceClick(attendance);
                }
            });

        } else if (dataObject instanceof UserObj) {
            final UserObj user = (UserObj) dataObject;

            if (convertView == null || (convertView != null && !(convertView instanceof UserItemViewHolder))) {
                convertView = new UserItemViewHolder();
                convertView.setTag(UserItemViewHolder.class.getName().toString());
            } else {
                ((UserItemViewHolder) convertView).clearData();
            }

            ((UserItemViewHolder) convertView).setData(user);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onItemClick(user);
                }
            });

        } else {

            // Other objects, including a plain new Object(), get the no-data row. It has nothing
            // to fill, so a recycled one with the matching tag is returned as is.
            if (convertView == null || (convertView != null && !convertView.getTag().equals("NodataView"))) {
                convertView = new NoDataViewHolder();
                convertView.setTag("NodataView");
            }
        }

        return convertView;
    }

    /**
     * Static placeholder row whose whole content comes from the nodata_item layout.
     */
    private class NoDataViewHolder extends LinearLayout {
        public NoDataViewHolder() {
            super(RcListAdapter.this.mContext);
            LayoutInflater.from(mContext).inflate(R.layout.nodata_item, this);
        }
    }

    /**
     * Attendance row that looks up its child views once in the constructor, so setData and
     * clearData need no lookups.
     */
    private class AttendanceItemViewHolder extends LinearLayout {
        public ImageView ivPreView;
        public TextView tvAttendanceDate;
        public TextView tvLocationDescription;
        public TextView tvLaunchToGoogleMap;
        public TextView tvAttendanceLocationName;

        public AttendanceItemViewHolder() {
            super(RcListAdapter.this.mContext);
            LayoutInflater.from(mContext).inflate(R.layout.attendance_list_item, this);

            ivPreView = (ImageView) findViewById(R.id.attendance_image_iv);
            tvAttendanceDate = (TextView) findViewById(R.id.attendance_date_tv);
            tvLocationDescription = (TextView) findViewById(R.id.location_tv);
            tvLaunchToGoogleMap = (TextView) findViewById(R.id.location_link_tv);
            tvAttendanceLocationName = (TextView) findViewById(R.id.attendance_location_name_tv);
        }

        public void setData(final AttendanceObj data) {
            tvAttendanceDate.setText(DateComparator.toString(data.date));

            // Coordinates are shown only when both are present. For example, latitude 22.3 and
            // longitude 114.1 give the two lines "lat : 22.3" and "long : 114.1"; otherwise the
            // text is "-".
            String coordinatesText = (data.latitude != null && data.longitude != null) ? "lat : " + data.latitude + "\n" + "long : " + data.longitude : "-";

            // A non-empty location name takes precedence over the coordinates text.
            String locationText = (data.locationName != null && data.locationName.length() > 0) ? data.locationName : coordinatesText;

            tvLocationDescription.setText(locationText);

            // Event entries show neither photo nor map link. Visibility is set in both branches
            // because a recycled row may carry the other state.
            if (data.isEvent) {
                ivPreView.setVisibility(View.GONE);
                tvLaunchToGoogleMap.setVisibility(View.GONE);
                tvAttendanceLocationName.setText(getContext().getString(R.string.attendance_location_event));
            } else {
                ivPreView.setVisibility(View.VISIBLE);
                tvLaunchToGoogleMap.setVisibility(View.VISIBLE);
                tvAttendanceLocationName.setText(getContext().getString(R.string.attendance_location));

                // drop any existing query and ask the server to rotate the image
                String imageUrl = data.cdnPath.split("\\?")[0] + "?autorotate=true";

                // The photo click listener is attached only after a successful load, so a row
                // whose image failed keeps the placeholder and stays unclickable; clearData
                // removes the listener before reuse.
                Picasso.get()
                        .load(imageUrl)
                        .placeholder(R.drawable.placeholder)
                        .error(R.drawable.placeholder)
                        .into(ivPreView, new Callback() {
                            @Override
                            public void onSuccess() {

                                ivPreView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (mListener != null) {
                                            mListener.onAttendancePhotoClick(data);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onError(Exception e) {

                            }
                        });

                // The map link needs both coordinates. For example, a row with a location name but
                // a null latitude still shows the name but hides the link.
                if (data.latitude != null && data.longitude != null) {
                    tvLaunchToGoogleMap.setVisibility(View.VISIBLE);
                    tvLaunchToGoogleMap.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mListener != null) {
                                mListener.onAttendanceLocationClick(data.latitude, data.longitude);
                            }
                        }
                    });
                } else {
                    tvLaunchToGoogleMap.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Resets what a previous bind may have left, and resource id 0 clears the image.
         * Visibility is not reset here because setData sets it on every path.
         */
        public void clearData() {
            ivPreView.setImageResource(0);
            tvAttendanceDate.setText("");
            tvLocationDescription.setText("");
            ivPreView.setOnClickListener(null);
            tvLaunchToGoogleMap.setOnClickListener(null);
        }
    }

    /**
     * User search row showing name, title, a highlighted match snippet and a photo loaded with
     * fallbacks.
     */
    private class UserItemViewHolder extends LinearLayout {
        private StaffImage_Downloader _downloader;

        private TextView tv_display_name;
        private TextView tv_display_title;
        private TextView tv_matched_suggestion;
        private ImageView _photoView;

        public UserItemViewHolder() {
            super(RcListAdapter.this.mContext);
            LayoutInflater.from(mContext).inflate(R.layout.suggest_user_list_item, this);

            tv_display_name = (TextView) findViewById(R.id.tv_display_name);
            tv_display_title = (TextView) findViewById(R.id.tv_display_title);
            tv_matched_suggestion = findViewById(R.id.tv_matched_suggestion);
            _photoView = (ImageView) findViewById(R.id.Search_User_Row_Photo);
        }

        public void setData(final UserObj obj) {
            // Missing name parts become empty strings while the separating spaces stay. For
            // example, only a first name "Ann" gives " Ann ".
            String displayName = (obj.displayName != null && !obj.displayName.isEmpty()) ? obj.displayName : "";
            String firstName = (obj.firstName != null && !obj.firstName.isEmpty()) ? obj.firstName : "";
            String chineseName = (obj.chineseName != null && !obj.chineseName.isEmpty()) ? obj.chineseName : "";

            tv_display_name.setText(displayName + " " + firstName + " " + chineseName);

            String teamName = (obj.teamName != null && !obj.teamName.isEmpty()) ? obj.teamName : "";
            String chineseTitle = (obj.chineseTitle != null && !obj.chineseTitle.isEmpty()) ? obj.chineseTitle : "";

            tv_display_title.setText(teamName + " " + chineseTitle);
            // Set as plain text first; when a bracketed part is found, the highlighted version
            // below replaces it.
            tv_matched_suggestion.setText(obj.matchedSuggestion);

            if (obj.matchedSuggestion != null) {
                // The highlight covers the text strictly between the first "[" and the first "]"
                // after it, and the brackets stay visible.
                int start = obj.matchedSuggestion.indexOf("[");
                int end = obj.matchedSuggestion.indexOf("]", start);

                // For "ab[cd]e", start is 2 and end is 5, so the span covers indexes 3 to 4, "cd".
                // Without "[" start is -1, and without a later "]" end is -1; either way the
                // snippet is hidden.
                if (start >= 0 && end >= 0) {
                    SpannableString spannable = new SpannableString(obj.matchedSuggestion);
                    BackgroundColorSpan span = new BackgroundColorSpan(getResources().getColor(R.color.highlight));
                    spannable.setSpan(span, start + 1, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv_matched_suggestion.setText(spannable);
                    tv_matched_suggestion.setVisibility(VISIBLE);
                } else {
                    tv_matched_suggestion.setVisibility(GONE);
                }

            } else {
                tv_matched_suggestion.setVisibility(GONE);
            }

            // Clears the previous image and shows the default icon before the async load; the tag
            // holds the employee number of the row now shown.
            _photoView.setImageURI(null);
            _photoView.setTag(obj.employeeNo);
            _photoView.setImageResource(R.drawable.user_icon);

            setAgentIcon(obj, 0);
        }

        /**
         * Tries three sources in turn: index 0 is imageUrl with a 100x100 size query, 1 is
         * image172Url as is, and 2 is imageHrUrl with the same query. Each failed load calls back
         * with the next index. After index 2 fails, the call with 3 logs and stops, leaving the
         * user_icon error image.
         */
        private void setAgentIcon(final UserObj data, final int currentIndex) {
            if (currentIndex > 2) {
                Log.d("runtime", "all image url is fail to download : " + data.userId);
                return;
            }

            String agentIconUrl = "";

            switch (currentIndex) {
                case 0:
                    agentIconUrl = data.imageUrl + "?w=100&h=100";
                    break;

                case 1:
                    agentIconUrl = data.image172Url;
                    break;

                case 2:
                    agentIconUrl = data.imageHrUrl + "?w=100&h=100";
                    break;
            }

            Picasso.get()
                    .load(agentIconUrl)
                    .placeholder(R.drawable.user_icon)
                    .error(R.drawable.user_icon)
                    .into(_photoView, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(Exception e) {
                            setAgentIcon(data, currentIndex + 1);
                        }
                    });
        }

        public void clearData() {
            // Exceptions from cancelling are swallowed, so clearing always goes on to reset the
            // views.
            try {
                if (_downloader != null)
                    _downloader.cancel(true);
            } catch (Exception e) {
            }

            _photoView.setImageResource(0);
            tv_display_name.setText("");
            tv_display_title.setText("");
            tv_matched_suggestion.setText("");

        }
    }
}
