package com.player.zaltv.model.internal.epg;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Xml;

import com.player.zaltv.model.internal.epg.data.GuideProgram;
import com.player.zaltv.model.internal.epg.data.TvGuideChannel;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A simple parser for XMLTV programme guides.
 */
public final class XmlTvParser {
    private static final SimpleDateFormat xmltvDateFormat =
            new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US);

    /**
     * parseTimestamp tests every pattern in this order and keeps the result of the last match, so
     * 14 digits followed by " +0100" matches both the first and second pattern and the second
     * decides.
     */
    private static final DatePattern datePatterns[] = {
            new DatePattern("^\\d{14} [-+]\\d{4}$", "yyyyMMddHHmmss Z"),
            new DatePattern("^\\d{14} .*$", "yyyyMMddHHmmss z"),
            new DatePattern("^\\d{12} [-+]\\d{4}$", "yyyyMMddHHmm Z"),
            new DatePattern("^\\d{12} .*$", "yyyyMMddHHmm z"),
            new DatePattern("^\\d{14}$", "yyyyMMddHHmmss"),
            new DatePattern("^\\d{12}$", "yyyyMMddHHmm")
    };

    /**
     * Exception thrown when the XMLTV data could not be parsed.
     */
    public static class XmlTvParseException extends Exception {
        XmlTvParseException(String message) {
            super(message);
        }
    }

    /**
     * Result type of an XMLTV parse.
     */
    public static final class XmlTvResult {
    }

    /**
     * A public interface to provide new {@link GuideProgram} objects to the consumer.
     */
    public interface ProgramListener {
        /**
         * Called when a new program was parsed.
         *
         * @param program the newly parsed program.
         */
        void onNewProgram(GuideProgram program);
    }

    /**
     * A public interface to provide new channels to the consumer.
     */
    public interface ChannelListener {
        /**
         * Called when a new channel was parsed.
         *
         * @param channel the newly parsed channel.
         */
        void onChannel(TvGuideChannel channel);
    }

    static final class DatePattern {
        final Pattern pattern;
        final SimpleDateFormat format;

        @SuppressLint("SimpleDateFormat")
        DatePattern(String pattern, String format) {
            this.pattern = Pattern.compile(pattern);
            // No locale or zone is passed, so formats without a zone parse in the device's default
            // time zone.
            this.format = new SimpleDateFormat(format);
        }
    }

    /**
     * Parses XMLTV data and reports each channel and programme to its listener.
     *
     * @param inputStream     input stream of the enclosed XML data
     * @param trackListener   a channel listener; it must not be null
     * @param programListener a program listener to report new programs to the consumer
     * @return Always {@code null}.
     */
    public static XmlTvResult parse(
            InputStream inputStream,
            ChannelListener trackListener,
            ProgramListener programListener)
            throws XmlTvParseException {
        return parseProgrammes(
                inputStream, Xml.newPullParser(), trackListener, programListener);
    }

    /**
     * Parses the XMLTV data whose elements are nested in the tv root element.
     */
    private static XmlTvResult parseProgrammes(
            InputStream inputStream,
            XmlPullParser parser,
            ChannelListener trackListener, ProgramListener programListener) throws XmlTvParseException {
        // Both listeners are checked before the try, so a null throws NullPointerException rather
        // than XmlTvParseException.
        Objects.requireNonNull(trackListener, "An XMLTV channel listener is required");
        Objects.requireNonNull(programListener, "An XMLTV program listener is required");

        try {
            // A null encoding lets the parser take the encoding from the XML declaration or detect
            // it.
            parser.setInput(inputStream, null);
            // Move to the start of the tv root element
            int eventType = parser.next();
            // The root element's name is not enforced; programme elements are picked up at any
            // depth.
            if (eventType == XmlPullParser.START_TAG && !"tv".equals(parser.getName())) {
                // Skip on anyway, since some channels do not follow this
            }

            // Iterate through each new element
            while ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    // Element and attribute names are compared case-insensitively.
                    if ("channel".equalsIgnoreCase(parser.getName())) {
                        trackListener.onChannel(parseChannel(parser));
                    } else if ("programme".equalsIgnoreCase(parser.getName())) {
                        GuideProgram guideProgram = null;
                        // Any failure while building one programme, such as missing attributes, is
                        // caught below and that programme is not reported.
                        try {
                            String channelId = null;
                            Long startTime = null;
                            Long endTime = null;
                            // Iterate through attributes of a programme element
                            for (int i = 0; i < parser.getAttributeCount(); i++) {
                                String attributeName = parser.getAttributeName(i);
                                String attributeValue = parser.getAttributeValue(i);
                                if ("channel".equalsIgnoreCase(attributeName)) {
                                    // id of the parent channel
                                    channelId = attributeValue;
                                } else if ("start".equalsIgnoreCase(attributeName)) {
                                    // start time of the program
                                    startTime = parseTimestamp(attributeValue);
                                } else if ("stop".equalsIgnoreCase(attributeName)) {
                                    // end time of the program
                                    endTime = parseTimestamp(attributeValue);
                                }
                            }
                            String title = null;
                            String description = null;
                            Icon icon = null;
                            List<String> genreList = new ArrayList<>();
                            // Reads children until the matching programme end tag; nextText
                            // consumes each text element through its end tag.
                            while ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT) {
                                String name = parser.getName();
                                if (eventType == XmlPullParser.START_TAG) {
                                    // title of the program
                                    if ("title".equalsIgnoreCase(parser.getName())) {
                                        title = parser.nextText();
                                    } else if ("desc".equalsIgnoreCase(name)) {
                                        // description of the program
                                        description = parser.nextText();
                                    } else if ("icon".equalsIgnoreCase(name)) {
                                        // parseIcon returns positioned on the icon end tag, so
                                        // this loop continues after it.
                                        icon = parseIcon(parser);
                                    } else if ("category".equalsIgnoreCase(name)) {
                                        // genre of the program
                                        genreList.add(parser.nextText());
                                    }
                                } else if ("programme".equalsIgnoreCase(name) && eventType == XmlPullParser.END_TAG) {
                                    break;
                                }
                            }

                            // parseTimestamp returns 0 rather than null for unparsable times, so
                            // only absent start or stop attributes fail here.
                            if (TextUtils.isEmpty(channelId)
                                    || startTime == null
                                    || endTime == null) {
                                throw new IllegalArgumentException(
                                        "channel, start, and end can not be null.");
                            }

                            String logoUri = icon != null ? icon.url : null;

                            GuideProgram.ProgramHolder holder = new GuideProgram.ProgramHolder();
                            holder.program.channelId = channelId;
                            holder.program.title = title;
                            holder.program.description = description;
                            // Both times are milliseconds since the epoch, as returned by
                            // parseTimestamp.
                            holder.program.startTimeUtcSec = startTime;
                            holder.program.endTimeUtcSec = endTime;
                            holder.program.thumbnailUri = logoUri;
                            String[] genres = genreList.toArray(new String[0]);
                            holder.program.genres = genres;

                            if (holder.program.startTimeUtcSec >= holder.program.endTimeUtcSec) {
                                long temp = holder.program.startTimeUtcSec;
                                if (temp > holder.program.endTimeUtcSec) {
                                    // swap reversed start and end times
                                    holder.program.startTimeUtcSec = holder.program.endTimeUtcSec;
                                    holder.program.endTimeUtcSec = temp;
                                } else {
                                    // make the program last at least one second
                                    holder.program.endTimeUtcSec = temp + 1000L;
                                }
                            }

                            guideProgram = new GuideProgram();
                            GuideProgram.copyFrom(guideProgram, holder.program);
                        } catch (Throwable t) {
                            guideProgram = null;
                        }
                        if (guideProgram != null) {
                            programListener.onNewProgram(guideProgram);
                        }
                    }
                }
            }
        } catch (Throwable cause) {
            // Only the message is carried over; the cause and its stack trace are not attached.
            throw new XmlTvParseException(cause.getMessage());
        }
        return null;
    }

    /**
     * Returns milliseconds since the epoch, or 0 if no pattern matches or the last matching
     * pattern fails to parse.
     */
    private static long parseTimestamp(String timestampString) {
        Date date = null;
        for (DatePattern dateFormat:
                datePatterns) {
            if (dateFormat.pattern.matcher(timestampString).matches()) {
                // Reset for every matching pattern, so a failed parse here discards an earlier
                // success.
                date = null;
                try {
                    date = dateFormat.format.parse(timestampString);
                } catch (Throwable ignored) {
                }
            }
        }
        if (date != null) {
            return date.getTime();
        }
        return 0;
    }

    /**
     * Reads the channel id, its first display name and its icon, up to the channel end tag.
     */
    private static TvGuideChannel parseChannel(XmlPullParser parser) throws IOException, XmlPullParserException {
        String id = parser.getAttributeValue(null, "id");
        String displayName = null;
        Icon icon = null;
        int eventType;
        while ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT) {
            String name = parser.getName();
            if (eventType == XmlPullParser.START_TAG) {
                if ("display-name".equalsIgnoreCase(name) && displayName == null) {
                    displayName = parser.nextText();
                } else if ("icon".equalsIgnoreCase(name)) {
                    icon = parseIcon(parser);
                }
            } else if ("channel".equalsIgnoreCase(name) && eventType == XmlPullParser.END_TAG) {
                break;
            }
        }
        return new TvGuideChannel(id, displayName, icon != null ? icon.url : null);
    }

    static final class Icon {
        final String url;

        private Icon(String url) {
            this.url = url;
        }
    }

    /**
     * Reads src, then advances to the icon end tag so the caller resumes after it. A missing or
     * empty src gives an empty url, never null.
     */
    private static Icon parseIcon(XmlPullParser parser) throws IOException, XmlPullParserException {
        String url = null;
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String attributeName = parser.getAttributeName(i);
            String attributeValue = parser.getAttributeValue(i);
            if ("src".equalsIgnoreCase(attributeName)) {
                // URL of the icon image
                url = attributeValue;
            }
        }

        int eventType;
        while ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT) {
            if ("icon".equalsIgnoreCase(parser.getName())
                    && eventType == XmlPullParser.END_TAG) {
                break;
            }
        }

        if (TextUtils.isEmpty(url)) {
            url = "";
        }

        return new Icon(url);
    }
}
