package com.player.zaltv.model.io.exceptions;

import okhttp3.z;

/**
 * Exception carrying the HTTP response that failed, reported with its
 * status code and message.
 */
public class HttpException extends Exception {
    private final z response;

    public HttpException(z response) {
        this.response = response;
    }

    @Override
    public String getMessage() {
        // With no response, this reads the placeholder built in getResponse, whose code is -1.
        return "HTTP " + this.getResponse().c + " " + this.getResponse().d_3;
    }

    /** Returns the response, or a placeholder response with code -1 if none was given. */
    public final z getResponse() {
        if (response == null) {

            // A new placeholder is built on every call; nothing is cached.
            z.a_2 builder = new z.a_2();
            builder.c = -1;
            builder.d = "Unknown error";
            return builder.a();

        }

        return response;
    }
}
