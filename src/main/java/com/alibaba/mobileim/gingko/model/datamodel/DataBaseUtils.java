/*
 * Runs Android ContentResolver reads and writes against per-user provider URIs. Every write and
 * the second query append userId as a path segment to the given content URI. Queries run at once
 * on the caller's thread and return a WxCursor wrapper or null. Writes are normally posted as
 * Runnables to the Handler from getHandler and run later on its thread, so callers get no row
 * count or id back. A posted write that fails is logged; when IMChannel.DEBUG is set, it is also
 * rethrown as WXRuntimeException on that thread. Overloads whose sync flag is true skip the
 * handler and only log failures.
 */
package com.alibaba.mobileim.gingko.model.datamodel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.HandlerInstance;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.wxlib.exception.WXRuntimeException;
import com.alibaba.wxlib.util.SysUtil;

import java.util.List;

public class DataBaseUtils {
	
	private static final String TAG = "DataBaseUtils";
	
	private DataBaseUtils() {}
	
	//所有要更新数据库的操作都放到该handler中
	public static Handler getHandler() {
		// Every asynchronous write below posts to the Handler returned here. A Handler runs the
		// Runnables posted to it one at a time on its Looper's thread, in the order they were
		// posted.
		return HandlerInstance.getInstance();
	}
	
	/**
	 * Runs synchronously on the caller's thread and returns null in three cases: the context is
	 * null, the provider returns no cursor, or the query throws. A thrown exception is only logged
	 * at debug level, so callers must check for null. A non-null result is the provider's cursor
	 * wrapped in WxCursor.
	 */
	public static Cursor doContentResolverQueryWrapper(Context context, Uri uri,
            String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
	    
        // The arrays are concatenated with their default toString, so projection and selectionArgs
        // appear as object identities, not their contents.
        WxLog.d(TAG, "doContentResolverQueryWrapper() called with: " + "context = [" + context
                + "], uri = [" + uri + "], projection = [" + projection + "], selection = ["
                + selection + "], selectionArgs = [" + selectionArgs
                + "], sortOrder = [" + sortOrder + "]");
	    
        WxCursor cursor = null;
        if(context == null) {
            return null;
        }
        try {
            Cursor csr = context.getContentResolver().query(uri, projection, selection,
                    selectionArgs, sortOrder);
            if(csr == null) {
                WxLog.d(TAG, "doContentResolverQueryWrapper: cursor is null");
            }else{
                cursor = new WxCursor(csr);
            }
        } catch (Exception e) {
            WxLog.d(TAG, "doContentResolverQueryWrapper", e);
        }
        
        return cursor;
    }
	
	/**
	 * Queries the per-user URI. For example, a base URI ending in /messages with userId u1 becomes
	 * one ending in /messages/u1, and the call then follows the overload above.
	 */
	public static Cursor doContentResolverQueryWrapper(Context context, Uri uri, String userId,
            String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
		if(context == null) {
			return null;
		}
		
		return doContentResolverQueryWrapper(
				context, Uri.withAppendedPath(uri,userId), projection, selection, selectionArgs, sortOrder);
	}
	
	/**
	 * Queues an insert flagged with _sqlReplace=true, which is the only difference from the
	 * matching insertValue. What the flag does is up to the provider behind contentUri. The flag
	 * is put into the caller's own ContentValues, and that object is read when the Runnable runs
	 * rather than at call time. Changing it after this call therefore changes what is written.
	 */
	public static void replaceValue(final Context context, final Uri contentUri,final String userId,final ContentValues value) {
        if(IMChannel.DEBUG) {
            WxLog.d("DataBaseUtils@contact@db", "replaceValue: " + SysUtil.getCallStack(1, "android."));
        }
	    WxLog.d(TAG, "replaceValue uri="+contentUri.toString());
		//所有要更新数据库的操作都放到该handler中
		getHandler().post(new Runnable() {
			
			@Override
			public void run() {
	        	try {
	        		value.put("_sqlReplace", true);
	        		context.getContentResolver().insert(Uri.withAppendedPath(contentUri,userId), value);
	        	} catch (Exception e) {
	        		WxLog.w(TAG,"replaceValue",e);
	        		// This rethrow leaves the Runnable on the handler thread, not the caller's,
	        		// because the caller has already returned. Without DEBUG, a failed write is
	        		// only logged.
	        		if(IMChannel.DEBUG)
	        			throw new WXRuntimeException(e.getMessage()+" "+contentUri.toString());
	        	}
			}
		});
	}
	
