/*
 * Folder entry serialized to JSON text by concatenation, with its name and directory flag.
 */
package com.pelnorex.rcCommunicator.rcCloud.object;

import java.io.Serializable;

public class LiteFolderObject implements Serializable {
    public String name;
    public Boolean isDir;

    /**
     * isDir is written as a quoted string: true gives "isDir":"true", and a null Boolean gives
     * "isDir":"null"; name is inserted unescaped as well.
     */
    public String toJSON(){
        String output = "{\"name\":\"" + name + "\", \"isDir\":\"" + isDir + "\"}";
        return output;
    }

}
