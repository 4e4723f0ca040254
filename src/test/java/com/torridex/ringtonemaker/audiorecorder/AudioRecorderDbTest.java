/*
 * Exercises the recording database end to end. With storage mounted, it creates its file under
 * VoiceRecorder on external storage. Rows are then added, listed newest date first, read back
 * field by field, renamed, flagged new or not new, deleted and counted. Each lookup uses the id
 * that the item reports after it has been added.
 */
package com.torridex.ringtonemaker.audiorecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioRecorderDbTest {

	@Test
	public void addGetUpdateDeleteAndCount() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AudioRecorderDb db = new AudioRecorderDb(RuntimeEnvironment.getApplication(), true);
		assertTrue(new File(Environment.getExternalStorageDirectory(), "VoiceRecorder/voicerecords.db").exists());
		// The constructor takes quality, date, duration, file name, new flag and file size, as the
		// field checks below confirm.
		RecordItem mid = new RecordItem(2, new Date(2000000123L), 7, "mid.mp3", false, 200);
		RecordItem last = new RecordItem(0, new Date(3000000000L), 9, "last.mp3", true, 300);
		RecordItem first = new RecordItem(6, new Date(1000000000L), 5, "first.mp3", true, 100);
		assertTrue(db.addOneRecord(mid) && db.addOneRecord(last) && db.addOneRecord(first));
		// The items were added as mid, last, first, and are listed by date, latest first.
		assertEquals(List.of("last.mp3", "mid.mp3", "first.mp3"), names(db));
		assertEquals(3, db.getRecordsCount());
		// Two of the three items were added flagged new.
		assertEquals(2, db.getNewRecordCount());

		RecordItem got = db.getOneRecord(mid.getId());
		assertEquals(mid.getId(), got.getId());
		assertEquals(2, got.getQuality());
		// The date keeps its milliseconds, 123 ms here.
		assertEquals(new Date(2000000123L), got.getDate());
		assertEquals(7, got.getDuration());
		assertEquals("mid.mp3", got.getFileName());
		assertFalse(got.isNew());
		assertEquals(200, got.getFileSize());

		db.updateRecordFileName(mid.getId(), "renamed.mp3");
		db.updateRecordNewIndex(mid.getId(), true);
		db.updateRecordNewIndex(last.getId(), false);
		got = db.getOneRecord(mid.getId());
		assertEquals("renamed.mp3", got.getFileName());
		assertTrue(got.isNew());
		assertFalse(db.getOneRecord(last.getId()).isNew());

		assertTrue(db.deleteOneRecord(first.getId()));
		assertNull(db.getOneRecord(first.getId()));
		assertEquals(List.of("last.mp3", "renamed.mp3"), names(db));
		assertEquals(2, db.getRecordsCount());
		// mid is now new, last no longer is, and first is deleted, so one new row is left.
		assertEquals(1, db.getNewRecordCount());
		db.close();
	}

	private static List<String> names(AudioRecorderDb db) {
		List<String> names = new ArrayList<String>();
		for (RecordItem item : db.getAllRecords()) {
			names.add(item.getFileName());
		}
		return names;
	}
}
