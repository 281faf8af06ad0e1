/*
 * Shares content to WeChat, either through the WeChat SDK as a webpage card or by launching
 * WeChat's own share screens with an image intent, and can also check for and launch the installed
 * WeChat app. shareFriends and shareTimeline post their work to the main thread. They use
 * per-channel data from ShareData when it is present and otherwise fall back to the general
 * ShareData fields. The SDK path shrinks the thumbnail with bmpToByteArray, then hands a request
 * to one of two API objects from WangXinApi, chosen by type 1 or 2. The Activity given to the
 * constructor is used for every package lookup and activity start.
 */
package com.alibaba.mobileim.gingko.sharesdk.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.sharesdk.ShareToWeixinSessionData;
import com.alibaba.mobileim.gingko.sharesdk.ShareToWeixinTimelineData;
import com.alibaba.mobileim.gingko.sharesdk.data.ShareData;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

public class ShareToWeixinHelper {
	
	/**
	 * Bound to the main looper, so posted share work runs on the UI thread whichever thread calls
	 * shareFriends or shareTimeline.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper());
    public static final String TAG = "WeixinHelper";

    private Activity mActivity;

    public ShareToWeixinHelper(Activity activity) {
        mActivity = activity;
    }
    
    /**
     * Sends to a WeChat chat (session) and returns before any sharing happens, because the
     * runnable runs later on the main thread. With isUseSdk, type 1 goes through shareWithHJ, type
     * 2 through shareWithQuestion, and any other type sends nothing. Without it, an image intent
     * is fired instead.
     */
    public void shareFriends(final ShareData data,
    		final boolean isUseSdk){
    	mHandler.post(new Runnable() {
			@Override
			public void run() {
				  if(isUseSdk){
					  // Per-channel session data takes priority over the general ShareData fields.
					  if(data.getmShareToWeixinSessionData() != null){				  
                        	ShareToWeixinSessionData sessionData = data.getmShareToWeixinSessionData();
                        	if(sessionData.getType() == 1){
                        		 shareWithHJ(sessionData.getLocalImagePath(), 
                                         sessionData.getTitle(), sessionData.getContent(), 
                                         sessionData.getLinkUrl(), true);
                        	}else if(sessionData.getType() == 2){
                        		shareWithQuestion(sessionData.getLocalImagePath(), 
                        				sessionData.getTitle(), sessionData.getContent(), 
                        				sessionData.getLinkUrl(), true);
                        	}                       	
					  } else{
						  // The WeChat-specific H5 URL wins; when it is null or empty, the generic
						  // redirect URL is used.
						  String redirectUrl = data.getmH5UrlForWeiXin();
						  if(TextUtils.isEmpty(redirectUrl)){
							  redirectUrl = data.getRedirectUrl();
						  }
						  if(data.getType() == 1){
							  shareWithHJ(data.getmLocalWeixinImagePath(), 
                                      data.getText(), data.getDescription(), 
                                      redirectUrl, true);
						  } else if(data.getType() == 2){
							  shareWithQuestion(data.getmLocalWeixinImagePath(), 
					                    data.getText(), data.getDescription(), 
					                    redirectUrl, true);
						  }
					  }
				  } else{
					  if(data.getmShareToWeixinSessionData() != null){				  
                       	  ShareToWeixinSessionData sessionData = data.getmShareToWeixinSessionData();                     	  
                       	  // Only the local image path and the title are used on this path; the
                       	  // intent carries no link.
                       	  share(Uri.fromFile(new File(sessionData.getLocalImagePath())),
	                                  sessionData.getTitle(),true);                  	
					  } else{
						  share(data.getPicUri(),
                                  data.getText(),true);
					  }
				  }
			}
		});
    }
    
