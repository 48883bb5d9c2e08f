/*
 * Room-style data access over two tables with the same columns, program and temp_program. Guide
 * rows are staged in temp_program by insertAll, and prune copies them into program with INSERT OR
 * IGNORE. reset empties temp_program and deleteAll empties program. The lookups findProgram and
 * findPrograms, and countPrograms, read program only, so staged rows are not visible to them until
 * prune has run. Every method asserts that it is off the main thread. Fixed statements come from
 * SharedSQLiteStatement pools and queries from RoomSQLiteQuery; each method acquires its statement
 * and releases it in a finally block.
 */
package com.player.zaltv.model.io.models.database.dao;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;

import com.player.zaltv.model.io.models.database.channel.Program;
import com.player.zaltv.model.io.models.database.channel.TempProgram;

import java.util.ArrayList;
import java.util.List;

/**
 * Each write method runs its statement between beginTransaction() and endTransaction(), and reaches
 * setTransactionSuccessful() only if the statement did not throw. The program and temp_program statements mirror each other column
 * for column.
 */
public final class ProgramDaoImpl extends ProgramDao {
  /**
   * Database that every statement is compiled against; it also supplies the transaction calls and
   * the main-thread check.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Program> __insertionAdapterOfProgram;

  private final EntityInsertionAdapter<TempProgram> __insertionAdapterOfTempProgram;

  private final EntityDeletionOrUpdateAdapter<Program> __deletionAdapterOfProgram;

  private final EntityDeletionOrUpdateAdapter<TempProgram> __deletionAdapterOfTempProgram;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllPrograms;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllTempPrograms;

  private final SharedSQLiteStatement __preparedStmtOfInsertFromTempPrograms;

  private final SharedSQLiteStatement __preparedStmtOfDeleteExpiredPrograms;

  private final SharedSQLiteStatement __preparedStmtOfDeleteExpiredTempPrograms;

  public ProgramDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfProgram = new EntityInsertionAdapter<Program>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) stores NULL instead of an id of 0, which leaves the key for the database to
        // assign. A nonzero id goes through OR REPLACE, which removes any existing row that
        // conflicts with it before inserting.
        return "INSERT OR REPLACE INTO `program`(`id`,`channel_tvg_id`,`title`,`description`,`start`,`end`,`category`,`icon`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Program value) {
        // Bind indexes are 1-based and follow the order of the column list in the query.
        statement.bindLong(1, value.id);
        // Each nullable string goes through bindNull when it is absent, so a missing value is
        // stored as SQL NULL.
        if (value.channelTvgId == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.channelTvgId);
        }
        if (value.title == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.title);
        }
        if (value.description == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.description);
        }
        // start and end are bound directly, with no null case.
        statement.bindLong(5, value.start);
        statement.bindLong(6, value.end);
        if (value.category == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, value.category);
        }
        if (value.icon == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, value.icon);
        }
      }
    };
    this.__insertionAdapterOfTempProgram = new EntityInsertionAdapter<TempProgram>(__db) {
      @Override
      public String createQuery() {
        // Same column order and nullif handling as the program insert, so a row staged here lines
        // up with program when it is copied across.
        return "INSERT OR REPLACE INTO `temp_program`(`id`,`channel_tvg_id`,`title`,`description`,`start`,`end`,`category`,`icon`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, TempProgram value) {
        statement.bindLong(1, value.id);
        if (value.channelTvgId == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.channelTvgId);
        }
        if (value.title == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.title);
        }
        if (value.description == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.description);
        }
        statement.bindLong(5, value.start);
        statement.bindLong(6, value.end);
        if (value.category == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, value.category);
        }
        if (value.icon == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, value.icon);
        }
      }
    };
    this.__deletionAdapterOfProgram = new EntityDeletionOrUpdateAdapter<Program>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `program` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Program value) {
        // Only id is bound, so the delete matches a row by its key alone, whatever its other
        // fields hold.
        statement.bindLong(1, value.id);
      }
    };
    this.__deletionAdapterOfTempProgram = new EntityDeletionOrUpdateAdapter<TempProgram>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `temp_program` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, TempProgram value) {
        statement.bindLong(1, value.id);
      }
    };
    // A SharedSQLiteStatement compiles its SQL once, and calls then reuse it through acquire and
    // release.
    this.__preparedStmtOfDeleteAllPrograms = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM program";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllTempPrograms = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM temp_program";
        return _query;
      }
    };
    this.__preparedStmtOfInsertFromTempPrograms = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Copies every staged row into program. OR IGNORE keeps the existing program row whenever
        // a staged row conflicts with it on a key, so rows already in program win. SELECT *
        // depends on temp_program having the same columns as program, in the same order.
        final String _query = "INSERT OR IGNORE INTO program SELECT * FROM temp_program";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteExpiredPrograms = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // A row is expired when its end is at or before the bound time, so a row that ends exactly
        // at that time is deleted too.
        final String _query = "DELETE FROM program WHERE `end` <= ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteExpiredTempPrograms = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM temp_program WHERE `end` <= ?";
        // Same cutoff rule as the program version, applied to the staging table.
        return _query;
      }
    };
  }

  /**
   * Stages rows in temp_program rather than program; the lookups only see them after prune copies
   * them across.
   */
  @Override
  public void insertAll(List<TempProgram> tempPrograms) {
    __db.assertNotMainThread();
    __db.beginTransaction();
    try {
      // The whole list goes in under one transaction; if any row throws, setTransactionSuccessful()
      // is skipped for the batch.
      __insertionAdapterOfTempProgram.insert(tempPrograms);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Empties program, the table every lookup reads; temp_program keeps its rows.
   */
  @Override
  public void deleteAll() {
    __db.assertNotMainThread();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllPrograms.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Runs in finally, after endTransaction(), so this happens even when execution throws.
      __preparedStmtOfDeleteAllPrograms.release(_stmt);
    }
  }

  /**
   * Empties only the staging table temp_program; program keeps its rows.
   */
  @Override
  public void reset() {
    __db.assertNotMainThread();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllTempPrograms.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllTempPrograms.release(_stmt);
    }
  }

