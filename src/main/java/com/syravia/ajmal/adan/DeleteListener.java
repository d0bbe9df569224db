package com.syravia.ajmal.adan;

/**
 * What AudioCacheService does once FileDeleteTask has removed an item's file.
 */
final class DeleteListener {
    final AudioCacheService service;
    final String uri;
    final String path;

    DeleteListener(AudioCacheService service, String uri, String path) {
        this.service = service;
        this.uri = uri;
        this.path = path;
    }

    // Same as deleteItem's branch for a file that is already missing, plus the DELETED broadcast.
    final void onDeleted() {
        service.setFlag(uri, false);
        service.setStatus(uri, DownloadStatus.READY);
        service.broadcastDeleted(uri, path);
    }
}
