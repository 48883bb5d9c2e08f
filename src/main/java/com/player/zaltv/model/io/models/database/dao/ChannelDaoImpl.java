package com.player.zaltv.model.io.models.database.dao;

import android.database.Cursor;

import androidx.j.a.f;
import androidx.lifecycle.LiveData;
import androidx.room.b_2;
import androidx.room.c_2;
import androidx.room.j;
import androidx.room.m;
import androidx.room.o;

import com.player.zaltv.model.io.models.database.channel.BaseChannel;
import com.player.zaltv.model.io.models.database.channel.Channel;
import com.player.zaltv.model.io.models.database.channel.PlaylistItem;
import com.player.zaltv.model.io.models.database.channel.TempChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class ChannelDaoImpl extends ChannelDao {
    final j database;
    private final b_2 deleteAdapter;
    private final c_2 insertAdapter;
    private final b_2 updateAdapter;
    private final o insertFromTempStatement;
    private final o deleteAllStatement;
    private final o deleteTempStatement;
    private final o setFavoriteStatement;

    public ChannelDaoImpl(final j database) {
        this.database = database;
        this.insertAdapter = new c_2(database) {
            @Override
            public final String a() {
                // nullif(?, 0) stores an id of 0 as NULL rather than 0. OR REPLACE makes a staged
                // row whose key matches an existing row replace it instead of failing.
                return "INSERT OR REPLACE INTO `temp_channel`(`id`,`number`,`playlist_id`,`tvg_id`,`display_name`,`group`,`group_order`,`fav_order`,`uri`,`logo`,`description`,`tvg_shift`,`favorite`,`user_agent`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public final void a(final f f, final Object object) {
                BaseChannel channel = (TempChannel) object;
                f.a(1, channel.id);
                f.a(2, channel.number);
                f.a(3, channel.playlistId);
                if (channel.tvgId == null) {
                    f.a(4);
                } else {
                    f.a(4, channel.tvgId);
                }
                if (channel.displayName == null) {
                    f.a(5);
                } else {
                    f.a(5, channel.displayName);
                }
                if (channel.group == null) {
                    f.a(6);
                } else {
                    f.a(6, channel.group);
                }
                f.a(7, channel.groupOrder);
                f.a(8, channel.favOrder);
                if (channel.uri == null) {
                    f.a(9);
                } else {
                    f.a(9, channel.uri);
                }
                if (channel.logo == null) {
                    f.a(10);
                } else {
                    f.a(10, channel.logo);
                }
                if (channel.description == null) {
                    f.a(11);
                } else {
                    f.a(11, channel.description);
                }
                f.a(12, channel.tvgShift);
                // favorite is written as 1 or 0. getFavoriteUris filters on favorite = 1, and the
                // readers below treat any non-zero value as true.
                f.a(13, (long) (channel.favorite ? 1 : 0));
                if (channel.userAgent == null) {
                    f.a(14);
                } else {
                    f.a(14, channel.userAgent);
                }
            }
        };
        this.deleteAdapter = new b_2(database) {
            @Override
            public final String a() {
                return "DELETE FROM `channel` WHERE `id` = ?";
            }

            @Override
            public final void a(final f f, final Object object) {
                f.a(1, ((Channel) object).id);
            }
        };
        this.updateAdapter = new b_2(database) {
            @Override
            public final String a() {
                // Every column is rewritten from the object, so fields left at their defaults
                // overwrite stored values.
                return "UPDATE OR ABORT `channel` SET `id` = ?,`number` = ?,`playlist_id` = ?,`tvg_id` = ?,`display_name` = ?,`group` = ?,`group_order` = ?,`fav_order` = ?,`uri` = ?,`logo` = ?,`description` = ?,`tvg_shift` = ?,`favorite` = ?,`user_agent` = ? WHERE `id` = ?";
            }

            @Override
            public final void a(final f f, final Object object) {
                final BaseChannel channel = (Channel) object;
                f.a(1, channel.id);
                f.a(2, channel.number);
                f.a(3, channel.playlistId);
                if (channel.tvgId == null) {
                    f.a(4);
                } else {
                    f.a(4, channel.tvgId);
                }
                if (channel.displayName == null) {
                    f.a(5);
                } else {
                    f.a(5, channel.displayName);
                }
                if (channel.group == null) {
                    f.a(6);
                } else {
                    f.a(6, channel.group);
                }
                f.a(7, channel.groupOrder);
                f.a(8, channel.favOrder);
                if (channel.uri == null) {
                    f.a(9);
                } else {
                    f.a(9, channel.uri);
                }
                if (channel.logo == null) {
                    f.a(10);
                } else {
                    f.a(10, channel.logo);
                }
                if (channel.description == null) {
                    f.a(11);
                } else {
                    f.a(11, channel.description);
                }
                f.a(12, channel.tvgShift);
                f.a(13, (long) (channel.favorite ? 1 : 0));
                if (channel.userAgent == null) {
                    f.a(14);
                } else {
                    f.a(14, channel.userAgent);
                }
                // Bound from the same channel.id as position 1, so the row is found by its current
                // id and keeps it.
                f.a(15, channel.id);
            }
        };
        this.insertFromTempStatement = new o(database) {
            @Override
            public final String a() {
                // SELECT * copies by column position. It works only while temp_channel and channel
                // declare the same columns in the same order.
                return "INSERT INTO channel SELECT * FROM temp_channel";
            }
        };
        this.deleteAllStatement = new o(database) {
            @Override
            public final String a() {
                return "DELETE FROM channel";
            }
        };
        this.deleteTempStatement = new o(database) {
            @Override
            public final String a() {
                return "DELETE FROM temp_channel";
            }
        };
        this.setFavoriteStatement = new o(database) {
            @Override
            public final String a() {
                return "UPDATE `channel` SET `favorite` = ? WHERE id = ?";
            }
        };
    }

    @Override
    public final void insertTemp(final List<TempChannel> channel) {
        this.database.d();
        this.database.e();
        try {
            this.insertAdapter.a(channel);
            this.database.g();
        } finally {
            this.database.f();
        }
    }

    @Override
    public final int updateChannels(final Channel... array) {
        this.database.d();
        this.database.e();
        try {
            final int intValue = 0 + this.updateAdapter.a(array);
            this.database.g();
            return intValue;
        } finally {
            this.database.f();
        }
    }

    @Override
    public final void replaceAllChannels() {
        // This one e()/g()/f() bracket surrounds both steps. g() is reached only if the delete and
        // the copy both return, while f() runs either way.
        this.database.e();
        try {
            super.replaceAllChannels();
            this.database.g();
        } finally {
            this.database.f();
        }
    }

    @Override
    public final void insertFromTemp() {
        this.database.d();
        // The statement taken here is handed back through a(statement) in the finally block, even
        // if running it throws.
        final f statement = this.insertFromTempStatement.b();
        this.database.e();
        try {
            statement.b();
            this.database.g();
        } finally {
            this.database.f();
            this.insertFromTempStatement.a(statement);
        }
    }

    @Override
    public final void deleteAllChannels() {
        this.database.d();
        final f statement = this.deleteAllStatement.b();
        this.database.e();
        try {
            statement.a();
            this.database.g();
        } finally {
            this.database.f();
            this.deleteAllStatement.a(statement);
        }
    }

    @Override
    public final void deleteAllTemp() {
        this.database.d();
        final f statement = this.deleteTempStatement.b();
        this.database.e();
        try {
            statement.a();
            this.database.g();
        } finally {
            this.database.f();
            this.deleteTempStatement.a(statement);
        }
    }

    @Override
    public final int countChannels() {
        // count(*) yields one row even on an empty table, so an empty channel table returns 0 from
        // that row.
        final m query = m.a("SELECT count(*) FROM channel LIMIT 1", 0);
        this.database.d();
        final Cursor cursor = this.database.a(query);
        try {
            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
            return 0;
        } finally {
            cursor.close();
            query.a();
        }
    }

    @Override
    public final List<PlaylistItem> findTvgShifts(final String[] array) {
        final StringBuilder builder = androidx.room.c.c.a();
        // Only staged rows with a non-zero shift are returned. A null entry in the array never
        // matches IN, because comparing with NULL is never true.
        builder.append("SELECT tvg_shift, tvg_id FROM temp_channel WHERE tvg_shift != 0 AND  tvg_id IN (");
        final int length = array.length;
        androidx.room.c.c.a(builder, length);
        builder.append(")");
        // The argument count must equal the placeholder count appended above: one per array
        // element, numbered from 1.
        final m query = m.a(builder.toString(), 0 + length);
        int n = 1;
        for (final String s : array) {
            if (s == null) {
                // binding type 1 marks the argument as NULL
                query.f[n] = 1;
            } else {
                query.a(n, s);
            }
            ++n;
        }
        this.database.d();
        final Cursor cursor = this.database.a(query);
        try {
            final int tvgShiftIndex = androidx.room.c.a_2.a(cursor, "tvg_shift");
            final int tvgIdIndex = androidx.room.c.a_2.a(cursor, "tvg_id");
            final ArrayList list = new ArrayList<PlaylistItem>(cursor.getCount());
            while (cursor.moveToNext()) {
                final PlaylistItem item = new PlaylistItem();
                // The shift goes into score and the tvg id into label.
                item.score = cursor.getFloat(tvgShiftIndex);
                item.label = cursor.getString(tvgIdIndex);
                list.add(item);
            }
            return list;
        } finally {
            cursor.close();
            query.a();
        }
    }

    @Override
    public final int maxFavOrder() {
        // Descending order with LIMIT 1 gives the highest fav_order. An empty table returns 0, the
        // same as when the highest value is 0.
        final m query = m.a("SELECT fav_order FROM channel ORDER BY fav_order DESC LIMIT 1", 0);
        this.database.d();
        final Cursor cursor = this.database.a(query);
        try {
            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
            return 0;
        } finally {
            cursor.close();
            query.a();
        }
    }

    @Override
    public final androidx.i.d.a_2<Integer, Channel> searchChannels(final String s) {
        // s is used as the LIKE pattern unchanged, so the caller adds any % or _ wildcards. With
        // no wildcard this is an exact match, case-insensitive for ASCII in SQLite. A null s
        // matches nothing.
        final m query = m.a("SELECT * FROM channel WHERE display_name LIKE ?", 1);
        if (s == null) {
            query.f[1] = 1;
        } else {
            query.a(1, s);
        }
        return new androidx.i.d.a_2<Integer, Channel>() {
            @Override
            public final androidx.i.d a() {
                return new androidx.room.b.a_2<Channel>(ChannelDaoImpl.this.database, query, "channel") {
                    @Override
                    public final List<Channel> a(final Cursor cursor) {
                        // Columns are looked up by name, so this mapping does not depend on the
                        // column order of SELECT *.
                        final int idIndex = androidx.room.c.a_2.a(cursor, "id");
                        final int numberIndex = androidx.room.c.a_2.a(cursor, "number");
                        final int playlistIdIndex = androidx.room.c.a_2.a(cursor, "playlist_id");
                        final int tvgIdIndex = androidx.room.c.a_2.a(cursor, "tvg_id");
                        final int displayNameIndex = androidx.room.c.a_2.a(cursor, "display_name");
                        final int groupIndex = androidx.room.c.a_2.a(cursor, "group");
                        final int groupOrderIndex = androidx.room.c.a_2.a(cursor, "group_order");
                        final int favOrderIndex = androidx.room.c.a_2.a(cursor, "fav_order");
                        final int uriIndex = androidx.room.c.a_2.a(cursor, "uri");
                        final int logoIndex = androidx.room.c.a_2.a(cursor, "logo");
                        final int descriptionIndex = androidx.room.c.a_2.a(cursor, "description");
                        final int tvgShiftIndex = androidx.room.c.a_2.a(cursor, "tvg_shift");
                        final int favoriteIndex = androidx.room.c.a_2.a(cursor, "favorite");
                        final int userAgentIndex = androidx.room.c.a_2.a(cursor, "user_agent");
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
                            // tvg_shift is read as a float, matching how findTvgShifts reads it.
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
    public final androidx.i.d.a_2<Integer, Channel> pagedNoChannels() {
        // Matches only rows whose id is -1, so it yields nothing as long as no channel has that
        // id.
        final m query = m.a("SELECT * FROM channel WHERE id = -1", 0);
        return new androidx.i.d.a_2<Integer, Channel>() {
            @Override
            public final androidx.i.d a() {
                return new androidx.room.b.a_2<Channel>(ChannelDaoImpl.this.database, query, "channel") {
                    @Override
                    public final List<Channel> a(final Cursor cursor) {
                        final int idIndex = androidx.room.c.a_2.a(cursor, "id");
                        final int numberIndex = androidx.room.c.a_2.a(cursor, "number");
                        final int playlistIdIndex = androidx.room.c.a_2.a(cursor, "playlist_id");
                        final int tvgIdIndex = androidx.room.c.a_2.a(cursor, "tvg_id");
                        final int displayNameIndex = androidx.room.c.a_2.a(cursor, "display_name");
                        final int groupIndex = androidx.room.c.a_2.a(cursor, "group");
                        final int groupOrderIndex = androidx.room.c.a_2.a(cursor, "group_order");
                        final int favOrderIndex = androidx.room.c.a_2.a(cursor, "fav_order");
                        final int uriIndex = androidx.room.c.a_2.a(cursor, "uri");
                        final int logoIndex = androidx.room.c.a_2.a(cursor, "logo");
                        final int descriptionIndex = androidx.room.c.a_2.a(cursor, "description");
                        final int tvgShiftIndex = androidx.room.c.a_2.a(cursor, "tvg_shift");
                        final int favoriteIndex = androidx.room.c.a_2.a(cursor, "favorite");
                        final int userAgentIndex = androidx.room.c.a_2.a(cursor, "user_agent");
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
        // Yields one row per distinct group, including one null entry if some channels have no
        // group. When members of a group differ in group_order, SQLite sorts the group by the
        // value of one of its rows.
        final m query = m.a("SELECT `group` FROM channel GROUP BY `group` ORDER BY group_order", 0);
        return this.database.e_3.a(new String[]{"channel"}, new Callable<List<String>>() {
            @Override
            protected final void finalize() {
                // query is not released after call(). It stays open for later calls and is
                // released only when this callable is finalized.
                query.a();
            }

            @Override
            public final List<String> call() {
                final Cursor cursor = ChannelDaoImpl.this.database.a(query);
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
        final m query = m.a("SELECT `uri` FROM channel WHERE favorite = 1", 0);
        this.database.d();
        final Cursor cursor = this.database.a(query);
        try {
            final ArrayList list = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                list.add(cursor.getString(0));
            }
            return list;
        } finally {
            cursor.close();
            query.a();
        }
    }

    /**
     * Marks favorites in temp_channel, not channel. It has effect only after insertTemp and before
     * replaceAllChannels copies the staged rows.
     */
    @Override
    public final int markFavoriteByUris(final List<String> list) {
        this.database.d();
        final StringBuilder builder = androidx.room.c.c.a();
        builder.append("UPDATE temp_channel SET favorite = 1 WHERE uri IN (");
        androidx.room.c.c.a(builder, list.size());
        builder.append(")");
        // The SQL and its bindings are prepared before e(). Only running the update sits inside
        // the e()/g()/f() bracket.
        final f statement = this.database.a(builder.toString());
        int n = 1;
        for (final String s : list) {
            // A null entry never matches IN, so it marks nothing.
            if (s == null) {
                statement.a(n);
            } else {
                statement.a(n, s);
            }
            ++n;
        }
        this.database.e();
        try {
            final int updated = statement.a();
            this.database.g();
            return updated;
        } finally {
            this.database.f();
        }
    }

    @Override
    public final int markFavoriteByNames(final List<String> list) {
        // Matches by display_name, so every staged channel sharing a listed name is marked. As
        // with markFavoriteByUris, this only works between insertTemp and replaceAllChannels.
        this.database.d();
        final StringBuilder builder = androidx.room.c.c.a();
        builder.append("UPDATE temp_channel SET favorite = 1 WHERE display_name IN (");
        androidx.room.c.c.a(builder, list.size());
        builder.append(")");
        final f statement = this.database.a(builder.toString());
        int n = 1;
        for (final String s : list) {
            if (s == null) {
                statement.a(n);
            } else {
                statement.a(n, s);
            }
            ++n;
        }
        this.database.e();
        try {
            final int updated = statement.a();
            this.database.g();
            return updated;
        } finally {
            this.database.f();
        }
    }


}
