/*
 * Describes an upload as a listener sees it: the total and current byte counts, the tag and the
 * file, and a Result that holds the server's answer once the upload is done. Result is immutable,
 * since every field is final and is set only by its constructor, which takes the thirteen values
 * in field order.
 */
package com.alibaba.sdk.android.media.upload;

import java.io.File;

/**
 * What a listener sees of an upload: its progress and, once done, its result.
 */
public interface UploadTask {

    long getTotal();

    long getCurrent();

    Result getResult();

    String getTag();

    File getFile();

    /**
     * The server's answer to a finished upload.
     */
    final class Result {
        public final String url;
        public final String dir;
        public final String name;
        public final String requestId;
        public final String uri;
        public final String mimeType;
        public final boolean isImage;
        public final long fileModified;
        /**
         * Held as an int, so it covers sizes up to Integer.MAX_VALUE bytes, while getTotal and
         * getCurrent are long.
         */
        public final int fileSize;
        public final String fileId;
        public final String returnBody;
        public final String customBody;
        public final String json;

        public Result(String url, String dir, String name, String requestId, String uri, String mimeType,
                      boolean isImage, long fileModified, int fileSize, String fileId, String returnBody,
                      String customBody, String json) {
            this.url = url;
            this.dir = dir;
            this.name = name;
            this.requestId = requestId;
            this.uri = uri;
            this.mimeType = mimeType;
            this.isImage = isImage;
            this.fileModified = fileModified;
            this.fileSize = fileSize;
            this.fileId = fileId;
            this.returnBody = returnBody;
            this.customBody = customBody;
            this.json = json;
        }
    }
}
