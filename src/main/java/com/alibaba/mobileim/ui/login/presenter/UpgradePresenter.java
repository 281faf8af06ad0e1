package com.alibaba.mobileim.ui.login.presenter;

import android.content.Context;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.model.provider.WXContentProvider;
import com.alibaba.mobileim.ui.login.view.IUpgradeDBView;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;

import java.util.List;

/**
 * Brings the databases of the given accounts up to the current schema, one after the other, off
 * the main thread, and tells the view how far it has come.
 */
public class UpgradePresenter {
	private static final String TAG = "UpgradePresenter";
	private final Context context;
	private final IUpgradeDBView view;

	public UpgradePresenter(Context context, IUpgradeDBView view) {
		this.context = context;
		this.view = view;
	}

	public void upgrade(final List<String> ids) {
		WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
			@Override
			public void run() {
				int count = ids == null ? 0 : ids.size();
				view.setProgressMax(count);
				for (int i = 0; i < count; i++) {
					view.updateUpgradehint(context.getString(R.string.upgrade_database_progress, i + 1, count));
					try {
						// opening the database runs the schema upgrade of its helper
						WXContentProvider.getSqliteOpenHelper(ids.get(i)).getWritableDatabase();
					} catch (Exception e) {
						WxLog.w(TAG, "upgrade " + ids.get(i), e);
					}
					view.updateProgress(i + 1);
				}
				view.finishUpgrade();
			}
		});
	}
}
