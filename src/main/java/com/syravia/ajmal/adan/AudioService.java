package com.syravia.ajmal.adan;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays the current item of one playlist with a MediaPlayer. Screens start it with the action
 * intents and read it through the LocalBinder; every change is broadcast with category DEFAULT,
 * which is what AudioServiceReceiver listens for.
 */
public class AudioService extends Service
    implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener
{

    private MediaPlayer player;
    private Playlist playlist;
    private AudioItem currentItem;
    private PlayerState state = PlayerState.Stopped;
    private boolean trackLoaded;
    /**
     * Set by a pause, so the next PLAY of the paused item resumes it. A screen clears it before a
     * PLAY that must start the track over, such as a tap on its row.
     */
    private boolean continuePlayback;

    final String getPlayAction()
    {
        return "com.syravia.ajmal.adan.audio.action.PLAY";
    }

    final String getPauseAction()
    {
        return "com.syravia.ajmal.adan.audio.action.PAUSE";
    }

    final String getStopAction()
    {
        return "com.syravia.ajmal.adan.audio.action.STOP";
    }

    final String getPreviousAction()
    {
        return "com.syravia.ajmal.adan.audio.action.PREVIOUS";
    }

    final String getNextAction()
    {
        return "com.syravia.ajmal.adan.audio.action.NEXT";
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return new LocalBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        String action = (intent != null ? intent.getAction() : null);
        if (getPlayAction().equals(action))
        {
            // The play button sends the playlist's current index, a row tap its own index.
            if (playlist != null)
            {
                int index = intent.getIntExtra("com.syravia.ajmal.adan.extra.TRACK_INDEX",
                        playlist.getCurrentIndex());
                if (playlist.isValidIndex(index)
                        && !(continuePlayback && resume(playlist.getItem(index))))
                {
                    playlist.setCurrentIndex(index);
                    load();
                }
            }
        } else if (getPauseAction().equals(action))
        {
            if (state == PlayerState.Playing)
            {
                player.pause();
                continuePlayback = true;
                setState(PlayerState.Paused);
            }
        } else if (getStopAction().equals(action))
        {
            stop();
        } else if (getPreviousAction().equals(action))
        {
            if (playlist != null && playlist.previous())
            {
                load();
            }
        } else if (getNextAction().equals(action))
        {
            if (playlist != null && playlist.next(PlaylistAdvanceMode.MANUAL))
            {
                load();
            }
        } else if ("com.syravia.ajmal.adan.audio.action.PLAY_IF_PAUSED".equals(action))
        {
            // Sent when an interstitial ad closes; anything else started meanwhile is left alone.
            resume(intent.getParcelableExtra("com.syravia.ajmal.adan.extra.AUDIO_ITEM"));
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy()
    {
        if (player != null)
        {
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    final Playlist getPlaylist()
    {
        return playlist;
    }

    final void setPlaylist(Playlist newPlaylist)
    {
        playlist = newPlaylist;
    }

    // Creates the player on first use, so a service that is only bound holds none.
    final void prepare()
    {
        if (player == null)
        {
            player = new MediaPlayer();
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
        }
    }

    // Errors are broadcast when they happen and not kept, so there is no status to clear.
    final void clearStatus()
    {
    }

    final void setContinuePlayback(boolean continuePlayback)
    {
        this.continuePlayback = continuePlayback;
    }

    // Remote files are always streamed (PlaybackType has no other value), so nothing is kept.
    final void setPlaybackMode(PlaybackType playbackType)
    {
    }

    final AudioItem getCurrentItem()
    {
        return currentItem;
    }

    // The title, or the URI for an item without one; "" before any track, which the screen shows
    // as its no-track text.
    final String getNowPlayingText()
    {
        if (currentItem == null)
        {
            return "";
        }
        String title = currentItem.getTitle();
        return (title != null && title.length() > 0 ? title : currentItem.getUri());
    }

    final PlayerState getState()
    {
        return state;
    }

    final boolean isPlaying()
    {
        return state == PlayerState.Playing;
    }

    final boolean isIdle()
    {
        return state == PlayerState.Stopped;
    }

    final boolean isActive()
    {
        return state != PlayerState.Stopped;
    }

    // True once the player is prepared, while playing or paused; position and duration need it.
    final boolean isTrackLoaded()
    {
        return trackLoaded;
    }

    final int getPosition()
    {
        return (trackLoaded ? player.getCurrentPosition() : -1);
    }

    final int getDuration()
    {
        return (trackLoaded ? player.getDuration() : -1);
    }

    // The broadcast moves a paused screen's bar and time, which no progress tick updates.
    final void seekTo(int millis)
    {
        if (trackLoaded)
        {
            player.seekTo(millis);
            sendBroadcast(broadcast("POSITION_CHANGED")
                    .putExtra("com.syravia.ajmal.adan.extra.SEEK_POSITION", millis));
        }
    }

    final RepeatMode getRepeatMode()
    {
        return (playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF);
    }

    final void setRepeatMode(RepeatMode mode)
    {
        if (playlist != null)
        {
            playlist.setRepeatMode(mode);
        }
    }

    final ShuffleMode getShuffleMode()
    {
        return (playlist != null ? playlist.getShuffleMode() : ShuffleMode.SEQUENTIAL);
    }

    @Override
    public final void onPrepared(MediaPlayer mediaplayer)
    {
        trackLoaded = true;
        mediaplayer.start();
        setState(PlayerState.Playing);
    }

    // The playlist's repeat and shuffle modes decide what follows; with nothing left it stops.
    @Override
    public final void onCompletion(MediaPlayer mediaplayer)
    {
        if (playlist != null && playlist.next(PlaylistAdvanceMode.AUTOMATIC))
        {
            load();
        } else
        {
            stop();
        }
    }

    // Handled here, because an unhandled error would call onCompletion and skip to the next track.
    @Override
    public final boolean onError(MediaPlayer mediaplayer, int what, int extra)
    {
        fail();
        return true;
    }

    // Resumes the item only when it is the one paused here.
    private boolean resume(AudioItem item)
    {
        if (state == PlayerState.Paused && AudioItem.isSame(item, currentItem))
        {
            player.start();
            setState(PlayerState.Playing);
            return true;
        }
        return false;
    }

    // Opens and starts the playlist's current item; onPrepared starts playback.
    private void load()
    {
        prepare();
        player.reset();
        trackLoaded = false;
        currentItem = playlist.getCurrentItem();
        setState(PlayerState.Preparing);
        sendBroadcast(broadcast("NOW_PLAYING_TEXT_CHANGED")
                .putExtra("com.syravia.ajmal.adan.extra.NOW_PLAYING_TEXT", getNowPlayingText()));
        sendBroadcast(broadcast("TRACK_CHANGED"));
        try
        {
            if (currentItem.isAsset())
            {
                // Bundled tracks lie in the assets folder named after the playlist.
                AssetFileDescriptor afd = getAssets().openFd(playlist.getFolder() + "/"
                        + currentItem.getUri());
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
            } else
            {
                player.setDataSource(currentItem.getUri());
            }
            player.prepareAsync();
        } catch (IOException e)
        {
            fail();
        }
    }

    private void stop()
    {
        if (player != null)
        {
            player.reset();
        }
        trackLoaded = false;
        setState(PlayerState.Stopped);
    }

    private void fail()
    {
        stop();
        sendBroadcast(broadcast("ERROR").putExtra("com.syravia.ajmal.adan.extra.ERROR_MESSAGE",
                getString(R.string.unable_to_play, getNowPlayingText())));
    }

    // The playlist carries the state too, because the screen saves and compares it from there.
    private void setState(PlayerState newState)
    {
        state = newState;
        if (playlist != null)
        {
            playlist.setPlayerState(newState);
        }
        sendBroadcast(broadcast("STATE_CHANGED")
                .putExtra("com.syravia.ajmal.adan.extra.STATE", newState.name()));
    }

    private static Intent broadcast(String name)
    {
        return new Intent("com.syravia.ajmal.adan.broadcast." + name)
                .addCategory(Intent.CATEGORY_DEFAULT);
    }
}
