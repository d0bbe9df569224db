package com.syravia.ajmal.adan;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a live stream's status off the main thread and passes it to the listener. AsyncTask skips
 * onPostExecute once the task is cancelled, so a dropped lookup delivers nothing.
 */
final class StreamInfoTask extends AsyncTask<String, Void, StreamMetadata>
    implements CancellableTask
{

    private final StreamMetadataListener listener;

    StreamInfoTask(StreamMetadataListener streamMetadataListener)
    {
        listener = streamMetadataListener;
    }

    /**
     * The status page holds one line: current listeners, stream status, peak, max, unique
     * listeners, bitrate, song title. Anything else gives StreamMetadata.empty().
     */
    static StreamMetadata parseStatusPage(String page)
    {
        // The server wraps the line in <html><body>...</body></html>. The title comes last and may
        // itself hold commas, so the split stops at seven fields.
        String[] fields = page.replaceAll("<[^>]*>", "").trim().split(",", 7);
        if (fields.length < 7)
        {
            return StreamMetadata.empty();
        }
        try
        {
            return new StreamMetadata(Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()),
                    Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[3].trim()),
                    Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[5].trim()), fields[6]);
        }
        catch (NumberFormatException numberformatexception)
        {
            return StreamMetadata.empty();
        }
    }

    @Override
    protected final StreamMetadata doInBackground(String... urls)
    {
        try
        {
            // The status page sits at the server's root whatever path the stream has. The server
            // answers with the stream itself instead of the page unless the agent is a browser's.
            HttpURLConnection connection = HttpHelper.openConnection(new URL(new URL(urls[0]), "/7.html").toString(),
                    null, "Mozilla/5.0", 10000, 10000);
            try
            {
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                StringBuilder page = new StringBuilder();
                for (String line = reader.readLine(); line != null; line = reader.readLine())
                {
                    page.append(line);
                }
                return parseStatusPage(page.toString());
            }
            finally
            {
                connection.disconnect();
            }
        }
        catch (IOException ioexception)
        {
            // A server that does not answer leaves the dialog with the item's title alone.
            return StreamMetadata.empty();
        }
    }

    @Override
    protected final void onPostExecute(StreamMetadata metadata)
    {
        listener.onMetadataReceived(metadata);
    }
}
