/*
 * Orders contacts by the first character of their first short pinyin, then by full display name
 * when those characters collate equal.
 */
package com.alibaba.mobileim.ui.comparator;

import android.text.TextUtils;

import com.alibaba.mobileim.gingko.presenter.contact.IContact;
import com.alibaba.mobileim.utility.IMUtil;

import java.text.Collator;
import java.util.Comparator;

/**
 * 根据好友昵称(showName)的拼音首字母进行排序
 */
public class MySpellComparator implements Comparator<IContact>{
	private final Collator collator = Collator.getInstance();
	public int compare(final IContact lhs, final IContact rhs) {
		int ret = 1;
		// A contact that is null or has an empty first short pinyin sorts after one that has it,
		// and two such contacts compare equal.
		if(lhs!=null&&!TextUtils.isEmpty(lhs.getShortPinyins()[0])){
			if(rhs!=null&&!TextUtils.isEmpty(rhs.getShortPinyins()[0])){
				boolean lEnglish = IMUtil.isEnglishOnly(lhs.getShortPinyins()[0].charAt(0));
				boolean rEnglish = IMUtil.isEnglishOnly(rhs.getShortPinyins()[0].charAt(0));
				
				// A key starting with a char IMUtil.isEnglishOnly accepts goes first; when both or
				// neither do, the single chars are collated.
				if(!lEnglish&&rEnglish){
					ret = 1;
				}
				else if(lEnglish&&!rEnglish){
					ret = -1;
				}
				else{
					ret =  collator.compare(String.valueOf(lhs.getShortPinyins()[0].charAt(0)), String.valueOf(rhs.getShortPinyins()[0].charAt(0)));
					// A tie on the first char, such as two keys starting with z, falls back to
					// collating showName, and a null showName sorts last.
					if(ret == 0){
						if(lhs.getShowName()!=null){
							if(rhs.getShowName()!=null){
								ret = collator.compare(lhs.getShowName(), rhs.getShowName());
							}else{
								ret = -1;
							}
						}else{
							if(rhs.getShowName()!=null){
								ret = 1;
							}else{
								ret = 0;
							}
						}
					}
				}
			}else{
				ret = -1;
			}
		}else{
			if(rhs!=null&&!TextUtils.isEmpty(rhs.getShortPinyins()[0])){
				ret = 1;
			}else{
				ret = 0;
			}
		}
		return ret;
	}
	
}
