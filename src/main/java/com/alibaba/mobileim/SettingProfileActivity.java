/*
 * Shows the current user's profile card from SessionManager's MySelf, fills the name, signature,
 * gender, region, phone, account and buyer/seller credit rows, and opens a separate screen for
 * each editable row. A new avatar comes back through onActivityResult: a picked or captured image
 * is decoded at the 720 avatar size into a temp file, CropImage crops it square, and dealWithImage
 * then uploadHead send the result to the server. onScroll and onComplete share headBlockHeight to
 * stretch the header block while the FrameLayoutEx is dragged and post HeadBlockExpandRunnable
 * when the drag ends. onResume re-reads the user fields on each return, so changes made on the
 * sub-screens show here.
 */
package com.alibaba.mobileim;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.model.MySelf;
import com.alibaba.mobileim.view.FrameLayoutEx;
import com.alibaba.mobileim.view.crop.CropImage;
import com.alibaba.mobileim.questions.questionask.QuestionAskFragment;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import unnamed.AccountFormatter;
import unnamed.AppConfig;
import unnamed.AvatarUploadCallback;
import unnamed.BigHeadLoadCallback;
import unnamed.BitmapCache;
import unnamed.BitmapStore;
import unnamed.BitmapUtils;
import unnamed.ApiClient;
import unnamed.DialogCancelListener2;
import unnamed.HeadBlockExpandRunnable;
import unnamed.HeadChoiceListener;
import unnamed.ImageDecoder;
import unnamed.ImageFetchTask;
import unnamed.ImageLoadTask;
import unnamed.MsgRemindManager;
import unnamed.NetworkUtil;
import unnamed.PhoneBindClickListener;
import unnamed.ProfileResumeSyncCallback;
import unnamed.ProfileSyncCallback;
import unnamed.ScrollEventListener;
import unnamed.SessionManager;
import unnamed.ToastUtil;

/**
 * 设置页面头部,名片设置
 */
public class SettingProfileActivity extends BaseActivity implements ScrollEventListener, View.OnClickListener {

	/**
	 * Request codes for startActivityForResult; onActivityResult branches on these three values,
	 * so each must stay distinct.
	 */
	private static final int CAMERA_WITH_DATA = 1;
	private static final int CROP_PICTURE = 87;
	private static final int PHOTO_PICKED_WITH_DATA = 2;

	public ImageView head;
	private BitmapCache headCache;
	public RelativeLayout headBlockLayout;
	public Handler handler = new Handler();
	/**
	 * Header height tracked during a drag; 0 means no drag is in progress, which both onScroll and
	 * onComplete test for.
	 */
	public int headBlockHeight = 0;// headBlock的高度
	public int defaultHeadBlockHeight = 0;// 默认的headBlock高度
	private int headmargin = 0;
	private ImageView headBlockBg;
	private TextView selfDescView, nameView, genderView, address,phone,tbAccount;
	private View phoneLayout;
	// image
	public File newFile; // 从头像选择返回，保存的Bmp图片
	private File tmpFile;// 上传给服务端的图
	private BitmapCache bitmapCache;
	/**
	 * Used as the decode bound and as the crop output width and height, so uploaded avatars are
	 * square at this size.
	 */
	private static final int avatorSize = 720; // 头像像素要求
	private static final String avatorTmp = "avator_tmp";// 头像拍摄或者选择后的原始图片
	private static final String tempImage = "image_temp";// 照片头像原始临时图片
	private static final String tempImageCompress = "image_tmp";// 照片头像原始临时图片

