/*
 * Mutable holder of one int red-flag value behind the IRedFlag interface.
 */
package com.alibaba.mobileim.gingko.model.corner;

public class RedFlag implements IRedFlag {

    private int redflag;

    public int getRedflag() {
        return redflag;
    }

    public void setRedflag(int redflag) {
        this.redflag = redflag;
    }

}
