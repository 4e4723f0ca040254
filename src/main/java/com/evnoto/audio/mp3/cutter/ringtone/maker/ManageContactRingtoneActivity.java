/*
 * Runs a contacts query and shows the rows through a cursor adapter; a binder turns each stored
 * ringtone URI into a readable title. A tap records the row position in mSelectIndex and then
 * either opens the ringtone picker or writes the URI passed in with the launching intent. When the
 * picker returns, that same position is used to find the contact to update. Typing in the search
 * field queries the contacts again and swaps the new cursor into the adapter.
 */
package com.evnoto.audio.mp3.cutter.ringtone.maker;

import android.app.ListActivity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.Contacts.People;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Lists contacts with their current ringtone. Tapping one opens the system ringtone picker, and
 * the picked ringtone is written to that contact.
 * Started with a ringtone URI as its data, a tap writes that ringtone to the contact instead and
 * closes the screen.
 */
public class ManageContactRingtoneActivity extends ListActivity implements TextWatcher, View.OnClickListener {
	private static final String UPDATE_CALLER_INFO_CACHE = "com.android.phone.UPDATE_CALLER_INFO_CACHE";
	private static final int REQUEST_CODE_PICK_RINGTONE = 1;
	
	
	private Context mContext = null;
	private TextView mFilter = null;
	private SimpleCursorAdapter mAdapter = null;
	/**
	 * Position of the last tapped row; assignRingtoneToContact reads it later, so it must be set
	 * before the picker opens or the write runs.
	 */
	private int mSelectIndex = 0;
	private EditText mEditText = null;
	private ImageView mSearchBtn = null;
	private ImageView mTitle = null;
	private AdView mAdmobView;
	private NativeAd mNativeAdMini = null;
    private LinearLayout mNativeAdMiniContainer; 
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		mContext = this;
		
		setTitle(R.string.choose_contact_title);
		
		setContentView(R.layout.contact_ringtone);
		// Ad loading comes right after setContentView because it looks up its view in that layout.
		loadAdmob();
		mSearchBtn = this.findViewById(R.id.search_btn);
		mSearchBtn.setOnClickListener(this);
		
