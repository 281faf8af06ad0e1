/*
 * Runs the avatar change flow from camera or album and shows the current avatar enlarged in a
 * full-screen popup. A picked or captured image is scaled to a 720-pixel bound under the name
 * tmpFile points to, then cropped square in CropImage. The crop result is rescaled into a
 * per-account JPEG, which is either handed straight to the head view or uploaded through the
 * account, after which a 90x90 copy is shown on the head view. The caller must forward its
 * onActivityResult here, and should set the fragment first if results arrive there; newFile is
 * shared state that each stage reassigns.
 */
package com.alibaba.mobileim.ui.setting.avatar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.gingko.model.httpmodel.NetWorkState;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.utility.BitmapCache;
import com.alibaba.mobileim.utility.FileTools;
import com.alibaba.mobileim.utility.IMMediaTools;
import com.alibaba.mobileim.utility.IMNotificationUtils;
import com.alibaba.mobileim.utility.IMUtil;
import com.alibaba.mobileim.utility.ImageUtils;
import com.alibaba.mobileim.utility.MediaTools;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.mobileim.utility.ThumbnailUtils;
import com.alibaba.wxlib.config.StorageConstant;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.questions.questionask.QuestionAskFragment;
import com.alibaba.wxlib.util.RequestPermissionUtil;
import com.alibaba.wxlib.util.SysUtil;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 类ClassName: HeadSaveHelper <br/>
 * 功能描述：保存头像的帮助类<br/>
 * 用法：<br/>
 * 1.调用showBigHeadWindow(head.getImagePath());
 * 显示大图头像，头像相关请参见 IHeadImageView这个类<br/>
 * 2.调用onActivityResult 来传递Activity和Fragment调用startActivityForResult接口后返回的结果<br/>
 */
public class HeadSaveHelper implements View.OnClickListener {

	/**
	 * Request codes for startActivityForResult; onActivityResult branches on them, so they must
	 * differ from each other and from any other codes the host activity or fragment uses.
	 */
	public static final int CAMERA_WITH_DATA = 1;
	public static final int PHOTO_PICKED_WITH_DATA = 2;
	public static final int CROP_PICTURE = 87;
	/**
	 * Square side in pixels for the intermediate thumbnails and for the crop output (outputX and
	 * outputY).
	 */
	private static final int avatorSize = 720;

	/**
	 * File named image_tmp under StorageConstant.getFilePath(); it is the data Uri of every crop
	 * intent, so the thumbnail steps write under the same name.
	 */
	private File tmpFile;
	/**
	 * Reassigned along the flow: camera target, then GIF write target, and finally the cropped
	 * per-account JPEG that uploadHead sends.
	 */
	private File newFile;

	private static final String tempImage = "image_temp"; // 头像
	private static final String tempImageCompress = "image_tmp"; // 头像
	private static final String avatorTmp = "avator_tmp";

	/**
	 * Used for dialogs and toasts, and for starting activities whenever fragment is null.
	 */
	private Activity context;// 上下文

	private ImageView bigHeadImageView; // 放大view
	private PopupWindow imagePopupWindow; // 放大popupwindow
	private NetWorkState netWorkState;
	private IWangXinAccount mAccount;
	/**
	 * Bound to the constructing thread's looper; upload callbacks post dialog dismissal and head
	 * updates through it.
	 */
	private Handler handler = new Handler();
	private ProgressDialog avatorDialog;
	private View headBlockLayout;
	/**
	 * When set, every activity started here reports back to this fragment instead of the activity.
	 */
	private Fragment fragment;
	private IHeadImageView head;
	private final String dirPath;
	private static final String TAG = "HeadSaveHelper";
	// 2 表示圆形头像
	private int mHeadShape = 2;
	
	/**
	 * Values for the headType argument; only TYPE_GREETING and TYPE_LIGHT_SERVICE change behaviour
	 * (no progress dialog, no upload), all other values upload.
	 */
	public static final int TYPE_TAOWORLD = 1;
	public static final int TYPE_PROFILE = 2;
	public static final int TYPE_GREETING = 3;
	public static final int TYPE_SHOPPING = 4;
	public static final int TYPE_LIGHT_SERVICE = 5;

