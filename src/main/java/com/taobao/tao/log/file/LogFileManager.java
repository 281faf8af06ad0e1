/*
 * Appends formatted log lines to a file in encrypted blocks: lines collect in a 50 KB ByteBuffer,
 * and when the next line would not fit, the buffered bytes go through the TLog controller's
 * ecrypted method and are written as a 4-byte big-endian length followed by the ciphertext. Each
 * header written here holds TLogConstant.MAGIC_NUMBER, a version byte 4, the optional appkey with
 * its length byte, and the bytes 1 and 2. Before each block is written the file may be rotated, on
 * a passed deadline under ONEFILE or on reaching the size limit.
 */
package com.taobao.tao.log.file;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.taobao.tao.log.ITLogMonitor;
import com.taobao.tao.log.TLogConstant;
import com.taobao.tao.log.TLogFileSaveStrategy;
import com.taobao.tao.log.TLogInitializer;
import com.taobao.tao.log.TLogUtils;
import com.taobao.tao.log.collect.LogFileUploadManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * 日志文件写类. <br>
 * 该类使用filechannel进行读写，日志先缓存到byteBuffer中，缓存满了之后加密写入文件<br>
 * 
 */
public class LogFileManager {

	private static final String TAG = "TLog.LogFileManager";
	private FileOutputStream mFileOutputStream;
	private FileChannel mFileChannel;
	/**
	 * Pending plain-text bytes; position is the count held, and rewind empties it after each
	 * block.
	 */
	private ByteBuffer mByteBuffer;
	private String mFileName;
	private File mFile;
	/** 单位是字节 **/
	private static long FILE_SIZE;
	/**
	 * 50 * 1024 = 51200 bytes, the most plain text one block can hold; a single longer line is
	 * never stored.
	 */
	private static final int BUFFER_SIZE = 50 * 1024;// 50K buffer的大小
	private ITLogMonitor mMonitor;

	protected LogFileManager(String fileName) {
		mFileName = fileName;
	}

