/*
 * Fetches one of two news lists in the background and broadcasts the outcome. The task ID chosen
 * at construction selects the connect helper. That helper fills a private temporary list, with up
 * to three attempts one second apart. On the UI thread, RC news replaces the rows in the news
 * database, while non-RC news replaces the caller's shared list and is attached to the broadcast.
 * Either way a broadcast carrying the success flag is sent, including when post-processing throws.
 */
package com.pelnorex.rcCommunicator.AsyncTask;

import android.content.Context;
import android.content.Intent;

import com.pelnorex.rcCommunicator.AsyncTask.base.RcOldAsyncTask;
import com.pelnorex.rcCommunicator.RcEnum;
import com.pelnorex.rcCommunicator.connect_helper.ConnectHelper_GetNotRcNews;
import com.pelnorex.rcCommunicator.connect_helper.ConnectHelper_GetRcNews;
import com.pelnorex.rcCommunicator.main.RccBroadcastReceiver;
import com.pelnorex.rcCommunicator.rc_object.NewsObj;
import com.pelnorex.rcCommunicator.sql_helper.News_SqlHelper;

import java.util.ArrayList;

public class News_ConnectTask extends RcOldAsyncTask {

	private static final int NUM_TO_TRY_TO_CONNECT = 3;
	/** In seconds */
	private static final int SECOND_TO_WAIT = 1;
	/**
	 * Values for taskID; any other value makes no request and broadcasts the flag false with no
	 * action set.
	 */
	public static final int TASK_GET_RC_NEWS = 0;
	public static final int TASK_GET_NOTRC_NEWS = 1;

	private int _taskID;
	/**
	 * Passed only to the non-RC news request.
	 */
	private int _childIndex;
	private Context _context;
	private News_SqlHelper _newsDBHelper;
	private boolean _isResultOK;

	private ArrayList<NewsObj> _tmpArrayList;
	private ArrayList<NewsObj> _newsArray;

	private String _userID;

	public News_ConnectTask(Context context, int taskID, String userID, News_SqlHelper newsDBHelper, ArrayList<NewsObj> newsArray, int childIndex) {
		_context = context;
		_newsDBHelper = newsDBHelper;
		_taskID = taskID;
		_childIndex = childIndex;

		_tmpArrayList = new ArrayList<NewsObj>();
		/**
		 * Here, _newsArray is only use in Get NOT RC NEWS
		 */
		_newsArray = newsArray;
		_userID = userID;
	}

	@Override
	protected String doInBackground(Object... params) {
		// Try for maximum
		for (int numberOfRepetitions = 0; numberOfRepetitions < NUM_TO_TRY_TO_CONNECT; numberOfRepetitions++) {
			if (_taskID == TASK_GET_RC_NEWS) {
				_isResultOK = ConnectHelper_GetRcNews.getNews(_userID, _tmpArrayList);
			} else if (_taskID == TASK_GET_NOTRC_NEWS) {
				_isResultOK = ConnectHelper_GetNotRcNews.getNotRcNews(_tmpArrayList, _childIndex);
			}

			// Stops at the first success; otherwise pauses SECOND_TO_WAIT seconds before the next
			// try.
			if (_isResultOK) {
				break;
			}

			else {
				try {
					Thread.sleep(SECOND_TO_WAIT * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		try {
			Intent intent = new Intent();

			if (_taskID == TASK_GET_RC_NEWS) {

				synchronized (_tmpArrayList) {
					// The database is cleared only after a successful fetch, so a failed fetch
					// keeps the stored news.
					if (_isResultOK) {
						_newsDBHelper.removeAllMyInformation();
						for (NewsObj newsObj : _tmpArrayList) {
							_newsDBHelper.insertNewsIntoDB(newsObj);
						}
					}
				}
				intent.setAction(RccBroadcastReceiver.BroadCastType.GET_NEWS_FROM_INTERNET.getAction());
			}

			if (_taskID == TASK_GET_NOTRC_NEWS) {
				intent.setAction(RccBroadcastReceiver.BroadCastType.GET_NOT_RC_NEWS.getAction());

				// Locks the caller's list while clearing and refilling it, for any other code that
				// synchronises on the same list.
				synchronized (_newsArray) {
					if (_isResultOK) {
						_newsArray.clear();
						for (NewsObj newsObj : _tmpArrayList) {
							_newsArray.add(newsObj);
						}
						// The temporary list is attached only on success; on failure receivers get
						// no news extra.
						intent.putParcelableArrayListExtra(RcEnum.INTENT_EXTRA_NEWS, _tmpArrayList);
					}
				}
			}

			intent.putExtra(RcEnum.INTENT_EXTRA_RESULT_IS_OK, _isResultOK);
			_context.sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
			// Builds a fresh intent so a half-built one is not sent; the result flag is forced to
			// false.
			Intent failIntent = new Intent();
			if (_taskID == TASK_GET_RC_NEWS) {
				failIntent.setAction(RccBroadcastReceiver.BroadCastType.GET_NEWS_FROM_INTERNET.getAction());
			} else if (_taskID == TASK_GET_NOTRC_NEWS) {
				failIntent.setAction(RccBroadcastReceiver.BroadCastType.GET_NOT_RC_NEWS.getAction());
			}
			failIntent.putExtra(RcEnum.INTENT_EXTRA_RESULT_IS_OK, false);
			_context.sendBroadcast(failIntent);
		}
	}
}
