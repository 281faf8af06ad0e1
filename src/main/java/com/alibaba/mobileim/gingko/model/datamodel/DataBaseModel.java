package com.alibaba.mobileim.gingko.model.datamodel;

/**
 * Base of the models stored as one database row; _dbId keeps the row's _id.
 */
public abstract class DataBaseModel {

	protected int _dbId;
}
