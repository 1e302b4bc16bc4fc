/*
 * Lets the user browse the folders of one cloud account and confirm a target folder. The confirmed
 * folder's id goes to the host activity through FileListListener. Folder contents are requested
 * from MainApplication and arrive as broadcasts, which are accepted only if they match the account
 * and the folder being shown. Entering a folder pushes the current parent id and files onto a
 * stack, and the up button pops them back without a new request. A child FileSortingFragment
 * reports order changes to this dialog, which re-sorts the shown list in place. The receiver is
 * registered only between onResume and onPause.
 */
package com.pelnorex.rcCommunicator.rcCloud;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelnorex.rcCommunicator.Helper.RcCloud_File_Comparator;
import com.pelnorex.rcCommunicator.R;
import com.pelnorex.rcCommunicator.enums.IntentExtraEnum;
import com.pelnorex.rcCommunicator.enums.RcCloudFileSortingEnum;
import com.pelnorex.rcCommunicator.main.MainApplication;
import com.pelnorex.rcCommunicator.main.RccBroadcastReceiver;
import com.pelnorex.rcCommunicator.rcCloud.object.FileJsonContainer;
import com.pelnorex.rcCommunicator.rcCloud.object.FileObject;
import com.pelnorex.rcCommunicator.rc_object.PersonObj;

import java.util.ArrayList;
import java.util.Stack;

public class FolderPicker_DialogFragment extends DialogFragment implements FileSortingFragment.SortingListener
{
    private static final String TAG = "FileList_DialogFragment";
    private static final Boolean _isDebuggMode = false;

    public static FolderPicker_DialogFragment newInstance(String accountId, boolean isForUploadFile) {
        FolderPicker_DialogFragment fragment = new FolderPicker_DialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("accountId", accountId);
        bundle.putBoolean("isForUploadFile", isForUploadFile);
        fragment.setArguments(bundle);
        return fragment;
    }

    public interface FileListListener {
        public void OnLocationConfirmed(long parentId);
    }
    public FileListListener mListener;

    private ListView _list;

    private TextView _tv_Up;
    private Button _btn_Cancel;
    private Button _btn_Move;

    private long _currentParentId;
    private ArrayList<FileObject> _fileList;
    // Each entry holds the parent id followed by the files of that level
    private Stack<ArrayList<Object>> _fileListStack;
    private FileListForFolderPickerAdapter _adapter;
    private PersonObj _account;
    private ProgressDialog _progressDialog;
    private MyBroadcastReceiver _receiver;
    private MainApplication _application;
    private String _token;
    private String _accountId;
    private Boolean _hasEditRight = false;

    private boolean _isForUploadFile;

    private FileObject _tempSelectedFile = null;

    private static final int FILE_SELECT_CODE = 0;
    private RcCloudFileSortingEnum _currentSortingEnum;

