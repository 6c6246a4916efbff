/*
 * Tracks one picture's local path, its remote url and its upload progress.
 */
package com.jalvonex.supercarstore.model;

public class UploadPicBean {

    public final static int STATE_UNUPLOAD = 0;
    public final static int STATE_UPLOADING = 1;
    public final static int STATE_UPLOADED = 2;

    public String path;
    public String url;
    /**
     * Starts at STATE_UNUPLOAD (0); the three STATE_ constants above are the only values defined
     * for it.
     */
    public int uploadState = STATE_UNUPLOAD;
}
