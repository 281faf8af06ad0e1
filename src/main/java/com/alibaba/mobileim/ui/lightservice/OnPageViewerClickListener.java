/*
 * Receives page taps, tagged IMAGE_TYPE or VIDEO_TYPE, and dialog requests by page index.
 */
package com.alibaba.mobileim.ui.lightservice;

public interface OnPageViewerClickListener {
    public static final int IMAGE_TYPE = 1;
    public static final int VIDEO_TYPE = 2;

    void onPageClick(int type, int index);
    void onShowDialog(int index);

}
