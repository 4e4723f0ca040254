/*
 * Lists audio files from external storage that have a supported extension and lets the user filter
 * them by title, artist or album. A tap plays a row, and a context menu offers edit, share,
 * delete, set as default, change kind and details. One SimpleCursorAdapter over a content-resolver
 * cursor holds the rows. Every menu command first moves that shared cursor to the chosen row and
 * reads its columns there, and dialog buttons move it back through mMenuPosition. A single
 * MediaPlayer plays rows, and mPlayingItemIndex tells the row binder which row shows the playing
 * icon. Returning from the editor may show a rate prompt, and mRateDialog tracks whichever custom
 * prompt is open.
 */
package com.evnoto.audio.mp3.cutter.ringtone.maker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.torridex.ringtonemaker.audiorecorder.MainActivity;
import com.torridex.ringtonemaker.audiorecorder.PreferenceUtil;
import com.evnoto.audio.mp3.cutter.ringtone.maker.globlib.dialog.MhmCustomDialog;
import com.evnoto.audio.mp3.cutter.ringtone.maker.globlib.ui.AppWallDialog;
import com.evnoto.audio.mp3.cutter.ringtone.maker.mp3permission.Permission_Utility;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements TextWatcher for the search box, OnClickListener for the record and search buttons,
 * and OnCompletionListener so the playing marker clears when a track ends.
 */
public class RingtoneSelectActivity extends ListActivity implements
        TextWatcher,
        View.OnClickListener,
        MediaPlayer.OnCompletionListener
{

    /**
     * Request code for the editor; onActivityResult only logs what comes back, so nothing on
     * return depends on it.
     */
    public static final int REQUEST_CODE_EDIT = 1;
    /**
     * Message code checked by mHandler; any other message reaching the handler goes only to the
     * base class.
     */
    private final int MSG_CHECK_LISTVIEW_ENABLE = 100;
    /**
     * Menu item ids for the row context menu; onContextItemSelected switches on them and passes
     * any other id to the base class.
     */
    private static final int CMD_EDIT = 4;
    private static final int CMD_SHARE = 5;
    private static final int CMD_DELETE = 6;
    private static final int CMD_SET_AS_DEFAULT = 7;
    private static final int CMD_SET_AS_CONTACT = 8;
    private static final int CMD_ADVANCED = 9;
    private static final int CMD_MUSIC_INFO = 10;
    /**
     * Request codes for launched activities; results for all of them are only logged in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_CHOOSE_CONTACT = 2;
    public static final int REQUEST_CODE_SCAN = 3;
    /**
     * Ids passed to createDialog, which builds and shows these two itself; only DIALOG_PROMPT_RATE
     * goes through onCreateDialog.
     */
    private static final int DIALOG_ADVANCED = 21;
    private static final int DIALOG_MUSIC_INFO = 22;
    private static final int DIALOG_PROMPT_RATE = 20;
    /**
     * Projection for the internal media table. The last entry is a quoted string literal holding
     * the table's content URI, so SQLite returns that text as a constant column on every row.
     * getUriIndex finds that column, and getUri and onDelete join its value with _ID to address a
     * row.
     */
    public static final String[] INTERNAL_COLUMNS = new String[]{
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.IS_RINGTONE,
            MediaStore.Audio.Media.IS_ALARM,
            MediaStore.Audio.Media.IS_NOTIFICATION,
            MediaStore.Audio.Media.IS_MUSIC, "\""
            + MediaStore.Audio.Media.INTERNAL_CONTENT_URI + "\""
    };
    /**
     * Same projection for the external table, which createCursor uses through
     * getExternalAudioCursor; its constant column carries the external content URI.
     */
    public static final String[] EXTERNAL_COLUMNS = new String[]{
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.IS_RINGTONE,
            MediaStore.Audio.Media.IS_ALARM,
            MediaStore.Audio.Media.IS_NOTIFICATION,
            MediaStore.Audio.Media.IS_MUSIC, "\""
            + MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "\""
    };
    /**
     * Shown when the list is empty; the delayed check shows or hides it, and binding any row hides
     * it.
     */
    private TextView mNoAudioText;
    private AdView mAdmobView;
    private LinearLayout mAdViewMini;
    /**
     * Once built, its cursor is the one every row command and dialog reads, and refreshListView
     * swaps that cursor on each filter change.
     */
    private SimpleCursorAdapter mAdapter = null;
    /**
     * Kept so createDialog can dismiss an older copy before showing a new one, and onDestroy can
     * dismiss it.
     */
    private Dialog mAdvancedDialog = null;
    /**
     * Same view as mEditText; text changes here requery the list through afterTextChanged.
     */
    private TextView mFilter;
    /**
     * Decides whether to show the no-audio text once the adapter has had time to load. It runs
     * only when MSG_CHECK_LISTVIEW_ENABLE is posted, which onCreate and onResume do with a 500 ms
     * delay. mAdapter stays null unless storage was mounted and the query succeeded, hence the
     * null checks.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == MSG_CHECK_LISTVIEW_ENABLE) {
                if(null != mAdapter && null != mNoAudioText) {
                    if(mAdapter.getCount() <= 0) {
                        mNoAudioText.setVisibility(View.VISIBLE);
                    } else {
                        mNoAudioText.setVisibility(View.GONE);
                    }
                }
            }

            // Reached for every message, after the empty-list check when the code matches.
            super.handleMessage(msg);
        }
    };
    /**
     * Set when the editor is launched; showPromptIfNeed reads it on the next resume and clears it,
     * so each return from the editor counts once.
     */
    private boolean mLaunchedEditActivity = false;
    private Dialog mMusicInfoDialog = null;
    /**
     * Kind picked in the advanced dialog: 0 music, 1 alarm, 2 notification, 3 ringtone, the same
     * numbering setAudioType switches on.
     */
    private int mNewFileKind = 0;
    /**
     * Created lazily by initMediaPlayer and released in onPause, so code that uses it calls
     * initMediaPlayer first or checks for null.
     */
    private MediaPlayer mPlayer = null;
    /**
     * Cursor position of the row now playing, or -1 for none; the row binder compares it with each
     * row's position to show the playing icon.
     */
    private int mPlayingItemIndex = -1;
    // The row whose context menu was used; a redraw moves the shared cursor, so it is moved back.
    private int mMenuPosition;
    /**
     * Rebuilt on every tap of the main menu button.
     */
    private PopupMenu mPopupMenu;
    private ImageView more;
    /**
     * Holds whichever custom prompt is open, the rate dialog or the write-settings dialog; each
     * dismisses the previous one before taking the field, so only one is tracked.
     */
    private AlertDialog mRateDialog = null;


    /**
     * Search box; the search button toggles its visibility and raises the keyboard.
     */
    private EditText mEditText;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.media_select);
        Permission_Utility.checkPermission(this, this, false);


        // Both buttons send taps to onClick, which switches on the view id.
        mRecordBtn = findViewById(R.id.record);
        mRecordBtn.setOnClickListener(this);

        mSearchBtn = findViewById(R.id.search_btn);
        mSearchBtn.setOnClickListener(this);

        more = findViewById(R.id.more);
        mEditText = findViewById(R.id.search_filter_main_ui);


        // Builds the adapter and list listeners; it must run before the delayed empty check needs
        // mAdapter.
        initialMe();

        // Long-pressing a row, or tapping a row's options button, opens the menu built in
        // onCreateContextMenu.
        registerForContextMenu(getListView());

        // The listener makes every edit to the search text requery the list.
        mFilter = findViewById(R.id.search_filter_main_ui);
        if (mFilter != null) {
            mFilter.addTextChangedListener(this);
        }

        mNoAudioText = findViewById(R.id.text_no_audio);
        // Delayed so the adapter has bound its rows before the empty check reads its count.
        mHandler.sendEmptyMessageDelayed(MSG_CHECK_LISTVIEW_ENABLE, 500);

        loadAdmob();


        touchAnimation(mRecordBtn);
        touchAnimation(mSearchBtn);
        touchAnimation(more);

    }

    /**
     * Starts a bounce on every touch event, down, move and up alike. Returning false leaves the
     * event unconsumed, so the view's click listener still fires.
     */
    public void touchAnimation(View view)
    {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // Loaded afresh on each event, so a new animation replaces the one running.
                final Animation animation = AnimationUtils.loadAnimation(RingtoneSelectActivity.this, R.anim.bounce);

                view.startAnimation(animation);
                return false;

            }
        });
    }

    private ImageView mRecordBtn;
    private ImageView mSearchBtn;

