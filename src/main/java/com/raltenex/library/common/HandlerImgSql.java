/*
 * Keeps image bytes in a SQLite table keyed by a string, inside raltenex_img.db in the folder
 * given to the constructor. Each method opens the database, creates the table if needed, runs one
 * statement and closes it, so no connection is held between calls. data_path is joined to the file
 * name with no separator, so it needs a trailing slash to put the file inside that folder.
 */
package com.raltenex.library.common;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

public class HandlerImgSql
{
	private String infodatabase = "raltenex_img.db";
	private String data_path = "";
	public HandlerImgSql(String _data_path)
	{
		data_path = _data_path;
		File f = new File(data_path);
		if(!f.exists())
		{
			f.mkdirs();
		}
	}
	/**
	 * Returns the cached image bytes for the given key, or null if none.
	 * */
	public byte[] getimg(String url)
	{
		byte[] bt = null;
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(data_path + infodatabase, null);
		db.execSQL("create table if not exists table_img( id integer primary key, img varchar, imgbt BLOB)");
		Cursor cursor = db.rawQuery("select * from table_img where img=?",new String[] { url });
		int i1 = cursor.getColumnIndex("imgbt");
		// When a key has several rows, the loop keeps the blob of the last row the cursor returns.
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
		{
			bt = cursor.getBlob(i1);
		}
		cursor.close();
		db.close();
		return bt;
	}
	/**
	 * Stores image bytes under the given key.
	 * */
	public  void setimg(String url,byte[] bt)
	{
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(data_path + infodatabase, null);
		db.execSQL("create table if not exists table_img( id integer primary key, img varchar, imgbt BLOB)");
		ContentValues cv = new ContentValues();
		cv.put("img", url);
		cv.put("imgbt",bt);
		// A plain insert, so storing the same key again adds another row instead of replacing the
		// first.
		db.insert("table_img", "id", cv);
		db.close();
	}
	/**
	 * Drops the image cache table.
	 * */
	public void cleanimg()
	{
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(data_path + infodatabase, null);
		db.execSQL("drop table if exists table_img");
		db.close();
	}
}