	/**
	 * Calls the model's getContentValues only when the Runnable runs. The row therefore reflects
	 * the model's state at that moment, not at the time of this call.
	 */
	public static void replaceValue(final Context context, final Uri contentUri,final String userId,final IDBModel model) {
		WxLog.d(TAG, "replaceValue uri="+contentUri.toString()+" dbmodel");
		//所有要更新数据库的操作都放到该handler中
		getHandler().post(new Runnable() {
			
			@Override
			public void run() {
				try {
					ContentValues values = model.getContentValues();
					values.put("_sqlReplace", true);
	        		context.getContentResolver().insert(Uri.withAppendedPath(contentUri,userId), values);
	        	} catch (Exception e) {
	        		WxLog.w(TAG,"replaceValue",e);
	        		if(IMChannel.DEBUG)
	        			throw new WXRuntimeException(e.getMessage());
	        	}
			}
		});
	}
	
	/**
	 * Flags every element first, then sends them all in one bulkInsert. A null element makes put
	 * throw inside the loop, which is caught before anything is inserted.
	 */
	public static void replaceValue(final Context context, final Uri contentUri,final String userId,final ContentValues values[]) {
	    WxLog.d(TAG, "replaceValue uri="+contentUri.toString()+" ContentValues "+values);
		//所有要更新数据库的操作都放到该handler中
		getHandler().post(new Runnable() {
			
			@Override
			public void run() {
	        	try {
	        		for(ContentValues value:values){
	        			value.put("_sqlReplace", true);
	        		}
	        		context.getContentResolver().bulkInsert(Uri.withAppendedPath(contentUri,userId), values);
	        	} catch (Exception e) {
	        		WxLog.d(TAG,"replaceValue",e);
	        		if(IMChannel.DEBUG)
	        			throw new WXRuntimeException(e.getMessage());
	        	}
			}
		});
	}
	
	/**
	 * Builds the array from each model at run time and flags each entry. If any model's
	 * getContentValues throws, the whole batch is abandoned before bulkInsert is reached.
	 */
	public static void replaceValue(final Context context, final Uri contentUri,final String userId,final List<IDBModel> models) {
		WxLog.d(TAG, "replaceValue uri="+contentUri.toString()+" List<IDBModel>");
		//所有要更新数据库的操作都放到该handler中
		getHandler().post(new Runnable() {
			
			@Override
			public void run() {
				try {
					ContentValues[] values = new ContentValues[models.size()];
					int len = models.size();
					for(int i=0;i<len;i++){
						values[i] = models.get(i).getContentValues();
						values[i].put("_sqlReplace", true);
					}
	        		context.getContentResolver().bulkInsert(Uri.withAppendedPath(contentUri,userId), values);
	        	} catch (Exception e) {
	        		WxLog.w(TAG,"replaceValue",e);
	        		if(IMChannel.DEBUG)
	        			throw new WXRuntimeException(e.getMessage());
	        	}
			}
		});
	}
	
	/**
	 * Plain insert without the _sqlReplace flag. Otherwise it is posted and its errors handled
	 * like replaceValue.
	 */
	public static void insertValue(final Context context, final Uri contentUri,final String userId,final ContentValues value) {
		WxLog.d(TAG, "insertValue uri="+contentUri.toString()+" ContentValues");
		//所有要更新数据库的操作都放到该handler中
		getHandler().post(new Runnable() {
			
			@Override
			public void run() {
	        	try {
	        		context.getContentResolver().insert(Uri.withAppendedPath(contentUri,userId), value);
	        	} catch (Exception e) {
	        		WxLog.w(TAG,"insertValue",e);
	        		if(IMChannel.DEBUG)
	        			throw new WXRuntimeException(e.getMessage());
	        	}
			}
		});
	}
	
