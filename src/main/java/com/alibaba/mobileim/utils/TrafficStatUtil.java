/*
 * Measures this app's network bytes by reading the per-uid counters in /proc/net/xt_qtaguid/stats
 * through a shell and summing the rows for the app's uid on wlan and rmnet interfaces.
 * startStatistics takes a baseline reading on a pool thread. onLoginSuccess takes another reading
 * and, on the first nonzero difference, fixes the traffic used up to login. dump takes a fresh
 * reading and prints the login and running totals. Every reading goes through getCurrentTraffics,
 * which writes the shared counter fields without a lock; the other login callbacks do nothing.
 */
package com.alibaba.mobileim.utils;

import com.alibaba.mobileim.channel.event.ILoginCallback;
import com.alibaba.wxlib.log.DumpCenter;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileDescriptor;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class TrafficStatUtil implements ILoginCallback,DumpCenter.IDumpListener{
	/**
	 * Double-checked lazy singleton; volatile makes the fully built instance visible to threads
	 * that skip the lock.
	 */
	private static volatile TrafficStatUtil instance;
	private TrafficStatUtil(){
		DumpCenter.addListener(this);
	}
	public static TrafficStatUtil getInstance(){
		if(instance == null){
			synchronized (TrafficStatUtil.class) {
				if(instance == null){
					instance = new TrafficStatUtil();
				}
			}
		}
		return instance;
	}
	/**
	 * Baseline counters set by getCurrentTraffics(true); every delta subtracts them, so deltas
	 * equal absolute counts until startStatistics has run.
	 */
	private long mStartSendBytes,mStartReceiveBytes;
	private long mEndSendBytes,mEndReceiveBytes;
	/**
	 * Traffic between the baseline and the first reading after it; mLoginTotalBytes being 0 means
	 * these are not yet recorded.
	 */
	private long mLoginSendBytes,mLoginReceiveBytes,mLoginTotalBytes;
	/**
	 * Delta between the baseline and the latest non-baseline reading, updated on every such
	 * reading.
	 */
	private long mTotalBytes;
	/**
	 * Runs asynchronously, so a reading taken right after this call may still see the old
	 * baseline.
	 */
	public void startStatistics(){
		WXThreadPoolMgr.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				getCurrentTraffics(true);
			}
		});
	}
	
	@Override
	public void onServerAddressNotify(String arg0) {
	}

	@Override
	public void onFail(int arg0) {
	}

	/**
	 * Each successful login triggers a reading on a pool thread; only a reading taken while
	 * mLoginTotalBytes is still 0 sets the login fields.
	 */
	@Override
	public void onLoginSuccess(String arg0, String arg1) {
		WXThreadPoolMgr.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				getCurrentTraffics(false);
			}
		});
	}

	@Override
	public void onVersionNotify(String arg0, String arg1) {
	}

	@Override
	public void onForceDisconnect(byte arg0, String arg1, String arg2) {
	}

	@Override
	public void onOtherPlatformLoginStateChange(int arg0, int arg1, int arg2) {
	}

	@Override
	public void onLogining() {
	}

	@Override
	public void onReLoginSuccess() {
	}

	@Override
	public void onLogout() {
	}

	@Override
	public void onEServiceStatusUpdate(byte arg0) {
		
	}

	/**
	 * Acts only when at least two arguments are given and the second is exactly "traffic"; the
	 * reading runs on a one-off single-thread executor and the wait is capped at 2 seconds, after
	 * which the timeout is printed and no figures follow.
	 */
	@Override
	public void dump(FileDescriptor arg0, final PrintWriter arg1, String[] arg2) {
		if(arg2 != null && arg2.length >1){
			if(arg2[1].equals("traffic")){
				arg1.println("dump app traffics info:");
				final ExecutorService exec = Executors.newSingleThreadExecutor();
				final Future<long[]> future = exec.submit(new Callable<long[]>() {
					
					@Override
					public long[] call() throws Exception {
						long[] result = new long[2];
						getCurrentTraffics(false);
						
						result[0] = mEndSendBytes;
						result[1] = mEndReceiveBytes;
						return result;
					}
				});
				// shutdown lets the already-submitted reading finish and then lets the executor's
				// thread end.
				exec.shutdown();
				try{
					// The returned array only signals completion; the printed figures come from
					// the fields the reading has just updated.
					long[] result = future.get(2, TimeUnit.SECONDS);
					if(result != null){
						arg1.println("-------------------------------------------------------------");
						arg1.println("|App all traffics:");
						arg1.println("| loginSendBytes:"+mLoginSendBytes);
						arg1.println("| loginReceiveBytes:"+mLoginReceiveBytes);
						arg1.println("| loginTotalBytes:"+mLoginTotalBytes);
						arg1.println("| sendBytes:"+(mEndSendBytes-mStartSendBytes));
						arg1.println("| receiveBytes:"+(mEndReceiveBytes - mStartReceiveBytes));
						arg1.println("| totalBytes:"+mTotalBytes);
						arg1.println("-------------------------------------------------------------");
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		
	}
	/**
	 * Starts sh and pipes the cat command and then exit, so the shell ends and readLine reaches
	 * end of stream; without exit the read loop would block. Output is parsed only when the shell
	 * exits with 0. Any exception, such as a row with too few columns, abandons the reading and
	 * leaves all fields unchanged.
	 */
	private void getCurrentTraffics(boolean bStart){
		Runtime run = Runtime.getRuntime();
		int myuid = android.os.Process.myUid();
		Process proc = null;
		try {
			String[] args = { "cat /proc/net/xt_qtaguid/stats"};
			proc = run.exec("sh");
			DataOutputStream out = new DataOutputStream(proc.getOutputStream());
			for (String tmp : args) {
				if(tmp != null){
					out.write(tmp.getBytes());
					out.writeBytes("\n");
					out.flush();
				}
			}
			out.writeBytes("exit\n");
			out.flush();
			BufferedReader in = new BufferedReader(new InputStreamReader(
					proc.getInputStream()));
			List<String> lines = new ArrayList<String>();
			String line;
			while((line = in.readLine()) != null){
				lines.add(line);
			}
			int exitValue = proc.waitFor();
			if(exitValue == 0){
				long wlandown = 0;	//wifi接受流量统计
				long wlanup = 0;	//wifi发送流量统计
				long mobiledown = 0;	//mobile接受流量统计
				long mobileup = 0;	//mobile发送流量统计
				long todalSend = 0,totalReceive = 0;	//发送流量和接受流量统计
				int i = 0;
				// Column 3 is compared with the uid and column 1 with the wlan and rmnet prefixes;
				// columns 5 and 7 are summed as received and sent, and a row matching neither
				// prefix adds nothing.
				for(String str : lines){
					// 第一行是表头，跳过
					if(i != 0){
						String[] item = str.split("\\s+");
						if(item[3].equals(String.valueOf(myuid))){
							if(item[1].startsWith("wlan")){
								wlandown += getRecTraffic(item);
								wlanup += getSendTraffic(item);
							}
							if(item[1].startsWith("rmnet")){
								mobiledown += getRecTraffic(item);
								mobileup += getSendTraffic(item);
							}
							totalReceive = wlandown+mobiledown;
							todalSend = wlanup + mobileup;
						}
					}
					i++;
				}
				if(bStart){
					mStartReceiveBytes = totalReceive;
					mStartSendBytes = todalSend;
				}else{
					mEndReceiveBytes = totalReceive;
					mEndSendBytes = todalSend;
					// Example: a baseline of receive 1000 and send 200 with a reading of receive
					// 5000 and send 800 gives mLoginTotalBytes = 5800 - 1200 = 4600, and
					// mTotalBytes the same; later readings update only mTotalBytes. A first
					// difference of 0 lets the next reading set the login figures again.
					if(mLoginTotalBytes == 0){
						mLoginSendBytes = mEndSendBytes - mStartSendBytes;
						mLoginReceiveBytes = mEndReceiveBytes - mStartReceiveBytes;
						mLoginTotalBytes = mEndReceiveBytes + mEndSendBytes - (mStartReceiveBytes + mStartSendBytes);
					}
					mTotalBytes = mEndReceiveBytes + mEndSendBytes - (mStartReceiveBytes + mStartSendBytes);
				}
			}
		} catch (Exception e) {
		} finally {
			if(proc != null){
				proc.destroy();
			}
		}
	}
	
	/**
	 * A missing or non-numeric column 5 yields 0 rather than abandoning the whole reading.
	 */
	private long getRecTraffic(String[] item){
        long rec = 0;
        try{
            rec += Long.parseLong(item[5]);
        }catch(Exception e){}
        return rec;
    }
    
    /**
     * Same as getRecTraffic but reads column 7.
     */
    private long getSendTraffic(String[] item){
        long send = 0;
        try{
            send += Long.parseLong(item[7]);
        }catch(Exception e){}
        return send;
    }

}
