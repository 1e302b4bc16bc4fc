/*
 * Renders each message of a conversation as a chat bubble row in a list. Messages typed
 * TYPE_BY_PHONE_OWNER get a green layout and everything else gets a grey one. getView inflates a
 * fresh row on each call, tints the bubble, and fills in several parts: text or an image
 * thumbnail, a cloud-file link, the status tick, the time, the sender name and avatar, and a day
 * separator. Taps and long-presses are routed to the hosting Conversation_Activity, which must be
 * the adapter's context. Multi-select state lives in _isSelectedArray, which is indexed by
 * position and rebuilt by update().
 */
package com.pelnorex.rcCommunicator.conversation_list;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnorex.rcCommunicator.AsyncTask.MsgThumbnail_AsyncTask;
import com.pelnorex.rcCommunicator.Helper.BitmapHelper;
import com.pelnorex.rcCommunicator.Helper.DateComparator;
import com.pelnorex.rcCommunicator.Helper.StringFormatter;
import com.pelnorex.rcCommunicator.R;
import com.pelnorex.rcCommunicator.RcEnum;
import com.pelnorex.rcCommunicator.emoji.EmojiTextView;
import com.pelnorex.rcCommunicator.main.MainApplication;
import com.pelnorex.rcCommunicator.rcCloud.object.FileObject;
import com.pelnorex.rcCommunicator.rc_object.MessageArray;
import com.pelnorex.rcCommunicator.rc_object.MessageObj;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Conversation_Adapter extends BaseAdapter
{

	private static final int GREEN_LAYOUT = R.layout.bubble_row_green;
	private static final int GREY_LAYOUT = R.layout.bubble_row_grey;

	/**
	 * One flag per message position, shared with the caller. getView and selectedUIUpdate read and
	 * flip it by position, so it must hold at least getCount() entries.
	 */
	private ArrayList<Boolean> _isSelectedArray;
	/**
	 * This and the _cur* fields hold the views of whichever row getView filled last. Every call
	 * overwrites them, so only code running during that call can rely on them.
	 */
	private RelativeLayout _main_content;

	private TextView _curSenderNameView;

	private TextView _curSeperatorView;

	private LinearLayout _curSeperatorLinearLayout;

	private Context _context;
	private EmojiTextView _curTextView;
	private LayoutInflater _mInflater;
	/**
	 * Holds the message of the row being built. Listeners use the captured position and final
	 * locals instead, because _msg changes once another row is built.
	 */
	private MessageObj _msg;
	private MessageArray _messageArray;

	private String _accountId ="";
	private MainApplication _application;
	private String _contactPersonName="";

	private Long _currentParentId;


	private LinearLayout _curDateLayout;
	private RelativeLayout _curBubbleLayout;
	private TextView _curDateView;
	private ImageView _curTickView;
	private ImageView _curImageButton;
	private TextView _curImportantImageIcon;
	/**
	 * Set when an image is opened full screen from a row, and cleared only by
	 * resetHaveDisplayingImage.
	 */
	private boolean _haveDisplayingImage;
	private boolean _isReceiverAGroup;
	private TextView _curGotoFile;

	public Conversation_Adapter(Context context, MessageArray array, boolean isReceiverAGroup, ArrayList<Boolean> isSelectedArray, MainApplication application, String accountId, String contactPersonName)
	{
		super();
		
		_messageArray = array;

		_mInflater = LayoutInflater.from(context);
		_isReceiverAGroup = isReceiverAGroup;
		_isSelectedArray = isSelectedArray;
		_context=context;
		_application = application;
		_accountId = accountId;
		_contactPersonName =contactPersonName;
	}



	@Override
	public int getCount()
	{
		return _messageArray.size();
	}



	@Override
	public Object getItem(int arg0)
	{
		return _messageArray.get(arg0);
	}



	/**
	 * The position doubles as the id, so an id moves with its row when messages are inserted or
	 * removed.
	 */
	@Override
	public long getItemId(int arg0)
	{
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// If the item is null, the block below is skipped and convertView is returned exactly as
		// passed in.
		_msg = ( (MessageObj) getItem(position));

		StringFormatter stringFormatter = StringFormatter.newInstance();


		if(_msg!=null)
		{

			Drawable bubbleBackground;


			// Each row is inflated anew, so a passed-in convertView is not reused. The owner's
			// bubble is tinted conversation_bubble_color and the others' bubbles are tinted white.
			if(_msg.getType() == MessageObj.TYPE_BY_PHONE_OWNER)
			{
				convertView = _mInflater.inflate(GREEN_LAYOUT, null);
				bubbleBackground =  _context.getResources().getDrawable(R.drawable.bubble_mine);
				PorterDuffColorFilter filter = new PorterDuffColorFilter( _context.getResources().getColor(R.color.conversation_bubble_color), PorterDuff.Mode.SRC_ATOP );
				bubbleBackground.setColorFilter(filter);
			}
			else
			{
				convertView = _mInflater.inflate(GREY_LAYOUT, null);
				bubbleBackground =  _context.getResources().getDrawable(R.drawable.bubble_theirs);
				PorterDuffColorFilter filter = new PorterDuffColorFilter( _context.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP );
				bubbleBackground.setColorFilter(filter);
			}


			_curBubbleLayout = (RelativeLayout) convertView.findViewById(R.id.BubbleRow_MsgContentTV_Layout);
			_curBubbleLayout.setBackgroundDrawable(bubbleBackground);
			_curTextView = (EmojiTextView) convertView.findViewById(R.id.BubbleRow_MsgContentTV);
			_curDateLayout = (LinearLayout) convertView.findViewById(R.id.BubbleRow_Date_Layout);
			_curDateView = (TextView) convertView.findViewById(R.id.BubbleRow_Date_TV);

			_curTickView = (ImageView) convertView.findViewById(R.id.BubbleRow_TickImage);
			_curSeperatorView = (TextView) convertView.findViewById(R.id.BubbleRow_SeperatorTV);
			_curSeperatorLinearLayout = (LinearLayout) convertView.findViewById(R.id.BubbleRow_TopLayout);

			_curSenderNameView =(TextView)( convertView.findViewById(R.id.BubbleRow_MsgSenderTV));
			_curImageButton =(ImageView)( convertView.findViewById(R.id.BubbleRow_MsgContentImage));
			_curImportantImageIcon = (TextView) convertView.findViewById(R.id.BubbleRow_ImportantMsgIcon);
			_curGotoFile = (TextView) convertView.findViewById(R.id.BubbleRow_GotoFile);

			_main_content = (RelativeLayout)convertView.findViewById(R.id.main_content);

			// Long-pressing the row forwards its position to the activity's onItemLongClick. Any
			// exception, including a failed cast of the context, is swallowed, and the press still
			// counts as consumed.
			_main_content.setOnLongClickListener(new View.OnLongClickListener()
			{
				
				@Override
				public boolean onLongClick(View v)
				{
					try
					{
						((Conversation_Activity)_context).onItemLongClick(null, null, 0, position);
					}
					catch (Exception e)
					{
					}

					return true;
				}
				
			});




			// A cloud-file message with a non-empty payload shows a file link in place of the
			// text. The payload is parsed as a flat JSON object of string values, and its
			// "filename" key is trimmed without a null check.
			if (_msg.getMsgType() ==MessageObj.rcCloudMessage && _msg.getPayLoad() != null && !_msg.getPayLoad().isEmpty())
			{
				final Map<String, String> tmpPayLoad = 
						new Gson().fromJson(_msg.getPayLoad(),
								new TypeToken<HashMap<String, String>>(){}.getType());

				String filename = tmpPayLoad.get("filename");


				filename =stringFormatter.formatFileNameForDisplay(filename.trim());
				_curGotoFile.setText("查看: \n" +filename.trim());
				_curGotoFile.setVisibility(View.VISIBLE);
				_curTextView.setVisibility(View.GONE);
				_curGotoFile.setOnClickListener(new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						// A tap downloads only outside multi-select mode. "fileid" must parse as a
						// long, or parseLong throws NumberFormatException inside the handler.
						if(getIsMultiSelectMode() == false)
						{
						FileObject fileObj = new FileObject();
						fileObj.id = Long.parseLong(tmpPayLoad.get("fileid"));
						fileObj.name =tmpPayLoad.get("filename"); 
						// Builds a path of the form "/<_contactPersonName>///<name>". For example
						// _contactPersonName "abc" and name "x.pdf" give "/abc///x.pdf".
						fileObj.path = "/"+_contactPersonName+"///"+ fileObj.name;


						if(fileObj.id != null)
						{

							_application.downloadRcCloudFile(_accountId, 0l, fileObj, _context);
						}
						}

					}
				});
				_curGotoFile.setOnLongClickListener(new View.OnLongClickListener()
				{
					
					@Override
					public boolean onLongClick(View v)
					{
						try
						{
							((Conversation_Activity)_context).onItemLongClick(null, null, 0, position);
						}
						catch (Exception e)
						{
						}
						return true;
					}
				});

			}
			else
			{
				_curGotoFile.setVisibility(View.GONE);
			}


			// Rows are rebuilt on every redraw, so the highlight is restored here from the
			// selection flags. Selected rows use alpha 80 here, while toggling in selectedUIUpdate
			// uses 95.
			if(_isSelectedArray.get(position) == true)
			{
				_main_content.setBackgroundResource(R.color.conversation_multi_SelectMode_selected);
				_main_content.getBackground().setAlpha(80);
			}
			else
			{
				_main_content.setBackgroundResource(R.color.transperant);
			}

			// Outside multi-select mode, a plain tap on the row does nothing.
			_main_content.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					if(getIsMultiSelectMode())
					{
						selectedUIUpdate(v, position);
					}

				}
			});

			if(_msg.getIsImportant() == true)
			{
				_curImportantImageIcon.setVisibility(View.VISIBLE);
			}
			else
			{
				_curImportantImageIcon.setVisibility(View.GONE);
			}

			// Only sent, sending and not-sent set a tick icon. Any other status keeps whatever
			// image the layout defines.
			switch(_msg.getStatus())
			{
				case MessageObj.STATUS_SENT:
					_curTickView.setImageResource(R.drawable.send_success);
					break;
				case MessageObj.STATUS_SENDING:
					_curTickView.setImageResource(R.drawable.sending);
					break;
				case MessageObj.STATUS_NOT_SENT:
					_curTickView.setImageResource(R.drawable.send_fail);
				default:
					break;
			}

			// Unread received messages get the unread tint. mutate() keeps this tint from reaching
			// other drawables that share the bubble's drawable state.
			if(_msg.getStatus() == MessageObj.STATUS_RECEIVED_NOT_READ)
			{
				Drawable bubbleRead;

				bubbleRead = _curBubbleLayout.getBackground();
				bubbleRead.mutate().setColorFilter(new PorterDuffColorFilter(_context.getResources().getColor(R.color.conversation_bubble_unread_color), PorterDuff.Mode.SRC_ATOP));
				_curBubbleLayout.setBackgroundDrawable(bubbleRead);

			}
			_curDateView.setText(RcEnum.TIME_FORMAT.format(_msg.getSendOrRevTime()));




			// For image messages, getContent holds the image location, which is used both by the
			// full-screen viewer and by the thumbnail task. The image view is tagged with the
			// message id before that task starts.
			if(_msg.getIsImage())
			{
				final String imageURL = _msg.getContent();


				_curImageButton.setTag(_msg.getMsgID());
				_curImageButton.setVisibility(View.VISIBLE);
				_curTextView.setVisibility(View.GONE);

				_curImageButton.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						if(getIsMultiSelectMode() == false)//multi-select not on
						{
							// Lets the activity learn through getHaveDisplayingImage that the
							// viewer was opened from this list.
							_haveDisplayingImage = true;

							Intent i = new Intent(v.getContext(), ImageView_Activity.class);
							i.putExtra(RcEnum.INTENT_EXTRA_URL, imageURL);
							v.getContext().startActivity(i);
						}

					}

				});
				_curImageButton.setOnLongClickListener(new View.OnLongClickListener()
				{
					
					@Override
					public boolean onLongClick(View v)
					{
						try
						{
							((Conversation_Activity)_context).onItemLongClick(null, null, 0, position);
						}
						catch (Exception e)
						{
						}
						return true;
					}
				});

				// Starts a thumbnail task that is given the image view and the bubble layout. The
				// bubble's background is then made fully transparent, so the tinted bubble is not
				// drawn behind the image.
				new MsgThumbnail_AsyncTask(_context, _context.getContentResolver(), _msg.getContent(),
						_msg.getMsgID(),_curImageButton, _curBubbleLayout).execute();

				_curBubbleLayout.setBackgroundColor(0x00000000);

			}
			else
			{
				// Text messages render emoji, and Linkify.ALL turns web, email, phone and map text
				// into links. LinkMovementMethod is what lets those links respond to taps.
				_curTextView.setEmojiText(_msg);
				_curTextView.setMovementMethod(LinkMovementMethod.getInstance());
				Linkify.addLinks(_curTextView, Linkify.ALL);

				_curImageButton.setVisibility(View.GONE);
			}

			// In groups, messages from others show the formatted sender name plus ":". If
			// formatting throws, the name view is still shown with whatever text the layout gives
			// it.
			if(_isReceiverAGroup == true && _msg.getType()!=MessageObj.TYPE_BY_PHONE_OWNER)
			{
				try
				{
					_curSenderNameView.setText(stringFormatter.formatSenderName(_msg.getSenderName())+":");
				}
				catch (Exception e)
				{
				}
				_curSenderNameView.setVisibility(View.VISIBLE);
			}
			else
			{
				_curSenderNameView.setVisibility(View.GONE);
			}
			//check whether to display image view for sender
			ImageView DisplayingView = (ImageView)convertView.findViewById(R.id.BubbleRow_MsgSenderImgTV);
			String shortFormText = "";
			if(_isReceiverAGroup == true)
			{
				//convert the sender name to its short form
				shortFormText = stringFormatter.formatSenderNameToShortform(_msg.getSenderName(),false);
			}
			else //not a group, the receiver is the sender on the left side
			{
				shortFormText = stringFormatter.formatSenderNameToShortform(_contactPersonName ,true);
			}

			// The avatar appears only for other people's messages with a non-empty short form. In
			// one-to-one chats the short form comes from _contactPersonName, not the sender name.
			if(shortFormText.length()>0 && _msg.getType()!=MessageObj.TYPE_BY_PHONE_OWNER) //not to display if the message is myself
			{
				DisplayingView.setVisibility(View.VISIBLE);
				// Draws the short-form text onto a bitmap to serve as the avatar. It is sized from
				// margin_S and uses the short-form icon text and background colors.
				Bitmap shortFormIcon = BitmapHelper.drawMultiLineTextOnCanvas(_context, shortFormText, (int)_context.getResources().getDimension(R.dimen.margin_S),
						_context.getResources().getColor(R.color.conversation_sender_shortform_icon_text),
						_context.getResources().getColor(R.color.conversation_sender_shortform_icon_bg), 0, true);
				DisplayingView.setImageBitmap(shortFormIcon);
			}

			//set seperater date view
			try
			{
				// The separator shows this message's day description. It is visible at position 0,
				// or when the previous message falls on another calendar day: for example,
				// messages at 23:59 and 00:01 get a separator between them. Any exception, such as
				// a null time, hides it.
				String date =  DateComparator.getDateDescription(_context, _msg.getSendOrRevTime());
				_curSeperatorView.setText(date);


				if(position!=0) //check if it is the first one (not the first one and not same day)
				{

					if(!checkIsSameDay(_messageArray.get(position).getSendOrRevTime(),_messageArray.get(position-1).getSendOrRevTime()))
					{
						_curSeperatorLinearLayout.setVisibility(View.VISIBLE);
					}
					else
					{
						_curSeperatorLinearLayout.setVisibility(View.GONE);
					}

				}
				else//is first one
				{
					_curSeperatorLinearLayout.setVisibility(View.VISIBLE);
				}
			}
			catch (Exception e)
			{
				_curSeperatorLinearLayout.setVisibility(View.GONE);
			}

		}

		return convertView;
	}




	/**
	 * Flips the flag at position and restyles v, which is the row's RelativeLayout: transparent
	 * when deselected, highlight at alpha 95 when selected. Exceptions, such as an out-of-range
	 * position, are swallowed silently.
	 */
	public void selectedUIUpdate(View v, int position)
	{
		try
		{
			if(_isSelectedArray.get(position) == true)
			{
				_isSelectedArray.set(position, !_isSelectedArray.get(position));
				((RelativeLayout)v).setBackgroundResource(R.color.transperant);
			}
			else
			{
				_isSelectedArray.set(position, !_isSelectedArray.get(position));
				((RelativeLayout)v).setBackgroundResource(R.color.conversation_multi_SelectMode_selected);
				((RelativeLayout)v).getBackground().setAlpha(95);
			}
		}
		catch (Exception e)
		{
		}

	}

	/**
	 * Refills the flags with false, one per current message, while holding a lock on the list,
	 * then notifies the list. Call it after the message array changes size so that getView's
	 * lookups by position stay in range.
	 */
	public void update()
	{
		synchronized (_isSelectedArray) {
			_isSelectedArray.clear();

			for(int i =0;i<_messageArray.size();i++)
			{
				_isSelectedArray.add(false);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Invalidates rather than only notifying a change, so the list rebuilds its rows and picks up
	 * new selection highlights.
	 */
	public void updateSelected()
	{
		notifyDataSetInvalidated();
	}

	public boolean getHaveDisplayingImage()
	{
		return _haveDisplayingImage;
	}

	public void resetHaveDisplayingImage()
	{
		_haveDisplayingImage = false;
	}

	/**
	 * Same calendar day in the default time zone, compared by day of month, month and year. For
	 * example, 1 March and 1 April differ only in month and give false.
	 */
	private boolean checkIsSameDay(Date date1, Date date2)
	{
		return (date1.getDate()==date2.getDate() &&
				date1.getMonth()==date2.getMonth() &&
				date1.getYear()==date2.getYear() );
	}




	/**
	 * Casts the context on each call, so it throws ClassCastException if the adapter was built
	 * with a context that is not a Conversation_Activity.
	 */
	private boolean getIsMultiSelectMode()
	{
		return ((Conversation_Activity)_context).getIsMultiSelectMode();
	}

}
