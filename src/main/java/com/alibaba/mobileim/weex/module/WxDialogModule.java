/*
 * Shows a native list dialog for a Weex page and reports the user's choice back through the
 * JavaScript callback. showDialog reads "items" and "title" from the options map through
 * getOption, turns every item into a string with safeConvert, and builds the dialog from them.
 * Tapping an item reports its position, and the cancel button reports -1.
 */
package com.alibaba.mobileim.weex.module;

import android.app.Dialog;
import android.content.DialogInterface;

import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 弹出对话框模块
 */
public class WxDialogModule extends WXModule {

    /**
     * 对话框方法
     */
    @JSMethod
    public void showDialog(Map<String, Object> map, final JSCallback callback) {
        // A missing or null "items" entry falls back to an empty list, so the dialog then shows
        // only the title and the cancel button. safeConvert uses String.valueOf, so a number 3
        // becomes "3" and a null element becomes "null".
        List<String> items = safeConvert((List) getOption(map, "items", new ArrayList<>()));
        // Stays null when the page passes no title.
        String title = (String) getOption(map, "title", null);

        String[] data = new String[items.size()];
        items.toArray(data);
        Dialog wxAlertDialog = new WxAlertDialog.Builder(mWXSDKInstance.getContext())
                .setTitle(title)
                .setItems(data, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        //回调数组中的第几个项被点击
                        HashMap data = new HashMap(2);
                        // The callback receives {"result":"success","data":i}, where i is the
                        // zero-based position, so tapping the second item sends data 1.
                        data.put("result", "success");
                        data.put("data", i);
                        callback.invoke(data);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        HashMap data = new HashMap(2);
                        // The cancel button sends -1, which cannot clash with an item position
                        // because positions start at 0.
                        data.put("result", "cancel");
                        data.put("data", -1);
                        callback.invoke(data);
                    }
                }).create();
        if (!wxAlertDialog.isShowing()) {
            wxAlertDialog.show();
        }
    }

    /**
     * Falls back to defaultValue only when the key is absent or mapped to null; any other value is
     * returned unchanged, whatever its type.
     */
    private Object getOption(Map<String,Object> model, String key, Object defaultValue) {
        Object result = model.get(key);
        if(result != null) {
            return result;
        }
        return defaultValue;
    }

    private List<String> safeConvert(List ids) {
        ArrayList<String> stringIds = new ArrayList<>(ids.size());
        for(Object object : ids) {
            stringIds.add(String.valueOf(object));
        }
        return stringIds;
    }
}
