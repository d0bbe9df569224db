/*
 * Robolectric tests of the playlist screen, its player service, its playlist manager and the
 * Playlist rules they share. Each test first calls ServiceHost.install, then builds the screen.
 * After setup, ServiceHost.idle lets the bindings and started intents reach their services before
 * a test reads state through ServiceHost.service. The manager is driven with LOAD intents and
 * screen.savePlaylist, and its broadcast answers are read back from the application's recorded
 * broadcasts. Advance and comparison rules are checked on playlists built directly with
 * PlaylistBuilder.
 */
package com.syravia.ajmal.adan;

import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest
{

    /**
     * Prefix of the manager's action and broadcast names; answers strips it plus the ten
     * characters of "broadcast.", so "…PlaylistManager.broadcast.PLAYLIST_SAVED" becomes
     * "PLAYLIST_SAVED".
     */
    private static final String PM = "com.syravia.ajmal.adan.Audio57356.PlaylistManager.";
    /**
     * Prefix of the extras that load puts on its intent, FILENAME and MAX_AGE_MILLISECS.
     */
    private static final String EX = "com.syravia.ajmal.adan.PlaylistManager.extra.";

    @Before
    public void setUp()
    {
        // Must run before any activity is built in the test, since it sets how services are bound
        // and clears the start ids kept from an earlier test.
        ServiceHost.install();
    }

    /** Before the player service binds, next and previous move the mark. */
    @Test
    public void listMarkMovesWithoutService()
    {
        // Only create() runs and ServiceHost.idle is never called, so the buttons act on the
        // screen's own list mark.
        Audio57356 screen = Robolectric.buildActivity(Audio57356.class).create().get();
        String[] titles = screen.getResources().getStringArray(R.array.Audio57356_track_titles);
        ListView list = screen.getListView();
        assertEquals(titles.length, list.getCount());
        // Expected mark after each click: the first next lands on row 0, then row 1, prev returns
        // to 0, and prev from row 0 wraps to row 2, the last row.
        int[] marks = {0, 1, 0, 2};
        int[] buttons = {R.id.next, R.id.next, R.id.prev, R.id.prev};
        for (int step = 0; step < buttons.length; step++)
        {
            screen.findViewById(buttons[step]).performClick();
            for (int i = 0; i < titles.length; i++)
            {
                // A null convertView makes the adapter build a fresh row each time, so every check
                // reads the current mark rather than a recycled view.
                TextView title = (TextView)list.getAdapter().getView(i, null, list).findViewById(R.id.row_title);
                assertEquals(titles[i], title.getText().toString());
                // Only the marked row is bold; a null typeface counts as not bold.
                assertEquals(i == marks[step], title.getTypeface() != null && title.getTypeface().getStyle() == Typeface.BOLD);
            }
        }
    }

    /** Shuffle and repeat: indicator boxes reach the service's playlist; saved names read back. */
    @Test
    public void shuffleAndRepeatReachService()
    {
        // setup() takes the screen through resume, and the idle below lets its bind and any
        // started intent reach AudioService.
        Audio57356 screen = Robolectric.buildActivity(Audio57356.class).setup().get();
        ServiceHost.idle();
        AudioService service = ServiceHost.service(AudioService.class);
        screen.findViewById(R.id.indicator_shuffle_box).performClick();
        // Same object, not an equal copy: a mode set through the screen is seen directly by the
        // service's playlist.
        assertSame(screen.playlist, service.getPlaylist());
        assertEquals(ShuffleMode.SHUFFLE, service.getShuffleMode());
        screen.findViewById(R.id.indicator_repeat_box).performClick();
        assertEquals(RepeatMode.ONE_TRACK, service.getRepeatMode());
        assertEquals("SHUFFLE ONE_TRACK", screen.getShuffleMode() + " " + screen.getRepeatMode());
        // The track ends and repeats.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ServiceHost.DURATION + 100));
        ServiceHost.idle();
        // ONE_TRACK repeat keeps the cursor on row 0 after the track ends, and playback continues.
        assertEquals(0, service.getPlaylist().getCurrentIndex());
        assertTrue(service.isPlaying());
    }

    /** No file or an old one is not loaded, so the screen expands; a saved one loads. */
    @Test
    public void managerLoadsOrExpands()
    {
        Audio57356 screen = Robolectric.buildActivity(Audio57356.class).setup().get();
        ServiceHost.idle();
        // No file exists yet, so the manager answers PLAYLIST_NOT_LOADED and the screen follows up
        // with a request that is answered PLAYLIST_EXPANDED.
        load(screen);
        assertEquals(List.of("PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED"), answers());
        Playlist saved = screen.playlist;
        // matches compares name, owner and items but not the cursor, so the expanded list equals a
        // fresh build of the bundled tracks.
        assertTrue(saved.matches(new PlaylistBuilder(screen).setName(saved.getName()).setOwner(saved.getOwner()).loadTracks(screen).build()));
        // Still on the playing track.
        assertEquals(0, saved.getCurrentIndex());
        // Cleared so that answers returns only the save's reply.
        shadowOf(getApplication()).clearBroadcastIntents();
        screen.savePlaylist();
        ServiceHost.await(() -> !Audio57356_PlaylistManager.isBusy(screen));
        assertEquals(List.of("PLAYLIST_SAVED"), answers());
        load(screen);
        assertEquals("PLAYLIST_LOADED", answers().get(0));
        assertTrue(screen.playlist.isEqualTo(saved));
        assertSame(screen.playlist, ServiceHost.service(AudioService.class).getPlaylist());
        // Backdates the file by 120000 ms, twice the 60000 ms maximum age that load sends, so the
        // next load refuses it.
        screen.getFileStreamPath("Audio57356_playlist.json").setLastModified(System.currentTimeMillis() - 120000L);
        load(screen);
        assertEquals("PLAYLIST_NOT_LOADED", answers().get(0));
    }

    /** A feed entry becomes the feed's items with an enclosure; an unreadable feed throws. */
    @Test
    public void feedEntryExpandsIntoItems() throws Exception
    {
        // Three items; the middle one has no enclosure and is dropped, leaving two; the last one
        // also carries a link.
        String rss = "<rss><channel><title>Talks</title>"
                + "<item><title>One</title><enclosure url=\"http://a/1\"/></item><item><title>X</title></item>"
                + "<item><title>Two</title><link>http://x/2</link><enclosure url=\"http://a/2\"/></item>"
                + "</channel></rss>";
        // Port 0 lets the system pick a free port, which is read back below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/feed", exchange -> {
            // rss.length() equals its byte count only because the feed is plain ASCII.
            exchange.sendResponseHeaders(200, rss.length());
            exchange.getResponseBody().write(rss.getBytes());
            exchange.close();
        });
        server.start();
        try
        {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            List<AudioItem> items = Audio57356_PlaylistManager.expandEntry(base + "/feed", "Feed", "", "rss");
            assertEquals(2, items.size());
            AudioItem one = items.get(0);
            // The enclosure gives the uri, the item its title, the channel title the album, and
            // the entry's name the playlist name.
            assertEquals("http://a/1 One Talks Feed", one.getUri() + " " + one.getTitle() + " " + one.getAlbum() + " " + one.getPlaylistName());
            assertEquals("http://x/2", items.get(1).getUrl());
            // Nothing is served at /none, so the server answers 404 and expandEntry throws.
            assertThrows(IOException.class, () -> Audio57356_PlaylistManager.expandEntry(base + "/none", "Feed", "", "rss"));
        } finally
        {
            // Stopped in finally so the server's port and thread are released even when an
            // assertion fails.
            server.stop(0);
        }
    }

    /** Repeat decides what follows an ended track; the buttons always wrap; shuffle's order. */
    @Test
    public void advanceRules()
    {
        Playlist list = build("o");
        list.setShuffleMode(ShuffleMode.SEQUENTIAL);
        list.setCurrentIndex(2);
        // SEQUENTIAL with no repeat: an automatic next on the last row returns false and leaves
        // the cursor on 2.
        assertFalse(list.next(PlaylistAdvanceMode.AUTOMATIC) || list.getCurrentIndex() != 2);
        list.setRepeatMode(RepeatMode.ONE_TRACK);
        assertTrue(list.next(PlaylistAdvanceMode.AUTOMATIC) && list.getCurrentIndex() == 2);
        // A manual next wraps from 2 to 0 even while repeat is ONE_TRACK.
        assertTrue(list.next(PlaylistAdvanceMode.MANUAL) && list.getCurrentIndex() == 0);
        list.setCurrentIndex(2);
        list.setRepeatMode(RepeatMode.ALL_TRACKS);
        assertTrue(list.next(PlaylistAdvanceMode.AUTOMATIC) && list.getCurrentIndex() == 0);
        // Shuffled: each row once, one order until shuffled again, as hasSameOrder sees.
        list.setShuffleMode(ShuffleMode.SHUFFLE);
        Playlist copy = build("o");
        List<Integer> order = playOrder(list);
        assertEquals(List.of(0, 1, 2), order.stream().sorted().toList());
        // A second pass gives the same order, so next does not reshuffle on its own.
        assertEquals(order, playOrder(list));
        // Reshuffles the copy until its play order differs, so hasSameOrder must then report
        // false.
        while (playOrder(copy).equals(order))
        {
            copy.shuffle();
        }
        assertFalse(copy.hasSameOrder(list));
    }

    /** Same: name, owner; matches: and items; equal: and cursor. */
    @Test
    public void comparisons()
    {
        Playlist list = build("o");
        Playlist copy = build("o");
        // A shell has name and owner but no tracks; a null context is used because loadTracks is
        // never called.
        Playlist shell = new PlaylistBuilder(null).setOwner("o").setName("n").build();
        assertTrue(list.isEqualTo(copy) && list.isSameAs(shell) && !list.matches(shell));
        assertFalse(list.isSameAs(build("x")) || list.matches(build("x")) || list.isSameAs(null));
        copy.setCurrentIndex(1);
        // A different cursor breaks isEqualTo but not matches.
        assertTrue(list.matches(copy) && !list.isEqualTo(copy));
    }

    /**
     * Every built list has the name "n", the bundled tracks and shuffle on, so lists differ only
     * by owner unless changed.
     */
    private static Playlist build(String owner)
    {
        return new PlaylistBuilder(getApplication()).setName("n").setOwner(owner)
                .loadTracks(getApplication()).setShuffleMode(ShuffleMode.SHUFFLE).build();
    }

    private static List<Integer> playOrder(Playlist list)
    {
        List<Integer> rows = new ArrayList<>();
        // Cursor -1 makes the first manual next land on the first row of the play order; the
        // cursor is left on the last row.
        list.setCurrentIndex(-1);
        for (int i = 0; i < list.getCount(); i++)
        {
            list.next(PlaylistAdvanceMode.MANUAL);
            rows.add(list.getCurrentIndex());
        }
        return rows;
    }

    /** Sends LOAD as the screen does; waits for it and what the screen asks next. */
    private static void load(Audio57356 screen)
    {
        shadowOf(getApplication()).clearBroadcastIntents();
        // Addressed to the manager class; await's idle hands the started intent to its
        // onStartCommand.
        screen.startService(new Intent(PM + "action.LOAD", null, screen, Audio57356_PlaylistManager.class)
                .putExtra(EX + "FILENAME", "Audio57356_playlist.json").putExtra(EX + "MAX_AGE_MILLISECS", 60000L));
        ServiceHost.await(() -> !Audio57356_PlaylistManager.isBusy(screen));
    }

    /** The manager's answers since a clear. */
    private static List<String> answers()
    {
        // Keeps only the manager's broadcasts, in the order they were sent.
        return shadowOf(getApplication()).getBroadcastIntents().stream().map(Intent::getAction)
                .filter(a -> a.startsWith(PM + "broadcast.")).map(a -> a.substring(PM.length() + 10)).toList();
    }
}
