/*
 * Downloads XMLTV guides from the newline-separated URLs in the epg_urls preference and stores
 * their programmes through ProgramDao. refresh builds one request per line, fetchChanged downloads
 * each one and uses a cached content length per URL to decide whether it can be skipped, and
 * parseAndStore saves the body to guide_file, parses it, and inserts programmes in batches with
 * time shifts applied. A serialized GuideCacheSignature in guide_cache_sig keeps the URL set and
 * the lengths between runs. The instance fields programCount and guideStored carry state across
 * URLs and across refresh calls on the same loader.
 */
package com.player.zaltv.model.io.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.common.io.ByteStreams;
import com.player.zaltv.PlayerSettings;
import com.player.zaltv.model.FileStorage;
import com.player.zaltv.model.internal.epg.XmlTvParser;
import com.player.zaltv.model.internal.epg.data.TvGuideChannel;
import com.player.zaltv.model.io.buffer.BatchBuffer;
import com.player.zaltv.model.io.models.database.AppDatabase;
import com.player.zaltv.model.io.models.database.channel.PlaylistItem;
import com.player.zaltv.model.io.models.database.channel.TempProgram;
import com.player.zaltv.model.io.models.database.dao.ChannelDao;
import com.player.zaltv.model.io.models.database.dao.ProgramDao;
import com.player.zaltv.util.HttpClientFactory;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.GZIPInputStream;

