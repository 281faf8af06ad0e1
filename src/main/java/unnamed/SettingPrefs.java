package unnamed;

import android.content.Context;

import com.alibaba.mobileim.utility.PrefsTools;

/**
 * 应用设置项
 */
public class SettingPrefs {

    private static final String LAST_VERSION = "last_guide_version";

    /**
     * @return 上次看过引导页时记下的版本，没有时为0
     */
    public static int getLastVersion(Context context) {
        return PrefsTools.getIntPrefs(context, LAST_VERSION, 0);
    }

    public static void setLastVersion(Context context, int version) {
        PrefsTools.setIntPrefs(context, LAST_VERSION, version);
    }
}
