package com.syravia.ajmal.adan;

/**
 * The callback a store gets once it has been loaded: the same broadcast, reached through the
 * loader receiver that took the store in.
 */
final class LoaderCacheListener implements CacheCallback {
    final AudioCacheService.AudioCacheLoaderReceiver receiver;

    LoaderCacheListener(AudioCacheService.AudioCacheLoaderReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void onStatusChanged(String uri, DownloadStatus status) {
        receiver.service.broadcastStatusChange(uri, status);
    }
}
