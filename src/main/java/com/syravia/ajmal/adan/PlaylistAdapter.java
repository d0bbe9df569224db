package com.syravia.ajmal.adan;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * One row per playlist track, in list order. The current track's title is bold, so the mark
 * moves whenever the screen calls notifyDataSetChanged after moving the cursor.
 */
final class PlaylistAdapter extends BaseAdapter
{

    private final LayoutInflater inflater;
    private Playlist playlist;

    PlaylistAdapter(Context context, Playlist playlist)
    {
        inflater = LayoutInflater.from(context);
        this.playlist = playlist;
    }

    @Override
    public final int getCount()
    {
        return playlist != null ? playlist.getCount() : 0;
    }

    /**
     * playTrack casts the result to AudioItem.
     */
    @Override
    public final Object getItem(int position)
    {
        return playlist != null ? playlist.getItem(position) : null;
    }

    @Override
    public final long getItemId(int position)
    {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        View row = convertView;
        if (row == null)
        {
            row = inflater.inflate(R.layout.audio_list_row, parent, false);
        }
        AudioItem item = playlist.getItem(position);
        TextView title = row.findViewById(R.id.row_title);
        title.setText(item.getTitle());
        title.setTypeface(null, playlist.isCurrentIndex(position) ? Typeface.BOLD : Typeface.NORMAL);
        ((TextView)row.findViewById(R.id.row_description)).setText(item.getDescription());
        return row;
    }

    /**
     * The screen swaps in a loaded or the service's playlist without making a new adapter.
     */
    final void setPlaylist(Playlist newPlaylist)
    {
        playlist = newPlaylist;
        notifyDataSetChanged();
    }
}
