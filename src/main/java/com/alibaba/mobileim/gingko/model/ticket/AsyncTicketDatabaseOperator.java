/*
 * Keeps the ticket_fetcher rows of the sender set at construction. A fetch runs on the
 * DataBaseUtils handler thread and reports through the callback. An insert or update builds its
 * ContentValues with toValues and hands them to DataBaseUtils. A row is identified by its sender
 * and receiver pair, which SELECTION matches.
 */
package com.alibaba.mobileim.gingko.model.ticket;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.gingko.model.provider.WXTicketConstract.TicketSyncFetcher;

/**
 * Reads and writes the ticket_fetcher rows of one sender on the database handler thread.
 */
public class AsyncTicketDatabaseOperator {

	/**
	 * Two placeholders, filled in order with the sender id first and then the receiver id.
	 */
	private static final String SELECTION = TicketSyncFetcher.SENDER_ID + "=? and " + TicketSyncFetcher.RECEIVER_ID + "=?";

	private final Context mContext;
	/**
	 * Used both as the account argument for the DataBaseUtils calls and as the sender value in the
	 * query.
	 */
	private final String mSenderId;

	public AsyncTicketDatabaseOperator(Context context, String senderId) {
		mContext = context;
		mSenderId = senderId;
	}

	/**
	 * Calls back onSuccess with the row found, or with no result when there is none.
	 */
	public void fetchTicketSync(final String receiverId, final IWxCallback callback) {
		// The query runs later on the database handler thread, so this method returns at once and
		// the callback runs on that thread, not on the caller's.
		DataBaseUtils.getHandler().post(new Runnable() {
			@Override
			public void run() {
				TicketSyncDO syncDO = null;
				Cursor cursor = DataBaseUtils.doContentResolverQueryWrapper(mContext, TicketSyncFetcher.CONTENT_URI,
						mSenderId, null, SELECTION, new String[]{mSenderId, receiverId}, null);
				// A null cursor is treated like an empty result, so the callback still gets
				// onSuccess with no argument.
				if (cursor != null) {
					try {
						// Only the first matching row is read; any further rows for the same pair
						// are ignored.
						if (cursor.moveToFirst()) {
							syncDO = new TicketSyncDO();
							syncDO.senderId = mSenderId;
							syncDO.receiverId = receiverId;
							syncDO.msgId = cursor.getLong(cursor.getColumnIndex(TicketSyncFetcher.MSG_ID));
							syncDO.createDate = cursor.getLong(cursor.getColumnIndex(TicketSyncFetcher.CREATE_DATE));
						}
					} finally {
						// Closed in finally, so a column lookup that throws still releases the
						// cursor.
						cursor.close();
					}
				}
				// A null callback is allowed; the query still runs and its result is discarded.
				if (callback != null) {
					if (syncDO != null) {
						callback.onSuccess(syncDO);
					} else {
						// An empty onSuccess means that no row was found, so callers must tell
						// this case apart from a found row.
						callback.onSuccess();
					}
				}
			}
		});
	}

	public void insertTicketSync(TicketSyncDO syncDO) {
		// Insert uses mSenderId as the account, but the sender column value comes from
		// syncDO.senderId.
		DataBaseUtils.insertValue(mContext, TicketSyncFetcher.CONTENT_URI, mSenderId, toValues(syncDO));
	}

	public void updateTicketSync(TicketSyncDO syncDO) {
		// The row to change is chosen by the sender and receiver held in syncDO. If no row
		// matches, nothing is changed and no insert happens.
		DataBaseUtils.updateValue(mContext, TicketSyncFetcher.CONTENT_URI, mSenderId, SELECTION,
				new String[]{syncDO.senderId, syncDO.receiverId}, toValues(syncDO));
	}

	/**
	 * Writes all four columns, so an update also overwrites the sender and receiver with the
	 * values held in syncDO.
	 */
	private static ContentValues toValues(TicketSyncDO syncDO) {
		ContentValues values = new ContentValues();
		values.put(TicketSyncFetcher.SENDER_ID, syncDO.senderId);
		values.put(TicketSyncFetcher.RECEIVER_ID, syncDO.receiverId);
		values.put(TicketSyncFetcher.MSG_ID, syncDO.msgId);
		values.put(TicketSyncFetcher.CREATE_DATE, syncDO.createDate);
		return values;
	}
}
