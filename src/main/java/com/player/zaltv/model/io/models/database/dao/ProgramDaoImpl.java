package com.player.zaltv.model.io.models.database.dao;

import android.database.Cursor;

import androidx.j.a.f;
import androidx.room.b_2;
import androidx.room.c_2;
import androidx.room.j;
import androidx.room.m;
import androidx.room.o;

import com.player.zaltv.model.io.models.database.channel.Program;
import com.player.zaltv.model.io.models.database.channel.TempProgram;

import java.util.ArrayList;
import java.util.List;

/**
 * Each write method runs its statement between __db.e() and __db.f(), and reaches __db.g() only if
 * the statement did not throw. The program and temp_program statements mirror each other column
 * for column.
 */
public final class ProgramDaoImpl extends ProgramDao {
  private final j __db;

  private final c_2<Program> __insertionAdapterOfProgram;

  private final c_2<TempProgram> __insertionAdapterOfTempProgram;

  private final b_2<Program> __deletionAdapterOfProgram;

  private final b_2<TempProgram> __deletionAdapterOfTempProgram;

  private final o __preparedStmtOfDeleteAllPrograms;

  private final o __preparedStmtOfDeleteAllTempPrograms;

  private final o __preparedStmtOfInsertFromTempPrograms;

  private final o __preparedStmtOfDeleteExpiredPrograms;

  private final o __preparedStmtOfDeleteExpiredTempPrograms;

