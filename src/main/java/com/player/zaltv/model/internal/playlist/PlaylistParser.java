package com.player.zaltv.model.internal.playlist;

import java.io.IOException;
import java.io.InputStream;

/**
 * Parser for live-TV playlists.
 */
public interface PlaylistParser {
    /**
     * Sets the playlist index to be associated with tracks parsed by this parser.
     * This should be called before parsing.
     *
     * @param playlistIndex The playlist index.
     */
    void setPlaylistIndex(int playlistIndex);

    /**
     * Sets the listener that will be notified as parsing progresses.
     * This should be called before parsing.
     *
     * @param listener The listener.
     */
    void setListener(TrackListener listener);

    /**
     * Parses the playlist.
     *
     * @param stream The playlist stream to parse.
     * @throws IOException If an error occurs reading from the stream.
     */
    void parse(InputStream stream) throws IOException;
}
