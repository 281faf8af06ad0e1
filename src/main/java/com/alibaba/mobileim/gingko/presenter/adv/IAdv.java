/*
 * Read-only view of an advertisement: its key, item list, time, flip interval and new flag.
 */
package com.alibaba.mobileim.gingko.presenter.adv;

import java.util.List;

public interface IAdv {
    /// 运营广告接口
    String getUniqueKey();  //Adv的唯一标示
    List<IAdvItem> getAdvList(); //广告素材列表
    long getTime();
    int getFlipInterval(); //轮播间隔
    boolean isNew();
}