    /**
     * Same dispatch as shareFriends, but targets the timeline scene, with one extra title rule on
     * the general-field path.
     */
    public void shareTimeline(final ShareData data,
    		final boolean isUseSdk){
    	mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if(isUseSdk){
					  if(data.getmShareToWeixinTimelineData() != null){
						  ShareToWeixinTimelineData timelinedata = data.getmShareToWeixinTimelineData();
						  if(timelinedata.getType() == 1){
							  shareWithHJ(timelinedata.getLocalImagePath(), 
									  timelinedata.getTitle(), timelinedata.getContent(), 
									  timelinedata.getLinkUrl(), false);
						  } else if(timelinedata.getType() == 2){
							  shareWithQuestion(timelinedata.getLocalImagePath(), 
									  timelinedata.getTitle(), timelinedata.getContent(), 
									  timelinedata.getLinkUrl(), false);
						  }
					  } else{
						  String redirectUrl = data.getmH5UrlForWeiXin();
						  if(TextUtils.isEmpty(redirectUrl)){
							  redirectUrl = data.getRedirectUrl();
						  }
						  if(data.getType() == 1){
							  // When an extra timeline title is set, it becomes the title and the
							  // description is sent empty. For example, an extra title "Look"
							  // sends title "Look" with description "".
							  if(TextUtils.isEmpty(data.getExtraShareStringForWeixinTitle())){
								  shareWithHJ(data.getmLocalWeixinImagePath(), 
	                                      data.getText(), data.getDescription(),
	                                      redirectUrl, false);
	                           } else {
	                        	  shareWithHJ(data.getmLocalWeixinImagePath(), 
	                                      data.getExtraShareStringForWeixinTitle(),
	                                      "", redirectUrl, false);
	                           }
						  } else if(data.getType() == 2){
							  if(TextUtils.isEmpty(data.getExtraShareStringForWeixinTitle())){
								  shareWithQuestion(data.getmLocalWeixinImagePath(),
										  data.getText(), data.getDescription(),
										  redirectUrl, false);
							  } else {
								  shareWithQuestion(data.getmLocalWeixinImagePath(),
										  data.getExtraShareStringForWeixinTitle(),
										  "", redirectUrl, false);
							  }
						  }
					   }
				   } else{
					   if(data.getmShareToWeixinTimelineData() != null){				  
                          ShareToWeixinTimelineData timelinedata = data.getmShareToWeixinTimelineData();
                          share(Uri.fromFile(new File(timelinedata.getLocalImagePath())),
                                  timelinedata.getTitle(),false);
					   } else{
						   share(data.getPicUri(),
                                   data.getText(),false);
					   }
				    }				
			}
		});
    }
    
    /**
     * Delegates to installedApp with the WeChat package name.
     */
    public boolean isInstallWechat(){
    	return installedApp("com.tencent.mm");
    }

    /** 启动微信
     */
    public boolean startWexin(String intentClassName) {
        // Returns true as soon as one activity start succeeds. An explicit class name is tried
        // first; if it is empty, or starting it throws, the intent from scanLauncherIntent is
        // tried next. The result is false when the activity is null or WeChat is not installed.
        boolean result = false;

        boolean hasApp = installedApp("com.tencent.mm");

        if(mActivity!=null && hasApp){
            if(!TextUtils.isEmpty(intentClassName)){
                Intent intent = generateWeixinDefaultIntent(intentClassName);
                try {
                    mActivity.startActivity(intent);
                    return true;
                }catch(Exception e){
                    Log.e(TAG, e.getStackTrace().toString());
                }
            }

            Intent intent2 = scanLauncherIntent();
            try {
                mActivity.startActivity(intent2);
                result = true;
            }catch(Exception e){
                Log.e(TAG, e.getStackTrace().toString());
            }
        }
        return result;
    }
    
    /**
     * Scans every installed package for an exact name match. A null or empty name gives false
     * without querying the package manager.
     */
    private boolean installedApp(String packages) {
	 boolean hasApp = false; 
	 if(!TextUtils.isEmpty(packages)){
		 PackageManager packageManager = mActivity.getPackageManager(); 
		 List<PackageInfo> pinfo = packageManager.getInstalledPackages(0); 
		 if(pinfo != null){ 
			 for (int i = 0; i < pinfo.size(); i++) { 
				 String pn = pinfo.get(i).packageName;
				 if(packages.equals(pn)){ 
					 hasApp = true; 
					 break; 
					 } 
				 } 
			 } 
		 }		 
	 return hasApp;
  }
    
    /*获取当前的微信版本号*/
    public int getWeixinVersionCode(){
    	// Sentinel returned when no installed package matches the WeChat name, so it is not a real
    	// version code.
    	int versionCode = Integer.MAX_VALUE;
    	PackageManager packageManager = mActivity.getPackageManager(); 
		 List<PackageInfo> pinfo = packageManager.getInstalledPackages(0); 
		 if(pinfo != null){ 
			 for (int i = 0; i < pinfo.size(); i++) { 
				 PackageInfo pInfo = pinfo.get(i);
				 if("com.tencent.mm".equals(pInfo.packageName)){
					 return pInfo.versionCode;
				 }
			 } 
		 }
    	return versionCode;
    }

    /**
     * Targets WeChat's image-share screen for chat or for timeline explicitly, so no app chooser
     * appears. Returns false if the start throws, for example when that activity does not exist in
     * the installed WeChat.
     */
    private boolean share(final Uri localImagePath, final String des,
                          boolean isSendToSession) {
    	
        Intent intent = new Intent();
        if (isSendToSession) {
            ComponentName comp = new ComponentName("com.tencent.mm",
                    "com.tencent.mm.ui.tools.ShareImgUI");
            intent.setComponent(comp);
        } else {
            ComponentName comp = new ComponentName("com.tencent.mm",
                    "com.tencent.mm.ui.tools.ShareToTimeLineUI");
            intent.setComponent(comp);
        }

        intent.setAction(android.content.Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(Intent.EXTRA_STREAM, localImagePath);
        try {
            mActivity.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * Builds a webpage message with title, description and a JPEG thumbnail, then sends it through
     * the HJ API object. The chat scene always sends. The timeline scene sends only when
     * getWXAppSupportAPI reports a value above 0x21020001, and otherwise returns false. Any
     * exception is logged and gives false, including one raised from a bitmap that could not be
     * decoded.
     */
    private boolean shareWithHJ(String bitmapPath,final String title,final String content,
    		final String url, boolean isSendToSession) {
    	boolean result = false;
    	try{		
         if(isSendToSession){       	
        	WXWebpageObject webpage = new WXWebpageObject();
    		webpage.webpageUrl = url;
    		WXMediaMessage msg = new WXMediaMessage(webpage);
    		msg.title = title;
    		msg.description = content;
    		// decodeFile returns null for a missing or unreadable file, and bmpToByteArray then
    		// throws, which the catch below turns into false.
    		Bitmap bmp = BitmapFactory.decodeFile(bitmapPath);  
    		// Passing true recycles bmp, so the bitmap must not be used after this call.
    		msg.thumbData = bmpToByteArray(bmp, true);
    		
    		SendMessageToWX.Req req = new SendMessageToWX.Req();
    		// Gives the request a distinct transaction id built from the current time.
    		req.transaction = buildTransaction("webpage");
    		req.message = msg;
    		req.scene = SendMessageToWX.Req.WXSceneSession;
    		WangXinApi.getInstance().getHJWeixinApi().sendReq(req);        	
        	result = true;
         } else{
        	 int wxSdkVersion = WangXinApi.getInstance().getHJWeixinApi().getWXAppSupportAPI();
        	 if(wxSdkVersion > 0x21020001){
        		WXWebpageObject webpage = new WXWebpageObject();
         		webpage.webpageUrl = url;
         		WXMediaMessage msg = new WXMediaMessage(webpage);
         		msg.title = title;
         		msg.description = content;
         		Bitmap bmp = BitmapFactory.decodeFile(bitmapPath);
         		msg.thumbData = bmpToByteArray(bmp, true);
         		
         		SendMessageToWX.Req req = new SendMessageToWX.Req();
         		req.transaction = buildTransaction("webpage");
         		req.message = msg;
         		req.scene = SendMessageToWX.Req.WXSceneTimeline;
         		WangXinApi.getInstance().getHJWeixinApi().sendReq(req);
        		result = true;
        	 }	
         }    	
       } catch(Exception exception){
    	   WxLog.e("WxRuntimeException", exception.getMessage()); 
       }		
       return result;
    }
    
    /**
     * Same flow as shareWithHJ, but sends through the Question API object. The timeline support
     * check still reads getWXAppSupportAPI from the HJ API object.
     */
    private boolean shareWithQuestion(String bitmapPath,final String title,final String content,
    		final String url, boolean isSendToSession) {
    	boolean result = false;
    	try {
         if(isSendToSession){       	
        	WXWebpageObject webpage = new WXWebpageObject();
    		webpage.webpageUrl = url;
    		WXMediaMessage msg = new WXMediaMessage(webpage);
    		msg.title = title;
    		msg.description = content;
    		Bitmap bmp = BitmapFactory.decodeFile(bitmapPath);  
    		msg.thumbData = bmpToByteArray(bmp, true);
    		
    		SendMessageToWX.Req req = new SendMessageToWX.Req();
    		req.transaction = buildTransaction("webpage");
    		req.message = msg;
    		req.scene = SendMessageToWX.Req.WXSceneSession;
    		WangXinApi.getInstance().getQuestionWeixinApi().sendReq(req);
    		
        	result = true;
         } else{
        	 int wxSdkVersion = WangXinApi.getInstance().getHJWeixinApi().getWXAppSupportAPI();
        	 if(wxSdkVersion > 0x21020001){
        		WXWebpageObject webpage = new WXWebpageObject();
         		webpage.webpageUrl = url;
         		WXMediaMessage msg = new WXMediaMessage(webpage);
         		msg.title = title;
         		msg.description = content;
         		Bitmap bmp = BitmapFactory.decodeFile(bitmapPath);
         		msg.thumbData = bmpToByteArray(bmp, true);
         		
         		SendMessageToWX.Req req = new SendMessageToWX.Req();
         		req.transaction = buildTransaction("webpage");
         		req.message = msg;
         		req.scene = SendMessageToWX.Req.WXSceneTimeline;
         		WangXinApi.getInstance().getQuestionWeixinApi().sendReq(req);
         		
        		result = true;
        	 }	
         }    	
    	 } catch(Exception exception){
    		 WxLog.e("WxRuntimeException", exception.getMessage());
    	 }
       return result;
    }

    /*微信压缩图片*/
    public static byte[] bmpToByteArray(final Bitmap bmp,
    		final boolean needRecycle) {
    	// Compresses to JPEG, lowering quality until the output is at most 30 KB by integer
    	// division, that is under 31744 bytes. The first loop pass repeats quality 100, then tries
    	// 90, 80 and so on down to 0. After the 0 pass, quality becomes -10 and the loop ends even
    	// if the output is still too large. Example: 50 KB at 100 and then 28 KB at 90 stops after
    	// the 90 pass.
    	int quality = 100;
    	ByteArrayOutputStream output = new ByteArrayOutputStream();
    	bmp.compress(Bitmap.CompressFormat.JPEG, quality, output);
    	// Dividing by 1024 truncates, so a length of 31743 bytes gives 30 and stops the loop.
    	while(output.toByteArray().length / 1024 > 30 && quality >= 0){
    		output.reset();
    		bmp.compress(Bitmap.CompressFormat.JPEG, quality, output);
    		quality -= 10;
    	}
		// Recycling here does not touch the result, which is held in output's buffer rather than
		// in the bitmap.
		if (needRecycle) {
			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

    /**
     * Appends the current time in milliseconds to the type, giving "webpage" followed by the
     * millis, so each request gets a distinct id; a null type yields just the millis.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis())
                : type + System.currentTimeMillis();
    }

    /**
     * Prefers the package manager's launch intent for WeChat. The launcher-activity scan below
     * runs only when that lookup throws. A plain null result skips the scan and falls through to
     * the default LauncherUI intent.
     */
    private Intent scanLauncherIntent() {
        PackageManager packageManager = mActivity.getPackageManager();

        try {
            Intent intent = packageManager.getLaunchIntentForPackage("com.tencent.mm");
            if(intent != null){
                return intent;
            }
        }catch(Exception e){
            Log.e(TAG,e.getStackTrace().toString());

            try{
                Intent tIntent = new Intent(Intent.ACTION_MAIN, null);
                tIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                List<ResolveInfo> list = packageManager.queryIntentActivities(tIntent, 0);
                // Without a list, the explicit LauncherUI component is the only remaining option.
                if(list == null){
                    Log.e(TAG,"appList is null");
                    return generateWeixinDefaultIntent("com.tencent.mm.ui.LauncherUI");
                }
                // Returns an intent for the first launcher activity whose package is WeChat,
                // skipping entries without activity info.
                for (ResolveInfo resolveInfo : list){
                    if (resolveInfo != null && resolveInfo.activityInfo != null){
                        String launchPackage = resolveInfo.activityInfo.packageName;
                        if ("com.tencent.mm".equals(launchPackage)) {
                            Intent intent = new Intent();
                            intent.setComponent(new ComponentName
                                    (launchPackage, resolveInfo.activityInfo.name));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            return intent;
                        }
                    }
                }
            }catch (Exception e3){
                Log.e(TAG, e3.getStackTrace().toString());
            }
        }
        return generateWeixinDefaultIntent("com.tencent.mm.ui.LauncherUI");
    }

    /**
     * Targets the given class inside the WeChat package. FLAG_ACTIVITY_NEW_TASK starts it in its
     * own task.
     */
    private Intent generateWeixinDefaultIntent(String intentClassName) {
        Intent intent = new Intent();
        ComponentName comp = new ComponentName("com.tencent.mm", intentClassName);
        intent.setComponent(comp);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
