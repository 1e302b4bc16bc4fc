/*
 * Lets the user browse the device filesystem in a grid, starting at "/", and choose a folder as
 * the save location. setGridViewAdapter runs once to build the adapter over _mFileLists. After
 * that, every navigation step goes through setfilePathItems, which refills that same list in place
 * and notifies the adapter. _currentPath and the path TextView always hold the folder being shown.
 * Back climbs to the parent folder until the root, where it cancels. Confirm turns the shown path
 * into the save directory and returns RESULT_OK.
 */
package com.pelnorex.rcCommunicator.navigation_more.FileExplorer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.pelnorex.rcCommunicator.Feeds;
import com.pelnorex.rcCommunicator.Helper.RcCloud_SavePath_Helper;
import com.pelnorex.rcCommunicator.R;

import java.io.File;
import java.util.ArrayList;

public class FileExplorerActivity extends Activity {
    private GridView            _fGridView;
    private FileExplorerAdapter _fAdatper;
    /**
     * Shared by reference with FileExplorerAdapter, so it is only ever cleared and refilled, never
     * replaced once created.
     */
    private ArrayList<FileInfo> _mFileLists;
    
    private View _cancelBtn;
    private View _confirmBtn;
    private View _backBtn;
    private TextView _path;
    /**
     * Folder at which pageBack stops climbing and cancels instead.
     */
    private String _sdcardRootPath;
    
    /**
     * Folder currently listed, kept equal to the text of _path by setfilePathItems.
     */
    private String _currentPath;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or the window feature request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fileexplorer_gridview);
        _sdcardRootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        
        _fGridView = (GridView) findViewById(R.id.fileExplorerGridView);
        
        _fGridView.setOnItemClickListener(gridViewItemClickListener);
        
        _cancelBtn = (View) findViewById(R.id.btCancel);
        _confirmBtn = (View) findViewById(R.id.btconfirm);
        _backBtn = (View) findViewById(R.id.btback);
        
        _cancelBtn.setOnClickListener(btnClickListener);
        _confirmBtn.setOnClickListener(btnClickListener);
        _backBtn.setOnClickListener(btnClickListener);
        
        _path = (TextView) findViewById(R.id.tvPath);
        // Matches the start folder passed below, so Back from the first screen cancels straight
        // away.
        _sdcardRootPath = "/";
        setGridViewAdapter("/");
    }

    /**
     * Lists filePath first, then wraps the filled list in a new adapter; later navigation skips
     * this and only refreshes the list.
     */
    private void setGridViewAdapter(String filePath) {

        setfilePathItems(filePath);
        _fAdatper = new FileExplorerAdapter(FileExplorerActivity.this,
                _mFileLists);
        _fGridView.setAdapter(_fAdatper);
    }

    /**
     * Records filePath, shows it in the path view (which confirm later reads back), and rebuilds
     * the entries.
     */
    private void setfilePathItems(String filePath) {
        _currentPath = filePath;
        _path.setText(filePath);
        
        if (_mFileLists == null) {
            _mFileLists = new ArrayList<FileInfo>();
        }
        // Cleared in place rather than replaced because the adapter reads this exact list object.
        if (!_mFileLists.isEmpty()) {
            _mFileLists.clear();
        }
        
        File[] allFiles = folderScan(filePath);
        
        // listFiles() returns null for unreadable or non-directory paths; the list is then left
        // empty and the adapter is notified of the empty list.
        if (allFiles == null) {
            if (_fAdatper != null) {
                _fAdatper.notifyDataSetChanged();
            }
            return;
        }
        

        for (int i = 0; i < allFiles.length; i++) {
            // Hidden entries are skipped, and the rest keep the order listFiles gives.
            if(!allFiles[i].isHidden()){
                String fileAbsolutePath = allFiles[i].getAbsolutePath();
                String fileName = allFiles[i].getName();
                boolean isDirectory = allFiles[i].isDirectory();
                FileInfo fileInfo = new FileInfo(fileAbsolutePath,
                        fileName, isDirectory);
                _mFileLists.add(fileInfo);
            }
        }
        if (_fAdatper != null) {
            _fAdatper.notifyDataSetChanged();
        }
    }
    
    /**
     * One listener for back, confirm and cancel, chosen by view id.
     */
    private View.OnClickListener btnClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            switch(v.getId()){
                case R.id.btback:
                    pageBack();
                    break;
                    
                case R.id.btconfirm:
                    String path = (String)_path.getText();
                    // For example, "/a/<cloud folder>" becomes "/a/<cloud folder>/", so the check
                    // below finds the segment and nothing more is appended.
                    if(path.endsWith("/pelnorex_Cloud")){
                        path+="/";
                    }
                    // Otherwise the cloud folder and a trailing slash are appended and created.
                    // For example, "/storage/Download" becomes "/storage/Download/<cloud
                    // folder>/".
                    if(path.indexOf("/pelnorex_Cloud/") < 0){
                        path+="/pelnorex_Cloud/";
                        File f = new File(path);
                        if(!f.exists()){
                            f.mkdirs();
                        }
                    }
                    // The chosen directory is published in a static field of Feeds before the
                    // helper is called with this activity.
                    Feeds.RC_CLOUD_SAVE_FILE_DIRECTORY = path;
                    RcCloud_SavePath_Helper.setSavePath(FileExplorerActivity.this);
                    
                    // The launching intent is returned unchanged; the path travels through the
                    // static field, not through extras.
                    Intent intent = getIntent();
                    setResult(FileExplorerActivity.RESULT_OK,intent);
                    finish();
                    break;
                    
                case R.id.btCancel:
                    // Finishing without setResult leaves the default RESULT_CANCELED.
                    finish();
                    break;
            }
        }

    }; 
    
    /**
     * At the root it cancels; otherwise it lists the parent, e.g. "/storage/emulated" goes to
     * "/storage". Because the root check comes first, getParent is never called on "/".
     */
    public void pageBack(){
        if(_currentPath.equals(_sdcardRootPath) ){
            setResult(RESULT_CANCELED);
            finish();

            
        }else{
            setfilePathItems(new File(_currentPath).getParent());
        }
 
    }
    
    /**
     * Only folders open on tap; tapping a file does nothing.
     */
    private AdapterView.OnItemClickListener gridViewItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View convertView, int position,long index) {
            FileExplorerAdapter adapter = (FileExplorerAdapter) adapterView.getAdapter();
            FileInfo fileSelected = adapter.getItem(position);
            
            if (fileSelected.isDirectory()) {
                setfilePathItems(fileSelected.getFilePath());
            }
            
            
        }

    };
    
    private File[] folderScan(String path) {
        File file = new File(path);
        File[] files = file.listFiles();
        return files;
    }

}
