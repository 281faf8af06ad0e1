package com.alibaba.tcms.database;

import android.net.Uri;

/**
 * The tables of the push service's provider.
 */
public class TcmsDataContract {

    public static final class XPushMsgData {
        public static final String TABLE = "xpush_msg_data";
        public static Uri CONTENT_URI = Uri.parse("content://" + TcmsProvider.getAuthority() + "/" + TABLE);
    }
}
