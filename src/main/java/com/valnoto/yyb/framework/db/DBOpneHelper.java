/*
 * Opens the yyb.db SQLite database at schema version 4. It creates all four tables on a fresh
 * install and creates tables on upgrade; each SQL* class builds its own instance.
 */
package com.valnoto.yyb.framework.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpneHelper extends SQLiteOpenHelper {

	private static final String DB_NAME= "yyb.db";
	private static final int VERSION = 4;

	public DBOpneHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQLSpokenInfo.getCreateTableSQL());
		db.execSQL(SQLFileUpdateInfo.getCreateTableSQL());
		db.execSQL(SQLAlarmInfo.getCreateTableSQL());
		db.execSQL(SQLVideoCacheInfo.getCreateTableSQL());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Runs once for each version from oldVersion through newVersion inclusive; for example, 3
		// to 4 runs case 3 and then case 4, and versions with no case do nothing.
		while(oldVersion <= newVersion ){
			switch(oldVersion){
			case 2:
				db.execSQL(SQLFileUpdateInfo.getCreateTableSQL());
				break;
			case 3:
				db.execSQL(SQLAlarmInfo.getCreateTableSQL());
				break;
			case 4:
				db.execSQL(SQLVideoCacheInfo.getCreateTableSQL());
				break;
			}
			oldVersion ++;
		}
	}

}
