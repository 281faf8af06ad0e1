package com.alibaba.mobileim.gingko.model.datamodel;

import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * The cursor that DataBaseUtils hands out for a content resolver query.
 */
public class WxCursor extends CursorWrapper {

	public WxCursor(Cursor cursor) {
		super(cursor);
	}
}
