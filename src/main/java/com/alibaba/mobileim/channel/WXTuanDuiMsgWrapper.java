/*
 * Wraps an IMsg and forwards every getter and setter to it, except for the text content. For plain
 * messages (sub-type 0), the content has a device tag appended. If the text also contains any word
 * from a shared static keyword list, the content gets a random pin code as well, and an IM log
 * upload is triggered under that pin. The keyword list starts with built-in words at class load.
 * It is then extended from a saved preference string and from a JSON array in another preference.
 * Later addFilterWord calls can extend it further at runtime.
 */
package com.alibaba.mobileim.channel;

import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.utility.PrefsTools;
import com.alibaba.wxlib.util.SysUtil;
import com.ta.utdid2.device.UTDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;

/**
 * IMsg的包装方式，对IMsg的一些通用属性的处理加工
 *
 */
public class WXTuanDuiMsgWrapper implements IMsg {


    private static final String TAG = "WXTuanDuiMsgWrapper";
    private IMsg mMsg;
    
	/**
	 * Shared by every wrapper; not synchronized, so concurrent addFilterWord and getContent calls
	 * on different threads are unguarded.
	 */
	public static ArrayList<String> sFilterWords = new ArrayList<String>(20);
    
    public static void addFilterWord(String wordString ,boolean needSave){
    	try{
        	for(String word : wordString.split("@")){
        		if(!TextUtils.isEmpty(word)){
        			if(!sFilterWords.contains(word)){
        				sFilterWords.add(word);
        			}
        		}
        	}
        	if(needSave)
        		PreferenceManager.getDefaultSharedPreferences(SysUtil.sApp).edit().putString("config_filterwords_wxtuandui", wordString).commit();
    	}catch (Throwable e) {
		}
    	
    	
    }
    
    static{
		sFilterWords.add("消息");
		sFilterWords.add("登录");
		sFilterWords.add("登陆");
		sFilterWords.add("连接");
		sFilterWords.add("速度");
		sFilterWords.add("密码");
		sFilterWords.add("卡");
		sFilterWords.add("慢");
		sFilterWords.add("流量");
		sFilterWords.add("失败");
		sFilterWords.add("掉线");
		sFilterWords.add("上不");
		sFilterWords.add("用不");
		sFilterWords.add("收不");
		sFilterWords.add("帐号");
		sFilterWords.add("账号");
		sFilterWords.add("无响应");
		sFilterWords.add("物流");
		sFilterWords.add("图片");
		sFilterWords.add("照片");
		sFilterWords.add("拍照");
		sFilterWords.add("服务窗");
		sFilterWords.add("订阅号");
		sFilterWords.add("菜单");
		sFilterWords.add("猜你喜欢");
		sFilterWords.add("店铺上新");
		sFilterWords.add("优惠券");
		sFilterWords.add("最近购买");
		sFilterWords.add("客服电话");
		sFilterWords.add("视频");
		sFilterWords.add("停止");
		sFilterWords.add("打不");
		sFilterWords.add("空白");
		sFilterWords.add("提醒");
		sFilterWords.add("外星人劫持");
		sFilterWords.add("看不见");
		
		sFilterWords.add("聊天记录");
		sFilterWords.add("信息");
		// The saved "@"-separated list is merged first, then the JSON list from the config
		// preferences; duplicates across all sources are skipped by addFilterWord.
		String filterwords = PreferenceManager.getDefaultSharedPreferences(SysUtil.sApp).getString("config_filterwords_wxtuandui", "");
		addFilterWord(filterwords,false);
		addFilterWordsFromWxConfig();
    }
    
    @SuppressWarnings("deprecation")
	private static void  addFilterWordsFromWxConfig(){
    	// Expects a JSON array of strings. Each entry goes through addFilterWord, so an entry
    	// containing "@" is itself split into several words.
    	final String filterkeyword = PrefsTools.getStringPrefs(SysUtil.sApp, "wxtuanduiFilterKeyWords", "");
    	if(!TextUtils.isEmpty(filterkeyword)){
    		try{
    			JSONArray ja=new JSONArray(filterkeyword);
    			for(int i=0;i<ja.length();i++){
    				String keyword = ja.optString(i);
    				if(!TextUtils.isEmpty(keyword)){
    					addFilterWord(keyword,false);
    				}
    			}
    		}catch(Exception e){
    			// A malformed JSON value only loses the config words; the built-in and saved words
    			// loaded earlier remain.
    			if(IMChannel.DEBUG) e.printStackTrace();
    			else WxLog.w(TAG, e.getMessage(), e);
    		}
    	}
    }
    
    /**
     * Kept on the wrapper itself rather than forwarded, so setting it does not change the wrapped
     * message.
     */
    public YWEnum.MessageShowType mShowType = YWEnum.MessageShowType.DEFAULT;

