/*
 * Routes UI requests either to another installed app or to the in-app hybrid web page
 * (CustomHybridActivity). For goods, shops and orders, the native methods first try a
 * custom-scheme deep link when the caller package matches. If that fails and a preference allows
 * it, they try an implicit action for another client. They return false when nothing started, so
 * callers can fall back to the matching web method. toPluginItemUI sends plugin items by id to
 * activities or to viewCenter, each gated by boolean preferences. viewShop builds an encoded shop
 * URL plus session id and hands it to ToWebview; the class itself keeps no state.
 */
package com.alibaba.mobileim.ui.thirdapp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.HttpChannel;
import android.util.Base64;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.model.plugin.IWXPluginItem;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.alibaba.mobileim.ui.common.Utility;
import com.alibaba.mobileim.ui.goldtree.GoldTreeActivity;
import com.alibaba.mobileim.ui.order.OrderListActivity;
import com.alibaba.mobileim.ui.tab.MainTabActivity;
import com.alibaba.mobileim.ui.windvane.CustomHybridActivity;
import com.alibaba.mobileim.utility.FileTools;
import com.alibaba.mobileim.utility.MediaTools;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.mobileim.utility.PrefsTools;
import com.alibaba.mobileim.utility.Util;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.net.URLEncoder;

public class UITransGate {
    private static final String TAG = "UITransGate";
    /**
     * Returns "TMallApp" only when the context is an Activity whose launching intent has a
     * "caller" extra equal to "com.tmall.wireless"; every other case returns an empty string.
     */
    public static String getToAppTag(Context context) {
        // Only an Activity carries a launching intent to inspect; a null context also fails
        // instanceof and yields "".
        if (!(context instanceof Activity)) {
            return "";
        } else {
            Activity act = (Activity) context;
            Intent activityIntent = act.getIntent();
            String tmallPackageName = activityIntent
                    .getStringExtra("caller");
            if (tmallPackageName != null
                    && tmallPackageName.equals("com.tmall.wireless")) {
                return "TMallApp";
            }
            return "";
        }
    }
    
    /**
     * Returns true only when startActivity returned without throwing; a null context or an empty
     * shopId returns false without trying anything.
     */
    public static boolean ToTmallSKU(Context context, String tMallClientUrl,
            String shopId) {
        boolean success = false;
        if (context != null) {
            if (!TextUtils.isEmpty(shopId)) {
                String originUrl = "tmall://mobile.tmall.com/page/itemDetail?itemId=" + shopId + "";
                String targetUrl = "tmall://tmallclient/?{\"action\":\"internal:url=" + originUrl + "\"}";
                // No FLAG_ACTIVITY_NEW_TASK is set, so a non-Activity context makes startActivity
                // throw; the generic catch turns that into a false result.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(targetUrl));
                try {
                    context.startActivity(intent);
                    success = true;
                } catch (ActivityNotFoundException anfe) {
                    WxLog.w(TAG, anfe);
                } catch (Exception e) {
                    WxLog.w(TAG, e);
                }
            }
        }
        return success;
    }
    
    /**
     * Reads the int preference "enableTBintent" with default 1, so the fallback route stays on
     * unless 0 was stored explicitly.
     */
    private static boolean isTBEnable(Context context) {
        //默认支持跳手机淘宝
        return (PrefsTools.getIntPrefs(context, "enableTBintent", 1) != 0);
    }
    
    /**
     * @param itemId 商品id
     * @return
     */
    public static boolean ToGoodsInfo(Context context, String tMallClientUrl,
            String itemId) {
        // Tries two routes in order: the deep link when the caller package matches, then the
        // "action_start_tb_detail" action with caller and item_id extras when enabled. Returns
        // false for a null context, an empty itemId, or when both routes fail.
        if (context != null) {
            if (!TextUtils.isEmpty(itemId)) {
                // A failed deep link only logs and does not return, so control falls through and
                // the second route still gets its chance.
                if (tMallClientUrl != null && tMallClientUrl.equals("com.tmall.wireless")) {
                    String originUrl = "tmall://mobile.tmall.com/page/itemDetail?itemId=" + itemId;

                    String targetUrl = "tmall://tmallclient/?{\"action\":\"internal:url=" + originUrl + "\"}";
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse(targetUrl));
                    try {
                        context.startActivity(intent);
                        return true;
                    } catch (ActivityNotFoundException anfe) {
                        WxLog.w(TAG, anfe);
                    } catch (SecurityException se) {
                        WxLog.w(TAG, se);
                    }  
                }
                
                if (isTBEnable(context)) {
                    Intent intent = new Intent();
        
                    intent.setAction("action_start_tb_detail");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("caller", "wangxin");
                    intent.putExtra("item_id", itemId);
                    
                    // Resolving the intent first means a missing handler gives false without an
                    // exception; the catches still cover a start that is refused by permission or
                    // no longer resolves.
                    if (MediaTools.hasIntentHandler(context, intent)) {
                        try {
                            context.startActivity(intent);
                            
                            return true;
                        } catch (ActivityNotFoundException anfe) {
                            WxLog.w(TAG, anfe);
                        } catch (SecurityException se) {
                            WxLog.w(TAG, se);
                        }
                    }
                }
            }
        }
        
