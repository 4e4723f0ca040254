/*
 * Lets the user cut the MP3 named by the edit intent and save the piece. onCreate turns the intent
 * data into a File, parses it with CheapSoundFile, and fills the start, end and name fields from
 * the duration and file name. The save button gets its listener only after a successful parse, so
 * onClick always has a parsed mSoundFile. onClick checks the name and range, converts seconds to
 * frames, writes those frames to a free file name in the save folder, then inserts a media store
 * row whose flags follow the spinner position.
 */
package com.evnoto.audio.mp3.cutter.ringtone.maker;

import android.app.Activity;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.torridex.ringtonemaker.audiorecorder.CommonDefine;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Cuts the MP3 named by the intent's data (a plain path) between a start and an end in seconds
 * and saves it as music, alarm, notification or ringtone (the order of
 * R.array.ringtone_advance_array) into the save folder and the media store.
 */
public class RingtoneEditActivity extends Activity implements View.OnClickListener {

    /**
     * Spinner positions. kind can equal only one of these, so each save sets at most one of the
     * four media store flags to true.
     */
    private static final int KIND_MUSIC = 0;
    private static final int KIND_ALARM = 1;
    private static final int KIND_NOTIFICATION = 2;
    private static final int KIND_RINGTONE = 3;

    /**
     * Set only when parsing succeeds; if it fails, onCreate returns before onClick is wired.
     */
    private CheapSoundFile mSoundFile;
    private EditText mStartText;
    private EditText mEndText;
    private EditText mNameText;
    private Spinner mKindSpinner;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_edit);

        mStartText = findViewById(R.id.edit_start);
        mEndText = findViewById(R.id.edit_end);
        mNameText = findViewById(R.id.edit_name);
        mKindSpinner = findViewById(R.id.edit_kind);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.ringtone_advance_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mKindSpinner.setAdapter(adapter);
        mKindSpinner.setSelection(KIND_RINGTONE);

        Uri uri = getIntent().getData();
        File file = new File("file".equals(uri.getScheme()) ? uri.getPath() : uri.toString());
        try {
            mSoundFile = CheapSoundFile.create(file);
        } catch (IOException e) {
            MLog.e(e.toString());
            RingtoneSelectActivity.showFinalAlert(this, getResources().getText(R.string.edit_read_failed));
            // Returning here skips the save listener, so a file that cannot be parsed can never be
            // saved.
            return;
        }

        String name = file.getName();
        int dot = name.lastIndexOf('.');
        ((TextView) findViewById(R.id.edit_info)).setText(
                getString(R.string.edit_file_info, name, formatSeconds(mSoundFile.getDuration())));
        mStartText.setText(formatSeconds(0));
        mEndText.setText(formatSeconds(mSoundFile.getDuration()));
        // Only a dot after the first character splits off the extension: "song.mp3" gives "song",
        // while ".mp3" keeps the whole name.
        mNameText.setText(dot > 0 ? name.substring(0, dot) : name);
        findViewById(R.id.edit_save).setOnClickListener(this);
    }

    private static String formatSeconds(double seconds) {
        // Locale.US keeps the decimal point a '.', so Double.parseDouble in onClick can read the
        // text back. A comma-decimal locale would write "1,50", which fails to parse.
        return String.format(Locale.US, "%.2f", seconds);
    }

    @Override
    public void onClick(View v) {
        String name = mNameText.getText().toString().trim();
        if (name.length() == 0) {
            Toast.makeText(this, R.string.edit_empty_name, Toast.LENGTH_SHORT).show();
            return;
        }
        double start;
        double end;
        try {
            start = Double.parseDouble(mStartText.getText().toString());
            end = Double.parseDouble(mEndText.getText().toString());
        } catch (NumberFormatException e) {
            Toast.makeText(this, R.string.edit_bad_range, Toast.LENGTH_SHORT).show();
            return;
        }
        // The end field shows the length rounded to two decimals, so up to half a hundredth more
        // still counts as the whole length.
        if (end > mSoundFile.getDuration() + 0.005) {
            Toast.makeText(this, R.string.edit_end_past_length, Toast.LENGTH_SHORT).show();
            return;
        }
        // Rounds to the nearest frame. At 44.1 kHz MPEG-1 (1152 samples per frame), a start of
        // 1.00 s gives 38.28 + 0.5, so frame 38. An end of 5.00 s gives 191.41 + 0.5, so frame
        // 191. Frames 38 to 190 are saved, which is 153 frames.
        int startFrame = mSoundFile.secondsToFrames(start);
        // The cap keeps endFrame within the recorded frames, so writeFile never reads past the
        // offset table.
        int endFrame = Math.min(mSoundFile.secondsToFrames(end), mSoundFile.getNumFrames());
        // A range shorter than one frame has no frame to save.
        if (start < 0 || start >= end || startFrame >= endFrame) {
            Toast.makeText(this, R.string.edit_bad_range, Toast.LENGTH_SHORT).show();
            return;
        }

        File dir = new File(Environment.getExternalStorageDirectory(), CommonDefine.SAVE_AS_DIR_NAME);
        dir.mkdirs();
        File outFile = new File(dir, name + ".mp3");
        // Picks the first name not on disk: "tone.mp3", then "tone1.mp3", "tone2.mp3" and so on.
        for (int i = 1; outFile.exists(); i++) {
            outFile = new File(dir, name + i + ".mp3");
        }
        try {
            mSoundFile.writeFile(outFile, startFrame, endFrame - startFrame);
        } catch (IOException e) {
            MLog.e(e.toString());
            // No media row is inserted and the activity stays open, so the user can retry.
            Toast.makeText(this, R.string.edit_save_failed, Toast.LENGTH_SHORT).show();
            return;
        }

        String outPath = outFile.getAbsolutePath();
        int kind = mKindSpinner.getSelectedItemPosition();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, outPath);
        values.put(MediaStore.MediaColumns.TITLE, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
        values.put(MediaStore.MediaColumns.SIZE, outFile.length());
        // The duration comes from the frames actually written, not from the typed end. 153 frames
        // × 1152 / 44100 is about 3.9967 s, stored as 3997 ms.
        values.put(MediaStore.Audio.Media.DURATION,
                (int) Math.round(mSoundFile.framesToSeconds(endFrame - startFrame) * 1000));
        values.put(MediaStore.Audio.Media.ARTIST, getResources().getText(R.string.artist_name).toString());
        values.put(MediaStore.Audio.Media.IS_RINGTONE, kind == KIND_RINGTONE);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, kind == KIND_NOTIFICATION);
        values.put(MediaStore.Audio.Media.IS_ALARM, kind == KIND_ALARM);
        values.put(MediaStore.Audio.Media.IS_MUSIC, kind == KIND_MUSIC);
        // getContentUriForPath chooses the internal or external audio table from the output path.
        getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(outPath), values);

        Toast.makeText(this, getString(R.string.edit_saved, outPath), Toast.LENGTH_SHORT).show();
        setResult(RESULT_OK);
        finish();
    }
}
