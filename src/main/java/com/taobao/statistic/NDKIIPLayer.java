package com.taobao.statistic;

import android.content.Context;

class NDKIIPLayer {

	/**
	 * Set only after the native library loads; while false, every call returns -1 or null, or does
	 * nothing, without touching native code.
	 */
	private static boolean loaded = false;

	static boolean java_side_init(Context context){
		if(!NDKTBSEngine.java_side_init(context))
			return false;
		loaded = true;
		return true;
	}

	static long Init(long SESSION_BUFFER_SIZE, long TRACES_BUFFER_SIZE, String packageName, String saveTracesFileName){
		if(!loaded)
			return -1;
		// The trace file lives in the app's files directory, as java_side_init found it.
		String filename = NDKTBSEngine.filesPath + "/" + saveTracesFileName;
		return NDKTBSEngine.Init(SESSION_BUFFER_SIZE, TRACES_BUFFER_SIZE, filename);
	}

	static void Uninit(){
		if(!loaded)
			return;
		NDKTBSEngine.Uninit();
		loaded = false;
	}
	
	static byte[] GetTracePackage(){
		if(!loaded)
			return null;
		return NDKTBSEngine.GetTracePackage();
	}
	
	static long GetTracePackageSize(){
		if(!loaded)
			return -1;
		return NDKTBSEngine.GetTracePackageSize();
	}
	
	static long WriteData(byte[] session, byte[] traces){
		if(!loaded)
			return -1;
		return NDKTBSEngine.WriteData(session, traces);
	}
	
	static long ReleaseTracePackage(){
		if(!loaded)
			return -1;
		return NDKTBSEngine.ReleaseTracePackage();
	}
}
