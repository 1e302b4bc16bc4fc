/*
 * Loads the contact's media messages from the conversation database on a worker thread and keeps
 * those whose thumbnail file exists. Back on the main thread, it replaces the list and builds a
 * fresh adapter for the grid. The list reloads on every resume. A click hands the whole filtered
 * list, the clicked message's id and the contact extras to the gallery, so grid positions and
 * _mediaList indexes must refer to the same list.
 */
package com.pelnorex.rcCommunicator.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.pelnorex.rcCommunicator.Feeds;
import com.pelnorex.rcCommunicator.R;
import com.pelnorex.rcCommunicator.RcEnum;
import com.pelnorex.rcCommunicator.main.MainApplication;
import com.pelnorex.rcCommunicator.rc_object.MessageObj;
import com.pelnorex.rcCommunicator.sql_helper.Conversation_SqlHelper;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid of the photos exchanged with one contact (extras INTENT_EXTRA_CONTACT_PERSON_ID and
 * INTENT_EXTRA_CONTACT_PERSON_NAME), newest first. Only images whose thumbnail has been saved are
 * listed. Tapping one opens MediaGallery_FragmentActivity on it.
 */
public class MediaList_Activity extends Activity {
	private MainApplication _mainApplication;
	private Conversation_SqlHelper _conversationDBHelper;
	private String _contactPersonID = "";
	private String _contactPersonName = "";
	private GridView _gridView;
	private ImageAdapter _imageAdapter;
	/**
	 * The list is always replaced and never changed in place, so the click handler indexes the
	 * same list the adapter shows.
	 */
	private ArrayList<MessageObj> _mediaList = new ArrayList<MessageObj>();
	/**
	 * Created with the activity on the main thread, so posted runnables run there, where views may
	 * be touched.
	 */
	private Handler _handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.media_list);

		_mainApplication = (MainApplication) getApplication();
		_conversationDBHelper = _mainApplication.getConversationDBHelper();
		_contactPersonID = getIntent().getStringExtra(RcEnum.INTENT_EXTRA_CONTACT_PERSON_ID);
		_contactPersonName = getIntent().getStringExtra(RcEnum.INTENT_EXTRA_CONTACT_PERSON_NAME);

		TextView headerTitle = (TextView) findViewById(R.id.TitleBar_HeaderTitleTV);
		// A missing name extra shows as an empty string in the title.
		headerTitle.setText(getResources().getString(R.string.media_list_title,
				_contactPersonName == null ? "" : _contactPersonName));

		_gridView = (GridView) findViewById(R.id.mediaList_gridView);
		_gridView.setEmptyView(findViewById(R.id.empty));
		_gridView.setOnItemClickListener(onItemClick);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here makes thumbnails saved while the user was away appear on return.
		getMediaList();
	}

	private void getMediaList() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ArrayList<MessageObj> list = new ArrayList<MessageObj>();
				// Database and file checks run off the main thread, and null entries are skipped.
				for (MessageObj msg : _conversationDBHelper.getMediaMsgArray(_contactPersonID)) {
					if (msg != null && isThumbnailExist(msg.getContent()))
						list.add(msg);
				}
				_handler.post(new Runnable() {
					@Override
					public void run() {
						_mediaList = list;
						// Each load builds a new adapter instead of updating the old one.
						_imageAdapter = new ImageAdapter(MediaList_Activity.this, _mediaList);
						_gridView.setAdapter(_imageAdapter);
					}
				});
			}
		}).start();
	}

	private boolean isThumbnailExist(String content) {
		// Uses the same naming rule as the gallery: only the last path segment, looked up in the
		// thumbnail directory. A zero-length file counts as missing.
		String[] split = content.split("/");
		if (split.length == 0)
			return false;
		File file = new File(Feeds.MSG_IMAGE_THUMBNAIL_PATH + split[split.length - 1]);
		return file.exists() && file.length() > 0;
	}

	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(MediaList_Activity.this, MediaGallery_FragmentActivity.class);
			intent.putExtra(RcEnum.INTENT_EXTRA_ARRAY_OF_MESSAGE, _mediaList);
			// The clicked message is identified by its id, sent alongside the full list.
			intent.putExtra(RcEnum.INTENT_EXTRA_MESSAGE_ID, _mediaList.get(position).getMsgID());
			intent.putExtra(RcEnum.INTENT_EXTRA_CONTACT_PERSON_ID, _contactPersonID);
			intent.putExtra(RcEnum.INTENT_EXTRA_CONTACT_PERSON_NAME, _contactPersonName);
			startActivity(intent);
		}
	};
}
