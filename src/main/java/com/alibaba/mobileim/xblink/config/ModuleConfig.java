/*
 * Holds module-level switches as a single instance that is created on the first getInstance call.
 * That instance is loaded from the JSON saved in ConfigStorage, or keeps the field defaults when
 * nothing is saved or parsing throws. Callers change the public fields and call saveConfig to
 * write all of them back as JSON.
 */
package com.alibaba.mobileim.xblink.config;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.mobileim.channel.util.WxLog;
import android.taobao.windvane.config.remote.ConfigStorage;

public class ModuleConfig {
    private static final String SPNAME = "ModuleConfig";
    public boolean packageApp_updateConfig = true;
    public boolean packageApp_forceOnline = false;
    public boolean cache_updateConfig = true;
    public boolean monitor_updateConfig = true;
    public boolean url_updateConfig = true;

    /**
     * The holder class is loaded only on the first getInstance call, which delays the storage read
     * until then; class loading runs the initialiser once.
     */
    private static class SingletonHolder {
        public static final ModuleConfig instance = getInstance();

        private static ModuleConfig getInstance() {
            ModuleConfig config = new ModuleConfig();
            try {
                String moduleConfig = ConfigStorage.getStringVal(SPNAME, "wv-data");
                if (!TextUtils.isEmpty(moduleConfig)) {
                    // Fields absent from the stored JSON are not read from it, so they keep
                    // whatever value the parsed object starts with.
                    config = JSON.parseObject(moduleConfig, ModuleConfig.class);
                }
            } catch (Exception err) {
                // On any parse error the default-constructed config is returned, so getInstance
                // never returns null.
                WxLog.e("WXRuntimeException", err.getMessage(), err);
            }
            return config;
        }
    }

    public static ModuleConfig getInstance() {
        return SingletonHolder.instance;
    }

    private ModuleConfig() {

    }

    public void saveConfig() {
        // Serialises the current field values, so saving replaces the entire stored config, not
        // only the fields that changed.
        String config = JSON.toJSONString(this);
        ConfigStorage.putStringVal(SPNAME, "wv-data", config);
    }
}
