/*
 * One-shot gate: threads calling lwait block until some thread calls lnotify, after which lwait
 * returns at once; interrupts are logged and waiting resumes.
 */
package com.alibaba.mobileim.xblink.thread;

import com.alibaba.mobileim.channel.util.WxLog;

public class LockObject {
	public int result = 0;
	private boolean needwait = true; 	
	public synchronized void lwait()  {
		while(needwait) {
			try {
				wait();
			} catch (InterruptedException e) {
				WxLog.e( "WXRuntimeException", e.getMessage(), e);
			}
		}
	}
	public synchronized void lnotify(){
		if(needwait) {
			needwait = false;		
			notifyAll();		
		}
	}
}
