/*
 * Activity with no layout that unwraps a target Intent from the "target_click" extra, logs a click
 * event when that intent carries a URL, marks the related plugin conversation read, then starts
 * the target and finishes. Marking read happens only when a logged-in account supplies a
 * conversation manager, but the target is started either way. The open_game_plugin flag chooses
 * between clearing one fixed conversation and marking a single message read in a per-plugin
 * conversation.
 */
package com.alibaba.mobileim.ui.conversation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.message.IPluginNotifyMessage;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.conversation.IConversation;
import com.alibaba.mobileim.gingko.presenter.conversation.IConversationManager;
import com.alibaba.mobileim.gingko.presenter.conversation.PluginConversation;
import com.taobao.statistic.TBS;

public class OperTransActivity extends Activity{
	
	private IConversationManager conversationManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Nothing runs unless this extra is an Intent.
		Object object = getIntent().getExtras().get("target_click");
		if (object != null && object instanceof Intent) {
			
			Intent intent = (Intent)object;
			
			//获取IWangXinAccount对象，未登录情况下可能获取为空
			IWangXinAccount mWangXinAccount = WangXinApi.getInstance()
					.getAccount();
			// When this is null, conversationManager stays null, so both branches below skip read
			// marking but still start the target.
			if (mWangXinAccount != null) {
				conversationManager = mWangXinAccount.getConversationManager();
			}
			
			String url = intent.getStringExtra("URL");
			if (!TextUtils.isEmpty(url)) {
				// The click event is sent only when the target carries a non-empty URL extra.
				TBS.Ext.commitEvent("QFW_Push_OutClick", 65142, url);
			}
			
			if (getIntent().getBooleanExtra("open_game_plugin", false)) {
				if(conversationManager != null){
					// The game plugin path marks every message read in the conversation whose id
					// ends in 0.
					IConversation conversation = conversationManager.getConversation("syspluginoperationmsg0");
					if (conversation != null) {
						conversationManager.markAllRead(conversation);
					}
				}
				startActivity(intent);
				finish();
				
			} else {
				if(conversationManager != null){
					IPluginNotifyMessage pluginNotifyMessage = (IPluginNotifyMessage)getIntent().getExtras().get("message");
					// The id is the prefix plus the plugin id. When the plugin id is 0, the plugin
					// message id is used instead, so plugin id 0 with message id 57 gives
					// "syspluginoperationmsg57".
					String conversationId = "syspluginoperationmsg"+pluginNotifyMessage.getPluginId();
					if (pluginNotifyMessage.getPluginId() == 0) {
						conversationId = "syspluginoperationmsg"+pluginNotifyMessage.getPluginMsgId();
					}
					IConversation conversation = conversationManager.getConversation(conversationId);
					// Only a PluginConversation can mark a single message read. Other conversation
					// types are left unchanged.
					if (conversation != null && conversation instanceof PluginConversation) {
						((PluginConversation)conversation).markPluginMsgRead(pluginNotifyMessage);
					}
				}
				// The target starts after the read marking, then finish removes this activity from
				// the back stack.
				startActivity(intent);
				finish();
			}
			
		}
		
	}

}
