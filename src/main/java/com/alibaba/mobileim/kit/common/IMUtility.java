/*
 * Static helpers for the chat kit. They check the running app, installed packages and the
 * foreground task, look up the status bar height, turn "@name " mentions in message text into
 * image spans, and look up contact or tribe display names for a user context. Both mention helpers
 * find matches with the same regex and build a styled TextView for each one. They then hand it to
 * generateSpan, which draws the text into a drawable and sets an ImageSpan over the match. Both
 * helpers also share a cached static text size.
 */
package com.alibaba.mobileim.kit.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.presenter.contact.UserInfoDisplayManager;
import com.alibaba.mobileim.utility.DensityUtil;
import com.alibaba.mobileim.utility.IMUtil;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.sdk.android.R;

import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 这是一个功能比较杂的类，不要随便往里面加东西！！！
 */
@SuppressLint("NewApi")
public class IMUtility {

    /**
     * True only when the activity was started with an intent whose action is exactly
     * "action_thirdApp"; a null activity or an empty action gives false.
     */
    public static boolean isThirdAppActivity(Activity activity) {
        boolean thirdApp = false;
        if(activity != null){
            String action = activity.getIntent().getAction();
            if(!TextUtils.isEmpty(action) && action.equals("action_thirdApp")){
                thirdApp = true;
            }
        }
        return thirdApp;
    }
    
    /**
     * Tests the app's own package name against a fixed prefix; a null context or an empty package
     * name gives false.
     */
    public static boolean isTrip(Context context) {
        boolean isTrip = false;
        if (context != null) {
            String packageName = context.getPackageName();
            if(!TextUtils.isEmpty(packageName) && packageName.startsWith("com.taobao.trip")){
                isTrip = true;
            }
        }
        return isTrip;
    }


    
    // 判断intent是否可用
    public static boolean isIntentAvailable(Context context, String action) {
        // Resolves only activities that accept the default category, so the action counts as
        // available when at least one such activity exists.
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(action);
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        if (list.size() > 0) {
            return true;
        }
        return false;
    }
    