    public WXTuanDuiMsgWrapper(IMsg msg) {
        mMsg = msg;
    }

    @Override
    public long getMsgId() {
        return mMsg.getMsgId();
    }

	@Override
	public long getTime() {
		return mMsg.getTime();
	}
	@Override
	public String getAuthorId() {
		return mMsg.getAuthorId();
	}

	@Override
	public String getAuthorName() {
		return mMsg.getAuthorName();
	}

	@Override
	public int getSubType() {
		return mMsg.getSubType();
	}

    @Override
    public String getContent() {
        // Only sub-type 0 is rewritten; every other sub-type returns the wrapped content
        // untouched.
        if(getSubType() != 0){
            return mMsg.getContent();
        }

        String oldContent = mMsg.getContent();
        if(!TextUtils.isEmpty(oldContent)){
	        boolean needApendPin = false;
	        // A plain substring test, so a match anywhere in the text counts and the first
	        // matching word ends the search.
	        for(String filterWord : sFilterWords){
	        	if(oldContent.contains(filterWord)){
	        		needApendPin = true;
	        		break;
	        	}
	        }
	        if(needApendPin){
	            // The first 8 characters of a random UUID string are its leading hex group, giving
	            // a pin such as "3f2a9c01". Each call makes a new pin, so repeated getContent
	            // calls on the same message return different text.
	            String pinCode = UUID.randomUUID().toString().substring(0, 8);
	            String newConent = null;
	            try{
	            	// With a match, "hello" becomes "hello[3f2a9c01]_[utdid:<device id>]"; if
	            	// reading the device id throws, the result is just "hello[3f2a9c01]".
	            	newConent = oldContent +"["+pinCode+"]"+"_[utdid:"+UTDevice.getUtdid(IMChannel.getApplication())+"]";
	            }catch(Throwable e){
	            	newConent = oldContent +"["+pinCode+"]";
	            }
	            
	            WxLog.i("userfeedback", newConent);
	            if(WangXinApi.getInstance().getAccount() != null && WangXinApi.getInstance().getAccount().getAccount() != null){
	            }
				// Uploads the log under a name carrying the same pin that was appended to the
				// text, so both can be matched up.
				WxLog.uploadIMLog("userfeedback_"+pinCode, null);
				return newConent;
	        }else{
	        	try{
	        		// With no keyword match, only the device tag is appended; if the id lookup
	        		// fails the original text is returned.
	        		return oldContent +"_[utdid:"+UTDevice.getUtdid(IMChannel.getApplication())+"]";
	        	}catch(Throwable e){
	        		return oldContent;
	        	}
	        }
        }
        // Reached only for null or empty content, which is returned as the wrapped message gives
        // it.
        return mMsg.getContent();
    }

    @Override
    public byte[] getBlob() {
    	
        return mMsg.getBlob();
    }

    @Override
    public String getFrom() {
        return mMsg.getFrom();
    }

    @Override
    public int getSecurity() {
        return mMsg.getSecurity();
    }

    @Override
    public int getDirection() {
        return mMsg.getDirection();
    }
    
    @Override
    public int getAtFlag() {
        return mMsg.getAtFlag();
    }
    
	@Override
	public List<String> getAtUserList() {
		return mMsg.getAtUserList();
	}
	@Override
	public List<HashMap<String, String>> getAtMemberList() {
		return mMsg.getAtMemberList();
	}

    @Override
    public boolean isAtMsgAck() {
        return mMsg.isAtMsgAck();
    }
    
    @Override
    public String getAtMsgAckUUid() {
        return mMsg.getAtMsgAckUUid();
    }
    
    @Override
    public String getAtMsgAckUid() {
        return mMsg.getAtMsgAckUid();
    }
    
    @Override
    public boolean isAtMsgHasRead() {
        return mMsg.isAtMsgHasRead();
    }
    
    @Override
    public void setAtMsgHasRead(boolean atMsgHasRead) {
        mMsg.setAtMsgHasRead(atMsgHasRead);
    }
    
    @Override
    public void setMsgReadStatus(int status) {
    	mMsg.setMsgReadStatus(status);
    }
    
    @Override
    public int getMsgReadStatus() {
        return mMsg.getMsgReadStatus();
    }

    @Override
    public Map<String, String> getMsgExInfo() {
        return mMsg.getMsgExInfo();
    }

    /**
     * Returns a fixed 0 instead of forwarding, as does getRealMsgId below.
     */
    @Override
    public int getCustomMsgSubType() {
        return 0;
    }

	@Override
	public List<String> getSecurityTips() {
		return mMsg.getSecurityTips();
	}

    @Override
    public YWEnum.MessageShowType getShowType() {
        return mShowType;
    }

    @Override
    public void setShowType(YWEnum.MessageShowType msgShowType){
        mShowType = msgShowType;
    }

    @Override
    public long getRealMsgId() {
        return 0;
    }
}
