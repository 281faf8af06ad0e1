/*
 * Stores one banner's values. The class is package-private, so only this package can create and
 * fill one, and others see it only through IAdvItem's getters. Nothing checks that type is one of
 * the ADV_TYPE constants.
 */
package com.alibaba.mobileim.gingko.presenter.adv;

/**
 * One banner of an Adv: its kind (IAdvItem.ADV_TYPE_*), picture and what a tap does.
 */
class AdvItem implements IAdvItem {
    private int type;
    private int imageType;
    private String imageUrl;
    /**
     * Kept as text; nothing here parses it.
     */
    private String action;

    @Override
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int getImageType() {
        return imageType;
    }

    public void setImageType(int imageType) {
        this.imageType = imageType;
    }

    @Override
    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
