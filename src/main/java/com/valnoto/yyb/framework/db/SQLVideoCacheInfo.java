/*
 * Stores video cache records in a SQLite table, with one column for each persisted VideoCacheInfo
 * field. Every method gets its own database from the helper and closes it before returning, so no
 * connection is shared between calls. add inserts a row and writes the generated row id back into
 * the object. find and updata read and write the same column set, and videoCacheDirGroup counts
 * rows with state 1 per folder. getCreateTableSQL is static and supplies the schema, which must
 * contain every column the other methods name, or their inserts, updates and queries fail.
 */
package com.valnoto.yyb.framework.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valnoto.yyb.framework.db.entity.VideoCacheInfo;

import java.util.ArrayList;
import java.util.List;

public class SQLVideoCacheInfo {

	/**
	 * Created once per instance in the constructor; each method opens a database from it and
	 * closes that database itself.
	 */
	private DBOpneHelper dbOpenHelper;

	/**
	 * Used by every statement except videoCacheDirGroup, whose SQL spells out the table name, so
	 * renaming the table means changing that literal as well.
	 */
	public final static String TABLE_NAME = "videoCacheInfo";

	public SQLVideoCacheInfo(Context context) {
		dbOpenHelper = new DBOpneHelper(context);
	}

	/**
	 * 创建视频缓存信息数据表
	 */
	public static String getCreateTableSQL() {
		// "if not exists" lets this run on every open without error, and the autoincrement id is
		// the only column that add never sets.
		String sql = "CREATE table if not exists " + TABLE_NAME + " ( id Integer primary key autoincrement";
		sql += ",type text";// 资源类型
		sql += ",fileId text";// 文件id
		sql += ",name text";// 文件名称
		sql += ",size Integer";// 文件大小
		sql += ",dPath text";// 文件下载路径
		sql += ",path text";// 文件保存路径
		sql += ",thumbnail text";// 文件缩略图
		sql += ",remark text";// 文件备注
		sql += ",dirId text";// 资源文件夹id
		sql += ",dirName text";// 资源文件夹名称
		sql += ",dirRemark text";// 资源文件夹内容备注
		sql += ",dirThumbnail text";// 资源文件夹缩略图
		sql += ",state Integer";// 下载状态
		sql += ",sort Integer";// 排序值
		// Both time columns are Integer, which SQLite stores as 64 bits; find reads them back with
		// getLong into long fields.
		sql += ",fileTime Integer";// 文件时间
		sql += ",downloadTime Integer";// 下载时间
		sql += ")";
		return sql;
	}

