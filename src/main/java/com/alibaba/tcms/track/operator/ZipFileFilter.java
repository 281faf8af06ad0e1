package com.alibaba.tcms.track.operator;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the files no bigger than maxSize that the callback wants too.
 */
public class ZipFileFilter implements FileFilter {

    private final long maxSize;
    private final FileFilterCallback callback;

    public ZipFileFilter(long maxSize, FileFilterCallback callback) {
        this.maxSize = maxSize;
        this.callback = callback;
    }

    @Override
    public boolean accept(File file) {
        return file.isFile() && file.length() <= maxSize && (callback == null || callback.callback(file));
    }
}
