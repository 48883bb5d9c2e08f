package com.player.zaltv.model.io.models.database.channel;

/**
 * Pairs a text label with a float score.
 */
public final class PlaylistItem {

  public String label;

  public float score;
}
