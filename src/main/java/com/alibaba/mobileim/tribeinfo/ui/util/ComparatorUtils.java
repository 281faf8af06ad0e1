/*
 * Holds a single shared comparator for ordering tribe member contacts, so callers reuse one
 * instance rather than creating their own.
 */
package com.alibaba.mobileim.tribeinfo.ui.util;

import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.gingko.presenter.contact.comparator.TribeMemberComparator;

import java.util.Comparator;

public class ComparatorUtils {
	
	public final static Comparator<IWxContact> tribeMemberComparator = new TribeMemberComparator();

}
