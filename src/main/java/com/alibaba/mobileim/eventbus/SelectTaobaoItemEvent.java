/*
 * Carries one TaobaoItem in a public field set by the constructor.
 */
package com.alibaba.mobileim.eventbus;

import com.alibaba.mobileim.gingko.model.goods.TaobaoItem;

public class SelectTaobaoItemEvent {
    public TaobaoItem taobaoItem;

    public SelectTaobaoItemEvent(TaobaoItem taobaoItem) {
        this.taobaoItem = taobaoItem;
    }
}
