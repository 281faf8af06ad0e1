/*
 * Reuses UserColumnAdapter's contact rows but fills the content line with a Userinfo's reason
 * text; any other contact type leaves the content view untouched.
 */
package com.alibaba.mobileim.adapter;

import android.content.Context;
import android.widget.TextView;

import com.alibaba.mobileim.model.Userinfo;

import unnamed.Contact;
import unnamed.ContactList;

public class RecommederColumnAdapter extends UserColumnAdapter{

	public RecommederColumnAdapter(Context activity, ContactList list) {
		super(activity, list);
	}
	
	@Override
	protected void setShowContent(TextView contentView, Contact cu){
		if(cu instanceof Userinfo){
			contentView.setText(((Userinfo) cu).getReason());
		}
	}
}
