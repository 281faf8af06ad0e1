/*
 * A content provider that serves one bundled asset, wx2.png, as a file descriptor and rejects
 * every other operation. constructUri turns a relative path into a URI under this provider's
 * prefix. openAssetFile maps that URI's path back to an asset name before opening it.
 */
package com.alibaba.mobileim.gingko.model.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;

import com.alibaba.mobileim.channel.util.WxLog;

import java.io.FileNotFoundException;
import java.io.IOException;

public class WXLocalFileContentProvider extends ContentProvider {
	private static final String URI_PREFIX = "content://com.alibaba.mobileim.h5";
	private static final String WX_PNG = "wx2.png";
	private static final String TAG = "WXLocalFileContentProvider";
	
	public static String constructUri(String uri){
		Uri parsedUri = Uri.parse(uri);
		// Only relative references get URI_PREFIX: /wx2.png gets the prefix added in front of it,
		// while a URI that already has a scheme is returned unchanged.
		if(!parsedUri.isAbsolute()){
			return URI_PREFIX + uri;
		}else{
			return uri;
		}
	}
	@Override
	public int delete(Uri uri, String where, String[] selectionArgs) {
		// Every data operation throws UnsupportedOperationException, because this provider only
		// serves a file.
		throw new UnsupportedOperationException("Not supported by this provider");
	}

	@Override
	public String getType(Uri uri) {
		throw new UnsupportedOperationException("Not supported by this provider");
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("Not supported by this provider");

	}

	@Override
	public boolean onCreate() {
		// Needs no setup; returning true reports that the provider started.
		return true;
	}
	@Override
	public AssetFileDescriptor openAssetFile(Uri uri, String mode)
			throws FileNotFoundException {
        WxLog.d(TAG, uri.getPath());
        AssetManager assetManager = this.getContext().getAssets();
        // Removes the leading slash of the URI path, turning /wx2.png into wx2.png, the relative
        // name that AssetManager expects.
        String assetPath = uri.getPath().substring(1);
        AssetFileDescriptor afd = null;
        // only the bundled wx2.png asset is served
        if(!WX_PNG.equals(assetPath)){
        	// Any other path returns null rather than throwing.
        	return null;
        }
        try {
            afd = assetManager.openFd(assetPath);
        } catch (IOException e) {
            // If the asset cannot be opened, the call falls back to ContentProvider's default
            // handling, which can throw FileNotFoundException.
            afd = super.openAssetFile(uri, mode);
        }
        return afd;
	}
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		throw new UnsupportedOperationException("Not supported by this provider");
	}

	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] selectionArgs) {
		throw new UnsupportedOperationException("Not supported by this provider");
	}

}
