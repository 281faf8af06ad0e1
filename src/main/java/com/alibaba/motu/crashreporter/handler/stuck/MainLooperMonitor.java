/*
 * Watchdog thread that reports main-thread messages running for too long. A Printer set as the
 * main looper's message logger stamps _loopTimeStamp when a dispatch begins and clears it when the
 * dispatch finishes. run polls every intervalTime/2, calls onAppNotResponding once a stamp is at
 * least intervalTime old, and sleeps longer while the user is idle. samplingCal decides whether
 * checks run, and ApplicationIdleMonitor changes intervalTime and sampling from lifecycle events.
 * The loop exits when the configure flag closeMainLooperMonitor is set. An interrupt during sleep
 * only reaches the listener, since throwing InterruptedException clears the interrupted flag and
 * the loop carries on.
 */
package com.alibaba.motu.crashreporter.handler.stuck;

import android.content.Context;
import android.os.Looper;
import android.util.Printer;

import com.alibaba.motu.crashreporter.MotuCrashReporter;
import com.alibaba.motu.crashreporter.logger.MotuLogger;

/**
 * Main looper monitor
 *
 */
public class MainLooperMonitor extends Thread {

    private static final int DEFAULT_ANR_TIMEOUT = 5000;

    /**
     * No-op defaults, also restored when a setter receives null, so run can call the listeners
     * without null checks.
     */
    private static final MainLooperListener DEFAULT_ANR_LISTENER = new MainLooperListener() {
        public void onAppNotResponding(String prefix) {
        }

        public void onAppMonitorStat(String prefix, int timeMillisend) {
        }
    };

    private static final InterruptionListener DEFAULT_INTERRUPTION_LISTENER = new InterruptionListener() {
        public void onInterrupted(InterruptedException e) {
            MotuLogger.w("MainLooperListener" , "Interrupted: " + e.getMessage());
        }
    };

    private MainLooperListener _mainLooperListener = DEFAULT_ANR_LISTENER;
    private InterruptionListener _interruptionListener = DEFAULT_INTERRUPTION_LISTENER;
    /**
     * Set by the printer on the main thread and read and cleared by this thread; 0 means no
     * message is being dispatched.
     */
    private volatile long _loopTimeStamp = 0;
    private ApplicationIdleMonitor applicationIdleMonitor = null;
    public boolean _isStopMonitor = false;       //是否停止监控
    public boolean _isCloseSampling = false;    //是否关闭抽样
    public boolean _isBetaVersion = false;      //是否是beta版本
    /**
     * The threshold given at construction; intervalTime is the live threshold and poll period,
     * which lifecycle events reset to this value or double.
     */
    public long _baseInterval;
    public long intervalTime;



    /**
     * Listener for anr
     */
    public interface MainLooperListener {
        /**
         * Not responding
         */
        void onAppNotResponding(String prefix);


        void onAppMonitorStat(String prefix,int timeMillisend);
    }

    /**
     * Listener for interruption
     */
    public interface InterruptionListener {
        void onInterrupted(InterruptedException exception);
    }


    /**
     * The name prefix for the hook thread
     */
    private String _namePrefix = "";


    /**
     * Make default monitor
     */
    public MainLooperMonitor(Context context) {
        this(DEFAULT_ANR_TIMEOUT,context);
    }

    /**
     * Make monitor with specified interval time
     */
    public MainLooperMonitor(long timeoutInterval,Context context) {

        // Example: the one-argument constructor passes 5000, so a message is reported once it has
        // run for 5 s.
        _baseInterval = timeoutInterval;
        //下次执行的时间间隔
        intervalTime = _baseInterval;
        // Looper prints a line starting ">>>>> Dispatching to" before each message and "<<<<<
        // Finished to" after it. Setting this printer replaces any logger already installed on the
        // main looper.
        Looper.getMainLooper().setMessageLogging(printer);
        // Passes this so the lifecycle listener can change intervalTime and call samplingCal.
        applicationIdleMonitor = new ApplicationIdleMonitor(context,this);

    }


    final Printer printer = new Printer() {

        public void println(String message) {
            // Every other message the looper prints is ignored.
            if (message.startsWith(">>>>> Dispatching to")) {
                _loopTimeStamp = System.currentTimeMillis();
            } else if (message.startsWith("<<<<< Finished to")) {
                _loopTimeStamp = 0;
            }
        }
    };



    /**
     * Set the anr listener
     */
    public MainLooperMonitor setMainLooperListener(MainLooperListener listener) {
        _mainLooperListener = listener == null ? DEFAULT_ANR_LISTENER : listener;
        return this;
    }

