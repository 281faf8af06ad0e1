/*
 * Buffers log entities from any caller thread on one HandlerThread, which formats each into a
 * delimited line and then either appends it through a lazily created LogFileManager or hands it to
 * the real-time uploader, chosen by the real-time channel state when put runs. put adds each
 * entity's length to mMessageQueueSize and the handler subtracts it when it takes the message, so
 * isMemoryLimit can compare pending bytes with mMemoryLimit. Flush and rename requests jump to the
 * front of the queue, and stopLogRecording drops pending writes, ends the thread and closes the
 * writer.
 */
package com.taobao.tao.log.file;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Printer;

import com.taobao.tao.log.TLogConstant;
import com.taobao.tao.log.TLogEntity;
import com.taobao.tao.log.TLogFileSaveStrategy;
import com.taobao.tao.log.TLogInitializer;
import com.taobao.tao.log.TLogUtils;
import com.taobao.tao.log.collect.LogFileUploadManager;
import com.taobao.tao.log.collect.RealTimeUploaderManager;

import java.util.Formatter;
import java.util.Locale;

/**
 * 日志缓存管理类. <br>
 * 日志缓存区是指程序缓存日志的buffer，一般情况下，日志只会被缓存到消息队列里，这样做最大的好处就是异步，保证了打印日志操作的迅速完成， 不影响程序主线程的继续进行。<br>
 * 目前使用messageQueue做缓冲，这样写完之后，返回的速度更快，只负责缓存，完全不负责文件操作<br>
 * 
 */
public class LogCache {
	// 定义消息队列的常量
	private static final int WRITE_FILE = 1;
	private static final int FLUSH_BUFFER = 2;
	private static final int RENAME_FILE = 3;
	private static final int REAL_TIME=4;
	private static final int PRIORITY=5;
	
	private static final String TAG = "TLog.LogCache";
	private HandlerThread mHandlerThread;
	private Handler mHandler;
	private LogFileManager mFileWriter;// 日志文件读写类

	private static LogCache instance = new LogCache();
	private volatile boolean isInited = false;// 防止init多次执行而备选
	/**
	 * Pending bytes over queued WRITE_FILE and REAL_TIME messages; changed under the instance lock
	 * through addMessageQueueSize, read without it, with volatile making the latest total visible
	 * to isMemoryLimit.
	 */
	private volatile long mMessageQueueSize = 0;
	private long mMemoryLimit = 500 * 1024;
	/**
	 * Reused for every line, and in this class formatTLog is only called from the handler thread.
	 */
	private StringBuilder mBuffer = new StringBuilder(DEFAULT_LOG_LENGTH); // 字符串拼接
	private static final int DEFAULT_LOG_LENGTH = 512;
	
	/**格式化字符串 buffer**/
	private StringBuilder mFormatBuffer = new StringBuilder(
			DEFAULT_LOG_LENGTH);
	/**定制输出的formatter类**/
	private Formatter mFormatter = new Formatter(mFormatBuffer,
			Locale.getDefault());
	
	private LogCache() {
	}
	
	private int mPriority=Process.THREAD_PRIORITY_LOWEST;

	public static LogCache getInstance() {
		return instance;
	}

	private synchronized void addMessageQueueSize(long delta) {
		mMessageQueueSize += delta;
	}

	/**
	 * Joins level, timestamp, type, clientID and serverID separated by a comma, tag and content
	 * with TLogConstant.DELIMITER and ends with TLogConstant.SEPARATOR; a null level leaves its
	 * slot empty. Any exception, such as a format string that does not match its arguments,
	 * returns null, and the handler then drops the entity.
	 */
	private String formatTLog(TLogEntity tLogEntity) {
		try {
			if (tLogEntity != null) {
				mBuffer.setLength(0);
				if (tLogEntity.logLevel != null) {
					mBuffer.append(tLogEntity.logLevel.getName());// loglevel
				}
				mBuffer.append(TLogConstant.DELIMITER);// 分隔符
				mBuffer.append(tLogEntity.timestamp);// 日志生成时间
				mBuffer.append(TLogConstant.DELIMITER);
				mBuffer.append(tLogEntity.type);
				mBuffer.append(TLogConstant.DELIMITER);
				mBuffer.append(tLogEntity.clientID);
				mBuffer.append(",");
				mBuffer.append(tLogEntity.serverID);
				mBuffer.append(TLogConstant.DELIMITER);
				mBuffer.append(tLogEntity.tag);// tag标签
				mBuffer.append(TLogConstant.DELIMITER);
				if (TextUtils.isEmpty(tLogEntity.format)) {
					if (tLogEntity.content != null) {
						// Without a format string the content elements are joined by single
						// spaces, so {"a", "b"} gives "a b"; a null array leaves the content slot
						// empty.
						for (int i = 0; i < tLogEntity.content.length; i++) {
							mBuffer.append(tLogEntity.content[i]);// 日志内容
							if (i != tLogEntity.content.length - 1) {
								mBuffer.append(" ");// 日志内容之间的分隔符
							}
						}
					}
				} else {
					//use the string builder and the formatter to get the format string
					mFormatBuffer.setLength(0);
					// The Formatter appends into mFormatBuffer, cleared just before, so toString
					// yields only this entity's text.
					mBuffer.append(mFormatter.format(tLogEntity.format,
							tLogEntity.content).toString());
				}
				mBuffer.append(TLogConstant.SEPARATOR);// 整条日志结尾的分隔符
				return mBuffer.substring(0);
			}
		} catch (Exception ex) {
		}
		return null;
	}

