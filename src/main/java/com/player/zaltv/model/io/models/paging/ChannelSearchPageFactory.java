/*
 * Holds the LIKE query bound by searchChannels and, on each create call, builds a
 * ChannelSearchPageSource over the DAO's database with channel as its table.
 */
package com.player.zaltv.model.io.models.paging;

import androidx.paging.DataSource;
import androidx.room.RoomSQLiteQuery;

final class ChannelSearchPageFactory extends DataSource.Factory<Integer, com.player.zaltv.model.io.models.database.channel.Channel> {
  final RoomSQLiteQuery query;

  final ChannelDaoImpl dao;

  ChannelSearchPageFactory(ChannelDaoImpl dao, RoomSQLiteQuery query) {
    this.dao = dao;
    this.query = query;
  }

  @Override
  public DataSource create() {
    return new ChannelSearchPageSource(this, dao.db, query, "channel");
  }
}
