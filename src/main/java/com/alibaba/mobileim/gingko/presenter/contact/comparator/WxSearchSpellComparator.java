/*
 * Orders search results. Null items go last, then items with an empty show name go last. Items
 * whose isFirstCharChinese is false come ahead of those where it is true. Remaining ties follow
 * Chinese-locale collator order of show names.
 */
package com.alibaba.mobileim.gingko.presenter.contact.comparator;

import android.text.TextUtils;

import com.alibaba.mobileim.gingko.model.contact.ISearchable;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class WxSearchSpellComparator implements Comparator<ISearchable> {
    private final Collator collator = Collator.getInstance(Locale.CHINA);

    @Override
    public int compare(ISearchable s1, ISearchable s2) {
        if (s1 == null) {
            return ((s2 == null) ? 0 : 1);
        } else if (s2 == null) {
            return -1;
        }
        // TextUtils.isEmpty treats null and an empty string alike, so both sink below named items.
        if (TextUtils.isEmpty(s1.getShowName())) {
            return ((TextUtils.isEmpty(s2.getShowName()) ? 0 : 1));
        } else if (TextUtils.isEmpty(s2.getShowName())) {
            return -1;
        }

        boolean is1Chinese = s1.isFirstCharChinese();
        boolean is2Chinese = s2.isFirstCharChinese();
        if (is1Chinese && !is2Chinese) {
            return 1;
        } else if (!is1Chinese && is2Chinese) {
            return -1;
        }
        int result =collator.compare(s1.getShowName(), s2.getShowName());
        return result;
    }

}
