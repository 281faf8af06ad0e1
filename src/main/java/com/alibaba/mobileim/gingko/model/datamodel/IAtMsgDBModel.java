/*
 * Models that supply a second ContentValues set besides getContentValues.
 */
package com.alibaba.mobileim.gingko.model.datamodel;

import android.content.ContentValues;

public interface IAtMsgDBModel extends IDBModel {

	public ContentValues getAtMsgContentValues();
}
