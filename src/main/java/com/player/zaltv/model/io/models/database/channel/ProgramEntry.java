/*
 * Holder that wraps one Program in a public field.
 */
package com.player.zaltv.model.io.models.database.channel;

public final class ProgramEntry {

  public Program program;
}
