/*
 * Runs one media request in the background and reports it through a ProcessCallback. The only
 * process type, REGIS_KEY, calls the media model's regisVideoId with the stored user, reference ID
 * and reference type. An exception is logged and becomes a null result. onPostExecute maps the
 * result onto the callback's arguments.
 */
package com.pelnorex.rcCommunicator.AsyncTask;

import android.content.Context;
import android.util.Log;

import com.pelnorex.rcCommunicator.AsyncTask.base.RcOldAsyncTask;
import com.pelnorex.rcCommunicator.AsyncTask.base.process.ProcessCallback;
import com.pelnorex.rcCommunicator.connect_helper.responseHolders.ResponseHolder;
import com.pelnorex.rcCommunicator.models.MediaModel;

public class RcMediaAsyncTask extends RcOldAsyncTask {

	private Context mContext;
	private MediaModel mMediaModel;
	private ProcessType mProcessType;
	private ProcessCallback mCallback;
	private String mUserId;
	private String mReferenceId;
	private String mReferenceType;

	public RcMediaAsyncTask(Context context, MediaModel m, ProcessType processType, String referenceUserId, String referenceId, String referenceType, ProcessCallback callback) {
		mContext = context;
		mMediaModel = m;
		mProcessType = processType;
		mCallback = callback;
		mReferenceId = referenceId;
		mReferenceType = referenceType;
		mUserId = referenceUserId;
	}

	/**
	 * Each constant selects a branch in doInBackground; a new constant without a case returns null
	 * and is reported as failure.
	 */
	public static enum ProcessType {
		REGIS_KEY
	}

	@Override
	protected Object doInBackground(Object... params) {
		try {
			switch (mProcessType) {
			case REGIS_KEY:
				return mMediaModel.regisVideoId(mUserId, mReferenceId, mReferenceType);
			default:
				return null;
			}
		} catch (Exception e) {
			Log.d("runtime", "");
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		if (mCallback != null) {
			// Null means failure or an exception; it is reported as false with code 0 and no
			// payload.
			if (result == null) {
				mCallback.onProcessFinish(false, 0, false, null);
			} else {
				// A ResponseHolder supplies its own responseCode, so a holder with 404 is still
				// reported with success true and code 404; any other non-null object gets 200.
				if (result instanceof ResponseHolder) {
					mCallback.onProcessFinish(true, ((ResponseHolder) result).responseCode, false, result);
				} else {
					mCallback.onProcessFinish(true, 200, false, result);
				}
			}
		}
	}
}
