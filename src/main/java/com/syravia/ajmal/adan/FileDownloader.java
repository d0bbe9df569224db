/*
 * Downloads one URL per queued intent to a file path and reports each stage to the rest of the app
 * through broadcasts. onHandleIntent reads the request extras and calls download. download
 * resolves the target file, holds a Wi-Fi lock while HttpHelper fetches and saves the content, and
 * returns the file or null. The result decides whether a cancelled or a finished broadcast
 * follows. Cancel requests arrive on the main thread through onStartCommand or onDestroy and set
 * the volatile flag and the current reporter's flag, which the worker thread observes.
 */
package com.syravia.ajmal.adan;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader
        extends IntentService {

    /**
     * Written on the main thread and read on the worker thread, hence volatile; nothing resets it
     * to false, so once it is set, later intents handled by this instance also report as
     * cancelled.
     */
    private volatile boolean cancelled;
    /**
     * onStartCommand compares the URI of a cancel request against this value.
     */
    private volatile String currentUri;

    /**
     * Replaced at the start of each download, so a cancel request reaches the reporter of the
     * download in progress.
     */
    ProgressReporter reporter;

    public FileDownloader() {
        super("FileDownloader");
    }

    /**
     * Returns the saved file, an already existing file, or null when either argument is null or an
     * IOException occurs; an IOException is broadcast as an error here rather than thrown.
     */
    private File download(String fromUri, String toPath, String acceptableMimeTypes, Collection unacceptableMimeTypes, boolean overwrite) {
        if ((fromUri == null) || (toPath == null)) {
            return null;
        }

        File targetFile = new File(toPath);
        // For example, a directory "/sdcard/adan" and a URL ending in "call.mp3" give
        // "/sdcard/adan/call.mp3".
        if (targetFile.isDirectory()) {
            // The file name comes from the download URL when only a directory is given
            String filename = URLUtil.guessFileName(fromUri, null, null);
            if (filename == null) {
                throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
            }
            targetFile = new File(targetFile, filename);
        }

        // With overwrite false, an existing file counts as success without any network access, so
        // no starting broadcast is sent.
        if (!overwrite && targetFile.exists()) {
            return targetFile;
        }

        WifiManager.WifiLock wifiLock = ((WifiManager) getSystemService(Context.WIFI_SERVICE))
                .createWifiLock(WifiManager.WIFI_MODE_FULL, "Andromo-FileDownloader");

        boolean ok = false;
        try {
            if (wifiLock != null) {
                // Because the lock is not reference counted, the single release in the finally
                // block fully drops it.
                wifiLock.setReferenceCounted(false);
                // A failure to acquire the lock is only logged, and the download goes ahead
                // without it.
                try { wifiLock.acquire(); } catch (UnsupportedOperationException e) { e.printStackTrace(); }
            }

            final String downloadPath = targetFile.getAbsolutePath();
            broadcastStarting(fromUri, downloadPath);

            reporter = new ProgressReporter(this, fromUri);
            // This local copy keeps the reporter for this download even if the field is replaced.
            ProgressReporter currentReporter = reporter;

            if (fromUri == null) {
                throw new IllegalArgumentException("spec cannot be null");
            }

            HttpURLConnection conn = HttpHelper.openConnection(fromUri, acceptableMimeTypes, null, 30000, 60000);
            if (conn != null) {
                // A rejected content type is turned into a FileNotFoundException, which is an
                // IOException, so it takes the same error-broadcast path as a network failure.
                if ((unacceptableMimeTypes != null) &&
                        HttpHelper.hasUnacceptableContentType(conn, unacceptableMimeTypes)) {
                    conn.disconnect();
                    throw new FileNotFoundException("Unacceptable content-type.");
                }
                HttpHelper.saveToFile(conn, targetFile, currentReporter);
            }

            ok = true;
        } catch (IOException e) {
            e.printStackTrace();
            broadcastError(fromUri, e.getMessage());
        } finally {
            // The isHeld check skips the release when acquire did not take the lock.
            if ((wifiLock != null) && wifiLock.isHeld()){ wifiLock.release(); }
        }

        // ok becomes true only when the try block finishes without an IOException.
        return ok? targetFile : null;
    }

    private void broadcastCancelled(String fromUri) {
        final Intent intent = new Intent();
        intent.setAction("com.syravia.ajmal.adan.FileDownloader.broadcast.CANCELLED");
        intent.putExtra("com.syravia.ajmal.adan.extra.FROM_URI", fromUri);
        intent.addCategory("android.intent.category.DEFAULT");
        sendBroadcast(intent);
    }

    private void broadcastError(String fromUri, String errorMessage) {
        final Intent intent = new Intent();
        intent.setAction("com.syravia.ajmal.adan.FileDownloader.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.syravia.ajmal.adan.extra.FROM_URI", fromUri);
        intent.putExtra("com.syravia.ajmal.adan.extra.ERROR_MESSAGE", errorMessage);
        sendBroadcast(intent);
    }

    private void broadcastStarting(String fromUri, String toPath) {
        final Intent intent = new Intent();
        intent.setAction("com.syravia.ajmal.adan.FileDownloader.broadcast.DOWNLOADING");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.syravia.ajmal.adan.extra.FROM_URI", fromUri);
        intent.putExtra("com.syravia.ajmal.adan.extra.TO_PATH", toPath);
        sendBroadcast(intent);
    }

    /*package*/final void broadcastProgress(String fromUri, long progressBytes, long totalBytes) {
        final Intent intent = new Intent();
        intent.setAction("com.syravia.ajmal.adan.FileDownloader.broadcast.PROGRESS");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.syravia.ajmal.adan.extra.FROM_URI", fromUri);
        intent.putExtra("com.syravia.ajmal.adan.extra.PROGRESS_BYTES", progressBytes);
        intent.putExtra("com.syravia.ajmal.adan.extra.TOTAL_BYTES", totalBytes);
        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        // Sets both flags so a download still running on the worker thread can see the stop.
        cancelled = true;
        if (reporter != null) {
            reporter.cancelled = true;
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        currentUri = intent.getStringExtra("com.syravia.ajmal.adan.extra.FROM_URI");
        final String toPath = intent.getStringExtra("com.syravia.ajmal.adan.extra.TO_PATH");
        final String acceptableMimeTypes = intent.getStringExtra("com.syravia.ajmal.adan.extra.ACCEPT_HEADER");
        final ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra("com.syravia.ajmal.adan.extra.UNACCEPTABLE_MIME_TYPES");
        // When the extra is absent, overwrite defaults to true and any existing file is replaced.
        final boolean overwrite = intent.getBooleanExtra("com.syravia.ajmal.adan.extra.OVERWRITE", true);

        // Missing parameters produce an error broadcast before any file or network work.
        if ((currentUri == null) || (toPath == null)) {
            broadcastError(currentUri, getString(R.string.error_invalid_parameters));
            return;
        }

        File downloadedFile = download(currentUri, toPath, acceptableMimeTypes, unacceptableMimeTypes, overwrite);
        // Cancellation takes precedence over whatever download returned. A null result without
        // cancellation sends nothing here, because download has already broadcast any IOException.
        if (cancelled) {
            broadcastCancelled(currentUri);
        } else if (downloadedFile != null) {
            boolean autoplay = intent.getBooleanExtra("com.syravia.ajmal.adan.extra.AUTOPLAY", false);
            broadcastFinished(currentUri, downloadedFile.getAbsolutePath(), autoplay);
        }
    }

    private void broadcastFinished(String fromUri, String outPath, boolean autoplay) {
        final Intent intent = new Intent();
        intent.setAction("com.syravia.ajmal.adan.FileDownloader.broadcast.DOWNLOADED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.syravia.ajmal.adan.extra.FROM_URI", fromUri);
        intent.putExtra("com.syravia.ajmal.adan.extra.TO_PATH", outPath);
        intent.putExtra("com.syravia.ajmal.adan.extra.AUTOPLAY", autoplay);
        sendBroadcast(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if ((intent != null)) {
            String action = intent.getAction();
            if ((action != null) && (action.equals("com.syravia.ajmal.adan.FileDownloader.action.CANCEL"))) {
                String fromUri = intent.getStringExtra("com.syravia.ajmal.adan.extra.FROM_URI");
                // Because && binds tighter than ||, a cancel request with no URI stops whatever is
                // running. A non-empty URI stops only the matching download, and an empty string
                // stops nothing.
                if ((fromUri == null) || (fromUri.length() > 0) && (fromUri.equals(currentUri))) {
                    cancelled = true;
                    if (reporter != null) { reporter.cancelled = true; }
                    broadcastCancelled(currentUri);
                    // stopSelf ends the service, and the resulting onDestroy sets the cancel flags
                    // again.
                    stopSelf();
                }
            }
        }
        // Every intent is passed on to IntentService, which queues it for onHandleIntent on the
        // worker thread.
        return super.onStartCommand(intent, flags, startId);
    }
}
