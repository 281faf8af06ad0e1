/*
 * Static entry points for light-service network calls. Each method builds a request object and
 * wraps the caller's UI callback in an OnAsyncMtopDefaultCallback, then hands both to
 * MtopServiceManager.doAsynMtopApi. The exception is publishDynamic, which calls doMtopApi and
 * returns the MtopResponse directly. The onUpdateDB hooks are the only places where results touch
 * local state: the user-info call replaces the stored LsUserInfo row, the favor call posts an
 * event on the default EventBus, and the category call keeps its result in the static mCategory
 * field that reset clears. The other hooks are empty, so those calls store and broadcast nothing
 * here.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.eventbus.lightservice.FavorArtistOrActivityEvent;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.lightservice.LsUserInfo;
import com.alibaba.mobileim.gingko.model.lightservice.LsUserInfoDao;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.categoryget.Categoryget;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.deliverAddressList.DeliverAddressListResponese;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.tab.TabConfigResponse;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.lightservice.LightServiceManager;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.alibaba.mobileim.gingko.presenter.mtop.OnAsyncMtopDefaultCallback;
import com.alibaba.mobileim.gingko.presenter.mtop.OnAsyncMtopUICallback;

import de.greenrobot.event.EventBus;

import mtopsdk.mtop.domain.MtopResponse;

/**
 * 轻应用,通用调用接口
 *
 */
public class LsCommonRest {
    public final static String TAG ="LsCommonRest";

    /**
     * Fetches the profile through LsUserInfoBiz. A null result, from a failed request or a failed
     * parse, skips the database write, so the previously stored row stays.
     */
    public static void getUserInfo(OnAsyncMtopUICallback<LsUserInfo> lsUserInfoOnAsyncMtopUICallback) {
        LsUserInfoBiz biz = new LsUserInfoBiz();
        OnAsyncMtopDefaultCallback<LsUserInfo> onAsyncMtopDefaultCallback = new OnAsyncMtopDefaultCallback<LsUserInfo>(
        		lsUserInfoOnAsyncMtopUICallback) {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onUpdateDB(LsUserInfo lsUserInfo) {
                if(lsUserInfo != null){
                    WxLog.i(TAG,"刷新userinfo, nick:"+lsUserInfo.getNick()+" id:"+lsUserInfo.getId()+ " isArtist:"+lsUserInfo.getArtist());
                    IWangXinAccount account = WangXinApi.getInstance().getAccount();
                    if (account != null) {
                       LightServiceManager manger = account.getLightServiceManager();
                        // Without a DAO session the new info is only logged and not stored.
                        if(manger.getDaoSession()!=null){
                            LsUserInfoDao lsUserInfoDao =  manger.getDaoSession().getLsUserInfoDao();
                            // Calling deleteAll before insert keeps the table at one row, the
                            // latest profile. Inserting alone would leave older profiles beside
                            // it.
                            lsUserInfoDao.deleteAll();
                            lsUserInfoDao.insert(lsUserInfo);
                        }
                    }
                }

            }
        };
        MtopServiceManager.getInstance()
                .doAsynMtopApi(biz, onAsyncMtopDefaultCallback);
    }


    /**
     * The id, type and isCancel flag are passed to FavorArtistOrActivityBiz as given. They are
     * final so the anonymous callback can repeat them in the event it posts.
     */
    public static void favorArtistOrActivity(final long artistOrActivityId, final String type, final boolean isCancel, OnAsyncMtopUICallback<Boolean> lsJoinStatusOnAsyncMtopUICallback) {

        FavorArtistOrActivityBiz biz = new FavorArtistOrActivityBiz(artistOrActivityId,type,isCancel);
        OnAsyncMtopDefaultCallback<Boolean> onAsyncMtopDefaultCallback = new OnAsyncMtopDefaultCallback<Boolean>(
        		lsJoinStatusOnAsyncMtopUICallback) {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onUpdateDB(Boolean favorSuc) {
                // Posts the original arguments together with the Boolean result, so subscribers
                // learn the outcome without holding the UI callback.
                EventBus.getDefault().post(new FavorArtistOrActivityEvent(artistOrActivityId,type,isCancel,favorSuc));

            }
        };
        MtopServiceManager.getInstance()
                .doAsynMtopApi(biz, onAsyncMtopDefaultCallback);
    }

    /**
     * Holds the last category list stored by getCategory's callback. It is static, so all callers
     * share it until reset sets it back to null.
     */
    private static Categoryget mCategory;//历史

    public static Categoryget getCategory(OnAsyncMtopUICallback<Categoryget> categoryOnAsyncMtopUICallback) {

        LsCategorysBiz biz = new LsCategorysBiz();
        OnAsyncMtopDefaultCallback<Categoryget> onAsyncMtopDefaultCallback = new OnAsyncMtopDefaultCallback<Categoryget>(
        		categoryOnAsyncMtopUICallback) {

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onUpdateDB(Categoryget categoryget) {
                mCategory = categoryget;
            }
        };
        MtopServiceManager.getInstance()
                .doAsynMtopApi(biz, onAsyncMtopDefaultCallback);

        // Returns whatever mCategory holds when doAsynMtopApi returns. If the request finishes
        // later, this is the list stored by an earlier call, or null before any call and after
        // reset.
        return mCategory;
    }

    /**
     * 清空缓存的分类数据
     */
    public static void reset(){
        mCategory = null;
    }


    /**
     * Requests the tab configuration for one artist. The response is not cached here.
     */
    public static void getTabConfig(long artistId, OnAsyncMtopUICallback<TabConfigResponse> tabConfigResponseOnAsyncMtopUICallback) {
        TabConfig tabConfig = new TabConfig(artistId);
        OnAsyncMtopDefaultCallback<TabConfigResponse> onAsyncMtopDefaultCallback = new OnAsyncMtopDefaultCallback<TabConfigResponse>(
        		tabConfigResponseOnAsyncMtopUICallback) {

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onUpdateDB(TabConfigResponse response) {
            }
        };
        MtopServiceManager.getInstance()
                .doAsynMtopApi(tabConfig, onAsyncMtopDefaultCallback);
    }


    /**
     * Both long arguments go to GetAddressList unchanged, and nothing from the reply is stored
     * here.
     */
    public static void getDeliverAddressList(long getCurrentAddress, long getRecommendedAddress, OnAsyncMtopUICallback<DeliverAddressListResponese> tabConfigResponseOnAsyncMtopUICallback) {
        GetAddressList getAddressList = new GetAddressList(getCurrentAddress,getRecommendedAddress);
        OnAsyncMtopDefaultCallback<DeliverAddressListResponese> onAsyncMtopDefaultCallback = new OnAsyncMtopDefaultCallback<DeliverAddressListResponese>(
        		tabConfigResponseOnAsyncMtopUICallback) {

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onUpdateDB(DeliverAddressListResponese response) {
            }
        };
        MtopServiceManager.getInstance()
                .doAsynMtopApi(getAddressList, onAsyncMtopDefaultCallback);
    }

    /**
     * Instead of using a callback, this returns doMtopApi's MtopResponse to the caller, who must
     * check it for success.
     */
    public static MtopResponse publishDynamic(String imgs, String content) {
        PublishDynamic publishDynamic = new PublishDynamic(imgs, content);
        MtopResponse responese = MtopServiceManager.getInstance()
                .doMtopApi(publishDynamic);
        return responese;
    }
}
