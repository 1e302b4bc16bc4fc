/*
 * Runs an address-entry screen for a video upload, with four text fields capped at 15, 8, 15 and
 * 15 characters and live counters that turn red when a field is over its cap. Intent extras,
 * either from another app's launch or from a post, prefill the fields through setupUI and
 * setAddressText, which truncate each value and build defaultString from it. initView must run
 * before setupUI, because setAddressText skips null fields. The choose-video button accepts input
 * only when every field is within its cap and the joined text differs from defaultString, and then
 * collects the four values into addressNames. Every resume shows a reminder dialog whose Yes
 * button finishes the activity.
 */
package com.pelnorex.rcCommunicator.tfi_video_upload;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnorex.rcCommunicator.Feeds;
import com.pelnorex.rcCommunicator.Helper.UserInfoHelper;
import com.pelnorex.rcCommunicator.R;
import com.pelnorex.rcCommunicator.enums.ActivityResultEnum;
import com.pelnorex.rcCommunicator.models.MediaModel;
import com.pelnorex.videoeditortest.asyncTask.AsyncTask_ReadXML;
import com.pelnorex.videoeditortest.enums.IntentExtraEnum;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

public class TFIMainPageActivity extends AppCompatActivity {
    private Context mSelf;
    private ProgressDialog loadingDialog;
    private MediaModel mModel;
    private String mReferenceId;
    private String mReferenceType;
    private String mUserId;
    /**
     * Rebuilt on each accepted button press, one entry per field in field order, so it always
     * holds exactly four entries after a press.
     */
    private ArrayList<String> addressNames=new ArrayList<String>();
    /**
     * Empty until the asynchronous XML read in setupTagList finishes, then replaced by the
     * flattened tag list.
     */
    private ArrayList<String> tags=new ArrayList<String>();
    private UserInfoHelper.UserInfo userInfo;
    /**
     * Trimmed-free concatenation of the prefilled, truncated texts, which isAlreadyModified
     * compares against; with nothing prefilled it stays empty, so four blank fields count as
     * unchanged.
     */
    private String defaultString="";
    //for verify input
    EditText address1_et;
    EditText address2_et;
    EditText address3_et;
    EditText address4_et;
    TextView address1_name_limit_tv;
    TextView address2_name_limit_tv;
    TextView address3_name_limit_tv;
    TextView address4_name_limit_tv;
    /**
     * Builds a new list on every call, holding four fixed labels in a fixed order.
     */
    private ArrayList<String> setUpPropertyDetails(){
        ArrayList<String> propertyDetail=new ArrayList<String>();
        propertyDetail.add("district");
        propertyDetail.add("estate");
        propertyDetail.add("level");
        propertyDetail.add("unit");
        return  propertyDetail;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_upload_main_page);
        mSelf = this;

    }
    /**
     * Starts this package's launch activity with FLAG_ACTIVITY_CLEAR_TOP, so an existing instance
     * is brought forward and the activities above it are cleared, then finishes. If no launch
     * intent is found, i is null, the exception is swallowed and finish() is not reached.
     */
    private void finishPage() {
        try {
            Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        } catch (Exception e) {
        }
    }

    /**
     * Picks one of two extra sets. A launch from another app supplies the reference id, the
     * reference type and four addresses. Otherwise the stored user's name goes to mUserId, the
     * post id becomes the reference id with the fixed type "ownershipId", and fields 3 and 4 get
     * empty strings.
     */
    private void checkAndSetUpData() {
        Boolean hasLinkIntent = getIntent().getBooleanExtra(Feeds.RCC_LAUNCH_FORM_OTHER_APP_KEY, false);
        if (hasLinkIntent) {
            setupCurrentAgentByLaunch();
            String mAddress1 = getIntent().getStringExtra(Feeds.RCC_ADDRESS_1_KEY);
            String mAddress2 = getIntent().getStringExtra(Feeds.RCC_ADDRESS_2_KEY);
            String mAddress3 = getIntent().getStringExtra(Feeds.RCC_ADDRESS_3_KEY);
            String mAddress4 = getIntent().getStringExtra(Feeds.RCC_ADDRESS_4_KEY);
            setupUI(getIntent().getStringExtra(Feeds.RCC_REFERENCE_ID_KEY), getIntent().getStringExtra(Feeds.RCC_REFERENCE_TYPE_KEY), mAddress1, mAddress2, mAddress3, mAddress4);
        } else {
            userInfo = UserInfoHelper.getDecrytedStoredUserInfo(this, false);
            mUserId=userInfo.username;
            String postAddress1 = getIntent().getStringExtra(IntentExtraEnum.POST_ADD_1.toString());
            String postAddress2 = getIntent().getStringExtra(IntentExtraEnum.POST_ADD_2.toString());
            setupUI(getIntent().getStringExtra(IntentExtraEnum.POSTID.toString()), "ownershipId", postAddress1, postAddress2, "", "");
        }
    }

    /**
     * Creates a dialog that neither back nor an outside touch can cancel; it must run before
     * showDialog, which does nothing while loadingDialog is null.
     */
    private void setProgressDialog() {
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getResources().getString(R.string.upload_video_setup_msg));
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
    }

    private void showDialog() {
        // Skips showing when the dialog is absent, already visible or the activity is finishing,
        // so no window is attached to an activity that is going away.
        if (loadingDialog != null && !loadingDialog.isShowing() && !isFinishing()) {
            loadingDialog.show();
        }
    }
    /**
     * A null text becomes "". Text longer than limitValue is cut, for example "ABCDEFGHIJ" with
     * limit 8 becomes "ABCDEFGH", and the cut value is both shown and appended to defaultString. A
     * null field or a limit of zero or less changes nothing.
     */
    private void setAddressText(EditText mText,String text,int limitValue){
        if(text==null){
            text="";
        }
        if(mText!=null && limitValue>0){
            if(text.length()>limitValue){
                text=text.substring(0,limitValue);
            }
            mText.setText(text);
            defaultString+=text;
        }
    }
    /**
     * Prefills only when the reference id is non-empty. Without one, a post launch shows a toast
     * and finishes, and any other launch stays open with empty fields and no reference.
     */
    private void setupUI(String refreurenceId, String refreurenceType, String address1,String address2,String address3, String address4) {
        //check is enter page for post
        Boolean isFromPst = getIntent().getBooleanExtra(IntentExtraEnum.VIDEO_UPLOAD_FORM_POST.toString(), false);
        if (refreurenceId != null && refreurenceId.length() > 0) {
            // These caps must match the ones in isAllInputValid and initView, or prefilled text
            // could be rejected as over the limit.
            setAddressText(address1_et,address1,15);
            setAddressText(address2_et,address2,8);
            setAddressText(address3_et,address3,15);
            setAddressText(address4_et,address4,15);
            mReferenceId = refreurenceId;
            mReferenceType = refreurenceType;
        } else if (isFromPst) {
            Toast.makeText(this, getResources().getString(R.string.video_upload_post_invalid_alert), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void setupModel() {
        mModel=new MediaModel(this);
    }
    /**
     * Opens the asset and reads it on a background task; the callback replaces tags. If the asset
     * cannot be opened, the failure is only logged and tags stays empty.
     */
    private void setupTagList(){
        try {
            InputStream videoTagXml=getAssets().open("videotag.xml");
            AsyncTask_ReadXML tagsXML=new AsyncTask_ReadXML(this, videoTagXml, null, new AsyncTask_ReadXML.OnAsyncProcessListener() {
                @Override
                public void onProcessFinish(Map<String, ArrayList<String>> result) {
                    tags=getFullTagList(result);
                }
            });
            tagsXML.execute();
        } catch (Exception ex) {
            Log.d("runtime", "test fail" + ex.getMessage());
        }
    }

    /**
     * Concatenates every list in the map's key iteration order and keeps duplicates; a key mapped
     * to null makes addAll throw a NullPointerException.
     */
    private ArrayList<String> getFullTagList(Map<String, ArrayList<String>> result) {
        ArrayList<String> tagList=new ArrayList<String>();
        for(String key:result.keySet()){
            ArrayList<String> tempList=result.get(key);
            tagList.addAll(tempList);
        }
        return tagList;
    }

    private void setupCurrentAgentByLaunch() {
    }

    /**
     * The check is strictly greater-than, so text of exactly the limit is accepted, and null never
     * counts as over.
     */
    private boolean isOverInputLimit(String text,int limit){
        boolean isOver=false;
        if(text!=null && text.length()>limit){
            isOver=true;
        }
        return isOver;
    }
    /**
     * Checks the untrimmed text, so spaces count toward each cap; the fields must already be bound
     * by initView.
     */
    private boolean isAllInputValid(){
        return !isOverInputLimit(address1_et.getText().toString(),15)
                &&
                !isOverInputLimit(address2_et.getText().toString(),8)
                &&
                !isOverInputLimit(address3_et.getText().toString(),15)
                &&
                !isOverInputLimit(address4_et.getText().toString(),15);
    }
    /**
     * After every edit the counter shows "length/limit", for example "9/8" in red for nine
     * characters in the second field, and it reverts to the hint colour once the text is back
     * within the cap.
     */
    private void setTextWatcher(EditText editText, final int limitNo, final TextView watchTextView){
        editText.addTextChangedListener(new TextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {
                int length=0;
                if(s!=null){
                    length=s.toString().length();
                }
                watchTextView.setText(length+"/"+limitNo);
                if(isOverInputLimit(s.toString(),limitNo)){
                    watchTextView.setTextColor(getResources().getColor(R.color.red));
                }else{
                    watchTextView.setTextColor(getResources().getColor(R.color.hint_color));
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start,int count, int after){
            }
            @Override
            public void onTextChanged(CharSequence s, int start,int before, int count){
            }
        });
    }
    /**
     * Binds the four fields and their counters, and gives each field the same cap that setupUI and
     * isAllInputValid use.
     */
    private void initView(){
        address1_et=findViewById(R.id.address_name_1_input_et);
        address2_et=findViewById(R.id.address_name_2_input_et);
        address3_et=findViewById(R.id.address_name_3_input_et);
        address4_et=findViewById(R.id.address_name_4_input_et);
        address1_name_limit_tv=findViewById(R.id.address1_name_limit_tv);
        address2_name_limit_tv=findViewById(R.id.address2_name_limit_tv);
        address3_name_limit_tv=findViewById(R.id.address3_name_limit_tv);
        address4_name_limit_tv=findViewById(R.id.address4_name_limit_tv);
        setTextWatcher(address1_et,15,address1_name_limit_tv);
        setTextWatcher(address2_et,8,address2_name_limit_tv);
        setTextWatcher(address3_et,15,address3_name_limit_tv);
        setTextWatcher(address4_et,15,address4_name_limit_tv);
        TextView u_button=findViewById(R.id.choice_video_btn);
        u_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cap check runs before the change check. addressNames is cleared first so
                // that repeated presses do not append a second set of four.
                if(isAllInputValid()){
                    if(isAlreadyModified()){
                        addressNames.clear();
                        appendInputAddresses(address1_et.getText().toString().trim());
                        appendInputAddresses(address2_et.getText().toString().trim());
                        appendInputAddresses(address3_et.getText().toString().trim());
                        appendInputAddresses(address4_et.getText().toString().trim());
                        showVideoSelectMethodDialog();
                    }else{
                        Toast.makeText(mSelf,getResources().getString(R.string.address_need_to_modified),Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(mSelf,getResources().getString(R.string.address_invalid_alert),Toast.LENGTH_SHORT).show();
                }

            }
        });
    }
    /**
     * A blank field is stored as a single space, so the list keeps one position per field.
     */
    private void appendInputAddresses(String value){
        if(value.length()>0){
            addressNames.add(value);
        }else{
            addressNames.add(" ");
        }
    }
    /**
     * Compares only the joined trimmed text, so prefilled "AB" and "CD" edited to "A" and "BCD"
     * still give "ABCD" and count as unchanged.
     */
    private boolean isAlreadyModified(){
        String inputString=address1_et.getText().toString().trim()+address2_et.getText().toString().trim()+address3_et.getText().toString().trim()+address4_et.getText().toString().trim();
        if(!defaultString.equals(inputString)){
            return true;
        }else{
            return false;
        }
    }
    private void showVideoSelectMethodDialog(){
    }
    /**
     * Opens the system picker for any video MIME type; the result returns to onActivityResult
     * under the SELECTED_VIDEO code. Exceptions, such as having no picker app, are swallowed after
     * the toast.
     */
    private void importVideo(){
        try{
            Toast.makeText(this,getResources().getString(R.string.video_basic_limit_alert),Toast.LENGTH_SHORT).show();
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.setType("video/*");
            startActivityForResult(i,ActivityResultEnum.SELECTED_VIDEO.getCode());
        }catch (Exception ex){
        }
    }
    /**
     * Each call builds a new dialog; pressing Yes finishes the activity.
     */
    private void showTFIUploadDisabledRemiind(){
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.rica_plus_update_remind_title))
                .setMessage(getString(R.string.rica_plus_update_remind_content))
                .setPositiveButton(getResources().getString(R.string.yes),new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).show();

    }
    @Override
    protected void onResume(){
        super.onResume();
        // Runs on every resume, including a return from another activity, so the reminder
        // reappears each time.
        showTFIUploadDisabledRemiind();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    @Override
    public void onBackPressed(){
        // super finishes this activity first; finishPage then brings the launch activity forward.
        super.onBackPressed();
        finishPage();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
