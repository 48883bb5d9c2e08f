package com.player.zaltv.ui;

import android.app.Activity;
import android.webkit.JavascriptInterface;

/**
 * Bridge exposing methods to the JavaScript code of a webview; calls are forwarded to the listener on the UI thread.
 */
public final class JsBridge {
	private final Activity activity;
	private JsBridgeListener listener;

	/**
	 * Initializes a new JavaScript bridge.
	 *
	 * @param listener the receiver of the forwarded calls
	 * @param activity the activity in which the webview is housed
	 */
	public JsBridge(JsBridgeListener listener, Activity activity) {
		this.listener = listener;
		this.activity = activity;
	}

	/**
	 * This method can be invoked from the javascript code of the webview embedded within this activity.
	 *
	 * @param activationCode - the activation code.
	 */
	@JavascriptInterface
	public final void activate(String activationCode) {
		// JavaScript calls arrive on a WebView background thread, so each call is posted to the UI
		// thread before it reaches the listener.
		activity.runOnUiThread(() -> dispatchActivate(activationCode));
	}

	private void dispatchActivate(String activationCode) {
		// With a null listener, every bridge call does nothing.
		if (null != listener) {
			listener.onActivate(activationCode);
		}

	}

	@JavascriptInterface
	public final void showSoftKeyboard(double height, double width, int buttonOffsetY) {
		// The sizes and the offset are passed on as they are, with no range checks.
		activity.runOnUiThread(() -> dispatchShowSoftKeyboard(height, width, buttonOffsetY));
	}

	private void dispatchShowSoftKeyboard(double height, double width, int buttonOffsetY) {
		if (null != listener) {
			listener.onShowSoftKeyboard(height, width, buttonOffsetY);
		}
	}

	@JavascriptInterface
	public final void retry() {
		activity.runOnUiThread(this::dispatchRetry);
	}

	private void dispatchRetry() {
		if (null != listener) {
			// retry from JavaScript arrives at the listener as onRetry2.
			listener.onRetry2();
		}
	}

	public interface JsBridgeListener {
		void onShowSoftKeyboard(double height, double width, int buttonOffsetY);

		void onRetry2();

		void onActivate(String activationCode);
	}
}
