/*
 * Sends a JSON request as an encoded POST and turns the decoded reply into AccountInfo with Gson.
 * The encoder builds both the request bytes and the target URL, and decodes the reply bytes.
 */
package com.player.zaltv.model.io.sync;

import android.content.Context;

import com.codecs.common.Builder;
import com.google.gson.Gson;
import com.player.zaltv.model.io.exceptions.HttpException;
import com.player.zaltv.model.io.models.AccountInfo;
import com.player.zaltv.util.UiHelper;

import java.io.IOException;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public final class JsonPostClient {

    private static final MediaType OCTET_STREAM_TYPE = MediaType.parse("application/octet-stream");

    /**
     * Sent as the User-Agent header, not used as the request address.
     */
    private final String url;
    private final OkHttpClient client;
    private final Builder encoder;

    public JsonPostClient(final OkHttpClient client,
                          final Builder encoder,
                          final String url) {

        this.encoder = encoder;
        this.client = client;
        this.url = url;
    }

    public AccountInfo post(final JSONObject json, final Context ctx) throws HttpException, IOException {
        final byte[] data = this.encoder.createAvCodecContext(ctx, json);
        // Sent as an octet stream that covers the whole byte array.
        final RequestBody body = RequestBody.create(OCTET_STREAM_TYPE, data, 0, data.length);
        final String fullApi = UiHelper.getStreamUrl(this.encoder).trim();
        final Request request = new Request.Builder()
                .addHeader("User-Agent", url)
                .url(fullApi)
                .method("POST", body)
                .build();

        try (final Response response = this.client.newCall(request).execute()) {
            // A non-2xx status throws before the body is read; try-with-resources closes the
            // response either way.
            if (!response.isSuccessful()) {
                throw new HttpException(response);
            }
            ResponseBody responseBody = response.body();
            Objects.requireNonNull(responseBody, "The response body is null");
            // Parse response
            String responseString = new String(encoder.avCodecAlloc(responseBody.bytes())).trim();
            return new Gson().fromJson(responseString, AccountInfo.class);
        }

    }
}
