/*
 * Holds one channel read from the TV guide as private strings, set only through the constructor,
 * with toString as its only other member.
 */
package com.player.zaltv.model.internal.epg.data;

import java.io.Serializable;

/**
 * Represents the data of a channel in the TV guide
 */

@SuppressWarnings("CanBeFinal")
public final class TvGuideChannel implements Serializable {

    private String packageName;
    private String inputId;
    private String originalNetworkId;
    private String type;
    private String displayNumber;
    private String displayName;
    private String description;

    private String channelLogo;

    /**
     * Only these three fields are assigned in this class; the other five stay null and print as
     * null in toString.
     */
    public TvGuideChannel(String inputId, String displayName, String channelLogo) {
        this.inputId = inputId;
        this.displayName = displayName;
        this.channelLogo = channelLogo;
    }

    @Override
    public String toString() {
        // The videoFormat entry always prints empty, because it appends an empty string.
        return "TvGuideChannel{" +
                ", packageName=" + packageName +
                ", inputId=" + inputId +
                ", originalNetworkId=" + originalNetworkId +
                ", type=" + type +
                ", displayNumber=" + displayNumber +
                ", displayName=" + displayName +
                ", description=" + description +
                ", channelLogo=" + channelLogo +
                ", videoFormat=" + "" +
                '}';
    }

}