	public HeadSaveHelper(Activity context, IWangXinAccount mAccount,
			NetWorkState netWorkState, IHeadImageView head,
			View headBlockLayout) {
		this.context = context;
		this.mAccount = mAccount;
		this.netWorkState = netWorkState;
		this.head = head;
		this.headBlockLayout = headBlockLayout;
		// newFile lives under this package-specific WXOPENIM folder, while tmpFile and the later
		// avatar files live under StorageConstant.getFilePath(), so the flow spans two
		// directories.
		dirPath = StorageConstant.ROOT
				+ "/"
				+ SysUtil.getApplication().getPackageName()
				+ "/" + "WXOPENIM";

		newFile = new File(dirPath, tempImage);
		tmpFile = new File(StorageConstant.getFilePath(), tempImageCompress);
	}
	public Fragment getFragment() {
		return fragment;
	}

	public void setFragment(Fragment fragment) {
		this.fragment = fragment;
	}

	public PopupWindow getImagePopupWindow() {
		return imagePopupWindow;
	}

	public void setImagePopupWindow(PopupWindow imagePopupWindow) {
		this.imagePopupWindow = imagePopupWindow;
	}

	public void setHeadShape(int mHeadShape) {
		this.mHeadShape = mHeadShape;
	}

	/**
	 * 调用相机得到头像
	 */
	public void chooseCameraHead() {
		RequestPermissionUtil.requestCameraPermission(context, new IWxCallback() {
			
			@Override
			public void onSuccess(Object... result) {
				// Free space decides the outcome: 1 shows the low-space toast, 0 shows the
				// no-permission toast, and any other value, such as 5, opens the camera.
				long availableSize = IMUtil.getSDFreeSize();
				if (availableSize > 0 && availableSize < 2) {
					IMNotificationUtils.getInstance().showToast(R.string.aliwx_no_enough_sdcard_size, context);
				} else if (availableSize == 0) {
					IMNotificationUtils.getInstance().showToast(R.string.aliwx_no_permission, context);
				} else {
					// Clears any earlier capture at the path the camera is about to write to, so a
					// leftover from an earlier attempt does not stay there.
					if (newFile != null && newFile.exists()) {
						newFile.delete();
					}
					newFile = new File(dirPath, tempImage);// 照相用的头像，因为要裁剪,所以要用系统的路径
					MediaTools.startCameraActivity(context, fragment, newFile, CAMERA_WITH_DATA);
				}
			}
			
			@Override
			public void onProgress(int progress) {
			}

			@Override
			public void onError(int errorCode, String information) {
				// A refused permission shows the same toast as the zero-free-space case.
				IMNotificationUtils.getInstance().showToast(R.string.aliwx_no_permission, context);
			}
		});
	}

	/**
	 * 调用相册得到头像
	 */
	public void chooseAlbumHead() {
		// The album answers with PHOTO_PICKED_WITH_DATA and a content Uri in the result intent.
		IMMediaTools.startAlbumActivity(context, fragment, PHOTO_PICKED_WITH_DATA);
	}

	/**
	 * 用户从相册选取头像、调用系统裁剪功能调用之后回调
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 * @param headType
	 */

