/*
 * Immutable holder for the four tags the info dialog shows, built by TrackMetadataBuilder and read
 * by TrackInfoCallback.
 */
package com.syravia.ajmal.adan;

/**
 * The tags the info dialog shows. A missing tag is null.
 */
final class TrackMetadata
{

    /**
     * One shared instance with every tag null, returned by empty(); sharing it is harmless because
     * no field can change after construction.
     */
    private static final TrackMetadata EMPTY = new TrackMetadata(null, null, null, null);

    private final String title;
    private final String artist;
    private final String album;
    private final String year;

    TrackMetadata(String title, String artist, String album, String year)
    {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.year = year;
    }

    static TrackMetadata empty()
    {
        return EMPTY;
    }

    final String getTitle()
    {
        return title;
    }

    final String getArtist()
    {
        return artist;
    }

    final String getAlbum()
    {
        return album;
    }

    final String getYear()
    {
        return year;
    }
}
