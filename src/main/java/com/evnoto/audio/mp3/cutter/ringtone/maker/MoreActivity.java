/*
 * Settings-style screen with rows for sharing the app, rating it, granting the write-settings
 * permission and an about box, plus the save folder and two ad slots. onCreate sets the layout,
 * starts a banner and a native ad request, then wires each row's click listener in initialMe. The
 * rate and permission rows each build a fresh custom AlertDialog kept in a field, dismissing any
 * earlier one first. The about row goes through the activity's managed dialogs and onCreateDialog.
 * Choosing to rate writes a shared preference so the rate prompt is not offered again.
 */
package com.evnoto.audio.mp3.cutter.ringtone.maker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.evnoto.audio.mp3.cutter.ringtone.maker.globlib.dialog.MhmCustomDialog;
import com.torridex.ringtonemaker.audiorecorder.CommonDefine;

public class MoreActivity extends Activity {
    /**
     * Ids understood by onCreateDialog; an id with no case there, such as the feedback one, makes
     * it return null so no dialog appears.
     */
    private static final int DIALOG_RATE = 1;
    private static final int DIALOG_FEEDBACK = 2;
    private static final int DIALOG_ABOUT = 3;

    private View mAboutView = null;
    private ImageView mBackButton = null;
    private View mCallRecorderView = null;
    private View mFeedbackView = null;
    private boolean mIsSpinnerInitialized = false;
    private View mQualityLevelView = null;
    private TextView mQualitySelectedText = null;
    private Spinner mQualitySpinner = null;
    private View mRateView = null;
    private TextView mSavePath = null;
    private View mShareView = null;
    private View mPermissionView = null;
    private SeekBar mVolumeSeekBar = null;
    private TextView mVolumeText = null;
    /**
     * Each holds the dialog its row last built, so a repeat tap can dismiss the old one before
     * another is created.
     */
    private AlertDialog mRateDialog = null;
    private AlertDialog mSettingDialog = null;
    private NativeAd nativeAd;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view must be set before both ad helpers and initialMe, because all three
        // look up views in it with findViewById.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        googleBannerAds();
        facebookNativeAd();
        initialMe();
    }

    @Override
    protected void onDestroy() {
        this.mVolumeSeekBar = null;
        this.mVolumeText = null;
        this.mCallRecorderView = null;
        this.mQualityLevelView = null;
        this.mAboutView = null;
        this.mFeedbackView = null;
        this.mRateView = null;
        this.mShareView = null;
        this.mBackButton = null;
        this.mQualitySpinner = null;
        if (mAdView != null) {
            mAdView.destroy();
        }
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }

    /**
     * Requests a native ad with the placement id from resources; once it loads, the listener
     * renders it with the fixed 120-height template and appends it to native_ad_container. Errors,
     * clicks and impressions are ignored, so on failure the container stays as laid out.
     */
    private void facebookNativeAd() {
        nativeAd = new NativeAd(this, getResources().getString(R.string.facebook_Native));
        nativeAd.loadAd();
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {

            }

            // Render and inflate Facebook Native Ad View
            @Override
            public void onAdLoaded(Ad ad) {
                View adView = NativeAdView.render(MoreActivity.this, nativeAd, NativeAdView.Type.HEIGHT_120);
                LinearLayout nativeAdContainer = findViewById(R.id.native_ad_container);
                nativeAdContainer.addView(adView);

            }
            @Override
            public void onAdClicked(Ad ad) {


            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

    }
    private void googleBannerAds() {

        final AdView adView = new AdView(MoreActivity.this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(getResources().getString(R.string.google_banner));

        // The banner shown is the AdView declared in the layout, which must exist because loadAd
        // is called on it without a null check; it gets a default request.
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();

        mAdView.loadAd(adRequest);

    }

    /**
     * Runs once from onCreate after the content view exists; every row it looks up must be in the
     * layout, or the following setOnClickListener call throws a NullPointerException.
     */
    private void initialMe() {
        this.mBackButton = findViewById(R.id.btn_settings_back);
        this.mBackButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                MoreActivity.this.finish();
            }
        });
        this.mIsSpinnerInitialized = false;
        this.mShareView = findViewById(R.id.settings_item_share);
        this.mShareView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Shares plain text from the share-message format filled with two arguments, the
                // app name and a Play Store link for this package; the chooser, titled with the
                // share string, lets the user pick the receiving app.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String subject = MoreActivity.this.getResources().getString(R.string.app_name);
                String url = "market://details?id=" + getPackageName();
                intent.putExtra(Intent.EXTRA_TEXT, MoreActivity.this.getResources().getString(R.string.common_lang_share_message, subject, url));
                MoreActivity.this.startActivity(Intent.createChooser(intent, MoreActivity.this.getResources().getString(R.string.common_lang_share)));
            }
        });
        this.mRateView = findViewById(R.id.settings_item_rate);
        this.mRateView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showRateDialog();
            }
        });
        this.mPermissionView = findViewById(R.id.Permission);
        this.mPermissionView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                showSettingDialog();
            }
        });
        this.mAboutView = findViewById(R.id.settings_item_about);
        this.mAboutView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                MoreActivity.this.showDialog(DIALOG_ABOUT);
            }
        });
        this.mSavePath = findViewById(R.id.save_path);
        // Display only: shows where the editor saves files, the external storage root plus
        // "/RingtoneMaker/".
        this.mSavePath.setText(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + CommonDefine.SAVE_AS_DIR_NAME + "/");
    }




    /**
     * Shows the permission dialog. Any earlier instance is dismissed first, with errors such as an
     * already-gone window swallowed, so only one is tracked at a time.
     */
    private void showSettingDialog() {
        if (mSettingDialog != null) {
            try {
                mSettingDialog.dismiss();
            } catch (Exception e) {
            }
            mSettingDialog = null;
        }
        mSettingDialog = new AlertDialog.Builder(MoreActivity.this).create();
        mSettingDialog.setCanceledOnTouchOutside(true);
        // show() comes before the window setup because AlertDialog installs its own content when
        // first shown; setting the custom layout afterwards keeps it from being replaced, and the
        // transparent background lets the layout's own shape show.
        mSettingDialog.show();

        Window window = mSettingDialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // FLAG_DIM_BEHIND must be set for dimAmount to apply; 0.45 darkens what is behind on the 0
        // (none) to 1 (black) scale.
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.dimAmount = 0.45f;// 设置背景半透明
        window.setAttributes(layoutParams);
        window.setContentView(R.layout.permission_dialog);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Button btnOk = window.findViewById(R.id.permission_ok);
        btnOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // From API 23 on, writing system settings needs a separate user grant; if canWrite
                // reports it missing, the system's write-settings screen opens for this package
                // with request code 200. Otherwise the tap only closes the dialog.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.System.canWrite(getApplicationContext())) {
                        Intent i = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
                        startActivityForResult(i, 200);
                    }
                }

                mSettingDialog.dismiss();
            }
        });

        Button btnNoThanks = window.findViewById(R.id.permission_dialog_no_thanks);
        btnNoThanks.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    mSettingDialog.dismiss();
                } catch (Exception e) {
                }
                mSettingDialog = null;
            }
        });


    }

    /**
     * Built the same way as the permission dialog, with the rating layout. The star image and the
     * OK button both open this app's Play Store page and then turn the rate prompt off; the
     * no-thanks button only closes the dialog and leaves that flag unchanged.
     */
    private void showRateDialog() {
        if (mRateDialog != null) {
            try {
                mRateDialog.dismiss();
            } catch (Exception e) {
            }
            mRateDialog = null;
        }
        mRateDialog = new AlertDialog.Builder(MoreActivity.this).create();
        mRateDialog.setCanceledOnTouchOutside(true);
        mRateDialog.show();

        Window window = mRateDialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.dimAmount = 0.45f;// 设置背景半透明
        window.setAttributes(layoutParams);
        window.setContentView(R.layout.ratteing_dialog);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ImageView rate5StarImg = window.findViewById(R.id.rate_5star_img);
        rate5StarImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // With no app handling the market scheme, startActivity throws
                    // ActivityNotFoundException; it is swallowed so the dialog still closes and
                    // the prompt flag is still cleared.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (Exception e) {
                }
                try {
                    mRateDialog.dismiss();
                } catch (Exception e) {
                }
                mRateDialog = null;
                // Stored in com.torridex.ringtonemaker.audiorecorder.PreferenceUtil, not the
                // PreferenceUtil in this package, so the two flags are separate.
                com.torridex.ringtonemaker.audiorecorder.PreferenceUtil.setPromptRate(MoreActivity.this, false);
            }
        });

        Button rate5StarDialogOK = window.findViewById(R.id.rate_5star_dialog_ok_sure);
        rate5StarDialogOK.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (Exception e) {
                }
                try {
                    mRateDialog.dismiss();
                } catch (Exception e) {
                }
                mRateDialog = null;
                com.torridex.ringtonemaker.audiorecorder.PreferenceUtil.setPromptRate(MoreActivity.this, false);
            }
        });

        Button rate5StarDialogNoThanks = window.findViewById(R.id.rate_5star_dialog_no_thanks);
        rate5StarDialogNoThanks.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    mRateDialog.dismiss();
                } catch (Exception e) {
                }
                mRateDialog = null;
            }
        });


    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_ABOUT:
                return new MhmCustomDialog.Builder(this).setMessage(String.format(getString(R.string.common_lang_about_message), getString(R.string.app_detail), "1.0.2", "support@app.example")).setEmphasizeType(MhmCustomDialog.Builder.EMPHASIZE_POSITIVE).setPositiveButton(R.string.common_lang_ok, null).create();
            case DIALOG_RATE:
                return new MhmCustomDialog.Builder(this).setMessage(R.string.common_lang_rate_5_star_msg).setEmphasizeType(MhmCustomDialog.Builder.EMPHASIZE_NEGATIVE).setPositiveButton(R.string.common_lang_cancel, null).setNegativeButton(R.string.common_lang_rate, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            MoreActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                        } catch (Exception e) {
                        }
                    }
                }).create();
            default:
                return null;
        }
    }
}
