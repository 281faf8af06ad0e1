package com.alibaba.mobileim.lib.model.provider;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;

/**
 * A cursor of the account database, with the URI it was read from.
 */
public class IMCursor extends CursorWrapper {

    private final Uri mUri;

    public IMCursor(Cursor cursor, Uri uri) {
        super(cursor);
        mUri = uri;
    }

    public Uri getUri() {
        return mUri;
    }
}
