/*
 * Shows one alert dialog built from two string extras on the launching intent, then closes itself.
 * onCreate sets the layout before reading the extras, and every path ends in finish(): at once
 * when an extra is missing, or once the dialog is confirmed or dismissed.
 */
package com.pelnorex.rcCommunicator.notification;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.pelnorex.rcCommunicator.R;
import com.pelnorex.rcCommunicator.enums.IntentExtraEnum;

public class NotificationHandlerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_handler_activity);
        handleIntentExtra();
    }

    /**
     *
     *      Functions related to : Handling Intent Extra
     *
     */
    private void handleIntentExtra() {
        Intent _i = this.getIntent();
        if (_i != null) {
            // Extras are looked up by the enum constant's name(), so the sender must store them
            // under exactly those keys.
            String title = _i.getStringExtra(IntentExtraEnum.ATTENDANCE_NOTIFICATION_ALERT_DIALOG_TITLE.name());
            String content = _i.getStringExtra(IntentExtraEnum.ATTENDANCE_NOTIFICATION_ALERT_DIALOG_CONTENT.name());
            // Both strings are required; if either is absent the activity closes without showing
            // anything.
            if (title != null && content != null) {
                showAlertDialog(title, content);
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    private void showAlertDialog(String title, String content) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Finishing on any dismissal, not only on the button, keeps the activity from staying open
        // behind a dialog that was closed some other way.
        builder.setTitle(title).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        }).setMessage(content).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.show();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back handling here is just closing the activity.
        finish();
    }

}
