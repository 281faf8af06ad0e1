// Stand-in for the hot-patch engine, which rewrites the running app's methods from a patch file
// through a native hooking library that is not here: it applies no patch and answers each load
// with the reason.
package com.taobao.hotpatch.patch;

import android.content.Context;

import java.io.File;
import java.util.HashMap;

public class PatchMain {

    public static PatchResult load(Context context, String patchFilePath, HashMap<String, Object> contentMap) {
        if (patchFilePath == null || !new File(patchFilePath).isFile()) {
            return new PatchResult(false, PatchResult.LOAD_NOT_SUPPORTED, "patch file not found: " + patchFilePath, null);
        }
        return new PatchResult(false, PatchResult.LOAD_NOT_SUPPORTED, "hot patching is not available: " + patchFilePath, null);
    }
}
