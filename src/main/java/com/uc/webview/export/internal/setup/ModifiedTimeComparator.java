package com.uc.webview.export.internal.setup;

import java.io.File;
import java.util.Comparator;

// Orders modules by the modification time of their core implementation file, newest first.
final class ModifiedTimeComparator implements Comparator {

    public final int compare(Object lhs, Object rhs) {
        lhs = (CoreModuleInfo)lhs;
        rhs = (CoreModuleInfo)rhs;
        // Comparing rhs against lhs sorts newer files first. A missing file has lastModified 0, so it sorts
        // last.
        long rhsTime = new File(((CoreModuleInfo)rhs).coreImplModule.first).lastModified();
        long lhsTime = new File(((CoreModuleInfo)lhs).coreImplModule.first).lastModified();
        return rhsTime < lhsTime ? -1 : (rhsTime == lhsTime ? 0 : 1);
    }
}
