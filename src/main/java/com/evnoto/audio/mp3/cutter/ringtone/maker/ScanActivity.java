/*
 * Lets the user scan external storage for audio files the editor supports and pick one to edit. A
 * tap on the scan button starts a background thread that walks the storage tree breadth first and
 * posts each match to a main-thread Handler. The Handler appends it to the list shared with
 * ScanResultsAdapter, refreshes the count and path text, and asks the media scanner to index the
 * file; a final message clears the running flag. Choosing a row opens the editor with that file's
 * path and closes this screen.
 */
package com.evnoto.audio.mp3.cutter.ringtone.maker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ScanActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener {

    private final int MSG_SCAN_FINISH = 2;
    private final int MSG_SCAN_PROGRESS = 1;
    /**
     * The same list object the adapter reads. It is changed only on the main thread, cleared in
     * onClick and appended in mHandler, while the scan thread only sends messages.
     */
    private List<ResultItem> mAllResults = null;

    /**
     * Created while the activity is constructed on the main thread, so it binds to the main looper
     * and handleMessage may touch views.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SCAN_PROGRESS:
                    ResultItem resultItem = (ResultItem)msg.obj;
                    mAllResults.add(resultItem);
                    mMusicCount.setText(String.format(getString(R.string.music_count), mAllResults.size()));
                    mScanText.setText(resultItem.getAudioFilePath());
                    if (mScanResultsAdapter != null) {
                        mScanResultsAdapter.reloadData(mAllResults); // update list
                    }
                    // notify the media scanner about the found file
                    Uri uriFile = Uri.fromFile(new File(resultItem.getAudioFilePath()));
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uriFile));
                    break;
                case MSG_SCAN_FINISH:
                    mScanning = false;
                    mMusicCount.setText(String.format(getString(R.string.music_count), mAllResults.size()));
                    // The finish message is sent after every progress message and the Handler
                    // handles them in order, so the count set here is final.
                    mScanText.setText("  ");
                    if (mScanResultsAdapter != null) {
                        mScanResultsAdapter.reloadData(mAllResults); // update list
                    }
                    break;
                default:
            }
            super.handleMessage(msg);
        }
    };

    private TextView mMusicCount = null;
    private ListView mResultListView =null;
    private ImageView mScanButton = null;

    private ScanResultsAdapter mScanResultsAdapter = null;
    private TextView mScanText = null;
    // Set while a scan thread runs, so a second tap does not start another one.
    private boolean mScanning = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);

        mScanButton = findViewById(R.id.btn_start_scan);
        mScanButton.setOnClickListener(this);
        mScanText = findViewById(R.id.text_scan_progress);
        mMusicCount = findViewById(R.id.text_music_count);
        mAllResults = new ArrayList<ResultItem>();
        mScanResultsAdapter = new ScanResultsAdapter(this, mAllResults);

        mResultListView = findViewById(R.id.list_records);
        mResultListView.setAdapter(mScanResultsAdapter);
        mResultListView.setOnItemClickListener(this);
        touchAnimation(mScanButton);

    }
    /**
     * Plays the bounce animation on the given view for every touch event the scan button receives,
     * moves included; returning false leaves the event unconsumed so the click listener still
     * fires.
     */
    public void touchAnimation(final View view){


        mScanButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Animation myAnim = AnimationUtils.loadAnimation(ScanActivity.this, R.anim.bounce);
                view.startAnimation(myAnim);
                return false;
            }
        });
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ResultItem resultItem = (ResultItem)mScanResultsAdapter.getItem(position);
        startRingtoneMakerEditor(resultItem.getAudioFilePath());
        finish();
    }

    private void startRingtoneMakerEditor(String filepath) {
        try {
            Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse(filepath));
            // An explicit class name bypasses intent resolution, so the path travels as the intent
            // data to RingtoneEditActivity; an exception is logged and swallowed.
            intent.setClassName(this.getPackageName(), RingtoneEditActivity.class.getName());
            startActivity(intent);
        } catch (Exception e) {
            MLog.d("Couldn't start editor");
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_start_scan:
                // start scan music
                if (mScanning) {
                    break;
                }
                mScanning = true;
                mAllResults.clear();
                new Thread(new Runnable() {

                    public void run() {
                        String extStorageDir = Environment.getExternalStorageDirectory().getAbsolutePath();
                        LinkedList<File> list = new LinkedList<File>();
                        // listFiles returns null when the path is not a readable directory, for
                        // example without storage access; the empty array lets the scan finish
                        // with zero results.
                        File[] files = new File(extStorageDir).listFiles();
                        if (files == null) {
                            files = new File[0];
                        }
                        for (int i = 0; i < files.length; i++) {
                            if (files[i].isDirectory()) {
                                list.add(files[i]);
                                continue;
                            }
                            if (CheapSoundFile.isFilenameSupported(files[i].getName())) {
                                ResultItem resultItem = new ResultItem();
                                resultItem.setAudioFileName(files[i].getName());
                                resultItem.setAudioFilePath(files[i].getAbsolutePath());
                                mHandler.sendMessage(mHandler.obtainMessage(MSG_SCAN_PROGRESS, resultItem));
                            }
                        }

                        // The queue is FIFO, added at the tail and taken from the head, so folders
                        // are visited breadth first. Example: the root holds Music/ and a
                        // supported file; the file is posted first, then Music's files, and
                        // Music's subfolders only after every other folder at Music's depth.
                        while (!list.isEmpty()) {
                            File f = list.removeFirst();
                            if (f.isDirectory()) {
                                File[] subFiles = f.listFiles();
                                // An unreadable folder gives null and is skipped without ending
                                // the scan.
                                if (subFiles == null) continue;
                                for (int i = 0; i < subFiles.length; i++) {
                                    if (subFiles[i].isDirectory()) {
                                        list.add(subFiles[i]);
                                        continue;
                                    }
                                    if (CheapSoundFile.isFilenameSupported(subFiles[i].getName())) {
                                        ResultItem resultItem = new ResultItem();
                                        resultItem.setAudioFileName(subFiles[i].getName());
                                        resultItem.setAudioFilePath(subFiles[i].getAbsolutePath());
                                        mHandler.sendMessage(mHandler.obtainMessage(MSG_SCAN_PROGRESS, resultItem));
                                    }
                                }
                            } else {
                                if (CheapSoundFile.isFilenameSupported(f.getName())) {
                                    ResultItem resultItem = new ResultItem();
                                    resultItem.setAudioFileName(f.getName());
                                    resultItem.setAudioFilePath(f.getAbsolutePath());
                                    mHandler.sendMessage(mHandler.obtainMessage(MSG_SCAN_PROGRESS, resultItem));
                                }
                            }
                        }
                        mHandler.sendEmptyMessage(MSG_SCAN_FINISH);
                    }
                }).start();
                break;

            default:

        }
    }
}