	public static void insertValue(final Context context, final Uri contentUri,final String userId,final ContentValues values[]) {
		WxLog.d(TAG, "insertValue uri="+contentUri.toString()+" ContentValues[]");
		//所有要更新数据库的操作都放到该handler中
		getHandler().post(new Runnable() {
			
			@Override
			public void run() {
	        	try {
	        		context.getContentResolver().bulkInsert(Uri.withAppendedPath(contentUri,userId), values);
	        	} catch (Exception e) {
	        		WxLog.w(TAG,"insertValue",e);
	        		if(IMChannel.DEBUG)
	        			throw new WXRuntimeException(e.getMessage());
	        	}
			}
		});
	}
	
	public static void updateValue(final Context context, final Uri contentUri,final String userId,final String selection,final String selectionArgs[],final ContentValues value) {
		WxLog.d(TAG, "updateValue uri="+contentUri.toString()+" ContentValues");
		//所有要更新数据库的操作都放到该handler中
		getHandler().post(new Runnable() {
			
			@Override
			public void run() {
	        	try {
	        		context.getContentResolver().update(Uri.withAppendedPath(contentUri,userId), value, selection, selectionArgs);
	        	} catch (Exception e) {
	        		WxLog.w(TAG,"updateValue",e);
	        		if(IMChannel.DEBUG)
	        			throw new WXRuntimeException(e.getMessage());
	        	}
			}
		});
	}
	
	/**
	 * Issues one update per index with one shared selection, pairing values[i] with
	 * selectionArgsList.get(i), so the list needs at least values.length entries. Take three
	 * values and two argument arrays: the first two updates apply, the third throws and is logged,
	 * and the earlier two stay applied.
	 */
	public static void updateValue(final Context context, final Uri contentUri,final String userId,final String selection,final List<String[]> selectionArgsList,final ContentValues values[]) {
		WxLog.d(TAG, "updateValue uri="+contentUri.toString()+" ContentValues[]");
		getHandler().post(new Runnable() {
			
			@Override
			public void run() {
	        	try {
	        		for (int i = 0; i < values.length; i++) {
	        			context.getContentResolver().update(Uri.withAppendedPath(contentUri,userId), values[i], selection, selectionArgsList.get(i));
	        		}
	        	} catch (Exception e) {
	        		WxLog.w(TAG,"updateValue",e);
	        		if(IMChannel.DEBUG)
	        			throw new WXRuntimeException(e.getMessage());
	        	}
			}
		});
	}
	
	/**
	 * The model's values are built when the Runnable runs and inserted without the replace flag.
	 */
	public static void insertValue(final Context context, final Uri contentUri,final String userId,final IDBModel model) {
		WxLog.d(TAG, "insertValue uri="+contentUri.toString()+" IDBModel");
		//所有要更新数据库的操作都放到该handler中
		getHandler().post(new Runnable() {
			
			@Override
			public void run() {
	        	try {
	        		context.getContentResolver().insert(Uri.withAppendedPath(contentUri,userId), model.getContentValues());
	        	} catch (Exception e) {
	        		WxLog.w(TAG,"insertValue",e);
	        		if(IMChannel.DEBUG)
	        			throw new WXRuntimeException(e.getMessage());
	        	}
			}
		});
	}
	
	/**
	 * Same as the replaceValue list form except that no _sqlReplace flag is added.
	 */
	public static void insertValue(final Context context, final Uri contentUri,final String userId,final List<IDBModel> models) {
		WxLog.d(TAG, "insertAtMsgValue uri="+contentUri.toString()+" List<IDBModel>");
		//所有要更新数据库的操作都放到该handler中
		getHandler().post(new Runnable() {
			
			@Override
			public void run() {
				try {
					ContentValues[] values = new ContentValues[models.size()];
					int len = models.size();
					for(int i=0;i<len;i++){
						values[i] = models.get(i).getContentValues();
					}
					context.getContentResolver().bulkInsert(Uri.withAppendedPath(contentUri,userId), values);
	        	} catch (Exception e) {
	        		WxLog.w(TAG,"insertValue",e);
	        		if(IMChannel.DEBUG)
	        			throw new WXRuntimeException(e.getMessage());
	        	}
			}
		});
	}
	
