package com.syravia.ajmal.adan;

/**
 * Collects the tags read by MetadataLoadTask and FileInfoTask.
 */
final class TrackMetadataBuilder
{

    private String title;
    private String artist;
    private String album;
    private String year;

    final TrackMetadataBuilder setTitle(String s)
    {
        title = s;
        return this;
    }

    final TrackMetadataBuilder setArtist(String s)
    {
        artist = s;
        return this;
    }

    final TrackMetadataBuilder setAlbum(String s)
    {
        album = s;
        return this;
    }

    final TrackMetadataBuilder setYear(String s)
    {
        year = s;
        return this;
    }

    /**
     * The info dialog has no row for the duration or the genre, so they are not kept.
     */
    final TrackMetadataBuilder setDuration(String s)
    {
        return this;
    }

    final TrackMetadataBuilder setGenre(String s)
    {
        return this;
    }

    final TrackMetadata build()
    {
        return new TrackMetadata(title, artist, album, year);
    }
}
