/*
 * Holds one system-session history entry as a Parcelable record and turns it into a dialog. The
 * constructor taking a Message maps the numeric type into a localized title and a display body,
 * keeping the contact id and raw text in arg1 and arg2. The Parcel constructor and writeToParcel
 * copy the same nine fields in the same order, so the record survives being passed through a
 * Parcel. ShowMessageDialog reads type, date, body and arg1 to pick and show a dialog, then marks
 * the stored message read through the service utility.
 */
package com.alibaba.mobileim.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.util.BeAddContactAlertDialog;
import com.alibaba.mobileim.util.CheckVerifyAlertDialog;
import com.alibaba.mobileim.util.InfoAlertDialog;
import com.alibaba.mobileim.util.InputVerifyAlertDialog;
import com.alibaba.mobileim.util.NotifyManager;
import com.alibaba.mobileim.util.UIHelper;
import com.alibaba.mobileim.util.WebLinkInfoAlertDialog;
import com.alibaba.mobileim.util.WebViewInfoAlertDialog;
import com.aliyun.mobile.imservice.Message;

public class SysHistoryMessageModel implements android.os.Parcelable {

	/**
	 * Id of the stored message; ShowMessageDialog marks it read only when it is non-zero.
	 */
	public long msgId;
	/**
	 * Message type code that selects the title and body here and the dialog in ShowMessageDialog;
	 * unknown codes leave title and body null.
	 */
	public int type;
	public String title;
	public String body;
	/**
	 * Time in milliseconds, which is what the Message constructor stores after multiplying the
	 * message date by 1000.
	 */
	public long date;
	public boolean isHandled;
	/**
	 * Extra values for the dialogs. They start empty so unset ones are never null; arg1 holds the
	 * contact id for types 10 to 22, and arg2 holds the raw body for types 14 and 15.
	 */
	public String arg1 = "";
	public String arg2 = "";
	public String arg3 = "";

	/**
	 * Puts the formatted time, then a blank line, then the body, each followed by a newline; every
	 * dialog that shows text uses it.
	 */
	public static final String html_info_format = "%s \n\n%s \n";

