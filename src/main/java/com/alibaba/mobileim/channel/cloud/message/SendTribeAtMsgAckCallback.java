/*
 * Forwards errors and progress to the wrapped callback unchanged. On success it passes the result
 * on only when the first element is an ImRspTribe with retcode 0. A nonzero retcode becomes that
 * error code, and a missing or differently typed result becomes error 0, in both cases with empty
 * info.
 */
package com.alibaba.mobileim.channel.cloud.message;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.itfpack.MimscPacker.ImRspTribe;

/**
 * 用于处理"发送部落@消息ack"的回调，把结果通知上层。
 */
public class SendTribeAtMsgAckCallback implements IWxCallback{
	private IWxCallback callback;

	public SendTribeAtMsgAckCallback(IWxCallback callback){
		this.callback = callback;
	}
	@Override
	public void onSuccess(Object... result) {
		if(result[0]==null || !(result[0] instanceof ImRspTribe)){
			if(callback != null){
				callback.onError(0, "");
			}
			return;
		}
		if (((ImRspTribe)result[0]).getRetcode()==0) {
			if(callback != null){
				callback.onSuccess(result);
			}
		} else if(callback != null){
			callback.onError(((ImRspTribe)result[0]).getRetcode(), "");
		}
		
	}

	@Override
	public void onError(int code, String info) {
		if(callback != null){
			callback.onError(code,info);
		}
	}

	@Override
	public void onProgress(int progress) {
		if(callback != null){
			callback.onProgress(progress);
		}
	}

}
