/*
 * Resends messages that were queued per contact in the account's shouldSendMsgAfterLoginScuess map
 * once sign-in has finished. A worker thread copies the contact ids, takes each contact's list out
 * of the map under the map's lock and sends its messages one at a time with a 100 ms pause. If the
 * login status becomes 0 or 3 it stops, putting any unsent messages back ahead of those queued
 * meanwhile. When all of a contact's messages report success and a message listener is set, the
 * status callback runs on the main thread.
 */
package com.alibaba.mobileim.util;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.model.AccountManager;
import com.alibaba.mobileim.model.ContactMessageModel;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class UnsendMessageMgr {

	public static void resendAfterLogin(AccountManager accountInstance) {
		Handler handler = new Handler(Looper.getMainLooper());

		// No thread is started when nothing is queued; the Handler is built on the main looper, so
		// callbacks run there.
		if (accountInstance.shouldSendMsgAfterLoginScuess.size() > 0) {
			ResendRunnable runnable = new ResendRunnable(accountInstance,
					handler);
			new Thread(runnable).start();
		}
	}

	static final class ResendRunnable  implements Runnable {
		final AccountManager manager;
		final Handler handler;

		ResendRunnable(AccountManager m, Handler h) {
			manager = m;
			handler = h;
		}
		
		public boolean isLoginUnavailable() {
			if (manager.mLoginStatus == 0
					|| manager.mLoginStatus == 3)
				return true;
			return false;
		}

		@Override
		public void run() {
			if (isLoginUnavailable())
				return;
			List<String> ids = new ArrayList<String>();
			
			// Ids are copied under the lock so the sends run without holding it.
			synchronized(manager.shouldSendMsgAfterLoginScuess) {
				Set<String> set = manager.shouldSendMsgAfterLoginScuess.keySet();
				if (set == null || set.size() == 0)
					return;
				for (String id : set) {
					ids.add(id);
				}
			}
			
			for (String id : ids) {
				if (isLoginUnavailable())
					return;
				List<ContactMessageModel> messages = null;

				synchronized (manager.shouldSendMsgAfterLoginScuess) {
					messages = (List<ContactMessageModel>) manager.shouldSendMsgAfterLoginScuess
							.remove(id);
					if (messages == null)
						continue;
				}
				boolean allSent = true;
				int sentCount = 0;
				for (ContactMessageModel messageModel : messages) {
					if (isLoginUnavailable()) {
						// sentCount messages have already gone out, so for a list of 5 with 2 sent
						// the last 3 are put back.
						requeue(id, messages.subList(sentCount, messages.size()));
						return;
					}

					// allSent comes after the call so every message is still sent after an earlier
					// one fails.
					allSent = manager.sendMessageAfterLogin(
									messageModel.contatId, messageModel.body,
									false) && allSent;
					sentCount++;
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				if (isLoginUnavailable())
					return;
				if (allSent && manager.getMessageListener() != null) {
					handler.post(new MessageStatusCallback(this, id));
				}
			}
		}

		private void requeue(String id, List<ContactMessageModel> rest) {
			synchronized (manager.shouldSendMsgAfterLoginScuess) {
				LinkedList<ContactMessageModel> pending = new LinkedList<ContactMessageModel>(rest);
				Object queued = manager.shouldSendMsgAfterLoginScuess.get(id);
				if (queued != null)
					pending.addAll((List<ContactMessageModel>) queued);
				manager.shouldSendMsgAfterLoginScuess.put(id, pending);
			}
		}

		final class MessageStatusCallback implements Runnable {
			final ResendRunnable outer;
			final String contactId;

			MessageStatusCallback(ResendRunnable o,
			String cid) {
				outer = o;
				contactId = cid;
			}

			@Override
			public void run() {
				outer.manager.getMessageListener().onMessageStatus(
						contactId, 0);
			}
		}
	}
}
