package com.alibaba.mobileim.lib.model.message;

import android.database.Cursor;

import com.alibaba.mobileim.gingko.model.message.SystemMessage;

public class YWSystemMessage extends SystemMessage {

    public YWSystemMessage() {
        super();
    }

    public YWSystemMessage(Cursor cursor) {
        super(cursor);
    }
}
