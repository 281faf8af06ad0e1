/*
 * Declares the contract for the corner feature's dese content. It covers the red-flag and
 * unread-comment counters, paged dese and comment lists, detail lookups, avatar and feeling-icon
 * lookups, and publishing of dese posts and comments. Most operations return void and deliver
 * their result through the IWxCallback passed in. The avatar, single-feeling and all-feelings
 * lookups return their value directly, and queryUnReadDeseComment both takes a callback and
 * returns a list. The interface also holds an app id constant and six action name strings that
 * implementers and callers share.
 */
package com.alibaba.mobileim.gingko.presenter.corner;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.model.corner.DsComment;
import com.alibaba.mobileim.gingko.model.corner.DsFeel;
import com.alibaba.mobileim.gingko.model.corner.IDese;
import com.alibaba.mobileim.gingko.model.corner.IDsAvatar;
import com.alibaba.mobileim.gingko.model.corner.IDsFeel;

import java.util.List;

/**
 * dese 接口管理类
 */
public interface IDeseManager {
    /**
     * Interface fields are implicitly public static final, so this one value is seen by every
     * implementer and caller.
     */
    int DESE_APP_ID = 10000;
    /**
     * 查询服务器角标
     */
    void queryRedFlag();

    /**
     * Action names, all under the com.alibaba.mobileim prefix. Keep each one distinct, because any
     * code matching on these strings could not tell two equal values apart.
     */
    String UNREAD_DESE_PLUGIN_ACTION = "com.alibaba.mobileim.unreaddesepluginaction";
    String UNREAD_DESE_TAB_ACTION = "com.alibaba.mobileim.unreaddesetabaction";
    String DESEUNREADMSGCHANGEACTION = "com.alibaba.mobileim.deseUnreadMsgChangeAction";
    String DESE_LIST_NEEDED_REFRESH_ACTION = "com.alibaba.mobileim.deseListNeededRefreshAction";
    String DESE_LIST_NEEDED_REFRESH_NOT_TOP_ACTION = "com.alibaba.mobileim.deseListNeededRefreshNotTopAction";
    String DESE_LIST_NEEDED_SHOW_CONTACT_PROMPT_ACTION = "com.alibaba.mobileim.deseListShowContactPromptAction";

    /**
     * 初始化操作
     */
    void init();


    /**
     * 获取未读的评论
     */
    List<DsComment> queryUnReadDeseComment(IWxCallback callback);


    /**
     * 未读评论都标为已读
     */
    void cleanAllUnReadDeseComment();

    /**
     * 获取未读评论数
     */
    void queryUreadDeseCommentCount(IWxCallback callback);

    /**
     *
     * 获取DSE列表
     *
     * @param pageStart
     *            记录开始位置
     * @param pageSize
     *            获取记录个数
     * @param callback
     */
    void queryDeseList(int pageStart, int pageSize, IWxCallback callback);


    /**
     *
     * 获取单个DSE详情
     *
     * @param dseId
     *            Dese 信息标识
     * @param callback
     */
    void queryDeseDetail(long dseId, boolean isUrgent,
                                IWxCallback callback);

    /**
     * 获取Dese 下评论列表
     *
     * @param dese
     * @param pageNo
     *            记录开始位置
     * @param callback
     */
    void queryDeseComment(IDese dese, int pageNo, IWxCallback callback);


    /**
     * 获取员工头像
     */
    IDsAvatar queryAvatar(long  userId);

    /**
     * 获取情绪图标
     */
    IDsFeel queryFeel(long userId);


    /**
     * 获取所有情绪图标
     */
    List<DsFeel> queryAllFeel();


    /**
     * 发布Dese
     */
    void publishDese(String content, String actType, String postiveFeel,
                     String neFeel, String uFeels, String uArgs, IWxCallback successCallback);

    /**
     * 发表评论
     */
    void publishComment(IDese dese, int actTypeId, String content, IWxCallback callback);
}
