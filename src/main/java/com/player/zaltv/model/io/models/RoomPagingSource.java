package com.player.zaltv.model.io.models;

import android.database.Cursor;

import androidx.paging.PositionalDataSource;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Generic positional data source that loads data from a Room query.
 * Uses COUNT(*) wrapping to determine total item count and applies
 * LIMIT/OFFSET for page-based loading. Invalidated automatically when
 * observed tables change.
 */
public abstract class RoomPagingSource<T> extends PositionalDataSource<T> {

    private final RoomSQLiteQuery sourceQuery;
    private final RoomDatabase database;
    private final String pageSql;
    private final String countSql;
    private final boolean forceCursorClose;
    private final InvalidationTracker.Observer observer;

    protected RoomPagingSource(RoomDatabase database, RoomSQLiteQuery sourceQuery, String... tables) {
        this.database = database;
        this.sourceQuery = sourceQuery;
        this.forceCursorClose = false;
        // Wrapping the source SQL as a subquery lets any select be counted, reusing its bind
        // arguments unchanged.
        this.countSql = "SELECT COUNT(*) FROM ( " + this.sourceQuery.getSql() + " )";
        // The two extra placeholders come after all of the source query's own parameters.
        this.pageSql = "SELECT * FROM ( " + this.sourceQuery.getSql() + " ) LIMIT ? OFFSET ?";

        this.observer = new InvalidationTracker.Observer(tables) {
            @Override
            public final void onInvalidated(Set<String> tables) {
                // A change to any observed table invalidates this source.
                RoomPagingSource.this.invalidate();
            }
        };

        database.getInvalidationTracker().addWeakObserver(observer);
    }


    /**
     * Returns 0 when the count query yields no row.
     */
    private int countRows() {
        RoomSQLiteQuery supportSQLiteQuery = RoomSQLiteQuery.acquire(countSql, sourceQuery.getArgCount());

        supportSQLiteQuery.copyArgumentsFrom(sourceQuery);

        Cursor cursor = database.query(supportSQLiteQuery);

        try {

            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            }

            return 0;
        } finally {
            // The cursor is closed and the count query released even if reading throws.
            cursor.close();
            supportSQLiteQuery.release();
        }
    }

    /** Refreshes pending table changes before reporting whether this source is invalid. */
    @Override
    public final boolean isInvalid() {
        database.getInvalidationTracker().refreshVersionsSync();

        return super.isInvalid();
    }

    /** Loads the first page and reports it with its position and the total row count. */
    @Override
    public final void loadInitial(LoadInitialParams loadParams, LoadInitialCallback<T> callback) {
        // When the count is 0, no page query runs and the callback gets an empty list, position 0
        // and total 0.
        int totalCount = 0;
        int position = 0;

        List<T> emptyList = Collections.emptyList();

        RoomSQLiteQuery supportSQLiteQuery = null;

        Cursor cursor = null;

        try {
            totalCount = countRows();

            if (totalCount != 0) {
                position = computeInitialLoadPosition(loadParams, totalCount);

                supportSQLiteQuery = buildPageQuery(position, computeInitialLoadSize(loadParams, position, totalCount));
                cursor = database.query(supportSQLiteQuery);

                emptyList = convertRows(cursor);
            }
        } finally {

            if (cursor != null) {
                cursor.close();
            }

            if (supportSQLiteQuery != null) {
                supportSQLiteQuery.release();
            }
        }

        // Runs outside the try, so an exception while loading skips the callback entirely.
        callback.onResult(emptyList, position, totalCount);
    }

    /** Loads the requested range of rows. */
    @Override
    public final void loadRange(LoadRangeParams loadParams, LoadRangeCallback<T> callback) {
        callback.onResult(loadPage(loadParams.startPosition, loadParams.loadSize));
    }

    private List<T> loadPage(int startPosition, int pageSize) {
        RoomSQLiteQuery supportSQLiteQuery = buildPageQuery(startPosition, pageSize);

        if (forceCursorClose) {
            Cursor cursor = null;

            try {
                cursor = database.query(supportSQLiteQuery);

                return convertRows(cursor);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

                supportSQLiteQuery.release();
            }
        }

        Cursor cursor = database.query(supportSQLiteQuery);

        try {
            return convertRows(cursor);
        } finally {
            cursor.close();
            supportSQLiteQuery.release();
        }
    }

    /**
     * Example: a source with 2 arguments gives 4 slots. The LIMIT value goes into slot 3 and the
     * OFFSET value into slot 4, using 1-based bind indexes.
     */
    private RoomSQLiteQuery buildPageQuery(int startPosition, int pageSize) {
        // Extend the original binding count by 2 (LIMIT + OFFSET parameters).
        RoomSQLiteQuery supportSQLiteQuery = RoomSQLiteQuery.acquire(pageSql, sourceQuery.getArgCount() + 2);

        // Copy the original bind args from the source query.
        supportSQLiteQuery.copyArgumentsFrom(sourceQuery);

        // Set LIMIT first, then OFFSET at last 2 positions.
        supportSQLiteQuery.bindLong(supportSQLiteQuery.getArgCount() - 1, pageSize);
        supportSQLiteQuery.bindLong(supportSQLiteQuery.getArgCount(), startPosition);

        return supportSQLiteQuery;
    }

    protected abstract List<T> convertRows(Cursor cursor);
}
