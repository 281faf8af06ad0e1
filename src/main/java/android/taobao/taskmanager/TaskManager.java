/*
 * Runs Task objects once or repeatedly after a delay, waking itself with one AlarmManager
 * broadcast at a time. Public synchronized calls change a shared Vector of tasks and post a
 * schedule request to a low-priority looper thread. There doSchedule sorts the tasks and arms one
 * RTC alarm. When the alarm broadcast arrives, doCall hands every due task to a ThreadPage. Each
 * worker reports back to the looper thread, where taskDone either finishes the task or sets its
 * next run. Remove, stop and resume callbacks are posted to the main looper, and a connectivity
 * receiver holds back tasks that need a network until one is up.
 */
package android.taobao.taskmanager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.taobao.common.SDKConfig;
import android.taobao.threadpool2.ThreadPage;
import android.taobao.util.TaoLog;
import android.text.TextUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The manager is its own receiver for the alarm broadcast and its own comparator for ordering
 * tasks by next run time.
 */
public class TaskManager extends BroadcastReceiver implements Comparator<Task> {
    
    /**
     * Passed to ThreadPage.setSimulTask in the constructor.
     */
    private static final int CALL_THREAD_MAX_COUNT = 4;
    
    private static final String TAG = "TaskManager";
    
    /** 最大task数量,超过此数目丢弃*/
    private static final int MAX_TASK_COUNT = 32;
    
    /** 合并任务的范围,提高精确度则减小范围*/
    private static final long RANGE = 60 * 1000;
    
    /**
     * Negative results from addTask and removeTask; 0 means success.
     */
    public static final int TASK_ALREADY_EXIST = -4;
    
    public static final int TASK_NOT_EXIST = -3;
    
    public static final int TASK_OVER_MAX_COUNT = -2;
    
    public static final int TASK_ILLEGAL_ARGUMENT = -1;
    
    /** 以新任务覆盖老任务*/
    public static final int FLAG_UPDATE_CURRENT_TASK = 0x1;
    
    /** 不覆盖老任务，有重复则返回TASK_ALREADY_EXIST*/
    public static final int FLAG_NEW_TASK = 0x2;
    
    /**
     * Codes 100, 101, 106 and 107 are handled by the looper thread's handler; 103 to 105 are
     * handled by the main-thread handler.
     */
    private static final int MSG_WHAT_SCHEDULE = 100;

    private static final int MSG_WHAT_CALL_TASK = 101;

    private static final int MSG_WHAT_REMOVE_TASK = 103;
    
    private static final int MSG_WHAT_STOP_TASK = 104;
    
    private static final int MSG_WHAT_RESUME_TASK = 105;
    
    private static final int MSG_WHAT_QUIT = 106;

    private static final int MSG_WHAT_TASK_DONE = 107;
    
    /** schedule线程*/
    private volatile Handler mSchedulHandler;
    
    /** 多个实例子增加前缀*/
    private static final String ACTION_START_TASK_MSG_PREFIX = "action_start_task_msg";
    /**
     * Built by the constructor from the app key, or from a random int when the key is empty. The
     * same string filters this receiver and builds mPI, so the alarm broadcast always matches the
     * filter.
     */
    private static  String ACTION_START_TASK_MSG ;
    private Context mContext = SDKConfig.getInstance().getGlobalContext();
    private AlarmManager mAM;
    private PendingIntent mPI;
    private Thread mLoopThread;
    /**
     * Records a schedule() call made before the looper thread created mSchedulHandler; that thread
     * consumes it once, just before looping.
     */
    private AtomicBoolean mInitSchule;//初始化时把任务调用schedule
    /**
     * The time of the alarm now armed. doSchedule skips re-arming while the computed time is
     * unchanged, and onReceive clears it so the next pass always arms again.
     */
    private long mNextTime;
    
    /** task list*/
    private List<Task> mTasks;
    
    /** 主线程handler,通知Task移除/停止/恢复*/
    private Handler mMainHandler;
    
    private NetworkReceiver mNetworkReceiver;
    
    private ThreadPage mThreadPage;//线程执行task
    
