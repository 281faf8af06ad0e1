/*
 * Caches a list row's child views. get() reuses the holder stored as the row's tag, or builds a
 * new one that tags itself onto the row. getView() looks each id up once with findViewById and
 * then serves it from a SparseArray.
 */
package com.alibaba.mobileim.ui.common;

import android.util.SparseArray;
import android.view.View;

/**
 * ListView、GridView通用holder
 */
public class CommonViewHolder {
    private SparseArray<View> views;
    private View convertView;

    //根据convertView初始化一个CommonViewholder实例
    public static CommonViewHolder get(View convertView) {
        if (convertView == null || convertView.getTag() == null) {
            return new CommonViewHolder(convertView);
        }
        return (CommonViewHolder) convertView.getTag();
    }

    private CommonViewHolder(View convertView) {
        this.views = new SparseArray<View>();
        this.convertView = convertView;
        // Storing the holder as the tag is what lets get() return it when the row is recycled.
        convertView.setTag(this);
    }

    //根据 id 获取view
    public <T extends View> T getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = convertView.findViewById(id);
            views.put(id, view);
        }
        return (T) view;
    }
}
