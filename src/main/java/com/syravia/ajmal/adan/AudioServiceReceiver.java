/*
 * Receives the player service's broadcasts for Audio57356 and mirrors them into its controls.
 * State changes switch the play and pause buttons, the time blink and the seek bar; position
 * updates move the seek bar; text and error broadcasts set the track title. Every broadcast is
 * ignored unless the service holds the activity's own playlist. After each state change the list
 * adapter is redrawn so the rows reflect the new state.
 */
package com.syravia.ajmal.adan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class AudioServiceReceiver extends BroadcastReceiver {

    final Audio57356 activity;

    public AudioServiceReceiver(Audio57356 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Broadcasts about another playlist must not touch this screen, so everything is gated on
        // the service holding this playlist.
        if (activity.isPlayingThisPlaylist()) {
            if ("com.syravia.ajmal.adan.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.syravia.ajmal.adan.extra.STATE");
                // valueOf throws NullPointerException when the STATE extra is missing and
                // IllegalArgumentException for an unknown name.
                switch (PlayerState.valueOf(stateName)) {
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        activity.stopTimeBlink();
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTimeText("0:00");
                        break;

                    case Playing:
                        activity.updateSeekBar();
                        activity.updatePlayPauseButtons(true);
                        activity.stopTimeBlink();
                        break;

                    // Paused makes the current time blink until a later state stops it.
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        activity.startTimeBlink();
                        break;

                    case Stopped:
                        // onStop may have cleared the seek bar, so it is looked up again before it
                        // is reset.
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar)activity.
                                    findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTimeText("0:00");
                        activity.updatePlayPauseButtons(false);
                        activity.stopTimeBlink();
                        // The title is cleared unless it already shows the no_track placeholder.
                        if (activity.statusText != null && !activity.
                                statusText.equals(activity.getString(
                                R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;

                    default:
                        break;
                }
                BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            } else if ("com.syravia.ajmal.adan.broadcast.POSITION_CHANGED".equals(
                    action)) {
                // The position is applied only while a seek bar is cached; otherwise the next
                // updateSeekBar catches up.
                if (activity.seekBar != null) {
                    int position = intent.getIntExtra(
                            "com.syravia.ajmal.adan.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTimeText(
                            TimeFormatter.format(position));
                }
            } else if ("com.syravia.ajmal.adan.broadcast.NOW_PLAYING_TEXT_CHANGED".
                    equals(action)) {
                String text = intent.getStringExtra(
                        "com.syravia.ajmal.adan.extra.NOW_PLAYING_TEXT");
                // Empty text becomes the no_track placeholder. While the service is stopped, new
                // text replaces an existing real title with an empty string instead of being
                // shown.
                if (text == null || text.length() == 0) {
                    text = activity.getString(R.string.no_track);
                } else {
                    if (activity.audioService != null && activity.audioService.getState()
                            == PlayerState.Stopped) {
                        if (activity.statusText != null && !activity.statusText.
                                equals(activity.getString(R.string.no_track))) {
                            text = "";
                        }
                    }
                }
                activity.setTrackTitle(text);
            } else if ("com.syravia.ajmal.adan.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do for a track change.
            } else if ("com.syravia.ajmal.adan.broadcast.ERROR".equals(action)) {
                String error = intent.getStringExtra("com.syravia.ajmal.adan.extra.ERROR_MESSAGE");
                if (error != null) {
                    activity.setTrackTitle(error);
                }
            }
        }
    }
}
