package com.player.zaltv.model.io.models.database;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.player.zaltv.model.io.models.paging.ChannelDaoImpl;
import com.player.zaltv.model.io.models.database.dao.ChannelDao;
import com.player.zaltv.model.io.models.database.dao.ProgramDao;

/**
 * Room database providing access to channel and program tables.
 * Maintains two lazily created instances (primary and secondary).
 */
public abstract class AppDatabase extends RoomDatabase {

    /**
     * Volatile so the double-checked locking below publishes fully built instances to other
     * threads.
     */
    private static volatile AppDatabase instance, secondaryInstance;

    public abstract ProgramDao getProgramDao();

    public final ChannelDaoImpl getPagedChannelDao() {

        // Returns a new DAO object on every call.
        return new ChannelDaoImpl(this);
    }

    public abstract ChannelDao getChannelDao();

    /** Resets both singleton instances. */
    public static void clearInstances() {
        // Closes and drops both; the next getInstance or getSecondaryInstance call builds a fresh
        // database.
        if (instance != null) instance.close();
        if (secondaryInstance != null) secondaryInstance.close();
        instance = null;
        secondaryInstance = null;
    }

    /** Returns the primary database instance, creating it if necessary. */
    public static AppDatabase getInstance(Context context) {

        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    instance = buildDatabase(context);
                }
            }
        }

        return instance;
    }

    /** Builds a new database instance named "tv_database". */
    private static AppDatabase buildDatabase(Context context) {

        // Uses the application context so the database does not hold on to an Activity. Both
        // instances open the same "tv_database" file.
        return Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "tv_database").fallbackToDestructiveMigration().allowMainThreadQueries().build();
    }

    /** Returns the secondary database instance, creating it if necessary. */
    public static AppDatabase getSecondaryInstance(Context context) {
        if (secondaryInstance == null) {
            synchronized (AppDatabase.class) {
                if (secondaryInstance == null) {
                    // Built the same way as the primary instance, but as a separate object with
                    // its own lock check.
                    secondaryInstance = buildDatabase(context);
                }
            }
        }

        return secondaryInstance;
    }


}
