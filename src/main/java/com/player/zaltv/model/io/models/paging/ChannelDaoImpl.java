/*
 * Implements the channel DAO over a Room database around a staging table. insertTemp,
 * markFavoriteByUris, markFavoriteByNames and findTvgShifts work on temp_channel, insertFromTemp
 * copies it into channel, and deleteAllChannels and deleteAllTemp clear each table. Queries either
 * run at once on a cursor, return a LiveData that is re-run when channel changes, or return paging
 * factories that keep a bound query for later data sources. fillRecentPrograms is shared with the
 * guide page sources, which reach it through their factory's dao field to attach RecentProgram
 * rows by tvg id. Each write method commits only when no exception is thrown before
 * setTransactionSuccessful.
 */
package com.player.zaltv.model.io.models.paging;

import android.annotation.SuppressLint;
import android.database.Cursor;

import androidx.collection.ArrayMap;
import androidx.lifecycle.LiveData;
import androidx.paging.DataSource;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.player.zaltv.model.io.models.database.channel.PlaylistItem;
import com.player.zaltv.model.io.models.database.channel.Program;
import com.player.zaltv.model.io.models.database.channel.ProgramEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * RestrictedApi is suppressed because the class uses Room's library-internal helpers such as
 * CursorUtil, StringUtil and RoomSQLiteQuery.
 */
@SuppressLint("RestrictedApi")
public final class ChannelDaoImpl extends com.player.zaltv.model.io.models.database.dao.ChannelDao {
  /**
   * Package-visible so the page factories can hand the same database to their data sources through
   * dao.db.
   */
  final RoomDatabase db;

  /**
   * Inserts TempChannel rows into temp_channel.
   */
  private final EntityInsertionAdapter channelInsertAdapter;

  /**
   * Deletes a channel row matched by id alone; the other fields of the passed Channel play no
   * part.
   */
  private final EntityDeletionOrUpdateAdapter channelDeleteAdapter;

  /**
   * Rewrites every column of a channel row found by its id.
   */
  private final EntityDeletionOrUpdateAdapter channelUpdateAdapter;

  /**
   * Shared statements are compiled once and reused through acquire and release; each caller below
   * releases what it acquires in a finally block.
   */
  private final SharedSQLiteStatement insertFromTempStatement;

  private final SharedSQLiteStatement deleteAllStatement;

  private final SharedSQLiteStatement deleteTempStatement;

  private final SharedSQLiteStatement updateFavoriteStatement;

