/*
 * Accepts any file name that starts with "libkernel" and ends with "_uc.so"; the directory is not
 * checked.
 */
package com.uc.webview.export.internal.setup;

import java.io.File;
import java.io.FilenameFilter;

final class KernelSoFilter implements FilenameFilter {

    public final boolean accept(File dir, String name) {
        return name.startsWith("libkernel") && name.endsWith("_uc.so");
    }
}
