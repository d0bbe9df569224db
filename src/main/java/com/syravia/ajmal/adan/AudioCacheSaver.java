package com.syravia.ajmal.adan;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the AudioCacheMap of extra.AUDIO_CACHE to the app-private file extra.FILENAME, off the
 * main thread, and broadcasts SAVED or ERROR with that file name.
 */
public class AudioCacheSaver extends IntentService {

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String fileName = intent.getStringExtra("com.syravia.ajmal.adan.extra.FILENAME");
        final AudioCacheMap map = intent.getParcelableExtra("com.syravia.ajmal.adan.extra.AUDIO_CACHE");
        String action = "com.syravia.ajmal.adan.AudioCacheSaver.broadcast.SAVED";
        // The map is written straight into a Parcel, so loading needs no class loader.
        final Parcel parcel = Parcel.obtain();
        try (FileOutputStream out = openFileOutput(fileName, MODE_PRIVATE)) {
            map.writeToParcel(parcel, 0);
            out.write(parcel.marshall());
        } catch (IOException e) {
            e.printStackTrace();
            action = "com.syravia.ajmal.adan.AudioCacheSaver.broadcast.ERROR";
        } finally {
            parcel.recycle();
        }
        final Intent result = new Intent(action);
        result.addCategory("android.intent.category.DEFAULT");
        result.putExtra("com.syravia.ajmal.adan.extra.FILENAME", fileName);
        sendBroadcast(result);
    }
}
