/*
 * Interprets a targeted-upgrade query response delivered as an IWxCallback and reports the outcome
 * to an OnTargetVerUpdateListener. On success the JSON needs retcode 0 and needupgrade 1. Then the
 * file at targetver.verurl is downloaded synchronously, parsed into a TargetUpdateConfig and
 * passed to onCanUpdate. Missing keys, failed downloads, failed parsing and other codes report
 * onCanNotUpdate with the up-to-date message.
 */
package com.alibaba.mobileim.ui.system.manager;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class TargetVersionInterpret implements IWxCallback {

	private static final String TAG = "TargetVersionInterpret";
	public interface OnTargetVerUpdateListener{
		void onCanUpdate(TargetUpdateConfig config);
		void onCanNotUpdate(String msg);
	}

	public TargetVersionInterpret(OnTargetVerUpdateListener listener){
		this.listener = listener;
	}

	private OnTargetVerUpdateListener listener;

	@Override
	public void onSuccess(Object... arg0) {
		if(IMChannel.DEBUG){
			WxLog.w(TAG,arg0==null?"null":Arrays.toString(arg0));
		}
		if(arg0!=null&&arg0.length==1){
			try {
				JSONObject jo = new JSONObject((String) arg0[0]);
				if(jo!=null){
					// getInt throws JSONException when retcode or needupgrade is absent. That
					// lands in the catch below and reports no update.
					int retcode = jo.getInt("retcode");
					int needupgrade = jo.getInt("needupgrade");

					if(retcode==0&&needupgrade==1){
						JSONObject joTargetVer = jo.getJSONObject("targetver");
						String url = joTargetVer.getString("verurl");

						// The download runs on the callback's thread. A null body means no update
						// is offered.
						byte[] content = HttpChannel.getInstance().syncRequestResource(url);
						if(content==null){
							if(listener!=null){
								listener.onCanNotUpdate(IMChannel.getApplication().getResources().getString(R.string.setting_version_new_text));
							}
						}else{
							TargetUpdateConfig config = new TargetUpdateConfig();
							// Parsing may itself fetch the description URL, so this step can make
							// a second blocking request.
							if(config.parseConfigFromContent(new String(content, "UTF-8"))){
								if(listener!=null){
									listener.onCanUpdate(config);
								}
							}else{
								if(listener!=null){
									listener.onCanNotUpdate(IMChannel.getApplication().getResources().getString(R.string.setting_version_new_text));
								}
							}
						}
					}else{
						if(listener!=null){
							listener.onCanNotUpdate(IMChannel.getApplication().getResources().getString(R.string.setting_version_new_text));
						}
					}
				}
			} catch (JSONException e) {
				if(IMChannel.DEBUG){
					WxLog.w(TAG, "定向升级解析失败："+e.toString());
				}
				if(listener!=null){
					listener.onCanNotUpdate(IMChannel.getApplication().getResources().getString(R.string.setting_version_new_text));
				}
			} catch (UnsupportedEncodingException e) {
				if(listener!=null){
					listener.onCanNotUpdate(IMChannel.getApplication().getResources().getString(R.string.setting_version_new_text));
				}
			}
		}else{
			if(listener!=null){
				listener.onCanNotUpdate(IMChannel.getApplication().getResources().getString(R.string.setting_version_new_text));
			}
		}
	}

	@Override
	public void onProgress(int arg0) {

	}

	@Override
	public void onError(int errCode, String errMsg) {
		if(listener != null) {
			// Error codes 8 and 1 both report the detection-failure message. Any other code calls
			// nothing, so the listener may never hear back.
			if (errCode == 8) {
				listener.onCanNotUpdate(IMChannel.getApplication().getResources().getString(R.string.login_detect_fail));
			} else if (errCode == 1) {
				listener.onCanNotUpdate(IMChannel.getApplication().getResources().getString(R.string.login_detect_fail));
			}
		}
	}
}