	public SysHistoryMessageModel(long msgId, int type, String title,
			String body, long date, boolean isHandled) {
		super();
		this.msgId = msgId;
		this.type = type;
		this.title = title;
		this.body = body;
		this.date = date;
		this.isHandled = isHandled;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. Any change in count, type or
	 * order must be made in both places, or the fields after it are read wrongly.
	 */
	public SysHistoryMessageModel(Parcel in) {
		msgId = in.readLong();
		type = in.readInt();
		title = in.readString();
		body = in.readString();
		date = in.readLong();
		// Booleans go through the Parcel as int: 1 for true, 0 for false, and any non-zero value
		// reads back as true.
		isHandled = in.readInt() != 0;
		arg1 = in.readString();
		arg2 = in.readString();
		arg3 = in.readString();
	}


	public SysHistoryMessageModel(Message message) {
		msgId = message.getId();
		type = message.getType();
		// The L suffix makes the multiplication long, so large second counts can't wrap around as
		// int.
		date = message.getDate() * 1000L;
		isHandled = message.isRead();

		// Each known type sets a localized title and builds the body through NotifyManager. The
		// default branch leaves title and body null.
		switch (type) {
		case 3:
			title = AppManager.appContext
					.getString(R.string.SysText_SubscribeMsgTitle);
			SubscribeMsgModel curModel = SubscribeMsgModel
					.getSystemMessageModel(ContactMessageModel.formatMessage(message.getBody()));
			// If the formatted body yields no subscription model, the body becomes empty instead
			// of null.
			if (curModel == null) {
				body = "";
			} else {
				body =  curModel.title + "\n" + NotifyManager
							.getSubscribeMessage(curModel.body);
			}
			break;
		case 4:
			title = AppManager.appContext.getString(R.string.FSystemMsg);
			String htmlmsg = message.getBody();
			body = ContactMessageModel.formatMessage(htmlmsg);
			break;
		case 10:
			title = AppManager.appContext
					.getString(R.string.SysText_AddContactScuessTitle);
			body = NotifyManager.getAddContactMessage(message.getContactId(),
					0, 0);
			arg1 = message.getContactId();
			break;
		case 11:
			title = AppManager.appContext
					.getString(R.string.SysText_AddContactFailedTitle);
			// The body must be a decimal integer, passed as the failure reason; any other text
			// makes Integer.parseInt throw NumberFormatException from this constructor.
			body = NotifyManager.getAddContactMessage(message.getContactId(),
					1, Integer.parseInt(message.getBody()));
			arg1 = message.getContactId();
			break;
		case 12:
			title = AppManager.appContext
					.getString(R.string.SysText_AddContactVerifyTitle);
			body = NotifyManager.getAddVerifyMessage(message.getContactId());
			arg1 = message.getContactId();
			break;
		case 13:
			title = AppManager.appContext
					.getString(R.string.SysText_AddCntNtfAddedTitle);
			body = NotifyManager.getAddedNotifyMessage(message.getContactId());
			arg1 = message.getContactId();
			break;
		case 14:
			title = AppManager.appContext
					.getString(R.string.SysText_BeAddedContactVerifyTitle);
			body = NotifyManager.getBeAddedVerifyMessage(
					message.getContactId(), message.getBody());
			// The composed body has < and > replaced by &lt; and &gt;, while arg2 keeps the
			// unescaped original text.
			body = body.replace("<", "&lt;");
			body = body.replace(">", "&gt;");
			arg1 = message.getContactId();
			arg2 = message.getBody();
			break;
		case 15:
			title = AppManager.appContext
					.getString(R.string.SysText_AddContactRejectedTitle);
			body = NotifyManager.getAddContactRejectedMessage(
					message.getContactId(), message.getBody());
			arg1 = message.getContactId();
			arg2 = message.getBody();
			break;
		case 16:
			title = AppManager.appContext
					.getString(R.string.SysText_AddContactScuessTitle);
			body = NotifyManager.getAddContactMessage(message.getContactId(),
					0, 0);
			arg1 = message.getContactId();
			break;

		case 17:
			title = AppManager.appContext
					.getString(R.string.SysText_AddBlackScuessTitle);
			body = NotifyManager
					.getAddBlackMessage(message.getContactId(), 0);
			arg1 = message.getContactId();
			break;
		case 18:
			title = AppManager.appContext
					.getString(R.string.SysText_AddBlacktFailedTitle);
			body = NotifyManager
					.getAddBlackMessage(message.getContactId(), 1);
			arg1 = message.getContactId();
			break;
		case 19:
			title = AppManager.appContext
					.getString(R.string.SysText_RemoveBlackScuessTitle);
			body = NotifyManager.getRemoveBlackMessage(
					message.getContactId(), 0);
			arg1 = message.getContactId();
			break;
		case 20:
			title = AppManager.appContext
					.getString(R.string.SysText_RemoveBlacktFailedTitle);
			body = NotifyManager.getRemoveBlackMessage(
					message.getContactId(), 1);
			arg1 = message.getContactId();
			break;
		case 21:
			title = AppManager.appContext
					.getString(R.string.SysText_RemoveContactScuessTitle);
			body = NotifyManager.getRemoveContactMessage(
					message.getContactId(), 0);
			arg1 = message.getContactId();
			break;
		case 22:
			title = AppManager.appContext
					.getString(R.string.SysText_RemoveContactFailedTitle);
			body = NotifyManager.getRemoveContactMessage(
					message.getContactId(), 1);
			arg1 = message.getContactId();
			break;
		default:
			break;
		}

	}

	/**
	 * The raw Creator type means callers get Object from createFromParcel unless they cast to this
	 * class.
	 */
	public static final android.os.Parcelable.Creator CREATOR = new android.os.Parcelable.Creator() {
		public SysHistoryMessageModel createFromParcel(Parcel in) {
			return new SysHistoryMessageModel(in);
		}

		public SysHistoryMessageModel[] newArray(int size) {
			return new SysHistoryMessageModel[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(msgId);
		out.writeInt(type);
		out.writeString(title);
		out.writeString(body);
		out.writeLong(date);
		out.writeInt(isHandled ? 1 : 0);
		out.writeString(arg1);
		out.writeString(arg2);
		out.writeString(arg3);
	}

	/**
	 * Types 3, 4 and 10 to 16 each open a dialog built from the formatted time and body, or for 12
	 * to 14 from the contact parsed out of arg1. Other types show nothing but still reach the
	 * read-marking step below.
	 */
	public void ShowMessageDialog(Context context) {
		switch (type) {
		case 3:
			WebLinkInfoAlertDialog mWebLinkAlertDialog = new WebLinkInfoAlertDialog(
					R.drawable.ww_online,
					R.string.SysText_SubscribeMsgTitle,
					String.format(html_info_format,
							UIHelper.formatMessageTime(date), body), context);
			mWebLinkAlertDialog.show();
			break;
		case 4:
			WebViewInfoAlertDialog sdlg = new WebViewInfoAlertDialog(
					R.drawable.ww_online, R.string.FSystemMsg,
					String.format(html_info_format,
							UIHelper.formatMessageTime(date), body), context);
			// This dialog is opened with buildDialog rather than show.
			sdlg.buildDialog();
			break;
		case 10:
			InfoAlertDialog mSuccessDialog = new InfoAlertDialog(
					R.drawable.ww_online, R.string.DAddInfoTitle,
					String.format(html_info_format,
							UIHelper.formatMessageTime(date), body), context);
			mSuccessDialog.show();
			break;
		case 11:
			InfoAlertDialog mFailedDialog = new InfoAlertDialog(
					R.drawable.ww_online, R.string.DAddInfoErrorTitle,
					String.format(html_info_format,
							UIHelper.formatMessageTime(date), body), context);
			mFailedDialog.show();
			break;
		case 12:
			InputVerifyAlertDialog mInputVerifyAlertDialog = new InputVerifyAlertDialog(
					AppManager.aliwwInstance.ParseContactModel(arg1), context);
			mInputVerifyAlertDialog.show();
			break;
		case 13:
			BeAddContactAlertDialog logSuccDig = new BeAddContactAlertDialog(
					AppManager.aliwwInstance.ParseContactModel(arg1),
					R.string.LBeAddedContactScuesstitle,
					String.format(html_info_format,
							UIHelper.formatMessageTime(date), body), context);
			logSuccDig.showDialog();
			break;
		case 14:
			CheckVerifyAlertDialog CheckVerifyNftDig = new CheckVerifyAlertDialog(
					AppManager.aliwwInstance.ParseContactModel(arg1),
					String.format(html_info_format,
							UIHelper.formatMessageTime(date), body), context);
			CheckVerifyNftDig.showDialog();
			break;
		case 15:
			InfoAlertDialog mInputErrorAlertDialog = new InfoAlertDialog(
					R.drawable.ww_online, R.string.LAddContactRefuseTitle,
					String.format(html_info_format,
							UIHelper.formatMessageTime(date), body), context);
			mInputErrorAlertDialog.show();
			break;
		case 16:
			InfoAlertDialog mSuccessDialog16 = new InfoAlertDialog(
					R.drawable.ww_online, R.string.DAddInfoTitle,
					String.format(html_info_format,
							UIHelper.formatMessageTime(date), body), context);
			mSuccessDialog16.show();
			break;

		default:
			break;

		}
		// Marking read happens after the switch for every type. It is skipped when msgId is 0 or
		// the service utility is not yet available.
		if (msgId != 0) {
			if (AppManager.aliwwInstance.mAliwwServiceUtil != null)
				AppManager.aliwwInstance.mAliwwServiceUtil.markSystemMessageRead(msgId);
		}
	}

}
