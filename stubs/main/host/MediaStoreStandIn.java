// Stand-in for the system media store (authority "media"): internal and external audio share
// one table whose _data, title and flags the app reads and writes like any legacy-storage app.
package host;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

public class MediaStoreStandIn extends TableStandIn {

    public MediaStoreStandIn() {
        super("audio", "_data TEXT, title TEXT, artist TEXT, album TEXT,"
                + " is_ringtone INTEGER DEFAULT 0, is_alarm INTEGER DEFAULT 0,"
                + " is_notification INTEGER DEFAULT 0, is_music INTEGER DEFAULT 0,"
                + " mime_type TEXT, _size INTEGER, duration INTEGER, title_key TEXT,"
                + " _display_name TEXT, date_added INTEGER");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String title = values.getAsString(MediaStore.Audio.Media.TITLE);
        if (title != null && !values.containsKey(MediaStore.Audio.Media.TITLE_KEY)) {
            values = new ContentValues(values);
            // The real media store derives title_key otherwise, not by lowercasing.
            values.put(MediaStore.Audio.Media.TITLE_KEY, title.toLowerCase());
        }
        return super.insert(uri, values);
    }
}
