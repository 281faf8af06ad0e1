package com.alibaba.mobileim.channel.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.IMSupportedBizList;
import com.alibaba.mobileim.channel.WXSecurityStoreWrapper;
import com.alibaba.mobileim.channel.http.HttpTokenManager;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.wxlib.config.StorageConstant;
import com.alibaba.wxlib.exception.WXRuntimeException;
import com.alibaba.wxlib.util.ApplicationBuildInfo;
import com.alibaba.wxlib.util.Base64Util;
import com.alibaba.wxlib.util.SysUtil;
import com.alibaba.wxlib.util.ut.UTWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class WXUtil {

    /** 挡板token */
    public static final String DUMY_WX_TOKEN = "DUMY_WX_TOKEN";

    /**
     * 客户端名称
     */
    private static final long UA = 87;

    private static short seqid = 0;

    
    private static int toUnsigned(short i){
        return i & 0xffff;
    }
    
	/**
	 * 生成UUID
	 * 
	 * @return
	 */
	public static synchronized long getUUID() {
		long nTime = System.currentTimeMillis();
        nTime = nTime/1000;

		long ret = ((long) UA) << 56;
		long nSeqId = (long) toUnsigned(seqid);
		nTime = nTime << 16;
		ret |= nTime;
		ret |= nSeqId;
		seqid++;
		return ret;
	}

    
    private final static char[] HEX_DIGITS = {
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };
    
    /**
     * 将字节码转为16进制字符串
     * @param bytes 字节码
     * @return String 16进制字符串
     */
    public static String toHexString(byte[] bytes) {
        StringBuilder buffer = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            buffer.append(HEX_DIGITS[(bytes[i] & 0xf0) >>> 4]);
            buffer.append(HEX_DIGITS[bytes[i] & 0xf]);
        }

        return buffer.toString();
    }

    /**
     * 解析"经度,纬度,内容"格式的地理位置消息，并设置到消息中
     * @param content
     * @param item
     */
    public static void convertGeoMsg(String content, MessageItem item) {
		int index1 = -1;
		int index2 = -1;
		json: {
			index1 = content.indexOf(",");
			if (index1 == -1) {
				break json;
			}
			index2 = content.indexOf(",", index1 + 1);
			if (index2 == -1) {
				break json;
			}
			
			try {
				final int indexMsg = index2 + 1;
				item.setContent(content.substring(indexMsg));
				item.setLongitude(Double.parseDouble(content.substring(0, index1)));
				item.setLatitude(Double.parseDouble(content.substring(index1 + 1, index2)));
			} catch (NumberFormatException e) {
				WxLog.w(TAG, "convertGeoMsg", e);
			}
		}
		
	}

    /**
     * 获取经过MD5加密并转换为16进制后的数据
     * @param sourceStr 需要加密的字符串
     * @param salt 保密的字符串
     * @return
     */
    public static String getMD5Value(String sourceStr, String salt){
    	return getMD5Value(sourceStr, salt, "utf-8");
    }
    
    public static String getMD5Value(String sourceStr, String salt, String charsetName) {
        String result = null;
        if(sourceStr != null && salt != null){
        	String key = sourceStr+salt;
	        try {
	            MessageDigest digest = MessageDigest.getInstance( "MD5" ); 
	            digest.reset();
	            try {
	                digest.update(key.getBytes(charsetName));
	            } catch (UnsupportedEncodingException e) {
	                WxLog.e(TAG, e.getMessage(), e);
	                return result;
	            }
	            byte[] a = digest.digest(); 
	            result = toHexString(a);
	        } catch (NoSuchAlgorithmException ex) {
	        	WxLog.e(TAG, ex.getMessage(), ex);
	        } catch (Throwable e) {
	            WxLog.e(TAG, e.getMessage(), e);
	        }
        }
        return result;
    }

    public static String getMD5Value(String sourceStr){
    	return getMD5Value(sourceStr, "");
    }
    
    private static final String TAG = "WXUtil";
	/**
     * 获取file的Md5 Hash值
     * @param filename
     * @return
     */
    public static String getFileMd5Hash(String filename) {
        MessageDigest md5ob = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(filename);
            byte[] buffer = new byte[1024];
            int length = 0;
            md5ob = MessageDigest.getInstance("MD5");
            while ((length = fis.read(buffer)) > 0) {
                md5ob.update(buffer, 0, length);
            }
            fis.close();
            return toHexString(md5ob.digest());
        } catch (FileNotFoundException e) {
        	WxLog.e(TAG, e.getMessage(), e);
        } catch (IOException e) {
        	WxLog.e(TAG, e.getMessage(), e);
		} catch (NoSuchAlgorithmException e) {
        	WxLog.e(TAG, e.getMessage(), e);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					WxLog.e(TAG, e.getMessage(), e);
				}
			}
		}
        return "";
    }
    
    /**
     * 获取文件crc32
     * @param file
     * @return
     */
    public static String getCRC32(File file)
    {
        CRC32 crc32 = new CRC32();
        CheckedInputStream checkedinputstream = null;
        String s = null;
        try
        {
        	checkedinputstream = new CheckedInputStream(new FileInputStream(file), crc32);
            byte buffer[] = new byte[1024];
            for(; checkedinputstream.read(buffer) >= 0;){}
            s = Long.toHexString(crc32.getValue()).toUpperCase();
        }
        catch(Exception exception)
        {
        	WxLog.e(TAG, exception.getMessage(), exception);
        }
        finally
        {
            if (checkedinputstream != null)
            {
                try
                {
                    checkedinputstream.close();
                }
                catch(IOException ioexception) { }
            }
        }
        return s;
    }
    
	/**
	 * 根据url转换成存储的文件名
	 * @param url
	 * @return
	 */
	private static final Pattern sPattern = Pattern.compile(".*filename=(.+?)&.*thumbnail=(.+?)&");
	public static String getMD5FileName(String url){
		if(!TextUtils.isEmpty(url)){
			Matcher m = sPattern.matcher(url);
			if(m.find()){
				return m.group(1)+m.group(2);
			}
		}
		return getMD5Value(url);
	}
	
	/**
	 * 根据图片名生产最终存储名称
	 * @param filename
	 * @return
	 */
	public static String getStorageFilePath(String filename){
		StringBuilder sb = new StringBuilder(StorageConstant.getFilePath());
		sb.append(File.separator).append(filename);
		return sb.toString();
	}

	
	public static String getUrlMd5StorageFilePath(String url){
		return getStorageFilePath(getMD5FileName(url));
	}
    
	/**
	 * 给定的路径文件名称
	 * @param filepath
	 * @return
	 */
	public static String getFileName(String filepath){
		String fileName = "";
		if(!TextUtils.isEmpty(filepath)){
			int index1 = filepath.lastIndexOf('/');
			if(index1!=-1 && index1+1<filepath.length()){
				fileName = filepath.substring(index1+1);
				if(!TextUtils.isEmpty(fileName)){
					int index2 = fileName.lastIndexOf(".");
					if(index2!=-1){
						fileName = fileName.substring(0,index2);
					}
				}
			}
		}
		return fileName;
	}
	
	/**
	 * 判断是否gif图片
	 * @param url
	 * @return
	 */
	public static boolean isGif(String url){
		if(!TextUtils.isEmpty(url)){
			int index = url.lastIndexOf("suffix=");
			if(index>=0 && index+10<=url.length()){
				String suffix = url.substring(index+7,index+10);
				if("gif".equals(suffix)){
					return true;
				}
			}
			if(url.contains(".gif") || url.contains("format=gif")){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 清楚多个?的url
	 * @param url
	 * @return
	 */
	public static String clearUrl(String url){
		if(!TextUtils.isEmpty(url)){
			if(url.contains("?")){
				while(url.lastIndexOf("?")!=url.indexOf("?")){
					int index = url.lastIndexOf("?");
					StringBuilder sb = new StringBuilder(url);
					sb.replace(index, index+1, "&");
					url = sb.toString();
				}
			}else if(url.indexOf("&")>=0){
				url = url.replaceFirst("&", "?");
			}
		}
		return url;
	}
	
	/**
	 * 删除url末尾的问号
	 * @param url
	 * @return
	 */
	public static String removeLastQuestionMark(String url){
		if(!TextUtils.isEmpty(url)){
			int index = url.lastIndexOf("?");
			if(index == url.length()-1){
				StringBuilder sb = new StringBuilder(url);
				sb.replace(index, index+1,"");
				url = sb.toString();
			}
		}
		return url;
	}
	
	/**
	 * 给url追加参数
	 * @param url
	 * @param param
	 * @return
	 */
	public static String appendParam(String url,String param){
		String realUrl = "";
		if(url.indexOf("?")==-1){
			realUrl = url + "?" + param;
		}else if(url.indexOf("?")==url.length()-1){
			realUrl = url + param;
		}else if(url.indexOf("&")==url.length()-1){
			realUrl = url + param;
		}else{
			realUrl = url + "&" + param;
		}
		return realUrl;
	}
	
	/**
	 * 为CDN的url添加缩略图参数
	 * @param sUrl 图片url
	 * @param iWidth 宽
	 * @param iHeight 高
	 * @return
	 */
	public static String addThumbnailForCDN(String sUrl, int iWidth, int iHeight) {
		
		int index = sUrl.lastIndexOf("?");
		String realUrl = sUrl;
		String params = "";
		if(index>0){
			realUrl = sUrl.substring(0,index);
			params = sUrl.substring(index);
		}
		
		index = realUrl.lastIndexOf("_");
		if(index>0){
			String realsuffix = realUrl.substring(index);
			//已有缩略图后缀时直接返回
			if(realsuffix.contains("x") && realsuffix.contains("jpg")){
				return sUrl;
			}
			
		}
		StringBuilder sb = new StringBuilder();
		sb.append(realUrl).append("_").append(iWidth).append("x").append(iHeight).append("g").append(".jpg").append(params);
		return sb.toString();
    }
	
	/**
	 * 获取市场投放渠道
	 * 
	 * @return
	 */
	private static String strMarketType;

	public static String getMarketType(Context context) {
		if (!TextUtils.isEmpty(strMarketType)) {
			return strMarketType;
		} else {
			if (context != null) {
				strMarketType = WXUtil.getTTID();
			}
			return strMarketType;
		}

	}
	
	/**
	 * 获取进程name
	 * @param context
	 * @return
	 */
	public static String getCurProcessName(Context context){
		String processName = SysUtil.getCurProcessName(context);
		if(TextUtils.isEmpty(processName)){
			processName = null;
		}
		return processName;
	}
	
	
	public static String getMainProcessName(Context context){
		final Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setPackage(context.getPackageName());
		ResolveInfo info = null;
		try {
			info = context.getPackageManager().resolveActivity(intent, android.content.pm.PackageManager.GET_SIGNATURES);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		if (info != null && info.activityInfo != null) {
			return info.activityInfo.processName;
		}else{
			return context.getPackageName();
		}
	}
	
	public static boolean isMainProcess(Context context){
		boolean isMainProcess = false;
		String curProcessName = getCurProcessName(context);
		if(!TextUtils.isEmpty(curProcessName)){
			String mainProcessName = getMainProcessName(context);
			String packName = context.getPackageName();
			if(curProcessName.equals(mainProcessName) || curProcessName.equals(packName)){
				isMainProcess = true;
			}
		}
		return isMainProcess;
	}
	
	/**
	 * 判断当前线程是主线程
	 * @return
	 */
	public static boolean isMainThread(){
		return Thread.currentThread().equals(Looper.getMainLooper().getThread());
	}
	/**
	 * 发送广播,更新未读消息数量
	 * @param msgUnReadCount
	 * @param pubPrivateMsgUnReadCount
	 */
	public static void broadCastUnReadMsgCount(Context context, int msgUnReadCount, int pubPrivateMsgUnReadCount) {
		if(context==null||msgUnReadCount<0||pubPrivateMsgUnReadCount<0){
			return;
		}
		String action="com.alibaba.mobileim.unreadMsgCount";
		final Intent intent = new Intent(action);
		intent.putExtra("msgUnReadCount", msgUnReadCount);
		intent.putExtra("pubPrivateMsgUnReadCount", pubPrivateMsgUnReadCount);
		if (IMChannel.DEBUG) {
			WxLog.d(TAG, "broadCastUnReadMsgCount msgUnReadCount=" + msgUnReadCount + " pubPrivateMsgUnReadCount=" + pubPrivateMsgUnReadCount);
		}
		context.sendBroadcast(intent);
	}
	
	/**
	 * 是否调试环境
	 * @return
	 */
	public static boolean isDebug(Context context){
		return SysUtil.isDebug();
	}

	private static final String USERID_PARAM = "user_id";
	private static final String SIGN_VALUE_PARAM = "sign_value";
	private static final String TIMESTAMP_PARAM = "sign_time";
	
	/**签名key*/
	public static final String SIGN_KEY_PARAM = "sign_key";
	
	
	/**
	 * 为http请求参数生成签名参数
	 * @param account
	 * @param params
	 * @return
	 */
	public static Map<String, String> getSignedHttpParam(EgoAccount account, Map<String, String> params) {
		if(account == null){
			throw new IllegalArgumentException();
		}
		if (params == null) {
			params = new TreeMap<String, String>();
		}else{
			params = new TreeMap<String, String>(params);
		}
		
		if(!params.containsKey("containsUserid")){//过滤掉userid信息
			params.remove("userid");
			params.remove("userId");
			params.remove("userID");
		}
		
		StringBuilder key = new StringBuilder(50);
		
		String user_id = params.remove(USERID_PARAM);
		if (TextUtils.isEmpty(user_id)) {
			user_id = Base64Util.fetchEcodeLongUserId(account.getID());
		}
		params.remove(SIGN_KEY_PARAM);
		params.remove(SIGN_VALUE_PARAM);
		params.remove(TIMESTAMP_PARAM);
		
		/*添加ver字段*/
		if (!params.containsKey("ver")) {
			params.put("ver", IMChannel.getIMVersion());
		}

		long timestamp = account.getServerTime() / 1000;
		String signKey = "dumyKey";
		String serverToken = "";
		//从http token manager获取
		String[] childs = HttpTokenManager.getInstance().getSignKeyAndToken(account);
		if(childs != null && childs.length == 2){
			signKey = childs[0];
			serverToken = childs[1];
		}
		key.append(user_id).append(signKey).append(serverToken).append(timestamp);
		Set<Map.Entry<String, String>> entries = params.entrySet();
		Iterator<Map.Entry<String, String>> it = entries.iterator();
		while (it.hasNext()) {
			key.append(it.next().getValue());
		}
		params.put(USERID_PARAM, user_id);
		if (TextUtils.isEmpty(signKey)) {
			params.put(SIGN_KEY_PARAM, "dumyKey");
		}else{
			params.put(SIGN_KEY_PARAM, signKey);
		}
		String value = getMD5Value(key.toString(), "", "UTF-8");
		value = value.toLowerCase();
		params.put(SIGN_VALUE_PARAM, value);
		params.put(TIMESTAMP_PARAM, "" + timestamp);

		if (IMChannel.DEBUG) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				WxLog.v(TAG, entry.getKey() + ":" + entry.getValue());
			}
		}

		return params;
	}

    /**
     * 提交登录帐号错误信息
     */
    public static void commitLoginAccountErrorInfo(String modifyInfo) {
    	if(!TextUtils.isEmpty(modifyInfo)) {
	    	UTWrapper.commitUTEvent(24228, "wxAccountErr", modifyInfo);
        }
    }


    /**
     * 抛出异常，dump整个调用栈并以字符串返回
     */
	public static String dumpCallStackTrace() {
		try {
			throw new WXRuntimeException("");
		} catch (Exception e) {
			StringBuilder sb = new StringBuilder();
			StackTraceElement[] stackTrace = e.getStackTrace();
			if(stackTrace != null){
				for (StackTraceElement ste : stackTrace) {
					sb.append(ste.toString());
				}
			}
			return sb.toString();
		}
	}
	
	/**
	 * 判断tcms通道可用
	 * @return
	 */
	public static boolean isTcmsChannelAvail() {
		boolean isAvail = false;
		ActivityManager activityManager = (ActivityManager) IMChannel.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
		if (services != null) {
			for (ActivityManager.RunningServiceInfo tempInfo : services) {
				if (tempInfo.service.getClassName().equals("com.alibaba.tcms.service.TCMSService")) {
					isAvail = true;
					break;
				}
			}
		}
		return isAvail;
	}
	
	
	public static boolean isEmpty(String str){
		if(str != null){
			int strLen = str.length();
			for (int i = 0; i < strLen; i++) {
				if ((Character.isWhitespace(str.charAt(i)) == false)) { 
					return false; 
				} 
			} 
			return true;
		}else{
			return true;
		}
	}
	
	/**
	 * 检查http url
	 * @param url
	 * @return
	 */
	public static String checkHttpUrl(String url){
		return SysUtil.checkHttpUrl(url);
	}
	
	/**
	 * 返回离线xpush通道开关
	 * @return
	 */
	public static boolean getOfflineXpushEnable(){
		if(!IMChannel.sXpushEnable){
			WxLog.w(TAG, "IMChannel.sXpushEnable = false;");
			return false;
		}
		SharedPreferences shp = PreferenceManager.getDefaultSharedPreferences(SysUtil.sApp);
		return shp.getBoolean("config_offlinemsg_xpush", true);
	}
	
	public static final String getTTID(){
		return new StringBuilder(SysUtil.sTTID).append("@wangxin_android_").append(ApplicationBuildInfo.getAppVersionName()).toString();
	}
	
	/**
	 * 检查消息时间,超过当前服务器时间12小时则返回当前服务器时间,否则返回0
	 * @param srcTime seconds
	 * @param account
	 * @return
	 */
	public static long checkTime(long srcTime,EgoAccount account){
		long aligned = 0;
		if(account != null){
			long currTime = account.getServerTime()/1000;
			if((srcTime - currTime) > 12*3600){
				WxLog.e(TAG, "srcTime="+srcTime+" currentTime="+currTime);
				aligned = currTime;
			}
		}
		return aligned;
	}
	
	/**
	 * 获取旺信token,并对token做了必要的错误处理
	 * @param userId
	 * @return
	 */
	public static String getWXToken(String userId){
		String channelToken = WXSecurityStoreWrapper.getString(userId+"_wxtoken");
		if("DUMY_WX_TOKEN".equals(channelToken) || "empty".equals(channelToken)){
			channelToken = "";
		}
		return channelToken;
	}
	
	public static void setWXToken(String userId,String token){
		if(TextUtils.isEmpty(token)){
			token = "DUMY_WX_TOKEN";
		}
		WXSecurityStoreWrapper.putString(userId+"_wxtoken",token);
	}
	
	/**
	 * 尝试获取降级消息的降级文案
	 * @param tags 消息tags
	 * @return 有降级文案尝试获取降级文案，否则返回null
	 */
	public static String tryToGetDegradeText(Map<String, String> tags) {
		if (tags != null && tags.containsKey("biz_id")) {
			String biz = tags.get("biz_id");
			if(!TextUtils.isEmpty(biz)){
				try {
					JSONObject json = new JSONObject(biz);
					String id = json.optString("id");
					if (!TextUtils.isEmpty(id)) {
						if (!IMSupportedBizList.getBizList().contains(id)) {
							String text = json.optString("degrade_text");
							if (TextUtils.isEmpty(text)) {
								text = "您的软件版本较老，请升级后查看该消息。";
							}
							return text;
						}
					}
				} catch (JSONException e) {
					WxLog.d(TAG, "tryToGetDegradeText: " + e);
				}
			}
		}
		return null;
	}
	
	/**
	 * 尝试获取降级消息的降级文案
	 * @param biz_id 消息biz_id
	 * @return 有降级文案尝试获取降级文案，否则返回null
	 */
	public static String tryToGetDegradeText(String biz_id) {
		if(!TextUtils.isEmpty(biz_id)){
			try {
				JSONObject json = new JSONObject(biz_id);
				if(json != null && json.has("biz_id")){
					json = new JSONObject(json.optString("biz_id"));
					String id = json.optString("id");
					if (!TextUtils.isEmpty(id)) {
						if (!IMSupportedBizList.getBizList().contains(id)) {
							String text = json.optString("degrade_text");
							if (TextUtils.isEmpty(text)) {
								text = "您的软件版本较老，请升级后查看该消息。";
							}
							return text;
						}
					}
				}
			} catch (JSONException e) {
				WxLog.d(TAG, "tryToGetDegradeText: " + e);
			}
		}
		return null;
	}
	
}
