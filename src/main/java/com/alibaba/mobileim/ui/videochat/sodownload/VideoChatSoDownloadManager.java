/*
 * Downloads, verifies, unpacks and loads the native libraries that video chat needs, choosing an
 * x86 package or a default one from the device ABIs. handleDownload runs the whole pipeline inside
 * a runnable and records success as a flag in the "VideoChat" shared preferences. On later runs,
 * checkDownload reads that flag and loads the libraries from the unpacked directory if this
 * process has not loaded them yet. Both paths load the same three libraries in the same order and
 * then call soLoadInit. Both set the static sIsSoLoaded flag, so checkDownload skips loading after
 * a successful load in this process.
 */
package com.alibaba.mobileim.ui.videochat.sodownload;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * 视频聊天 so库的下载管理类
 * 如果使用视频聊天，需要单独下载so库；x86设备下载x86版本，其余设备下载默认版本
 */
public class VideoChatSoDownloadManager {
    /**
     * Subdirectory of the app files dir, with VERSION appended: with VERSION 2 the libraries live
     * in "videochatsoDir2".
     */
    public static final String VideoChatSoDir = "videochatsoDir";
    /**
     * Name of the downloaded archive inside the library directory; it is deleted after a
     * successful unzip.
     */
    public static final String VideoChatSoFile = "videochatso.zip";
    private static final String DOWNLOAD_URL = "http://download.cdn.example/so/VideoChatSo2.zip";
    /**
     * Expected MD5 of the default archive, compared as an exact string with the output of
     * WXUtil.getFileMd5Hash, so case and format must match what that method returns.
     */
    private static final String DOWNLOAD_ZIP_MD5 = "21c473cf8b4be8b761bdc2cc5734b6ae";
    private static final String DOWNLOAD_X86_URL = "http://download.cdn.example/so/VideoChatSo_x86.zip";
    private static final String DOWNLOAD_X86_ZIP_MD5 = "579beec24d8f6469638b61c00cacdf91";
    /**
     * Preference key prefix, with VERSION appended: "VideoChatIsSoDownloaded" becomes
     * "VideoChatIsSoDownloaded2".
     */
    public static final String VideoChatIsSoDownloaded = "VideoChatIsSoDownloaded";
    /**
     * Appended to both the preference key and the directory name. Raising it makes earlier
     * downloads count as absent and sends new files into a fresh directory.
     */
    private static final int VERSION = 2;
    /**
     * Static, so it is shared by every manager instance in the process. It is set only after all
     * three libraries load and soLoadInit returns normally.
     */
    private static boolean sIsSoLoaded = false;

    /**
     * 判断视频聊天的so库是否已经下载，已下载但未加载时进行加载
     * @param context context
     */
    public boolean checkDownload(Context context) {
        // The return value follows only the stored preference flag: it is true whenever the flag
        // is set, even if loading in this call threw, because such errors are only logged.
        boolean result = false;
        boolean isSoDownloaded = context.
                getSharedPreferences("VideoChat", 0).
                getBoolean(VideoChatIsSoDownloaded+VERSION,false);
        if(isSoDownloaded){
            if(!sIsSoLoaded){
                try {
                    final File cacheDir = context.getFilesDir();
                    final File libDir = new File(cacheDir, VideoChatSoDir+VERSION);
                    File file  =new File(libDir, "libagora-rtc-sdk-jni.so");
                    File file2 = new File(libDir, "libHDACEngine.so");
                    File file3 = new File(libDir, "libagora-crypto.so");
                    // Load order is jni library, then HDACEngine, then crypto. A throw at any step
                    // skips soLoadInit and leaves sIsSoLoaded false, so the next call tries the
                    // load again.
                    System.load(file.getAbsolutePath());
                    System.load(file2.getAbsolutePath());
                    System.load(file3.getAbsolutePath());
                    soLoadInit();
                    sIsSoLoaded = true;
                }catch (Throwable t){
                    WxLog.e("Exception",t.getMessage(),t);
                }
            }
            result = true;
        }
        return result;
    }

    /**
     * 通过反射初始化Agora SDK的本地类，并标记库已加载
     */
    private void soLoadInit() throws ClassNotFoundException, NoSuchMethodException, NoSuchFieldException, InvocationTargetException, IllegalAccessException {
        Class<?> clazz = Class.forName("io.agora.rtc.internal.RtcEngineImpl");
        Method nativeIniter = clazz.getDeclaredMethod("nativeClassInit");
        nativeIniter.setAccessible(true);
        nativeIniter.invoke(null);
        Field field =clazz.getDeclaredField("sLibLoaded");
        field.setAccessible(true);
        field.set(null,true);
    }

