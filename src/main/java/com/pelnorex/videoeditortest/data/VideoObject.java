package com.pelnorex.videoeditortest.data;

import java.io.Serializable;

/**
 * One clip of a video post. Public field names are the JSON names the upload API takes; path is
 * the local file. Duration and Out are in seconds, Clip is the blob address after upload.
 */
public class VideoObject implements Serializable {
    public String path;
    public String videoName;
    public String Description;
    public String MarkerId;
    public String Clip;
    public long Duration;
    public long Out;
    public int OrderNo;
}
