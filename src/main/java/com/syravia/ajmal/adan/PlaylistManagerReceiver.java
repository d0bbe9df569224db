/*
 * Receives playlist manager broadcasts for Audio57356 and installs the loaded or expanded
 * playlist. For LOADED and EXPANDED it takes the manager's static playlist, reapplies the stored
 * repeat and shuffle modes, remaps the service's current track and refreshes the list and the
 * indicators. NOT_LOADED triggers an expansion from resources, and both EXPANDED and an ERROR with
 * status ERROR_EXPANDING hide the progress indicator.
 */
package com.syravia.ajmal.adan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio57356 activity;

    public PlaylistManagerReceiver(Audio57356 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.syravia.ajmal.adan.Audio57356.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Decided before the playlist is replaced: the service takes the new playlist outright
            // when it has none, or when it holds one that is the same as the old one.
            boolean checkServicePlaylist = (activity.audioService != null &&
                    (activity.audioService.getPlaylist() == null
                            || activity.audioService.getPlaylist().isSameAs(activity.playlist)));
            RepeatMode repeatMode = activity.getRepeatMode();
            ShuffleMode shuffleMode = activity.getShuffleMode();

            Playlist mainPlaylist = Audio57356_PlaylistManager.getPlaylist();
            if (mainPlaylist != null) {
                activity.playlist = mainPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                activity.updateModeIndicators();
                // A loaded playlist is saved again. An expansion is not saved here, because
                // expandPlaylist already asks the manager to save after expanding.
                activity.savePlaylist();

                if (checkServicePlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.clearStatus();
                }

                activity.updateSeekBar();
                // A paused track of this playlist starts its time blink again after the refresh.
                if (activity.audioService != null &&
                        activity.isPlayingThisPlaylist() &&
                        activity.audioService.getState() ==
                        PlayerState.Paused) {
                    activity.startTimeBlink();
                }
            }

        } else if ("com.syravia.ajmal.adan.Audio57356.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            activity.expandPlaylist();

        } else if ("com.syravia.ajmal.adan.Audio57356.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean checkServicePlaylist = (activity.audioService != null &&
                    (activity.audioService.getPlaylist() == null
                            || activity.audioService.getPlaylist().isSameAs(activity.playlist)));
            RepeatMode repeatMode = activity.getRepeatMode();
            ShuffleMode shuffleMode = activity.getShuffleMode();

            Playlist mainPlaylist = Audio57356_PlaylistManager.getPlaylist();
            if (mainPlaylist != null) {
                activity.playlist = mainPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                activity.updateModeIndicators();

                if (checkServicePlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.clearStatus();
                }
            }
            activity.hideProgressIndicator();

        } else if ("com.syravia.ajmal.adan.Audio57356.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Nothing to do once the playlist is saved.
        } else if ("com.syravia.ajmal.adan.Audio57356.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra(
                    "com.syravia.ajmal.adan.PlaylistManager.extra.STATUS");
            if (status != null) {
                // valueOf throws IllegalArgumentException for a status name that PlaylistStatus
                // does not have.
                PlaylistStatus resultStatus = PlaylistStatus.valueOf(status);
                switch (resultStatus) {
                    case ERROR_EXPANDING:
                        activity.hideProgressIndicator();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
