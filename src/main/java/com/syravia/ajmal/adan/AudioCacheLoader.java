/*
 * Rebuilds a saved cache in memory. The whole file is copied into a byte buffer, unmarshalled into
 * a Parcel, rewound and passed to AudioCacheMap.CREATOR. Whatever happens, one broadcast goes out
 * carrying the requested file name, so a listener can match the reply to its request.
 */
package com.syravia.ajmal.adan;

import android.app.IntentService;
import android.content.Intent;
import android.os.FileUtils;
import android.os.Parcel;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads the AudioCacheMap that AudioCacheSaver wrote to the app-private file extra.FILENAME and
 * broadcasts LOADED with it in extra.AUDIO_CACHE, or ERROR (also when there is no such file).
 */
public class AudioCacheLoader extends IntentService {

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String fileName = intent.getStringExtra("com.syravia.ajmal.adan.extra.FILENAME");
        final Intent result = new Intent("com.syravia.ajmal.adan.AudioCacheLoader.broadcast.LOADED");
        final Parcel parcel = Parcel.obtain();
        try (FileInputStream in = openFileInput(fileName)) {
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            FileUtils.copy(in, bytes);
            parcel.unmarshall(bytes.toByteArray(), 0, bytes.size());
            // Unmarshalling leaves the read position at the end of the data, so without this
            // rewind createFromParcel would read nothing valid.
            parcel.setDataPosition(0);
            result.putExtra("com.syravia.ajmal.adan.extra.AUDIO_CACHE", AudioCacheMap.CREATOR.createFromParcel(parcel));
        } catch (IOException e) {
            e.printStackTrace();
            // Only the action changes, so the error reply still carries FILENAME; it has no
            // AUDIO_CACHE extra because putExtra is the last step of the try.
            result.setAction("com.syravia.ajmal.adan.AudioCacheLoader.broadcast.ERROR");
        } finally {
            parcel.recycle();
        }
        result.addCategory("android.intent.category.DEFAULT");
        result.putExtra("com.syravia.ajmal.adan.extra.FILENAME", fileName);
        sendBroadcast(result);
    }
}
