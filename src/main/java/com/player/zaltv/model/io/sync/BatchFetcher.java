/*
 * Downloads a list of playlist requests in order and streams each successful body into one shared
 * PlaylistParser, setting the parser's listener and playlist index first. Each response's content
 * length is recorded per URL and compared with the caller's map from an earlier run, so leading
 * URLs whose length is unchanged can be skipped. If a skipped URL is followed by one that must be
 * parsed, the whole batch is fetched again with force set. Failures for one URL go into the
 * result's error map instead of stopping the loop.
 */
package com.player.zaltv.model.io.sync;

import com.player.zaltv.model.internal.playlist.PlaylistParser;
import com.player.zaltv.model.internal.playlist.TrackListener;
import com.player.zaltv.model.io.exceptions.HttpException;
import com.player.zaltv.util.HttpClientFactory;

import java.util.HashMap;
import java.util.Objects;

import okhttp3.ResponseBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class BatchFetcher {
    private final OkHttpClient client;

    private final PlaylistParser parser;

    public BatchFetcher(final PlaylistParser parser) {
        this.parser = parser;
        this.client = HttpClientFactory.createClientWithoutTimeouts().build();
    }

    public static final class BatchResult {
        /**
         * errors is keyed by the Request, while lastModified is keyed by the URL string.
         */
        final HashMap<Request, Throwable> errors = new HashMap<>();
        final HashMap<String, Long> lastModified = new HashMap<>();
        /**
         * Becomes true once any URL is skipped as unchanged; the next URL that needs parsing then
         * restarts the batch.
         */
        boolean changed;
        int total;

        public final HashMap<Request, Throwable> getErrors() {
            return this.errors == null ? new HashMap<>() : this.errors;
        }
    }

    BatchResult fetchAll(Request[] urls,
                         HashMap<String, Long> lastModified,
                         TrackListener listener,
                         final boolean force) {

        Objects.requireNonNull(urls);

        Objects.requireNonNull(lastModified);

        // The parser is one shared instance, so each call sets its listener again before parsing.
        this.parser.setListener(listener);

        BatchResult result = new BatchResult();

        result.total = urls.length;

        int responseCount = 0;
        boolean parsedAny = false;

        for (Request url : urls) {
            try (Response response = client.newCall(url).execute()) {
                if (!response.isSuccessful()) {
                    throw new HttpException(response);
                }

                ResponseBody body = response.body();
                Objects.requireNonNull(body);

                // The content length serves as the lastModified value; OkHttp reports -1 when the
                // length is unknown.
                final long responseLastModified = body.contentLength();

                result.lastModified.put(url.url().toString(), responseLastModified);

                final Long cached = lastModified.get(url.url().toString());

                // changed is set when a URL is skipped as unchanged. A value of -1 never counts as
                // unchanged, force disables skipping, and after a parsed URL none is skipped.
                if (!force && !parsedAny && cached != null && cached == responseLastModified && responseLastModified != -1) {
                    result.changed = true;
                    continue;
                }

                if (result.changed) {
                    // The forced call returns a fresh result, so errors and lengths gathered in
                    // this pass are dropped. Example: with URLs a and b, a unchanged and b
                    // changed, a is skipped, b reaches this line, and the forced call parses both.
                    return fetchAll(urls, lastModified, listener, true);
                }

                // Skipped URLs don't advance responseCount, but no URL is parsed after a skip
                // without restarting, so the index here always equals the request's position in
                // urls, failed URLs included.
                this.parser.setPlaylistIndex(responseCount);

                this.parser.parse(body.byteStream());
                parsedAny = true;

            } catch (Throwable e) {
                // A non-2xx reply arrives here as an HttpException, and the loop goes on with the
                // next URL.
                result.errors.put(url, e);
            }
            responseCount++;
        }
        return result;
    }
}
