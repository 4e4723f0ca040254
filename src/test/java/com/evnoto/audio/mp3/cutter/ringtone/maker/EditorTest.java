/*
 * Runs the ringtone editor end to end on MP3 data made by the app's own LAME encoder. A save cuts
 * a time range out of a generated tone into a new file, and the test checks the cut's duration,
 * its byte-level match with the source, and the media row the editor inserts. Another test gives
 * the sound-file reader an ID3-tagged copy and a low-rate MPEG-2 file, checking frame counting,
 * frame size and duration. A third checks the toasts for a bad name or range, then the alert and
 * delayed close for an unreadable file.
 */
package com.evnoto.audio.mp3.cutter.ringtone.maker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.Spinner;

import com.torridex.ringtonemaker.audiorecorder.lame.SimpleLame;

import host.MediaStoreStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    private File ext;

    @Before
    public void setUp() {
        // The encoder calls in mp3() go through this native library, so it must load before any
        // test makes a file.
        System.loadLibrary("mp3lame");
        // The editor's inserts and the test's queries both reach MediaStoreStandIn through the
        // "media" authority.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        ext = Environment.getExternalStorageDirectory();
    }

    /** A mono sine tone of the given length, encoded by the app's own LAME glue. */
    private File mp3(String name, int rate, int kbps, double seconds) throws IOException {
        SimpleLame.init(rate, 1, rate, kbps);
        // Sample count is rate × seconds, e.g. 44100 × 4 = 176400 samples for the 4 s source.
        short[] pcm = new short[(int) (rate * seconds)];
        for (int i = 0; i < pcm.length; i++) {
            pcm[i] = (short) (8000 * Math.sin(i * 2 * Math.PI * 440 / rate));
        }
        // Two bytes per sample plus a fixed margin gives room for the encode output and the flush
        // output, each written from the start of the same buffer.
        byte[] buf = new byte[pcm.length * 2 + 7200];
        File f = new File(ext, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // The same array is passed for both channel arguments; the encoder was set up with one
            // channel.
            out.write(buf, 0, SimpleLame.encode(pcm, pcm, pcm.length, buf));
            out.write(buf, 0, SimpleLame.flush(buf));
        }
        SimpleLame.close();
        return f;
    }

    private Activity editor(File f) {
        // The editor takes a plain file path as intent data, not a content URI.
        Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse(f.getPath()));
        return Robolectric.buildActivity(RingtoneEditActivity.class, intent).setup().get();
    }

    private void save(Activity a, String start, String end, String name) {
        ((EditText) a.findViewById(R.id.edit_start)).setText(start);
        ((EditText) a.findViewById(R.id.edit_end)).setText(end);
        ((EditText) a.findViewById(R.id.edit_name)).setText(name);
        a.findViewById(R.id.edit_save).performClick();
    }

    @Test
    public void savesRangeAsRingtoneUnderFreeName() throws IOException {
        File src = mp3("src.mp3", 44100, 128, 4);
        File dir = new File(ext, "RingtoneMaker");
        dir.mkdirs();
        // An empty cut.mp3 already exists, so the editor has to pick the next free name, cut1.mp3,
        // and leave the placeholder as it is.
        new File(dir, "cut.mp3").createNewFile();

        Activity a = editor(src);
        ((Spinner) a.findViewById(R.id.edit_kind)).setSelection(3);
        // The kind chosen just above, spinner position 3, is the one the media-row check below
        // expects to be stored as a ringtone.
        save(a, "1.0", "2.5", "cut");

        File out = new File(dir, "cut1.mp3");
        assertEquals(1.5, CheapSoundFile.create(out).getDuration(), 0.03);
        assertEquals(0, new File(dir, "cut.mp3").length());
        byte[] s = Files.readAllBytes(src.toPath());
        byte[] o = Files.readAllBytes(out.toPath());
        // Same header but for the padding bit; the frames are the source's from about 1.0 s on (16000 bytes/s).
        assertArrayEquals(new byte[]{s[0], s[1], (byte) (s[2] | 2), s[3]}, new byte[]{o[0], o[1], (byte) (o[2] | 2), o[3]});
        // Slides over the source until the whole output matches a run of it; the loop ends only if
        // such a run exists.
        int at = 0;
        while (!Arrays.equals(s, at, at + o.length, o, 0, o.length)) {
            at++;
        }
        // 128 kbps is 16000 bytes per second, so a match near byte 16000 means the cut starts near
        // 1.0 s.
        assertEquals(1.0, at / 16000.0, 0.06);

        Cursor c = a.getContentResolver().query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                new String[]{"title", "artist", "is_ringtone", "is_music"}, "_data=?",
                new String[]{out.getAbsolutePath()}, null);
        assertTrue(c.moveToFirst());
        assertEquals("cut", c.getString(0));
        assertEquals(a.getString(R.string.artist_name), c.getString(1));
        assertEquals(1, c.getInt(2));
        assertEquals(0, c.getInt(3));
        c.close();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }

    @Test
    public void readerSkipsId3TagAndSizesMpeg2Frames() throws IOException {
        File src = mp3("src.mp3", 44100, 128, 2);
        byte[] s = Files.readAllBytes(src.toPath());
        // A 2048-byte tag (synchsafe 0x10 0x00, not 0x1000) that starts with a frame header.
        byte[] tagged = new byte[2058 + s.length];
        System.arraycopy(new byte[]{'I', 'D', '3', 3, 0, 0, 0, 0, 0x10, 0, -1, -5, -112, -60}, 0, tagged, 0, 14);
        // The audio starts after the 10-byte ID3 header and the 2048-byte tag body, 2058 bytes in.
        System.arraycopy(s, 0, tagged, 2058, s.length);
        File t = new File(ext, "tagged.mp3");
        Files.write(t.toPath(), tagged);
        // Equal frame counts show that the tag is skipped, even though it begins like a frame
        // header.
        assertEquals(CheapSoundFile.create(src).getNumFrames(), CheapSoundFile.create(t).getNumFrames());

        CheapSoundFile low = CheapSoundFile.create(mp3("low.mp3", 22050, 24, 2));
        File one = new File(ext, "one.mp3");
        // Only the first frame is written, so the file length is one frame's size.
        low.writeFile(one, 0, 1);
        byte[] f = Files.readAllBytes(one.toPath());
        assertEquals(0xf3, f[1] & 0xff); // MPEG-2 Layer III
        // An MPEG-2 Layer III frame holds 72 × bitrate / sample rate bytes plus the padding bit:
        // 72000 × 24 / 22050 = 78 by integer division, so 78 or 79 bytes.
        assertEquals(72000 * 24 / 22050 + ((f[2] >> 1) & 1), f.length);
        // Each MPEG-2 Layer III frame carries 576 samples, so the duration is frames × 576 /
        // 22050.
        assertEquals(low.getNumFrames() * 576 / 22050.0, low.getDuration(), 1e-9);
        assertEquals(2.0, low.getDuration(), 0.1);
    }

    @Test
    public void refusesBadInputAndUnreadableFile() throws IOException {
        Activity a = editor(mp3("src.mp3", 44100, 128, 2));
        // A name of a single space counts as empty.
        save(a, "0.5", "1.0", " ");
        assertEquals(a.getString(R.string.edit_empty_name), ShadowToast.getTextOfLatestToast());
        // A start equal to the end is refused as a bad range.
        save(a, "1.0", "1.0", "x");
        assertEquals(a.getString(R.string.edit_bad_range), ShadowToast.getTextOfLatestToast());
        // An end of 9 s is past the 2 s source.
        save(a, "0.5", "9", "x");
        assertEquals(a.getString(R.string.edit_end_past_length), ShadowToast.getTextOfLatestToast());
        // None of the refused saves created the output folder or closed the editor.
        assertFalse(new File(ext, "RingtoneMaker").exists());
        assertFalse(a.isFinishing());

        File junk = new File(ext, "junk.mp3");
        Files.write(junk.toPath(), "not audio".getBytes());
        a = editor(junk);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.edit_read_failed), shadowOf(d).getMessage().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Tapping OK does not finish at once; the finish happens only after the main looper runs
        // its posted work.
        assertFalse(a.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }
}
