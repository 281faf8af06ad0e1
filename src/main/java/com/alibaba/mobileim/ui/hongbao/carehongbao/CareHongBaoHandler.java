/*
 * Opens a care or reward red packet from a chat message by asking the server for its status, then
 * on the main thread shows the detail dialog, shows a toast, or tries to grab the packet. The only
 * shared state is the singleton's main-looper Handler. Every server callback posts its UI work
 * through it, so toasts and fragment transactions run on the main thread whichever thread the
 * callback uses. handle forwards to handleHongBao, whose status switch calls tryGetMoney for
 * status 1. Both flows end, where they succeed, by showing a CheckCareHongBaoDialogFragment built
 * from the same context, packet id, nick and subType.
 */
package com.alibaba.mobileim.ui.hongbao.carehongbao;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.lib.model.hongbao.QueryHongbaoStatusResponse;
import com.alibaba.mobileim.lib.model.hongbao.TryGetHongbaoResponse;
import com.alibaba.mobileim.lib.presenter.hongbao.HongbaoKitProcesser;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.openim.hongbao.R;
import com.alibaba.wxlib.util.ut.UTWrapper;

public class CareHongBaoHandler {
    /**
     * Eagerly created singleton, so every caller shares one instance and its single main-thread
     * Handler.
     */
    private static CareHongBaoHandler instance = new CareHongBaoHandler();
    /**
     * Bound to the main looper so that posted Runnables run on the UI thread no matter which
     * thread delivers the server callbacks.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    public final static String TAG = "CareHongBaoHandler";

    private CareHongBaoHandler() {

    }

    public static CareHongBaoHandler getInstance() {
        return instance;
    }

    /**
     * mActivity must still be able to host fragments when the asynchronous response arrives,
     * because the dialog is shown through its support fragment manager.
     */
    public void handle(final String user_nick, final String hongbaoId, final FragmentActivity mActivity, final UserContext mUserContext,
                                                 final int accountType, final int cmdType, int subType) {
        handleHongBao(mActivity, mUserContext, user_nick, hongbaoId, subType);
    }