	public VideoCacheInfo add(VideoCacheInfo info) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("type", info.getType());
		cv.put("fileId", info.getFileId());
		cv.put("name", info.getName());
		cv.put("size", info.getSize());
		cv.put("dPath", info.getdPath());
		cv.put("path", info.getPath());
		cv.put("thumbnail", info.getThumbnail());
		cv.put("remark", info.getRemark());
		cv.put("dirId", info.getDirId());
		cv.put("dirName", info.getDirName());
		cv.put("dirRemark", info.getDirRemark());
		cv.put("dirThumbnail", info.getDirThumbnail());
		cv.put("state", info.getState());
		cv.put("sort", info.getSort());
		cv.put("fileTime", info.getFileTime());
		cv.put("downloadTime", info.getDownloadTime());
		db.insert(TABLE_NAME, null, cv);
		// last_insert_rowid() belongs to the connection, so it must be read on this same db before
		// it is closed. Selecting it from the table yields one identical row per table row, and
		// only the first is read; id stays -1 only if no rows come back.
		Cursor cursor = db.rawQuery("select last_insert_rowid() from " + TABLE_NAME, null);
		int id = -1;
		if (cursor.moveToFirst()) {
			id = cursor.getInt(0);
		}
		cursor.close();
		// The passed object is changed in place and returned, so callers can use either reference
		// afterwards.
		info.setId(id);
		db.close();
		return info;
	}

	public void delete(int id) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		// Deleting an id that matches no row does nothing and raises no error.
		db.delete(TABLE_NAME, "id=?", new String[] { String.valueOf(id) });
		db.close();
	}

	/**
	 * Removes every row of one folder, not a single file. The overload is picked by argument type,
	 * so delete(5) and delete("5") hit different columns. A null dirId becomes the text "null",
	 * which matches no SQL NULL value.
	 */
	public void delete(String dirId) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.delete(TABLE_NAME, "dirId=?", new String[] { String.valueOf(dirId) });
		db.close();
	}

	/**
	 * selection and selectionArgs go straight to query, so a null selection returns every row.
	 * Rows come back ordered by sort, ascending. The result is an empty list when nothing matches
	 * and null only if the cursor is null, and num is always left at 0.
	 */
	public List<VideoCacheInfo> find(String selection, String[] selectionArgs) {
		List<VideoCacheInfo> list = null;
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, new String[] { "id", "type", "fileId", "name", "size", "dPath", "path", "thumbnail", "remark", "dirId", "dirName", "dirRemark", "dirThumbnail", "state", "sort", "fileTime", "downloadTime" }, selection, selectionArgs, null,
				null, "sort");
		if (cursor != null) {
			list = new ArrayList<VideoCacheInfo>();
			while (cursor.moveToNext()) {
				VideoCacheInfo info = new VideoCacheInfo();
				// Column indexes are looked up by name for each row, so the order of the column
				// array does not matter here.
				info.setId(cursor.getInt(cursor.getColumnIndex("id")));
				info.setType(cursor.getString(cursor.getColumnIndex("type")));
				info.setFileId(cursor.getString(cursor.getColumnIndex("fileId")));
				info.setName(cursor.getString(cursor.getColumnIndex("name")));
				info.setSize(cursor.getInt(cursor.getColumnIndex("size")));
				info.setdPath(cursor.getString(cursor.getColumnIndex("dPath")));
				info.setPath(cursor.getString(cursor.getColumnIndex("path")));
				info.setThumbnail(cursor.getString(cursor.getColumnIndex("thumbnail")));
				info.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
				info.setDirId(cursor.getString(cursor.getColumnIndex("dirId")));
				info.setDirName(cursor.getString(cursor.getColumnIndex("dirName")));
				info.setDirRemark(cursor.getString(cursor.getColumnIndex("dirRemark")));
				info.setDirThumbnail(cursor.getString(cursor.getColumnIndex("dirThumbnail")));
				info.setState(cursor.getInt(cursor.getColumnIndex("state")));
				info.setSort(cursor.getInt(cursor.getColumnIndex("sort")));
				info.setFileTime(cursor.getLong(cursor.getColumnIndex("fileTime")));
				info.setDownloadTime(cursor.getLong(cursor.getColumnIndex("downloadTime")));
				list.add(info);
			}
			cursor.close();
		}
		db.close();
		return list;
	}

	/**
	 * Overwrites all stored columns of the row whose id equals info.getId(). An object that was
	 * never passed through add still has id -1 and updates no row.
	 */
	public void updata(VideoCacheInfo info) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("type", info.getType());
		cv.put("fileId", info.getFileId());
		cv.put("name", info.getName());
		cv.put("size", info.getSize());
		cv.put("dPath", info.getdPath());
		cv.put("path", info.getPath());
		cv.put("thumbnail", info.getThumbnail());
		cv.put("remark", info.getRemark());
		cv.put("dirId", info.getDirId());
		cv.put("dirName", info.getDirName());
		cv.put("dirRemark", info.getDirRemark());
		cv.put("dirThumbnail", info.getDirThumbnail());
		cv.put("state", info.getState());
		cv.put("sort", info.getSort());
		cv.put("fileTime", info.getFileTime());
		cv.put("downloadTime", info.getDownloadTime());
		db.update(TABLE_NAME, cv, "id=?", new String[] { String.valueOf(info.getId()) });
		db.close();
	}

	/**
	 * 获取 state = 1 的记录按资源文件夹分组的列表，num 为每组的文件个数
	 */
	public List<VideoCacheInfo> videoCacheDirGroup() {
		List<VideoCacheInfo> list = null;
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		// Groups on all four folder columns, so two rows with the same dirId but a different
		// dirName form separate groups. For example, three state-1 rows in folder A and one in
		// folder B give two objects, with num 3 and 1.
		String sql = "select dirId,dirName,dirRemark,dirThumbnail,count(*) as 'num' from videoCacheInfo where state = 1 group by dirId,dirName,dirRemark,dirThumbnail";
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor != null) {
			list = new ArrayList<VideoCacheInfo>();
			while (cursor.moveToNext()) {
				VideoCacheInfo info = new VideoCacheInfo();
				info.setDirId(cursor.getString(cursor.getColumnIndex("dirId")));
				info.setDirName(cursor.getString(cursor.getColumnIndex("dirName")));
				info.setDirRemark(cursor.getString(cursor.getColumnIndex("dirRemark")));
				info.setDirThumbnail(cursor.getString(cursor.getColumnIndex("dirThumbnail")));
				// The other fields of these objects are not read, so id stays -1 and the file
				// fields stay null or 0.
				info.setNum(cursor.getInt(cursor.getColumnIndex("num")));
				list.add(info);
			}
			cursor.close();
		}
		db.close();
		return list;
	}
}
