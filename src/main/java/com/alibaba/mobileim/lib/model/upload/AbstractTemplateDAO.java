/*
 * Base class for storing objects of type T through a content provider. Every call passes the
 * context, the URI and the current userId to DataBaseUtils. Subclasses turn T into ContentValues
 * for insert and turn the current cursor row back into T for queries. Insert, update and delete
 * log any exception and report it by returning false.
 */
package com.alibaba.mobileim.lib.model.upload;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据提供者接口
 */
public abstract class AbstractTemplateDAO<T> {
	
	private static final String TAG = AbstractTemplateDAO.class.getSimpleName();
	
	/**
     * 上下文对象
     */
	protected Context context;
	
    /**
     * URI
     */
	protected Uri uri;
	
	/**
	 * 当前userId
	 */
	protected String userId;
	
	public AbstractTemplateDAO(Context context,Uri uri,String userId){
		this.context = context;
		this.uri = uri;
		this.userId = userId;
	}
	
	public boolean insert(T object){
		// Runs outside the try, so an exception from the subclass mapping reaches the caller
		// instead of producing false.
		ContentValues values = fillContentValue(object);
		try{
			DataBaseUtils.insertValue(context,  uri,userId, values);
			return true;
		}catch(Exception e){
			WxLog.e(TAG,"execute insert error:" + e.getMessage());
			return false;
		}
	}
	
	/**
	 * Rows come newest first by _ID, so this returns the matching row with the highest _ID. It
	 * returns null when nothing matches, when the cursor is null, or when the query fails.
	 */
	T queryOne(String where,String[] selectionArgs){
		Cursor cursor =null;
		try{
			cursor = DataBaseUtils.doContentResolverQueryWrapper(context, uri,userId,null,where,selectionArgs,BaseColumns._ID + " desc");
			if(cursor!=null){
				T t =null;
				if(cursor.moveToNext()){
					t=fillObject(cursor);
				}
				return t;
			}
		}catch(Exception e){
			WxLog.e(TAG,"execute queryOne cause error:" + e.getMessage());
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return null;
	}
	
	public List<T> queryList(String where,String[] selectionArgs){
		Cursor cursor =null;
		// on a failure while reading, the items read so far are still returned
		List<T> list = null;
		try{
			cursor = DataBaseUtils.doContentResolverQueryWrapper(context, uri,userId, null, where, selectionArgs, BaseColumns._ID + " desc");
			if(cursor!=null){
				// The list exists only once a cursor is returned. A null cursor, or an exception
				// before the cursor is returned, gives null; no matching rows give an empty list.
				list = new ArrayList<T>();
				while(cursor.moveToNext()){
					list.add(fillObject(cursor));
				}
			}
		}catch(Exception e){
			WxLog.e(TAG,"execute queryList cause error:" + e.getMessage());
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return list;
	}
	
	/**
	 * 更新数据
	 */
	protected boolean update(Uri uri, ContentValues values, String where, String[] selectionArgs){
		try{
			// Uses the uri argument rather than the field, while the stored userId still applies.
			// Delete works the same way.
			DataBaseUtils.updateValue(context,  uri,userId,where,selectionArgs,values);
			return true;
		}catch(Exception e){
			WxLog.e(TAG,"execute update cause error uri:" + uri + "---error:" + e.getMessage());
		}
		return false;
	}
	
	/**
	 * 删除
	 */
	protected boolean delete(Uri uri, String where, String[] selectionArgs){
		try{
			DataBaseUtils.deleteValue(context,  uri,userId,where,selectionArgs);
			return true;
		}catch(Exception e){
			WxLog.e(TAG,"execute delete cause error uri:" + uri + "---error:" + e.getMessage());
		}
		return false;
	}
	
	
	public abstract ContentValues fillContentValue(T object);
	
	/**
	 * Called once per row, right after moveToNext. The cursor is closed after the loop, so an
	 * implementation should read values from it and not keep a reference to it.
	 */
	public abstract T fillObject(Cursor cursor);
}
