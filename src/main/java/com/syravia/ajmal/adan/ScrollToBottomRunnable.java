package com.syravia.ajmal.adan;

import android.view.View;
import android.widget.ScrollView;

/**
 * Scrolls the info dialog to its last row, the description, once the new text is laid out.
 */
final class ScrollToBottomRunnable
    implements Runnable
{

    final ScrollView scrollView;

    /**
     * The screen is passed along by its caller but not needed here.
     */
    ScrollToBottomRunnable(Audio57356 audio57356, ScrollView scrollview)
    {
        scrollView = scrollview;
    }

    @Override
    public final void run()
    {
        scrollView.fullScroll(View.FOCUS_DOWN);
    }
}
