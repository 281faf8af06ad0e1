/*
 * Carries a notice's avatar, title, content, image and avatar action, and converts it to and from
 * JSON text bytes through the ItfPacker methods.
 */
package com.alibaba.mobileim.ui.plugin.adapter;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.itf.ItfPacker;

import org.json.JSONException;
import org.json.JSONObject;

public class LsNoticeVO implements ItfPacker {
    
    private static final String IMAGE = "activityIcon";
    private static final String CONTENT = "content";
    private static final String AVATARACTION = "avatarAction";
    private static final String ICON = "avatar";
    private static final String TITLE = "title";
    public String icon;
    public String title;
    public String content;
    public String avatarAction;
    public String image;

    @Override
    public byte[] packData() {
        String res=null;
        try {
            JSONObject object=new JSONObject();
            object.put(ICON, icon);
            object.put(CONTENT, content);
            object.put(TITLE, title);
            // The image key is written only when the image value is non-empty.
            if(!TextUtils.isEmpty(image)){
                object.put(IMAGE, image);
            }
            object.put(AVATARACTION, avatarAction);
            res=object.toString();
        } catch (JSONException e) {
        }
        // A JSON error leaves res null, so packData returns null rather than bytes.
        return res!=null?res.getBytes():null;
    }

    @Override
    public int unpackData(byte[] msgData) {
        
        try {
            JSONObject object=new JSONObject(new String(msgData));
            // Only keys present in the input overwrite fields, so absent keys keep any earlier
            // values; the result is 0 on success and -1 when the bytes do not parse as a JSON
            // object.
            if(object.has(TITLE))
                title=object.optString(TITLE);
            if(object.has(CONTENT))
                content=object.optString(CONTENT);
            if(object.has(ICON))
                icon = object.optString(ICON);
            if(object.has(IMAGE))
                image=object.getString(IMAGE);
            if(object.has(AVATARACTION))
                avatarAction=object.optString(AVATARACTION);
            return 0;
        }  catch (JSONException e) {
        }
        return -1;
    }

}
