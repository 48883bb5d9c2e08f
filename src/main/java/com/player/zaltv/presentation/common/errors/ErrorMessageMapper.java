package com.player.zaltv.presentation.common.errors;

/**
 * Marks where a load error is turned into a message for the user; the service builds the message
 * itself, so this holds no state.
 */
public final class ErrorMessageMapper {
}
