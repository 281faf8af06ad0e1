package com.alibaba.mobileim.xblink.cache;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * The stream is holds the data of file(maybe a JS, HTML, image), we should
 * release the resource once we read the whole data.
 */
public class CacheFileInputStream extends FileInputStream {

    private String name;

    public CacheFileInputStream(File file) throws FileNotFoundException {
        super(file);
        name = file.getName();
    }

    /**
     * With this constructor, name is never set.
     */
    public CacheFileInputStream(FileDescriptor fdObj) {
        super(fdObj);
    }

    /**
     * Swallows the IOException from closing, so callers need no try block; name is cleared
     * afterwards.
     */
    @Override
    public void close() {
        try {
            super.close();
        } catch (IOException e) {
        }
        name = null;
    }

}
