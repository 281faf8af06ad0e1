package com.taobao.tao.log.cache;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.taobao.tao.log.LogConstants;
import com.taobao.tao.log.LogLengthCalculator;
import com.taobao.tao.log.LogMonitor;
import com.taobao.tao.log.TLogFileSaveStrategy;
import com.taobao.tao.log.TLogInitializer;
import com.taobao.tao.log.report.LogReportManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * This class do all the file application and write work and also do tell the report manager something
 */
public class LogFileManager {

    /**
     * File channel to write log to the file
     */

    private FileChannel fileChannel;
    /**
     * The output stream that writes message to the disk
     */
    private FileOutputStream outputStream;
    /**
     * The full path string of current file to write
     */
    private String fileName;
    /**
     * Each log file length limit which decides the stopping moment of current file writing
     */
    private static long fileSizeLimit;
    /**
     * The buffer that caches the write content and then writes to the file
     */
    private ByteBuffer buffer;
    /**
     * Current write file used to get the file distribution and change the file name
     */
    private File currentFile;

    /**
     * The constructor of the FileManager, to avoid the outside use of construct method
     * @param fileName The full path name of current file
     */
    protected LogFileManager(String fileName){
        // Nothing is opened here; open must succeed before write or flushBuffer is used.
        this.fileName = fileName;
    }

