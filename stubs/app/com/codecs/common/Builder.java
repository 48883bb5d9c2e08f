package com.codecs.common;

import android.content.Context;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Stand-in for the activation codec of the app's maker, which is not served: it encodes the
 * request as plain JSON bytes, hands the reply back as it came, and gives the activation address
 * from the setting "activation.server.url" (a system property), which points at this machine.
 * It decrypts nothing and holds no key.
 */
public final class Builder {

    public byte[] createAvCodecContext(Context context, JSONObject json) {
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    public byte[] avCodecAlloc(byte[] reply) {
        return reply;
    }

    public byte[] avCodecStream() {
        return System.getProperty("activation.server.url", "http://127.0.0.1:8700/activate").getBytes(StandardCharsets.UTF_8);
    }
}