		mEditText = this.findViewById(R.id.search_filter);
		mTitle = this.findViewById(R.id.contact_ringtone_title);
		try {
			
			mAdapter = new SimpleCursorAdapter(this, R.layout.contact_ringtone_row,
						createCursor(""),
						new String[] { BaseColumns._ID, People.DISPLAY_NAME, People.CUSTOM_RINGTONE },
						new int[] { R.id.list_index, R.id.row_display_name, R.id.text_ringtone});

			mAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
				public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
					// Returning true below means this binder filled the view itself, and false
					// lets the adapter put the raw column text into the view.
					String columnName = cursor.getColumnName(columnIndex);
					String value = cursor.getString(columnIndex);

					if (columnName.equals(People.CUSTOM_RINGTONE)) {
						Ringtone rt = null;
						// A contact with no stored ringtone URI is shown with the title of the
						// system default ringtone, because that is what will ring for that
						// contact.
						if (value != null && value.length() > 0) {
							view.setVisibility(View.VISIBLE);
							rt = RingtoneManager.getRingtone(mContext, Uri.parse(value));
							if (rt != null) {
								((TextView) view).setText(rt.getTitle(mContext));
							}
						} else {
							view.setVisibility(View.VISIBLE);
							rt =  RingtoneManager.getRingtone(mContext, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
							if (rt != null) {
								((TextView) view).setText(rt.getTitle(mContext));
							}
						}

						return true;
					} else if (columnName.equals(People.STARRED)) {
						if (value != null && value.equals("1")) {
							view.setVisibility(View.VISIBLE);
						} else {
							view.setVisibility(View.INVISIBLE);
						}
						return true;
					} 
					
					return false;
				}
			});

			setListAdapter(mAdapter);

			getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
				 public void onItemClick(AdapterView parent, View v, int position, long id) {
					
					try {
						Cursor c = mAdapter.getCursor();
						
						c.moveToPosition(position);
						// Stored before either branch runs, because both lead to
						// assignRingtoneToContact, which reads this position.
						mSelectIndex = position;
						if (getIntent().getData() != null) {
							assignRingtoneToContact(getIntent().getData());
							finish();
							return;
						}
						String contactId = c.getString(c.getColumnIndexOrThrow(People._ID));
						String value = c.getString(c.getColumnIndexOrThrow(People.CUSTOM_RINGTONE));
						MLog.d("select value =" + value + " -- contactId=" + contactId);
						Uri systemDefaultRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
						// With no custom ringtone stored, the picker puts its checkmark on the
						// system default.
						Uri existingUri = value != null ? Uri.parse(value) : systemDefaultRingtoneUri;
						doPickRingtone(existingUri);
					} catch (Throwable t) {

					}
		        }
			});
		} catch (Throwable t) {
			MLog.e("RingtoneMaker", t.toString());
		}

		// This is the same view as mEditText; the listener is attached only when the layout
		// contains it.
		mFilter = this.findViewById(R.id.search_filter);
		if (null != mFilter) {
			mFilter.addTextChangedListener(this);
		}
	}
	
	private void loadAdmob() {
		// Failures are swallowed so that a missing or failing ad view cannot stop the contact list
		// from opening.
		try{
			mAdmobView = this.findViewById(R.id.selectc_admob_adView);
			AdRequest adRequest = new AdRequest.Builder().build();
            mAdmobView.loadAd(adRequest);
	    } catch (Exception e) {}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
        // Rebinds the visible rows through the view binder, so the ringtone titles are drawn again
        // when the screen comes back, for example after the picker closes.
        getListView().invalidateViews();
    }

	private boolean isEclairOrLater() {
		// ECLAIR is API level 5; devices at that level or later use the newer contacts provider.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR;
	}

	private Uri getContactContentUri() {
		return isEclairOrLater() ? Uri.parse("content://com.android.contacts/contacts") : People.CONTENT_URI;
	}

	private void assignRingtoneToContact(Uri newRingtoneUri) {
		try {
			Cursor c = mAdapter.getCursor();
			// Moves the adapter's current cursor to the remembered row, so the target is whatever
			// row sits at that position in the cursor now showing.
			c.moveToPosition(mSelectIndex);
			int columnIndex = c.getColumnIndexOrThrow(People._ID);
			String id = c.getString(columnIndex);
			Uri contactUri = Uri.withAppendedPath(getContactContentUri(), id);
			
			ContentValues cv = new ContentValues();
			cv.put(People.CUSTOM_RINGTONE, newRingtoneUri.toString());
			ContentResolver cr = getContentResolver();
			cr.update(contactUri, cv, null, null);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		
	}

	private Cursor createCursor(String filterText) {
		String[] selectionArgs = null;
		// A null or empty filter leaves the selection null, which returns every contact. Text such
		// as "ann" becomes the argument "%ann%", which matches any display name that contains it.
		if (null != filterText && filterText.length() > 0) {
			// Pass the filter as an argument so it is not parsed as SQL
			selectionArgs = new String[] { "%" + filterText + "%" };
			filterText = "(DISPLAY_NAME LIKE ?)";
		} else {
			filterText = null;
		}

		return getContentResolver().query(
				getContactContentUri(),
				new String[] {
					People._ID,
					People.CUSTOM_RINGTONE,
					People.DISPLAY_NAME,
					People.LAST_TIME_CONTACTED,
					People.STARRED,
					People.TIMES_CONTACTED
				},
				filterText,
				selectionArgs,
                //Complicated sorting (favourite on top, most contacted, last contacted, alpha by name)
				// Starred documented to be 0 or 1.
				"STARRED DESC, TIMES_CONTACTED DESC, LAST_TIME_CONTACTED DESC, DISPLAY_NAME ASC"
			);
	}

    public void afterTextChanged(Editable s) {
        // No adapter when the first query failed; the filter then has no list to narrow.
        if (mAdapter == null) {
            return;
        }
        // Each edit runs a new query; changeCursor closes the old cursor as it swaps in the new
        // one.
        mAdapter.changeCursor(createCursor(mFilter.getText().toString()));
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    public void onTextChanged(CharSequence s, int start, int before, int count) { }
    
    @Override  
    protected void onDestroy() {  
        super.onDestroy();  
        // changeCursor closes the adapter's cursor, which no activity manages.
        if (mAdapter != null) {
            mAdapter.changeCursor(null);
        }
        if(null!=mNativeAdMini){
            mNativeAdMini.destroy();
            mNativeAdMini = null;
          }
          mNativeAdMiniContainer = null;
    }

	private void doPickRingtone(Uri existingUri) {
		final Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
	    // Allow user to pick 'Default'
	    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
	    // Show only ringtones
	    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
	    // Don't show 'Silent'
	    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
	    // Put checkmark next to this ringtone for the contact
	    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,  existingUri);

	    startActivityForResult(intent, REQUEST_CODE_PICK_RINGTONE);
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// A cancelled picker returns a non-OK result, so the contact keeps its current ringtone.
		if (RESULT_OK != resultCode) {
			return;
		}

		switch (requestCode) {
		case REQUEST_CODE_PICK_RINGTONE:
			final Uri ringtoneUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
	
			assignRingtoneToContact(ringtoneUri);
			
			// Sends the phone app's caller-info cache update action after the write, so the new
			// ringtone is picked up.
			sendBroadcast(new Intent(UPDATE_CALLER_INFO_CACHE));

			return;
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_btn:
			// Hiding the field does not clear its text, so the list stays filtered. Showing it
			// puts focus on the field and toggles the soft keyboard.
			if (mEditText.isShown()) {
				mEditText.setVisibility(View.GONE);
			} else {
				mEditText.setVisibility(View.VISIBLE);
				mEditText.requestFocus();
				InputMethodManager mgr = (InputMethodManager) mEditText.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				mgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
			
			break;
		}
	}
}
