/*
 * Holds shared constants for the recorder, such as directory names, notification ids, request and
 * result codes, and the status codes that checkSdCardStatus returns. That method first checks that
 * external storage is mounted, then multiplies available blocks by block size and compares the
 * free bytes with a one-megabyte floor.
 */
package com.torridex.ringtonemaker.audiorecorder;

import android.os.Environment;
import android.os.StatFs;

public class CommonDefine {
    public static final String VERSION = "1.3.72";
    public static final String EMAIL = "contact@example.com";
    public static final String REC_SD_DIR_NAME = "Your_Recordings";
    public static final String APP_SD_DIR_NAME = "VoiceRecorder";

    public static final int NOTIFICATION_ID_DUMMY  = 1;
    public static final int NOTIFICATION_ID  = 2;

    /**
     * 1 MiB, that is 1,048,576 bytes, the least free space checkSdCardStatus accepts as OK.
     */
    public static final long MIN_AVAILABLE_STORAGE_SIZE = 1 * 1024 * 1024;
    
    public static final int SD_CARD_OK = 0;
    public static final int SD_CARD_NOT_EXIST = 1;
    public static final int SD_CARD_NO_SPACE = 2;
    
	public static final int ACTIVITY_REQUEST_VIEW_RECORD = 1;
	public static final int ACTIVITY_RESULT_DELETEED = 1;

	public static final String SAVE_AS_DIR_NAME = "RingtoneMaker";

	public static final String AD_ID_BANNER_LIST = "";
	public static final String AD_ID_BANNER_MAIN = "";
	public static final String AD_ID_PAGE_QUIT_MAIN = "";

    public static int checkSdCardStatus() {
        String str = Environment.getExternalStorageState();
        if (!str.equals(Environment.MEDIA_MOUNTED)) {
        	return SD_CARD_NOT_EXIST;
        }

        /// SdCard exists and mounted
        StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath()); 

        long blocks = sf.getAvailableBlocks();
        long blocksize = sf.getBlockSize(); 
        // Both factors are long, so the product can't overflow int. Example: 256 free blocks of
        // 4096 bytes give 1,048,576, exactly the minimum, which is OK; 255 blocks give 1,044,480,
        // which yields SD_CARD_NO_SPACE.
        long totalsize = blocks * blocksize;         

        	/// report no space only when the remained storage size is less than minimum available size
        if(totalsize >= MIN_AVAILABLE_STORAGE_SIZE)
        {
        	return SD_CARD_OK;
        }
        else {
        	return SD_CARD_NO_SPACE;
        }
    }
}
