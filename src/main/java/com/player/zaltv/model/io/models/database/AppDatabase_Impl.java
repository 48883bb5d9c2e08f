/*
 * Implements the Room database declared by AppDatabase. It defines the SQLite schema (channel,
 * temp_channel, program, temp_program and the RecentProgram view), checks a migrated database
 * against that schema, and hands out the two DAOs. createOpenHelper wraps a RoomOpenHelper
 * delegate. On a fresh file the delegate creates the tables; after migrations it validates them;
 * on every open it stores the handle and starts invalidation tracking before user callbacks run.
 * createInvalidationTracker names the same tables so observers hear about writes, and it maps
 * RecentProgram to program. clearAllTables empties all four tables in one transaction and then
 * compacts the file.
 */
package com.player.zaltv.model.io.models.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.room.util.ViewInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.player.zaltv.model.io.models.database.dao.ChannelDao;
import com.player.zaltv.model.io.models.paging.ChannelDaoImpl;
import com.player.zaltv.model.io.models.database.dao.ProgramDao;
import com.player.zaltv.model.io.models.database.dao.ProgramDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Each abstract DAO getter of AppDatabase is backed by a lazily built singleton held in a volatile
 * field, and every schema string below must stay in step with validateMigration and
 * createInvalidationTracker.
 */
public final class AppDatabase_Impl extends AppDatabase {

    /**
     * Written once under the monitor of this database and read without locking by getChannelDao;
     * volatile makes a fully built instance visible to other threads.
     */
    private volatile ChannelDao channelDaoInstance;

    /**
     * Same lazy-singleton contract as channelDaoInstance, used by getProgramDao.
     */
    private volatile ProgramDao programDaoInstance;

