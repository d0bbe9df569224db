package com.syravia.ajmal.adan;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;

/**
 * The HTTP calls under FileDownloader (and the feed and stream-status lookups).
 */
final class HttpHelper {
    // Progress is broadcast after each step of this many bytes, not after every read.
    private static final int PROGRESS_STEP = 64 * 1024;

    /**
     * Opens a GET; HttpURLConnection follows redirects by default. A null header or agent is not
     * sent. Any answer other than 2xx throws, so callers only ever read a body they asked for.
     */
    static HttpURLConnection openConnection(String uri, String acceptHeader, String userAgent,
            int connectTimeoutMillis, int readTimeoutMillis) throws IOException {
        final HttpURLConnection conn = (HttpURLConnection)new URL(uri).openConnection();
        conn.setConnectTimeout(connectTimeoutMillis);
        conn.setReadTimeout(readTimeoutMillis);
        if (acceptHeader != null) {
            conn.setRequestProperty("Accept", acceptHeader);
        }
        if (userAgent != null) {
            conn.setRequestProperty("User-Agent", userAgent);
        }
        final int code = conn.getResponseCode();
        if (code / 100 != 2) {
            conn.disconnect();
            throw new IOException("HTTP " + code + " for " + uri);
        }
        return conn;
    }

    // Compares the media type alone, so "text/html; charset=utf-8" matches "text/html".
    static boolean hasUnacceptableContentType(HttpURLConnection conn, Collection types) {
        final String contentType = conn.getContentType();
        if (contentType == null) {
            return false;
        }
        final String mediaType = contentType.split(";")[0].trim();
        for (Object type : types) {
            if (mediaType.equalsIgnoreCase(String.valueOf(type))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies the body into the file, reporting progress. A cancelled or failed copy deletes the
     * partial file, because a later download without overwrite would take it as complete.
     */
    static void saveToFile(HttpURLConnection conn, File file, ProgressReporter reporter) throws IOException {
        final long total = conn.getContentLength();
        boolean complete = false;
        try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
            final byte[] buffer = new byte[8192];
            long progress = 0;
            long reported = 0;
            for (int count; !reporter.cancelled && (count = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, count);
                progress += count;
                if (progress - reported >= PROGRESS_STEP) {
                    reporter.report(progress, total);
                    reported = progress;
                }
            }
            complete = !reporter.cancelled;
        } finally {
            conn.disconnect();
            if (!complete) {
                file.delete();
            }
        }
    }
}
