/*
 * Orders collected shops by ascending getWeight, with null shops last.
 */
package com.alibaba.mobileim.gingko.presenter.contact.comparator;

import com.alibaba.mobileim.gingko.model.order.ColShop;

import java.util.Comparator;

public class WxColStoreWithRelationComparator implements Comparator<ColShop> {
    @Override
    public int compare(ColShop o1, ColShop o2) {
        if (o1 == null) {
            return ((o2 == null) ? 0 : 1);
        } else if (o2 == null) {
            return -1;
        }
        // The cast makes the subtraction run in long arithmetic. For example, weights 3 and 7 give
        // -4, hence -1.
        long result = (long) o1.getWeight() - o2.getWeight();
        if (result == 0) {
            return 0;
        } else if (result < 0) {
            return -1;
        }
        return 1;
    }

}
