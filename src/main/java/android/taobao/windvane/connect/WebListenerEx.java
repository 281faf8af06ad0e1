package android.taobao.windvane.connect;

import android.taobao.windvane.cache.LockObject;
import com.alibaba.mobileim.xblink.connect.WebListener;

import java.util.Map;

/** 用于获取Web请求返回结果
 */
public interface WebListenerEx extends WebListener {
	/**
	 * 得到Web请求的结果
	 * @param data Web请求获取的数据内容
	 * @param header Web请求头部信息
	 * @param ecode 错误码
	 * @param lock Web请求使用的缓存锁
	 */
	public void callback(byte[] data, Map<String,String> header, int ecode, LockObject lock);	
}
