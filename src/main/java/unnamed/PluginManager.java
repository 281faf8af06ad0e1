package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.BaseActivity;
import com.alibaba.mobileim.PluginSecondPageActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已安装的插件，保存在本地
 */
public class PluginManager {

    private static final String PREFS = "plugins";

    private static PluginManager sInstance;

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

    public PluginInfo getPluginInfo(long pluginId) {
        String text = prefs(SessionManager.getContext()).getString(String.valueOf(pluginId), null);
        if (text == null) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(text);
            PluginInfo info = new PluginInfo();
            info.setName(obj.optString("name", null));
            info.setDesc(obj.optString("desc", null));
            info.setLogoUrl(obj.optString("logoUrl", null));
            info.setStatus(obj.optInt("status"));
            return info;
        } catch (JSONException e) {
            return null;
        }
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
        prefs(context).edit().remove(String.valueOf(pluginId)).commit();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                BaseActivity page = ActivityRegistry.getInstance().get(PluginSecondPageActivity.class.getName());
                if (page != null) {
                    page.invalidate(17);
                }
            }
        });
    }
}
