/*
 * Makes the soft keyboard of this WebView numeric and sends editor actions, such as the keyboard's
 * done key, to a listener given through setInputActionListener. onCreateInputConnection sets the
 * input type, asks the base WebView for a connection, then wraps it so performEditorAction is
 * diverted to the listener.
 */
package com.player.zaltv.ui;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.webkit.WebView;

/**
 * WebView that requests numeric soft keyboard input and forwards editor actions to a listener.
 */
public class InitializerWebView extends WebView {

	private EditorActionListener actionListener;

	public InitializerWebView(Context context) {
		super(context);
	}

	public InitializerWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InitializerWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		// Set before the super call, which receives this same EditorInfo.
		outAttrs.inputType = InputType.TYPE_CLASS_NUMBER;
		InputConnection ic = super.onCreateInputConnection(outAttrs);
		if (ic != null) {
			return new EditorActionConnection(ic);
		}
		return null;
	}

	final class EditorActionConnection extends InputConnectionWrapper {
		public EditorActionConnection(InputConnection wrapped) {
			// false makes the wrapper immutable, so its wrapped connection cannot be swapped
			// later.
			super(wrapped, false);
		}

		@Override
		public final boolean performEditorAction(int actionCode) {
			if (actionListener != null) {
				return actionListener.performEditorAction(actionCode);
			} else {
				// With no listener the action is still reported as handled and never reaches the
				// wrapped connection.
				return true;
			}
		}
	}

	public void setInputActionListener(EditorActionListener listener) {
		actionListener = listener;
	}

	public interface EditorActionListener {
		boolean performEditorAction(int actionCode);
	}
}
