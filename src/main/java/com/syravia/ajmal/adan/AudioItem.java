package com.syravia.ajmal.adan;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One track of a Playlist. It travels in intents and saved state, so it is Parcelable; the class
 * and CREATOR are public because Parcel looks CREATOR up by reflection from another package.
 */
public final class AudioItem
    implements Parcelable
{

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>()
    {

        @Override
        public final AudioItem createFromParcel(Parcel parcel)
        {
            return new AudioItem(parcel.readString(), parcel.readString(), parcel.readString(), SourceType.valueOf(parcel.readString()), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString());
        }

        @Override
        public final AudioItem[] newArray(int size)
        {
            return new AudioItem[size];
        }
    };

    private final String album;
    private final String artist;
    private final String description;
    /**
     * The web page of a feed item; empty when none was given.
     */
    private final String link;
    private final String playlistName;
    private final String title;
    private final SourceType type;
    private final String uri;

    /**
     * One entry of the track arrays: the file (an asset name, a path or a URL), its title,
     * description and type.
     */
    AudioItem(String uri, String title, String description, SourceType type)
    {
        this(uri, title, description, type, "", "", "", "");
    }

    AudioItem(String uri, String title, String description, SourceType type, String album, String artist, String playlistName, String link)
    {
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.type = type;
        this.album = album;
        this.artist = artist;
        this.playlistName = playlistName;
        this.link = link;
    }

    /**
     * Null-safe, and only uri and title count, so a copy that came through a Parcel is the same
     * item as the original.
     */
    static boolean isSame(AudioItem a, AudioItem b)
    {
        if (a == null || b == null)
        {
            return a == b;
        }
        return TextUtils.equals(a.uri, b.uri) && TextUtils.equals(a.title, b.title);
    }

    @Override
    public final int describeContents()
    {
        return 0;
    }

    final String getAlbum()
    {
        return album;
    }

    final String getArtist()
    {
        return artist;
    }

    final String getDescription()
    {
        return description;
    }

    final String getPlaylistName()
    {
        return playlistName;
    }

    final SourceType getSourceType()
    {
        return type;
    }

    final String getTitle()
    {
        return title;
    }

    final String getUri()
    {
        return uri;
    }

    /**
     * The address shown as the track's URL: the feed item's link when it has one, else the uri.
     * A bundled asset has no address outside the app, so it gives "".
     */
    final String getUrl()
    {
        if (link != null && link.length() > 0)
        {
            return link;
        }
        return isAsset() ? "" : uri;
    }

    final boolean isAsset()
    {
        return type == SourceType.ASSET;
    }

    /**
     * Only a remote file can be downloaded into the cache; a live stream never ends.
     */
    final boolean isCacheable()
    {
        return type == SourceType.URL;
    }

    /**
     * True when the uri is one another person can open, so sharing appends it.
     */
    final boolean sharesUri()
    {
        return type == SourceType.URL || type == SourceType.STREAM;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags)
    {
        // Same order as createFromParcel reads them.
        parcel.writeString(uri);
        parcel.writeString(title);
        parcel.writeString(description);
        parcel.writeString(type.name());
        parcel.writeString(album);
        parcel.writeString(artist);
        parcel.writeString(playlistName);
        parcel.writeString(link);
    }
}
