/*
 * Turns Uris picked from other apps into paths that can be opened as plain files, and manages the
 * folders used by transfers. getPath tries these in order: a file Uri, the three known document
 * providers, the _data column of the content, and then a copy of the bytes into a Google temp
 * folder under the app cache. Upload bodies get their own temp folder. clearTempFile empties both
 * temp folders, while deleteGoogleTempFile removes a single copy. Download folders come from
 * Feeds.RC_CLOUD_SAVE_FILE_DIRECTORY or, failing that, the default save path, and cloud paths are
 * mirrored beneath that folder.
 */
package com.pelnorex.rcCommunicator.Helper;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;

import com.pelnorex.rcCommunicator.Feeds;
import com.pelnorex.rcCommunicator.main.MainApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers for RcCloud: turns picked content Uris into file paths, keeps the temporary files
 * of uploads, and gives the local folders that downloads are saved to.
 */
public class RcCloud_File_Helper {

    private static final String TAG = "RcCloud_File_Helper";
    /**
     * Holds the request-body files made by getTempFile; clearTempFile empties it.
     */
    private static final String TEMP_FOLDER = "rccloud_temp";
    /**
     * Content that has no file behind it (Google Drive and other providers) is copied here.
     */
    private static final String GOOGLE_TEMP_FOLDER = "rccloud_google_temp";

    /**
     * Returns a readable file path for the Uri, or null when it cannot be resolved. Content with no
     * file behind it is copied into the Google temp folder and that copy's path is returned.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null)
            return null;
        try {
            // A file Uri already carries its path, so no provider is queried.
            if ("file".equalsIgnoreCase(uri.getScheme()))
                return uri.getPath();

            if (DocumentsContract.isDocumentUri(context, uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                String authority = uri.getAuthority();
                // Primary storage ids look like "primary:DCIM/a.jpg", which gives the storage root
                // plus "/DCIM/a.jpg". Ids of other volumes fall through to the generic content
                // lookup below.
                if ("com.android.externalstorage.documents".equals(authority)) {
                    String[] split = docId.split(":");
                    if ("primary".equalsIgnoreCase(split[0]) && split.length > 1)
                        return Environment.getExternalStorageDirectory() + "/" + split[1];
                } else if ("com.android.providers.downloads.documents".equals(authority)) {
                    // Some download ids hold a full path after a "raw:" prefix, and substring(4)
                    // drops exactly those four characters.
                    if (docId.startsWith("raw:"))
                        return docId.substring(4);
                    try {
                        // Numeric ids are looked up in the public downloads table. A non-numeric
                        // id throws NumberFormatException, which is ignored so that the generic
                        // lookup below still runs.
                        String path = getDataColumn(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId)), null, null);
                        if (path != null)
                            return path;
                    } catch (NumberFormatException ignored) {
                    }
                } else if ("com.android.providers.media.documents".equals(authority)) {
                    // Media ids look like "image:42". The part before the colon picks the
                    // MediaStore table, and the part after it is matched against _id. Any other
                    // type leaves contentUri null and skips the query.
                    String[] split = docId.split(":");
                    Uri contentUri = null;
                    if ("image".equals(split[0]))
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    else if ("video".equals(split[0]))
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    else if ("audio".equals(split[0]))
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    if (contentUri != null && split.length > 1) {
                        String path = getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
                        // A path the app cannot read is not returned, so the content is copied
                        // further down instead.
                        if (path != null && new File(path).canRead())
                            return path;
                    }
                }
            }

            // Any content Uri still unresolved, including unmatched document Uris, first tries its
            // own _data column.
            if ("content".equalsIgnoreCase(uri.getScheme())) {
                String path = getDataColumn(context, uri, null, null);
                if (path != null && new File(path).canRead())
                    return path;
                // The copy stays until deleteGoogleTempFile or clearTempFile removes it. The
                // result is null when copying fails.
                return copyToGoogleTempFile(context, uri);
            }
        } catch (Exception e) {
            // Any exception from parsing or from provider queries ends in null instead of
            // propagating.
            Log.d(TAG, "getPath fail: " + e.getMessage());
        }
        return null;
    }

    /**
     * Display name of the content, or the last path segment of the Uri.
     */
    public static String getFileName(Context context, Uri uri) {
        // For content Uris, DISPLAY_NAME is queried. A failed query, a missing row or an empty
        // name falls back to the last path segment.
        String name = null;
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
                if (cursor != null && cursor.moveToFirst())
                    name = cursor.getString(0);
            } catch (Exception ignored) {
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        if (name == null || name.length() == 0)
            name = uri.getLastPathSegment();
        // Only the final name part is kept, so "docs/a.pdf" becomes "a.pdf" when it is used as a
        // child file name.
        if (name != null)
            name = new File(name).getName();
        return name;
    }

