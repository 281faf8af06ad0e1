/*
 * Holds one custom menu entry (title, tag string and icon URL), read from a JSON object and
 * written back as a JSON string that MenuModule uses as a row's view tag.
 */
package com.alibaba.mobileim.ui.windvane;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuModuleItem {
    private String title;
    private String uttag;
    private int btnId;
    private String icon;
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getUttag() {
        return uttag;
    }
    public void setUttag(String uttag) {
        this.uttag = uttag;
    }
    public String getIcon() {
        return icon;
    }
    public void setIcon(String icon) {
        this.icon = icon;
    }
    
    /**
     * Copies only the keys that are present, so absent keys keep their current values; a null
     * object changes nothing.
     */
    public void parse(JSONObject param) throws JSONException{
        if(param!=null){
            if(param.has("title")){
                setTitle(param.getString("title"));
            }
            if(param.has("uttag")){
                setUttag(param.getString("uttag"));
            }
            if(param.has("icon")){
                setIcon(param.getString("icon"));
            }
        }
    }
    
    /**
     * btnId is never written. Putting a null value removes the key in org.json, so unset fields
     * are simply absent. On a JSONException an empty string is returned.
     */
    public String toJsonString(){
        JSONObject json = new JSONObject();
        try {
            json.put("title", title);
            json.put("uttag", uttag);
            json.put("icon", icon);
        } catch (JSONException e) {
            return "";
        }
        return json.toString();
    }
}