  /**
   * Copies the staged rows into program through the INSERT OR IGNORE statement and deletes
   * nothing; temp_program keeps its rows until reset is called.
   */
  @Override
  public void prune() {
    __db.assertNotMainThread();
    final SupportSQLiteStatement _stmt = __preparedStmtOfInsertFromTempPrograms.acquire();
    __db.beginTransaction();
    try {
      // The row id that executeInsert returns is discarded; only success or an exception matters
      // here.
      _stmt.executeInsert();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfInsertFromTempPrograms.release(_stmt);
    }
  }

  /**
   * Returns a list, but the SQL ends in LIMIT 1, so the list holds at most one program: it is
   * empty when nothing matches, and otherwise holds the row findProgram would return.
   */
  @Override
  public List<Program> findPrograms(String tvgId, long time) {
    // A program matches when time lies in [start, end], with both ends included. For example,
    // start 1000 and end 2000 match a time of 1000, a time of 2000 and any time between. Where one
    // program ends exactly as the next begins, both match, and with no ORDER BY the query does not
    // fix which one LIMIT 1 keeps.
    final String _sql = "SELECT * FROM program WHERE channel_tvg_id = ? AND ( start <= ? AND ? <= `end` ) LIMIT 1";
    // The query is taken from a pool with room for three arguments and is released in the finally
    // block below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // A null tvgId binds NULL; channel_tvg_id = NULL is never true in SQL, so the result is then
    // empty.
    if (tvgId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, tvgId);
    }
    // time is bound twice, once for each placeholder in the range check.
    _argIndex = 2;
    _statement.bindLong(_argIndex, time);
    _argIndex = 3;
    _statement.bindLong(_argIndex, time);
    __db.assertNotMainThread();
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are looked up by name once before the loop; the call throws if the result
      // lacks any of these columns.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfChannelTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_tvg_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "start");
      final int _cursorIndexOfEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "end");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      // getCount sizes the list to the number of result rows, which here is zero or one.
      final List<Program> _result = new ArrayList<Program>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Program _item;
        _item = new Program();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.channelTvgId = _cursor.getString(_cursorIndexOfChannelTvgId);
        _item.title = _cursor.getString(_cursorIndexOfTitle);
        _item.description = _cursor.getString(_cursorIndexOfDescription);
        _item.start = _cursor.getLong(_cursorIndexOfStart);
        _item.end = _cursor.getLong(_cursorIndexOfEnd);
        _item.category = _cursor.getString(_cursorIndexOfCategory);
        _item.icon = _cursor.getString(_cursorIndexOfIcon);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query goes back to its pool, and both steps run even when
      // mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Uses the same SQL and bindings as findPrograms, but maps only the first row and returns null
   * when no program covers the time.
   */
  @Override
  public Program findProgram(String tvgId, long time) {
    final String _sql = "SELECT * FROM program WHERE channel_tvg_id = ? AND ( start <= ? AND ? <= `end` ) LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (tvgId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, tvgId);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, time);
    _argIndex = 3;
    _statement.bindLong(_argIndex, time);
    __db.assertNotMainThread();
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfChannelTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_tvg_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "start");
      final int _cursorIndexOfEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "end");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final Program _result;
      // moveToFirst is false when no row covered the time, and the method then returns null.
      if (_cursor.moveToFirst()) {
        _result = new Program();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        _result.channelTvgId = _cursor.getString(_cursorIndexOfChannelTvgId);
        _result.title = _cursor.getString(_cursorIndexOfTitle);
        _result.description = _cursor.getString(_cursorIndexOfDescription);
        _result.start = _cursor.getLong(_cursorIndexOfStart);
        _result.end = _cursor.getLong(_cursorIndexOfEnd);
        _result.category = _cursor.getString(_cursorIndexOfCategory);
        _result.icon = _cursor.getString(_cursorIndexOfIcon);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Counts only the rows in program; staged temp_program rows are not included.
   */
  @Override
  public int countPrograms() {
    final String _sql = "SELECT COUNT(*) FROM program";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotMainThread();
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // COUNT(*) always yields exactly one row; the fallback of 0 only applies to a cursor with no
      // rows.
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
}
