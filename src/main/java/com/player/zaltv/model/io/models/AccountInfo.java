package com.player.zaltv.model.io.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Account information returned by the server: expiration, update info,
 * playlists, EPG URL and messages for the user.
 */
public class AccountInfo implements Serializable {
    /** Account expiration date string from the server. */
    @Expose @SerializedName("expirationDate")
    public String expirationDate;
    @Expose @SerializedName("expirationMessage")
    public String expirationMessage;
    @Expose @SerializedName("invalidMessage")
    public String invalidMessage;
    @Expose @SerializedName("updateMessage")
    public String updateMessage;
    @Expose @SerializedName("updateUrl")
    public String updateUrl;
    @Expose @SerializedName("shouldExpire")
    public boolean shouldExpire;
    @Expose @SerializedName("expDuration")
    public long expDuration;
    /**
     * Private fields are read only through the getters below, which replace null with an empty
     * value.
     */
    @Expose @SerializedName("activationMessage")
    private String activationMessage;
    @Expose @SerializedName("result")
    public int result;
    @Expose @SerializedName("userAgents")
    private String[] userAgents;
    @Expose @SerializedName("playlist")
    public String[] playlist;
    @Expose @SerializedName("epg_url")
    private String epgUrl;

    /** Guarantees a non-null URL with scheme prepended if missing. */
    public final String getUpdateUrl() {
        if (updateUrl == null) {
            updateUrl = "";
        }

        if (!updateUrl.startsWith("http://") && !updateUrl.startsWith("https://")) {
            updateUrl = "https://" + updateUrl;
        }

        return updateUrl;
    }

    /** Never returns null; falls back to an empty array. */
    public final String[] getUserAgents() {
        if (userAgents == null) {
            return new String[0];
        }

        // Returns the stored array itself, so changes by the caller affect this object.
        return userAgents;
    }

    /** Never returns null; falls back to an empty string. */
    public final String getActivationMessage() {
        if (activationMessage == null) {
            return "";
        }

        return activationMessage;
    }

    /** Never returns null; falls back to an empty string. */
    public final String getEpgUrl() {
        if (epgUrl == null) {
            return "";
        }

        return epgUrl;
    }

    /** True if the server provided a non-empty EPG URL. */
    public final boolean hasEpgUrl() {
        // Only the empty string counts as absent; a whitespace-only URL returns true.
        return ! "".equals(getEpgUrl());
    }
}
