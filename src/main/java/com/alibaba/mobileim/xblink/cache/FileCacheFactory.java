/*
 * Keeps one shared factory whose createFileCache builds a new FileCache over the folder
 * baseDir/subDir, passing on the capacity and the sdcard flag.
 */
package com.alibaba.mobileim.xblink.cache;

import java.io.File;

public class FileCacheFactory {

    private static final FileCacheFactory sInstance = new FileCacheFactory();

    public static FileCacheFactory getInstance() {
        return sInstance;
    }

    /**
     * A cache in baseDir/subDir holding at most capacity files.
     */
    public FileCache createFileCache(String baseDir, String subDir, int capacity, boolean sdcard) {
        return new FileCache(new File(baseDir, subDir), capacity, sdcard);
    }
}
