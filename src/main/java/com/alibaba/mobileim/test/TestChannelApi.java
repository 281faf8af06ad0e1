/*
 * Instrumentation tests that drive the channel layer end to end: prepare the IMChannel, log
 * accounts in, send a peer message and log out. Each step is a TestAndCheckFunc handed to runStep,
 * which fires the action once and then polls its check until it passes or its time limit runs out.
 * The account fields are written by one step's action and read by later steps, so the steps inside
 * a test must run in the order written. loginAccount only starts login and returns the account at
 * once, leaving the wait to the step that called it.
 */
package com.alibaba.mobileim.test;

import android.content.Context;
import android.os.SystemClock;
import android.test.InstrumentationTestCase;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.mobileim.channel.ChannelCallbacks;
import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.ILoginCallback;
import com.alibaba.mobileim.channel.event.IP2PMessageCallback;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.helper.WXMsgSendHandler;
import com.alibaba.mobileim.channel.message.IAudioMsg;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.message.IReadedNotify;
import com.alibaba.mobileim.channel.util.WXUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import junit.framework.Assert;

/**
 * 用以测试Channel层的API
 * 
 */
public class TestChannelApi extends InstrumentationTestCase {
	public final static String TAG = "TestChannelApi";

	/**
	 * One test step: doTestFunc starts the action once, and checkValue is polled repeatedly until
	 * it returns true.
	 */
	static interface TestAndCheckFunc {
		public void doTestFunc();

		public boolean checkValue();
	}

	/**
	 * Assigned by login steps and read by later logout or send steps; they stay null until a login
	 * step in the same test has run.
	 */
	private EgoAccount mainAccount;
	private EgoAccount secondAccount;
	private EgoAccount thirdAccount;

	@Override
	public void setUp() throws Exception {
		super.setUp();
	}

	// 执行一步测试，并轮询检查结果直到超时
	private void runStep(TestAndCheckFunc testFun, long maxWait, String stepName) {
		// The deadline is fixed before the action runs, so time spent inside doTestFunc counts
		// against maxWait.
		long timeOutMs = SystemClock.elapsedRealtime() + maxWait;

		Log.i(TAG, "@@@@@@@@@@@@ begin test:" + stepName + " @@@@@@@@@@@@");
		testFun.doTestFunc();

		boolean checked;
		// Each round checks, sleeps 100 ms, then tests the deadline. With maxWait of 5000 the
		// check runs about 50 times at most, and even a first-round pass costs one 100 ms sleep.
		do {
			checked = testFun.checkValue();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// This test runs after the sleep whether or not the check just passed, so a check must
			// pass while one more sleep still fits before the deadline. fail() throws, which ends
			// both the loop and the test.
			if (SystemClock.elapsedRealtime() >= timeOutMs) {
				Log.i(TAG, "@@@@@@@@@@@@ fail test:" + stepName + " @@@@@@@@@@@@");
				fail();
			}
		} while (!checked);

		Log.i(TAG, "@@@@@@@@@@@@ end test:" + stepName + " @@@@@@@@@@@@");
	}

