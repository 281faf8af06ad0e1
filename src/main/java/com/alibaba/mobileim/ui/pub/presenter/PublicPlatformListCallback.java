package com.alibaba.mobileim.ui.pub.presenter;

/**
 * The public account list screen, told when its presenter has loaded the recommended accounts or
 * a search's result.
 */
public interface PublicPlatformListCallback {

    void getRecommandsNotify(boolean hasRecommends);

    void searchNotify(boolean hasResult);
}
