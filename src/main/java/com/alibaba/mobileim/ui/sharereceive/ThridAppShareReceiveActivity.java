/*
 * Receives a share request that another app sends by intent, checks it, turns its extras into a
 * chat message and passes the same intent on to MainTabActivity once an account is logged in.
 * onCreate runs the checks in checkRequestAndCreateMsg in a fixed order, and the first failure's
 * negative code is sent back to the caller by shareFail. The built message goes into the intent
 * under "message" and is also handed to ShareLocalCache. When no session is active, the activity
 * logs in first, directly or after the service connects. hasCanceled, set by back or the cancel
 * button, stops any forward still queued.
 */
package com.alibaba.mobileim.ui.sharereceive;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.WxSecurity;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IServiceConnectListener;
import com.alibaba.mobileim.channel.message.share.IShareMsgItem;
import com.alibaba.mobileim.channel.message.share.ShareMsgItem;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.message.IMessage;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.gingko.model.message.MessageFactory;
import com.alibaba.mobileim.gingko.model.message.ShareMessage;
import com.alibaba.mobileim.gingko.presenter.account.ILoginResult;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.ui.common.Utility;
import com.alibaba.wxlib.util.NetworkUtil;
import com.alibaba.mobileim.ui.tab.MainTabActivity;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.mobileim.utility.PrefsTools;
import com.alibaba.mobileim.utility.ThumbnailUtils;
import com.alibaba.wxlib.util.ut.UTWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThridAppShareReceiveActivity extends  Activity implements ILoginResult{

	private static final String TAG = "ThridAppShareReceiveActivity";
	/**
	 * Bound to the looper of the thread that builds the activity; used to run service and login
	 * callbacks there and for the delayed tip in init.
	 */
	private Handler handler = new Handler();
	/**
	 * Set by the cancel button and by back; every posted runnable that would forward or retry
	 * login checks it when it runs, not when it was posted.
	 */
	private boolean hasCanceled = false;
	
	/**
	 * Written into the incoming intent in onCreate, so MainTabActivity receives the forwarded
	 * share under this action.
	 */
	public static final String ACTION = "com.alibaba.mobileim.SHARE";
	/**
	 * Extra keys agreed with the sending app: the WWAPI_* keys are written into the reply built by
	 * shareFail, and the MESSAGE_* keys are read from the request and written again into that
	 * reply.
	 */
	private static final String WWAPI_COMMAND_TYPE = "wwapi_command_type";
	private static final String WWAPI_BASERESP_ERRCODE = "wwapi_baseresp_errcode";
	private static final String WWAPI_BASERESP_ERRSTR = "wwapi_baseresp_errstr";
	private static final String WWAPI_BASERESP_ID = "wwapi_baseresp_id";
	private static final String WWAPI_BASEREQ_ID = "wwapi_basereq_id";
	private static final String MESSAGE_FROM = "message_from";
	private static final String MESSAGE_CHECK_SUM = "message_check_sum";
	private static final String MESSAGE_PACKAGENAME = "message_packagename";
	
	/**
	 * Lid of the account logged out in onCreate, or null when there was none; login(null) then
	 * falls back to the first stored account.
	 */
	private String mUserId;
	
	private ProgressBar progressBar;
    private Button cancelBtn;
    private TextView startingTipView;
	
	private IntentCrash intentCrash;
	
	/**
	 * Registered only when ifWXUIAllowRun() is false: a connected service retries login with
	 * mUserId and a lost one closes the screen, both posted to the handler.
	 */
	private IServiceConnectListener mServiceListener = new IServiceConnectListener() {
		
		@Override
		public void onServiceDisConnected(int code) {
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					finish();
				}
			});
		}
		
		@Override
		public void onServiceConnected() {
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					login(mUserId);
				}
			});
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a network the screen closes at once, and no reply is sent back to the calling
		// app.
		if(!NetworkUtil.isNetworkAvailable(this)) {
			NotificationUtils.showToast(R.string.net_null, this);
			finish();
			return;
		}
		hasCanceled = false;
		// The layout must be set before init, which looks up its views.
		setContentView(R.layout.loading_mask_layout);
		init();
		Intent intent = getIntent();
		// Built from the request before its action is overwritten; every request extra below is
		// read through it.
		intentCrash = new IntentCrash(intent);
		intent.setAction(ACTION);
		// Validation and message building finish before any login work, so a bad request never
		// logs anyone out.
		int errorCode = checkRequestAndCreateMsg();
		if(errorCode != 0) {
			shareFail(errorCode);
			finish();
			return;
		}
		IWangXinAccount wangxinAccount = WangXinApi.getInstance().getAccount();
		// Any login state other than logout or idle counts as a live session, and the share is
		// forwarded right away; CLEAR_TOP removes activities above an existing MainTabActivity in
		// the task.
		if(wangxinAccount != null && wangxinAccount.getWXContext() != null 
				&& wangxinAccount.getWXContext().getLoginState() != WXType.WXLoginState.logout
				&& wangxinAccount.getWXContext().getLoginState() != WXType.WXLoginState.idle){
			intent.setClass(this, MainTabActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		} else {
			// The stale session is ended first, and its lid is kept so login can bring back the
			// same account.
			if(wangxinAccount != null){
				wangxinAccount.loginOut();
				Utility.logout(getApplicationContext());
				mUserId = wangxinAccount.getLid();
			}
			// When the UI may not run yet, login waits for mServiceListener.onServiceConnected;
			// otherwise it starts now.
			if(!WangXinApi.ifWXUIAllowRun()) {
				IMChannel.addServiceConnectListener(mServiceListener);
				unifyLogin();
			}
			else {
				login(mUserId);
			}
			
		}
		
		
		
	}
	
	/**
	 *初始化view
	 *
	 */
	private void init(){
		progressBar = (ProgressBar)findViewById(R.id.progress);
		cancelBtn = (Button)findViewById(R.id.cancel);
		startingTipView = (TextView)findViewById(R.id.start_tip);
		startingTipView.setText(R.string.starting_wx);
		cancelBtn.setVisibility(View.GONE);
		
		// After 4000 ms the tip changes to the "taking too long" text and the cancel button
		// appears; pressing it sets hasCanceled before finishing.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				startingTipView.setText(R.string.starting_wx_too_long);
				cancelBtn.setVisibility(View.VISIBLE);
				
				cancelBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						hasCanceled = true;
						finish();
					}
				});
			}
		}, 4000);
		
		
		final View view = findViewById(R.id.mask_layout);
		// With no bound service or no successful login, the mask becomes black at alpha 0xCC (204
		// of 255) and the spinner is hidden; with a logged-in account only the tip text is hidden.
		if(!WangXinApi.ifWXUIAllowRun()){
			WxLog.d(TAG, "init service未绑定");
			view.setBackgroundColor(0xCC000000);
			progressBar.setVisibility(View.GONE);
		}else{
            IWangXinAccount account = WangXinApi.getInstance().getAccount();
            if (account != null && account.getWXContext().getLoginState() == WXType.WXLoginState.success) {
                startingTipView.setVisibility(View.INVISIBLE);
            } else {
                WxLog.d(TAG, "init 帐号未登录");
                view.setBackgroundColor(0xCC000000);
                progressBar.setVisibility(View.GONE);
            }
		}
	}
	
	/**
	 *检查请求合法性，创建消息，放入intent
	 *
	 */
	private int checkRequestAndCreateMsg(){
		// The checks run in this order and stop at the first failure; the codes match
		// ERR_UNSOPPORT_APPID through ERR_UNSUPPORT_MSG, and 0 means the message is in the intent.
		if(!checkAppid()){
			WxLog.w(TAG, "checkAppid error and appid is "+intentCrash.getStringExtra(MESSAGE_FROM));
			return -1;
		}
		if(!checkMD5Code()){
			WxLog.w(TAG, "checkMD5Code error!");
			return -2;
		}
		if(!checkSignatrue()){
			WxLog.w(TAG, "checkCertificate error!");
			return -3;
		}
		if(!createShareMsgPutIntent()){
			WxLog.w(TAG, "createShareMsgPutIntent error and shareMsg is null!");
			return -4;
		}
		return 0;
	}
	
	private static final int ERR_UNSOPPORT_APPID = -1;
	private static final int ERR_PARAM_MODIFIED = -2;
	private static final int ERR_UNSUPPRT_CER = -3;
	private static final int ERR_UNSUPPORT_MSG = -4;
	private static final int ERR_UNSUPPORT_KNOWN = -5;
	
	/**
	 * 签名校验
	 *
	 */
	private boolean checkSignatrue(){
		// Fails when the package name is missing or WxSecurity returns no signature for it.
		String packageName = intentCrash.getStringExtra(MESSAGE_PACKAGENAME);
		if(TextUtils.isEmpty(packageName))
			return false;
		
		byte[] sign = WxSecurity.getInstance().getSignature(packageName);
		if(sign != null){
			Signature appSinature = new Signature(sign);
			// The digest is taken over the signature's character form, and it must match one
			// whitelist entry as an exact string.
			String md5Signature = WXUtil.getMD5Value(appSinature.toCharsString());
			String defaultWhitelist = "9efc7d05b932f5f7dabe8ba243f45495,e24a952a4aff18c86f3c8b05ad04961f,3fc3f78fa2e0e99655f3a13e2bee7fe9,8ca618c94b2c45ea8e7a6424976d36aa,50f6e8c61c7dcfd90d1df81600623365,b7ce06f2bd461927741ae388ec4dc548";
			// Uses the stored "ShareSignatureWhitelist" preference, or the built-in list when none
			// is stored; if the stored value is empty, no entry is checked and the result is
			// false.
			String shareSignWhitelist = PrefsTools.getStringPrefs(this, "ShareSignatureWhitelist", defaultWhitelist);
			if(!TextUtils.isEmpty(shareSignWhitelist)){
				// A custom stored list keeps the built-in entries, e.g. a stored "x" is checked as
				// "x," followed by the defaults.
				if(!shareSignWhitelist.equals(defaultWhitelist))
					shareSignWhitelist += "," + defaultWhitelist;
				String [] shareSignatures = shareSignWhitelist.split(",");
				
				for(int i = 0;i < shareSignatures.length;i++){
					if(md5Signature.equals(shareSignatures[i]))
						return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * appid校验
	 *
	 */
	private boolean checkAppid(){
		
		return true;
	}
	
	/**
	 * 避免截跳
	 *
	 */
	private boolean checkMD5Code(){
		// The expected checksum is the MD5 hex of package name followed by the sender value; a
		// missing extra joins as the text "null". equals is called on the computed value, so a
		// missing checksum gives false.
		String md5Code = getMD5Value(intentCrash.getStringExtra(MESSAGE_PACKAGENAME)+intentCrash.getStringExtra(MESSAGE_FROM));
		String md5Intent = intentCrash.getStringExtra(MESSAGE_CHECK_SUM);
		return md5Code.equals(md5Intent);
	}

    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4',
        '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    /**
     * Returns null for null input or when MD5 is not available; the bytes come from the platform
     * default charset.
     */
    private static String getMD5Value(String input){
    	String ret = null;
    	if(input != null){
    		  try {
    	            MessageDigest messagedigest = MessageDigest.getInstance("MD5");
    	            messagedigest.reset();
    	            messagedigest.update(input.getBytes());
    	            ret = toHexString(messagedigest.digest());
    	        } catch (NoSuchAlgorithmException nosuchalgorithmexception) {
    	        	WxLog.w(TAG, nosuchalgorithmexception);
    	            WxLog.w(TAG, nosuchalgorithmexception);
    	        }
    	}
        return ret;
    }

    /**
     * Two lowercase hex digits per byte, high nibble first: byte 0xA7 gives (0xA7&0xf0)>>>4 = 10
     * -> 'a' and 0xA7&0xf = 7 -> '7', so "a7"; a 16-byte MD5 digest gives 32 characters.
     */
    private static String toHexString(byte[] b)
    {
        StringBuilder stringbuilder = new StringBuilder(b.length * 2);
        for(int i = 0; i < b.length; i++)
        {
            stringbuilder.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4]);
            stringbuilder.append(HEX_DIGITS[b[i] & 0xf]);
        }  
        return stringbuilder.toString();
    }
    
    /**
     * 获得程序名
     */
    private String getApplicationLabel(String packageName) {
    	// Returns "" for an empty name or a package that is not installed; the label is used as
    	// the "from" of the shared message.
    	String applicationLabel = "";
    	if(TextUtils.isEmpty(packageName))
    		return applicationLabel;
    	PackageManager pm = getPackageManager();
    	ApplicationInfo applicationInfo = null;
    	try {
			applicationInfo = pm.getApplicationInfo(packageName,0);
		} catch (PackageManager.NameNotFoundException e) {
		}
    	if (applicationInfo != null) 
    		applicationLabel = (String) pm.getApplicationLabel(applicationInfo);
    	return applicationLabel;
    }
    
    /**
     * These classes only hold extra-key constants, grouped by message type; every type shares
     * MESSAGE_TYPE, and the key strings must match the sender's exactly.
     */
    private class MessageBundle{
    	private static final String MESSAGE_TYPE = "message_type";
    }
    private class TextMessageBundle extends MessageBundle{
    	private static final String TEXT_MESSAGE_TEXT = "text_message_text";
    }
    private class ImageMessageBundle extends MessageBundle{
		private static final String IMAGE_MESSAGE_DATA = "image_message_data";
        private static final String IMAGE_MESSAGE_MIME = "image_message_mime";
        private static final String IMAGE_MESSAGE_PATH = "image_message_path";
    }
    private class HorizontalMessageBundle extends MessageBundle{
    	private static final String HORIZONTAL_MESSAGE_TEXT = "horizotal_message_text";
    	private static final String HORIZONTAL_MESSAGE_IMAGE = "horizotal_message_image";
    	private static final String HORIZONTAL_MESSAGE_LINK = "horizotal_message_link";
    	private static final String HORIZONTAL_MESSAGE_DATA = "horizotal_message_data";
    }
    private class VerticalMessageBundle extends MessageBundle{
    	private static final String VERTICAL_MESSAGE_TITLE = "vertical_message_title";
    	private static final String VERTICAL_MESSAGE_TEXT = "vertical_message_text";
    	private static final String VERTICAL_MESSAGE_IMAGE = "vertical_message_image";
    	private static final String VERTICAL_MESSAGE_LINK = "vertical_message_link";
    	private static final String VERTICAL_MESSAGE_DATA = "vertical_message_data";
    }
    private class CompoundMessageBundle extends MessageBundle{
    	private static final String COMPOUND_MESSAGE_TEXT = "compound_message_text";
    	private static final String COMPOUND_MESSAGE_IMAGE = "compound_message_image";
    	private static final String COMPOUND_MESSAGE_TITLE = "compound_message_title";
    	private static final String COMPOUND_MESSAGE_LINK = "compound_message_link";
    	private static final String COMPOUND_MESSAGE_FLOW = "compound_message_flow";
    }
    
    private class LinkeMessageBundle extends MessageBundle{
    	private static final String LINK_MESSAGE_TEXT = "link_message_text";
    	private static final String LINK_MESSAGE_LINK = "link_message_link";
    }
    
    /**
     * Builds one message from the extras for the declared type, stores it in the intent and in
     * ShareLocalCache, and returns false for unknown types or unusable content.
     */
    private boolean createShareMsgPutIntent(){
    	Intent intent = getIntent();
    	if(intent == null)
    		return false;
    	
    	String appName = getApplicationLabel(intentCrash.getStringExtra(MESSAGE_PACKAGENAME));
    	byte[] data = null;
    	int intValue = -1;
    	// A bad type extra is caught and left at -1, which maps to unsupport and so to false.
    	try{
    		intValue = intent.getIntExtra(MessageBundle.MESSAGE_TYPE, -1);
    	}catch(Exception ex){
    	}
    	// This is the enum's own valueOf(int): 1 to 6 map to types and anything else to unsupport.
    	ShareMessageType msgType = ShareMessageType.valueOf(intValue);
    	
    	switch (msgType) {
		case text:
			// Plain text uses sub type 0, with the text extra as content.
			Message text = new Message();
			text.setSubType(0);
			text.setContent(intentCrash.getStringExtra(TextMessageBundle.TEXT_MESSAGE_TEXT));
			text.setFrom(appName);
			intent.putExtra("message", text);
			ShareLocalCache.getInstance().setShareMsg(text);
			break;
		case image:
			data = intentCrash.getByteArrayExtra(ImageMessageBundle.IMAGE_MESSAGE_DATA);
			// A null from createImageMsg makes the whole request fail with -4.
			Message imgMsg = (Message)createImageMsg(
					intentCrash.getStringExtra(ImageMessageBundle.IMAGE_MESSAGE_MIME),
					data,
					intentCrash.getStringExtra(ImageMessageBundle.IMAGE_MESSAGE_PATH));
			if(imgMsg != null){
				imgMsg.setSubType(1);
				imgMsg.setFrom(appName);
				intent.putExtra("message", imgMsg);
				ShareLocalCache.getInstance().setShareMsg(imgMsg);
			}else
				return false;
			break;
		case horizontal:
			// Horizontal, vertical and link shares are all ShareMessage with sub type 55 and a new
			// UUID as id; the share sub type (9, 10 or 11) tells their layouts apart.
			ShareMessage horizontalMsg = new ShareMessage();
			data = intentCrash.getByteArrayExtra(HorizontalMessageBundle.HORIZONTAL_MESSAGE_DATA);
			horizontalMsg.setSubType(55);
			horizontalMsg.setLink(intentCrash.getStringExtra(HorizontalMessageBundle.HORIZONTAL_MESSAGE_LINK));
			horizontalMsg.setShareMsgSubtype(9);
			horizontalMsg.setMsgId(WXUtil.getUUID());
			horizontalMsg.setFrom(appName);
			horizontalMsg.setText(intentCrash.getStringExtra(HorizontalMessageBundle.HORIZONTAL_MESSAGE_TEXT));
			// Image bytes, when given, take precedence over the image extra; see
			// setImageUrlIntoShareMsg.
			setImageUrlIntoShareMsg(intent,horizontalMsg,data,HorizontalMessageBundle.HORIZONTAL_MESSAGE_IMAGE);
			intent.putExtra("message", horizontalMsg);
			ShareLocalCache.getInstance().setShareMsg(horizontalMsg);
			break;
		case vertical:
			ShareMessage verticalMsg = new ShareMessage();
			data = intentCrash.getByteArrayExtra(VerticalMessageBundle.VERTICAL_MESSAGE_DATA);
			verticalMsg.setSubType(55);
			verticalMsg.setLink(intentCrash.getStringExtra(VerticalMessageBundle.VERTICAL_MESSAGE_LINK));
			verticalMsg.setShareMsgSubtype(10);
			verticalMsg.setMsgId(WXUtil.getUUID());
			verticalMsg.setFrom(appName);
			verticalMsg.setText(intentCrash.getStringExtra(VerticalMessageBundle.VERTICAL_MESSAGE_TEXT));
			setImageUrlIntoShareMsg(intent,verticalMsg,data,VerticalMessageBundle.VERTICAL_MESSAGE_IMAGE);
			verticalMsg.setTitle(intentCrash.getStringExtra(VerticalMessageBundle.VERTICAL_MESSAGE_TITLE));
			intent.putExtra("message", verticalMsg);
			ShareLocalCache.getInstance().setShareMsg(verticalMsg);
			break;
		case compound:
			// Compound shares take their image only as a string extra, with no byte data.
			ShareMessage compoundMsg = new ShareMessage();
			compoundMsg.setSubType(55);
			compoundMsg.setLink(intentCrash.getStringExtra(CompoundMessageBundle.COMPOUND_MESSAGE_LINK));
			compoundMsg.setShareMsgSubtype(11);
			compoundMsg.setMsgId(WXUtil.getUUID());
			compoundMsg.setFrom(appName);
			compoundMsg.setText(intentCrash.getStringExtra(CompoundMessageBundle.COMPOUND_MESSAGE_TEXT));
			compoundMsg.setImage(intentCrash.getStringExtra(CompoundMessageBundle.COMPOUND_MESSAGE_IMAGE));
			compoundMsg.setTitle(intentCrash.getStringExtra(CompoundMessageBundle.COMPOUND_MESSAGE_TITLE));
			String compoundJsonStr = intentCrash.getStringExtra(CompoundMessageBundle.COMPOUND_MESSAGE_FLOW);
			// Every object in the flow array needs "image", "text" and "link"; getString throws
			// when one is missing, and the whole share then fails. "text" becomes the item title.
			if(!TextUtils.isEmpty(compoundJsonStr)){
				try {
					JSONArray compoundJsonArray = new JSONArray(compoundJsonStr);
					List<IShareMsgItem> shareMsgItems = new ArrayList<IShareMsgItem>();
					for(int i = 0;i<compoundJsonArray.length();i++){
						JSONObject temp = compoundJsonArray.getJSONObject(i);
						ShareMsgItem shareMsgItem = new ShareMsgItem();
						shareMsgItem.setImage(temp.getString("image"));
						shareMsgItem.setTitle(temp.getString("text"));
						shareMsgItem.setLink(temp.getString("link"));
						shareMsgItems.add(shareMsgItem);
					}
					compoundMsg.setShareMsgItems(shareMsgItems);
				} catch (JSONException e) {
					WxLog.w(TAG, "create compound shareMsg error,json parse error!");
					return false;
				}
			}
			intent.putExtra("message", compoundMsg);
			ShareLocalCache.getInstance().setShareMsg(compoundMsg);
			break;
		case link:
			// Link uses share sub type 9 as horizontal does, but carries no image.
			ShareMessage linkMsg = new ShareMessage();
			linkMsg.setSubType(55);
			linkMsg.setLink(intentCrash.getStringExtra(LinkeMessageBundle.LINK_MESSAGE_LINK));
			linkMsg.setShareMsgSubtype(9);
			linkMsg.setMsgId(WXUtil.getUUID());
			linkMsg.setFrom(appName);
			linkMsg.setText(intentCrash.getStringExtra(LinkeMessageBundle.LINK_MESSAGE_TEXT));
			intent.putExtra("message", linkMsg);
			ShareLocalCache.getInstance().setShareMsg(linkMsg);
			break;
		default:
			return false;
		}
    	return true;
    }
    
    
    /**
     * The string extra is set first as the fallback; the path of a saved copy replaces it only
     * when the bytes are non-empty and the copy is written.
     */
    private void setImageUrlIntoShareMsg(Intent intent,ShareMessage shareMsg,byte[] data,String bundleField){
    	shareMsg.setImage(intentCrash.getStringExtra(bundleField));
		if(data != null && data.length > 0){
			File file = getLocalFileByByteArray(data);
			if(file != null)
				shareMsg.setImage(file.getAbsolutePath());
		}
    }
    
    /**
     * Source order: non-empty bytes are written to a temp file; else a path not starting with
     * "http" (so https too is excluded) is a local file; else an http path gives a remote image.
     */
    private IMessage createImageMsg(String mimeType ,byte[] data,String pathValue){
    	File file = null;
		if(data != null && data.length > 0)
			file = getLocalFileByByteArray(data);
		else if(!TextUtils.isEmpty(pathValue)){
			if(!pathValue.startsWith("http")) {
				file = new File(pathValue);
				// A local path inside this app's data directory stops the share with null.
				if(isPrivateFile(file))
					return null;
			}
		}
		
		if(file != null){
			// The full bitmap is decoded only to read its width and height; a file that does not
			// decode gives null.
			Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        	if(bitmap == null){
        		WxLog.w(TAG, "bitmapfactory decodefile fail,may be the file("+file.getAbsolutePath()+") doesn't exist.!");
        		return null;
        	}
        	IMessage imageMessage = MessageFactory.createImageMessag(file.getAbsolutePath(), 
        			file.getAbsolutePath(), 
        			bitmap.getWidth(), 
        			bitmap.getHeight(),
					-1, -1, (int)file.length(), mimeType);
			return imageMessage;
		}
		else if(!TextUtils.isEmpty(pathValue)){
			if(pathValue.startsWith("http")){
				// Remote images carry unknown size (-1) and length 0, since nothing is downloaded
				// here.
				IMessage imageMessage = MessageFactory.createImageMessag(pathValue,pathValue, -1, 
						-1, -1, -1, 0, mimeType);
				return imageMessage;
			}
		}
		return null;
    }
	
	/**
	 * Canonical paths resolve ".." and symlinks before comparing. The added separator keeps
	 * siblings out: with dataDir /data/data/p, /data/data/p/files/a matches but /data/data/px/a
	 * does not. An IOException counts as private.
	 */
	private boolean isPrivateFile(File file){
		try {
			String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
			return file.getCanonicalPath().startsWith(dataDir + File.separator);
		} catch (IOException e) {
			return true;
		}
	}
	
	/**
	 * Writes the shared bytes as a thumbnail file under Constants.imageRootPath when external
	 * storage is mounted, else under the cache dir, and returns null if writing fails.
	 */
	private File getLocalFileByByteArray(byte[] data){
		String filePath = null;
		File imgFile = null;
		FileOutputStream out = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			filePath = Constants.imageRootPath;
		} else {
			filePath = getCacheDir().getPath();
		}
		// The name is the MD5 file name of a prefix plus the current time in milliseconds; any
		// file already there is deleted first.
		imgFile = new File(filePath, WXUtil.getMD5FileName("temp_share_img"
				+ System.currentTimeMillis()));
		imgFile.delete();
		
		try {
			imgFile.createNewFile();
			out = new FileOutputStream(imgFile);
			ThumbnailUtils.setShareImageThumbnail(data, out);
		}catch (IOException e) {
			WxLog.w(TAG, e);
			WxLog.w(TAG, e);
			imgFile = null;
		} finally {
			if (out != null) {

				try {
					// Closed in finally so the stream is released even when writing fails.
					out.close();
				} catch (IOException e) {
				}
			}
		}
		return imgFile;
	}
	
	/**
	 * Finds the account by lid, or else takes the first of getAccounts(1) and loads it again by
	 * its lid.
	 */
	private void login(String userId){
		UTWrapper.commitTBSEvent(65125, "Page_SSO_Native", 1.0, null, "0", null, null, IMChannel.isWxAppId());
		IWangXinAccount account = null;
		if(userId != null){
			account = WangXinApi.getInstance().getAccountByLid(userId);
		}else{
			List<IWangXinAccount> accounts = WangXinApi.getInstance().getAccounts(1);
			if(accounts.size() > 0)
			account = accounts.get(0);
			if(account != null)
				account = WangXinApi.getInstance().getAccountByLid(account.getLid());
		}
		
		// Forwards only with a non-empty lid, token and sid and the "hasLoginOut" preference
		// false; the posted runnable checks hasCanceled when it runs.
		if(account != null && !TextUtils.isEmpty(account.getLid()) && !TextUtils.isEmpty(account.getToken()) 
				&& !TextUtils.isEmpty(account.getSid()) && !PrefsTools.getBooleanPrefs(this, "hasLoginOut")){
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					if(!hasCanceled){
						Intent intent = getIntent();
						intent.setClass(ThridAppShareReceiveActivity.this, MainTabActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}
				}
			});
		}else{
			unifyLogin();
		}
	}
	
	private void unifyLogin(){
	}
	
	/**
	 * Reports the failed attempt, then retries login unless the user has canceled.
	 */
	@Override
	public void onFailed(int code, String info) {
		UTWrapper.commitTBSEvent(65125, "Page_SSO_Native", 1.0, null, "1", null, null, IMChannel.isWxAppId());
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				if(!hasCanceled)
					unifyLogin();
			}
		});
	}

	/**
	 * Forwards the original intent, which already holds the "message" extra, to MainTabActivity
	 * unless the user canceled meanwhile.
	 */
	@Override
	public void onSuccess() {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				if(!hasCanceled){
					Intent intent = getIntent();
					intent.setClass(ThridAppShareReceiveActivity.this, MainTabActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// The flag still matters after super finishes, as runnables already posted run later and
		// check it.
		super.onBackPressed();
		hasCanceled = true;
	}
	
	/**
	 * The int values are what the sender puts under MESSAGE_TYPE.
	 */
	private static enum ShareMessageType {
		
		unsupport(-1), text(1), image(2),horizontal(3),vertical(4),compound(5),link(6);
		
		private final int value;
		
		private ShareMessageType(int value){
			this.value = value;
		}
		
		private static ShareMessageType valueOf(int value){
			switch (value) {
			case 1:
				return ShareMessageType.text;
			case 2:
				return ShareMessageType.image;
			case 3:
				return ShareMessageType.horizontal;
			case 4:
				return ShareMessageType.vertical;
			case 5:
				return ShareMessageType.compound;
			case 6:
				return ShareMessageType.link;
			default:
				return ShareMessageType.unsupport;
			}
		}
	
	}
	
	/**
	 * Without a package name there is nobody to reply to, so the screen only closes.
	 */
	private void shareFail(int errCode){
		String packageName = intentCrash.getStringExtra(MESSAGE_PACKAGENAME);
		if(packageName == null){
			finish();
			return;
		}
		Intent intent = new Intent();
		// The reply goes to the caller's "<package>.wwapi.WWEntryActivity" with command type 2,
		// the error code and the request id echoed back.
		intent.setClassName(packageName, packageName+".wwapi.WWEntryActivity");
		intent.putExtra(WWAPI_COMMAND_TYPE, 2);
		intent.putExtra(WWAPI_BASERESP_ERRCODE, errCode);
		intent.putExtra(WWAPI_BASERESP_ID, getIntent().getStringExtra(WWAPI_BASEREQ_ID));
		intent.putExtra(MESSAGE_FROM, "2");
		intent.putExtra(MESSAGE_PACKAGENAME, packageName);
		// The reply is signed the way checkMD5Code checks requests, with sender "2": for package
		// "com.example.app" it is the MD5 hex of "com.example.app2".
		intent.putExtra(MESSAGE_CHECK_SUM, getMD5Value(packageName+"2"));
		// NEW_TASK is set because the target activity belongs to another app.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// A missing entry activity is only logged, and the screen closes in every case.
		try{
			startActivity(intent);
		}catch(ActivityNotFoundException ex){
			WxLog.w(TAG, ex);
			WxLog.w(TAG, ex);
		}
		finish();
	}
	
}
