/*
 * After an audio file download, records success or failure on the message, persists the state only
 * when it changed and refreshes the list. Message instances are saved through DataUpdateHelper.
 * PluginNotifyMessage instances are written to the plugin notification content provider under the
 * account ID.
 */
package com.alibaba.mobileim.ui.chat.task;

import android.widget.BaseAdapter;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.gingko.model.datamodel.DataUpdateHelper;
import com.alibaba.mobileim.gingko.model.message.IFileMessage;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.gingko.model.message.MessageType;
import com.alibaba.mobileim.gingko.model.message.PluginNotifyMessage;
import com.alibaba.mobileim.gingko.model.provider.WXPluginsConstract;
import com.alibaba.mobileim.ui.common.AsyncLoadAudioTask;

public class AsyncLoadMessageAudioTask extends AsyncLoadAudioTask {

	private IFileMessage mMsg;
	private BaseAdapter mAdapter;

	public AsyncLoadMessageAudioTask(BaseAdapter adapter , IFileMessage audioMsg , EgoAccount account) {
		super(account);
		mAdapter = adapter;
		mMsg = audioMsg;
	}
	 @Override
	 protected void onPostExecute(Boolean result) {
		 // This captures the state before any change, so the check below can detect whether a
		 // database write is needed.
		 MessageType.DownloadState downloadState = mMsg.getDownloadState();
		 if(result != null){
			mMsg.setHasDownload(MessageType.DownloadState.success); 
		 }else{
			 // A failure marks the message as failed only while it is still init. For example, an
			 // earlier success is kept if a later fetch returns null.
			 if(mMsg.getDownloadState() == MessageType.DownloadState.init){
				 mMsg.setHasDownload(MessageType.DownloadState.fail); 
			 }
		 }
		 // This skips the database write when nothing changed, such as success followed by success
		 // again.
		 if(downloadState != mMsg.getDownloadState()){
			 if(mMsg instanceof Message){
				DataUpdateHelper.doUpdateToDB(mMsg, wxContext.getID());
			 }else if(mMsg instanceof PluginNotifyMessage){
				 PluginNotifyMessage msg = (PluginNotifyMessage) mMsg;
				 DataBaseUtils.replaceValue(IMChannel.getApplication(), WXPluginsConstract.PluginNotifys.CONTENT_URI, wxContext.getID(), msg.getContentValues());
			 }
		 }
		 mAdapter.notifyDataSetChanged();
		 
		 super.onPostExecute(result);
	 } 
}