	/**
	 * 初始化文件交换流，缓存byteBuffer<br>
	 * 如果初始化失败，直接退出handler线程即可<br>
	 * 
	 * @return
	 */
	protected boolean init() {
		// FILE_SIZE is static, so each init sets the limit for every instance. Returns false for
		// an empty name, a non-positive limit or an IOException, and LogCache then ends its
		// thread.
		if (TextUtils.isEmpty(mFileName))
			return false;
		try {
			FILE_SIZE = TLogUtils.getLogFileLength(TLogInitializer
					.getContext());
			if (FILE_SIZE <= 0) {
				return false;
			}
			mByteBuffer = ByteBuffer.allocate(BUFFER_SIZE);
			mMonitor=TLogInitializer.getTLogMonitor();
			mFile = new File(mFileName);
			if (mFile.exists()) {
				// 检查文件头的魔数和版本是否被篡改
				boolean isTampered=false;
				FileInputStream  tFileInputStream=new FileInputStream(mFile);
				BufferedInputStream tbs = new BufferedInputStream( tFileInputStream);
				// Only the first five bytes are checked: four against MAGIC_NUMBER and the fifth
				// against the version byte 4 that setFileHeader writes.
				byte[]  tempByte = new byte[5];
				try {
				tbs.read(tempByte);
				for(int i=0;i<5;i++){
					if(i<4){
						if(TLogConstant.MAGIC_NUMBER[i]!=tempByte[i]){
							isTampered=true;
							break;
						}
					}else{
						if(tempByte[i]!=4){
						   isTampered=true;
						}
					}
				}
				} finally {
					tbs.close();
					tFileInputStream.close();
				}
				// A mismatched header gets the file deleted and restarted with a new header; a
				// matching one is opened for append with no second header.
				if(isTampered){
					// 表示魔数被篡改，那么先删除该文件，再创建新的文件
					 mFile.delete();
					 createFile(mFile);
					 mFileOutputStream=new FileOutputStream(mFile,true);
					 mFileChannel=mFileOutputStream.getChannel();
					 setFileHeader(mFileChannel);
				}else{
					 mFileOutputStream=new FileOutputStream(mFile,true);
					 mFileChannel=mFileOutputStream.getChannel();
				}
				
			} else {// 文件不存在，则创建新的文件
				createFile(mFile);
				String prefixName = mFile.getName();
				if (!TextUtils.isEmpty(prefixName)) {
					// 检查文件，并删除多余，过期的文件
					TLogUtils.checkFile(TLogUtils.getPrefixName(prefixName));
				}
				mFileOutputStream = new FileOutputStream(mFile, true);
				mFileChannel = mFileOutputStream.getChannel();
				setFileHeader(mFileChannel);
			}
			
			//every file name in the sharePref
			if(TLogInitializer.getStrategy()==TLogFileSaveStrategy.MOREFILE){
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(TLogInitializer.getContext());  
				SharedPreferences.Editor editor = pref.edit();
				if(mFile!=null){
					editor.putString("tlog_current_file_name"+TLogUtils.getProcessName(TLogInitializer.getContext()), mFile.getAbsolutePath());
					editor.apply();
				}
			}
			
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Returns false when the parent directory cannot be made or createNewFile fails or throws; the
	 * monitor gets code 1 for the directory case and 2 for the exception.
	 */
	private boolean createFile(File file) {
		boolean isSuccessful = true;
		if (file != null) {
			File parentFile = file.getParentFile();
			if (!parentFile.exists()) {
				isSuccessful &= parentFile.mkdirs();
			}
			if (isSuccessful) {
				try {
					isSuccessful &= file.createNewFile();
					if(mMonitor!=null&&isSuccessful){
						mMonitor.writeSuccessMonitor("tlog_monitor_module", "file_create_successed", "");
					}
				} catch (IOException e) {
					if(mMonitor!=null){
						mMonitor.writeFailedMonitor("tlog_monitor_module", "file_create_failed", "2", e.getMessage());
					}
					isSuccessful=false;
					e.printStackTrace();
				}
			} else {
				isSuccessful = false;
				if(mMonitor!=null){
					mMonitor.writeFailedMonitor("tlog_monitor_module", "file_create_failed", "1", "Directory create failed");
				}
			}
		} else {
			isSuccessful = false;
		}
		return isSuccessful;
	}

	/**
	 * 写入日志，先缓存到byteBuffer中<br>
	 * 缓存满了之后，把缓存的内容加密，并以长度+密文的方式写入文件，然后清空缓存再放入本条日志<br>
	 * 
	 * @param log
	 */
	public void write(String log) {
		if (TextUtils.isEmpty(log))
			return;
		byte[] bytes = log.getBytes();
		if (TLogInitializer.getTLogControler() != null) {
			// Sizes use the default-charset bytes of the line. With 51000 bytes held, a 200-byte
			// line still fits (51200 is not above BUFFER_SIZE), while a 300-byte line first sends
			// the 51000 bytes out as one block and then starts the emptied buffer.
			if (mByteBuffer.position() + bytes.length <= BUFFER_SIZE) {
				mByteBuffer.put(log.getBytes());
			} else {// 缓存的byteBuffer满了，写入到文件
				 // Only the part up to position is copied, so stale bytes from earlier blocks are
				 // never encrypted.
				 byte[] byte2=new byte[mByteBuffer.position()];
				 System.arraycopy(mByteBuffer.array(), 0,byte2, 0, mByteBuffer.position());
				 byte[] ecrypted = TLogInitializer.getTLogControler().ecrypted(byte2);
				 if (ecrypted!=null){
					  byte[] block = new byte[4 + ecrypted.length];
					  // Length and ciphertext share one array, so a single channel write covers
					  // the whole block.
					  System.arraycopy(intToByteArray(ecrypted.length), 0, block, 0, 4);
					  System.arraycopy(ecrypted, 0, block, 4, ecrypted.length);
					  write(block);
				 }else{
					 if(TLogInitializer.isDebugable()){
						 Log.e(TAG, "日志加密失败");
					 }
				 }
				 // The rewind happens whether or not encryption succeeded, so bytes that failed to
				 // encrypt are not retried.
				 mByteBuffer.rewind();
				 // After the rewind this fails only for a line over 51200 bytes, which is logged
				 // and discarded.
				 if(mByteBuffer.position() + bytes.length <= BUFFER_SIZE){
						try {
						   mByteBuffer.put(bytes);	
						} catch (BufferOverflowException e) {
							
						}
				}else{
					Log.e(TAG, "the log is too large and can not write to file");
				}
		    }
		}else{
			Log.e(TAG, "The TLogControler can not be null!");
		}
	}

	/**
	 * Rotation checks run only here, once per encrypted block rather than per line; flushBuffer
	 * writes without them.
	 */
	private void write(byte[] log) {
		if (log == null)
			return;
		try {
			// 写之前，判断是否更新文件
			// 有两种情况，一种是新的一天了，这时，如果配置的是单文件，就关闭这个，然后更新时间，再创建一个
			// 另一种是文件大小到达限制，那么就创建新的文件，并检查删除多余的文件<br>
			if (TLogInitializer.getStrategy() == TLogFileSaveStrategy.ONEFILE) {
				long currentTime = System.currentTimeMillis();
				// Past the deadline under ONEFILE, the streams close and a file named from the
				// same prefix is opened, created if absent and given a header, and the deadline
				// moves to TLogUtils.getTimesnight().
				if (TLogInitializer.getDeadlineTime() < currentTime) {
					// 关闭输出流
					mFileChannel.close();
					mFileOutputStream.close();
					// 更新文件名称
					String prefixName = TLogUtils.getPrefixName(mFile.getName());// 根据文件名获取前缀
					String fileName = TLogUtils.getAbsoluteFileName(
							TLogInitializer.getContext(), prefixName);
					if (TextUtils.isEmpty(fileName))
						return;
					mFile = new File(fileName);
					if (!mFile.exists()) {
						createFile(mFile);
					}
					TLogUtils.checkFile(prefixName);
					mFileOutputStream = new FileOutputStream(mFile, true);
					mFileChannel = mFileOutputStream.getChannel();
					setFileHeader(mFileChannel);
					TLogInitializer
							.setDeadlineTime(TLogUtils.getTimesnight());
				}
			}
			// The size is checked before this block is added, so a file can pass FILE_SIZE by up
			// to one block; under ONEFILE the full file is deleted instead of kept.
			if (mFile != null && mFile.length() >= FILE_SIZE) {
				// 关闭当前写入文件的输出流,需要更新文件名称
				mFileChannel.close();
				mFileOutputStream.close();
				if (TLogInitializer.getStrategy() == TLogFileSaveStrategy.ONEFILE) {
					mFile.delete();
				}
				String prefixName = TLogUtils.getPrefixName(mFile.getName());// 根据文件名获取前缀
				String fileName = TLogUtils.getAbsoluteFileName(
						TLogInitializer.getContext(), prefixName);
				if (TLogInitializer.isDebugable()) {
					Log.i(TAG,
							"Create new File and the new file name is : "
									+ fileName);
				}
				if (TextUtils.isEmpty(fileName))
					return;
				mFile = new File(fileName);
				createFile(mFile);
				TLogUtils.checkFile(prefixName);
				mFileOutputStream = new FileOutputStream(mFile, true);
				mFileChannel = mFileOutputStream.getChannel();
				setFileHeader(mFileChannel);
				
				//every file name in the sharePref
				if(TLogInitializer.getStrategy()==TLogFileSaveStrategy.MOREFILE){
					SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(TLogInitializer.getContext());  
					SharedPreferences.Editor editor = pref.edit();
					if(mFile!=null){
						editor.putString("tlog_current_file_name"+TLogUtils.getProcessName(TLogInitializer.getContext()), mFile.getAbsolutePath());
						editor.apply();
					}
				}
				int size = log.length;
				// Recording the position first lets a short write be cut back with truncate, so no
				// partial block stays in the file.
				long beforeStreamLength=mFileChannel.position();
				if (size != mFileChannel.write(ByteBuffer.wrap(log))) {
					// 写的内容小于size，表示写入的不完全，那么删除之前写入成功的数据
					mFileChannel.truncate(beforeStreamLength);
					if(mMonitor!=null){
						mMonitor.writeFailedMonitor("tlog_monitor_module", "write_failed", "", "");
					}
				}else{
					if(mMonitor!=null){
						mMonitor.writeSuccessMonitor("tlog_monitor_module", "write_sucessed", "");
					}
				}
			} else {
				int size = log.length;
				long beforeStreamLength=mFileChannel.position();
				if (size != mFileChannel.write(ByteBuffer.wrap(log))) {
					// 写的内容小于size，表示写入的不完全，那么删除之前写入成功的数据
					mFileChannel.truncate(beforeStreamLength);
					if(mMonitor!=null){
						mMonitor.writeFailedMonitor("tlog_monitor_module", "write_failed", "length", "");
					}
				}else{
					if (mMonitor != null) {
						mMonitor.writeSuccessMonitor("tlog_monitor_module",
								"write_sucessed", "");
					}
				}
			}
		} catch (IOException e) {
			if(mMonitor!=null){
				mMonitor.writeFailedMonitor("tlog_monitor_module", "write_failed", "IOException", e.getMessage());
			}
			e.printStackTrace();
		}
	}
	
	/**
	 * Big-endian: 300, which is 0x0000012C, gives {0, 0, 1, 44}.
	 */
	public static byte[] intToByteArray(int value) {   
        byte[] result=new byte[4];
        result[3] = (byte) ((value >> 0) & 0xFF);   
        result[2] = (byte) ((value >> 8) & 0xFF);   
        result[1] = (byte) ((value >> 16) & 0xFF);   
        result[0] = (byte) ((value >> 24) & 0xFF);
        return result;
	}
	
	@Override
	protected void finalize() {
		// Closes the channel and then the stream when the object is collected without close.
		try {
			if (mFileChannel != null)
				mFileChannel.close();
			if (mFileOutputStream != null)
				mFileOutputStream.close();
			super.finalize();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns true only when the buffer held bytes and encryption succeeded; length and ciphertext
	 * go out in two writes, force(true) pushes content and metadata to storage, and the buffer is
	 * emptied.
	 */
	public boolean flushBuffer(){
		try {
		//	flush the byteBuffer data to the file
			if(mFileChannel!=null&&TLogInitializer.getTLogControler() != null){
				if(TLogInitializer.isDebugable()){
					Log.i(TAG, "flushBuffer and the length of bytebuffer is : "+mByteBuffer.position());
				}
				if(mByteBuffer.position()>0){
					byte[] byte2=new byte[mByteBuffer.position()];
					System.arraycopy(mByteBuffer.array(), 0,byte2, 0, mByteBuffer.position());
				    byte[] ecrypted = TLogInitializer.getTLogControler().ecrypted(byte2);
					if (ecrypted!= null){
						byte[] intToByteArray = intToByteArray(ecrypted.length);
						mFileChannel.write(ByteBuffer.wrap(intToByteArray));
						mFileChannel.write(ByteBuffer.wrap(ecrypted));
						mFileChannel.force(true);
						mByteBuffer.rewind();
						return true;
					}else{
						if(TLogInitializer.isDebugable()){
							 Log.i(TAG, "日志加密失败");
						 }
						return false;
					}
				}else{
					return false;
				}
			}else{
				return false;
			}  
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	public void close(){
		 try {
			 if (mFileChannel != null){
				  // flushBuffer runs first so buffered lines reach the file before the channel
				  // closes.
				  flushBuffer();
				  mFileChannel.close();
			 }
			 if (mFileOutputStream != null){
				 mFileOutputStream.close();
			 }
		   } catch (IOException e) {
			   Log.i(TAG, "Close the outputStream failed!");
		   }
	}
	
	public String getCurrentFileName(){
		return mFile!=null?mFile.getName():null;
	}
	
	/**
	 * Moves the current file aside as its name before .tlog plus an underscore, the current epoch
	 * milliseconds and .tlog, then keeps writing under the original path.
	 */
	public void renameFile(){
		String absolutePath = mFile.getAbsolutePath();
		int dotIndex = absolutePath.lastIndexOf(".tlog");
		String prefix = absolutePath.substring(0, dotIndex);
		long currentTimeMillis = System.currentTimeMillis();
		String postfix = ".tlog";
		String newFileName = prefix + "_" + currentTimeMillis+ postfix;
		File newFile=new File(newFileName);	
		boolean renameSuccess = mFile.renameTo(newFile);
		try {
			//close the outputStream
			close();
			// After a successful rename the original path is free, so a new file with a header is
			// created there and the uploader gets the renamed path; otherwise the same file is
			// reopened for append and its own path is reported.
			if(!mFile.exists()){
				createFile(mFile);
				TLogUtils.checkFile(TLogUtils.getPrefixName(mFile.getName()));
				mFileOutputStream=new FileOutputStream(mFile,true);
				mFileChannel=mFileOutputStream.getChannel();	
				// Drops anything left after close, whose flush empties the buffer only on success.
				if(mByteBuffer.position()!=0){
					mByteBuffer.rewind();
				}
				setFileHeader(mFileChannel);
				LogFileUploadManager.getInstances(TLogInitializer.getContext()).renameFileNotification(renameSuccess,newFileName);
			}else{
				mFileOutputStream=new FileOutputStream(mFile,true);
				mFileChannel=mFileOutputStream.getChannel();
				LogFileUploadManager.getInstances(TLogInitializer.getContext()).renameFileNotification(renameSuccess,mFile.getAbsolutePath());
			}
		} catch (IOException e) {
			e.printStackTrace();
			LogFileUploadManager.getInstances(TLogInitializer.getContext()).renameFileNotification(false,mFile.getAbsolutePath());
		}
	}
	
	/**
	 * The appkey's length goes in one byte cast from its byte count, and that pair is left out
	 * when getAppkey returns null; IOExceptions are printed and not passed on.
	 */
	private void setFileHeader(FileChannel fileChannel){
		try {
			fileChannel.write(ByteBuffer.wrap(TLogConstant.MAGIC_NUMBER));
		    fileChannel.write(ByteBuffer.wrap(new byte[]{4}));
		    String appkey = TLogInitializer.getAppkey();
			if (appkey != null) {
				byte fileNameLength = (byte) appkey.getBytes().length;
				byte[] bs = appkey.getBytes();
				fileChannel.write(ByteBuffer.wrap(new byte[]{fileNameLength}));
				fileChannel.write(ByteBuffer.wrap(bs));
			}
			fileChannel.write(ByteBuffer.wrap(new byte[]{1, 2}));
		  } catch (IOException e) {
				e.printStackTrace();
		  }
	}
}
