/*
 * Adapts a contact list whose row head images come from a ContactHeadLoadHelper holding this
 * adapter; setHeadView binds through the helper, and loadAsyncTask feeds it the inherited visible
 * count before loading.
 */
package com.alibaba.mobileim.ui.contact.adapter;

import android.app.Activity;
import android.widget.ImageView;

import com.alibaba.mobileim.gingko.model.contact.AbstractContact;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.ui.contact.ContactHeadLoadHelper;

import java.util.List;

public class BlackListAdapter extends NormalContactsAdapter {

	private ContactHeadLoadHelper mHelper;

	public BlackListAdapter(Activity context, List<AbstractContact> list) {
		super(context, list);
		mHelper = new ContactHeadLoadHelper(context, this, 1);
	}

	@Override
	protected void setHeadView(ImageView view, IWxContact item) {
		mHelper.setNormalHeadView(view, item);
	}

	@Override
	public void loadAsyncTask() {
		// The visible count is handed over first, before either load call.
		mHelper.setMaxVisible(maxVisibleItem);
		mHelper.loadAyncHead();
		mHelper.loadLazyImage();
	}

}
