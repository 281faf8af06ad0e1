/*
 * Forwards login, logout, configuration and asynchronous command requests to the IInetIO remote
 * service obtained from SessionManager. Each forwarding method posts a Runnable to one dedicated
 * HandlerThread, so the remote calls run off the caller's thread, one at a time and in posting
 * order. A RemoteException is printed and dropped, and callers get no result back. The class also
 * keeps plain state behind synchronized accessors: the allot URL list, a previous address and
 * time, and a login count. None of these accessors touch the remote service.
 */
package com.alibaba.mobileim.itfpack;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.RemoteException;
import android.util.Log;

import com.alibaba.mobileim.inetservice.IIMAsyncCallback;
import com.alibaba.mobileim.inetservice.IIMCallbackService;
import com.alibaba.mobileim.inetservice.IInetIO;

import unnamed.SessionManager;

public class IMItfpackManagerEx {

	private static IMItfpackManagerEx iMItfpackManager = null;
	private String[] allotUrlList = null;
	private String preAddress;
	private long preTime;
	private int loginCount = 0;
    /**
     * Started in the constructor. Its Looper backs mHandler, so every posted request shares this
     * single worker thread.
     */
    private HandlerThread mHthread = new HandlerThread("IMItfpackManagerEx");
    private Handler mHandler;

	private IMItfpackManagerEx() {
        mHthread.start();
        mHandler  = new Handler(mHthread.getLooper());
	}

	/**
	 * Created on the first call, and creating it starts the worker thread.
	 */
	public static IMItfpackManagerEx getInstance() {
		if (iMItfpackManager == null)
			iMItfpackManager = new IMItfpackManagerEx();
		return iMItfpackManager;
	}

    public synchronized int getLoginCount() {
        return loginCount;
    }

    public synchronized void setLoginCount(int loginCount) {
        this.loginCount = loginCount;
    }

    /**
     * A non-positive timeout becomes 10 before the remote call, so 0 or -5 is sent as 10 while 30
     * stays 30. The callback is passed through for the remote service to invoke with the reply.
     */
    public void asyncCall(final int cmdid,final byte[] buffer, final int timeOutSecond,
			final IIMAsyncCallback callback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                int timeOut = timeOutSecond;
                if(timeOutSecond <= 0) {
                    timeOut = 10;
                }

                try {
                    SessionManager.getInetIO().asyncCall(cmdid, buffer, timeOut, callback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
	}

    public void logout(){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // If SessionManager has no IInetIO yet, the logout call is skipped, but the
                    // log line is still written.
                    IInetIO inetIO = SessionManager.getInetIO();
                    if(inetIO != null)
                        inetIO.logout();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                Log.d("kop", "itfpack_logout");
            }
        });
    }

	public synchronized void setAlloturlList(String[] alloturlList) {
        this.allotUrlList = alloturlList;
	}
    
	public synchronized String[] getAlloturlList() {
		return  allotUrlList;
	}

	
	/**
	 * The lock covers only the posting. setCliVersion runs later on the worker thread, after any
	 * requests posted before it.
	 */
	public synchronized void setCliver(final String cliver) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    SessionManager.getInetIO().setCliVersion(cliver);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });

	}
	

	public synchronized void setDevtype(final byte ds) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    SessionManager.getInetIO().setDevtype(ds);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });

	}
	
	public void setOstype(final String ostype) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    SessionManager.getInetIO().setOstype(ostype);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });

	}
	
	public void setOsver(final String osver) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    SessionManager.getInetIO().setOsver(osver);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });

	}

	/**
	 * sobj is the binder callback object the remote service will call back into, for example an
	 * IIMCallbackService.Stub such as IMCallbackServiceDefault.
	 */
	public void setServiceObj(final IIMCallbackService sobj) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    SessionManager.getInetIO().setServiceObj(sobj);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });

	}
	

	public synchronized void setPreAddress(String preAddress) {
		this.preAddress = preAddress;
	}
	
	public synchronized String getPreAddress() {
		return preAddress;
	}
	
	public synchronized long getPreTime(){
		return preTime;
	}
	
	public synchronized void setPreTime(long preTime){
		this.preTime = preTime;
	}
	
	/**
	 * All requests share one queue, so configuration calls posted before login reach the remote
	 * service before the login request does.
	 */
	public void login(final String uid, final String password, final int srctype,
			final String serverIp, final String verifycode,
			final String verifycodeid) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    SessionManager.getInetIO().login(uid, password, srctype, serverIp, verifycode,
                            verifycodeid);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });

	}
	
	public void relogin() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    SessionManager.getInetIO().relogin();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
	}
	
	public void setAllotUrl(final String allotUrl){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    String finalUrl = allotUrl;
                    if(finalUrl.startsWith("http://")) {
                        finalUrl = finalUrl.replace("http://", "");
                    }
                    if(finalUrl.endsWith("/")) {
                        finalUrl = finalUrl.substring(0, finalUrl.length() - 1);
                    }

                    SessionManager.getInetIO().setAllotUrl(finalUrl);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });

	}
}
