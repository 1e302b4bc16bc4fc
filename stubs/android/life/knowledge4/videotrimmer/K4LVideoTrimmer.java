/*
 * Plain stand-in for life.knowledge4:k4l-video-trimmer 1.0, which no registry serves: only the
 * members the app uses, written for this project. It previews the clip; Save hands the listener
 * the span from the start up to the maximum duration: the source itself when it is no longer than
 * that, otherwise a copy cut to the span (MediaExtractor/MediaMuxer, no re-encoding) written to
 * the external storage root as MP4_<source name>_<start>-<end ms>.mp4. The Cancel and Save
 * buttons are the children with the ids btCancel and btSave of the layout that holds this view.
 */
package life.knowledge4.videotrimmer;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.VideoView;

import java.io.File;
import java.nio.ByteBuffer;

import life.knowledge4.videotrimmer.interfaces.OnTrimVideoListener;

public class K4LVideoTrimmer extends FrameLayout {
    private VideoView mVideoView;
    private Uri mSrc;
    private int mMaxDuration;
    private OnTrimVideoListener mOnTrimVideoListener;

    public K4LVideoTrimmer(Context context) {
        this(context, null);
    }

    public K4LVideoTrimmer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public K4LVideoTrimmer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mVideoView = new VideoView(context);
        addView(mVideoView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The Cancel and Save buttons are looked up among the descendants of this view, so the
        // layout that inflates it must nest views with those ids inside it; the library's own view
        // inflates its own timeline layout that already holds them.
        View cancel = findViewById(getResources().getIdentifier("btCancel", "id", getContext().getPackageName()));
        View save = findViewById(getResources().getIdentifier("btSave", "id", getContext().getPackageName()));
        if (cancel != null) cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnTrimVideoListener != null) mOnTrimVideoListener.cancelAction();
            }
        });
        if (save != null) save.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveClicked();
            }
        });
    }

    public void setOnTrimVideoListener(OnTrimVideoListener onTrimVideoListener) {
        mOnTrimVideoListener = onTrimVideoListener;
    }

    /** In milliseconds. */
    public void setMaxDuration(int maxDuration) {
        mMaxDuration = maxDuration;
    }

    public void setVideoURI(final Uri videoURI) {
        mSrc = videoURI;
        mVideoView.setVideoURI(videoURI);
        mVideoView.requestFocus();
    }

    public void destroy() {
        mVideoView.stopPlayback();
    }

    private void onSaveClicked() {
        mVideoView.pause();
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Uri result = cutToSpan();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mOnTrimVideoListener == null) return;
                        if (result != null) mOnTrimVideoListener.getResult(result);
                        else mOnTrimVideoListener.cancelAction();
                    }
                });
            }
        }).start();
    }

    private Uri cutToSpan() {
        String srcPath = mSrc.getPath();
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(srcPath);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            retriever.release();
            long durationMs = duration == null ? 0 : Long.parseLong(duration);
            // The span always starts at 0 and ends at mMaxDuration. The library instead lets the
            // user drag a range bar over a thumbnail timeline to pick both start and end, and that
            // selection does not exist here.
            if (mMaxDuration <= 0 || durationMs <= mMaxDuration)
                return mSrc;

            String name = new File(srcPath).getName().replaceFirst("\\.[^.]*$", "");
            File dst = new File(Environment.getExternalStorageDirectory(), "MP4_" + name + "_0-" + mMaxDuration + ".mp4");
            copySpan(srcPath, dst.getPath(), mMaxDuration * 1000L);
            return Uri.fromFile(dst);
        } catch (Exception e) {
            Log.d("K4LVideoTrimmer", "trim fail " + e.getMessage());
            return null;
        }
    }

    private static void copySpan(String src, String dst, long endUs) throws Exception {
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(src);
        MediaMuxer muxer = new MediaMuxer(dst, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        int trackCount = extractor.getTrackCount();
        int[] tracks = new int[trackCount];
        int bufferSize = 1024 * 1024;
        for (int i = 0; i < trackCount; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            extractor.selectTrack(i);
            tracks[i] = muxer.addTrack(format);
            if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE))
                bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
        }
        ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        muxer.start();
        while (true) {
            info.offset = 0;
            info.size = extractor.readSampleData(buffer, 0);
            if (info.size < 0 || extractor.getSampleTime() > endUs)
                break;
            info.presentationTimeUs = extractor.getSampleTime();
            info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
            muxer.writeSampleData(tracks[extractor.getSampleTrackIndex()], buffer, info);
            extractor.advance();
        }
        muxer.stop();
        muxer.release();
        extractor.release();
    }
}
