/*
 * Implements ChannelDao with hand-written SQL on a Room database, over two tables whose columns
 * line up: channel and the staging table temp_channel. The import path fills temp_channel through
 * insertTemp. It can then set favorite flags there with markFavoriteByUris or markFavoriteByNames,
 * or read shifts with findTvgShifts. After that, replaceAllChannels moves the staged rows into
 * channel, and deleteAllTemp clears the staging table. Reads of channel come back as plain lists,
 * counts, LiveData that re-runs when the table changes, or paging factories. Each write runs in
 * its own transaction, and those transactions nest inside the outer one opened by
 * replaceAllChannels.
 */
package com.player.zaltv.model.io.models.database.dao;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.lifecycle.LiveData;
import androidx.paging.DataSource;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.CursorUtil;
import androidx.room.util.StringUtil;

import com.player.zaltv.model.io.models.database.channel.BaseChannel;
import com.player.zaltv.model.io.models.database.channel.Channel;
import com.player.zaltv.model.io.models.database.channel.PlaylistItem;
import com.player.zaltv.model.io.models.database.channel.TempChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class ChannelDaoImpl extends ChannelDao {
    /**
     * Used by every method here, and read through ChannelDaoImpl.this by the anonymous paging and
     * LiveData classes created below.
     */
    final RoomDatabase database;
    private final EntityDeletionOrUpdateAdapter deleteAdapter;
    /**
     * Writes into temp_channel, not channel, so rows reach channel only through insertFromTemp.
     */
    private final EntityInsertionAdapter insertAdapter;
    /**
     * Rewrites every column of the channel row whose id matches the object's id.
     */
    private final EntityDeletionOrUpdateAdapter updateAdapter;
    /**
     * The SharedSQLiteStatements below carry fixed SQL with no parameters, so acquire and release
     * can hand the same compiled statement to repeated calls.
     */
    private final SharedSQLiteStatement insertFromTempStatement;
    private final SharedSQLiteStatement deleteAllStatement;
    private final SharedSQLiteStatement deleteTempStatement;
    private final SharedSQLiteStatement setFavoriteStatement;

    /**
     * Only builds adapters and statements that hold SQL text; nothing runs against the database
     * until a method below is called.
     */
    public ChannelDaoImpl(final RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter(database) {
            @Override
            public final String createQuery() {
                // nullif turns a bound id of 0 into NULL, which in an INTEGER PRIMARY KEY column
                // lets SQLite pick the rowid; any other id is stored as given. OR REPLACE first
                // removes an existing row that clashes on a unique key.
                return "INSERT OR REPLACE INTO `temp_channel`(`id`,`number`,`playlist_id`,`tvg_id`,`display_name`,`group`,`group_order`,`fav_order`,`uri`,`logo`,`description`,`tvg_shift`,`favorite`,`user_agent`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public final void bind(final SupportSQLiteStatement stmt, final Object object) {
                // Parameter positions 1 to 14 follow the column order in the query above; each
                // nullable string is bound as NULL explicitly and primitives are bound directly.
                BaseChannel channel = (TempChannel) object;
                stmt.bindLong(1, channel.id);
                stmt.bindLong(2, channel.number);
                stmt.bindLong(3, channel.playlistId);
                if (channel.tvgId == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, channel.tvgId);
                }
                if (channel.displayName == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, channel.displayName);
                }
                if (channel.group == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, channel.group);
                }
                stmt.bindLong(7, channel.groupOrder);
                stmt.bindLong(8, channel.favOrder);
                if (channel.uri == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, channel.uri);
                }
                if (channel.logo == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, channel.logo);
                }
                if (channel.description == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, channel.description);
                }
                // tvgShift is bound as a double but read back with getFloat, so on the way out the
                // value passes through float precision.
                stmt.bindDouble(12, channel.tvgShift);
                // favorite is stored as 1 or 0; getFavoriteUris filters on exactly 1, and the
                // readers below treat any nonzero value as true.
                stmt.bindLong(13, (long) (channel.favorite ? 1 : 0));
                if (channel.userAgent == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, channel.userAgent);
                }
            }
        };
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter(database) {
            @Override
            public final String createQuery() {
                return "DELETE FROM `channel` WHERE `id` = ?";
            }

            @Override
            public final void bind(final SupportSQLiteStatement stmt, final Object object) {
                stmt.bindLong(1, ((Channel) object).id);
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter(database) {
            @Override
            public final String createQuery() {
                // OR ABORT makes a constraint clash fail the statement with an exception, instead
                // of skipping or replacing the row.
                return "UPDATE OR ABORT `channel` SET `id` = ?,`number` = ?,`playlist_id` = ?,`tvg_id` = ?,`display_name` = ?,`group` = ?,`group_order` = ?,`fav_order` = ?,`uri` = ?,`logo` = ?,`description` = ?,`tvg_shift` = ?,`favorite` = ?,`user_agent` = ? WHERE `id` = ?";
            }

            @Override
            public final void bind(final SupportSQLiteStatement stmt, final Object object) {
                // Binds the same 14 columns as the insert adapter, then binds the id again as
                // parameter 15 for the WHERE clause, so SET writes back the same id.
                final BaseChannel channel = (Channel) object;
                stmt.bindLong(1, channel.id);
                stmt.bindLong(2, channel.number);
                stmt.bindLong(3, channel.playlistId);
                if (channel.tvgId == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, channel.tvgId);
                }
                if (channel.displayName == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, channel.displayName);
                }
                if (channel.group == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, channel.group);
                }
                stmt.bindLong(7, channel.groupOrder);
                stmt.bindLong(8, channel.favOrder);
                if (channel.uri == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, channel.uri);
                }
                if (channel.logo == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, channel.logo);
                }
                if (channel.description == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, channel.description);
                }
                stmt.bindDouble(12, channel.tvgShift);
                stmt.bindLong(13, (long) (channel.favorite ? 1 : 0));
                if (channel.userAgent == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, channel.userAgent);
                }
                stmt.bindLong(15, channel.id);
            }
        };
        this.insertFromTempStatement = new SharedSQLiteStatement(database) {
            @Override
            public final String createQuery() {
                // SELECT * copies by position, so temp_channel must keep the same columns in the
                // same order as channel; ids are copied as they are, not regenerated.
                return "INSERT INTO channel SELECT * FROM temp_channel";
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public final String createQuery() {
                return "DELETE FROM channel";
            }
        };
        this.deleteTempStatement = new SharedSQLiteStatement(database) {
            @Override
            public final String createQuery() {
                return "DELETE FROM temp_channel";
            }
        };
        this.setFavoriteStatement = new SharedSQLiteStatement(database) {
            @Override
            public final String createQuery() {
                return "UPDATE `channel` SET `favorite` = ? WHERE id = ?";
            }
        };
    }

    @Override
    public final void insertTemp(final List<TempChannel> channel) {
        // All rows go in under one transaction; if any insert throws, setTransactionSuccessful is
        // skipped and none of the list is kept.
        this.database.assertNotMainThread();
        this.database.beginTransaction();
        try {
            this.insertAdapter.insert(channel);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public final int updateChannels(final Channel... array) {
        this.database.assertNotMainThread();
        this.database.beginTransaction();
        try {
            // handleMultiple sums the rows changed for each channel, and a channel whose id has no
            // row adds 0; three channels with one unknown id return 2. An abort on any channel
            // also rolls back the earlier ones, because success is never set.
            final int intValue = 0 + this.updateAdapter.handleMultiple(array);
            this.database.setTransactionSuccessful();
            return intValue;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public final void replaceAllChannels() {
        // This one transaction surrounds both steps. setTransactionSuccessful() is reached only if
        // the delete and the copy both return, while endTransaction() runs either way.
        this.database.beginTransaction();
        try {
            // The delete and the copy each start a transaction that nests inside this one, so if
            // the copy throws, the delete is rolled back too and channel is not left empty. The
            // main-thread check happens inside those two calls.
            super.replaceAllChannels();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public final void insertFromTemp() {
        this.database.assertNotMainThread();
        // The statement taken here is handed back through release(statement) in the finally block, even
        // if running it throws.
        final SupportSQLiteStatement statement = this.insertFromTempStatement.acquire();
        this.database.beginTransaction();
        try {
            // The row id returned by executeInsert is ignored; a single statement copies every
            // staged row at once.
            statement.executeInsert();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.insertFromTempStatement.release(statement);
        }
    }

    @Override
    public final void deleteAllChannels() {
        this.database.assertNotMainThread();
        final SupportSQLiteStatement statement = this.deleteAllStatement.acquire();
        this.database.beginTransaction();
        try {
            // Removes every channel row and leaves temp_channel as it is.
            statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteAllStatement.release(statement);
        }
    }

    @Override
    public final void deleteAllTemp() {
        this.database.assertNotMainThread();
        final SupportSQLiteStatement statement = this.deleteTempStatement.acquire();
        this.database.beginTransaction();
        try {
            // Clears only the staging table; channel rows are untouched.
            statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteTempStatement.release(statement);
        }
    }

    @Override
    public final int countChannels() {
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT count(*) FROM channel LIMIT 1", 0);
        this.database.assertNotMainThread();
        // The query comes from Room's pool and is released in finally, so it can be reused even if
        // reading fails.
        final Cursor cursor = this.database.query(query);
        try {
            // count(*) returns one row even for an empty table, so this branch gives the count,
            // which is 0 when the table is empty; the fallback return is reached only if no row
            // comes back.
            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
            return 0;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public final List<PlaylistItem> findTvgShifts(final String[] array) {
        final StringBuilder builder = StringUtil.newStringBuilder();
        // Only staged rows with a nonzero tvg_shift are returned, so an id whose shift is zero, or
        // that has no staged row, produces nothing.
        builder.append("SELECT tvg_shift, tvg_id FROM temp_channel WHERE tvg_shift != 0 AND  tvg_id IN (");
        // A null array fails here with a NullPointerException.
        final int length = array.length;
        // Adds one comma-separated ? per id: three ids give IN (?,?,?), bound as arguments 1 to 3
        // in array order.
        StringUtil.appendPlaceholders(builder, length);
        builder.append(")");
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(builder.toString(), 0 + length);
        int n = 1;
        // A null id is bound as NULL, which never equals anything in SQL, so it matches no row.
        for (final String s : array) {
            if (s == null) {
                // binding type 1 marks the argument as NULL
                query.bindNull(n);
            } else {
                query.bindString(n, s);
            }
            ++n;
        }
        this.database.assertNotMainThread();
        final Cursor cursor = this.database.query(query);
        try {
            final int tvgShiftIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tvg_shift");
            final int tvgIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tvg_id");
            // Each matching staged row yields one item, so a tvg_id held by two staged rows
            // appears twice, while an id repeated in the array does not.
            final ArrayList list = new ArrayList<PlaylistItem>(cursor.getCount());
            while (cursor.moveToNext()) {
                final PlaylistItem item = new PlaylistItem();
                item.tvgShift = cursor.getFloat(tvgShiftIndex);
                item.tvgId = cursor.getString(tvgIdIndex);
                list.add(item);
            }
            return list;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public final int maxFavOrder() {
        // Gives the largest fav_order in channel, such as 7 for rows holding 3, 7 and 5. An empty
        // table yields 0, while a table whose orders are all negative yields the largest negative
        // value.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT fav_order FROM channel ORDER BY fav_order DESC LIMIT 1", 0);
        this.database.assertNotMainThread();
        final Cursor cursor = this.database.query(query);
        try {
            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
            return 0;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public final DataSource.Factory<Integer, Channel> searchChannels(final String pattern) {
        // pattern is used unchanged, so the caller adds any % or _ wildcards. With
        // no wildcard this is an exact match, case-insensitive for ASCII in SQLite. A null pattern
        // matches nothing.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM channel WHERE display_name LIKE ?", 1);
        if (pattern == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, pattern);
        }
        // Every DataSource this factory creates reuses the one bound query. Each one reads a page
        // with LIMIT and OFFSET and is invalidated when channel changes, after which the pager
        // asks the factory for a fresh one.
        return new DataSource.Factory<Integer, Channel>() {
            @Override
            public final DataSource<Integer, Channel> create() {
                // false means pages are not loaded inside a transaction, and channel is the table
                // watched for changes.
                return new LimitOffsetDataSource<Channel>(ChannelDaoImpl.this.database, query, false, "channel") {
                    @Override
                    public final List<Channel> convertRows(final Cursor cursor) {
                        // Column indexes are looked up by name for each page, so the mapping
                        // follows column names rather than their order; a missing column throws.
                        final int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                        final int numberIndex = CursorUtil.getColumnIndexOrThrow(cursor, "number");
                        final int playlistIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "playlist_id");
                        final int tvgIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tvg_id");
                        final int displayNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "display_name");
                        final int groupIndex = CursorUtil.getColumnIndexOrThrow(cursor, "group");
                        final int groupOrderIndex = CursorUtil.getColumnIndexOrThrow(cursor, "group_order");
                        final int favOrderIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fav_order");
                        final int uriIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uri");
                        final int logoIndex = CursorUtil.getColumnIndexOrThrow(cursor, "logo");
                        final int descriptionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "description");
                        final int tvgShiftIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tvg_shift");
                        final int favoriteIndex = CursorUtil.getColumnIndexOrThrow(cursor, "favorite");
                        final int userAgentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "user_agent");
                        final ArrayList list = new ArrayList(cursor.getCount());
                        while (cursor.moveToNext()) {
                            final Channel channel = new Channel();
                            channel.id = cursor.getInt(idIndex);
                            channel.number = cursor.getInt(numberIndex);
                            channel.playlistId = cursor.getInt(playlistIdIndex);
                            channel.tvgId = cursor.getString(tvgIdIndex);
                            channel.displayName = cursor.getString(displayNameIndex);
                            channel.group = cursor.getString(groupIndex);
                            channel.groupOrder = cursor.getInt(groupOrderIndex);
                            channel.favOrder = cursor.getInt(favOrderIndex);
                            channel.uri = cursor.getString(uriIndex);
                            channel.logo = cursor.getString(logoIndex);
                            channel.description = cursor.getString(descriptionIndex);
                            channel.tvgShift = cursor.getFloat(tvgShiftIndex);
                            // Any nonzero stored value reads as a favorite.
                            channel.favorite = (cursor.getInt(favoriteIndex) != 0);
                            channel.userAgent = cursor.getString(userAgentIndex);
                            list.add(channel);
                        }
                        return list;
                    }
                };
            }
        };
    }

    @Override
    public final DataSource.Factory<Integer, Channel> pagedNoChannels() {
        // Selects only rows whose id is -1, so the pager stays empty unless such a row is stored,
        // yet it still watches channel the same way searchChannels does.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM channel WHERE id = -1", 0);
        return new DataSource.Factory<Integer, Channel>() {
            @Override
            public final DataSource<Integer, Channel> create() {
                return new LimitOffsetDataSource<Channel>(ChannelDaoImpl.this.database, query, false, "channel") {
                    @Override
                    public final List<Channel> convertRows(final Cursor cursor) {
                        // Maps rows to Channel objects exactly as convertRows in searchChannels
                        // does.
                        final int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                        final int numberIndex = CursorUtil.getColumnIndexOrThrow(cursor, "number");
                        final int playlistIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "playlist_id");
                        final int tvgIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tvg_id");
                        final int displayNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "display_name");
                        final int groupIndex = CursorUtil.getColumnIndexOrThrow(cursor, "group");
                        final int groupOrderIndex = CursorUtil.getColumnIndexOrThrow(cursor, "group_order");
                        final int favOrderIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fav_order");
                        final int uriIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uri");
                        final int logoIndex = CursorUtil.getColumnIndexOrThrow(cursor, "logo");
                        final int descriptionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "description");
                        final int tvgShiftIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tvg_shift");
                        final int favoriteIndex = CursorUtil.getColumnIndexOrThrow(cursor, "favorite");
                        final int userAgentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "user_agent");
                        final ArrayList list = new ArrayList(cursor.getCount());
                        while (cursor.moveToNext()) {
                            final Channel channel = new Channel();
                            channel.id = cursor.getInt(idIndex);
                            channel.number = cursor.getInt(numberIndex);
                            channel.playlistId = cursor.getInt(playlistIdIndex);
                            channel.tvgId = cursor.getString(tvgIdIndex);
                            channel.displayName = cursor.getString(displayNameIndex);
                            channel.group = cursor.getString(groupIndex);
                            channel.groupOrder = cursor.getInt(groupOrderIndex);
                            channel.favOrder = cursor.getInt(favOrderIndex);
                            channel.uri = cursor.getString(uriIndex);
                            channel.logo = cursor.getString(logoIndex);
                            channel.description = cursor.getString(descriptionIndex);
                            channel.tvgShift = cursor.getFloat(tvgShiftIndex);
                            channel.favorite = (cursor.getInt(favoriteIndex) != 0);
                            channel.userAgent = cursor.getString(userAgentIndex);
                            list.add(channel);
                        }
                        return list;
                    }
                };
            }
        };
    }

    @Override
    public final LiveData<List<String>> observeGroups() {
        // Each group name appears once, and rows with a NULL group collapse into a single null
        // entry. The ordering uses group_order from one of that group's rows, as SQLite does for a
        // column that is neither grouped nor aggregated.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT `group` FROM channel GROUP BY `group` ORDER BY group_order", 0);
        // Room runs call on its own executor, not on the caller's thread, while the LiveData is
        // observed, and runs it again whenever channel changes, posting each new list.
        return this.database.getInvalidationTracker().createLiveData(new String[]{"channel"}, new Callable<List<String>>() {
            @Override
            protected final void finalize() {
                query.release();
            }

            @Override
            public final List<String> call() {
                final Cursor cursor = ChannelDaoImpl.this.database.query(query);
                try {
                    final ArrayList list = new ArrayList(cursor.getCount());
                    while (cursor.moveToNext()) {
                        list.add(cursor.getString(0));
                    }
                    return list;
                } finally {
                    cursor.close();
                }
            }
        });
    }

    @Override
    public final List<String> getFavoriteUris() {
        // Matches only the stored value 1, which is what both adapters write for true.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT `uri` FROM channel WHERE favorite = 1", 0);
        this.database.assertNotMainThread();
        final Cursor cursor = this.database.query(query);
        try {
            final ArrayList list = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                list.add(cursor.getString(0));
            }
            return list;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public final int markFavoriteByUris(final List<String> list) {
        this.database.assertNotMainThread();
        final StringBuilder builder = StringUtil.newStringBuilder();
        // Sets the flag on staged rows in temp_channel, not on channel; it reaches channel when
        // replaceAllChannels copies the rows.
        builder.append("UPDATE temp_channel SET favorite = 1 WHERE uri IN (");
        // Adds one ? per list entry; a null list throws a NullPointerException at list.size().
        StringUtil.appendPlaceholders(builder, list.size());
        builder.append(")");
        // The SQL and its bindings are prepared before beginTransaction(). Only running the update
        // sits inside the transaction.
        final SupportSQLiteStatement statement = this.database.compileStatement(builder.toString());
        // Arguments bind in list order starting at 1, so a list of "x" then null binds x to the
        // first ? and NULL, which matches nothing, to the second.
        int n = 1;
        for (final String s : list) {
            if (s == null) {
                statement.bindNull(n);
            } else {
                statement.bindString(n, s);
            }
            ++n;
        }
        this.database.beginTransaction();
        try {
            // Counts every row whose uri matched, including rows already marked favorite: two
            // staged rows with uri a, and a list holding a once, return 2.
            final int updated = statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return updated;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public final int markFavoriteByNames(final List<String> list) {
        this.database.assertNotMainThread();
        final StringBuilder builder = StringUtil.newStringBuilder();
        // Works like markFavoriteByUris but matches on display_name by equality, unlike the LIKE
        // used in searchChannels.
        builder.append("UPDATE temp_channel SET favorite = 1 WHERE display_name IN (");
        StringUtil.appendPlaceholders(builder, list.size());
        builder.append(")");
        final SupportSQLiteStatement statement = this.database.compileStatement(builder.toString());
        int n = 1;
        for (final String s : list) {
            if (s == null) {
                statement.bindNull(n);
            } else {
                statement.bindString(n, s);
            }
            ++n;
        }
        this.database.beginTransaction();
        try {
            // Duplicate names in the list add nothing extra, because each matching row is updated
            // and counted once.
            final int updated = statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return updated;
        } finally {
            this.database.endTransaction();
        }
    }


}
