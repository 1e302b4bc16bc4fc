/*
 * Builds the More list and starts the screen behind the tapped row. Two lists are kept in step:
 * one holds the row objects the adapter shows and the other holds the intents, with both sharing
 * each index, so a tap's position picks its intent directly. Both lists are rebuilt on every
 * resume. The save-folder row is started for a result, and a successful result shows a toast with
 * the folder Feeds holds at that moment.
 */
package com.pelnorex.rcCommunicator.navigation_more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnorex.rcCommunicator.Feeds;
import com.pelnorex.rcCommunicator.R;
import com.pelnorex.rcCommunicator.RcEnum;
import com.pelnorex.rcCommunicator.enums.IntentExtraEnum;
import com.pelnorex.rcCommunicator.event_check_in.EventCheckInActivity;
import com.pelnorex.rcCommunicator.main.MainApplication;
import com.pelnorex.rcCommunicator.navigation_more.FileExplorer.FileExplorerActivity;
import com.pelnorex.rcCommunicator.newProject.NewProject_Activity;
import com.pelnorex.rcCommunicator.news.NewsListForNotRcNews_Activity;
import com.pelnorex.rcCommunicator.news.News_MainPage_Activity;
import com.pelnorex.rcCommunicator.photo_uploader.PostList_Activity;
import com.pelnorex.rcCommunicator.rc_object.SimpleListItemObj;
import com.pelnorex.rcCommunicator.search_user.SearchUser_Activity;
import com.pelnorex.rcCommunicator.tools.Intranet_Activity;
import com.pelnorex.rcCommunicator.tools.MobileOffice_Activity;
import com.pelnorex.videoeditortest.PostVideoFormActivity;
import com.pelnorex.videoeditortest.uploadhistory.UploadHistoryActivity;

import java.util.ArrayList;

/**
 * The "More" tab: a list of the other screens of the app. Each row starts its screen with the
 * extras that screen reads; the cloud save-folder row shows the current folder and asks for a
 * new one.
 */
public class MoreNavigations_Activity extends Activity {

    /**
     * Marks the save-folder result in onActivityResult; no other screen here is started for a
     * result.
     */
    private static final int REQUEST_CODE_SAVE_FOLDER = 1;

    /**
     * Row i of _items and intent i of _intents belong together. Only addItem adds to them, one
     * entry to each, so they always keep the same length.
     */
    private ArrayList<SimpleListItemObj> _items = new ArrayList<SimpleListItemObj>();
    private ArrayList<Intent> _intents = new ArrayList<Intent>();
    private SimpleList_Adapter _adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_list_main_page);
        ((TextView) findViewById(R.id.TitleBar_HeaderTitleTV)).setText(getString(R.string.more_page_title));

        ListView listView = (ListView) findViewById(R.id.simple_listview);
        // The adapter gets this very list, so the clear and re-add in setItems reach the screen
        // once update is called.
        _adapter = new SimpleList_Adapter(this, _items);
        listView.setAdapter(_adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position equals the index in _intents because rows and intents are added in
                // the same order.
                Intent intent = _intents.get(position);
                // Only the save-folder row targets FileExplorerActivity; an intent without a
                // component falls through to startActivity.
                if (intent.getComponent() != null && FileExplorerActivity.class.getName().equals(intent.getComponent().getClassName()))
                    startActivityForResult(intent, REQUEST_CODE_SAVE_FOLDER);
                else
                    startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt on every return so the save-folder row shows the folder chosen last.
        setItems();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick shows nothing. The folder in the message is the value of
        // Feeds.RC_CLOUD_SAVE_FILE_DIRECTORY when the result arrives.
        if (requestCode == REQUEST_CODE_SAVE_FOLDER && resultCode == RESULT_OK)
            Toast.makeText(this, String.format(getString(R.string.more_save_folder_changed), Feeds.RC_CLOUD_SAVE_FILE_DIRECTORY), Toast.LENGTH_LONG).show();
    }

    private void setItems() {
        String userId = ((MainApplication) getApplication()).getUserID();
        // Both lists are emptied first; without this, each resume would append another eleven
        // rows.
        _items.clear();
        _intents.clear();

        addItem(R.string.more_company_news, null, R.drawable.branch, new Intent(this, News_MainPage_Activity.class));
        addItem(R.string.more_outside_news, null, R.drawable.newhouse, new Intent(this, NewsListForNotRcNews_Activity.class)
                .putExtra(RcEnum.INTENT_EXTRA_PARENT_LEVEL_TITLE, getString(R.string.Title_NotRcNews_News)));
        addItem(R.string.more_mobile_office, null, R.drawable.icon, new Intent(this, MobileOffice_Activity.class));
        addItem(R.string.more_intranet, null, R.drawable.rccloud_globel, new Intent(this, Intranet_Activity.class));
        addItem(R.string.more_search_user, null, R.drawable.search, new Intent(this, SearchUser_Activity.class));
        addItem(R.string.more_new_project, null, R.drawable.income, new Intent(this, NewProject_Activity.class));
        addItem(R.string.more_event_check_in, null, R.drawable.ic_event_sucess, new Intent(this, EventCheckInActivity.class));
        // This is the only row with a content line, the current save folder, read again at each
        // rebuild.
        addItem(R.string.more_save_folder, Feeds.RC_CLOUD_SAVE_FILE_DIRECTORY, R.drawable.rccloud_folder, new Intent(this, FileExplorerActivity.class));
        addItem(R.string.more_photo_uploader, null, R.drawable.camera, new Intent(this, PostList_Activity.class));
        // The two video screens receive the user ID under different keys: the literal "USERID"
        // here, and IntentExtraEnum.USERID.toString() on the history row.
        addItem(R.string.more_video_upload, null, R.drawable.rccloud_movie, new Intent(this, PostVideoFormActivity.class).putExtra("USERID", userId));
        addItem(R.string.more_video_upload_history, null, R.drawable.album, new Intent(this, UploadHistoryActivity.class)
                .putExtra(IntentExtraEnum.USERID.toString(), userId));
        // Called once, after all eleven rows exist, so the list redraws with the full set.
        _adapter.update();
    }

    private void addItem(int titleId, String content, int icon, Intent intent) {
        // The id is the list size before adding, so ids run from 0 to 10 and match each row's
        // position.
        _items.add(new SimpleListItemObj(_items.size(), getString(titleId), content, icon));
        _intents.add(intent);
    }
}
