/*
 * Reads an M3U playlist line by line. Each #EXTINF line becomes a pending entry whose attributes
 * and title are scanned character by character, and the next URL line completes it. Each finished
 * entry gets a group title, a user agent, the playlist index, a running position and a group id
 * before it is passed to the listener. Position, untitled numbering and group ids live in fields
 * that persist across parse calls on the same instance. The pending entry and last group title are
 * cleared once the stream ends.
 */
package com.player.zaltv.model.internal.playlist.m3u;

import com.player.zaltv.model.internal.playlist.PlaylistParser;
import com.player.zaltv.model.internal.playlist.TrackListener;
import com.player.zaltv.model.internal.playlist.entry.PlaylistEntry;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * Parser for M3U playlist files.
 */
public final class M3uParser implements PlaylistParser {

    /**
     * These are attribute names after hyphens, digits, spaces and colons are dropped, a leading
     * tvg is stripped and letters are lowercased; for example tvg-id becomes id and group-title
     * becomes grouptitle.
     */
    private static final char[] ATTR_NAME = new char[]{'n','a','m','e'};
    private static final char[] ATTR_LOGO = new char[]{'l','o','g','o'};
    private static final char[] ATTR_ID = new char[]{'i','d'};
    private static final char[] ATTR_USER_AGENT = new char[]{'u','s','e','r','a','g','e','n','t'};
    private static final char[] ATTR_GROUP_TITLE = new char[]{'g','r','o','u','p','t','i','t','l','e'};
    private static final char[] ATTR_SHIFT = new char[]{'s','h','i','f','t'};

    /**
     * Listener for parser embedded track additions.
     */
    private TrackListener listener;
    /**
     * Numbers URL lines that have no #EXTINF before them; it starts at 1 and is never reset, so a
     * later parse call continues the count.
     */
    private int untitledCount = 1;
    private PlaylistEntry pendingTrack = null;
    /**
     * The pre-increment makes the first published entry position 1, and the count carries on
     * across parse calls.
     */
    private int trackCounter = 0;
    // Buffers reused across parse calls - allocated once
    private final char[] attributeNameBuffer = new char[255];
    /**
     * Holds the title text after the comma; characters past 1000 are dropped.
     */
    private final char[] valueBuffer = new char[1000];
    private final StringBuilder valueBuilder = new StringBuilder(1000);
    private int playlistIndex = 0;
    private String defaultUserAgent = "";
    private String lastGroupTitle = "";
    /**
     * Maps each group title to the id it got when it first appeared; the map is never cleared, so
     * ids stay stable across playlists parsed by this instance.
     */
    private final HashMap<String, Integer> trackIdsByName = new HashMap<>();

    @Override
    public void setPlaylistIndex(int playlistIndex) {
        this.playlistIndex = playlistIndex;
    }

    @Override
    public void setListener(TrackListener listener) {
        this.listener = listener;
    }

