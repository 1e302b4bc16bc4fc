/*
 * Prepares image files for upload. A shared instance is created lazily and picks a cache
 * directory. correctImage decodes a file, passes it through BitmapHelper.rotateBitmap and
 * re-encodes it as JPEG in memory, and saveTemporaryFileForUpload copies that stream into the
 * cache directory. The directory is emptied when the helper is built over an existing folder and
 * again before each save, so each save starts from an emptied directory. Static Base64 helpers
 * convert bitmaps and byte arrays to strings and back.
 */
package com.pelnorex.rcCommunicator.Helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.pelnorex.rcCommunicator.Feeds;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageCorrectionHelper {

    /**
     * Created by getInstance on its first call; any context passed on later calls is ignored.
     */
    private static ImageCorrectionHelper imageCorrectionHelper = null;
    private File cacheDir;

    public static ImageCorrectionHelper getInstance(Context context) {
        if (imageCorrectionHelper == null) {
            imageCorrectionHelper = new ImageCorrectionHelper(context);
        }
        return imageCorrectionHelper;
    }

    public File getCacheDir() {
        return cacheDir;
    }

    public ImageCorrectionHelper(Context context) {
        // External storage mounted: use the upload folder path constant; otherwise fall back to
        // the app's private cache directory.
        if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){
            cacheDir = new File(Feeds.UPLOAD_FOLDER_PATH);
        }
        else{
            cacheDir = context.getCacheDir();
        }
        // A missing directory is created; an existing one is emptied of files left over from
        // earlier runs.
        if(!cacheDir.exists()){
            cacheDir.mkdirs();
        } else {
            clear();
        }
    }


    /**
     * Returns the corrected JPEG bytes as an in-memory stream, the raw file stream if any step of
     * the correction throws, or null when the path is null or the file cannot be opened either
     * way.
     */
    public InputStream correctImage(String uriPath) {
        if (uriPath != null) {
            try {

                File f = new File(uriPath);

                BitmapFactory.Options options = new BitmapFactory.Options();
                // ARGB_8888 decodes with full 32-bit colour before the bitmap is handed on.
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                Bitmap originalImage = BitmapFactory.decodeFile(uriPath, options);

                // The bitmap returned by BitmapHelper.rotateBitmap, not the decoded original, is
                // what gets encoded below.
                Bitmap image = BitmapHelper.rotateBitmap(f.getAbsolutePath(), originalImage, false);

                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                // Quality 80 on a 0 to 100 scale; the whole JPEG is held in memory, so a large
                // photo costs its full encoded size in heap.
                image.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                byte[] imageBytes = baos.toByteArray();
                ByteArrayInputStream correctedImageinputStream = new ByteArrayInputStream(imageBytes);
                return correctedImageinputStream;
            } catch (Exception e) {
                // fall back to the original file when the image cannot be corrected
                try {
                    FileInputStream fileInputStream = new FileInputStream(uriPath);
                    return fileInputStream;
                } catch (Exception ex) {

                }
                return null;
            }
        }
        return null;
    }

    /**
     * Returns the path of the saved copy, named after the input file inside cacheDir, or null on
     * any failure, in which case the partial file is deleted.
     */
    public String saveTemporaryFileForUpload(File inputFile) {
        // Clearing first removes the previous upload copy, so a caller still holding that earlier
        // path loses its file.
        clear();
        String uriPath = null;
        uriPath = cacheDir +File.separator +inputFile.getName();

        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            // If correctImage returns null, the read below throws and control goes to the cleanup
            // branch.
            inputStream = correctImage(inputFile.getPath());
            outputStream = new FileOutputStream(uriPath);
            byte[] buf = new byte[1024];
            int len;
            // Copies in 1 KB chunks until read returns -1 at end of stream.
            while ((len = inputStream.read(buf)) > 0) {
                outputStream.write(buf, 0, len);
            }
            inputStream.close();
            outputStream.close();

        } catch (Exception e) {
            e.printStackTrace();
            try { if (inputStream != null) inputStream.close(); } catch (Exception ignored) { }
            try { if (outputStream != null) outputStream.close(); } catch (Exception ignored) { }
            new File(uriPath).delete();
            return null;
        }
        return uriPath;
    }

    public void saveTemporaryFileForUpload(InputStream inputStream) {

    }

    /**
     * Deletes only the files directly inside cacheDir; deleting a non-empty subdirectory fails,
     * and every failure is ignored.
     */
    public void clear() {
        if (cacheDir != null) {
            if(cacheDir!=null && cacheDir.exists() && cacheDir.isDirectory()) {
                try {
                    File[] files = cacheDir.listFiles();
                    // An empty listing returns at once; a null listing makes files.length throw,
                    // and the catch swallows it.
                    if (files != null && (files != null && files.length == 0)) {
                        return;
                    }
                    for (int i = 0; i < files.length; i++) {
                        files[i].delete();
                    }
                } catch (Exception e) {

                }
            }
        }
    }

    public static String getStringFromByte(byte[] imgByte) {
        return android.util.Base64.encodeToString(imgByte, android.util.Base64.DEFAULT);
    }

    /**
     * PNG is lossless, so the quality value of 100 does not change the output; Base64 DEFAULT
     * flags insert line breaks into the string.
     */
    public static String getStringFromBitmap(Bitmap bitmapPicture) {
        final int COMPRESSION_QUALITY = 100;
        String encodedImage;
        ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
        bitmapPicture.compress(Bitmap.CompressFormat.PNG, COMPRESSION_QUALITY,
                byteArrayBitmapStream);
        byte[] b = byteArrayBitmapStream.toByteArray();

        encodedImage = android.util.Base64.encodeToString(b, android.util.Base64.DEFAULT);
        return encodedImage;
    }

    /**
     * Inverse of the encoders above; Base64.decode throws IllegalArgumentException on malformed
     * input, and decodeByteArray returns null when the bytes are not an image.
     */
    public static Bitmap getBitmapFromString(String stringBitmap) {
        byte[] byteArray = android.util.Base64.decode(stringBitmap, android.util.Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
    }

}
