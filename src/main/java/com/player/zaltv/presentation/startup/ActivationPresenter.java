/*
 * Activates the app by posting an activation code and device details to the server, then routes
 * the returned account to the view. If the account carries an update URL, a warning is shown and a
 * download starts. A result of 2 or 0 shows an invalid or expiration message. Any other result
 * saves the code and guide URLs to shared preferences and shows content. On failure, the presenter
 * reports no internet when offline; otherwise it probes reachability and resubmits once
 * automatically. Every subscription goes into one composite, so dispose() cancels pending work
 * before finishing the view.
 */
package com.player.zaltv.presentation.startup;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.codecs.common.Builder;
import com.play.iptvshqip.R;
import com.player.zaltv.MainApplication;
import com.player.zaltv.model.io.sync.JsonPostClient;
import com.player.zaltv.model.io.exceptions.HttpException;
import com.player.zaltv.model.io.models.AccountInfo;
import com.player.zaltv.presentation.contract.ActivationContract;
import com.player.zaltv.presentation.empty.Placeholder;
import com.player.zaltv.providers.AppVersionProvider;
import com.player.zaltv.providers.DeviceProvider;
import com.player.zaltv.providers.HeaderInterceptor;
import com.player.zaltv.providers.ServiceProvider;
import com.player.zaltv.config.ServerConfig;
import com.player.zaltv.storage.UpdateDownloader;
import com.player.zaltv.util.HttpClientFactory;
import com.player.zaltv.util.UiHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.Objects;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public final class ActivationPresenter {

    /**
     * Collects the activation and connectivity subscriptions so dispose() can cancel them
     * together; once it is disposed, RxJava disposes anything added later immediately.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();

    public final Activity activity;
    /**
     * Allows a single automatic resubmit; onConnectivityChecked clears it, and nothing here sets
     * it back to true.
     */
    public boolean autoRetry = true;
    /**
     * The last code submitted; retry() does nothing while it is null.
     */
    public String activationCode;
    public AccountInfo response;
    public UpdateDownloader downloader;
    /**
     * Sent in the request under the "uid" key; this class only reads it.
     */
    public String deviceId;
    private final Placeholder errors;
    public final ActivationContract.View view;
    public final SharedPreferences preferences;

    public ActivationPresenter(ActivationContract.View view, Activity activity, Placeholder errors) {
        Objects.requireNonNull(view, "View passed to presenter cannot be null");
        Objects.requireNonNull(activity, "Context passed to presenter cannot be null");
        Objects.requireNonNull(errors, "errors object cannot be null");
        this.view = view;
        this.activity = activity;
        this.errors = errors;
        // Uses the application context's default preferences, so the stored activation values
        // outlive this activity; the cast throws if the application is not a MainApplication.
        preferences = PreferenceManager.getDefaultSharedPreferences((MainApplication) activity.getApplicationContext());
    }

    /**
     * Returns an empty string instead of null before any code has been submitted.
     */
    public String getActivationCode() {
        return activationCode == null ? "" : activationCode;
    }

    /**
     * Only configures the client builder here; fromCallable defers the actual request until
     * subscription, so it runs on whatever scheduler the caller subscribes on.
     */
    private Observable<AccountInfo> fetchActivation(final String activation, String deviceId) {
        final OkHttpClient.Builder httpClientBuilder = HttpClientFactory.createClient();
        httpClientBuilder.addInterceptor(new HeaderInterceptor());
        httpClientBuilder.followRedirects(true);
        httpClientBuilder.followSslRedirects(true);

        return Observable.fromCallable(() -> requestActivation(httpClientBuilder, activation, deviceId));
    }

    /**
     * Any exception thrown here becomes an onError signal and lands in onActivationError.
     */
    private AccountInfo requestActivation(OkHttpClient.Builder httpClientBuilder, String activation, String deviceId) throws HttpException, ServiceProvider.VerificationException, IOException, JSONException {
        final Builder codecClientBuilder = new Builder();
        final JsonPostClient source = new JsonPostClient(httpClientBuilder.build(), codecClientBuilder, this.activity.getString(R.string.app_name));
        final ServerConfig config = new ServerConfig(source, this.activity);

        final JSONObject data = new JSONObject();
        data.put("device", DeviceProvider.getDevice(config.context));
        data.put("appVersion", AppVersionProvider.getVersion(config.context));
        // The activation code's key name comes from ServerConfig rather than being fixed here.
        data.put(config.prefix, activation);
        data.put("uid", deviceId);
        final ServiceProvider provider = new ServiceProvider();
        data.put(config.suffix, new String(provider.decode("22275f44eaacea03bd1a321a884b2eed8c3aa748af5a59e7888c4cad07ec4309530531a68cbe9c5a22cf0b2adc1f3f5d")));
        return config.source.post(data, config.context);
    }

    /**
     * Passing an empty status message clears the view's message area before the request starts.
     */
    public void activate(String activationCode) {
        submitCode(activationCode, "");
    }

    private void submitCode(String activationCode, String statusMessage) {
        // The code is stored before the request is sent so that retry() can resend it even when
        // this attempt fails.
        this.activationCode = activationCode;
        MainApplication.setUserId(activationCode);
        view.showMessage(statusMessage);
        // Runs the request on the io scheduler and delivers the result on the main thread, so both
        // handlers may touch the view.
        final Disposable disposable = fetchActivation(activationCode, deviceId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(this::onActivationSuccess, this::onActivationError);
        this.disposables.add(disposable);
    }

    /**
     * An update URL takes precedence over the result code, so an account with an update URL and
     * result 2 shows only the update warning.
     */
    private void onActivationSuccess(AccountInfo account) {
        response = account;
        if (account.updateUrl != null) {
            view.showWarning(account.updateMessage == null ? "" : account.updateMessage);
            downloader = new UpdateDownloader(activity, new MessageListener());
            downloader.downloadUpdate(account.getUpdateUrl());
        } else if (account.result == 2) {
            view.clearError();
            view.showError(account.invalidMessage == null ? "" : account.invalidMessage);
        } else if (account.result == 0) {
            view.clearError();
            view.showError(account.expirationMessage == null ? "" : account.expirationMessage);
        } else {
            // Saves the code, clears the onboarding flag and stores the guide URLs, then reads
            // "load_lock" (default false) to pass to the view.
            boolean loadLock = false;
            if (this.activationCode != null) {
                if (this.preferences != null) {
                    final SharedPreferences.Editor editor = this.preferences.edit();
                    editor.putString("activation_code", this.activationCode);
                    editor.putBoolean("need_on_boarding", false);
                    editor.putString("epg_urls", account.getEpgUrl());
                    // apply() writes to disk in the background, but the in-memory values are
                    // updated at once, so the read on the next line sees the current state.
                    editor.apply();
                    loadLock = this.preferences.getBoolean("load_lock", false);
                }
            }
            view.showContent(account, loadLock);
        }
    }

    /**
     * Checks the local network first; only when a network is active does it probe reachability, on
     * the io scheduler with the result on the main thread.
     */
    private void onActivationError(Throwable throwable) {
        if (isOffline()) {
            view.showNoInternet();
        } else {
            final Disposable disposable = Observable.fromCallable(this::checkConnectivity).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(this::onConnectivityChecked, this::onConnectivityError);
            this.disposables.add(disposable);
        }
    }

    private Boolean checkConnectivity() {
        return UiHelper.isInternetReachable(this.activity);
    }

    /**
     * For example, if the first failure happens while the internet is reachable, the code is
     * resent with a "Retrying" message; a second failure shows the try-again status instead.
     */
    private void onConnectivityChecked(Boolean isOnline) {
        if (isOnline && autoRetry) {
            // Resubmits the stored code automatically once; a later failure waits for the user's
            // retry.
            autoRetry = false;
            retryWith("Unable to connect to server. Retrying ...");
        } else {
            view.showStatus("Please check your internet connection and click try again. ");
        }
    }

    private void onConnectivityError(Throwable throwable) {
        view.showStatus("Please check your internet connection. ");
    }

    /**
     * Treats no active network, a disconnected network, or any exception while querying as
     * offline.
     */
    public boolean isOffline() {
        try {
            final ConnectivityManager cm = (ConnectivityManager) this.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo active = cm.getActiveNetworkInfo();
            return active == null || !active.isConnected();
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Resends the stored code with an empty status message.
     */
    public void retry() {
        retryWith("");
    }

    /**
     * Does nothing when no code has been submitted yet.
     */
    private void retryWith(String message) {
        if (this.activationCode != null) {
            submitCode(this.activationCode, message);
        }
    }

    /**
     * Cancels pending requests first so their callbacks cannot reach the view after it finishes.
     */
    public void dispose() {
        this.disposables.dispose();
        this.view.finish();
    }


    /**
     * Forwards downloader status text to the view's message area. The presenter creates it when an
     * update is offered.
     */
    public final class MessageListener implements UpdateDownloader.UpdateListener {
        /**
         * Private so that only the presenter creates listeners, when an update download starts.
         */
        private MessageListener() {
        }

        @Override
        public void onStatus(String message) {
            view.showMessage(message);
        }
    }
}