    @Override
    public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // The delegate carries schema version 4. The first hash passed after it is the same value
        // written to room_master_table in createAllTables, and RoomOpenHelper compares the stored
        // value on open to detect a schema that no longer matches. Any change to the DDL here
        // needs a new version, a matching hash in both places, and a migration or destructive
        // fallback.
        final RoomOpenHelper openHelper = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(
                4) {

            @Override
            public final void createAllTables(SupportSQLiteDatabase db) {
                // Runs only when the database file is first created. AUTOINCREMENT makes SQLite
                // record the highest id in sqlite_sequence, so ids are not reused even after rows
                // are deleted.
                db.execSQL("CREATE TABLE IF NOT EXISTS `channel` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `number` INTEGER NOT NULL, `playlist_id` INTEGER NOT NULL, `tvg_id` TEXT NOT NULL, `display_name` TEXT NOT NULL, `group` TEXT NOT NULL, `group_order` INTEGER NOT NULL, `fav_order` INTEGER NOT NULL, `uri` TEXT NOT NULL, `logo` TEXT, `description` TEXT, `tvg_shift` REAL NOT NULL, `favorite` INTEGER NOT NULL, `user_agent` TEXT)");
                // These plain CREATE INDEX statements lack IF NOT EXISTS and rely on running once,
                // right after the table is created.
                db.execSQL("CREATE  INDEX `index_channel_tvg_id` ON `channel` (`tvg_id`)");
                db.execSQL("CREATE  INDEX `index_channel_group` ON `channel` (`group`)");
                db.execSQL("CREATE  INDEX `index_channel_group_order` ON `channel` (`group_order`)");
                // temp_channel repeats the channel columns and indices exactly; validateMigration
                // checks both against identical column maps, so a column added to one must be
                // added to the other.
                db.execSQL("CREATE TABLE IF NOT EXISTS `temp_channel` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `number` INTEGER NOT NULL, `playlist_id` INTEGER NOT NULL, `tvg_id` TEXT NOT NULL, `display_name` TEXT NOT NULL, `group` TEXT NOT NULL, `group_order` INTEGER NOT NULL, `fav_order` INTEGER NOT NULL, `uri` TEXT NOT NULL, `logo` TEXT, `description` TEXT, `tvg_shift` REAL NOT NULL, `favorite` INTEGER NOT NULL, `user_agent` TEXT)");
                db.execSQL("CREATE  INDEX `index_temp_channel_tvg_id` ON `temp_channel` (`tvg_id`)");
                db.execSQL("CREATE  INDEX `index_temp_channel_group` ON `temp_channel` (`group`)");
                db.execSQL("CREATE  INDEX `index_temp_channel_group_order` ON `temp_channel` (`group_order`)");
                // channel_tvg_id is nullable, unlike channel.tvg_id, and start and end are NOT
                // NULL integers that the RecentProgram view compares with epoch-millisecond
                // values.
                db.execSQL("CREATE TABLE IF NOT EXISTS `program` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `channel_tvg_id` TEXT, `title` TEXT, `description` TEXT, `start` INTEGER NOT NULL, `end` INTEGER NOT NULL, `category` TEXT, `icon` TEXT)");
                // A second row with the same channel_tvg_id, start and end breaks this unique
                // index. SQLite treats NULLs as distinct here, so two rows with a null
                // channel_tvg_id and equal times, such as (null, 1000, 2000) twice, do not
                // conflict.
                db.execSQL("CREATE UNIQUE INDEX `index_program_channel_tvg_id_start_end` ON `program` (`channel_tvg_id`, `start`, `end`)");
                db.execSQL("CREATE  INDEX `index_program_channel_tvg_id` ON `program` (`channel_tvg_id`)");
                db.execSQL("CREATE  INDEX `index_program_start` ON `program` (`start`)");
                db.execSQL("CREATE  INDEX `index_program_end` ON `program` (`end`)");
                // Same shape and indices as program, including the unique (channel_tvg_id, start,
                // end) rule.
                db.execSQL("CREATE TABLE IF NOT EXISTS `temp_program` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `channel_tvg_id` TEXT, `title` TEXT, `description` TEXT, `start` INTEGER NOT NULL, `end` INTEGER NOT NULL, `category` TEXT, `icon` TEXT)");
                db.execSQL("CREATE UNIQUE INDEX `index_temp_program_channel_tvg_id_start_end` ON `temp_program` (`channel_tvg_id`, `start`, `end`)");
                db.execSQL("CREATE  INDEX `index_temp_program_channel_tvg_id` ON `temp_program` (`channel_tvg_id`)");
                db.execSQL("CREATE  INDEX `index_temp_program_start` ON `temp_program` (`start`)");
                db.execSQL("CREATE  INDEX `index_temp_program_end` ON `temp_program` (`end`)");
                // julianday('now') minus 2440587.5 gives days since the Unix epoch, and ROUND
                // snaps that to the nearest UTC midnight before it is turned into milliseconds. At
                // 18:00 UTC the value N+0.75 rounds to N+1, so the window runs from 12:00 today to
                // 7 days after the coming midnight. At 06:00 it rounds to N, so the window starts
                // at 12:00 yesterday. Rows must start at or after the lower bound and end at or
                // before the upper one.
                db.execSQL("CREATE VIEW `RecentProgram` AS SELECT * FROM program WHERE start >= (CAST(ROUND((julianday('now') - 2440587.5))*86400000 AS INTEGER) - 43200000) AND end <= (CAST(ROUND((julianday('now') - 2440587.5))*86400000 AS INTEGER) + 604800000)  ORDER BY start");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Row id 42 is the fixed key Room uses for the single identity row; INSERT OR
                // REPLACE keeps exactly one hash row.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd64931d685ab365c58499fadc564f82f')");
            }

            // Used by destructive migration; the view is dropped last, after the program table it
            // reads from.
            @Override
            public final void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `channel`");
                db.execSQL("DROP TABLE IF EXISTS `temp_channel`");
                db.execSQL("DROP TABLE IF EXISTS `program`");
                db.execSQL("DROP TABLE IF EXISTS `temp_program`");
                db.execSQL("DROP VIEW IF EXISTS `RecentProgram`");
            }

