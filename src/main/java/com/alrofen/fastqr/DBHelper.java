/*
 * Wraps one shared SQLite connection to a history table "qrs" with id, format, content and time
 * columns. On first use, getInstance copies the bundled raw database into the app's files
 * directory, opens it read-write and caches the helper. init instead replaces the cached helper
 * with one bound to a given path. The record methods all share that one handle. After closeDB the
 * cached helper stays in place with no handle, so add, delete, clean and list return false or
 * null.
 */
package com.alrofen.fastqr;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class DBHelper {
	private SQLiteDatabase sqlDB;
	private String dbPath;

	private DBHelper(String dbPath) {
		this.dbPath = dbPath;
	}

	private static DBHelper instance;

	public static void init(String dbPath) {
		instance = new DBHelper(dbPath);
		instance.openDB();
	}

	/**
	 * Throws IOException if install gives no path or openDB reports false. Later calls return the
	 * cached helper without checking that its handle is still open.
	 */
	public static synchronized DBHelper getInstance(Context ctx) throws IOException {
		if (instance == null) {
			String dbPath = DBHelper.install(ctx, "qr_db.s3db", R.raw.qr_db);
			if (dbPath == null) {
				throw new IOException("Can't create database file!");
			} else {
				instance = new DBHelper(dbPath);
				if (!instance.openDB()) {
					throw new IOException("Can't open database file!");
				}
			}
		}
		return instance;
	}

	/**
	 * Opens at most once per helper and returns false when a handle already exists or no path is
	 * set.
	 */
	private boolean openDB() {
		boolean result = false;
		if (sqlDB == null && dbPath != null) {
			sqlDB = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
			result = true;
		}
		return result;
	}

	public void closeDB() {
		if (sqlDB != null) {
			sqlDB.close();
		}
		sqlDB = null;
	}

	/**
	 * The id field is not written, so data.id has no effect on the row. Returns true only when
	 * insert does not report -1.
	 */
	public boolean add(SData data) {
		boolean result = false;
		if (sqlDB != null) {
			ContentValues sDataValues = new ContentValues();
			sDataValues.put("format", data.format);
			sDataValues.put("content", data.content);
			sDataValues.put("time", data.time);
			if (sqlDB.insert("qrs", null, sDataValues) != -1) {
				result = true;
			}
		}
		return result;
	}

	public boolean update(SData data) {
		ContentValues sDataValues = new ContentValues();
		sDataValues.put("format", data.format);
		sDataValues.put("content", data.content);
		sDataValues.put("time", data.time);
		// Matches the row by data.id and returns false when no row had that id.
		int rs = sqlDB.update("qrs", sDataValues, "id=?", new String[] { String.valueOf(data.id) });
		return rs != 0;
	}

	/**
	 * Returns true whenever a handle is open, whether or not a row matched the id.
	 */
	public boolean delete(long id) {
		boolean result = false;
		if (sqlDB != null) {
			sqlDB.delete("qrs", "id=?", new String[] { String.valueOf(id) });
			result = true;
		}
		return result;
	}

	public boolean clean() {
		boolean result = false;
		if (sqlDB == null) {
			result = false;
		} else {
			sqlDB.delete("qrs", null, null);
			result = true;
		}
		return result;
	}

	/**
	 * Returns null with no open handle and an empty list for an empty table. No ORDER BY is given,
	 * so rows come in the query's default order.
	 */
	public List<SData> list() {
		List<SData> list = null;
		if (sqlDB == null) {
			list = null;
		} else {
			String[] columns = { "id", "format", "content", "time" };
			Cursor cur = sqlDB.query("qrs", columns, null, null, null, null, null);
			list = new ArrayList<SData>();
			if (cur.moveToFirst()) {
				do {
					// Cursor indexes 0 to 3 follow the order of the columns array above.
					long id = cur.getLong(0);
					String format = cur.getString(1);
					String content = cur.getString(2);
					long time = cur.getLong(3);
					SData data = new SData(id, format, content, time);
					list.add(data);
				} while (cur.moveToNext());
			}
			cur.close();
		}
		return list;
	}

	/**
	 * Copies the raw resource only when the target file does not exist yet, and reuses an existing
	 * file as it is. Returns the absolute path, or null if the file could not be created or the
	 * copy threw.
	 */
	public static String install(Context context, String fileName, int resId) {
		String sPath = null;
		String fullFilePath = context.getFilesDir().getAbsolutePath() + "/";
		String fullFileName = fullFilePath + fileName;
		File file = new File(fullFileName);
		if (file.exists()) {
			sPath = file.getAbsolutePath();
		} else {
			boolean bCopied = false;
			try {
				bCopied = file.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (bCopied) {
				InputStream input = null;
				FileOutputStream output = null;
				try {
					output = new FileOutputStream(file);
					input = context.getResources().openRawResource(resId);
					byte[] buffer = new byte[1024];
					// Copies in 1024-byte chunks until read returns -1.
					while (true) {
						int count = input.read(buffer);
						if (-1 == count) {
							break;
						} else {
							output.write(buffer, 0, count);
						}
					}
					sPath = file.getAbsolutePath();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (input != null) {
						try {
							input.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (output != null) {
						try {
							output.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return sPath;
	}
}
