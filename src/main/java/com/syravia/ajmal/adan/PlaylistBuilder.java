package com.syravia.ajmal.adan;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Playlist. Without loadTracks the result is an empty shell that the playlist manager
 * fills by expanding the track arrays.
 */
final class PlaylistBuilder
{

    private String name;
    private String owner;
    private RepeatMode repeatMode;
    private ShuffleMode shuffleMode;
    private final List<AudioItem> tracks;
    private PlaylistUpdateMode updateMode;

    /**
     * The context is not kept; loadTracks is handed the one it reads from.
     */
    PlaylistBuilder(Context context)
    {
        name = "";
        owner = "";
        updateMode = PlaylistUpdateMode.AUTOMATIC;
        shuffleMode = ShuffleMode.SEQUENTIAL;
        repeatMode = RepeatMode.OFF;
        tracks = new ArrayList<AudioItem>();
    }

    final Playlist build()
    {
        Playlist playlist = new Playlist(name, owner, updateMode, shuffleMode, repeatMode);
        playlist.setItems(tracks);
        return playlist;
    }

    /**
     * One track per entry of the four parallel track arrays. Feed entries are not expanded here;
     * the screen only calls this for playlists that are not expandable.
     */
    final PlaylistBuilder loadTracks(Context context)
    {
        Resources resources = context.getResources();
        String[] files = resources.getStringArray(R.array.Audio57356_track_files);
        String[] titles = resources.getStringArray(R.array.Audio57356_track_titles);
        String[] descriptions = resources.getStringArray(R.array.Audio57356_track_descriptions);
        String[] types = resources.getStringArray(R.array.Audio57356_track_types);
        for (int i = 0; i < files.length; i++)
        {
            tracks.add(new AudioItem(files[i], titles[i], descriptions[i], SourceType.fromTrackType(types[i])));
        }
        return this;
    }

    final PlaylistBuilder setName(String s)
    {
        name = s;
        return this;
    }

    final PlaylistBuilder setOwner(String s)
    {
        owner = s;
        return this;
    }

    final PlaylistBuilder setRepeatMode(RepeatMode mode)
    {
        repeatMode = mode;
        return this;
    }

    final PlaylistBuilder setShuffleMode(ShuffleMode mode)
    {
        shuffleMode = mode;
        return this;
    }

    final PlaylistBuilder setUpdateMode(PlaylistUpdateMode mode)
    {
        updateMode = mode;
        return this;
    }
}
