package com.velbeto.firetube.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Stores playback progress as text, one row per YouTube video key, in a single videos table.
 */
public class CacheDatabase extends SQLiteOpenHelper {
	
	private static final int DATABASE_VERSION = 1;
	protected static final String DATABASE_NAME = "CacheDatabase";

	public CacheDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// create videos table
		String CREATE_VIDEOS_TABLE = "CREATE TABLE " + "videos" + " ( "
				+ "id" + " INTEGER PRIMARY KEY AUTOINCREMENT, " + "key"
				+ " TEXT, " + "progress" + " TEXT) ";

		db.execSQL(CREATE_VIDEOS_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS " + "videos");

		// Create tables again
		onCreate(db);
	}

	/**
	 * Acts as an upsert: an existing key has its progress updated, and a new key gets a fresh row.
	 */
	public void insert(String yId, String progress) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("progress", progress);

		// check to see if the progress with the associated youtube id is already
		// present in the database

		Cursor c = db.query("videos", new String[] { "progress" }, "key = ?",
				new String[] { yId }, null, null, null, null);
		if (c != null) {
			if (c.moveToFirst()) {
				
				// if so then update the progress
				db.update("videos", values, "key=?", new String[] { yId });
			} else {
				
				// if not add a new row in the database with youtube video id
				// and progress
				ContentValues values1 = new ContentValues();
				values1.put("key", yId);
				values1.put("progress", progress);
				db.insert("videos", null, values1);
			}
			c.close();
		}
		db.close();
	}

	public void deleteProgress(SQLiteDatabase db, String key) {
		
		// delete the progress by key
        try {
			// Any failure during the delete is swallowed, so the caller cannot tell whether a row
			// was removed.
			db.delete("videos", "key" + " = ?", new String[] { key });
		} catch (Exception e) {
		}
		
	}

	public String getProgress(String youTubeId) {
		String cached = null;
		SQLiteDatabase db = this.getReadableDatabase();

		// select all rows where the key equals the youtube id and return the progress
		Cursor cursor = db.query("videos", new String[] { "progress" }, "key = ?",
				new String[] { youTubeId }, null, null, null, null);
		// With no row for the key the progress stays null.
		if (cursor != null) {
			if (cursor.moveToFirst())
				cached = cursor.getString(0);
			cursor.close();
		}

		// The progress value is passed as the log tag, and a null value goes straight through to
		// it.
		Log.i(cached, "inserted or updated");
		db.close(); // Closing database connection

		return cached;
	}

	public void updateRow(String id, String cached) {

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues args = new ContentValues();
		
		// update the progress and key in the row
		args.put("key", id);
		args.put("progress", cached);
		db.update("videos", args, "key" + " = ?", new String[] { id });
	}
}
