/*
 * Drives the audio list screen against an in-memory media store. Rows inserted through the content
 * resolver appear in the list, the search box filters them, and a tap plays or stops a row. The
 * context menu's share, edit, contact, info, delete, default and kind actions are checked through
 * the intents, dialogs, toasts and media rows they produce. Helpers create a file with its media
 * row, advance the main looper so posted list work runs, and read titles and menu items off the
 * screen. Other tests cover a media store that refuses queries, when the rate prompt appears, and
 * unmounted storage.
 */
package com.evnoto.audio.mp3.cutter.ringtone.maker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torridex.ringtonemaker.audiorecorder.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.MediaStoreStandIn;

@RunWith(RobolectricTestRunner.class)
public class RingtoneSelectActivityTest {

    /**
     * Kept so that tests can pause and resume the same activity, as when returning from another
     * screen.
     */
    private ActivityController<RingtoneSelectActivity> ctl;
    private RingtoneSelectActivity act;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        // Mounted storage keeps the no-card alert from showing; the last test overrides it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Makes the file and its media row; returns the row URI. */
    private Uri row(String name, String title, String kind, int bytes) throws Exception {
        // Names may include folders, so the parent is created first.
        File f = new File(Environment.getExternalStorageDirectory(), name);
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        // The file is zero-filled; its size matters only to the music-info size text.
        out.write(new byte[bytes]);
        out.close();
        ContentValues v = new ContentValues();
        v.put(MediaStore.Audio.Media.DATA, f.getPath());
        v.put(MediaStore.Audio.Media.TITLE, title);
        // Artist and album are built from the file name, which lets search match on them.
        v.put(MediaStore.Audio.Media.ARTIST, name + " Singer");
        v.put(MediaStore.Audio.Media.ALBUM, name + " Album");
        // kind names one of the IS_* flag columns, set to 1 to mark the row's type.
        v.put(kind, 1);
        return RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
    }

    private String path(String name) {
        return new File(Environment.getExternalStorageDirectory(), name).getPath();
    }

    private ListView start() {
        ctl = Robolectric.buildActivity(RingtoneSelectActivity.class).setup();
        act = ctl.get();
        return idle();
    }

    private ListView idle() {
        // Runs main-looper work due within 100 ms, such as list reloads and filtering, before the
        // list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return act.getListView();
    }

