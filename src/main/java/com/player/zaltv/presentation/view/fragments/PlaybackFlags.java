/*
 * Holds one package-wide static flag that stays true until code sets it false; the class cannot be
 * instantiated.
 */
package com.player.zaltv.presentation.view.fragments;

/**
 * Whether the leanback playback screen is in use; PlaybackFragment clears it once its player is set up.
 */
final class PlaybackFlags {

    static boolean enabled = true;

    private PlaybackFlags() {
    }
}
