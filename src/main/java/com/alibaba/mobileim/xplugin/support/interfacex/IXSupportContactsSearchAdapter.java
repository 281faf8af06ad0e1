package com.alibaba.mobileim.xplugin.support.interfacex;

import android.app.Activity;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.gingko.model.contact.ISearchable;

import java.util.List;

/**
 * The list adapter that shows contact search results; the activity puts it on a ListView.
 */
public interface IXSupportContactsSearchAdapter {
    void init(Activity activity, List<ISearchable> contacts, YWIMKit imKit);

    void notifyDataSetChanged();

    void notifyDataSetChangedWithAsyncLoad();
}