	public static void updateValue(final Context context, final Uri contentUri,final String userId,final String selection,final String selectionArgs[],final IDBModel model) {
		WxLog.d(TAG, "updateValue uri="+contentUri.toString()+" IDBModel");
		//所有要更新数据库的操作都放到该handler中
		getHandler().post(new Runnable() {
			
			@Override
			public void run() {
				try {
	        		context.getContentResolver().update(Uri.withAppendedPath(contentUri,userId), model.getContentValues(), selection, selectionArgs);
	        	} catch (Exception e) {
	        		WxLog.w(TAG,"updateValue",e);
	        		if(IMChannel.DEBUG)
	        			throw new WXRuntimeException(e.getMessage());
	        	}
			}
		});
	}
	
	/**
	 * selection and selectionArgs go straight to the provider's delete. The deleted-row count it
	 * returns is discarded.
	 */
	public static void deleteValue(final Context context, final Uri contentUri,final String userId,final String selection,final String selectionArgs[]) {
		WxLog.d(TAG, "deleteValue uri="+contentUri.toString());
		//所有要更新数据库的操作都放到该handler中
		getHandler().post(new Runnable() {
			
			@Override
			public void run() {
				try {
	        		context.getContentResolver().delete(Uri.withAppendedPath(contentUri,userId), selection, selectionArgs);
	        	} catch (Exception e) {
	        		WxLog.w(TAG,"deleteValue",e);
	        		if(IMChannel.DEBUG)
	        			throw new WXRuntimeException(e.getMessage());
	        	}
			}
		});
	}

	/**
	 * Updates the rows that match; when none matches, inserts the values as a new row.
	 */
	public static void insertOrUpdateValue(final Context context, final Uri contentUri,final String userId,final ContentValues value,final String selection,final String selectionArgs[]) {
		WxLog.d(TAG, "insertOrUpdateValue uri="+contentUri.toString());
		getHandler().post(new Runnable() {

			@Override
			public void run() {
				try {
					Uri uri = Uri.withAppendedPath(contentUri,userId);
					// The count from update decides the branch. For example, two matched rows
					// means no insert, while zero means one insert with the same ContentValues.
					// Both calls run in the same Runnable.
					if (context.getContentResolver().update(uri, value, selection, selectionArgs) <= 0) {
						context.getContentResolver().insert(uri, value);
					}
				} catch (Exception e) {
					WxLog.w(TAG,"insertOrUpdateValue",e);
					if(IMChannel.DEBUG)
						throw new WXRuntimeException(e.getMessage());
				}
			}
		});
	}

	/**
	 * With sync the write runs at once on the caller's thread, so a query right after it sees the
	 * rows; without it the write is posted like the forms above.
	 */
	public static void insertValue(final Context context, final Uri contentUri,final String userId,final ContentValues values[],boolean sync) {
		// When sync is false, the call defers to the posted bulk insert. When it is true, the
		// caller blocks on the provider and a failure is only logged, even with DEBUG set. A sync
		// write does not wait for writes still queued on the handler, so it can land before them.
		if (!sync) {
			insertValue(context, contentUri, userId, values);
			return;
		}
		try {
			context.getContentResolver().bulkInsert(Uri.withAppendedPath(contentUri,userId), values);
		} catch (Exception e) {
			WxLog.w(TAG,"insertValue",e);
		}
	}

	public static void updateValue(final Context context, final Uri contentUri,final String userId,final String selection,final List<String[]> selectionArgsList,final ContentValues values[],boolean sync) {
		// Uses the same pairing rule as the posted form, values[i] with selectionArgsList.get(i).
		// With sync true, all updates finish on the caller's thread before this method returns.
		if (!sync) {
			updateValue(context, contentUri, userId, selection, selectionArgsList, values);
			return;
		}
		try {
			for (int i = 0; i < values.length; i++) {
				context.getContentResolver().update(Uri.withAppendedPath(contentUri,userId), values[i], selection, selectionArgsList.get(i));
			}
		} catch (Exception e) {
			WxLog.w(TAG,"updateValue",e);
		}
	}

	public static void deleteValue(final Context context, final Uri contentUri,final String userId,final String selection,final String selectionArgs[],boolean sync) {
		// With sync true, the delete runs on the caller's thread, ahead of any writes still
		// waiting on the handler.
		if (!sync) {
			deleteValue(context, contentUri, userId, selection, selectionArgs);
			return;
		}
		try {
			context.getContentResolver().delete(Uri.withAppendedPath(contentUri,userId), selection, selectionArgs);
		} catch (Exception e) {
			WxLog.w(TAG,"deleteValue",e);
		}
	}
}
