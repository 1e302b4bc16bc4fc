/*
 * Shows a staff member's photo in an optional ImageView and ImageButton. The constructor builds a
 * local JPEG path from the ID and makes sure both photo directories exist. For IDs that pass the
 * isNumberStaff test, doInBackground copies the photo into that path, reusing a non-empty file
 * already there, and onPostExecute shows the file on the UI thread. For other IDs no download
 * runs: the user record is looked up by the raw ID, and its employee number is used to load a
 * photo by URL with Picasso, falling back to the record's own image URL. _employeeID is shared
 * state, since the tag check, the path and the URLs read it and the user lookup overwrites it.
 */
package com.pelnorex.rcCommunicator.AsyncTask;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.pelnorex.rcCommunicator.AsyncTask.base.RcOldAsyncTask;
import com.pelnorex.rcCommunicator.AsyncTask.base.process.ProcessCallback;
import com.pelnorex.rcCommunicator.Feeds;
import com.pelnorex.rcCommunicator.R;
import com.pelnorex.rcCommunicator.RcEnum;
import com.pelnorex.rcCommunicator.models.UserModel;
import com.pelnorex.rcCommunicator.rc_object.UserObj;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.regex.Pattern;

public class StaffImage_Downloader extends RcOldAsyncTask {
    public static final String STAFF_IMAGE_CACHE_PATH = Feeds.STAFF_IMAGE_CACHE_PATH;
    public static final String STAFF_IMAGE_PATH = Feeds.STAFF_IMAGE_PATH;
    private static final int NUM_TO_TRY_TO_SEND = 3;
    private static final int SECOND_TO_WAIT = 1;
    private static final int STAFF_NO_LIMIT = 6;

    private static final Pattern sPattern = Pattern.compile("[0-9]{6}");

    /**
     * Written by doInBackground on the background thread and read by onPostExecute, which
     * AsyncTask runs only after doInBackground has finished.
     */
    private boolean _isResultOK;
    private String _employeeID;
    private File _jpegFile;
    private Context _context;
    private String _image_path;
    private ImageView _imageView;
    private ImageButton _imageButton;
    private boolean isNumberStaff = false;
    /**
     * Keeps the ID exactly as passed in, prefix included, because the user-record lookup needs the
     * unstripped form.
     */
    private String mDefaultStaffNumber = "";


    public StaffImage_Downloader(Context context, String employeeID, ImageView imageView, ImageButton imageButton, boolean isStaffPhotoDir) {
        try {

            // True only when the ID is non-null, contains "broadcast" and is not 36 characters
            // long. This flag chooses between the file download and the user-record lookup.
            isNumberStaff = (employeeID != null && employeeID.contains("broadcast") && employeeID.length() != 36);
            mDefaultStaffNumber = employeeID;
            // Strips the staff prefix, so STAFF_ID_PREFIX + "123456" becomes "123456". A null ID
            // makes replace throw, and the catch then keeps the ID unchanged.
            _employeeID = employeeID.replace(RcEnum.STAFF_ID_PREFIX, "");

        } catch (Exception ex) {
            _employeeID = employeeID;
        }

        _context = context;
        _imageView = imageView;
        _imageButton = imageButton;

        // The cache directory is used unless isStaffPhotoDir is set. Either way the file name is
        // the stripped ID plus ".jpeg".
        if (!isStaffPhotoDir) {
            _image_path = STAFF_IMAGE_CACHE_PATH + _employeeID + ".jpeg";
        } else {
            _image_path = STAFF_IMAGE_PATH + _employeeID + ".jpeg";
        }

        _jpegFile = new File(_image_path);


        // Both directories are created on every construction, whichever one the path uses, so the
        // later FileOutputStream has a parent directory to write into.
        File cacheDir = new File(STAFF_IMAGE_CACHE_PATH);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }

