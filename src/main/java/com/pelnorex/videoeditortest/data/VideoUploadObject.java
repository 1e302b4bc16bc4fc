package com.pelnorex.videoeditortest.data;

import java.util.ArrayList;

/**
 * Body of the video post request, serialised to JSON field by field.
 */
public class VideoUploadObject {
    public ArrayList<VideoObject> Metadata;
    public int Template;
    public String CreatedBy;
    public String PostId;
    public String ScopeName;
    public String PostDisplayText;
    public short BackgroundMusic;
}
