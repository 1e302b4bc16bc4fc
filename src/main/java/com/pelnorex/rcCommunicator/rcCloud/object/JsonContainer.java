/*
 * Serializable base envelope holding a result count, which defaults to zero, plus version and
 * status text.
 */
package com.pelnorex.rcCommunicator.rcCloud.object;

import java.io.Serializable;

public class JsonContainer implements Serializable {
    public int totalResult = 0;
    public String version;
    public String status;
}
