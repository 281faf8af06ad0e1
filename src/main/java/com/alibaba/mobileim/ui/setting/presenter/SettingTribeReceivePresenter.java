package com.alibaba.mobileim.ui.setting.presenter;

import android.app.Activity;
import android.widget.BaseAdapter;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.contact.ITribe;
import com.alibaba.mobileim.gingko.presenter.contact.ITribeManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The tribes of the account for the screen of their message receive types; the list is filled
 * from the local tribes, then again when the tribes have been synchronised.
 */
public class SettingTribeReceivePresenter {

	private final Activity mActivity;
	private final List<ITribe> mList = new ArrayList<ITribe>();
	private BaseAdapter mAdapter;

	public SettingTribeReceivePresenter(Activity activity) {
		mActivity = activity;
	}

	private ITribeManager getTribeManager() {
		IWangXinAccount account = WangXinApi.getInstance().getAccount();
		return account == null ? null : account.getTribeManager();
	}

	/**
	 * Fills the list from the local tribes and starts synchronising them.
	 */
	public void loadInfo() {
		refresh();
		ITribeManager manager = getTribeManager();
		if (manager == null) {
			return;
		}
		manager.syncTribes(new IWxCallback() {
			@Override
			public void onSuccess(Object... result) {
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refresh();
						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
						}
					}
				});
			}

			@Override
			public void onError(int code, String info) {
			}

			@Override
			public void onProgress(int progress) {
			}
		});
	}

	private void refresh() {
		mList.clear();
		ITribeManager manager = getTribeManager();
		if (manager != null && manager.getTribes() != null) {
			mList.addAll(manager.getTribes());
		}
	}

	/**
	 * The list shown; it stays the same object, filled anew.
	 */
	public List<ITribe> getList() {
		return mList;
	}

	public void setAdapter(BaseAdapter adapter) {
		mAdapter = adapter;
	}

	/**
	 * Reads the local tribes again.
	 */
	public void onHeadViewClick() {
		refresh();
	}
}
