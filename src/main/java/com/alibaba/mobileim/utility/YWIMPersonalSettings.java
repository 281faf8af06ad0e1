/*
 * Holds message-receive settings per account in instances keyed by long user id. Each instance has
 * three concurrent maps: peers keyed by long user id, and tribes and plugins keyed by id. The two
 * config methods change the local maps and report success at once, while the fetch methods only
 * report ERROR_UNREACHABLE. getInstance(String) records the id it is given, so the no-argument
 * getInstance returns the instance of whichever account asked last.
 */
package com.alibaba.mobileim.utility;

import com.alibaba.mobileim.YWAccount;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.model.settings.YWPeerSettingsModel;
import com.alibaba.mobileim.gingko.model.settings.YWTribeSettingsModel;
import com.alibaba.mobileim.gingko.model.settings.plugin.PluginSettingsModel;
import com.alibaba.mobileim.gingko.model.settings.plugin.PluginSettingsModelItems;
import com.alibaba.mobileim.lib.presenter.account.Account;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One account's message settings: how messages of each peer, tribe and plugin are received. The
 * settings are kept here; reading and writing them on the IM server comes with the server work,
 * so a change is made locally and a fetch reports the server as unreachable.
 */
public class YWIMPersonalSettings {

    public static final int ERROR_UNREACHABLE = -1;
    /**
     * Guarded by the class lock through the synchronized getInstance methods; the shown code never
     * removes an instance.
     */
    private static final Map<String, YWIMPersonalSettings> sInstances = new HashMap<String, YWIMPersonalSettings>();
    /**
     * Null until the first getInstance(String) call; before that, the no-argument getInstance
     * creates and returns an instance under the null key, which HashMap accepts.
     */
    private static String sCurrentUserId;

    /**
     * The getters return these same maps, so callers read and change the live settings.
     */
    private final Map<String, YWPeerSettingsModel> mPeerSettings = new ConcurrentHashMap<String, YWPeerSettingsModel>();
    private final Map<Long, YWTribeSettingsModel> mTribeSettings = new ConcurrentHashMap<Long, YWTribeSettingsModel>();
    private final Map<Long, PluginSettingsModel> mPluginSettings = new ConcurrentHashMap<Long, PluginSettingsModel>();

    /**
     * The settings of the account that asked last.
     */
    public static synchronized YWIMPersonalSettings getInstance() {
        return getInstance(sCurrentUserId);
    }

    public static synchronized YWIMPersonalSettings getInstance(String longUserId) {
        // Set even when the instance already exists, which makes this account the current one for
        // later no-argument calls.
        sCurrentUserId = longUserId;
        YWIMPersonalSettings settings = sInstances.get(longUserId);
        if (settings == null) {
            settings = new YWIMPersonalSettings();
            sInstances.put(longUserId, settings);
        }
        return settings;
    }

    public Map<String, YWPeerSettingsModel> getPeerSettingCache() {
        return mPeerSettings;
    }

    public Map<Long, YWTribeSettingsModel> getTribeSettingCache() {
        return mTribeSettings;
    }

    public Map<Long, PluginSettingsModel> getPluginSettingsCache() {
        return mPluginSettings;
    }

    /**
     * How messages from appKey + userId are received.
     */
    public void configP2PMsgReceiveSettings(Account account, String appKey, String userId, int flag, int timeout,
                                            IWxCallback callback) {
        // A new model replaces any earlier one for the same peer, keyed by the long user id made
        // from appKey and userId.
        mPeerSettings.put(AccountInfoTools.getLongUserId(appKey, userId), new YWPeerSettingsModel(appKey, userId, flag));
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /**
     * Whether messages of plugin pluginId are pushed (push 1) or not (push 0).
     */
    public void configPluginPushSettings(Account account, long pluginId, boolean push, int timeout,
                                         IWxCallback callback) {
        PluginSettingsModel model = mPluginSettings.get(pluginId);
        // A plugin seen for the first time gets a model with its id, and a model without items
        // gets an empty items object. Only the push flag is then changed, so existing item fields
        // keep their values.
        if (model == null) {
            model = new PluginSettingsModel();
            model.setId(pluginId);
            mPluginSettings.put(pluginId, model);
        }
        if (model.getItems() == null) {
            model.setItems(new PluginSettingsModelItems());
        }
        model.getItems().setPush(push ? 1 : 0);
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public void getPluginSettings(Account account, List<Long> pluginIds, int timeout, IWxCallback callback) {
        unreachable(callback);
    }

    public void getAllSettings(YWAccount account, int timeout, IWxCallback callback) {
        unreachable(callback);
    }

    public void getCommonSettings(YWAccount account, int timeout, IWxCallback callback) {
        unreachable(callback);
    }

    /**
     * Shared by the three fetch methods; a null callback is ignored.
     */
    private static void unreachable(IWxCallback callback) {
        if (callback != null) {
            callback.onError(ERROR_UNREACHABLE, "settings server not reachable");
        }
    }
}