    @Override
    public void onResume() {
        super.onResume();
        registerReceiver();
        // The list is empty on the first resume, so the load starts here. Without a token, the
        // token request comes first, and its broadcast reaches onMobileOfficeTokenUpdated, which
        // then asks for the list.
        if (_fileList.size()==0)
        {
            _token = _application.getMobileOfficeToken();
            if (_token==null) {
                _application.requestMobileOfficeToken();
            }
            else {
                _application.requestRcCloudFileList(_accountId, _currentParentId);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Broadcasts that arrive while paused are missed. A later resume refetches only if the
        // list is still empty.
        unregisterReceiver();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try
        {
            // Instantiate the FileListListener so we can send events to the host
            mListener = (FileListListener) activity;
        }
        catch (ClassCastException e)
        {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString() +
                    " must implement EnquiryDialogListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.rccloud_file_list_dialog, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        _accountId = (String) getArguments().getSerializable("accountId");
        _isForUploadFile = getArguments().getBoolean("isForUploadFile", false);

        // 0 is the starting parent id, and also the value assumed when a list broadcast carries no
        // parent id.
        _currentParentId = 0;

        _application = (MainApplication) getActivity().getApplication();
        _receiver = new MyBroadcastReceiver();

        _currentSortingEnum = RcCloudFileSortingEnum.DateDesc;

        // The views must be found before addListeners attaches handlers to them.
        initializeUI();
        addListeners();

        _fileListStack = new Stack<ArrayList<Object>>();
        _fileList = new ArrayList<FileObject>();
        // The adapter is given this same list object, so sorting or clearing _fileList followed by
        // notifyDataSetChanged updates the view.
        _adapter = new FileListForFolderPickerAdapter(getActivity(), _fileList);
        _list.setAdapter(_adapter);

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        FileSortingFragment fsf = FileSortingFragment.newInstance(_currentSortingEnum);
        // The child manager makes this dialog the sorting fragment's parent, so its onAttach picks
        // this dialog as its SortingListener.
        transaction.replace(R.id.menu_frame, fsf);
        transaction.commit();
    }

    private void initializeUI()
    {
        _list = (ListView) getView().findViewById(android.R.id.list);
        _tv_Up = (TextView) getView().findViewById(R.id.rcCloud_tv_up);
        _btn_Cancel = (Button) getView().findViewById(R.id.rcCloud_btn_Cancel);
        _btn_Move = (Button) getView().findViewById(R.id.rcCloud_btn_Move);

        if (_isForUploadFile && _btn_Move!=null)
        {
            _btn_Move.setText(getResources().getString(R.string.rccloud_action_upload));
        }

        _tv_Up.setVisibility(View.GONE);
    }

    private void addListeners()
    {
        _tv_Up.setOnClickListener(onUpButtonClick);
        _btn_Cancel.setOnClickListener(onCancelButtonClick);
        _btn_Move.setOnClickListener(onMoveButtonClick);

        _list.setOnItemClickListener(onFileItemClick);
    }

    private void sortFileList()
    {
        // Sorts in place; the adapter keeps showing the same list object.
        RcCloud_File_Comparator.sort(_fileList, _currentSortingEnum);
        _adapter.notifyDataSetChanged();
    }

    private void moveFile()
    {
        // Reports whichever folder is currently shown; the dialog is not dismissed here.
        mListener.OnLocationConfirmed(_currentParentId);
    }

    private void goBack()
    {
        // The up button is visible only while the stack has entries, so a click here always finds
        // one to pop. Example: entering folder 42 from the root pushed [0, rootFiles...], so
        // popping restores parent id 0 and the root files.
        ArrayList<Object> lastLevelList = _fileListStack.pop();
        _fileList.clear();
        for (Object obj:lastLevelList)
        {
            // Entries of any class other than Long or FileObject are ignored.
            if (obj.getClass()==Long.class)
            {
                _currentParentId = (Long)obj;
            }
            else if (obj.getClass()==FileObject.class)
            {
                _fileList.add((FileObject) obj);
            }
        }

        // The saved files are re-sorted, so an order change made inside a subfolder also applies
        // after going back.
        sortFileList();
        _tv_Up.setVisibility(_fileListStack.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void onMobileOfficeTokenUpdated(String token)
    {
        if (token!=null)
        {
            _token = token.trim();
            makeWaitingDialog();
            _application.requestRcCloudFileList(_accountId, _currentParentId);
        }
    }

    private void onListUpdated(FileObject[] list)
    {
        // A null list array from the server leaves the shown list empty rather than failing.
        if (_fileList==null)
        {
            _fileList = new ArrayList<FileObject>();
        }
        else
        {
            _fileList.clear();
        }
        if (list!=null)
        {
            for (FileObject obj:list)
            {
                _fileList.add(obj);
            }
        }
        sortFileList();
    }

    private void makeWaitingDialog()
    {
        // Cancels any earlier dialog first, so repeated requests leave at most one dialog
        // referenced and showing.
        cancelWaitingDialog();
        _progressDialog = ProgressDialog.show(getActivity(), "",getResources().getString(R.string.WaitingToConnectDataBaseStatement), true);
        _progressDialog.setCancelable(true);
        _progressDialog.show();
    }

    private void cancelWaitingDialog()
    {
        if (_progressDialog != null && _progressDialog.isShowing())
        {
            _progressDialog.cancel();
        }
    }

    public void unregisterReceiver()
    {
        if (_receiver != null)
        {
            try
            {
                // Android throws if the receiver is not registered. That exception is swallowed,
                // so repeated pauses do no harm.
                getActivity().unregisterReceiver(_receiver);
            }
            catch (Exception e)
            {
            }
        }
    }

    public void registerReceiver()
    {
        if (_receiver != null)
        {
            try
            {
                IntentFilter filter = new IntentFilter();
                filter.addAction(RccBroadcastReceiver.BroadCastType.UPDATE_MOBILEOFFICE_TOKEN.getAction());
                filter.addAction(RccBroadcastReceiver.BroadCastType.UPDATE_RCCLOUD_FILE_LIST.getAction());
                getActivity().registerReceiver(_receiver, filter);
            }
            catch (Exception e)
            {

            }
        }
    }

    @Override
    public void onSortingChanged(RcCloudFileSortingEnum enumSort) {
        // Re-sorts only the currently shown level. Stacked levels are sorted when goBack restores
        // them.
        _currentSortingEnum = enumSort;
        sortFileList();
    }

    AdapterView.OnItemClickListener onFileItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

            FileObject targetItem = (FileObject)_adapter.getItem((int)id);

            // Clicks on plain files are ignored; only directories are entered.
            if (targetItem!=null && targetItem.isDir)
            {
                _tv_Up.setVisibility(View.VISIBLE);

                // The snapshot is taken before _currentParentId changes, so the saved entry holds
                // the id of the level being left.
                ArrayList<Object> lastLevelList = new ArrayList<Object>();
                lastLevelList.add(_currentParentId);
                lastLevelList.addAll(_fileList);
                _fileListStack.push(lastLevelList);

                _currentParentId=targetItem.id;

                // The old contents are cleared right away, so they are not shown while the new
                // folder loads.
                _fileList.clear();
                _adapter.notifyDataSetChanged();

                makeWaitingDialog();
                _application.requestRcCloudFileList(_accountId, _currentParentId);
            }
        }
    };

    View.OnClickListener onUpButtonClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            goBack();
        }
    };

    View.OnClickListener onCancelButtonClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            FolderPicker_DialogFragment.this.dismiss();
        }
    };

    View.OnClickListener onMoveButtonClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            moveFile();
        }
    };

    private class MyBroadcastReceiver extends RccBroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            super.onReceive(context, intent);

            RccBroadcastReceiver.BroadCastType type = super.getBroadCastType();

            switch (type)
            {
                case UPDATE_MOBILEOFFICE_TOKEN:
                    // The waiting dialog is closed before any filtering, so it also goes away for
                    // broadcasts that are then ignored.
                    cancelWaitingDialog();
                    String updateToken = intent.getStringExtra(IntentExtraEnum.MobileOffice_Token.name());
                    onMobileOfficeTokenUpdated(updateToken);
                    break;

                case UPDATE_RCCLOUD_FILE_LIST:
                    cancelWaitingDialog();
                    String accountId = intent.getStringExtra(IntentExtraEnum.RcCloudAccountId.name());
                    Long parentId = intent.getLongExtra(IntentExtraEnum.RcCloudParentId.name(), 0);

                    // A broadcast without an account id is not filtered by account.
                    if (accountId!=null && !accountId.equals(_accountId))
                    {
                        return;
                    }
                    // parentId is unboxed, so values are compared. This drops replies for a folder
                    // the user has already left, for example after pressing up before the load
                    // finished.
                    if (parentId!=_currentParentId)
                    {
                        return;
                    }
                    Boolean isResultOk = intent.getBooleanExtra(IntentExtraEnum.Is_Result_OK.name(), false);
                    FileJsonContainer list = (FileJsonContainer)intent.getSerializableExtra(IntentExtraEnum.RcCloudFileList.name());

                    // On a failed result or a missing list, the currently shown files stay as they
                    // are.
                    if (isResultOk && list!=null)
                    {
                        onListUpdated(list.results);
                    }
                    break;

                default:
                    break;
            }
        }
    }
}
