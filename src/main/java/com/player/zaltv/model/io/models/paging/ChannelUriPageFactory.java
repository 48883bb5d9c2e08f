/*
 * Supplies paging data sources of Channel rows: each create call makes a new ChannelUriPageSource
 * over the DAO's database and the query kept here.
 */
package com.player.zaltv.model.io.models.paging;

import androidx.paging.DataSource;
import androidx.room.RoomSQLiteQuery;

public final class ChannelUriPageFactory extends DataSource.Factory<Integer, com.player.zaltv.model.io.models.database.channel.Channel> {
  final RoomSQLiteQuery query;

  final ChannelDaoImpl dao;

  public ChannelUriPageFactory(ChannelDaoImpl dao, RoomSQLiteQuery query) {
    this.dao = dao;
    this.query = query;
  }

  @Override
  public DataSource create() {
    return new ChannelUriPageSource(this, dao.db, query, "channel");
  }
}
