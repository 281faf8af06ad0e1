/*
 * Static helpers that open the light-service screens by building explicit Intents and starting
 * them from the caller's Context or Activity, plus helpers that set up and show the sign-up and
 * share popup menus. Each method works on its own: it fills the Intent extras or presenter setters
 * from its arguments and then starts or shows. The only state is three public static boolean flags
 * that no code in this class reads or writes. The screen reading each Intent must use the same
 * extra keys written here, so renaming a key means changing both sides.
 */
package com.alibaba.mobileim.ui.lightservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.feedback.FeedbackContent;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifeactdetail.ActSku;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifeactdetail.ActTag;
import com.alibaba.mobileim.gingko.sharesdk.ShareSDK;
import com.alibaba.mobileim.gingko.sharesdk.data.ShareData;
import com.alibaba.mobileim.gingko.sharesdk.data.ShareSyncData;
import com.alibaba.mobileim.ui.lightservice.editactivity.LsActivityEditActivity;
import com.alibaba.mobileim.ui.lightservice.popupwindow.LsShareMenuPresenter;
import com.alibaba.mobileim.ui.lightservice.popupwindow.LsSignUpMenuPresenter;
import com.alibaba.mobileim.ui.lightservice.popupwindow.PopupMenuPresenter;
import com.alibaba.mobileim.ui.map.GoogleMapActivity;
import com.alibaba.mobileim.ui.model.ActivityCardVO;
import com.alibaba.mobileim.ui.tab.MainTabActivity;
import com.alibaba.mobileim.ui.windvane.CustomHybridActivity;

import java.util.ArrayList;
import java.util.List;

public class LsTransGate {

    /**
     * Global flag for callers to set and read; nothing in this class touches it.
     */
    public static boolean iShareActive = false;

