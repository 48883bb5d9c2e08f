/*
 * Runs activation at launch. onCreate loads the local activation page into the web view with a
 * JsBridge named Android, reads the preferences, builds an ActivationPresenter and sends any
 * stored code unless load_lock is set. The page calls back through onActivate, onRetry2 and
 * onShowSoftKeyboard. The presenter answers through the ActivationContract.View methods, which
 * fill five text views or, in showContent, open PlaybackActivity. When load_lock is set, no code
 * is sent automatically, and a true loadLock in showContent keeps the user here with an error
 * instead of moving on.
 */
package com.player.zaltv.presentation.view.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.play.iptvshqip.R;
import com.player.zaltv.MainApplication;
import com.player.zaltv.model.io.models.AccountInfo;
import com.player.zaltv.presentation.contract.ActivationContract;
import com.player.zaltv.presentation.empty.Placeholder;
import com.player.zaltv.presentation.startup.ActivationPresenter;
import com.player.zaltv.ui.BlockingWebViewClient;
import com.player.zaltv.ui.InitializerWebView;
import com.player.zaltv.ui.JsBridge;
import com.player.zaltv.util.KeyboardResizer;

/**
 * The launcher: shows the activation page, sends the code through ActivationPresenter and, once
 * the account is accepted, opens playback. Every "restart the app" path comes back here, and a
 * stored code is sent again at once.
 */
public class StartupActivity extends AppCompatActivity implements ActivationContract.View, JsBridge.JsBridgeListener {

    public ActivationPresenter presenter;
    public InitializerWebView webView;
    private TextView titleView, messageView, statusView, errorView, warningView;
    private KeyboardResizer keyboardResizer;
    private boolean needsOnBoarding;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface", "HardwareIds"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startup);
        titleView = findViewById(R.id.startup_title);
        messageView = findViewById(R.id.startup_message);
        statusView = findViewById(R.id.startup_status);
        errorView = findViewById(R.id.startup_error);
        warningView = findViewById(R.id.startup_warning);
        webView = findViewById(R.id.activation_page);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new BlockingWebViewClient());
        // Page script reaches the JsBridge under the name Android, and the bridge calls back into
        // this activity through the JsBridgeListener methods below.
        webView.addJavascriptInterface(new JsBridge(this, this), "Android");
        webView.setInputActionListener(actionCode -> false);
        webView.loadUrl("file:///android_asset/activation.html");

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to true when it was never stored; it is read once here and passed on to
        // PlaybackActivity.
        needsOnBoarding = preferences.getBoolean("need_on_boarding", true);
        presenter = new ActivationPresenter(this, this, new Placeholder());
        // The presenter's deviceId is set before any activate call below, so the first request
        // already carries it.
        presenter.deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        showTitle(getString(R.string.activation_title));

        String storedCode = preferences.getString("activation_code", null);
        // A stored code is sent at once only while load_lock is false or absent; with the lock
        // set, the page waits for onActivate or onRetry2, and both of them clear the lock.
        if (storedCode != null && !preferences.getBoolean("load_lock", false)) {
            presenter.activate(storedCode);
        }
    }

    @Override
    protected void onDestroy() {
        // Disposing before super.onDestroy stops the subscriptions held in the presenter's
        // disposables from calling back into this activity once it is gone.
        presenter.disposables.dispose();
        super.onDestroy();
    }

    @Override
    public void onActivate(String activationCode) {
        // The lock is cleared before sending, so onCreate no longer skips the automatic send on a
        // later launch.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("load_lock", false).apply();
        presenter.activate(activationCode);
    }

    @Override
    public void onRetry2() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Cleared as in onActivate, before either branch below runs.
        preferences.edit().putBoolean("load_lock", false).apply();
        String storedCode = preferences.getString("activation_code", null);
        // After a failed playlist load nothing was sent yet: the stored code is sent again.
        if (presenter.activationCode == null && storedCode != null) {
            presenter.activate(storedCode);
        } else {
            presenter.retry();
        }
    }

    @Override
    public void onShowSoftKeyboard(double height, double width, int buttonOffsetY) {
        // The resizer is built and its layout listener registered on the first call only; later
        // calls reuse it, so the listener is never added twice.
        if (keyboardResizer == null) {
            keyboardResizer = new KeyboardResizer(this);
            keyboardResizer.treeObserver = keyboardResizer.contentView.getViewTreeObserver();
            keyboardResizer.treeObserver.addOnGlobalLayoutListener(keyboardResizer.layoutListener);
        }
        // Focus goes to the web view first, since showSoftInput works on the view that holds
        // focus.
        webView.requestFocus();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(webView, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void clearError() {
        show(errorView, "");
        show(warningView, "");
    }

    @Override
    public void showContent(AccountInfo accountInfo, boolean loadLock) {
        // The account is stored application-wide before the lock check, so it is kept even when
        // this screen stays open.
        MainApplication.setAccountInfo(accountInfo);
        if (loadLock) {
            // The last playlist load failed: stay here until the user tries again.
            showError(getString(R.string.playlist_load_failed));
            return;
        }
        // PlaybackActivity gets the account, the onboarding flag read in onCreate, the code the
        // presenter sent, and the account's activation message and expiry date.
        Intent intent = new Intent(this, PlaybackActivity.class)
                .putExtra("response", accountInfo)
                .putExtra("needs_on_boarding", needsOnBoarding)
                .putExtra("boarding_code", presenter.getActivationCode())
                .putExtra("boarding_message", accountInfo.getActivationMessage())
                .putExtra("boarding_expire_date", accountInfo.expirationDate);
        startActivity(intent);
        // finish() takes this screen off the back stack, so leaving playback does not return to
        // activation.
        finish();
    }

    @Override
    public void showMessage(String message) {
        show(messageView, message);
    }

    @Override
    public void showStatus(String message) {
        show(statusView, message);
    }

    @Override
    public void showTitle(String message) {
        show(titleView, message);
    }

    @Override
    public void showError(String errorMessage) {
        show(errorView, errorMessage);
    }

    @Override
    public void showWarning(String errorMessage) {
        show(warningView, errorMessage);
    }

    @Override
    public void showNoInternet() {
        showStatus(getString(R.string.no_internet));
    }

    private static void show(TextView view, String text) {
        view.setText(text);
        // A null or empty text hides the view with GONE, so it takes no layout space; clearError
        // relies on this to hide both the error and the warning line.
        view.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
