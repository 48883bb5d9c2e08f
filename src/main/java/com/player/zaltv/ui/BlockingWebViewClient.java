package com.player.zaltv.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient that blocks every navigation inside the WebView.
 */
public final class BlockingWebViewClient extends WebViewClient {

	//Returning true Webview does not open the URL
	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		// No URL is checked, so every navigation the page triggers is dropped.
		return true;
	}
}
