package com.syravia.ajmal.adan;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.FileUtils;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Installs a track as the default ringtone, notification sound or alarm (RINGTONE_TYPE holds
 * RingtoneManager's TYPE_*). The result is broadcast as RINGTONE_SET or ERROR.
 */
public class SetRingtoneService
        extends IntentService {

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final AudioItem item = intent.getParcelableExtra("com.syravia.ajmal.adan.SetRingtoneService.AUDIO_ITEM");
        final String folder = intent.getStringExtra("com.syravia.ajmal.adan.SetRingtoneService.AUDIO_FOLDER");
        final int type = intent.getIntExtra("com.syravia.ajmal.adan.SetRingtoneService.RINGTONE_TYPE",
                RingtoneManager.TYPE_RINGTONE);

        String action = "com.syravia.ajmal.adan.SetRingtoneService.ERROR";
        try {
            RingtoneManager.setActualDefaultRingtoneUri(this, type, copy(item, folder, type));
            action = "com.syravia.ajmal.adan.SetRingtoneService.RINGTONE_SET";
        } catch (IOException e) {
            e.printStackTrace();
        }
        final Intent result = new Intent(action);
        result.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(result);
    }

    /**
     * Copies the track into the shared folder of its kind of sound, where sound pickers look. Only
     * the media store writes there, so the copy is entered there first and written through it.
     */
    private Uri copy(AudioItem item, String folder, int type) throws IOException {
        // Bundled tracks live under the playlist's assets folder; any other is a local path.
        InputStream in = item.isAsset() ? getAssets().open(folder + "/" + item.getUri())
                : new FileInputStream(item.getUri());
        try {
            final Uri uri = register(item, type);
            OutputStream out = getContentResolver().openOutputStream(uri);
            try {
                FileUtils.copy(in, out);
            } finally {
                out.close();
            }
            return uri;
        } finally {
            in.close();
        }
    }

    /**
     * RingtoneManager takes media store URIs; the entry is marked as its kind of sound.
     */
    private Uri register(AudioItem item, int type) throws IOException {
        final String directory;
        if (type == RingtoneManager.TYPE_ALARM) {
            directory = Environment.DIRECTORY_ALARMS;
        } else if (type == RingtoneManager.TYPE_NOTIFICATION) {
            directory = Environment.DIRECTORY_NOTIFICATIONS;
        } else {
            directory = Environment.DIRECTORY_RINGTONES;
        }
        final ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, new File(item.getUri()).getName());
        values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
        values.put(MediaStore.Audio.Media.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.Media.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        final Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            // A null default would silence that kind of sound instead of setting the track.
            throw new IOException("Media store refused " + item.getUri());
        }
        return uri;
    }
}
