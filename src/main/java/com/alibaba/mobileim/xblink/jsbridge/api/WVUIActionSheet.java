/*
 * Shows a list dialog of the page's button labels for the "show" action and answers once the user
 * picks one or dismisses the dialog. execute only builds the dialog and returns true. The answer
 * arrives later through the click or cancel listener, which is why callback and buttons are final.
 */
package com.alibaba.mobileim.xblink.jsbridge.api;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.alibaba.mobileim.xblink.jsbridge.WVApiPlugin;
import com.alibaba.mobileim.xblink.jsbridge.WVCallBackContext;
import com.alibaba.mobileim.xblink.jsbridge.WVResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A list of choices for pages: {"title", "buttons": [...]}; the answer names the choice.
 */
public class WVUIActionSheet extends WVApiPlugin {

    @Override
    public boolean execute(String action, String params, final WVCallBackContext callback) {
        if (!"show".equals(action)) {
            return false;
        }
        final String[] buttons;
        String title;
        try {
            JSONObject json = new JSONObject(params);
            // The title is optional, but a missing or non-array "buttons" fails the call before
            // any dialog appears.
            title = json.optString("title", null);
            JSONArray array = json.getJSONArray("buttons");
            buttons = new String[array.length()];
            for (int i = 0; i < buttons.length; i++) {
                buttons[i] = array.getString(i);
            }
        } catch (JSONException e) {
            callback.error();
            return true;
        }
        new AlertDialog.Builder(mContext).setTitle(title).setItems(buttons, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                WVResult result = new WVResult();
                result.setSuccess();
                // which is the tapped row, so buttons[which] is its label; tapping the second of
                // ["Copy","Share"] sends type "Share" and index "1".
                result.addData("type", buttons[which]);
                result.addData("index", String.valueOf(which));
                callback.success(result);
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                WVResult result = new WVResult();
                // Back or an outside tap cancels the dialog, and the page gets an error with
                // result HY_CLOSED instead of a choice.
                result.setResult("HY_CLOSED");
                callback.error(result);
            }
        }).show();
        return true;
    }
}
