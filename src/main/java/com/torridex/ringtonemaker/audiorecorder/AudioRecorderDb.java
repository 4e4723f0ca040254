/*
 * Stores and reads recording metadata in a single SQLite table through AudioRecorderDbOpenHelper,
 * with the database placed in an app directory on external storage. The constructor opens the
 * database once, readable or writable, and every method then uses that handle until close() clears
 * it. All access, across every instance, runs under one static lock, so calls from different
 * threads and instances never overlap. Failures are swallowed and come back as false, null, an
 * empty or partial list, or 0, or are silently ignored, and the same happens for calls made after
 * close().
 */
package com.torridex.ringtonemaker.audiorecorder;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AudioRecorderDb {

	private Context             mContext;
	private SQLiteDatabase      mSqliteDb = null;
	/**
	 * Static, so it serializes database work for all instances in the process, not only within one
	 * object.
	 */
	private static Object       mLock = new Object();
	private AudioRecorderDbOpenHelper  mDbOpenHelper;

	/**
	 * Constructor
	 * @param context
	 * @param writable true to open the database for writing, false to open it read-only
	 */
	public AudioRecorderDb(Context context, boolean writable) {
		mContext        = context;
		
		synchronized (mLock) {
			// getDatabaseFullPath() yields null when external storage isn't mounted, and that null
			// is handed to the helper as is.
			mDbOpenHelper = new AudioRecorderDbOpenHelper (mContext, getDatabaseFullPath());
			if (writable) {
				mSqliteDb = mDbOpenHelper.getWritableDatabase();
			}
			else {
				mSqliteDb = mDbOpenHelper.getReadableDatabase ();
			}
		}
	}

	/**
	 * Return Database full path in SD card
	 * @return the directory path, or null if the SD card is not mounted
	 */
    private String getDatabaseFullPath() {
        // Example: with external storage at /sdcard the result is /sdcard/VoiceRecorder/, always
        // ending in a slash.
        String dbPath = null;
        String state = Environment.getExternalStorageState();        
        
        if (state.equals(Environment.MEDIA_MOUNTED)) {
        	File sdcard = Environment.getExternalStorageDirectory();        	        	
        	dbPath = sdcard.getAbsolutePath() + "/" + CommonDefine.APP_SD_DIR_NAME + "/";
        }
        
        return dbPath;
    }

	/**
	 * close DB
	 */
	public void close () {
		synchronized (mLock) {
			try {
				if (mSqliteDb != null) {
					mSqliteDb.close ();
				}
				// With the handle cleared, later calls throw NullPointerException inside their own
				// try blocks, so they return their failure values instead of using a closed
				// database.
				mSqliteDb = null;
				mDbOpenHelper = null;
			}
			catch (Exception ex) {
				// do nothing
			}
		}
	}

	/**
	 * Put one record to DB
	 * @param item
	 * @return true if operation successfully, or false
	 */
	public boolean addOneRecord(RecordItem item) {
		synchronized (mLock) {
			ContentValues values = new ContentValues ();
			// copyTo runs outside the try, so an exception there reaches the caller instead of
			// turning into false.
			item.copyTo(values);
			long id = -1;
			try {
				id = mSqliteDb.insert (AudioRecorderDbOpenHelper.TABLE_RECORDINGS, null, values);
			}
			catch (Exception ex) {
			}
			// insert reports failure as -1, and a caught exception leaves id at -1, so both cases
			// give false; on success the new row id is written back into item.
			if (id == -1) {
				return false;
			}
			else {
				item.setId (id);
				return true;
			}
		}
	}

	/**
	 * delete one record
	 * @param id
	 * @return true if operation successfully, or false
	 */
	public boolean deleteOneRecord(long id) {
		synchronized (mLock) {            
			// Negative ids are rejected without a query; otherwise true only means the statement
			// ran, so a delete that matches no row still returns true.
			if (id < 0) {
				return false;
			}
			String sql = String.format("delete from %s where id=%d", AudioRecorderDbOpenHelper.TABLE_RECORDINGS, id);
			try {
				mSqliteDb.execSQL(sql);
				return true;
			}
			catch (Exception e) {
				return false;
			}            
		}
	}

	/**
	 * update one record's new index field
	 * @param id
	 * @param newItem
	 */
	public void updateRecordNewIndex (long id, boolean newItem) {
		synchronized (mLock) {
			ContentValues values = new ContentValues();
			values.put (AudioRecorderDbOpenHelper.FIELD_NEW_ITEM, newItem ? 1 : 0);
			try {
				// The outcome isn't reported, so a missing id or a failed update looks the same to
				// the caller as success.
				mSqliteDb.update (AudioRecorderDbOpenHelper.TABLE_RECORDINGS, values, "id=?", new String[] {String.valueOf(id)});
			}
			catch (Exception ex) {
				// ignore any exceptions
			}
		}
	}
	
	/**
	 * update one record's file name 
	 * @param id
	 * @param fileName
	 */
	public void updateRecordFileName (long id, String fileName) {
		synchronized (mLock) {
			ContentValues values = new ContentValues();
			values.put (AudioRecorderDbOpenHelper.FIELD_FILE_NAME, fileName);
			try {
				mSqliteDb.update (AudioRecorderDbOpenHelper.TABLE_RECORDINGS, values, "id=?", new String[] {String.valueOf(id)});
			}
			catch (Exception ex) {
				// ignore any exceptions
			}
		}		
	}
	
	/**
	 * get one record
	 * @param id
	 * @return RecordItem object if successful, or null;
	 */
	public RecordItem getOneRecord (long id) {
		synchronized (mLock) {            
			Cursor cursor = null;
			try {
				String sql = String.format("select * from %s where %s=%d", AudioRecorderDbOpenHelper.TABLE_RECORDINGS, AudioRecorderDbOpenHelper.FIELD_ID, id);
				
				try {
					// If the query throws, cursor stays null, which is why the finally block
					// checks it before closing.
					cursor = mSqliteDb.rawQuery (sql, null);
				}
				catch (Exception ex) {
					return null;
				}

				
				if (cursor.moveToNext()) {
					int quality = cursor.getInt (cursor.getColumnIndex(AudioRecorderDbOpenHelper.FIELD_QUALITY));
					// The stored start time must be text in exactly this pattern; anything else
					// makes parse throw, and the outer catch then returns null for the whole
					// record.
					SimpleDateFormat f = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss.SSS");
					Date startTime = f.parse(cursor.getString (cursor.getColumnIndex(AudioRecorderDbOpenHelper.FIELD_START_TIME)));
					int duration = cursor.getInt (cursor.getColumnIndex(AudioRecorderDbOpenHelper.FIELD_DURATION));
					String fileName = cursor.getString (cursor.getColumnIndex(AudioRecorderDbOpenHelper.FIELD_FILE_NAME));
					boolean newItem = cursor.getInt (cursor.getColumnIndex(AudioRecorderDbOpenHelper.FIELD_NEW_ITEM)) != 0;
					long fileSize = cursor.getLong (cursor.getColumnIndex(AudioRecorderDbOpenHelper.FIELD_FILE_SIZE));
					RecordItem item =  new RecordItem (
							quality, startTime, duration,
							fileName, newItem, fileSize
						);
					// The id is taken from the argument rather than the row; both are the same
					// because the query filtered on it.
					item.setId (id);
					return item;
				}
				else {
					return null;
				}
			}
			catch (Exception ex) {
				return null;
			}
			finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}

	/**
	 * Get all records, newest first
	 * @return list of records read so far; empty if the query failed
	 */
	public List<RecordItem> getAllRecords() {
		synchronized (mLock) {            
			List<RecordItem> records = new ArrayList<RecordItem> ();
			Cursor cursor = null;
			try {
				// Ordering is on the start time text; for values written in the zero-padded parse
				// pattern, text order equals time order, so the newest record comes first.
				String sql = String.format("select * from %s ORDER BY %s DESC", AudioRecorderDbOpenHelper.TABLE_RECORDINGS, AudioRecorderDbOpenHelper.FIELD_START_TIME);
				
				try {
					cursor = mSqliteDb.rawQuery (sql, null);
				}
				catch (Exception ex) {
					return records;
				}

				// A parse or column error on any row ends the loop, and the catch below swallows
				// it, so the caller gets only the rows read before that one.
				while (cursor.moveToNext()) {
					long id = cursor.getLong (cursor.getColumnIndex(AudioRecorderDbOpenHelper.FIELD_ID));
					int quality = cursor.getInt (cursor.getColumnIndex(AudioRecorderDbOpenHelper.FIELD_QUALITY));
					SimpleDateFormat f = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss.SSS");
					Date startTime = f.parse(cursor.getString (cursor.getColumnIndex(AudioRecorderDbOpenHelper.FIELD_START_TIME)));
					int duration = cursor.getInt (cursor.getColumnIndex(AudioRecorderDbOpenHelper.FIELD_DURATION));
					String fileName = cursor.getString (cursor.getColumnIndex(AudioRecorderDbOpenHelper.FIELD_FILE_NAME));
					boolean newItem = cursor.getInt (cursor.getColumnIndex(AudioRecorderDbOpenHelper.FIELD_NEW_ITEM)) != 0;
					long fileSize = cursor.getLong (cursor.getColumnIndex(AudioRecorderDbOpenHelper.FIELD_FILE_SIZE));
					RecordItem item =
						new RecordItem (
							quality, startTime, duration,
							fileName, newItem, fileSize
						);
					item.setId (id);
					records.add (item);
				}
			}
			catch (Exception ex) {
			}
			finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return records;
		}
	}

	/**
	 * delete all records.
	 */
	public void deleteAllRecords() {
		synchronized (mLock) {            
			// delete all RecordItem in the table
			String sql = String.format("delete from %s", AudioRecorderDbOpenHelper.TABLE_RECORDINGS);
			// The table itself stays; failures are ignored, so the caller can't tell whether any
			// row was removed.
			try {
				mSqliteDb.execSQL(sql);
			}
			catch (Exception ex) {
				// ignore any exception
			}
		}
	}

	/**
	 * get un-reviewed record count
	 * @return 0 if failed, or count (>=0) otherwise
	 */
	public int getNewRecordCount() {
		synchronized (mLock) {            
			Cursor cursor = null;
			int recordCount = 0;

			try {
				// Counts only rows whose new flag is exactly 1, the value updateRecordNewIndex
				// stores for true.
				String sql = String.format("select count(*) from %s where %s=%s", AudioRecorderDbOpenHelper.TABLE_RECORDINGS, AudioRecorderDbOpenHelper.FIELD_NEW_ITEM, 1);
				
				try {
					cursor = mSqliteDb.rawQuery (sql, null);
				}
				catch (Exception ex) {
					return recordCount;
				}

				cursor.moveToNext();
				// count(*) returns one row even for an empty table; the check only guards against
				// a cursor with no row or column. A failure also gives 0, so 0 doesn't tell an
				// empty table from an error.
				if (cursor.getCount() > 0 && cursor.getColumnCount() > 0) {
					recordCount = cursor.getInt (0);
				}
				else {
					recordCount = 0;
				}
			}
			catch (Exception ex) {
				recordCount = 0;
			}
			finally {
				if (cursor != null) {
					cursor.close();
				}
			}

			return recordCount;
		}
	}
	
	/**
	 * @return 0 if failed, or count (>=0) otherwise
	 */
	public int getRecordsCount() {
		synchronized (mLock) {            
			Cursor cursor = null;
			int recordCount = 0;

			try {
				String sql = String.format("select count(*) from %s", AudioRecorderDbOpenHelper.TABLE_RECORDINGS);
				
				try {
					cursor = mSqliteDb.rawQuery (sql, null);
				}
				catch (Exception ex) {
					return recordCount;
				}

				// Same single-row read as getNewRecordCount, but counting every row whatever its
				// new flag.
				cursor.moveToNext();
				if (cursor.getCount() > 0 && cursor.getColumnCount() > 0) {
					recordCount = cursor.getInt (0);
				}
				else {
					recordCount = 0;
				}
			}
			catch (Exception ex) {
				recordCount = 0;
			}
			finally {
				if (cursor != null) {
					cursor.close();
				}
			}

			return recordCount;
		}
	}
}
