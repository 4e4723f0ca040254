/*
 * Drives the voice recorder through its activity and service, with the microphone replaced by a
 * shadow source that returns a 440 Hz tone in real time. The service intents the activity starts
 * are collected and handed to a single MainService by hand. Recording runs on a worker thread, so
 * each check polls while idling the main looper. The tests cover record, pause, resume, stop and
 * hand-off to the editor, with file name, MPEG header and database row checks. They also cover a
 * pause right after start, quality and volume settings, discard, and the no-card, low-storage and
 * dead-microphone dialogs.
 */
package com.torridex.ringtonemaker.audiorecorder;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.AudioRecord;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.evnoto.audio.mp3.cutter.ringtone.maker.CheapSoundFile;
import com.evnoto.audio.mp3.cutter.ringtone.maker.R;
import com.evnoto.audio.mp3.cutter.ringtone.maker.RingtoneEditActivity;
import com.torridex.ringtonemaker.audiorecorder.lame.SimpleLame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class RecorderTest {

	/** A device without a usable microphone: no buffer size for any format. */
	@Implements(AudioRecord.class)
	public static class NoMic {
		/**
		 * With this shadow every AudioRecord buffer-size query reports an error, so a start cannot
		 * get a usable recorder.
		 */
		@Implementation
		protected static int getMinBufferSize(int rate, int channels, int format) {
			return AudioRecord.ERROR_BAD_VALUE;
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<MainService> service;
	private int startId;
	/**
	 * phase carries over from one read to the next, so the sine stays continuous across buffers.
	 */
	private int phase;

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 50000 free blocks gives plenty of room for recording; the low-storage check registers
		// far fewer.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
		// A 440 Hz tone delivered in real time: 20 ms of samples per read.
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] buf, int off, int size, boolean blocking) {
				// rate / 50 samples is 20 ms of audio: 882 at 44100 Hz, 160 at 8000 Hz.
				int rate = record.getSampleRate(), n = Math.min(size, rate / 50);
				for (int i = 0; i < n; i++, phase++) {
					buf[off + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * phase / rate));
				}
				try {
					// Sleeping 20 ms per read paces the source in real time, so the duration
					// counter and the file grow with wall time.
					Thread.sleep(20);
				} catch (InterruptedException e) {
				}
				// Returning n rather than size reports how many samples were actually filled.
				return n;
			}
		});
	}

	@Test
	public void recordPauseResumeStopThenDoneOpensEditor() throws Exception {
		MainActivity a = openRecorder();
		recordThenPause(a);
		tap(a, R.id.centerImage);
		// Tapping the center while paused resumes recording: the recording icon comes back and the
		// stop button hides.
		await(() -> shown(a, R.id.recording_icon) && !shown(a, R.id.btn_stop));
		tap(a, R.id.centerImage);
		await(() -> shown(a, R.id.btn_stop));
		String path = stop(a);

		String dir = Environment.getExternalStorageDirectory() + "/VoiceRecorder/Your_Recordings/";
		// Files get the locale-dependent prefix followed by a date and time stamp, under
		// VoiceRecorder/Your_Recordings.
		assertTrue(path, Pattern.matches(Pattern.quote(dir + a.getString(R.string.record_locale))
				+ "_\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.mp3", path));
		File file = new File(path);
		// recordThenPause waited for the timer to leave 00:00, so at least a second was recorded.
		assertTrue(CheapSoundFile.create(file).getDuration() >= 1);
		// default quality 2: MPEG-1, 32 kbps, 44100 Hz
		assertArrayEquals(new int[] {3, 1, 0}, header(file));
		// A second database instance on the same storage sees the row the service wrote.
		List<RecordItem> rows = new AudioRecorderDb(app, false).getAllRecords();
		assertEquals(1, rows.size());
		assertEquals(file.getName(), rows.get(0).getFileName());
		assertTrue(rows.get(0).getDuration() >= 1);

		tap(a, R.id.btn_done);
		Intent edit = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, edit.getAction());
		assertEquals(path, edit.getDataString());
		assertEquals(RingtoneEditActivity.class.getName(), edit.getComponent().getClassName());
		// Done hands the file path to the editor and closes the recorder.
		assertTrue(a.isFinishing());
	}

	@Test
	public void pauseRightAfterStartHoldsAndTheNextStartReleasesTheLastMicrophone() throws Exception {
		RecMicToMp3 rec = new RecMicToMp3();
		CountDownLatch started = new CountDownLatch(1);
		// The user pauses the moment the recorder reports that it started.
		rec.setHandler(new Handler(getMainLooper()) {
			// Overriding sendMessageAtTime catches every message the recorder sends; returning
			// true without queuing it means none reach the main thread, and only the started
			// message acts, pausing at once.
			@Override
			public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
				if (msg.what == RecMicToMp3.MSG_REC_STARTED) {
					rec.pause();
					started.countDown();
				}
				return true;
			}
		});
		String path = new File(Environment.getExternalStorageDirectory(), "quick.mp3").getPath();
		assertTrue(rec.start(path, 44100, 32, 0));
		// start returns before the worker reports in, so the latch waits for that report.
		assertTrue(started.await(5, TimeUnit.SECONDS));
		// Gives the worker time to act on the pause before the status is read.
		Thread.sleep(100);
		assertEquals(RecMicToMp3.STATUS_PAUSING, rec.getStatus());
		// Stopping from the paused state returns the recorder to ready.
		rec.stop();
		assertEquals(RecMicToMp3.STATUS_READY, rec.getStatus());

		// The previous AudioRecord is kept to check that the next start releases it.
		AudioRecord last = ReflectionHelpers.getField(rec, "mAudioRecord");
		assertTrue(rec.start(path, 44100, 32, 0));
		// A released AudioRecord reports STATE_UNINITIALIZED.
		assertEquals(AudioRecord.STATE_UNINITIALIZED, last.getState());
		rec.release();
	}

	@Test
	public void qualityFromSettingsShapesNextFileAndDiscardDeletesIt() throws Exception {
		Activity s = Robolectric.buildActivity(RecorderSettingsActivity.class).setup().get();
		shadowOf(getMainLooper()).idle();
		((Spinner) s.findViewById(R.id.spinner_quality_level_select)).setSelection(6);
		// Idling after the spinner change lets its listener store the quality before it is read
		// back.
		shadowOf(getMainLooper()).idle();
		assertEquals(6, PreferenceUtil.getQualitySelected(app));

		MainActivity a = openRecorder();
		recordThenPause(a);
		File file = new File(stop(a));
		// MPEG-2.5, 8 kbps, 8000 Hz
		assertArrayEquals(new int[] {0, 1, 2}, header(file));

		tap(a, R.id.btn_discard);
		// Discard deletes the recorded file and closes the screen.
		assertFalse(file.exists());
		assertTrue(a.isFinishing());
	}

	@Test
	public void volumeFromSettingsAmplifiesAndClips() {
		Activity s = Robolectric.buildActivity(RecorderSettingsActivity.class).setup().get();
		SeekBar bar = s.findViewById(R.id.seekbar_record_volume);
		KeyEvent right = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
		// Each DPAD_RIGHT press moves the bar one step, so two presses give volume 2.
		bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, right);
		bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, right);
		assertEquals(2, PreferenceUtil.getRecordVolume(app));

		short[] pcm = {1000, 20000, -20000};
		// Volume 0 leaves the samples unchanged.
		SimpleLame.trick(pcm, 3, 0);
		assertArrayEquals(new short[] {1000, 20000, -20000}, pcm);
		// Volume 2 triples each sample: 1000 becomes 3000, and ±20000 would become ±60000, so
		// those clip to the short limits.
		SimpleLame.trick(pcm, 3, 2);
		assertArrayEquals(new short[] {3000, Short.MAX_VALUE, Short.MIN_VALUE}, pcm);
	}

	@Test
	@Config(shadows = NoMic.class)
	public void noCardLowStorageAndDeadMicShowTheirDialogs() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// Each build makes a new MainActivity, whose start-up check shows the dialog.
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(app.getString(R.string.common_lang_no_sd_card), dialogText());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 10 free blocks out of 100 is too little space, which brings up the not-enough-storage
		// dialog.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 10, 10);
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(app.getString(R.string.common_lang_not_enough_storage), dialogText());

		// Ample space is restored, so only the dead microphone can make the last start fail.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		MainActivity a = openRecorder();
		tap(a, R.id.centerImage);
		// The start fails on the worker side through NoMic, so the error dialog appears later and
		// await polls for it.
		await(() -> app.getString(R.string.start_record_error).equals(dialogText()));
	}

	private MainActivity openRecorder() throws Exception {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		serve();
		// Waits until the center button has a click listener before any tap is made.
		await(() -> a.findViewById(R.id.centerImage).hasOnClickListeners());
		return a;
	}

	private void recordThenPause(MainActivity a) throws Exception {
		tap(a, R.id.centerImage);
		await(() -> shown(a, R.id.recording_icon));
		// The duration text leaving 00:00 shows that the worker has been recording for a while.
		await(() -> !"00:00".equals(((TextView) a.findViewById(R.id.text_duration)).getText().toString()));
		tap(a, R.id.centerImage);
		await(() -> shown(a, R.id.btn_stop));
	}

	/** Stop waits in the service until the worker has written the file. */
	private String stop(MainActivity a) throws Exception {
		tap(a, R.id.btn_stop);
		// The center button stops being clickable once stopping is done; the path is then read
		// from preferences.
		await(() -> !a.findViewById(R.id.centerImage).isClickable());
		return PreferenceUtil.getRecordFullPath(app);
	}

	/** Clicks a view and hands the service intents it started to the one service. */
	private void tap(Activity a, int id) {
		a.findViewById(id).performClick();
		serve();
	}

	private void serve() {
		Intent intent;
		// Robolectric records startService calls instead of running them; this loop drains that
		// queue.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			// The service is created once and reused for every intent, so it keeps its state
			// across commands as a started service does.
			if (service == null) {
				service = Robolectric.buildService(MainService.class, intent).create();
			}
			// startId grows by one with each command: 1, 2, 3 and so on.
			service.withIntent(intent).startCommand(0, ++startId);
		}
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		// Gives up after 10 s of wall time.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling the main looper on each poll runs the UI updates the worker thread posted.
			shadowOf(getMainLooper()).idle();
			if (done.getAsBoolean()) return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static String dialogText() {
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dlg_msg)).getText().toString();
	}

	/** MPEG version bits, bit rate index and sample rate index of the first frame. */
	private static int[] header(File file) throws Exception {
		byte[] b = new byte[4];
		try (FileInputStream in = new FileInputStream(file)) {
			assertEquals(4, in.read(b));
		}
		// The top 11 bits of the first two bytes, the frame sync, must all be set.
		assertEquals(0xffe0, ((b[0] & 0xff) << 8 | b[1] & 0xe0));
		// The version is bits 4–3 of byte 1, the bit rate index is the top four bits of byte 2,
		// and the sample rate index is bits 3–2 of byte 2.
		return new int[] {(b[1] >> 3) & 3, (b[2] & 0xff) >> 4, (b[2] >> 2) & 3};
	}
}
