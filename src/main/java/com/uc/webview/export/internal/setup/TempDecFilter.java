/*
 * Accepts any file whose name starts with "uc_temp_dec_", whatever the directory.
 */
package com.uc.webview.export.internal.setup;

import java.io.File;
import java.io.FilenameFilter;

final class TempDecFilter implements FilenameFilter {

    public final boolean accept(File dir, String name) {
        return name.startsWith("uc_temp_dec_");
    }
}
