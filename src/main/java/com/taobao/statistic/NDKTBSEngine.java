/*
 * Loads the native trace engine and exposes its entry points. java_side_init records the app files
 * directory in filesPath, which NDKIIPLayer also uses for the trace file. It then loads
 * libndk-tbsengine-3.0.so from that directory, first extracting the build for this CPU from assets
 * through loadFile if the file is absent. The native methods can be called only after that load
 * succeeds, which NDKIIPLayer enforces with its loaded flag.
 */
package com.taobao.statistic;

import android.content.Context;
import android.os.Build;

import com.taobao.statistic.util.AssetUtils;
import com.taobao.statistic.util.StringUtils;

import java.io.File;
import java.lang.reflect.Field;

class NDKTBSEngine {

	static String filesPath = null;
	private static String tbsEnginePath = null;
	
	/**
	 * Names of earlier library files that loadFile deletes from the files directory before
	 * extracting the current one.
	 */
	private static final String[] libraryNames = {
		"libndk-tbsengine.so",
		"libndk-tbsengine-2.0.so",
	};
	
	static native long Init(long SESSION_BUFFER_SIZE, long TRACES_BUFFER_SIZE, String fullPath);
	static native long Uninit();
	static native byte[] GetTracePackage();
	static native long GetTracePackageSize();
	static native long WriteData(byte[] sessionBuffer, byte[] tbsBuffer);
	static native long ReleaseTracePackage();
	
	/**
	 * Returns false for a null context, a failed extraction or a load error. Load errors are
	 * caught as Throwable because a bad .so raises UnsatisfiedLinkError, which is not an
	 * Exception.
	 */
	static boolean java_side_init(Context context){
		if(context != null){
			filesPath = context.getFilesDir().getAbsolutePath();
			tbsEnginePath = filesPath + "/libndk-tbsengine-3.0.so";
			
			TbsLog.info("FILES_PATH", filesPath);
			TbsLog.info("FILES_TBSENGINE_PATH", tbsEnginePath);
			File file = new File(tbsEnginePath);
			if(file.exists()){
				try {
					System.load(tbsEnginePath);
				} catch (Throwable e) {
					TbsLog.error("java_side_init","Load Library Error");
					return false;
				}
			}else{				
				if(loadFile(context)){
					try {
						System.load(tbsEnginePath);
					} catch (Throwable e) {
						TbsLog.error("java_side_init","Load Library Error");
						return false;
					}
				}else{
					return false;
				}
			}
			
		}else{
			return false;
		}
		
		return true;
	}
	

	/**
	 * Any failure, including a missing field or a null value, yields "Unknown". Because Build
	 * fields are static, Field.get ignores the instance passed in.
	 */
	private static String getFieldReflectively(Build build, String fieldName) {
	    String value = "Unknown";
	    try {
	      Field field = Build.class.getField(fieldName);
	      value = field.get(build).toString();
	    } catch (Exception ex) {
	    }
	    return value;
	}
	
	private static boolean loadFile(Context context){
		// remove libraries left over from older versions
		for (int i = 0; i < libraryNames.length; i++) {
			if (!StringUtils.isEmpty(libraryNames[i])) {
				File file = new File(filesPath + "/" + libraryNames[i]);
				TbsLog.info("OLD_LIBRARY", file.getAbsolutePath());
				if(file.exists()){
					file.delete();
				}
			}
		}
		
		boolean flag = false;
		byte[] sodata = null;
		Build build = new Build();
		String abi = getFieldReflectively(build,"CPU_ABI");
		// An unreadable ABI falls back to armeabi. After lowercasing, only mips and x86 get their
		// own asset, so any other value, such as arm64-v8a, takes the armeabi build.
		if(StringUtils.isEmpty(abi) || abi.equals("Unknown")){
			abi = "armeabi";
		}
		abi=abi.toLowerCase();
		if(abi.equals("mips")){
			TbsLog.info("NDKTBSEngine-LoadFile","mips");
			sodata = AssetUtils.readAsset(context, "so/mips/libndk-tbsengine-3.0.so");
			if(sodata != null){
				flag = AssetUtils.writeToFilesDir(context, "libndk-tbsengine-3.0.so", sodata);
			}
		}else if(abi.equals("x86")){
			TbsLog.info("NDKTBSEngine-LoadFile","x86");
			sodata = AssetUtils.readAsset(context, "so/x86/libndk-tbsengine-3.0.so");
			if(sodata != null){
				flag = AssetUtils.writeToFilesDir(context, "libndk-tbsengine-3.0.so", sodata);
			}
		}else{
			TbsLog.info("NDKTBSEngine-LoadFile","armeabi");
			sodata = AssetUtils.readAsset(context, "so/armeabi/libndk-tbsengine-3.0.so");
			if(sodata != null){
				flag = AssetUtils.writeToFilesDir(context, "libndk-tbsengine-3.0.so", sodata);
			}
		}
		
		if(sodata == null)
		{
			TbsLog.info("NDKTBSEngine-LoadFile","sodata is null");
			return false;
		}
		
		return flag;
	}
	
	
}
