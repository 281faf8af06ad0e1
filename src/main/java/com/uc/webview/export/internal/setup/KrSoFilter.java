/*
 * Accepts names that start with "lib" and end with "_kr_uc.so", such as "libx_kr_uc.so"; the
 * directory is not checked.
 */
package com.uc.webview.export.internal.setup;

import java.io.File;
import java.io.FilenameFilter;

final class KrSoFilter implements FilenameFilter {

    public final boolean accept(File dir, String name) {
        return name.startsWith("lib") && name.endsWith("_kr_uc.so");
    }
}
