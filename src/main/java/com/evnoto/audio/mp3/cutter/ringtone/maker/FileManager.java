package com.evnoto.audio.mp3.cutter.ringtone.maker;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Browses folders from the remembered one. Row 0 shows the current path, then come "..", the
 * sub-folders and the supported audio files; a tap on an audio file opens the editor.
 */
public class FileManager extends ListActivity {

	/** The folder or file behind each row, by position; null for the path row. */
	private List<File> mRowFiles = new ArrayList<File>();

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Opens the folder saved by the last folder tap.
		browseTo(new File(PreferenceUtil.getBrowseDirectory(this)));
	}

	/**
	 * An unreadable folder lists no entries (listFiles() returns null).
	 */
	private void browseTo(File dir) {
		IconifiedTextListAdapter adapter = new IconifiedTextListAdapter(this);
		mRowFiles.clear();
		adapter.addItem(new IconifiedText(dir.getAbsolutePath(), null, false));
		// One entry per adapter row, so a click position maps straight to its file.
		mRowFiles.add(null);
		// The root has no parent, so it gets no ".." row.
		if (dir.getParentFile() != null) {
			adapter.addItem(new IconifiedText("..", getResources().getDrawable(R.drawable.file_up), true));
			mRowFiles.add(dir.getParentFile());
		}
		File[] files = dir.listFiles();
		if (files != null) {
			// Every entry shares the folder, so sorting the files sorts them by name.
			Arrays.sort(files);
			Drawable folderIcon = getResources().getDrawable(R.drawable.file_folder);
			// Two passes put all folders before all audio files.
			for (File f : files) {
				if (f.isDirectory()) {
					adapter.addItem(new IconifiedText(f.getName(), folderIcon, true));
					mRowFiles.add(f);
				}
			}
			Drawable audioIcon = getResources().getDrawable(R.drawable.file_audio);
			for (File f : files) {
				if (f.isFile() && CheapSoundFile.isFilenameSupported(f.getName())) {
					adapter.addItem(new IconifiedText(f.getName(), audioIcon, true));
					mRowFiles.add(f);
				}
			}
		}
		setListAdapter(adapter);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		File file = mRowFiles.get(position);
		// The path row does nothing when tapped.
		if (file == null) {
			return;
		}
		if (file.isDirectory()) {
			// Remembered so the next visit opens here.
			PreferenceUtil.setBrowseDirectory(this, file.getAbsolutePath());
			browseTo(file);
			return;
		}
		try {
			// The data is the bare path; RingtoneEditActivity reads it back as a path because it
			// has no "file" scheme.
			Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse(file.getAbsolutePath()));
			intent.setClassName(getPackageName(), RingtoneEditActivity.class.getName());
			startActivity(intent);
		} catch (Exception e) {
			MLog.d("Couldn't start editor");
		}
	}
}
