/*
 * Puts password text on the clipboard and can then open a target app. doShare checks its input,
 * copies through copy2App, launches the package looked up for the target if there is one, and then
 * reports completion to the optional listener.
 */
package com.taobao.taopassword.listener;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.taobao.taopassword.helper.AppHelper;
import com.taobao.taopassword.type.TPTargetType;

public class TPShareHelper {

    /**
     * A missing target or empty text returns with no callback; otherwise onShareFinish(true)
     * follows the copy and the optional launch.
     */
    public void doShare(Context context, TPTargetType appId, String passwordContent, TPShareActionListener actionListener) {
        if (appId == null || TextUtils.isEmpty(passwordContent)) {
            return;
        }
        String packageName = AppHelper.getPageName(appId);

        copy2App(context, passwordContent, actionListener);

        if (!TextUtils.isEmpty(packageName)) {
            AppHelper.openApp(context, packageName);
        }

        if (actionListener != null) {
            actionListener.onShareFinish(true);
        }
    }

    /**
     * Empty text reports onFailed and copies nothing; after a copy, the listener gets the copied
     * text through onDidCopyed.
     */
    public void copy2App(Context context, String passwordContent, TPShareActionListener actionListener) {
        if (TextUtils.isEmpty(passwordContent)) {
            if (actionListener != null) {
                actionListener.onFailed("remote service return data is null!");
            }
            return;
        }
        String label = "com.ut.share.copy.data";
        // API level 11 and up use a labeled ClipData; older levels use the text ClipboardManager,
        // which takes no label.
        if (Build.VERSION.SDK_INT >= 11) {
            ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setPrimaryClip(ClipData.newPlainText(label, passwordContent));
        } else {
            android.text.ClipboardManager cmb = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText(passwordContent);
        }
        if (actionListener != null) {
            actionListener.onDidCopyed(passwordContent);
        }
    }
}
