/*
 * Adds display helpers to ProgramBase: the millisecond start and end times as 12-hour US clock
 * text, and the program length rounded to whole minutes.
 */
package com.player.zaltv.model.io.models.database.channel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public final class Program extends ProgramBase {
  private static final DateFormat TIME_FORMAT = new SimpleDateFormat("hh:mm a", Locale.US);

  public String getStartTimeText() {
    return TIME_FORMAT.format(start);
  }

  public String getEndTimeText() {
    return TIME_FORMAT.format(end);
  }

  public int getDurationMinutes() {
    // The millisecond difference is converted to minutes and rounded to the nearest one, so
    // 5,430,000 ms is 90.5 minutes and becomes 91.
    return Math.round((end - start) / 60000f);
  }
}
