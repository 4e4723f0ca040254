package com.evnoto.audio.mp3.cutter.ringtone.maker.globlib.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/**
 * SQLiteOpenHelper whose database file lies in baseDir (created if missing); with a null baseDir
 * the file goes in the app's database folder.
 */
public abstract class ExtendDbOpenHelper extends SQLiteOpenHelper {

	public ExtendDbOpenHelper(Context context, String baseDir, String name,
			CursorFactory factory, int version) {
		super(context, getDatabasePath(baseDir, name), factory, version);
	}

	/**
	 * A bare name lets SQLiteOpenHelper place the file in the app's database folder; a path with a
	 * folder is opened as given.
	 */
	private static String getDatabasePath(String baseDir, String name) {
		if (baseDir == null) {
			return name;
		}
		File dir = new File(baseDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, name).getPath();
	}
}
