/*
 * Holds one guide programme row as public fields; start and end bound its airing, and channelTvgId
 * names its channel.
 */
package com.player.zaltv.model.io.models.database.channel;

/**
 * A row of the program and temp_program tables; start and end are epoch milliseconds.
 */
public class ProgramBase {

  public int id;

  public String channelTvgId;

  public String title;

  public String description;

  public long start;

  public long end;

  public String category;

  public String icon;
}
