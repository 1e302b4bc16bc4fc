/*
 * Minimal file payload of a name and optional binary data, turned into JSON text by string
 * concatenation. It can be produced whole, or as a header and footer placed around data written
 * separately.
 */
package com.pelnorex.rcCommunicator.rcCloud.object;

import java.io.Serializable;

public class LiteFileObject implements Serializable {
    public String name;
    public String binaryData;


    /**
     * With binaryData null the key is left out entirely; otherwise name "a" and data "xyz" give
     * {"name":"a", "binaryData":"xyz"}. Values are inserted as they are, so the text is valid JSON
     * only when they hold no quotes, backslashes or control characters, and a null name appears as
     * the text null.
     */
    public String toJSON(){
        String output = "";
        if(binaryData != null)
            output = "{\"name\":\"" + name + "\", \"binaryData\":\"" + binaryData + "\"}";
        else
            output = "{\"name\":\"" + name + "\"}";
        return output;
    }

    /**
     * Header plus binaryData plus getJsonFooter() is exactly what toJSON returns when binaryData
     * is set, so the data can be written between the two without building one large string.
     */
    public String getJsonHeader(){
        String header = "{\"name\":\"" + name + "\", \"binaryData\":\"";
        return header;
    }

    public String getJsonFooter(){
        String footer = "\"}";
        return footer;
    }

}
