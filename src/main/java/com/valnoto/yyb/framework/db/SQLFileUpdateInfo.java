/*
 * Saves FileUpdateInfo records, with group id, file id and update time all stored as text, in the
 * fileUpdateInfo table. Each call opens the database and closes it before returning. Fields are
 * read from and written to the entity directly.
 */
package com.valnoto.yyb.framework.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valnoto.yyb.framework.db.entity.FileUpdateInfo;

import java.util.ArrayList;
import java.util.List;

public class SQLFileUpdateInfo {
	public static final String TABLE_NAME = "fileUpdateInfo";

	private DBOpneHelper dbOpenHelper;

	public SQLFileUpdateInfo(Context context) {
		dbOpenHelper = new DBOpneHelper(context);
	}

	public static String getCreateTableSQL() {
		String createTableSql = "";
		createTableSql = "CREATE table if not exists " + TABLE_NAME + " ( id Integer primary key autoincrement";
		createTableSql += ",groupId text";
		createTableSql += ",fileId text";
		createTableSql += ",updateTime text";
		createTableSql += ")";
		return createTableSql;
	}

	/**
	 * Returns the same object with id set from last_insert_rowid on this connection, or -1 if that
	 * query returns no row.
	 */
	public FileUpdateInfo add(FileUpdateInfo instance) {
		SQLiteDatabase sqLiteDatabase = dbOpenHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("groupId",instance.groupId);
		values.put("fileId",instance.fileId);
		values.put("updateTime",instance.updateTime);
		sqLiteDatabase.insert(TABLE_NAME, null, values);

		Cursor cursor = sqLiteDatabase.rawQuery("select last_insert_rowid() from "+ TABLE_NAME,null);
		instance.id = cursor.moveToFirst()?cursor.getInt(0):-1;
		cursor.close();
		sqLiteDatabase.close();
		return instance;
	}

	/**
	 * Deleting an id that is not stored removes nothing.
	 */
	public void delete(int id) {
		SQLiteDatabase sqLiteDatabase = dbOpenHelper.getWritableDatabase();
		sqLiteDatabase.delete(TABLE_NAME, "id=?", new String[]{String.valueOf(id)});
		sqLiteDatabase.close();
	}

	/**
	 * A null selection matches every row. Each row becomes a new FileUpdateInfo, and the list is
	 * empty when nothing matches.
	 */
	public List<FileUpdateInfo> find(String selection, String[] args) {
		List<FileUpdateInfo> instances = null;
		SQLiteDatabase sqLiteDatabase = dbOpenHelper.getReadableDatabase();
		Cursor cursor = sqLiteDatabase.query(TABLE_NAME, new String[]{"id","groupId","fileId","updateTime"}, selection, args, null, null, null);
		if(cursor!=null) {
			instances = new ArrayList<>();
			while (cursor.moveToNext()) {
				FileUpdateInfo instance = new FileUpdateInfo();
				instance.id = cursor.getInt(cursor.getColumnIndex("id"));
				instance.groupId = cursor.getString(cursor.getColumnIndex("groupId"));
				instance.fileId = cursor.getString(cursor.getColumnIndex("fileId"));
				instance.updateTime = cursor.getString(cursor.getColumnIndex("updateTime"));

				instances.add(instance);
			}
			cursor.close();
		}
		sqLiteDatabase.close();
		return instances;
	}

	/**
	 * Matches on instance.id, so the object needs a stored id, such as one set by add or find; the
	 * id column itself is not written.
	 */
	public void updata(FileUpdateInfo instance) {
		SQLiteDatabase sqLiteDatabase = dbOpenHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("groupId",instance.groupId);
		values.put("fileId",instance.fileId);
		values.put("updateTime",instance.updateTime);
		sqLiteDatabase.update(TABLE_NAME, values, "id=?", new String[]{String.valueOf(instance.id)});
		sqLiteDatabase.close();
	}
}
