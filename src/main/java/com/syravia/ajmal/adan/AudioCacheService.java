/*
 * Runs an Android service that holds an audio cache store and forwards the CacheStore interface to
 * it, while downloading, saving and loading are done by starting the FileDownloader,
 * AudioCacheSaver and AudioCacheLoader services. Their results come back as broadcasts to three
 * inner receivers registered in onCreate. These receivers update item status in the store and send
 * the service's own AudioCache broadcasts to other listeners. Switching cache files is ordered
 * through the shared fields cacheFile, pendingFile, savingFile and loadingFile: the current file
 * is saved first, and the pending file is loaded once the saver reports back. A finished load
 * replaces cacheStore with the map carried in the loader's broadcast. Clients reach the service
 * either by intent actions in onStartCommand or by binding.
 */
package com.syravia.ajmal.adan;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service
        implements CacheStore {
    /**
     * Name of the cache file whose contents are now in cacheStore. It is set only when the loader
     * reports LOADED and stays empty until then, so requestPlay loads directly instead of saving
     * first.
     */
    String cacheFile = "";
    /**
     * File waiting to be loaded after the current save ends; the empty string means nothing is
     * waiting.
     */
    String pendingFile = "";
    /**
     * Marks a save or load as in flight; set when the job is started and cleared by the receivers
     * on any outcome, or when the receivers are registered or unregistered.
     */
    boolean saving;
    boolean loading;
    CacheCallback cacheCallback;
    /**
     * Starts as a fresh map, is replaced by each successful load and is set to null in onDestroy,
     * which is why every method below checks it for null.
     */
    CacheStore cacheStore = new AudioCacheMap();
    /**
     * Name of the save in flight. saveCache skips a second request for the same name, and the
     * saver receiver ignores results for any other name.
     */
    String savingFile;
    /**
     * Name of the load in flight, used in the same way by loadCache and the loader receiver.
     */
    String loadingFile;
    private AudioCacheService.FileDownloaderReceiver downloaderReceiver;
    private AudioCacheService.AudioCacheSaverReceiver saverReceiver;
    private AudioCacheService.AudioCacheLoaderReceiver loaderReceiver;
    private final Handler handler = new Handler();

    /**
     * The whole store goes to AudioCacheSaver as a Parcelable extra, so cacheStore must really be
     * an AudioCacheMap or the cast throws ClassCastException. A null or empty name does nothing.
     */
    private void saveCache(String fileName) {
        if(fileName != null && fileName.length() > 0) {
            // Requesting a different name while a save runs starts a second save and overwrites
            // savingFile, so only the newest name's result is acted on by the receiver.
            if(this.cacheStore != null && !fileName.equals(this.savingFile)) {
                Intent intent = new Intent(this, AudioCacheSaver.class);
                intent.putExtra("com.syravia.ajmal.adan.extra.AUDIO_CACHE", (AudioCacheMap)this.cacheStore);
                intent.putExtra("com.syravia.ajmal.adan.extra.FILENAME", fileName);
                this.saving = true;
                this.savingFile = fileName;
                this.startService(intent);
            }

        }
    }

    /**
     * This and the other CacheStore methods forward to cacheStore and fall back to empty defaults
     * when it is null, as it is after onDestroy: CacheItem.empty(), "", false, or
     * DownloadStatus.NONE.
     */
    public CacheItem getItem(String uri) {
        return this.cacheStore != null?this.cacheStore.getItem(uri):CacheItem.empty();
    }

    public String getCacheDirectory() {
        return this.cacheStore != null?this.cacheStore.getCacheDirectory():"";
    }

    public void setCacheCallback(CacheCallback callback) {
        this.cacheCallback = callback;
    }

    public void setProgress(String uri, int progress) {
        if(this.cacheStore != null) {
            this.cacheStore.setProgress(uri, progress);
        }

    }

    public void setProgressStatus(String uri, int progress, DownloadStatus status) {
        if(this.cacheStore != null) {
            this.cacheStore.setProgressStatus(uri, progress, status);
        }

    }

    public void setStatus(String uri, DownloadStatus status) {
        if(this.cacheStore != null) {
            this.cacheStore.setStatus(uri, status);
        }

    }

    public void setFilePath(String uri, String path) {
        if(this.cacheStore != null) {
            this.cacheStore.setFilePath(uri, path);
        }

    }

    /**
     * Each downloader result is announced again under this service's own AudioCache action, with
     * the DEFAULT category, so listeners only need to filter on the AudioCache actions.
     */
    void broadcastDownloaded(String uri, String path, boolean autoplay) {
        Intent intent = new Intent();
        intent.setAction("com.syravia.ajmal.adan.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.syravia.ajmal.adan.extra.FROM_URI", uri);
        intent.putExtra("com.syravia.ajmal.adan.extra.TO_PATH", path);
        intent.putExtra("com.syravia.ajmal.adan.extra.AUTOPLAY", autoplay);
        this.sendBroadcast(intent);
    }

    public void setFlag(String uri, boolean flag) {
        if(this.cacheStore != null) {
            this.cacheStore.setFlag(uri, flag);
        }

    }

    /**
     * Returns true when the item is already on disk (ALREADY_IN_CACHE is broadcast and no download
     * starts) or when a download was started. It returns false for a null store, a null or empty
     * uri, or no network.
     */
    public boolean download(String uri, boolean overwrite, boolean autoplay) {
        if(this.cacheStore != null && uri != null && uri.length() > 0) {
            // When the store says cached but the file is gone from disk, control falls through and
            // the item is downloaded again. overwrite=true skips this check entirely.
            if(!overwrite && this.cacheStore.isCached(uri)) {
                String path = this.cacheStore.getFilePath(uri);
                if((new File(path)).exists()) {
                    this.cacheStore.setStatus(uri, DownloadStatus.READY);
                    Intent intent = new Intent();
                    intent.setAction("com.syravia.ajmal.adan.AudioCache.broadcast.ALREADY_IN_CACHE");
                    intent.addCategory("android.intent.category.DEFAULT");
                    intent.putExtra("com.syravia.ajmal.adan.extra.FROM_URI", uri);
                    intent.putExtra("com.syravia.ajmal.adan.extra.TO_PATH", path);
                    intent.putExtra("com.syravia.ajmal.adan.extra.AUTOPLAY", autoplay);
                    this.sendBroadcast(intent);
                    return true;
                }
            }

            // The network is checked only after the cache hit, so cached items still succeed
            // offline.
            if(!NetworkUtils.isConnected()) {
                return false;
            } else {
                // QUEUED is the first status of a new download; FileDownloaderReceiver later moves
                // it to DOWNLOADING, DOWNLOADED, CANCELLED or ERROR.
                this.cacheStore.setStatus(uri, DownloadStatus.QUEUED);
                (new File(this.cacheStore.getCacheDirectory())).mkdirs();
                // The path is stored before the downloader starts, so the TO_PATH read back on the
                // next lines is the same path the store keeps for the uri.
                String fileName = this.cacheStore.createFileName(uri);
                this.cacheStore.setFilePath(uri, fileName);
                Intent intent = new Intent(this, FileDownloader.class);
                intent.putExtra("com.syravia.ajmal.adan.extra.FROM_URI", uri);
                intent.putExtra("com.syravia.ajmal.adan.extra.TO_PATH", this.cacheStore.getFilePath(uri));
                intent.putExtra("com.syravia.ajmal.adan.extra.ACCEPT_HEADER", "audio/*");
                intent.putExtra("com.syravia.ajmal.adan.extra.AUTOPLAY", autoplay);
                // The downloader always receives OVERWRITE false; the overwrite argument here only
                // decides whether the cache check at the top is skipped.
                intent.putExtra("com.syravia.ajmal.adan.extra.OVERWRITE", false);
                // text/html is passed to the downloader as the only MIME type listed as
                // unacceptable.
                ArrayList<String> mimeTypes = new ArrayList<>();
                mimeTypes.add("text/html");
                intent.putStringArrayListExtra("com.syravia.ajmal.adan.extra.UNACCEPTABLE_MIME_TYPES", mimeTypes);
                this.startService(intent);
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Sends ERROR with an empty FILE extra, unlike broadcastErrorMessage and broadcastErrorFile,
     * which carry a file or uri. Both the downloader and the saver and loader receivers use it.
     */
    void broadcastError() {
        Intent intent = new Intent();
        intent.setAction("com.syravia.ajmal.adan.AudioCache.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.syravia.ajmal.adan.extra.FILE", "");
        this.sendBroadcast(intent);
    }

    /**
     * The status goes out as the enum constant's name string, which DownloadStatus.valueOf turns
     * back into the constant.
     */
    void broadcastStatusChange(String file, DownloadStatus status) {
        Intent intent = new Intent();
        intent.setAction("com.syravia.ajmal.adan.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.syravia.ajmal.adan.extra.STATUS", status.name());
        intent.putExtra("com.syravia.ajmal.adan.extra.FILE", file);
        this.sendBroadcast(intent);
    }

    void broadcastDownloading(String uri, String path) {
        Intent intent = new Intent();
        intent.setAction("com.syravia.ajmal.adan.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.syravia.ajmal.adan.extra.FROM_URI", uri);
        intent.putExtra("com.syravia.ajmal.adan.extra.TO_PATH", path);
        this.sendBroadcast(intent);
    }

    public boolean containsItem(String uri) {
        return this.cacheStore != null?this.cacheStore.containsItem(uri):false;
    }

    void broadcastDeleted(String uri, String path) {
        Intent intent = new Intent();
        intent.setAction("com.syravia.ajmal.adan.AudioCache.broadcast.DELETED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.syravia.ajmal.adan.extra.FROM_URI", uri);
        intent.putExtra("com.syravia.ajmal.adan.extra.TO_PATH", path);
        this.sendBroadcast(intent);
    }

    public boolean isCached(String uri) {
        return this.cacheStore != null?this.cacheStore.isCached(uri):false;
    }

    public DownloadStatus getStatus(String uri) {
        return this.cacheStore != null?this.cacheStore.getStatus(uri):DownloadStatus.NONE;
    }

    void broadcastErrorMessage(String file, String message) {
        Intent intent = new Intent();
        intent.setAction("com.syravia.ajmal.adan.AudioCache.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.syravia.ajmal.adan.extra.ERROR_MESSAGE", message);
        intent.putExtra("com.syravia.ajmal.adan.extra.FILE", file);
        this.sendBroadcast(intent);
    }

    public String getFilePath(String uri) {
        return this.cacheStore != null?this.cacheStore.getFilePath(uri):"";
    }

    public String getItemName(String uri) {
        return this.cacheStore != null?this.cacheStore.getItemName(uri):"";
    }

    public String createFileName(String uri) {
        return this.cacheStore != null?this.cacheStore.createFileName(uri):"";
    }

    /**
     * Starts AudioCacheLoader with only the file name; the loaded map arrives later in
     * AudioCacheLoaderReceiver, which installs it. A repeated request for the name already loading
     * is dropped.
     */
    void loadCache(String fileName) {
        if(fileName != null && fileName.length() > 0) {
            if(this.cacheStore != null && !fileName.equals(this.loadingFile)) {
                Intent intent = new Intent(this, AudioCacheLoader.class);
                intent.putExtra("com.syravia.ajmal.adan.extra.FILENAME", fileName);
                this.loading = true;
                this.loadingFile = fileName;
                this.startService(intent);
                // Clearing pendingFile when it names this file means a later save completion will
                // not start the same load a second time.
                if(fileName.equals(this.pendingFile)) {
                    this.pendingFile = "";
                }

            }
        }
    }

    // Switches to another cache file; the current one is saved first and the new one loaded once saving finishes.
    public void requestPlay(String fileName) {
        // Example: with cacheFile "a.dat", requestPlay("b.dat") sets pendingFile to "b.dat" and
        // saves "a.dat"; when the saver answers for "a.dat", the receiver calls
        // loadCache("b.dat"). Requesting "a.dat" again just clears any pending switch.
        if(fileName != null && fileName.length() > 0) {
            if(this.cacheFile != null && this.cacheFile.length() != 0) {
                if(!fileName.equals(this.cacheFile)) {
                    this.pendingFile = fileName;
                    this.saveCache(this.cacheFile);
                } else {
                    this.pendingFile = "";
                }
            } else {
                this.loadCache(fileName);
            }
        }
    }

    /**
     * For an item in DOWNLOADING, a CANCEL action is sent to FileDownloader, and the store is
     * marked CANCELLED only when its CANCELLED broadcast comes back. Items in other states, apart
     * from QUEUED, are left alone.
     */
    public void cancelDownload(String uri) {
        if(this.cacheStore != null && uri != null && uri.length() > 0) {
            DownloadStatus status = this.cacheStore.getStatus(uri);
            if(status == DownloadStatus.QUEUED) {
                ;
            } else if(status == DownloadStatus.DOWNLOADING) {
                Intent intent = new Intent("com.syravia.ajmal.adan.FileDownloader.action.CANCEL", null, this.getApplicationContext(), FileDownloader.class);
                intent.putExtra("com.syravia.ajmal.adan.extra.FROM_URI", uri);
                this.startService(intent);
            }
        }
    }

    /**
     * Returns false only for a null store, an empty uri or an item that is not cached. Otherwise
     * it returns true, even when the stored path is empty and nothing is deleted.
     */
    public boolean deleteItem(String uri) {
        if(this.cacheStore != null && uri != null && uri.length() > 0) {
            if(!this.cacheStore.isCached(uri)) {
                return false;
            } else {
                String path = this.cacheStore.getFilePath(uri);
                if(path != null && path.length() > 0) {
                    // An existing file is handed to FileDeleteTask with a DeleteListener built
                    // from this service, the uri and the path; the store is not changed here in
                    // that case.
                    if((new File(path)).exists()) {
                        FileDeleteTask task = new FileDeleteTask(new DeleteListener(this, uri, path));
                        task.execute(new String[]{path});
                    } else {
                        // The file is already gone, so the flag is cleared and the item is marked
                        // READY at once, without a task.
                        this.cacheStore.setFlag(uri, false);
                        this.cacheStore.setStatus(uri, DownloadStatus.READY);
                    }
                }

                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * SAVED, LOADED and CANCELLED carry only the cache file name, under the FILENAME extra.
     */
    void broadcastSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.syravia.ajmal.adan.AudioCache.broadcast.SAVED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.syravia.ajmal.adan.extra.FILENAME", fileName);
        this.sendBroadcast(intent);
    }

    void broadcastLoaded(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.syravia.ajmal.adan.AudioCache.broadcast.LOADED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.syravia.ajmal.adan.extra.FILENAME", fileName);
        this.sendBroadcast(intent);
    }

    void broadcastCancelled(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.syravia.ajmal.adan.AudioCache.broadcast.CANCELLED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.syravia.ajmal.adan.extra.FILENAME", fileName);
        this.sendBroadcast(intent);
    }

    void broadcastErrorFile(String file) {
        Intent intent = new Intent();
        intent.setAction("com.syravia.ajmal.adan.AudioCache.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.syravia.ajmal.adan.extra.FILE", file);
        this.sendBroadcast(intent);
    }

    /**
     * Each bind returns a new LocalBinder that wraps this service instance.
     */
    public IBinder onBind(Intent intent) {
        return new LocalBinder(this);
    }

    /**
     * Returning true asks Android to call onRebind, rather than onBind, when clients bind again
     * after all have unbound.
     */
    public boolean onUnbind(Intent intent) {
        return true;
    }

    public void onCreate() {
        // The store and the network check have no Context of their own.
        AudioCacheMap.cacheDirectory = new File(this.getFilesDir(), "audio_cache").getPath();
        NetworkUtils.context = this.getApplicationContext();
        // A null store, or the shared AudioCacheMap.EMPTY instance, is replaced with a fresh map
        // so that writes and callbacks go to a store owned by this service.
        if(this.cacheStore == null || this.cacheStore == AudioCacheMap.EMPTY) {
            this.cacheStore = new AudioCacheMap();
        }

        // onDestroy detaches this callback. A later load attaches a LoaderCacheListener to the new
        // map instead.
        this.cacheStore.setCacheCallback(new ServiceCacheListener(this));
        IntentFilter filter;
        // Each receiver is created and registered only once, guarded by its field, and onDestroy
        // unregisters it and sets the field back to null.
        if(this.downloaderReceiver == null) {
            filter = new IntentFilter("com.syravia.ajmal.adan.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.syravia.ajmal.adan.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.syravia.ajmal.adan.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.syravia.ajmal.adan.FileDownloader.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.downloaderReceiver = new AudioCacheService.FileDownloaderReceiver(this);
            if(this.downloaderReceiver != null) {
                this.registerReceiver(this.downloaderReceiver, filter);
            }
        }

        if(this.saverReceiver == null) {
            filter = new IntentFilter("com.syravia.ajmal.adan.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.syravia.ajmal.adan.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.syravia.ajmal.adan.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.saverReceiver = new AudioCacheService.AudioCacheSaverReceiver(this);
            if(this.saverReceiver != null) {
                this.registerReceiver(this.saverReceiver, filter);
                // The save state is reset when the receiver is registered, so no stale savingFile
                // can block the first saveCache for that name.
                this.saving = false;
                this.savingFile = "";
            }
        }

        if(this.loaderReceiver == null) {
            filter = new IntentFilter("com.syravia.ajmal.adan.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.syravia.ajmal.adan.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.syravia.ajmal.adan.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.loaderReceiver = new AudioCacheService.AudioCacheLoaderReceiver(this);
            if(this.loaderReceiver != null) {
                this.registerReceiver(this.loaderReceiver, filter);
                // The same reset for loading, so the first loadCache for any name is not taken as
                // a duplicate.
                this.loading = false;
                this.loadingFile = "";
            }
        }

    }

    /**
     * The receivers are unregistered before the final save, so the saver's answer to that save is
     * not handled by this instance. Clearing savingFile first lets saveCache pass its duplicate
     * check. With no cacheFile loaded, nothing is saved.
     */
    public void onDestroy() {
        if(this.downloaderReceiver != null) {
            this.unregisterReceiver(this.downloaderReceiver);
            this.downloaderReceiver = null;
        }

        if(this.saverReceiver != null) {
            this.unregisterReceiver(this.saverReceiver);
            this.saverReceiver = null;
            this.saving = false;
            this.savingFile = "";
        }

        if(this.loaderReceiver != null) {
            this.unregisterReceiver(this.loaderReceiver);
            this.loaderReceiver = null;
            this.loading = false;
            this.loadingFile = "";
        }

        this.saveCache(this.cacheFile);
        if(this.cacheStore != null) {
            this.cacheStore.setCacheCallback(null);
        }

        // cacheStore is nulled only after saveCache has put the map into the saver intent; from
        // here on the delegate methods return their empty defaults.
        this.cacheStore = null;
    }

    /**
     * Dispatches on the intent action. START does nothing beyond starting the service. SAVE_CACHE
     * and LOAD_CACHE fall back to a fixed file name when FILENAME is missing or empty. DOWNLOAD
     * and DELETE take the uri from FROM_URI.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if(!action.equals("com.syravia.ajmal.adan.AudioCache.action.START")) {
            if(action.equals("com.syravia.ajmal.adan.AudioCache.action.SAVE_CACHE")) {
                String fileName = intent.getStringExtra("com.syravia.ajmal.adan.extra.FILENAME");
                if(fileName == null || fileName.length() == 0) {
                    fileName = "com.syravia.ajmal.adan_cache.dat";
                }

                this.saveCache(fileName);
            } else if(action.equals("com.syravia.ajmal.adan.AudioCache.action.LOAD_CACHE")) {
                String fileName = intent.getStringExtra("com.syravia.ajmal.adan.extra.FILENAME");
                if(fileName == null || fileName.length() == 0) {
                    fileName = "com.syravia.ajmal.adan_cache.dat";
                }

                this.loadCache(fileName);
            } else if(action.equals("com.syravia.ajmal.adan.AudioCache.action.SET_ITEM")) {
                ;
            } else if(action.equals("com.syravia.ajmal.adan.AudioCache.action.DOWNLOAD")) {
                String uri = intent.getStringExtra("com.syravia.ajmal.adan.extra.FROM_URI");
                boolean overwrite = intent.getBooleanExtra("com.syravia.ajmal.adan.extra.OVERWRITE", false);
                boolean autoplay = intent.getBooleanExtra("com.syravia.ajmal.adan.extra.AUTOPLAY", false);
                this.download(uri, overwrite, autoplay);
            } else if(action.equals("com.syravia.ajmal.adan.AudioCache.action.DELETE")) {
                String uri = intent.getStringExtra("com.syravia.ajmal.adan.extra.FROM_URI");
                this.deleteItem(uri);
            }
        }

        // START_NOT_STICKY: if the process is killed, Android does not recreate the service to
        // redeliver a null intent.
        return START_NOT_STICKY;
    }

    /**
     * Changes the store only for uris it already contains; downloader broadcasts for unknown or
     * empty uris are ignored.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        final AudioCacheService service;

        public FileDownloaderReceiver(AudioCacheService service) {
            this.service = service;
        }

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String uri;
            String path;
            // A separate if from the chain below; since an intent has only one action, at most one
            // branch runs either way.
            if("com.syravia.ajmal.adan.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                uri = intent.getStringExtra("com.syravia.ajmal.adan.extra.FROM_URI");
                if(uri != null && uri.length() > 0) {
                    if(this.service.cacheStore.containsItem(uri)) {
                        path = intent.getStringExtra("com.syravia.ajmal.adan.extra.TO_PATH");
                        this.service.cacheStore.setStatus(uri, DownloadStatus.DOWNLOADING);
                        this.service.broadcastDownloading(uri, path);
                    }
                }
            }

            if("com.syravia.ajmal.adan.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                uri = intent.getStringExtra("com.syravia.ajmal.adan.extra.FROM_URI");
                if(uri != null && uri.length() > 0) {
                    if(this.service.cacheStore.containsItem(uri)) {
                        path = intent.getStringExtra("com.syravia.ajmal.adan.extra.TO_PATH");
                        // The flag is set true on a finished download; deleteItem sets it back to
                        // false when the file is already missing.
                        this.service.cacheStore.setFlag(uri, true);
                        this.service.cacheStore.setStatus(uri, DownloadStatus.DOWNLOADED);
                        boolean autoplay = intent.getBooleanExtra("com.syravia.ajmal.adan.extra.AUTOPLAY", false);
                        this.service.broadcastDownloaded(uri, path, autoplay);
                    }
                }
            } else if("com.syravia.ajmal.adan.FileDownloader.broadcast.CANCELLED".equals(action)) {
                uri = intent.getStringExtra("com.syravia.ajmal.adan.extra.FROM_URI");
                if(uri != null && uri.length() > 0) {
                    if(this.service.cacheStore.containsItem(uri)) {
                        this.service.cacheStore.setStatus(uri, DownloadStatus.CANCELLED);
                    }
                }
            } else if("com.syravia.ajmal.adan.FileDownloader.broadcast.ERROR".equals(action)) {
                uri = intent.getStringExtra("com.syravia.ajmal.adan.extra.FROM_URI");
                if(uri != null && uri.length() > 0) {
                    if(this.service.cacheStore.containsItem(uri)) {
                        this.service.cacheStore.setStatus(uri, DownloadStatus.ERROR);
                        // A non-empty ERROR_MESSAGE is sent on with the uri. Otherwise the generic
                        // ERROR, with an empty FILE, goes out.
                        String message = intent.getStringExtra("com.syravia.ajmal.adan.extra.ERROR_MESSAGE");
                        if(message != null && message.length() > 0) {
                            this.service.broadcastErrorMessage(uri, message);
                        } else {
                            this.service.broadcastError();
                        }
                    }
                }
            }

        }
    }

    /**
     * SAVED, CANCELLED and ERROR all end the save the same way and then load pendingFile, so the
     * file switch goes ahead even when the save failed or was cancelled. Results for any name
     * other than savingFile are ignored.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {
        final AudioCacheService service;

        public AudioCacheSaverReceiver(AudioCacheService service) {
            this.service = service;
        }

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String fileName;
            if("com.syravia.ajmal.adan.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                fileName = intent.getStringExtra("com.syravia.ajmal.adan.extra.FILENAME");
                if(fileName != null && fileName.equals(this.service.savingFile)) {
                    this.service.broadcastSaved(fileName);
                    this.service.saving = false;
                    this.service.savingFile = "";
                    // loadCache clears pendingFile itself when it starts that load. The explicit
                    // clear that follows also drops the request when loadCache ignores it because
                    // that name is already loading.
                    if(this.service.pendingFile != null && this.service.pendingFile.length() > 0) {
                        this.service.loadCache(this.service.pendingFile);
                        this.service.pendingFile = "";
                    }
                }
            } else if("com.syravia.ajmal.adan.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                fileName = intent.getStringExtra("com.syravia.ajmal.adan.extra.FILENAME");
                if(fileName != null && fileName.equals(this.service.savingFile)) {
                    this.service.broadcastCancelled(fileName);
                    this.service.saving = false;
                    this.service.savingFile = "";
                    if(this.service.pendingFile != null && this.service.pendingFile.length() > 0) {
                        this.service.loadCache(this.service.pendingFile);
                        this.service.pendingFile = "";
                    }
                }
            } else if("com.syravia.ajmal.adan.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                fileName = intent.getStringExtra("com.syravia.ajmal.adan.extra.FILENAME");
                if(fileName != null && fileName.equals(this.service.savingFile)) {
                    this.service.broadcastError();
                    this.service.saving = false;
                    this.service.savingFile = "";
                    if(this.service.pendingFile != null && this.service.pendingFile.length() > 0) {
                        this.service.loadCache(this.service.pendingFile);
                        this.service.pendingFile = "";
                    }
                }
            }

        }
    }

    /**
     * Only the answer for loadingFile is acted on. CANCELLED and ERROR end the load but leave
     * cacheFile and cacheStore as they were, so the previous cache stays active.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {
        final AudioCacheService service;

        public AudioCacheLoaderReceiver(AudioCacheService service) {
            this.service = service;
        }

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String fileName;
            if("com.syravia.ajmal.adan.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                fileName = intent.getStringExtra("com.syravia.ajmal.adan.extra.FILENAME");
                if(fileName != null && fileName.equals(this.service.loadingFile)) {
                    // On LOADED, the file becomes the current cacheFile and the map parcelled in
                    // the broadcast replaces cacheStore, so all delegate calls after this see the
                    // loaded items.
                    this.service.cacheFile = fileName;
                    this.service.cacheStore = (AudioCacheMap)intent.getParcelableExtra("com.syravia.ajmal.adan.extra.AUDIO_CACHE");
                    if(fileName.equals(this.service.pendingFile)) {
                        this.service.pendingFile = "";
                    }

                    // The new map gets a LoaderCacheListener built from this receiver, not the
                    // ServiceCacheListener that onCreate sets.
                    this.service.cacheStore.setCacheCallback(new LoaderCacheListener(this));
                    this.service.broadcastLoaded(fileName);
                    this.service.loading = false;
                    this.service.loadingFile = "";
                }
            } else if("com.syravia.ajmal.adan.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                fileName = intent.getStringExtra("com.syravia.ajmal.adan.extra.FILENAME");
                if(fileName != null && fileName.equals(this.service.loadingFile)) {
                    this.service.broadcastCancelled(fileName);
                    this.service.loading = false;
                    this.service.loadingFile = "";
                }
            } else if("com.syravia.ajmal.adan.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                fileName = intent.getStringExtra("com.syravia.ajmal.adan.extra.FILENAME");
                if(fileName != null && fileName.equals(this.service.loadingFile)) {
                    this.service.broadcastError();
                    this.service.loading = false;
                    this.service.loadingFile = "";
                }
            }

        }
    }
}
