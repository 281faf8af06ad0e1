/*
 * Shows the account's plugins in two sections, installed and not installed, building one inflated
 * row per plugin inside each section's LinearLayout. initPluginList fetches the plugins from the
 * plugin item manager, removes some plugin ids depending on stored preference values and on the
 * account's identity, seller and employee status, and then sorts the list. Tapping a row finds the
 * plugin by the id stored in the row's tag, clears its new mark, records a click event and opens
 * PluginDetailActivity. On return, onRestart rebuilds the whole page if that plugin's install
 * status changed or a new mark was cleared. The page finishes at once when there is no logged-in
 * account.
 */
package com.alibaba.mobileim.ui.plugin;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.plugin.IWXPluginItem;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.account.WangXinAccount;
import com.alibaba.mobileim.gingko.presenter.contact.comparator.ComparatorUtils;
import com.alibaba.mobileim.gingko.presenter.plugin.IPluginItemManager;
import com.alibaba.mobileim.ui.common.AsyncLoadImageViewTask;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.utility.BitmapCache;
import com.alibaba.mobileim.utility.IMPrefsTools;
import com.taobao.qui.cell.CeDivider;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 插件列表页面
 */
public class PluginManageActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "PluginManageActivity";
	/**
	 * Filtered, sorted plugin list; createItem's index i points into this list, so it must not
	 * change between building rows and clicks.
	 */
	private List<IWXPluginItem> mAllPluginList;
	private Context context;
	private IPluginItemManager mPluginItemManager;
	private Handler handler = new Handler();
	/**
	 * 进度框
	 */
	private ProgressDialog progressDialog;
	/** 已安装 **/
	private TextView installTextView;
	/** 未安装 **/
	private TextView uninstallTextView;
	private BitmapCache cache;
	private Bitmap pluginDefault;
	/**
	 * Set by a click that clears a new mark, or by a changed install status; nothing resets it, so
	 * once set every later restart rebuilds the page.
	 */
	private boolean needRefresh;
	/**
	 * Install status and id of the last tapped plugin, saved before opening its detail page so
	 * onRestart can spot a change.
	 */
	private int mLastPluginInstatus;
	private long lastClickPluginID;
    /**
     * A value of -1 means the margin has not been computed yet; see getInnerLineLeftMargin.
     */
    private int innerLineLeftMargin = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!IMChannel.DEBUG) {
			setNeedTBS(true);
			createPage("WangXin_PlugList");
		}
		// With no account, init is skipped and the page closes before any view or list is set up.
		if (WangXinApi.getInstance().getAccount() == null) {
			finish();
		} else {
			init();
			// Both headers start visible; dynamicsCreateView hides them again for an empty list or
			// an empty section.
			installTextView.setVisibility(View.VISIBLE);
			uninstallTextView.setVisibility(View.VISIBLE);
			dynamicsCreateView();
		}
	}

	private void initPluginList() {
        IWangXinAccount account = WangXinApi.getInstance().getAccount();
        mPluginItemManager = account.getPluginItemManager();
		mAllPluginList = mPluginItemManager.getWXPluginItemList(4);
		SharedPreferences sp = IMPrefsTools.getPreferences(IMChannel.getApplication(),
				"HongbaoPrefs");
		// Plugin 1004 is kept only when the local enable flag for this sid is true or the server
		// state stored for this sid equals 1.
		boolean hongbaoEnableState = sp.getBoolean(
				"HONGBAO_ENABLE_STATE"+account.getSid(), false);
		int hongbaoServerEnableState = sp.getInt(account.getSid()+"HongbaoServerCreateEnableState", 0);
		// Removes at most one entry, because the break stops after the first match found from the
		// end.
		for (int i = mAllPluginList.size() - 1; i >= 0; i--) {
			IWXPluginItem pluginItem = mAllPluginList.get(i);
			if (!hongbaoEnableState && hongbaoServerEnableState!=1
					&& pluginItem.getPluginId() == 1004L) {
				mAllPluginList.remove(i);
				break;
			}
		}
		WxLog.d(TAG, "initPluginList: "+(WangXinAccount) account);
		// Accounts with a non-zero identity that are not sellers lose plugins 5003, 3 and 5009;
		// walking backwards keeps the remaining indices valid after each remove.
		if (account.getUserIdentity() != 0
				&& !account.isSeller()) {
			for (int i = mAllPluginList.size() - 1; i >= 0; i--) {
				IWXPluginItem pluginItem = mAllPluginList.get(i);
				if (pluginItem.getPluginId() == 5003L
						|| pluginItem.getPluginId() == 3L) {
					mAllPluginList.remove(i);
				} else if (pluginItem.getPluginId() == 5009L) {
					mAllPluginList.remove(i);
				}
			}
		}
		
		// Plugin 2 is also removed for these accounts unless they are employees.
		if (!account.isAliEmployee()
				&& account.getUserIdentity() != 0 && !account.isSeller()) {
			for (int i = mAllPluginList.size() - 1; i >= 0; i--) {
				IWXPluginItem pluginItem = mAllPluginList.get(i);
				if(pluginItem.getPluginId() == 2L){
					mAllPluginList.remove(i);
				}
			}
		}
		
		if (mAllPluginList != null && mAllPluginList.size() > 0) {
			// The shared plugin comparator fixes the row order shown on screen.
			Collections.sort(mAllPluginList,
					ComparatorUtils.pluginListComparator);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// The tag is the Long plugin id set in createItem; rows get a tag only when they also get
		// this listener.
		long pluginId = (Long) v.getTag();
		IWXPluginItem item = null;
		Iterator<IWXPluginItem> iterator = mAllPluginList.iterator();
		while (iterator.hasNext()) {
			IWXPluginItem temp = iterator.next();
			if (temp.getPluginId() == pluginId) {
				item = temp;
				break;
			}
		}
		if (item != null) {
			// Clearing the new mark in storage also flags a rebuild, so the badge is gone when the
			// user comes back.
			if (item.getPluginIsNew() != 0) {
				needRefresh = true;
				mPluginItemManager.setPluginNotNew(item.getPluginId());
			}
			if (item.getPluginId() == 5001L) {
				TBS.Adv.ctrlClicked(
						"WangXin_PlugList", 
						CT.Button, 
						"MyTaobao");
			}
			if (item.getPluginId() == 5002L) {
				TBS.Adv.ctrlClicked(
						"WangXin_PlugList", 
						CT.Button, 
						"PayedGoods");
			}
			if (item.getPluginId() == 5004L) {
				TBS.Adv.ctrlClicked(
						"WangXin_PlugList", 
						CT.Button, 
						"MoneyTree");
			}
			if (item.getPluginId() == 5005L) {
				TBS.Adv.ctrlClicked(
						"WangXin_PlugList", 
						CT.Button, 
						"GreedCard");
			}
			if (item.getPluginId() == 2L) {
				TBS.Adv.ctrlClicked(
						"WangXin_PlugList", 
						CT.Button, 
						"SystemNotify");
			}
			if (item.getPluginId() == 1L) {
				TBS.Adv.ctrlClicked(
						"WangXin_PlugList", 
						CT.Button, 
						"Logistics");
			}
			Intent intent = new Intent(PluginManageActivity.this, PluginDetailActivity.class);
			// Saved here so onRestart can compare this plugin's install status before and after
			// its detail page.
			lastClickPluginID = item.getPluginId();
			mLastPluginInstatus = item.getPluginInstallStatus();
			intent.putExtra("KEY_PLUGIN_ID", lastClickPluginID);
			startActivity(intent);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// A changed install status moves the plugin to the other section, so the page must be
		// rebuilt.
		IWXPluginItem item = mPluginItemManager.getWXPluginItem(lastClickPluginID);
		if (item != null && item.getPluginInstallStatus() != mLastPluginInstatus) {
			needRefresh = true;
		}
		if (needRefresh) {
			// init calls setContentView again, which replaces every view and fetches the list
			// anew, so rows are not added twice.
			init();
			installTextView.setVisibility(View.VISIBLE);
			uninstallTextView.setVisibility(View.VISIBLE);
			dynamicsCreateView();
		}
	}

	private void init() {
		setContentView(R.layout.plugin_manage);
		context = this;
		this.setBackListener();
		this.setTitle(R.string.plugin_list_title);
		installTextView = (TextView) findViewById(R.id.plugin_installview);
		uninstallTextView = (TextView) findViewById(R.id.plugin_uninstallview);
		// Fallback icon for plugins that have neither a cached logo nor a logo resource id.
		pluginDefault = BitmapFactory.decodeResource(getResources(), R.drawable.plugin_default);
		cache = BitmapCache.getInstance(2);
		initPluginList();
	}

	private void dynamicsCreateView() {
		
		LinearLayout llInstalledPlugin = (LinearLayout) this
				.findViewById(R.id.plugin_installed_layout);
		LinearLayout llUnstallPluin = (LinearLayout) this
				.findViewById(R.id.plugin_uninstalled_layout);
		// With no plugins, only the empty view is shown, and both section headers are hidden.
		if (mAllPluginList == null || mAllPluginList.size() == 0) {
			findViewById(R.id.list_empty_view).setVisibility(View.VISIBLE);
			installTextView.setVisibility(View.GONE);
			uninstallTextView.setVisibility(View.GONE);
			return;
		}
		findViewById(R.id.list_empty_view).setVisibility(View.GONE);
		int size = mAllPluginList.size();
		int numIn = 0;
		int numUn = 0;
		// First pass counts each section so createItem can tell which row is last; for statuses
		// [1, 0, 1], numIn = 2 and numUn = 1.
		for (int i = 0; i < size; i++) {
			if (mAllPluginList.get(i).getPluginInstallStatus() != 0) {
				numIn++;
			} else {
				numUn++;
			}
		}
		
		int positionIn = 0;
		int positionUn = 0;
		int length = mAllPluginList.size();
		// i indexes the full list, while positionIn and positionUn count rows within each section;
		// in the example above, the installed rows get positions 0 and 1, and position 1 equals
		// numIn - 1.
		for (int i = 0; i < length; i++) {
			IWXPluginItem pluginItem = mAllPluginList.get(i);
			if (pluginItem.getPluginInstallStatus() != 0) {
				createItem(llInstalledPlugin, i, positionIn, numIn,
						pluginItem.getPluginInstallStatus(),
						pluginItem.getPluginIsNew(),
						pluginItem.getPluginId());
				positionIn++;
			} else {
				createItem(llUnstallPluin, i, positionUn, numUn,
						pluginItem.getPluginInstallStatus(),
						pluginItem.getPluginIsNew(),
						pluginItem.getPluginId());
				positionUn++;
			}
		}
		
		// Hides the header of a section that has no plugins.
		if (numIn == 0) {
			installTextView
					.setVisibility(View.GONE);
			findViewById(R.id.plugin_installview).setVisibility(View.GONE);
		}
		if (numUn == 0) {
			uninstallTextView
					.setVisibility(View.GONE);
			findViewById(R.id.plugin_uninstallview).setVisibility(View.GONE);
		}
	}
	
	// 动态创建view
	private void createItem(LinearLayout parent, int i, int position, int num,
			long isleft, long isNew, long isNewId) {
		// Builds one row for the plugin at index i: isleft is its install status, isNewId its id,
		// and position and num its place in the section and the section size, which decide the
		// dividers.
		View layout = View.inflate(context, R.layout.plugin_manage_item, null);
		View itemLayout = layout.findViewById(R.id.plugin_manage_item);
		TextView nameTextView = (TextView) layout.findViewById(R.id.plugin_manage_name);
		ImageView arrowImageView = (ImageView) layout.findViewById(R.id.plugin_manage_arrow);
		ImageView newImageView = (ImageView) layout.findViewById(R.id.plugin_manage_new);
		ImageView iconImageView = (ImageView) layout.findViewById(R.id.plugin_icon);
		// Rows in an empty section get no tag and no listener, so onClick never sees a missing
		// tag.
		if (num != 0) {
			itemLayout.setTag(isNewId);
			itemLayout.setOnClickListener(this);
		}		
		if (num == 0) {
			arrowImageView.setVisibility(View.GONE);
			nameTextView.setText(isleft != 0?R.string.plugin_zeroinstalled:R.string.plugin_zerouninstalled);
			iconImageView.setVisibility(View.GONE);
		} else {
			IWXPluginItem item = mAllPluginList.get(i);
			if (item.getPluginIsNew() != 0) {
				newImageView.setVisibility(View.VISIBLE);
			}else {
				newImageView.setVisibility(View.GONE);
			}
			nameTextView.setText(item.getPluginName());
			// Icon order: the cached logo by URL, else the logo resource id, else the default
			// bitmap; a non-empty logo URL is then loaded in the background.
			Bitmap bitmap = cache.get(item.getPluginLogo());
			if (bitmap != null) {
				iconImageView.setImageBitmap(bitmap);
			} else {
				if (item.getPluginLogoId() != 0) {
					iconImageView.setImageResource(item.getPluginLogoId());
				} else {
					iconImageView.setImageBitmap(pluginDefault);
				}
				if (!TextUtils.isEmpty(item.getPluginLogo())) {
					AsyncLoadImageViewTask task = new AsyncLoadImageViewTask(cache, iconImageView, null);
					task.execute(item.getPluginLogo());
				}
			}
		}
		CeDivider headDivider = new CeDivider(this);
		// The first row's divider spans the full width; later ones are indented by
		// getInnerLineLeftMargin.
		if (position == 0) {
			headDivider.setMargin(0, 0);
		}else {
			headDivider.setMargin(getInnerLineLeftMargin(),0);
		}
		// Dividers are 1 px high.
		parent.addView(headDivider,LinearLayout.LayoutParams.MATCH_PARENT,1);
		int height = getResources().getDimensionPixelSize(R.dimen.setting_item_height);
		parent.addView(layout, LinearLayout.LayoutParams.MATCH_PARENT, height);
		// The last row of a section also gets a closing divider below it.
		if (position == (num-1)) {
			CeDivider footDivider = new CeDivider(this);
			parent.addView(footDivider,LinearLayout.LayoutParams.MATCH_PARENT,1);
		}
	}

	public void cancelProgress() {
		// Posted through the handler created with the activity, so it can be called from any
		// thread; errors from cancel are swallowed.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null) {
					try {
						progressDialog.cancel();
					} catch (Exception e) {
					}
				}
			}
		});
	}

    /**
     * 得到内部分割线的左边距
     */
    private int getInnerLineLeftMargin() {
        // Caches the sum of padding, icon size and icon margin, for example 16 + 40 + 12 = 68 px;
        // because the check is > 0, a sum of zero is computed again on every call.
        if (innerLineLeftMargin > 0) {
            return innerLineLeftMargin;
        }else {
            innerLineLeftMargin = getResources().getDimensionPixelSize(R.dimen.setting_item_left_padding)
                    + getResources().getDimensionPixelSize(R.dimen.setting_item_icon_size)
                    + getResources().getDimensionPixelSize(R.dimen.setting_item_icon_right_margin);
            return innerLineLeftMargin;
        }
    }

}
