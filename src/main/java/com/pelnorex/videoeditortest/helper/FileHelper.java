/*
 * Opens any Uri the content resolver handles, such as file or content Uris, and returns the stream
 * for the caller to read and close.
 */
package com.pelnorex.videoeditortest.helper;

import android.content.Context;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Opens file and content Uris for reading.
 */
public class FileHelper {
    public InputStream getInputStreamFormUri(Context context, Uri uri) throws FileNotFoundException {
        return context.getContentResolver().openInputStream(uri);
    }
}
