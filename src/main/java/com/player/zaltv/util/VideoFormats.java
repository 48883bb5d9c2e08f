/*
 * Labels video frames by size. getAspectRatioLabel compares the height/width ratio with each
 * AspectRatio in declaration order, within a 0.05 tolerance, and returns the first match.
 * getResolutionName picks a name from descending size thresholds. The static block fills two
 * lookup tables, mapping frame heights to progressive format names and format names to resolution
 * classes.
 */
package com.player.zaltv.util;

import android.annotation.SuppressLint;
import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

public final class VideoFormats {

  private static final Map<String, String> formatResolutions;
  private static final SparseArray<String> heightFormats;

  static {
    // Heights map only to progressive formats, while formatResolutions also holds interlaced keys.
    heightFormats = new SparseArray<>();
    heightFormats.put(480, "VIDEO_FORMAT_480P");
    heightFormats.put(576, "VIDEO_FORMAT_576P");
    heightFormats.put(720, "VIDEO_FORMAT_720P");
    heightFormats.put(1080, "VIDEO_FORMAT_1080P");
    heightFormats.put(2160, "VIDEO_FORMAT_2160P");
    heightFormats.put(4320, "VIDEO_FORMAT_4320P");

    formatResolutions = new HashMap<>();
    formatResolutions.put("VIDEO_FORMAT_480I", "VIDEO_RESOLUTION_SD");
    formatResolutions.put("VIDEO_FORMAT_480P", "VIDEO_RESOLUTION_ED");
    formatResolutions.put("VIDEO_FORMAT_576I", "VIDEO_RESOLUTION_SD");
    formatResolutions.put("VIDEO_FORMAT_576P", "VIDEO_RESOLUTION_ED");
    formatResolutions.put("VIDEO_FORMAT_720P", "VIDEO_RESOLUTION_HD");
    formatResolutions.put("VIDEO_FORMAT_1080I", "VIDEO_RESOLUTION_HD");
    formatResolutions.put("VIDEO_FORMAT_1080P", "VIDEO_RESOLUTION_FHD");
    formatResolutions.put("VIDEO_FORMAT_2160P", "VIDEO_RESOLUTION_UHD");
    formatResolutions.put("VIDEO_FORMAT_4320P", "VIDEO_RESOLUTION_UHD");
  }

  public static String getAspectRatioLabel(int width, int height) {
    // A zero dimension returns "" and so avoids dividing by zero below.
    if (width == 0 || height == 0) {
      return "";
    }

    for (AspectRatio aspectRatio : AspectRatio.values()) {
      // Compares ratios as height over width: 1920x1080 gives 0.5625, exactly 16:9. Because the
      // first match wins, 0.78 is within 0.05 of both 4:3 (0.75) and 5:4 (0.8) and is labelled
      // 4:3.
      float reference = aspectRatio.ratioHeight / (float) aspectRatio.ratioWidth;
      float tested = height / (float) width;
      if (Math.abs(reference - tested) < 0.05f) {
        return aspectRatio.toString();
      }
    }

    return "";
  }

  enum AspectRatio {
    ASPECT_RATIO_4_3(4, 3),
    ASPECT_RATIO_5_4(5, 4),
    ASPECT_RATIO_16_9(16, 9),
    ASPECT_RATIO_21_9(21, 9);

    final int ratioWidth;
    final int ratioHeight;

    AspectRatio(int ratioWidth, int ratioHeight) {
      this.ratioWidth = ratioWidth;
      this.ratioHeight = ratioHeight;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public String toString() {
      // Produces labels such as "16:9".
      return String.format("%d:%d", ratioWidth, ratioHeight);
    }
  }

  public static String getResolutionName(
      int width,
      int height
  ) {
    // Both dimensions must reach a threshold, checked from largest to smallest: 3840x2160 gives
    // Ultra HD, 2048x1080 gives Full HD because its height is below 1536, and a portrait 1080x1920
    // gives SD.
    if (width >= 2048 && height >= 1536) {
      return "Ultra HD";
    } else if (width >= 1920 && height >= 1080) {
      return "Full HD";
    } else if (width >= 1280 && height >= 720) {
      return "HD";
    } else if (width >= 704 && height >= 480) {
      return "SD";
    } else {
      return "";
    }
  }
}
