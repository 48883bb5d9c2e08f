/*
 * Holds the query from pagedNoChannels and creates an EmptyChannelPageSource for it on every
 * create call, naming channel as the table.
 */
package com.player.zaltv.model.io.models.paging;

import androidx.paging.DataSource;
import androidx.room.RoomSQLiteQuery;

final class EmptyChannelPageFactory extends DataSource.Factory<Integer, com.player.zaltv.model.io.models.database.channel.Channel> {
  final RoomSQLiteQuery query;

  final ChannelDaoImpl dao;

  EmptyChannelPageFactory(ChannelDaoImpl dao, RoomSQLiteQuery query) {
    this.dao = dao;
    this.query = query;
  }

  @Override
  public DataSource create() {
    return new EmptyChannelPageSource(this, dao.db, query, "channel");
  }
}