            // Called after createAllTables on a brand-new file; each registered callback receives
            // the database in registration order, and a null callback list is skipped.
            @Override
            public final void onCreate(SupportSQLiteDatabase db) {
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    final int size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        AppDatabase_Impl.this.mCallbacks.get(i).onCreate(db);
                    }
                }
            }

            // The handle is stored and the invalidation tracker is set up before callbacks run, so
            // any query or observer a callback starts sees a ready database.
            @Override
            public final void onOpen(SupportSQLiteDatabase db) {
                AppDatabase_Impl.this.mDatabase = db;
                AppDatabase_Impl.this.internalInitInvalidationTracker(db);
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    final int size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        AppDatabase_Impl.this.mCallbacks.get(i).onOpen(db);
                    }
                }
            }

            // Runs before any migration step; it only clears the FTS sync triggers the library
            // keeps.
            @Override
            public final void onPreMigrate(SupportSQLiteDatabase db) {
                DBUtil.dropFtsSyncTriggers(db);
            }

            // Runs after migrations. For each table it builds the expected TableInfo from this
            // schema, reads the real one with TableInfo.read, and throws IllegalStateException on
            // the first difference, naming the table and showing both shapes. The view is checked
            // the same way through ViewInfo, by its CREATE VIEW text.
            @Override
            public final void validateMigration(SupportSQLiteDatabase db) {
                final HashMap<String, TableInfo.Column> _columnsChannel = new HashMap<>(14);
                // The Column arguments are name, declared type, not-null flag and position in the
                // primary key; 1 marks id as the only key column, and 0 means not part of the key.
                _columnsChannel.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsChannel.put("number", new TableInfo.Column("number", "INTEGER", true, 0));
                _columnsChannel.put("playlist_id", new TableInfo.Column("playlist_id", "INTEGER", true, 0));
                _columnsChannel.put("tvg_id", new TableInfo.Column("tvg_id", "TEXT", true, 0));
                _columnsChannel.put("display_name", new TableInfo.Column("display_name", "TEXT", true, 0));
                _columnsChannel.put("group", new TableInfo.Column("group", "TEXT", true, 0));
                _columnsChannel.put("group_order", new TableInfo.Column("group_order", "INTEGER", true, 0));
                _columnsChannel.put("fav_order", new TableInfo.Column("fav_order", "INTEGER", true, 0));
                _columnsChannel.put("uri", new TableInfo.Column("uri", "TEXT", true, 0));
                _columnsChannel.put("logo", new TableInfo.Column("logo", "TEXT", false, 0));
                _columnsChannel.put("description", new TableInfo.Column("description", "TEXT", false, 0));
                _columnsChannel.put("tvg_shift", new TableInfo.Column("tvg_shift", "REAL", true, 0));
                _columnsChannel.put("favorite", new TableInfo.Column("favorite", "INTEGER", true, 0));
                _columnsChannel.put("user_agent", new TableInfo.Column("user_agent", "TEXT", false, 0));
                // No foreign keys are declared, so the real table must have none either for equals
                // to pass.
                final HashSet<TableInfo.ForeignKey> _foreignKeysChannel = new HashSet<>(0);
                final HashSet<TableInfo.Index> _indicesChannel = new HashSet<>(3);
                _indicesChannel.add(new TableInfo.Index("index_channel_tvg_id", false, Arrays.asList("tvg_id")));
                _indicesChannel.add(new TableInfo.Index("index_channel_group", false, Arrays.asList("group")));
                _indicesChannel.add(new TableInfo.Index("index_channel_group_order", false, Arrays.asList("group_order")));
                final TableInfo _infoChannel = new TableInfo("channel", _columnsChannel, _foreignKeysChannel, _indicesChannel);
                // TableInfo.equals compares the column, foreign-key and index sets, so an index
                // created under another name or a column with different nullability fails here
                // just as a missing column would.
                final TableInfo _existingChannel = TableInfo.read(db, "channel");
                if (!_infoChannel.equals(_existingChannel)) {
                    throw new IllegalStateException("Migration didn't properly handle channel(com.player.zaltv.model.io.models.database.entities.Channel).\n"
                            + " Expected:\n" + _infoChannel + "\n"
                            + " Found:\n" + _existingChannel);
                }
                // Mirrors the channel check for temp_channel; only the table and index names
                // differ.
                final HashMap<String, TableInfo.Column> _columnsTempChannel = new HashMap<>(14);
                _columnsTempChannel.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsTempChannel.put("number", new TableInfo.Column("number", "INTEGER", true, 0));
                _columnsTempChannel.put("playlist_id", new TableInfo.Column("playlist_id", "INTEGER", true, 0));
                _columnsTempChannel.put("tvg_id", new TableInfo.Column("tvg_id", "TEXT", true, 0));
                _columnsTempChannel.put("display_name", new TableInfo.Column("display_name", "TEXT", true, 0));
                _columnsTempChannel.put("group", new TableInfo.Column("group", "TEXT", true, 0));
                _columnsTempChannel.put("group_order", new TableInfo.Column("group_order", "INTEGER", true, 0));
                _columnsTempChannel.put("fav_order", new TableInfo.Column("fav_order", "INTEGER", true, 0));
                _columnsTempChannel.put("uri", new TableInfo.Column("uri", "TEXT", true, 0));
                _columnsTempChannel.put("logo", new TableInfo.Column("logo", "TEXT", false, 0));
                _columnsTempChannel.put("description", new TableInfo.Column("description", "TEXT", false, 0));
                _columnsTempChannel.put("tvg_shift", new TableInfo.Column("tvg_shift", "REAL", true, 0));
                _columnsTempChannel.put("favorite", new TableInfo.Column("favorite", "INTEGER", true, 0));
                _columnsTempChannel.put("user_agent", new TableInfo.Column("user_agent", "TEXT", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysTempChannel = new HashSet<>(0);
                final HashSet<TableInfo.Index> _indicesTempChannel = new HashSet<>(3);
                _indicesTempChannel.add(new TableInfo.Index("index_temp_channel_tvg_id", false, Arrays.asList("tvg_id")));
                _indicesTempChannel.add(new TableInfo.Index("index_temp_channel_group", false, Arrays.asList("group")));
                _indicesTempChannel.add(new TableInfo.Index("index_temp_channel_group_order", false, Arrays.asList("group_order")));
                final TableInfo _infoTempChannel = new TableInfo("temp_channel", _columnsTempChannel, _foreignKeysTempChannel, _indicesTempChannel);
                final TableInfo _existingTempChannel = TableInfo.read(db, "temp_channel");
                if (!_infoTempChannel.equals(_existingTempChannel)) {
                    throw new IllegalStateException("Migration didn't properly handle temp_channel(com.player.zaltv.model.io.models.database.entities.ChannelTemp).\n"
                            + " Expected:\n" + _infoTempChannel + "\n"
                            + " Found:\n" + _existingTempChannel);
                }
                // Expected shape of program; the four indices must match the names and uniqueness
                // flags used in createAllTables.
                final HashMap<String, TableInfo.Column> _columnsProgram = new HashMap<>(8);
                _columnsProgram.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsProgram.put("channel_tvg_id", new TableInfo.Column("channel_tvg_id", "TEXT", false, 0));
                _columnsProgram.put("title", new TableInfo.Column("title", "TEXT", false, 0));
                _columnsProgram.put("description", new TableInfo.Column("description", "TEXT", false, 0));
                _columnsProgram.put("start", new TableInfo.Column("start", "INTEGER", true, 0));
                _columnsProgram.put("end", new TableInfo.Column("end", "INTEGER", true, 0));
                _columnsProgram.put("category", new TableInfo.Column("category", "TEXT", false, 0));
                _columnsProgram.put("icon", new TableInfo.Column("icon", "TEXT", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysProgram = new HashSet<>(0);
                final HashSet<TableInfo.Index> _indicesProgram = new HashSet<>(4);
                // true marks the unique index; the column order channel_tvg_id, start, end is part
                // of the comparison.
                _indicesProgram.add(new TableInfo.Index("index_program_channel_tvg_id_start_end", true, Arrays.asList("channel_tvg_id", "start", "end")));
                _indicesProgram.add(new TableInfo.Index("index_program_channel_tvg_id", false, Arrays.asList("channel_tvg_id")));
                _indicesProgram.add(new TableInfo.Index("index_program_start", false, Arrays.asList("start")));
                _indicesProgram.add(new TableInfo.Index("index_program_end", false, Arrays.asList("end")));
                final TableInfo _infoProgram = new TableInfo("program", _columnsProgram, _foreignKeysProgram, _indicesProgram);
                final TableInfo _existingProgram = TableInfo.read(db, "program");
                if (!_infoProgram.equals(_existingProgram)) {
                    throw new IllegalStateException("Migration didn't properly handle program(com.player.zaltv.model.io.models.database.entities.Program).\n"
                            + " Expected:\n" + _infoProgram + "\n"
                            + " Found:\n" + _existingProgram);
                }
                // Mirrors the program check for temp_program.
                final HashMap<String, TableInfo.Column> _columnsTempProgram = new HashMap<>(8);
                _columnsTempProgram.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsTempProgram.put("channel_tvg_id", new TableInfo.Column("channel_tvg_id", "TEXT", false, 0));
                _columnsTempProgram.put("title", new TableInfo.Column("title", "TEXT", false, 0));
                _columnsTempProgram.put("description", new TableInfo.Column("description", "TEXT", false, 0));
                _columnsTempProgram.put("start", new TableInfo.Column("start", "INTEGER", true, 0));
                _columnsTempProgram.put("end", new TableInfo.Column("end", "INTEGER", true, 0));
                _columnsTempProgram.put("category", new TableInfo.Column("category", "TEXT", false, 0));
                _columnsTempProgram.put("icon", new TableInfo.Column("icon", "TEXT", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysTempProgram = new HashSet<>(0);
                final HashSet<TableInfo.Index> _indicesTempProgram = new HashSet<>(4);
                _indicesTempProgram.add(new TableInfo.Index("index_temp_program_channel_tvg_id_start_end", true, Arrays.asList("channel_tvg_id", "start", "end")));
                _indicesTempProgram.add(new TableInfo.Index("index_temp_program_channel_tvg_id", false, Arrays.asList("channel_tvg_id")));
                _indicesTempProgram.add(new TableInfo.Index("index_temp_program_start", false, Arrays.asList("start")));
                _indicesTempProgram.add(new TableInfo.Index("index_temp_program_end", false, Arrays.asList("end")));
                final TableInfo _infoTempProgram = new TableInfo("temp_program", _columnsTempProgram, _foreignKeysTempProgram, _indicesTempProgram);
                final TableInfo _existingTempProgram = TableInfo.read(db, "temp_program");
                if (!_infoTempProgram.equals(_existingTempProgram)) {
                    throw new IllegalStateException("Migration didn't properly handle temp_program(com.player.zaltv.model.io.models.database.entities.ProgramTemp).\n"
                            + " Expected:\n" + _infoTempProgram + "\n"
                            + " Found:\n" + _existingTempProgram);
                }
                // The expected SQL must be character for character the same as the CREATE VIEW in
                // createAllTables, double space included, because ViewInfo compares the stored SQL
                // text.
                final ViewInfo _infoRecentProgram = new ViewInfo("RecentProgram", "CREATE VIEW `RecentProgram` AS SELECT * FROM program WHERE start >= (CAST(ROUND((julianday('now') - 2440587.5))*86400000 AS INTEGER) - 43200000) AND end <= (CAST(ROUND((julianday('now') - 2440587.5))*86400000 AS INTEGER) + 604800000)  ORDER BY start");
                final ViewInfo _existingRecentProgram = ViewInfo.read(db, "RecentProgram");
                if (!_infoRecentProgram.equals(_existingRecentProgram)) {
                    throw new IllegalStateException("Migration didn't properly handle RecentProgram(com.player.zaltv.model.io.models.database.entities.RecentProgram).\n"
                            + " Expected:\n" + _infoRecentProgram + "\n"
                            + " Found:\n" + _existingRecentProgram);
                }
            }
        }, "d64931d685ab365c58499fadc564f82f", "0be60e9ebcd4005fc5fb2e68ae92c398");
        // Builds the platform helper configuration. The database name comes from the Room config,
        // and the RoomOpenHelper becomes its callback, so create, upgrade and open events reach
        // the delegate above.
        final SupportSQLiteOpenHelper.Configuration.Builder builder = SupportSQLiteOpenHelper.Configuration.builder(config.context);
        builder.name(config.name);
        builder.callback(openHelper);
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = builder.build();
        // The factory chosen in the Room configuration makes the actual helper; this method only
        // wires it up and does not open the database.
        final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    /**
     * Supplies the tables whose writes notify Room observers.
     */
    @Override
    public final InvalidationTracker createInvalidationTracker() {
        // Empty because no table here has an FTS shadow table.
        final HashMap<String, String> _shadowTablesMap = new HashMap<>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<>(1);
        final Set<String> tableNames = new HashSet<>(1);
        tableNames.add("program");
        // The view is keyed in lower case and maps to its base table, so a change in program also
        // invalidates queries that read RecentProgram.
        _viewTables.put("recentprogram", tableNames);
        // All four real tables are tracked, the temp ones included.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "channel", "temp_channel",
                "program", "temp_program");
    }

    /**
     * Deletes every row but keeps the schema.
     */
    @Override
    public final void clearAllTables() {
        // Throws if called on the main thread, since the deletes and VACUUM below block.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // The four deletes run in one transaction, so either all tables are emptied or, if a
            // statement throws, none are.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `channel`");
            _db.execSQL("DELETE FROM `temp_channel`");
            _db.execSQL("DELETE FROM `program`");
            _db.execSQL("DELETE FROM `temp_program`");
            // Without this mark, endTransaction rolls back the deletes.
            super.setTransactionSuccessful();
        } finally {
            // Runs whether or not a delete failed, so the transaction is always closed before
            // cleanup.
            super.endTransaction();
            // A FULL checkpoint copies the write-ahead log back into the main file before VACUUM
            // rebuilds it; the returned cursor is closed right away because only the side effect
            // is wanted.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses VACUUM inside a transaction. If this call was nested in an outer
            // transaction, that transaction is still open here and the compaction is skipped.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    /**
     * Double-checked locking. The fast path reads the volatile field without a lock, and only the
     * first callers enter the synchronized block. The second null check there stops two racing
     * threads from each building a ChannelDaoImpl, so every caller gets the same instance.
     */
    @Override
    public final ChannelDao getChannelDao() {
        ChannelDao _x;
        if (channelDaoInstance != null) {
            _x = channelDaoInstance;
        } else {
            synchronized (this) {
                if (channelDaoInstance == null) {
                    channelDaoInstance = new ChannelDaoImpl(this);
                }
                _x = channelDaoInstance;
            }
        }
        return _x;
    }

    /**
     * Same double-checked lazy creation as getChannelDao, giving one shared ProgramDaoImpl per
     * database.
     */
    @Override
    public final ProgramDao getProgramDao() {
        ProgramDao _x;
        if (programDaoInstance != null) {
            _x = programDaoInstance;
        } else {
            synchronized (this) {
                if (programDaoInstance == null) {
                    programDaoInstance = new ProgramDaoImpl(this);
                }
                _x = programDaoInstance;
            }
        }
        return _x;
    }
}
