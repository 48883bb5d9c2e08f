/*
 * Declares the programme operations as abstract methods with no bodies, so a subclass supplies
 * every query; the two lookups each take a channel id string and a long time.
 */
package com.player.zaltv.model.io.models.database.dao;

import com.player.zaltv.model.io.models.database.channel.Program;
import com.player.zaltv.model.io.models.database.channel.TempProgram;

import java.util.List;

public abstract class ProgramDao {
    public abstract void insertAll(List<TempProgram> programs);

    public abstract void prune();

    public abstract void reset();

    public abstract void deleteAll();

    public abstract int countPrograms();

    public abstract Program findProgram(String channelId, long time);

    public abstract List<Program> findPrograms(String channelId, long time);
}
