/*
 * Stand-in for the phone's media store (the host's part that Robolectric lacks): a content
 * provider for authority "media" that answers MediaStore.Images queries (_id, _data, bucket_id,
 * bucket_display_name; selection and sort order honoured) and opens the files. addFolder fills
 * it from a folder whose sub-folders are the albums.
 */
package com.ixbenix.photoprinter.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;

public class MediaStoreProvider extends ContentProvider
{
	private SQLiteDatabase m_db;

	@Override
	public boolean onCreate()
	{
		m_db = SQLiteDatabase.create(null);
		m_db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, bucket_id INTEGER, bucket_display_name TEXT, mime_type TEXT)");
		return true;
	}

	/**
	 * Each sub-folder of root is an album; its bucket id is its path's hash, as on a phone.
	 */
	public void addFolder(File root)
	{
		File[] albums = root.listFiles(File::isDirectory);
		if(albums == null)
			return;
		Arrays.sort(albums);
		for(File album : albums)
		{
			File[] photos = album.listFiles(File::isFile);
			Arrays.sort(photos);
			for(File photo : photos)
				addPhoto(photo, album.getName(), album.getAbsolutePath().toLowerCase().hashCode());
		}
	}

	public long addPhoto(File photo, String bucketName, long bucketId)
	{
		ContentValues values = new ContentValues();
		values.put("_data", photo.getAbsolutePath());
		values.put("bucket_id", bucketId);
		values.put("bucket_display_name", bucketName);
		values.put("mime_type", "image/" + (photo.getName().endsWith(".png") ? "png" : "jpeg"));
		return m_db.insert("images", null, values);
	}

	private static String idOf(Uri uri)
	{
		String last = uri.getLastPathSegment();
		return last != null && last.matches("\\d+") ? last : null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		String id = idOf(uri);
		if(id != null)
		{
			selection = selection == null ? "_id=" + id : "(" + selection + ") AND _id=" + id;
		}
		return m_db.query("images", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
	{
		Cursor cursor = m_db.query("images", new String[] { "_data" }, "_id=?", new String[] { idOf(uri) }, null, null, null);
		try
		{
			if(!cursor.moveToFirst())
				throw new FileNotFoundException(uri.toString());
			return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
		}
		finally
		{
			cursor.close();
		}
	}

	@Override
	public String getType(Uri uri)
	{
		return "image/*";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		return 0;
	}
}
