/*
 * Builds an avatar-change dialog that lists three string-resource choices under a title, with a
 * cancel button that closes it.
 */
package com.alibaba.mobileim.ui.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;

/**
 * Builds dialogs from the context it is given, which must be an activity for a dialog to show.
 */
public class ShoppingCircleProfile {

	private Context mContext;

	public ShoppingCircleProfile(Context context) {
		mContext = context;
	}

	/**
	 * 显示修改头像用的选择框
	 */
	public Dialog changeAvatar() {
		// The array order sets the which index given to the item listener: 0 preview, 1 photo, 2
		// album.
		String[] item = new String[3];
		item[0] = mContext.getResources().getString(R.string.preview_big_head_pic);
		item[1] = mContext.getResources().getString(R.string.set_photo_choice);
		item[2] = mContext.getResources().getString(R.string.set_album_choice);

		// The dialog is created but not shown, so the caller must call show on the returned
		// dialog.
		Dialog dialog = new WxAlertDialog.Builder(mContext)
				.setTitle(mContext.getResources().getString(R.string.set_head_title))
				.setItems(item, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				})
				.setNegativeButton(mContext.getResources().getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Closing through cancel rather than dismiss also runs any
										// cancel listener the caller attaches.
										dialog.cancel();			
									}
								}).create();

		return dialog;

	}

}