    private TaskManager() {
    	if(TextUtils.isEmpty(SDKConfig.getInstance().getGlobalAppkey())){
    		 ACTION_START_TASK_MSG = ACTION_START_TASK_MSG_PREFIX+":"+new Random().nextInt();
    	}else{
    		 ACTION_START_TASK_MSG = ACTION_START_TASK_MSG_PREFIX+":"+SDKConfig.getInstance().getGlobalAppkey();
    	}
        mContext.registerReceiver(this, new IntentFilter(ACTION_START_TASK_MSG));
        mAM = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // Request code 0 with FLAG_UPDATE_CURRENT gives one reusable PendingIntent, so cancel
        // followed by set always replaces the single pending alarm.
        mPI = PendingIntent.getBroadcast(mContext, 0, new Intent(ACTION_START_TASK_MSG), PendingIntent.FLAG_UPDATE_CURRENT);
        // Vector locks each single call only; every loop here works on a toArray snapshot instead
        // of the live list.
        mTasks = new Vector<Task>();
        mInitSchule = new AtomicBoolean(false);

        mLoopThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                
                // Created after Looper.prepare, so all four message kinds run on this thread, one
                // at a time.
                mSchedulHandler = new Handler() {
                    public void handleMessage(Message msg) {
                        if (msg.what == MSG_WHAT_SCHEDULE) {
                            doSchedule();
                        } else if (msg.what == MSG_WHAT_CALL_TASK) {
                            doCall();
                        } else if (msg.what == MSG_WHAT_QUIT) {
                            Looper.myLooper().quit();
                        } else if (msg.what == MSG_WHAT_TASK_DONE) {
                            Object obj = msg.obj;
                            if (obj != null && obj instanceof Task) {
                                taskDone((Task) msg.obj, msg.arg1 > 0);
                            }
                        }
                    }
                };
                
                // Covers a schedule() made while mSchedulHandler was still null.
                if (mInitSchule.getAndSet(false)) {
                    schedule();
                }
                
                Looper.loop();
            }
        }, "task_manager_thread");
        mLoopThread.setPriority(Thread.MIN_PRIORITY);
        mLoopThread.setDaemon(true);
        mLoopThread.start();
        
        // Task lifecycle callbacks run on the app's main thread, not on the scheduler or worker
        // threads.
        mMainHandler = new Handler(mContext.getMainLooper()) {
            public void handleMessage(Message msg) {
                if (msg.what == MSG_WHAT_REMOVE_TASK) {
                    Object obj = msg.obj;
                    if (obj != null && obj instanceof Task) {
                        ((Task) msg.obj).onRemove();
                    }
                } else if (msg.what == MSG_WHAT_STOP_TASK) {
                    Object obj = msg.obj;
                    if (obj != null && obj instanceof Task) {
                        ((Task) msg.obj).onStop();
                    }
                } else if (msg.what == MSG_WHAT_RESUME_TASK) {
                    Object obj = msg.obj;
                    if (obj != null && obj instanceof Task) {
                        ((Task) msg.obj).onResume();
                    }
                }
            }
        };
        
        //网络监听
        mNetworkReceiver = new NetworkReceiver();
        mContext.registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        
        mThreadPage = new ThreadPage(1);
        mThreadPage.setSimulTask(CALL_THREAD_MAX_COUNT);
    }
    
    /**
     * The holder class loads on the first getInstance(), which builds the singleton lazily.
     * destroy() sets the field to null, so getInstance() returns null after that.
     */
    private static class TaskManagerHolder {
        public static TaskManager sInstance = new TaskManager();
    }
    
    public static TaskManager getInstance() {
        return TaskManagerHolder.sInstance;
    }

    /**
     * One-shot task: no repeat, attribute 0, and an existing equal task is overwritten.
     */
    public int addTask(Task task, long delay) {
        return addTask(task, delay, 0);
    }
    
    /**
     * 
     * @param task
     * @param delay 延迟时间(毫秒)
     * @param repeat 重复间隔(毫秒)
     */
    public int addTask(Task task, long delay, long repeat) {
        return addTask(task, delay, repeat, 0);
    }
    
    /**
     * 
     * @param task
     * @param delay 延迟时间(毫秒)
     * @param repeat 重复间隔(毫秒)
     * @param attribut 属性
     */
    public int addTask(Task task, long delay, long repeat, int attribut) {
        return addTask(task, delay, repeat, attribut, FLAG_UPDATE_CURRENT_TASK);
    }
    
    /**
     * 
     * @param task
     * @param delay 延迟时间(毫秒)
     * @param repeat 重复间隔(毫秒)
     * @param attribut 属性
     * @param flag 增加模式 {@value TaskManager#FLAG_NEW_TASK}/{@value TaskManager#FLAG_UPDATE_CURRENT_TASK}
     */
    public synchronized int addTask(Task task, long delay, long repeat, int attribut, int flag) {
        // The checks run in order: bad argument, then list full, then duplicate. The size check
        // comes before the update lookup, so with 32 tasks stored even an update of an existing
        // task returns TASK_OVER_MAX_COUNT.
        int result = 0;
        if (task == null || delay < 0 || repeat < 0 || attribut < 0) {
            result = TASK_ILLEGAL_ARGUMENT;
        } else if (mTasks.size() >= MAX_TASK_COUNT) {
            result = TASK_OVER_MAX_COUNT;
        } else if (flag != FLAG_UPDATE_CURRENT_TASK && mTasks.contains(task)) {
            result = TASK_ALREADY_EXIST;
        } else {
            // next is an absolute wall-clock time; for example, delay 5000 at now 1000 gives next
            // 6000.
            task.next = System.currentTimeMillis() + delay;
            task.repeat = repeat;
            task.delay = delay;
            task.attribut.set(attribut);
            
            result = doAddTask(task, flag);
        }
        return result;
    }
    
    /**
     * With FLAG_UPDATE_CURRENT, an equal stored task is kept and takes the new timing. Its state
     * and count reset to 0, so a finished or stopped task becomes eligible again and no second
     * entry is added.
     */
    private int doAddTask(Task task, int flag) {
        int result = 0;
        boolean add = true;
        if (flag == FLAG_UPDATE_CURRENT_TASK) {
            Task[] ts = new Task[mTasks.size()];
            mTasks.toArray(ts);
            Task taskFound = null;
            for (Task t : ts) {
                if (t.equals(task)) {
                    taskFound = t;
                    break;
                }
            }
            if (taskFound != null) {
                add = false;
                
                taskFound.next = task.next;
                taskFound.delay = task.delay;
                taskFound.repeat = task.repeat;
                // The stored task now shares the new task's attribut object rather than copying
                // its value.
                taskFound.attribut = task.attribut;
                taskFound.state.set(0);
                taskFound.count.set(0);
                
                task = taskFound;
            }
        } else if (flag == FLAG_NEW_TASK) {
            Task[] ts = new Task[mTasks.size()];
            mTasks.toArray(ts);
            for (Task t : ts) {
                // An identity check, unlike the equals check made in addTask.
                if (t == task) {
                   result = TASK_ALREADY_EXIST;
                   return result;
                }
            }
        }
        if (add) {
            mTasks.add(task);
        }
        
        // Every successful add posts a reschedule to the looper thread.
        schedule(); // 重新调度
        return result;
    }
    
    /**
     * Reschedules only when a task was actually removed.
     */
    public synchronized int removeTask(Task task) {
        int result = _removeTask(task);
        if (result == 0) {
            schedule();
        }
        return result;
    }
    
    /**
     * Matches by identity and removes by the index found in the snapshot. Every caller holds this
     * object's monitor, so the index still matches the live list.
     */
    private int _removeTask(Task task) {
        int result = 0;
        if (task != null) {
            Task[] ts = new Task[mTasks.size()];
            mTasks.toArray(ts);
            boolean found = false;
            int index = 0;
            for (Task t : ts) {
                if (t == task) {
                    found = true;
                    break;
                }
                index++;
            }
            if (found) {
                mTasks.remove(index);
                // State 3 keeps doSchedule and doCall from picking the task even if another
                // thread's snapshot still holds it.
                task.state.set(3);
                notifyTask(task, MSG_WHAT_REMOVE_TASK);
                // No tasks left, so the pending alarm is dropped.
                if (mTasks.size() == 0) {
                    mAM.cancel(mPI);
                }
            } else {
                result = TASK_NOT_EXIST;
            }
        } else {
            result = TASK_ILLEGAL_ARGUMENT;
        }

        return result;
    }

    void notifyTask(Task task, int what) {
        if (mMainHandler != null) {
            Message msg = Message.obtain();
            msg.what = what;
            msg.obj = task;
            mMainHandler.sendMessage(msg);
        }
    }
    
    /**
     * Only tasks stopped by stop() (state 2) return to idle and get onResume.
     */
    public synchronized void resume() {
        Task[] ts = new Task[mTasks.size()];
        mTasks.toArray(ts);
        for (Task t : ts) {
            if (t.state.get() == 2) {
                t.state.set(0);
                notifyTask(t, MSG_WHAT_RESUME_TASK);
            }
        }
        schedule();
    }
    
    /**
     * Only idle, non-permanent tasks are stopped. A running task (state 1) is left alone, and
     * taskDone later sets it to 0 or 3.
     */
    public synchronized void stop() {
        Task[] ts = new Task[mTasks.size()];
        mTasks.toArray(ts);
        for (Task t : ts) {
            if (!t.isPermanent() && t.state.get() == 0) {
                t.state.set(2);
                notifyTask(t, MSG_WHAT_STOP_TASK);
            }
        }
        schedule();
    }
    
    /**
     * Marks every task removed and notifies it, quits the looper, unregisters both receivers,
     * cancels the alarm and destroys the thread pool.
     */
    public synchronized void destroy() {
        Task[] ts = new Task[mTasks.size()];
        mTasks.toArray(ts);
        for (Task t : ts) {
            t.state.set(3);
            notifyTask(t, MSG_WHAT_REMOVE_TASK);
        }
        mTasks.clear();
        if (mSchedulHandler != null) {
            mSchedulHandler.sendEmptyMessage(MSG_WHAT_QUIT);
        }
        mContext.unregisterReceiver(mNetworkReceiver);
        mContext.unregisterReceiver(this);
        mAM.cancel(mPI);
        mThreadPage.destroy();
        TaskManagerHolder.sInstance = null;
    }
    
    /**
     * Posts a schedule pass to the looper thread, or flags one for the thread to post itself once
     * its handler exists.
     */
    private void schedule() {
        if (mSchedulHandler != null) {
        	TaoLog.Logd(TAG, "send schedule");
            mSchedulHandler.sendEmptyMessage(MSG_WHAT_SCHEDULE);
        } else {
            mInitSchule.set(true);
            if (mSchedulHandler != null && mInitSchule.getAndSet(false)) {
                mSchedulHandler.sendEmptyMessage(MSG_WHAT_SCHEDULE);
            }
        }
    }
    
    /**
     * Sorting holds the manager monitor so public calls cannot add or remove tasks during the
     * sort.
     */
    private void doSchedule() {
    	TaoLog.Logd(TAG, "doSchedule");
        synchronized (this) {
            Collections.sort(mTasks, this);//按执行时间排序
        }
        long nextTime = 0;
        long now = System.currentTimeMillis();
        Task[] ts = new Task[mTasks.size()];
        mTasks.toArray(ts);
        for (Task t : ts) {
            // A task counts only if it is idle, is repeating or has not run yet, and has a network
            // when it requires one.
            if (t != null && t.state.get() == 0 && (t.repeat > 0 || t.count.get() < 1) && (!t.isMustNetwork() || mNetworkReceiver.mIsConnected)) {
            	
                // 执行时间已过，直接执行
                if (t.next <= now) {
                	TaoLog.Logd(TAG, "expire:" + t.next);
                    // An overdue task makes the alarm fire 100 ms from now, and doCall then runs
                    // it.
                    nextTime = now + 100;//let time expire,loop
                    break;//直接中断循环
                }
                
                // Example at now 0, with tasks due at 10 s, 40 s and 90 s. nextTime becomes 10 s.
                // A 40 s task that must be accurate lies within 10 s plus RANGE, so nextTime moves
                // to 40 s. Otherwise the 90 s task breaks the loop and 10 s stays.
                if (nextTime == 0) {//总是拿第一个task的时间
                    nextTime = t.next;
                    if (t.isMustAccurate()) { // 当前task要求精确执行时间的话，则直接作为下次schedule时间
                        break;
                    }
                } else if (t.next < nextTime + RANGE) {//RANGE内的任务视为一组schedule
                    if (t.isMustAccurate()) {
                        nextTime = t.next;
                        break;
                    }
                } else {
                    break;//超出的直接不管了
                }
            }
        }
        
        // Re-arms only for a new time; repeated passes with the same result leave the alarm alone.
        if (nextTime != 0 && mNextTime != nextTime) {
            Date next = new Date();
            next.setTime(nextTime);
            TaoLog.Logd(TAG, "next time:" + next.toLocaleString());
            mNextTime = nextTime;
            mAM.cancel(mPI);
            // AlarmManager.RTC does not wake a sleeping device, so the alarm is delivered when the
            // device next wakes.
            mAM.set(AlarmManager.RTC, mNextTime, mPI);//一次触发
        }
    }
    
    /**
     * Runs when the alarm fires. It dispatches each eligible task that is due within RANGE, then
     * schedules again.
     */
    private void doCall() {
        Task[] ts = new Task[mTasks.size()];
        mTasks.toArray(ts);
        
        for (final Task t : ts) {
        	long now = System.currentTimeMillis();
            // Example: the alarm fires at 10 s. A non-accurate task due at 40 s is within RANGE
            // and runs now, early. An accurate task due at 40 s waits for its own alarm.
            if (t != null && t.state.get() == 0 //Task状态为IDLE
            		&& t.next -now <= RANGE //RANGE范围内的任务
            		&& (!t.isMustAccurate() || t.next <= now) //是否要求精确
                    && (!t.isMustNetwork() || mNetworkReceiver.mIsConnected)) {
                // State 1 stops later doCall passes from dispatching the task again before
                // taskDone runs.
                t.state.set(1);
                mThreadPage.execute(new Runnable() {
                    
                    @Override
                    public void run() {
                        boolean done = t.call();
                        // A one-shot task is always done after one call. A repeating task is done
                        // only when call() returns true.
                        done = (t.repeat > 0 ? done : true);
                        
                        // A count of one or more makes doSchedule ignore a one-shot task from then
                        // on.
                        t.count.getAndIncrement();
                        
                        if (mSchedulHandler != null) {
                            Message msg = Message.obtain();
                            msg.what = MSG_WHAT_TASK_DONE;
                            msg.obj = t;
                            msg.arg1 = (done ? 1 : 0);
                            mSchedulHandler.sendMessage(msg);
                        }
                    }
                }, 1);
            }
        }
        
        schedule();//下一轮调度
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_START_TASK_MSG.equals(action)) {
        	TaoLog.Logd(TAG, "onReceive " + ACTION_START_TASK_MSG);
            if (mSchedulHandler != null) {
                // Clearing mNextTime forces the following doSchedule to arm an alarm even if it
                // computes the same time.
                mNextTime = 0;
                mSchedulHandler.sendEmptyMessage(MSG_WHAT_CALL_TASK);//执行Task Run
            }
        }
    }
    
    /**
     * Runs on the looper thread after a worker finishes. A done task gets state 3 and leaves the
     * list only if it is auto-removed; otherwise it stays stored but is never picked.
     */
    private void taskDone(Task task, boolean done) {
        if (done) {
            task.state.set(3);
            if (task.isAutoRemoved()) {
                synchronized (this) {
                    _removeTask(task);
                }
            }
        } else {
            task.state.set(0);
            if (task.repeat > 0) {
                // The next run counts from completion; for example, repeat 30000 finishing at
                // 100000 gives next 130000.
                task.next = System.currentTimeMillis() + task.repeat;
                task.state.set(0);
                schedule();
            } else {
                task.state.set(3);
                task.next = 0;
            }
        }
    }
    
    @Override
    public int compare(Task t1, Task t2) {
        // Ascending by next, so the earliest task comes first after sorting.
        return t1.next < t2.next ? -1 : (t1.next == t2.next ? 0 : 1);
    }
    
    /**
     * 网络监听
     */
    private class NetworkReceiver extends BroadcastReceiver {
        /**
         * Written on the thread that delivers connectivity broadcasts and read by doSchedule and
         * doCall on the looper thread.
         */
        volatile boolean mIsConnected = false;
        @Override
        public void onReceive(Context context, Intent intent) {
        	TaoLog.Logd(TAG, "NetworkChangeListener action:" + intent.getAction() + "---" + intent.getStringExtra("reason"));
            ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conMan != null) {
                // The device counts as connected if either the Wi-Fi or the mobile network reports
                // CONNECTED.
                NetworkInfo info = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                boolean isConnected = false;
                if (info != null) {
                    NetworkInfo.DetailedState state = info.getDetailedState();
                    if (NetworkInfo.DetailedState.CONNECTED == state) {
                        isConnected = true;
                    }
                    
                }
                
                NetworkInfo infoMobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (infoMobile != null) {
                    NetworkInfo.DetailedState state = infoMobile.getDetailedState();
                    if (NetworkInfo.DetailedState.CONNECTED == state) {
                        isConnected = true;
                    }
                }
                this.mIsConnected = isConnected;
                
                // Only gaining a connection reschedules. When the network is lost, tasks that need
                // it are simply skipped until the next pass.
                if (isConnected) {
                    schedule();
                }
                
            }
        }
    }
}