        File userPhotoDir = new File(STAFF_IMAGE_PATH);
        if (!userPhotoDir.exists()) {
            userPhotoDir.mkdirs();
        }

    }


    @Override
    protected String doInBackground(Object... params) {

        // The download is tried up to NUM_TO_TRY_TO_SEND times and stops at the first success. The
        // sleep argument is in milliseconds, so SECOND_TO_WAIT is converted to give a pause in seconds.
        if (isNumberStaff) {


            //download image, retrying on failure
            for (int i = 0; i < NUM_TO_TRY_TO_SEND; i++) {

                // getImageFromURL returns true at once when the file is already non-empty, so a
                // cached photo costs no network call.
                _isResultOK = getImageFromURL(_employeeID);

                if (_isResultOK) break;

                // A failed third attempt still sleeps before the loop ends, so three failures add
                // about three seconds of waiting.
                try {
                    Thread.sleep(SECOND_TO_WAIT * 1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // No download is tried for other IDs; this false result sends onPostExecute to the
            // user-record lookup.
            _isResultOK = false;

        }

        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        // Any exception from the view updates is caught and dropped, for example a tag that is not
        // a String failing the cast in defaultImageSetup.
        try {
            // A success shows the downloaded file. A failed download for an isNumberStaff ID
            // changes nothing, and only other IDs go on to the user-record lookup.
            if (_isResultOK) {
                defaultImageSetup();

            } else {
                if (!isNumberStaff) {
                    setPhotoByRcUser();
                }
            }

        } catch (Exception e) {

        }
    }


    /**
     * Points the views at the local JPEG by its file path, and both views need a non-empty file.
     * The ImageView is set only when its tag minus the prefix equals _employeeID: tag
     * STAFF_ID_PREFIX + "123456" matches ID "123456", so a view reused for another person keeps
     * its image. The ImageButton has no tag check.
     */
    private void defaultImageSetup() {
        if (_imageView != null //Is imageView instance exist
                && _imageView.getTag() != null //Is tag exist
                && ((String) _imageView.getTag()).substring(RcEnum.STAFF_ID_PREFIX.length()).equals(_employeeID) // Is this imageView represent the user we want? - to prevent image display the wrong profile
                && _jpegFile.length() != 0) //Has file exist
        {
            //Since this is callback will be called at the same thread of the UI, it must be updated before calling this line, so it has no problem once called to cached
            //Assign it directly,...
            _imageView.setImageURI(Uri.parse(_jpegFile.getAbsolutePath()));

        }
        if (_imageButton != null //Is imageButton instance exist
                && _jpegFile.length() != 0) //Has file exists
        {
            //Since this is callback will be called at the same thread of the UI, it must be updated before calling this line, so it has no problem once called to cached
            //Assign it directly,...
            _imageButton.setImageURI(Uri.parse(_jpegFile.getAbsolutePath()));

        }
    }

    /**
     * Loads the photo from a URL built from the trimmed _employeeID into each non-null view,
     * showing the user icon while loading and on error. Both loads get the same callback, so when
     * both views are set it can run twice.
     */
    private void setImageByHrUrlPath(Callback callback) {

        String hrPhotoUrl = "https://staff-images.example/images/v2/rcHR/rcstaffcard/Staff%20Photo/" + _employeeID.trim() + ".jpg";
        if (_imageView != null) {
            Picasso.get()
                    .load(hrPhotoUrl)
                    .placeholder(R.drawable.user_icon)
                    .error(R.drawable.user_icon)
                    .into(_imageView, callback);
        }
        if (_imageButton != null) {
            Picasso.get()
                    .load(hrPhotoUrl)
                    .placeholder(R.drawable.user_icon)
                    .error(R.drawable.user_icon)
                    .into(_imageButton, callback);
        }
    }

    /**
     * Looks the user up by the unstripped ID in mDefaultStaffNumber. A failed lookup, or a record
     * without an employee number, leaves the views as they are.
     */
    private void setPhotoByRcUser() {

        UserModel userModel = new UserModel(_context);
        userModel.getSingle(mDefaultStaffNumber, new ProcessCallback<UserObj>() {
            @Override
            public void onProcessFinish(Boolean isSuccess, int statusCode, boolean isLocal, UserObj response) {
                if (isSuccess && response.employeeNo != null) {
                    // Overwriting the shared field makes setImageByHrUrlPath build its URL from
                    // the looked-up number instead of the passed-in ID.
                    _employeeID = response.employeeNo;
                    setImageByHrUrlPath(new Callback() {
                        @Override
                        public void onSuccess() {
                            //called when hr exists

                        }

                        @Override
                        public void onError(Exception e) {

                            // When the URL photo fails, the record's image172Url is loaded, and
                            // only into the ImageView.
                            if (_imageView != null) {
                                Picasso.get()
                                        .load(response.image172Url)
                                        .placeholder(R.drawable.user_icon)
                                        .error(R.drawable.user_icon)
                                        .into(_imageView, null);

                            }
                        }
                    });
                }
            }
        });
    }


    /**
     * Copies the photo at the ID's URL into _jpegFile and returns true, or returns false on any
     * exception. The parameter only shapes the URL; the file path was fixed in the constructor.
     */
    private boolean getImageFromURL(String employeeID) {
        try {

            String urlString = String.format("http://staff-photos.example/staffphoto/110/%s.jpeg", employeeID);
            URL url = new URL(urlString);

            InputStream in;
            File file = _jpegFile;
            // A non-empty file counts as already downloaded. An empty file is kept and written
            // over.
            if (file.exists() && file.length() > 0) {
                return true;
            } else {
                file.createNewFile();
            }

            in = url.openConnection().getInputStream();
            FileOutputStream output = null;
            try {
                BufferedInputStream bufferedIn = new BufferedInputStream(in);

                byte[] buffer = new byte[1024];
                int len = -1;
                output = new FileOutputStream(file);
                // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
                while ((len = bufferedIn.read(buffer)) != -1) {
                    output.write(buffer, 0, len);
                }
            } catch (Exception e) {
                // A partly written file would be non-empty and would pass the check above as a
                // finished photo, so it is deleted before the error reaches the outer catch.
                file.delete();
                throw e;
            } finally {
                // The nested finally closes the output even if closing the input throws.
                try {
                    in.close();
                } finally {
                    if (output != null) {
                        output.close();
                    }
                }
            }

        } catch (Exception ex) {
            return false;
        }
        return true;
    }
}
