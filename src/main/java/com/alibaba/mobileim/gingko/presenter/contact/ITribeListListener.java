package com.alibaba.mobileim.gingko.presenter.contact;

/**
 * onChange passes only group ids, so a listener must load each changed group itself; onNewTribe
 * passes the whole group.
 */
public interface ITribeListListener {
    /**
     * 群组发生变化(成员，公告，名称等变化)
     * 
     * @param objArray
     *            群组id列表，需要更新界面
     */
    public void onChange(long[] objArray);

    /**
     * 加入新群组
     * 
     * @param tribe
     *            新群组信息
     */
    public void onNewTribe(ITribe tribe);

    /**
     * 退出群组
     * 
     * @param tribeId
     */
    public void onExitTribe(long tribeId);
}
