/*
 * Stores alarms in the alarmInfo table and maps rows to AlarmItem objects and back. Each method
 * opens the database through its own DBOpneHelper and closes it before returning, so no connection
 * is kept between calls. Booleans are stored as 0/1 integers, and the weekday array is stored as a
 * string from CommonUtils.joinIntArray, which find splits on commas.
 */
package com.valnoto.yyb.framework.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.valnoto.yyb.book.listentext.alarm.AlarmItem;
import com.valnoto.yyb.framework.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class SQLAlarmInfo {
	public static final String TABLE_NAME = "alarmInfo";

	private DBOpneHelper dbOpenHelper;

	public SQLAlarmInfo(Context context) {
		dbOpenHelper = new DBOpneHelper(context);
	}

	public static String getCreateTableSQL() {
		String createTableSql = "";
		// With if not exists, onUpgrade can run this statement against a database that already has
		// the table.
		createTableSql = "CREATE table if not exists " + TABLE_NAME + " ( id Integer primary key autoincrement";
		createTableSql += ",hour Integer";
		createTableSql += ",minutes Integer";
		createTableSql += ",isEnable Integer";
		createTableSql += ",isVibration Integer";
		createTableSql += ",isRing Integer";
		createTableSql += ",repeatType Integer";
		createTableSql += ",weeks text";
		createTableSql += ")";
		return createTableSql;
	}

	public AlarmItem add(AlarmItem item) {
		SQLiteDatabase sqLiteDatabase = dbOpenHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("hour",item.getHour());
		values.put("minutes",item.getMinutes());
		values.put("isEnable",item.isEnable()?1:0);
		values.put("isVibration",item.isVibration()?1:0);
		values.put("isRing",item.isRing()?1:0);
		values.put("repeatType",item.getRepeatType());
		// A null or empty weeks array is saved as an empty string, and find reads that back as a
		// null array.
		if(item.getWeeks()!=null && item.getWeeks().length!=0) {
			values.put("weeks", CommonUtils.joinIntArray(item.getWeeks()));
		}else{
			values.put("weeks","");
		}
		sqLiteDatabase.insert(TABLE_NAME, null, values);

		// last_insert_rowid is read on the same connection straight after the insert, giving the
		// new row's id; -1 is used if the query returns no row.
		Cursor cursor = sqLiteDatabase.rawQuery("select last_insert_rowid() from "+ TABLE_NAME,null);
		item.setId(cursor.moveToFirst() ? cursor.getInt(0): -1);
		cursor.close();
		sqLiteDatabase.close();
		return item;
	}

	public void delete(int id) {
		SQLiteDatabase sqLiteDatabase = dbOpenHelper.getWritableDatabase();
		sqLiteDatabase.delete(TABLE_NAME, "id=?", new String[]{String.valueOf(id)});
		sqLiteDatabase.close();
	}

	/**
	 * selection and args are passed unchanged to query, so a null selection returns every row. The
	 * list is empty when nothing matches and is null only if the cursor is null.
	 */
	public List<AlarmItem> find(String selection, String[] args) {
		List<AlarmItem> items = null;
		SQLiteDatabase sqLiteDatabase = dbOpenHelper.getReadableDatabase();
		Cursor cursor = sqLiteDatabase.query(TABLE_NAME, new String[]{"id","hour","minutes","isEnable","isVibration","isRing","repeatType","weeks"}, selection, args, null, null, null);
		if(cursor!=null) {
			items = new ArrayList<>();
			while (cursor.moveToNext()) {
				AlarmItem item = new AlarmItem();
				item.setId(cursor.getInt(cursor.getColumnIndex("id")));
				item.setHour(cursor.getInt(cursor.getColumnIndex("hour")));
				item.setMinutes(cursor.getInt(cursor.getColumnIndex("minutes")));
				item.setEnable(cursor.getInt(cursor.getColumnIndex("isEnable")) != 0);
				item.setVibration(cursor.getInt(cursor.getColumnIndex("isVibration")) != 0);
				item.setRing(cursor.getInt(cursor.getColumnIndex("isRing")) != 0);
				item.setRepeatType(cursor.getInt(cursor.getColumnIndex("repeatType")));
				String weekStr = cursor.getString(cursor.getColumnIndex("weeks"));
				int[] weeks = null;
				if (!TextUtils.isEmpty(weekStr)) {
					// For example, "1,3,5" becomes [1,3,5]; an empty piece, as in "1,,5", leaves 0
					// in its slot.
					String[] weekStrs = weekStr.split(",");
					weeks = new int[weekStrs.length];
					for(int idx=0;idx<weeks.length;++idx){
						if(!TextUtils.isEmpty(weekStrs[idx]))
							weeks[idx]= Integer.parseInt(weekStrs[idx]);
					}
				}
				item.setWeeks(weeks);
				items.add(item);
			}
			cursor.close();
		}
		sqLiteDatabase.close();
		return items;
	}

	/**
	 * Rewrites every column except id in the row whose id equals item.getId(); weeks follows the
	 * same empty-string rule as add.
	 */
	public void updata(AlarmItem item) {
		SQLiteDatabase sqLiteDatabase = dbOpenHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("hour",item.getHour());
		values.put("minutes",item.getMinutes());
		values.put("isEnable",item.isEnable()?1:0);
		values.put("isVibration",item.isVibration()?1:0);
		values.put("isRing",item.isRing()?1:0);
		values.put("repeatType",item.getRepeatType());
		if(item.getWeeks()!=null && item.getWeeks().length!=0) {
			values.put("weeks", CommonUtils.joinIntArray(item.getWeeks()));
		}else{
			values.put("weeks","");
		}
		sqLiteDatabase.update(TABLE_NAME, values, "id=?", new String[]{String.valueOf(item.getId())});
		sqLiteDatabase.close();
	}
}