	/**
	 * Runs the prepare, login and logout cycle ten times in a row, with a 5 s pause after each
	 * round.
	 */
	public void testLoginTenTimes() {
		for (int i = 0; i <10; i++) {
			runStep(new TestAndCheckFunc() {
				@Override
				public void doTestFunc() {
					Context context = getInstrumentation().getContext().getApplicationContext();
					IMChannel.prepare(context, WXType.WXEnvType.daily, "", 31, "A_ATM");
				}

				// Nothing is checked after prepare, so this step passes on its first poll, about
				// 100 ms after the call.
				@Override
				public boolean checkValue() {
					return true;
				}
			}, 5 * 1000, "connectTest");
			
			runStep(new TestAndCheckFunc() {
				@Override
				public void doTestFunc() {
					mainAccount = loginAccount("demo_user_a", "YOUR_PASSWORD");
				}

				@Override
				public boolean checkValue() {
					// Login gets 8 s, more than the 5 s given to the prepare and logout steps.
					return mainAccount.getLoginState() == WXType.WXLoginState.success;
				}
			}, 8 * 1000, "loginTest");

			runStep(new TestAndCheckFunc() {
				@Override
				public void doTestFunc() {
					IMChannel.getSocketApi().logout(mainAccount);
				}

				@Override
				public boolean checkValue() {
					// Both logout and idle are accepted as the end state of a logout.
					return (mainAccount.getLoginState() == WXType.WXLoginState.logout || mainAccount.getLoginState() == WXType.WXLoginState.idle);
				}
			}, 5 * 1000, "logoutTest");
			
			// The pause runs after every round, the last one included.
			try {
				Thread.sleep(5*1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Logs three accounts in one after another on the same channel, so all three sessions overlap
	 * before any logout, then logs them out in the order first, third, second.
	 */
	public void testMultiLogin() {

		runStep(new TestAndCheckFunc() {
            @Override
            public void doTestFunc() {
                Context context = getInstrumentation().getContext().getApplicationContext();
                IMChannel.prepare(context, WXType.WXEnvType.daily, "", 31, "A_ATM");
            }

			@Override
			public boolean checkValue() {
				return true;
			}
		}, 5 * 1000, "connectTest");
		
		runStep(new TestAndCheckFunc() {
			@Override
			public void doTestFunc() {
				mainAccount = loginAccount("demo_user_a", "YOUR_PASSWORD");
			}

			@Override
			public boolean checkValue() {
				return mainAccount.getLoginState() == WXType.WXLoginState.success;
			}
		}, 8 * 1000, "loginTest1");
		
		runStep(new TestAndCheckFunc() {
			@Override
			public void doTestFunc() {
				secondAccount = loginAccount("demo_user_b", "YOUR_PASSWORD");
			}

			@Override
			public boolean checkValue() {
				return secondAccount.getLoginState() == WXType.WXLoginState.success;
			}
		}, 8 * 1000, "loginTest2");
		
		runStep(new TestAndCheckFunc() {
			@Override
			public void doTestFunc() {
				thirdAccount = loginAccount("demo_user_c", "YOUR_PASSWORD");
			}

			@Override
			public boolean checkValue() {
				return thirdAccount.getLoginState() == WXType.WXLoginState.success;
			}
		}, 8 * 1000, "loginTest3");

		// Logout order differs from login order, so each logout is tested while at least one other
		// account is still logged in.
		runStep(new TestAndCheckFunc() {
			@Override
			public void doTestFunc() {
				IMChannel.getSocketApi().logout(mainAccount);
			}

			@Override
			public boolean checkValue() {
				return (mainAccount.getLoginState() == WXType.WXLoginState.logout || mainAccount.getLoginState() == WXType.WXLoginState.idle);
			}
		}, 5 * 1000, "logoutTest");

		runStep(new TestAndCheckFunc() {
			@Override
			public void doTestFunc() {
				IMChannel.getSocketApi().logout(thirdAccount);
			}

			@Override
			public boolean checkValue() {
				return (thirdAccount.getLoginState() == WXType.WXLoginState.logout || thirdAccount.getLoginState() == WXType.WXLoginState.idle);
			}
		}, 5 * 1000, "logoutTest3");
		runStep(new TestAndCheckFunc() {
			@Override
			public void doTestFunc() {
				IMChannel.getSocketApi().logout(secondAccount);
			}

			@Override
			public boolean checkValue() {
				return (secondAccount.getLoginState() == WXType.WXLoginState.logout || secondAccount.getLoginState() == WXType.WXLoginState.idle);
			}
		}, 5 * 1000, "logoutTest2");
		
		try {
			Thread.sleep(5*1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Logs one account in, sends a text message from it to another user, waits for the send
	 * callback, then logs out.
	 */
	public void testSendMsg() {
		runStep(new TestAndCheckFunc() {
			@Override
			public void doTestFunc() {
				Context context = getInstrumentation().getContext().getApplicationContext();
		        IMChannel.prepare(context, WXType.WXEnvType.daily, "", 31, "A_ATM");
				
			}

			@Override
			public boolean checkValue() {
				return true;
			}
		}, 5 * 1000, "connectTest");
		
		runStep(new TestAndCheckFunc() {
			@Override
			public void doTestFunc() {
				mainAccount = loginAccount("demo_user_a", "YOUR_PASSWORD");
			}

			@Override
			public boolean checkValue() {
				return mainAccount.getLoginState() == WXType.WXLoginState.success;
			}
		}, 8 * 1000, "loginTest");

		runStep(new TestAndCheckFunc() {
			// Volatile so that a write from onSuccess, which may run on another thread, is seen by
			// the thread polling checkValue.
			volatile boolean sent = false;

			@Override
			public void doTestFunc() {
				TextMsg msg = new TextMsg();
				// A fresh UUID gives each send its own message id.
				msg.setMsgId(WXUtil.getUUID());
				msg.setContent("Hi, I'm WX SDK TestCase.");

				WXMsgSendHandler.sendP2PMessage(mainAccount, new IWxCallback() {

					@Override
					public void onError(int arg0, String arg1) {
						Assert.fail();
					}

					@Override
					public void onProgress(int arg0) {
					}

					@Override
					public void onSuccess(Object... arg0) {
						// Success counts only when exactly one result value comes back. A null
						// array, no values or more than one value go to Assert.fail.
						if (arg0 != null && arg0.length == 1) {
							Log.i(TAG, "send text message ok.");
							sent = true;
						}else{
							Assert.fail();	
						}

					}

				}, msg, "demo_user_d", 10);
			}

			@Override
			public boolean checkValue() {
				// Stays false until onSuccess sets it, so a send with no success callback within 5
				// s fails the step on timeout.
				return sent;
			}
		}, 5 * 1000, "sendTextMsg");

		runStep(new TestAndCheckFunc() {
			@Override
			public void doTestFunc() {
				IMChannel.getSocketApi().logout(mainAccount);
			}

			@Override
			public boolean checkValue() {
				return (mainAccount.getLoginState() == WXType.WXLoginState.logout || mainAccount.getLoginState() == WXType.WXLoginState.idle);
			}
		}, 5 * 1000, "logoutTest");
		
		try {
			Thread.sleep(5*1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds an account with its password, registers message and login listeners on a
	 * ChannelCallbacks, and starts login. It returns before login finishes, and callers poll
	 * getLoginState for the outcome.
	 */
	private EgoAccount loginAccount(final String userId, final String pwd) {
		final EgoAccount account = IMChannel.createEgoAccount(userId);
		account.getLoginParam().setPassword(pwd);

		ChannelCallbacks callback = new ChannelCallbacks(account, getInstrumentation().getContext());
		callback.addMessageCallback(new IP2PMessageCallback() {

			@Override
			public void onReadTime(String contactId, int readtime) {
				if(!TextUtils.isEmpty(contactId)){
				}
			}

			@Override
			public void onReadTimes(List<IReadedNotify> contactMsgLastTimes, boolean self) {
				if(self && contactMsgLastTimes != null){
					Iterator<IReadedNotify> iterator = contactMsgLastTimes.iterator();
					while(iterator.hasNext()){
						IReadedNotify item = iterator.next();
						String oConversationId = item.getContact();
						long msgId = item.getLastMsgItem();
						long sendTime = item.getTimeStamp();
						long timeStamp = item.getLastMsgTime();
						long count = item.getMsgCount();
					}
				}
			}

			@Override
			public void onMsgReallyReaded(List<IMsg> msgs, String contactId) {
			}
			@Override
			public boolean onPushMessage(String contactId, List<IMsg> msgs, boolean reset) {
				// msgs is iterated with no null check, so this callback expects a non-null list.
				Iterator<IMsg> iterator = msgs.iterator();
				 while(iterator.hasNext()){
					 IMsg msg = iterator.next();
					 // 2 为语音消息
					 if(msg.getSubType() == 2){
						 // The cast relies on every subtype 2 message implementing IAudioMsg; any
						 // other type would throw ClassCastException here.
						 IAudioMsg msgImp = (IAudioMsg) msg;
						 String voicePath = msgImp.getContent();
						 long duration = msgImp.getPlayTime();
					 }
		 }
				// Returns true for every push, whatever the messages hold.
				return true;
			}

			@Override
			public boolean onPushMessages(Map<String, List<IMsg>> arg0, boolean arg1) {
				Set<Entry<String, List<IMsg>>> entrySet = arg0.entrySet();
				Iterator<Entry<String, List<IMsg>>> iterator = entrySet.iterator();
				while(iterator.hasNext()){
					Entry<String, List<IMsg>> item = iterator.next();
					String key = item.getKey();
					List<IMsg> value = item.getValue();
					// The size check keeps value.get(size - 1) from running on an empty list. The
					// last message's author is then compared with this account's ID.
					if(value != null && value.size() > 0){
						if(value.get(value.size()-1).getAuthorId().equals(account.getID())){
							
						}
					}
				}
				
				return true;
			}

			@Override
			public void onInputStatus(byte arg0, String arg1) {
			}

			@Override
			public void onNeedAuthCheck(long authId,String senderId,String receiveId) {
			}

			@Override
			public void onMsgFilter(long filterType, String filter) {
			}

			@Override
			public void onMsgSecurity(long securityType, String details,List<String> keywords, int otherConditions) {
			}

			@Override
			public void onConversationAccountChanged(String conversationId) {
				
			}

			@Override
			public void onPushSyncContactMsg(String arg0, IMsg arg1, boolean arg2) {
				
			}
		});
		callback.addLoginNotify(new ILoginCallback() {

			@Override
			public void onForceDisconnect(byte arg0, String arg1, String arg2) {
			}

			@Override
			public void onLoginSuccess(String arg0, String arg1) {
				Log.i(TAG, "++++++++++++onLoginSuccess. arg0:" + arg0 + " arg1:" + arg1);
			}

			@Override
			public void onLogining() {
			}

			@Override
			public void onLogout() {
			}

			@Override
			public void onFail(int errorCode) {
			}

			@Override
			public void onEServiceStatusUpdate(byte arg0) {
			}

			@Override
			public void onReLoginSuccess() {
			}

			@Override
			public void onVersionNotify(String s, String pluginUrl) {
			}

			@Override
			public void onServerAddressNotify(String arg0) {
			}

			@Override
			public void onOtherPlatformLoginStateChange(int arg0, int arg1, int arg2) {
			}

		});

		// Starts login with the listeners registered above and returns without waiting for the
		// result.
		IMChannel.getSocketApi().login(account, callback, "");
		return account;
	}

}
