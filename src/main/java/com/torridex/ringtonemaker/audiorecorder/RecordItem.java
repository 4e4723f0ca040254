/*
 * Holds the metadata of one recording (quality level, start date, duration, file name, database
 * id, new flag and file size) and flattens it into ContentValues keyed by the column names of
 * AudioRecorderDbOpenHelper. The id is only set through setId and is never written by copyTo.
 */
package com.torridex.ringtonemaker.audiorecorder;

import android.content.ContentValues;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RecordItem {
	private int mQuality;
	private Date mDate;
	private int mDuration;
	private String mFileName;
	private long mId;
	/**
	 * The defaults here are overwritten by the constructor, which is the only one, so they matter
	 * only to code that reads fields before construction ends.
	 */
	private boolean mIsNew = true;
	private long mFileSize = 0;
	
	public RecordItem(int quality, Date date,int duration, String fileName, boolean isNew, long fileSize) {
		this.mQuality = quality;
		this.mDuration = duration;
		this.mDate = date;
		this.mFileName = fileName;
		this.mIsNew = isNew;
		this.mFileSize = fileSize;
	}
	
	public Date getDate() {
		return mDate;
	}
	
	public int getDuration() {
		return mDuration;
	}
	
	public String getFileName() {
		return mFileName;
	}
	
	public long getId() {
		return mId;
	}
	
	public int getQuality() {
		return mQuality;
	}
	
	public boolean isNew() {
		return mIsNew;
	}
	
	public long getFileSize() {
		return mFileSize;
	}
	
	public void setDate(Date date) {
		this.mDate = date;
	}
	
	public void setDuration(int duration) {
		this.mDuration = duration;
	}
	
	public void setFileName(String name) {
		this.mFileName = name;
	}
	
	public void setId(long id) {
		this.mId = id;
	}
	
	public void setQuality(int quality) {
		this.mQuality = quality;
	}
	
	public void setIsNew(boolean isNew) {
		this.mIsNew = isNew;
	}
	
	public void setFileSize(long fileSize) {
		this.mFileSize = fileSize;
	}
	
	public void copyTo(ContentValues cv) {
		// Clearing first lets one ContentValues be reused across items without keys left over from
		// an earlier call.
		cv.clear();
		cv.put(AudioRecorderDbOpenHelper.FIELD_QUALITY, mQuality);
		cv.put(AudioRecorderDbOpenHelper.FIELD_DURATION, mDuration);
		// The start time is stored as text with millisecond precision; formatting throws if mDate
		// is null, so a date must be set before copying.
		SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS"); 
        String dateString = formatter.format(mDate);
        cv.put(AudioRecorderDbOpenHelper.FIELD_START_TIME, dateString);
		cv.put(AudioRecorderDbOpenHelper.FIELD_FILE_NAME, mFileName);
		// The boolean is stored as 1 or 0.
		cv.put(AudioRecorderDbOpenHelper.FIELD_NEW_ITEM, mIsNew ? 1 : 0);
		cv.put(AudioRecorderDbOpenHelper.FIELD_FILE_SIZE, mFileSize);
	}
}