        return false;
    }
    
    /** 转向商品详情 */
    public static boolean ToWebGoodsInfo(final Context context, final String caller,
            final String url) {
        // Always returns true; any failure in startActivity propagates to the caller. A null url
        // becomes the literal text "null" through the string concatenation.
        Intent intent = new Intent(context, CustomHybridActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("URL", "" + url);
        intent.putExtra("from", caller);
        intent.putExtra("needLogin", true);
        context.startActivity(intent);
        return true;
    }
    
    
    /**
     * @param shopNick 店铺昵称
     * @return
     */
    public static boolean ToShop(Context context, String tMallClientUrl,
            String shopNick) {
        // Nicks that are null, empty or whitespace-only return false before any intent is built.
        if (shopNick != null && !shopNick.trim().equals("")) {
            if (tMallClientUrl != null && tMallClientUrl.equals("com.tmall.wireless")) {
                String originUrl = "tmall://mobile.tmall.com/page/shopDetail?shopNick=" + shopNick;
                String targetUrl = "tmall://tmallclient/?{\"action\":\"internal:url=" + originUrl + "\"}";
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(targetUrl));
                try {
                    context.startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException anfe) {
                    WxLog.w(TAG, anfe);
                } catch (SecurityException se) {
                    WxLog.w(TAG, se);
                }
            }
            
            if (isTBEnable(context)) {
                // Returns false early when no component handles the action, rather than relying on
                // the exception path below.
                if (!Utility.isIntentAvailable(context,"action_start_tb_shop")) {
                    return false;
                }
                
                Intent intent = new Intent();
                intent.setAction("action_start_tb_shop");
                intent.putExtra("caller", "wangxin");
                intent.putExtra("nick", shopNick);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException anfe) {
                    WxLog.w(TAG, anfe);
                } catch (SecurityException se) {
                    WxLog.w(TAG, se);
                }
            }
        }
        
        return false;
    }
    
    /** 转向店铺活动首页 */
    public static boolean ToWebShop(Context context, String from, String url) {
        // A null or empty url falls back to a fixed shop index page.
        String u = url;
        if(TextUtils.isEmpty(u)){
            u = "http://shop.m.taobao.com/shop/shop_index.htm";
        }
        try {
            Intent intent = new Intent(context, CustomHybridActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("URL", "" + u);
            intent.putExtra("from", from);
            intent.putExtra("needLogin", true);
            context.startActivity(intent);
            
        } catch (ActivityNotFoundException anfe) {
            WxLog.w(TAG, anfe);
        }
        return false;
    }
    
    /**
     * 
     * @param context
     * @param tMallClientUrl
     *            调用方包名
     * @param tradeId
     * @return
     */
    public static boolean ToOrder(Context context, String tMallClientUrl,
            String tradeId) {
        // Same two-step order as ToGoodsInfo: deep link for the matching caller, then the
        // preference-gated fallback. The deep link appends "#needLogin" to the order page URL.
        if (tMallClientUrl != null && tMallClientUrl.equals("com.tmall.wireless")) {
            String originUrl = "tmall://mobile.tmall.com/page/orderDetail?tradeId=" + tradeId+"#needLogin";
            
            String targetUrl = "tmall://tmallclient/?{\"action\":\"internal:url=" + originUrl + "\"}";
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(targetUrl));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException anfe) {
                WxLog.w(TAG, anfe);
            } catch (SecurityException se) {
                WxLog.w(TAG, se);
            }

        }
        if (isTBEnable(context)) {
            String orderUrl = "" + tradeId;
            
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(orderUrl));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            
            // The VIEW intent is started only if something resolves it; otherwise the method
            // reaches the final false.
            if (MediaTools.hasIntentHandler(context, intent)) {
                try {
                    context.startActivity(intent);
                    
                    return true;
                } catch (ActivityNotFoundException anfe) {
                    WxLog.w(TAG, anfe);
                } catch (SecurityException se) {
                    WxLog.w(TAG, se);
                }
            }
        }
        
        return false;
    }
    
    /** 转向订单详情(包含手机端支付) */
    public static boolean ToWebOrder(Context context, String tradeId) {
        // tradeId is appended unencoded as payOrderId; a null tradeId produces "payOrderId=null".
        Intent i = new Intent(context, CustomHybridActivity.class);
        String url = "http://tm.m.taobao.com/order/order_detail.htm?payOrderId=" + tradeId;
        i.putExtra("URL", url);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("needLogin", true);
        context.startActivity(i);
        return true;
    }
    
    public static boolean needShowBackToThirtyPartyBtn(final Context context, String pkName) {
        // All three conditions must hold: the main tab was opened by a third party (static flag),
        // pkName is non-empty, and Utility reports the last task belongs to pkName.
        // Short-circuiting skips the task lookup when an earlier test fails.
        if(MainTabActivity.sOpenByThirdParty && !TextUtils.isEmpty(pkName) 
                && Utility.lastTaskIsThirdParty(context, pkName)) {
            return true;
        }
        return false;
    }
    
    /**
     * Adds a "plugin_title" only for type "new_product", compared case-insensitively. No NEW_TASK
     * flag is set, so the context must be able to start an activity directly.
     */
    public static boolean ToWebview(final String type, final Context context, final String url) {
        Intent intent = new Intent(context, CustomHybridActivity.class);
        if(!TextUtils.isEmpty(type) && type.equalsIgnoreCase("new_product")) {
            intent.putExtra("plugin_title", context.getResources().getString(R.string.new_products));
        }
        intent.putExtra("URL", url);
        context.startActivity(intent);
        return true;
    }
    
    /**
     * 跳转到买家中心、购买过的商品、卖家中心、摇钱树插件的UI
     * @param context
     * @param callerPackage
     * @param item 插件
     */
    public static void toPluginItemUI(final Context context, final String callerPackage, final IWXPluginItem item) {
        // A null item is ignored silently.
        if(item == null){
            return ;
        }
        // Read before the switch but used only by case 5003.
        boolean seller_center_avail = PrefsTools.getBooleanPrefs(context, "seller_center_avail", true);
        
        // The long id is cast to int; ids other than 5001 to 5004 fall through the switch and do
        // nothing. Each handled case first records a button click.
        switch ((int)item.getPluginId()) {
        case 5001:
            TBS.Adv.ctrlClicked("", CT.Button, "");
            boolean buyer_center_avail = PrefsTools.getBooleanPrefs(context, "buyer_center_avail", true);
            if(buyer_center_avail){
                viewCenter(context, item, false);
            } else {
                NotificationUtils.showToast(R.string.item_not_avail, context);
            }
            break;
        case 5004:
            TBS.Adv.ctrlClicked("", CT.Button, "MoneyTree");
            boolean money_tree_new = PrefsTools.getBooleanPrefs(context, "money_tree_new", true);
            boolean money_tree_avail = PrefsTools.getBooleanPrefs(context, "money_tree_avail", true);
            // The "new" flag is cleared on the first tap even when the item then turns out to be
            // unavailable.
            if(money_tree_new){
                PrefsTools.setBooleanPrefs(context, "money_tree_new", false);
            }
            if(money_tree_avail){
                Intent intent = new Intent();
                intent.setClass(context, GoldTreeActivity.class);
                context.startActivity(intent);
            } else {
                NotificationUtils.showToast(R.string.item_not_avail, context);
            }
            break;
        case 5002:
            TBS.Adv.ctrlClicked("", CT.Button, "PayedGoods");
            boolean item_center_new = PrefsTools.getBooleanPrefs(context, "item_center_new", true);
            boolean item_center_avail = PrefsTools.getBooleanPrefs(context, "item_center_avail", true);
            if (item_center_new) {
                PrefsTools.setBooleanPrefs(context, "item_center_new", false);
            }
            // Unavailable items show a toast instead of opening anything; the preference defaults
            // to available when unset.
            if (item_center_avail) {
                Intent intent = new Intent();
                intent.setClass(context, OrderListActivity.class);
                context.startActivity(intent);
            } else {
                NotificationUtils.showToast(R.string.item_not_avail, context);
            }
            break;
        // This is the last case, so its missing break has no effect.
        case 5003:
        	TBS.Adv.ctrlClicked("", CT.Button, "SellerCenter");
            
            if(seller_center_avail){
                if(Build.BRAND.equals("Google") && Build.MODEL.equals("Galaxy Nexus") || Build.BRAND.equals("")){
                }
                viewCenter(context, item, true);
            } else {
                NotificationUtils.showToast(R.string.item_not_avail, context);
            }
            
        }
    }
    
    /**
     * Builds the target URL, then chooses by isSKr. The seller path tries an external VIEW handler
     * with a hybrid-page fallback. The other path opens the hybrid page directly, titled with the
     * plugin name.
     */
    private static void viewCenter(final Context context,  final IWXPluginItem item, boolean isSKr) {
        String url = "";
        String paramStr = "";
        if(item.getPluginId() == 5001L){
            // Only id 5001 contributes a click parameter; for any other id paramStr stays empty
            // and the URL holds just the ttid part.
            paramStr = item.getPluginClickParam();//购买中心
        } 
        // The ttid read from FileTools is appended, and the whole string passes through
        // createCalcURL before use.
        url = FileTools.createCalcURL(paramStr+"&ttid="+FileTools.readTTID(context));
        if(item.getPluginId() == 5003L){//卖家中心
        	url = "";
        }
        // If no handler resolves the VIEW intent, or starting it throws, the same URL opens in the
        // hybrid page with needLogin set.
        if(isSKr){
            Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
            if(Util.hasIntentHandler(context, intent)){
                try{
                    context.startActivity(intent);
                }catch(Exception e){
                    WxLog.w(TAG, e);
                    intent = new Intent(context, CustomHybridActivity.class);
                    intent.putExtra("URL", url);
                    intent.putExtra("needLogin", true);
                    context.startActivity(intent);
                }
            } else {
                intent = new Intent(context, CustomHybridActivity.class);
                intent.putExtra("URL", url);
                intent.putExtra("needLogin", true);
                context.startActivity(intent);
            }
        } else {
            Intent intent = new Intent(context, CustomHybridActivity.class);
            intent.putExtra("URL", url);
            intent.putExtra("needLogin", true);
            if(item != null && !TextUtils.isEmpty(item.getPluginName())){
                intent.putExtra("title", item.getPluginName());
            }
            context.startActivity(intent);
        }
    }
    
    /**
     * Returns without navigating when paramStr is null or empty.
     */
    public static void  viewShop(final Context context, String paramStr){
        if(TextUtils.isEmpty(paramStr)){
            return;
        }
        String encodeStr = null;
        try {
            // Base64 flag 0 (DEFAULT) inserts line breaks every 76 output characters, so they are
            // stripped. The result is then URL-encoded because '+', '/' and '=' are reserved in
            // query strings.
            encodeStr = new String(Base64.encode(paramStr.getBytes(""), 0)).replace("\n", "");
            encodeStr = URLEncoder.encode(encodeStr, "UTF-8");
        } catch (Exception e) {
            // Any failure while encoding aborts the whole navigation; no page is opened.
            WxLog.w(TAG, e);
            return ;
        }
        
        StringBuilder sb = new StringBuilder();
        sb.append(HttpChannel.getShopUrl());
        sb.append(encodeStr);
        // The session id comes from the MtopServiceManager singleton and is appended only when
        // non-empty. An encoding failure aborts the navigation, as above.
        String ssid = MtopServiceManager.getInstance().getSid();
       
        if (!TextUtils.isEmpty(ssid)) {
        	try{
        		ssid = URLEncoder.encode(ssid, "UTF-8");
        	}catch (Exception e) {
            	WxLog.w(TAG, e);
            	return ;
            }
        }
        if (!TextUtils.isEmpty(ssid)) {
            sb.append("");
            sb.append(ssid);
        }

        // Passing a null type means no plugin title is added, and createCalcURL is applied to the
        // complete assembled URL.
        UITransGate.ToWebview(null, context, FileTools.createCalcURL(sb.toString()));
    }
}
