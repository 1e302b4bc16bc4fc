/*
 * Plain stand-in for life.knowledge4:k4l-video-trimmer 1.0, which no registry serves: only the
 * members the app uses, written for this project.
 */
package life.knowledge4.videotrimmer.interfaces;

import android.net.Uri;

public interface OnTrimVideoListener {
    /** The chosen clip, already cut to the selected span. */
    void getResult(final Uri uri);

    void cancelAction();
}
