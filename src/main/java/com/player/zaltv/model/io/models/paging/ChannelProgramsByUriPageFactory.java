/*
 * Creates paging data sources of ChannelGuide rows; each gets the DAO's database, the stored query
 * and the table names RecentProgram and channel, and uses the dao field to load programs.
 */
package com.player.zaltv.model.io.models.paging;

import androidx.paging.DataSource;
import androidx.room.RoomSQLiteQuery;

public final class ChannelProgramsByUriPageFactory extends DataSource.Factory<Integer, com.player.zaltv.model.io.models.database.channel.ChannelGuide> {
  final RoomSQLiteQuery query;

  final ChannelDaoImpl dao;

  public ChannelProgramsByUriPageFactory(ChannelDaoImpl dao, RoomSQLiteQuery query) {
    this.dao = dao;
    this.query = query;
  }

  @Override
  public DataSource create() {
    return new ChannelProgramsByUriPageSource(this, dao.db, query, "RecentProgram", "channel");
  }
}
