package com.syravia.ajmal.adan;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.FileUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Loads, saves and expands the screen's expandable playlist off the main thread, one request at a
 * time, and answers each with a broadcast. The playlist itself is handed over through the static
 * getPlaylist and setPlaylist, not in intents.
 */
public class Audio57356_PlaylistManager
        extends IntentService
{

    private static final String BROADCAST = "com.syravia.ajmal.adan.Audio57356.PlaylistManager.broadcast.";
    private static final String EXTRA = "com.syravia.ajmal.adan.PlaylistManager.extra.";

    /**
     * Requests started but not yet handled. It is counted from onStartCommand on, so the screen
     * sees the manager running before the worker has picked the request up.
     */
    private static final AtomicInteger pending = new AtomicInteger();
    private static volatile Playlist playlist;
    /**
     * Kept in memory only: a status left behind by a killed process must not keep the screen
     * waiting for a broadcast that never comes.
     */
    private static volatile PlaylistStatus status = PlaylistStatus.IDLE;

    public Audio57356_PlaylistManager()
    {
        super("Audio57356_PlaylistManager");
    }

    static Playlist getPlaylist()
    {
        return playlist;
    }

    static PlaylistStatus getStatus(Context context)
    {
        return status;
    }

    /**
     * Busy and running are the same thing for a service that only lives while it has requests.
     */
    static boolean isBusy(Context context)
    {
        return isRunning(context);
    }

    static boolean isExpanding(Context context)
    {
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isRunning(Context context)
    {
        return pending.get() > 0;
    }

    static void setPlaylist(Playlist newPlaylist)
    {
        playlist = newPlaylist;
    }

    /**
     * The tracks one entry of the track arrays stands for: the items of the feed it names, or the
     * entry itself.
     */
    static List<AudioItem> expandEntry(String file, String title, String description, String type)
        throws IOException, XmlPullParserException
    {
        List<AudioItem> tracks = new ArrayList<AudioItem>();
        SourceType sourceType = SourceType.fromTrackType(type);
        if (sourceType == SourceType.RSS)
        {
            HttpURLConnection connection = HttpHelper.openConnection(file, null, null, 30000, 60000);
            try
            {
                for (PlaylistGroup group : new PlaylistParser().parse(connection.getInputStream(), title))
                {
                    tracks.addAll(group.items);
                }
            } finally
            {
                connection.disconnect();
            }
        } else
        {
            tracks.add(new AudioItem(file, title, description, sourceType));
        }
        return tracks;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        pending.incrementAndGet();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        try
        {
            String action = intent.getAction();
            String filename = intent.getStringExtra(EXTRA + "FILENAME");
            if ("com.syravia.ajmal.adan.Audio57356.PlaylistManager.action.LOAD".equals(action))
            {
                load(filename, intent.getLongExtra(EXTRA + "MAX_AGE_MILLISECS", 0));
            } else if ("com.syravia.ajmal.adan.Audio57356.PlaylistManager.action.SAVE".equals(action))
            {
                if (save(filename))
                {
                    broadcast("PLAYLIST_SAVED", null);
                } else
                {
                    broadcast("ERROR", PlaylistStatus.ERROR_SAVING);
                }
            } else if ("com.syravia.ajmal.adan.Audio57356.PlaylistManager.action.EXPAND".equals(action))
            {
                expand(intent, filename);
            }
        } finally
        {
            pending.decrementAndGet();
        }
    }

    private void broadcast(String name, PlaylistStatus errorStatus)
    {
        if (errorStatus != null)
        {
            status = errorStatus;
        }
        Intent intent = new Intent(BROADCAST + name);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (errorStatus != null)
        {
            intent.putExtra(EXTRA + "STATUS", errorStatus.name());
        }
        sendBroadcast(intent);
    }

    /**
     * Fills the shell the screen handed over from the four track arrays. One feed that cannot be
     * read fails the whole expansion, and the shell stays empty.
     */
    private void expand(Intent intent, String filename)
    {
        status = PlaylistStatus.EXPANDING;
        Resources resources = getResources();
        List<AudioItem> tracks = new ArrayList<AudioItem>();
        try
        {
            String[] files = resources.getStringArray(intent.getIntExtra(EXTRA + "FILES_RES_ID", 0));
            String[] titles = resources.getStringArray(intent.getIntExtra(EXTRA + "TITLES_RES_ID", 0));
            String[] descriptions = resources.getStringArray(intent.getIntExtra(EXTRA + "DESCRIPTIONS_RES_ID", 0));
            String[] types = resources.getStringArray(intent.getIntExtra(EXTRA + "TRACK_TYPES_RES_ID", 0));
            for (int i = 0; i < files.length; i++)
            {
                tracks.addAll(expandEntry(files[i], titles[i], descriptions[i], types[i]));
            }
        } catch (IOException | XmlPullParserException e)
        {
            e.printStackTrace();
            broadcast("ERROR", PlaylistStatus.ERROR_EXPANDING);
            return;
        }
        playlist.setItems(tracks);
        status = PlaylistStatus.EXPANDED;
        // A successful save turns the status into SAVED, so a restart loads the file instead of
        // expanding again.
        if (intent.getBooleanExtra(EXTRA + "SAVE_AFTER_EXPANDING", false))
        {
            save(filename);
        }
        broadcast("PLAYLIST_EXPANDED", null);
    }

    /**
     * A file as old as maxAgeMillisecs or older counts as missing, so the screen expands afresh.
     */
    private void load(String filename, long maxAgeMillisecs)
    {
        File file = getFileStreamPath(filename);
        if (file.exists() && System.currentTimeMillis() - file.lastModified() < maxAgeMillisecs)
        {
            try
            {
                InputStream in = openFileInput(filename);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try
                {
                    FileUtils.copy(in, bytes);
                } finally
                {
                    in.close();
                }
                playlist = fromJson(new JSONObject(bytes.toString("UTF-8")));
                status = PlaylistStatus.LOADED;
                broadcast("PLAYLIST_LOADED", null);
                return;
            } catch (IOException | JSONException e)
            {
                e.printStackTrace();
            }
        }
        status = PlaylistStatus.NOT_LOADED;
        broadcast("PLAYLIST_NOT_LOADED", null);
    }

    /**
     * Writes the handed-over playlist; there is nothing to write when the screen had none.
     */
    private boolean save(String filename)
    {
        Playlist current = playlist;
        if (current == null)
        {
            return false;
        }
        try
        {
            OutputStream out = openFileOutput(filename, MODE_PRIVATE);
            try
            {
                out.write(toJson(current).toString().getBytes("UTF-8"));
            } finally
            {
                out.close();
            }
        } catch (IOException | JSONException e)
        {
            e.printStackTrace();
            return false;
        }
        status = PlaylistStatus.SAVED;
        return true;
    }

    private static Playlist fromJson(JSONObject json)
        throws JSONException
    {
        Playlist loaded = new Playlist(json.getString("name"), json.getString("owner"),
                PlaylistUpdateMode.valueOf(json.getString("updateMode")),
                ShuffleMode.valueOf(json.getString("shuffleMode")),
                RepeatMode.valueOf(json.getString("repeatMode")));
        JSONArray array = json.getJSONArray("items");
        List<AudioItem> tracks = new ArrayList<AudioItem>();
        for (int i = 0; i < array.length(); i++)
        {
            JSONObject item = array.getJSONObject(i);
            tracks.add(new AudioItem(item.getString("uri"), item.getString("title"), item.getString("description"), SourceType.valueOf(item.getString("type")), item.getString("album"), item.getString("artist"), item.getString("playlistName"), item.getString("url")));
        }
        loaded.setItems(tracks);
        loaded.setCurrentIndex(json.getInt("currentIndex"));
        return loaded;
    }

    private static JSONObject toJson(Playlist list)
        throws JSONException
    {
        JSONArray array = new JSONArray();
        for (int i = 0; i < list.getCount(); i++)
        {
            AudioItem item = list.getItem(i);
            array.put(new JSONObject()
                    .put("uri", item.getUri())
                    .put("title", item.getTitle())
                    .put("description", item.getDescription())
                    .put("type", item.getSourceType().name())
                    .put("album", item.getAlbum())
                    .put("artist", item.getArtist())
                    .put("playlistName", item.getPlaylistName())
                    // getUrl gives the link when there is one, else what getUrl would give anyway.
                    .put("url", item.getUrl()));
        }
        return new JSONObject()
                .put("name", list.getName())
                .put("owner", list.getOwner())
                .put("updateMode", list.getUpdateMode().name())
                .put("shuffleMode", list.getShuffleMode().name())
                .put("repeatMode", list.getRepeatMode().name())
                .put("currentIndex", list.getCurrentIndex())
                .put("items", array);
    }
}
