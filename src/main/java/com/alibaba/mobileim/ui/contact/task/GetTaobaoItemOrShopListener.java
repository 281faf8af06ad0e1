/*
 * Receives either the item fields or the shop info resolved by the background link lookup, on the
 * UI thread.
 */
package com.alibaba.mobileim.ui.contact.task;

import com.alibaba.mobileim.gingko.model.order.ShopInfo;

public interface GetTaobaoItemOrShopListener {
      public void onGetTaobaoItemResult(String picUrl,String name,String pricePromotion,String pricingAsString,String postFeeAsString );
      public void onGetTaobaoShopResult(ShopInfo shopInfo);
}
