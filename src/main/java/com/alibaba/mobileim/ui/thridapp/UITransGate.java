package com.alibaba.mobileim.ui.thridapp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.util.WxLog;

public class UITransGate
{

    /**
     * Custom web view action; while it is null or empty, ToWebview skips it and goes straight to
     * the SDK web view action.
     */
    private static String sAction;

    /**
     * Intent flags for the custom action; ToWebview replaces all flags with this value, which
     * stays 0 until setFlag is called.
     */
    private static int sFlag;
    public static void setAction(String action)
    {
        sAction = action;
    }

    public static void setFlag(int flag)
    {
        sFlag = flag;
    }

    /**
     * 通过context判断目标activity的启动来源，是天猫还是手机淘宝
     */
    public static String getToAppTag(Context fromActivity)
    {
        // A Context that is not an Activity, or an Activity without the Tmall caller extra, gets
        // the Taobao tag.
        String appTag = "TaobaoApp";
        if (fromActivity instanceof Activity)
        {
            Activity act = (Activity) fromActivity;
            String caller = act.getIntent().getStringExtra("caller");
            if (caller != null && caller.equals(ParamConstant.TMCLINET))
            {
                appTag = "TMallApp";
            }
        }
        return appTag;
    }

    public static boolean ToTmallSKU(Context fromActivity, String caller, String skuId)
    {
        boolean bRet = false;
        // A null context or an empty skuId returns false without building an intent.
        if (fromActivity != null && !TextUtils.isEmpty(skuId))
        {
            String internalUrl = "tmall://mobile.tmall.com/page/itemDetail?itemId=" + skuId + "&sku=true";
            String newTmUrl = "tmall://tmallclient/?{\"action\":\"internal:url=" + internalUrl + "\"}";
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(newTmUrl));

            try
            {
                // Any exception from the launch, not only a missing handler, is printed and leaves
                // the result false.
                fromActivity.startActivity(intent);
                bRet = true;
            }
            catch (ActivityNotFoundException anfe)
            {
                anfe.printStackTrace();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }

        return bRet;
    }

    /**
     * Returns true once some activity accepted the item; a null context or an empty itemId returns
     * false without launching anything.
     */
    public static boolean ToGoodsInfo(Context fromActivity, String caller, String itemId)
    {
        boolean bHandled = false;
        if (fromActivity == null || TextUtils.isEmpty(itemId))
        {
            bHandled = false;
        }
        else
        {
            if (bHandled == false)
            {
                if (caller != null && caller.equals(ParamConstant.TMCLINET))
                { 
                    String internalUrl = "tmall://mobile.tmall.com/page/itemDetail?itemId=" + itemId;
                    String newTmUrl = "tmall://tmallclient/?{\"action\":\"internal:url=" + internalUrl + "\"}";
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);

                    Uri uri = Uri.parse(newTmUrl);
                    intent.setData(uri);

                    try
                    {
                        fromActivity.startActivity(intent);
                        bHandled = true;
                    }
                    catch (ActivityNotFoundException anfe)
                    {
                        anfe.printStackTrace();
                    }
                    catch (SecurityException e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    bHandled = false;
                }
            }
            
            // Fallback for non-Tmall callers and for a failed Tmall launch: an implicit action
            // carrying the item id and a fixed caller value.
            if(!bHandled)
            {
                Intent intent = new Intent();
                intent.setAction("action_start_tb_detail");
                intent.putExtra("caller", "wangxin");
                intent.putExtra("item_id", itemId);
                try
                {
                    fromActivity.startActivity(intent);
                    bHandled = true;
                }
                catch (ActivityNotFoundException anfe)
                {
                    anfe.printStackTrace();
                }
                catch (SecurityException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return bHandled;
    }

    /**
     * Tries up to three targets in order and stops at the first that starts: the custom action,
     * the SDK web view action with FLAG_ACTIVITY_CLEAR_TOP, then a plain ACTION_VIEW of the url. A
     * missing handler for the last one is not caught, so ActivityNotFoundException reaches the
     * caller; otherwise the result is always true.
     */
    public static boolean ToWebview(Context fromActivity, String url)
    {
        if (!TextUtils.isEmpty(sAction))
        {
            try
            {
                Intent intent = new Intent(sAction);
                intent.setFlags(sFlag);
                intent.putExtra("url", url);
                fromActivity.startActivity(intent);
                return true;
            }
            catch (ActivityNotFoundException anfe)
            {
                WxLog.w("ToWebview", "ToWebview", anfe);

            }

        }
        
        try
        {
            Intent intent = new Intent("COM_TAOBAO_TAE_SDK_TRADE_WEB_VIEW_ACTION");  
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
            intent.putExtra("url", url);  
            fromActivity.startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            WxLog.w("ToWebview", "ToWebview", e);
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            fromActivity.startActivity(intent);
        }

        return true;
    }

}
