package com.syravia.ajmal.adan;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads an RSS 2.0 feed into one PlaylistGroup per channel: its title, category, link and
 * description, and one URL track per item that has an enclosure.
 */
final class PlaylistParser
{

    /**
     * playlistName is the title the track arrays give the feed; every track carries it.
     */
    final List<PlaylistGroup> parse(InputStream in, String playlistName)
        throws XmlPullParserException, IOException
    {
        List<PlaylistGroup> groups = new ArrayList<PlaylistGroup>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, null);
        PlaylistGroup group = null;
        String title = "";
        String description = "";
        String link = "";
        String author = "";
        String enclosure = "";
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
        {
            String tag = parser.getName();
            if (event == XmlPullParser.START_TAG)
            {
                if ("channel".equals(tag))
                {
                    group = new PlaylistGroup(this, (byte)0);
                } else if ("item".equals(tag))
                {
                    title = description = link = author = enclosure = "";
                } else if (group != null && parser.getDepth() == 3)
                {
                    // rss/channel/x. The depth keeps the title and link of the channel's image
                    // out of the channel fields.
                    if ("title".equals(tag))
                    {
                        group.name = parser.nextText();
                    } else if ("category".equals(tag))
                    {
                        group.genre = parser.nextText();
                    } else if ("link".equals(tag))
                    {
                        group.url = parser.nextText();
                    } else if ("description".equals(tag))
                    {
                        group.description = parser.nextText();
                    }
                } else if (parser.getDepth() == 4)
                {
                    // rss/channel/item/x
                    if ("title".equals(tag))
                    {
                        title = parser.nextText();
                    } else if ("description".equals(tag))
                    {
                        description = parser.nextText();
                    } else if ("link".equals(tag))
                    {
                        link = parser.nextText();
                    } else if ("author".equals(tag))
                    {
                        author = parser.nextText();
                    } else if ("enclosure".equals(tag))
                    {
                        String url = parser.getAttributeValue(null, "url");
                        enclosure = url != null ? url : "";
                    }
                }
            } else if (event == XmlPullParser.END_TAG && group != null)
            {
                // An item without an enclosure has nothing to play, so it is left out. The
                // channel's title precedes its items, so it is known here as the album.
                if ("item".equals(tag) && enclosure.length() > 0)
                {
                    group.items.add(new AudioItem(enclosure, title, description, SourceType.URL, group.name, author, playlistName, link));
                } else if ("channel".equals(tag))
                {
                    groups.add(group);
                    group = null;
                }
            }
        }
        return groups;
    }
}
