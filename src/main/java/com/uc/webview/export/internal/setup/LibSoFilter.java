/*
 * Accepts ".so" files whose names start with "lib", in a directory whose path starts with "lib",
 * except names starting with "libkernel".
 */
package com.uc.webview.export.internal.setup;

import java.io.File;
import java.io.FilenameFilter;

final class LibSoFilter implements FilenameFilter {

    public final boolean accept(File dir, String name) {
        boolean accepted;

        decide: {
            // A null dir or name is rejected; for example, dir "lib/arm" with name "libfoo.so" is
            // accepted, but "libkernel_uc.so" is not.
            if (dir != null && name != null && dir.getPath().startsWith("lib") && name.startsWith("lib") && name.endsWith(".so")) {
                reject: {
                    if (name.startsWith("libkernel")) {
                        break reject;
                    }

                    accepted = true;
                    break decide;
                }
            }

            accepted = false;
        }

        return accepted;
    }
}
