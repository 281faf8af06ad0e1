/*
 * Holds per-account light-service state and builds or drops it as login events arrive. That state
 * is a greenDAO session over the account's SQLite database plus the cached user profile. A
 * successful login calls init, which resets the three REST helpers and opens the database. It then
 * loads the profile from the LsUserInfo table, or from the network if none is stored, and asks the
 * LsCardPresenter singleton to reload its cards through the same session. Logout clears REST
 * state, the card cache and the DAO objects, while a forced disconnect drops only the DAO objects.
 * Until a profile is loaded, the profile getters fall back to 0, false or an empty string.
 */
package com.alibaba.mobileim.gingko.presenter.lightservice;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteException;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.ILoginCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.model.lightservice.DaoMaster;
import com.alibaba.mobileim.gingko.model.lightservice.DaoSession;
import com.alibaba.mobileim.gingko.model.lightservice.LsUserInfo;
import com.alibaba.mobileim.gingko.model.lightservice.LsUserInfoDao;
import com.alibaba.mobileim.gingko.model.provider.WXContentProvider;
import com.alibaba.mobileim.gingko.mtop.lightservice.LsArtistRest;
import com.alibaba.mobileim.gingko.mtop.lightservice.LsBuyerRest;
import com.alibaba.mobileim.gingko.mtop.lightservice.LsCommonRest;
import com.alibaba.mobileim.gingko.presenter.account.WangXinAccount;
import com.alibaba.mobileim.gingko.presenter.mtop.OnAsyncMtopUICallback;
import com.alibaba.mobileim.utility.PrefsTools;
import com.alibaba.sqlcrypto.sqlite.SQLiteDatabase;
import com.alibaba.wxlib.exception.WXRuntimeException;
import com.alibaba.mobileim.channel.event.IWxCallback;

import java.util.List;

public class LightServiceManager implements ILoginCallback {

    public static final String LastRefreshTime = "LastRefreshTime";

    public static String checkbug = "";

    public static final String LastGetUserInfoTime = "LastGetUserTime";

    /**
     * Both this and mDaoMaster are null until initGreenDao runs and again after reset.
     * LsCardPresenter checks getDaoSession for null before any database work.
     */
    private DaoSession mDaoSession;

    private DaoMaster mDaoMaster;

    public static final String TAG = "LightServiceManager";

    /**
     * reset does not clear this field. initGreenDao loads it only while it is null, and the
     * network callbacks overwrite it whenever they return a non-null result.
     */
    private LsUserInfo mUserInfo;

    private WangXinAccount mAccount;

    public LightServiceManager(WangXinAccount account) {
        mAccount = account;
    }

    /**
     * Returns null before the first init and after reset, so every caller must check.
     */
    public DaoSession getDaoSession() {
        return mDaoSession;
    }

    /**
     * Does nothing once both DAO objects exist, so a repeated login reuses the open session.
     */
    private void initGreenDao(String targetUserId) {
        if (mDaoMaster == null || mDaoSession == null) {
            // A mismatch is logged and is thrown only in debug builds. Release builds carry on and
            // open the database of targetUserId.
            if (mAccount.getLid().equals(targetUserId) == false) {
                WxLog.e(TAG, "mAccount.getLid() != userId");
                if (IMChannel.DEBUG) {
                    throw new WXRuntimeException("initGreenDao, mAccount.getLid() != userId");
                }
            }
            final SQLiteDatabase db = WXContentProvider.getSqliteOpenHelper(targetUserId).getWritableDatabase();
            if (mDaoMaster == null) {
                // The true flag makes greenDAO create each table only if it does not already
                // exist, so existing rows survive.
                DaoMaster.createAllTables(db, true);
                mDaoMaster = new DaoMaster(db);
            }
            if (mDaoSession == null && mDaoMaster != null) {
                mDaoSession = mDaoMaster.newSession();
            }
            // 加载userinfo
            if (mUserInfo == null) {
                try {
                    LsUserInfoDao userinfoDao = mDaoSession.getLsUserInfoDao();
                    // The stored profile is matched by nick equal to the short form of the user
                    // id. With several matches, the first row returned wins.
                    List<LsUserInfo> users = userinfoDao.queryBuilder().where(LsUserInfoDao.Properties.Nick.eq(AccountUtils.getShortUserID(targetUserId)))
                                    .build().forCurrentThread().list();
                    if (users != null && users.size() > 0) {
                        mUserInfo = users.get(0);
                    }
                }
                catch (SQLiteException se) {
                    // A database error is only logged. mUserInfo stays null, so the network
                    // fallback below runs.
                    WxLog.e("SQLiteException", se.getMessage(), se);
                }
                if (mUserInfo == null) {
                    WxLog.i(TAG, "从数据库恢复userinfo, mUserInfo is null,此时重新请求一次网络");
                    final SharedPreferences sp = PrefsTools.getPreferences(IMChannel.getApplication(), LsCardPresenter.LS_PREF_FILE);
                    // The fetch is asynchronous, so initGreenDao returns before the result arrives
                    // and the getters report defaults until then.
                    LsCommonRest.getUserInfo(new OnAsyncMtopUICallback<LsUserInfo>() {

                        @Override
                        public void onUpdateUI(LsUserInfo result) {
                            if (result != null) {
                                mUserInfo = result;
                                SharedPreferences.Editor editor = sp.edit();
                                // The timestamp key is the account id followed by LastGetUserTime.
                                // For example, account id abc writes key abcLastGetUserTime in the
                                // light-service prefs file.
                                editor.putLong(mAccount.getLid() + LastGetUserInfoTime, System.currentTimeMillis());
                                editor.commit();
                            }
                        }

                    });
                } else {
                    WxLog.i(TAG, "从数据库恢复userinfo, nick:" + mUserInfo.getNick() + " id:" + mUserInfo.getId() + " isArtist:" + mUserInfo.getArtist());
                }
            }
            // Must come after the session is set, because initCardList reads cards through
            // getDaoSession.
            LsCardPresenter.getInstance().initCardList();
        }
    }

