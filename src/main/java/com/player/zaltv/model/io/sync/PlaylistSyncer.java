package com.player.zaltv.model.io.sync;

import android.content.Context;

import com.google.common.collect.Lists;
import com.player.zaltv.PlayerSettings;
import com.player.zaltv.model.internal.playlist.entry.PlaylistEntry;
import com.player.zaltv.model.io.buffer.BatchBuffer;
import com.player.zaltv.model.io.models.database.channel.TempChannel;
import com.player.zaltv.model.io.models.database.dao.ChannelDao;
import com.player.zaltv.util.StringCodec;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import okhttp3.Request;

/**
 * Syncs playlists into the local database.
 * Handles hash-based cache invalidation, batched insertion into the temp table
 * and favorites restoration.
 */
public final class PlaylistSyncer {

    private final BatchFetcher fetcher;
    private final ChannelDao channelDao;
    /**
     * Shared by every call to sync, together with needsClear, so two concurrent syncs on one
     * instance would interleave row numbers.
     */
    private int rowIndex = 1;

    /** Hash of the requests of the last sync together with its per-source timestamps. */
    public static final class SyncSnapshot implements Serializable {

        /**
         * Not final because sync fills it in when missing and replaces it after a successful pass.
         */
        private HashMap<String, Long> timestamps;
        private final String hash;

        SyncSnapshot(String hash, HashMap<String, Long> timestamps) {
            this.hash = hash;
            this.timestamps = timestamps;
        }
    }

    public interface SyncListener {
        void onSyncProgress(int totalSynced, int failedCount, int channelCount);
        void onSyncErrors(HashMap<Request, Throwable> errors);
    }

    public SyncListener listener;
    private boolean needsClear = true;

    /**
     * @param fetcher fetches and parses the playlists
     * @param channelDao DAO for syncing playlist entries into the DB
     */
    public PlaylistSyncer(BatchFetcher fetcher, ChannelDao channelDao) {
        Objects.requireNonNull(fetcher, "Fetcher cannot be null");
        Objects.requireNonNull(channelDao, "ChannelDao cannot be null");

        this.channelDao = channelDao;
        this.fetcher = fetcher;
    }

    /**
     * Computes a hex MD5 hash of the input, used for cache invalidation.
     * Falls back to the input string on error.
     */
    private static String md5(String input) {
        try {

            MessageDigest messageDigest = MessageDigest.getInstance("MD5");

            messageDigest.reset();

            // Uses the platform default charset.
            messageDigest.update(input.getBytes());

            byte[] digest = messageDigest.digest();

            BigInteger bigInt = new BigInteger(1, digest);

            // Leading zero bytes are not padded, so the hex string can be shorter than 32
            // characters.
            return bigInt.toString(16);
        } catch (Exception ignored) {
        }

        // If hashing fails, the raw input itself becomes the snapshot hash.
        return input;
    }


    /**
     * Full sync pass. Uses a hash of the requests and stored timestamps,
     * streams parsed entries into a temp table and then updates the channels.
     *
     * @param requests  playlist requests
     * @return updated snapshot, or null if every request failed or no channels were stored
     */
    public final SyncSnapshot sync(Request[] requests, SyncSnapshot snapshot, Context context) {

        Objects.requireNonNull(requests);

        // Reset on every pass so the first batch of this sync clears the temp table before
        // inserting.
        needsClear = true;

        StringBuilder group = new StringBuilder();

        for (Request request : requests) {

            // The hash covers each request's URL and its User-Agent header, in array order, so
            // reordering the same requests gives a different hash.
            group.append(request.url().toString());

            String userAgent = request.header("User-Agent");

            if (userAgent != null) {
                group.append(userAgent);
            }
        }

        String requestHash = md5(group.toString());

        // Stored timestamps are kept only if the request set hashes the same; otherwise they are
        // dropped with the old snapshot.
        if (snapshot == null || !Objects.equals(requestHash, snapshot.hash)) {
            snapshot = new SyncSnapshot(requestHash, new HashMap<>());
        }

        if (snapshot.timestamps == null) {
            snapshot.timestamps = new HashMap<>();
        }

        // Row numbers run 1..n across all batches of one pass, in the order entries reach
        // addChannel.
        rowIndex = 1;

        // Capacity 100: for example, 250 entries go out as batches of 100 and 100, then 50 on the
        // final flush.
        BatchBuffer<TempChannel> buffer = new BatchBuffer<>(100);

        buffer.listener = this::saveChannels;

        BatchFetcher.BatchResult batchResult = fetcher.fetchAll(requests, snapshot.timestamps, entry -> addChannel(buffer, entry), false);

        // Sends the remainder. With no entries at all this still calls saveChannels with an empty
        // list, so the temp table is cleared anyway. When the playlists were skipped as unchanged,
        // the staged rows stay for the guide's tvg-shift lookup.
        if (!batchResult.changed) {
            buffer.flush();
        }

        // When every request failed, the stored channels are kept.
        if (!batchResult.changed && batchResult.getErrors().size() < batchResult.total) {

            restoreFavorites(context);

            channelDao.replaceAllChannels();
        }

        // Zero successful requests, for example 3 requests with 3 errors, or an empty array,
        // returns null and leaves the caller's snapshot unchanged.
        if (batchResult.total - batchResult.getErrors().size() <= 0) {

            if (listener != null) {
                listener.onSyncErrors(batchResult.getErrors());
            }

            return null;
        }

        int count = channelDao.countChannels();

        if (listener != null) {
            listener.onSyncProgress(batchResult.total, batchResult.getErrors().size(), count);
        }

        // Progress is reported before this check, so the listener also hears about a pass that
        // stored no channels.
        if (count == 0) {
            return null;
        }

        // Timestamps are saved only when at least one request succeeded and channels exist.
        snapshot.timestamps = batchResult.lastModified;

        return snapshot;
    }

