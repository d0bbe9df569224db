/*
 * Robolectric tests of the track info dialog that the screen opens from a row's context menu. Each
 * test starts from a set-up screen whose services are running. A pick shows a progress dialog
 * while a lookup runs off the main thread, and the info dialog follows once showingTrackInfo turns
 * true. The tests cover tags read from a bundled asset, a stream's status page, parsing that page,
 * hidden empty rows, cancelling, failed lookups and recreation.
 */
package com.syravia.ajmal.adan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest
{

    private ActivityController<Audio57356> controller;
    private Audio57356 screen;

    @Before
    public void setUp()
    {
        ServiceHost.install();
        // An asset's descriptor is new at each open; its offset in the apk names it (reset after each test).
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        // Kept so that recreationKeepsTheInfoDialogAndItsText can recreate the same activity.
        controller = Robolectric.buildActivity(Audio57356.class).setup();
        screen = controller.get();
        ServiceHost.idle();
    }

    /** The context menu's Track info on the row at this position, as the user picks it. */
    private void trackInfo(int position)
    {
        // The row position goes in as the menu item's id.
        screen.onContextItemSelected(new RoboMenu(screen).add(6, position, 0, "Track info"));
    }

    private Dialog awaitInfoDialog()
    {
        // The flag turns true once the lookup's result is in, so the latest dialog is then the
        // info dialog.
        ServiceHost.await(() -> screen.showingTrackInfo);
        return ShadowDialog.getLatestDialog();
    }

    private String text(Dialog dialog, int id)
    {
        TextView view = (TextView)dialog.findViewById(id);
        // Hidden rows read as null, so each assertion checks visibility and text together.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void bundledTrackShowsItsTagsAndDescription() throws Exception
    {
        // Opens the same asset the playlist's first row uses, to key its metadata.
        AssetFileDescriptor afd = screen.getAssets().openFd(screen.playlist.getFolder() + "/track1.wav");
        DataSource source = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, "The Band");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2014");
        trackInfo(0);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());

        Dialog info = awaitInfoDialog();
        assertFalse(progress.isShowing());
        assertTrue(info.isShowing());
        // No title tag: the item's own title; no album tag: no album row.
        assertEquals("Morning Tone", text(info, R.id.title_text));
        assertEquals("The Band", text(info, R.id.artist_text));
        assertNull(text(info, R.id.album_text));
        assertEquals(View.GONE, info.findViewById(R.id.album_heading).getVisibility());
        assertEquals("2014", text(info, R.id.year_text));
        // The description comes from the item itself, since no tag for it is added.
        assertEquals("A short tone at 440 Hz", text(info, R.id.description_text));
    }

    @Test
    public void liveStreamShowsItsServerStatus() throws Exception
    {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/7.html", exchange -> {
            // Seven comma-separated fields; the song title is the rest of the line and keeps its
            // own comma.
            byte[] page = "<html><body>5,1,9,100,4,128,Song, live</body></html>".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/live";
        screen.playlist.setItems(Arrays.asList(new AudioItem(url, "Radio", "", SourceType.STREAM)));
        try
        {
            trackInfo(0);
            Dialog info = awaitInfoDialog();
            String sep = System.getProperty("line.separator");
            // Item title, a blank line, then the song from the status page, joined with the
            // platform line separator.
            assertEquals("Radio" + sep + sep + "Song, live", text(info, R.id.title_text));
            assertEquals(String.join(sep, "Online", "Listeners: 5 (4 unique)", "Peak listeners: 9",
                    "Maximum listeners: 100", "Bitrate: 128 kbps"), text(info, R.id.shoutcast_text));
            assertNull(text(info, R.id.artist_text));
            // A stream's description row shows its URL.
            assertEquals(url, text(info, R.id.description_text));
        }
        finally
        {
            server.stop(0);
        }

        // The server no longer answers: the item's title alone, and no status row.
        ShadowDialog.getLatestDialog().cancel();
        // Idled so that the cancelled dialog's cleanup runs before the next pick.
        ServiceHost.idle();
        trackInfo(0);
        Dialog info = awaitInfoDialog();
        assertEquals("Radio", text(info, R.id.title_text));
        assertNull(text(info, R.id.shoutcast_text));
    }

    @Test
    public void statusPageLineIsParsed()
    {
        StreamMetadata metadata = StreamInfoTask.parseStatusPage("<html><body>5,1,9,100,4,128,A, B</body></html>");
        assertEquals(5, metadata.getCurrentListeners());
        assertEquals(1, metadata.getStreamStatus());
        assertEquals(9, metadata.getPeakListeners());
        assertEquals(100, metadata.getMaxListeners());
        assertEquals(4, metadata.getUniqueListeners());
        assertEquals(128, metadata.getBitrate());
        assertEquals("A, B", metadata.getSongTitle());
        // Fewer than seven fields, a non-numeric status or an empty page all return the one shared
        // empty instance.
        assertSame(StreamMetadata.empty(), StreamInfoTask.parseStatusPage("5,1,9,100,4,128"));
        assertSame(StreamMetadata.empty(), StreamInfoTask.parseStatusPage("5,up,9,100,4,128,A"));
        assertSame(StreamMetadata.empty(), StreamInfoTask.parseStatusPage(""));
    }

    @Test
    public void emptyFieldsHideTheirRows()
    {
        // Empty strings hide their rows; an empty title shows a placeholder instead.
        screen.trackInfoTitle = "";
        screen.trackInfoAlbum = "";
        screen.trackInfoShoutcast = "";
        screen.showingTrackInfo = true;
        screen.showDialog(2);
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("(no title)", text(info, R.id.title_text));
        for (int id : new int[] {R.id.artist_heading, R.id.artist_line, R.id.artist_text, R.id.album_heading,
                R.id.album_line, R.id.album_text, R.id.year_heading, R.id.year_line, R.id.year_text,
                R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text, R.id.description_heading,
                R.id.description_line, R.id.description_text})
        {
            assertEquals(View.GONE, info.findViewById(id).getVisibility());
        }
    }

    @Test
    public void cancellingTheProgressDialogCancelsTheLookup()
    {
        List<Runnable> held = new ArrayList<>();
        // The held executor keeps the lookup's background work from running until the dialog has
        // been cancelled.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        trackInfo(1);
        AsyncTask<?, ?, ?> task = (AsyncTask<?, ?, ?>)screen.infoTask;
        ShadowDialog.getLatestDialog().cancel();
        ServiceHost.idle();
        // Running the work after the cancel, then idling, delivers its result to a cancelled task.
        held.forEach(Runnable::run);
        ServiceHost.idle();
        assertTrue(task.isCancelled());
        // The screen clears its task, item and flag, so no info dialog follows.
        assertNull(screen.infoTask);
        assertNull(screen.trackInfoItem);
        assertFalse(screen.showingTrackInfo);
    }

    @Test
    public void missingAssetOrNoItemShowsAMessage()
    {
        // This asset path does not exist, so the lookup fails and the error dialog takes the
        // item's title.
        screen.playlist.setItems(Arrays.asList(new AudioItem("missing.wav", "Gone", "", SourceType.ASSET)));
        trackInfo(0);
        Dialog progress = ShadowDialog.getLatestDialog();
        ServiceHost.idle();
        assertFalse(progress.isShowing());
        AlertDialog error = (AlertDialog)ShadowDialog.getLatestDialog();
        assertEquals("Gone", shadowOf(error).getTitle().toString());
        assertEquals("Could not get the selected track.", shadowOf(error).getMessage().toString());
        assertNull(screen.infoTask);

        // The progress dialog opened with no item to look up.
        error.dismiss();
        // Opens the progress dialog directly, with no row picked.
        screen.showDialog(3);
        progress = ShadowDialog.getLatestDialog();
        ServiceHost.idle();
        assertFalse(progress.isShowing());
        error = (AlertDialog)ShadowDialog.getLatestDialog();
        assertEquals("Could not get the selected track.", shadowOf(error).getMessage().toString());
    }

    @Test
    public void recreationKeepsTheInfoDialogAndItsText()
    {
        trackInfo(2);
        awaitInfoDialog();
        // Recreation destroys the activity and builds a new one, which must own the restored
        // dialog and show its texts again.
        controller.recreate();
        screen = controller.get();
        ServiceHost.idle();
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertSame(screen, info.getOwnerActivity());
        assertEquals("Evening Tone", text(info, R.id.title_text));
        assertEquals("A short tone at 660 Hz", text(info, R.id.description_text));
    }
}