    @Override
    public void onServerAddressNotify(String pServerAddr) {

    }

    @Override
    public void onFail(int errCode) {

    }

    @Override
    public void onLoginSuccess(String ywLoginId, String context) {
        // Every successful login re-runs init. Because initGreenDao skips when a session exists, a
        // login without an intervening logout or forced disconnect only resets the REST helpers.
        init();
    }

    @Override
    public void onVersionNotify(String version, String upgradeurl) {

    }

    /**
     * Clears the session's identity scope and drops both DAO objects, so the next initGreenDao
     * reopens them. The profile and the card cache are not touched.
     */
    private void reset() {
        if (mDaoSession != null && mDaoMaster != null) {
            if (mDaoSession != null) {
                mDaoSession.clear();
            }
            mDaoSession = null;
            mDaoMaster = null;
        }

    }
    /**
     * Unlike onLogout, this leaves REST helper state and the in-memory card list in place.
     */
    @Override
    public void onForceDisconnect(byte mode, String device, String detail) {
        // 强制下线 重置数据库会话
        reset();
    }

    @Override
    public void onOtherPlatformLoginStateChange(int platform, int state, int errCode) {

    }

    @Override
    public void onLogining() {

    }

    @Override
    public void onReLoginSuccess() {

    }

    /**
     * Undoes init: it clears the REST helpers, then the in-memory cards, then the DAO objects.
     */
    @Override
    public void onLogout() {
        LsBuyerRest.reset();
        LsArtistRest.reset();
        LsCommonRest.reset();
        LsCardPresenter.getInstance().clear();
        reset();
    }

    @Override
    public void onEServiceStatusUpdate(byte status) {

    }

    /**
     * Each profile getter returns a fixed default (0, false or an empty string) while no profile
     * is loaded.
     */
    public long getUserId() {
        return (mUserInfo == null) ? 0 : mUserInfo.getUserId();
    }

    public boolean isArtist() {
        return (mUserInfo == null) ? false : mUserInfo.getArtist();
    }

    public String getName() {
        return (mUserInfo == null || mUserInfo.getName() == null) ? "" : mUserInfo.getName();
    }

    /**
     * Always passes the current account id, so the id check in initGreenDao holds on this path.
     */
    public void init() {
        LsBuyerRest.reset();
        LsArtistRest.reset();
        LsCommonRest.reset();
        initGreenDao(mAccount.getLid());
    }

    /**
     * 强制刷新用户数据
     */
    public void forceUpdateData(final IWxCallback callback) {
        // A non-null result replaces the profile and fires callback.onSuccess; a null result calls
        // nothing. Unlike the fallback in initGreenDao, no refresh time is recorded here.
        LsCommonRest.getUserInfo(new OnAsyncMtopUICallback<LsUserInfo>() {

            @Override
            public void onUpdateUI(LsUserInfo result) {
                if (result != null) {
                    mUserInfo = result;
                    callback.onSuccess();
                }
            }

        });
    }

   
}
