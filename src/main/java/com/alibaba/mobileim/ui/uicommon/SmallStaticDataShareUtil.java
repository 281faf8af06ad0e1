package com.alibaba.mobileim.ui.uicommon;

/**
 * Small values that the screens of one flow share, e.g. the picture picker and its preview.
 */
public class SmallStaticDataShareUtil {

	/** Whether the pictures picked are sent as they are rather than compressed. */
	private static boolean sUseOrignal;

	public static boolean isUseOrignal() {
		return sUseOrignal;
	}

	public static void setUseOrignal(boolean useOrignal) {
		sUseOrignal = useOrignal;
	}
}
