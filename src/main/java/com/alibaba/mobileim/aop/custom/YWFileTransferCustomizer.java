/*
 * Shows a two-button confirmation dialog before a file-transfer message is deleted and reports the
 * user's choice through an IDialogCb. The dialog's context comes from the fragment carried in
 * Params.
 */
package com.alibaba.mobileim.aop.custom;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;

import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.sdk.android.filetransfer.R;

public class YWFileTransferCustomizer extends BaseAdvice 
{
	public YWFileTransferCustomizer(Pointcut pointcut) 
	{
		super(pointcut);
	}

	/**
	 * 显示文件传输消息删除的对话框
	 * @param iDialogCb   确认或取消回调
	 * @param params      Dialog显示需要的参数
	 */
	public void showDeleteFileTransferMsgDialog(final IDialogCb iDialogCb, Params params) 
	{
		// params and its fragment must both be set before calling, since the fragment's context is
		// read straight away.
		WxAlertDialog.Builder builder = new WxAlertDialog.Builder(params.getFragment().getContext());
		builder.setMessage("是否删除该消息?").setCancelable(false)
		.setPositiveButton(R.string.aliwx_confirm,
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) 
			{
				// Confirm calls only onConfirm; unlike the cancel path, it does not call dismiss
				// itself.
				iDialogCb.onConfirm();
			}
		})
		.setNegativeButton(R.string.aliwx_cancel,
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) 
			{
				iDialogCb.onCancel();
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	public interface IDialogCb 
	{
		public void onConfirm();
		public void onCancel();
	}

	/**
	 * 传进showDialog中所需要的变量
	 */
	public static class Params 
	{
		/**
		 * Package-private and unchecked: setFragment accepts null, but
		 * showDeleteFileTransferMsgDialog needs a real fragment here.
		 */
		Fragment fragment;

		public Fragment getFragment() 
		{
			return fragment;
		}
		public void setFragment(Fragment fragment) 
		{
			this.fragment = fragment;
		}
	}
}
