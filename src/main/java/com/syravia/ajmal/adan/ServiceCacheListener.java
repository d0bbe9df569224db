package com.syravia.ajmal.adan;

/**
 * Passes the store's status changes on as the service's STATUS_CHANGE broadcast.
 */
final class ServiceCacheListener implements CacheCallback {
    final AudioCacheService service;

    ServiceCacheListener(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public final void onStatusChanged(String uri, DownloadStatus status) {
        service.broadcastStatusChange(uri, status);
    }
}