    /** Titles of the rows on screen. */
    private List<String> titles() {
        ListView list = idle();
        List<String> t = new ArrayList<>();
        // Reads only the attached child views, so the result is the rows on screen, not the whole
        // adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            t.add(((TextView) list.getChildAt(i).findViewById(R.id.row_title)).getText().toString());
        }
        return t;
    }

    /** Long-presses a row; returns the titles the context menu offers. */
    private List<String> press(int position) {
        idle().getChildAt(position).performLongClick();
        return items();
    }

    private List<String> items() {
        // The context menu appears as an AlertDialog whose list items are the MenuItems.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> t = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) {
            t.add(((MenuItem) items.getItemAtPosition(i)).getTitle().toString());
        }
        return t;
    }

    private void choose(int position, int label) {
        // Finds the action by its label, not its position, because the menu differs with the row's
        // kind.
        int i = press(position).indexOf(act.getString(label));
        assertTrue(i >= 0);
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(i);
        // Idling lets the action's dialog or posted work run before the caller checks the result.
        idle();
    }

    @Test
    public void listsSupportedAudioSearchFiltersAndNoAudioTextShowsWhenEmpty() throws Exception {
        row("b.mp3", "Beta", MediaStore.Audio.Media.IS_MUSIC, 10);
        row("a.mp3", "Alpha", MediaStore.Audio.Media.IS_RINGTONE, 10);
        row("c.ogg", "Gamma", MediaStore.Audio.Media.IS_MUSIC, 10);
        row("notes.txt", "Delta", MediaStore.Audio.Media.IS_MUSIC, 10);
        row("espeak-data/scratch/e.mp3", "Epsilon", MediaStore.Audio.Media.IS_MUSIC, 10);
        start();
        // The .ogg, .txt and espeak-data/scratch rows are left out, and Alpha comes before Beta
        // although it was inserted after it.
        assertEquals(Arrays.asList("Alpha", "Beta"), titles());
        View noAudio = act.findViewById(R.id.text_no_audio);
        // While rows are present the no-audio text stays hidden.
        assertEquals(View.GONE, noAudio.getVisibility());

        EditText search = act.findViewById(R.id.search_filter_main_ui);
        // The search field stays hidden until the search button is pressed.
        act.findViewById(R.id.search_btn).performClick();
        assertEquals(View.VISIBLE, search.getVisibility());
        // Matching ignores case, so "LPH" finds Alpha.
        search.setText("LPH");
        assertEquals(Arrays.asList("Alpha"), titles());
        // Alpha's artist also contains "sing", but none of Alpha's fields contains "b.mp3", so a
        // row that fails one word is dropped.
        search.setText("b.mp3 sing");
        assertEquals(Arrays.asList("Beta"), titles());
        // Beta's album "b.mp3 Album" contains "al", so it is the word "a.mp3" that drops Beta.
        search.setText("a.mp3 al");
        assertEquals(Arrays.asList("Alpha"), titles());

        search.setText("zzz");
        // After a pause and resume the list reloads with the filter still applied.
        ctl.pause().resume();
        // 500 ms lets that reload finish before the no-audio text is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, noAudio.getVisibility());
        assertTrue(titles().isEmpty());
        // Pressing search again hides the field; clearing the text then brings back the full list.
        act.findViewById(R.id.search_btn).performClick();
        assertEquals(View.GONE, search.getVisibility());
        search.setText("");
        assertEquals(Arrays.asList("Alpha", "Beta"), titles());
        assertEquals(View.GONE, noAudio.getVisibility());
    }

    @Test
    public void tapPlaysRowSecondTapStopsIt() throws Exception {
        row("a.mp3", "Alpha", MediaStore.Audio.Media.IS_MUSIC, 10);
        row("b.mp3", "Beta", MediaStore.Audio.Media.IS_MUSIC, 10);
        for (String p : new String[]{path("a.mp3"), path("b.mp3")}) {
            // ShadowMediaPlayer needs media info registered for a data source before it will play
            // it; 5000 ms keeps playback going for the whole test.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(p),
                    new ShadowMediaPlayer.MediaInfo(5000, 0));
        }
        ListView list = start();
        // Clicking through the ListView fires its item-click listener with position 1.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        list = idle();
        // The player is a private field, read by reflection to check its state and its source.
        MediaPlayer player = ReflectionHelpers.getField(act, "mPlayer");
        assertTrue(player.isPlaying());
        assertEquals(DataSource.toDataSource(path("b.mp3")), shadowOf(player).getDataSource());
        // Only the playing row shows the play indicator.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.row_play_on).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.row_play_on).getVisibility());

        // A second tap on the playing row stops it and clears its indicator.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        list = idle();
        assertFalse(player.isPlaying());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.row_play_on).getVisibility());
    }

    // Binding leaves the adapter cursor on the last row; the actions must still take row 0.
    @Test
    public void rowActionsShareEditInfoAndContactActOnThePressedRow() throws Exception {
        // 3 MiB makes the info dialog show the size as "3.00 M".
        Uri ring = row("a.mp3", "Alpha", MediaStore.Audio.Media.IS_RINGTONE, 3 * 1024 * 1024);
        row("b.mp3", "Beta", MediaStore.Audio.Media.IS_MUSIC, 10);
        start();
        // Beta is music, so its options-button menu has neither the contact entry nor the
        // default-sound entries.
        idle().getChildAt(1).findViewById(R.id.row_options_button).performClick();
        assertEquals(Arrays.asList("Edit", "Share", "Delete", "Advanced", "Music info"), items());
        ShadowDialog.getLatestDialog().dismiss();

        // Alpha is a ringtone, so its long-press menu offers the contact action.
        assertTrue(press(0).contains(act.getString(R.string.context_menu_contact)));
        ShadowDialog.getLatestDialog().dismiss();
        choose(0, R.string.context_menu_share);
        Intent share = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Share sends a file URI of the row's path as the stream.
        assertEquals(Uri.fromFile(new File(path("a.mp3"))), share.getParcelableExtra(Intent.EXTRA_STREAM));

        choose(0, R.string.context_menu_edit);
        Intent edit = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        // Edit passes the plain path, in the form the editor expects.
        assertEquals(Uri.parse(path("a.mp3")), edit.getData());
        assertEquals(RingtoneEditActivity.class.getName(), edit.getComponent().getClassName());

        choose(0, R.string.context_menu_contact);
        Intent contact = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, contact.getAction());
        // Contact passes the media row URI returned by the insert, not the file.
        assertEquals(ring, contact.getData());
        assertEquals(ManageContactRingtoneActivity.class.getName(), contact.getComponent().getClassName());

        choose(0, R.string.context_menu_music_info);
        // The info text holds the title, the extension, the size in megabytes to two decimals, and
        // the path.
        assertEquals(String.format(act.getString(R.string.music_info_detail), "Alpha", "mp3",
                        String.format("%.2f M", 3.0), path("a.mp3")),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    // Playback ending redraws the rows, which leaves the shared cursor on another row.
    @Test
    public void deleteOnceConfirmedRemovesThePressedRowEvenAfterARedraw() throws Exception {
        row("a.mp3", "Alpha", MediaStore.Audio.Media.IS_MUSIC, 10);
        row("b.mp3", "Beta", MediaStore.Audio.Media.IS_MUSIC, 10);
        row("c.mp3", "Gamma", MediaStore.Audio.Media.IS_MUSIC, 10);
        // With 2000 ms of media, Alpha's playback ends during the 3 s idle below, which triggers
        // the redraw.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path("a.mp3")),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        ListView list = start();
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        // Delete asks for confirmation first, and the dialog stays open while playback runs out.
        choose(1, R.string.context_menu_delete);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(((MediaPlayer) ReflectionHelpers.getField(act, "mPlayer")).isPlaying());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Only Beta's file is gone, and its row no longer appears.
        assertFalse(new File(path("b.mp3")).exists());
        assertTrue(new File(path("a.mp3")).exists());
        assertEquals(Arrays.asList("Alpha", "Gamma"), titles());
    }

    @Test
    public void setAsDefaultAndAdvancedKindChangeSetTheSystemDefault() throws Exception {
        Uri ring = row("a.mp3", "Alpha", MediaStore.Audio.Media.IS_RINGTONE, 10);
        Uri note = row("b.mp3", "Beta", MediaStore.Audio.Media.IS_NOTIFICATION, 10);
        start();
        choose(0, R.string.context_menu_default_ringtone);
        // Setting the default ringtone stores the row URI as the system's actual default.
        assertEquals(ring, RingtoneManager.getActualDefaultRingtoneUri(act, RingtoneManager.TYPE_RINGTONE));
        assertEquals(act.getString(R.string.default_ringtone_success_message), ShadowToast.getTextOfLatestToast());
        // Row 1 is the notification row, so its menu offers the default-notification action.
        choose(1, R.string.context_menu_default_notification);
        assertEquals(note, RingtoneManager.getActualDefaultRingtoneUri(act, RingtoneManager.TYPE_NOTIFICATION));

        choose(0, R.string.context_menu_advanced);
        AlertDialog kinds = ShadowAlertDialog.getLatestAlertDialog();
        // The kind dialog opens checked at the row's current kind, which is position 3 for a
        // ringtone row.
        assertEquals(3, kinds.getListView().getCheckedItemPosition());
        // Position 1 is the alarm kind, as the checks below show.
        shadowOf(kinds).clickOnItem(1);
        kinds.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // After the kind change, the alarm default is built from the path's content URI and the
        // row id.
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.getContentUriForPath(path("a.mp3")),
                ContentUris.parseId(ring)), RingtoneManager.getActualDefaultRingtoneUri(act, RingtoneManager.TYPE_ALARM));
        Cursor c = act.getContentResolver().query(ring, null, null, null, null);
        c.moveToFirst();
        // The change sets IS_ALARM and clears the ringtone, notification and music flags.
        assertEquals(0, c.getInt(c.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_RINGTONE)));
        assertEquals(1, c.getInt(c.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_ALARM)));
        assertEquals(0, c.getInt(c.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_NOTIFICATION)));
        assertEquals(0, c.getInt(c.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_MUSIC)));
        c.close();

        // OK without a tap keeps the row's own kind, not the one chosen in the last dialog.
        choose(1, R.string.context_menu_advanced);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        c = act.getContentResolver().query(note, null, null, null, null);
        c.moveToFirst();
        assertEquals(1, c.getInt(c.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_NOTIFICATION)));
        assertEquals(0, c.getInt(c.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_ALARM)));
        c.close();
    }

    /** A media store that refuses to be read, as without the storage permission. */
    public static class RefusingMediaStore extends MediaStoreStandIn {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query fails, as it would without the storage permission.
            throw new SecurityException("no storage permission");
        }
    }

    @Test
    public void refusedMediaQueryLeavesAnEmptyListAndSearchStillWorks() {
        Robolectric.setupContentProvider(RefusingMediaStore.class, "media");
        start();
        // The failed query leaves an empty list and does not crash the screen.
        assertEquals(0, act.getListView().getCount());
        act.findViewById(R.id.search_btn).performClick();
        ((EditText) act.findViewById(R.id.search_filter_main_ui)).setText("a");
        // Filtering with no data does not close the screen.
        assertFalse(act.isFinishing());
    }

    @Test
    public void ratePromptShowsAtFirstFourthAndSeventhReturnFromEditor() throws Exception {
        row("a.mp3", "Alpha", MediaStore.Audio.Media.IS_MUSIC, 10);
        start();
        // A return without any edit shows no prompt.
        ctl.pause().resume();
        assertNull(ShadowDialog.getLatestDialog());
        List<Integer> shown = new ArrayList<>();
        for (int i = 1; i <= 9; i++) {
            // Each round opens the editor from the menu, then pausing and resuming act as the
            // return from it.
            choose(0, R.string.context_menu_edit);
            ctl.pause().resume();
            Dialog d = ShadowDialog.getLatestDialog();
            // The latest dialog may be the context menu, so the rate dialog is recognised by its
            // star image view.
            if (d.isShowing() && d.findViewById(R.id.rate_5star_img) != null) {
                shown.add(i);
                d.dismiss();
            }
        }
        // Over nine returns the prompt appears on returns 1, 4 and 7, every third from the first,
        // and not on 8 or 9.
        assertEquals(Arrays.asList(1, 4, 7), shown);
        // After these rounds the stored prompt flag reads false.
        assertFalse(PreferenceUtil.getPromptRate(act));
    }

    @Test
    public void unmountedStorageShowsNoCardAlertWhoseOkCloses() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        start();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // Unmounted storage brings up the no-card alert at start-up.
        assertEquals(act.getString(R.string.no_sdcard), shadowOf(alert).getMessage().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // OK on that alert closes the screen.
        assertTrue(act.isFinishing());
    }
}
