/*
 * Declares the account-scoped service calls behind the corner feature. Each of the eight methods
 * takes the EgoAccount to act for and an IWxCallback, and returns nothing, so results and errors
 * come back only through the callback. Six of them also take a request object holding the query or
 * publish fields.
 */
package com.alibaba.mobileim.gingko.presenter.corner;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.model.corner.DeseCommonParam;
import com.alibaba.mobileim.gingko.model.corner.DsComment;
import com.alibaba.mobileim.gingko.model.corner.PublishDeseParam;
import com.alibaba.mobileim.gingko.model.corner.QueryCommentParam;
import com.alibaba.mobileim.gingko.model.corner.QueryDeseParam;
import com.alibaba.mobileim.gingko.model.corner.QueryRedFlagParam;

/**
 * 角标 service接口
 */
public interface IDeseService {

    void queryRedFlag(EgoAccount account, QueryRedFlagParam param, IWxCallback wxCallback);

    void queryDeseDetail(EgoAccount account, DeseCommonParam param, IWxCallback wxCallback);

    /**
     * Takes only the account and the callback, with no paging or filter argument.
     */
    void queryFeelList(EgoAccount account, IWxCallback wxCallback);

    void queryAvatarList(EgoAccount account, IWxCallback wxCallback);

    /**
     * The comment model itself is the request object here, unlike the dedicated param classes used
     * by the other calls.
     */
    void publishDeseComment(EgoAccount account, DsComment param, IWxCallback wxCallback);

    void queryCommentList(EgoAccount account, QueryCommentParam param, IWxCallback wxCallback);

    void publishDese(EgoAccount account, PublishDeseParam param, IWxCallback wxCallback);

    void queryDeseList(EgoAccount account, QueryDeseParam param, IWxCallback wxCallback);
}