    /**
     * Create and open the file to be writing, and do the file strategy info save
     * @return Is open the file OutputStream and FileChannel over
     */
    protected boolean open(){
        // Without a path nothing can be opened; LogCache stops its thread on false.
        if (TextUtils.isEmpty(fileName)){
            return false;
        }

        try {
            //Get the log file limit length
            fileSizeLimit = LogLengthCalculator.getLogFileLength(TLogInitializer.getContext());
            // A zero or negative limit is treated as a failed open.
            if(fileSizeLimit <= 0){
                return false;
            }

            //init the buffer with length 50k
            buffer = ByteBuffer.allocate(51200);
            //create a new file
            currentFile = new File(fileName);

            //If exist, check its header
            if(currentFile.exists()){
                // An existing file is kept only if its first four bytes equal MAGIC_NUMBER and its
                // fifth byte is 0x04; otherwise it is deleted and recreated with a fresh header.
                FileInputStream fileInput = new FileInputStream(currentFile);
                BufferedInputStream inputStream = new BufferedInputStream(fileInput);
                byte[] magic = new byte[5];
                inputStream.read(magic);
                boolean shouldCreate = false;
                for(int i = 0;i < 5;i++){
                    if(i < 4){
                        if (LogConstants.MAGIC_NUMBER[i] != magic[i]) {
                            shouldCreate = true;
                            inputStream.close();
                            fileInput.close();
                            break;
                        }
                    } else {
                        if(magic[i] != 0x04){
                            shouldCreate = true;
                        }
                        inputStream.close();
                        fileInput.close();
                        break;
                    }
                }

                if(shouldCreate){
                    currentFile.delete();
                    createFile(currentFile);
                    outputStream = new FileOutputStream(currentFile,true);
                    fileChannel = outputStream.getChannel();
                    writeHeader(fileChannel);
                } else {
                    // The header is valid, so new blocks are appended without writing a second
                    // header.
                    outputStream = new FileOutputStream(currentFile,true);
                    fileChannel = outputStream.getChannel();
                }
            } else {
                //If not exist, create the file
                createFile(currentFile);
                //check the file number except for the current write one
                String prefixName = currentFile.getName();
                if(!TextUtils.isEmpty(prefixName)){
                    // Runs only for a new file, passing its prefix so
                    // LogLengthCalculator.checkFile can check the files that share it.
                    LogLengthCalculator.checkFile(LogLengthCalculator.getPrefixName(prefixName));
                }

                //create the outputStream and fileChannel
                outputStream = new FileOutputStream(currentFile,true);
                fileChannel = outputStream.getChannel();
                writeHeader(fileChannel);
            }

            //if MOREFILE strategy, save the current file name
            if (TLogInitializer.getStrategy() == TLogFileSaveStrategy.MOREFILE) {
                // The absolute path is stored under the same per-process key that LogCache reads,
                // so a restart resumes in this file.
                SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(TLogInitializer.getContext());
                //Get the prefenrece edit
                SharedPreferences.Editor editor = pre.edit();
                if (currentFile != null) {
                    //Put the currentFile name
                    editor.putString("tlog_current_file_name"+LogLengthCalculator.getProcessName(TLogInitializer.getContext()),currentFile.getAbsolutePath());
                    editor.apply();
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            // Any IO failure while checking or opening the file counts as a failed open.
            return false;
        }
        return true;
    }

    /**
     * Create the file and its parent directories
     * @param file The file to create
     * @return Whether the file was created
     */
    private boolean createFile(File file){
        // True only if the parent directory exists or was made and createNewFile returned true.
        boolean created = true;
        if(file != null){
            File parentFile = file.getParentFile();
            if(!parentFile.exists()){
                //Should create the parentFile
                created &= parentFile.mkdirs();
            }

            if(created){
                //If the file not exist, create a new File
                try {
                    created &= file.createNewFile();
                    LogMonitor.fileCreatSuccessMonitor("tlog_monitor_module", "file_create_successed", "");
                } catch (IOException e) {
                    LogMonitor.fileCreateFailedMonitor("tlog_monitor_module", "file_create_failed", file.getAbsolutePath(), e.getMessage());
                    e.printStackTrace();
                    created = false;
                }
            } else {
                LogMonitor.fileCreateFailedMonitor("tlog_monitor_module", "file_create_failed", file.getAbsolutePath(), "Directory create failed");
            }
        } else {
            created = false;
        }
        return created;
    }

    /**
     * Write the message to the bytebuffer
     * @param content The message to write into buffer
     */
    public void write(String content){
        // Empty content adds nothing to the buffer.
        if(TextUtils.isEmpty(content)){
            return;
        }
        // Sizes are in bytes of the default charset, not characters.
        byte[] temp = content.getBytes();
        if(TLogInitializer.getTLogControler() != null) {
            // Entries collect in the 51200-byte buffer. When the next entry does not fit, the
            // buffered bytes are encrypted and written as one length-prefixed block. With 51000
            // bytes buffered, a 300-byte entry gives 51300, so the 51000 bytes are written and the
            // entry starts a new buffer.
            if (buffer.position() + temp.length <= 51200) {
                //if does not reach 50K, just put into the buffer
                buffer.put(content.getBytes());
            } else {
                //get all the content of buffer that less than 50k
                byte[] log = new byte[buffer.position()];
                System.arraycopy(buffer.array(), 0, log, 0, buffer.position());

                byte[] ecrypted = TLogInitializer.getTLogControler().ecrypted(log);
                // If encryption returns null the buffered entries are not written, and the rewind
                // below still discards them.
                if(ecrypted != null) {
                    byte[] length = LogLengthCalculator.intToByteArray(ecrypted.length);
                    writeBytes(joinBlock(length, ecrypted));
                } else {
                    if(TLogInitializer.isDebugable()){
                        Log.e("TLog.LogFileManager","日志加密失败");
                    }
                }
                ((Buffer) buffer).rewind();

                // After the rewind the position is 0, so this only checks whether the entry alone
                // fits in 51200 bytes.
                if (buffer.position() + temp.length <= 51200) {
                    try{
                        buffer.put(temp);
                    } catch (BufferOverflowException e ) {
                        //ignore
                    }
                } else {
                    // An entry larger than the buffer is encrypted and written as its own block.
                    byte[] finalContent = TLogInitializer.getTLogControler().ecrypted(temp);
                    if(finalContent != null) {
                        byte[] length = LogLengthCalculator.intToByteArray(finalContent.length);
                        writeBytes(joinBlock(length, finalContent));
                    } else {
                        if(TLogInitializer.isDebugable()){
                            Log.e("TLog.LogFileManager","日志加密失败");
                        }
                    }
                    Log.e("TLog.LogFileManager", "the log is too large and can not write to file");
                }
            }
        } else {
            // Without a controller nothing can be encrypted, so the entry is dropped.
            Log.e("TLog.LogFileManager", "The TLogControler can not be null!");
        }
    }

    /**
     * Write the byte content to the file
     * @param b The byte content waited to write to the file
     */
    private void writeBytes(byte[] b){
        if(b == null){
            return ;
        }

        try {
            //If the deadline has passed, switch to a new file
            if(TLogInitializer.getStrategy() == TLogFileSaveStrategy.ONEFILE){
                long currentTime = System.currentTimeMillis();
                if(TLogInitializer.getDeadlineTime() < currentTime){
                    //If the current time is larger than the deadline time
                    fileChannel.close();
                    outputStream.close();

                    String prefixName = currentFile.getName();
                    prefixName = LogLengthCalculator.getPrefixName(prefixName);

                    String fileName = LogLengthCalculator.getAbsoluteFileName(TLogInitializer.getContext(),prefixName);
                    if (TextUtils.isEmpty(fileName)){
                        return;
                    }
                    currentFile = new File(fileName);
                    if(!currentFile.exists()){
                        createFile(currentFile);
                    }

                    LogLengthCalculator.checkFile(prefixName);

                    //create the newFile
                    outputStream = new FileOutputStream(currentFile,true);
                    fileChannel = outputStream.getChannel();
                    writeHeader(fileChannel);

                    TLogInitializer.setDeadlineTime(LogLengthCalculator.getTimesnight());
                }
            }

            //if the file 's length is larger than single length
            if(currentFile != null && currentFile.length() >= fileSizeLimit){
                //close the file channel and the stream
                fileChannel.close();
                outputStream.close();

                //If need to delete the writed file
                if(TLogInitializer.getStrategy() == TLogFileSaveStrategy.ONEFILE){
                    //delete the file and create a new one
                    currentFile.delete();
                }

                String prefixName = currentFile.getName();
                prefixName = LogLengthCalculator.getPrefixName(prefixName);

                String fileName = LogLengthCalculator.getAbsoluteFileName(TLogInitializer.getContext(),prefixName);
                if(TLogInitializer.isDebugable()){
                    Log.i("TLog.LogFileManager","Create new File and the new file name is : " + fileName);
                }

                if (TextUtils.isEmpty(fileName)){
                    return;
                }

                currentFile = new File(fileName);
                //create a new File to write
                createFile(currentFile);
                LogLengthCalculator.checkFile(prefixName);

                //create the new outputStream and fileChannel
                outputStream = new FileOutputStream(currentFile,true);
                fileChannel = outputStream.getChannel();
                writeHeader(fileChannel);

                if (TLogInitializer.getStrategy() == TLogFileSaveStrategy.MOREFILE) {
                    SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(TLogInitializer.getContext());
                    //Get the preference edit
                    SharedPreferences.Editor editor = pre.edit();
                    if (currentFile != null) {
                        //Put the current file name
                        editor.putString("tlog_current_file_name"+LogLengthCalculator.getProcessName(TLogInitializer.getContext()),currentFile.getAbsolutePath());
                        editor.apply();
                    }
                }

                int dataLength = b.length;
                // The position before the write is kept so a short write can be cut back, leaving
                // only whole length-prefixed blocks in the file.
                long writedLength = fileChannel.position();
                int finalWrite = fileChannel.write(ByteBuffer.wrap(b));
                if(dataLength != finalWrite) {
                    //Truncate to the originalPosition size
                    fileChannel.truncate(writedLength);
                    LogMonitor.writeFailedMonitor("tlog_monitor_module","write_failed","1","dataLength = " + dataLength + "  writeLength = " + finalWrite);
                } else {
                    LogMonitor.writeSuccessMonitor("tlog_monitor_module","write_sucessed","");
                }
            } else {
                // Recreates the file when the file is gone and the channel is closed, so the block
                // goes to a new file with a header.
                if(!currentFile.exists() && !fileChannel.isOpen()){
                    String prefixName = currentFile.getName();
                    prefixName = LogLengthCalculator.getPrefixName(prefixName);

                    String fileName = LogLengthCalculator.getAbsoluteFileName(TLogInitializer.getContext(),prefixName);

                    if (TextUtils.isEmpty(fileName)){
                        return;
                    }
                    currentFile = new File(fileName);
                    createFile(currentFile);
                    LogLengthCalculator.checkFile(prefixName);

                    outputStream = new FileOutputStream(currentFile,true);
                    fileChannel = outputStream.getChannel();
                    writeHeader(fileChannel);
                }
                int dataLength = b.length;
                long writedLength = fileChannel.position();
                int finalWrite = fileChannel.write(ByteBuffer.wrap(b));
                if(dataLength != finalWrite){
                    //Truncate to the originalPosition size
                    fileChannel.truncate(writedLength);
                    LogMonitor.writeFailedMonitor("tlog_monitor_module","write_failed","1","dataLength = " + dataLength + "  writeLength = " + finalWrite);
                } else {
                    LogMonitor.writeSuccessMonitor("tlog_monitor_module","write_sucessed","");
                }
            }
        } catch (IOException e) {
            LogMonitor.writeFailedMonitor("tlog_monitor_module", "write_failed","2", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Try to close the InputStream and OutputStream if the garbage does't close it.
     */
    @Override
    protected void finalize() {
        // Closes the channel and stream if they are still open when the object is collected.
        try {
            if(fileChannel != null) {
                fileChannel.close();
            }
            if(outputStream != null) {
                outputStream.close();
            }
            super.finalize();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Write the content in the buffer to the file
     * @return Write over with no error
     */
    public boolean flushBuffer(){
        try {
            // Returns true only when buffered bytes were encrypted, written and forced to disk; an
            // empty buffer, a missing channel or controller, or a failed encryption returns false.
            if(fileChannel != null && TLogInitializer.getTLogControler() != null) { //write directly
                if(TLogInitializer.isDebugable()){
                    Log.i("TLog.LogFileManager","flushBuffer and the length of bytebuffer is : " + buffer.position());
                }
                if(buffer.position() > 0) {
                    byte[] logs = new byte[buffer.position()];
                    System.arraycopy(buffer.array(), 0, logs, 0, buffer.position());

                    byte[] ecrypted = TLogInitializer.getTLogControler().ecrypted(logs);
                    if(ecrypted != null) {
                        byte[] length = LogLengthCalculator.intToByteArray(ecrypted.length);
                        fileChannel.write(ByteBuffer.wrap(length));

                        fileChannel.write(ByteBuffer.wrap(ecrypted));
                        // Forces both the content and the file metadata to the storage device.
                        fileChannel.force(true);
                    } else {
                        if(TLogInitializer.isDebugable()){
                            Log.i("TLog.LogFileManager","日志加密失败");
                        }
                        // On encryption failure the buffer is not rewound, so its bytes remain for
                        // the next flush.
                        return false;
                    }
                    ((Buffer) buffer).rewind();
                    return true;
                }
            }
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Close the output stream and the file channel
     */
    public void close() {
        try {
            if(fileChannel != null) {
                // Buffered entries are written before the channel closes, or they would be lost.
                flushBuffer();
                fileChannel.close();
            }
            if(outputStream != null) {
                outputStream.close();
            }
        } catch (IOException e) {
            Log.i("TLog.LogFileManager","Close the outputStream failed!");
        }
    }

    /**
     * Get the name of current file which is writting now
     * @return The current writing file name
     */
    public String getCurrentFileName() {
        if(currentFile != null){
            return currentFile.getName();
        }
        return null;
    }

    /**
     * Rename the current file with a timestamp suffix and reopen a new file at the original path
     */
    public void renameFile(){
        // The path must contain ".tlog"; "/d/a.tlog" becomes "/d/a_<millis>.tlog".
        String fileName = currentFile.getAbsolutePath();
        String newFileName = fileName.substring(0,fileName.lastIndexOf(".tlog")) + "_" + System.currentTimeMillis() + ".tlog";

        File newFile = new File(newFileName);
        boolean renamed = currentFile.renameTo(newFile);

        try {
            //Close before create the file
            close();
            //If current file not exists, create it
            if(!currentFile.exists()){
                createFile(currentFile);
                //check the file number except for the current write one
                String prefixName = currentFile.getName();
                LogLengthCalculator.checkFile(LogLengthCalculator.getPrefixName(prefixName));

                //create the new OutputStream and FileChannel
                outputStream = new FileOutputStream(currentFile,true);
                fileChannel = outputStream.getChannel();

                // Discards any bytes the close did not flush, so they do not go into the new file.
                if(buffer.position() != 0){
                    ((Buffer) buffer).rewind();
                }

                writeHeader(fileChannel);

                //Notify the rename result
                LogReportManager.getInstances(TLogInitializer.getContext()).renameFileNotification(renamed, newFileName);
            } else {
                //The rename failed: reopen the current file and notify
                outputStream = new FileOutputStream(currentFile,true);
                fileChannel = outputStream.getChannel();
                LogReportManager.getInstances(TLogInitializer.getContext()).renameFileNotification(renamed, currentFile.getAbsolutePath());
            }
        } catch (IOException e) {
            e.printStackTrace();
            LogReportManager.getInstances(TLogInitializer.getContext()).renameFileNotification(false, currentFile.getAbsolutePath());
        }
    }

    private byte[] joinBlock(byte[] length, byte[] data){
        byte[] block = new byte[length.length + data.length];
        System.arraycopy(length, 0, block, 0, length.length);
        System.arraycopy(data, 0, block, length.length, data.length);
        return block;
    }

    private void writeHeader(FileChannel channel){
        // Header write failures are only printed; the file is used without a header.
        byte[] header = LogLengthCalculator.createFileHeader();
        try {
            channel.write(ByteBuffer.wrap(header));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