import okhttp3.ResponseBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class GuideLoader {

    /**
     * Global guide shift in milliseconds, read from settings on each refresh and added to every
     * stored programme's start and end.
     */
    private long timeOffset = 0L;


    public interface GuideProgressListener {
        void onLoadGuideProgress(int progress);
    }

    /**
     * Read once per batch, so it can be set or cleared while a guide is loading.
     */
    public GuideProgressListener progressListener;

    /**
     * Serialized to guide_cache_sig between runs. signature identifies the set of URLs and agents,
     * and lastModifiedByUrl maps each URL to the content length seen last time.
     */
    public static final class GuideCacheSignature implements Serializable {
        /**
         * skipped marks that a URL in this run was left out as unchanged. count holds the number
         * of URLs that failed without adding programmes, which refresh reports as updatedCount.
         */
        private boolean skipped = false;
        private int count;
        private HashMap<String, Long> lastModifiedByUrl;

        private final String signature;

        GuideCacheSignature(final String signature, final HashMap<String, Long> lastModifiedByUrl) {
            this.signature = signature;
            this.lastModifiedByUrl = lastModifiedByUrl;
        }
    }

    public static final class SyncResult {
        public final int urlCount;
        public final int updatedCount;

        SyncResult(final int urlCount, final int updatedCount) {
            this.urlCount = urlCount;
            this.updatedCount = updatedCount;
        }
    }

    /**
     * Shared by all loaders. When it is set, parsing keeps going but pauses 5 ms after each kept
     * programme.
     */
    public static final AtomicBoolean cancelled = new AtomicBoolean(false);

    /**
     * With both files gone, the next refresh treats every URL as a first fetch, and cacheToFile
     * has no earlier size to match.
     */
    public static void clearCache(final Context ctx) {
        FileStorage.deleteFileQuietly(ctx, "guide_cache_sig");
        FileStorage.deleteFileQuietly(ctx, "guide_file");
    }

    public SyncResult refresh(final Context ctx,
                              final String userAgent,
                              final AppDatabase database) {

        GuideCacheSignature cache;
        try {
            // A missing, unreadable or differently typed file gives a null cache, which makes
            // fetchChanged load every URL.
            cache =  (GuideCacheSignature) FileStorage.readObject(ctx, "guide_cache_sig");
        } catch (Throwable ignored) {
            // could be class cast exception
            cache = null;
        }

        try {
            final SharedPreferences preference = PreferenceManager
                    .getDefaultSharedPreferences(ctx);
            final PlayerSettings settings = new PlayerSettings(ctx);
            final String multiUrl = preference.getString("epg_urls", "");
            timeOffset = settings.getEpgTimeShiftMillis();

            // With no URLs configured, refresh reports zero and zero without touching the cache or
            // the database.
            if (multiUrl == null || "".equals(multiUrl))
                return new SyncResult(0, 0);

            final String[] urls = multiUrl.split("\n");
            final String[] agents = new String[urls.length];

            for (int i = 0; i < urls.length; i++) {
                // A line may carry an agent after a pipe: "guide.xml|agent=Foo" gives the URL
                // "guide.xml" and the agent "Foo". A suffix such as "|ua=Foo" or "|agent" keeps
                // the URL part and falls back to userAgent.
                final String[] arr = urls[i].split("\\|");
                if (arr.length > 1) {
                    urls[i] = arr[0];
                    final String[] agentPair = arr[1].split("=");
                    if (agentPair.length > 1) {
                        if ("agent".equals(agentPair[0])) {
                            agents[i] = agentPair[1];
                        } else {
                            agents[i] = userAgent;
                        }
                    } else {
                        agents[i] = userAgent;
                    }
                } else {
                    agents[i] = userAgent;
                }
            }
            final Request[] requests = createRequests(urls, agents);
            final GuideCacheSignature result = fetchChanged(requests, database, ctx, cache);

            // count grows only for URLs that threw without adding programmes, so the cache is
            // written unless every request failed. With no valid requests, 0 < 0 and nothing is
            // written.
            if (result.count < requests.length) {
                try {
                    FileStorage.writeObjectAtomically(ctx, result, "guide_cache_sig");
                } catch (Throwable ignored) {
                }
            }

            return new SyncResult(requests.length, result.count);

        } catch (Throwable throwable) {
            // Any unexpected failure is reported as one URL with one counted.
            return new SyncResult(1, 1);
        }
    }

    /**
     * An invalid URL makes the builder throw and is left out, so the output can be shorter than
     * urls and later entries shift down. Because Accept-Encoding is set here by hand, OkHttp does
     * not unzip gzip bodies itself, which is why fetchChanged checks for gzip.
     */
    private static Request[] createRequests(final String[] urls,
                                      final String[] userAgents) {

        final List<Request> out = new ArrayList<>();

        if (userAgents.length != urls.length) {
            throw new IllegalArgumentException("Each url must have a user agent");
        }

        for (int i = 0; i < urls.length; i++) {
            try {
                out.add(new Request.Builder()
                        .url(urls[i])
                        .header("User-Agent", userAgents[i])
                        .header("Accept-Encoding", "gzip").build());
            } catch (Throwable ignored) { // invalid url
            }
        }
        return out.toArray(new Request[0]);
    }

    /**
     * Returns the hex form of the MD5 digest. BigInteger drops leading zeros, so the text can be
     * under 32 characters; it is only compared with a stored signature, so the form just has to
     * stay stable. If MD5 is unavailable, the input itself is returned.
     */
    private static String md5(final String input) {
        String output;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(input.getBytes());

            byte[] messageDigest = md.digest();

            BigInteger number = new BigInteger(1, messageDigest);

            output = number.toString(16);
        } catch (Exception ignored) {
            output = input;
        }

        return output;
    }

    private GuideCacheSignature fetchChanged(final Request[] urls, final AppDatabase database, final Context context,
                                             final GuideCacheSignature existingCache) {
        final OkHttpClient client = HttpClientFactory.createClientWithoutTimeouts().build();

        final boolean isFirstFetch = existingCache == null;

        final StringBuilder builder = new StringBuilder();
        // Joins every URL with its User-Agent, so changing any URL, agent or their order gives a
        // new signature and starts from an empty length map.
        for (final Request url : urls) {
            builder.append(url.url().toString());
            if (url.header("User-Agent") != null) {
                builder.append(url.header("User-Agent"));
            }
        }

        final String signature = md5(builder.toString());

        GuideCacheSignature cache;
        if (existingCache != null && Objects.equals(signature, existingCache.signature)) {
            cache = existingCache;
        } else {
            cache = new GuideCacheSignature(signature, new HashMap<>());
        }
        // A deserialized cache can carry a null map; replacing it keeps the lookups below from
        // throwing.
        if (cache.lastModifiedByUrl == null)
            cache.lastModifiedByUrl = new HashMap<>();


        // out collects only this run's lengths and is what refresh saves; the old cache is only
        // read.
        GuideCacheSignature out = new GuideCacheSignature(signature, new HashMap<>());

        int unchangedUrls = 0;

        for (final Request url : urls) {
            // Taken before the request, so that afterwards it shows whether this URL added any
            // programme.
            final int cachedCount = this.programCount;
            try (Response response = client.newCall(url).execute()) {
                ResponseBody body = response.body();
                Objects.requireNonNull(body, "The body response is null");
                final long lastModified = body.contentLength();
                // used to store value for caching
                out.lastModifiedByUrl.put(url.url().toString(), lastModified);

                final Long existing = cache.lastModifiedByUrl.get(url.url().toString());
                // A value of -1 never counts as unchanged, and a first fetch never skips. Nor does a
                // URL after a guide stored in this run, which replaced the older guides' rows.
                if (!isFirstFetch && !guideStored && existing != null && existing.longValue() == lastModified
                        && lastModified != -1) {
                    // no change
                    out.skipped = true;
                    continue;
                }
                // Reached only when this URL must be loaded; with no earlier skip in this run, it
                // is parsed right away.
                if (!out.skipped) {
                    final String requestUrl = url.url().toString();
                    final String type = nullToEmpty(response.header("Content-Type"));
                    final String encoding = nullToEmpty(response.header("Content-Encoding"));
                    final String disposition = nullToEmpty(response.header("Content-Disposition"));

                    // Gzip is assumed if any of the three headers mentions gzip or the URL ends in
                    // .gz. A body that isn't really gzip makes GZIPInputStream throw, and the
                    // catch below passes over the URL.
                    final boolean isGzip = type.contains("gzip") || encoding.contains("gzip") || disposition.contains("gzip") || requestUrl.endsWith(".gz");

                    if (isGzip) {
                        parseAndStore(new GZIPInputStream(body.byteStream()), database, context);
                    } else {
                        parseAndStore(body.byteStream(), database, context);
                    }
                    body.close();
                    // continue skips the count check below, so a URL that loaded is never counted
                    // in out.count.
                    continue;
                }
                // An earlier URL was unchanged but this one changed, so every URL is loaded again
                return fetchChanged(urls, database, context, null);

            } catch (Throwable throwable) {
                // ignore this URL
            }
            // Reached only after an exception, since the paths above continue or return. A URL is
            // counted when it failed before adding any programme; for example, three URLs where
            // only the second throws at once give count 1.
            if (this.programCount - cachedCount == 0) {
                unchangedUrls++;
            }
        }

        out.count = unchangedUrls;

        return out;

    }

    private static String nullToEmpty(final String other) {
        return other == null ? "" : other;
    }

    /**
     * Only the byte count is compared: a 52,000-byte download after a 52,000-byte guide_file
     * returns null, and parseAndStore keeps the stored programmes. File.length gives 0 for a
     * missing file, so an empty download with no earlier file also returns null.
     */
    private static BufferedInputStream cacheToFile(final InputStream inputStream, final Context context) throws IOException {
        long fileExisting = -1;
        try {
            fileExisting = context.getFileStreamPath("guide_file").length();
        } catch (Throwable ignored) {
        }
        // The file is overwritten before the sizes are compared, so it holds this download even
        // when null is returned.
        try (OutputStream fileOut = FileStorage.recreateFileOutput(context, "guide_file")) {
            long bytes = ByteStreams.copy(inputStream, fileOut);
            inputStream.close();
            // Same size as the cached file: treated as unchanged
            if (bytes == fileExisting) {
                return null;
            }

        }

        // Reopened from disk, so parsing reads the saved copy instead of the network stream, which
        // was closed above.
        return new BufferedInputStream(context.openFileInput("guide_file"));
    }

    private void parseAndStore(final InputStream downloadedInputStream,
                               final AppDatabase database,
                               final Context context) throws XmlTvParser.XmlTvParseException, IOException {

        Objects.requireNonNull(downloadedInputStream, "The stream cannot be null");

        final InputStream inputStream = cacheToFile(downloadedInputStream, context);

        if (inputStream == null) {
            return;
        }

        final ChannelDao channelDao = database.getChannelDao();

        final ProgramDao programDao = database.getProgramDao();

        // Decided before reset. It fixes for the whole parse whether batches are pruned as they
        // arrive or the old rows are removed once at the end. Once one guide of this refresh is
        // stored, the next ones are added to it.
        final boolean firstRefresh = guideStored || programDao.countPrograms() == 0;

        programDao.reset();

        final long now = new Date().getTime();

        // Twelve hours is 43,200,000 ms.
        final long twelveHrsAgo = now - 12 * 60 * 60 * 1000L;

        final BatchBuffer<TempProgram> programBuffer = new BatchBuffer<>(1000);

        // Runs for each batch the buffer hands over. It looks up the tvg shifts of all channels in
        // the batch with one query, shifts start and end, reports progress, inserts the batch, and
        // during a first refresh prunes and resets after each insert.
        programBuffer.listener = (buffer) -> {
            final HashSet<String> tvgNames = new HashSet<>();
            for (final TempProgram program : buffer) {
                tvgNames.add(program.channelTvgId);
            }

            final List<PlaylistItem> shiftItems = channelDao.findTvgShifts(tvgNames.toArray(new String[0]));

            final HashMap<String, Float> shifts = new HashMap<>();
            for (final PlaylistItem item : shiftItems) {
                // If several rows share a tvgId, the last one returned wins.
                shifts.put(item.tvgId, item.tvgShift);
            }
            shiftItems.clear();

            for (final TempProgram prog : buffer) {
                // The global offset applies to every programme, before the per-channel shift.
                prog.start += timeOffset;
                prog.end += timeOffset;
                // Per-channel shift in hours
                final Float shift = shifts.get(prog.channelTvgId);
                if (shift != null) {
                    // Hours go to minutes, then to milliseconds. A shift of 1.5 gives 90 min,
                    // which adds 5,400,000 to start and end.
                    final long shiftMinutes = Math.round(shift * 60.0f);
                    final long shiftMillis = TimeUnit.MINUTES.toMillis(shiftMinutes);
                    prog.start += shiftMillis;
                    prog.end += shiftMillis;
                }
            }

            final GuideProgressListener listener = this.progressListener;
            if (listener != null)
                listener.onLoadGuideProgress(this.programCount + 1);

            programDao.insertAll(buffer);

            if (firstRefresh) {
                programDao.prune();
                programDao.reset();
            }
        };

        // Reset for each guide, so the catch below can tell whether this guide kept any programme.
        this.hasNewPrograms = false;

        try {
            XmlTvParser.parse(inputStream, GuideLoader::onChannel, (program) -> {
                // Programmes that ended twelve hours ago or earlier are dropped, and they neither
                // set hasNewPrograms nor raise programCount.
                if (program.endTimeUtcSec <= twelveHrsAgo)
                    return;

                this.hasNewPrograms = true;
                TempProgram rawProgram = new TempProgram();

                rawProgram.category = TextUtils.join(",", program.genres == null ? new String[0] : program.genres);

                rawProgram.description = program.description == null ? "" : program.description;

                // Lowercased, so the same channel id written in different case maps to one tvg id.
                rawProgram.channelTvgId = program.channelId == null ? "" : program.channelId.toLowerCase();

                rawProgram.title =  program.title == null ? "" : program.title;

                rawProgram.icon = program.thumbnailUri == null ? "" : program.thumbnailUri;

                rawProgram.start = program.startTimeUtcSec;

                rawProgram.end = program.endTimeUtcSec;

                programBuffer.add(rawProgram);

                // Counted for every kept programme; fetchChanged compares the value before and
                // after each URL.
                programCount++;

                if (cancelled.get()) {
                    try {
                        Thread.sleep(5);
                    } catch (Exception ignored) {
                    }
                }
            });
        } catch (Throwable throwable) {
            // A parse error after at least one kept programme is swallowed, and the partial guide
            // is flushed and stored below. An error before any kept programme closes the file and
            // is rethrown to fetchChanged, which passes over the URL.
            if (!hasNewPrograms) {
                inputStream.close();
                throw throwable;
            }
        }

        // Flush remaining programs
        programBuffer.flush();

        // On this path, deleteAll and prune run once, after every batch is inserted, instead of
        // pruning after each batch.
        if (!firstRefresh) {
            programDao.deleteAll();
            programDao.prune();
        }

        inputStream.close();

        programDao.reset();
        // Stays true for the life of this loader, so later URLs and later refresh calls see
        // firstRefresh as true and never skip a URL as unchanged.
        guideStored = true;

    }

    private boolean hasNewPrograms = false;
    private boolean guideStored = false;
    /**
     * Never reset, so it keeps growing across URLs and refresh calls; fetchChanged uses only its
     * differences.
     */
    private int programCount = 0;


    // Channels from the guide are ignored.
    private static void onChannel(TvGuideChannel channel) {
    }
}
