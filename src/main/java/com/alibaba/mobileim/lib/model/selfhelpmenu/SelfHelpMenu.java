/*
 * Builds a shop's self-help menu and its chat background from two JSON strings, and those raw
 * strings are also what it stores. parseToSelfHelpMenuDBModel writes the strings back out, and the
 * constructors and setters rebuild the parsed items and background from them. Menu parsing fills
 * the reused item list and the refresh interval. Background parsing picks one image URL by screen
 * width and stamps the background JSON with an update time, which rewrites chatBgJsonData. shopId
 * must be set before the menu is parsed, because each item takes it as owner; setShopId alone does
 * not re-parse, so call reInit afterwards.
 */
package com.alibaba.mobileim.lib.model.selfhelpmenu;

import android.text.TextUtils;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.presenter.chatbackground.ChatBackground;
import com.alibaba.mobileim.gingko.presenter.selfhelpmenu.SelfHelpMenuCache;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自助业务小菜单业务处理类
 */
public class SelfHelpMenu {

    /**
     * Stays null until a non-empty menu JSON is parsed. Later parses clear and refill this same
     * instance, and getNewMenuItems hands it out directly.
     */
    private ArrayList<MenuItemNew> newMenuItems;

    /**
     * In milliseconds. It stays 0 until a non-empty menu JSON is parsed.
     */
    private long                   intervalTimeFromServer;

    private String                 shopId;
    private String                 menuJson;
    private long                   lastUpdateTime;

    private String                 chatBgJsonData;
    private ChatBackground         chatBackground;
    /**
     * Five minutes in milliseconds (300000), used as the floor for a positive server interval.
     */
    private final static long      MIN_CACHE_TIME = 5 * 60 * 1000;

    private static final String    TAG            = "SelfHelpMenu";

    public long getIntervalTime() {
        return intervalTimeFromServer;
    }

    public SelfHelpMenu() {

    }

    public SelfHelpMenu(String shopId, String menuJson) {
        this.shopId = shopId;
        this.menuJson = menuJson;
        parseJsonToMenu(menuJson);
    }

    public SelfHelpMenu(String shopId, String menuJson, long lastUpdateTime) {
        this.shopId = shopId;
        this.menuJson = menuJson;
        this.lastUpdateTime = lastUpdateTime;
        parseJsonToMenu(menuJson);
    }

    public SelfHelpMenu(String shopId, String menuJson, String chatBg, long lastUpdateTime) {
        this.shopId = shopId;
        this.menuJson = menuJson;
        this.lastUpdateTime = lastUpdateTime;
        this.chatBgJsonData = chatBg;
        // Parses the background right away. That parse may replace chatBgJsonData with a copy that
        // carries appLastUpdateTime.
        setChatBgJsonData(chatBgJsonData);
        parseJsonToMenu(menuJson);
    }

    public SelfHelpMenu(SelfHelpMenuDBModel model) {
        this(model.getShopId(), model.getMenuJson(), model.getChatBgJson(), model.getLastUpdateTime());
    }

    public void reInit() {
        parseJsonToMenu(menuJson);
    }

