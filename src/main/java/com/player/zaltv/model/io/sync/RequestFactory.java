/*
 * Builds one GET request per playlist URL in AccountInfo, pairing each URL with a user agent from
 * the account or the given default.
 */
package com.player.zaltv.model.io.sync;

import com.player.zaltv.model.io.models.AccountInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Request;

public final class RequestFactory {

    public PlaylistSyncer.SyncListener syncListener;

    public static Request[] buildRequests(final AccountInfo info,
                                    final String userAgent) {
        final String[] urls = info.playlist == null ? new String[0] : info.playlist;

        final ArrayList<String> agents = new ArrayList<>(Arrays.asList(info.getUserAgents()));

        final List<Request> out = new ArrayList<>();

        // Pads the agent list to the URL count with the default. Example: three URLs and agents
        // ["A"] give ["A", default, default], and no agents give the default for every URL.
        if (agents.size() == 0) agents.add(userAgent);

        if (urls.length > agents.size()) {
            final int length = urls.length - agents.size();
            for (int i = 0; i < length; i++) agents.add(userAgent);
        }

        for (int i = 0; i < urls.length; i++) {
            try {
                out.add(new Request.Builder()
                        .url(urls[i])
                        .header("User-Agent", agents.get(i) == null ? agents.get(0) : agents.get(i))
                        .build());
            } catch (Exception ignored) { // invalid url
            }
        }
        return out.toArray(new Request[0]);
    }
}
