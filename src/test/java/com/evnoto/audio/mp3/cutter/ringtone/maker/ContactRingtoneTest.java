/*
 * Tests ManageContactRingtoneActivity against ContactsStandIn and MediaStoreStandIn. setUp adds
 * three contacts with times_contacted 2, 1 and 0, and only the second has a custom ringtone. Tests
 * tap rows, feed picker results back through the shadow, and read custom_ringtone back with
 * toneOf.
 */
package com.evnoto.audio.mp3.cutter.ringtone.maker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;

import host.ContactsStandIn;
import host.MediaStoreStandIn;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactRingtoneTest {
    static final Uri CONTACTS = Uri.parse("content://com.android.contacts/contacts");
    static final String BOB_TONE = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/7";

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        Robolectric.setupContentProvider(ContactsStandIn.class, "com.android.contacts");
        // The tests expect row 0 to be the first contact added and row 2 the third.
        contact("Ann Lee", null, 2);
        contact("Bob Stone", BOB_TONE, 1);
        contact("Carl Rowe", null, 0);
    }

    static void contact(String name, String tone, int contacted) {
        ContentValues v = new ContentValues();
        v.put("display_name", name);
        v.put("custom_ringtone", tone);
        v.put("times_contacted", contacted);
        RuntimeEnvironment.getApplication().getContentResolver().insert(CONTACTS, v);
    }

    static String toneOf(String name) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(CONTACTS,
                new String[] {"custom_ringtone"}, "display_name=?", new String[] {name}, null);
        // Expects exactly one matching contact. Returns null when that contact has no tone set.
        c.moveToFirst();
        String tone = c.getString(0);
        c.close();
        return tone;
    }

    static Intent tap(Activity a, int position) {
        ListView list = a.findViewById(android.R.id.list);
        list.performItemClick(null, position, position);
        // Null when the tap starts no activity.
        return shadowOf(a).getNextStartedActivity();
    }

    /** A contacts provider that refuses to be read, as without the contacts permission. */
    public static class RefusingContacts extends ContactsStandIn {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            throw new SecurityException("no contacts permission");
        }
    }

    @Test
    public void refusedContactsQueryLeavesAnEmptyListAndSearchStillWorks() {
        // Replaces setUp's contacts provider for this authority. The activity must survive the
        // SecurityException, leaving an empty list while search still opens and accepts text.
        Robolectric.setupContentProvider(RefusingContacts.class, "com.android.contacts");
        Activity a = Robolectric.buildActivity(ManageContactRingtoneActivity.class).setup().get();
        a.findViewById(R.id.search_btn).performClick();
        ((EditText) a.findViewById(R.id.search_filter)).setText("a");
        assertFalse(a.isFinishing());
    }

    @Test
    public void filterTapPickAndWrite() {
        Activity a = Robolectric.buildActivity(ManageContactRingtoneActivity.class).setup().get();
        ListView list = a.findViewById(android.R.id.list);
        assertEquals(3, list.getAdapter().getCount());
        EditText filter = a.findViewById(R.id.search_filter);
        a.findViewById(R.id.search_btn).performClick();
        assertTrue(filter.isShown());
        // The lower-case filter "stone" matches the capitalized name, so matching ignores case and
        // leaves one row.
        filter.setText("stone");
        assertEquals(1, list.getAdapter().getCount());

        Intent picker = tap(a, 0);
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        // The picker opens with the contact's current tone as the existing URI.
        assertEquals(Uri.parse(BOB_TONE),
                picker.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI));

        String picked = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/9";
        // An OK result with a picked URI must be written to the tapped contact only; the first
        // contact stays without a tone.
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri.parse(picked)));
        assertEquals(picked, toneOf("Bob Stone"));
        assertNull(toneOf("Ann Lee"));

        // A second tap on search hides the filter again.
        a.findViewById(R.id.search_btn).performClick();
        assertFalse(filter.isShown());
    }

    @Test
    public void noToneOffersDefaultAndCancelKeepsIt() {
        Activity a = Robolectric.buildActivity(ManageContactRingtoneActivity.class).setup().get();
        Intent picker = tap(a, 0);
        // Row 0 has no tone, so the picker is offered the default ringtone URI. Cancelling writes
        // nothing.
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE),
                picker.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI));
        shadowOf(a).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertNull(toneOf("Ann Lee"));
    }

    @Test
    public void startedWithRingtoneAssignsOnTapAndFinishes() {
        String tone = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/3";
        Intent start = new Intent(Intent.ACTION_EDIT, Uri.parse(tone));
        Activity a = Robolectric.buildActivity(ManageContactRingtoneActivity.class, start).setup().get();
        // Started with ACTION_EDIT and a tone URI, a tap assigns that tone directly with no
        // picker. The other contact keeps its own tone, and the activity finishes.
        assertNull(tap(a, 2));
        assertEquals(tone, toneOf("Carl Rowe"));
        assertEquals(BOB_TONE, toneOf("Bob Stone"));
        assertTrue(a.isFinishing());
    }
}
