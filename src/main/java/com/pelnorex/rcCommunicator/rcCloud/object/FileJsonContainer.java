/*
 * Extends the shared JSON envelope with an array of FileObject results.
 */
package com.pelnorex.rcCommunicator.rcCloud.object;

public class FileJsonContainer extends JsonContainer {
    public FileObject [] results;
}
