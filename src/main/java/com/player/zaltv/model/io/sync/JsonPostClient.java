package com.player.zaltv.model.io.sync;

import android.content.Context;

import com.codecs.common.Builder;
import com.google.gson.Gson;
import com.player.zaltv.model.io.exceptions.HttpException;
import com.player.zaltv.model.io.models.AccountInfo;
import com.player.zaltv.util.UiHelper;

import java.io.IOException;
import java.util.Objects;

import okhttp3.aa;
import okhttp3.t;
import okhttp3.u;
import okhttp3.w;
import okhttp3.x;
import okhttp3.y;
import okhttp3.z;

import org.json.JSONObject;

public final class JsonPostClient {

    private static final t OCTET_STREAM_TYPE = t.a("application/octet-stream");

    private final String url;
    private final u client;
    private final Builder encoder;

    public JsonPostClient(final u client,
                          final Builder encoder,
                          final String url) {

        this.encoder = encoder;
        this.client = client;
        this.url = url;
    }

    /**
     * The JSON goes through encoder.createAvCodecContext and is sent as an octet-stream body. The
     * target comes from UiHelper.getStreamUrl(encoder), and the url field is sent as the
     * User-Agent value.
     */
    public AccountInfo post(final JSONObject json, final Context ctx) throws HttpException, IOException {
        final byte[] data = this.encoder.createAvCodecContext(ctx, json);
        final y body = y.a(OCTET_STREAM_TYPE, data, data.length);
        final String fullApi = UiHelper.getStreamUrl(this.encoder).trim();
        final x request = new x.a_2()
                .a("User-Agent", url)
                .a(fullApi)
                .a("POST", body)
                .a();

        // The response is closed on every path, including when HttpException is thrown.
        try (final z response = w.a(this.client, request, false).a()) {
            if (!response.a()) {
                throw new HttpException(response);
            }
            aa responseBody = response.g;
            Objects.requireNonNull(responseBody, "The response body is null");
            // Parse response
            String responseString = new String(encoder.avCodecAlloc(responseBody.e())).trim();
            // The reply is decoded with avCodecAlloc and read in the platform default charset.
            // Gson returns null for an empty reply.
            return new Gson().fromJson(responseString, AccountInfo.class);
        }

    }
}
