/*
 * Shows the registration terms before registration. Declining just closes the screen. The ordinary
 * and staff agree buttons share one listener, which closes this screen and opens
 * Registration_Activity with a flag saying which button was pressed.
 */
package com.pelnorex.rcCommunicator.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelnorex.rcCommunicator.R;
import com.pelnorex.rcCommunicator.RcEnum;

public class RegistrationAgreement_Activity extends Activity
{
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration_agreement);

        ((TextView) findViewById(R.id.TitleBar_HeaderTitleTV)).setText(getResources().getString(R.string.Title_Registration_Agreement));

        Button staffAgreeButton = (Button) findViewById(R.id.registration_agreement_btnStaffAgree);
        Button agreeButton = (Button) findViewById(R.id.registration_agreement_btnAgree);
        Button noAgreeButton = (Button) findViewById(R.id.registration_agreement_btnNotAgree);

        noAgreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Both agree buttons use the same listener; the listener tells them apart by view ID.
        agreeButton.setOnClickListener(onAgreeButtonClick);
        staffAgreeButton.setOnClickListener(onAgreeButtonClick);





    }

    View.OnClickListener onAgreeButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {

                // Calling finish first keeps this screen off the back stack; the rest of the
                // method still runs, so the next screen is still opened.
                RegistrationAgreement_Activity.this.finish();

                Intent intent = new Intent(RegistrationAgreement_Activity.this, Registration_Activity.class);
                // The flag is true only when the staff agree button was pressed.
                intent.putExtra(RcEnum.INTENT_EXTRA_IS_STAFF_USER, v.getId() == R.id.registration_agreement_btnStaffAgree);
                RegistrationAgreement_Activity.this.startActivity(intent);
            } catch (Exception e) {

            }
        }
    };
}
