/*
 * Orders contacts for display. Null contacts go last, and contacts whose isFirstCharEnglish is
 * true go ahead of the rest. Remaining ties are settled by collator order of getFirstChar, then of
 * getShowName, with null show names last.
 */
package com.alibaba.mobileim.gingko.presenter.contact.comparator;

import com.alibaba.mobileim.gingko.presenter.contact.IContact;

import java.text.Collator;
import java.util.Comparator;

/**
 * 排序规则：首字符为英文的排在前面；再比较首字符，相同时比较显示名称，空联系人和空显示名称排在后面
 * 
 */
public class MySpellComparator implements Comparator<IContact> {
    /**
     * Default-locale collator, reused by every compare call on this instance.
     */
    private final Collator collator = Collator.getInstance();

    @Override
    public int compare(IContact o1, IContact o2) {
        if (o1 == null) {
            return ((o2 == null) ? 0 : 1);
        } else if (o2 == null) {
            return -1;
        }

        boolean isFirstEnglish1 = o1.isFirstCharEnglish();
        boolean isFirstEnglish2 = o2.isFirstCharEnglish();

        if (!isFirstEnglish1) {
            if (isFirstEnglish2) {
                return 1;
            }
        } else if (!isFirstEnglish2) {
            return -1;
        }

        // Full show names are compared only when the first characters collate equal.
        int result = collator.compare(o1.getFirstChar(), o2.getFirstChar());
        if (result != 0) {
            return result;
        }
        if (o1.getShowName() == null) {
            return ((o2.getShowName() == null) ? 0 : 1);
        } else if (o2.getShowName() == null) {
            return -1;
        }
        result = collator.compare(o1.getShowName(), o2.getShowName());
        return result;
    }

}
