/*
 * Holds one TV guide programme as mutable public fields, with compareTo ordering programmes by
 * start time. equals and hashCode agree on channel, start, end, title, episode title, description
 * and thumbnail, and leave out id and genres. ProgramHolder keeps one fixed instance for a parser
 * to fill, and copyFrom copies every data field from one instance onto another.
 */
package com.player.zaltv.model.internal.epg.data;

import java.io.Serializable;
import java.util.Objects;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * A TV program for the guide.
 */
@SuppressWarnings({"FieldCanBeLocal", "WeakerAccess", "unused", "CanBeFinal"})
public final class GuideProgram implements Serializable, Comparable {

    private transient final DateTimeFormatter timeFormatter = DateTimeFormat.forPattern("h:mm a");

    private transient final DateTimeFormatter dayTimeFormatter = DateTimeFormat.forPattern("EEE dd/MM  h:mm a");

    // The field is final, so each holder refills the same programme object rather than replacing
    // it.
    public static final class ProgramHolder {
        /**
         * Holds the programme that the parser fills in before it is copied out.
         */
        public final GuideProgram program = new GuideProgram();
    }

    public GuideProgram() {
    }

    public String channelId;

    // Defaults to -1 and is set only by copyFrom. It is left out of equals and hashCode, so
    // programmes that differ only in id are equal.
    private long id = -1;


    public String title;

    public String description;

    private String episodeTitle;

    // Start and end stay -1 until the parser or copyFrom assigns them.
    public long startTimeUtcSec = -1;

    public long endTimeUtcSec = -1;

    /**
     * Thumbnail for this program.
     */
    public String thumbnailUri;

    public String[] genres;

    // Order programs by their start time.
    @Override
    public int compareTo(Object other) {
        // Any other type throws ClassCastException here. Programmes on different channels with the
        // same start compare as 0, even though equals tells them apart.
        GuideProgram o = (GuideProgram) other;
        return Long.compare(this.startTimeUtcSec, o.startTimeUtcSec);
    }

    @Override
    public int hashCode() {
        // Must use the same fields as equals, so equal programmes hash alike; genres and id are
        // left out of both.
        return Objects.hash(this.channelId,
                this.startTimeUtcSec,
                this.endTimeUtcSec,
                this.title,
                this.episodeTitle,
                this.description,
                this.thumbnailUri);
    }

    @Override
    public boolean equals(Object o_) {
        if (!(o_ instanceof GuideProgram)) return false;
        GuideProgram o = (GuideProgram) o_;
        return Objects.equals(this.channelId, o.channelId) &&
                this.startTimeUtcSec == o.startTimeUtcSec &&
                this.endTimeUtcSec == o.endTimeUtcSec &&
                Objects.equals(this.title, o.title) &&
                Objects.equals(this.episodeTitle, o.episodeTitle) &&
                Objects.equals(this.description, o.description) &&
                Objects.equals(this.thumbnailUri, o.thumbnailUri);
    }

    @Override
    public String toString() {
        return "Program{" +
                "id=" + id +
                ", channelId=" + channelId +
                ", title=" + title +
                ", episodeTitle=" + episodeTitle +
                ", startTimeUtcSec=" + startTimeUtcSec +
                ", endTimeUtcSec=" + endTimeUtcSec +
                ", thumbnailUri=" + thumbnailUri +
                '}';
    }

    // Copying onto itself does nothing.
    public static void copyFrom(GuideProgram result, GuideProgram source) {
        if (result == source)
            return;
        // Fields are assigned, not cloned, so result shares the source's genres array, and a
        // change to its elements shows through both programmes.
        result.id = source.id;
        result.channelId = source.channelId;
        result.title = source.title;
        result.episodeTitle = source.episodeTitle;
        result.startTimeUtcSec = source.startTimeUtcSec;
        result.endTimeUtcSec = source.endTimeUtcSec;
        result.description = source.description;
        result.thumbnailUri = source.thumbnailUri;
        result.genres = source.genres;
    }
}
