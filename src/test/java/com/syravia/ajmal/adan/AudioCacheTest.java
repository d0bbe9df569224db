/*
 * Robolectric tests that drive AudioCacheService and FileDownloader through startService intents
 * against a local HttpServer, then check statuses, stored files and the order of broadcasts. setUp
 * starts a fresh server for each test and tearDown stops it. The handler picks size, content type
 * and pacing from the request path, and release holds the /slow response halfway so a cancel can
 * arrive mid-download. The helpers intent and sent prepend P to short action and extra names,
 * cache starts one command, and download waits for an end status. storeRules exercises
 * AudioCacheMap directly with no service.
 */
package com.syravia.ajmal.adan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheTest
{

    /**
     * Prefix shared by every action and extra name the services use; intent() and sent() prepend
     * it to short names.
     */
    private static final String P = "com.syravia.ajmal.adan.";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Completed only by the cancel test; until then each /slow response blocks after its first
     * 100000 bytes.
     */
    private final CompletableFuture<Void> release = new CompletableFuture<>();
    private HttpServer server;
    private String base;
    private String uri;

    @Before
    public void setUp() throws Exception
    {
        ServiceHost.install();
        // Port 0 lets the system choose a free port, which is read back into base, so no test
        // depends on a fixed port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool gives each exchange its own thread, so a /slow response blocked on release
        // does not stall other requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            boolean slow = path.startsWith("/slow");
            // Body size by path prefix: /big gives 200000 bytes, /slow 1000000, any other path
            // 1000; the length is declared before the body by sendResponseHeaders.
            int size = path.startsWith("/big") ? 200000 : slow ? 1000000 : 1000;
            // Only /page paths answer as HTML, the type the cache refuses; every other path claims
            // audio/mpeg.
            exchange.getResponseHeaders().set("Content-Type", path.startsWith("/page") ? "text/html; charset=utf-8" : "audio/mpeg");
            exchange.sendResponseHeaders(200, size);
            try (OutputStream out = exchange.getResponseBody())
            {
                // A slow response writes 100000 bytes and flushes, then waits on release before
                // sending the other 900000.
                out.write(new byte[slow ? 100000 : size]);
                out.flush();
                if (slow)
                {
                    release.join();
                    out.write(new byte[size - 100000]);
                }
            }
        });
        server.start();
        // base ends in a slash so tests append a bare name such as "slow.mp3".
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        uri = base + "a.mp3";
    }

    @After
    public void tearDown()
    {
        server.stop(0);
    }

    private List<Intent> sent(String action)
    {
        // Keeps only broadcasts with the one full action, in the order they were sent.
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> (P + action).equals(i.getAction())).toList();
    }

    private Intent intent(Class<?> type, String action, String... extras)
    {
        // A null action leaves the intent with none, which is how the FileDownloader tests start
        // it.
        Intent intent = new Intent(action == null ? null : P + action, null, app, type);
        // extras come as name and value pairs: extras[i] is the short name, prefixed with P and
        // "extra.", and extras[i + 1] is its value.
        for (int i = 0; i < extras.length; i += 2)
        {
            intent.putExtra(P + "extra." + extras[i], extras[i + 1]);
        }
        return intent;
    }

    private AudioCacheService cache(String action, String uri)
    {
        // Every cache command carries its uri in the FROM_URI extra.
        app.startService(intent(AudioCacheService.class, "AudioCache.action." + action, "FROM_URI", uri));
        ServiceHost.idle();
        return ServiceHost.service(AudioCacheService.class);
    }

    private DownloadStatus download(String uri)
    {
        AudioCacheService service = cache("DOWNLOAD", uri);
        // Waits until the status lies past DOWNLOADING in enum order, so any status declared after
        // DOWNLOADING ends the wait.
        ServiceHost.await(() -> service.getStatus(uri).compareTo(DownloadStatus.DOWNLOADING) > 0);
        return service.getStatus(uri);
    }

    @Test
    public void downloadStoresFileThenAnswersAlreadyInCache()
    {
        // The 1000-byte body from the local server is stored in a file directly inside the cache
        // directory.
        assertEquals(DownloadStatus.DOWNLOADED, download(uri));
        AudioCacheService service = ServiceHost.service(AudioCacheService.class);
        File file = new File(service.getFilePath(uri));
        assertEquals(new File(service.getCacheDirectory()), file.getParentFile());
        assertEquals(1000, file.length());
        List<Intent> all = shadowOf(app).getBroadcastIntents();
        // DOWNLOADING must come before DOWNLOADED; indexOf works because sent returns the same
        // Intent objects the full list holds.
        assertTrue(all.indexOf(sent("AudioCache.broadcast.DOWNLOADING").get(0))
                < all.indexOf(sent("AudioCache.broadcast.DOWNLOADED").get(0)));

        // A second request for a cached uri answers ALREADY_IN_CACHE, with the stored path in
        // TO_PATH.
        cache("DOWNLOAD", uri);
        assertEquals(file.getPath(), sent("AudioCache.broadcast.ALREADY_IN_CACHE").get(0).getStringExtra(P + "extra.TO_PATH"));
    }

    @Test
    public void refusedTypeAndUnreachableServerEndInError() throws Exception
    {
        // page.mp3 is served as text/html, so the download fails despite the .mp3 name.
        assertEquals(DownloadStatus.ERROR, download(base + "page.mp3"));
        // Starting and at once stopping a server yields a port nothing listens on, so the
        // connection is refused.
        HttpServer closed = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        closed.start();
        closed.stop(0);
        assertEquals(DownloadStatus.ERROR, download("http://127.0.0.1:" + closed.getAddress().getPort() + "/a.mp3"));
        // The two failures give exactly two ERROR broadcasts.
        assertEquals(2, sent("AudioCache.broadcast.ERROR").size());
    }

    @Test
    public void cancelDuringDownloadEndsCancelled()
    {
        // slow.mp3 stalls after 100000 bytes until release completes, so the status stays
        // DOWNLOADING long enough to cancel.
        uri = base + "slow.mp3";
        AudioCacheService service = cache("DOWNLOAD", uri);
        ServiceHost.await(() -> service.getStatus(uri) == DownloadStatus.DOWNLOADING);
        service.cancelDownload(uri);
        ServiceHost.idle();
        // The server is released only after the cancel, so the copy is still running when the
        // cancel arrives.
        release.complete(null);
        // the copy's own CANCELLED once it stops
        ServiceHost.await(() -> sent("FileDownloader.broadcast.CANCELLED").size() == 2);
        assertEquals(DownloadStatus.CANCELLED, service.getStatus(uri));
        // The cancelled download leaves no file behind.
        assertFalse(new File(service.getFilePath(uri)).exists());
    }

    @Test
    public void deleteRemovesCachedFile()
    {
        download(uri);
        AudioCacheService service = cache("DELETE", uri);
        // DELETE finishes later, so the test waits for its DELETED broadcast before checking the
        // file.
        ServiceHost.await(() -> sent("AudioCache.broadcast.DELETED").size() == 1);
        assertFalse(new File(service.getFilePath(uri)).exists());
        assertFalse(service.isCached(uri));

        // removing a local file needs no network
        String other = base + "b.mp3";
        download(other);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // deleteItem returns true for a cached uri while there is no active network.
        assertTrue(service.deleteItem(other));
        ServiceHost.await(() -> sent("AudioCache.broadcast.DELETED").size() == 2);
        assertFalse(new File(service.getFilePath(other)).exists());
    }

    @Test
    public void savedCacheIsLoadedByNewService()
    {
        download(uri);
        // SAVE_CACHE stores the uri-to-file entries so a later service can read them back with
        // LOAD_CACHE.
        AudioCacheService first = cache("SAVE_CACHE", uri);
        ServiceHost.await(() -> sent("AudioCache.broadcast.SAVED").size() == 1);
        String path = first.getFilePath(uri);
        // Stopping the first service means the next start creates a new instance, which
        // assertNotSame checks.
        first.stopSelf();
        AudioCacheService second = cache("LOAD_CACHE", uri);
        ServiceHost.await(() -> sent("AudioCache.broadcast.LOADED").size() == 1);
        assertNotSame(first, second);
        assertTrue(second.isCached(uri));
        // The reloaded entry still points at the same file path.
        assertEquals(path, second.getFilePath(uri));
    }

    @Test
    public void downloaderTargetsOverwriteParametersAndProgress() throws Exception
    {
        File dir = app.getFilesDir();
        // FileDownloader is started directly with no action; TO_PATH names a directory here, so
        // the file takes its name, big.mp3, from the uri.
        app.startService(intent(FileDownloader.class, null, "FROM_URI", base + "big.mp3", "TO_PATH", dir.getPath()));
        ServiceHost.await(() -> sent("FileDownloader.broadcast.DOWNLOADED").size() == 1);
        assertEquals(200000, new File(dir, "big.mp3").length());
        // The 200000-byte body must yield at least two PROGRESS broadcasts.
        assertTrue(sent("FileDownloader.broadcast.PROGRESS").size() >= 2);

        File kept = new File(dir, "kept.mp3");
        Files.write(kept.toPath(), new byte[] {1});
        // With OVERWRITE false and an existing target, DOWNLOADED is still broadcast but the
        // one-byte file keeps its length.
        app.startService(intent(FileDownloader.class, null, "FROM_URI", base + "a.mp3", "TO_PATH", kept.getPath())
                .putExtra(P + "extra.OVERWRITE", false));
        ServiceHost.await(() -> sent("FileDownloader.broadcast.DOWNLOADED").size() == 2);
        assertEquals(1, kept.length());

        // Without TO_PATH the downloader reports ERROR carrying the error_invalid_parameters text.
        app.startService(intent(FileDownloader.class, null, "FROM_URI", base + "a.mp3"));
        ServiceHost.await(() -> sent("FileDownloader.broadcast.ERROR").size() == 1);
        assertEquals(app.getString(R.string.error_invalid_parameters),
                sent("FileDownloader.broadcast.ERROR").get(0).getStringExtra(P + "extra.ERROR_MESSAGE"));
    }

    @Test
    public void screenBindsCacheServiceAndLoadsItsFile()
    {
        // After the screen starts, the test waits for one cache ERROR broadcast, then expects the
        // screen's audioCacheService field to hold the running service instance.
        Audio57356 screen = Robolectric.buildActivity(Audio57356.class).setup().get();
        ServiceHost.await(() -> sent("AudioCache.broadcast.ERROR").size() == 1);
        assertEquals(ServiceHost.service(AudioCacheService.class), screen.audioCacheService);

        // Saving under Audio57356_cache.dat lets the next screen's start produce a LOADED
        // broadcast.
        app.startService(intent(AudioCacheService.class, "AudioCache.action.SAVE_CACHE", "FILENAME", "Audio57356_cache.dat"));
        ServiceHost.await(() -> sent("AudioCache.broadcast.SAVED").size() == 1);
        Robolectric.buildActivity(Audio57356.class).setup();
        ServiceHost.await(() -> sent("AudioCache.broadcast.LOADED").size() == 1);
    }

    @Test
    public void storeRules()
    {
        AudioCacheMap map = new AudioCacheMap();
        // Names are lowercase hex, an underscore and the uri's last segment; the same a.mp3 under
        // another folder gives a different name.
        String name = map.createFileName("http://h/x/a.mp3");
        assertTrue(name.matches("[0-9a-f]+_a\\.mp3"));
        assertNotEquals(name, map.createFileName("http://h/y/a.mp3"));

        List<DownloadStatus> moves = new ArrayList<>();
        map.setCacheCallback((uri, status) -> moves.add(status));
        // Before any status is set the map reports the uri as absent.
        assertFalse(map.containsItem("u"));
        map.setStatus("u", DownloadStatus.QUEUED);
        // Setting the same status twice notifies the callback only once, so moves holds QUEUED
        // then DOWNLOADING.
        map.setStatus("u", DownloadStatus.QUEUED);
        map.setStatus("u", DownloadStatus.DOWNLOADING);
        assertTrue(map.containsItem("u"));
        assertEquals(List.of(DownloadStatus.QUEUED, DownloadStatus.DOWNLOADING), moves);
    }
}
