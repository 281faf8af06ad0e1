package com.alibaba.mobileim.ui.common.clipboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.mobileim.kit.imageviewer.ShowImageActivity;
import com.alibaba.wxlib.config.StorageConstant;

import java.io.File;
import java.util.regex.Pattern;

/**
 * Turns a pasted path of a picture into a preview of that picture, from which it can be sent.
 */
public class DefaultImagePasteListener extends AbstractPasteListener {

	/** Request code with which the preview answers the chat. */
	private static final int REQUEST_SHOW_IMAGE = 4;

	/**
	 * An absolute path ending in .gif/.jpg/.png/.bmp without spaces, or any file under the app's
	 * file folder.
	 */
	private static final Pattern IMAGE_PATH = Pattern.compile("(^/(\\S)+[.]{1}(gif|jpg|png|bmp)$)|(^"
			+ StorageConstant.getFilePath() + File.separator + "(\\S)+)", Pattern.CASE_INSENSITIVE);

	@Override
	protected boolean checkImages(String text) {
		return IMAGE_PATH.matcher(text).find();
	}

	@Override
	protected void processImages(Context context, File file) {
		Intent intent = new Intent(context, ShowImageActivity.class);
		intent.setAction("action_show_album");
		intent.putExtra("data", Uri.fromFile(file));
		intent.putExtra("needRoundChattingImg", false);
		intent.putExtra("roundPixels", 0.0f);
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, REQUEST_SHOW_IMAGE);
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
