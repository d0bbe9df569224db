package com.syravia.ajmal.adan;

import android.content.Context;

/**
 * The listener's playback choices for remote files.
 */
final class PodcastPreferences
{

    // This build offers no setting for it, so every screen streams.
    static PlaybackType getPlaybackType(Context context)
    {
        return PlaybackType.STREAM;
    }
}
