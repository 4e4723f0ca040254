/*
 * Settings screen where the user picks the recording quality level and the recording volume, both
 * kept through PreferenceUtil and echoed in text labels. Tapping the quality row preselects the
 * stored level on a spinner and opens it; a changed selection is written back and relabelled. The
 * volume seek bar writes its progress on user drags and shows it counted from 1. onCreateDialog
 * builds rate, feedback and about dialogs with MhmCustomDialog for the activity's managed dialog
 * ids.
 */
package com.torridex.ringtonemaker.audiorecorder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.evnoto.audio.mp3.cutter.ringtone.maker.R;
import com.evnoto.audio.mp3.cutter.ringtone.maker.globlib.dialog.MhmCustomDialog;

public class RecorderSettingsActivity extends Activity {
	/**
	 * Ids handed to onCreateDialog to pick which dialog to build.
	 */
	private static final int DIALOG_RATE = 0x1;
	private static final int DIALOG_FEEDBACK = 0x2;
	private static final int DIALOG_ABOUT = 0x3;
	private ImageView mBackButton = null;
	/**
	 * Guards against treating the spinner's first, automatic selection callback as a user choice.
	 */
	private boolean mIsSpinnerInitialized = false;
	private View mQualityLevelView = null;
	private TextView mQualitySelectedText = null;
	private Spinner mQualitySpinner = null;
	private SeekBar mVolumeSeekBar = null;
	private TextView mVolumeText = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		
		initialMe();
	}

	@Override
	protected void onDestroy() {
		// References are dropped before the superclass call so the listeners' views are not held
		// past destruction.
		mVolumeSeekBar = null;
		mVolumeText = null;
		mQualityLevelView = null;
		mBackButton = null;
		mQualitySpinner = null;
		
		super.onDestroy();
	}



	/**
	 * Must run after setContentView, since every lookup searches that layout and a missing view
	 * would fail on the listener calls that follow.
	 */
	private void initialMe() {
		mBackButton = findViewById(R.id.btn_settings_back);
		mBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		
		// Reset before the listener is attached, so the first callback of this activity instance
		// is always the one skipped.
		mIsSpinnerInitialized = false;
		mQualitySpinner = findViewById(R.id.spinner_quality_level_select);
		mQualitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// the first callback comes from the spinner's own initialization
				if (!mIsSpinnerInitialized) {
					mIsSpinnerInitialized = true;
				} else {
					// The spinner position is used directly as the quality level, so its entries
					// must be ordered 0 to 6 like the RecordQuality constants; the inequality
					// check also stops the programmatic setSelection from the row click rewriting
					// the same stored level.
					if (PreferenceUtil.getQualitySelected(RecorderSettingsActivity.this) != position) {
						PreferenceUtil.setQualitySelected(RecorderSettingsActivity.this, 
										position);
						mQualitySelectedText.setText(RecordQuality.getQualityString(
												RecorderSettingsActivity.this, position));
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		mQualityLevelView = findViewById(R.id.settings_quality_level);
		mQualityLevelView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Selecting the stored level before opening makes the popup show the current
				// choice; because it equals the stored value, the resulting callback writes
				// nothing.
				mQualitySpinner.setSelection(PreferenceUtil.getQualitySelected(RecorderSettingsActivity.this));
				mQualitySpinner.performClick();
			}
			
		});
		
		mQualitySelectedText = findViewById(R.id.text_quality_selected);
		// The label comes from preferences, not from the spinner, so it is right even before the
		// spinner has ever been opened.
		mQualitySelectedText.setText(RecordQuality.getQualityString(this, 
										PreferenceUtil.getQualitySelected(this)));
		
		// Stored volume is the zero-based seek bar progress.
		int recordVolume = PreferenceUtil.getRecordVolume(this);
		
		mVolumeText = findViewById(R.id.record_volume_text);
		// Shown as progress plus one, so a stored 0 displays as 1.
		mVolumeText.setText(String.format(getString(R.string.common_lang_record_volume_string),
										recordVolume + 1));
		
		mVolumeSeekBar = findViewById(R.id.seekbar_record_volume);
		// Set before the listener is attached, so this initial value triggers no write.
		mVolumeSeekBar.setProgress(recordVolume);
		mVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Only drags by the user are saved; programmatic progress changes report fromUser
				// false and are ignored.
				if (fromUser) {
					PreferenceUtil.setRecordVolume(RecorderSettingsActivity.this, progress);
					mVolumeText.setText(String.format(getString(R.string.common_lang_record_volume_string),
														progress + 1));
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
		});
	}
	
    @Override
    protected Dialog onCreateDialog(int id) {
        // Each case leaves dialog assigned; an unknown id returns null, which the framework treats
        // as no dialog.
        Dialog dialog;
        String message;
        Context context = this;
        MhmCustomDialog.Builder builder;
        
        switch (id) {
            case DIALOG_RATE:
                message = context.getString(R.string.common_lang_rate_5_star_msg);
                builder = new MhmCustomDialog.Builder(context).setMessage(message)
                									.setEmphasizeType(MhmCustomDialog.Builder.EMPHASIZE_NEGATIVE);
                // The positive button only cancels, while the emphasized negative button carries
                // the action.
                dialog = builder.setPositiveButton(R.string.common_lang_cancel, null)
                		.setNegativeButton(R.string.common_lang_rate,
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        // Any failure to start the store page, such as no app
                                        // handling the market URI, is swallowed, so the tap just
                                        // closes the dialog.
                                        try {
	                                        Intent intent = new Intent(Intent.ACTION_VIEW, 
	                                                Uri.parse("market://details?id="
	                                                        + getPackageName()));
	                                        startActivity(intent);
                                        } catch (Exception e) {
                                        }
                                    }
                            	}
                        	).create();
                break;
            case DIALOG_FEEDBACK:
                message = context.getString(R.string.common_lang_feedback_msg);
                
                builder = new MhmCustomDialog.Builder(context).setMessage(message)
                		.setEmphasizeType(MhmCustomDialog.Builder.EMPHASIZE_NEGATIVE);
                
                dialog = builder.setPositiveButton(R.string.common_lang_cancel, null)
                			.setNegativeButton(R.string.common_lang_send_mail,
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        try {
                                        	// ACTION_SENDTO with a mailto URI limits the chooser
                                        	// to email apps; a failure is swallowed as in the rate
                                        	// dialog.
                                        	Intent intent = new Intent(Intent.ACTION_SENDTO, 
                                        								Uri.parse("mailto:feedback@mail.example"));
                                        	startActivity(intent);
                                        } catch (Exception e) {
                                        	
                                        }
                                        
                                    }
                            	}
                        	).create();
                break;
            case DIALOG_ABOUT:
                // The about text must take three format arguments: the app name, a fixed version
                // text and the contact address.
                message = String.format(getString(R.string.common_lang_about_message), getString(R.string.app_name), 
                						"1.0", "feedback@mail.example");
                builder = new MhmCustomDialog.Builder(context).setMessage(message)
                		.setEmphasizeType(MhmCustomDialog.Builder.EMPHASIZE_POSITIVE);
                dialog = builder.setPositiveButton(R.string.common_lang_ok, null).create();
                break;
            default:
                dialog = null;
        }

        return dialog;
    }   	
}
