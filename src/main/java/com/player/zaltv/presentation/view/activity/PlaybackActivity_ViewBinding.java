/*
 * Binds PlaybackActivity's content field to the window's android.R.id.content view and clears it
 * in unbind, which throws if called a second time.
 */
package com.player.zaltv.presentation.view.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class PlaybackActivity_ViewBinding implements Unbinder {
    private PlaybackActivity target;

    public PlaybackActivity_ViewBinding(PlaybackActivity target, View source) {
        this.target = target;

        target.content = Utils.findRequiredView(source, android.R.id.content, "field 'content'");
    }

    @Override
    public void unbind() {
        PlaybackActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.content = null;
    }
}
