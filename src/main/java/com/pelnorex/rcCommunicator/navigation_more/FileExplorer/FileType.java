package com.pelnorex.rcCommunicator.navigation_more.FileExplorer;

/**
 * Kinds of file system entry.
 */
enum FileType {
    /**
     * This event indicates that the file is a regular file
     */
    FILE,

    /**
     * This event indicates that the file is a directory
     */
    DIRECTORY

}
