/*
 * Carries one goods item shown on a page: id, title, links, image URLs, recommendation text,
 * prices kept as strings, and a collected flag. Equality and hashing both rest on the same four
 * fields (id, main image URL, current price, recommendation text), so beans that differ only in
 * title, links, icon, original price or flag count as the same item. A bean counts as empty when
 * its goods link is empty.
 */
package com.alibaba.mobileim.lib.model.selfhelpmenu;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 页面中商品类的封装bean
 */
public class GoodsItemBean implements Serializable {
    long      goodsItemId;     // 商品id
    String    goodsItemTitle;  // 商品标题
    String    goodsItemUrl;    // 商品url
    String    mainImageUrl;    // 商品大图url
    String    iconImageUrl;    // 商品分类icon url
    String    recommendInfo;   // 商品推荐信息
    String    originPrice;     // 商品原价,可能没有
    String    nowPrice;        // 商品现价
    /**
     * Neither constructor sets this, so it starts false until setCollected is called.
     */
    boolean   isCollected;     //是否收藏
    
    /**
     * Leaves the id at 0 and every string null, so isEmpty returns true for such a bean.
     */
    public GoodsItemBean(){}
    
    public GoodsItemBean(long goodsItemId, String goodsItemTitle,
                            String goodsItemUrl, String mainImageUrl,
                            String iconImageUrl, String recommendInfo,
                            String originPrice, String nowPrice) {
        this.goodsItemId  = goodsItemId;
        this.goodsItemTitle = goodsItemTitle;
        this.goodsItemUrl = goodsItemUrl;
        this.mainImageUrl = mainImageUrl;
        this.iconImageUrl = iconImageUrl;
        this.recommendInfo = recommendInfo;
        this.originPrice   = originPrice;
        this.nowPrice      = nowPrice;
    }
    
    
    


    public String getMainImageUrl() {
        return mainImageUrl;
    }

    public void setMainImageUrl(String mainImageUrl) {
        this.mainImageUrl = mainImageUrl;
    }

    public String getIconImageUrl() {
        return iconImageUrl;
    }

    public void setIconImageUrl(String iconImageUrl) {
        this.iconImageUrl = iconImageUrl;
    }

    public String getRecommendInfo() {
        return recommendInfo;
    }

    public void setRecommendInfo(String recommendInfo) {
        this.recommendInfo = recommendInfo;
    }

    public String getOriginPrice() {
        return originPrice;
    }

    public void setOriginPrice(String originPrice) {
        this.originPrice = originPrice;
    }

    public String getNowPrice() {
        return nowPrice;
    }

    public void setNowPrice(String nowPrice) {
        this.nowPrice = nowPrice;
    }

    public long getGoodsItemId() {
        return goodsItemId;
    }


    public void setGoodsItemId(long goodsItemId) {
        this.goodsItemId = goodsItemId;
    }



    public String getGoodsItemTitle() {
        return goodsItemTitle;
    }



    public void setGoodsItemTitle(String goodsItemTitle) {
        this.goodsItemTitle = goodsItemTitle;
    }



    public String getGoodsItemUrl() {
        return goodsItemUrl;
    }



    public void setGoodsItemUrl(String goodsItemUrl) {
        this.goodsItemUrl = goodsItemUrl;
    }

    /**
     * True when the goods link is null or "", whatever the other fields hold, so a bean with a
     * title but no link still counts as empty.
     */
    public boolean isEmpty(){
        return TextUtils.isEmpty(goodsItemUrl);
    }

    public boolean isCollected() {
        return isCollected;
    }

    public void setCollected(boolean isCollected) {
        this.isCollected = isCollected;
    }
    
    
    
    
    @Override
    public int hashCode() {
        // Uses exactly the fields equals compares, so two equal beans always give the same hash.
        // Title, links, icon, original price and the flag have no effect on it.
        final int prime = 31;
        int result = 1;
        // Folds the 64-bit id into 32 bits by XOR of its high and low halves. For id 1 this adds
        // 1, giving 1 * 31 + 1 = 32 before the string fields are mixed in.
        result = result * prime + (int) (goodsItemId ^ (goodsItemId >>> 32));
        result = result * prime
                + ((mainImageUrl == null) ? 0 : mainImageUrl.hashCode());
        result = result * prime + ((nowPrice == null) ? 0 : nowPrice.hashCode());
        result = result * prime
                + ((recommendInfo == null) ? 0 : recommendInfo.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object o) {
    	boolean result=false;
        // A null argument or an object of another type falls through with result false.
        if (null != o && o instanceof GoodsItemBean) {
        	if(o==this){
        		result=true;
        	}else{
	            GoodsItemBean m = (GoodsItemBean) o;
	            // TextUtils.equals treats two null strings as equal, so two beans with the same id
	            // and null strings compare equal.
	            result=m.goodsItemId== goodsItemId && TextUtils.equals(m.mainImageUrl, mainImageUrl)
	            && TextUtils.equals(m.nowPrice, nowPrice) && TextUtils.equals(m.recommendInfo, recommendInfo);
        	}
            return result;
        }
        return result;
    }


    
    
}
