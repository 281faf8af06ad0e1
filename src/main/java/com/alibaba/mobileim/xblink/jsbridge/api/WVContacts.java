/*
 * Serves the page action "choose": it opens the phone-number picker and answers once the picker
 * returns through onActivityResult. The pending callback is kept in mContext's plugin instance
 * between the two calls.
 */
package com.alibaba.mobileim.xblink.jsbridge.api;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.alibaba.mobileim.xblink.jsbridge.WVApiPlugin;
import com.alibaba.mobileim.xblink.jsbridge.WVCallBackContext;
import com.alibaba.mobileim.xblink.jsbridge.WVResult;

/**
 * Lets a page have the user pick a phone number from the address book.
 */
public class WVContacts extends WVApiPlugin {

    /**
     * onActivityResult ignores any result whose request code is not this one.
     */
    private static final int REQUEST_PICK = 4020;
    private WVCallBackContext mCallback;

    @Override
    public boolean execute(String action, String params, WVCallBackContext callback) {
        if (!"choose".equals(action)) {
            return false;
        }
        // startActivityForResult needs an Activity, so any other context fails the call at once.
        if (!(mContext instanceof Activity)) {
            callback.error();
            return true;
        }
        // Only one pending call is kept; a second choose before the result replaces it.
        mCallback = callback;
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        ((Activity) mContext).startActivityForResult(intent, REQUEST_PICK);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK || mCallback == null) {
            return;
        }
        // The field is cleared before answering, so a repeated result with the same code is
        // ignored.
        WVCallBackContext callback = mCallback;
        mCallback = null;
        Uri uri = data == null ? null : data.getData();
        // A cancelled pick or a missing URI answers with ret "HY_CLOSED".
        if (resultCode != Activity.RESULT_OK || uri == null) {
            WVResult result = new WVResult();
            result.setResult("HY_CLOSED");
            callback.error(result);
            return;
        }
        Cursor cursor = mContext.getContentResolver().query(uri, new String[]{
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, null);
        WVResult result = new WVResult();
        if (cursor != null) {
            try {
                // When no row is found, ret stays "HY_FAILED", yet the result is still sent
                // through success.
                if (cursor.moveToFirst()) {
                    result.setSuccess();
                    result.addData("name", cursor.getString(0));
                    result.addData("phone", cursor.getString(1));
                }
            } finally {
                cursor.close();
            }
        }
        callback.success(result);
    }
}