    /**
     * FLAG_ACTIVITY_CLEAR_TOP means that if a detail screen is already in the task, the activities
     * above it are closed and that instance gets the Intent, so repeated jumps don't stack detail
     * pages.
     */
    public static void viewLsActivityDetail(Context fromContext, String actid,String servantId){
        Intent intent = new Intent(fromContext,LightServiceActDetailActivity.class);
        intent.putExtra("activityId",actid);
        intent.putExtra("ownerId",servantId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        fromContext.startActivity(intent);
    }

    /**
     * Sends an empty string, not null, as "ownerId", so the extra is always present for the detail
     * screen.
     */
    public static void viewLsActivityDetail(Context fromContext, String actid){
        viewLsActivityDetail(fromContext,actid,"");
    }

    /**
     * The id argument is sent under "ownerId", the same key the activity detail screen reads for
     * the servant.
     */
    public static void viewLsArtistDetail(Context fromContext, String actid){
        Intent intent = new Intent(fromContext,LsArtistDetailActivity.class);
        intent.putExtra("ownerId",actid);
        fromContext.startActivity(intent);
    }
    
    /**
     * The needcontact flag is written under the "need_audit" key.
     */
    public static void gotoLsStudentManagmant(Context context, String activityID, boolean needcontact){
        Intent intent = new Intent(context, LsStudentManagementActivity.class);
        intent.putExtra("need_audit",needcontact);
        intent.putExtra("activity_id",activityID);
        context.startActivity(intent);
    }
    public static void gotoLsActivityEdit(Context context, String mActId){
        Intent editIntent = new Intent(context,LsActivityEditActivity.class);
        editIntent.putExtra("activityId",mActId);
        context.startActivity(editIntent);
    }

    /**
     * The result comes back to the given activity's onActivityResult under requestCode; ids travel
     * as long extras.
     */
    public static void gotoLsCourseFeedback(Activity activity,long activityID, long servantID, ActivityCardVO item,int requestCode,long recordId){
        Intent intent = new Intent(activity,LightServicePublishFeedbackActivity.class);
        intent.putExtra("SERVANT_ID",servantID);
        intent.putExtra("ACTIVITY_ID",activityID);
        intent.putExtra("TRADERECORD_ID",recordId);
        activity.startActivityForResult(intent,requestCode);
    }
    public static void gotoLsEnrolledActivity(Activity activity) {
        Intent intent = new Intent(activity, LsEnrolledActivity.class);
        activity.startActivity(intent);
    }
    public static void gotoLsEnrolledActivityForResult(Activity activity, int REQUEST_CHOOSE_COURSE) {
        Intent intent = new Intent(activity, LsEnrolledActivity.class);
        activity.startActivityForResult(intent, REQUEST_CHOOSE_COURSE);
    }
    /**
     * Same screen as the two methods above, but with "isChooseMode" set to true and opened for a
     * result.
     */
    public static void gotoLsEnrolledActivityForChoose(Activity activity, int REQUEST_CHOOSE_COURSE) {
        Intent intent = new Intent(activity, LsEnrolledActivity.class);
        intent.putExtra("isChooseMode", true);
        activity.startActivityForResult(intent, REQUEST_CHOOSE_COURSE);
    }

    /**
     * "from" is 1 for an artist and 2 otherwise; only the non-artist case also carries
     * "servantName", e.g. isArtist=false with name "A" sends from=2 and servantName="A".
     */
    public static void gotoActivityListActivity(Activity activity,String servantID,String servantName,boolean isArtist){
        Intent intent = new Intent(activity, LsActivityManagementActivity.class);
        intent.putExtra("servantId",servantID);
        if(isArtist) {
            intent.putExtra("from",1);
        }else{
            intent.putExtra("from",2);
            intent.putExtra("servantName",servantName);
        }
        activity.startActivity(intent);
    }

    public static void gotoLsInterestedActivity(Context activity){
        Intent intent = new Intent(activity, LsInterestedActivity.class);
        activity.startActivity(intent);
    }
    public static void gotoLsInterestedActivityForResult(Activity activity, int requestcode){
        Intent intent = new Intent(activity, LsInterestedActivity.class);
        activity.startActivityForResult(intent,requestcode);
    }

    public static void gotoLsFans(Context context,long artistId,boolean isSelf){
        Intent intent = new Intent(context, LsFansActivity.class);
        intent.putExtra("ArtistId",artistId);
        intent.putExtra("isSelf",isSelf);
        context.startActivity(intent);
    }

    public static void gotoFavorArtistListActivity(Activity activity,int artistNUm) {
        Intent intent = new Intent(activity, LsFavorAritstListActivity.class);
        intent.putExtra("favor_artist_num", artistNUm);
        activity.startActivity(intent);
    }

    /**
     * Same extras as gotoFavorArtistListActivity, but the result returns under requestCode.
     */
    public static void gotoFavorArtistListActivityForResult(Activity activity, int artistNUm, int requestCode) {
        Intent intent = new Intent(activity, LsFavorAritstListActivity.class);
        intent.putExtra("favor_artist_num", artistNUm);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void gotoEditUserInfoActivity(Activity activity){
        Intent intent = new Intent(activity,LsEditUserInfoActivity.class);
        activity.startActivity(intent);
    }


    /**
     * Builds the sign-up presenter, copies every argument into it, then shows it anchored to view
     * and returns it so the caller can keep a handle while it is open. All setters run before
     * showSignUpWindow, so the window is built with them.
     */
    public static LsSignUpMenuPresenter popupSignUpWindow(final Activity context,View view,String servantId,String activityId,String title,String needContact,String price,String uniqueKey,List<ActTag> tagList,String isHaveSku,List<ActSku> skus,Bundle extra,boolean hasOrderAddress,IWxCallback callback,PopupMenuPresenter.PopupWindowCloseListener closeListener){
        LsSignUpMenuPresenter signUpMenuPresenter = new LsSignUpMenuPresenter(context,callback);
        // The ids are parsed only when non-empty, so an empty id leaves the presenter's default; a
        // non-numeric id throws NumberFormatException before the window appears.
        if(!TextUtils.isEmpty(servantId)){
            signUpMenuPresenter.setServantId(Long.parseLong(servantId));
        }
        if(!TextUtils.isEmpty(activityId)) {
            signUpMenuPresenter.setActivityId(Long.parseLong(activityId));
        }
        signUpMenuPresenter.setmActivityPrice(price);
        signUpMenuPresenter.setServantNick(title);
        signUpMenuPresenter.setNeedAudit(needContact);
        signUpMenuPresenter.setUniqueKey(uniqueKey);
        signUpMenuPresenter.setTags(tagList);
        signUpMenuPresenter.setSkus(skus);
        signUpMenuPresenter.setHasOrderAddress(hasOrderAddress);
        signUpMenuPresenter.setExtra(extra);
        // A null listener is skipped rather than passed through.
        if(closeListener != null)
        signUpMenuPresenter.setOnCloseListener(closeListener);
        // Boolean.parseBoolean gives true only for "true" ignoring case, so "yes" or "1" set
        // false; an empty string leaves the presenter's default.
        if(!TextUtils.isEmpty(isHaveSku)) {
            signUpMenuPresenter.setHasSku(Boolean.parseBoolean(isHaveSku));
        }
        signUpMenuPresenter.showSignUpWindow(view);
        return signUpMenuPresenter;
    }

    /**
     * Share data and sync data are given to the SDK before the presenter is created, and
     * needHasBgFilter goes straight into showShareWindow. The overload below differs only in the
     * order of isChat and the sync data.
     */
    public static void popupShareWindowForActivity(Activity context,View view, ShareData shareData,
                                                         PopupMenuPresenter.PopupWindowCloseListener popupWindowCloseListener, int from, String artistNick,boolean isChat,ShareSyncData mShareSyncData,boolean needHasBgFilter) {
        ShareSDK mShareSDK = new ShareSDK(context);
        mShareSDK.setShareData(shareData,mShareSyncData);
        LsShareMenuPresenter lsShareMenuPresenter =
                new LsShareMenuPresenter(context, from, artistNick, mShareSDK);
        lsShareMenuPresenter.setOnCloseListener(popupWindowCloseListener);
        lsShareMenuPresenter.showShareWindow(view,needHasBgFilter,isChat);

    }

    /**
     * Here the presenter receives shareData at show time, the background filter is set through
     * setIsNeedBg before showing, and the SDK is given the data only after the window is shown.
     */
    public static void popupShareWindowForActivity(Activity context,View view, ShareData shareData,
                                                         PopupMenuPresenter.PopupWindowCloseListener popupWindowCloseListener, int from, String artistNick,ShareSyncData mShareSyncData,boolean isChat,boolean needHasBgFilter) {
        ShareSDK mShareSDK = new ShareSDK(context);

        LsShareMenuPresenter lsShareMenuPresenter =
                new LsShareMenuPresenter(context, from, artistNick, mShareSDK);
        lsShareMenuPresenter.setIsNeedBg(needHasBgFilter);
        lsShareMenuPresenter.setOnCloseListener(popupWindowCloseListener);
        lsShareMenuPresenter.showShareWindow(view,isChat, shareData);
        mShareSDK.setShareData(shareData,mShareSyncData);
    }

    /**
     * No close listener is set, and the SDK gets the share data without sync data.
     */
    public static void popupShareWindowForFeedback(Activity context,View view, ShareData shareData,
                                                         int from, String artistNick,boolean isChat) {
        ShareSDK mShareSDK = new ShareSDK(context);
        mShareSDK.setShareData(shareData);
        LsShareMenuPresenter lsShareMenuPresenter =
                new LsShareMenuPresenter(context, from, artistNick, mShareSDK);
        lsShareMenuPresenter.showShareWindowForFeedback(view,isChat);
    }

    /**
     * Same as the overload above plus a close listener, but the SDK gets the share data only after
     * the window is shown.
     */
    public static void popupShareWindowForFeedback(Activity context,View view, ShareData shareData,
                                                         PopupMenuPresenter.PopupWindowCloseListener popupWindowCloseListener, int from, String artistNick,boolean isChat) {
        ShareSDK mShareSDK = new ShareSDK(context);
        LsShareMenuPresenter lsShareMenuPresenter =
                new LsShareMenuPresenter(context, from, artistNick, mShareSDK);
        lsShareMenuPresenter.setOnCloseListener(popupWindowCloseListener);
        lsShareMenuPresenter.showShareWindowForFeedback(view,isChat);

        mShareSDK.setShareData(shareData);
    }
    /**
     * The list goes in as a parcelable array list, so it is copied into the Intent rather than
     * shared with the new screen.
     */
    public static void gotoFeedbackActivity(Context context,ArrayList<FeedbackContent> list,boolean hasmore,String activityId,String ownerId,boolean ishaveIntent){
        Intent intent = new Intent(context,LightServiceFeedbackListActivity.class);
        intent.putParcelableArrayListExtra("feedbackList",list);
        intent.putExtra("hasMore",hasmore);
        intent.putExtra("activityId",activityId);
        intent.putExtra("ownerId", ownerId);
        intent.putExtra("HasIntent",ishaveIntent);
        context.startActivity(intent);
    }

    /**
     * Opens MainTabActivity with the custom action "selectdeseTab" and the query type as
     * "QueryType".
     */
    public static void gotoLsMain(Context context,int querytype){
        Intent intent = new Intent();
        intent.setClass(context, MainTabActivity.class);
        intent.setAction("selectdeseTab");
        intent.putExtra("QueryType",querytype);
        context.startActivity(intent);
    }

    /**
     * orderId is turned into a long before anything starts, so a null or non-numeric id throws
     * NumberFormatException; "from_where" and "extra" are added only when non-null.
     */
    public static void gotoLsOrderDetail(Context context,String orderId,@Nullable String fromWhere,@Nullable Bundle extra){
        Intent intent = new Intent(context,LsOrderDetailActivity.class);
        intent.putExtra("order_id",Long.parseLong(orderId));
        if(fromWhere!=null) {
            intent.putExtra("from_where", fromWhere);
        }
        if(extra!=null){
            intent.putExtra("extra",extra);
        }
        context.startActivity(intent);
    }
    /**
     * Unlike the overload above, "from_where" is always written, even when null, and the screen is
     * opened for a result.
     */
    public static void gotoLsOrderDetail(Activity context,String orderId,String fromWhere,int requestCode){
        Intent intent = new Intent(context,LsOrderDetailActivity.class);
        intent.putExtra("order_id",Long.parseLong(orderId));
        intent.putExtra("from_where", fromWhere);
        context.startActivityForResult(intent, requestCode);
    }

    public static void gotoLsCustomerActivity(Context context, String userID,boolean isSelf){
            Intent intent = new Intent(context, LsCustomerActivity.class);
            intent.putExtra("is_from_myself",isSelf);
            intent.putExtra("user_id", userID);
        context.startActivity(intent);
    }
    /**
     * Uses the custom action "viewAction"; coordinates are passed as double extras.
     */
    public static void gotoMap(Context context,double latitude,double longitude,String addressName,boolean isNavigation){
        Intent viewmap = new Intent(context, GoogleMapActivity.class);
        viewmap.putExtra("latitude", latitude);
        viewmap.putExtra("longitude",longitude);
        viewmap.setAction("viewAction");
        viewmap.putExtra("isNavigation",isNavigation);
        viewmap.putExtra("addressName",addressName);
        context.startActivity(viewmap);
    }

    public static void gotoQuickEntryActivity(Context context, String openActionType,String actionContext){
        Intent intent = new Intent(context,LsQuickEntryResultActivity.class);
        intent.putExtra("name", openActionType);
        intent.putExtra("parameters",actionContext);
        context.startActivity(intent);
    }

    /**
     * Adds "isShowLsCreateDialog"; the three-argument overload leaves that extra absent, so the
     * target screen sees its default.
     */
    public static void gotoQuickEntryActivity(Context context, String openActionType,String actionContext,boolean isDeclare){
        Intent intent = new Intent(context,LsQuickEntryResultActivity.class);
        intent.putExtra("name", openActionType);
        intent.putExtra("parameters",actionContext);
        intent.putExtra("isShowLsCreateDialog",isDeclare);
        context.startActivity(intent);
    }

    /**
     * Public flags for other code to use; this class only declares them.
     */
    public static boolean isShareActiveFeedBack = false;
    public static boolean isShareActiveFeedBack_1 = false;

    public static void gotoMyChattingGroupListActivity(Activity activity) {
        Intent intent = new Intent(activity, LsMyChattingGroupListActivity.class);
        activity.startActivity(intent);
    }

    public static void gotoLsMsgEmptyActivity(Activity activity) {
        Intent intent = new Intent(activity, LsMsgListEmptyActivity.class);
        activity.startActivity(intent);
    }
    /**
     * The needclose argument is sent under the "needLogin" key.
     */
    public static void openUrlInCustomHybridActivity(Context context,String url,boolean needclose){
        Intent intent = new Intent(context,CustomHybridActivity.class);
        intent.putExtra("needLogin", needclose);
        intent.putExtra("URL", url);
        context.startActivity(intent);
    }
    /**
     * Same as openUrlInCustomHybridActivity with "finish_after_filter" also set to true.
     */
    public static void openUrlInCustomHybridActivityAndFinish(Context context,String url,boolean needclose){
        Intent intent = new Intent(context,CustomHybridActivity.class);
        intent.putExtra("needLogin", needclose);
        intent.putExtra("URL", url);
        intent.putExtra("finish_after_filter",true);
        context.startActivity(intent);
    }
}
