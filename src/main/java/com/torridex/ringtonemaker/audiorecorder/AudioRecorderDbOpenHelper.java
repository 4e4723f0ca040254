/*
 * Defines the SQLite schema for recording metadata: one table name and seven column names that
 * AudioRecorderDb uses in its queries, plus the database file name and version handed to the
 * ExtendDbOpenHelper base class.
 */
package com.torridex.ringtonemaker.audiorecorder;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.evnoto.audio.mp3.cutter.ringtone.maker.globlib.database.ExtendDbOpenHelper;

public class AudioRecorderDbOpenHelper extends ExtendDbOpenHelper {

	public final static String AR_DB_NAME       = "voicerecords.db";
	public final static int AR_DB_VERSION       = 1;

	public static final String TABLE_RECORDINGS = "t_recordings";
	public static final String FIELD_ID         = "id";
	public static final String FIELD_QUALITY    = "f_quality";
	public static final String FIELD_START_TIME = "f_start_time";
	public static final String FIELD_DURATION   = "f_duration";
	public static final String FIELD_FILE_NAME  = "f_file_name";
	public static final String FIELD_FILE_SIZE  = "f_file_size";
	public static final String FIELD_NEW_ITEM   = "f_new_item";

	public AudioRecorderDbOpenHelper(Context context, String baseDir) {
		super(context, baseDir, AR_DB_NAME, null, AR_DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS makes this harmless when the table is already there; id autoincrements, so
		// each insert gets a new id that addOneRecord writes back into its item, while start time
		// is kept as TEXT and the new flag as an INTEGER 0 or 1.
		String ddl = "CREATE TABLE IF NOT EXISTS " + TABLE_RECORDINGS + " ("
			+ FIELD_ID          + " INTEGER primary key autoincrement, "
			+ FIELD_QUALITY     + " INTEGER, "
			+ FIELD_START_TIME  + " TEXT, "
			+ FIELD_DURATION    + " INTEGER, "
			+ FIELD_FILE_NAME   + " TEXT, "
			+ FIELD_FILE_SIZE   + " LONG, "
			+ FIELD_NEW_ITEM    + " INTEGER"
			+ ")";
		db.execSQL(ddl);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// On upgrade, simply drop the recordings table
		String sql = "drop table " + TABLE_RECORDINGS;
		// Every stored record is lost, and no replacement table is created within this method.
		db.execSQL(sql);        
	}

}
