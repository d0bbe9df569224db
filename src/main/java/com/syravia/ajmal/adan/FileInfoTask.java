package com.syravia.ajmal.adan;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * What MetadataLoadTask does for an asset, for a file path or URL. AsyncTask skips onPostExecute
 * once the task is cancelled, so a dropped lookup delivers nothing.
 */
final class FileInfoTask extends AsyncTask<String, Void, TrackMetadata>
    implements CancellableTask
{

    private final MetadataCallback callback;

    FileInfoTask(MetadataCallback metadataCallback)
    {
        callback = metadataCallback;
    }

    @Override
    protected final TrackMetadata doInBackground(String... uris)
    {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try
        {
            // The form with headers takes both local paths and http URLs.
            retriever.setDataSource(uris[0], new HashMap<String, String>());
            return MetadataLoadTask.readTags(retriever);
        }
        catch (RuntimeException runtimeexception)
        {
            // Unreadable sources give the empty metadata, so the dialog still shows the item.
            return TrackMetadata.empty();
        }
        finally
        {
            try
            {
                retriever.release();
            }
            catch (IOException ioexception)
            {
                // On this SDK release declares IOException; nothing is left to free then.
            }
        }
    }

    @Override
    protected final void onPostExecute(TrackMetadata metadata)
    {
        callback.onMetadataLoaded(metadata);
    }
}