	public void onActivityResult(int requestCode, int resultCode, Intent data, int headType) {
		// Album and camera results both end in a CropImage launch with CROP_PICTURE, and the crop
		// result goes to dealWithImage; a cancelled camera shot deletes its file, and other
		// cancellations do nothing.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == PHOTO_PICKED_WITH_DATA) {
				if (data == null) {
					NotificationUtils.showToast(context.getResources()
							.getString(R.string.setting_update_avator_fail),
							context);
					WxLog.e(TAG, "onActivityResult with data null");
					return;
				}
				Uri originalUri = data.getData();
				// 得到存储头像的uri
				if (originalUri != null) {
					Bitmap bm = null;
					byte[] b = null;
					String type = "";
					InputStream inputStream = null;
					try {
						inputStream = context.getContentResolver()
								.openInputStream(originalUri);
						// Only a 10-byte header is read to detect the format; if opening or
						// reading fails, type stays empty and the non-GIF path is taken.
						b = new byte[10];
						inputStream.read(b);
						type = ThumbnailUtils.getType(b);
					} catch (FileNotFoundException e) {
						WxLog.w(TAG, e);
						WxLog.w(TAG, e);
					} catch (IOException e) {
						WxLog.w(TAG, e);
						WxLog.w(TAG, e);
					} finally {
						try {
							if (inputStream != null)
								inputStream.close();
						} catch (IOException e) {
							WxLog.w(TAG, e);
						}
					}

					// GIF input is read again from the start because the header read consumed the
					// first stream; it is decoded to one bitmap, saved as image_temp in dirPath
					// and scaled like a camera shot.
					if ("GIF".equals(type)) {
						try {
							inputStream = context.getContentResolver()
									.openInputStream(originalUri);
							b = QuestionAskFragment.convertStreamToByteArray(inputStream);
						} catch (FileNotFoundException e) {
							WxLog.w(TAG, e);
							WxLog.w(TAG, e);
						} catch (IOException e) {
							WxLog.w(TAG, e);
							WxLog.w(TAG, e);
						} finally {
							try {
								if (inputStream != null)
									inputStream.close();
							} catch (IOException e) {
								WxLog.w(TAG, e);
							}

						}
						try {
							bm = BitmapFactory.decodeByteArray(b, 0, b.length);
						} catch (OutOfMemoryError e) {
							WxLog.e(TAG, e.getMessage(), e);
							BitmapCache.clearCache();
							bm = BitmapFactory.decodeByteArray(b, 0, b.length);
						}
						FileTools.writeBitmap(dirPath, tempImage, bm);
						newFile = new File(dirPath, tempImage);
						Bitmap temp = ThumbnailUtils.getImageThumbnail(newFile,
								avatorSize, avatorSize, tempImageCompress,
								false);
						// The returned bitmap is not used here and is recycled at once; cropping
						// works from tmpFile.
						if (temp != null) {
							temp.recycle();
						}
					} else {
						// Rotation comes from the media store ORIENTATION column and stays 0 when
						// the query throws a RuntimeException, returns null or has no rows.
						int degree = 0;
						Cursor cursor = null;
						try {
							cursor = DataBaseUtils.doContentResolverQueryWrapper(context, originalUri, new String[]{MediaStore.Images.Media.ORIENTATION}, null, null, null);
							if(cursor != null && cursor.moveToFirst()){
							    degree = cursor.getInt(0); 
							}
						}catch (RuntimeException e) {
							WxLog.w(TAG, e);
						}finally{
							if(cursor != null){
								cursor.close();
							}
						}
						Bitmap temp = ThumbnailUtils.getImageThumbnailFromAlbum(context, originalUri, avatorSize, avatorSize, tempImageCompress, degree);
						if (temp != null) {
								temp.recycle();
						}
					}

					// The crop screen gets a 1:1 frame with 720x720 JPEG output; the path extra
					// avator_tmp must match the file name dealWithImage reads back.
					Intent intent = new Intent(context, CropImage.class);
					intent.setDataAndType(Uri.fromFile(tmpFile), "image/*");
					intent.putExtra("crop", "true");
					intent.putExtra("aspectX", 1);
					intent.putExtra("aspectY", 1);
					intent.putExtra("outputX", avatorSize);
					intent.putExtra("outputY", avatorSize);
					intent.putExtra("noFaceDetection", true);
					intent.putExtra("return-data", true);
					intent.putExtra("path", avatorTmp);
					intent.putExtra("outputFormat",
							Bitmap.CompressFormat.JPEG.toString());
					// Starting through the fragment when one is set sends CROP_PICTURE back to the
					// same receiver that forwards results here.
					if (fragment != null) {
						fragment.startActivityForResult(intent, CROP_PICTURE);
					} else {
						context.startActivityForResult(intent,
								CROP_PICTURE);
					}
				} else {
					WxLog.w(TAG, "onAcitivtyResult uri null");
				}
			} else if (requestCode == CAMERA_WITH_DATA) {
				// newFile still holds the camera's capture; unlike the album path, the crop intent
				// below adds needRotate because no orientation was applied here.
				Bitmap temp = ThumbnailUtils.getImageThumbnail(newFile,
						avatorSize, avatorSize, tempImageCompress, false);
				if (temp != null) {
					temp.recycle();
				}
				Intent intent = new Intent(context, CropImage.class);
				intent.setDataAndType(Uri.fromFile(tmpFile), "image/*");
				intent.putExtra("crop", "true");
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra("outputX", avatorSize);
				intent.putExtra("outputY", avatorSize);
				intent.putExtra("noFaceDetection", true);
				intent.putExtra("return-data", true);
				intent.putExtra("outputFormat",
						Bitmap.CompressFormat.JPEG.toString());
				intent.putExtra("path", avatorTmp);
				intent.putExtra("needRotate", true);
				if (fragment != null) {
					fragment.startActivityForResult(intent, CROP_PICTURE);
				} else {
					context.startActivityForResult(intent, CROP_PICTURE);
				}
			} else if (requestCode == CROP_PICTURE) {
				dealWithImage(headType);
			}

		} else if (resultCode == Activity.RESULT_CANCELED
				&& requestCode == CAMERA_WITH_DATA) {
			if (newFile != null && newFile.exists()) {
				newFile.delete();
			}
		}
	}

	/**
	 * Builds the progress dialog once and reshows it on later calls, then turns the cropped
	 * avator_tmp file into the account's avatar file. For lid abc the file is abc_avator.jpg,
	 * rescaled to 720, and newFile is repointed at it. Greeting and light-service types only pass
	 * this local path to the head view, while all others upload it. With no account only an error
	 * is logged.
	 */
	private void dealWithImage(int headType) {
		// 设置tab页 点击头像 埋点
		TBS.Adv.ctrlClicked("设置tab页", CT.Image, "点个人名片头像");

		if (headType != TYPE_GREETING && headType != TYPE_LIGHT_SERVICE) {
			if (avatorDialog == null) {
				avatorDialog = ProgressDialog.show(context,
						context.getResources().getString(R.string.setting_hint),
						context.getResources().getString(
								R.string.setting_updateing_avator), true, true);
			} else {
				avatorDialog.show();
			}
		}
		if (mAccount != null) {
			Bitmap bitmap;
			File f = new File(StorageConstant.getFilePath(), avatorTmp);
			String avatorName = new StringBuilder(64).append(mAccount.getLid())
					.append("_").append("avator").append(".jpg").toString();
			bitmap = ThumbnailUtils.getImageThumbnail(f, avatorSize,
					avatorSize, avatorName, false);
			if (bitmap != null) {
				bitmap.recycle();
			}
			newFile = new File(StorageConstant.getFilePath(), avatorName);
			if (headType == TYPE_GREETING || headType == TYPE_LIGHT_SERVICE) {
				head.setImagePath(newFile.getAbsolutePath());
			} else {
				uploadHead();
			}
		} else {
			WxLog.e(TAG, "userinfo null", new RuntimeException());
		}
	}

	private void uploadHead() {
		// Without a network the upload is skipped, the dialog is dismissed on the handler thread
		// and a toast is shown.
		if (netWorkState.isNetWorkNull()) {
			handler.post(new Runnable() {
				public void run() {
					if (!context.isFinishing() && avatorDialog != null
							&& avatorDialog.isShowing()) {
						avatorDialog.dismiss();
					}
				}
			});
			NotificationUtils.showToast(R.string.net_null,
					context);
		} else {
			final String path = newFile.getAbsolutePath();
			// The account receives the local path; success and error both end in onUploadFinish,
			// which dismisses the dialog.
			mAccount.setAvatarPath(path, new com.alibaba.mobileim.channel.event.IWxCallback() {

				@Override
				public void onSuccess(Object... result) {
					onUploadFinish(true);

				}

				@Override
				public void onProgress(int progress) {
				}

				@Override
				public void onError(int errorCode, String information) {
					onUploadFinish(false);
				}
			});
		}

	}

	// 头像上传结束
	private void onUploadFinish(boolean success) {
		// 消除loading
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (!context.isFinishing() && avatorDialog != null
						&& avatorDialog.isShowing()) {
					avatorDialog.dismiss();
				}
			}
		});
		// A failed upload only shows the failure toast; the head view keeps its old image.
		if (!success) {
			NotificationUtils.showToast(
							context.getResources().getString(
									R.string.setting_update_avator_fail),
							context);
		} else {
			// The local cache name comes from the account's avatar path after upload, and a 90x90
			// copy of newFile is written under it; the success toast and head update happen only
			// if that file reads back, otherwise nothing is shown.
			final String filename = WXUtil.getMD5FileName(mAccount
					.getAvatarPath());
			if (newFile != null && newFile.exists()) {
				ThumbnailUtils.getImageThumbnail(newFile, 90, 90,
						filename, false);
			}
			final Bitmap bitmap = FileTools.readBitmap(StorageConstant.getFilePath()
					+ File.separator + filename);
			if (bitmap != null) {
				NotificationUtils.showToast(
						context.getResources().getString(
								R.string.setting_update_avator_success),
						context);
				handler.post(new Runnable() {

					@Override
					public void run() {
						// Shape 2 crops to a circle of radius half the width, e.g. 45 for a
						// 90-pixel bitmap; any other value shows the square bitmap.
						if (mHeadShape != 2) {
							head.setImageBitmap(bitmap);
						} else {
							head.setImageBitmap(ImageUtils.getCircleBitmap(bitmap,bitmap.getWidth()/2));
						}
						
						// The head view keeps both the local cached file path and the server
						// avatar path.
						head.setImagePath(StorageConstant.getFilePath()
								+ File.separator + filename);
						head.setServerPath(mAccount.getAvatarPath());
					}

				});

			}
		}
	}

	/**
	 * 放大头像View
	 * 
	 * @param path
	 */
	public void showBigHeadWindow(String path) {
		// The popup is built lazily and reused; hideBigHeadWindow drops it, so the next call
		// rebuilds it without the back-key handling the no-argument overload adds.
		if (imagePopupWindow == null || bigHeadImageView == null) {
			final View contentView = View.inflate(context,
					R.layout.aliwx_imageview_popup, null);
			bigHeadImageView = (ImageView) contentView
					.findViewById(R.id.big_head_view);
			bigHeadImageView.setOnClickListener(this);
			imagePopupWindow = new PopupWindow(contentView, LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
		}
		if (!TextUtils.isEmpty(path)) {
			String bitmapPath = path;
			// Drops the suffix after the last underscore of the file name, e.g.
			// /a/b/123_avator.jpg becomes /a/b/123; /a_b/c stays as is because its underscore
			// comes before the last slash.
			int underIndex = path.lastIndexOf("_");
			int slashIndex = path.lastIndexOf("/");
			if(underIndex > 0 && underIndex > slashIndex ){
				bitmapPath = path.substring(0, underIndex);
			}
			// Falls back from the trimmed path to the account's avatar path and then to the
			// default drawable; only when the trimmed path fails is a background load of it
			// started, and a non-null result replaces the image.
			Bitmap bitmap = ImageUtils.getImageFromSD(bitmapPath);
				if (bitmap != null) {
					bigHeadImageView.setImageBitmap(bitmap);
				} else {
					bitmap = ImageUtils.getImageFromSD(mAccount.getAvatarPath());
					if (bitmap != null) {
						bigHeadImageView.setImageBitmap(bitmap);
					} else {
						bigHeadImageView
								.setImageResource(R.drawable.head_default);
					}
					new AsyncLoadBigHeadTask(
							new AsyncLoadBigHeadTask.OnBigHeadLoadFinishedListener() {

								@Override
								public void onLoadFinished(Bitmap bitmap) {
									if (bitmap != null) {
										bigHeadImageView.setImageBitmap(bitmap);
									}
								}
							}).execute(bitmapPath);
				}
			this.imagePopupWindow.setAnimationStyle(R.style.image_show_style);
			// Without headBlockLayout the image view is updated but the popup is never shown.
			if (headBlockLayout != null) {
				this.imagePopupWindow.showAtLocation(headBlockLayout,
						Gravity.CENTER, 0, 0);
			}
			
		}
	}

	/**
	 * 放大头像View
	 * 
	 */
	public void showBigHeadWindow() {
		if (imagePopupWindow == null || bigHeadImageView == null) {
			final View contentView = View.inflate(context,
					R.layout.aliwx_imageview_popup, null);
			bigHeadImageView = (ImageView) contentView
					.findViewById(R.id.big_head_view);
			bigHeadImageView.setOnClickListener(this);
			imagePopupWindow = new PopupWindow(contentView, LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
			// Only a popup built by this overload is focusable, closes on outside touches and
			// dismisses itself on the back key, consuming that key.
			this.imagePopupWindow.setFocusable(true);
			this.imagePopupWindow.setOutsideTouchable(true);
			contentView.setOnKeyListener(new View.OnKeyListener() {	
								
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					boolean returnResult= false;
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						
						if (imagePopupWindow != null && imagePopupWindow.isShowing()) {
							imagePopupWindow.dismiss();
						}
						returnResult = true;
					}
					return returnResult;
				}
			});
		}
		// Uses the account's avatar path with the same underscore trimming; with no account or no
		// path the popup is not shown.
		if (mAccount != null && mAccount.getAvatarPath() != null) {
			String bitmapPath = mAccount.getAvatarPath();
			int underIndex = bitmapPath.lastIndexOf("_");
			int slashIndex = bitmapPath.lastIndexOf("/");
			if(underIndex > 0 && underIndex > slashIndex ){
				bitmapPath = bitmapPath.substring(0, underIndex);
			}
			
			Bitmap bitmap = ImageUtils.getImageFromSD(bitmapPath);
				if (bitmap != null) {
					bigHeadImageView.setImageBitmap(bitmap);
				} else {
					bitmap = ImageUtils.getImageFromSD(mAccount.getAvatarPath());
					if (bitmap != null) {
						bigHeadImageView.setImageBitmap(bitmap);
					} else {
						bigHeadImageView
								.setImageResource(R.drawable.head_default);
					}
					new AsyncLoadBigHeadTask(
							new AsyncLoadBigHeadTask.OnBigHeadLoadFinishedListener() {

								@Override
								public void onLoadFinished(Bitmap bitmap) {
									if (bitmap != null) {
										bigHeadImageView.setImageBitmap(bitmap);
									}
								}
							}).execute(bitmapPath);
				}
			this.imagePopupWindow.setAnimationStyle(R.style.image_show_style);
			if (headBlockLayout != null) {
				this.imagePopupWindow.showAtLocation(headBlockLayout,
						Gravity.CENTER, 0, 0);
			}
		}
	}

	/**
	 * 显示大图头像，适用于服务提供者的欢迎语，照片沾满整个手机屏
	 * @param path，大图名字（不带后缀）
	 */
	public void showBigHeadWindowForLightService(String path){
		if (imagePopupWindow == null || bigHeadImageView == null) {
			final View contentView = View.inflate(context,
					R.layout.aliwx_imageview_popup, null);
			bigHeadImageView = (ImageView) contentView
					.findViewById(R.id.big_head_view);
			bigHeadImageView.setOnClickListener(this);
			imagePopupWindow = new PopupWindow(contentView, LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
		}
		if (!TextUtils.isEmpty(path)) {
			// The path is used untrimmed; a loading placeholder stands in while the background
			// load runs.
			Bitmap bitmap = ImageUtils.getImageFromSD(path);
			if (bitmap != null) {
				bigHeadImageView.setImageBitmap(bitmap);
			} else {
				bigHeadImageView.setImageResource(R.drawable.ls_servant_loading);
				new AsyncLoadBigHeadTask(
						new AsyncLoadBigHeadTask.OnBigHeadLoadFinishedListener() {

							@Override
							public void onLoadFinished(Bitmap bitmap) {
								if (bitmap != null) {
									bigHeadImageView.setImageBitmap(bitmap);
								}
							}
						}).execute(path);
			}
			// The black background fills the screen behind the image; hideBigHeadWindow restores
			// transparency.
			bigHeadImageView.setBackgroundResource(R.color.black);
			if (headBlockLayout != null) {
				this.imagePopupWindow.showAtLocation(headBlockLayout,
						Gravity.CENTER, 0, 0);
			}
		}
	}
	
	/**
	 * 关闭大图头像
	 * 
	 * @return 关闭结果，如果当前没有显示大图头像则直接返回false，否则返回true
	 */
	public boolean hideBigHeadWindow() {
		// Returns true whenever a popup object exists, showing or not, and drops the reference so
		// the next show rebuilds it.
		if (imagePopupWindow != null) {
			bigHeadImageView.setBackgroundResource(R.color.transparent_color);//关闭的时候再恢复成屏幕透明，不然会挡住PopupWindow后面的View
			imagePopupWindow.dismiss();
			imagePopupWindow = null;
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View view) {
		// Registered only on the enlarged image, so a tap on it closes the popup.
		hideBigHeadWindow();
	}
}
