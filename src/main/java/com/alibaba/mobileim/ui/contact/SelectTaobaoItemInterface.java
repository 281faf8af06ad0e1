/*
 * Lets a tab fragment check the selection limit and add or remove items through its host activity.
 */
package com.alibaba.mobileim.ui.contact;

import com.alibaba.mobileim.gingko.model.goods.TaobaoItem;

public interface SelectTaobaoItemInterface {
    public boolean isMax();

    public int getMax();

    public void addTaobaoItem(TaobaoItem item);

    public void removeTaobaoItem(TaobaoItem item);
}
