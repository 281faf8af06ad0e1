/*
 * Models that expose one row as ContentValues, which DataBaseUtils writes through the resolver.
 */
package com.alibaba.mobileim.gingko.model.datamodel;

import android.content.ContentValues;

public interface IDBModel {

	public ContentValues getContentValues();
}
