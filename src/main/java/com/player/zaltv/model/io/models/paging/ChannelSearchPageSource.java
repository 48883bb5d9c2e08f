/*
 * Maps a page of channel search results, produced by the LIKE query of searchChannels, into
 * Channel objects for the paging base class. The constructor sends the database, the bound query
 * and the table names to that base class. convertRows copies each remaining cursor row into a new
 * Channel, keeping cursor order.
 */
package com.player.zaltv.model.io.models.paging;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;

import java.util.ArrayList;
import java.util.List;

final class ChannelSearchPageSource extends com.player.zaltv.model.io.models.RoomPagingSource<com.player.zaltv.model.io.models.database.channel.Channel> {
  final ChannelSearchPageFactory factory;

  /**
   * The factory passes "channel" as the only table name, and it reaches the base class unchanged.
   */
  ChannelSearchPageSource(ChannelSearchPageFactory factory, RoomDatabase db, RoomSQLiteQuery query,
      String... tables) {
    super(db, query, tables);
    this.factory = factory;
  }

  /**
   * Consumes rows with moveToNext from the current position, so the cursor has to start before the
   * page's first row.
   */
  @Override
  public List<com.player.zaltv.model.io.models.database.channel.Channel> convertRows(Cursor cursor) {
    // Each index is found by column name once per call; if any of the fourteen columns is missing,
    // getColumnIndexOrThrow throws instead of returning partial channels.
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
    final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(cursor, "number");
    final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(cursor, "playlist_id");
    final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(cursor, "tvg_id");
    final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(cursor, "display_name");
    final int _cursorIndexOfGroup = CursorUtil.getColumnIndexOrThrow(cursor, "group");
    final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(cursor, "group_order");
    final int _cursorIndexOfFavOrder = CursorUtil.getColumnIndexOrThrow(cursor, "fav_order");
    final int _cursorIndexOfUri = CursorUtil.getColumnIndexOrThrow(cursor, "uri");
    final int _cursorIndexOfLogo = CursorUtil.getColumnIndexOrThrow(cursor, "logo");
    final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(cursor, "description");
    final int _cursorIndexOfTvgUTCOffset = CursorUtil.getColumnIndexOrThrow(cursor, "tvg_shift");
    final int _cursorIndexOfFavorite = CursorUtil.getColumnIndexOrThrow(cursor, "favorite");
    final int _cursorIndexOfUserAgent = CursorUtil.getColumnIndexOrThrow(cursor, "user_agent");
    // The capacity comes from getCount, which bounds the number of rows added below.
    final List<com.player.zaltv.model.io.models.database.channel.Channel> _result = new ArrayList<com.player.zaltv.model.io.models.database.channel.Channel>(cursor.getCount());
    while(cursor.moveToNext()) {
      final com.player.zaltv.model.io.models.database.channel.Channel _item;
      _item = new com.player.zaltv.model.io.models.database.channel.Channel();
      _item.id = cursor.getInt(_cursorIndexOfId);
      _item.number = cursor.getInt(_cursorIndexOfNumber);
      _item.playlistId = cursor.getInt(_cursorIndexOfPlaylistId);
      _item.tvgId = cursor.getString(_cursorIndexOfTvgId);
      _item.displayName = cursor.getString(_cursorIndexOfDisplayName);
      _item.group = cursor.getString(_cursorIndexOfGroup);
      _item.groupOrder = cursor.getInt(_cursorIndexOfGroupOrder);
      _item.favOrder = cursor.getInt(_cursorIndexOfFavOrder);
      _item.uri = cursor.getString(_cursorIndexOfUri);
      _item.logo = cursor.getString(_cursorIndexOfLogo);
      _item.description = cursor.getString(_cursorIndexOfDescription);
      _item.tvgShift = cursor.getFloat(_cursorIndexOfTvgUTCOffset);
      final int _tmp;
      _tmp = cursor.getInt(_cursorIndexOfFavorite);
      // An integer favorite column becomes a boolean: 0 gives false, and any other value, such as
      // 1, gives true.
      _item.favorite = _tmp != 0;
      _item.userAgent = cursor.getString(_cursorIndexOfUserAgent);
      _result.add(_item);
    }
    return _result;
  }
}
