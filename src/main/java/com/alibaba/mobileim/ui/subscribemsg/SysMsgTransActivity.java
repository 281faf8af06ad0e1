/*
 * Works as an invisible hand-off screen for system-message links. It reads the data URI of the
 * launching intent and picks a branch by the URI host. That branch starts a chat, a logistics
 * detail page, an order screen or an H5 page, taking the details from the path and query
 * parameters. The finally block finishes the activity whichever branch runs. Only the delivery
 * reminder outlives onCreate: a pool task whose result is toasted back on the main thread.
 */
package com.alibaba.mobileim.ui.subscribemsg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.conversation.ConversationType;
import com.alibaba.mobileim.gingko.model.order.DeliveryNotify;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.alibaba.mobileim.ui.chat.ChattingUtil;
import com.alibaba.mobileim.ui.plugin.PluginEventHelper;
import com.alibaba.mobileim.ui.plugin.PluginLogisticsDetailActivity;
import com.alibaba.mobileim.ui.thirdapp.UITransGate;
import com.alibaba.mobileim.ui.windvane.CustomHybridActivity;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;

//系统消息转发页面

@SuppressLint("Registered")
public class SysMsgTransActivity extends Activity {
    /**
     * Log tag for the errors and warnings this class writes.
     */
    public static final String TAG = "SysMsgTransActivity";

    //p2p消息会话
    public static String P2PCONVERSATION = "p2pconversation";
    //物流查询
    public static String LOGISTICS = "logistics";
    //打开h5页面
    public static String H5 = "h5";
    //需要自动登录的页面
    public static String AUTOLOGIN_OPEN = "/autologinopen";
    /**
     * Under the h5 host, any path that is not AUTOLOGIN_OPEN, this one included, opens the page
     * with needLogin set to false.
     */
    public static String OPEN = "/open";
    //交易消息
    public static String TRIDEORDER = "trideorder";
    //订单提醒
    public static String TRIDEORDER_SHIP_REMIND = "/ship_remind";
    //订单详情
    public static String TRIDEORDER_DETAIL = "/detail";