	public ProgressDialog avatorDialog;
	public Runnable runnable = new HeadBlockExpandRunnable(this);
	private PopupWindow imagePopupWindow;
	public ImageView bigHeadImageView;
	public MySelf userinfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_profile);
		// init must run after setContentView, because it looks up every view by id.
		init();
		createPage("\u540d\u7247\u8bbe\u7f6e");
	}

	private void init() {
		// Both temp files live in AppConfig.dir; tmpFile is the file the crop screen is pointed
		// at.
		newFile = new File(AppConfig.dir, tempImage);
		tmpFile = new File(AppConfig.dir, tempImageCompress);
		ImageView back = (ImageView)findViewById(R.id.title_back);
        back.setOnClickListener(this);
		
		// May be null; the other methods check userinfo before using it, except the click and
		// upload paths.
		userinfo = SessionManager.getInstance().getSelf();
		bitmapCache = BitmapCache.create(2);
		FrameLayoutEx layoutEx = (FrameLayoutEx) findViewById(R.id.frameLayoutEx);
		layoutEx.setOnScrollListenerEx(this);
		// Starts at 0 so the first onScroll call takes its starting height from the layout params.
		headBlockHeight = 0;
		defaultHeadBlockHeight = getResources().getDimensionPixelSize(R.dimen.head_block_height);
		int headMarginDefault = 30;
		// Converts a 30dp margin to pixels with the system display metrics; at density 2.0 this
		// gives 60px, which onScroll adds to the background image height as the stretch limit.
		headmargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, headMarginDefault, Resources.getSystem().getDisplayMetrics());

		headBlockLayout = (RelativeLayout) findViewById(R.id.head_block);
		((ImageView)findViewById(R.id.quotation_left)).setVisibility(View.GONE);
		((ImageView)findViewById(R.id.quotation_right)).setVisibility(View.GONE);
		((ImageView)findViewById(R.id.people_camera)).setVisibility(View.VISIBLE);
		
		//name,gender,selfdec of people
		((RelativeLayout) findViewById(R.id.setting_profile_selfDesc_layout)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.setting_name_layout)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.setting_gender_layout)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.setting_address_layout)).setOnClickListener(this);
		
		//head_view
		headCache = BitmapCache.create(4);
		head = (ImageView) findViewById(R.id.people_head);
		head.setOnClickListener(this);
		headBlockBg = (ImageView) findViewById(R.id.block_bg);
		headBlockBg.setOnClickListener(this);
		selfDescView = (TextView) findViewById(R.id.profile_selfDesc);
		nameView = (TextView) findViewById(R.id.profile_name);
		genderView = (TextView) findViewById(R.id.setting_profile_gender);
		address = (TextView) findViewById(R.id.setting_profile_address);
		phone = (TextView) findViewById(R.id.setting_phone);
		tbAccount = (TextView)findViewById(R.id.setting_tb_account);
		phoneLayout = findViewById(R.id.setting_phone_layout);
		
		// Credit and shop rows are filled once, from the user object held at init time.
		initTaoBaoInfo(userinfo);
		
		// Requests the profile from the server; ProfileSyncCallback gets this activity, so it can
		// update the screen when the reply arrives.
		MsgRemindManager.sync(this, userinfo, new ProfileSyncCallback(this));
	}

	/**
	 * Does nothing when user is null, leaving the layout's default credit and shop views.
	 */
	private void initTaoBaoInfo(MySelf user) {
		if(user != null)
	    {
		    //credit
	        ImageView buyerImg = (ImageView)findViewById(R.id.buyer_credit_img);
	        TextView buyerText = (TextView)findViewById(R.id.buyer_credit_text);
	        ImageView sellerImg = (ImageView)findViewById(R.id.seller_credit_img);
	        TextView sellerText = (TextView)findViewById(R.id.seller_credit_text);
	        
	        //shop
	        RelativeLayout shopLink = (RelativeLayout)findViewById(R.id.seller_shop);
	        shopLink.setOnClickListener(this);
	        RelativeLayout sellerCreditLayout = (RelativeLayout)findViewById(R.id.seller_credit);
	        TextView shopName = (TextView)findViewById(R.id.seller_shop_name);
	        
	        // Only ranks above 2 have a rank picture; lower ranks hide the image and show the text
	        // "0".
	        if(user.getBuyerRank() > 2)
	        {
	        	String url = user.getBuyerRankPic();
	        	// The URL is the cache key, so a cached icon shows at once and only a miss starts
	        	// ImageLoadTask.
	        	Bitmap bitmap = bitmapCache.get(url);
	        	buyerImg.setVisibility(View.VISIBLE);
	            if(bitmap != null)
	            {
	                buyerImg.setImageBitmap(bitmap);
	            }
	            else
	            {
	                new ImageLoadTask(bitmapCache, buyerImg, null).execute(new String[]{url});
	            }
	            buyerText.setVisibility(View.GONE);
	        }
	        else
	        {
	            buyerImg.setVisibility(View.GONE);
	            buyerText.setVisibility(View.VISIBLE);
	            buyerText.setText("0");
	        }
	        if(user.getSellerRank() > 2)
	        {
	        	String url = user.getSellerRankPic();
	        	Bitmap bitmap = bitmapCache.get(url);
	        	sellerImg.setVisibility(View.VISIBLE);
	            if(bitmap != null)
	            {
	            	sellerImg.setImageBitmap(bitmap);
	            }
	            else
	            {
	            	new ImageLoadTask(bitmapCache, sellerImg, null).execute(new String[]{url});
	            }
	            sellerText.setVisibility(View.GONE);
	        }
	        else
	        {
	        	sellerImg.setVisibility(View.GONE);
	        	sellerText.setVisibility(View.VISIBLE);
	        	sellerText.setText("0");
	        }
	        // With no shop name the shop row is hidden, and the credit row takes the
	        // setting_bottom background, because it is now the last row of the group.
	        if(!TextUtils.isEmpty(user.getShopName())) {
	        	shopName.setText(user.getShopName());
	        } else {
	        	shopLink.setVisibility(View.GONE);
	        	sellerCreditLayout.setBackgroundResource(R.drawable.setting_bottom);
	        }  
	    }
	}

	
	@Override
	public void onBackPressed() {
		// Back first closes the big avatar preview if it is open, and only then leaves the screen.
		if (imagePopupWindow != null && imagePopupWindow.isShowing()) {
			hideBigHeadWindow();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
            finish();
            break;
		case R.id.seller_shop: {
			// A blank shop URL makes the tap do nothing; if no app can open the URL, the
			// ActivityNotFoundException is only printed.
			if(!TextUtils.isEmpty(userinfo.getShopUrl())) {
				try {
					Uri uri = Uri.parse(userinfo.getShopUrl());
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
			break;
		case R.id.big_head_view:
			hideBigHeadWindow();
			break;
		case R.id.block_bg:
			//选择背景
			Intent intent = new Intent(this, SettingHeadBgActivity.class);
			startActivity(intent);
			break;
		case R.id.people_head:
			TBS.Page.ctrlClicked("\u540d\u7247\u8bbe\u7f6e", CT.Button, "\u70b9\u4e2a\u4eba\u540d\u7247\u5934\u50cf");
			// The id doubles as the dialog id, so onCreateDialog builds the avatar choice dialog
			// under R.id.people_head.
			showDialog(R.id.people_head);
			break;
		case R.id.setting_profile_selfDesc_layout:{
			TBS.Page.ctrlClicked("\u540d\u7247\u8bbe\u7f6e", CT.Button, "\u70b9\u7b7e\u540d");
			Intent settingSelfDescIntent = new Intent(this, SettingSelfDescActivity.class);
			startActivity(settingSelfDescIntent);
		}
			break;
		case R.id.setting_name_layout: {
			Intent settingNameIntent = new Intent(this, SettingNameActivity.class);
			startActivity(settingNameIntent);
		}
			break;
		case R.id.setting_gender_layout: {
			TBS.Page.ctrlClicked("\u540d\u7247\u8bbe\u7f6e", CT.Button, "\u70b9\u6027\u522b");
			Intent settingGenderIntent = new Intent(this, SettingGenderActivity.class);
			startActivity(settingGenderIntent);
		}
			break;
		case R.id.setting_address_layout: {
			TBS.Page.ctrlClicked("\u540d\u7247\u8bbe\u7f6e", CT.Button, "\u70b9\u5730\u533a");
			Intent settingAddressIntent = new Intent(this, SettingAddressActivity.class);
			startActivity(settingAddressIntent);
		}
			break;

		default:
			break;
		}

	}
    /**
	 * 初始化userinfo
	 */
    public final void initUserinfo() {
        // Fills each text row from userinfo; refreshHead runs afterwards even when userinfo is
        // null, and it does its own null check.
        if(userinfo != null)
        {
            selfDescView.setText(userinfo.getSelfDesc());
            nameView.setText(userinfo.getUserName());
            // Gender code 1 shows male, 0 shows female, and any other value shows secret.
            if(userinfo.getGender() == 1) {
            	genderView.setText(R.string.male);
            } else if (userinfo.getGender() == 0) {
            	genderView.setText(R.string.female);
            } else {
            	genderView.setText(R.string.secret);
            }
            String province = userinfo.getProvince();
            String region = userinfo.getRegion();
            // Null parts become empty, so a province with no region shows as the province followed
            // by a single space.
            if(province == null)
            	province = "";
            if(region == null)
            	region = "";
            address.setText(province + " " + region);
            // The bind prompt appears only after the profile has synced and the phone is still
            // empty; otherwise the phone is shown and the click listener is cleared, so tapping
            // the row does nothing.
            if(userinfo.isProfileSynced() && TextUtils.isEmpty(userinfo.getPhone())) {
            	findViewById(R.id.setting_phone_image).setVisibility(View.VISIBLE);
            	phone.setText(R.string.bind_phone_unbind);
            	phoneLayout.setOnClickListener(new PhoneBindClickListener(SettingProfileActivity.this));
            } else {
            	phone.setText(userinfo.getPhone());
            	phoneLayout.setOnClickListener(null);
            }
            // An empty user id shows the not-bound text instead of a formatted account.
            if(!TextUtils.isEmpty(userinfo.getUserId())){
            	tbAccount.setText(AccountFormatter.format(userinfo.getUserId()));
            } else {
            	tbAccount.setText(R.string.taobao_account_not_bind);
            }
        }
        refreshHead();
    }

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case R.id.people_head: {
			// Item order is preview, take photo, pick from album; HeadChoiceListener gets the
			// index of the tapped item, so changing this order changes what each item does.
			String[] choice = new String[]{getResources().getString(R.string.preview_big_head_pic), getResources().getString(R.string.set_photo_choice) ,
			        getResources().getString(R.string.set_album_choice)};
			dialog = new AlertDialog.Builder(this)
					.setTitle(getResources().getString(R.string.set_head_title))
					.setItems(choice, new HeadChoiceListener(this))
					.setNegativeButton(getResources().getString(R.string.cancel),
							new DialogCancelListener2(this)).create();
		}
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		ContentResolver resolver = getContentResolver();
		/** PHOTO_PICKED_WITH_DATA这个消息是从相册选取返回来的图片，CAMERA_WITH_DATA这个消息是外部摄像头拍摄返回来的图片 CROP_PICTURE这个消息是剪切图片 截取到我们想要的尺寸 */
		if (resultCode == RESULT_OK) {
			if (requestCode == PHOTO_PICKED_WITH_DATA) {
				// A null Intent from the picker counts as a failed avatar update and only shows a
				// toast.
				if (data == null) {
					// 放弃选择
					ToastUtil.show(getResources().getString(R.string.setting_update_avator_fail), this);
				} else {
					Uri uri = data.getData();

					if (uri != null) {
						String type = "";
						byte[] bytes = null;
						InputStream is = null;
						try {
							is = resolver.openInputStream(uri);// uri
							// Reads the first 9 bytes of the image, only so
							// ImageDecoder.getImageType can recognise a GIF from its header.
							bytes = new byte[9];//GIF文件头占前6个字节，首先识别它是否为GIF图片
							is.read(bytes);
							type = ImageDecoder.getImageType(bytes);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							if (is != null)
								try {
									is.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
						}
						// A GIF is read whole into memory, decoded to a Bitmap and saved as
						// tempImage, and is then decoded from that file like a camera photo.
						if ("GIF".equals(type)) {
							try {
								is = resolver.openInputStream(uri);
								bytes = QuestionAskFragment.convertStreamToByteArray(is);
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							} finally {
								if (is != null)
									try {
										is.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
							}
							Bitmap bmp;
							try {
								bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
							} catch (OutOfMemoryError e) {
								// On OutOfMemoryError the shared BitmapCache is cleared once and
								// the decode is tried again; a second failure is not caught.
								BitmapCache.clear();
								bmp = BitmapFactory.decodeByteArray(bytes, 0,
										bytes.length);
							}
							// 将临时的原始图片保存起来
							BitmapStore.save(AppConfig.dir, tempImage, bmp);
							// newFile is reset to tempImage here, because an earlier upload may
							// have pointed it at the per-user avatar file.
							newFile = new File(AppConfig.dir, tempImage);
							Bitmap src = ImageDecoder.decodeFile(newFile, avatorSize, avatorSize, tempImageCompress, false);
							// Only the file output of the decode is needed, so the returned bitmap
							// is recycled at once to free its memory.
							if (src != null) {
								src.recycle();
							}
						} else {
							// Non-GIF images get their rotation from the MediaStore ORIENTATION
							// column; a failed query, a null cursor or an empty cursor leaves it
							// at 0 degrees.
							int degree = 0;
							Cursor cursor = null;
							try {
								cursor = resolver.query(uri,
										new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null);
							} catch (RuntimeException ignored) {
								// 查询失败时按0度处理
							}
							if (cursor != null) {
								if (cursor.moveToFirst()) {
									degree = cursor.getInt(0);
								}
								cursor.close();
							}
							// Gets the tempImageCompress name, the same file tmpFile points at, so
							// the crop screen opens the scaled and rotated image.
							Bitmap src = ImageDecoder.decodeUri(this, uri, avatorSize, avatorSize, tempImageCompress, degree);
							if (src != null) {
								src.recycle();
							}
						}
						// 进入裁剪头像操作
						Intent cropintent = new Intent(this, CropImage.class);
						// The crop screen is given a fixed 1:1 ratio, a 720 by 720 output and the
						// avatorTmp name; dealWithImage later reads the crop from AppConfig.dir
						// under that same name.
						cropintent.setDataAndType(Uri.fromFile(tmpFile), "image/*");
						cropintent.putExtra("crop", "true");
						//强制宽高比1:1
						cropintent.putExtra("aspectX", 1);
						cropintent.putExtra("aspectY", 1);
						// 裁剪图片的大小
						cropintent.putExtra("outputX", avatorSize);
						cropintent.putExtra("outputY", avatorSize);
						cropintent.putExtra("noFaceDetection", true); // no face
						cropintent.putExtra("return-data", true);
						cropintent.putExtra("path", avatorTmp);
						cropintent.putExtra("outputFormat", "JPEG");
						startActivityForResult(cropintent, CROP_PICTURE);
					}
				}
			} else if (requestCode == CAMERA_WITH_DATA) {
				// 拍照
				Bitmap src = ImageDecoder.decodeFile(newFile, avatorSize, avatorSize, tempImageCompress, false);
				if (src != null) {
					src.recycle();
				}
				Intent cropintent = new Intent(this, CropImage.class);

				cropintent.setDataAndType(Uri.fromFile(tmpFile), "image/*");
				cropintent.putExtra("crop", "true");
				cropintent.putExtra("aspectX", 1);
				cropintent.putExtra("aspectY", 1);
				cropintent.putExtra("outputX", avatorSize);
				cropintent.putExtra("outputY", avatorSize);
				cropintent.putExtra("noFaceDetection", true); // no face
				cropintent.putExtra("return-data", true);
				cropintent.putExtra("outputFormat", "JPEG");
				cropintent.putExtra("path", avatorTmp);
				startActivityForResult(cropintent, CROP_PICTURE);
			} else if (requestCode == CROP_PICTURE) {
				// Runs whenever the crop returns OK, whichever source the image came from.
				dealWithImage();
			}

		} else if (resultCode == RESULT_CANCELED) {
			// A cancelled camera capture removes newFile if it exists, so no old photo stays
			// behind.
			if (requestCode == CAMERA_WITH_DATA && newFile != null && newFile.exists()) {
				// 拍摄图像，不保存头像。删除临时文件
				newFile.delete();
			}
		}
	}

	private void dealWithImage() {
		TBS.Page.ctrlClicked("\u8bbe\u7f6etab\u9875", CT.Image, "\u70b9\u4e2a\u4eba\u540d\u7247\u5934\u50cf");
		// The progress dialog is created on the first upload and shown again on later ones; the
		// final true makes it cancelable.
		if (avatorDialog == null) {
			avatorDialog = ProgressDialog.show(this, getResources().getString(R.string.setting_hint), getResources().getString(R.string.setting_updateing_avator), true, true);
		} else {
			avatorDialog.show();
		}
		if (userinfo != null) {
			File sourceFile = new File(AppConfig.dir, avatorTmp);

			// Builds a per-user file name; a user id of u1 gives u1_avator.jpg, so each account
			// keeps its own upload file.
			String cacheName = new StringBuilder(64).append(userinfo.getUserId()).append("_").append("avator").append(".jpg").toString();
			// Scales the cropped avatorTmp file into cacheName and only keeps the file on disk.
			Bitmap src = ImageDecoder.decodeFile(sourceFile, avatorSize, avatorSize, cacheName, false);
			if (src != null) {
				src.recycle();
			}

			newFile = new File(AppConfig.dir, cacheName);
			// upload file
			uploadHead();
		}

	}
	
	
	private void uploadHead() {
		//更新头像
		if(NetworkUtil.getNetworkType() == 0) {
			ToastUtil.show(R.string.net_null, this);
		} else {
		    String path = ApiClient.getBaseUrl() + getResources().getString(R.string.update_avatar_path);
			String userId = userinfo.getUserId();
			Map<String,String> params = new HashMap<String,String>();
			params.put("userId", userId);
			params.put("token", userinfo.getTokenForWeb());
			Map<String,String> files = new HashMap<String,String>();
			files.put("image", newFile.getAbsolutePath());
            // PUT=true is appended straight onto the configured base URL and avatar path, with no
            // separator added here.
            StringBuilder urlBuilder = new StringBuilder(path).append("PUT=true");
            // Sends userId and token as form fields and newFile under the key image;
            // AvatarUploadCallback handles the server's reply.
            ApiClient.getClient().upload(urlBuilder.toString(), params, files, new AvatarUploadCallback(this, null));
	    }
	}
	
	/**
	 * 显示放大后的头像图片信息
	 */
	public final void showBigHeadWindow() {
		// The popup and its ImageView are built on first use and reused afterwards; tapping the
		// image closes it through onClick.
		if(imagePopupWindow == null || bigHeadImageView == null) {
		    View view = View.inflate(this, R.layout.imageview_popup, null);
			bigHeadImageView = (ImageView) view.findViewById(R.id.big_head_view);
			bigHeadImageView.setOnClickListener(this);
			imagePopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		if(userinfo != null) {
			if(userinfo.getIconUrl() != null)
			{
				String iconUrl = userinfo.getIconUrl();
				// Strips a size suffix after the last underscore, but only when it comes after the
				// last slash: a URL ending a.jpg_80x80.jpg becomes one ending a.jpg, while an
				// underscore in a directory name leaves the URL as it is.
				int start = iconUrl.lastIndexOf("_");
				int end = iconUrl.lastIndexOf("/");
				if(start > 0 && start > end)
				{
					iconUrl = iconUrl.substring(0, start);
				}
				// Shows the full-size picture if it is already loaded; otherwise it shows the
				// original URL's image or the default head, and fetches the full-size one in the
				// background.
				Bitmap bigBitmap = BitmapUtils.load(iconUrl);
				if(bigBitmap != null){
				    bigHeadImageView.setImageBitmap(bigBitmap);
				}else{
					bigBitmap = BitmapUtils.load(userinfo.getIconUrl());
					if(bigBitmap != null)
					    bigHeadImageView.setImageBitmap(bigBitmap);
					else
					    bigHeadImageView.setImageResource(R.drawable.head_default);
					new ImageFetchTask(new BigHeadLoadCallback(SettingProfileActivity.this)).execute(new String[]{iconUrl});
				}
				// The dark background is set when the popup opens and is reset to transparent in
				// hideBigHeadWindow.
				bigHeadImageView.setBackgroundResource(R.color.common_alpha_black);
				imagePopupWindow.setAnimationStyle(R.style.image_show_style);
				// Nothing is shown when the icon URL is null, since showAtLocation is only reached
				// inside that check.
				imagePopupWindow.showAtLocation(headBlockLayout, Gravity.CENTER, 0, 0);
			}
		}
	}

	
	private void hideBigHeadWindow() {
		if(imagePopupWindow != null) {
			// Assumes bigHeadImageView is set whenever imagePopupWindow is, since
			// showBigHeadWindow creates both together.
			bigHeadImageView.setBackgroundResource(R.color.transparent_color);
			imagePopupWindow.dismiss();
		}
	}
	
	
	@Override
	public boolean onScroll(float margin) {
		boolean inflate = false;
		ViewGroup.LayoutParams params = headBlockLayout.getLayoutParams();
		if (headBlockHeight == 0) {
			headBlockHeight = params.height - (int) margin;
		} else {
			headBlockHeight = headBlockHeight - (int) margin;
		}
		// Pushing up below the default height ends the stretch by resetting to 0, so onComplete
		// has nothing to animate.
		if (headBlockHeight < defaultHeadBlockHeight && margin > 0) {
			headBlockHeight = 0;
		} else {
			Drawable drawable = headBlockBg.getDrawable();
			if (drawable == null) {
				// 没有背景图时不处理
			} else {
				BitmapDrawable bd = (BitmapDrawable) drawable;
				Bitmap bitmap = bd.getBitmap();
				// 要保存的大小
				int width = headBlockBg.getWidth();
				// 获得图片的宽高
				int w = bitmap.getWidth();
				int h = bitmap.getHeight();
				// 计算缩放比例
				int height = width * h / w;

				// The header can stretch to the image height plus headmargin, 540 with a 60px
				// margin; past that the height is capped, the layout is left alone, and true is
				// returned.
				if (headBlockHeight > height + headmargin) {
					headBlockHeight = height + headmargin;
					inflate = true;
				} else {
					params.height = headBlockHeight;
					headBlockLayout.setLayoutParams(params);
				}
			}
		}
		return inflate;
	}

	@Override
	public void onComplete() {
		// Posts the expand runnable only after a real drag; the runnable reads headBlockHeight and
		// the default height from public fields.
		if (headBlockHeight != 0) {
			handler.post(runnable);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Screens opened from this one may have changed the profile, so the rows are refilled
		// here, and an unsynced profile is requested again.
		if(userinfo != null) {
			initUserinfo();
			if(!userinfo.isProfileSynced()) {
				MsgRemindManager.sync(this, userinfo, new ProfileResumeSyncCallback(this));
			}
		}
		refreshHead();
		// Reloads the header background so a choice made in SettingHeadBgActivity shows on return.
		headBlockBg.setImageResource(SettingHeadBgActivity.getCurrentBg(this));
	}	
	
	private void refreshHead()
    {
        if(userinfo != null && headCache != null && head != null)
        {
            String iconUrl = userinfo.getIconUrl();
            Bitmap bitmap = headCache.get(iconUrl);
            // Uses the cached bitmap only if it has real dimensions; otherwise it shows the
            // default head, rounded with a radius equal to its width, and starts an ImageLoadTask
            // for the icon URL.
            if(bitmap != null && bitmap.getHeight() > 0 && bitmap.getWidth() > 0)
                head.setImageBitmap(bitmap);
            else
            {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.head_default);
               head.setImageBitmap(BitmapUtils.round(bitmap, (float) bitmap.getWidth()));
                new ImageLoadTask(headCache, head, userinfo, true, 2).execute(new String[]{iconUrl});
            }
        }
        
    }
	
}
