/*
 * Serves province, city and county lists from a SQLite file that is copied from the asset
 * "db/region.db3" on first use. Each query method opens the database through openOrCopyDatabase,
 * maps every row to a RegionItem and closes the cursor and the database before returning, so no
 * connection is kept between calls. The file path is databaseDirectory plus databaseName, joined
 * with no separator.
 */
package com.valnoto.yyb.framework.utils.region;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valnoto.yyb.framework.model.DownLoadFileDefine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class RegionDatabase {
	private Context context;
	String databaseDirectory;
	String databaseName = "region.db";

	public RegionDatabase(Context ctx) {
		context = ctx;
		
		databaseDirectory = DownLoadFileDefine.buildFilePath("", DownLoadFileDefine.eDownLoadFileName.eDB);
	}

	/**
	 * Returns an open database, or null when copying the asset fails.
	 */
	public SQLiteDatabase openOrCopyDatabase(Context ctx) {
		File f = new File(databaseDirectory + databaseName);
		if (f.exists())
			return SQLiteDatabase.openOrCreateDatabase(f, null);

		// 首次使用时从 assets 复制数据库
		InputStream is = null;
		FileOutputStream fos = null;
		try
		{
			is = ctx.getAssets().open("db/region.db3");
			fos = new FileOutputStream(f);
			byte buf[] = new byte[1024];
			int len;

			// InputStream.read returns -1 at end of stream, which ends the loop.
			while ((len = is.read(buf)) > 0) {
				fos.write(buf, 0, len);
			}
			fos.flush();
			fos.close();
			is.close();
		}
		catch (IOException e) {
			// Closes both streams and deletes the partly written file, so the next call copies
			// again instead of opening a truncated database.
			e.printStackTrace();
			closeQuietly(fos);
			closeQuietly(is);
			f.delete();
			return null;
		}

		// After a successful copy the file exists, so this second call takes the open branch at
		// the top and does not recurse again.
		return openOrCopyDatabase(ctx);
	}

	/**
	 * Null is skipped and a close failure is ignored, so cleanup in the catch block cannot throw.
	 */
	private static void closeQuietly(java.io.Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException ignored) {
		}
	}

	public List<RegionItem> getProvinces()
	{
		SQLiteDatabase database = openOrCopyDatabase(context);
		List<RegionItem> regions = new ArrayList<RegionItem>();
		// The empty selection with no arguments returns every province row.
		Cursor cursor = database.query("province", new String[]{"id", "name"}, "", new String[]{}, null, null, null);

		if (cursor != null) {
			while (cursor.moveToNext()) {
				RegionItem region = new RegionItem();
				region.setCode(cursor.getString(cursor.getColumnIndex("id")));
				region.setName(cursor.getString(cursor.getColumnIndex("name")));

				regions.add(region);
			}
			cursor.close();
		}
		database.close();

		return regions;
	}

	/**
	 * Rows are matched on provinceId equal to the given id; no match gives an empty list.
	 */
	public List<RegionItem> getCities(String province)
	{
		List<RegionItem> cities = new ArrayList<RegionItem>();

		SQLiteDatabase database = openOrCopyDatabase(context);
		Cursor cursor = database.query("city", new String[]{"provinceId", "id", "name"}, "provinceId = ?",
				new String[]{province}, null, null, null);

		if (cursor != null) {
			while (cursor.moveToNext()) {
				RegionItem city = new RegionItem();
				city.setParentId(cursor.getString(cursor.getColumnIndex("provinceId")));
				city.setCode(cursor.getString(cursor.getColumnIndex("id")));
				city.setName(cursor.getString(cursor.getColumnIndex("name")));

				cities.add(city);
			}
			cursor.close();
		}
		database.close();

		return cities;
	}
	
	public List<RegionItem> getCounties(String city)
	{
		// Despite its name, this list collects county rows whose cityId equals the given id.
		List<RegionItem> cities = new ArrayList<RegionItem>();

		SQLiteDatabase database = openOrCopyDatabase(context);
		Cursor cursor = database.query("county", new String[]{"cityId", "id", "name"}, "cityId = ?",
				new String[]{city}, null, null, null);

		if (cursor != null) {
			while (cursor.moveToNext()) {
				RegionItem county = new RegionItem();
				county.setParentId(cursor.getString(cursor.getColumnIndex("cityId")));
				county.setCode(cursor.getString(cursor.getColumnIndex("id")));
				county.setName(cursor.getString(cursor.getColumnIndex("name")));

				cities.add(county);
			}
			cursor.close();
		}
		database.close();

		return cities;
	}

}
