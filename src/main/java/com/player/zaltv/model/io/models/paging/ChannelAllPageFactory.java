/*
 * Supplies paging data sources for channel rows: every create call builds a new
 * ChannelAllPageSource over the DAO's database and the single query stored here.
 */
package com.player.zaltv.model.io.models.paging;

import androidx.paging.DataSource;
import androidx.room.RoomSQLiteQuery;

public final class ChannelAllPageFactory extends DataSource.Factory<Integer, com.player.zaltv.model.io.models.database.channel.Channel> {
  final RoomSQLiteQuery query;

  final ChannelDaoImpl dao;

  public ChannelAllPageFactory(ChannelDaoImpl dao, RoomSQLiteQuery query) {
    this.dao = dao;
    this.query = query;
  }

  @Override
  public DataSource create() {
    return new ChannelAllPageSource(this, dao.db, query, "channel");
  }
}
