package com.taobao.tao.log.cache;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Printer;

import com.taobao.tao.log.LogConstants;
import com.taobao.tao.log.LogEntry;
import com.taobao.tao.log.LogLengthCalculator;
import com.taobao.tao.log.TLogFileSaveStrategy;
import com.taobao.tao.log.TLogInitializer;
import com.taobao.tao.log.report.LogReportManager;
import com.taobao.tao.log.report.RealTimeSender;
import com.taobao.tao.log.profession.ProfessionLogQueue;

import java.util.Formatter;
import java.util.Locale;

/**
 * <p>The class manages how to communicate with the FileManager.
 */
public class LogCache {

    /**
     * The LogCache object itself
     */
    private static LogCache instance = new LogCache();
    /**
     * The Handler thread for writing log to the file
     */
    private HandlerThread logThread;
    /**
     * The Handler middleWare to sendLog and receive messages
     */
    private Handler handler;
    /**
     *  The fileManager that writes the logs to the file
     */
    private LogFileManager fileManager;
    /**
     * In order to identify whether the cache has init
     */
    private volatile boolean initialized = false;
    /**
     * The messageQueue memory length
     */
    private long queueSize = 0;
    /**
     * The messageQueue memory max length
     */
    private long memoryLimit = 500*1024;
    /**
     * The cache of single normal type LogEntry
     */
    private StringBuilder textBuilder = new StringBuilder(512);
    /**
     * The cache of single format type LogEntry
     */
    private StringBuilder formatBuilder = new StringBuilder(512);
    /**
     * The format method of single entry
     */
    private Formatter formatter = new Formatter(formatBuilder,Locale.getDefault());
    /**
     * The thread priority now is 19
     */
    private int threadPriority = 19;

    /**
     * The constructor of the LogCache, to avoid the outside new the object.
     */
    private LogCache(){
        //do nothing
    }

    /**
     * Get the singleton LogCacheObject
     * @return The single instance of the LogCache
     */
    public static LogCache getInstance(){
        // The instance is created when the class loads, so every caller shares one queue, one log
        // thread and one file manager.
        return instance;
    }

    /**
     * Format the LogEntry as a String content
     * @param entry The original log content
     * @return The format log content
     */
    private String formatLog(LogEntry entry){
        // A null result tells the handler to skip the entry, so nothing is written or sent.
        if(entry == null){
            return null;
        }

        String content = null;
        // Any exception while building the line, such as a format string that does not match its
        // arguments, yields null and the entry is dropped.
        try{
            //format the logs
            textBuilder.setLength(0);
            // A null level leaves the first field empty, but the delimiter is still appended so
            // every field keeps its position.
            if(entry.logLevel != null) {
                textBuilder.append(entry.logLevel.getName());
            }
            textBuilder.append(LogConstants.DELIMITER);
            textBuilder.append(entry.timestamp);
            textBuilder.append(LogConstants.DELIMITER);
            textBuilder.append(entry.type);
            textBuilder.append(LogConstants.DELIMITER);
            textBuilder.append(entry.clientID);
            textBuilder.append(",");
            textBuilder.append(entry.serverID);
            textBuilder.append(LogConstants.DELIMITER);
            textBuilder.append(entry.tag);
            textBuilder.append(LogConstants.DELIMITER);

            //If has no format information
            if(TextUtils.isEmpty(entry.format)) {
                //ignore the logs with null content
                if (entry.content != null) {
                    // Content pieces are joined by one space, with none after the last; {"a","b"}
                    // gives "a b".
                    for (int i = 0; i < entry.content.length; i++) {
                        //traverse the content message, append the content
                        textBuilder.append(entry.content[i]);
                        //If not the last element, append " " at the end
                        if (i != entry.content.length - 1) {
                            textBuilder.append(" ");
                        }
                    }
                }
            }else {
                //The format content
                formatBuilder.setLength(0);
                // The formatter writes into formatBuilder, which was just cleared, so toString
                // returns only this entry's formatted text.
                textBuilder.append(formatter.format(entry.format, entry.content).toString());
            }
            //modify the line separator
            textBuilder.append(LogConstants.SEPARATOR);
            // A copy is returned because both builders are fields reused for the next entry;
            // formatLog is called only on the log thread.
            content = textBuilder.substring(0);
        } catch (Exception e) {
            //ignore the exception
        }
        return content;
    }

