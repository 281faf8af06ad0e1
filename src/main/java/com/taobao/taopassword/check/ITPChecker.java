/*
 * Contract for checkers that inspect text and return a TPStatus.
 */
package com.taobao.taopassword.check;

import android.content.Context;

import com.taobao.taopassword.data.TPStatus;

public interface ITPChecker {
    TPStatus check(Context context, String content, boolean isExamination);
}
