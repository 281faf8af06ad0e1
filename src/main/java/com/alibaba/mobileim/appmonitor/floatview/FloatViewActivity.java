/*
 * Activity that shows its layout and wires a clear-log button. Clearing deletes the log directory
 * from SysUtil.getLogPath on a pool thread and reports the outcome in a toast.
 */
package com.alibaba.mobileim.appmonitor.floatview;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.mobileim.channel.util.FileUtils;
import com.alibaba.mobileim.utility.IMNotificationUtils;
import com.alibaba.sdk.android.support.R;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.alibaba.wxlib.util.SysUtil;

import java.io.File;

/*
 * 悬浮窗Activity
 */
public class FloatViewActivity extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_float_view);
		initView();
	}
	
	private void initView(){
		EditText log_name_et = (EditText) findViewById(R.id.log_name);
		Button clear_log = (Button) findViewById(R.id.clear_log);
		clear_log.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clearLog();
			}
		});
		Button upload_log = (Button) findViewById(R.id.upload_log);
	}
	
	private void clearLog(){
		final String logPath = SysUtil.getLogPath();
		final File file = new File(logPath);
		// The existence check runs on the calling thread; only the recursive delete is handed to
		// the thread pool.
		if(file.exists()){
			WXThreadPoolMgr.getInstance().doAsyncRun(
					new Runnable(){
						public void run(){
							// The boolean from deleteDir picks which toast is shown.
							if(FileUtils.deleteDir(file)){
								IMNotificationUtils.getInstance().showToast("清除日志成功！", FloatViewActivity.this);
							}else{
								IMNotificationUtils.getInstance().showToast("清除日志失败！", FloatViewActivity.this);
							}
						}
					});
		}else{
			// A missing log directory counts as already cleared, so the success toast is shown
			// straight away.
			IMNotificationUtils.getInstance().showToast("清除日志成功！", this);
		}
	}
}