  public ChannelDaoImpl(RoomDatabase database) {
    this.db = database;
    this.channelInsertAdapter = new EntityInsertionAdapter<com.player.zaltv.model.io.models.database.channel.TempChannel>(database) {
          @Override
          public String createQuery() {
            // INSERT OR REPLACE lets a row whose key already exists replace the old one instead of
            // failing, and nullif(?, 0) stores NULL wherever the bound id is 0. The placeholders
            // are numbered 1 to 14 in this column order, and bind must follow it.
            return "INSERT OR REPLACE INTO `temp_channel`(`id`,`number`,`playlist_id`,`tvg_id`,`display_name`,`group`,`group_order`,`fav_order`,`uri`,`logo`,`description`,`tvg_shift`,`favorite`,`user_agent`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
          }

          @Override
          public void bind(SupportSQLiteStatement stmt, com.player.zaltv.model.io.models.database.channel.TempChannel value) {
            stmt.bindLong(1, value.id);
            stmt.bindLong(2, value.number);
            stmt.bindLong(3, value.playlistId);
            // Nullable text fields bind NULL explicitly, because bindString does not accept a null
            // value.
            if (value.tvgId == null) {
              stmt.bindNull(4);
            } else {
              stmt.bindString(4, value.tvgId);
            }
            if (value.displayName == null) {
              stmt.bindNull(5);
            } else {
              stmt.bindString(5, value.displayName);
            }
            if (value.group == null) {
              stmt.bindNull(6);
            } else {
              stmt.bindString(6, value.group);
            }
            stmt.bindLong(7, value.groupOrder);
            stmt.bindLong(8, value.favOrder);
            if (value.uri == null) {
              stmt.bindNull(9);
            } else {
              stmt.bindString(9, value.uri);
            }
            if (value.logo == null) {
              stmt.bindNull(10);
            } else {
              stmt.bindString(10, value.logo);
            }
            if (value.description == null) {
              stmt.bindNull(11);
            } else {
              stmt.bindString(11, value.description);
            }
            stmt.bindDouble(12, value.tvgShift);
            // favorite is written as 1 or 0, the encoding that the readers test with != 0 and
            // getFavoriteUris tests with favorite = 1.
            stmt.bindLong(13, value.favorite ? 1L : 0L);
            if (value.userAgent == null) {
              stmt.bindNull(14);
            } else {
              stmt.bindString(14, value.userAgent);
            }
          }
        };
    this.channelDeleteAdapter = new EntityDeletionOrUpdateAdapter<com.player.zaltv.model.io.models.database.channel.Channel>(database) {
          @Override
          public String createQuery() {
            return "DELETE FROM `channel` WHERE `id` = ?";
          }

          @Override
          public void bind(SupportSQLiteStatement stmt, com.player.zaltv.model.io.models.database.channel.Channel value) {
            stmt.bindLong(1, value.id);
          }
        };
    this.channelUpdateAdapter = new EntityDeletionOrUpdateAdapter<com.player.zaltv.model.io.models.database.channel.Channel>(database) {
          @Override
          public String createQuery() {
            // UPDATE OR ABORT stops this statement and undoes its changes on a constraint
            // violation. The same id is bound in the SET list and in the WHERE clause, so the row
            // keeps its key.
            return "UPDATE OR ABORT `channel` SET `id` = ?,`number` = ?,`playlist_id` = ?,`tvg_id` = ?,`display_name` = ?,`group` = ?,`group_order` = ?,`fav_order` = ?,`uri` = ?,`logo` = ?,`description` = ?,`tvg_shift` = ?,`favorite` = ?,`user_agent` = ? WHERE `id` = ?";
          }

          @Override
          public void bind(SupportSQLiteStatement stmt, com.player.zaltv.model.io.models.database.channel.Channel value) {
            stmt.bindLong(1, value.id);
            stmt.bindLong(2, value.number);
            stmt.bindLong(3, value.playlistId);
            if (value.tvgId == null) {
              stmt.bindNull(4);
            } else {
              stmt.bindString(4, value.tvgId);
            }
            if (value.displayName == null) {
              stmt.bindNull(5);
            } else {
              stmt.bindString(5, value.displayName);
            }
            if (value.group == null) {
              stmt.bindNull(6);
            } else {
              stmt.bindString(6, value.group);
            }
            stmt.bindLong(7, value.groupOrder);
            stmt.bindLong(8, value.favOrder);
            if (value.uri == null) {
              stmt.bindNull(9);
            } else {
              stmt.bindString(9, value.uri);
            }
            if (value.logo == null) {
              stmt.bindNull(10);
            } else {
              stmt.bindString(10, value.logo);
            }
            if (value.description == null) {
              stmt.bindNull(11);
            } else {
              stmt.bindString(11, value.description);
            }
            stmt.bindDouble(12, value.tvgShift);
            stmt.bindLong(13, value.favorite ? 1L : 0L);
            if (value.userAgent == null) {
              stmt.bindNull(14);
            } else {
              stmt.bindString(14, value.userAgent);
            }
            // Placeholder 15 is the WHERE id and repeats value.id from placeholder 1.
            stmt.bindLong(15, value.id);
          }
        };
    this.insertFromTempStatement = new SharedSQLiteStatement(database) {
          @Override
          public String createQuery() {
            final StringBuilder query = new StringBuilder();
            // SELECT * copies columns by position, so temp_channel must have the same columns in
            // the same order as channel.
            query.append("INSERT INTO channel SELECT * FROM temp_channel");
            return query.toString();
          }
        };
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
          @Override
          public String createQuery() {
            final StringBuilder query = new StringBuilder();
            query.append("DELETE FROM channel");
            return query.toString();
          }
        };
    this.deleteTempStatement = new SharedSQLiteStatement(database) {
          @Override
          public String createQuery() {
            final StringBuilder query = new StringBuilder();
            query.append("DELETE FROM temp_channel");
            return query.toString();
          }
        };
    this.updateFavoriteStatement = new SharedSQLiteStatement(database) {
          @Override
          public String createQuery() {
            final StringBuilder query = new StringBuilder();
            query.append("UPDATE `channel` SET `favorite` = ? WHERE id = ?");
            return query.toString();
          }
        };
  }

  /**
   * Inserts the whole list in one transaction, so a failure partway rolls back every row of the
   * batch. assertNotMainThread throws on the main thread unless the database allows main-thread
   * queries.
   */
  @Override
  public void insertTemp(final List<com.player.zaltv.model.io.models.database.channel.TempChannel> channels) {
    this.db.assertNotMainThread();
    this.db.beginTransaction();
    try {
      this.channelInsertAdapter.insert(channels);
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
    }
  }

  @Override
  public int updateChannels(final com.player.zaltv.model.io.models.database.channel.Channel... channels) {
    this.db.assertNotMainThread();
    this.db.beginTransaction();
    try {
      int _total = 0;
      // handleMultiple returns how many rows the updates changed; a channel whose id matches no
      // row adds 0.
      _total += this.channelUpdateAdapter.handleMultiple(channels);
      this.db.setTransactionSuccessful();
      return _total;
    } finally {
      this.db.endTransaction();
    }
  }

  @Override
  public void replaceAllChannels() {
    this.db.beginTransaction();
    try {
      // The superclass steps run inside this transaction, so they commit together or not at all.
      super.replaceAllChannels();
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
    }
  }

  @Override
  public void insertFromTemp() {
    this.db.assertNotMainThread();
    // The statement is acquired before the transaction and released in finally after
    // endTransaction, so it goes back for reuse even when the insert throws.
    final SupportSQLiteStatement stmt = this.insertFromTempStatement.acquire();
    this.db.beginTransaction();
    try {
      stmt.executeInsert();
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
      this.insertFromTempStatement.release(stmt);
    }
  }

  @Override
  public void deleteAllChannels() {
    this.db.assertNotMainThread();
    // Same acquire, transaction and release order as insertFromTemp, here with a delete that has
    // no WHERE clause and so empties channel.
    final SupportSQLiteStatement stmt = this.deleteAllStatement.acquire();
    this.db.beginTransaction();
    try {
      stmt.executeUpdateDelete();
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
      this.deleteAllStatement.release(stmt);
    }
  }

  @Override
  public void deleteAllTemp() {
    this.db.assertNotMainThread();
    final SupportSQLiteStatement stmt = this.deleteTempStatement.acquire();
    this.db.beginTransaction();
    try {
      stmt.executeUpdateDelete();
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
      this.deleteTempStatement.release(stmt);
    }
  }

  @Override
  public int countChannels() {
    // count(*) without GROUP BY always gives one row, so the fallback to 0 only covers a cursor
    // that has no row.
    final String sql = "SELECT count(*) FROM channel LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 0);
    this.db.assertNotMainThread();
    final Cursor _cursor = this.db.query(_statement);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up non-zero tvg_shift values in temp_channel for the given tvg ids and fills only those
   * two fields of each PlaylistItem. A key with a zero shift or no matching row gives no item, and
   * a tvg id found in several rows gives one item per row.
   */
  @Override
  public List<PlaylistItem> findTvgShifts(final String[] keys) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT tvg_shift, tvg_id FROM temp_channel WHERE tvg_shift != 0 AND  tvg_id IN (");
    final int _inputSize = keys.length;
    // One placeholder per key: keys {"a", "b"} produce "IN (?,?)" with two bound arguments.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : keys) {
      // A null key binds NULL, which never equals a tvg_id in SQL, so it matches nothing.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    this.db.assertNotMainThread();
    final Cursor _cursor = this.db.query(_statement);
    try {
      final int _cursorIndexOfTvgShift = CursorUtil.getColumnIndexOrThrow(_cursor, "tvg_shift");
      final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvg_id");
      final List<PlaylistItem> _result = new ArrayList<PlaylistItem>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PlaylistItem _item_1 = new PlaylistItem();
        _item_1.tvgShift = _cursor.getFloat(_cursorIndexOfTvgShift);
        _item_1.tvgId = _cursor.getString(_cursorIndexOfTvgId);
        _result.add(_item_1);
      }

      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns a factory instead of rows. The factory keeps the bound statement, and each data source
   * it creates reuses it. name is used as the LIKE pattern exactly as given, so any % or _
   * wildcards must already be in it; "%news%", for example, matches display names that contain
   * "news".
   */
  @Override
  public DataSource.Factory<Integer, com.player.zaltv.model.io.models.database.channel.Channel> searchChannels(final String name) {
    final String _sql = "SELECT * FROM channel WHERE display_name LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    final ChannelSearchPageFactory _result = new ChannelSearchPageFactory(this, _statement);
    return _result;
  }

  @Override
  public DataSource.Factory<Integer, com.player.zaltv.model.io.models.database.channel.Channel> pagedNoChannels() {
    // Matches only a channel whose id is -1, so the pages are empty unless such a row exists.
    final String _sql = "SELECT * FROM channel WHERE id = -1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final EmptyChannelPageFactory _result = new EmptyChannelPageFactory(this, _statement);
    return _result;
  }

  @Override
  public LiveData<List<String>> observeGroups() {
    // group is an SQL keyword, hence the backticks. GROUP BY yields one row per distinct group
    // value, and the rows are sorted by group_order.
    final String _sql = "SELECT `group` FROM channel GROUP BY `group` ORDER BY group_order";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // While it is observed, the LiveData runs call again each time Room reports a change to the
    // channel table.
    return this.db.getInvalidationTracker().createLiveData(new String[]{"channel"}, new Callable<List<String>>() {
      @Override
      public List<String> call() throws Exception {
        final Cursor _cursor = db.query(_statement);
        try {
          final List<String> _result = new ArrayList<String>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _item = _cursor.getString(0);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The statement lives as long as this Callable, so it is released only when the Callable is
      // garbage collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public List<String> getFavoriteUris() {
    // favorite = 1 matches the 1 or 0 that the insert and update adapters write.
    final String _sql = "SELECT `uri` FROM channel WHERE favorite = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.db.assertNotMainThread();
    final Cursor _cursor = this.db.query(_statement);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _item;
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int maxFavOrder() {
    // Takes the highest fav_order by sorting in descending order with LIMIT 1. With fav_order
    // values 3, 7 and 5 the result is 7, and an empty table gives no row, so the result is 0.
    final String _sql = "SELECT fav_order FROM channel ORDER BY fav_order DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.db.assertNotMainThread();
    final Cursor _cursor = this.db.query(_statement);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Sets favorite on the temp_channel rows whose uri is in the list, in one transaction, and
   * returns how many rows changed. A uri repeated in the list adds a placeholder, but a row is
   * still counted once.
   */
  @Override
  public int markFavoriteByUris(final List<String> uris) {
    this.db.assertNotMainThread();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("UPDATE temp_channel SET favorite = 1 WHERE uri IN (");
    final int _inputSize = uris.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Compiled on each call because the number of placeholders depends on the list size.
    final SupportSQLiteStatement _stmt = this.db.compileStatement(_sql);
    int _argIndex = 1;
    for (String _item : uris) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    this.db.beginTransaction();
    try {
      int _result;
      _result = _stmt.executeUpdateDelete();
      this.db.setTransactionSuccessful();
      return _result;
    } finally {
      this.db.endTransaction();
    }
  }

  /**
   * Works like markFavoriteByUris, but matches display_name against the given labels.
   */
  @Override
  public int markFavoriteByNames(final List<String> guideLabels) {
    this.db.assertNotMainThread();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("UPDATE temp_channel SET favorite = 1 WHERE display_name IN (");
    final int _inputSize = guideLabels.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = this.db.compileStatement(_sql);
    int _argIndex = 1;
    for (String _item : guideLabels) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    this.db.beginTransaction();
    try {
      int _result;
      _result = _stmt.executeUpdateDelete();
      this.db.setTransactionSuccessful();
      return _result;
    } finally {
      this.db.endTransaction();
    }
  }

  // Large key sets are split into chunks that fit the SQLite bind-parameter limit.
  void fillRecentPrograms(
      ArrayMap<String, ArrayList<ProgramEntry>> _map) {
    // Appends ProgramEntry objects to the lists stored as values in _map, keyed by channel tvg id.
    // Nothing is returned, so callers read the results from those same list objects. The loop runs
    // at most twice: a large map is split in the first pass, and the leftover chunk is queried in
    // the second.
    while (true) {
      final Set<String> __mapKeySet = _map.keySet();
      if (__mapKeySet.isEmpty()) {
        return;
      }
      // Worked split: with 2,100 keys and a limit of 999, keys 1 to 999 and 1,000 to 1,998 each go
      // to a recursive call, and the remaining 102 become _map for the next pass. When the count
      // divides evenly, nothing is left and the method returns.
      if(_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
        ArrayMap<String, ArrayList<ProgramEntry>> _tmpInnerMap;
        _tmpInnerMap = new ArrayMap<String, ArrayList<ProgramEntry>>();
        int _tmpInnerCount = 0;
        int _mapIndex = 0;
        final int _limit = _map.size();
        while (_mapIndex < _limit) {
          // The sub-maps hold the same list objects as _map, so filling a chunk fills the caller's
          // lists.
          _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
          _mapIndex++;
          _tmpInnerCount++;
          if (_tmpInnerCount == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
            fillRecentPrograms(_tmpInnerMap);
            _tmpInnerMap = new ArrayMap<String, ArrayList<ProgramEntry>>();
            _tmpInnerCount = 0;
          }
        }
        if(_tmpInnerCount > 0) {
          _map = _tmpInnerMap;
          continue;
        }
        return;
      }
      final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
      // Only RecentProgram rows whose channel_tvg_id is among the keys are read. There is no ORDER
      // BY, so entries are appended in whatever order SQLite returns.
      _stringBuilder.append("SELECT `id`,`channel_tvg_id`,`title`,`description`,`start`,`end`,`category`,`icon` FROM `RecentProgram` WHERE `channel_tvg_id` IN (");
      final int _inputSize = __mapKeySet.size();
      StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
      _stringBuilder.append(")");
      final String _sql = _stringBuilder.toString();
      final int _argCount = 0 + _inputSize;
      final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
      int _argIndex = 1;
      // Keys are bound in key-set order, and a null key binds NULL, which matches no row.
      for (String _item : __mapKeySet) {
        if (_item == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, _item);
        }
        _argIndex ++;
      }
      final Cursor _cursor = this.db.query(_stmt);
      try {
        // Finds the key column without throwing and retries the backtick-quoted name; if neither
        // is found, the lists stay as they were.
        int _itemKeyIndex = _cursor.getColumnIndex("channel_tvg_id");
        if (_itemKeyIndex < 0) {
          _itemKeyIndex = _cursor.getColumnIndex("`channel_tvg_id`");
        }
        if (_itemKeyIndex == -1) {
          return;
        }
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfChannelTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_tvg_id");
        final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
        final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
        final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "start");
        final int _cursorIndexOfEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "end");
        final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
        final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
        ArrayList<ProgramEntry> _tmpRelation;
        while(_cursor.moveToNext()) {
          // Rows with a NULL key, or a key missing from _map, are skipped. Every other row adds
          // exactly one ProgramEntry to its channel's list.
          if (!_cursor.isNull(_itemKeyIndex)) {
            final String _tmpKey;
            _tmpKey = _cursor.getString(_itemKeyIndex);
            _tmpRelation = _map.get(_tmpKey);
            if (_tmpRelation != null) {
              final Program _tmpProgram;
              // A Program is built unless every selected column is NULL; in that case the entry
              // holds a null program.
              if (!(_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfChannelTvgId) && _cursor.isNull(_cursorIndexOfTitle) && _cursor.isNull(_cursorIndexOfDescription) && _cursor.isNull(_cursorIndexOfStart) && _cursor.isNull(_cursorIndexOfEnd) && _cursor.isNull(_cursorIndexOfCategory) && _cursor.isNull(_cursorIndexOfIcon))) {
                _tmpProgram = new Program();
                _tmpProgram.id = _cursor.getInt(_cursorIndexOfId);
                _tmpProgram.channelTvgId = _cursor.getString(_cursorIndexOfChannelTvgId);
                _tmpProgram.title = _cursor.getString(_cursorIndexOfTitle);
                _tmpProgram.description = _cursor.getString(_cursorIndexOfDescription);
                _tmpProgram.start = _cursor.getLong(_cursorIndexOfStart);
                _tmpProgram.end = _cursor.getLong(_cursorIndexOfEnd);
                _tmpProgram.category = _cursor.getString(_cursorIndexOfCategory);
                _tmpProgram.icon = _cursor.getString(_cursorIndexOfIcon);
              }  else  {
                _tmpProgram = null;
              }
              final ProgramEntry _item_1;
              _item_1 = new ProgramEntry();
              _item_1.program = _tmpProgram;
              _tmpRelation.add(_item_1);
            }
          }
        }
      } finally {
        _cursor.close();
      }
      return;
    }
  }
}
