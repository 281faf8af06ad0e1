package com.alibaba.mobileim.channel.wantu;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The videos being uploaded to the media cloud, by local path.
 */
public class WantuManager {

    private static final WantuManager sInstance = new WantuManager();
    private final Set<String> mUploading = Collections.synchronizedSet(new HashSet<String>());

    public static WantuManager getInstance() {
        return sInstance;
    }

    public boolean isUploading(String path) {
        return path != null && mUploading.contains(path);
    }
}