    /**
     * Set the interrupt listener
     */
    public MainLooperMonitor setInterruptionListener(InterruptionListener listener) {
        _interruptionListener = listener == null ? DEFAULT_INTERRUPTION_LISTENER : listener;
        return this;
    }

    /**
     * Set the hooking thread name prefix
     */
    public MainLooperMonitor setReportThreadNamePrefix(String prefix) {
        _namePrefix = prefix == null ? "" : prefix;
        return this;
    }

    /**
     * Set report main thread only
     */
    public MainLooperMonitor setReportMainThreadOnly() {
        // Null is later passed as is to onAppNotResponding as the prefix.
        _namePrefix = null;
        return this;
    }

    /**
     * 设置是否停止ANR监听
     */
    public void setiSStopMonitor(boolean stop) {
        this._isStopMonitor = stop;
    }


    /**
     * Start monitor looper
     */
    @Override
    public void run() {
        setName("MainLooper_Monitor");
        // Sampling runs once at start and again on every activity resume.
        samplingCal();
        while (!isInterrupted()) {
            if(MotuCrashReporter.getInstance().getConfigure().closeMainLooperMonitor){
                break;
            }
            try {

                // While sampling has stopped monitoring, no checks run, but the loop still sleeps
                // intervalTime/2 and keeps reading the close flag.
                if (!_isStopMonitor) {
                    //获得当前消息开始分发的时间
                    long timeStart = _loopTimeStamp;
                    //与当前时间计算，获得程序卡顿时长
                    long diffTime = Math.abs(System.currentTimeMillis() - timeStart);
                    // Example: dispatch began at 10000, now is 15200 and the interval is 5000; the
                    // diff is 5200 ≥ 5000, so it is reported. A zero stamp means the main thread
                    // is not dispatching.
                    if (timeStart > 0 && diffTime >= intervalTime) {
                        //先赋值为0，以最后一次为准
                        _loopTimeStamp = 0;
                        // Because the stamp was cleared just before, a single long message is
                        // reported once; the next report needs a new dispatch to stamp it again.
                        _mainLooperListener.onAppNotResponding(_namePrefix);

                    }
                    /*********** 检测监听普通性卡顿的算法 ***************/
                    //获得当前是否是空闲状态，用于判断检测ANR的时间间隔
                    boolean isIdle = applicationIdleMonitor.isIdleStatus();
                    if (isIdle) {
                        //距上次触摸超过5000ms算作空闲，空闲时随机延长休眠时间

                        long randomSeep = 0;

                        // Example: interval 2000 draws from 2000..5000, and a draw of 3000 sleeps
                        // 2000 extra plus the 1000 below, 3000 in all. With interval 5000 the draw
                        // is always 5000, giving 5000 in all.
                        if (intervalTime < 5000) {
                            randomSeep = getRandomNumber((int) intervalTime, 5000);
                        } else {
                            randomSeep = getRandomNumber(5000, (int) intervalTime);
                        }
                        if (randomSeep > intervalTime / 2) {
                            Thread.sleep(randomSeep - intervalTime / 2);
                        }
                    }
                }
                // Polling at half the threshold means a stall is caught roughly between
                // intervalTime and 1.5 × intervalTime after it began.
                Thread.sleep(intervalTime / 2);
            } catch (InterruptedException e) {
                _interruptionListener.onInterrupted(e);
            }
        }
        MotuLogger.w("stuck is close");
    }

    /**
     * 抽样计算：beta版本且基础间隔不小于1000ms时始终监控，其他情况按万分之十抽样
     */
    public void samplingCal(){
        try{

            // With sampling closed, monitoring is always on, whatever the build type.
            if(!this._isCloseSampling) {
                if (_isBetaVersion && this._baseInterval >= 1000) {
                    _isStopMonitor = false;
                } else {
                    //约万分之十的概率开启监控
                    int num = getRandomNumber(1, 1 * 10000 + 1);
                    // The draw covers 1..10001, so 10 of 10001 outcomes turn monitoring on, about
                    // 0.1%.
                    if (num > 0 && num <= 10) {
                        _isStopMonitor = false;
                    } else {

                        _isStopMonitor = true;
                    }
                }
            }else{
                _isStopMonitor = false;
            }
        }catch (Exception e){
            MotuLogger.e("sampling cal err",e);
        }
    }

    /**
     * 得到随机数范围在min到max之间
     */
    private int getRandomNumber(int min, int max) {
        int sub = 0;
        try {
            // Math.random is in [0,1), so the result spans min..max inclusive; for (1, 10001) it
            // is floor(r × 10001) + 1.
            sub = (int) (Math.random() * (max - min + 1)) + min;
        } catch (Exception e) {
            sub = 0;
            MotuLogger.e("get random number err",e);
        }
        return sub;
    }


}
