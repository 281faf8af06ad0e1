/*
 * Holds shared static comparators for sorting groups, contacts, search results and tribe items.
 * Each keeps no per-sort state beyond its collator, so one instance can serve many sorts. Group
 * and tribe orderings are written inline here, while the contact and search ones delegate to
 * separate comparator classes. Group ordering uses getCollator's China-locale collation, and both
 * tribe comparators use the default-locale collator directly.
 */
package com.alibaba.mobileim.ui.comparator;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.model.contact.ISearchable;
import com.alibaba.mobileim.gingko.presenter.contact.IContact;
import com.alibaba.mobileim.gingko.presenter.contact.IGroup;
import com.alibaba.mobileim.gingko.presenter.contact.comparator.MySpellWithOnlineComparator;
import com.alibaba.mobileim.utility.Util;
import com.alibaba.mobileim.xplugin.tribe.interfacex.IXTribeItem;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class ComparatorUtils{
	
	
	
	public static final Comparator<IGroup> wwGroupNameComp = new Comparator<IGroup>() {
		private final Collator collator = getCollator();
		@Override
		public int compare(IGroup lhs, IGroup rhs) {
			// Groups that are null or have a null name sort after named ones, and two such groups
			// compare equal.
			if (lhs == null || lhs.getName() == null) {
				if (rhs == null || rhs.getName() == null) {
					return 0;
				}
				if(rhs.getName() != null){
					return 1;
				}
			}
			if (rhs == null || rhs.getName() == null) {
				return -1;
			}
			return collator.compare(lhs.getName(), rhs.getName());
		}
	};

	public static final Comparator<IContact> wwDisplayComparator = new MySpellWithOnlineComparator();
	public static final Comparator<ISearchable> wxSearchComparator = new WxSearchSpellComparator();
    public static final Comparator<IContact> displayComparator = new MySpellComparator();
	
	/**
	 * 获取拼音的比较器
	 */
	public static Collator getCollator(){
		// If the China-locale lookup throws, the failure is logged and the default-locale collator
		// is used instead.
		Collator collator = null;
        try {
        	collator = Collator.getInstance(Locale.CHINA);
        } catch (Exception e) {
        	WxLog.w(TAG, "getCollator", e);
        	collator = Collator.getInstance();
		}
        return collator;
	}
	
    public static Comparator<IXTribeItem> tribeComparator_old = new Comparator<IXTribeItem>() {
		private final Collator collator = Collator.getInstance();

		@Override
		public int compare(IXTribeItem lhs, IXTribeItem rhs) {
			// Logs both items on every comparison at debug level; apart from that it orders
			// exactly like tribeComparator.
			WxLog.d(TAG, "compare:lhs =  " + lhs.isBlocked() +"  name = "+lhs.getTribeName()+ "; compare:rhs =  " + rhs.isBlocked()+"  name = "+rhs.getTribeName());
			int ret = 1;
			if ((!lhs.isBlocked() || rhs.isBlocked()) && (lhs.isBlocked() || !rhs.isBlocked())) {
				String lName = lhs.getTribeName();
				String rName = rhs.getTribeName();
				if (!TextUtils.isEmpty(lName) || !TextUtils.isEmpty(rName)) {
					if (TextUtils.isEmpty(lName) || !TextUtils.isEmpty(rName)) {
						if (!TextUtils.isEmpty(lName) || TextUtils.isEmpty(rName)) {
							char l = lName.charAt(0);
							char r = rName.charAt(0);
							boolean lEnglish = Util.isSpecialOnly(l);
							boolean rEnglish = Util.isSpecialOnly(r);
							if (!lEnglish && rEnglish) {
								ret = 1;
							} else if (lEnglish && !rEnglish) {
								ret = -1;
							}else{
								ret = collator.compare(lhs.getTribeName(), rhs.getTribeName());
							}
						} else {
							ret = 1;
						}
					} else {
						ret = -1;
					}
				} else {
					ret = 0;
				}
			}else if (lhs.isBlocked()) {
				ret = 1;
			}else {
				ret = -1;
			}

			return ret;
		}
	};
    
	public static Comparator<IXTribeItem> tribeComparator = new Comparator<IXTribeItem>() {
		private final Collator collator = Collator.getInstance();

		@Override
		public int compare(IXTribeItem lhs, IXTribeItem rhs) {
			int ret = 1;
			// The condition holds when both items are blocked or both are not; otherwise the
			// blocked item sorts after the unblocked one. For example, blocked A against unblocked
			// B returns 1, so B comes first whatever the names.
			if ((!lhs.isBlocked() || rhs.isBlocked()) && (lhs.isBlocked() || !rhs.isBlocked())) {
				String lName = lhs.getTribeName();
				String rName = rhs.getTribeName();
				// Within one blocked state two empty names are equal, and an empty name sorts
				// after a non-empty one. charAt runs only when both names are non-empty, so it
				// never sees an empty string.
				if (!TextUtils.isEmpty(lName) || !TextUtils.isEmpty(rName)) {
					if (TextUtils.isEmpty(lName) || !TextUtils.isEmpty(rName)) {
						if (!TextUtils.isEmpty(lName) || TextUtils.isEmpty(rName)) {
							char l = lName.charAt(0);
							char r = rName.charAt(0);
							boolean lEnglish = Util.isSpecialOnly(l);
							boolean rEnglish = Util.isSpecialOnly(r);
							// A name whose first char passes Util.isSpecialOnly sorts before one
							// whose first char does not. When both or neither pass, the full names
							// go to the default-locale collator.
							if (!lEnglish && rEnglish) {
								ret = 1;
							} else if (lEnglish && !rEnglish) {
								ret = -1;
							}else{
								ret = collator.compare(lhs.getTribeName(), rhs.getTribeName());
							}
						} else {
							ret = 1;
						}
					} else {
						ret = -1;
					}
				} else {
					ret = 0;
				}
			}else if (lhs.isBlocked()) {
				ret = 1;
			}else {
				ret = -1;
			}

			return ret;
		}
	};
    
    private static final String TAG = "ComparatorUtils";
}