    /**
     * so库的下载、校验、解压和加载
     * @param context
     * @param mSoDownloadProgressListener 对下载进度、结果等的监听，可以显示在界面上
     */
    public void handleDownload(final Context context, final VideoChatSoDownloadListener mSoDownloadProgressListener) {
        // With a null context nothing happens: no download starts and the listener receives no
        // callback.
        if(context != null){
            WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
                @Override
                public void run() {
                    // Only progress is forwarded to the listener. The outcome is taken from the
                    // boolean returned by downloadBigFileForISV, not from this callback.
                    IWxCallback callback = new IWxCallback() {
                        @Override
                        public void onSuccess(Object... result) {
                        }

                        @Override
                        public void onError(int errCode, String info) {
                        }

                        @Override
                        public void onProgress(int progress) {
                            WxLog.d("SoDownloadManager","progress:" + progress);
                            if(mSoDownloadProgressListener != null){
                                mSoDownloadProgressListener.onProgress(progress);
                            }
                        }
                    };
                    final File cacheDir = context.getFilesDir();
                    final File libDir = new File(cacheDir, VideoChatSoDir+VERSION);
                    // Creates the versioned folder on first use so the archive has somewhere to be
                    // written.
                    if(!libDir.exists()){
                        libDir.mkdirs();
                    }
                    final File saveFile = new File(libDir, VideoChatSoFile);
                    String saveFilePath = saveFile.getAbsolutePath();
                    // Starts with the non-x86 package. The checks below switch the URL and its
                    // expected MD5 together, so the pair always matches.
                    String downloadUrl = DOWNLOAD_URL;
                    String downloadMd5 = DOWNLOAD_ZIP_MD5;
                    //If build from API 21, we can get abis
                    if (Build.VERSION.SDK_INT >= 21) {
                        for (String abi : Build.SUPPORTED_64_BIT_ABIS) {
                            if (abi.contains("x86")) {
                                downloadUrl = DOWNLOAD_X86_URL;
                                downloadMd5 = DOWNLOAD_X86_ZIP_MD5;
                                break;
                            }
                        }
                        for (String abi : Build.SUPPORTED_32_BIT_ABIS) {
                            if (abi.contains("x86")) {
                                downloadUrl = DOWNLOAD_X86_URL;
                                downloadMd5 = DOWNLOAD_X86_ZIP_MD5;
                                break;
                            }
                        }
                    }else{
                        // Older releases expose only CPU_ABI and CPU_ABI2. Either may be null, so
                        // each is checked before the substring test.
                        if((Build.CPU_ABI != null && Build.CPU_ABI.contains("x86"))
                                ||(Build.CPU_ABI2 != null && Build.CPU_ABI2.contains("x86"))){
                            downloadUrl = DOWNLOAD_X86_URL;
                            downloadMd5 = DOWNLOAD_X86_ZIP_MD5;
                        }
                    }
                    // Downloads into the archive path before anything below runs; a false result
                    // goes straight to error 101.
                    boolean isDownloadSuccess = HttpChannel.getInstance().downloadBigFileForISV(null, downloadUrl, saveFilePath, "ISV", callback);
                    // The timer starts after the download finishes, so the logged "unziptime"
                    // covers both MD5 hashing and unzipping.
                    long startTime = System.currentTimeMillis();
                    if(isDownloadSuccess){
                        try {
                            String fileMD5 = WXUtil.getFileMd5Hash(saveFilePath);
                            // Error codes passed to the listener are 100 for an MD5 mismatch, 101
                            // for a failed download and 102 for an IOException during hashing or
                            // unzipping.
                            if(downloadMd5.equals(fileMD5)){
                                ArrayList<File> libFiles = FileUtils.unZipFile(new File(saveFilePath), libDir.getAbsolutePath());
                                WxLog.d("SoDownloadManager","unziptime:" + (System.currentTimeMillis() - startTime));
                                // The archive is deleted and the flag committed before loading. If
                                // loading fails here, the next checkDownload still sees the flag
                                // and retries the load from the unpacked files.
                                saveFile.delete();
                                SharedPreferences.Editor editor = context.getSharedPreferences("VideoChat", 0).edit();
                                editor.putBoolean(VideoChatIsSoDownloaded+VERSION,true);
                                editor.commit();
                                for(File temp :libDir.listFiles()){
                                    WxLog.d("SoDownloadManager","list files path:"+temp.getAbsolutePath() +" "+temp.length() );
                                }
                                // When unZipFile returns null, nothing is loaded here, yet
                                // onSuccess below is still reported.
                                if(libFiles != null){
                                    for(File file :libFiles){
                                        WxLog.d("SoDownloadManager","libDir list files path:"+file.getAbsolutePath() +" "+file.length() );
                                    }
                                    System.load(new File(libDir, "libagora-rtc-sdk-jni.so").getAbsolutePath());
                                    System.load(new File(libDir, "libHDACEngine.so").getAbsolutePath());
                                    System.load(new File(libDir, "libagora-crypto.so").getAbsolutePath());
                                    // Only the reflection step is caught in this block; the
                                    // library load order matches checkDownload.
                                    try {
                                        soLoadInit();
                                        sIsSoLoaded = true;
                                    } catch (ClassNotFoundException e) {
                                        e.printStackTrace();
                                        WxLog.e("Exception",e.getMessage(),e);
                                    } catch (NoSuchMethodException e) {
                                        e.printStackTrace();
                                        WxLog.e("Exception",e.getMessage(),e);
                                    } catch (NoSuchFieldException e) {
                                        e.printStackTrace();
                                        WxLog.e("Exception",e.getMessage(),e);
                                    } catch (InvocationTargetException e) {
                                        e.printStackTrace();
                                        WxLog.e("Exception",e.getMessage(),e);
                                    } catch (IllegalAccessException e) {
                                        e.printStackTrace();
                                        WxLog.e("Exception",e.getMessage(),e);
                                    }
                                }
                                // Reached after a verified unzip even if soLoadInit threw, because
                                // those exceptions are only logged.
                                if(mSoDownloadProgressListener != null){
                                    mSoDownloadProgressListener.onSuccess();
                                }
                            }else{
                                if(mSoDownloadProgressListener != null){
                                    // MD5 mismatch
                                    mSoDownloadProgressListener.onError(100);
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            if(mSoDownloadProgressListener != null){
                                mSoDownloadProgressListener.onError(102);
                            }
                        }
                    }else{
                        if(mSoDownloadProgressListener != null){
                            mSoDownloadProgressListener.onError(101);
                        }
                        WxLog.d("SoDownloadManager", "download failed");
                    }
                }
            });
        }
    }
}
