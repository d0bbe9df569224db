/*
 * Receives stream metadata for an AudioItem shown in Audio57356, closes dialog 3, fills the
 * activity's trackInfo fields and then opens dialog 2. When metadata is present, the song title is
 * added to the item title. A Shoutcast block then lists status, current and unique listeners,
 * peak, maximum and bitrate, one per line. Without metadata only the item title is used and the
 * block stays empty.
 */
package com.syravia.ajmal.adan;

final class MetadataDialogCallback
    implements StreamMetadataListener
{

    final Audio57356 activity;
    final AudioItem item;

    MetadataDialogCallback(Audio57356 audio57356, AudioItem audioitem)
    {
        activity = audio57356;
        item = audioitem;
    }

    @Override
    public final void onMetadataReceived(StreamMetadata metadata)
    {
        // Dismissed first: the host's removeDialog forgets the dialog but leaves it on screen.
        activity.dismissDialog(3);
        activity.removeDialog(3);
        Audio57356.resetMetadataRequest(activity);
        // The shared empty() value is compared by identity and counts as missing data, just like
        // null.
        if (metadata != null && metadata != StreamMetadata.empty())
        {
            String lineSeparator = System.getProperty("line.separator");
            // Example: item title Radio and song Song X give Radio, a blank line, then Song X; an
            // empty song title leaves just Radio.
            if (metadata.getSongTitle().length() > 0)
            {
                activity.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else
            {
                activity.trackInfoTitle = item.getTitle();
            }
            String status;
            // Any nonzero stream status counts as online; only 0 gives the offline text.
            if (metadata.getStreamStatus() != 0)
            {
                status = activity.getString(R.string.metadata_status_online);
            } else
            {
                status = activity.getString(R.string.metadata_status_offline);
            }
            activity.trackInfoShoutcast = new StringBuilder().append(status).append(lineSeparator)
                    .append(activity.getString(R.string.metadata_current_listeners,
                            metadata.getCurrentListeners(), metadata.getUniqueListeners()))
                    .append(lineSeparator)
                    .append(activity.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()))
                    .append(lineSeparator)
                    .append(activity.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()))
                    .append(lineSeparator)
                    .append(activity.getString(R.string.metadata_bitrate, metadata.getBitrate()))
                    .toString();
        } else
        {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }
        // Artist, album and year are blanked so values from an earlier track do not remain; the
        // description field carries the stream URL instead.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getUrl();
        // Every field is set before the dialog is prepared and shown.
        activity.showingTrackInfo = true;
        Audio57356.prepareTrackInfoDialog(activity);
        activity.showDialog(2);
    }
}
