/*
 * Final program type with no members of its own; ProgramDaoImpl stores it in temp_program.
 */
package com.player.zaltv.model.io.models.database.channel;

public final class TempProgram extends ProgramBase {
}
