package com.alibaba.mobileim.gingko.model.ywsqlite;

/**
 * Holds the creator that the provider opens account databases with; the application may set an
 * encrypting one.
 */
public class YWSQLiteDatabaseCreatorFactory {

	private static final YWSQLiteDatabaseCreatorFactory sInstance = new YWSQLiteDatabaseCreatorFactory();

	private volatile IYWSQLiteDatabaseCreator mCreator;

	public static YWSQLiteDatabaseCreatorFactory getInstance() {
		return sInstance;
	}

	private YWSQLiteDatabaseCreatorFactory() {
	}

	public IYWSQLiteDatabaseCreator getYWSQLiteDatabaseCreator() {
		return mCreator;
	}

	public void setYWSQLiteDatabaseCreator(IYWSQLiteDatabaseCreator creator) {
		mCreator = creator;
	}
}
