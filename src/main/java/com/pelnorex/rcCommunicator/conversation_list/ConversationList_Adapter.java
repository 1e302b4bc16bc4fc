package com.pelnorex.rcCommunicator.conversation_list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnorex.rcCommunicator.AsyncTask.StaffImage_Downloader;
import com.pelnorex.rcCommunicator.R;
import com.pelnorex.rcCommunicator.RcEnum;
import com.pelnorex.rcCommunicator.emoji.EmojiTextView;
import com.pelnorex.rcCommunicator.enums.PersonTypeEnum;
import com.pelnorex.rcCommunicator.rc_object.LastMsgObj;
import com.pelnorex.rcCommunicator.rc_object.MessageObj;

import java.util.ArrayList;
import java.util.Date;

/**
 * List adapter for the conversation list. Rows come from _filteredArrayList, not from the list
 * handed to the superclass, so getCount and getItem stay in step with the active filter.
 */
public class ConversationList_Adapter extends ArrayAdapter<LastMsgObj> implements Filterable
{
    private LayoutInflater _mInflater;
    private LastMsgObj _lastMsg;
    private Context _context;

private ArrayList<com.pelnorex.rcCommunicator.rc_object.LastMsgObj> _arrayList;
private ArrayList<com.pelnorex.rcCommunicator.rc_object.LastMsgObj> _fullArrayList;   //the full list for filter
private ArrayList<com.pelnorex.rcCommunicator.rc_object.LastMsgObj> _filteredArrayList;
private Filter _filter;

public ConversationList_Adapter(Context context, ArrayList<com.pelnorex.rcCommunicator.rc_object.LastMsgObj> lastMsgArray)
{
    super(context, R.layout.conversation_list_row, lastMsgArray);
    this._context = context;
    this._mInflater = LayoutInflater.from(context);
    _arrayList = new ArrayList<LastMsgObj>();
    _filteredArrayList = new ArrayList<LastMsgObj>();
    _fullArrayList = new ArrayList<LastMsgObj>();

    // Each list is a separate copy, so later changes to lastMsgArray are not seen here until
    // setNewDatasource or updateFullList is called.
    this._arrayList.addAll(lastMsgArray);
    this._filteredArrayList.addAll(lastMsgArray);
    this._fullArrayList.addAll(lastMsgArray); //a full list for filtering
}

@Override
public Filter getFilter()
{
    if (_filter == null)
    {
        _filter = new LastMsgArrayFilter();
    }
    return _filter;
}

//reset the arrayLists with a new data source
public void setNewDatasource(ArrayList<LastMsgObj> arrayList)
{
    // Only the shown and unfiltered lists are replaced; _fullArrayList keeps its old contents
    // until updateFullList is called, so a filter run in between still searches the old data.
    _arrayList = new ArrayList<LastMsgObj>();
    _filteredArrayList = new ArrayList<LastMsgObj>();
    this._arrayList.addAll(arrayList);
    this._filteredArrayList.addAll(arrayList);
}

//redefine the full arrayList used for filtering
public void updateFullList(ArrayList<LastMsgObj> fullArrayList)
{
    _fullArrayList = new ArrayList<LastMsgObj>();
    _fullArrayList.addAll(fullArrayList);
}

@Override
public int getCount()
{
    // The lock is taken on whichever list object the field holds at that moment; publishResults
    // and setNewDatasource swap the field, so this does not exclude those swaps.
    synchronized (_filteredArrayList) {
        return this._filteredArrayList.size();
    }
}

@Override
public LastMsgObj getItem(int position)
{
    synchronized (_filteredArrayList) {
        return  this._filteredArrayList.get(position);
    }
}

@Override
public long getItemId(int position)
{
    return position;
}

@Override
public View getView(int position, View convertView, ViewGroup parent)
{
    ViewHolder holder;

    try {
        // _lastMsg is a shared field set on every call, so it only refers to the row currently
        // being bound.
        _lastMsg = this._filteredArrayList.get(position);
        if (convertView == null)
        {
            convertView = this._mInflater.inflate(R.layout.conversation_list_row, null);

            holder = new ViewHolder();

            holder.chinNameView =(TextView) convertView.findViewById(R.id.conversation_list_row_ChinName);
            holder.engNameView =(TextView) convertView.findViewById(R.id.conversation_list_row_EngName);
            holder.descriptionView =(EmojiTextView) convertView.findViewById(R.id.conversation_list_row_Position);
            holder.descriptionView.setSingleLine();
            holder.dateView =(TextView) convertView.findViewById(R.id.conversation_list_row_Date);
            holder.noOfUnreadView =(TextView) convertView.findViewById(R.id.conversation_list_row_Unread_TV);
            holder.photoView =(ImageView) convertView.findViewById(R.id.conversation_list_row_photo);

            holder.statusView = (ImageView) convertView.findViewById(R.id.ConversationListRow_Image);


            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.chinNameView.setText(_lastMsg.getPersonChinName());
        holder.engNameView.setText(_lastMsg.getPersonName()+" "+_lastMsg.getPersonLastName());
        // An empty draft means the row shows the last message in gray; any draft text turns it
        // red. getDraftMsg must not return null, or the catch below leaves the row unbound.
        if(_lastMsg.getDraftMsg().equals(""))
            holder.descriptionView.setTextColor(_context.getResources().getColor(R.color.color_Gray_2));
        else
            holder.descriptionView.setTextColor(_context.getResources().getColor(R.color.red));
        holder.descriptionView.setEmojiText(_lastMsg);


        if(!isToday(_lastMsg.getDate()))
            holder.dateView.setText(RcEnum.DAY_FORMAT.format(_lastMsg.getDate()));
        else
            holder.dateView.setText(RcEnum.TIME_FORMAT.format(_lastMsg.getDate()));


        if(_lastMsg.getNoOfUnreadMsg()!=0)
        {
            holder.noOfUnreadView.setVisibility(View.VISIBLE);
            holder.noOfUnreadView.setText(_lastMsg.getNoOfUnreadMsg()+"");
        }
        else
        {
            holder.noOfUnreadView.setVisibility(View.INVISIBLE);
        }


        // The photo is cleared and the tag set to this user's ID before the download starts, so a
        // recycled row does not keep the previous person's picture.
        holder.photoView.setImageDrawable(null);
        holder.photoView.setTag(_lastMsg.getUserID());
        if(_lastMsg.getPersonType() == PersonTypeEnum.TYPE_GROUP)
        {
            holder.photoView.setImageResource(R.drawable.group_icon);
        }
        else
        {
            holder.photoView.setImageResource(R.drawable.user_icon);
        }
        // A new downloader is started on every bind, even when the row is reused for the same
        // user.
        holder.mDownloader = setPhoto(_lastMsg.getUserID(), holder.photoView);
        holder.mDownloader.execute();


        holder.statusView.setImageDrawable(null);

        // The status icon appears only when there is no draft and the description is non-empty.
        // Statuses outside 0 to 4 leave the icon cleared.
        if(_lastMsg.getDraftMsg().equals(""))
        {
            if(!_lastMsg.getDescription().equals(""))
            {
                    switch(_lastMsg.getMsgStatus())
                    {
                        case MessageObj.STATUS_NOT_SENT:
                            holder.statusView.setImageResource(R.drawable.fail);
                            break;
                        case MessageObj.STATUS_SENDING:
                            holder.statusView.setImageResource(R.drawable.sending);
                            break;
                        case MessageObj.STATUS_SENT:
                            holder.statusView.setImageResource(R.drawable.outcome);
                            break;
                        case MessageObj.STATUS_RECEIVED_AND_READ:
                        // Statuses 3 and 4 both show the incoming icon.
                        case MessageObj.STATUS_RECEIVED_NOT_READ:
                            holder.statusView.setImageResource(R.drawable.income);
                            break;
                }
            }
        }
        else
        {
            holder.statusView.setImageResource(R.drawable.draft);
        }

    } catch (Exception e) {
        // On any failure while binding, a blank inflated row is returned instead of null, so the
        // list can still lay out.
        if (convertView == null) {
            convertView = this._mInflater.inflate(R.layout.conversation_list_row, null);
        }
    }

    return convertView;
}

public synchronized void update()
{
    notifyDataSetChanged();
}

private static class ViewHolder
{
    public TextView chinNameView;
    public TextView engNameView;
    public EmojiTextView descriptionView;
    public TextView dateView;
    public TextView noOfUnreadView;
    public ImageView photoView;
    public StaffImage_Downloader mDownloader;
    public ImageView statusView;
}

private StaffImage_Downloader setPhoto(String id, ImageView sView)
{
    StaffImage_Downloader mDownloader_ListRow = new StaffImage_Downloader(_context, id, sView, null, true);

    return mDownloader_ListRow;
}

private boolean isToday(Date date)
{
    Date today = new Date();

    // Compares day, month and year in the device's default time zone; the time of day is ignored.
    return ((today.getDate()==date.getDate())&& (today.getMonth()==date.getMonth()) && (today.getYear()==date.getYear()));
}

private class LastMsgArrayFilter extends Filter
{

    @Override
    protected FilterResults performFiltering(CharSequence constraint)
    {
        FilterResults result = new FilterResults();

        // Lowercased words split on single spaces. For example "ab  cd" gives "ab", "", "cd", and
        // the empty word is skipped.
        String[] searchWords = constraint == null ? new String[0] : constraint.toString().toLowerCase().split(" ");

        // A null or empty query restores _arrayList, the current data source, not _fullArrayList.
        if(constraint != null && constraint.toString().length() > 0)
        {
            ArrayList<LastMsgObj> filteredItems = new ArrayList<LastMsgObj>();

            for(int i=0;i<_fullArrayList.size();++i)
            {
                LastMsgObj lastMsg = _fullArrayList.get(i);
                // Search text is first name, last name, Chinese name and description, each joined
                // with a space. One matching word is enough to keep the item.
                String name = lastMsg.getPersonName()+" "+lastMsg.getPersonLastName()+" "+lastMsg.getPersonChinName()+" "+lastMsg.getDescription();

                //keep the item if any of the search words matches
                boolean foundAny = false;
                for(String word : searchWords)
                {
                    if(word.length() > 0 && name.toLowerCase().contains(word))
                    {
                        foundAny = true;
                        break;
                    }
                }

                if(foundAny)
                {
                    filteredItems.add(lastMsg);
                }
            }

            result.count = filteredItems.size();
            result.values = filteredItems;
        }
        else
        {
            synchronized(this)
            {
                result.values = _arrayList;
                result.count = _arrayList.size();
            }
        }

        return result;
    }


    @Override
    protected void publishResults(CharSequence constraint, FilterResults results)
    {
        // Runs on the UI thread and replaces the list object that getCount and getItem read.
        _filteredArrayList = (ArrayList<LastMsgObj>) results.values;

        if(results.count>0)
        {
            notifyDataSetChanged();
        }
        else
        {
            // An empty result invalidates the list instead of just notifying a change.
            notifyDataSetInvalidated();
        }

    }
}
}
