/*
 * Produces pages of ChannelGuide, each joining one channel row to the RecentProgram entries whose
 * channel_tvg_id matches that channel's tvg_id. convertRows first scans the page to gather the
 * distinct tvg ids. It then asks the factory's DAO, through fillRecentPrograms, to fill a list per
 * id. A second scan builds the guides from each row and its list. RecentProgram and channel are
 * the table names handed to the base class.
 */
package com.player.zaltv.model.io.models.paging;

import android.database.Cursor;

import androidx.collection.ArrayMap;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;

import com.player.zaltv.model.io.models.database.channel.ProgramEntry;

import java.util.ArrayList;
import java.util.List;

final class ChannelProgramsByUriPageSource extends com.player.zaltv.model.io.models.RoomPagingSource<com.player.zaltv.model.io.models.database.channel.ChannelGuide> {
  final ChannelProgramsByUriPageFactory factory;

  ChannelProgramsByUriPageSource(ChannelProgramsByUriPageFactory factory, RoomDatabase db, RoomSQLiteQuery query,
      String... tables) {
    super(db, query, tables);
    this.factory = factory;
  }

  /**
   * The cursor must be before its first row. This method reads the page twice and finishes with
   * the cursor past the last row.
   */
  @Override
  public List<com.player.zaltv.model.io.models.database.channel.ChannelGuide> convertRows(Cursor cursor) {
    // All fourteen channel columns must be present under these names; otherwise
    // getColumnIndexOrThrow throws.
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
    // Keyed by tvg id, each value is the list that will hold that channel's programs; the lists
    // begin empty and fillRecentPrograms fills them in place.
    final ArrayMap<String, ArrayList<ProgramEntry>> _collectionPrograms = new ArrayMap<String, ArrayList<ProgramEntry>>();
    while (cursor.moveToNext()) {
      // A NULL tvg_id contributes no key, and a tvg id seen again reuses the list made the first
      // time.
      if (!cursor.isNull(_cursorIndexOfTvgId)) {
        final String _tmpKey;
        _tmpKey = cursor.getString(_cursorIndexOfTvgId);
        ArrayList<ProgramEntry> _tmpProgramsCollection = _collectionPrograms.get(_tmpKey);
        if (_tmpProgramsCollection == null) {
          _tmpProgramsCollection = new ArrayList<ProgramEntry>();
          _collectionPrograms.put(_tmpKey, _tmpProgramsCollection);
        }
      }
    }
    // Moves back before the first row so the second loop covers the whole page; skipping this
    // would leave the second loop with no rows.
    cursor.moveToPosition(-1);
    // A single batched lookup for every id on the page, appending into the lists already in the
    // map, instead of one query per channel.
    factory.dao.fillRecentPrograms(_collectionPrograms);
    final List<com.player.zaltv.model.io.models.database.channel.ChannelGuide> _result = new ArrayList<com.player.zaltv.model.io.models.database.channel.ChannelGuide>(cursor.getCount());
    while(cursor.moveToNext()) {
      final com.player.zaltv.model.io.models.database.channel.ChannelGuide _item;
      final com.player.zaltv.model.io.models.database.channel.Channel _tmpChannel;
      // The Channel is built unless every one of the fourteen columns is NULL, in which case the
      // guide's channel is null.
      if (!(cursor.isNull(_cursorIndexOfId) && cursor.isNull(_cursorIndexOfNumber) && cursor.isNull(_cursorIndexOfPlaylistId) && cursor.isNull(_cursorIndexOfTvgId) && cursor.isNull(_cursorIndexOfDisplayName) && cursor.isNull(_cursorIndexOfGroup) && cursor.isNull(_cursorIndexOfGroupOrder) && cursor.isNull(_cursorIndexOfFavOrder) && cursor.isNull(_cursorIndexOfUri) && cursor.isNull(_cursorIndexOfLogo) && cursor.isNull(_cursorIndexOfDescription) && cursor.isNull(_cursorIndexOfTvgUTCOffset) && cursor.isNull(_cursorIndexOfFavorite) && cursor.isNull(_cursorIndexOfUserAgent))) {
        _tmpChannel = new com.player.zaltv.model.io.models.database.channel.Channel();
        _tmpChannel.id = cursor.getInt(_cursorIndexOfId);
        _tmpChannel.number = cursor.getInt(_cursorIndexOfNumber);
        _tmpChannel.playlistId = cursor.getInt(_cursorIndexOfPlaylistId);
        _tmpChannel.tvgId = cursor.getString(_cursorIndexOfTvgId);
        _tmpChannel.displayName = cursor.getString(_cursorIndexOfDisplayName);
        _tmpChannel.group = cursor.getString(_cursorIndexOfGroup);
        _tmpChannel.groupOrder = cursor.getInt(_cursorIndexOfGroupOrder);
        _tmpChannel.favOrder = cursor.getInt(_cursorIndexOfFavOrder);
        _tmpChannel.uri = cursor.getString(_cursorIndexOfUri);
        _tmpChannel.logo = cursor.getString(_cursorIndexOfLogo);
        _tmpChannel.description = cursor.getString(_cursorIndexOfDescription);
        _tmpChannel.tvgShift = cursor.getFloat(_cursorIndexOfTvgUTCOffset);
        final int _tmp;
        _tmp = cursor.getInt(_cursorIndexOfFavorite);
        _tmpChannel.favorite = _tmp != 0;
        _tmpChannel.userAgent = cursor.getString(_cursorIndexOfUserAgent);
      }  else  {
        _tmpChannel = null;
      }
      ArrayList<ProgramEntry> _tmpProgramsCollection_1 = null;
      // Rows with the same tvg id share one list object, so editing one guide's programs changes
      // the others. Example: tvg ids x, x and NULL give two guides on x's list and a third with a
      // fresh empty list.
      if (!cursor.isNull(_cursorIndexOfTvgId)) {
        final String _tmpKey_1;
        _tmpKey_1 = cursor.getString(_cursorIndexOfTvgId);
        _tmpProgramsCollection_1 = _collectionPrograms.get(_tmpKey_1);
      }
      // A missing or unmatched tvg_id still gets a non-null, empty programs list.
      if (_tmpProgramsCollection_1 == null) {
        _tmpProgramsCollection_1 = new ArrayList<ProgramEntry>();
      }
      _item = new com.player.zaltv.model.io.models.database.channel.ChannelGuide();
      _item.channel = _tmpChannel;
      _item.programs = _tmpProgramsCollection_1;
      _result.add(_item);
    }
    return _result;
  }
}
