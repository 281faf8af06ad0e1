/*
 * Orders collected shops newest first by getCollecttime, with null shops last. For example, times
 * 200 and 100 give -1, so the shop collected at 200 leads.
 */
package com.alibaba.mobileim.gingko.presenter.contact.comparator;

import com.alibaba.mobileim.gingko.model.order.ColShop;

import java.util.Comparator;

public class WxColStoreComparator implements Comparator<ColShop> {
    @Override
    public int compare(ColShop o1, ColShop o2) {
        if (o1 == null) {
            return ((o2 == null) ? 0 : 1);
        } else if (o2 == null) {
            return -1;
        }
        long result = o1.getCollecttime() - o2.getCollecttime();
        if (result == 0) {
            return 0;
        } else if (result > 0) {
            return -1;
        }
        return 1;
    }

}
