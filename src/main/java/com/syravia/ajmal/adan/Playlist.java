package com.syravia.ajmal.adan;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The tracks of one named playlist, the cursor on the current track and the order shuffle mode
 * plays them in. Rows keep their list order; shuffling only changes the play order.
 */
final class Playlist
{

    private int currentIndex;
    private final List<AudioItem> items;
    private final String name;
    /**
     * Row indexes in shuffled play order. Sequential mode ignores it and plays the rows in order.
     */
    private List<Integer> order;
    private final String owner;
    private PlayerState playerState;
    private RepeatMode repeatMode;
    private ShuffleMode shuffleMode;
    private final PlaylistUpdateMode updateMode;

    Playlist(String name, String owner, PlaylistUpdateMode updateMode, ShuffleMode shuffleMode, RepeatMode repeatMode)
    {
        this.name = name;
        this.owner = owner;
        this.updateMode = updateMode;
        this.shuffleMode = shuffleMode;
        this.repeatMode = repeatMode;
        playerState = PlayerState.Stopped;
        items = new ArrayList<AudioItem>();
        order = new ArrayList<Integer>();
        currentIndex = -1;
    }

    /**
     * True when the track arrays name a feed, which only the playlist manager can expand.
     */
    static boolean isExpandable(Context context)
    {
        for (String type : context.getResources().getStringArray(R.array.Audio57356_track_types))
        {
            if (SourceType.fromTrackType(type) == SourceType.RSS)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * isEqualTo compares item by item as it goes, so nothing has to be set up before it.
     */
    static void prepareComparison()
    {
    }

    final int getCount()
    {
        return items.size();
    }

    final AudioItem getCurrentItem()
    {
        return getItem(currentIndex);
    }

    final int getCurrentIndex()
    {
        return currentIndex;
    }

    /**
     * Bundled files sit in an assets folder named after the playlist.
     */
    final String getFolder()
    {
        return name;
    }

    final AudioItem getItem(int index)
    {
        return isValidIndex(index) ? items.get(index) : null;
    }

    final String getName()
    {
        return name;
    }

    final String getOwner()
    {
        return owner;
    }

    final PlayerState getPlayerState()
    {
        return playerState;
    }

    final RepeatMode getRepeatMode()
    {
        return repeatMode;
    }

    final ShuffleMode getShuffleMode()
    {
        return shuffleMode;
    }

    final PlaylistUpdateMode getUpdateMode()
    {
        return updateMode;
    }

    final String getUri(int index)
    {
        AudioItem item = getItem(index);
        return item != null ? item.getUri() : null;
    }

    /**
     * Both lists play the same items in the same shuffled order, so shuffling one of them again
     * would only make the two sides differ.
     */
    final boolean hasSameOrder(Playlist playlist)
    {
        return matches(playlist) && order.equals(playlist.order);
    }

    /**
     * Finds this very object, not an equal copy; indexOfUri finds copies.
     */
    final int indexOf(AudioItem item)
    {
        return items.indexOf(item);
    }

    final int indexOfUri(String uri)
    {
        for (int i = 0; i < items.size(); i++)
        {
            if (TextUtils.equals(items.get(i).getUri(), uri))
            {
                return i;
            }
        }
        return -1;
    }

    final boolean isCurrentIndex(int index)
    {
        return isValidIndex(index) && index == currentIndex;
    }

    /**
     * Matches and is on the same track. syncServicePlaylist only moves the new list's cursor onto
     * the service's track when the two are not equal, so the cursor has to count here.
     */
    final boolean isEqualTo(Playlist playlist)
    {
        return matches(playlist) && currentIndex == playlist.currentIndex;
    }

    /**
     * The same playlist holding the same items in the same rows, wherever its cursor is. A
     * freshly built list adopts the service's one that matches, cursor and all.
     */
    final boolean matches(Playlist playlist)
    {
        if (!isSameAs(playlist) || playlist.getCount() != getCount())
        {
            return false;
        }
        for (int i = 0; i < items.size(); i++)
        {
            if (!AudioItem.isSame(items.get(i), playlist.items.get(i)))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * The same playlist by name and owner, whatever it holds now. A null playlist is never the
     * same, so callers can pass the service's playlist unchecked.
     */
    final boolean isSameAs(Playlist playlist)
    {
        return playlist != null && TextUtils.equals(name, playlist.name) && TextUtils.equals(owner, playlist.owner);
    }

    final boolean isValidIndex(int index)
    {
        return index >= 0 && index < items.size();
    }

    /**
     * A track that ended repeats under ONE_TRACK and stops after the last one under OFF. The
     * user's next button always moves on and wraps to the first track.
     */
    final boolean next(PlaylistAdvanceMode mode)
    {
        if (items.isEmpty())
        {
            return false;
        }
        if (mode == PlaylistAdvanceMode.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex))
        {
            return true;
        }
        int position = getPlayPosition() + 1;
        if (position >= items.size())
        {
            if (mode == PlaylistAdvanceMode.AUTOMATIC && repeatMode != RepeatMode.ALL_TRACKS)
            {
                return false;
            }
            position = 0;
        }
        currentIndex = getRowAt(position);
        return true;
    }

    /**
     * Moves back in play order, wrapping from the first track to the last.
     */
    final boolean previous()
    {
        if (items.isEmpty())
        {
            return false;
        }
        int position = getPlayPosition() - 1;
        if (position < 0)
        {
            position = items.size() - 1;
        }
        currentIndex = getRowAt(position);
        return true;
    }

    final void setCurrentIndex(int index)
    {
        currentIndex = index;
    }

    /**
     * Replaces the tracks and clears the cursor. The new play order is shuffled at once, so a
     * list that is switched to shuffle mode later already has one.
     */
    final void setItems(List<AudioItem> tracks)
    {
        items.clear();
        items.addAll(tracks);
        currentIndex = -1;
        shuffle();
    }

    final void setPlayerState(PlayerState state)
    {
        playerState = state;
    }

    final void setRepeatMode(RepeatMode mode)
    {
        repeatMode = mode;
    }

    final void setShuffleMode(ShuffleMode mode)
    {
        shuffleMode = mode;
    }

    final void shuffle()
    {
        List<Integer> rows = new ArrayList<Integer>();
        for (int i = 0; i < items.size(); i++)
        {
            rows.add(i);
        }
        Collections.shuffle(rows);
        order = rows;
    }

    /**
     * The current track's place in play order, or -1 when there is none.
     */
    private int getPlayPosition()
    {
        if (!isValidIndex(currentIndex))
        {
            return -1;
        }
        return shuffleMode == ShuffleMode.SHUFFLE ? order.indexOf(currentIndex) : currentIndex;
    }

    private int getRowAt(int position)
    {
        return shuffleMode == ShuffleMode.SHUFFLE ? order.get(position) : position;
    }
}
