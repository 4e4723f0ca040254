/*
 * Checks the file browser, which opens in the folder saved in preferences. Its list shows the
 * current path, a parent entry, subfolders and audio files but not other files. Tapping audio
 * starts the editor with the file path, and tapping a folder moves into it and saves it as the new
 * start folder. Each test builds the folder tree under external storage before the activity is
 * launched.
 */
package com.evnoto.audio.mp3.cutter.ringtone.maker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {
    private File root;
    private File sub;

    @Before
    public void setUp() throws IOException {
        root = new File(Environment.getExternalStorageDirectory(), "music");
        sub = new File(root, "sub");
        // mkdirs on sub/inner creates both folders, so root has one subfolder to list and sub has
        // one too.
        new File(sub, "inner").mkdirs();
        new File(root, "song.mp3").createNewFile();
        new File(root, "notes.txt").createNewFile();
        // The browser opens in this folder, so it must be set before the activity is built.
        PreferenceUtil.setBrowseDirectory(RuntimeEnvironment.getApplication(), root.getPath());
    }

    private static List<String> rows(FileManager fm) {
        ListAdapter adapter = fm.getListAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each adapter item is an IconifiedText whose text is what the row shows.
            texts.add(((IconifiedText) adapter.getItem(i)).getText());
        }
        return texts;
    }

    @Test
    public void listsFoldersAndAudioAndTapOpensEditor() {
        FileManager fm = Robolectric.buildActivity(FileManager.class).setup().get();
        // notes.txt is left out; the rows are the header path, "..", folders, then audio.
        assertEquals(Arrays.asList(root.getAbsolutePath(), "..", "sub", "song.mp3"), rows(fm));

        shadowOf(fm.getListView()).performItemClick(3);
        Intent intent = shadowOf(fm).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, intent.getAction());
        assertEquals(new File(root, "song.mp3").getAbsolutePath(), intent.getData().toString());
        assertEquals(RingtoneEditActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void tapOnFolderBrowsesAndIsRemembered() {
        FileManager fm = Robolectric.buildActivity(FileManager.class).setup().get();
        shadowOf(fm.getListView()).performItemClick(2);
        List<String> inSub = Arrays.asList(sub.getAbsolutePath(), "..", "inner");
        assertEquals(inSub, rows(fm));
        // A newly built browser opens in sub, which shows the tap stored that folder.
        assertEquals(inSub, rows(Robolectric.buildActivity(FileManager.class).setup().get()));
    }
}
