/*
 * Serializable record of one file or folder entry, filled field by field. id and size are boxed
 * and may stay null, while active and isDir default to false.
 */
package com.pelnorex.rcCommunicator.rcCloud.object;

import java.io.Serializable;
import java.util.Date;

public class FileObject implements Serializable {
    public boolean active;
    public String authorId;
    public String authorName;
    public String authorTeam;
    public String binaryData;
    public String comment;
    public Date created;
    public String extension;
    public Long id;
    public boolean isDir;
    public String mimeType;
    public Date modified;
    public String name;
    public String path;
    public String rights;
    public Long size;
}
