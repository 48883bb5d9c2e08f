package com.player.zaltv.model.internal.playlist;

import com.player.zaltv.model.internal.playlist.entry.PlaylistEntry;

/**
 * Listener for tracks added by a parser.
 */
public interface TrackListener {
    /**
     * Called by the Parser after parsing an entry.
     *
     * @param track the track generated from parsing the entry.
     */
    void onTrackAdded(final PlaylistEntry track);
}
