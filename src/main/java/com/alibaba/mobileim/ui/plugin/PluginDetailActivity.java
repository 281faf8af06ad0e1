/*
 * Shows a settings screen for the plugin whose id arrives in the intent, with its name,
 * description and logo, an install/uninstall button and a row that clears the plugin's messages.
 * onClick routes taps: installing starts at once, while uninstalling and clearing first pass
 * through a confirmation dialog. Install changes go to the account's plugin item manager with this
 * activity as the IInstallStateChangeResult callback. isPluginInstalled is set to the expected
 * state before each request, and success() or fail() then refresh the views or revert it.
 * launchProgress and cancelProgress share one lazily created progress dialog, and all of their UI
 * work is posted through the activity's handler.
 */
package com.alibaba.mobileim.ui.plugin;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.plugin.IWXPluginItem;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.plugin.IInstallStateChangeResult;
import com.alibaba.mobileim.gingko.presenter.plugin.IPluginItemManager;
import com.alibaba.mobileim.ui.common.AsyncLoadImageViewTask;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.utility.BitmapCache;
import com.taobao.qui.component.CoAlertDialog;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

public class PluginDetailActivity extends BaseActivity implements
		View.OnClickListener, IInstallStateChangeResult {

	/**
	 * Extra key for the plugin id; PluginEventHelper puts the id under this key for click type 8,
	 * and init reads it back as a long.
	 */
	public static final String EXTR_PLUGIN_ID = "KEY_PLUGIN_ID";

	private IWXPluginItem mPluginItem;

	private long pluginID;

	private Button installoruninstallButton;
	private View installoruninstallButtonDivider1;
	private View installoruninstallButtonDivider2;

	private View delPluginMsg;
	private View delPluginMsgDivider;

	/**
	 * Created along with the activity; every dialog and view update from the install callbacks is
	 * posted through it.
	 */
	private Handler handler = new Handler();

	private ProgressDialog progressDialog;

	/**
	 * Read inside the posted runnable rather than captured, so the text comes from the latest
	 * launchProgress call when the runnable runs.
	 */
	private int progressDialogTextResid;

	private Context context;

	private Boolean InstallStatusChanged = false;

	private String pluginTitle;

	private IPluginItemManager mPluginItemManager;

	private EgoAccount mWxContext;

	private Boolean isHotBuyReminderOpen = true;
	private final int REMINDEROPENED = 1;
	private final int REMINDERCLOSED = 0;

	/**
	 * Status as the item manager reports it: setViewStatus treats only 1 as installed, while
	 * onClick treats any non-zero value as installed.
	 */
	private int isPluginInstalled;
    IWangXinAccount mAccount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Page tracking is set up only in non-debug builds.
		if (!IMChannel.DEBUG) {
			setNeedTBS(true);
			createPage("WangXin_ManagementPlug");
		}
		setContentView(R.layout.plugin_detail);
		context = this;
		mAccount = WangXinApi.getInstance().getAccount();
		// Without an account there is no plugin manager or context, so the screen closes before
		// init runs.
		if(mAccount == null){
			finish();
		}else{
		    mWxContext = mAccount.getWXContext();
		    init();
		}
	}

	private void init() {
		setBackListener();
		Intent intent = getIntent();
		// A missing extra yields -1, which is passed to the manager like any id; a null item
		// closes the screen below.
		pluginID = intent.getLongExtra(EXTR_PLUGIN_ID, -1);
		mPluginItemManager = mAccount.getPluginItemManager();
		mPluginItem = mPluginItemManager.getWXPluginItem(pluginID);
		if(mPluginItem == null){
			// finish() does not stop this method, so the return keeps the view setup below from
			// using a null item.
			finish();
			return;
		}
		pluginTitle = mPluginItem.getPluginName();
		setTitle(R.string.plugin_setting);

		/** 是否安装的按钮 **/
		installoruninstallButton = (Button)findViewById(R.id.plugin_changestate);
		installoruninstallButtonDivider1 = findViewById(R.id.plugin_changestate_divider);
		installoruninstallButtonDivider2 = findViewById(R.id.plugin_changestate_divider2);
		installoruninstallButton.setOnClickListener(this);

		// The button is hidden only for plugins that cannot be uninstalled and are not in status
		// 0; a status-0 plugin keeps the button so it can still be installed.
		if (!mPluginItem.canPluginUninstall()&& mPluginItem.getPluginInstallStatus() != 0) {
			installoruninstallButton.setVisibility(View.GONE);
			installoruninstallButtonDivider1.setVisibility(View.GONE);
			installoruninstallButtonDivider2.setVisibility(View.GONE);

		}

		/** 插件介绍部分 **/
		TextView pluginTitle = (TextView) findViewById(R.id.plugin_name);
		pluginTitle.setText(this.pluginTitle);
		TextView pluginDetailInfo = (TextView) findViewById(R.id.plugin_detailinfo);
		pluginDetailInfo.setText(mPluginItem.getPluginDescription());
		ImageView imageView = (ImageView) findViewById(R.id.plugin_icon);

		BitmapCache bitmapCache = BitmapCache.getInstance(2);
		// The cache is keyed by the logo URL; a hit shows the bitmap and skips both the
		// placeholder and the network load.
		Bitmap bitmap = bitmapCache.get(mPluginItem.getPluginLogo());
		if(bitmap != null){
		    imageView.setImageBitmap(bitmap);
		}else{
	        // Placeholder while the logo loads: a type-1 plugin with a non-zero bundled resource
	        // id shows that drawable, and any other plugin shows the default photo.
	        if (mPluginItem.getPluginType() == 1
	                && mPluginItem.getPluginLogoId() != 0) {
	            imageView.setImageResource(mPluginItem.getPluginLogoId());
	        } else {
	            imageView.setImageResource(R.drawable.aliwx_default_photo);
	        }
	        // The logo URL is fetched in the background only when it is non-empty; the task gets
	        // the cache and the target image view.
	        if(!TextUtils.isEmpty(mPluginItem.getPluginLogo())){
	            //加载插件logo图片
	            AsyncLoadImageViewTask loadImageViewTask = new AsyncLoadImageViewTask(bitmapCache, imageView, null);
	            String url = mPluginItem.getPluginLogo();
                String[] str = new String[] { url };
                loadImageViewTask.execute(str);
	        }
		}

		/** 删除插件消息部分 **/
		delPluginMsg = findViewById(R.id.plugin_clearmsg);
		delPluginMsgDivider = findViewById(R.id.plugin_clearmsg_divider);

		delPluginMsg.setOnClickListener(this);

		/** 设置是否安装 **/
		isPluginInstalled = mPluginItem.getPluginInstallStatus();
		setViewStatus();

	}

	/**
	 * 设置页面显示初始化
	 */
	private void setViewStatus() {

		// Status 1 shows the clear-messages row and the uninstall label; any other value hides the
		// row and shows the install label.
		if (isPluginInstalled == 1) {
			delPluginMsgVisible();

			installoruninstallButton.setTextColor(this.getResources().getColor(
					R.color.plugin_uninstall));
			installoruninstallButton.setText(R.string.plugin_uninstall);
		} else {
			delPluginMsgGone();

			installoruninstallButton.setTextColor(this.getResources().getColor(
					R.color.plugin_install));
			installoruninstallButton.setText(R.string.plugin_install);
		}

		// These checks run after the branch above, so plugin type 1 or click type 16 hides the
		// clear-messages row even when the plugin is installed.
		if(mPluginItem.getPluginType() == 1){
			delPluginMsgGone();
		}
		if(mPluginItem.getPluginClickType() == 16){
			delPluginMsgGone();
		}
	}

	private void delPluginMsgVisible() {
		delPluginMsg.setVisibility(View.VISIBLE);
		delPluginMsgDivider.setVisibility(View.VISIBLE);
	}

	private void delPluginMsgGone() {
		delPluginMsg.setVisibility(View.GONE);
		delPluginMsgDivider.setVisibility(View.GONE);
	}

	/**
	 * 显示确认框
	 *
	 */
	private void showConfirmDialog(final int type) {
		// Type 1 confirms uninstalling, 2 confirms clearing messages and 3 shows a reminder
		// message; any other type leaves the message empty.
		String message = "";
		switch (type) {
		case 1:// 关闭
		    // Plugin ids 1 and 2 log their own analytics event names before the dialog opens.
		    if(pluginID == 1){
                TBS.Adv.ctrlClicked("WangXin_ManagementPlug", CT.Button,"LogisticsStop");
            }
            if(pluginID == 2){
                TBS.Adv.ctrlClicked("WangXin_ManagementPlug", CT.Button,"SystemNotifyStop");
            }
			message = getResources().getString(R.string.plugin_uninstallconfirm);

			break;
		case 2:// 清空
		{
	        if(pluginID == 1){
                TBS.Adv.ctrlClicked("WangXin_ManagementPlug", CT.Button,"LogisticsClear");
            }
            if(pluginID == 2){
                TBS.Adv.ctrlClicked("WangXin_ManagementPlug", CT.Button,"SystemNotifyClear");
            }
			String format = getResources().getString(
					R.string.plugin_clearmsgconfirm);
			// The clear-messages text is a format string that gets the plugin title inserted.
			message = String.format(format, pluginTitle);
			break;
		}
		case 3:
			message = getResources().getString(
					R.string.plugin_closereminderconfirm);
			break;
		default:
			break;
		}

		// The dialog cannot be cancelled by back or an outside tap, so only the two buttons close
		// it; confirm runs the action that matches type.
		final CoAlertDialog makeSureDialog = new WxAlertDialog.Builder(this)
																	.setMessage(message)
																	.setCancelable(false)
																	.setPositiveButton(R.string.confirm,new DialogInterface.OnClickListener() {
																				@Override
																				public void onClick(DialogInterface dialog,
																						int which) {
																					if (type == 1) {
																						unInstallPlugin();
																					} else if (type == 2) {
																						deletePluginMsg();
																					} else if (type == 3) {
																					}
																				}
																			})
																	.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
																				@Override
																				public void onClick(DialogInterface dialog,
																						int which) {
																					dialog.dismiss();
																				}
																			})
																	.create();

		if (!makeSureDialog.isShowing()) {
			makeSureDialog.show();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		/** 是否安装 **/
		if (id == R.id.plugin_changestate) {
			// Any non-zero status leads to the uninstall confirmation, while installing runs
			// straight away without a dialog.
			if (isPluginInstalled != 0) {
				/** 确认是否删除插件抬头 */
				showConfirmDialog(1);
			} else {
				installPlugin();
			}
		}
		/** 清空消息 **/
		else if (id == R.id.plugin_clearmsg) {
			showConfirmDialog(2);
		}
	}

	/**
	 * 安装插件
	 */
	private void installPlugin() {
		TBS.Adv.ctrlClicked(CT.Button, pluginID+"开");
		// Set before the request so success() knows which way the change went; fail() flips it
		// back.
		isPluginInstalled = 1;
	    mPluginItemManager.changePluginInstallStatus(pluginID, true, this);
		// The progress dialog is posted, so it appears after this click has been handled.
		launchProgress(R.string.plugin_installing);
	}

	/**
	 * 删除插件
	 */
	private void unInstallPlugin() {
		TBS.Adv.ctrlClicked(CT.Button, pluginID+"关");
		if(pluginID == 5004){
			TBS.Adv.ctrlClicked("WangXin_ManagementPlug", CT.Button,"MoneyTreeStop");
		}
		if(pluginID == 5005){
			TBS.Adv.ctrlClicked("WangXin_ManagementPlug", CT.Button,"GreedCardStop");
		}
		isPluginInstalled = 0;
	    mPluginItemManager.changePluginInstallStatus(pluginID, false,this);
		launchProgress(R.string.plugin_uninstalling);
	}

	/**
	 * 清空
	 */
	private void deletePluginMsg() {
        IWangXinAccount account = WangXinApi.getInstance().getAccount();
        if(account != null){
            // Plugin messages live in the conversation whose id is "sysplugin" followed by the
            // plugin id, e.g. id 5004 gives "sysplugin5004".
            account.getConversationManager().removeConversation("sysplugin" + pluginID);
        }
	}

	/**
	 * 关闭进度
	 */
	public void cancelProgress() {
	    // Posted so it can be called from any thread; the dialog object is kept for reuse, and
	    // errors while cancelling are swallowed.
	    handler.post(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null) {
					try {
						progressDialog.cancel();
					} catch (Exception ex) {
					}
				}
			}

		});

	}

	/**
	 * 打开进度
	 */
	private void launchProgress(int resid) {
		this.progressDialogTextResid = resid;
		handler.post(new Runnable() {

			@Override
			public void run() {
				// The dialog is built once, and its message is set again on every call because the
				// same dialog shows both install and uninstall text.
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(context);
					progressDialog.setMessage(context.getResources().getString(
							progressDialogTextResid));
					progressDialog.setIndeterminate(true);
					progressDialog.setCancelable(true);
				}
				try {
					progressDialog.setMessage(context.getResources().getString(
							progressDialogTextResid));
					// Nothing is shown while the activity is finishing, since a dialog cannot be
					// attached to a closing window.
					if (!PluginDetailActivity.this.isFinishing())
						progressDialog.show();
				} catch (Exception ex) {
				}
			}
		});
	}

	@Override
	public void success() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// cancelProgress posts again, so the dialog closes after this runnable has
				// finished updating the views.
				cancelProgress();
				InstallStatusChanged = !InstallStatusChanged;
				// A status of 0 here means an uninstall succeeded, so the plugin's conversation is
				// also removed before the views are refreshed.
				if (isPluginInstalled == 0) {
					deletePluginMsg();
				}
				setViewStatus();
			}
		});

	}

	@Override
	public void fail() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				cancelProgress();
				// Reverts the state set before the request: 1 becomes 0 and 0 becomes 1. The views
				// were not changed yet, so they already match.
				isPluginInstalled = Math.abs(isPluginInstalled - 1);
				Toast.makeText(context, "网络异常,请稍后再试", Toast.LENGTH_SHORT).show();
			}
		});

	}

}
