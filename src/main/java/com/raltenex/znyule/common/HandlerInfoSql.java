/*
 * Stores banner, loading, message and xiaohua records as tables in one SQLite file under a
 * directory given to the constructor. Apart from the constructor and cleanalldata, each method
 * opens the file, does its work and closes it before returning, so no connection lives between
 * calls. Writers and readers first run CREATE TABLE IF NOT EXISTS, so they work whether or not the
 * table has been made or dropped yet. The clean methods drop a table outright, and the next write
 * or read brings it back empty. Readers that take SQL from the caller map result columns by name
 * onto the app's model objects.
 */
package com.raltenex.znyule.common;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.raltenex.znyule.mainface.HomeBanner;
import com.raltenex.znyule.obj.Loading;
import com.raltenex.znyule.obj.ObjMsg;
import com.raltenex.znyule.obj.Obj_xiaohua;

import java.io.File;
import java.util.ArrayList;

public class HandlerInfoSql {
	/**
	 * The file name is appended to data_path with no separator added, so data_path must end in
	 * one: a path of "/x/files/" gives "/x/files/znyule.db".
	 */
	private String infodatabase = "znyule.db";

	private String data_path = "";

	/**
	 * Makes the whole directory chain when it is missing, so openOrCreateDatabase can later create
	 * the database file inside it; an existing directory is left as it is.
	 */
	public HandlerInfoSql(String _datepath) {
		data_path = _datepath;
		File file = new File(data_path);
		if (!file.exists()) {
			file.mkdirs();
		}
	}
	/**
	 * 广告相关
	 */
	public void cleanbanner(){
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(data_path
						+ infodatabase, null);
		String sql = "drop table if exists banner";
		// Dropping removes rows and schema together; setbanner and getbanner rebuild the table
		// empty on their next call.
		db.execSQL(sql);
		db.close();
	}
	public void setbanner(HomeBanner.Guanggao gg) {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(data_path
				+ infodatabase, null);

		// This schema is repeated word for word in getbanner, and whichever runs first creates the
		// table, so both copies must change together.
		String sql = "create table if not exists banner"
				+ "( id integer primary key, bannerid integer, imgurl integer, link varchar, isout integer, iconlogo BLOB)";
		db.execSQL(sql);

		// 内容样式定义
		ContentValues values = new ContentValues();
		values.put("bannerid", gg.getId());
		values.put("link", gg.getLink());
		values.put("imgurl", gg.getimgurl());
		values.put("isout", gg.getType());
		values.put("iconlogo", gg.getImg());
		// Each call adds a new row with an id SQLite picks; nothing checks bannerid, so saving the
		// same banner twice gives two rows until cleanbanner runs.
		db.insert("banner", "id", values);
		db.close();
	}

