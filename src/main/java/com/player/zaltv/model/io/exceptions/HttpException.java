package com.player.zaltv.model.io.exceptions;

import okhttp3.Response;

/**
 * Exception carrying the HTTP response that failed, reported with its
 * status code and message.
 */
public class HttpException extends Exception {
    private final Response response;

    public HttpException(Response response) {
        this.response = response;
    }

    @Override
    public String getMessage() {
        // With no response, this reads the placeholder built in getResponse, whose code is -1.
        return "HTTP " + this.getResponse().code() + " " + this.getResponse().message();
    }

    /** Returns the response, or a placeholder response with code -1 if none was given. */
    public final Response getResponse() {
        if (response == null) {

            // A new placeholder is built on every call; nothing is cached.
            Response.Builder builder = new Response.Builder();
            builder.code(-1);
            builder.message("Unknown error");
            return builder.build();

        }

        return response;
    }
}
