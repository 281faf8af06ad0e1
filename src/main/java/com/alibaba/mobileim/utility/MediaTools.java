/*
 * Starts the camera or image picker from an Activity or support Fragment, reads audio length,
 * builds a phone-binding dialog and offers string helpers. The launch helpers require mounted
 * external storage and show a toast resource when they cannot proceed. isGif detects GIF sources
 * by suffix. formatNameForAIM encodes a name as decimal byte digits, with _AIMItoa2 writing each
 * byte's digits into a shared buffer at a running offset.
 */
package com.alibaba.mobileim.utility;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * @brief 用来处理摄像，相册浏览，以及播放音频等功能
 * 
 * 
 */
public class MediaTools {
	private static final String TAG = "MediaTools";

	/**
	 * 启动摄像头进行拍摄
	 * 
	 * @param a
	 *            上下文
	 * @param requestCode
	 *            摄像头启动完成，返回时传入的requestCode
	 */
	public static void startCameraActivity(Activity a, Fragment fragment, 
			File imageStoreFile, int requestCode) {
		String sDcardStatus = Environment.getExternalStorageState();
		// Branch order: mounted with a file launches capture; a null file shows the camera error
		// whatever the storage state; otherwise the storage toast appears.
		if (sDcardStatus.equals(Environment.MEDIA_MOUNTED) && imageStoreFile != null) {
			try {
				Intent i = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
				// The authority is the package name plus ".fileprovider" and must match a declared
				// provider; getUriForFile throws IllegalArgumentException for a file outside its
				// configured paths.
				i.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(a,
						a.getApplicationContext().getPackageName()
								+ ".fileprovider", imageStoreFile));
				// Launching through the fragment delivers the result to the fragment's
				// onActivityResult.
				if (fragment != null) {
					fragment.startActivityForResult(i, requestCode);
				} else
					a.startActivityForResult(i, requestCode);
			} catch (ActivityNotFoundException e) {
				WxLog.w(TAG, e);
			}
		} else if (imageStoreFile == null) {
			Toast.makeText(a, R.string.start_camera_error, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(a, R.string.insert_sdcard, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * 启动摄像头进行拍摄
	 *
	 * @param fragment
	 *            fragment
	 * @param requestCode
	 *            摄像头启动完成，返回时传入的requestCode
     */
	public static void startCameraFromFragment(Fragment fragment,
											   File imageStoreFile, int requestCode) {
		String sDcardStatus = Environment.getExternalStorageState();
		if (sDcardStatus.equals(Environment.MEDIA_MOUNTED) && imageStoreFile != null) {
			try {
				Intent i = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
				// Unlike startCameraActivity, this passes a file URI directly; a null fragment on
				// this branch launches nothing.
				i.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageStoreFile));
				if (fragment != null) {
					fragment.startActivityForResult(i, requestCode);
				}
			} catch (ActivityNotFoundException e) {
				WxLog.w(TAG, e);
			}
		} else if (imageStoreFile == null) {
			Toast.makeText(fragment.getActivity(), R.string.start_camera_error, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(fragment.getActivity(), R.string.insert_sdcard, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * 浏览系统相册
	 * 
	 * @param a
	 *            上下文
	 * @param requestCode
	 *            打开系统相册完成返回是传入的requestcode
	 */
	public static void startAlbumActivity(Activity a, Fragment fragment, int requestCode) {
		String sDcardStatus = Environment.getExternalStorageState();
		if (sDcardStatus.equals(Environment.MEDIA_MOUNTED)) {
			try {
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.setType("image/*");
				if (fragment != null) {
					fragment.startActivityForResult(i, requestCode);
				} else
					a.startActivityForResult(i, requestCode);
			} catch (ActivityNotFoundException e) {
				WxLog.w(TAG, e);
				Toast.makeText(a, R.string.cannot_launch_album,
						Toast.LENGTH_SHORT).show();
			} catch (SecurityException e) {
				WxLog.w(TAG, e);
				Toast.makeText(a, R.string.cannot_launch_album,
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(a, R.string.insert_sdcard, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * 获取语音播放时间（秒为单位）
	 */
	public static int getAudioDuration(String audioPath) {
		// A null path returns 0 without creating a MediaPlayer.
		if (audioPath == null) {
			return 0;
		}

		MediaPlayer mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(audioPath);
			mediaPlayer.prepare();
		} catch (IllegalArgumentException e) {
			WxLog.w(TAG, e);
			WxLog.w(TAG, e);
		} catch (IllegalStateException e) {
			WxLog.w(TAG, e);
			WxLog.w(TAG, e);
		} catch (IOException e) {
			WxLog.w(TAG, e);
			WxLog.w(TAG, e);
		}
		// 获取时间
		int time = mediaPlayer.getDuration();
		// 释放mediaplayer资源
		mediaPlayer.release();
		// Integer division truncates, e.g. 4999 ms gives 4 seconds.
		return time / 1000;
	}

	/**
	 * 判断当前手机功能上是否能启动该intent，如拍照，相册等
	 * 
	 * @param context
	 * @return
	 */
	public static boolean hasIntentHandler(Context context, Intent intent) {
		// determine whether there is an app on the device that can handle this
		// intent
		PackageManager manager = context.getPackageManager();
		List<?> apps = manager.queryIntentActivities(intent, 0);
		// Any resolving activity means the intent can be started.
		if (apps.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 获取点击添加手机号提示对话框
	 * 
	 * @param context
	 * @param listenerPositive
	 * @param listenerNegative
	 * @return
	 */
	public static Dialog getBindPhoneDilDialog(Context context,
			DialogInterface.OnClickListener listenerPositive,
			DialogInterface.OnClickListener listenerNegative) {
		WxAlertDialog.Builder builder = new WxAlertDialog.Builder(context);
		// Back presses and outside touches do not dismiss it; the caller must show the returned
		// dialog.
		builder.setMessage(context.getResources().getString(R.string.bind_phone_hint))
				.setCancelable(false)
				.setPositiveButton(
						R.string.bind_phone_confirm, listenerPositive)
				.setNegativeButton(R.string.cancel,
						listenerNegative);

		Dialog alert = builder.create();
		return alert;
	}
	
	public static boolean isGif(String source){
		boolean isGif  = false;
		if(!TextUtils.isEmpty(source)){
			// True when the last "suffix=" is followed by "gif", as in "x?suffix=gif&w=1", or the
			// text ends in ".gif"; both checks are case-sensitive, so "A.GIF" is false.
			String prefix = "suffix=";
			int index = source.lastIndexOf(prefix);
			// The length guard keeps substring in range, e.g. "a?suffix=gi" returns false instead
			// of throwing.
			if( (index >= 0 && (index + prefix.length() + 3) <= source.length() && "gif".equals(source.substring(index + prefix.length(), index + prefix.length() + 3))) 
					|| (source.lastIndexOf(".gif")>=0 && (source.lastIndexOf(".gif")+4) == source.length())){
				isGif = true;
			}	
		}
		return isGif;
	}

    /**
     * 将名字按GBK编码后，每个字节依次转成十进制数字拼接成字符串
     * @param name
     * @return
     */
	public static String formatNameForAIM(String name) {
        if (TextUtils.isEmpty(name)) {
        	return "";
        }

        byte[] szName;
        int nNameLen = 0;

        StringBuilder temp = new StringBuilder("");
        try {
            byte[] oldName = name.getBytes("GBK");
            // After the unsigned fix each byte is 0–255, at most three decimal digits, so three
            // slots per byte suffice.
            szName = new byte[oldName.length * 3];

        	for(byte c : oldName) {
                // Each call writes that byte's digits at offset nNameLen and returns their count;
                // "AB" gives bytes 65 and 66 and the result "6566".
                nNameLen += _AIMItoa2(c, szName, nNameLen);
            }

            for (int i = 0 ; i < nNameLen ; i++) {
                // Slots hold digit values 0–9, and appending a byte appends its numeric value, one
                // character each.
                temp.append(szName[i]);
            }

	        return temp.toString();
        } catch(UnsupportedEncodingException e) {
        	WxLog.w(TAG, e);
        }

        // Reached only after an encoding failure, returning "".
        return temp.toString();
    }

    private static int _AIMItoa2(byte c, byte[] szDest, int nDestLen) {
        short iCopyData = c;

        int lp = nDestLen;

        // Maps a signed byte into 0–255, e.g. -60 becomes 196.
        if (iCopyData < 0) {
            iCopyData = (short) (iCopyData + 256);
        }

        // 先按低位到高位写入各位数字
        while (iCopyData > 0) {
            byte now = (byte) (iCopyData % 10);
            iCopyData /= 10;

            szDest[lp++] = now;
        }

        int nCount = lp - nDestLen;

        // 将刚写入的数字反转为高位在前
        byte temp;
        // Reverses the digits just written; for 196 the slots hold 6,9,1 and one swap of the ends
        // gives 1,9,6.
        int ip = nDestLen;
        int jp = lp - 1;

        do {
            temp = szDest[ip];
            szDest[ip] = szDest[jp];
            szDest[jp] = temp;
            ip++;
        } while (ip < --jp);

        return nCount;
    }

}
