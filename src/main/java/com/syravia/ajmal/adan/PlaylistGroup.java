/*
 * Mutable record tied to a PlaylistParser. Name, genre, URL and description start as empty strings
 * rather than null, and items starts as an empty list of AudioItems.
 */
package com.syravia.ajmal.adan;

import java.util.ArrayList;
import java.util.List;

final class PlaylistGroup
{

    final PlaylistParser owner;
    String description;
    String genre;
    List<AudioItem> items;
    String name;
    String url;

    private PlaylistGroup(PlaylistParser parser)
    {
        owner = parser;
        name = "";
        genre = "";
        url = "";
        description = "";
        items = new ArrayList<AudioItem>();
    }

    PlaylistGroup(PlaylistParser parser, byte byte0)
    {
        this(parser);
    }
}
