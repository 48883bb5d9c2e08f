/*
 * Declares a final channel type that adds no members to BaseChannel.
 */
package com.player.zaltv.model.io.models.database.channel;

public final class TempChannel extends BaseChannel {
}
