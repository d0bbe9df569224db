/*
 * Robolectric tests of the Audio57356 screen apart from playback: its themed action bar and
 * background, the three share paths, ActivityLauncher's handling of screen names, helper classes
 * and unknown names, intents held back while the screen is paused, interstitial ad callbacks and
 * SetRingtoneService. setUp builds the screen through its full start and keeps its controller for
 * pause and resume. Results are read from the Robolectric shadows: started activities, recorded
 * broadcasts and content read back through the resolver.
 */
package com.syravia.ajmal.adan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.ContextMenu;
import android.view.Menu;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.android.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.app.ActionBar;
import com.google.android.gms.ads.InterstitialAd;

import java.io.InputStream;
import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LauncherShareTest
{
    private ActivityController<Audio57356> controller;
    private Audio57356 screen;

    /** A helper class that launchActivity runs instead of starting it. */
    static final class Helper
    {
        /**
         * Static so the test can read it without a handle on whichever Helper instance the
         * launcher used.
         */
        static Activity ran;

        void runIntent(Activity activity)
        {
            ran = activity;
        }
    }

    @Before
    public void setUp()
    {
        ServiceHost.install();
        controller = Robolectric.buildActivity(Audio57356.class).setup();
        screen = controller.get();
        ServiceHost.idle();
    }

    @Test
    public void startShowsThemedBarAndBackground()
    {
        ActionBar bar = screen.getSupportActionBar();
        // ThemeUtils.getTitle gives the app label, "Adan", as the title.
        assertEquals("Adan", bar.getTitle());
        // Masking with both flags checks that neither the home icon nor the up arrow is enabled.
        assertEquals(0, bar.getDisplayOptions() & (ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP));
        assertNotNull(((ImageView)screen.findViewById(R.id.background_image)).getDrawable());
    }

    @Test
    public void shareProviderItemAndContextMenuSendTrack() throws Exception
    {
        // onCreateOptionsMenu fills a plain framework menu, which sets up the share provider's
        // intent.
        Menu menu = new MenuBuilder(screen);
        screen.onCreateOptionsMenu(menu);
        // ActivityChooserModel's get and getIntent are called by reflection with setAccessible,
        // reading the intent held for the share_history.xml model.
        Class<?> model = Class.forName("com.actionbarsherlock.widget.ActivityChooserModel");
        Method get = model.getMethod("get", Context.class, String.class);
        Method getIntent = model.getMethod("getIntent");
        get.setAccessible(true);
        getIntent.setAccessible(true);
        // Right after start, the current track's share text names Morning Tone.
        assertSent("Listening to Morning Tone", (Intent)getIntent.invoke(get.invoke(null, screen, "share_history.xml")));

        // The share options item starts the same kind of send intent directly.
        screen.onOptionsItemSelected(menu.findItem(R.id.share));
        assertSent("Listening to Morning Tone", shadowOf(screen).getNextStartedActivity());

        ContextMenu context = new ContextMenuBuilder(screen);
        // Position 1 in the menu info selects the second row, so the context menu share names Noon
        // Tone rather than the current track.
        screen.onCreateContextMenu(context, screen.getListView(), new AdapterView.AdapterContextMenuInfo(null, 1, 1));
        for (int i = 0; i < context.size(); i++)
        {
            if (context.getItem(i).getGroupId() == 4)
            {
                screen.onContextItemSelected(context.getItem(i));
            }
        }
        assertSent("Listening to Noon Tone", shadowOf(screen).getNextStartedActivity());
    }

    /**
     * A share is an ACTION_SEND intent whose EXTRA_TEXT carries the expected text.
     */
    private static void assertSent(String text, Intent intent)
    {
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals(text, intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void launcherStartsScreenRunsHelperOrNothing()
    {
        // A known activity name starts that activity with FLAG_ACTIVITY_CLEAR_TOP set.
        ActivityLauncher.launchActivity(screen, "Audio57356", "Main");
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(Audio57356.class.getName(), started.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // An unknown name starts nothing.
        ActivityLauncher.launchActivity(screen, "NoSuchScreen", "None");
        assertNull(shadowOf(screen).getNextStartedActivity());

        // For a class that is not an activity, the launcher passes the screen to its runIntent, as
        // Helper.ran shows.
        ActivityLauncher.launchActivity(screen, "LauncherShareTest$Helper", "Helper");
        assertSame(screen, Helper.ran);

        Intent view = new Intent(Intent.ACTION_VIEW);
        // On a resumed screen, startIntent starts the very intent object it was given.
        ActivityLauncher.startIntent(screen, view);
        assertSame(view, shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void startWaitsForScreenToComeBack()
    {
        // While paused, startIntent holds intents back; on resume only the latest starts, and the
        // earlier one is never started.
        controller.pause();
        ActivityLauncher.startIntent(screen, new Intent("first"));
        ActivityLauncher.startIntent(screen, new Intent("latest"));
        assertNull(shadowOf(screen).getNextStartedActivity());
        controller.resume();
        assertEquals("latest", shadowOf(screen).getNextStartedActivity().getAction());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void adCloseResumesPausedItemAndFailedLoadDropsAd()
    {
        // The service is paused first, then the static InterstitialHelperBase fields are set as if
        // an ad had paused this item.
        AudioService service = ServiceHost.service(AudioService.class);
        screen.startService(new Intent(service.getPauseAction(), null, screen, AudioService.class));
        ServiceHost.idle();
        assertEquals(PlayerState.Paused, service.getState());
        InterstitialHelperBase.pendingContext = screen;
        InterstitialHelperBase.shouldResumeAudio = true;
        InterstitialHelperBase.pausedAudioItem = service.getCurrentItem();
        InterstitialAdHelper helper = new InterstitialAdHelper();
        helper.interstitialAd = new InterstitialAd();
        // Closing the ad resumes playback, drops the ad and clears pendingContext.
        new InterstitialAdListener(helper).onAdClosed();
        ServiceHost.idle();
        assertTrue(service.isPlaying());
        assertNull(helper.interstitialAd);
        assertNull(InterstitialHelperBase.pendingContext);

        helper.interstitialAd = new InterstitialAd();
        // A failed load also drops the ad.
        new InterstitialAdListener(helper).onAdFailedToLoad(3);
        assertNull(helper.interstitialAd);
    }

    @Test
    public void ringtoneServiceSetsAlarmOrReportsError() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        // Item 1 of the asset playlist is set as the alarm tone.
        AudioItem item = screen.playlist.getItem(1);
        startRingtone(item);
        ServiceHost.await(() -> broadcast() != null);
        assertEquals("com.syravia.ajmal.adan.SetRingtoneService.RINGTONE_SET", broadcast());
        Uri alarm = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM);
        try (InputStream copy = context.getContentResolver().openInputStream(alarm);
             InputStream track = context.getAssets().open(screen.playlist.getFolder() + "/" + item.getUri()))
        {
            // The content behind the alarm uri must equal the asset bytes read from folder plus
            // item uri.
            assertArrayEquals(track.readAllBytes(), copy.readAllBytes());
        }

        // Old broadcasts are cleared so broadcast() can only find the second result.
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        // A FILE item at a path that does not exist ends in the ERROR broadcast.
        startRingtone(new AudioItem("/no/such.wav", "Gone", "", SourceType.FILE));
        ServiceHost.await(() -> broadcast() != null);
        assertEquals("com.syravia.ajmal.adan.SetRingtoneService.ERROR", broadcast());
    }

    private void startRingtone(AudioItem item)
    {
        Intent intent = new Intent(screen, SetRingtoneService.class);
        intent.putExtra("com.syravia.ajmal.adan.SetRingtoneService.AUDIO_ITEM", item);
        intent.putExtra("com.syravia.ajmal.adan.SetRingtoneService.AUDIO_FOLDER", screen.playlist.getFolder());
        intent.putExtra("com.syravia.ajmal.adan.SetRingtoneService.RINGTONE_TYPE", RingtoneManager.TYPE_ALARM);
        screen.startService(intent);
    }

    /**
     * Returns the first SetRingtoneService action in send order, or null while none has arrived;
     * the tests poll it through await.
     */
    private static String broadcast()
    {
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
        {
            if (intent.getAction().startsWith("com.syravia.ajmal.adan.SetRingtoneService."))
            {
                return intent.getAction();
            }
        }
        return null;
    }
}
