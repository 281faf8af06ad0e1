/*
 * Sorts searchable items by show name with a China-locale collator, placing null items and then
 * empty names last.
 */
package com.alibaba.mobileim.ui.comparator;

import android.text.TextUtils;

import com.alibaba.mobileim.gingko.model.contact.ISearchable;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class WxSearchSpellComparator implements Comparator<ISearchable>{
	private final Collator collator = Collator.getInstance(Locale.CHINA);
	@Override
	public int compare(final ISearchable lhs, final ISearchable rhs) {
		int ret = 0;
		if(lhs==null){
			if(rhs!=null){
				ret = 1;
			}
			return ret;
		}
		if(rhs == null){
			ret = -1;
			return ret;
		}
		if(TextUtils.isEmpty(lhs.getShowName())){
			if(!TextUtils.isEmpty(rhs.getShowName())){
				ret = 1;
			}
			return ret;
		}else if(TextUtils.isEmpty(rhs.getShowName())){
			ret = -1;
			return ret;
		}
		boolean l = lhs.isFirstCharChinese();
		boolean r = rhs.isFirstCharChinese();
		// Names whose first char is not Chinese sort before Chinese ones, and only same-kind pairs
		// reach the collator on the full name.
		if(l&&!r){
			ret = 1;
		}
		else if(!l&&r){
			ret = -1;
		}
		else{
			ret =  collator.compare(lhs.getShowName(), rhs.getShowName());
		}
		return ret;
	}
}
