/*
 * Lets the user pick, among three radio options, how messages from one plugin are received, and
 * saves the choice on the server. onCreate reads the current type and the plugin id from the
 * intent and finishes when the id is 0. A change of the checked option goes to modifyMsgRecType,
 * which runs the request on a thread pool. On success the cached plugin item and its database row
 * are updated, the option is confirmed and the screen closes; on error the previous option is
 * re-checked. The current type goes back to the caller as the activity result code.
 */
package com.alibaba.mobileim.ui.plugin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.IdRes;
import android.view.View;
import android.widget.RadioGroup;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.gingko.model.plugin.PluginItem;
import com.alibaba.mobileim.gingko.model.provider.WXPluginsConstract;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeMsgRecType;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.mobileim.utility.YWIMPersonalSettings;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.taobao.qui.component.menuitem.CoMenuRadioGroup;
import com.taobao.qui.component.titlebar.CoTitleBar;

/**
 * 物流详情消息接收方式
 *
 */
public class LogisticsMsgRecTypeActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

	/**
	 * Read with default 1 when absent; a plugin id of 0 counts as missing.
	 */
	public static final String MSG_REC_TYPE = "msg_rec_type";
	public static final String PLUGIN_ID = "plugin_id";
	private CoMenuRadioGroup msgRecRadioGroup;
	/**
	 * Current type, also returned as the result code by setResult.
	 */
	private int mRecMsgType;
	private CoTitleBar coTitleBar;
	private View end_line;
	private long pluginId;

	/**
	 * Server callbacks may arrive off the main thread, so all radio and dialog updates are posted
	 * through this main-looper handler.
	 */
	private Handler mUIHandler = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_tribe_msg_rec_type);
		Intent intent = getIntent();
		mRecMsgType = intent.getIntExtra(MSG_REC_TYPE, 1);
		pluginId = intent.getLongExtra(PLUGIN_ID, 0);
		// finish() does not end onCreate, so initView still runs for a missing id.
		if (pluginId == 0) {
			finish();
		}
		initView();
	}

	private void initView() {
		coTitleBar = (CoTitleBar) findViewById(R.id.cotitle);
		coTitleBar.setBackActionListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(mRecMsgType);
				finish();
			}
		});
		coTitleBar.setTitle(getResources().getString(R.string.tribe_message_status));
		msgRecRadioGroup = (CoMenuRadioGroup) findViewById(R.id.msg_rec_set_radio_group);
		msgRecRadioGroup.setOnCheckedChangeListener(this);
		initMsgRecTypeView(mRecMsgType);
	}

	/**
	 * Only the three known option ids trigger a change; any other id is ignored.
	 */
	@Override
	public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkId) {
		if (checkId == R.id.receive_and_remind) {
			modifyMsgRecType(YWTribeMsgRecType.RECEIVE_AND_REMIND.type);
		} else if (checkId == R.id.only_receive) {
			modifyMsgRecType(YWTribeMsgRecType.ONLY_RECEIVE.type);
		} else if (checkId == R.id.not_receive) {
			modifyMsgRecType(YWTribeMsgRecType.NOT_RECEIVE.type);
		}
	}

	private void modifyMsgRecType(final int type) {
		// Re-selecting the current type does nothing. This also stops the check() call in
		// initMsgRecTypeView, which fires this listener, from sending a request again.
		if (mRecMsgType != type) {
			// Offline, the old option is re-checked, undoing the user's tap.
			if (WangXinApi.getInstance().getNetWorkState().isNetWorkNull()) {
				NotificationUtils.showToast(R.string.net_null, LogisticsMsgRecTypeActivity.this);
				initMsgRecTypeView(mRecMsgType);
			} else {
				baseShowProgressDialog();
				modifyMsgRecType(type, new IWxCallback() {

					@Override
					public void onSuccess(Object... arg0) {
						//更新全局缓存数据和数据库值
						PluginItem plugin = (PluginItem) WangXinApi.getInstance().getAccount()
								.getPluginItemManager().getPluginItem(pluginId);
						// The cache and database are updated only if the plugin item exists; the
						// screen updates and closes either way.
						if(plugin != null) {
							plugin.setPluginRecvType(type);
							DataBaseUtils.replaceValue(LogisticsMsgRecTypeActivity.this, WXPluginsConstract.Plugins.CONTENT_URI,
									WangXinApi.getInstance().getAccount().getAccount(),
									plugin.getContentValues());
						}
						mUIHandler.post(new Runnable() {
							@Override
							public void run() {
								initMsgRecTypeView(type);
								baseDismissProgressDialog();
								// onBackPressed returns the new type as the result code and
								// finishes.
								onBackPressed();
							}
						});
					}

					@Override
					public void onProgress(int arg0) {
					}

					@Override
					public void onError(int arg0, String arg1) {
						mUIHandler.post(new Runnable() {
							@Override
							public void run() {
								baseDismissProgressDialog();
								NotificationUtils.showToast("修改失败", LogisticsMsgRecTypeActivity.this);
								initMsgRecTypeView(mRecMsgType);
							}
						});
					}
				});
			}
		}
	}

	private void modifyMsgRecType(final int type, final IWxCallback iWxCallback) {
		WXThreadPoolMgr.getInstance().execute(new Runnable() {
			@Override
			public void run() {

				// Type 1 sends true and any other value sends false, so more than one option can
				// map to the same server setting.
				if (type == 1) {
					YWIMPersonalSettings.getInstance(WangXinApi.getInstance().getAccount().getLid())
							.configPluginPushSettings(WangXinApi.getInstance().getIMKit().getIMCore().getWxAccount(),
									pluginId, true, 30, iWxCallback);
				} else {
					YWIMPersonalSettings.getInstance(WangXinApi.getInstance().getAccount().getLid())
							.configPluginPushSettings(WangXinApi.getInstance().getIMKit().getIMCore().getWxAccount(),
									pluginId, false, 30, iWxCallback);
				}
			}
		});
	}

	/**
	 * mRecMsgType is set right away, before the post, so the onCheckedChanged fired by check()
	 * sees an equal type and sends nothing. Posting makes this callable from any thread, and any
	 * value other than the two named types checks not_receive.
	 */
	private void initMsgRecTypeView(final int flag) {
		mRecMsgType = flag;
		mUIHandler.post(new Runnable() {
			@Override
			public void run() {
				if (flag == YWTribeMsgRecType.RECEIVE_AND_REMIND.type) {
					msgRecRadioGroup.check(R.id.receive_and_remind);
				} else if (flag == YWTribeMsgRecType.ONLY_RECEIVE.type) {
					msgRecRadioGroup.check(R.id.only_receive);
				} else {
					msgRecRadioGroup.check(R.id.not_receive);
				}
				mRecMsgType = flag;
			}
		});
	}

	/**
	 * Back always returns the current type as the result code.
	 */
	@Override
	public void onBackPressed() {
		setResult(mRecMsgType);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the progress dialog so it is not left behind when the screen closes
		// mid-request.
		baseDismissProgressDialog();
	}

}
