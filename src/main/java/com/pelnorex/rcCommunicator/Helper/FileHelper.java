/*
 * Manages a cache directory for files and compresses photos. cacheDir starts as the app's internal
 * cache folder, and createCacheFile switches it to a folder under external downloads when storage
 * is mounted. clearCache empties whichever folder cacheDir points to at the time it is called. So
 * calling clearCache before any createCacheFile clears the internal cache.
 */
package com.pelnorex.rcCommunicator.Helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.pelnorex.rcCommunicator.main.MainApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class FileHelper {

    private MainApplication mApplication;
    private File cacheDir, appFolder;

    public FileHelper(MainApplication application) {
        this.mApplication = application;
        cacheDir = mApplication.getCacheDir();
    }

    /**
     * Encodes as JPEG at the given quality, which Bitmap.compress expects as 0 to 100. Returns
     * null if compression throws, for example when the bitmap is null.
     */
    public static byte[] compressPhoto(Bitmap imageToUpload, int quality) {
        try {
            byte[] imgBytes;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            imageToUpload.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            imgBytes = baos.toByteArray();
            return imgBytes;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public File createCacheFile(Context context, String fileName) {
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                String downloadFolder = Environment.DIRECTORY_DOWNLOADS;
                // This reassignment lasts for the rest of this instance's life, and later
                // clearCache calls use the external folder.
                cacheDir = new File(context.getExternalFilesDir(downloadFolder), "com.pelnorex.rcCommunicator/cache/");
            }

            if (cacheDir != null && !cacheDir.exists())
                cacheDir.mkdirs();

            // Returns only the path. The file itself is not created on disk.
            File cacheFile = new File(cacheDir, fileName);

            return cacheFile;

        } catch (Exception e1) {
        }

        return null;
    }

    public void clearCache() {
        // Deletes the folder's contents but keeps the folder.
        if (cacheDir != null && cacheDir.exists()) {
            File[] files = cacheDir.listFiles();

            if (files != null && files.length > 0) {
                for (File fi : files) {
                    deleteFiles(fi);
                }
            }
        }
    }

    /**
     * Deletes depth-first, removing the children before the folder itself. For a plain file,
     * listFiles returns null, so only the file is deleted.
     */
    private void deleteFiles(File file) {
        File[] inFiles = file.listFiles();
        if (inFiles != null) {
            for (File deleteFile : inFiles) {
                if (deleteFile.isDirectory())
                    deleteFiles(deleteFile);
                else
                    deleteFile.delete();
            }
        }
        file.delete();
    }
}
