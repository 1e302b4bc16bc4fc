/*
 * Retargets each received broadcast at GcmIntentService, starts that service and reports a success
 * result; any exception is only logged.
 */
package com.pelnorex.rcCommunicator.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.legacy.content.WakefulBroadcastReceiver;

public class GcmBroadcastReceiver extends
		WakefulBroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {

		try {
			ComponentName comp = new ComponentName(context.getPackageName(),
					GcmIntentService.class.getName());
			// Android O and later start the service plainly; older releases use the wakeful start,
			// which holds a wake lock until the service completes the intent.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				context.startService(intent.setComponent(comp));
			} else {
				startWakefulService(context, (intent.setComponent(comp)));
			}
			setResultCode(Activity.RESULT_OK);
		}
		catch (Exception e)
		{
			Log.e("runtime", "GcmBroadcastReceiver onReceive", e);
		}

	}
}
