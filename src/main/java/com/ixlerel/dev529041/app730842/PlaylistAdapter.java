/*
 * Binds rows by reading the playlist fresh on each bind, so changes appear only after a notify
 * call such as the one in setPlaylist. Each row's cache state comes from the shared cache
 * registered as audio_cache.dat, looked up by the track's uri. Taps and menu creation go through
 * RowHolder to the two listeners with the adapter position. Each added menu item carries that
 * position as its item id and a group id that names the action.
 */
package com.ixlerel.dev529041.app730842;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Rows of a playlist in the screen's row layout: title, description and offline cache state, the
 * current track marked. A tap plays the row; a long press opens its context menu, where the
 * screen's entries are followed by the playback and cache actions that suit the row.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.RowHolder> {

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public interface ContextMenuListener {
        void onCreateItemContextMenu(ContextMenu menu, int position);
    }

    private final LayoutInflater inflater;
    private final ItemClickListener clickListener;
    private final ContextMenuListener menuListener;
    private final int rowLayout;
    /**
     * May be null, in which case the count and item lookups treat the list as empty.
     */
    private Playlist playlist;

    public PlaylistAdapter(Context context, ItemClickListener clickListener, ContextMenuListener menuListener,
                           Playlist playlist, int rowLayout) {
        this.inflater = LayoutInflater.from(context);
        this.clickListener = clickListener;
        this.menuListener = menuListener;
        this.playlist = playlist;
        this.rowLayout = rowLayout;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        // Refreshes the whole list, since the new playlist may differ in every row.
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
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(inflater.inflate(rowLayout, parent, false));
    }

    /**
     * The track's entry in the offline cache the screens share, or null.
     */
    private static CacheItem cacheEntry(AudioItem item) {
        // Looked up on every bind and every menu, so a cache registered later is picked up; the
        // result is null while none is registered.
        AudioCacheMap cache = AudioCacheService.getRegisteredCache("audio_cache.dat");
        return cache != null ? cache.getItem(item.uri) : null;
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        // Uses the playlist directly, which holds only because getItemCount returns 0 while it is
        // null.
        AudioItem item = playlist.getItem(position);
        CacheItem entry = cacheEntry(item);
        holder.title.setText(item.title);
        holder.description.setText(item.description);
        // cache_states needs a string for each CacheState in declaration order, because the
        // ordinal indexes it. DOWNLOADING, with ordinal 3, shows the fourth string.
        holder.status.setText(entry != null ? holder.status.getResources().getStringArray(R.array.cache_states)[entry.state.ordinal()] : "");
        // Activated marks the current track; how that looks is up to the row layout's state
        // drawables.
        holder.itemView.setActivated(playlist.isCurrentIndex(position));
    }

    class RowHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
        final TextView title;
        final TextView description;
        final TextView status;

        RowHolder(View row) {
            super(row);
            title = (TextView) row.findViewById(R.id.row_title);
            description = (TextView) row.findViewById(R.id.row_description);
            status = (TextView) row.findViewById(R.id.row_status);
            row.setOnClickListener(this);
            row.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can be NO_POSITION, which is -1, while an update is pending, and
            // the listener receives it unchanged.
            clickListener.onItemClick(getAdapterPosition());
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
            int position = getAdapterPosition();
            // The screen's entries are added first, so they appear above the playback and cache
            // actions.
            menuListener.onCreateItemContextMenu(menu, position);
            AudioItem item = getItem(position);
            if (item == null) {
                // When no track is at the position, the menu has only the screen's entries.
                return;
            }

            boolean current = playlist.isCurrentIndex(position);
            AudioService.PlaybackState playback = playlist.playbackState;
            // The group id names the action and the item id carries the position, so the screen's
            // handler can read both: 14 play, 15 resume, 16 pause, 17 stop, 18 reset, 11 cache and
            // play, 12 download, 13 cancel download, 19 remove from cache.
            if (current && playback == AudioService.PlaybackState.Playing) {
                menu.add(16, position, 0, R.string.audio_context_menu_pause);
                menu.add(17, position, 0, R.string.audio_context_menu_stop);
            } else if (current && playback == AudioService.PlaybackState.Paused) {
                menu.add(15, position, 0, R.string.audio_context_menu_resume);
                menu.add(17, position, 0, R.string.audio_context_menu_stop);
            } else {
                menu.add(14, position, 0, R.string.audio_context_menu_play);
            }

            CacheItem entry = cacheEntry(item);
            // Reset appears when the current track is not stopped, or when a position is saved. A
            // non-current track with position 30000 in the cache still gets it.
            if ((current && playback != AudioService.PlaybackState.Stopped) || (entry != null && entry.position > 0)) {
                menu.add(18, position, 0, R.string.audio_context_menu_reset);
            }

            // Only remote tracks that are not live streams go into the cache.
            if (item.isCacheable() && !item.type.isLiveStream()) {
                CacheItem.CacheState state = entry != null ? entry.state : CacheItem.CacheState.NONE;
                // FileDownloader cancels only the download that is running, not a queued one.
                if (state == CacheItem.CacheState.DOWNLOADING) {
                    menu.add(13, position, 0, R.string.audio_context_menu_cancel_download);
                } else if (entry != null && entry.cached) {
                    menu.add(19, position, 0, R.string.audio_context_menu_remove_from_cache);
                } else if (state != CacheItem.CacheState.QUEUED) {
                    menu.add(11, position, 0, R.string.audio_context_menu_cache_and_play);
                    menu.add(12, position, 0, R.string.audio_context_menu_download);
                }
            }
        }
    }
}
