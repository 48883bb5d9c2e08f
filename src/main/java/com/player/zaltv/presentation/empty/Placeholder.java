/*
 * Declares an empty final class with no members or behaviour.
 */
package com.player.zaltv.presentation.empty;

public final class Placeholder {
}
