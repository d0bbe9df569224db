/*
 * Reads the tags of one asset file in the background with MediaMetadataRetriever and passes the
 * resulting TrackMetadata to a MetadataCallback on the main thread. The raw AsyncTask overrides
 * cast their arguments and forward to typed private methods. A null descriptor or a retriever
 * error yields TrackMetadata.empty(). Cancelling drops the callback, and onPostExecute also checks
 * isCancelled, so a cancelled task does not report.
 */
package com.syravia.ajmal.adan;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

public final class MetadataLoadTask extends AsyncTask
    implements CancellableTask
{

    /**
     * Set to null by onCancelled, so it can be null by the time onPostExecute runs.
     */
    private MetadataCallback callback;

    public MetadataLoadTask(MetadataCallback metadataCallback)
    {
        callback = metadataCallback;
    }

    /**
     * The tags of what the retriever was set to; FileInfoTask reads its sources with it too.
     */
    static TrackMetadata readTags(MediaMetadataRetriever retriever)
    {
        // the album artist stands in when no artist is set
        return new TrackMetadataBuilder()
                .setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                .setArtist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null
                        ? retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
                        : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                .setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                .setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                .setDuration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                .setGenre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                .build();
    }

    /**
     * Only the first descriptor is read; the retriever is released in finally, whether the tags
     * were read or an exception was caught.
     */
    private static TrackMetadata doInBackground(AssetFileDescriptor... descriptors)
    {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        if (descriptors[0] != null)
        {
            try
            {
                AssetFileDescriptor descriptor = descriptors[0];
                // Offset and length limit the retriever to this asset's part of the file
                // descriptor, which can cover a larger packed file.
                retriever.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                return readTags(retriever);
            }
            catch (IllegalArgumentException illegalargumentexception)
            {
                // IllegalArgumentException is a RuntimeException, so both catches only log and
                // fall through to the empty result.
                illegalargumentexception.printStackTrace();
            }
            catch (RuntimeException runtimeexception)
            {
                runtimeexception.printStackTrace();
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
        // Reached after a null descriptor or a caught failure.
        return TrackMetadata.empty();
    }

    /**
     * Runs on the main thread; the isCancelled check also covers a task cancelled after its
     * background work finished.
     */
    private void onPostExecute(TrackMetadata metadata)
    {
        if (!isCancelled() && callback != null)
        {
            callback.onMetadataLoaded(metadata);
        }
    }

    @Override
    protected final Object doInBackground(Object aobj[])
    {
        // execute(afd) on this raw task passes an Object[], which cannot be cast to
        // AssetFileDescriptor[].
        return doInBackground((AssetFileDescriptor)aobj[0]);
    }

    @Override
    protected final void onCancelled()
    {
        // Clearing the callback lets go of whatever it refers to while the background work may
        // still be running.
        callback = null;
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        onPostExecute((TrackMetadata)obj);
    }
}
