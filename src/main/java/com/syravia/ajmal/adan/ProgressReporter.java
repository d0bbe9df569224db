package com.syravia.ajmal.adan;

/**
 * Hands a download's progress from HttpHelper.saveToFile to FileDownloader's broadcast; the
 * downloader sets cancelled from another thread to stop the copy.
 */
final class ProgressReporter {
    final FileDownloader downloader;
    final String uri;
    volatile boolean cancelled;

    ProgressReporter(FileDownloader downloader, String uri) {
        this.downloader = downloader;
        this.uri = uri;
    }

    final void report(long progressBytes, long totalBytes) {
        downloader.broadcastProgress(uri, progressBytes, totalBytes);
    }
}
