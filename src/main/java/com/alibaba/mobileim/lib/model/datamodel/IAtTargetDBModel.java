package com.alibaba.mobileim.lib.model.datamodel;

import android.content.ContentValues;

/**
 * A read receipt for an at-message: the row of the at-user list that marks the target as read.
 */
public interface IAtTargetDBModel {
    ContentValues getAtMsgTargetAckValues();
}
