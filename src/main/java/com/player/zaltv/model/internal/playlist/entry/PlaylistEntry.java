package com.player.zaltv.model.internal.playlist.entry;

import java.util.Objects;

/**
 * Entry (video/channel) from an M3U playlist with metadata parsed from the {@code #EXTINF} tag
 * preceding the entry.
 */
public final class PlaylistEntry {

    /**
     * The group to which the entry belongs.
     */
    public String groupTitle = "All Channels";

    /**
     * The title name of this entry.
     */
    private String title = "";

    /**
     * An optional id attribute for the entry.
     */
    public String tvgId = "";

    /**
     * An optional logo URL for the entry.
     */
    public String logo = "";

    /**
     * The URL of this entry. Direct URL to the video entry.
     */
    public String url = "";

    /**
     * The user agent associated with the entry
     */
    public String userAgent = "";

    /**
     * The channel id for an entry (channels with the same group have the same id).
     */
    public int channelId;

    /**
     * The index of the playlist where the entry is located.
     */
    public int playlistIndex;

    /**
     * The position of the entry in the complete playlist.
     */
    public int position;

    /**
     * The value of the entry's shift attribute.
     */
    public float timeShift;

    public boolean enabled;

    private String displayName = "";

    private String defaultGroupTitle = "All Channels";

    /**
     * Never returns null.
     */
    public String getTitle() {
        return title == null ? "" : title;
    }

    /**
     * A null argument leaves the current value unchanged, so fields keep their defaults;
     * setGroupTitle, setTitle and setUrl follow the same rule.
     */
    public PlaylistEntry setUserAgent(String userAgent) {
        if (userAgent == null) {
            return this;
        }

        this.userAgent = userAgent;

        return this;
    }

    public PlaylistEntry setGroupTitle(String groupTitle) {
        if (groupTitle == null) {
            return this;
        }

        this.groupTitle = groupTitle;

        return this;
    }

    /**
     * Sets the value for {@link PlaylistEntry#title}.
     *
     * @param title The Title of the entry
     * @return this {@link PlaylistEntry}
     */
    public PlaylistEntry setTitle(String title) {
        if (title == null) {
            return this;
        }

        this.title = title;

        return this;
    }

    /**
     * Sets the value for {@link PlaylistEntry#url}.
     *
     * @param url The url of the entry
     * @return this {@link PlaylistEntry}
     */
    public PlaylistEntry setUrl(String url) {
        if (url == null) {
            return this;
        }
        this.url = url;
        return this;
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        PlaylistEntry that = (PlaylistEntry) o;

        // Equality uses only title, tvgId and url; group, channelId, position and playlistIndex
        // are ignored, so the same channel from two playlists compares equal.
        return Objects.equals(title, that.title)
                && Objects.equals(tvgId, that.tvgId)
                && Objects.equals(url, that.url);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields as equals, which keeps the two consistent.
        return Objects.hash(title, tvgId, url);
    }
}
