/*
 * Settings screen with one switch that mirrors the account's isReceiveMsgWhenPCWWOnline flag. The
 * switch is loaded in onCreate and reloaded in every onResume, because the flag is held by the
 * account rather than by this activity. A tap logs a UT click event. If the network is up, it
 * flips the switch at once and asks the account to store the opposite value, and the callbacks
 * post back to the main thread to resync the switch with the account. The title bar is restyled so
 * that the back view shows a close label and finishes the activity.
 */
package com.alibaba.mobileim.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.utility.DensityUtil;
import com.alibaba.mobileim.utility.IMUtil;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.wxlib.util.SysUtil;
import com.alibaba.wxlib.util.ut.UTWrapper;
import com.taobao.qui.component.menuitem.CoMenuSwitchView;

public class PCOnlineMsgRecSettingActivity extends BaseActivity implements View.OnClickListener {

	private CoMenuSwitchView closeOpenNotifySwitch;
	private boolean isNotifyWhenPCOnline;
	private TextView titleView;
    private TextView backView;
	private IWangXinAccount wangXinAccount;
	/**
	 * True between onResume and onPause; onError restores the switch only while this is true.
	 */
	private boolean visible;
    /**
     * Starts this screen with the given extras attached; nothing in this class reads them.
     */
    public static void startActivity(Context context, Bundle extras) {
        Intent intent = new Intent(context, PCOnlineMsgRecSettingActivity.class);
        intent.putExtras(extras);
        context.startActivity(intent);
    }
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, PCOnlineMsgRecSettingActivity.class);
        context.startActivity(intent);
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pc_online_setting);
		wangXinAccount = WangXinApi.getInstance().getAccount();
		closeOpenNotifySwitch = (CoMenuSwitchView) findViewById(R.id.close_notify_view);
		closeOpenNotifySwitch.setOnClickListener(this);
		initView();
	}

	private void initView() {
		if (wangXinAccount != null) {
			isNotifyWhenPCOnline = wangXinAccount.isReceiveMsgWhenPCWWOnline();
			closeOpenNotifySwitch.setChecked(isNotifyWhenPCOnline);
		}
		titleView = (TextView) this.findViewById(R.id.title_text);
        backView = (TextView)this.findViewById(R.id.title_back);

        titleView.setText(R.string.setting);
        titleView.setTextSize(16);
        titleView.setTextColor(getResources().getColor(R.color.n2_4));
        // Removes the back arrow drawable so the view shows only the aliwx_close text. Its padding
        // and minimum width are given in dp and converted to pixels with DensityUtil.
        backView.setCompoundDrawables(null,null,null,null);
        backView.setText(R.string.aliwx_close);
        backView.setTextSize(14);
        backView.setTextColor(getResources().getColor(R.color.aliwx_color_setting_title));
        backView.setPadding(DensityUtil.dip2px(this, 12), DensityUtil.dip2px(this, 5), DensityUtil.dip2px(this, 12), DensityUtil.dip2px(this, 5));
        backView.setMinWidth(DensityUtil.dip2px(this, 30));
        backView.setOnClickListener(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		visible = true;
		// Reloading here makes a change made elsewhere while the screen was paused show up on
		// return.
		if (wangXinAccount != null) {
			isNotifyWhenPCOnline = wangXinAccount.isReceiveMsgWhenPCWWOnline();
			closeOpenNotifySwitch.setChecked(isNotifyWhenPCOnline);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		visible = false;
	}
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.close_notify_view) {
			if (wangXinAccount != null) {
				// The value is re-read from the account rather than taken from the switch, so the
				// request always asks for the opposite of the stored value.
				isNotifyWhenPCOnline = wangXinAccount.isReceiveMsgWhenPCWWOnline();
				commitTbsEvent(isNotifyWhenPCOnline);
				// When offline, only a toast is shown and the switch is not flipped, although the
				// click event has already been logged.
				if (!SysUtil.isNetworkAvailable()) {
					NotificationUtils.showToast(R.string.net_null, this);
				} else {
					// The switch flips before the server answers. onSuccess sets it to the
					// account's new value, as a resume meanwhile may have reset it, and
					// onError sets it back to the account's value.
					closeOpenNotifySwitch.setChecked(!isNotifyWhenPCOnline);
					wangXinAccount.setReceiveMsgWhenPCWWOnline(!isNotifyWhenPCOnline, new IWxCallback() {

						@Override
						public void onSuccess(Object... result) {
							new Handler(Looper.getMainLooper()).post(new Runnable() {

								@Override
								public void run() {
									closeOpenNotifySwitch.setChecked(wangXinAccount.isReceiveMsgWhenPCWWOnline());
								}
							});
						}

						@Override
						public void onError(int errorCode, String message) {
							// Restore the switch to the account's actual setting
							if (visible) {
								// Read on the callback's thread before posting, so the restored
								// value is the one seen when the error arrived.
								isNotifyWhenPCOnline = wangXinAccount.isReceiveMsgWhenPCWWOnline();
								new Handler(Looper.getMainLooper()).post(new Runnable() {

									@Override
									public void run() {
										closeOpenNotifySwitch.setChecked(isNotifyWhenPCOnline);
									}
								});
							}
						}

						@Override
						public void onProgress(int progress) {
						}
					});
				}
			}
		}else if(viewId == R.id.title_back){
			finish();
		}

	}

	/**
	 * 提交tbs事件
	 */
	private void commitTbsEvent(boolean isOpen) {
		// isOpen is the value before the toggle, so an enabled setting logs PconlineClose and a
		// disabled one logs PconlineOpen.
		if (isOpen) {
			UTWrapper.controlClick(IMUtil.getActivityPageName(this), "PconlineClose");
		} else {
			UTWrapper.controlClick(IMUtil.getActivityPageName(this), "PconlineOpen");
		}
	}
    @Override
    public void finish() {
        super.finish();
    }
}
