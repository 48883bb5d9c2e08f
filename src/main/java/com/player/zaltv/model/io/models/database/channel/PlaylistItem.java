package com.player.zaltv.model.io.models.database.channel;

/**
 * A channel's tvg id with its guide time shift in hours.
 */
public final class PlaylistItem {

  public String tvgId;

  public float tvgShift;
}