    /** Writes a batch of channels into the temp channel table, clearing it before the first batch. */
    private void saveChannels(ArrayList<TempChannel> entries) {

        if (needsClear) {
            channelDao.deleteAllTemp();

            needsClear = false;
        }

        channelDao.insertTemp(entries);
    }

    /** Maps a PlaylistEntry to a temp channel row and adds it to the buffer. */
    private void addChannel(BatchBuffer<TempChannel> channelBuff, PlaylistEntry entry) {

        TempChannel channel = new TempChannel();

        channel.number = rowIndex;
        channel.playlistId = entry.playlistIndex;
        channel.groupOrder = entry.channelId;
        channel.id = entry.position;
        // An empty or missing tvg id falls back to the lowercased title, using the default locale.
        channel.tvgId = (entry.tvgId == null || "".equals(entry.tvgId)) ? entry.getTitle().toLowerCase() : entry.tvgId;
        channel.uri = entry.url;
        channel.logo = entry.logo;
        channel.userAgent = entry.userAgent;
        channel.displayName = entry.getTitle();
        channel.group = entry.groupTitle;
        channel.tvgShift = entry.timeShift;
        channel.favorite = entry.enabled;

        channelBuff.add(channel);

        rowIndex++;
    }

    /** Restores favorite channels after a sync, then applies and removes any
     *  favorite names still serialized in the preferences. */
    private void restoreFavorites(Context context) {

        // Chunks of at most 500 per DAO call; for example, 1200 uris go as 500, 500 and 200.
        for (List<String> subList : Lists.partition(channelDao.getFavoriteUris(), 500)) {
            channelDao.markFavoriteByUris(subList);
        }

        PlayerSettings settings = new PlayerSettings(context);

        String serializedString = settings.preferences.getString("serialized_favorites_names", null);
        List<String> names = null;
        if (serializedString == null) {
            names = new ArrayList<>();
        } else {
            // The preference is removed before decoding, so a value that fails to decode is lost
            // rather than retried.
            settings.preferences.edit().remove("serialized_favorites_names").apply();
            names = deserializeNames(serializedString);
        }

        if (names.size() > 0) {
            for (List<String> subList : Lists.partition(names, 500)) {
                channelDao.markFavoriteByNames(subList);
            }
        }

    }

    @SuppressWarnings("unchecked")
    private static ArrayList<String> deserializeNames(String serializedString) {
        ArrayList<String> favoriteNames = null;
        try {
            // An empty string or any failure while decoding, reading or casting yields an empty
            // list. The cast does not check element types.
            Object o = serializedString == null || serializedString.length() == 0 ? null : new ObjectInputStream(new ByteArrayInputStream(StringCodec.decode(serializedString))).readObject();
            favoriteNames = (ArrayList<String>) o;
        } catch (Throwable ignored) {
        }
        if(favoriteNames == null){
            favoriteNames = new ArrayList<>();
        }
        return favoriteNames;
    }

}
