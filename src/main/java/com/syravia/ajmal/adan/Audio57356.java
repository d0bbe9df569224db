/*
 * Activity that lists the audio tracks of one playlist and drives playback through a bound
 * AudioService and track caching through a bound AudioCacheService. The playlist is either built
 * directly in onCreate from bundled tracks or, when Playlist.isExpandable is true, requested from
 * Audio57356_PlaylistManager; that service loads it from a JSON file or expands it from resource
 * arrays, and PlaylistManagerReceiver installs the result here. onStart binds both services and
 * registers three receivers that push player, ringtone and playlist events back into the fields of
 * this class, and onStop saves, unbinds and unregisters in turn. Shuffle and repeat modes are
 * stored under the AudioActivity preferences name, while the list scroll position and player state
 * go to this activity's private preferences. Track info is fetched in two dialog steps: dialog 3
 * is a progress dialog whose preparation starts a background lookup, and dialog 2 shows the
 * trackInfo fields.
 */
package com.syravia.ajmal.adan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Audio57356 extends SherlockListActivity
    implements View.OnClickListener {
    /**
     * Text colour for the track title, applied in onCreate; a three- or four-digit hex form would
     * be widened before parsing.
     */
    private static final String BACKGROUND_COLOR = "#bebebe";
    private static boolean sEnabled = true;

    /**
     * Shared by every instance; onCreate asks it whether the "classic" style applies when setting
     * up the action bar.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();

    /**
     * -1 means no theme has been resolved yet; onCreate then fills it from ThemeUtils, and it is
     * later used for the action bar and for the fallback share text.
     */
    int themeId = -1;
    /**
     * Added to each list position before it is used as a playlist index, and subtracted again when
     * scrolling to the current track, so rows and playlist indices stay aligned.
     */
    private int listOffset;
    /**
     * The playlist shown in the list. It is null until onCreate builds it or
     * PlaylistManagerReceiver installs the manager's copy, so most methods check for null first.
     */
    Playlist playlist;
    PendingTask pendingTask;
    /**
     * Replaced in each onStart from PodcastPreferences.
     */
    PlaybackType playbackType = PlaybackType.STREAM;

    /**
     * Last text passed to setTrackTitle. It is kept even when the view is missing, so it can be
     * saved across recreation and compared with the no_track string by AudioServiceReceiver.
     */
    String statusText;
    /**
     * Cached seek bar; updateSeekBar looks it up again on each call and onStop clears it, so other
     * code must check it for null.
     */
    SeekBar seekBar;
    TextView timeCurrent;


    private Toast toast = null;
    /**
     * The bound player service, or null before binding and after onDestroy.
     */
    AudioService audioService;
    private ImageView backgroundImage;
    private TextView trackTitle;
    private TextView timeTotal;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * True when a progress indicator is owed but the refresh menu item does not exist yet;
     * onCreateOptionsMenu shows the indicator once the item exists. It is saved as
     * StartProgressWhenActionReady.
     */
    private boolean progressShowing;
    private boolean retainingConfig;
    /**
     * Whether the options menu keeps its refresh item; only expandable playlists set it.
     */
    private boolean needRefreshAction;
    private boolean playlistIsExpandable;
    /**
     * serviceBindRequested keeps onStart and playTrack from binding a second time before
     * serviceBound becomes true; onStop unbinds when either flag is set and then clears both.
     */
    boolean serviceBound = false;
    private boolean serviceBindRequested = false;
    /**
     * The bound cache service, or null; context actions fall back to sending intents to the cache
     * service when it is null.
     */
    AudioCacheService audioCacheService;
    boolean serviceReady;
    private AudioServiceReceiver audioServiceReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private boolean ringtoneEnabled = false;
    private boolean notificationSoundEnabled = false;
    private boolean alarmSoundEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    /**
     * True only when there is no saved state. The first updateListAdapter call then starts track 0
     * once if the service is idle or busy with another playlist, and clears the flag.
     */
    boolean needsSync;
    private MenuItem refreshMenuItem;
    private SetRingtoneReceiver setRingtoneReceiver;
    boolean timeHidden = false;
    /**
     * Used by onPrepareDialog to report a failed or missing info lookup after preparation returns.
     */
    private final Handler handler = new Handler();
    /**
     * Cancelled and cleared in onStop.
     */
    private CancellableTask loadTask;
    /**
     * Whether the track info dialog is open. It survives recreation, and onRestoreInstanceState
     * shows dialog 2 again when it is set.
     */
    boolean showingTrackInfo;
    private View trackInfoView;
    /**
     * The background lookup started by dialog 3. onDestroy cancels it, and resetMetadataRequest
     * clears it when a result arrives.
     */
    CancellableTask infoTask;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the info dialog, captured in onSaveInstanceState and restored in onCreate.
     */
    int trackInfoScrollY;
    /**
     * The item whose info is being fetched; a non-null value means a lookup is pending. It is
     * saved across recreation, and onCreate then loads the playlist with a max age of 0.
     */
    AudioItem trackInfoItem;

    /**
     * Builds the listening_to text for an item: the title, then the non-empty album, artist and
     * playlist name in parentheses separated by commas, then the URI when the item shares it. An
     * item without a title falls back to its URI alone. For example, title "Fajr" with an empty
     * album, artist "A" and playlist "P" gives "Fajr (A, P)". A null item still goes through the
     * format with an empty string.
     */
    private String buildItemTitle(AudioItem item) {
        String fullTitle = "";
        if (item != null) {
            String track = item.getTitle();
            if (track != null && track.length() > 0) {
                fullTitle = track;
                String album = item.getAlbum();
                String artist = item.getArtist();
                String playlist = item.getPlaylistName();

                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasPlaylist = (playlist != null && playlist.length() > 0);

                // The parentheses appear only when at least one of the three parts is non-empty,
                // and each comma comes before a part, never after the last one.
                if (hasAlbum || hasArtist || hasPlaylist) {
                    fullTitle += " (";
                    if (hasAlbum) {
                        fullTitle += album;
                        if (hasArtist) {
                            fullTitle += ", " + artist;
                        }
                        if (hasPlaylist) {
                            fullTitle += ", " + playlist;
                        }
                    } else if (hasArtist) {
                        fullTitle += artist;
                        if (hasPlaylist) {
                            fullTitle += ", " + playlist;
                        }
                    } else if (hasPlaylist) {
                        fullTitle += playlist;
                    }
                    fullTitle += ")";
                }

                // The URI is appended only on the titled branch, because the untitled branch
                // already shows the URI.
                if (item.sharesUri()) {
                    if (fullTitle.length() > 0) {
                        fullTitle += " ";
                    }
                    fullTitle += item.getUri();
                }
            } else {
                String filename = item.getUri();
                if (filename != null && filename.length() > 0) {
                    fullTitle = item.getUri();
                } else {
                    fullTitle = "";
                }
            }
        }
        return getString(R.string.listening_to, fullTitle);
    }


    /**
     * Checks, in this order, that external storage is mounted, that a playlist exists, that the
     * index is valid, that the item is not a live stream and, for the ringtone type only, that the
     * device has telephony. The first check that fails shows a long toast. Otherwise the item, the
     * playlist folder and the type go to SetRingtoneService, whose outcome is broadcast to
     * SetRingtoneReceiver.
     */
    private void setAsRingtone(int selectedTrack, int ringtoneType) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(selectedTrack)) {
                    item = playlist.getItem(selectedTrack);
                }
                if (item != null) {
                    if (item.getSourceType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent serviceIntent = new Intent(this, SetRingtoneService.class);
                        serviceIntent.putExtra("com.syravia.ajmal.adan.SetRingtoneService.AUDIO_ITEM", item);
                        serviceIntent.putExtra("com.syravia.ajmal.adan.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        serviceIntent.putExtra("com.syravia.ajmal.adan.SetRingtoneService.RINGTONE_TYPE",
                                ringtoneType);
                        startService(serviceIntent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist, passing the given age as
     * MAX_AGE_MILLISECS; onCreate passes one day, or 0 while track info is being restored. The
     * manager answers with PLAYLIST_LOADED, or with PLAYLIST_NOT_LOADED, which makes
     * PlaylistManagerReceiver expand the playlist from resources.
     */
    private void loadPlaylistWithMaxAge(long maxAgeMillisecs) {
        Intent loadIntent = new Intent("com.syravia.ajmal.adan.Audio57356.PlaylistManager.action.LOAD", null,
                this, Audio57356_PlaylistManager.class);
        loadIntent.putExtra("com.syravia.ajmal.adan.PlaylistManager.extra.FILENAME",
                "Audio57356_playlist.json");
        loadIntent.putExtra("com.syravia.ajmal.adan.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMillisecs);
        startService(loadIntent);
    }

    /**
     * Creates the adapter on the first call and afterwards only swaps the playlist into it, so the
     * same adapter survives reloads. It then restores the scroll position saved by
     * savePlaybackState, and on a fresh start it may begin playback.
     */
    void updateListAdapter(ListView list) {
        if (list != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this, playlist);
                setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences state = getPreferences(MODE_PRIVATE);
            if (state != null) {
                int listIndex = state.getInt("listIndex", 0);
                int listTop = state.getInt("listTop", 0);
                // Restores the first visible row and its pixel offset. When nothing was saved both
                // default to 0, which puts the list at the top.
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            if (needsSync && playlist != null && audioService != null) {
                boolean isServicePlaylistCurrentTrack =
                        playlist.isSameAs(audioService.getPlaylist());
                // Starts from track 0 when the service is idle, or when it is active on a
                // different playlist; a service already playing this playlist is left alone.
                if (audioService.isIdle() || (audioService.isActive() &&
                        !isServicePlaylistCurrentTrack)) {
                    playTrack(0);
                }
                needsSync = false;
            }
        }
    }

    private void updateShuffleIndicator(ShuffleMode mode) {
        final ImageView shuffleIndicator = (ImageView)findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            switch (mode) {
                case SHUFFLE:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_on));
                    break;
                case SEQUENTIAL:
                default:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Applies the mode to the local playlist and to the service's playlist. A shuffle reorders the
     * service copy only when its order differs from the local copy that was just shuffled. The
     * mode name is then stored under PLAYLIST_MODE for getShuffleMode, and the toast is shown only
     * for a non-empty message.
     */
    private void setShuffleMode(ShuffleMode mode, String toastMessage) {
        if (playlist != null) {
            playlist.setShuffleMode(mode);
            if (mode == ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist audioServicePlaylist = null;
        if (audioService != null) {
            audioServicePlaylist = audioService.getPlaylist();
        }
        if (audioServicePlaylist != null) {
            audioServicePlaylist.setShuffleMode(mode);
            boolean sameAsCurrent = false;
            if (mode == ShuffleMode.SHUFFLE) {
                if (playlist != null) {
                    // If the two playlists already share an order, another shuffle would make the
                    // service's order differ from the list shown.
                    sameAsCurrent = audioServicePlaylist.hasSameOrder(playlist);
                }
                if (!sameAsCurrent) {
                    audioServicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(mode);
        SharedPreferences state = getSharedPreferences("com.syravia.ajmal.adan.AudioActivity", Context.MODE_PRIVATE);
        if (state != null) {
            SharedPreferences.Editor editor = state.edit();
            if (editor != null) {
                // Stored by enum name and read back with valueOf, so renaming a ShuffleMode
                // constant makes a stored value unreadable (valueOf throws
                // IllegalArgumentException on an unknown name).
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    private void updateRepeatIndicator(RepeatMode mode) {
        final ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            switch (mode) {
                case OFF:
                default:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_all));
                    break;
            }
        }
    }

    void updateModeIndicators() {
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }

    /**
     * Applies the mode to the service first, then to the local playlist, then updates the
     * indicator, the REPEAT_MODE preference and the optional toast. The same valueOf rule as for
     * shuffle applies to the stored name.
     */
    private void setRepeatMode(RepeatMode mode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIndicator(mode);
        SharedPreferences state = getSharedPreferences("com.syravia.ajmal.adan.AudioActivity", Context.MODE_PRIVATE);
        if (state != null) {
            SharedPreferences.Editor editor = state.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Reuses a single Toast, so quick mode toggles replace its text instead of queueing a new
     * toast for each press.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Exactly one of play and pause is visible. Pause shows only when playing is true and the
     * service holds this playlist, so playback of another playlist still shows play here.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean showPause = (playing && isPlayingThisPlaylist());
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // True when the cache service holds a local copy of the given track.
    boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Sets the current index, hands the playlist to the service with its status cleared, and sends
     * a play intent carrying the index. If the service is not bound yet, the same intent binds it;
     * otherwise the seek bar is refreshed at once. When audioService or the adapter item is null,
     * only the index changes.
     */
    void playTrack(int whichTrack) {
        if (playlist != null) {
            playlist.setCurrentIndex(whichTrack);
        }
        AudioItem item = (AudioItem)getListAdapter().getItem(whichTrack);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.clearStatus();
            audioService.setContinuePlayback(false);
            Intent intentPlay = new Intent(audioService.getPlayAction(), null, this,
                    audioService.getClass());
            intentPlay.putExtra("com.syravia.ajmal.adan.extra.TRACK_INDEX", whichTrack);
            startService(intentPlay);

            // Dropping the cached view makes the next updateSeekBar reset the title from the
            // service's now-playing text.
            trackTitle = null;
            if (!serviceBound) {
                serviceBindRequested = true;
                bindService(intentPlay, audioServiceConnection, BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    // Hands the new playlist to the service, keeping the service's current track where possible.
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // When the service still holds a playlist equal to the old one, no remapping is
                // needed. Otherwise the new playlist replaces it only if the two are the same
                // playlist, and a different playlist leaves the service untouched.
                Playlist.prepareComparison();
                if (!servicePlaylist.isEqualTo(playlist)) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // If the service's index no longer points at the item it is playing, the item
                    // is searched in the new playlist by equality first and then by URI.
                    int currentIndex = servicePlaylist.getCurrentIndex();
                    if (currentIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(currentIndex),
                            audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            currentIndex = newPlaylist.indexOf(currentItem);
                            if (currentIndex == -1) {
                                currentIndex = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }
                    // A -1 or out-of-range result leaves the new playlist's own current index as
                    // it was.
                    if (newPlaylist.isValidIndex(currentIndex)) {
                        newPlaylist.setCurrentIndex(currentIndex);
                    }
                }
                // The new playlist takes the service's player state, so isPlaying-style checks on
                // it agree with the service.
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.clearStatus();
        }
    }

    private void setTotalTimeText(String text) {
        if (timeTotal == null) {
            timeTotal = (TextView)findViewById(R.id.time_total);
        }
        if (timeTotal != null) {
            timeTotal.setText(text);
        }
    }

    /**
     * These exact instances go to bindService in onStart and playTrack and to unbindService in
     * onStop; unbinding needs the same object that was bound.
     */
    private ServiceConnection audioServiceConnection = new PlayerServiceConnection(this);
    private ServiceConnection cacheServiceConnection = new CacheServiceConnection(this);

    /**
     * Maps a RingtoneManager type to its display name; any other value throws
     * IllegalArgumentException, and the callers here only pass the three handled types.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        String typeName;
        switch(ringtoneType) {
            case RingtoneManager.TYPE_ALARM:
                typeName = getString(R.string.alarm_sound);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_RINGTONE:
                typeName = getString(R.string.ringtone);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return typeName;
    }

    void setCurrentTimeText(String text) {
        if (timeCurrent == null) {
            timeCurrent = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrent != null) {
            timeCurrent.setText(text);
        }
    }

    /**
     * statusText is updated even when no title view exists yet, so the text can still be saved and
     * restored.
     */
    final void setTrackTitle(String text) {
        statusText = text;
        if (trackTitle == null) {
            trackTitle = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitle != null) {
            trackTitle.setText(text);
        }
    }

    /**
     * Builds a named playlist without loadTracks, using the current shuffle and repeat modes, and
     * parks it in the manager's static slot. The EXPAND intent then names the four resource
     * arrays, the JSON file and SAVE_AFTER_EXPANDING. Progress shows until PLAYLIST_EXPANDED or an
     * ERROR_EXPANDING status hides it. A failed build shows a toast and redraws the list with the
     * old playlist.
     */
    final void expandPlaylist() {
        Intent assignIntent = new Intent("com.syravia.ajmal.adan.Audio57356.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio57356_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistBuilder(this)
                .setName("Audio57356/playlist_447378_437239_57356")
                .setUpdateMode(PlaylistUpdateMode.AUTOMATIC)
                .setShuffleMode(getShuffleMode())
                .setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName())
                .build();
        if (newPlaylist != null) {
            // The playlist reaches the manager through this static setter, not through an intent
            // extra, so it must be set before startService.
            Audio57356_PlaylistManager.setPlaylist(newPlaylist);
            assignIntent.putExtra("com.syravia.ajmal.adan.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio57356_track_files);
            assignIntent.putExtra("com.syravia.ajmal.adan.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio57356_track_titles);
            assignIntent.putExtra("com.syravia.ajmal.adan.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio57356_track_descriptions);
            assignIntent.putExtra("com.syravia.ajmal.adan.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio57356_track_types);
            assignIntent.putExtra("com.syravia.ajmal.adan.PlaylistManager.extra.FILENAME",
                    "Audio57356_playlist.json");
            assignIntent.putExtra("com.syravia.ajmal.adan.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(assignIntent);
            showProgressIndicator();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    /**
     * Reads the stored mode name, defaulting to OFF. valueOf never returns null, so the fallback
     * to the playlist, then the service, then OFF runs only if getSharedPreferences returns null.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences state = getSharedPreferences("com.syravia.ajmal.adan.AudioActivity", Context.MODE_PRIVATE);
        if (state != null) {
            repeatMode = RepeatMode.valueOf(state.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.getRepeatMode();
            } else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            } else {
                repeatMode = RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    /**
     * Same lookup for shuffle, defaulting to SEQUENTIAL; the fallback chain likewise runs only
     * without a preferences object.
     */
    final ShuffleMode getShuffleMode() {
        ShuffleMode shuffleMode = null;
        SharedPreferences state = getSharedPreferences("com.syravia.ajmal.adan.AudioActivity", Context.MODE_PRIVATE);
        if (state != null) {
            shuffleMode = ShuffleMode.valueOf(state.getString("PLAYLIST_MODE", ShuffleMode.SEQUENTIAL.name()));
        }
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.getShuffleMode();
            } else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            } else {
                shuffleMode = ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * Records the first visible row and its pixel offset for updateListAdapter, plus the player
     * state and current index. For example, row 7 scrolled up by 40 pixels stores listIndex 7 and
     * listTop -40; an empty list stores a top of 0.
     */
    private void savePlaybackState() {
        int firstVisiblePosition = getListView().getFirstVisiblePosition();
        View firstVisibleChild = getListView().getChildAt(0);
        int top = (firstVisibleChild == null ? 0 : firstVisibleChild.getTop());
        SharedPreferences state = getPreferences(MODE_PRIVATE);
        if (state != null) {
            SharedPreferences.Editor editor = state.edit();
            if (editor != null) {
                editor.putInt("listIndex", firstVisiblePosition);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True when the service's playlist is the same as this one, whether or not it is playing. Most
     * control and receiver updates are gated on this check.
     */
    final boolean isPlayingThisPlaylist() {
        return (audioService != null && playlist != null &&
                playlist.isSameAs(audioService.getPlaylist()));
    }

    // The lookup's answer is in, so nothing is saved as pending any more.
    static void resetMetadataRequest(Audio57356 activity) {
        activity.infoTask = null;
        activity.trackInfoItem = null;
    }

    // Dropped so that showDialog(2) builds it and fills it from the fields again: the host's
    // showDialog prepares only a dialog it creates.
    static void prepareTrackInfoDialog(Audio57356 activity) {
        activity.removeDialog(2);
    }

    // Stops the blinking of the current time and shows it again.
    void stopTimeBlink() {
        if (hideControlsTimer != null && timeCurrent != null) {
            DelayedAction timer = hideControlsTimer;
            // The pending blink is cancelled and the time is forced visible, so it is not left
            // hidden halfway through a blink.
            timer.handler.removeCallbacks(timer.runnable);
            timer.scheduled = false;
            timeCurrent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Assumes telephony unless TelephonyManager reports PHONE_TYPE_NONE; a missing manager also
     * counts as telephony.
     */
    private boolean hasTelephony() {
        boolean result = true;
        TelephonyManager phoneManager =
                (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        if (phoneManager != null &&
                phoneManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            result = false;
        }
        return result;
    }

    /**
     * While a track is loaded, the text is the service's now-playing text plus the shared URI.
     * Without a loaded track it is built from the playlist's current item. If the chosen source
     * gives empty text, the theme title is used instead.
     */
    private Intent createShareIntent() {
        String shareText = "";
        if (audioService != null && audioService.isTrackLoaded()) {
            String track = audioService.getNowPlayingText();
            // The no_track placeholder is never shared as if it were a title.
            if (track != null && track.length() > 0 && !track.equals(getString(R.string.no_track))) {
                shareText = getString(R.string.listening_to, track);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.sharesUri()) {
                if (shareText.length() > 0) {
                    shareText += " ";
                }
                shareText += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem item = playlist.getCurrentItem();
            shareText = buildItemTitle(item);
        }
        if (shareText.length() == 0) {
            shareText = getString(R.string.listening_to, ThemeUtils.getTitle(this, themeId));
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        return shareIntent;
    }

    /**
     * Without a refresh item there is nowhere to show progress yet, so the flag records that
     * onCreateOptionsMenu must show it later.
     */
    private void showProgressIndicator() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressShowing = false;
        } else {
            progressShowing = true; // wait until the refresh action can be shown
        }
    }

    final void hideProgressIndicator() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressShowing = false;
    }

    /**
     * Looks up the seek bar again and disables it unless the service holds this playlist.
     * Otherwise it syncs the maximum, the position, both time labels and the play/pause buttons. A
     * position or duration of -1 shows "0:00". progressUpdater is posted one second ahead only
     * while playing.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService == null || !isPlayingThisPlaylist()) {
                seekBar.setEnabled(false);
            } else {
                seekBar.setEnabled(true);
                if (audioService.isTrackLoaded()) {
                    int total = audioService.getDuration();
                    seekBar.setMax(total);
                    if (trackTitle == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int currentPosition = audioService.getPosition();
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        setCurrentTimeText(TimeFormatter.format(currentPosition));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    total = audioService.getDuration();
                    if (total != -1) {
                        setTotalTimeText(TimeFormatter.format(total));
                    } else {
                        setTotalTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A fresh listener is attached on every refresh, replacing the previous one.
                seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
                updatePlayPauseButtons(audioService.isPlaying());
            }
        }
    }

    /**
     * Hands the current playlist through the manager's static slot and asks it to write the JSON
     * file; onStop calls this only for expandable playlists when the manager is not busy.
     */
    final void savePlaylist() {
        final Intent saveIntent = new Intent("com.syravia.ajmal.adan.Audio57356.PlaylistManager.action.SAVE", null,
                this, Audio57356_PlaylistManager.class);
        saveIntent.putExtra("com.syravia.ajmal.adan.PlaylistManager.extra.FILENAME",
                "Audio57356_playlist.json");
        Audio57356_PlaylistManager.setPlaylist(playlist);
        startService(saveIntent);
    }

    // Starts the blinking of the current time, unless it is already pending.
    void startTimeBlink() {
        if (hideControlsTimer != null) {
            DelayedAction timer = hideControlsTimer;
            // The scheduled flag keeps a second call from posting the runnable twice.
            if (!timer.scheduled) {
                timer.handler.postDelayed(timer.runnable, timer.delayMillis);
                timer.scheduled = true;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        LifecycleHooks.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Routes the music control and indicator clicks. Play, pause and stop go to the service as
     * intents, and prev and next do so only while the service holds this playlist. The shuffle box
     * toggles between two modes and the repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to
     * OFF.
     */
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.clearStatus();
                    Intent intentPlay = new Intent(audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    // Play resumes at the playlist's current index, or at 0 when there is no
                    // playlist.
                    intentPlay.putExtra("com.syravia.ajmal.adan.extra.TRACK_INDEX", (playlist != null ?
                            playlist.getCurrentIndex() : 0));
                    intentPlay.putExtra("com.syravia.ajmal.adan.extra.PLAYER_TYPE", 0);
                    startService(intentPlay);
                }

            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this,
                            audioService.getClass()));
                }

            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass()));
                }

            } else if (id == R.id.prev) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this,
                            audioService.getClass()));
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }

            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this,
                            audioService.getClass()));
                } else if (playlist != null) {
                    playlist.next(PlaylistAdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }

            } else if (id == R.id.indicator_shuffle_box) {
                ShuffleMode shuffleMode = getShuffleMode();
                if (shuffleMode == ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }

            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                }
            }
        }
    }

    /**
     * The item id holds the list position and the group id picks the action; adding listOffset
     * turns the position into a playlist index. Items with id -1 and unknown groups go to the
     * superclass. Groups 1 to 4 and 6 come from onCreateContextMenu.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = true;
        int option = item.getItemId();
        if (option != -1) {
            option += listOffset;
            switch(item.getGroupId()) {
                case 1: {
                    if (ringtoneEnabled) {
                        setAsRingtone(option, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                    }
                case 2: {
                    if (notificationSoundEnabled) {
                        setAsRingtone(option, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                    }
                case 3: {
                    if (alarmSoundEnabled) {
                        setAsRingtone(option, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                    }
                case 4: {
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(option);
                            if (audioItem != null) {
                                String shareText = buildItemTitle(audioItem);
                                if (shareText.length() == 0) {
                                    shareText = getString(R.string.listening_to,
                                            ThemeUtils.getTitle(this, themeId));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                    }
                case 6: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(option);
                        if (audioItem != null) {
                            audioItem.getSourceType().isLiveStream();
                            trackInfoItem = audioItem;
                            // Dialog 3 reads trackInfoItem in onPrepareDialog to start the lookup,
                            // so the field must be set before showDialog.
                            showDialog(3);
                        }
                    }
                    break;
                    }
                case 11: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(option);
                        if (audioItem != null && audioItem.isCacheable()) {
                            boolean isLiveStream = audioItem.getSourceType().isLiveStream();
                            if (!isLiveStream) {
                                if (audioCacheService != null) {
                                    // The bound cache service is called directly; otherwise a
                                    // DOWNLOAD intent starts the service, with AUTOPLAY matching
                                    // the last argument of the direct call.
                                    audioCacheService.download(audioItem.getUri(), false, true);
                                } else {
                                    Intent serviceIntent = new Intent("com.syravia.ajmal.adan.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    serviceIntent.putExtra("com.syravia.ajmal.adan.extra.FROM_URI", audioItem.getUri());
                                    serviceIntent.putExtra("com.syravia.ajmal.adan.extra.AUTOPLAY", true);
                                    startService(serviceIntent);
                                }
                            }
                        }
                    }
                    break;
                    }
                case 12: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(option);
                        if (audioItem != null && audioItem.isCacheable()) {
                            boolean isLiveStream = audioItem.getSourceType().isLiveStream();
                            if (!isLiveStream) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(audioItem.getUri(), false, false);
                                } else {
                                    Intent serviceIntent = new Intent("com.syravia.ajmal.adan.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    serviceIntent.putExtra("com.syravia.ajmal.adan.extra.FROM_URI", audioItem.getUri());
                                    serviceIntent.putExtra("com.syravia.ajmal.adan.extra.AUTOPLAY", false);
                                    startService(serviceIntent);
                                }
                            }
                        }
                    }
                    break;
                    }
                case 13: {
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(option);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                    }
                case 14: {
                    // Groups 14 and 15 both simply play the chosen track.
                    playTrack(option);
                    break;
                    }
                case 15: {
                    playTrack(option);
                    break;
                    }
                case 16: {
                    boolean isCurrentTrack = false;
                    if (audioService != null && playlist != null) {
                        isCurrentTrack = playlist.isSameAs(audioService.getPlaylist())
                            && playlist.isCurrentIndex(option);
                    }
                    // Pause and stop act only on the service's current track of this playlist; any
                    // other row is ignored.
                    if (isCurrentTrack) {
                        audioService.clearStatus();
                        audioService.setContinuePlayback(false);
                        startService(new Intent(audioService.getPauseAction(), null, this,
                                audioService.getClass()));
                    }
                    break;
                    }
                case 17: {
                    boolean isCurrentTrack = false;
                    if (audioService != null && playlist != null) {
                        isCurrentTrack = playlist.isSameAs(audioService.getPlaylist())
                            && playlist.isCurrentIndex(option);
                    }
                    if (isCurrentTrack) {
                        audioService.clearStatus();
                        audioService.setContinuePlayback(false);
                        startService(new Intent(audioService.getStopAction(), null, this,
                                audioService.getClass()));
                    }
                    break;
                    }
                case 18: {
                    boolean needInvalidate = false;
                    if (audioService != null && playlist != null) {
                        boolean isCurrentTrack = playlist.isSameAs(audioService.getPlaylist()) &&
                                playlist.isCurrentIndex(option);
                        if (isCurrentTrack) {
                            audioService.clearStatus();
                            audioService.setContinuePlayback(false);
                            // The current track restarts from 0 and its cached progress is cleared
                            // too. For any other row only the cached progress is reset, and that
                            // needs the bound cache service.
                            audioService.seekTo(0);
                            needInvalidate = true;
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(option), 0);
                            }
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(option), 0);
                            needInvalidate = true;
                        }
                    }
                    if (needInvalidate) {
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                }
                case 19: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(option);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                // Deletion uses the bound cache service when there is one, and
                                // otherwise sends a DELETE intent that starts the service.
                                audioCacheService.deleteItem(audioItem.getUri());
                            } else {
                                Intent serviceIntent = new Intent("com.syravia.ajmal.adan.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                                serviceIntent.putExtra("com.syravia.ajmal.adan.extra.FROM_URI", audioItem.getUri());
                                startService(serviceIntent);
                            }
                        }
                    }
                    break;
                }
                default:
                    return super.onContextItemSelected(item);
            }
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    /**
     * Inflates the controls, wires the click listeners, applies the theme and the background, and
     * restores the track-info state. It then obtains the playlist: it asks the manager to load an
     * expandable playlist, builds a fixed playlist directly, or, when the manager is already
     * running, waits for its broadcasts.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.audio_list);

        ViewStub audioControlsStub = (ViewStub)findViewById(R.id.music_controls);
        if (audioControlsStub != null) {
            audioControlsStub.setLayoutResource(R.layout.music_controls);
            // With NO_ID the inflated view keeps the id from its own layout.
            audioControlsStub.setInflatedId(View.NO_ID);
            View musicControlsView = audioControlsStub.inflate();
            if (musicControlsView == null) {
                audioControlsStub.setVisibility(View.GONE);
            } else {
                TextView view = musicControlsView.findViewById(R.id.track_title);
                if (view != null) {
                    try {
                        String color = BACKGROUND_COLOR;
                        // Short hex forms are widened digit by digit. "#bebebe" has 7 characters,
                        // so it is parsed unchanged.
                        if (color.charAt(0) == '#') {
                            switch (color.length()) {
                                case 5: // #1234
                                case 4: { // #123
                                        String workingColor = "#";
                                        for (int ltr = 1; ltr < color.length(); ++ltr) {
                                            char digit = color.charAt(ltr);
                                            workingColor += digit;
                                            workingColor += digit; // so #123 becomes #112233 and #1234 becomes #11223344
                                        }
                                        color = workingColor;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        // parseColor throws IllegalArgumentException on malformed text; the catch
                        // below keeps the default colour.
                        view.setTextColor(Color.parseColor(color));
                    } catch (IllegalArgumentException e) {
                        // Ignore invalid color settings
                    }
                }
            }
        }

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        final ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        final ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        View control = findViewById(R.id.indicator_shuffle_box);
        if (control != null) {
            control.setOnClickListener(this);
        }
        control = findViewById(R.id.indicator_repeat_box);
        if (control != null) {
            control.setOnClickListener(this);
        }
        if (themeId == -1) {
            themeId = ThemeUtils.getThemeId(this);
        }

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ThemeUtils.setupActionBar(actionBar, false, themeHelper.hasStyle(this, "classic"));
            ThemeUtils.applyTheme(this, actionBar, themeId);
        }

        final ListView list = getListView();
        registerForContextMenu(list);
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio57356_background_image);
        }
        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            backgroundFrosting.setBackgroundColor(0x7F333333);
        }
        boolean restoreGettingTrackInfo = false;
        if (icicle != null) {
            // Both flags start from the saved dialog state.
            restoreGettingTrackInfo = showingTrackInfo = icicle.getBoolean("ShowingTrackInfo");
            trackInfoItem = icicle.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                // A pending lookup counts like an open info dialog, so the reload below uses a max
                // age of 0.
                restoreGettingTrackInfo = true;
            }
            trackInfoTitle = icicle.getString("TrackInfoTitle");
            trackInfoAlbum = icicle.getString("TrackInfoAlbum");
            trackInfoArtist = icicle.getString("TrackInfoArtist");
            trackInfoYear = icicle.getString("TrackInfoYear");
            trackInfoShoutcast = icicle.getString("TrackInfoShoutcast");
            trackInfoDescription = icicle.getString("TrackInfoDescription");
            trackInfoScrollY = icicle.getInt("TrackInfoScrollY", 0);
            statusText = icicle.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressShowing = icicle.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = icicle.getBoolean("NeedRefreshAction");
            playlistIsExpandable = icicle.getBoolean("PlaylistIsExpandable");
        }
        // Only a fresh start syncs playback with the service in updateListAdapter.
        needsSync = (icicle == null);
        // When the manager is not running, the activity either requests a load (expandable
        // playlists) or builds the playlist here. When it is running, only the refresh and
        // progress flags are set, and the playlist arrives through PlaylistManagerReceiver.
        if (!Audio57356_PlaylistManager.isRunning(this)) {
            this.playlistIsExpandable = Playlist.isExpandable(this);
            if (playlistIsExpandable) {
                needRefreshAction = true;
                // For example, with no dialog and no pending lookup the age is DAY_IN_MILLIS; if
                // either is set it is 0.
                loadPlaylistWithMaxAge(!showingTrackInfo &&
                    !restoreGettingTrackInfo ? DateUtils.DAY_IN_MILLIS : 0);
            } else {
                playlist = new PlaylistBuilder(this)
                        .setName("Audio57356/playlist_447378_437239_57356")
                        .loadTracks(this)
                        .setUpdateMode(PlaylistUpdateMode.AUTOMATIC)
                        .setShuffleMode(getShuffleMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwner(getClass().getName())
                        .build();
                updateListAdapter(list);
            }
        } else {
            // After recreation the saved flags already hold these values, so they are recomputed
            // only on a fresh start.
            if (icicle == null) {
                playlistIsExpandable = Playlist.isExpandable(this);
                needRefreshAction = playlistIsExpandable;
            }
            if (Audio57356_PlaylistManager.isExpanding(this)) {
                showProgressIndicator();
            }
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LifecycleHooks.onCreate(this);
        ActivityTracker.track(this);

        {
            // Records the display rotation in effect at creation.
            Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).
                    getDefaultDisplay();
            if (display != null) {
                displayRotation = display.getRotation();
            }
        }
    }

    /**
     * Offers only the actions whose flags are enabled, each with the list position as its item id
     * so onContextItemSelected can map back. The ringtone entry also needs telephony. An invalid
     * index adds nothing, and the info entry needs a non-null item.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info =
            (AdapterView.AdapterContextMenuInfo)menuInfo;

        int option = info.position + listOffset;
        if (playlist != null) {
            if (playlist.isValidIndex(option)) {
                AudioItem selectedItem = playlist.getItem(option);
                if (selectedItem != null) {
                    menu.setHeaderTitle(selectedItem.getTitle());
                    menu.add(6, info.position, 0,
                            R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                if (ringtoneEnabled && hasTelephony()) {
                    menu.add(1, info.position, 0,
                            R.string.audio_context_menu_ringtone);
                }
                if (notificationSoundEnabled) {
                    menu.add(2, info.position, 0,
                            R.string.audio_context_menu_notification_sound);
                }
                if (alarmSoundEnabled) {
                    menu.add(3, info.position, 0,
                            R.string.audio_context_menu_alarm_sound);
                }
                if (shareEnabled) {
                    menu.add(4, info.position, 0,
                            R.string.audio_context_menu_share);
                }
            }
        }
    }

    /**
     * Dialog 0 comes from DialogFactory. Dialog 2 inflates the info view that onPrepareDialog
     * fills. Dialog 3 is an indeterminate progress dialog whose preparation starts the lookup, and
     * whose cancel listener handles abandoning it.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch(id) {
            case 0: {
                dialog = DialogFactory.create(this);
                break;
            }
            case 2: { // show track info
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder =
                    new AlertDialog.Builder(this);
                builder.setTitle(R.string.track_info_dialog_title);
                builder.setView(trackInfoView);
                builder.setPositiveButton(android.R.string.ok, new TrackInfoOkListener(this));
                builder.setOnCancelListener(new TrackInfoCancelListener(this));
                dialog = builder.create();
                break;
            }
            case 3: { // get track info
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new ProgressCancelListener(this));
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // The share provider receives the text as it is when the menu is created.
        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider sap = (ShareActionProvider)
                        item.getActionProvider();
                sap.setShareHistoryFileName("share_history.xml");
                sap.setShareIntent(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }

        /* Inflate the default menu last so that its items are
        displayed last. */
        inflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item exists only for expandable playlists; keeping a reference lets show and
        // hide progress swap its action view, and progress owed from earlier is shown now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressShowing) {
                showProgressIndicator();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any running lookup and drops the service reference and the background drawables.
     */
    @Override
    protected void onDestroy() {
        LifecycleHooks.onDestroy(this);
        super.onDestroy();

        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }

        trackInfoItem = null;

        audioService = null;

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView list, View view,
                int position, long id) {
        // The row position shifted by listOffset; negative results are ignored.
        int track = position + listOffset;
        if (track >= 0) {
            playTrack(track);
        }
        super.onListItemClick(list, view, position, id);
    }

    /**
     * Items handled here set result to true. The shuffle items, and the repeat items when there is
     * no playlist, leave it false, so ThemeUtils and then the superclass also get a chance to
     * handle them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch(item.getItemId()) {
            case R.id.stop: {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass()));
                }
                break;
            }
            case R.id.refresh: {
                // The scroll position is saved before expanding, so the updateListAdapter call
                // after PLAYLIST_EXPANDED restores it.
                savePlaybackState();
                expandPlaylist();
                break;
            }
            case R.id.share: {
                startActivity(createShareIntent());
                break;
            }
            case R.id.shuffle_mode_on: {
                setShuffleMode(ShuffleMode.SHUFFLE, null);
                result = false;
                break;
            }
            case R.id.shuffle_mode_off: {
                setShuffleMode(ShuffleMode.SEQUENTIAL, null);
                result = false;
                break;
            }
            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                } else {
                    result = false;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                } else {
                    result = false;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                } else {
                    result = false;
                }
                break;
            }
            case R.id.goto_current_track: {
                if (playlist != null) {
                    AudioService service = audioService;
                    // isPlayingThisPlaylist already guarantees a non-null service, so service is
                    // safe to dereference here.
                    if (isPlayingThisPlaylist() && service.getPlaylist().getCurrentIndex() != -1) {
                        // Subtracting listOffset turns the playlist index back into a list row.
                        getListView().setSelection(service.getPlaylist().getCurrentIndex() - listOffset);
                        break;
                    }
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            }
            default: {
                result = false;
                }
        }

        if (!result) {
            result = ThemeUtils.handleMenuItem(this, item);
        }

        if (!result) {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    protected void onPause() {
        LifecycleHooks.onPause(this);
        super.onPause();

        // Persists the scroll and player state each time the activity leaves the foreground.
        savePlaybackState();
        retainingConfig = false;
    }

    /**
     * For dialog 2 while the info is showing, the title falls back to track_has_no_title, and each
     * of artist, album, year, shoutcast and description shows its heading, divider and value only
     * when non-empty. For dialog 3 the lookup depends on the item: stream info for live streams,
     * metadata from an asset descriptor for assets, and file info otherwise.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleTextView = trackInfoView.findViewById(R.id.title_text);
                if (titleTextView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleTextView.setText(trackInfoTitle);
                    } else {
                        titleTextView.setText(getString(R.string.track_has_no_title));
                    }
                }

                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                TextView valueTextView = trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (valueTextView != null) {
                        valueTextView.setText(trackInfoArtist);
                        valueTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (valueTextView != null) {
                        valueTextView.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                valueTextView = trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (valueTextView != null) {
                        valueTextView.setText(trackInfoAlbum);
                        valueTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (valueTextView != null) {
                        valueTextView.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                valueTextView = trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (valueTextView != null) {
                        valueTextView.setText(trackInfoYear);
                        valueTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (valueTextView != null) {
                        valueTextView.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                valueTextView = trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (valueTextView != null) {
                        valueTextView.setText(trackInfoShoutcast);
                        valueTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (valueTextView != null) {
                        valueTextView.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                valueTextView = trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (valueTextView != null) {
                        valueTextView.setText(trackInfoDescription);
                        valueTextView.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted so that it runs after the new description text has been laid
                            // out.
                            scrollView.post(new ScrollToBottomRunnable(this, scrollView));
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (valueTextView != null) {
                        valueTextView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            AudioItem item = trackInfoItem;
            if (item != null) {
                if (item.getSourceType().isLiveStream()) { // live stream
                    trackInfoItem = item;
                    MetadataDialogCallback streamCallback = new MetadataDialogCallback(this, item);
                    StreamInfoTask task = new StreamInfoTask(streamCallback);
                    infoTask = task;
                    task.execute(item.getUri());
                } else {
                    trackInfoItem = item;
                    TrackInfoCallback callback = new TrackInfoCallback(this, item);
                    if (item.isAsset()) { // asset track
                        MetadataLoadTask task = new MetadataLoadTask(callback);
                        infoTask = task;
                        try {
                            String origin = item.getUri();
                            String folderPath = playlist.getFolder();
                            if (folderPath != null && !"".equals(folderPath)) {
                                // For example, folder "tracks" with URI "a.mp3" opens the asset
                                // "tracks/a.mp3"; an empty or null folder uses the URI alone.
                                origin = folderPath + "/" + origin;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(origin);
                            task.execute(afd);
                        } catch (IOException e) {
                            // When the asset cannot be opened, the pending state is cleared so a
                            // recreation does not resume this lookup, and the error is reported
                            // through the handler.
                            e.printStackTrace();
                            infoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new ShowMetadataErrorRunnable(this, item));
                            }
                        }
                    } else {
                        FileInfoTask task = new FileInfoTask(callback);
                        infoTask = task;
                        task.execute(item.getUri());
                    }
                }
            } else {
                if (handler != null) {
                    // The progress dialog is open without an item, so the handler reports that no
                    // item was chosen.
                    handler.post(new ShowNoItemRunnable(this));
                }
            }
        }
    }

    /**
     * Checks the submenu entries that match the stored shuffle and repeat modes; an unexpected
     * repeat mode checks off.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        SubMenu subMenu;

        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            subMenu = shuffleItem.getSubMenu();
            if (subMenu != null) {
                MenuItem item = subMenu.findItem(getShuffleMode() ==
                        ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off :
                        R.id.shuffle_mode_on);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            subMenu = repeatItem.getSubMenu();
            if (subMenu != null) {
                MenuItem item = null;
                RepeatMode repeatMode = getRepeatMode();
                switch(repeatMode) {
                    case OFF:
                        item = subMenu.findItem(R.id.repeat_mode_off);
                        break;
                    case ONE_TRACK:
                        item = subMenu.findItem(R.id.repeat_mode_single);
                        break;
                    case ALL_TRACKS:
                        item = subMenu.findItem(R.id.repeat_mode_all);
                        break;
                    default:
                        item = subMenu.findItem(R.id.repeat_mode_off);
                }
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }


    /**
     * For expandable playlists, re-syncs with the manager's last status: EXPANDED rebuilds from
     * resources, SAVED reloads the JSON with a one-day age, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistIsExpandable) {
            LifecycleHooks.onRestart();
            PlaylistStatus status = Audio57356_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylistWithMaxAge(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    private Parcelable listState;
    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // Held until onResume so the list state is applied after onCreate has set the adapter.
        listState = state.getParcelable("listState");
        // The host does not bring managed dialogs back; where it does, this only prepares it again.
        if (showingTrackInfo) {
            showDialog(2);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            ListView lv = getListView();
            lv.onRestoreInstanceState(listState);
            listState = null;
        }
        LifecycleHooks.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Set when the activity is being recreated for a configuration change; onPause clears it.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Writes the same keys that onCreate reads back. The list state also goes to the field, and
     * the dialog scroll offset is saved only while the info dialog is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        listState = getListView().onSaveInstanceState();
        state.putParcelable("listState", listState);
        if (trackInfoItem != null) {
            state.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        state.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                state.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        state.putString("TrackInfoTitle", trackInfoTitle);
        state.putString("TrackInfoAlbum", trackInfoAlbum);
        state.putString("TrackInfoArtist", trackInfoArtist);
        state.putString("TrackInfoYear", trackInfoYear);
        state.putString("TrackInfoShoutcast", trackInfoShoutcast);
        state.putString("TrackInfoDescription", trackInfoDescription);
        state.putBoolean("StartProgressWhenActionReady", progressShowing);
        state.putBoolean("NeedRefreshAction", needRefreshAction);
        state.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
        state.putString("StatusText", statusText);
    }

    /**
     * Binds both services once per start, registers the three receivers if they are absent, and
     * refreshes the seek bar; onStop undoes each step.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHooks.onStart(this);
        ThemeUtils.refreshActionBar(getSupportActionBar(), themeId);
        playbackType = PodcastPreferences.getPlaybackType(this);
        // Both services are bound together, guarded by one pair of flags, and onStop unbinds both
        // together.
        if (!serviceBound && !serviceBindRequested) {
            serviceBindRequested = true;
            final Intent intent = new Intent("com.syravia.ajmal.adan.audio.action.START", null,
                    this, AudioService.class);
            intent.putExtra("com.syravia.ajmal.adan.extra.PLAYER_TYPE", 0);
            bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
            bindService(new Intent("com.syravia.ajmal.adan.AudioCache.action.START", null, this,
                    AudioCacheService.class), cacheServiceConnection, BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            IntentFilter audioServiceFilters = new IntentFilter("com.syravia.ajmal.adan.broadcast.STATE_CHANGED");
            audioServiceFilters.addAction("com.syravia.ajmal.adan.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioServiceFilters.addAction("com.syravia.ajmal.adan.broadcast.POSITION_CHANGED");
            audioServiceFilters.addAction("com.syravia.ajmal.adan.broadcast.TRACK_CHANGED");
            audioServiceFilters.addAction("com.syravia.ajmal.adan.broadcast.ERROR");
            audioServiceFilters.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, audioServiceFilters);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter ringtoneFilters = new IntentFilter("com.syravia.ajmal.adan.SetRingtoneService.RINGTONE_SET");
            ringtoneFilters.addAction("com.syravia.ajmal.adan.SetRingtoneService.ERROR");
            ringtoneFilters.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, ringtoneFilters);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter playlistManagerFilters =
                    new IntentFilter("com.syravia.ajmal.adan.Audio57356.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistManagerFilters.addAction("com.syravia.ajmal.adan.Audio57356.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistManagerFilters.addAction("com.syravia.ajmal.adan.Audio57356.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistManagerFilters.addAction("com.syravia.ajmal.adan.Audio57356.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistManagerFilters.addAction("com.syravia.ajmal.adan.Audio57356.PlaylistManager.broadcast.ERROR");
            playlistManagerFilters.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, playlistManagerFilters);
            }
        }
        updateSeekBar();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The playlist is saved only when the manager is not busy with a load or expansion of its
        // own.
        if (playlistIsExpandable && !Audio57356_PlaylistManager.isBusy(this)) {
            savePlaylist();
        }

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        if (serviceBound || serviceBindRequested) {
            unbindService(audioServiceConnection);
            unbindService(cacheServiceConnection);
            serviceBound = false;
            serviceBindRequested = false;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Clearing the cached views makes the next onStart and updateSeekBar look them up again
        // and refresh the title from the service.
        trackTitle = null;
        seekBar = null;

        hideProgressIndicator();

        LifecycleHooks.onStop(this);
    }

    /**
     * Blinks the current time while paused; startTimeBlink and stopTimeBlink post and cancel its
     * runnable, and its scheduled flag prevents double posting.
     */
    DelayedAction hideControlsTimer = new DelayedAction(new VisibilityBlinker(this));
    /**
     * Posted by updateSeekBar one second ahead while the service is playing.
     */
    Runnable progressUpdater = new ProgressUpdater(this);
    /**
     * -1 until onCreate reads the display rotation.
     */
    private int displayRotation = -1;
}
