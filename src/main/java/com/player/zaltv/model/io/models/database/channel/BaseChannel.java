/*
 * Holds one channel row as public fields, with value equality and hashing over all fourteen of
 * them.
 */
package com.player.zaltv.model.io.models.database.channel;

import java.util.Objects;

/**
 * A row of the channel and temp_channel tables: one playlist entry with its group, its place in the
 * lists and its favourite mark.
 */
public class BaseChannel {

  public int id;

  public int number;

  public int playlistId;

  public String tvgId;

  public String displayName;

  public String group;

  public int groupOrder;

  public int favOrder;

  public String uri;

  public String logo;

  public String description;

  public float tvgShift;

  public boolean favorite;

  public String userAgent;

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // getClass is used rather than instanceof, so an instance of a subclass never equals a
    // BaseChannel, even when every field matches.
    if (o == null || getClass() != o.getClass()) return false;
    BaseChannel that = (BaseChannel) o;
    // Float.compare treats two NaN shifts as equal and tells 0.0 from -0.0, which plain == would
    // not.
    return id == that.id &&
            number == that.number &&
            playlistId == that.playlistId &&
            groupOrder == that.groupOrder &&
            favOrder == that.favOrder &&
            Float.compare(that.tvgShift, tvgShift) == 0 &&
            favorite == that.favorite &&
            Objects.equals(tvgId, that.tvgId) &&
            Objects.equals(displayName, that.displayName) &&
            Objects.equals(group, that.group) &&
            Objects.equals(uri, that.uri) &&
            Objects.equals(logo, that.logo) &&
            Objects.equals(description, that.description) &&
            Objects.equals(userAgent, that.userAgent);
  }

  @Override
  public int hashCode() {
    // Hashes exactly the fields that equals compares, so equal channels always hash alike; since
    // every field is public and mutable, changing one changes the hash, and an instance should not
    // be changed while it is a key in a hash set or map.
    return Objects.hash(id, number, playlistId, tvgId, displayName, group, groupOrder, favOrder, uri,
            logo, description, tvgShift, favorite, userAgent);
  }
}
