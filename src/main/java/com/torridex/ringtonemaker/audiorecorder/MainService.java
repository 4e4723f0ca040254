/*
 * Runs as a started service that carries out recording commands sent as intents with a
 * FIELD_COMMAND extra. Each onStartCommand first retries lazy setup of the database, the recorder
 * and the wake lock, which happens only once storage checks out; until then every command is
 * ignored. Commands go to RecMicToMp3 only when its status allows them, and the activity's
 * Messenger is handed to the recorder as its observer. The service's own handler ties the wake
 * lock and notification to the recorder's start and stop messages. Stopping saves a RecordItem to
 * the database and the file path to preferences.
 */
package com.torridex.ringtonemaker.audiorecorder;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.os.PowerManager;

import com.evnoto.audio.mp3.cutter.ringtone.maker.R;
import com.evnoto.audio.mp3.cutter.ringtone.maker.globlib.utils.MhmUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MainService extends Service {
	
	/**
	 * Command codes read from the FIELD_COMMAND extra. COMMAND_NONE is the default when the extra
	 * is absent and matches no case.
	 */
	public static final int COMMAND_NONE = 0;
	public static final int COMMAND_START_SERVICE = 1;
	public static final int COMMAND_START_RECORDING = 2;
	public static final int COMMAND_STOP_RECORDING = 3;
	public static final int COMMAND_PAUSE_RECORDING = 4;
	public static final int COMMAND_RESUME_RECORDING = 5;
	public static final int COMMAND_REGISTER_OBSERVER = 6;
	public static final int COMMAND_UNREGISTER_OBSERVER = 7;

	public static String FIELD_COMMAND = "command";
	public static String FIELD_MESSENGER = "messenger";
	
	private AudioRecorderDb mAudioRecorderDb = null;
	
	/**
	 * Created in initWakeLock, acquired on MSG_REC_STARTED and released on MSG_REC_STOPPED.
	 */
	private PowerManager.WakeLock mWakeLock;
	/**
	 * Messages from the recorder: started, stopped, and a duration tick in arg1.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RecMicToMp3.MSG_REC_STARTED:
				showNotification();
				// A partial wake lock keeps the CPU running for the whole recording; it is
				// released on MSG_REC_STOPPED.
				getWakeLock();
				break;
			case RecMicToMp3.MSG_REC_STOPPED:
				stopNotification();
				releaseWakeLock();
				break;
			case RecMicToMp3.MSG_DELIVER_DATA:
				updateNotification(msg.arg1);
				break;
			}
		}
	};
	/**
	 * Stays false until storage passes the check in initialMeIfNeed. onStartCommand ignores
	 * commands while it is false.
	 */
	private boolean mIsInitialized = false;
	/**
	 * Reset to 0 in stopNotification.
	 */
	private int mLastDuration = 0;
	private Notification mNotification = null;
	private RecMicToMp3 mRecMicToMp3 = null;
	private String mRecordFullPath = null;
	private RecordItem mRecordItem = null;
	
	/**
	 * Builds an explicit intent to this service carrying one command code; the activity uses it
	 * for every request.
	 */
	public static Intent getIntent(Context context, int command) {
		Intent intent = new Intent(context, MainService.class);
		intent.putExtra(FIELD_COMMAND, command);
		return intent;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported, so the service is driven only by start intents.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		// If storage is not ready, the flag stays false and setup is retried on each later
		// command.
		mIsInitialized = false;
		initialMeIfNeed();
	}

	/**
	 * The partial wake lock is tagged with the class name and is not acquired here.
	 */
	private synchronized void initWakeLock() {
		PowerManager powerManager = (PowerManager)getSystemService(POWER_SERVICE);
		mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
	}
	
	public synchronized void releaseWakeLock() {
		// The isHeld check stops a second stop from releasing a lock that is not held; wake locks
		// are reference-counted by default.
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
	}
	
	public synchronized void getWakeLock() {
		// The isHeld check means repeated start messages hold only one acquisition.
		if (mWakeLock != null && !mWakeLock.isHeld()) {
			mWakeLock.acquire();
		}
	}

	@Override
	public void onDestroy() {
		// The recorder is released before the database it writes records into is closed.
		if (mRecMicToMp3 != null) {
			mRecMicToMp3.release();
			mRecMicToMp3 = null;
		}
		if (mAudioRecorderDb != null) {
			mAudioRecorderDb.close();
			mAudioRecorderDb = null;
		}
		mNotification = null;
		mRecordItem = null;
		
		mIsInitialized = false;
		
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Setup is retried here, so storage that becomes ready after onCreate still lets commands
		// run.
		initialMeIfNeed();
		if (mIsInitialized) {
			int command = intent.getIntExtra(FIELD_COMMAND, COMMAND_NONE);
			switch (command) {
			case COMMAND_START_RECORDING:
				startRecording();
				break;
			case COMMAND_STOP_RECORDING:
				stopRecording();
				break;
			case COMMAND_PAUSE_RECORDING:
				pauseRecording();
				break;
			case COMMAND_RESUME_RECORDING:
				resumeRecording();
				break;
			case COMMAND_REGISTER_OBSERVER: {
				Parcelable object = intent.getParcelableExtra(FIELD_MESSENGER);
				// A register intent without a Messenger is ignored.
				if (object != null) {
					registerObserver((Messenger)object);
				}
				break;
			}
			case COMMAND_UNREGISTER_OBSERVER:
				unregisterObserver();
				break;
			}
		}

		// START_NOT_STICKY means the system does not recreate the service after killing it.
		return START_NOT_STICKY;
	}
	
	private void initialMeIfNeed() {
		if (mIsInitialized || CommonDefine.checkSdCardStatus() != CommonDefine.SD_CARD_OK) return;

		mAudioRecorderDb = new AudioRecorderDb(this, true);
		
		mRecMicToMp3 = new RecMicToMp3();
		// The recorder posts its messages to this service's handler; the activity's Messenger is
		// added separately through registerObserver.
		mRecMicToMp3.setHandler(mHandler);
		
		initWakeLock();
		mIsInitialized = true;
	}
	
	private void startRecording() {
		// Only a ready or uninitialized recorder may start a new file.
		if (mRecMicToMp3.getStatus() == RecMicToMp3.STATUS_READY 
				|| mRecMicToMp3.getStatus() == RecMicToMp3.STATUS_UNINITIALIZED) {
			String recordBasePath = MhmUtils.getDataStorageDir(this) + CommonDefine.REC_SD_DIR_NAME + "/";
			File dir = new File(recordBasePath);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// The timestamp has one-second resolution. If name_stamp.mp3 exists, the loop tries
			// name_stamp_1.mp3, then name_stamp_2.mp3, and keeps the first free name as
			// mRecordFullPath.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
			Date date = new Date();
			String recordName = null;
			int index = 0;
			String append = "";
			// find a file name that is not taken yet
			while (true) {

				recordName = getResources().getString(R.string.record_locale) + "_"+sdf.format(date) + append + ".mp3";
				String recorddir = recordBasePath + recordName;
				File file = new File(recorddir);
				if (!file.exists()) {
					mRecordFullPath = recorddir;
					break;
				}
				index++;
				append = "_" + index;
			}
			
			// The volume and the quality index come from preferences; the index maps to a
			// sample-rate and bitrate pair.
			int recordVolume = PreferenceUtil.getRecordVolume(this);

			int recordQuality = PreferenceUtil.getQualitySelected(this);
			RecordQuality.QualityPair qualityPair = RecordQuality.getQualityPair(recordQuality);

			// The RecordItem is created only when start succeeds, so saveRecordItem has nothing to
			// save after a failed start.
			if (mRecMicToMp3.start(mRecordFullPath, qualityPair.mSampleRate, qualityPair.mBitRate, recordVolume)) {
				mRecordItem = new RecordItem(recordQuality, date, 0, recordName, true, 0L);
			}
		}
	}
	
	private void stopRecording() {
		int status = mRecMicToMp3.getStatus();
		// Stop applies only while active (any status other than ready or uninitialized).
		if (status != RecMicToMp3.STATUS_READY 
				&& status != RecMicToMp3.STATUS_UNINITIALIZED) {
			mRecMicToMp3.stop();
			// The record is saved right after the recorder is stopped.
			saveRecordItem();
		}
	}
	
	private void pauseRecording() {
		int status = mRecMicToMp3.getStatus();
		// Pause and resume only act from the recording and paused states.
		if (status == RecMicToMp3.STATUS_RECORDING) {
			mRecMicToMp3.pause();
		}
	}
	
	private void resumeRecording() {
		int status = mRecMicToMp3.getStatus();
		// Resume applies only from the paused state.
		if (status == RecMicToMp3.STATUS_PAUSING) {
			mRecMicToMp3.resume();
		}
	}
	
	private void registerObserver(Messenger messenger) {
		mRecMicToMp3.registerMessenger(messenger);
	}
	
	private void unregisterObserver() {
		mRecMicToMp3.unregisterMessenger();
	}

	/**
	 * Saves only with a pending item and path, and only when start time and duration are both
	 * positive. Duration is converted from milliseconds to whole seconds, so 61500 becomes 61. The
	 * item's date becomes the recorder's start time, and the size is 0 if the file is absent. The
	 * item is cleared on both branches, so a second stop does not save again.
	 */
	private void saveRecordItem() {
		if (mRecordItem != null && mRecordFullPath != null) {
			long startTime = mRecMicToMp3.getStartTime();
			long time = mRecMicToMp3.getDuration();
			if (startTime > 0 && time > 0) {
				long fileSize = 0;
				File file = new File(mRecordFullPath);
				if (file.exists()) {
					fileSize = file.length();
					PreferenceUtil.setRecordFullPath(this, mRecordFullPath);
				}
				mRecordItem.setFileSize(fileSize);
				mRecordItem.setDate(new Date(startTime));
				mRecordItem.setDuration((int)(time/1000));
				mAudioRecorderDb.addOneRecord(mRecordItem);
				mRecordItem = null;
			}else{
				mRecordItem = null;
			}
		}
	}

	private void stopNotification() {
		// Passing true also removes the foreground notification.
		stopForeground(true);
		mNotification = null;
		mLastDuration = 0;
	}

	private void showNotification() {
	}

	private void updateNotification(int time) {
	}
}
