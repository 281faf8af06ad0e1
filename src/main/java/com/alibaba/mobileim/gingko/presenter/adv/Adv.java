/*
 * Mutable, package-private holder behind IAdv: setters fill the fields and the interface getters
 * return them unchanged.
 */
package com.alibaba.mobileim.gingko.presenter.adv;

import java.util.List;

class Adv implements IAdv{

    /**
     * getAdvList returns this stored list itself, so changes a caller makes to it show up in this
     * object.
     */
    private List<IAdvItem> advList;
    private String uniqueKey;
    private long time;
    private int flipInterval; //轮播间隔
    /**
     * Starts false and changes only through setNew.
     */
    private boolean isNew=false;

    @Override
    public String getUniqueKey() {
        return uniqueKey;
    }

    public void setUniqueKey(String uniqueKey) {
        this.uniqueKey = uniqueKey;
    }

    @Override
    public List<IAdvItem> getAdvList() {
        return advList;
    }

    public void setAdvList(List<IAdvItem> advList) {
        this.advList = advList;
    }

    @Override
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public int getFlipInterval() {
        return flipInterval;
    }

    public void setFlipInterval(int flipInterval) {
        this.flipInterval = flipInterval;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    @Override
    public boolean isNew() {
        return isNew;
    }
}