//----------------------------------------  admob ---------------------------------------------


    private void loadAdmob() {
        try {
            // Look up the AdView as a resource and load a request.
            mAdmobView = this.findViewById(R.id.select_admob_adView);
            // A default request with no extra targeting.
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdmobView.loadAd(adRequest);
        } catch (Exception e) {
            //failed to show ad
        }
    }

    public void onClickAppWallIcon(View v) {
        // The dialog's button dismisses it, so the listener has nothing left to do.
        Dialog dialog = new AppWallDialog(this, new AppWallDialog.AppWallDialogButtonListener() {
            public void onAppWallDialogButtonClicked() {
            }
        }).createAppWallDialog("com.evnoto.motionpicture", "com.evnoto.photovideo",
                "com.evnoto.callscreen.color.dialer.callflash", getString(R.string.text_close));
        // The dialog builder may return null, in which case nothing is shown.
        if (dialog != null) {
            dialog.show();
        }
    }



    //------------------------------------- end admob  --------------------------------------------
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // changeCursor closes the adapter's cursor, which no activity manages.
        if (mAdapter != null) {
            mAdapter.changeCursor(null);
        }
        // The ad view is destroyed to free its resources, and the field is cleared so nothing uses
        // it afterwards.
        if (mAdmobView != null) {
            mAdmobView.destroy();
            mAdmobView = null;
        }

        // Dialogs still open when the activity ends are dismissed here, and any failure to dismiss
        // is ignored.
        if (mAdvancedDialog != null) {
            try {
                mAdvancedDialog.dismiss();
            } catch (Exception e) {

            }
            mAdvancedDialog = null;
        }

        if (mMusicInfoDialog != null) {
            try {
                mMusicInfoDialog.dismiss();
            } catch (Exception e) {

            }
            mMusicInfoDialog = null;
        }
        if (mRateDialog != null) {
            try {
                mRateDialog.dismiss();
            } catch (Exception e) {

            }
            mRateDialog = null;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ads pause with the activity and resume in onResume.
        if (mAdmobView != null) {
            mAdmobView.pause();
        }

        // Stops and frees the player so playback never continues behind another screen, and clears
        // the playing marker with it.
        releaseMediaPlayer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mAdmobView != null) {
            mAdmobView.resume();
        }
        // Runs first, so a return from the editor counts toward the rate prompt before anything
        // else.
        showPromptIfNeed();
        mHandler.sendEmptyMessageDelayed(MSG_CHECK_LISTVIEW_ENABLE, 500);
        // Redraws the rows so the playing icon reflects the released player.
        getListView().invalidateViews();
    }

    /**
     * Does nothing while a player exists; the completion listener is set once, at creation.
     */
    private void initMediaPlayer() {
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
            mPlayer.setOnCompletionListener(this);
        }
    }

    /**
     * Playback is stopped before release, and the index is reset so no row shows a playing icon
     * for a player that is gone.
     */
    private void releaseMediaPlayer() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
            mPlayingItemIndex = -1;
        }
    }

    /**
     * Only a mounted storage state builds the adapter. A read-only or shared card shows an alert
     * that closes the activity, and any other state shows the no-card alert. In all of these cases
     * mAdapter stays null, as it does when the media query fails.
     */
    private void initialMe() {
        initMediaPlayer();


        // The storage state decides whether the external media table can be listed.
        String status = Environment.getExternalStorageState();
        // Read-only storage returns at once; the shared case falls out of the if chain, so both
        // end with no adapter.
        if (status.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            showFinalAlert(getResources().getText(R.string.sdcard_readonly));
            return;
        } else if (status.equals(Environment.MEDIA_SHARED)) {
            // Shared storage also ends in the final alert, because the else-if chain skips the
            // mounted branch.
            showFinalAlert(getResources().getText(R.string.sdcard_shared));
        } else if (status.equals(Environment.MEDIA_MOUNTED)) {

            try {
                // Artist, album and title fill the row text views. _ID is listed three times only
                // to give the three image views a column, and the view binder below fills those
                // itself. The first cursor has an empty filter, so it holds every supported file.
                mAdapter = new SimpleCursorAdapter(this,
                        R.layout.media_select_row,
                        createCursor(""),
                        new String[]{
                                MediaStore.Audio.Media.ARTIST,
                                MediaStore.Audio.Media.ALBUM,
                                MediaStore.Audio.Media.TITLE,
                                MediaStore.Audio.Media._ID,
                                MediaStore.Audio.Media._ID,
                                MediaStore.Audio.Media._ID
                        },
                        new int[]{
                                R.id.row_artist,
                                R.id.row_album,
                                R.id.row_title,
                                R.id.row_icon,
                                R.id.row_play_on,
                                R.id.row_options_button
                        });


                setListAdapter(mAdapter);
                // Lets the options button inside each row take focus and clicks while the row
                // itself stays clickable.
                getListView().setItemsCanFocus(true);

                getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView parent, View view, int position, long id) {
                        // The player may have been released by onPause, so it is recreated before
                        // use.
                        initMediaPlayer();
                        // Tapping the row already playing stops it and keeps the player for the
                        // next tap.
                        if (position == mPlayingItemIndex) {
                            if (mPlayer.isPlaying()) {
                                mPlayer.stop();
                            }
                            mPlayingItemIndex = -1;
                        } else {
                            try {
                                // Moves the shared cursor to the tapped row before reading its
                                // path.
                                Cursor c = mAdapter.getCursor();
                                c.moveToPosition(position);
                                String name = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                                // reset returns the player to idle so a new source can be set even
                                // while another track plays; prepare runs synchronously, so start
                                // can follow at once.
                                mPlayer.reset();
                                mPlayer.setDataSource(name);
                                mPlayer.prepare();
                                mPlayer.start();
                                mPlayingItemIndex = position;
                            } catch (Exception e) {
                                e.printStackTrace();
                                // The player was reset, so no row plays any more.
                                mPlayingItemIndex = -1;
                            }
                        }
                        // Rebinding all rows moves the playing icon to the new row or hides it.
                        getListView().invalidateViews();
                    }

                });

            } catch (SecurityException ex) {
                MLog.e(ex.toString());
                return;
            } catch (IllegalArgumentException ex) {
                MLog.e(ex.toString());
                return;
            }

            // Handles the three image views and returns false for text views, so
            // SimpleCursorAdapter sets their text itself.
            mAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
                public boolean setViewValue(View view, final Cursor cursor, int columnIndex) {
                    // Any row binding means the list is not empty, so the no-audio text is hidden
                    // without waiting for the delayed check.
                    if (mNoAudioText.isShown()) {
                        mNoAudioText.setVisibility(View.GONE);
                    }
                    int id = view.getId();

                    if (id == R.id.row_options_button) {
                        ImageView optionsButton = (ImageView) view;
                        // The listener does not depend on the row. Opening the context menu from
                        // the button hands the request up to the ListView, which fills in the
                        // row's position for onContextItemSelected.
                        optionsButton.setOnClickListener(new View.OnClickListener() {

                            public void onClick(View v) {
                                openContextMenu(v);
                            }
                        });

                        return true;
                    } else if (id == R.id.row_icon) {
                        ImageView iconView = (ImageView) view;
                        setSoundIconFromCursor(iconView, cursor);
                        return true;
                    } else if (id == R.id.row_play_on) {
                        ImageView playingIcon = (ImageView) view;
                        // Rows at other positions hide the icon, so a reused row view never keeps
                        // it.
                        if (mPlayingItemIndex == cursor.getPosition()) {
                            playingIcon.setVisibility(View.VISIBLE);
                        } else {
                            playingIcon.setVisibility(View.GONE);
                        }
                        return true;
                    }
                    return false;
                }
            });
        } else {
            showFinalAlert(getResources().getText(R.string.no_sdcard));
        }


    }

    /**
     * Counts returns from the editor while the prompt preference is on. The count is read before
     * it is raised, so the dialog shows when the stored count was 0, 3 or 6. On the eighth return
     * the count read is 7, above 6, and the preference is turned off, so there are at most three
     * prompts. Example: the first return reads 0, stores 1 and shows the dialog; the next two read
     * 1 and 2 and show nothing.
     */
    private void showPromptIfNeed() {
        if (mLaunchedEditActivity) {
            if (PreferenceUtil.getPromptRate(this)) {
                int chanceCount = PreferenceUtil.getPromptRateChanceCount(this);
                PreferenceUtil.setPromptRateChanceCount(this, chanceCount + 1);
                if (chanceCount > 6) {
                    PreferenceUtil.setPromptRate(this, false);
                } else if (chanceCount % 3 == 0) {
                    showRateDialog();
                }
            }
        }
        // Cleared on every resume, so an ordinary resume never counts.
        mLaunchedEditActivity = false;
    }

    /**
     * Both dialogs read the shared cursor at its current row, which onContextItemSelected has just
     * moved to mMenuPosition; an older copy of the same dialog is dismissed first and its field
     * replaced.
     */
    private void createDialog(int id) {
        Cursor c = null;
        switch (id) {
            case DIALOG_ADVANCED:
                if (mAdvancedDialog != null) {
                    try {
                        mAdvancedDialog.dismiss();
                    } catch (Exception e) {

                    }
                    MLog.d("dismiss mAdvancedDialog");
                }
                c = mAdapter.getCursor();
                String title =
                        c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                int radio = 0;
                // The preselected kind follows the priority ringtone, alarm, notification, music.
                // A row flagged both ringtone and alarm preselects 3, and a row with no flag set
                // keeps 0.
                int isRing = c.getInt(c.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_RINGTONE));

                if (isRing != 0) {
                    radio = 3;
                } else if (0 != c.getInt(c.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_ALARM))) {
                    radio = 1;
                } else if (0 != c.getInt(c.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_NOTIFICATION))) {
                    radio = 2;
                } else if (0 != c.getInt(c.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_MUSIC))) {
                    radio = 0;
                }
                MLog.d("advance init radio=" + radio);
                // OK without a tap keeps the preselected kind.
                mNewFileKind = radio;
                mAdvancedDialog = new AlertDialog.Builder(this)
                        .setTitle(title)
                        .setSingleChoiceItems(R.array.ringtone_advance_array, radio, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Holds the index tapped last (the preselected one until a tap);
                                // the OK handler passes it to setAudioType.
                                mNewFileKind = whichButton;
                            }
                        })
                        .setPositiveButton(R.string.alert_ok_button, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Rows may have been redrawn while the dialog was open, so the
                                // cursor goes back to the menu row before its path is read.
                                mAdapter.getCursor().moveToPosition(mMenuPosition);
                                String path = mAdapter.getCursor().getString(mAdapter.getCursor().getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                                // setAudioType rewrites the flags and, for alarm, notification or
                                // ringtone, also sets the matching system default.
                                setAudioType(path, mNewFileKind);
                            }
                        })
                        .setNegativeButton(R.string.delete_cancel_button, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        })
                        .create();
                mAdvancedDialog.show();
                break;
            case DIALOG_MUSIC_INFO:
                if (mMusicInfoDialog != null) {
                    try {
                        mMusicInfoDialog.dismiss();
                    } catch (Exception e) {

                    }
                    MLog.d("dismiss mMusicInfoDialog");
                }
                c = mAdapter.getCursor();
                // Title and path come from the menu row. The type is the text after the last dot,
                // so a path with no dot yields the whole path.
                String name = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                String path = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                String type = path.substring(path.lastIndexOf(".") + 1, path.length());
                File f = new File(path);
                // This text is shown when the file is gone. Otherwise the size is bytes over
                // 1,048,576 with two decimals: 3,670,016 bytes gives 3.50 M.
                String size = "0.00MB";
                if (f.exists()) {
                    size = String.format("%.2f M", (double) f.length() / (1024 * 1024));
                }
                mMusicInfoDialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.context_menu_music_info)
                        .setMessage(String.format(getString(R.string.music_info_detail),
                                name, type, size, path))
                        .setNeutralButton(R.string.text_close, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        })
                        .create();
                mMusicInfoDialog.show();
                break;

        }
    }

    /**
     * Legacy dialog hook: only DIALOG_PROMPT_RATE has a builder, and any other id returns null.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_PROMPT_RATE:
                dialog = createPromptRateDialog();
                break;
        }
        return dialog;
    }

    /**
     * Later has no listener, so it only closes the dialog. Never turns the prompt preference off.
     * Rate opens this package's store page but leaves the preference on, and a failed launch is
     * ignored.
     */
    private Dialog createPromptRateDialog() {
        Dialog dialog = new MhmCustomDialog.Builder(this)
                .setMessage(R.string.common_lang_rate_5_star_msg)
                .setEmphasizeType(MhmCustomDialog.Builder.EMPHASIZE_NEUTRAL)
                .setPositiveButton(R.string.common_lang_later, null)
                .setNegativeButton(R.string.common_lang_never, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PreferenceUtil.setPromptRate(RingtoneSelectActivity.this, false);
                    }
                })
                .setNeutralButton(R.string.common_lang_rate, new DialogInterface.OnClickListener() {
                    @Override

                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                            startActivity(intent);
                        } catch (Exception e) {
                        }
                    }
                })
                .create();

        return dialog;

    }

    /**
     * Picks the icon by the same flag priority used elsewhere: ringtone, then alarm, notification
     * and music.
     */
    private void setSoundIconFromCursor(ImageView view, Cursor c) {
        if (c.getInt(c.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_RINGTONE)) != 0) {
            view.setImageResource(R.drawable.type_ringtone);
        } else if (c.getInt(c.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_ALARM)) != 0) {
            view.setImageResource(R.drawable.type_alarm);
        } else if (c.getInt(c.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_NOTIFICATION)) != 0) {
            view.setImageResource(R.drawable.type_notification);
        } else if (c.getInt(c.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_MUSIC)) != 0) {
            view.setImageResource(R.drawable.type_music);
        } else {
            // A recycled row view may still show another row's icon.
            view.setImageDrawable(null);
        }
        // A row whose file name CheapSoundFile does not support gets the unsupported background on
        // the icon's parent, the row view.
        String filename = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
        if (!CheapSoundFile.isFilenameSupported(filename)) {
            ((View) view.getParent()).setBackgroundColor(
                    getResources().getColor(R.color.type_bkgnd_unsupported));
        }
    }

    /**
     * Results from the editor, the scanner, the contact chooser and the settings screen are only
     * logged; the list is not requeried here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        MLog.d("onActivityResult req code:" + requestCode + "-result code:" + resultCode);
    }

    /**
     * Entries depend on the row's flags. A ringtone gets set-as-default and set-for-contact, a
     * notification gets only set-as-default, and alarms and music get neither. The header and
     * flags are read from the shared cursor at its current position.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        Cursor c = mAdapter.getCursor();

        menu.setHeaderTitle(
                c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)));
        menu.add(0, CMD_EDIT, 0, R.string.context_menu_edit);
        menu.add(0, CMD_SHARE, 0, R.string.context_menu_share);
        menu.add(0, CMD_DELETE, 0, R.string.context_menu_delete);
        if (c.getInt(c.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_RINGTONE)) != 0) {
            menu.add(0, CMD_SET_AS_DEFAULT, 0, R.string.context_menu_default_ringtone);
            menu.add(0, CMD_SET_AS_CONTACT, 0, R.string.context_menu_contact);
        } else if (c.getInt(c.getColumnIndexOrThrow(
                android.provider.MediaStore.Audio.Media.IS_NOTIFICATION)) != 0) {
            menu.add(0, CMD_SET_AS_DEFAULT, 0, R.string.context_menu_default_notification);
        }
        menu.add(0, CMD_ADVANCED, 0, R.string.context_menu_advanced);
        menu.add(0, CMD_MUSIC_INFO, 0, R.string.context_menu_music_info);

    }

    /**
     * The menu position is stored and the cursor moved to it before any command runs, since every
     * command reads the cursor's current row.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info =
                (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        mMenuPosition = info.position;
        mAdapter.getCursor().moveToPosition(mMenuPosition);

        switch (item.getItemId()) {
            case CMD_EDIT:
                startRingtoneMakerEditor();
                return true;

            case CMD_DELETE:
                confirmDelete();
                return true;

            case CMD_SHARE:
                Cursor c = mAdapter.getCursor();
                String fileName = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                File sharefile = new File(fileName);
                // Sends a file URI for the row's path with an MPEG audio type.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(sharefile));
                shareIntent.setType("audio/x-mpeg");
                startActivity(shareIntent);
                return true;

            case CMD_SET_AS_CONTACT:
                return chooseContactForRingtone(item);

            case CMD_SET_AS_DEFAULT:
                setAsDefaultRingtoneOrNotification();
                return true;

            case CMD_ADVANCED:
                createDialog(DIALOG_ADVANCED);
                return true;

            case CMD_MUSIC_INFO:
                createDialog(DIALOG_MUSIC_INFO);
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * The default type follows the row's ringtone flag, and anything else is treated as a
     * notification; the menu offers this item only for ringtone and notification rows. Any
     * exception, such as lacking permission to change system settings, shows the settings dialog
     * instead of a toast.
     */
    private void setAsDefaultRingtoneOrNotification() {
        try {
            Cursor c = mAdapter.getCursor();

            if (c.getInt(c.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_RINGTONE)) != 0) {
                RingtoneManager.setActualDefaultRingtoneUri(
                        this, RingtoneManager.TYPE_RINGTONE, getUri());
                Toast.makeText(
                        this, R.string.default_ringtone_success_message, Toast.LENGTH_SHORT)
                        .show();
            } else {
                RingtoneManager.setActualDefaultRingtoneUri(
                        this, RingtoneManager.TYPE_NOTIFICATION, getUri());
                Toast.makeText(
                        this, R.string.default_notification_success_message, Toast.LENGTH_SHORT)
                        .show();
            }
        } catch (Exception e) {
            showSettingDialog();
        }
    }

    /**
     * Reuses mRateDialog, so it replaces any open rate prompt. show() runs before the window is
     * styled and given content, because AlertDialog installs its own layout when first shown and
     * would replace content set earlier.
     */
    private void showSettingDialog() {
        if (mRateDialog != null) {
            try {
                mRateDialog.dismiss();
            } catch (Exception e) {

            }
            mRateDialog = null;
        }

        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        mRateDialog = dialog;
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Dims the screen behind by 45 percent and centres the custom layout on a transparent
        // background.
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        params.gravity = Gravity.CENTER;
        params.dimAmount = 0.45f;
        window.setAttributes(params);
        window.setContentView(R.layout.permission_dialog);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button btnOk = window.findViewById(R.id.permission_ok);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From API 23, if the app cannot write system settings, the settings screen for
                // this package opens; its result, under code 200, is only logged. On older
                // versions the button only closes the dialog.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.System.canWrite(getApplicationContext())) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                                Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intent, 200);
                    }
                }

                mRateDialog.dismiss();

            }
        });
        Button btnCancel = window.findViewById(R.id.permission_dialog_no_thanks);
        btnCancel.setOnClickListener(new View.OnClickListener() {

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

    /**
     * Hands the row's content URI to ManageContactRingtoneActivity. Always returns true, so the menu
     * counts as handled even when the launch failed.
     */
    private boolean chooseContactForRingtone(MenuItem item) {

        // The intent carries the row's content URI from getUri and targets
        // ManageContactRingtoneActivity by class name.
        try {
            Intent intent = new Intent(Intent.ACTION_EDIT, getUri());
            intent.setClassName(getPackageName(),
                    ManageContactRingtoneActivity.class.getName());
            startActivityForResult(intent, REQUEST_CODE_CHOOSE_CONTACT);
        } catch (Exception e) {
            MLog.e("Couldn't open Choose Contact window");
        }
        return true;
    }

    /**
     * Builds the confirmation from the menu row. The message depends on whether the artist equals
     * the app's own artist-name text, and the title follows the same flag priority as the icon.
     * Nothing is deleted until the user confirms.
     */
    private void confirmDelete() {
        Cursor c = mAdapter.getCursor();
        String artist = c.getString(c.getColumnIndexOrThrow(
                MediaStore.Audio.Media.ARTIST));
        CharSequence artistName = getResources().getText(R.string.artist_name);

        int message;
        if (artist != null && artist.equals(artistName)) {
            message = R.string.confirm_delete_ringtonemaker;
        } else {
            message = R.string.confirm_delete_non_ringtonemaker;
        }

        CharSequence title;
        if (c.getInt(c.getColumnIndexOrThrow(
                MediaStore.Audio.Media.IS_RINGTONE)) != 0) {
            title = getResources().getText(R.string.delete_ringtone);
        } else if (c.getInt(c.getColumnIndexOrThrow(
                android.provider.MediaStore.Audio.Media.IS_ALARM)) != 0) {
            title = getResources().getText(R.string.delete_alarm);
        } else if (c.getInt(c.getColumnIndexOrThrow(
                android.provider.MediaStore.Audio.Media.IS_NOTIFICATION)) != 0) {
            title = getResources().getText(R.string.delete_notification);
        } else if (c.getInt(c.getColumnIndexOrThrow(
                android.provider.MediaStore.Audio.Media.IS_MUSIC)) != 0) {
            title = getResources().getText(R.string.delete_music);
        } else {
            title = getResources().getText(R.string.delete_audio);
        }

        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.delete_ok_button, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The cursor is moved back to the menu row, because onDelete reads
                        // whatever row the cursor is on.
                        mAdapter.getCursor().moveToPosition(mMenuPosition);
                        onDelete();
                    }
                })
                .setNegativeButton(R.string.delete_cancel_button, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .setCancelable(true)
                .show();
    }

    private void showFinalAlert(CharSequence message) {
        showFinalAlert(this, message);
    }

    /**
     * Not cancelable; the only way out is OK, which finishes the activity. The editor shares it.
     */
    static void showFinalAlert(final Activity activity, CharSequence message) {
        new AlertDialog.Builder(activity)
                .setTitle(activity.getResources().getText(R.string.alert_title_failure))
                .setMessage(message)
                .setPositiveButton(
                        R.string.alert_ok_button,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                activity.finish();
                            }
                        })
                .setCancelable(false)
                .show();
    }

    /**
     * The file path itself, parsed as a URI, is the intent data, and RingtoneEditActivity is
     * targeted by class name. mLaunchedEditActivity is set even when the launch fails, so the next
     * resume still counts toward the rate prompt.
     */
    private void startRingtoneMakerEditor() {
        Cursor c = mAdapter.getCursor();

        try {
            Intent intent = new Intent(Intent.ACTION_EDIT,
                    Uri.parse(c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA))));
            intent.setClassName(getPackageName(), RingtoneEditActivity.class.getName());
            startActivityForResult(intent, REQUEST_CODE_EDIT);
        } catch (Exception e) {
            MLog.d("Couldn't start editor");
        }
        mLaunchedEditActivity = true;
    }

    /**
     * managedQuery ties this cursor to the activity's lifecycle; the external query below is
     * unmanaged, which is why onDestroy closes it through changeCursor.
     */
    private Cursor getInternalAudioCursor(String selection, String[] selectionArgs) {
        return managedQuery(
                MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                INTERNAL_COLUMNS,
                selection,
                selectionArgs,
                MediaStore.Audio.Media.TITLE_KEY);
    }

    /**
     * Sorted by TITLE_KEY, so rows appear in title order.
     */
    private Cursor getExternalAudioCursor(String selection, String[] selectionArgs) {
        return getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                EXTERNAL_COLUMNS,
                selection,
                selectionArgs,
                MediaStore.Audio.Media.TITLE_KEY);
    }

    /**
     * Create the cursor
     */
    Cursor createCursor(String filter) {
        // Each supported extension adds a term of the form _data LIKE ? joined by OR, and then one
        // NOT LIKE term drops a scratch directory. The opening parenthesis makes ext one character
        // long, which is why the first term gets no OR. Example with mp3 and wav: after wrapping,
        // the selection is (((_data LIKE ?) OR (_data LIKE ?))) AND (_data NOT LIKE ?), with
        // arguments %.mp3, %.wav and %espeak-data/scratch%.
        ArrayList<String> args = new ArrayList<String>();
        String ext = "(";

        String[] supportExts = CheapSoundFile.getSupportedExtensions();
        for (String ex : supportExts) {
            args.add("%." + ex);
            if (ext.length() > 1) {
                ext += " OR ";
            }
            ext += "(" + MediaStore.Audio.Media.DATA + " LIKE ?" + ")";
        }

        ext = "(" + ext + "))";
        ext += " AND (" + MediaStore.Audio.Media.DATA + " NOT LIKE ?" + ")"; // remove this directory
        args.add("%espeak-data/scratch%");
        String where = ext;

        // A non-empty filter matches as a substring of title, artist or album, adding three copies
        // of one argument after the others to keep placeholder order. Example: rock adds %rock%
        // three times. A % or _ typed by the user acts as a LIKE wildcard.
        if (filter != null && filter.length() > 0) {
            String s = "%" + filter + "%";
            where = "(" + ext + " AND ((TITLE LIKE ?) OR (ARTIST LIKE ?) OR (ALBUM LIKE ?)))";
            args.add(s);
            args.add(s);
            args.add(s);
        }

        // Only the external table is queried, and the argument array's order matches the
        // placeholders from left to right.
        return getExternalAudioCursor(where, args.toArray(new String[args.size()]));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Runs after every edit, so each keystroke issues a new query.
     */
    @Override
    public void afterTextChanged(Editable s) {
        refreshListView();
    }

    private void refreshListView() {
        // No adapter when the first query failed; the filter then has no list to narrow.
        if (mAdapter == null) {
            return;
        }
        Cursor newcursor = createCursor(mFilter.getText().toString());
        // changeCursor closes the old cursor and binds the new one, so the filter never leaves
        // cursors open.
        mAdapter.changeCursor(newcursor);
    }

    /**
     * A new popup is built and inflated on each call. Every item click returns true, including ids
     * not listed, so all clicks count as handled. The scan screen starts for a result that is only
     * logged.
     */
    public void onPopupMainMenuClick(View view) {
        mPopupMenu = new PopupMenu(this, view);
        getMenuInflater().inflate(R.menu.main_menu, mPopupMenu.getMenu());
        mPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {

                    case R.id.menu_browse:


                        Intent intent = new Intent(RingtoneSelectActivity.this, FileManager.class);
                        startActivity(intent);
                        break;

                    case R.id.menu_scan_audio:
                        intent = new Intent(RingtoneSelectActivity.this, ScanActivity.class);
                        startActivityForResult(intent,
                                REQUEST_CODE_SCAN);
                        break;

                    case R.id.menu_more_settings:
                        startActivity(new Intent(RingtoneSelectActivity.this, MoreActivity.class));
                        break;

                    case R.id.menu_contact_ringtone:
                        startActivity(new Intent(RingtoneSelectActivity.this, ManageContactRingtoneActivity.class));
                        break;

                    default:
                        break;
                }

                return true;
            }
        });
        mPopupMenu.show();

    }

    @Override
    public void onClick(View v) {

        // Record opens the recorder screen, and search toggles the search box.
        int id = v.getId();
        switch (id) {

            case R.id.record:
                Intent intent = new Intent(RingtoneSelectActivity.this, MainActivity.class);
                startActivity(intent);
                break;
            case R.id.search_btn:
                // Hiding the box keeps its text, so the list stays filtered.
                if (mEditText.isShown()) {
                    mEditText.setVisibility(View.GONE);
                } else {
                    mEditText.setVisibility(View.VISIBLE);
                    // Focus is requested first so that, once toggleSoftInput shows the keyboard,
                    // typing goes into the box.
                    mEditText.requestFocus();
                    InputMethodManager inputManager = (InputMethodManager) mEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

                }
                break;


        }

    }

    /**
     * Looks up the media row by exact path and rewrites all four kind flags so only the chosen one
     * is true. For types 1 to 3 it then points the matching system default at the row's content
     * URI, while type 0 changes only the flags. The type numbers match the advanced dialog's
     * choices.
     */
    private void setAudioType(String path, int type) {


        ContentResolver resolver = getContentResolver();
        ContentValues values = new ContentValues();

        // getContentUriForPath picks the internal or external media table from the path, and both
        // the lookup and the update use that table.
        Uri base = MediaStore.Audio.Media.getContentUriForPath(path);
        Cursor c = getContentResolver().query(base, null,
                MediaStore.Audio.Media.DATA + "=?", new String[]{path}, null);
        // A path with no media row changes nothing, and the cursor is still closed below.
        if (c.moveToFirst() && c.getCount() > 0) {
            // The query has a null projection, so this reads the row's first column and parses it
            // as the id appended to the table URI.
            String id = c.getString(0);
            switch (type) {
                case 0:
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                    values.put(MediaStore.Audio.Media.IS_ALARM, false);
                    values.put(MediaStore.Audio.Media.IS_MUSIC, true);
                    break;
                case 1:
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                    values.put(MediaStore.Audio.Media.IS_ALARM, true);
                    values.put(MediaStore.Audio.Media.IS_MUSIC, false);
                    break;
                case 2:
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                    values.put(MediaStore.Audio.Media.IS_ALARM, false);
                    values.put(MediaStore.Audio.Media.IS_MUSIC, false);
                    break;
                case 3:
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                    values.put(MediaStore.Audio.Media.IS_ALARM, false);
                    values.put(MediaStore.Audio.Media.IS_MUSIC, false);
                    break;
                default:
                    break;
            }
            // The update matches by path, so every row with that path gets the same flags.
            resolver.update(base, values, MediaStore.MediaColumns.DATA + "=?", new String[]{path});

            // The content URI for the system default is the table URI with the row id appended.
            Uri newUri = ContentUris.withAppendedId(base, Long.valueOf(id));

            switch (type) {
                case 1:
                    RingtoneManager.setActualDefaultRingtoneUri(this,
                            RingtoneManager.TYPE_ALARM, newUri);
                    break;
                case 2:
                    RingtoneManager.setActualDefaultRingtoneUri(this,
                            RingtoneManager.TYPE_NOTIFICATION, newUri);
                    break;
                case 3:
                    RingtoneManager.setActualDefaultRingtoneUri(this,
                            RingtoneManager.TYPE_RINGTONE, newUri);
                    break;
            }
            if (mAdapter.getCursor().isFirst()) {
                mAdapter.getCursor().moveToNext();
            }
        }
        c.close();
    }

    /**
     * Looks for the constant URI column the projections add, internal first and then external,
     * each by bare name and by quoted name, since the column may be named either way. Returns -1
     * when neither is present.
     */
    private int getUriIndex(Cursor cursor) {
        String[] uris = {
                MediaStore.Audio.Media.INTERNAL_CONTENT_URI.toString(),
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString()
        };
        for (String uri : uris) {
            int index = cursor.getColumnIndex(uri);
            if (index >= 0) {
                return index;
            }
            index = cursor.getColumnIndex("\"" + uri + "\"");
            if (index >= 0) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Joins the constant URI column with the row id; for example, id 42 yields the table URI
     * followed by /42. Returns null when the cursor has no URI column.
     */
    private Uri getUri() {
        Cursor c = mAdapter.getCursor();
        int index = getUriIndex(c);

        if (index == -1) {
            return null;
        } else {
            return Uri.parse(c.getString(index) + "/"
                    + c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media._ID)));
        }
    }

    /**
     * The file is deleted before the media row. A missing URI column, or a file that stays after
     * a failed delete, stops the method before the row is removed.
     */
    private void onDelete() {


        Cursor c = mAdapter.getCursor();
        String fileName = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));

        int index = getUriIndex(c);
        if (index == -1) {
            showFinalAlert(getResources().getText(R.string.delete_failed));
            return;
        }

        File f = new File(fileName);
        if (!f.delete()) {
            showFinalAlert(getResources().getText(R.string.delete_failed));
            // A file that is still there keeps its media row; a row whose file is gone is removed.
            if (f.exists()) {
                return;
            }
        }

        // The media row is addressed the same way getUri builds its URI, with no extra selection.
        getContentResolver().delete(
                Uri.parse(c.getString(index) + "/"
                        + c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media._ID))),
                null,
                null);

        if (c.isFirst()) {

            c.moveToNext();
        }
        // Playback stops and the marker clears, since positions shift once the row is gone.
        if (mPlayer != null) {
            mPlayer.stop();
        }
        mPlayingItemIndex = -1;
        getListView().invalidateViews();
    }

    /**
     * Called when a track plays to its end; the marker clears and rows redraw to hide the icon.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        mPlayingItemIndex = -1;
        getListView().invalidateViews();
    }


    /**
     * Shown by showPromptIfNeed. It replaces any prompt in mRateDialog and is styled like the
     * settings dialog, shown first and then given its layout. The star image and the OK button
     * both open the store page, close the dialog and turn the prompt preference off. No thanks
     * only closes it, so later returns from the editor can prompt again.
     */
    private void showRateDialog() {
        if (mRateDialog != null) {
            try {
                mRateDialog.dismiss();
            } catch (Exception e) {

            }
            mRateDialog = null;
        }


        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        mRateDialog = dialog;
       dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        params.gravity = Gravity.CENTER;
        params.dimAmount = 0.45f;
        window.setAttributes(params);
        window.setContentView(R.layout.ratteing_dialog);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ImageView img5Star = window.findViewById(R.id.rate_5star_img);

        img5Star.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                    startActivity(intent);
                } catch (Exception e) {
                }
                try {
                    mRateDialog.dismiss();
                } catch (Exception e) {

                }
                mRateDialog = null;
                // With the preference off, showPromptIfNeed neither counts nor prompts again.
                PreferenceUtil.setPromptRate(RingtoneSelectActivity.this, false);
            }
        });
        Button btn5StarOK = window.findViewById(R.id.rate_5star_dialog_ok_sure);
        btn5StarOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                    startActivity(intent);
                } catch (Exception e) {
                }
                try {
                    mRateDialog.dismiss();
                } catch (Exception e) {

                }
                mRateDialog = null;
                PreferenceUtil.setPromptRate(RingtoneSelectActivity.this, false);
            }
        });
        Button btn5StarCancel = window.findViewById(R.id.rate_5star_dialog_no_thanks);
        btn5StarCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    mRateDialog.dismiss();
                } catch (Exception e) {

                }
                // The preference stays on here, so the count keeps moving toward the next prompt.
                mRateDialog = null;
            }
        });
    }
}