    /**
     * Start the handler thread that writes the logs, if not started yet
     */
    public synchronized void init(){
        // Repeated calls do nothing once initialized; the method is synchronized so concurrent
        // first puts start only one thread.
        if(!initialized){
            //start the thread to write message
            logThread = new HandlerThread("LogCache",threadPriority);
            //start the handler thread to write content to the file
            logThread.start();
            // Every message runs in order on this one thread, so file writes, flushes and renames
            // never overlap.
            handler = new Handler(logThread.getLooper()){
                @Override
                public void handleMessage(android.os.Message msg) {
                    switch (msg.what) {
                        // Writes to a file; the file manager is created on the first entry that
                        // formats to a non-null line.
                        case 1:
                            LogEntry entry = (LogEntry) msg.obj;

                            //Each deal with a message, minus the memory length
                            addQueueSize(-entry.length);

                            if (TLogInitializer.isDebugable()) {
                                Log.v("TLog.LogCache", "The deal message length is : " + entry.length + "  and the messageQueue size is : " + queueSize);
                            }

                            //format the log, format it into a string
                            String content = formatLog(entry);
                            if (content != null) {
                                if (fileManager != null) {
                                    //If the fileManager is not null, write directly
                                    fileManager.write(content);
                                } else {
                                    // Under MOREFILE the path saved by LogFileManager.open is
                                    // reused so writing resumes in the same file; the key includes
                                    // the process name so processes keep separate files.
                                    String preFileName = null;
                                    //If is the MOREFILE strategy, get the saved preference file name
                                    if (TLogInitializer.getStrategy() == TLogFileSaveStrategy.MOREFILE) {
                                        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(TLogInitializer.getContext());
                                        preFileName = pre.getString("tlog_current_file_name" + LogLengthCalculator.getProcessName(TLogInitializer.getContext()), null);
                                        if(TLogInitializer.isDebugable()){
                                            Log.i("TLog.LogCache", "The preFileName is : " + preFileName);
                                        }
                                    }

                                    //If has no file writed before
                                    //create a file according to the current file strategy and the time
                                    if (TextUtils.isEmpty(preFileName)) {
                                        fileManager = new LogFileManager(LogLengthCalculator.getAbsoluteFileName(TLogInitializer.getContext(), null));
                                    } else {
                                        // has write before, use the preFileName
                                        fileManager = new LogFileManager(preFileName);
                                    }

                                    // If the file cannot be opened the thread stops; later put,
                                    // flush and rename calls see a dead thread and send nothing.
                                    if (!fileManager.open()) {
                                        //If open the fileManager failed
                                        //Quit the handlerThread
                                        handler.getLooper().quit();
                                    } else {
                                        //write the log to the file
                                        fileManager.write(content);
                                    }
                                }
                            }
                            break;
                        case 2:
                            //If flush the file buffer
                            if (fileManager != null) {
                                fileManager.flushBuffer();
                                // Reports success whenever a file manager exists; the result of
                                // its flushBuffer is not checked.
                                LogReportManager.getInstances(TLogInitializer.getContext()).flushFinish(true);
                            } else {
                                LogReportManager.getInstances(TLogInitializer.getContext()).flushFinish(false);
                            }
                            break;
                        case 3:
                            if (fileManager != null) {
                                fileManager.renameFile();
                            }
                            break;
                        case 4:
                            //If the real time channel is open, send the log from handler RealtimeSend
                            LogEntry realTimeEntry = (LogEntry) msg.obj;
                            if(realTimeEntry != null){
                                //Each deal with a message, minus the memory length
                                addQueueSize(-realTimeEntry.length);
                                //format the log
                                String record = formatLog(realTimeEntry);
                                if(record != null){
                                    //send the content to the real time channel
                                    RealTimeSender.getInstance().sendLog(record);
                                }
                            }
                            break;
                        case 5:
                            try{
                                //Set the handler priority
                                int level = msg.arg1;
                                // Applies to the running thread; the stored threadPriority only
                                // affects a thread started by a later init.
                                android.os.Process.setThreadPriority(logThread.getThreadId(), level);
                            }catch (IllegalArgumentException e){
                                e.printStackTrace();
                            }
                            break;
                        case 9:
                            //This means that it is a professional information, add it to professionalQueue
                            LogEntry professionLog = (LogEntry) msg.obj;
                            // Profession entries go to ProfessionLogQueue unformatted.
                            ProfessionLogQueue.getInstance().put(professionLog);
                            //Each deal with a message, minus the memory length
                            addQueueSize(-professionLog.length);
                            break;
                    }
                }
            };
            // Set last, after handler is assigned, so a put that sees true never finds handler
            // null.
            initialized = true;
        }
    }

