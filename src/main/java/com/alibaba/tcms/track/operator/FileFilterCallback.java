package com.alibaba.tcms.track.operator;

import java.io.File;

/**
 * Decides whether a file is wanted.
 */
public interface FileFilterCallback {

    boolean callback(File file);
}
