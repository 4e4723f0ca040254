/*
 * Builds a dialog listing up to three promoted apps and opens the store page of any entry the user
 * taps. Each entry comes from a package name and is skipped when the name is empty, unrecognised
 * or already installed. createAppWallDialog inflates the layout, starts loading an interstitial
 * ad, fills an AppWallDialogAdapter and wraps the view in a MhmCustomDialog, returning null when
 * no entry is left. The dialog's button shows the ad if it has loaded. Otherwise it tears down and
 * calls the listener, and dismissing the ad leads to the same teardown and call.
 */
package com.evnoto.audio.mp3.cutter.ringtone.maker.globlib.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.evnoto.audio.mp3.cutter.ringtone.maker.R;
import com.evnoto.audio.mp3.cutter.ringtone.maker.globlib.dialog.MhmCustomDialog;
import com.evnoto.audio.mp3.cutter.ringtone.maker.globlib.utils.MhmAppWall;

import java.util.ArrayList;
import java.util.List;

public class AppWallDialog implements AdapterView.OnItemClickListener, AppWallDialogAdapter.IAppWallDialogAdapterCallback {

	private Context mContext = null;
	private Dialog mDialog = null;
	private ListView mListView = null;
	private Button mButton;
	private AppWallDialogAdapter mAdapter = null;
	private List<AppWallItem> mAppWallList = null;
	private AppWallDialogButtonListener mButtonListener = null;
	private LinearLayout mDialogView = null;
	/**
	 * Replaced on each createAppWallDialog call; the button's click handler reads it, so it must
	 * be set before any click can arrive.
	 */
	private InterstitialAd interstitialAd;	
	
	/**
	 * The context is used for inflation, string lookups, the install check and starting the store
	 * activity; the listener is called when the button flow finishes.
	 */
	public AppWallDialog(Context context, AppWallDialogButtonListener buttonListener) {
		this.mContext = context;
		this.mButtonListener  = buttonListener;
	}

	public Dialog createAppWallDialog(String packageName1, String packageName2, String packageName3, String buttonText) {
		// A repeated call first dismisses the dialog still held, so the old one is not left on
		// screen behind the new one.
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		mDialogView = (LinearLayout)LayoutInflater.from(mContext).inflate(R.layout.glob_app_dialog_list, null);
		// The ad request starts before the entries are checked, so it is made even when this
		// method later returns null.
		facebookInterstitialAd();
		mListView = mDialogView.findViewById(R.id.app_wall_dialog_list_apps);
		mButton = mDialogView.findViewById(R.id.app_wall_dialog_button);
		mButton.setText(buttonText);
		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If the ad has not finished loading, the dialog closes and the listener runs at
				// once; otherwise the listener runs later, from onInterstitialDismissed.
				if(interstitialAd.isAdLoaded()){
					interstitialAd.show();
				}else{
					destroy();
					mButtonListener.onAppWallDialogButtonClicked();
				}
			}
		});

		// Entries keep the argument order: for example, (A, "", C) with C already installed yields
		// just [A].
		mAppWallList = new ArrayList<>();
		AppWallItem item1 = getItemByPackageName(packageName1);
		if (item1 != null) {
			mAppWallList.add(item1);
		}
		AppWallItem item2 = getItemByPackageName(packageName2);
		if (item2 != null) {
			mAppWallList.add(item2);
		}
		AppWallItem item3 = getItemByPackageName(packageName3);
		if (item3 != null) {
			mAppWallList.add(item3);
		}

		// With no entry there is nothing to show; destroy clears the fields and the caller
		// receives null instead of a dialog.
		if (mAppWallList.size() <= 0) {
			this.destroy();
			return null;
		}

		mAdapter = new AppWallDialogAdapter(this, mContext, mAppWallList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);

		mDialog = new MhmCustomDialog.Builder(mContext).setContentView(mDialogView).create();

		return mDialog;
	}

	private void facebookInterstitialAd() {
		interstitialAd =new InterstitialAd(mContext,mContext.getString(R.string.facebookInterstitial));
		interstitialAd.loadAd();

		// Only dismissal does anything: it performs the same teardown and listener call as the
		// button's no-ad branch, so the flow continues once the user closes the ad.
		interstitialAd.setAdListener(new InterstitialAdListener() {
			@Override
			public void onInterstitialDismissed(Ad ad) {
				destroy();
				mButtonListener.onAppWallDialogButtonClicked();
			}

			@Override
			public void onAdClicked(Ad ad) {

			}

			@Override
			public void onAdLoaded(Ad ad) {

			}

			@Override
			public void onError(Ad ad, AdError adError) {

			}

			@Override
			public void onInterstitialDisplayed(Ad ad) {

			}

			@Override
			public void onLoggingImpression(Ad ad) {

			}
		});
	}

	private AppWallItem getItemByPackageName(String packageName) {
		if (TextUtils.isEmpty(packageName))
			return null;

		if (packageName.equalsIgnoreCase("com.evnoto.motionpicture")) {
			if (MhmAppWall.isAppInstalled(mContext, packageName))
				return null;
			return new AppWallItem(R.drawable.logo_motionpicture,
					mContext.getString(R.string.common_appwall_motion), mContext.getString(R.string.common_appwall_motion_description),
					"market://details?id=" + "com.evnoto.motionpicture");
		} else if (packageName.equalsIgnoreCase("com.evnoto.photovideo")) {
			if (MhmAppWall.isAppInstalled(mContext, packageName))
				return null;
			return new AppWallItem(R.drawable.logo_photovideoslideshow,
					mContext.getString(R.string.common_appwall_slideshow), mContext.getString(R.string.common_appwall_slideshow_description),
					"market://details?id=" + "com.evnoto.photovideo");
		} else if (packageName.equalsIgnoreCase("com.evnoto.callscreen.color.dialer.callflash")) {
			if (MhmAppWall.isAppInstalled(mContext, packageName))
				return null;
			return new AppWallItem(R.drawable.logo_callscreenchanger,
					mContext.getString(R.string.common_appwall_call_screen), mContext.getString(R.string.common_appwall_call_screen_description),
					"market://details?id=" + "com.evnoto.callscreen.color.dialer.callflash");
		}

		return null;
	}

	/**
	 * Every step checks for null first, so a second call does nothing more; the adapter's own
	 * destroy drops its references before the list is cleared and released.
	 */
	public void destroy() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		if (mAdapter != null) {
			mAdapter.destroy();
			mAdapter = null;
		}
		if (mAppWallList != null) {
			mAppWallList.clear();
			mAppWallList = null;
		}
		mListView = null;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// After destroy the list is null, so a late tap does nothing; the position indexes the
		// same list the adapter shows, so row n opens item n's link.
		if (mAppWallList != null) {
			Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mAppWallList.get(position).getAppLinkInGooglePlay()));
			mContext.startActivity(marketIntent);
		}
	}

	@Override
	public void onItemCheckStateChanged() {

	}

	/**
	 * Implemented by the owner to continue once the dialog's button flow ends, either right after
	 * the click or after the interstitial is dismissed.
	 */
	public interface AppWallDialogButtonListener {
		public void onAppWallDialogButtonClicked();
	}
}
