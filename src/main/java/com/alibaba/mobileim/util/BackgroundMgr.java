/*
 * Keeps a user-chosen background image as one PNG file under the app's data directory and caches
 * it as a centred Drawable. startImagePicker launches either the gallery picker with crop extras
 * or the camera. handleActivityResult saves the returned bitmap. A camera photo is first sent to
 * the crop activity under REQUEST_PICK_IMAGE, so the cropped result is saved by the same branch as
 * a picked image.
 */
package com.alibaba.mobileim.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;

import com.alibaba.mobileim.widget.AlertDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BackgroundMgr {
	public final static String IMAGE_CAPTURE_ACTION = "android.media.action.IMAGE_CAPTURE";
	public final static int PICK_IMAGE_TYPE = 0x01;
	public final static int CAPTURE_IMAGE_TYPE = 0x02;
	private static Drawable cachedBackground = null;

	public static String BACKGROUND_URI = "file:///data/data/com.alibaba.mobileim/back.png";
	public static String BACKGROUND_PATH = "/data/data/com.alibaba.mobileim/back.png";

	public final static int REQUEST_PICK_IMAGE = 3021;
	public final static int REQUEST_CAPTURE_IMAGE = 3022;
	
	/**
	 * Reads the file only while nothing is cached. On any failure the cache stays null and null is
	 * returned, so the next call tries again.
	 */
	public static Drawable getBackground(Context ctx) {
		if (cachedBackground == null)
		try {
			InputStream ins = null;
			ins = ctx.getContentResolver().openInputStream(Uri.parse(BACKGROUND_URI));

			BitmapDrawable bg = new BitmapDrawable(ins);
			ins.close();
			bg.setGravity(Gravity.CENTER);
			cachedBackground = bg;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cachedBackground;
	}
	
	/**
	 * Drops the cached drawable before deleting the file, so a later getBackground reads from disk
	 * again.
	 */
	public static boolean clearBackground() {
		try {
			cachedBackground = null;
			if (new File(BACKGROUND_PATH).delete())
				return true;
		} catch (Exception e) {
		}
		return true;
	}

	/**
	 * Returns true once an activity is started. It returns false, after showing an error dialog,
	 * when none handles the intent, and false with no dialog for any other imageType.
	 */
	public static boolean startImagePicker(Activity ctx, int imageType) {
		if (imageType == CAPTURE_IMAGE_TYPE) {
			Intent intent =new Intent(BackgroundMgr.IMAGE_CAPTURE_ACTION);
			try {
				intent.putExtra("return-data", true);
				ctx.startActivityForResult(intent, BackgroundMgr.REQUEST_CAPTURE_IMAGE);
				return true;
			} catch (ActivityNotFoundException e) {
				new AlertDialog.Builder(ctx)
				.setTitle("错误")
				.setMessage("没有找到Activity")
				.setPositiveButton(android.R.string.ok, null)
				.show();
			}
		} else if (imageType == PICK_IMAGE_TYPE) {
			Intent intent =new Intent(Intent.ACTION_GET_CONTENT, null);
            intent.setType("image/*");
            // Asks the picker for a 1:1 crop scaled to 480 by 480. return-data requests the bitmap
            // in the "data" extra that handleActivityResult reads.
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 480);
            intent.putExtra("outputY", 480);
            intent.putExtra("windowTitle", "阿里旺旺");
            try {
				intent.putExtra("return-data", true);
				ctx.startActivityForResult(intent, BackgroundMgr.REQUEST_PICK_IMAGE);
				return true;
			} catch (ActivityNotFoundException e) {
				new AlertDialog.Builder(ctx)
				.setTitle("错误")
				.setMessage("没有找到Activity")
				.setPositiveButton(android.R.string.ok, null)
				.show();
			}
		}
		return false;
	}
	
	/**
	 * Returns false for a result other than RESULT_OK, for an unknown request code, or when no
	 * crop activity is found for a camera photo.
	 */
	public static boolean handleActivityResult(Activity ctx, int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) 
        	return false;
        switch (requestCode) {
		case REQUEST_PICK_IMAGE:
	        Bundle extras = data.getExtras();
	        if (extras != null) {
	            Bitmap photo = extras.getParcelable("data");
	            try {
					BackgroundMgr.clearBackground();
		            OutputStream os = ctx.getContentResolver().openOutputStream(Uri.parse(BACKGROUND_URI));
		            // PNG is lossless, so Bitmap.compress ignores the quality value 75.
		            photo.compress(CompressFormat.PNG, 75, os);
		            os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
	            BitmapDrawable bg = new BitmapDrawable(photo);
	            bg.setGravity(Gravity.CENTER);
	            cachedBackground = bg;
	            return true;
	        }
	        // With no extras, it falls back to whatever image is already stored at
	        // BACKGROUND_PATH.
	        BitmapDrawable bg = new BitmapDrawable(BackgroundMgr.BACKGROUND_PATH);
            bg.setGravity(Gravity.CENTER);
            cachedBackground = bg;
            return true;
		case REQUEST_CAPTURE_IMAGE:
			extras = data.getExtras();
	        if (extras != null) {
	        	Bitmap photo = extras.getParcelable("data");
	            Intent it = new Intent("com.android.camera.action.CROP");
	            it.setClassName("com.android.camera", "com.android.camera.CropImage");
	            it.putExtra("outputX", 480);
	            it.putExtra("outputY", 480);
	            it.putExtra("aspectX", 1);
	            it.putExtra("aspectY", 1);
	            it.putExtra("scale", true);
	            it.putExtra("noFaceDetection", true); // no face detection
	            Bundle inData = new Bundle();
	            inData.putParcelable("data", photo);
	            it.putExtras(inData);
	            try {
		            it.putExtra("return-data", true);
		            // Uses REQUEST_PICK_IMAGE so the cropped bitmap returns through the saving
		            // branch above.
		            ctx.startActivityForResult(it, BackgroundMgr.REQUEST_PICK_IMAGE);
					return true;
				} catch (ActivityNotFoundException e) {
					new AlertDialog.Builder(ctx)
					.setTitle("错误")
					.setMessage("没有找到Activity")
					.setPositiveButton(android.R.string.ok, null)
					.show();
				}
	        }			
			break;
		}
		return false;
	}
}
