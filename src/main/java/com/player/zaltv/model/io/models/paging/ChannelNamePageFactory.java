/*
 * Supplies paging data sources of Channel rows: every create call builds a new
 * ChannelNamePageSource over the DAO's database and the query held here.
 */
package com.player.zaltv.model.io.models.paging;

import androidx.paging.DataSource;
import androidx.room.RoomSQLiteQuery;

public final class ChannelNamePageFactory extends DataSource.Factory<Integer, com.player.zaltv.model.io.models.database.channel.Channel> {
  final RoomSQLiteQuery query;

  final ChannelDaoImpl dao;

  public ChannelNamePageFactory(ChannelDaoImpl dao, RoomSQLiteQuery query) {
    this.dao = dao;
    this.query = query;
  }

  @Override
  public DataSource create() {
    return new ChannelNamePageSource(this, dao.db, query, "channel");
  }
}
