package com.uc.webview.export.internal.setup;

import java.io.File;
import java.util.Comparator;

// Orders modules by the modification time of their core implementation file, newest first.
final class ModifiedTimeComparator implements Comparator {

    public final int compare(Object lhs, Object rhs) {
        lhs = (CoreModuleInfo)lhs;
        rhs = (CoreModuleInfo)rhs;
        // rhs minus lhs sorts newer files first. A missing file has lastModified 0, so it sorts
        // last.
        return Long.valueOf(new File(((CoreModuleInfo)rhs).coreImplModule.first).lastModified() - (new File(((CoreModuleInfo)lhs).coreImplModule.first).lastModified())).intValue();
    }
}
