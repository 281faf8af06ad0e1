/*
 * Builds the FileDownloadParam for a known download type. The short video libraries go to libs.zip
 * in a shortvideo folder under the application's files directory, with no MD5, so FileDownloader
 * skips the check.
 */
package com.alibaba.mobileim.utility.download;

import com.alibaba.mobileim.channel.IMChannel;

import java.io.File;

public class FileDownloadParamFactory {

    /** The native libraries of short video recording. */
    public static final int TYPE_SHORT_VIDEO_LIBS = 1;

    private static final String SHORT_VIDEO_LIBS_URL = "https://download.cdn.example/aliwx/shortvideo/libs.zip";

    public static FileDownloadParam createParam(int type) {
        if (type == TYPE_SHORT_VIDEO_LIBS) {
            String dir = new File(IMChannel.getApplication().getFilesDir(), "shortvideo").getAbsolutePath();
            return new FileDownloadParam(SHORT_VIDEO_LIBS_URL, dir, "libs.zip", null);
        }
        // Any type other than TYPE_SHORT_VIDEO_LIBS is a caller error.
        throw new IllegalArgumentException("unknown download type " + type);
    }
}
