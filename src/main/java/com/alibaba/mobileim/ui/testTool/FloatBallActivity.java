/*
 * Debug panel opened from the floating ball. It lists recorded MTOP API responses in reverse map
 * order and opens a detail screen when a row is tapped. Menu items open system settings, clear the
 * list, toggle on-screen TBSLog output and open push arrival statistics. The performance item
 * starts a background HandlerThread that samples network, CPU, memory and FPS once a second into
 * static fields of FloatBallService and into a UTF-16, tab-separated CSV. A second tap shows a
 * summary, resets the fields, stops the thread and closes the file.
 */
package com.alibaba.mobileim.ui.testTool;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.alibaba.mobileim.ui.testTool.performance.CPUInfo;
import com.alibaba.mobileim.ui.testTool.performance.FpsInfo;
import com.alibaba.mobileim.ui.testTool.performance.MemoryInfo;
import com.alibaba.mobileim.ui.testTool.performance.NetworkInfo;
import com.alibaba.mobileim.ui.testTool.performance.ProcessInfo;
import com.alibaba.wxlib.util.TBSLog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class FloatBallActivity extends Activity {
	/**
	 * Rows backing the list, each a map with time and api keys. The adapter and the click handler
	 * share it, so a click position indexes straight into it.
	 */
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	private SimpleAdapter listAdapter;
	String packageName;
	Context mycontext;
	private Handler perfhandler;
	private HandlerThread pefHandlerThread = null;
	MenuItem perfmanceMenu;
	MenuItem tbsLog;
	/**
	 * df prints whole numbers and df2 prints two decimals, for the dialog and the CSV.
	 */
	DecimalFormat df = new DecimalFormat("0");
	DecimalFormat df2 = new DecimalFormat("0.00");
	/**
	 * Keeps the sampling task rescheduling itself; it is cleared when statistics end.
	 */
	private static boolean flag;
	/**
	 * Static stream chain for the CSV, opened by createResultCsv and closed by closeOpenedStream;
	 * only bw is written to.
	 */
	private static FileOutputStream out;
	private static OutputStreamWriter osw;
	private static BufferedWriter bw;
	/**
	 * Path of the current CSV, repeated in the summary dialog.
	 */
	private static String resultFilePath;
	/**
	 * CRLF ends CSV rows and tab separates columns.
	 */
	private static final String LINE_END = "\r\n";
	private static final String tab = "\t";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_floatball);
		ListView lv = (ListView) findViewById(R.id.listView);
		Map<Long, HashMap<String, String>> treeMap = new TreeMap<Long, HashMap<String, String>>();
			// The copy is taken while holding the map's monitor, so writers that synchronize on
			// the same map cannot change it during iteration.
			synchronized (MtopServiceManager.doMtopApiResponseMap) {
			for (Map.Entry<String, HashMap<String, String>> entry : MtopServiceManager.doMtopApiResponseMap.entrySet()) {
				list.add(entry.getValue());
			}
			}
		Collections.reverse(list);
		// Binds each row's time and api values to the two text views of floatball_listitem.
		listAdapter = new SimpleAdapter(this, list, R.layout.floatball_listitem, new String[] { "time", "api" },
				new int[] { R.id.time, R.id.api });
		lv.setAdapter(listAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent it = new Intent(FloatBallActivity.this, MtopApiResponseDetailActivity.class);
					HashMap<String, String> item = new HashMap<String, String>();
				item = list.get(position);
				// Detail text is the result followed by the request data. A missing key adds the
				// text null, through string concatenation.
				it.putExtra("text", item.get("result") + item.get("requstData"));
				startActivity(it);
			}
		});
		packageName = getPackageName();
		mycontext = getApplicationContext();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Items use the literal ids 997–1002 that onOptionsItemSelected dispatches on, and the
		// order argument sets their position.
		menu.add(Menu.NONE, 998, Menu.NONE, "查看旺信详细").setShowAsAction(
				MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(Menu.NONE, 997, Menu.NONE+1, "开发者选项").setShowAsAction(
				MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(Menu.NONE, 999, Menu.NONE+2, "清空").setShowAsAction(
				MenuItem.SHOW_AS_ACTION_IF_ROOM);
		// The title reflects whether sampling is already running. The flag is static on the
		// service class, so it survives this activity being recreated.
		if (FloatBallService.perfmanceStatus) {
			perfmanceMenu =  menu.add(Menu.NONE, 1000, Menu.NONE+3, "结束统计");
		} else {
			perfmanceMenu = menu.add(Menu.NONE, 1000, Menu.NONE+3, "性能统计");
		}
		perfmanceMenu.setShowAsAction(
				MenuItem.SHOW_AS_ACTION_IF_ROOM);
		// The log item is kept so that onPrepareOptionsMenu can retitle it each time the menu
		// opens.
		if (TBSLog.isOpen && TBSLog.isShowLogOnScreen) {
			tbsLog = menu.add(Menu.NONE, 1001, Menu.NONE+4, "关闭打点日志");
		} else {
			tbsLog = menu.add(Menu.NONE, 1001, Menu.NONE+4, "开启打点日志");
		}
		tbsLog.setShowAsAction(
				MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(Menu.NONE, 1002, Menu.NONE+5, "XPush推送到达率统计").setShowAsAction(
				MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			return true;
		}else if(id == 999) {
			// Clears both the shared response map and this screen's copy, then redraws the list.
			MtopServiceManager.doMtopApiResponseMap.clear();
			list.clear();
			listAdapter.notifyDataSetChanged();
		}else if(id==998){
			// Opens the system app-info page for the fixed package name, not the one read from
			// getPackageName().
			Intent intent = new Intent(
					"android.settings.APPLICATION_DETAILS_SETTINGS");
			intent.setData(Uri.fromParts("package", "com.alibaba.mobileim",
					null));
			startActivity(intent);

		}else if(id == 997) {
			startActivity(new Intent("android.settings.APPLICATION_DEVELOPMENT_SETTINGS"));
		}else if(id == 1000) {
			// Second tap: the summary is shown and the totals reset before the CSV streams are
			// closed.
			if(FloatBallService.perfmanceStatus) {
				perfmanceStat();
				closeOpenedStream();
			} else {
				// First tap. A fresh HandlerThread gives the sampler its own looper, keeping the
				// once-a-second work off the UI thread. isbegin makes the first sample record the
				// traffic baselines. The CSV is created before the task is posted, so the first
				// row has a writer.
				perfmanceMenu.setTitle("结束统计");
				pefHandlerThread = new HandlerThread(":testTool");
				pefHandlerThread.start();
				perfhandler = new Handler(pefHandlerThread.getLooper());
				flag = true;
				FloatBallService.perfmanceStatus = true;
				FloatBallService.isbegin = true;
				createResultCsv();
				perfhandler.post(task);
			}
		}else if (id == 1001) {
			// Toggles on-screen event logging. Turning it off also wipes the text already shown.
			if (TBSLog.isShowLogOnScreen) {
				TBSLog.setScreenOpen(false);
				TBSLog.clearText();

			} else {
				TBSLog.setScreenOpen(true);
			}
		}else if (id == 1002) {
			Intent x_push_stat_intent = new Intent(this, XPushMsgArriveStatisticsActivity.class);
			startActivity(x_push_stat_intent);
		}

		// Every item, handled or not, is passed on to the base class.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// The log state is read again on each menu display, because it is held in TBSLog rather
		// than here.
		if (TBSLog.isOpen && TBSLog.isShowLogOnScreen) {
			tbsLog.setTitle("关闭打点日志");
		} else {
			tbsLog.setTitle("开启打点日志");
		}
		return true;
	}


	private void perfmanceStat() {

		perfmanceMenu.setTitle("性能统计");
		FloatBallService.perfmanceStatus = false;
		String fps;
		// A negative sample count selects the text shown when FPS could not be read without root.
		if(FloatBallService.fpsCount < 0) {
			fps = "未root获取失败";
		}else {
			fps = String.valueOf(df.format(FloatBallService.sumFPS/FloatBallService.fpsCount));
		}

				WxAlertDialog.Builder dialog = new WxAlertDialog.Builder(FloatBallActivity.this);

				dialog.setIcon(R.drawable.icon);

				dialog.setTitle("性能统计结果");

				// Traffic is the last cumulative reading minus the first, in KB: a start of 100
				// and an end of 350 shows 250KB. Averages divide sums by count: CPU samples 4, 6
				// and 5 give sumCPU 15 and count 3, which prints 5.00.
				dialog.setMessage(
						"上行流量:" + df.format(FloatBallService.proSend - FloatBallService.proSendStart) + "KB " +
								"下行流量:" + df.format(FloatBallService.proReceive - FloatBallService.proReceiveStart) + "KB" +"\r\n" +
								"占用CPU峰值:" + FloatBallService.maxCPU + "% " + "平均值：" + df2.format(FloatBallService.sumCPU / FloatBallService.count) + "％"+ "\r\n" +
								"占用内存峰值:" + df.format(FloatBallService.maxMenory) + "MB " + "平均值：" + df.format(FloatBallService.sumMenory / FloatBallService.count) + "MB" + "\r\n" +
								"平均fps:" + fps +"\r\n" +"性能统计明细数据已保存到" + resultFilePath);

				dialog.setPositiveButton("确定",

						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								dialog.dismiss();
							}

						});

				dialog.create().show();
				// Resets every accumulator so the next run starts from zero. The dialog message
				// was already built, so it keeps this run's values.
				FloatBallService.count = 0;
				FloatBallService.maxCPU = 0;
				FloatBallService.sumCPU = 0;
				FloatBallService.maxMenory = 0;
				FloatBallService.sumMenory = 0;
				FloatBallService.proSend = 0;
				FloatBallService.proReceive = 0;
				FloatBallService.proSendStart = 0;
				FloatBallService.proReceiveStart = 0;
				FloatBallService.sumFPS = 0;
				FloatBallService.fpsCount = 0;
				// Clearing flag stops the task from rescheduling. Quitting the looper and removing
				// callbacks drop any run that is already queued.
				flag = false;
				if(pefHandlerThread != null && pefHandlerThread.getLooper() != null){
					pefHandlerThread.getLooper().quit();
				}
				if(perfhandler != null){
					perfhandler.removeCallbacks(task);
				}

	}
	private Runnable task = new Runnable() {
		@Override
		public void run() {
			// One sample reads the app's cumulative network bytes by uid, its CPU ratio and memory
			// by pid, and the current FPS.
			NetworkInfo networkInfo = new NetworkInfo(ProcessInfo
					.getProcessUid(mycontext, packageName));
			// The local named receive holds the send byte count and send holds the received count.
			// The assignments below swap them back, so proSend comes from getAppSendBytes.
			double receive = networkInfo.getAppSendBytes();
			double send = networkInfo.getAppReceiveBytes();
			CPUInfo cpuInfo = new CPUInfo(ProcessInfo.getProcessPid(
					mycontext, packageName));
			String cpuRatio = (String) cpuInfo.getCpuRatioInfo().get(0);
			// An empty ratio (no CPU ticks could be read) counts as 0.
			double cpu = cpuRatio.length() > 0 ? Double.valueOf(cpuRatio) : 0;
			MemoryInfo memoryInfo = new MemoryInfo(ProcessInfo
					.getProcessPid(mycontext, packageName));
			double memory = memoryInfo.getAPPMemoryUse(mycontext);
			FpsInfo fpsInfo =new FpsInfo();
			double fps = fpsInfo.getFPS();
			// The first sample after start records the baselines, so the totals shown later cover
			// only traffic during the run.
			if(FloatBallService.isbegin) {
				FloatBallService.proReceiveStart = send / 1024;
				FloatBallService.proSendStart = receive / 1024;
				FloatBallService.isbegin = false;
			}
			// Dividing by 1024 turns bytes into KB; 2,097,152 bytes reads as 2048.
			FloatBallService.proReceive = send / 1024;
			FloatBallService.proSend = receive / 1024;
			if (FloatBallService.maxCPU < cpu) {
				FloatBallService.maxCPU = cpu;
			}
			FloatBallService.sumCPU+=cpu;
			if (FloatBallService.maxMenory < memory) {
				FloatBallService.maxMenory = memory;
			}
			FloatBallService.sumMenory+=memory;
			// Only positive FPS readings enter the average; zero or negative readings are still
			// written to the CSV.
			if(fps >0) {
				FloatBallService.sumFPS+=fps;
				FloatBallService.fpsCount++;
			}
			// count includes every sample and is the divisor for the CPU and memory averages.
			FloatBallService.count++;
			try {
				// Each row holds time, memory, CPU, cumulative up and down KB, and FPS, in the
				// same column order as the header.
				Date currDate = new Date();
				DateFormat df1 = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
				StringBuilder sb = new StringBuilder();
				sb.append(df1.format(currDate));
				sb.append(tab);
				sb.append(df.format(memory));
				sb.append(tab);
				sb.append(cpu);
				sb.append(tab);
				sb.append(df.format(FloatBallService.proSend));
				sb.append(tab);
				sb.append(df.format(FloatBallService.proReceive));
				sb.append(tab);
				sb.append(df.format(fps));
				sb.append(LINE_END);
				// A row is written only when a writer exists. Write failures are printed and
				// sampling goes on.
				if (bw != null) {
					bw.write(sb.toString());
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Reschedules itself one second later on the sampler looper while flag stays set.
			if (flag) {
				perfhandler.postDelayed(this, 1000);
			}
		}
	};

	public void createResultCsv(){
		// File-name timestamp in yyyyMMddHHmmss. On the emulator models sdk and google_sdk,
		// 1000*60*60*8 = 28,800,000 ms is added.
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		String startTime;
		if(android.os.Build.MODEL.equals("sdk")||android.os.Build.MODEL.equals("google_sdk")){
			startTime = timeFormat.format(calendar.getTime().getTime()+1000*60*60*8);
		}
		else{
			startTime = timeFormat.format(calendar.getTime().getTime());
		}

		// With external storage mounted, the file goes under /sdcard, named from the package plus
		// :testTool. Otherwise it goes to the external storage directory with the Easytest prefix.
		if (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {
			resultFilePath = "/sdcard" + File.separator + packageName + ":testTool" + startTime + ".csv";
		} else {
			resultFilePath = Environment
					.getExternalStorageDirectory()
					+ File.separator + "Easytest" + startTime + ".csv";
		}

		try {
			File resultFile = new File(resultFilePath);
			// createNewFile just returns false when the file exists, and the FileOutputStream then
			// truncates it.
			resultFile.createNewFile();
			out = new FileOutputStream(resultFile);
			// The UTF-16 encoder writes a byte-order mark and two-byte units, which covers the
			// Chinese header text.
			osw = new OutputStreamWriter(out, "utf-16");
			bw = new BufferedWriter(osw);
			// The header is three tab-separated key-value lines for package, Android release and
			// model. The column titles that each sample row follows come after them.
			String texts = "应用包名"
					+ tab
					+ packageName
					+ LINE_END
					+ "Android系统版本"
					+ tab
					+ android.os.Build.VERSION.RELEASE
					+ LINE_END
					+ "手机型号"
					+ tab
					+ android.os.Build.MODEL
					+ LINE_END
					+ "时间"
					+ tab
					+ "应用占用内存PSS(MB)"
					+ tab
					+ "应用占用CPU率(%)"
					+ tab
					+ "累计上行流量(KB)"
					+ tab
					+ "累计下行流量(KB)"
					+ tab
					+ "fps(0帧数据无变化－1未root不支持)"
					+ tab
					+ LINE_END;
			bw.write(texts);
		} catch (IOException e) {
			WxLog.e("testTool", e.getMessage());
		}
	}
	/**
	 * Closes the outermost writer first, so buffered rows flush through osw to out; the later
	 * closes act on already-closed streams. An exception skips the remaining closes and is only
	 * logged.
	 */
	public void closeOpenedStream() {
		try {
			if (bw != null) {
				bw.close();
			}
			if (osw != null) {
				osw.close();
			}
			if (out != null) {
				out.close();
			}
		} catch (Exception e) {
			WxLog.e("testTool", e.getMessage());
		}
	}
}
