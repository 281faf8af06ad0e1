/*
 * Reads rows of the external audio albums table into AlbumVO objects for the shared DAO base
 * class; the write mapping returns null, so this DAO serves queries only.
 */
package com.alibaba.mobileim.ui.multi.media;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.alibaba.mobileim.lib.model.upload.AbstractCommonTemplateDAO;
import com.alibaba.mobileim.ui.multi.common.AlbumVO;

public class AlbumDAO extends AbstractCommonTemplateDAO<AlbumVO> {
	public AlbumDAO(Context context) {
		super(context, null);
		// Queries through this DAO target the external-storage album table; the uri is assigned
		// after the base constructor returns.
		this.uri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
	}

	@Override
	public AlbumVO fillObject(Cursor cursor) {

		// getColumnIndex returns -1 for an absent column instead of throwing, so a projection
		// missing one of these six columns yields -1 here rather than an early error.
		int idIndex = cursor.getColumnIndex(MediaStore.Audio.Albums._ID);
		int albumIndex = cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM);
		int albumArtIndex = cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART);
		int albumKeyIndex = cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_KEY);
		int artistIndex = cursor.getColumnIndex(MediaStore.Audio.Albums.ARTIST);
		int numOfSongsIndex = cursor.getColumnIndex(MediaStore.Audio.Albums.NUMBER_OF_SONGS);

		AlbumVO vo = new AlbumVO();
		vo.id = cursor.getInt(idIndex);
		vo.album = cursor.getString(albumIndex);
		vo.albumArt = cursor.getString(albumArtIndex);
		vo.albumKey = cursor.getString(albumKeyIndex);
		vo.artist = cursor.getString(artistIndex);
		vo.numOfSongs = cursor.getInt(numOfSongsIndex);

		return vo;
	}

	@Override
	public ContentValues fillContentValue(AlbumVO item) {
		return null;
	}

}