    /**
     * A new empty file in the temp folder, used as the body of an upload request.
     */
    public static File getTempFile() {
        File folder = getCacheFolder(TEMP_FOLDER);
        try {
            // createTempFile makes a new, empty file with a unique name that starts with "upload"
            // and ends with ".json".
            return File.createTempFile("upload", ".json", folder);
        } catch (Exception e) {
            // If creation fails, only a timestamp-named File object is returned; nothing is
            // created on disk here.
            return new File(folder, "upload" + System.currentTimeMillis() + ".json");
        }
    }

    public static void clearGoogleTempFile() {
        deleteContents(getCacheFolder(GOOGLE_TEMP_FOLDER));
    }

    /**
     * Deletes the file when it is a copy in the Google temp folder (once its upload is done).
     */
    public static void deleteGoogleTempFile(File file) {
        // File.equals compares path strings, so only a file whose direct parent is the Google temp
        // folder, as copyToGoogleTempFile builds it, is deleted. Any other picked file is left
        // alone.
        if (getCacheFolder(GOOGLE_TEMP_FOLDER).equals(file.getParentFile()))
            file.delete();
    }

    public static void clearTempFile() {
        deleteContents(getCacheFolder(TEMP_FOLDER));
        // The upload temp folder is emptied first, then the Google temp folder.
        clearGoogleTempFile();
    }

    /**
     * The folder that downloads are saved to, created when missing.
     */
    public static File getDirectory() {
        // A folder loaded or stored by RcCloud_SavePath_Helper takes precedence. When none is set,
        // the default path is used without being stored.
        String path = Feeds.RC_CLOUD_SAVE_FILE_DIRECTORY;
        if (path == null || path.length() == 0)
            path = RcCloud_SavePath_Helper.getDefaultSavePath(MainApplication.getInstance());
        File directory = new File(path);
        if (!directory.exists())
            directory.mkdirs();
        return directory;
    }

    /**
     * Mirrors the folder part of a cloud path ("/Name/docs/a.pdf" gives the folder Name/docs)
     * under the save folder and creates it. Returns null when it cannot be created or falls outside
     * the save folder.
     */
    public static File getMirroredDirectoryByString(String cloudPath) {
        // For "/Name/docs/a.pdf", backslashes become slashes, the last "/" is at index 10, and the
        // folder becomes "/Name/docs", giving saveFolder/Name/docs. A null path, "a.pdf" or
        // "/a.pdf" leave the folder empty, so the save folder itself is used.
        File directory = getDirectory();
        if (cloudPath != null) {
            String folder = cloudPath.replace("\\", "/");
            int index = folder.lastIndexOf("/");
            folder = index >= 0 ? folder.substring(0, index) : "";
            if (folder.length() > 0) {
                File base = directory;
                directory = new File(directory, folder);
                // Canonical paths resolve "..", so "/../x/a.pdf", which lands outside the save
                // folder, gives null.
                if (!isInside(base, directory))
                    return null;
            }
        }
        // A folder that cannot be created gives null here, whereas getDirectory returns it either
        // way.
        if (!directory.exists() && !directory.mkdirs())
            return null;
        return directory;
    }

    private static boolean isInside(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String path = file.getCanonicalPath();
            // Adding the separator stops a sibling such as "/save2" from matching the base
            // "/save". An I/O error while resolving the paths counts as outside.
            return path.equals(basePath) || path.startsWith(basePath + File.separator);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads the _data column of the first matching row. No row, no such column or any query error
     * all give null, and a cursor that was opened is closed in finally.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{"_data"}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("_data");
                if (index >= 0)
                    return cursor.getString(index);
            }
        } catch (Exception ignored) {
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    private static String copyToGoogleTempFile(Context context, Uri uri) {
        String name = getFileName(context, uri);
        // When there is no usable name, a timestamp name is used.
        if (name == null || name.length() == 0)
            name = "file" + System.currentTimeMillis();
        // The copy keeps the display name, so a later copy with the same name overwrites the
        // earlier one.
        File file = new File(getCacheFolder(GOOGLE_TEMP_FOLDER), name);
        InputStream input = null;
        OutputStream output = null;
        try {
            input = context.getContentResolver().openInputStream(uri);
            if (input == null)
                return null;
            output = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            // Bytes are copied in 8 KB blocks until read signals the end of the stream.
            while ((read = input.read(buffer)) > 0)
                output.write(buffer, 0, read);
            return file.getAbsolutePath();
        } catch (Exception e) {
            Log.d(TAG, "copy content fail: " + e.getMessage());
            return null;
        } finally {
            try {
                if (input != null) input.close();
                if (output != null) output.close();
            } catch (Exception ignored) {
            }
        }
    }

    private static File getCacheFolder(String name) {
        // Folders live under the application's cache dir, fetched through MainApplication, and are
        // created on first use. The result of mkdirs is not checked.
        File folder = new File(MainApplication.getInstance().getCacheDir(), name);
        if (!folder.exists())
            folder.mkdirs();
        return folder;
    }

    private static void deleteContents(File folder) {
        // listFiles gives null for a missing or unreadable folder. delete removes only files and
        // empty subfolders, so non-empty subfolders remain.
        File[] files = folder.listFiles();
        if (files != null)
            for (File file : files)
                file.delete();
    }
}
