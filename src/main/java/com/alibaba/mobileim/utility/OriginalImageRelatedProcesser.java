/*
 * Finds local copies of chat images and writes "hasOriginal" marker files in the storage
 * directory. A lookup first tries the value itself as a local file path. For a web address it then
 * tries a file named from the URL, then one named from its MD5 hash. A marker is named from the
 * MD5 of an original-image URL plus "hasOriginal". Once a marker exists,
 * isNeedOriginalButNoLocalOne returns false for that image.
 */
package com.alibaba.mobileim.utility;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.YWEnum;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWImageMessageBody;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.util.OriginalImageRelatedBasicProcesser;
import com.alibaba.wxlib.config.StorageConstant;
import com.alibaba.wxlib.util.WXFileTools;

import java.io.File;

public class OriginalImageRelatedProcesser extends OriginalImageRelatedBasicProcesser{  
   
	public static final String HAS_ORIGINAL = "hasOriginal";
	public static final String HAS_ORIGINAL_FILE_CONTENT = "a";
	
	private static String TAG = "OriginalImageRelatedProcesser";

	/**
	 * Returns null when the body has no ORIGINAL content, no SD card is available, or no candidate
	 * exists. For a web address, the second candidate is the marker file itself, so its path may
	 * be returned.
	 */
	public static String getLocalOriginalImageFilePath(YWImageMessageBody noneresolUmb){
		String returnValue = null;
		String url = noneresolUmb.getContent(YWEnum.ShowImageResolutionType.ORIGINAL_IMAGE);
		if(url != null && WXFileTools.isSdCardAvailable()){
			String fileName = WXUtil.getFileName(url);
			String fileHasOriginal = WXUtil.getMD5FileName(url)+HAS_ORIGINAL;
			File file = new File(url);
			if(file.exists() && file.isFile()){
				returnValue = url;
			}else if(url.startsWith("http")){
				File f1 = new File(StorageConstant.getFilePath(),fileName);
				if(f1.exists() && f1.isFile()){
					returnValue = f1.getAbsolutePath();
				}else{
					File f2 = new File(StorageConstant.getFilePath(),fileHasOriginal);
					if(f2.exists() && f2.isFile()){
						returnValue = f2.getAbsolutePath();
					}
				}
			}
		}
		return returnValue;
	}

	/**
	 * Same search order as the original-image lookup, but the second candidate is the bare MD5
	 * name with no marker suffix. An empty or null url gives null.
	 */
	public static String getLocalImageFilePath(String url) {
		String returnValue = null;

		if (TextUtils.isEmpty(url)) {
			return null;
		}
		if (WXFileTools.isSdCardAvailable()) {
			String fileName = WXUtil.getFileName(url);
			String fileHasOriginal = WXUtil.getMD5FileName(url);
			File f = new File(url);

			if (f.exists() && f.isFile()) {
				returnValue = url;
			} else if (url.startsWith("http")) {
				File f1 = new File(StorageConstant.getFilePath(), fileName);
				if (f1.exists() && f1.isFile()) {
					returnValue = f1.getAbsolutePath();
				} else {
					File f2 = new File(StorageConstant.getFilePath(), fileHasOriginal);
					if (f2.exists() && f2.isFile()) {
						returnValue = f2.getAbsolutePath();
					}
				}
			}
		}
		return returnValue;
	}
	
	/**
	 * Writes the one-byte "a" content only if the marker is absent, so repeated calls for the same
	 * URL leave a single file.
	 */
	public static void generateTagHasOriginalImageFile(String originalPicUrl){
		String fileHasOriginal = WXUtil.getMD5FileName(originalPicUrl)+HAS_ORIGINAL;
		File hasOriginalFile = new File(StorageConstant.getFilePath(),fileHasOriginal);
		if (!hasOriginalFile.exists()) {
			if(IMChannel.DEBUG){
				WxLog.d(TAG + "@OriginalPic","生成了TAG文件（tag不显示下载原图）,URL : "+originalPicUrl+" , 文件名: "+fileHasOriginal);
			}
			FileTools.writeFile(StorageConstant.getFilePath(), fileHasOriginal, HAS_ORIGINAL_FILE_CONTENT.getBytes());
		}else{
			if(IMChannel.DEBUG){
				WxLog.d(TAG + "@OriginalPic","TAG文件已存在（tag不显示下载原图）,URL : "+originalPicUrl+" , 文件名: "+fileHasOriginal);
			}
		}
	}

	public static boolean isNeedOriginalButNoLocalOne(String origionalFileName, String originalFilePath) {
		boolean needDown = true;

		// 初始化，校验参数
		String tagHasOrigionalImageFileName = origionalFileName + HAS_ORIGINAL;
		if (null == tagHasOrigionalImageFileName || null == originalFilePath) {
			return false;
		}

		// 校验tag文件和原图的本地文件是否已存在
		File tagFile = new File(StorageConstant.getFilePath(), tagHasOrigionalImageFileName);
		File originalFile = new File(originalFilePath);
		boolean tagFileExit = false || (tagFile.exists());
		// The marker only has to exist, but the original must be a regular file. The result is
		// true only when the path is an original web address and neither of the two exists.
		boolean originalFileExit = (originalFile.exists() && originalFile.isFile());

		// 判断是否符合本方法的逻辑（是上层要显示原图的图片，tag不存在，原图本地不存在）
		needDown = isURLAndMeansWantToShowOriginal(originalFilePath) && (!(tagFileExit || originalFileExit));

		return needDown;
	}

	/**
	 * Whether the URL is an image's original: a web address without the size suffix of a
	 * thumbnail.
	 */
	public static boolean isURLAndMeansWantToShowOriginal(String url) {
		return url != null && url.startsWith("http") && url.equals(reworkImageThumnailUrl(url));
	}

	/**
	 * An image message whose content is its original was sent in full resolution.
	 */
	public static void reworkMessageToSetSendImageResolutionByURL(Message msg) {
		// A null message or any other subtype is left unchanged. Content that is not an original
		// is marked BIG_IMAGE.
		if (msg != null && (msg.getSubType() == 1 || msg.getSubType() == 4)) {
			msg.setSendImageResolutionType(isURLAndMeansWantToShowOriginal(msg.getContent())
					? YWEnum.SendImageResolutionType.ORIGINAL_IMAGE : YWEnum.SendImageResolutionType.BIG_IMAGE);
		}
	}
}
