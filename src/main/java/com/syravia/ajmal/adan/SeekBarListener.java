package com.syravia.ajmal.adan;

import android.widget.SeekBar;

/**
 * Seeks the player when the user drags the screen's seek bar. Progress set by the screen itself
 * is not from the user, so it does not seek.
 */
final class SeekBarListener
    implements SeekBar.OnSeekBarChangeListener
{

    final Audio57356 activity;

    SeekBarListener(Audio57356 audio57356)
    {
        activity = audio57356;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
    {
        if (fromUser && activity.audioService != null)
        {
            activity.audioService.seekTo(progress);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar)
    {
    }
}
