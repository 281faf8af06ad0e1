/*
 * Shows one plugin's name, description and icon and lets the user turn it on or off or clear its
 * messages. init looks the plugin up by the id extra and closes the screen when it is missing.
 * isPluginInstalled then drives the button and the clear-messages row through setViewStatus.
 * Clicks change the state through PluginManager.setInstalled, and events 18, 17 and 20 arriving in
 * invalidate show progress, redraw the view, or reverse the state with a toast. The progress
 * dialog is shown and hidden by runnables posted to the handler, which read
 * progressDialogTextResid and progressDialog.
 */
package com.alibaba.mobileim;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.List;

import unnamed.AccountManager;
import unnamed.AppConfig;
import unnamed.BitmapCache;
import unnamed.CancelProgressRunnable;
import unnamed.ConversationStore;
import unnamed.ImageLoadTask;
import unnamed.LaunchProgressRunnable;
import unnamed.NegativeClickListener;
import unnamed.PluginInfo;
import unnamed.PluginManager;
import unnamed.PluginMessageManager;
import unnamed.PositiveClickListener;
import unnamed.SessionManager;

public class PluginDetailActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * 插件ID
	 */
	public final static String EXTR_PLUGIN_ID = "KEY_PLUGIN_ID";

	/**
	 * Public so the posted progress runnables can create and dismiss it.
	 */
	public ProgressDialog progressDialog;

	/**
	 * 安装状态是否发生变化
	 */
	private Boolean InstallStatusChanged = false;

	/**
	 * The click methods set it to 1 or 0, but init copies the plugin's stored state. onClick
	 * treats any non-zero value as installed, while setViewStatus treats only 1 as installed.
	 */
	private int isPluginInstalled;

	private View delPluginMsg;

	private Button installoruninstallButton;

	/**
	 * -1 when the intent has no id extra.
	 */
	private long pluginID;

	private String pluginTitle;

	public Context context;

	private Handler handler = new Handler();

	/**
	 * Written before LaunchProgressRunnable is posted, so the runnable reads the text chosen for
	 * that call.
	 */
	public int progressDialogTextResid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!AppConfig.isDebug) {
			setNeedTBS(true);
			createPage("插件详情");
		}
		setContentView(R.layout.plugin_detail);
		// Set before init and before invalidate can use it for a toast.
		context = this;
		init();
	}

	/**
	 * 接收安装状态消息
	 */
	@Override
	public void invalidate(Object... object) {
		// Only the first argument is read, and it must be an Integer. On event 18, a state of 1
		// means the click just turned the plugin on, so the installing text is shown.
		if (object.length > 0) {
			if (((Integer) object[0]).intValue() == 18) {

				if (isPluginInstalled == 1) {
					launchProgress(R.string.plugin_installing);
				} else {
					launchProgress(R.string.plugin_uninstalling);

				}
			} else if (((Integer) object[0]).intValue() == 17) {
				cancelProgress();
				// Flips on every 17 event; the view itself is redrawn from isPluginInstalled.
				InstallStatusChanged = !InstallStatusChanged;
				setViewStatus();
			} else if (((Integer) object[0]).intValue() == 20) {
				cancelProgress();
				// Swaps 0 and 1, undoing the click: 1 gives |0| = 0 and 0 gives |-1| = 1.
				isPluginInstalled = Math.abs(isPluginInstalled - 1);
				Toast.makeText(context, "网络异常,请稍后再试", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * 初始化
	 */
	private void init() {
		setBackListener();
		pluginID = getIntent().getLongExtra(EXTR_PLUGIN_ID, -1);
		PluginInfo info = PluginManager.getInstance().getPlugin(pluginID);
		// finish does not end the method, so the return prevents the null dereference below.
		if (info == null) {
			finish();
			return;
		}

		pluginTitle = info.getTitle();
		setTitle(R.string.plugin_setting);

		installoruninstallButton = (Button) findViewById(R.id.plugin_changestate);
		installoruninstallButton.setOnClickListener(this);
		// A kind-0 plugin whose state is non-zero gets no button, so it cannot be turned off here.
		if(info.getKind() == 0 && info.getInstalledState() != 0){
			installoruninstallButton.setVisibility(View.GONE);
		}
		TextView pluginName = (TextView) findViewById(R.id.plugin_name);
		pluginName.setText(pluginTitle);

		TextView pluginSummary = (TextView) findViewById(R.id.plugin_detailinfo);
		pluginSummary.setText(info.getDescription());

		ImageView pluginicon = (ImageView) findViewById(R.id.plugin_icon);

		// 自己处理图标加载
		BitmapCache cache = BitmapCache.getCache(2);

		// A cached bitmap is used directly. Otherwise a placeholder is shown (the resource icon
		// for icon type 1 with a non-zero id, else the default icon) while ImageLoadTask fetches
		// the URL.
		Bitmap bm = cache.get(info.getIconUrl());
		if (bm != null) {
			pluginicon.setImageBitmap(bm);
		} else {
			if (info.getIconType() == 1
					&& (info.getIconResId() != 0)) {
				pluginicon.setImageResource(info.getIconResId());
			} else {
				pluginicon
						.setImageResource(R.drawable.plugin_defaulticon);
			}
			if (!TextUtils.isEmpty(info.getIconUrl())) {
				ImageLoadTask loadTask = new ImageLoadTask(cache, pluginicon,
						null);
				loadTask.execute(new String[] { info.getIconUrl() });
			}
		}

		delPluginMsg = (View) findViewById(R.id.plugin_clearmsg);
		delPluginMsg.setOnClickListener(this);

		// Read before setViewStatus so the button matches the stored state.
		isPluginInstalled = info.getInstalledState();
		setViewStatus();
	}

	/**
	 * 根据是否已安装显示功能
	 */
	private void setViewStatus() {
		if (isPluginInstalled == 1) {
			delPluginMsg.setVisibility(View.VISIBLE);
			installoruninstallButton
					.setBackgroundResource(R.drawable.common_stop_btn_bg);
			installoruninstallButton.setText(R.string.plugin_uninstall);
		} else {
			delPluginMsg.setVisibility(View.GONE);
			installoruninstallButton
					.setBackgroundResource(R.drawable.common_open_btn_bg);
			installoruninstallButton.setText(R.string.plugin_install);
		}
		// Icon type 1 hides the clear-messages row even while installed.
		PluginInfo info = PluginManager.getInstance().getPlugin(pluginID);
		if (info != null) {
			if (info.getIconType() == 1) {
				delPluginMsg.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 用于显示操作确认信息
	 * 
	 * @param flag
	 *            1为卸载,2为清空消息
	 */
	private void showConfirmDialog(int flag) {
		// A flag other than 1 or 2 leaves the message empty, but the dialog is still shown.
		String message = "";
		switch (flag) {
		case 1:
			message = String.format(getResources().getString(
					R.string.plugin_uninstallconfirm), pluginTitle);
			break;
		case 2:
			message = String.format(getResources().getString(
					R.string.plugin_clearmsgconfirm), pluginTitle);
			break;
		default:
			break;
		}

		// Not cancelable, so the user must press confirm or cancel; the confirm listener receives
		// the flag.
		AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(R.string.confirm,
						new PositiveClickListener(this, flag))
				.setNegativeButton(R.string.cancel,
						new NegativeClickListener(this)).create();

		if (!alertDialog.isShowing()) {
			alertDialog.show();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.plugin_clearmsg:
			showConfirmDialog(2);
			break;
		case R.id.plugin_changestate:
			// Turning off asks for confirmation first; turning on happens at once.
			if (isPluginInstalled != 0) {
				showConfirmDialog(1);
			} else {
				installPlugin();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 开启插件
	 */
	private void installPlugin() {
		TBS.Page.ctrlClicked(CT.Button, pluginID + "开");
		// The state is set before the manager call, so events that follow see the new value.
		isPluginInstalled = 1;
		PluginManager.getInstance().setInstalled(getApplicationContext(),
				pluginID, isPluginInstalled);

	}

	/**
	 * 关闭插件
	 */
	public final void unInstallPlugin() {
		TBS.Page.ctrlClicked(CT.Button, pluginID + "关");
		isPluginInstalled = 0;
		PluginManager.getInstance().setInstalled(getApplicationContext(),
				pluginID, isPluginInstalled);
		// Turning a plugin off also removes all of its messages.
		deletePluginMsg();
	}

	/**
	 * 删除插件对应的所有消息
	 */
	public final void deletePluginMsg() {
		TBS.Page.ctrlClicked(CT.Button, "清空" + pluginID + "消息");

		// 清除所在会话的内容，删除会话
		PluginMessageManager.getInstance().clearMessages(pluginID);
		// The conversation id joins a fixed prefix and the plugin id, so id 12 gives
		// "sysplugin12".
		String userId = "sysplugin"+pluginID;
		List<String> accounts = SessionManager.getInstance().getAccountList();
		ConversationStore.clearConversation(userId);
		AccountManager.deleteAccount(context, userId, accounts);
	}
	
	public void cancelProgress() {
		// Posting makes the dialog change happen on the handler's thread, whichever thread calls
		// this.
		handler.post(new CancelProgressRunnable(this));
	}

	private void launchProgress(int resid) {
		// A second call before the runnable runs overwrites the text id.
		this.progressDialogTextResid = resid;
		handler.post(new LaunchProgressRunnable(this));
	}
}
