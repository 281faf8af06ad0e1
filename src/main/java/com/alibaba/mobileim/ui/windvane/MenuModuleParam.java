/*
 * Parses menu options from a JSON object into a list of MenuModuleItem entries and four visibility
 * flags, which MenuModule's parameterised showPopUpWindow reads. The flags default to false and
 * menuItems to an empty list, so keys missing from the JSON leave those defaults.
 */
package com.alibaba.mobileim.ui.windvane;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MenuModuleParam {
    /**
     * Raw items array from the last parse or setItems, kept beside the parsed menuItems.
     */
    private JSONArray items = null;
    private boolean showShare = false;
    private boolean showExit = false;
    private boolean showGotoMainTab = false;
    private boolean showOpenWithBrowser = false;
    private List<MenuModuleItem> menuItems = new ArrayList<MenuModuleItem>();
    
    public List<MenuModuleItem> getMenuItems() {
        return menuItems;
    }
    public void setMenuItems(List<MenuModuleItem> menuItems) {
        this.menuItems = menuItems;
    }
    public JSONArray getItems() {
        return items;
    }
    public void setItems(JSONArray items) {
        this.items = items;
    }
    public boolean isShowShare() {
        return showShare;
    }
    public void setShowShare(boolean showShare) {
        this.showShare = showShare;
    }
    public boolean isShowExit() {
        return showExit;
    }
    public void setShowExit(boolean showExit) {
        this.showExit = showExit;
    }
    public boolean isShowGotoMainTab() {
        return showGotoMainTab;
    }
    public void setShowGotoMainTab(boolean showGotoMainTab) {
        this.showGotoMainTab = showGotoMainTab;
    }
    public boolean isShowOpenWithBrowser() {
        return showOpenWithBrowser;
    }
    public void setShowOpenWithBrowser(boolean showOpenWithBrowser) {
        this.showOpenWithBrowser = showOpenWithBrowser;
    }
    
    /**
     * param must not be null. Each call appends to menuItems instead of replacing it, so parsing
     * twice duplicates entries. If items was set earlier and the new object has no items key, the
     * old array is parsed and appended again.
     */
    public void parseParam(JSONObject param) throws Exception{
        if(param.has("items")){
            items = param.getJSONArray("items");
        }
        if(items!=null){
            for(int i=0;i<items.length();i++){
               // Every element must be a JSONObject, or the cast throws. Any exception stops the
               // parse midway: items already added stay, and the flags below are not read.
               JSONObject aItem = (JSONObject)items.get(i);
               MenuModuleItem item = new MenuModuleItem();
               item.parse(aItem);
               menuItems.add(item);
            }
        }
        if(param.has("showShare")){
            showShare = param.getBoolean("showShare");
        }
        if(param.has("showExit")){
            showExit = param.getBoolean("showExit");
        }
        if(param.has("showGotoMainTab")){
            showGotoMainTab = param.getBoolean("showGotoMainTab");
        }
        if(param.has("showOpenWithBrowser")){
            showOpenWithBrowser = param.getBoolean("showOpenWithBrowser");
        }
    }
}