	/**
	 * Returns one Guanggao per row, copying bannerid into its id; an empty table gives an empty
	 * list. The query has no ORDER BY, so row order is whatever SQLite returns.
	 */
	public ArrayList<HomeBanner.Guanggao> getbanner() {
		ArrayList<HomeBanner.Guanggao> listImage = new ArrayList<HomeBanner.Guanggao>();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(data_path
				+ infodatabase, null);
		String sql = "create table if not exists banner"
				+ "( id integer primary key, bannerid integer, imgurl integer, link varchar, isout integer, iconlogo BLOB)";
		db.execSQL(sql);
		// 询语句
		Cursor c = db.query("banner", null, null, null, null, null, null);
		int len = c.getCount();// 查询结果的数目
		System.out.println("--------------------------------len====" + len);

		int index_bannerid = c.getColumnIndex("bannerid");
		int index_imgurl = c.getColumnIndex("imgurl");
		int index_link = c.getColumnIndex("link");
		int index_isout = c.getColumnIndex("isout");
		int index_iconlogo = c.getColumnIndex("iconlogo");

		// On an empty cursor isAfterLast is true straight away, so the body never runs.
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			HomeBanner.Guanggao lk = new HomeBanner.Guanggao();
			lk.setId(c.getInt(index_bannerid));

			lk.setLink(c.getString(index_link));
			lk.setType(c.getInt(index_isout));
			lk.setimgurl(c.getString(index_imgurl));
			lk.setImg(c.getBlob(index_iconlogo));
			listImage.add(lk);
		}
		c.close();
		db.close();
		return listImage;
	}
	
	/**
	 * 开机动画相关的
	 */
	public void cleanloading(){
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(data_path
						+ infodatabase, null);
		String sql = "drop table if exists loading_table";
		db.execSQL(sql);
		db.close();
	}
	/**
	 * Returns the number of rows present before this insert: with two rows stored it returns 2 and
	 * leaves three. loadid is always written as 0.
	 */
	public int setloading(Loading load){
		int resultid = 0;
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(data_path
				+ infodatabase, null);
		String sql = "create table if not exists loading_table"
				+ "( id integer primary key, loadid integer, showtime integer, showload integer, picurl varchar, pic BLOB)";
		db.execSQL(sql);
		
		// 询语句
		Cursor c = db.query("loading_table", null, null, null, null, null,
				"id asc");
		resultid = c.getCount();// 查询结果的数目
		ContentValues values = new ContentValues();
		values.put("loadid", 0);
		values.put("picurl", load.getUrl());
		values.put("pic", load.getImg());
		values.put("showtime", load.getShowtime());
		values.put("showload", load.getShowload());
		db.insert("loading_table", "id", values);
		c.close();
		db.close();
		return resultid;
	}
	
	/**
	 * Runs the caller's query with its arguments and copies each row into the same Loading, so the
	 * last row returned wins; no rows gives a new Loading with its defaults. The query must select
	 * picurl, pic, showtime and showload under those names.
	 */
	public Loading getloading(String sql, String[] strarr){
		Loading loadobj = new Loading();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(data_path
				+ infodatabase, null);
		String createtablesql = "create table if not exists loading_table"
				+ "( id integer primary key, loadid integer, showtime integer, showload integer, picurl varchar, pic BLOB)";
		db.execSQL(createtablesql);
		
		Cursor cursor = db.rawQuery(sql, strarr);
		int index_picurl = cursor.getColumnIndex("picurl");
		int index_pic = cursor.getColumnIndex("pic");
		int index_showtime = cursor.getColumnIndex("showtime");
		int index_showload = cursor.getColumnIndex("showload");
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			loadobj.setImg(cursor.getBlob(index_pic));
			loadobj.setShowtime(cursor.getInt(index_showtime));
			loadobj.setUrl(cursor.getString(index_picurl));
			loadobj.setShowload(cursor.getInt(index_showload));
		}
		cursor.close();
		db.close();
		return loadobj;
	}
	/**
	 * 消息相关
	 */
	public int setmsg(ObjMsg msg) {
		int resultid = 0;
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(data_path
				+ infodatabase, null);
		String sql = "create table if not exists msg_table"
				+ "( id integer primary key, msgid integer, title varchar, content varchar, type varchar, addtime varchar)";
		db.execSQL(sql);

		// 询语句
		Cursor c = db.query("msg_table", null, null, null, null, null, "id asc");
		resultid = c.getCount();// 查询结果的数目

		// 内容样式定义
		ContentValues values = new ContentValues();
		values.put("msgid", msg.getId());
		values.put("title", msg.getTitle());
		values.put("content", msg.getContent());
		values.put("type", msg.getType());
		// addtime is kept as text and getmsg parses it back with Double.parseDouble: a value of
		// 12.5 is stored as "12.5" and read as 12.5.
		values.put("addtime", String.valueOf(msg.getAddtime()));
		db.insert("msg_table", "id", values);
		c.close();
		db.close();
		return resultid;
	}

	/**
	 * Maps every row of the caller's query to an ObjMsg, taking its id from msgid rather than the
	 * table's own id column; no rows gives an empty list.
	 */
	public ArrayList<ObjMsg> getmsg(String sql, String[] strarr) {
		ArrayList<ObjMsg> listmsg = new ArrayList<ObjMsg>();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(data_path
				+ infodatabase, null);
		String createtablesql = "create table if not exists msg_table"
				+ "( id integer primary key, msgid integer, title varchar, content varchar, type varchar, addtime varchar)";
		db.execSQL(createtablesql);
		Cursor cursor = db.rawQuery(sql, strarr);

		int index_id = cursor.getColumnIndex("msgid");
		int index_title = cursor.getColumnIndex("title");
		int index_content = cursor.getColumnIndex("content");
		int index_addtime = cursor.getColumnIndex("addtime");
		int index_type = cursor.getColumnIndex("type");

		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			ObjMsg lk = new ObjMsg();
			lk.setId(cursor.getInt(index_id));
			lk.setTitle(cursor.getString(index_title));
			lk.setContent(cursor.getString(index_content));
			// Needs numeric text in addtime; NULL or other text makes this line throw instead of
			// returning a list.
			lk.setAddtime(Double.parseDouble(cursor.getString(index_addtime)));
			lk.setType(cursor.getString(index_type));
			listmsg.add(lk);
		}

		cursor.close();
		db.close();
		return listmsg;
	}

	public void cleanmsg() {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(data_path
				+ infodatabase, null);
		String sql = "drop table if exists msg_table";
		db.execSQL(sql);
		db.close();
	}

	/**
	 * 查询是否有结果
	 */
	public boolean checkhas(String sql, String[] strarr) {
		boolean ishas = false;
		ArrayList<Obj_xiaohua> listmsg = new ArrayList<Obj_xiaohua>();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(data_path
				+ infodatabase, null);
		String createtablesql = "create table if not exists table_xiaohua"
				+ "( id integer primary key, xid integer, content varchar, img varchar, url varchar, time varchar, c_love integer, c_pinglun integer, addtime varchar)";
		db.execSQL(createtablesql);

		// 询语句
		Cursor c = db.rawQuery(sql, strarr);
		int len = c.getCount();// 查询结果的数目
		System.out.println("--------------------------------len====" + len);

		int index_xid = c.getColumnIndex("xid");
		int index_content = c.getColumnIndex("content");
		int index_img = c.getColumnIndex("img");
		int index_url = c.getColumnIndex("url");
		int index_time = c.getColumnIndex("time");
		int index_addtime = c.getColumnIndex("addtime");
		int index_c_love = c.getColumnIndex("c_love");
		int index_c_pinglun = c.getColumnIndex("c_pinglun");
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			ishas = true;
		}
		c.close();
		db.close();
		return ishas;
	}

	/**
	 * Returns the count of rows present before the insert; every call adds a row, even for an xid
	 * already stored.
	 */
	public int setxiaohua(Obj_xiaohua obj) {
		int resultid = 0;
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(data_path
				+ infodatabase, null);
		String sql = "create table if not exists table_xiaohua"
				+ "( id integer primary key, xid integer, content varchar, img varchar, url varchar, time varchar, c_love integer, c_pinglun integer, addtime varchar)";
		db.execSQL(sql);

		// 询语句
		Cursor c = db.query("table_xiaohua", null, null, null, null, null,
				"id asc");
		resultid = c.getCount();// 查询结果的数目

		// 内容样式定义
		ContentValues values = new ContentValues();
		values.put("xid", obj.getId());
		values.put("content", obj.getContent());
		values.put("img", obj.getImg());
		values.put("url", obj.getUrl());
		values.put("time", obj.getTime());
		values.put("c_love", obj.getC_love());
		values.put("c_pinglun", obj.getC_pinglun());
		values.put("addtime", String.valueOf(obj.getAddtime()));
		db.insert("table_xiaohua", "id", values);
		c.close();
		db.close();
		return resultid;
	}

	/**
	 * Changes only c_love and c_pinglun on rows whose xid equals the object's id and returns how
	 * many rows changed; if no row matches it returns 0 and adds nothing.
	 */
	public int updatexiaohua(Obj_xiaohua obj) {
		int resultid = 0;
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(data_path
				+ infodatabase, null);
		String sql = "create table if not exists table_xiaohua"
				+ "( id integer primary key, xid integer, content varchar, img varchar, url varchar, time varchar, c_love integer, c_pinglun integer, addtime varchar)";
		db.execSQL(sql);

		// 询语句
		Cursor c = db.query("table_xiaohua", null, null, null, null, null,
				"id asc");
		int len = c.getCount();// 查询结果的数目

		// 内容样式定义
		ContentValues values = new ContentValues();
		values.put("c_love", obj.getC_love());
		values.put("c_pinglun", obj.getC_pinglun());
		resultid = db.update("table_xiaohua", values, "xid=?",
				new String[] { String.valueOf(obj.getId()) });
		c.close();
		db.close();
		return resultid;
	}

	/**
	 * Builds one Obj_xiaohua per row of the caller's query, taking its id from xid; the query must
	 * select these columns under these names.
	 */
	public ArrayList<Obj_xiaohua> getxiaohua(String sql, String[] strarr) {
		ArrayList<Obj_xiaohua> xiaohualist = new ArrayList<Obj_xiaohua>();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(data_path
				+ infodatabase, null);
		String createtablesql = "create table if not exists table_xiaohua"
				+ "( id integer primary key, xid integer, content varchar, img varchar, url varchar, time varchar, c_love integer, c_pinglun integer, addtime varchar)";
		db.execSQL(createtablesql);

		// 询语句
		Cursor c = db.rawQuery(sql, strarr);
		int len = c.getCount();// 查询结果的数目
		System.out.println("--------------------------------len====" + len);

		int index_xid = c.getColumnIndex("xid");
		int index_content = c.getColumnIndex("content");
		int index_img = c.getColumnIndex("img");
		int index_url = c.getColumnIndex("url");
		int index_time = c.getColumnIndex("time");
		int index_addtime = c.getColumnIndex("addtime");
		int index_c_love = c.getColumnIndex("c_love");
		int index_c_pinglun = c.getColumnIndex("c_pinglun");
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			Obj_xiaohua obj = new Obj_xiaohua();
			obj.setId(c.getInt(index_xid));
			obj.setContent(c.getString(index_content));
			obj.setImg(c.getString(index_img));
			obj.setUrl(c.getString(index_url));
			obj.setTime(c.getString(index_time));
			// addtime was saved as text by setxiaohua, and getDouble lets SQLite convert it, so
			// "3.0" comes back as 3.0; text that is not a number gives 0.0.
			obj.setAddtime(c.getDouble(index_addtime));
			obj.setC_love(c.getInt(index_c_love));
			obj.setC_pinglun(c.getInt(index_c_pinglun));
			xiaohualist.add(obj);
		}
		c.close();
		db.close();
		return xiaohualist;
	}

	public void cleanxiaohua() {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(data_path
				+ infodatabase, null);
		String sql = "drop table if exists table_xiaohua";
		db.execSQL(sql);
		db.close();
	}

	/**
	 * Drops the four tables in this order, each call opening and closing the database on its own.
	 */
	public void cleanalldata() {
		cleanbanner();
		cleanloading();
		cleanmsg();
		cleanxiaohua();
	}

}
