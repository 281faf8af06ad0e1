/*
 * Shows an alert dialog with one button or a confirm dialog with two, built from JSON params. It
 * answers with the label of the button pressed. execute builds and shows the dialog, and the
 * button listeners later report through answer.
 */
package com.alibaba.mobileim.xblink.jsbridge.api;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.alibaba.mobileim.xblink.jsbridge.WVApiPlugin;
import com.alibaba.mobileim.xblink.jsbridge.WVCallBackContext;
import com.alibaba.mobileim.xblink.jsbridge.WVResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Alert and confirm dialogs for pages: {"title", "message", "okbutton", "canclebutton"}; the
 * answer names the button pressed.
 */
public class WVUIDialog extends WVApiPlugin {

    @Override
    public boolean execute(String action, String params, final WVCallBackContext callback) {
        final boolean confirm = "confirm".equals(action);
        if (!confirm && !"alert".equals(action)) {
            return false;
        }
        JSONObject json;
        try {
            json = new JSONObject(params);
        } catch (JSONException e) {
            callback.error();
            return true;
        }
        // Missing labels fall back to built-in defaults; the cancel label is read from the key
        // "canclebutton" exactly.
        final String ok = json.optString("okbutton", "确定");
        final String cancel = json.optString("canclebutton", "取消");
        // Not cancelable, so back and outside taps do not close it; only a button press answers
        // the page.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setTitle(json.optString("title", null))
                .setMessage(json.optString("message"))
                .setCancelable(false)
                .setPositiveButton(ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        answer(callback, ok);
                    }
                });
        // Only confirm gets the second button; an alert can answer only with the ok label.
        if (confirm) {
            builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    answer(callback, cancel);
                }
            });
        }
        builder.show();
        return true;
    }

    /**
     * Both buttons answer success, and the page tells them apart only by the "type" label, so two
     * equal labels look the same.
     */
    private static void answer(WVCallBackContext callback, String button) {
        WVResult result = new WVResult();
        result.setSuccess();
        result.addData("type", button);
        callback.success(result);
    }
}