	/**
	 * 初始化日志缓存器. <br>
	 * 如果是需要在多个线程打印日志，那么在主线程调用init方法，就不需要使用synchronized关键字，否则，就需要使用synchronized关键字处理多线程同步问题<br>
	 */
	public synchronized void init() {
		// The lock and the isInited flag stop a second call from starting another thread; mHandler
		// is assigned before isInited turns true, which put relies on.
		if (isInited)
			return;
		mHandlerThread=new HandlerThread("LogCache",mPriority);
		mHandlerThread.start();
		mHandler = new Handler(mHandlerThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == WRITE_FILE) {
					TLogEntity tLogEntity = (TLogEntity) msg.obj;
					addMessageQueueSize(-tLogEntity.length);
					if (TLogInitializer.isDebugable()) {
						Log.v(TAG,"The deal message length is : "+tLogEntity.length+"  and the messageQueue size is : "+mMessageQueueSize);
					}
					String log=formatTLog(tLogEntity);
					if(log==null){//if format failed,then return
						return;
					}else{
						if (mFileWriter != null) {
							mFileWriter.write(log);
							return;
						}
						String preFileName=null;
						// Under MOREFILE the path stored in SharedPreferences for this process
						// name is reopened, so a restarted process keeps appending to that file;
						// otherwise, or when nothing is stored, TLogUtils.getAbsoluteFileName
						// supplies a new name.
						if(TLogInitializer.getStrategy()==TLogFileSaveStrategy.MOREFILE){
							SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(TLogInitializer.getContext());  
							preFileName=pref.getString("tlog_current_file_name"+TLogUtils.getProcessName(TLogInitializer.getContext()),null);
							if(TLogInitializer.isDebugable()){
								Log.i(TAG,"The preFileName is : "+preFileName);
							}
						}
						if(TextUtils.isEmpty(preFileName)){
							mFileWriter = new LogFileManager(TLogUtils.getAbsoluteFileName(
									TLogInitializer.getContext(), null));
						}else{
							mFileWriter = new LogFileManager(preFileName);
						}
						// 初始化失败，表示创建文件或者得到文件路径等操作失败
						if (mFileWriter.init()) {
							mFileWriter.write(log);
						} else {
							// Quitting ends the thread, after which the isAlive checks in put,
							// flushBuffer, renameLogFile and setThreadPriority stop queueing
							// messages.
							mHandler.getLooper().quit();// 初始化文件失败
						}
					}
				}else if(msg.what==FLUSH_BUFFER){
					// The upload manager hears true whenever a writer exists, whatever flushBuffer
					// returned, and false when no line has reached a writer yet.
					if(mFileWriter!=null){
						mFileWriter.flushBuffer();
						LogFileUploadManager.getInstances(TLogInitializer.getContext())
							.flushFinish(true);
					}else{
						LogFileUploadManager.getInstances(TLogInitializer.getContext())
							.flushFinish(false);
					}
				}else if(msg.what==RENAME_FILE){
					if(mFileWriter!=null){
						mFileWriter.renameFile();
					}
				}else if(msg.what==REAL_TIME){
					TLogEntity tLogEntity = (TLogEntity) msg.obj;
					if(tLogEntity!=null){
						addMessageQueueSize(-tLogEntity.length);
						String log=formatTLog(tLogEntity);
						if(log!=null){
							RealTimeUploaderManager.getInstance().sendLog(log);
						}
					}
				}else if(msg.what==PRIORITY){
					try {
					   int priority=msg.arg1;
					   // Targets the handler thread by id, not the caller of setThreadPriority; an
					   // out-of-range value throws IllegalArgumentException, which is only
					   // printed.
					   Process.setThreadPriority(mHandlerThread.getThreadId(), priority);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					}
				}
			}
		};
		isInited = true;
	}

	/**
	 * 写日志的时候，如果实时通道已关闭，则缓存到消息队列中，异步写入文件；否则交给实时通道上传<br>
	 * 
	 * @param tLogEntity
	 */
	public void put(TLogEntity tLogEntity) {
		if (!isInited) {
			init();//初始化操作
		}
		if(isInited&&tLogEntity!=null){
			Message msg = mHandler.obtainMessage();
			msg.obj = tLogEntity;
			// Added when queued to a live thread; the handler subtracts the same length when it
			// takes the message.
			if (mHandler.getLooper().getThread().isAlive()) {
				// Counting only for a live thread matches the sends below, which both require a
				// live thread too.
				addMessageQueueSize(tLogEntity.length);
			}
			if (TLogInitializer.isDebugable()) {
				Log.v(TAG,"the message length is : "+tLogEntity.length+"   and the messageQueue size is : "+mMessageQueueSize);
			}
			if (RealTimeUploaderManager.getInstance().isRealTimeChannalOver()) {
				// 缓存到消息队列中
				if(mHandler.getLooper().getThread().isAlive()){
					msg.what = WRITE_FILE;
					mHandler.sendMessage(msg);
				}
			} else {
				if(mHandler.getLooper().getThread().isAlive()){
					msg.what=REAL_TIME;
					mHandler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * 手动设置logcache线程的优先级<br>
	 * 该方法保存优先级，并发送消息到handler线程的消息队列<br>
	 * 
	 * @param priority 优先级标识位
	 */
	public void setThreadPriority(int priority){
		mPriority=priority;
		if (mHandler!=null && mHandler.getLooper().getThread().isAlive()) {
			Message msg = mHandler.obtainMessage();
			msg.what = PRIORITY;
			msg.arg1=mPriority;
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * 判断消息队列是否超过内存限制
	 * @return
	 */
	public boolean isMemoryLimit() {
		// Strictly greater: with the default limit of 500 * 1024 = 512000 bytes, a total of 512000
		// gives false and 512001 gives true.
		if (mMessageQueueSize > mMemoryLimit) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 设置/初始化内存限制值 单位是字节
	 * @param memoryLimit
	 */
	public void setMemoryLimit(long memoryLimit) {
		mMemoryLimit = memoryLimit;
	}

	/**
	 * 清楚消息缓存队列
	 */
	public void stopLogRecording() {
		isInited = false;
		if (mHandler != null) {
			mHandler.removeMessages(WRITE_FILE);
			mHandler.getLooper().quit();
			// A join from the handler thread itself would wait forever, so it is skipped there;
			// elsewhere it makes sure the handler no longer touches mFileWriter before it is
			// closed below.
			if (Thread.currentThread() != mHandlerThread) {
				try {
					mHandlerThread.join();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			// The queued messages are dropped with the looper, so none of them is counted any more.
			synchronized (this) {
				mMessageQueueSize = 0;
			}
		}
		if (mFileWriter != null) {
			// close writes the buffered bytes to the file first, and the null lets a later
			// WRITE_FILE create a new writer.
			mFileWriter.close();
			mFileWriter = null;
		}
	}
	
	public void flushBuffer(){
		if (mHandler!=null && mHandler.getLooper().getThread().isAlive()) {
			Message msg=mHandler.obtainMessage();
			msg.what=FLUSH_BUFFER;
			// At the front of the queue, the flush covers only lines the handler has already
			// taken, not those still waiting.
			mHandler.sendMessageAtFrontOfQueue(msg);
		}
	}
	
	public String getCurrentFileName(){
		return mFileWriter!=null?mFileWriter.getCurrentFileName():null;
	}
	
	public void renameLogFile(){
		if (mHandler!=null && mHandler.getLooper().getThread().isAlive()){
			Message msg=Message.obtain();
			msg.what=RENAME_FILE;
			// Also at the front, so the rename runs before pending writes, which then reach the
			// reopened file.
			mHandler.sendMessageAtFrontOfQueue(msg);
		}
	}
	
	  /**
	   * Handler.dump describes the looper and its queued messages to the printer line by line,
	   * each ended with CRLF here; mHandler is used without a null check, so init must have run.
	   */
	  public String getMemoryLog(){
	    	StringBuilder stringBuilder=new StringBuilder();
	    	MemoryPrinter printer=new MemoryPrinter(stringBuilder);
	    	mHandler.dump(printer, "");
	    	if(TLogInitializer.isDebugable()){
	    		Log.i(TAG, "The message queue log is : "+stringBuilder);
	    	}
	    	return stringBuilder.toString();
	    }
	  
	/**自定义的Printer类，用来收集Message中的数据**/
	class MemoryPrinter implements Printer {
		StringBuilder mStringBuilder;
		
		MemoryPrinter(StringBuilder builder){
			mStringBuilder=builder;
		}
		
		@Override
		public void println(String x) {
			if(mStringBuilder!=null){
				mStringBuilder.append(x);
				mStringBuilder.append("\r\n");
			}
		}
		
	}
	
}