    private void parseJsonToMenu(String menuJson) {
        // An empty string changes nothing, so the previous items and interval are kept.
        if (!TextUtils.isEmpty(menuJson)) {
            intervalTimeFromServer = MIN_CACHE_TIME;
            try {
                JSONObject jsonObj = new JSONObject(menuJson);

                if (jsonObj.has("intervalTime")) {
                    // The server sends seconds. For example, 60 becomes 60000 ms, which is below
                    // the floor, so it is raised to 300000; 0 or a negative value is kept as is.
                    intervalTimeFromServer = jsonObj.getLong("intervalTime") * 1000;
                    if (intervalTimeFromServer < MIN_CACHE_TIME && intervalTimeFromServer > 0) {
                        intervalTimeFromServer = MIN_CACHE_TIME;
                    }
                }

                JSONArray jsonArray = null;
                try {
                    // Without a module key, an existing list is emptied and the method returns.
                    // When no list exists yet, it goes on and creates an empty one.
                    if (jsonObj.has("module")) {
                        JSONObject json = jsonObj.getJSONObject("module");
                        if (json.has("subMenu")) {
                            jsonArray = json.getJSONArray("subMenu");
                        }
                    } else if (newMenuItems != null) {
                        newMenuItems.clear();
                        return;
                    }
                } catch (Exception e) {
                    jsonArray = new JSONArray(menuJson);
                }
                if (newMenuItems == null) {
                    newMenuItems = new ArrayList<MenuItemNew>();
                } else {
                    // Clearing happens before the loop, so a JSONException on item i leaves only
                    // items 0 to i-1 in the list.
                    newMenuItems.clear();
                }

                JSONObject subMenu;
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        subMenu = jsonArray.getJSONObject(i);
                        MenuItemNew menuItem = new MenuItemNew();
                        if (subMenu.has("id"))
                            menuItem.setId(subMenu.getString("id"));
                        if (subMenu.has("title"))
                            menuItem.setTitle(subMenu.getString("title"));
                        if (subMenu.has("action"))
                            menuItem.setAction(subMenu.getString("action"));
                        if (subMenu.has("type"))
                            menuItem.setType(subMenu.getString("type"));
                        if (subMenu.has("icon"))
                            menuItem.setIconUrl(subMenu.getString("icon"));
                        menuItem.setOwner(shopId);
                        // Items without both a title and an action are dropped, so the list can be
                        // shorter than subMenu.
                        if (!TextUtils.isEmpty(menuItem.getTitle())
                                && !TextUtils.isEmpty(menuItem.getAction())) {
                            newMenuItems.add(menuItem);
                        }
                    }
                }
            } catch (JSONException e) {
                WxLog.w(TAG, "parseJsonToMenu: " + e.toString());
            }

        }
    }

    public SelfHelpMenuDBModel parseToSelfHelpMenuDBModel() {
        SelfHelpMenuDBModel selfHelpMenuDBModel = new SelfHelpMenuDBModel();
        selfHelpMenuDBModel.setShopId(shopId);
        selfHelpMenuDBModel.setMenuJson(menuJson);
        selfHelpMenuDBModel.setLastUpdateTime(lastUpdateTime);
        selfHelpMenuDBModel.setChatBgJson(chatBgJsonData);
        return selfHelpMenuDBModel;
    }

    public String getShopId() {
        return shopId;
    }

    public String getMenuJson() {
        return menuJson;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setShopId(String shopId) {

        this.shopId = shopId;
    }

    public void setMenuJson(String menuJson) {
        this.menuJson = menuJson;
        parseJsonToMenu(menuJson);
    }

    public void setChatBgJsonData(String chatBgJsonData) {
        this.chatBgJsonData = chatBgJsonData;
        this.chatBackground = parseBgImages(chatBgJsonData);
    }

    public String getChatBgJsonData() {
        return chatBgJsonData;
    }

    /**
     * Returns null only for empty input. On any later failure, such as a missing image key, it
     * logs the error and returns the partly filled background.
     */
    private ChatBackground parseBgImages(String chatBgJsonData) {
        ChatBackground background = null;
        if (TextUtils.isEmpty(chatBgJsonData)) {
            return null;
        } else {
            background = new ChatBackground();
        }

        long intervalTime = SelfHelpMenuCache.getInstance().getMinCacheTime();
        try {
            JSONObject json = new JSONObject(chatBgJsonData);
            if (json.has("intervalTime")) {
                intervalTime = json.getLong("intervalTime") * 1000;
                // Unlike the menu interval, any value under the cache minimum, including zero and
                // negatives, is raised to that minimum.
                if (intervalTime < SelfHelpMenuCache.getInstance().getMinCacheTime()) {
                    intervalTime = SelfHelpMenuCache.getInstance().getMinCacheTime();
                }
            }
            if (json.has("appLastUpdateTime")) {
                background.setLastUpdateTime(json.getLong("appLastUpdateTime"));
            } else {
                // The stamp is written into the JSON and, by the assignment below, into
                // chatBgJsonData. After saving, the next parse therefore reads the same time back
                // instead of the current server time.
                json.put("appLastUpdateTime", SelfHelpMenuCache.getInstance().getServerTime());
                background.setLastUpdateTime(SelfHelpMenuCache.getInstance().getServerTime());
            }
            // This runs before the image lookup, so the stamp is kept even when that lookup
            // throws.
            this.chatBgJsonData = json.toString();
            background.setIntervalTime(intervalTime);

            int widthPixels = YWAPI.getResources().getDisplayMetrics().widthPixels;
            JSONObject subJson;
            if (json.has("module")) {
                subJson = json.getJSONObject("module");
                JSONObject imagesJson;
                if (subJson.has("backgroundImages")) {
                    imagesJson = subJson.getJSONObject("backgroundImages");
                    // Picks an image by screen width in pixels: 480 or less takes img480_560, up
                    // to 750 takes img750_1040, and anything wider takes img1080_1330. A 720-pixel
                    // screen gets img750_1040.
                    if (widthPixels <= 480) { // 480*560
                        WxLog.v(TAG, "setImageUrl 480*560");
                        background.setImageUrl(imagesJson.getString("img480_560"));
                    } else if (widthPixels <= 750) {
                        WxLog.v(TAG, "setImageUrl 750*1040");
                        background.setImageUrl(imagesJson.getString("img750_1040"));
                    } else { // 1080*1330
                        WxLog.v(TAG, "setImageUrl 1080*1330");
                        background.setImageUrl(imagesJson.getString("img1080_1330"));

                    }
                }
            }
        } catch (Exception e) {
            WxLog.e(TAG, "parseBgImages failed!" + e.getMessage());
        }
        return background;
    }

    public ChatBackground getChatBackground() {
        // Parses lazily. For empty background JSON the parse returns null, so every call parses
        // again.
        if (chatBackground == null) {
            chatBackground = parseBgImages(chatBgJsonData);
        }
        return chatBackground;
    }

    public ArrayList<MenuItemNew> getNewMenuItems() {
        return newMenuItems;
    }
}
