/*
 * Process-wide singleton giving plugin facts for the logged-in account: getPluginInfo copies the
 * account's plugin item into a PluginInfo, getExternalUrl reads a setting from private
 * preferences, and uninstall changes the install status and then, on the main thread, tells the
 * plugin message page, if registered, to refresh with command 17.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.BaseActivity;
import com.alibaba.mobileim.PluginSecondPageActivity;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.plugin.IPluginItem;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;

/**
 * 登录账号的插件；外部页签的网址保存在本地
 */
public class PluginManager {

    private static final String PREFS = "plugins";

    private static PluginManager sInstance;

    /**
     * Bound to the main looper so posted page updates run on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static synchronized PluginManager getInstance() {
        if (sInstance == null) {
            sInstance = new PluginManager();
        }
        return sInstance;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * 登录账号的插件项中的该插件；没有时为null
     */
    public PluginInfo getPluginInfo(long pluginId) {
        IWangXinAccount account = WangXinApi.getInstance().getAccount();
        // Yields null when there is no account, no plugin item manager, or no item with this id.
        IPluginItem item = account == null || account.getPluginItemManager() == null ? null
                : account.getPluginItemManager().getPluginItem(pluginId);
        if (item == null) {
            return null;
        }
        PluginInfo info = new PluginInfo();
        info.setName(item.getPluginName());
        info.setDesc(item.getPluginDescription());
        info.setLogoUrl(item.getPluginLogo());
        info.setStatus(item.getPluginInstallStatus());
        return info;
    }

    /**
     * 外部页签的网址：配置的，没有时为默认主页
     */
    public String getExternalUrl(Context context) {
        return prefs(context).getString("external_url", "http://m.shop.example/");
    }

    /**
     * 卸载后通知插件消息页清空消息并关闭（命令17）
     */
    public void uninstall(Context context, long pluginId, int type) {
        // Requires a logged-in account with a plugin item manager; a null account here throws
        // NullPointerException.
        WangXinApi.getInstance().getAccount().getPluginItemManager().changePluginInstallStatus(pluginId, false, null);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The page is looked up when the post runs, so a page closed in between is
                // skipped.
                BaseActivity page = ActivityRegistry.getInstance().get(PluginSecondPageActivity.class.getName());
                if (page != null) {
                    page.invalidate(17);
                }
            }
        });
    }
}
