/*
 * Models that supply another ContentValues set besides getContentValues.
 */
package com.alibaba.mobileim.gingko.model.datamodel;

import android.content.ContentValues;

public interface IAtUserDBModel extends IDBModel {

	public ContentValues getAtUserContentValues();
}
