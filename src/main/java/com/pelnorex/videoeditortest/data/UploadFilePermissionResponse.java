package com.pelnorex.videoeditortest.data;

/**
 * Reply of grantFileUploadPermission: the blob container address and the SAS query (with its
 * leading "?") to append to each blob URL.
 */
public class UploadFilePermissionResponse {
    public Response response;

    public static class Response {
        public String uri;
        public String query;
    }
}
