/*
 * Robolectric tests of playback driven through the Audio57356 screen and checked against
 * AudioService: row taps, the transport buttons, options items, seek bar drags, repeat modes,
 * state and error broadcasts, and a player that outlives the screen's unbind and recreation. Each
 * test builds a fresh screen and takes the AudioService it starts. The click, menu and advance
 * helpers each end with ServiceHost.idle, so work posted by the screen and the service settles
 * before an assertion. Tracks last ServiceHost.DURATION milliseconds, which the seek bar uses as
 * its max, and advance moves the main looper's clock so timed updates fire.
 */
package com.syravia.ajmal.adan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuWrapper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest
{

    private ActivityController<Audio57356> controller;
    private Audio57356 screen;
    private AudioService service;

    @Before
    public void setUp()
    {
        ServiceHost.install();
        controller = Robolectric.buildActivity(Audio57356.class).setup();
        screen = controller.get();
        ServiceHost.idle();
        service = ServiceHost.service(AudioService.class);
    }

    @Test
    public void freshStartPlaysTrackZeroAndATapPlaysItsRow()
    {
        // A fresh start makes track 0 current without any tap.
        assertEquals(service.getPlaylist().getItem(0), service.getCurrentItem());
        // Position 2 plays the third row; the view argument is not needed for the click to reach
        // the list's handler.
        screen.getListView().performItemClick(null, 2, 2);
        ServiceHost.idle();
        assertEquals(service.getPlaylist().getItem(2), service.getCurrentItem());
        assertEquals(service.getNowPlayingText(), text(R.id.track_title));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());
        // The seek bar's max equals ServiceHost.DURATION.
        assertEquals(ServiceHost.DURATION, ((SeekBar)screen.findViewById(R.id.seekbar)).getMax());
        // 1100 ms of clock is one whole second, which TimeFormatter shows as "0:01".
        advance(1100);
        assertEquals("0:01", text(R.id.time_current));
    }

    @Test
    public void aNewScreenLeavesPlaybackOfItsPlaylistAlone()
    {
        // Row 1 plays; running the clock past its end with the screen paused moves playback on to
        // row 2.
        screen.getListView().performItemClick(null, 1, 1);
        ServiceHost.idle();
        controller.pause();
        advance(ServiceHost.DURATION + 100);
        // A second screen starts while row 2 plays and must leave the current item and index as
        // they are.
        Robolectric.buildActivity(Audio57356.class).setup();
        ServiceHost.idle();
        assertEquals(service.getPlaylist().getItem(2), service.getCurrentItem());
        assertEquals(2, service.getPlaylist().getCurrentIndex());
    }

    /** A started player outlives the screen's unbind: leaving and returning, and recreation. */
    @Test
    public void leavingReturningAndRecreationKeepThePlayer()
    {
        screen.getListView().performItemClick(null, 1, 1);
        ServiceHost.idle();
        // pause().stop() takes the screen through its unbind, yet the same service instance is
        // expected afterwards.
        controller.pause().stop();
        ServiceHost.idle();
        // After restart the screen shows the pause button and the elapsed time again.
        controller.restart().resume();
        advance(1100);
        assertSame(service, ServiceHost.service(AudioService.class));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
        assertEquals("0:01", text(R.id.time_current));

        // recreate builds a new activity, so screen is read again from the controller.
        controller.recreate();
        screen = controller.get();
        ServiceHost.idle();
        assertSame(service, ServiceHost.service(AudioService.class));
        assertEquals(PlayerState.Playing, service.getState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
        TextView row = (TextView)screen.getListView().getAdapter().getView(1, null, screen.getListView()).findViewById(R.id.row_title);
        // The playing row is drawn in bold after recreation.
        assertEquals(Typeface.BOLD, row.getTypeface().getStyle());

        // A paused state also survives leaving and returning: the play button shows again.
        click(R.id.pause);
        controller.pause().stop();
        ServiceHost.idle();
        controller.restart().resume();
        ServiceHost.idle();
        assertEquals(PlayerState.Paused, service.getState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
    }

    @Test
    public void pauseBlinksPlayResumesAndStopResets()
    {
        // 600 ms of play first, so the paused position is not zero.
        advance(600);
        click(R.id.pause);
        int paused = service.getPosition();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        View time = screen.findViewById(R.id.time_current);
        List<Integer> shown = new ArrayList<>();
        // While paused the elapsed time blinks: each 500 ms step flips its visibility, starting
        // with invisible.
        for (int i = 0; i < 3; i++)
        {
            advance(500);
            shown.add(time.getVisibility());
        }
        assertEquals(Arrays.asList(View.INVISIBLE, View.VISIBLE, View.INVISIBLE), shown);
        click(R.id.play);
        assertEquals(PlayerState.Playing, service.getState());
        // Play resumes from the paused position, within 50 ms.
        assertEquals(paused, service.getPosition(), 50);
        assertEquals(View.VISIBLE, time.getVisibility());
        advance(300);
        // Stop resets the bar and the time to zero and shows the play button.
        menu(R.id.stop);
        assertEquals(0, ((SeekBar)screen.findViewById(R.id.seekbar)).getProgress());
        assertEquals("0:00", text(R.id.time_current));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
    }

    @Test
    public void nextPreviousAndDraggingMoveThePlayer()
    {
        // From track 0, next goes to 1, and two prevs go from 1 to 0 and then round to item 2.
        click(R.id.next);
        assertEquals(service.getPlaylist().getItem(1), service.getCurrentItem());
        click(R.id.prev);
        click(R.id.prev);
        assertEquals(service.getPlaylist().getItem(2), service.getCurrentItem());
        SeekBar bar = (SeekBar)screen.findViewById(R.id.seekbar);
        // x is the middle of the track area between the paddings, so the tap seeks to about half
        // the duration.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / 2f;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        ServiceHost.idle();
        // The bar's progress and the service position must agree within 50 ms.
        assertTrue(bar.getProgress() > 600);
        assertEquals(bar.getProgress(), service.getPosition(), 50);
    }

    @Test
    public void gotoCurrentTrackMovesTheListToItsRow()
    {
        screen.getListView().performItemClick(null, 2, 2);
        ServiceHost.idle();
        menu(R.id.goto_current_track);
        // The list selection moves to the current row, and no toast is shown.
        assertEquals(2, screen.getListView().getSelectedItemPosition());
        assertEquals(0, ShadowToast.shownToastCount());
        // With no playlist, the same item shows the no_current_track toast instead.
        service.setPlaylist(null);
        menu(R.id.goto_current_track);
        assertEquals(screen.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adClosingResumesOnlyThePausedItem()
    {
        click(R.id.pause);
        // An ad closing with item 1 while track 0 is paused leaves playback paused; only the
        // current item's match resumes it.
        closeAd(service.getPlaylist().getItem(1));
        assertEquals(PlayerState.Paused, service.getState());
        closeAd(service.getCurrentItem());
        assertEquals(PlayerState.Playing, service.getState());
    }

    /**
     * Sets the static fields the way an ad's pause would, then fires onAdClosed.
     */
    private void closeAd(AudioItem paused)
    {
        InterstitialHelperBase.pendingContext = screen;
        InterstitialHelperBase.shouldResumeAudio = true;
        InterstitialHelperBase.pausedAudioItem = paused;
        new InterstitialAdListener(new InterstitialAdHelper()).onAdClosed();
        ServiceHost.idle();
    }

    @Test
    public void trackEndFollowsTheRepeatMode()
    {
        screen.getListView().performItemClick(null, 2, 2);
        // The first click repeats the track: reaching the end restarts row 2 near position 0.
        click(R.id.indicator_repeat_box);
        advance(ServiceHost.DURATION + 100);
        assertEquals(2, service.getPlaylist().getCurrentIndex());
        assertTrue(service.isPlaying() && service.getPosition() < 500);
        // The second click repeats the list: the end of row 2 wraps to row 0.
        click(R.id.indicator_repeat_box);
        advance(ServiceHost.DURATION + 100);
        assertEquals(0, service.getPlaylist().getCurrentIndex());
        // The third click turns repeat off: row 2 ends and playback stops on it.
        click(R.id.indicator_repeat_box);
        screen.getListView().performItemClick(null, 2, 2);
        ServiceHost.idle();
        advance(ServiceHost.DURATION + 100);
        assertEquals(2, service.getPlaylist().getCurrentIndex());
        assertEquals(PlayerState.Stopped, service.getState());
    }

    @Test
    public void stateChangesAndErrorsAreBroadcast()
    {
        // Broadcasts from startup are cleared so seen holds only those of this test.
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        click(R.id.pause);
        click(R.id.play);
        menu(R.id.stop);
        // A one-item playlist whose asset does not exist, used to produce an error broadcast.
        Playlist missing = new Playlist("none", "", PlaylistUpdateMode.AUTOMATIC, ShuffleMode.SEQUENTIAL, RepeatMode.OFF);
        missing.setItems(Arrays.asList(new AudioItem("missing.wav", "Missing", "", SourceType.ASSET)));
        service.setPlaylist(missing);
        // Playing index 0 of that list gives Preparing, then Stopped and the unable_to_play
        // message.
        screen.startService(new Intent(service.getPlayAction(), null, screen, AudioService.class)
                .putExtra("com.syravia.ajmal.adan.extra.TRACK_INDEX", 0));
        ServiceHost.idle();
        List<String> seen = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
        {
            String state = intent.getStringExtra("com.syravia.ajmal.adan.extra.STATE");
            String error = intent.getStringExtra("com.syravia.ajmal.adan.extra.ERROR_MESSAGE");
            // Only service broadcasts with a state or an error count, and each must carry
            // CATEGORY_DEFAULT.
            if (intent.getAction().startsWith("com.syravia.ajmal.adan.broadcast.") && (state != null || error != null))
            {
                assertTrue(intent.hasCategory(Intent.CATEGORY_DEFAULT));
                seen.add(state != null ? state : error);
            }
        }
        assertEquals(Arrays.asList("Paused", "Playing", "Stopped", "Preparing", "Stopped",
                screen.getString(R.string.unable_to_play, "Missing")), seen);
    }

    @Test
    public void timesShowMinutesAndTwoDigitSeconds()
    {
        // 999 ms truncates to zero seconds, and minutes do not wrap at 60, so 4500000 ms is
        // "75:00".
        assertEquals("0:00", TimeFormatter.format(999));
        assertEquals("1:05", TimeFormatter.format(65000));
        assertEquals("75:00", TimeFormatter.format(4500000));
    }

    private String text(int id)
    {
        return ((TextView)screen.findViewById(id)).getText().toString();
    }

    private void click(int id)
    {
        screen.findViewById(id).performClick();
        ServiceHost.idle();
    }

    private void menu(int id)
    {
        // A one-off item with the given id is wrapped in MenuWrapper, since onOptionsItemSelected
        // takes ActionBarSherlock's MenuItem.
        screen.onOptionsItemSelected(new MenuWrapper(new PopupMenu(screen, screen.getListView()).getMenu()).add(0, id, 0, ""));
        ServiceHost.idle();
    }

    private static void advance(long millis)
    {
        // Moving the main looper clock runs timed callbacks such as the time updates and the pause
        // blink.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        ServiceHost.idle();
    }
}
