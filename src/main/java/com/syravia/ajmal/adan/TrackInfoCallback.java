package com.syravia.ajmal.adan;

/**
 * Fills the track info fields of Audio57356 from tag metadata, then shows the info dialog.
 */
final class TrackInfoCallback
    implements MetadataCallback
{

    final Audio57356 activity;
    final AudioItem item;

    TrackInfoCallback(Audio57356 audio57356, AudioItem audioitem)
    {
        activity = audio57356;
        item = audioitem;
    }

    @Override
    public final void onMetadataLoaded(TrackMetadata metadata)
    {
        // Dismissed first: the host's removeDialog forgets the dialog but leaves it on screen.
        activity.dismissDialog(3);
        activity.removeDialog(3);
        Audio57356.resetMetadataRequest(activity);
        String title = metadata.getTitle();
        // The item's own title stands in when the tags have none.
        activity.trackInfoTitle = title != null && title.length() > 0 ? title : item.getTitle();
        activity.trackInfoArtist = metadata.getArtist();
        activity.trackInfoAlbum = metadata.getAlbum();
        activity.trackInfoYear = metadata.getYear();
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.showingTrackInfo = true;
        // Fields must be set before the dialog is shown, because onPrepareDialog fills it from them.
        Audio57356.prepareTrackInfoDialog(activity);
        activity.showDialog(2);
    }
}
