/*
 * Decodes Base64 text into bytes in one call, using Android's DEFAULT flags; the caller
 * deserializes the resulting bytes.
 */
package com.player.zaltv.util;

import android.util.Base64;

/**
 * Turns the text form in which a serialized object is kept in the preferences back into its bytes.
 */
public final class StringCodec {

    private StringCodec() {
    }

    /** Decodes Base64 text; throws IllegalArgumentException for text that is not Base64. */
    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
