/*
 * Runs the recording screen by driving MainService and reacting to the messages its recorder posts
 * back. onCreate checks storage and, if it is usable, hands the service a Messenger that wraps
 * mHandler. Widgets are looked up only in initialMe, which runs when MSG_REC_REGISTERED arrives,
 * so the other handler cases expect registration to come first. Taps send start, pause, resume or
 * stop commands chosen from mStatus, and mStatus changes only when the matching recorder message
 * comes back. After a stop, the discard and done buttons act on the record path kept in
 * preferences.
 */
package com.torridex.ringtonemaker.audiorecorder;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.evnoto.audio.mp3.cutter.ringtone.maker.MLog;
import com.evnoto.audio.mp3.cutter.ringtone.maker.R;
import com.evnoto.audio.mp3.cutter.ringtone.maker.RingtoneEditActivity;
import com.evnoto.audio.mp3.cutter.ringtone.maker.RingtoneSelectActivity;
import com.evnoto.audio.mp3.cutter.ringtone.maker.globlib.dialog.MhmCustomDialog;
import com.evnoto.audio.mp3.cutter.ringtone.maker.globlib.utils.MhmUtils;
import com.skyfishjy.library.RippleBackground;

import java.io.File;

public class MainActivity extends Activity
    implements View.OnClickListener
{
	/**
	 * Dialog ids passed to showDialog; onCreateDialog turns each id into its dialog.
	 */
	public static final int DIALOG_PROMPT_RATE = 1;
	public static final int DIALOG_ERROR_START_RECORD = 2;
	public static final int DIALOG_NOT_ENOUGH_STORAGE = 3;
	public static final int DIALOG_NO_SD_CARD = 4;
	
	private AudioRecorderDb mAudioRecorderDb = null; 
	
	/**
	 * Receives recorder messages through the Messenger built in registerToService. Each case sets
	 * mStatus, the button images, the visible panels and the ripple animation, so the UI follows
	 * the recorder's reported state rather than the taps.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// onDestroy sets this flag before nulling the widget fields, so messages that arrive
			// late are dropped here instead of touching cleared views.
			if (mIsDestroyed) return;
			
			switch (msg.what) {
				case RecMicToMp3.MSG_REC_STARTED:
					// With mStatus set to recording, the next tap on the centre button sends a
					// pause command.
					mStatus = REC_STATUS_RECORDING;
					mSettingsButton.setVisibility(View.INVISIBLE);
					mRecordInfoLayout.setVisibility(View.VISIBLE);
					mRecordPauseButton.setBackgroundResource(R.drawable.ic_stop_recoed);

					mDurationText.setText(MhmUtils.formatTime2String(0));
					mPausedText.setVisibility(View.GONE);

					mStopButton.setVisibility(View.GONE);
					mRecordingIcon.setVisibility(View.VISIBLE);
					mRecordPauseButton.setImageResource(R.drawable.ic_stop_recoed);
					rippleBackground.startRippleAnimation();
					
					break;
				case RecMicToMp3.MSG_REC_STOPPED:
					mSettingsButton.setVisibility(View.VISIBLE);
					mRecordInfoLayout.setVisibility(View.VISIBLE);
					mRecordPauseButton.setBackgroundResource(R.drawable.ic_record_disable);
					// Both the record and stop buttons stop responding, which leaves discard and
					// done as the only ways forward; the stop listener shows those two buttons.
					mRecordPauseButton.setClickable(false);
					mStopButton.setClickable(false);
					mPausedText.setVisibility(View.GONE);
					mStopButton.setVisibility(View.GONE);
					mRecordingIcon.setVisibility(View.GONE);
					playNewRecordAnimation();
					mStatus = REC_STATUS_IDLE;
					rippleBackground.stopRippleAnimation();
					mRecordPauseButton.setImageResource(R.drawable.ic_start_recoed);
					break;
				// All four error messages take one path: status goes back to idle, the info panel
				// hides and the start-error dialog appears.
				case RecMicToMp3.MSG_ERROR_AUDIO_RECORD:
				case RecMicToMp3.MSG_ERROR_REC_START:
				case RecMicToMp3.MSG_ERROR_INITIALIZE:
				case RecMicToMp3.MSG_ERROR_STATUS:
					mSettingsButton.setVisibility(View.VISIBLE);
					mRecordInfoLayout.setVisibility(View.GONE);
					mRecordPauseButton.setBackgroundResource(R.drawable.btn_record_background);

					mDurationText.setText(MhmUtils.formatTime2String(0));
					mPausedText.setVisibility(View.GONE);
					mStopButton.setVisibility(View.GONE);

					mStatus = REC_STATUS_IDLE;
					// Dialog id 2 resolves through onCreateDialog to createRecordErrorDialog.
					showDialog(DIALOG_ERROR_START_RECORD);
					rippleBackground.stopRippleAnimation();
					mRecordPauseButton.setImageResource(R.drawable.ic_start_recoed);
					break;
				case RecMicToMp3.MSG_REC_REGISTERED:
					// A confirmed registration is the signal to look up widgets and attach
					// listeners.
					initialMe();
					break;
				case RecMicToMp3.MSG_REC_UNREGISTERED:
					// This is the reply to COMMAND_UNREGISTER_OBSERVER, which the back key sends.
					// The activity closes only here, not in onKeyDown.
					finish();
					break;
				case RecMicToMp3.MSG_DELIVER_DATA:
					if (msg.obj != null) {
						// arg1 carries the elapsed time, formatted for the duration label.
						mDurationText.setText(MhmUtils.formatTime2String(msg.arg1));
					} else {
						mDurationText.setText(MhmUtils.formatTime2String(msg.arg1));
					}
					break;
				case RecMicToMp3.MSG_REC_PAUSED:
					// While paused the stop button is shown, so a recording can be ended only from
					// the paused state.
					mStatus = REC_STATUS_PAUSING;
					
					mSettingsButton.setVisibility(View.INVISIBLE);
					mRecordInfoLayout.setVisibility(View.VISIBLE);
					mRecordPauseButton.setBackgroundResource(R.drawable.btn_record_background);

					mPausedText.setVisibility(View.VISIBLE);
					mStopButton.setVisibility(View.VISIBLE);
					
					mRecordingIcon.setVisibility(View.GONE);
					rippleBackground.stopRippleAnimation();
					mRecordPauseButton.setImageResource(R.drawable.ic_start_recoed);
					break;
				case RecMicToMp3.MSG_REC_RESUMED:
					mStatus = REC_STATUS_RECORDING;

					mRecordPauseButton.setBackgroundResource(R.drawable.ic_stop_recoed);

					mPausedText.setVisibility(View.GONE);
					mStopButton.setVisibility(View.GONE);

					mRecordingIcon.setVisibility(View.VISIBLE);
					rippleBackground.startRippleAnimation();
					mRecordPauseButton.setImageResource(R.drawable.ic_stop_recoed);
					break;
			}
		}
	};
	
	/**
	 * Set at the start of onDestroy and checked first in mHandler.
	 */
	private boolean mIsDestroyed = false;
	private RelativeLayout mRecordConsoleLayout = null;
	private RelativeLayout mRecordImagesLayout = null;
	private RelativeLayout mRecordInfoLayout = null;
	
	private ImageView mRecordPauseButton = null;
	private Button mStopButton = null;
	
	private TextView mDurationText = null;
	private TextView mPausedText = null;
	
	private ImageView mRecordingIcon = null;
	
	private Button mDiscardButton = null;
	private Button mDoneButton = null;
	private Button mSettingsButton = null;   
	private Messenger mMessenger = null;
	
	/**
	 * Values of mStatus. They are set from recorder messages and read by the centre button to
	 * choose its next command.
	 */
	public static final int REC_STATUS_IDLE = 0;
	public static final int REC_STATUS_RECORDING = 1;
	public static final int REC_STATUS_PAUSING = 2;
	private int mStatus;
	private AdView mAdView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		googleBannerAds();
		
		// A missing card picks the no-SD-card dialog and any other error the low-storage dialog.
		int sdCardErr = CommonDefine.checkSdCardStatus();
		// When storage fails, the service is never registered, so initialMe never runs, and the
		// dialog's OK button closes the activity.
		if (sdCardErr == CommonDefine.SD_CARD_OK) {
			registerToService();
		} else {
			showDialog(sdCardErr == CommonDefine.SD_CARD_NOT_EXIST ? 
					DIALOG_NO_SD_CARD : DIALOG_NOT_ENOUGH_STORAGE);
		}
		rippleBackground = findViewById(R.id.content);
	}
	RippleBackground rippleBackground;
	/**
	 * Loads a banner request into the adView1 view from the layout.
	 */
	private  void googleBannerAds() {
		// Create an ad.
		AdView adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId(getResources().getString(R.string.google_banner));
		// Look up the AdView as a resource and load a request.
		mAdView = findViewById(R.id.adView1);

		AdRequest adRequest = new AdRequest.Builder()
			.build();
		mAdView.loadAd(adRequest);		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 		
		switch (keyCode) { 
			case KeyEvent.KEYCODE_BACK: 
				// The back key is consumed here. The service is asked to drop the observer, and
				// the activity finishes once MSG_REC_UNREGISTERED reaches mHandler.
				startService(MainService.getIntent(this, MainService.COMMAND_UNREGISTER_OBSERVER));
				return true;
			default: 
				return super.onKeyDown(keyCode, event);
		} 
	}
	
	private void registerToService() {
		// The Messenger lets the service side post messages to this activity's mHandler.
		// MainService reads it from the FIELD_MESSENGER extra when handling
		// COMMAND_REGISTER_OBSERVER.
		mMessenger = new Messenger(mHandler);

		Intent intent = MainService.getIntent(this, MainService.COMMAND_REGISTER_OBSERVER);
		intent.putExtra(MainService.FIELD_MESSENGER, mMessenger);
		startService(intent);
	}


	private void loadAd()
    {
	}
	
	/**
	 * Called only on MSG_REC_REGISTERED; mStatus starts idle so the first tap starts a recording.
	 */
	private void initialMe() {
		// Opened here on registration and closed in onDestroy.
		mAudioRecorderDb = new AudioRecorderDb(this, true);
		
		// Get widgets
		mRecordConsoleLayout = this.findViewById(R.id.layout_record_console);
		mRecordInfoLayout = this.findViewById(R.id.layout_record_info);
		mRecordPauseButton = this.findViewById(R.id.centerImage);
		mRecordPauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tap sends a command but leaves mStatus unchanged. For example, idle sends
				// START; MSG_REC_STARTED then sets recording, so the next tap sends PAUSE, and
				// MSG_REC_PAUSED makes the tap after that send RESUME.
				if (mStatus == REC_STATUS_IDLE) {
					startService(MainService.getIntent(MainActivity.this, MainService.COMMAND_START_RECORDING));
				} else if (mStatus == REC_STATUS_RECORDING) {
					startService(MainService.getIntent(MainActivity.this, MainService.COMMAND_PAUSE_RECORDING));
				} else if (mStatus == REC_STATUS_PAUSING) {
					startService(MainService.getIntent(MainActivity.this, MainService.COMMAND_RESUME_RECORDING));
				}
			}
		});
		mStopButton = this.findViewById(R.id.btn_stop);
		mStopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stop works only while recording or paused. It swaps the stop button for discard
				// and done at once, without waiting for MSG_REC_STOPPED.
				if (mStatus == REC_STATUS_RECORDING || mStatus == REC_STATUS_PAUSING) {
					startService(MainService.getIntent(MainActivity.this, MainService.COMMAND_STOP_RECORDING));
					mDiscardButton.setVisibility(View.VISIBLE);
					mDoneButton.setVisibility(View.VISIBLE);
					mStopButton.setVisibility(View.GONE);
				}
			}
		});
		mDiscardButton = this.findViewById(R.id.btn_discard);
		mDiscardButton.setOnClickListener(this);
		mDoneButton = this.findViewById(R.id.btn_done);
		mDoneButton.setOnClickListener(this);
		mSettingsButton = this.findViewById(R.id.btn_settings);
		mSettingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, RecorderSettingsActivity.class);
				startActivity(intent);
			}
		});
		mDurationText = this.findViewById(R.id.text_duration);
		mDurationText.setText("00:00");
		mPausedText = this.findViewById(R.id.text_paused);
		
		mRecordingIcon = this.findViewById(R.id.recording_icon);
		
		refreshData();
		
		loadAd();

		mStatus = REC_STATUS_IDLE;

	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Set before any field is nulled, so mHandler ignores messages from this point on.
		mIsDestroyed = true;
		
		mMessenger = null;
		mHandler = null;

		mSettingsButton = null;
		mRecordPauseButton = null;
		mStopButton = null;
		mDurationText = null;
		mPausedText = null;
		mRecordConsoleLayout = null;
		mRecordImagesLayout = null;
		mRecordInfoLayout = null;
		// The database is null when registration never happened, for example on the storage-error
		// path.
		if (mAudioRecorderDb != null){
			mAudioRecorderDb.close();
			mAudioRecorderDb = null;
		}
		super.onDestroy();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		switch(id) {
			case DIALOG_PROMPT_RATE:
				return createPromptRateDialog();
			case DIALOG_ERROR_START_RECORD:
				return createRecordErrorDialog();
			case DIALOG_NOT_ENOUGH_STORAGE:
				return createSdCardErrorDialog(R.string.common_lang_not_enough_storage);
			case DIALOG_NO_SD_CARD:
				return createSdCardErrorDialog(R.string.common_lang_no_sd_card);
			default:
				// Unknown ids produce no dialog.
				return null;
		}
	}
	
	/**
	 * Used for both storage errors. OK finishes the activity, because without storage the service
	 * was never registered.
	 */
	private Dialog createSdCardErrorDialog(int msgId) {
		return new MhmCustomDialog.Builder(this)
				.setMessage(msgId)
				.setEmphasizeType(MhmCustomDialog.Builder.EMPHASIZE_POSITIVE)
				.setPositiveButton(R.string.common_lang_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.create();
	}
	
	/**
	 * Later dismisses with no action. Never stores false so the prompt preference is turned off.
	 * Rate opens the store page, and any failure to launch is ignored.
	 */
	private Dialog createPromptRateDialog() {
		return new MhmCustomDialog.Builder(this)
				.setMessage(R.string.common_lang_rate_5_star_msg)
				.setEmphasizeType(MhmCustomDialog.Builder.EMPHASIZE_NEUTRAL)
				.setPositiveButton(R.string.common_lang_later, null)
				.setNegativeButton(R.string.common_lang_never, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						PreferenceUtil.setPromptRate(MainActivity.this, false);
					}
				})
				.setNeutralButton(R.string.common_lang_rate, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
						} catch (Exception e) { }
					}
				})
				.create();
	}
	
	private Dialog createRecordErrorDialog() {
		return new MhmCustomDialog.Builder(this)
				.setMessage(R.string.start_record_error)
				.setEmphasizeType(MhmCustomDialog.Builder.EMPHASIZE_POSITIVE)
				.setPositiveButton(R.string.common_lang_ok, null)
				.create();
	}
	
	private void refreshData() {
	}
	
	private void playNewRecordAnimation() {
    }
	
	@Override
	public void onClick(View v) {
		// Both buttons read the path that MainService stores in saveRecordItem. It stores the path
		// only when the file exists and both start time and duration are positive.
		switch (v.getId()) {
			case R.id.btn_discard:
				String fullPath = PreferenceUtil.getRecordFullPath(this);
				File file = new File(fullPath);
				if (file.exists()) {
					// The file is deleted only if it exists, and the activity then closes.
					file.delete();
				}
				finish();
				break;

			case R.id.btn_done:
				fullPath = PreferenceUtil.getRecordFullPath(this);

				// The media-scan broadcast asks the system to index the new file.
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(fullPath))));

				try {
					// The raw path is parsed as a Uri and sent as an edit intent aimed explicitly
					// at RingtoneEditActivity in this package. A launch failure is only logged.
					Intent newIntent = new Intent(Intent.ACTION_EDIT, Uri.parse(fullPath));
					newIntent.setClassName(this.getPackageName(), RingtoneEditActivity.class.getName());
					startActivityForResult(newIntent, RingtoneSelectActivity.REQUEST_CODE_EDIT);
				} catch (Exception e) {
					MLog.d("Couldn't start editor");
				}

				// The activity closes whether or not the editor started.
				finish();
				break;
		}
	}
	
}
