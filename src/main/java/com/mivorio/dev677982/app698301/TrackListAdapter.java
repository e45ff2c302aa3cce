/*
 * Binds a playlist's tracks to RecyclerView rows and forwards taps and context-menu requests to a
 * listener. The adapter holds the playlist by reference, and its size and items come straight from
 * it on each call; a null playlist shows an empty list. Rows are inflated from the layout the
 * caller chooses, which must hold text1 and text2 views. The row of the playlist's current track
 * is set activated, so the layout's state can mark it.
 */
package com.mivorio.dev677982.app698301;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shows a playlist's tracks, one row each, with the current track marked. A tap selects the
 * track; a long press opens the track's context menu.
 */
public class TrackListAdapter extends RecyclerView.Adapter<TrackListAdapter.TrackViewHolder> {

    public interface TrackSelectListener {
        void onTrackSelected(int position);

        void onCreateTrackMenu(ContextMenu menu, int position);
    }

    public interface ActivityClassesProvider {
        String[] getActivityClasses();
    }

    private final LayoutInflater inflater;
    private final TrackSelectListener listener;
    private final int rowLayout;
    private Playlist playlist;

    public TrackListAdapter(Context context, TrackSelectListener listener, ActivityClassesProvider activityClassesProvider,
                            Playlist playlist, int rowLayout) {
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.playlist = playlist;
        this.rowLayout = rowLayout;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        // The adapter cannot tell what changed between the two playlists, so every row is rebound.
        notifyDataSetChanged();
    }

    public AudioItem getItem(int position) {
        return playlist != null ? playlist.getItem(position) : null;
    }

    @Override
    public int getItemCount() {
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public TrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new TrackViewHolder(inflater.inflate(rowLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(TrackViewHolder holder, int position) {
        // Not null here: RecyclerView binds only positions below getItemCount, which is 0 without
        // a playlist.
        AudioItem item = getItem(position);
        holder.title.setText(item.title);
        holder.description.setText(item.description);
        holder.itemView.setActivated(playlist.isCurrentAt(position));
    }

    final class TrackViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnCreateContextMenuListener {
        final TextView title;
        final TextView description;

        TrackViewHolder(View row) {
            super(row);
            title = (TextView) row.findViewById(android.R.id.text1);
            description = (TextView) row.findViewById(android.R.id.text2);
            row.setOnClickListener(this);
            row.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is read at the tap, not kept from binding, so a row that has moved
            // since then still reports where it now is.
            listener.onTrackSelected(getAdapterPosition());
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
            listener.onCreateTrackMenu(menu, getAdapterPosition());
        }
    }
}
