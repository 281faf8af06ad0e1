/*
 * Pairs a ColShop with a favorite flag, both set by the constructor.
 */
package com.alibaba.mobileim.eventbus;

import com.alibaba.mobileim.gingko.model.order.ColShop;

public class UpdateFavoriteShopEvent {
    public ColShop mColShop;
    public boolean mIsFavorite;

    public UpdateFavoriteShopEvent(ColShop shop, boolean isFavorite) {
        mColShop = shop;
        mIsFavorite = isFavorite;
    }
}