    /**
     * Send the needed write log to the handler, and handler dealWith it.
     * @param entry The log writed to the file or sended to the real time channel
     * @param type "normal" for a normal log, any other value for a profession log
     */
    public void put(LogEntry entry,String type){
        if(!initialized){
            // Initialization is lazy; the first put starts the log thread.
            init();
        }

        if(initialized && entry != null){
            //Each put a new message to a live thread, add the memory length
            if (handler.getLooper().getThread().isAlive()) {
                addQueueSize(entry.length);
            }
            //If not a profession message
            if(type.equals("normal")) {
                android.os.Message message = handler.obtainMessage();
                message.obj = entry;

                if(TLogInitializer.isDebugable()){
                    Log.v("TLog.LogCache","the message length is : "+ entry.length + "   and the messageQueue size is : " + queueSize);
                }

                //if the real time channel is over, put the message into the MessageQueue
                if (RealTimeSender.getInstance().isRealTimeChannalOver()) {
                    // After the looper quits, the message is obtained but never sent, so the entry
                    // is dropped.
                    if (handler.getLooper().getThread().isAlive()) {
                        message.what = 1;
                        handler.sendMessage(message);
                    }
                }
                else {
                    //send the log to the real time channel
                    if (handler.getLooper().getThread().isAlive()) {
                        message.what = 4;
                        handler.sendMessage(message);
                    }
                }
            } else {
                //If it is a professional message, put to the messageQueue
                android.os.Message message = handler.obtainMessage();
                message.obj = entry;
                if (handler.getLooper().getThread().isAlive()) {
                    message.what = 9;
                    handler.sendMessage(message);
                }
            }
        }
    }

    /**
     * Set the priority for HandlerThread
     * @param level The thread priority
     */
    public void setThreadPriority(int level){
        // Kept so a thread started by a later init uses this priority.
        threadPriority = level;
        //If the handler thread is working, set the current handler thread priority
        if(handler != null && handler.getLooper().getThread().isAlive()) {
            android.os.Message message = handler.obtainMessage();
            message.what = 5;
            message.arg1 = level;
            handler.sendMessage(message);
        }
    }

    /**
     * Is the messageQueue over its memory limit now
     * @return Whether the queued messages exceed the memory limit
     */
    public boolean isMemoryLimit(){
        // Strictly greater; with the default 500*1024 = 512000, exactly 512000 queued bytes is not
        // over the limit.
        return queueSize > memoryLimit;
    }

    /**
     * Set the max memory used by messageQueue
     * @param limit The max memory length
     */
    public void setMemoryLimit(long limit){
        memoryLimit = limit;
    }

    /**
     * Change the messageQueue memory length
     * @param length The length to add, negative to subtract
     */
    private synchronized void addQueueSize(long length){
        queueSize += length;
    }

    /**
     * Stop recording the logs
     */
    public void stopLogRecording(){
        // Cleared first so the next put calls init again and starts a new thread.
        initialized = false;
        if(handler != null){
            // Pending file writes are discarded, not flushed, before the looper quits.
            handler.removeMessages(1);
            handler.getLooper().quit();
            // Wait for the message being handled to finish before the file is closed.
            if (logThread != null && Thread.currentThread() != logThread) {
                try {
                    logThread.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            // The queued messages are dropped with the looper, so none of them is counted any more.
            synchronized (this) {
                queueSize = 0;
            }
        }

        if (fileManager != null) {
            //Close the InputStream and OutputStream
            fileManager.close();
            fileManager = null;
        }
    }

    /**
     * Flush the buffer and the file, if need to ensure all of the buffer logs write
     */
    public void flushBuffer(){
        if(handler != null && handler.getLooper().getThread().isAlive()){
            android.os.Message msg = handler.obtainMessage();
            msg.what = 2;
            // Put at the front so the flush runs before queued writes; entries still waiting in
            // the queue are not part of this flush.
            handler.sendMessageAtFrontOfQueue(msg);
        }
    }

    /**
     * Get the file name that current used to write content
     * @return The current write file name
     */
    public String getCurrentFileName(){
        if(fileManager != null){
            return fileManager.getCurrentFileName();
        }
        return null;
    }

    /**
     * Rename the file that is writting now.
     */
    public void renameLogFile(){
        if(handler != null && handler.getLooper().getThread().isAlive()){
            Message message = Message.obtain();
            message.what = 3;
            // Also put at the front, so the rename happens before any queued entries are written.
            handler.sendMessageAtFrontOfQueue(message);
        }
    }

    /**
     * Get the messageQueue logs
     * @return The messageQueue logs
     */
    public String getMemoryLog(){
        // Needs init to have run, since handler is used without a null check.
        StringBuilder dumpStr = new StringBuilder();
        MessageDumper dumper = new MessageDumper(dumpStr);
        //dump the message to the builder
        handler.dump(dumper,"");

        if(TLogInitializer.isDebugable()) {
            Log.i("TLog.LogCache", "The message queue log is : " + dumpStr);
        }
        return dumpStr.toString();
    }

    /**
     * Dump the messageQueue loop cache
     */
    class MessageDumper implements Printer{

        /**
         * The string builder that needed to show the message
         */
        StringBuilder builder;

        /**
         * The messageDumper constructor
         * @param str The string builder
         */
        MessageDumper(StringBuilder str){
            builder = str;
        }

        /**
         * Format the String x to append in the builder
         * @param x The dumped string
         */
        @Override
        public void println(String x) {
            if(builder != null){
                builder.append(x);
                // Each dumped line ends with CRLF.
                builder.append("\r\n");
            }
        }
    }
}
