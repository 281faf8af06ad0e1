/*
 * Lists plugins from PluginManager in two sections, installed (non-zero status) and uninstalled
 * (status 0), with one inflated row per plugin in each LinearLayout. Each row's view id is the
 * plugin's index in mAllPluginList, and onClick uses that id to find the plugin, clear its new
 * flag and open its detail screen. onRestart compares the clicked plugin's current status with the
 * one saved at click time. If it changed, or a new flag was cleared, onRestart resets the content
 * view and rebuilds both sections from the same list. Row backgrounds come from the row's position
 * within its section.
 */
package com.alibaba.mobileim;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

import unnamed.BitmapCache;
import unnamed.CancelProgressRunnable;
import unnamed.ImageLoadTask;
import unnamed.LaunchProgressRunnable;
import unnamed.PluginComparator;
import unnamed.PluginInfo;
import unnamed.PluginManager;
import unnamed.PluginUtils;

public class PluginManageActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Added to the list index to form a row's view id; with 0, onClick can read the id back
	 * directly as the index.
	 */
	private static final int PluginListID = 0;
	private Handler handler = new Handler();

	private TextView installTextView;
	private TextView uninstallTextView;

	private List mAllPluginList = null;
	private Bitmap pluginDefault;
	private BitmapCache cache;

	public Context context;
	public ProgressDialog progressDialog;

	/**
	 * Set when a clicked plugin's new flag is cleared or its status changed while its detail
	 * screen was open; onRestart checks it.
	 */
	private boolean needRefresh;
	/**
	 * Id and status of the last clicked plugin, kept so onRestart can tell whether the detail
	 * screen changed its install state.
	 */
	private long lastClickPluginID;
	private int mLastPluginInstatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		init();
		mAllPluginList = PluginManager.getInstance().getPluginList(4);
		// 检查不通过时移除 ID 为 5003 的插件
		if (!PluginUtils.isSupported(this)) {
			// Walks backwards so each removal only shifts indexes already visited; every matching
			// entry is removed.
			for (int i = mAllPluginList.size() - 1; i >= 0; i--) {
				PluginInfo plugin = (PluginInfo) mAllPluginList.get(i);
				if (plugin.getPluginId() == 5003L) {
					mAllPluginList.remove(i);
				}
			}
		}
		// Row ids are positions in this sorted list, so the list must not be reordered while rows
		// are on screen.
		Collections.sort(mAllPluginList, PluginComparator.INSTANCE);

		// Both headers start visible; dynamicsCreateView hides any whose section is empty.
		installTextView.setVisibility(View.VISIBLE);
		uninstallTextView.setVisibility(View.VISIBLE);

		dynamicsCreateView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 点击插件的详情界面
	 */
	@Override
	public void onClick(View v) {
		int index = v.getId();
		// Only rows with a listener reach here, and their id equals the plugin's index in
		// mAllPluginList.
		PluginInfo plugin = (PluginInfo) mAllPluginList.get(index);
		if (plugin.getNewFlag() != 0) {
			/**
			 * 如果点击了新插件，那么需要将该插件更新标记清除
			 */
			needRefresh = true;
			plugin.setNewFlag(0);
			// The flag is cleared both in memory and in PluginManager, using the context set by
			// init.
			PluginManager.getInstance().updateNewFlag(context, plugin.getPluginId(), 0);
		}

		Intent intent = new Intent(this, PluginDetailActivity.class);
		long pluginID = plugin.getPluginId();
		lastClickPluginID = pluginID;
		mLastPluginInstatus = plugin.getStatus();
		intent.putExtra("KEY_PLUGIN_ID", pluginID);
		startActivity(intent);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// A missing plugin leaves needRefresh as it was.
		PluginInfo plugin = PluginManager.getInstance().getPlugin(lastClickPluginID);
		if (plugin != null && plugin.getStatus() != mLastPluginInstatus) {
			needRefresh = true;
		}
		if (needRefresh) {
			// init calls setContentView again, dropping the old rows so the rebuild doesn't append
			// to them.
			init();
			installTextView.setVisibility(View.VISIBLE);
			uninstallTextView.setVisibility(View.VISIBLE);

			dynamicsCreateView();
		}

	}

	private void init() {
		setContentView(R.layout.plugin_manage);
		context = this;
		setBackListener();
		setTitle(R.string.plugin_list_title);
		installTextView = (TextView) findViewById(R.id.plugin_installview);
		uninstallTextView = (TextView) findViewById(R.id.plugin_uninstallview);
		pluginDefault = BitmapFactory.decodeResource(getResources(), R.drawable.plugin_defaulticon);
		cache = BitmapCache.getInstance(2);
	}

	@Override
	public void invalidate(Object... array) {
	}

	/**
	 * 动态添加已安装和未安装的插件
	 */
	private void dynamicsCreateView() {

		LinearLayout installLayout = (LinearLayout) findViewById(R.id.plugin_installed_layout);
		LinearLayout uninstallLayout = (LinearLayout) findViewById(R.id.plugin_uninstalled_layout);

		// A null or empty list shows only the empty view, with both headers hidden and no rows.
		if (mAllPluginList == null || mAllPluginList.size() == 0) {
			View emptyView = (View) findViewById(R.id.list_empty_view);
			emptyView.setVisibility(View.VISIBLE);
			installTextView.setVisibility(View.GONE);
			uninstallTextView.setVisibility(View.GONE);
			return;
		} else {
			View emptyView = (View) findViewById(R.id.list_empty_view);
			emptyView.setVisibility(View.GONE);
		}

		// Section sizes are counted first so createItem can pick backgrounds; for example, 3
		// installed plugins get top, middle and bottom.
		int installedCount = 0;
		int uninstalledCount = 0;
		for (int i = 0; i < mAllPluginList.size(); i++) {
			PluginInfo plugin = (PluginInfo) mAllPluginList.get(i);
			if (plugin.getStatus() != 0) {
				installedCount++;
			} else {
				uninstalledCount++;
			}
		}

		int installIndex = 0;
		int uninstallIndex = 0;
		for (int i = 0; i < mAllPluginList.size(); i++) {
			PluginInfo plugin = (PluginInfo) mAllPluginList.get(i);

			if (plugin.getStatus() != 0) {
				// i is the index used for the click id; installIndex is the row's position within
				// its section.
				createItem(installLayout, i, installIndex, installedCount, plugin.getStatus(), plugin.getNewFlag());
				installIndex++;

			} else {
				createItem(uninstallLayout, i, uninstallIndex, uninstalledCount, plugin.getStatus(), plugin.getNewFlag());
				uninstallIndex++;

			}
		}
		if (installedCount == 0) {
			installTextView.setVisibility(View.GONE);
			findViewById(R.id.plugin_installview).setVisibility(View.GONE);
		}

		if (uninstalledCount == 0) {
			uninstallTextView.setVisibility(View.GONE);
			findViewById(R.id.plugin_uninstallview).setVisibility(View.GONE);
		}

	}

	private void createItem(LinearLayout layout, int pluginIndex, int curIndex, int count, long status, long newFlag) {

		View pluginView = View.inflate(context, R.layout.plugin_manage_item, null);

		View manageItem = pluginView.findViewById(R.id.plugin_manage_item);
		TextView name = (TextView) pluginView.findViewById(R.id.plugin_manage_name);
		ImageView enter = (ImageView) pluginView.findViewById(R.id.plugin_manage_arrow);
		ImageView newImg = (ImageView) pluginView.findViewById(R.id.plugin_manage_new);
		ImageView icon = (ImageView) pluginView.findViewById(R.id.plugin_icon);

		// With count 3, index 0 gets top, 1 gets middle and 2 gets bottom; with count 2, index 0
		// gets top and 1 gets bottom.
		if (count == 0 || count == 1) {
			manageItem.setBackgroundResource(R.drawable.setting_single_bg);
		} else if (curIndex == 0) {
			manageItem.setBackgroundResource(R.drawable.setting_list_top_bg);
		} else if (curIndex == count - 1) {
			manageItem.setBackgroundResource(R.drawable.setting_list_bottom_bg);
		} else {
			manageItem.setBackgroundResource(R.drawable.setting_list_mid_bg);
		}

		int padding = getResources().getDimensionPixelSize(R.dimen.common_safe_margin);
		pluginView.setPadding(padding, 0, padding, 0);

		if (count != 0) {
			manageItem.setId(pluginIndex + PluginListID);
			manageItem.setOnClickListener(this);
		}

		if (count != 0 && newFlag != 0L) {
			newImg.setVisibility(View.VISIBLE);
		}

		if (count == 0) {
			enter.setVisibility(View.GONE);
			name.setText(status != 0L ? R.string.plugin_zeroinstalled : R.string.plugin_zerouninstalled);
			icon.setVisibility(View.GONE);
		} else {
			PluginInfo plugin = (PluginInfo) mAllPluginList.get(pluginIndex);
			name.setText(plugin.getName());

			// A bitmap cached under the icon URL wins. Otherwise the resource icon is shown (type
			// 1 with a non-zero id), or else the default bitmap, and an ImageLoadTask is started
			// with the cache and this view when the URL is non-empty.
			Bitmap bitmap = cache.getBitmap(plugin.getIconUrl());
			if (bitmap != null) {
				icon.setImageBitmap(bitmap);
			} else {
				int iconType = plugin.getIconType();
				if (iconType == 1 && plugin.getIconResId() != 0) {
					icon.setImageResource(plugin.getIconResId());
				} else {
					icon.setImageBitmap(pluginDefault);
				}
				if (!TextUtils.isEmpty(plugin.getIconUrl())) {
					ImageLoadTask task = new ImageLoadTask(cache, icon, null);
					task.execute(plugin.getIconUrl());
				}
			}
		}
		int height = getResources().getDimensionPixelSize(R.dimen.setting_item_height);
		// Every row fills the width and has the fixed height setting_item_height.
		layout.addView(pluginView, LinearLayout.LayoutParams.FILL_PARENT, height);
	}

	public void cancelProgress() {

		// Posted through the handler created with the activity, so the runnable runs on that
		// handler's thread and not inside the caller.
		handler.post(new CancelProgressRunnable(this));

	}

	private void launchProgress() {
		handler.post(new LaunchProgressRunnable(this));
	}

}