    private void handleHongBao(final FragmentActivity mActivity, final UserContext mUserContext, final String user_nick, final String hongbaoId, final int subType){
        WxLog.i(TAG, "start handleHongBao user_nick=" + user_nick + ",hongbaoId=" + hongbaoId);
        // Status is queried with the current user's account, so the server answers for that user;
        // the response is handled only in the posted Runnable below.
        HongbaoKitProcesser.queryHongbaoStatus(mUserContext.getIMCore().getWxAccount(), hongbaoId, user_nick, new IWxCallback() {
            @Override
            public void onSuccess(final Object... result) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                // Only a QueryHongbaoStatusResponse as the first element is handled; any other
                // payload, including null or an empty array, is just logged.
                if(result != null && result.length > 0 && result[0] instanceof QueryHongbaoStatusResponse){
                    QueryHongbaoStatusResponse mQueryHongbaoStatusResponse = (QueryHongbaoStatusResponse) result[0];
                    WxLog.i(TAG, "handleHongBao status=" + mQueryHongbaoStatusResponse.getStatus() );

                    // Both ids are normalised with tbIdToHupanId before comparing, so different id
                    // forms of the same account still match. When the packet's nick is the current
                    // user, the detail dialog opens without a grab attempt and whatever the
                    // status, using the four-argument init, which turns scrolling off.
                    if(user_nick != null && AccountUtils.tbIdToHupanId(user_nick).equals(AccountUtils.tbIdToHupanId(mUserContext.getLongUserId()))){
                        CheckCareHongBaoDialogFragment checkCareHongBaoDialogFragment = new CheckCareHongBaoDialogFragment();
                        checkCareHongBaoDialogFragment.init(mUserContext, hongbaoId, user_nick, subType);
                        checkCareHongBaoDialogFragment.showDialogFragment(mActivity.getSupportFragmentManager(), "CheckCareHongBaoDialogFragment");
                    } else {
                        // Status values outside 0 to 4 match no case, so nothing is shown.
                        switch (mQueryHongbaoStatusResponse.getStatus()){
                            case 0://未开放领取
                                Toast.makeText(IMChannel.getApplication(),R.string.not_allow_grab,Toast.LENGTH_SHORT).show();
                                break;
                            case 1://进行抢
                                tryGetMoney(mActivity, mUserContext, user_nick, hongbaoId, subType);
                                break;
                            case 2://已经抢过了
                                CheckCareHongBaoDialogFragment checkCareHongBaoDialogFragment = new CheckCareHongBaoDialogFragment();
                                // needScroll is false here, so the dialog shows the amount as
                                // static text instead of animating it.
                                checkCareHongBaoDialogFragment.init(mUserContext, hongbaoId, user_nick, subType, false);
                                checkCareHongBaoDialogFragment.showDialogFragment(mActivity.getSupportFragmentManager(), "CheckCareHongBaoDialogFragment");
                                break;
                            case 3://手速太慢,没有领到
                                Toast.makeText(IMChannel.getApplication(),R.string.not_get,Toast.LENGTH_SHORT).show();
                                break;
                            case 4://该红包已经过期
                                Toast.makeText(IMChannel.getApplication(),R.string.hongbao_expired,Toast.LENGTH_SHORT).show();
                                CheckCareHongBaoDialogFragment checkCareHongBaoDialogFragment4 = new CheckCareHongBaoDialogFragment();
                                // needScroll is true, so the dialog may animate the amount after
                                // the expiry toast has been shown.
                                checkCareHongBaoDialogFragment4.init(mUserContext, hongbaoId, user_nick, subType, true);
                                checkCareHongBaoDialogFragment4.showDialogFragment(mActivity.getSupportFragmentManager(), "CheckCareHongBaoDialogFragment");
                                break;
                        }
                    }
                } else {
                    WxLog.i(TAG, "handleHongBao onSuccess,but result=" + result );
                }
                    }
                });
            }
            @Override
            public void onError(int errCode, final String info) {
                // The error is logged on the callback's thread; only the toast is moved to the
                // main thread.
                WxLog.i(TAG, "handleHongBao onError,code=" + errCode + ",info=" + info );

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // An empty or null info falls back to the generic server-busy string
                        // resource; otherwise the server's own text is shown.
                        if (TextUtils.isEmpty(info)) {
                            Toast.makeText(IMChannel.getApplication(),
                                    R.string.server_busy,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(IMChannel.getApplication(), info,
                                    Toast.LENGTH_SHORT).show();
                        }
                        String errorString = "queryHongbaoStatus@RemoteAPI onError >> code = " + errCode + "; info = " + info;

                    }
                });
            }
            @Override
            public void onProgress(int i) {

            }
        });
    }

    /**
     * The guard repeats the sender check from handleHongBao, so a grab request is never sent for a
     * packet whose nick is the current user. From the status-1 branch the nick already differs, so
     * the request always goes out.
     */
    private void tryGetMoney(final FragmentActivity mActivity, final UserContext mUserContext, final String user_nick, final String hongbaoId, final int subType){
        // 发送红包者无法抢红包
        if(user_nick == null || !AccountUtils.tbIdToHupanId(user_nick).equals(AccountUtils.tbIdToHupanId(mUserContext.getLongUserId()))) {
            WxLog.i(TAG, "start tryGetMoney user_nick=" + user_nick + ",hongbaoId=" + hongbaoId);
                    // Unlike queryHongbaoStatus, this call takes the nick before the packet id.
                    HongbaoKitProcesser.tryGetHongbao(mUserContext.getIMCore().getWxAccount(), user_nick, hongbaoId, new IWxCallback() {
                        @Override
                        public void onSuccess(final Object... result) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Stricter than the status query: the result must contain
                                    // exactly one element, and that element must be a
                                    // TryGetHongbaoResponse. Otherwise nothing happens.
                                    if (result != null && result.length == 1 && result[0] instanceof TryGetHongbaoResponse) {
                                        TryGetHongbaoResponse mTryGetHongbaoResponse = (TryGetHongbaoResponse) result[0];
                                        int status = mTryGetHongbaoResponse.getStatus();
                                        // Status 2 only logs and falls through to the dialog.
                                        // Status 3 shows a toast and returns before any tracking
                                        // or dialog. Status 4 shows a toast and then also falls
                                        // through. Any other status goes straight to tracking and
                                        // the dialog.
                                        if (status == 2) {
                                            WxLog.i(TAG, "tryGetMoney 已经抢过了");
                                        } else if (status == 3) {
                                            WxLog.i(TAG, "tryGetMoney 没有抢到");
                                            Toast.makeText(IMChannel.getApplication(), "没有抢到", Toast.LENGTH_SHORT).show();
                                            return;
                                        } else if (status == 4) {
                                            WxLog.i(TAG, "tryGetMoney 该红包已经过期");
                                            Toast.makeText(IMChannel.getApplication(), "该红包已经过期", Toast.LENGTH_SHORT).show();
                                        }

                                        // The Hongbao_Received click event is recorded for every
                                        // outcome that reaches here, which means every status
                                        // except 3.
                                        UTWrapper.controlClick("", "Hongbao_Received");

                                        // Opened with needScroll true, so a receiver sees the
                                        // grabbed amount animate in.
                                        CheckCareHongBaoDialogFragment checkCareHongBaoDialogFragment4 = new CheckCareHongBaoDialogFragment();
                                        checkCareHongBaoDialogFragment4.init(mUserContext, hongbaoId, user_nick, subType, true);
                                        checkCareHongBaoDialogFragment4.showDialogFragment(mActivity.getSupportFragmentManager(), "CheckCareHongBaoDialogFragment");
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(int code, final String info) {
                            WxLog.w(TAG, "tryGetMoney onError code=" + code + ",info=" + info);
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // An empty info falls back to the get-failed string resource;
                                    // otherwise the server's message is shown.
                                    if (TextUtils.isEmpty(info)) {
                                        Toast.makeText(IMChannel.getApplication(),
                                                IMChannel.getApplication().getString(R.string.aliwx_hongbao_query_hongbao_get_fail),
                                                Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(IMChannel.getApplication(),
                                                info,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                    String errorString = "tryGetHongbao@RemoteAPI onError >> code = " + code + "; info = " + info;

                                }
                            });
                        }

                        @Override
                        public void onProgress(int i) {

                        }
                    });
        }
    }
}