    /**
     * Asks for up to two running tasks and looks only at the second, the task just behind the top
     * one. It returns true when that task's base activity belongs to one of two fixed package
     * names. Fewer than two tasks, or an exception from getRunningTasks (swallowed here), gives
     * false.
     */
    public static boolean lastTaskIsTaobaoOrTmall(Context context){
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskList = null;
        try {
            taskList = am.getRunningTasks(2);
        } catch (Exception e) {
        }
        if(taskList != null && taskList.size() == 2){
            ActivityManager.RunningTaskInfo top = taskList.get(1);
            if(top != null && top.baseActivity != null){
                WxLog.d("Utility", top.baseActivity.getPackageName());
                String packageName = top.baseActivity.getPackageName();
                if(TextUtils.equals(packageName, "com.taobao.taobao") || TextUtils.equals(packageName, "com.tmall.wireless")){
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Package name checked by isNotInstalledQianNiu; the field is public and non-final, so
     * assigning it changes that check.
     */
    public static String QIANNIU_PACKAGE = "com.taobao.qianniu";
    public static boolean isNotInstalledQianNiu(Context context){
        return !isAppAvilible(context, QIANNIU_PACKAGE);
    }
    
    /**
     * A package counts as installed when PackageManager returns info for it; NameNotFoundException
     * is swallowed and gives false.
     */
    public static boolean isAppAvilible(Context context, String packageName){
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        if(packageInfo == null){
            return false;
        }else{
            return true;
        }
    }
    
    /**
     * True when the top activity of the foreground task belongs to this app's own package; no
     * task, a null top activity or any exception gives false.
     */
    public static boolean atApplication(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        try {
            List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
            if (taskList != null && taskList.size() > 0) {
                ComponentName mTopActivity = taskList.get(0).topActivity;
                if(mTopActivity != null){
                    String packageName = mTopActivity.getPackageName();
                    if (!TextUtils.isEmpty(packageName) && packageName.equals(context.getPackageName())) {
                        return true;
                    }
                }
            }
            return false;
        }catch (Exception e){
            return false;
        }
    }
    /**
     * Reads the platform's "status_bar_height" dimension from the android package. getIdentifier
     * returns 0 when that name is absent, so the library's default dimension is used then, and
     * again if the lookup throws.
     */
    public static int getStatusBarHeight(Context ctx){
        int statusBarHeight = 0;
        try{
            int statusBarHeightId = ctx.getResources().getIdentifier("status_bar_height",  
                    "dimen", "android");  
            if(statusBarHeightId<=0){
                statusBarHeightId = R.dimen.defaut_status_bar_height;
                statusBarHeight = ctx.getResources().getDimensionPixelSize(statusBarHeightId);  
            }else{
                statusBarHeight = ctx.getResources().getDimensionPixelSize(statusBarHeightId);  
            }
        }catch(Exception e){
            statusBarHeight = ctx.getResources().getDimensionPixelSize(R.dimen.defaut_status_bar_height);
        }
        return statusBarHeight;
    }
    /**
     * Pixel text size shared by both mention helpers and set once. The first call that gets a
     * nonzero value keeps it, so the fallback of whichever helper runs first (16sp converted to
     * pixels, or 60 px) also applies to the other.
     */
    private static float commonTextSize;

    /**
     * @param builder
     * 
     *            为接收消息文本中的@+用户名variable 字段生成可视化的@+用户昵称span
     * @param context
     */
    public static SpannableStringBuilder generateAtSpansForRecMsg(SpannableStringBuilder builder,
                                                                   final Context context,List<HashMap<String,String>> atMembersList) {
    	String content = builder.toString();
    	// Matches "@" plus one or more characters other than @, space, newline and . + ? ' : ; and
    	// then exactly one space. In "hi @Tom ok" the match is "@Tom " with its trailing space,
    	// while "@Tom" at the very end of the text has no space and is not matched.
    	String regex = "@[^@ \\n.+?':;]{1,} ";
    	Pattern pattern = Pattern.compile(regex);
    	Matcher matcher = pattern.matcher(content);
        // No member map is passed here, so generateSpan spans every match found in received text,
        // and maxLineWidth 0 is passed on unchanged.
        while (matcher.find()) {
            TextView tv = new TextView(context);
            tv.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            if (commonTextSize == 0) {
                commonTextSize = context.getResources().getDimensionPixelSize(R.dimen.aliwx_common_text_size);
            }
            if(commonTextSize == 0){
                commonTextSize = DensityUtil.sp2px(context, 16);
            }
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, commonTextSize);
			// Blue text is applied only when AccountUtils.isAliGroupAppId accepts the channel's
			// app id; otherwise the TextView keeps its default color.
			if(AccountUtils.isAliGroupAppId(IMChannel.getAppId())){
				tv.setTextColor(context.getResources().getColor(R.color.aliwx_color_blue));
			}
            generateSpan(true, builder,  context, null, 0, content, matcher,tv);
        }
        return builder;
    }
    
    /**
     * Builds a lookup from the mention list: displayName to uid when byName is set, otherwise uid
     * to displayName. Null or empty input gives null, and a repeated key keeps the last entry's
     * value.
     */
    private static HashMap<String, String> disposeAtMembers(List<HashMap<String, String>> atUserList, boolean byName){
    	if(atUserList == null || atUserList.size() == 0){
    		return null;
    	}
    	HashMap<String, String> atMembers = new HashMap<String, String>(atUserList.size());
    	if(byName){
			for (HashMap<String, String> user : atUserList) {
				atMembers.put(user.get("displayName"), user.get("uid"));
			}
    	}else{
    		for (HashMap<String, String> user : atUserList) {
				atMembers.put(user.get("uid"), user.get("displayName"));
			}
    	}
    	return atMembers;
    }

    /**
     * 为文本中的@+用户名variable 字段生成可视化的@+用户昵称span
     */
    public static SpannableStringBuilder generateAtSpans(UserContext userContext, SpannableStringBuilder builder,
                                                          final Context context, int dimension,HashMap<String,String> atMembers, int maxLineWidth) {
    	String content = builder.toString();
    	String regex = "@[^@ \\n.+?':;]{1,} ";
    	Pattern pattern = Pattern.compile(regex);
    	Matcher matcher = pattern.matcher(content);
    	// A width of zero or less falls back to 300dp in pixels, so the drawable always gets a
    	// positive width limit.
    	if(maxLineWidth<=0){
            maxLineWidth = DensityUtil.dip2px(context, 300);
        }
        while (matcher.find()) {
            TextView tv = new TextView(context);
            tv.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            if (commonTextSize == 0) {
                commonTextSize = context.getResources().getDimensionPixelSize(R.dimen.aliwx_common_text_size);
            }
            if(commonTextSize == 0){
                commonTextSize = 60;
            }
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, commonTextSize);
			// The account check sets both the color and the lookup mode. For accounts that
			// isAliGroupAccount accepts, the text is black and generateSpan matches names against
			// the map's keys; for other accounts it matches against the map's values.
			if(AccountUtils.isAliGroupAccount(userContext.getLongUserId())){
				tv.setTextColor(context.getResources().getColor(R.color.aliwx_black));
			}
        	if(!AccountUtils.isAliGroupAccount(userContext.getLongUserId())){
        		generateSpan(false,builder,  context, atMembers, maxLineWidth, content, matcher, tv);
        	}else{
        		generateSpan(true,builder,  context, atMembers, maxLineWidth, content, matcher, tv);
        	}
        }
        return builder;
    }

	private static void generateSpan(boolean byName,SpannableStringBuilder builder, final Context context,
			HashMap<String, String> atMembers, int maxLineWidth, String content, Matcher matcher,TextView textView) {
		String  variable= content.substring(matcher.start(), matcher.end());
		// Strips every "@" and space from the match, so "@Tom " becomes "Tom", and that is the
		// string looked up in the map.
		String name = variable.replace("@", "").replace(" ", "");
		// With a null map every mention gets a span. Otherwise byName looks the name up among the
		// keys and the other mode among the values; a mention that isn't found keeps its plain
		// text.
		boolean isAtMe = atMembers!=null?(byName?atMembers.containsKey(name):atMembers.containsValue(name)):true;
		if(isAtMe){
		    Drawable  d = IMUtil
		    .generateDrawableByText("", "", variable, textView,maxLineWidth);
		    if(d!=null){
		    	// The intrinsic size is treated as dp and scaled to pixels, so on a density-3
		    	// screen a 40x20 drawable gets bounds of 120x60.
		    	d.setBounds(0, 0,
		    			DensityUtil.dip2px(context, d.getIntrinsicWidth()),
		    			DensityUtil.dip2px(context, d.getIntrinsicHeight()));
				ImageSpan span = new ImageSpan(d,variable,ImageSpan.ALIGN_BOTTOM);
		       // The span covers the whole match, trailing space included, and EXCLUSIVE_EXCLUSIVE
		       // keeps text inserted at either edge outside the span.
		       builder.setSpan(span, matcher.start(),matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    }
		}
	}


	/**
	 * Gets the kit for the user's long id through YWAPI and asks its contact service for the
	 * profile; returns null when the kit has no contact service.
	 */
	@Deprecated
	public static IYWContact getContactProfileInfo(UserContext userContext, final String userId,final String appkey){
		IYWContactService contactService = getIMKit(userContext).getContactService();
		if(contactService!=null){
			return contactService.getContactProfileInfo(userId, appkey);
		}
		return null;
	}


	private static YWIMKit getIMKit(UserContext userContext){
		return (YWIMKit) YWAPI.getIMKitInstance(userContext.getLongUserId());
	}


	
	/**
	 * A null message gives null; otherwise the author's uid and appkey are passed to the overload
	 * below.
	 */
	public static String getTribeShowName(UserContext userContext,YWMessage message,String tribeId){
		if(message==null){
			return null ;
		}else{
			return getTribeShowName(userContext,message.getAuthorUserId(), message.getAuthorAppkey(),tribeId);
		}
	}




	/**
	 * Delegates to the shared UserInfoDisplayManager instance, passing false as its final flag.
	 */
	public static String getTribeShowName(UserContext userContext,String uid, String appkey, String tribeId){
		return UserInfoDisplayManager.getInstance().getTribeShowNameWhenTribeNickAvaliable(userContext, uid, appkey, tribeId, false);

	}
	
}
