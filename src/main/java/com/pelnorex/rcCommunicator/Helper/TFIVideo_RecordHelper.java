package com.pelnorex.rcCommunicator.Helper;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;

/**
 * Set up once at application start for the TFI video page: makes sure the folder that recorded
 * videos are written to exists.
 */
public class TFIVideo_RecordHelper {
	private Context mContext;
	private File mRecordDirectory;

	public TFIVideo_RecordHelper(Context context) {
		mContext = context;
		mRecordDirectory = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
		if (mRecordDirectory == null)
			mRecordDirectory = new File(context.getFilesDir(), Environment.DIRECTORY_MOVIES);
		if (!mRecordDirectory.exists() && !mRecordDirectory.mkdirs())
			Log.d("runtime", "TFIVideo_RecordHelper cannot create " + mRecordDirectory);
	}
}
