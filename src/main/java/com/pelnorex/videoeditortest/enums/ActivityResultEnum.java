package com.pelnorex.videoeditortest.enums;

/**
 * Request codes of the video pages; none is 1, which the pages use for video capture.
 */
public enum ActivityResultEnum {
    VIDEOTAG(101),
    VIDEOFINISH(102),
    REQUEST_VIDEO_TRIMMER(103);

    private int mId;

    ActivityResultEnum(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }
}