    // 插件消息方法
    public static String PLUGIN = "plugin";
    // 插件列表
    public static String PLUGINLIST = "pluginList";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // There is no catch here, so exceptions still propagate. The finally block still closes
        // the activity on every exit, including the early returns in the logistics branch.
        try {
            Intent intent = getIntent();
            Uri uri = intent.getData();

            WxLog.d("devlog","uri:"+uri.toString());

            String host = uri.getHost();
            if (host == null) {
                finish();
            }
            // Hosts are matched exactly against the constants above. A host that matches none, or
            // one of the empty plugin branches, starts nothing and simply finishes.
            if (P2PCONVERSATION.equals(host)) {
                String path = uri.getPath();

                String userid = uri.getQueryParameter("id");
                String tradeId = uri.getQueryParameter("tradeId");
                String longid = uri.getQueryParameter("longid");

                WxLog.d("devlog","P2PConversation, id:"+userid+" tradeId:"+tradeId);

                // When no long id is given, it is built by prefixing the short "id" parameter. For
                // example, a link with only id set is resolved through
                // AccountUtils.addCnhHupanPrefix(id).
                if (TextUtils.isEmpty(longid)) {
                    longid = AccountUtils.addCnhHupanPrefix(userid);
                }
                // Public-account ids open a chat of the Public conversation type. Every other id
                // opens an ordinary one-to-one chat.
                if (AccountUtils.isCnPublicUserId(longid)) {//公众号
                    Intent i = ChattingUtil.getIntent(this);
                    i.putExtra("conversationId", longid);
                    i.putExtra("conversationType", ConversationType.WxConversationType.Public.getValue());
                    // The trade id is attached as "orderid" only when present, so chats opened
                    // without it carry no order extra.
                    if (!TextUtils.isEmpty(tradeId)) {
                        i.putExtra("orderid", tradeId);
                    }
                    startActivity(i);
                } else {//单聊
                    Intent i = ChattingUtil.getP2PIntent(this, longid);
                    if (!TextUtils.isEmpty(tradeId)) {
                        i.putExtra("orderid", tradeId);
                    }
                    startActivity(i);
                }
            } else if (LOGISTICS.equals(host)) {
                String orderIdString = uri.getQueryParameter("orderid");
                long orderId;
                // A missing or non-numeric orderid makes parseLong throw NumberFormatException,
                // since parseLong(null) throws it as well. The branch then logs and returns
                // without opening anything.
                try {
                    orderId = Long.parseLong(orderIdString);
                } catch (NumberFormatException e) {
                    WxLog.e(TAG, "oderId invalidate.");
                    return;
                }
                Bundle bundle = new Bundle();
                Intent i = new Intent(this, PluginLogisticsDetailActivity.class);
                i.putExtra("caller", "SysMsgTransActivity");
                // Builds the detail page URL for this order and the current account. An empty
                // result means there is nothing to show, so the user only gets a toast.
                String contentUrl = PluginEventHelper.generateDetailUrlForOrderOper(orderId, this,
                        WangXinApi.getInstance().getAccount());
                if (TextUtils.isEmpty(contentUrl)) {
                    NotificationUtils.showToast(R.string.logistic_info_not_found, this);
                    return;
                }
                bundle.putString("KEY_PLUGIN_CONTENT", contentUrl);
                // The plugin id is fixed at 1, and the order id doubles as the message id. For
                // example, orderid=12345 gives KEY_MSG_ID "12345".
                bundle.putLong("KEY_PLUGIN_ID", 1);
                bundle.putString("KEY_MSG_ID", orderId + "");
                bundle.putString("KEY_PLUGIN_TITLE", "物流详情");
                i.putExtras(bundle);
                startActivity(i);
            } else if (TRIDEORDER.equals(host)) {
                String path = uri.getPath();
                // The two path checks are independent ifs, but the paths differ, so at most one of
                // them runs for a given link.
                if (TRIDEORDER_SHIP_REMIND.equals(path)) {
                    // 配送提醒
                    final String orderStr = uri.getQueryParameter("orderid");
                    // Created in onCreate, so it is bound to the main looper. That is where the
                    // toast posted from the pool thread will run.
                    final Handler handler = new Handler();
                    // The reminder is sent on the pool thread; only its toast comes back to handler.
                    WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
                        @Override
                        public void run() {
                            DeliveryNotify deliverResult = MtopServiceManager.getInstance().notifyDelivery(orderStr, null);
                            final String toastStr;
                            // Success shows the local success string. Failure shows the message
                            // returned with the delivery result.
                            if (deliverResult.success) {
                                toastStr = IMChannel.getApplication().getResources().getString(R.string.notify_delivery_success);
                            } else {
                                toastStr = deliverResult.message;
                            }
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The activity has already been finished by the time this
                                    // runs, so any failure showing the toast is logged instead of
                                    // thrown.
                                    try {
                                        Toast.makeText(SysMsgTransActivity.this, toastStr, Toast.LENGTH_SHORT).show();
                                    } catch (Exception e) {
                                        WxLog.w(TAG, e);
                                    }
                                }
                            });
                        }
                    });
                }
                if (TRIDEORDER_DETAIL.equals(path)) {
                    // 订单详情
                    String orderIdStr = uri.getQueryParameter("orderid");
                    // Opens the order screen with an empty first argument and the raw orderid
                    // text. Nothing here validates the orderid.
                    UITransGate.ToOrder(SysMsgTransActivity.this, "", orderIdStr);
                }
            } else if (H5.equals(host)) {
                String path = uri.getPath();
                // 是否需要登录
                boolean needLogin = false;
                // Only the AUTOLOGIN_OPEN path asks the hybrid page to log in first.
                if (AUTOLOGIN_OPEN.equals(path)) {
                    needLogin = true;
                }
                String url = uri.getQueryParameter("url");
                // The url parameter is decoded once more when present. A missing url is passed on
                // as null under "URL".
                if (!TextUtils.isEmpty(url)) {
                    url = Uri.decode(url);
                }
                Intent intent2Hy = new Intent();
                intent2Hy.setClass(this, CustomHybridActivity.class);
                intent2Hy.putExtra("needLogin", needLogin);
                intent2Hy.putExtra("URL", url);
                this.startActivity(intent2Hy);
            } else if (PLUGIN.equals(host)) {
            } else if (PLUGINLIST.equals(host)) {
            }
        } finally {
            // Runs on every path, so this screen never stays open after dispatching.
            finish();
        }
    }
}
