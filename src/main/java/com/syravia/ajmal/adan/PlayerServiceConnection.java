/*
 * Connects Audio57356 to its AudioService and brings the screen in line with it. On connect it
 * stores the service, refreshes the seek bar and mode indicators, and starts the time blink when
 * playback is paused. It then reconciles playlists. A matching non-empty service playlist replaces
 * the activity's own. A missing or empty one is replaced by the activity's. Both branches prepare
 * the service and apply the activity's playback mode, and the list adapter is always updated last.
 */
package com.syravia.ajmal.adan;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection
    implements ServiceConnection
{

    final Audio57356 activity;

    PlayerServiceConnection(Audio57356 audio57356)
    {
        activity = audio57356;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        activity.audioService = (AudioService)((LocalBinder)ibinder).getService();
        activity.serviceBound = true;
        activity.updateSeekBar();
        activity.updateModeIndicators();
        if (activity.audioService.getState() == PlayerState.Paused)
        {
            activity.startTimeBlink();
        }
        if (activity.playlist != null && activity.audioService != null)
        {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            if (servicePlaylist != null && servicePlaylist.getCount() != 0)
            {
                // When the service holds a different non-empty playlist, neither side is changed.
                if (activity.playlist.matches(servicePlaylist))
                {
                    // The activity adopts the service's instance, so both refer to one object and
                    // the adapter shows the service's copy.
                    activity.playlist = servicePlaylist;
                    activity.audioService.prepare();
                    activity.audioService.setPlaybackMode(activity.playbackType);
                    PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
                    if (adapter != null)
                    {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            } else
            {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.prepare();
                activity.audioService.setPlaybackMode(activity.playbackType);
            }
            // The list position and, once per fresh launch (needsSync), the playback are restored
            // by updateListAdapter below; the track and state come from the service's playlist.
        }
        activity.updateListAdapter(activity.getListView());
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Only the flag is cleared; audioService keeps its last reference.
        activity.serviceBound = false;
    }
}
