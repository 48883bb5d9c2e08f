package com.player.zaltv.model.io.models;

import android.database.Cursor;

import androidx.i.k;
import androidx.room.j;
import androidx.room.m;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Generic positional data source that loads data from a Room query.
 * Uses COUNT(*) wrapping to determine total item count and applies
 * LIMIT/OFFSET for page-based loading. Invalidated automatically when
 * observed tables change.
 */
public abstract class RoomPagingSource<T> extends k<T> {

    private final m sourceQuery;
    private final j database;
    private final String pageSql;
    private final String countSql;
    private final boolean forceCursorClose;
    private final androidx.room.g.b observer;

    protected RoomPagingSource(j database, m sourceQuery, String... tables) {
        this.database = database;
        this.sourceQuery = sourceQuery;
        this.forceCursorClose = false;
        // Wrapping the source SQL as a subquery lets any select be counted, reusing its bind
        // arguments unchanged.
        this.countSql = "SELECT COUNT(*) FROM ( " + this.sourceQuery.a + " )";
        // The two extra placeholders come after all of the source query's own parameters.
        this.pageSql = "SELECT * FROM ( " + this.sourceQuery.a + " ) LIMIT ? OFFSET ?";

        this.observer = new androidx.room.g.b(tables) {
            @Override
            public final void a(Set<String> tables) {
                // A change to any observed table calls b() on this source.
                RoomPagingSource.this.b();
            }
        };

        database.e_3.b(observer);
    }


    /**
     * Returns 0 when the count query yields no row.
     */
    private int countRows() {
        m supportSQLiteQuery = m.a(countSql, sourceQuery.h);

        supportSQLiteQuery.a(sourceQuery);

        Cursor cursor = database.a(supportSQLiteQuery);

        try {

            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            }

            return 0;
        } finally {
            // The cursor is closed and a() is called on the count query even if reading throws.
            cursor.close();
            supportSQLiteQuery.a();
        }
    }

    /** Refreshes pending table changes before reporting whether this source is invalid. */
    @Override
    public final boolean c() {
        database.e_3.a();

        return super.c();
    }

    /** Loads the first page and reports it with its position and the total row count. */
    @Override
    public final void a(k.d loadParams, k.b<T> callback) {
        // When the count is 0, no page query runs and the callback gets an empty list, position 0
        // and total 0.
        int totalCount = 0;
        int position = 0;

        List<T> emptyList = Collections.emptyList();

        m supportSQLiteQuery = null;

        Cursor cursor = null;

        try {
            totalCount = countRows();

            if (totalCount != 0) {
                position = a(loadParams, totalCount);

                supportSQLiteQuery = buildPageQuery(position, a(loadParams, position, totalCount));
                cursor = database.a(supportSQLiteQuery);

                emptyList = convertRows(cursor);
            }
        } finally {

            if (cursor != null) {
                cursor.close();
            }

            if (supportSQLiteQuery != null) {
                supportSQLiteQuery.a();
            }
        }

        // Runs outside the try, so an exception while loading skips the callback entirely.
        callback.a(emptyList, position, totalCount);
    }

    /** Loads the requested range of rows. */
    @Override
    public final void a(k.g loadParams, k.e<T> callback) {
        callback.a(loadPage(loadParams.a, loadParams.b));
    }

    private List<T> loadPage(int startPosition, int pageSize) {
        m supportSQLiteQuery = buildPageQuery(startPosition, pageSize);

        if (forceCursorClose) {
            Cursor cursor = null;

            try {
                cursor = database.a(supportSQLiteQuery);

                return convertRows(cursor);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

                supportSQLiteQuery.a();
            }
        }

        Cursor cursor = database.a(supportSQLiteQuery);

        try {
            return convertRows(cursor);
        } finally {
            cursor.close();
            supportSQLiteQuery.a();
        }
    }

    /**
     * Example: a source with 2 arguments gives 4 slots. The LIMIT value goes into slot 3 and the
     * OFFSET value into slot 4, using 1-based bind indexes.
     */
    private m buildPageQuery(int startPosition, int pageSize) {
        // Extend the original binding count by 2 (LIMIT + OFFSET parameters).
        m supportSQLiteQuery = m.a(pageSql, sourceQuery.h + 2);

        // Copy the original bind args from the source query.
        supportSQLiteQuery.a(sourceQuery);

        // Set LIMIT first, then OFFSET at last 2 positions.
        supportSQLiteQuery.a(supportSQLiteQuery.h - 1, pageSize);
        supportSQLiteQuery.a(supportSQLiteQuery.h, startPosition);

        return supportSQLiteQuery;
    }

    protected abstract List<T> convertRows(Cursor cursor);
}