    @Override
    public void parse(InputStream input) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(input));
        String line;
        while ((line = trimOrNull(reader.readLine())) != null) {
            // Parse metadata
            if (line.startsWith("#EXTINF")) {
                // substring(7) drops the #EXTINF tag and leaves text such as :-1 tvg-id="x",Name;
                // a new #EXTINF replaces any pending entry that has not yet received a URL.
                pendingTrack = parseExtInf(line.substring(7));
            } else if (line.length() == 0 || line.charAt(0) == '#' ) {
                // ignore comments
            } else {
                // parse entry path (not interested in any metadata tags - we use EXTINF instead)
                // if pendingTrack is not null - this is an entry with metadata, so use it
                if (line.contains(":/")) {
                    if (pendingTrack != null) {
                        pendingTrack.setUrl(line);
                    } else {
                        // create a new entry if no matching #EXTINF found
                        if (line.startsWith("http") || line.startsWith("rtmp")) {
                            // Without metadata only http and rtmp URLs become entries titled
                            // Untitled N; other schemes such as udp are skipped.
                            pendingTrack = new PlaylistEntry();
                            pendingTrack.setTitle("Untitled " + this.untitledCount);
                            ++untitledCount;
                            pendingTrack.setUrl(line);
                        } else {
                            pendingTrack = null;
                        }
                    }
                } else {
                    // the line read is invalid
                    pendingTrack = null;
                }

                // if there is a track to process - group it appropriately
                if (pendingTrack != null) {
                    // if the track does not specify a group title - use the last group title
                    if (isNullOrEmpty(lastGroupTitle)) {
                        // Covers both the initial empty value and the null left behind by a
                        // previous parse call.
                        lastGroupTitle = "All Channels";
                    }
                    // A new entry starts as All Channels, so only an explicit empty group-title
                    // attribute arrives here empty, and such an entry inherits the previous
                    // entry's group.
                    if (pendingTrack.groupTitle.length() == 0) {
                        pendingTrack.setGroupTitle(lastGroupTitle);
                    }
                    // if there is no user agent for the track - use the default one
                    pendingTrack.setUserAgent(isNullOrEmpty(pendingTrack.userAgent)
                            ? defaultUserAgent
                            : pendingTrack.userAgent);
                    // add a list index and a position in the playlist
                    pendingTrack.playlistIndex = playlistIndex;
                    pendingTrack.position = ++trackCounter;
                    // if there are tracks that belong to the group - use the group id
                    // otherwise this is a new group - create an id for it
                    Integer groupId = trackIdsByName.get(pendingTrack.groupTitle);
                    if (groupId != null) {
                        pendingTrack.channelId = groupId;
                    } else {
                        // New groups get the current map size as their id, so ids run 0, 1, 2 in
                        // order of first appearance; News, Sport, News gives 0, 1, 0.
                        groupId = trackIdsByName.size();
                        trackIdsByName.put(pendingTrack.groupTitle, groupId);
                        pendingTrack.channelId = groupId;
                    }
                    // if there is a track listener - publish the newly parsed track
                    if (listener != null) {
                        // Without a listener the entry is still counted and grouped, but it is
                        // dropped.
                        listener.onTrackAdded(pendingTrack);
                    }
                    lastGroupTitle = pendingTrack.groupTitle;
                    pendingTrack = null;   // reset track context
                }
            }
        }
        reader.close();
        // Clearing these makes the next parse call start with no pending entry and no inherited
        // group.
        lastGroupTitle = null;
        pendingTrack = null;
    }

    private static String trimOrNull(String text) {
        return text == null ? null : text.trim();
    }

    /**
     * parses lines of type #EXTINF:-1 tvg-id="" tvg-name="" tvg-logo="" group-title="", Track Name
     */
    private PlaylistEntry parseExtInf(final String line) {
        // Scans the line once: outside quotes, letters build the attribute name, an opening quote
        // starts its value, the closing quote applies it, and the first unquoted comma switches to
        // collecting the title.
        final int lineLength = line.length();
        final PlaylistEntry entry = new PlaylistEntry();
        int attributeNameLength = 0;
        boolean hasValue = false;
        boolean hasOpenQuote = false;
        int valueLength = 0;
        boolean isTitle = false;
        for (int i = 0; i < lineLength; i++) {
            final char currentCharacter = line.charAt(i);
            if (isTitle) {
                if (valueLength < valueBuffer.length) {
                    valueBuffer[valueLength] = currentCharacter;
                    ++valueLength;
                }
            } else {
                switch (currentCharacter) {
                    // An equals sign outside quotes is skipped; inside quotes it falls through to
                    // default and is kept in the value, as in a URL query.
                    case '=':
                        if (!hasOpenQuote) {
                            break;
                        }
                        default:
                        if (!hasValue) {
                            // A comma starts the title only outside a quoted value; inside quotes
                            // it is appended to the value.
                            if (currentCharacter == ',') {
                                isTitle = true;
                            } else if (currentCharacter != '-'
                                    && currentCharacter != ' '
                                    && currentCharacter != ':'
                                    && !(currentCharacter >= '0' && currentCharacter <= '9')
                                    && attributeNameLength < attributeNameBuffer.length) {
                                // is an attribute name - append it
                                attributeNameBuffer[attributeNameLength] = currentCharacter;
                                ++attributeNameLength;
                            }
                        } else {
                            // is an attribute value - append it
                            valueBuilder.append(currentCharacter);
                        }
                        break;
                    case '"':
                        if (hasOpenQuote) {
                            // The tvg check runs on the name as written, before lowercasing, so
                            // only a lowercase tvg prefix is removed; for example tvgid becomes
                            // id.
                            int offset = 0;
                            // discard tvg prefixes
                            if (attributeNameLength > 2
                                    && attributeNameBuffer[0] == 't'
                                    && attributeNameBuffer[1] == 'v'
                                    && attributeNameBuffer[2] == 'g')
                                offset = 3;
                            final String attributeValue = valueBuilder.toString();
                            attributeNameLength = attributeNameLength - offset;
                            // lowercase the name of the attribute that was read
                            for (int j = offset; j < offset + attributeNameLength; j++) {
                                attributeNameBuffer[j] = Character.toLowerCase(attributeNameBuffer[j]);
                            }
                            if (regionMatches(attributeNameBuffer, offset, attributeNameLength, ATTR_NAME)) {
                                entry.setTitle(attributeValue);
                            } else if (regionMatches(attributeNameBuffer, offset, attributeNameLength, ATTR_ID)) {
                                // Ids are lowercased, so ABC and abc give the same tvgId.
                                if (attributeValue != null)
                                    entry.tvgId = attributeValue.toLowerCase();
                            } else if (regionMatches(attributeNameBuffer, offset, attributeNameLength, ATTR_LOGO)) {
                                if (attributeValue != null)
                                    entry.logo = attributeValue;
                            } else if (regionMatches(attributeNameBuffer, offset, attributeNameLength, ATTR_GROUP_TITLE)) {
                                entry.setGroupTitle(attributeValue);
                            } else if (regionMatches(attributeNameBuffer, offset, attributeNameLength, ATTR_SHIFT)) {
                                // A shift such as -2.5 is parsed as a float, and unreadable text
                                // becomes 0.
                                entry.timeShift = parseFloatOrZero(attributeValue);
                            } else if (regionMatches(attributeNameBuffer, offset, attributeNameLength, ATTR_USER_AGENT)) {
                                entry.setUserAgent(attributeValue);
                            }
                            // reset state
                            attributeNameLength = 0;
                            // Reset so that the next attribute name starts empty and the following
                            // quote opens a new value.
                            hasOpenQuote = false;
                            hasValue = false;
                            valueBuilder.setLength(0);
                        } else {
                            // An opening quote switches to value mode whatever name came before,
                            // so a value with no name is read and then ignored.
                            hasOpenQuote = true;
                            hasValue = true;
                        }
                        break;
                }
            }
        }
        // The trimmed text after the comma always replaces the title, even a tvg-name value; a
        // line with no comma sets an empty title.
        entry.setTitle(trimOrNull(new String(valueBuffer, 0, valueLength)));
        return entry;
    }

    private static boolean regionMatches(final char[] first, final int firstOffset,
            final int length, final char[] second) {
        // Length is checked first, so an empty name, such as a bare tvg, returns false before any
        // index is read.
        if (second.length != length) {
            return false;
        }
        if (first[firstOffset] != second[0]) {
            return false;
        }
        for (int i = firstOffset + 1; i < firstOffset + length; i++) {
            if (first[i] != second[i - firstOffset]) {
                return false;
            }
        }
        return true;
    }

    private static boolean isNullOrEmpty(final String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Returns 0 for null, empty or non-numeric text, so a bad shift attribute never stops parsing.
     */
    private static float parseFloatOrZero(String value) {
        try {
            if (isNullOrEmpty(value))
                return 0f;
            else
                return Float.valueOf(value);
        } catch (NumberFormatException e) {
            return 0f;
        }
    }
}
