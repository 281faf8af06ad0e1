/*
 * Reuses the NormalContactsAdapter row as it is, except that the content line shows the contact's
 * recommend reason instead of its signature.
 */
package com.alibaba.mobileim.ui.contact.adapter;

import android.app.Activity;
import android.widget.TextView;

import com.alibaba.mobileim.gingko.model.contact.AbstractContact;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;

import java.util.List;

public class RecommederColumnAdapter extends NormalContactsAdapter {
	public RecommederColumnAdapter(Activity context,
			List<AbstractContact> contactList) {
		super(context, contactList);
	}
	
	/**
	 * The inherited getView calls this for every row it binds.
	 */
	@Override
	protected void setShowContent(TextView view, IWxContact item){
		view.setText(item.getRecommendReason());
	}
}
