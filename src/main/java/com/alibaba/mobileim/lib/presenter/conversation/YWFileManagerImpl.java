/*
 * Implements the file manager: downloads attachments either for a chat message or from a bare URL,
 * and forwards copy and delete to the shared file utilities. The message variant picks a URL from
 * the message subtype and fetches it synchronously on the calling thread. It writes the bytes to
 * disk, records the download and read state on the message, and saves those values to the message
 * table of the current account. The URL variant runs on the thread pool and only writes the file.
 * The account must be set through setCurrentAccount before a message download, because its id
 * selects the database and appears in the log.
 */
package com.alibaba.mobileim.lib.presenter.conversation;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.YWEnum;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWFileManager;
import com.alibaba.mobileim.conversation.YWImageMessageBody;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.lib.model.provider.Constract;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.alibaba.wxlib.util.WXFileTools;

import java.io.File;

/**
 * YWFileManager实现类
 */
public class YWFileManagerImpl extends YWFileManager {

	/**
	 * Read only by the message download, for its log line and as the account id in both database
	 * updates.
	 */
	private Account mWxAccount;

	public void setCurrentAccount(Account wxAccount) {
		mWxAccount = wxAccount;
	}

	/**
	 * 下载文件
	 *
	 * @param message 待下载文件的 message
	 * @param targetFilePath 文件保存的文件夹地址
	 * @param taregetFileName 文件保存的文件名(包含路径)
	 * @param callback 请求回调
	 */
	@Override
	public void downloadFile(YWMessage message, String targetFilePath,
			String taregetFileName, final IWxCallback callback) {
		// A null message or an empty folder or file name ends here with error code 6, before any
		// network work.
		if (null != message && !TextUtils.isEmpty(targetFilePath)
				&& !TextUtils.isEmpty(taregetFileName)) {
			// The cast assumes every YWMessage handed in is the concrete Message type, whose
			// download and database fields are used below.
			final Message msg = (Message) message;
			byte[] resultBytes;
			// Progress is reset first so any observer sees a new download start at 0 and rise
			// toward the 100 set on success.
			msg.setDownloadProgress(0);
			String url = "";
			// The URL depends on the subtype: 1 takes the preview image URL, 4 takes the original
			// image resolution from the image body, and any other value uses the raw content.
			if (msg.getSubType() == 1) {
				url = msg.getImagePreUrl();
			} else if (msg.getSubType() == 4) {
				url = ((YWImageMessageBody) msg.getMessageBody()).getContent(YWEnum.ShowImageResolutionType.ORIGINAL_IMAGE);
			} else {
				url = msg.getContent();
			}

			if (!TextUtils.isEmpty(url)) {
				// The request blocks the caller until it finishes. The inner callback copies each
				// progress percent onto the message and passes it on, so the caller may get
				// onSuccess from the HTTP layer and again with no arguments after the file is
				// written.
				resultBytes = HttpChannel.getInstance().syncGetRequest(
						url, new IWxCallback() {

							@Override
							public void onSuccess(Object... result) {
								if (callback != null)
									callback.onSuccess(result);
							}

							@Override
							public void onProgress(int percent) {
								msg.setDownloadProgress(percent);
								if (callback != null) {
									callback.onProgress(percent);
								}
							}

							@Override
							public void onError(int code, String info) {
								// Whatever code the HTTP layer reports is replaced by 1; only the
								// info text comes through.
								if (callback != null)
									callback.onError(1,
											info);
							}
						});
				// Null bytes count as a failed download; any non-null array is written, even a
				// short one.
				if (resultBytes != null) {
					// 语音文件下载不完整时记录日志
					if(msg.getSubType()== 2 && resultBytes.length < msg.getFileSize())
					{
						WxLog.e("@audioplay", "downloaded audio file not complete,supposed length = "+msg.getFileSize()+",and actual length = "+resultBytes.length+",and audio url = "+url+", and message from "+msg.getAuthorId()+" to "+mWxAccount.getLid());
					}
					WXFileTools.writeFile(targetFilePath, taregetFileName,
							resultBytes);
					// State is set before the update because getContentValues is read after it, so
					// the row gets success and, except for subtype 2, the read flag.
					msg.setHasDownload(YWMessageType.DownloadState.success);
					//音频下载后不标记为已读
					if(msg.getSubType()!= 2)
					{
						msg.setHasRead(YWMessageType.ReadState.read);
					}
					// The row is matched on message id, sender and conversation together, inside
					// the database chosen by the current account id.
					DataBaseUtils.updateValue(IMChannel.getApplication(),
							Constract.Messages.CONTENT_URI, mWxAccount.getLid(),
							"messageId=? and sendId=? and conversationId=?",
							new String[] { String.valueOf(msg.getMsgId()),
									msg.getAuthorId(),
									msg.getConversationId() },
							msg.getContentValues());
					msg.setDownloadProgress(100);
					if (callback != null) {
						callback.onSuccess();
					}

				} else {
					// A failed fetch is saved too, so the stored row shows fail rather than
					// keeping an older state.
					msg.setHasDownload(YWMessageType.DownloadState.fail);
					DataBaseUtils.updateValue(IMChannel.getApplication(),
							Constract.Messages.CONTENT_URI, mWxAccount.getLid(),
							"messageId=? and sendId=? and conversationId=?",
							new String[] { String.valueOf(msg.getMsgId()),
									msg.getAuthorId(),
									msg.getConversationId() },
							msg.getContentValues());
					if (callback != null) {
						// Error 8 comes after the HTTP layer's own onError, so the caller can see
						// two errors for one failure.
						callback.onError(
								8,
								"下载文件失败");
					}
				}
			} else {
				if (callback != null) {
					callback.onError(0, "文件地址为空");
				}
			}

		} else {
			if (callback != null) {
				callback.onError(6,
						"message 或者 targetFilePath 或者 taregetFileName 为空");
			}
		}
	}

	/**
	 * 下载文件
	 *
	 * @param url
	 *            文件的url地址
	 * @param targetFilePath
	 *            文件保存的文件夹地址
	 * @param taregetFileName
	 *            文件保存的文件名(包含路径)
	 * @param callback
	 *            请求回调
	 */
	@Override
	public void downloadFile(final String url, final String targetFilePath,
			final String taregetFileName, final IWxCallback callback) {
		// Needs a non-empty URL, folder and file name; otherwise error 6 is reported at once on
		// the calling thread.
		if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(targetFilePath)
				&& !TextUtils.isEmpty(taregetFileName)) {
			// Unlike the message variant, this returns at once; writing and the final callbacks
			// happen on a pool thread.
			WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
				public void run() {
					// The caller's callback goes straight to the HTTP layer with no wrapper, so
					// its progress and error codes arrive unchanged, and no message or database
					// state is touched.
					byte[] resultBytes = HttpChannel.getInstance()
							.syncGetRequest(url, callback);
					if (resultBytes != null) {
						WXFileTools.writeFile(targetFilePath, taregetFileName,
								resultBytes);
						if (callback != null) {
							callback.onSuccess();
						}
					} else {
						if (callback != null) {
							callback.onError(
									8,
									"下载文件失败");
						}
					}
				}
			});
		} else {
			if (callback != null) {
				callback.onError(6,
						"url 或者 targetFilePath 或者 taregetFileName 为空");
			}
		}
	}

	@Override
	public boolean copyFile(File src, File target) {
		// Returns whatever the utility reports for the copy.
		return WXFileTools.copyFile(src, target);
	}

	@Override
	public void deleteFile(File file) {
		WXFileTools.deleteFile(file);
	}
}
