/*
 * Saves SpokenInfo records in the spokenInfo table: text did and unitId, integer listen, speak and
 * score, a result string and a speak file path. Each call opens the database through its own
 * DBOpneHelper and closes it at the end. Row ids come from the autoincrement key and are copied
 * back onto the entity.
 */
package com.valnoto.yyb.framework.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valnoto.yyb.framework.db.entity.SpokenInfo;

import java.util.ArrayList;
import java.util.List;

public class SQLSpokenInfo {
	public static final String TABLE_NAME = "spokenInfo";

	private DBOpneHelper dbOpenHelper;

	public SQLSpokenInfo(Context context) {
		dbOpenHelper = new DBOpneHelper(context);
	}

	public static String getCreateTableSQL() {
		String createTableSql = "";
		// This statement has no if not exists clause. In the code shown it runs only from
		// DBOpneHelper.onCreate, when the database is new, and never from onUpgrade.
		createTableSql = "CREATE table " + TABLE_NAME + " ( id Integer primary key autoincrement";
		createTableSql += ",did text";
		createTableSql += ",unitId text";
		createTableSql += ",listen Integer";
		createTableSql += ",speak Integer";
		createTableSql += ",score Integer";
		createTableSql += ",result text";
		createTableSql += ",speakFilePath text";
		createTableSql += ")";
		return createTableSql;
	}

	public SpokenInfo add(SpokenInfo instance) {
		SQLiteDatabase sqLiteDatabase = dbOpenHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("did",instance.getDid());
		values.put("unitId",instance.getUnitId());
		values.put("listen",instance.getListen());
		values.put("speak",instance.getSpeak());
		values.put("score",instance.getScore());
		values.put("result",instance.getResult());
		values.put("speakFilePath",instance.getSpeakFilePath());
		sqLiteDatabase.insert(TABLE_NAME, null, values);

		// The new id comes from last_insert_rowid on the same connection, or -1 if the query
		// returns no row.
		Cursor cursor = sqLiteDatabase.rawQuery("select last_insert_rowid() from "+ TABLE_NAME,null);
		instance.setId(cursor.moveToFirst()?cursor.getInt(0):-1);
		cursor.close();
		sqLiteDatabase.close();
		return instance;
	}

	public void delete(int id) {
		SQLiteDatabase sqLiteDatabase = dbOpenHelper.getWritableDatabase();
		sqLiteDatabase.delete(TABLE_NAME, "id=?", new String[]{String.valueOf(id)});
		sqLiteDatabase.close();
	}

	/**
	 * selection and args go straight to query, so a null selection returns every row. The list is
	 * empty when nothing matches and is null only if the cursor is null.
	 */
	public List<SpokenInfo> find(String selection, String[] args) {
		List<SpokenInfo> instances = null;
		SQLiteDatabase sqLiteDatabase = dbOpenHelper.getReadableDatabase();
		Cursor cursor = sqLiteDatabase.query(TABLE_NAME, new String[]{"id","did","unitId","listen","speak","score","result","speakFilePath"}, selection, args, null, null, null);
		if(cursor!=null) {
			instances = new ArrayList<>();
			while (cursor.moveToNext()) {
				SpokenInfo instance = new SpokenInfo();
				instance.setId(cursor.getInt(cursor.getColumnIndex("id")));
				instance.setDid(cursor.getString(cursor.getColumnIndex("did")));
				instance.setUnitId(cursor.getString(cursor.getColumnIndex("unitId")));
				instance.setListen(cursor.getInt(cursor.getColumnIndex("listen")));
				instance.setSpeak(cursor.getInt(cursor.getColumnIndex("speak")));
				instance.setScore(cursor.getInt(cursor.getColumnIndex("score")));
				instance.setResult(cursor.getString(cursor.getColumnIndex("result")));
				instance.setSpeakFilePath(cursor.getString(cursor.getColumnIndex("speakFilePath")));
				instances.add(instance);
			}
			cursor.close();
		}
		sqLiteDatabase.close();
		return instances;
	}

	public void updata(SpokenInfo instance) {
		SQLiteDatabase sqLiteDatabase = dbOpenHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		// id is written too, with the same value the row is matched on, so the row keeps its key.
		values.put("id",instance.getId());
		values.put("did",instance.getDid());
		values.put("unitId",instance.getUnitId());
		values.put("listen",instance.getListen());
		values.put("speak",instance.getSpeak());
		values.put("score",instance.getScore());
		values.put("result",instance.getResult());
		values.put("speakFilePath",instance.getSpeakFilePath());
		sqLiteDatabase.update(TABLE_NAME, values, "id=?", new String[]{String.valueOf(instance.getId())});
		sqLiteDatabase.close();
	}
}
