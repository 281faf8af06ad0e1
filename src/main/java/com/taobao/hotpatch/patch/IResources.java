/*
 * Supplies a map from original resource ids to replacement ids.
 */
package com.taobao.hotpatch.patch;

import android.util.SparseArray;

public interface IResources {
    SparseArray<Integer> getReplaceArray();
}
