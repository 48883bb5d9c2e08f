package com.player.zaltv.model.io.models.database.channel;

import java.util.List;
import java.util.Objects;

/**
 * Groups one channel with its program entries.
 */
public final class ChannelGuide {

  public Channel channel;

  public List<ProgramEntry> programs;

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    // Distinct guides are never equal when either program list is null; only the identity check
    // covers that case.
    ChannelGuide that = (ChannelGuide) o;
    // Program lists are compared by size only
    return Objects.equals(channel, that.channel) &&
            programs != null &&
            that.programs != null &&
            programs.size() == that.programs.size();
  }

  @Override
  public int hashCode() {
    // Like equals, the program list counts only by its size.
    return Objects.hash(channel, programs == null ? null : programs.size());
  }
}
