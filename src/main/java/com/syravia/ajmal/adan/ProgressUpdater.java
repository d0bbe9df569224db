/*
 * Runnable that copies the AudioService position into the seek bar and current-time text of
 * Audio57356. It reposts itself every second only while playback continues, so the loop stops on
 * its own once playing ends.
 */
package com.syravia.ajmal.adan;

final class ProgressUpdater
    implements Runnable
{

    final Audio57356 activity;

    ProgressUpdater(Audio57356 audio57356)
    {
        activity = audio57356;
    }

    @Override
    public final void run()
    {
        if (activity.audioService != null)
        {
            if (activity.seekBar != null)
            {
                int position = activity.audioService.getPosition();
                // A position of -1 means none is known: the bar still receives -1, but the text
                // shows 0:00.
                if (position != -1)
                {
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTimeText(TimeFormatter.format(position));
                } else
                {
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTimeText("0:00");
                }
                if (activity.audioService.isPlaying())
                {
                    // The repost schedules activity.progressUpdater, not this object, so the loop
                    // continues with whichever updater the activity holds.
                    activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
                    return;
                }
            } else
            {
                // Without a seek bar only the mode indicators are refreshed, and no repost is
                // queued.
                activity.updateModeIndicators();
                return;
            }
        }
    }
}
