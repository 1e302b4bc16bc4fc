/*
 * Collects an address name and a description before the video-assembly page. On create it shows a
 * non-cancelable VtypeUserAlertDialogFragment and attaches live counters that turn red once a
 * field passes its limit. The choose-video button runs checkFormDataValid, which needs trimmed
 * lengths of 1 to 10 and 1 to 20; on success it starts VideoMainActivity with the V-type flag set,
 * the user id and both trimmed texts, then finishes this activity.
 */
package com.pelnorex.videoeditortest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnorex.videoeditortest.dialog.VtypeUserAlertDialogFragment;
import com.pelnorex.videoeditortest.enums.IntentExtraEnum;

public class PostVideoFormActivity extends Activity {

    private EditText etAddressName, etVideo_description;
    private TextView tvVideoLimit, tvVideoDescripLimit, tvChoiceVideo;

    private VtypeUserAlertDialogFragment dfVtypeUserAccessAlert;
    private String mUserId;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.post_video_form);
        // A missing USERID extra yields null, which is forwarded unchanged to the next page.
        mUserId = (String) getIntent().getSerializableExtra("USERID");
        init();
        initializeTitleBar();
    }

    private void initializeTitleBar(){
        setTitle(getResources().getString(R.string.mtype_user_upload_video_page_title));
    }

    private void init(){

        etAddressName = findViewById(R.id.address_name_input_et);
        tvVideoLimit = findViewById(R.id.address_name_limit_tv);
        etVideo_description = findViewById(R.id.video_description_et);
        tvVideoDescripLimit = findViewById(R.id.video_description_limit_tv);
        tvChoiceVideo = findViewById(R.id.choice_video_btn);



        dfVtypeUserAccessAlert = VtypeUserAlertDialogFragment.newInstance(this);

        try
        {
            // Not cancelable, so back and outside taps do not close the dialog; a failure to show
            // it is only logged and the form stays usable.
            dfVtypeUserAccessAlert.setCancelable(false);
            dfVtypeUserAccessAlert.show(getFragmentManager(), null);
        }
        catch (Exception ex)
        {

            Log.d("runtime","show CrazyAD_DialogFragment fail" + ex.getMessage());
        }


        etAddressName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // The counter uses the raw length including spaces, while validation trims, e.g.
                // "ab " shows 3 here but counts as 2 when checked.
                String strVideoName = String.format(getResources().getString(R.string.video_name_string_limit), s.length()+"");

                tvVideoLimit.setText(strVideoName);

                // Red only above 10, so exactly 10 characters keep the hint color, matching the
                // validation's upper bound.
                if(  s.length() > 10){

                    tvVideoLimit.setTextColor(0xffff0000);

                }else{

                    tvVideoLimit.setTextColor(getResources().getColor(R.color.hint_color));

                }


            }
        });

        etVideo_description.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                String strVideoDescrip = String.format(getResources().getString(R.string.video_descrip_string_limit), s.length()+"");

                tvVideoDescripLimit.setText(strVideoDescrip);

                // Same rule as the address counter, with a limit of 20.
                if(s.length() > 20){

                    tvVideoDescripLimit.setTextColor(0xffff0000);

                }else{

                    tvVideoDescripLimit.setTextColor(getResources().getColor(R.color.hint_color));

                }



            }
        });


        tvChoiceVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(checkFormDataValid()){

                    Intent intent = new Intent(PostVideoFormActivity.this, VideoMainActivity.class);

                    // This form always opens the next page in V-type mode.
                    intent.putExtra(IntentExtraEnum.IS_V_TYPE_USER.toString(), true);

                    String addressOne = etAddressName.getText().toString().trim();
                    String addressTwo = etVideo_description.getText().toString().trim();

                    intent.putExtra(IntentExtraEnum.USERID.toString(), mUserId);

                    intent.putExtra(IntentExtraEnum.ADDRESS_ONE.toString(),addressOne);
                    intent.putExtra(IntentExtraEnum.ADDRESS_TWO.toString(),addressTwo);
                    startActivity(intent);

                    // Finishing removes the form from the back stack, so going back from the video
                    // page does not return here.
                    finishPage();

                }



            }
        });




    }

    private void finishPage(){
        this.finish();
    }

    //check User Data
    private boolean checkFormDataValid(){

        // Fields are checked in order and the first failure shows its own toast and returns false;
        // a field whose view was not found is skipped.
        if(etAddressName != null)
        {

            String addressNameText = etAddressName.getText().toString().trim();

            // E.g. "   " trims to length 0 and an 11-character name is too long, so both are
            // rejected.
            if( (addressNameText != null && (addressNameText.length() <= 0 || addressNameText.length() > 10 )) )
            {
                Toast.makeText(this, getResources().getString(R.string.video_name_input_fail_msg), Toast.LENGTH_SHORT).show();

                return false;
            }

        }

        // description check
        if(etVideo_description != null)
        {

            String descriptionText = etVideo_description.getText().toString().trim();

            // Description must trim to 1 to 20 characters, checked the same way as the address
            // name.
            if((descriptionText != null && (descriptionText.length() <= 0 || descriptionText.length() > 20)))
            {
                Toast.makeText(this, getResources().getString(R.string.video_descrip_input_fail_msg), Toast.LENGTH_SHORT).show();

                return false;
            }

        }


        return true;


    }


}
