/*
 * Runs a diagnostic of the login environment: onCreate closes the screen unless the launching
 * intent carries a non-empty username and password, and init then builds a TaskFlow of six
 * processors that all report to one shared TaskCallback. The detect button switches between
 * starting the flow and cancelling it, and mState tells the two apart. The callback moves the
 * circular progress, collects TipInfo objects into tipInfos, and on a breaking failure or on the
 * last task replaces the progress layout with the result layout. All six processors are built with
 * the same per-run directory path, stamped with the time init ran.
 */
package com.alibaba.mobileim.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.flow.TaskCallback;
import com.alibaba.mobileim.channel.flow.TaskFlow;
import com.alibaba.mobileim.channel.flow.WXInfoStatus;
import com.alibaba.mobileim.channel.flow.processor.BaiduProcessor;
import com.alibaba.mobileim.channel.flow.processor.LogProcessor;
import com.alibaba.mobileim.channel.flow.processor.NetworkInfoProcessor;
import com.alibaba.mobileim.channel.flow.processor.PhoneInfoFetchProcessor;
import com.alibaba.mobileim.channel.flow.processor.ServersInfoFetchProcessor;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.fundamental.widget.CircleProgress;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.PrefsTools;
import com.alibaba.wxlib.log.flow.ProcessResult;
import com.alibaba.wxlib.log.flow.processor.TipInfo;
import com.alibaba.wxlib.log.flow.processor.UploadProcessor;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LoginDetectActivity extends Activity implements View.OnClickListener {

	private TextView mDescriptText;
	private ViewGroup mDetectlayout;
	private ViewGroup mResultLayout;
	private Button mDetectBtn;
	private CircleProgress mProgress;
	private TextView mResultView;
	private TextView mResultHelp;
	private ImageView mResultImage;
	private static final int INIT = 0;
	private static final int DETECTING = 1;
	/**
	 * INIT means the button starts a run and DETECTING means it stops the current one. The
	 * callback sets INIT again whenever a run ends on screen, so the next click restarts.
	 */
	private int mState = INIT;
	/**
	 * Copied from taskFlow.getTaskSize() on each button click, before execute(). The callback
	 * compares taskIndex+1 with it to recognise the last task, so it must hold the current count.
	 */
	private int mTaskSize;
	private TaskFlow taskFlow;
	private String mUsername;
	private String mPassword;
	/**
	 * Set to false by any failed result during a run and reset to true on each click. It is read
	 * only when the last task reports, to pick the success or fail screen.
	 */
	private boolean success = true;
	/**
	 * Holds TipInfo objects from both failed and successful results. The same list is handed to
	 * MonitorErrorActivity when the help text is clicked, so it carries the tips of the latest
	 * run.
	 */
	private List<TipInfo> tipInfos = new ArrayList<TipInfo>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_detect);
		mUsername = getIntent().getStringExtra("username");
		mPassword = getIntent().getStringExtra("password");
		// If either extra is missing or empty, the screen closes without building any views or
		// tasks.
		if(TextUtils.isEmpty(mUsername) || TextUtils.isEmpty(mPassword)){
			finish();
		}else{
			init();
		}
	}
	
	private void init(){
		mDetectBtn = (Button) findViewById(R.id.login_detect_btn);
		mDetectBtn.setOnClickListener(this);
		mDescriptText = (TextView)findViewById(R.id.login_detect_description);
		mResultView = (TextView)findViewById(R.id.login_detect_result_text);
		mResultHelp = (TextView)findViewById(R.id.login_detect_result_help);
		mProgress = (CircleProgress) findViewById(R.id.login_detect_progress);
		mResultImage = (ImageView)findViewById(R.id.login_detect_result_image);
		mDetectlayout = (ViewGroup)findViewById(R.id.login_detect_layout);
		mResultLayout = (ViewGroup)findViewById(R.id.login_detect_result_layout);
		TextView titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText("环境检测工具");
		View backTextView = findViewById(R.id.title_back);
		backTextView.setOnClickListener(this);
		backTextView.setVisibility(View.VISIBLE);
		TaskCallback callback = new TaskCallback() {
			
			@Override
			public void processTaskInfo(String taskInfo, int taskIndex) {
			}
			
			@Override
			public void callback(ProcessResult processResult, int progress, int taskIndex) {
				// The step counter is updated before the cancellation check, so it still changes
				// after a cancel while the ring and result views stay as they are.
				mDescriptText.setText(getString(R.string.login_detect_description, taskIndex+1, mTaskSize));
				if(taskFlow.isCaceled()){
					return;
				}
				// Multiplying before dividing keeps integer precision: progress 7 gives 252/10 =
				// 25 rather than 7/10*36 = 0, and 100 gives 360.
				mProgress.setSweep(progress * 36 / 10);
				if(processResult != null){
					Object object = processResult.obj;
					if(!processResult.success){
						success = false;
						String errorDesc = processResult.errorDesc;
						// A breaking failure ends the run on screen at once, without waiting for
						// the last task. The result layout replaces the progress layout and the
						// button returns to restart.
						if(processResult.needBreak){
							mDetectlayout.setVisibility(View.GONE);
							mResultLayout.setVisibility(View.VISIBLE);
							mState = INIT;
							// Error code 201 gets the warning image and the network-settings help
							// text; any other code gets the fail image and the contact-us text.
							if(processResult.errorCode == 201){
								mResultImage.setImageResource(R.drawable.login_detect_warning);
								mResultHelp.setText(getString(R.string.login_detect_net_setting));
							}else{
								mResultImage.setImageResource(R.drawable.login_detect_fail);
								mResultHelp.setText(getString(R.string.login_detect_contact_us));
							}
							mState = INIT;
							mDetectBtn.setText(getString(R.string.login_detect_restart));
							mDetectBtn.setBackgroundResource(R.drawable.common_blue_btn_bg);
							// Falls back to the generic failure text when the result carries no
							// description.
							if(TextUtils.isEmpty(processResult.errorDesc)){
								mResultView.setText(getString(R.string.login_detect_fail));
							}else{
								mResultView.setText(processResult.errorDesc);
							}
							return;
						}
						// A non-breaking failure only marks the run as failed and keeps its
						// TipInfo; later tasks go on reporting.
						if(object != null && object instanceof TipInfo){
							tipInfos.add((TipInfo) object);
						}
					}else{
						if(object != null && object instanceof TipInfo){
							tipInfos.add((TipInfo)object);
						}
					}
					// Only the callback for the last index decides the final screen (for example
					// index 5 when there are 6 tasks). It uses success as left by all earlier
					// results.
					if(taskIndex+1 == mTaskSize){
						//检测结束
						if(success){
							mDetectBtn.setText(getString(R.string.login_detect_restart));
							mDetectBtn.setBackgroundResource(R.drawable.common_blue_btn_bg);
							mState = INIT;
							mDetectlayout.setVisibility(View.GONE);
							mResultLayout.setVisibility(View.VISIBLE);
							mResultImage.setImageResource(R.drawable.login_detect_success);
							mResultView.setText(getString(R.string.login_detect_net_well));
							mResultHelp.setText(getString(R.string.login_detect_contact_us));
							// Clicking the help text opens MonitorErrorActivity with the collected
							// tips. ArrayList is Serializable, so the list can travel as an extra.
							mResultHelp.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(LoginDetectActivity.this,MonitorErrorActivity.class);
									intent.putExtra("errorInfos", (Serializable)tipInfos);
									startActivity(intent);
								}
							});
						}else{
							mDetectlayout.setVisibility(View.GONE);
							mResultLayout.setVisibility(View.VISIBLE);
							mResultImage.setImageResource(R.drawable.login_detect_fail);
							mResultHelp.setText(getString(R.string.login_detect_contact_us));
							mState = INIT;
							mDetectBtn.setText(getString(R.string.login_detect_restart));
							mDetectBtn.setBackgroundResource(R.drawable.common_blue_btn_bg);
							mResultView.setText(getString(R.string.login_detect_fail));
							mResultHelp.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(LoginDetectActivity.this,MonitorErrorActivity.class);
									intent.putExtra("errorInfos", (Serializable)tipInfos);
									startActivity(intent);
								}
							});
						}
					}
				}
			}
		};
		
		// A timestamp in the pattern yyyyMMdd_HHmmss, shared by the per-run directory and the zip
		// name. It is taken once, in init, so repeated runs on the same screen reuse the same
		// paths.
		String postfix = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
		String logRootDir = Constants.monitorRootPath;
		String logFileRoot = logRootDir +  File.separator + postfix;

		String state = Environment.getExternalStorageState();
		// When external storage is not mounted, or its state is unknown, both the root and the
		// per-run directory move to the app's private files directory.
		if(state==null || !state.equals(Environment.MEDIA_MOUNTED)){
			logRootDir = getFilesDir().getAbsolutePath();
			logFileRoot = logRootDir + File.separator + postfix;
		}
		String userId = mUsername;
		
		// A non-empty username passes through AccountUtils.addCnhHupanPrefix; the stored account
		// preference is read only when the username is null.
		if (userId == null) {
			userId = PrefsTools.getStringPrefs(this, "account");
		} else
			userId = AccountUtils.addCnhHupanPrefix(userId);
		
		// Archive path: <log root dir>/<timestamp>_<userId>_wx_monitor.zip.
		StringBuilder logFilePath = new StringBuilder();
		logFilePath.append(logRootDir);
		logFilePath.append(File.separator);
		logFilePath.append(postfix);
		logFilePath.append("_");
		logFilePath.append(userId);
		logFilePath.append("_wx_monitor");
		logFilePath.append(".zip");
		
		WXInfoStatus wxInfoStatus = new WXInfoStatus(this);
		taskFlow = TaskFlow.createInstance();
		PhoneInfoFetchProcessor phoneInfoProcessor = new PhoneInfoFetchProcessor(this, logFileRoot, userId);
		NetworkInfoProcessor networkInfoProcessor = new NetworkInfoProcessor(wxInfoStatus, logFileRoot);
		BaiduProcessor baiduProcessor = new BaiduProcessor(wxInfoStatus, logFileRoot);
		
		String address = null;
		String ipStr = PrefsTools.getStringPrefs(this, "login_success_address");
		// Only the first entry of the comma-separated stored list is used: "a,b" gives "a". With
		// nothing stored, address stays null.
		if(!TextUtils.isEmpty(ipStr)){
			String ips[] = ipStr.split(",");
			address = ips[0];
		}
		ServersInfoFetchProcessor serversInfoProcessor = new ServersInfoFetchProcessor(wxInfoStatus, userId,address,logFileRoot);
		LogProcessor logProcessor = new LogProcessor(logFileRoot);
        // UploadProcessor receives both the zip path built above and the per-run directory the
        // other processors were given.
        UploadProcessor uploadProcessor = new UploadProcessor(logFilePath.toString(), logFileRoot);
       
        // All six tasks share one callback, so tipInfos, success and the views are updated from a
        // single place. The upload task is added last.
        taskFlow.addTask(phoneInfoProcessor, callback);
        taskFlow.addTask(baiduProcessor, callback);
        taskFlow.addTask(serversInfoProcessor, callback);
        taskFlow.addTask(logProcessor, callback);
        taskFlow.addTask(networkInfoProcessor, callback);
        taskFlow.addTask(uploadProcessor, callback);
	}

	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.login_detect_btn:	
			// Every click, including a stop, clears the previous run's tips and success flag.
			tipInfos.clear();
			success = true;
			mTaskSize = taskFlow.getTaskSize();
			// With no tasks, a click changes nothing except resetting the progress ring.
			if(mTaskSize > 0){
				// Starting a run shows the progress layout, hides the result layout and sets
				// DETECTING after execute().
				if(mState == INIT){
					mDetectBtn.setText(getString(R.string.login_detect_stop));
					mDetectBtn.setBackgroundResource(R.drawable.common_red_btn_bg);
					mResultView.setText("");
					mDetectlayout.setVisibility(View.VISIBLE);
					mResultLayout.setVisibility(View.GONE);
					mDescriptText.setText("开始检测...");
					taskFlow.execute();
					mState = DETECTING;
				}else{
					mDetectBtn.setText(getString(R.string.login_detect_restart));
					mDetectBtn.setBackgroundResource(R.drawable.common_blue_btn_bg);
					mDescriptText.setText("");
					mResultView.setText("");
					mState = INIT;
					taskFlow.cancel(false);
				}
			}
			// The ring is reset on every click, whether the run is starting, stopping or there are
			// no tasks.
			mProgress.setSweep(0);
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// taskFlow is not created when the activity finishes before init()
		if (taskFlow != null) {
			taskFlow.cancel(true);
		}
	}
}