  public ProgramDaoImpl(j __db) {
    this.__db = __db;
    this.__insertionAdapterOfProgram = new c_2<Program>(__db) {
      @Override
      public String a() {
        // Columns are bound 1 to 8 in the order listed here. An id of 0 is sent as NULL through
        // nullif instead of being stored as 0, and a row clashing with a unique key replaces the
        // existing one.
        return "INSERT OR REPLACE INTO `program`(`id`,`channel_tvg_id`,`title`,`description`,`start`,`end`,`category`,`icon`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void a(f statement, Program value) {
        // start and end are bound unconditionally; text fields take the one-argument call when
        // they are null.
        statement.a(1, value.id);
        if (value.channelTvgId == null) {
          statement.a(2);
        } else {
          statement.a(2, value.channelTvgId);
        }
        if (value.title == null) {
          statement.a(3);
        } else {
          statement.a(3, value.title);
        }
        if (value.description == null) {
          statement.a(4);
        } else {
          statement.a(4, value.description);
        }
        statement.a(5, value.start);
        statement.a(6, value.end);
        if (value.category == null) {
          statement.a(7);
        } else {
          statement.a(7, value.category);
        }
        if (value.icon == null) {
          statement.a(8);
        } else {
          statement.a(8, value.icon);
        }
      }
    };
    this.__insertionAdapterOfTempProgram = new c_2<TempProgram>(__db) {
      @Override
      public String a() {
        // Same column list and binding order as the program insert, so both tables are filled
        // alike.
        return "INSERT OR REPLACE INTO `temp_program`(`id`,`channel_tvg_id`,`title`,`description`,`start`,`end`,`category`,`icon`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void a(f statement, TempProgram value) {
        statement.a(1, value.id);
        if (value.channelTvgId == null) {
          statement.a(2);
        } else {
          statement.a(2, value.channelTvgId);
        }
        if (value.title == null) {
          statement.a(3);
        } else {
          statement.a(3, value.title);
        }
        if (value.description == null) {
          statement.a(4);
        } else {
          statement.a(4, value.description);
        }
        statement.a(5, value.start);
        statement.a(6, value.end);
        if (value.category == null) {
          statement.a(7);
        } else {
          statement.a(7, value.category);
        }
        if (value.icon == null) {
          statement.a(8);
        } else {
          statement.a(8, value.icon);
        }
      }
    };
    this.__deletionAdapterOfProgram = new b_2<Program>(__db) {
      @Override
      public String a() {
        return "DELETE FROM `program` WHERE `id` = ?";
      }

      @Override
      public void a(f statement, Program value) {
        statement.a(1, value.id);
      }
    };
    this.__deletionAdapterOfTempProgram = new b_2<TempProgram>(__db) {
      @Override
      public String a() {
        return "DELETE FROM `temp_program` WHERE `id` = ?";
      }

      @Override
      public void a(f statement, TempProgram value) {
        statement.a(1, value.id);
      }
    };
    this.__preparedStmtOfDeleteAllPrograms = new o(__db) {
      @Override
      public String a() {
        final String _query = "DELETE FROM program";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllTempPrograms = new o(__db) {
      @Override
      public String a() {
        final String _query = "DELETE FROM temp_program";
        return _query;
      }
    };
    this.__preparedStmtOfInsertFromTempPrograms = new o(__db) {
      @Override
      public String a() {
        // SELECT * maps columns by position, so temp_program must keep the same column order as
        // program. OR IGNORE skips a temp row that clashes with an existing program row, so the
        // existing row wins.
        final String _query = "INSERT OR IGNORE INTO program SELECT * FROM temp_program";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteExpiredPrograms = new o(__db) {
      @Override
      public String a() {
        // The bound is inclusive: a program ending exactly at the given time counts as expired.
        final String _query = "DELETE FROM program WHERE `end` <= ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteExpiredTempPrograms = new o(__db) {
      @Override
      public String a() {
        final String _query = "DELETE FROM temp_program WHERE `end` <= ?";
        return _query;
      }
    };
  }

  @Override
  public void insertTempPrograms(List<TempProgram> tempPrograms) {
    __db.d();
    __db.e();
    try {
      // The whole list goes in under one __db.e()/__db.f() pair; if any row throws, __db.g() is
      // skipped for the batch.
      __insertionAdapterOfTempProgram.a(tempPrograms);
      __db.g();
    } finally {
      __db.f();
    }
  }

  @Override
  public void deleteAllPrograms() {
    __db.d();
    final f _stmt = __preparedStmtOfDeleteAllPrograms.b();
    __db.e();
    try {
      _stmt.a();
      __db.g();
    } finally {
      __db.f();
      // Runs in finally, after __db.f(), so this happens even when execution throws.
      __preparedStmtOfDeleteAllPrograms.a(_stmt);
    }
  }

  @Override
  public void deleteAllTempPrograms() {
    __db.d();
    final f _stmt = __preparedStmtOfDeleteAllTempPrograms.b();
    __db.e();
    try {
      _stmt.a();
      __db.g();
    } finally {
      __db.f();
      __preparedStmtOfDeleteAllTempPrograms.a(_stmt);
    }
  }

  @Override
  public void insertFromTempPrograms() {
    __db.d();
    final f _stmt = __preparedStmtOfInsertFromTempPrograms.b();
    __db.e();
    try {
      _stmt.b();
      __db.g();
    } finally {
      __db.f();
      __preparedStmtOfInsertFromTempPrograms.a(_stmt);
    }
  }

  @Override
  public List<Program> getCurrentPrograms(String tvgId, long time) {
    // Both bounds are inclusive and there is no ORDER BY, so at a handover time two programs match
    // and LIMIT 1 picks either. Example: 10:00–11:00 and 11:00–12:00 both match 11:00. The list
    // therefore holds zero or one Program.
    final String _sql = "SELECT * FROM program WHERE channel_tvg_id = ? AND ( start <= ? AND ? <= `end` ) LIMIT 1";
    final m _statement = m.a(_sql, 3);
    int _argIndex = 1;
    if (tvgId == null) {
      _statement.f[_argIndex] = 1;
    } else {
      _statement.a(_argIndex, tvgId);
    }
    _argIndex = 2;
    // The same time fills both the start and the end placeholder.
    _statement.a(_argIndex, time);
    _argIndex = 3;
    _statement.a(_argIndex, time);
    __db.d();
    final Cursor _cursor = __db.a(_statement);
    try {
      final int _cursorIndexOfId = androidx.room.c.a_2.a(_cursor, "id");
      final int _cursorIndexOfChannelTvgId = androidx.room.c.a_2.a(_cursor, "channel_tvg_id");
      final int _cursorIndexOfTitle = androidx.room.c.a_2.a(_cursor, "title");
      final int _cursorIndexOfDescription = androidx.room.c.a_2.a(_cursor, "description");
      final int _cursorIndexOfStart = androidx.room.c.a_2.a(_cursor, "start");
      final int _cursorIndexOfEnd = androidx.room.c.a_2.a(_cursor, "end");
      final int _cursorIndexOfCategory = androidx.room.c.a_2.a(_cursor, "category");
      final int _cursorIndexOfIcon = androidx.room.c.a_2.a(_cursor, "icon");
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
      _cursor.close();
      // Runs in finally so it happens whether mapping succeeds or throws.
      _statement.a();
    }
  }

  @Override
  public Program getCurrentProgram(String tvgId, long time) {
    // Same query as getCurrentPrograms; returns null when no program covers the time.
    final String _sql = "SELECT * FROM program WHERE channel_tvg_id = ? AND ( start <= ? AND ? <= `end` ) LIMIT 1";
    final m _statement = m.a(_sql, 3);
    int _argIndex = 1;
    if (tvgId == null) {
      _statement.f[_argIndex] = 1;
    } else {
      _statement.a(_argIndex, tvgId);
    }
    _argIndex = 2;
    _statement.a(_argIndex, time);
    _argIndex = 3;
    _statement.a(_argIndex, time);
    __db.d();
    final Cursor _cursor = __db.a(_statement);
    try {
      final int _cursorIndexOfId = androidx.room.c.a_2.a(_cursor, "id");
      final int _cursorIndexOfChannelTvgId = androidx.room.c.a_2.a(_cursor, "channel_tvg_id");
      final int _cursorIndexOfTitle = androidx.room.c.a_2.a(_cursor, "title");
      final int _cursorIndexOfDescription = androidx.room.c.a_2.a(_cursor, "description");
      final int _cursorIndexOfStart = androidx.room.c.a_2.a(_cursor, "start");
      final int _cursorIndexOfEnd = androidx.room.c.a_2.a(_cursor, "end");
      final int _cursorIndexOfCategory = androidx.room.c.a_2.a(_cursor, "category");
      final int _cursorIndexOfIcon = androidx.room.c.a_2.a(_cursor, "icon");
      final Program _result;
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
      _statement.a();
    }
  }

  @Override
  public int getProgramCount() {
    final String _sql = "SELECT COUNT(*) FROM program";
    final m _statement = m.a(_sql, 0);
    __db.d();
    final Cursor _cursor = __db.a(_statement);
    try {
      final int _result;
      // COUNT(*) yields one row even for an empty table; the 0 fallback covers a cursor with no
      // rows.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.a();
    }
  }
}
