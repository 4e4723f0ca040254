/*
 * Pairs an audio file's display name with its absolute path; the scan thread fills one for each
 * match, and the results list reads both back to draw a row and to open the editor.
 */
package com.evnoto.audio.mp3.cutter.ringtone.maker;

import android.content.ContentValues;

public class ResultItem{

    public String getAudioFileName() {
        return mAudioFileName;
    }

    public String getAudioFilePath() {
        return mAudioFilePath;
    }

    public void setAudioFileName(String fileName) {
        mAudioFileName = fileName;
    }

    public void setAudioFilePath(String filePath) {
        mAudioFilePath = filePath;
    }



    public void copyTo(ContentValues contentvalues) {

    }

    private String mAudioFileName;
    private String mAudioFilePath;


}
