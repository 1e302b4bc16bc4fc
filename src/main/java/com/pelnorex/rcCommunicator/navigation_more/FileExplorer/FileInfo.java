/*
 * Value object for one picker entry: its full path, its display name and whether it is a folder,
 * set once in the constructor and only read afterwards.
 */
package com.pelnorex.rcCommunicator.navigation_more.FileExplorer;

/**
 * One entry shown by the folder picker.
 */
public class FileInfo {
    private String filePath;
    private String fileName;
    private boolean isDirectory;

    public FileInfo(String filePath, String fileName, boolean isDirectory) {
        this.filePath = filePath;
        this.fileName = fileName;
        this.isDirectory = isDirectory;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public boolean isDirectory() {
        return isDirectory;
    }
}
