/*
 * Robolectric tests that drive the app's screens through their views. Each test clicks a view,
 * then reads the latest popup, dialog, started intent or permission request through the shadows
 * and checks the result. Before every test, MediaStoreStandIn answers the "media" authority and
 * external storage reports as mounted.
 */
package com.evnoto.audio.mp3.cutter.ringtone.maker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import host.MediaStoreStandIn;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class AppScreensTest {
    /**
     * The order matters: assertArrayEquals expects the launch request to list these four in
     * exactly this order.
     */
    static final String[] PERMISSIONS = {"android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS",
            "android.permission.RECORD_AUDIO"};
    static final String[] WALL = {"com.evnoto.motionpicture", "com.evnoto.photovideo",
            "com.evnoto.callscreen.color.dialer.callflash"};
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Media store queries and inserts made by the screens reach MediaStoreStandIn under the
        // "media" authority.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    static RingtoneSelectActivity library() {
        // setup() runs create, start and resume, so launch-time work such as the permission
        // request has already happened.
        return Robolectric.buildActivity(RingtoneSelectActivity.class).setup().get();
    }

    @Test
    public void mainMenuItemsStartTheirScreens() {
        RingtoneSelectActivity a = library();
        a.findViewById(R.id.more).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        int[] items = {R.id.menu_browse, R.id.menu_scan_audio, R.id.menu_more_settings,
                R.id.menu_contact_ringtone};
        Class<?>[] screens = {FileManager.class, ScanActivity.class, MoreActivity.class,
                ManageContactRingtoneActivity.class};
        // Each menu item must start its paired screen. getNextStartedActivity consumes the intent,
        // so each pass sees only the intent from its own click.
        for (int i = 0; i < items.length; i++) {
            shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(items[i]));
            assertEquals(screens[i].getName(),
                    shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void scanFindsMp3FilesAndTapOpensEditor() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        // Three MP3 names, one with an upper-case extension in a nested folder, plus a text file.
        // The count of 3 expects the extension check to ignore case and skip the text file.
        String[] names = {"top.mp3", "Music/a.mp3", "Music/Deep/b.MP3", "Music/notes.txt"};
        for (String n : names) {
            File f = new File(root, n);
            f.getParentFile().mkdirs();
            // The files are empty, so the expected results count them by name alone.
            assertTrue(f.createNewFile());
        }
        ScanActivity a = Robolectric.buildActivity(ScanActivity.class).setup().get();
        a.findViewById(R.id.btn_start_scan).performClick();
        // A second tap while the scan runs starts no second scan.
        a.findViewById(R.id.btn_start_scan).performClick();
        TextView progress = a.findViewById(R.id.text_scan_progress);
        long end = System.currentTimeMillis() + 10000;
        // Polls until the progress text becomes two spaces, which this test treats as the end of
        // the scan. Idling the main looper runs the UI updates posted meanwhile. The test fails
        // after 10 seconds.
        while (!"  ".equals(progress.getText().toString())) {
            assertTrue("scan timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(a.getString(R.string.music_count, 3),
                ((TextView) a.findViewById(R.id.text_music_count)).getText().toString());
        ListView list = a.findViewById(R.id.list_records);
        Set<String> found = new HashSet<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            found.add(((ResultItem) list.getAdapter().getItem(i)).getAudioFilePath());
        }
        Set<String> wanted = new HashSet<>();
        for (int i = 0; i < 3; i++) {
            wanted.add(new File(root, names[i]).getAbsolutePath());
        }
        // Compared as sets because the list order is not checked.
        assertEquals(wanted, found);

        // Row 1's path is read before the tap so the editor intent can be checked against it.
        String path = ((ResultItem) list.getAdapter().getItem(1)).getAudioFilePath();
        list.performItemClick(null, 1, 1);
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        // The data is Uri.parse of the plain path, the scheme-less form the editor turns back into
        // a file.
        assertEquals(Uri.parse(path), edit.getData());
        assertEquals(RingtoneEditActivity.class.getName(), edit.getComponent().getClassName());
        // The scan screen finishes once it has opened the editor.
        assertTrue(a.isFinishing());
    }

    @Test
    public void moreScreenShareAboutAndSavePath() {
        MoreActivity a = Robolectric.buildActivity(MoreActivity.class).setup().get();
        a.findViewById(R.id.settings_item_share).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        // Share wraps an ACTION_SEND of text/plain in a chooser. The text is built from the app
        // name and the market link for this package.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(a.getString(R.string.common_lang_share_message, a.getString(R.string.app_name),
                "market://details?id=" + a.getPackageName()), send.getStringExtra(Intent.EXTRA_TEXT));

        a.findViewById(R.id.settings_item_about).performClick();
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertEquals(a.getString(R.string.common_lang_about_message, a.getString(R.string.app_detail),
                "1.0.2", "support@app.example"),
                ((TextView) about.findViewById(R.id.dlg_msg)).getText().toString());

        // The save path is the external storage root plus "RingtoneMaker/", with a trailing slash.
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath() + "/RingtoneMaker/",
                ((TextView) a.findViewById(R.id.save_path)).getText().toString());
    }

    @Test
    public void moreScreenRateAndPermissionDialogs() {
        MoreActivity a = Robolectric.buildActivity(MoreActivity.class).setup().get();
        a.findViewById(R.id.settings_item_rate).performClick();
        Dialog rate = ShadowDialog.getLatestDialog();
        rate.findViewById(R.id.rate_5star_dialog_no_thanks).performClick();
        assertFalse(rate.isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());
        // This PreferenceUtil is the recorder package's class, not the one FileManager uses. "No
        // thanks" closes the dialog, starts nothing and leaves prompt-rate on. "Sure" opens the
        // market link and turns it off.
        assertTrue(com.torridex.ringtonemaker.audiorecorder.PreferenceUtil.getPromptRate(a));

        a.findViewById(R.id.settings_item_rate).performClick();
        rate = ShadowDialog.getLatestDialog();
        rate.findViewById(R.id.rate_5star_dialog_ok_sure).performClick();
        assertFalse(rate.isShowing());
        assertEquals(Uri.parse("market://details?id=" + a.getPackageName()),
                shadowOf(a).getNextStartedActivity().getData());
        assertFalse(com.torridex.ringtonemaker.audiorecorder.PreferenceUtil.getPromptRate(a));

        a.findViewById(R.id.Permission).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.permission_ok).performClick();
        // Before the app op is changed, confirming the permission dialog starts nothing.
        assertNull(shadowOf(a).getNextStartedActivity());
        // With WRITE_SETTINGS set to MODE_ERRORED, confirming opens the manage-write-settings
        // screen for this package.
        shadowOf(a.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                android.os.Process.myUid(), a.getPackageName(), AppOpsManager.MODE_ERRORED);
        a.findViewById(R.id.Permission).performClick();
        Dialog permission = ShadowDialog.getLatestDialog();
        permission.findViewById(R.id.permission_ok).performClick();
        assertFalse(permission.isShowing());
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:" + a.getPackageName()), settings.getData());
    }

    @Test
    public void appWallOffersOnlyAppsNotInstalled() {
        PackageInfo installed = new PackageInfo();
        installed.packageName = WALL[1];
        // Installing WALL[1] leaves two entries, so row 1 is WALL[2], whose name and market link
        // are checked.
        shadowOf(app.getPackageManager()).installPackage(installed);
        RingtoneSelectActivity a = library();
        a.onClickAppWallIcon(a.findViewById(R.id.app_wall_icon));
        Dialog wall = ShadowDialog.getLatestDialog();
        assertTrue(wall.isShowing());
        ListView list = wall.findViewById(R.id.app_wall_dialog_list_apps);
        assertEquals(2, list.getAdapter().getCount());
        TextView name = list.getAdapter().getView(1, null, list).findViewById(R.id.app_name_text);
        assertEquals(a.getString(R.string.common_appwall_call_screen), name.getText().toString());
        list.performItemClick(null, 1, 1);
        assertEquals(Uri.parse("market://details?id=" + WALL[2]),
                shadowOf(a).getNextStartedActivity().getData());
        wall.findViewById(R.id.app_wall_dialog_button).performClick();
        assertFalse(wall.isShowing());

        // Once all three packages are installed, tapping the icon shows no new dialog, so the
        // latest dialog is still the earlier one.
        for (String p : new String[] {WALL[0], WALL[2]}) {
            installed = new PackageInfo();
            installed.packageName = p;
            shadowOf(app.getPackageManager()).installPackage(installed);
        }
        a.onClickAppWallIcon(a.findViewById(R.id.app_wall_icon));
        assertSame(wall, ShadowDialog.getLatestDialog());
    }

    @Test
    public void missingPermissionsAreRequestedAtLaunch() {
        ShadowActivity.PermissionsRequest request = shadowOf(library()).getLastRequestedPermission();
        // With nothing granted, the launch requests all four permissions. After granting them, a
        // fresh launch requests none.
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);

        shadowOf(app).grantPermissions(PERMISSIONS);
        assertNull(shadowOf(library()).getLastRequestedPermission());
    }

    @Test
    public void permissionDeniedBeforeClosesTheLibrary() {
        shadowOf(app).grantPermissions(PERMISSIONS[0], PERMISSIONS[1], PERMISSIONS[2]);
        // The fourth permission has a rationale flag, which marks an earlier denial. The library
        // then requests nothing and finishes.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSIONS[3], true);
        RingtoneSelectActivity a = library();
        assertNull(shadowOf(a).getLastRequestedPermission());
        assertTrue(a.isFinishing());
    }
}
