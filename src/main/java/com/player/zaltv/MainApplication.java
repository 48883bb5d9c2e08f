/*
 * Holds process-wide state as statics: the activated account, the user id, a version string used
 * as a fallback user agent, and one shared cookie store. onCreate installs the RxJava error
 * handler, makes the cookie manager the JVM default and wraps it in an OkHttp cookie jar, starts
 * crash reporting, and forces English. setAccountInfo copies the account's expiry settings into
 * the running instance, so that copy only happens once onCreate has set instance.
 */
package com.player.zaltv;

import android.content.res.Configuration;
import android.text.TextUtils;

import androidx.multidex.MultiDexApplication;

import com.bugsnag.android.Bugsnag;
import com.play.iptvshqip.R;
import com.player.zaltv.model.io.models.AccountInfo;

import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.Locale;

import okhttp3.JavaNetCookieJar;

public class MainApplication extends MultiDexApplication {

    private static AccountInfo accountInfo;
    private static String userId;
    private static String versionInfo = "";
    private static JavaNetCookieJar cookieJar;
    /**
     * The default CookieHandler and every jar returned by getCookieJar share this one store, so
     * cookies set through either path are visible to both.
     */
    private static final CookieManager cookieManager = new CookieManager();
    private static MainApplication instance;

    /** Whether the account asks for re-activation after startupTimeoutSeconds of playback. */
    public boolean startupTimeoutEnabled;
    public long startupTimeoutSeconds;

    static {
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
    }

    public static String getCurrentUserId() {
        return userId == null ? "" : userId;
    }

    public static void setUserId(String userId) {
        MainApplication.userId = userId;
        if (BuildFlags.crashReportingEnabled) {
            // Passes the normalised value, so a null id reaches the crash reporter as an empty
            // string.
            Bugsnag.setUserId(getCurrentUserId());
        }
    }

    public static void setAccountInfo(AccountInfo accountInfo) {
        MainApplication.accountInfo = accountInfo;
        // Before onCreate, or for a null account, the timeout fields keep their previous values.
        if (instance != null && accountInfo != null) {
            instance.startupTimeoutEnabled = accountInfo.shouldExpire;
            instance.startupTimeoutSeconds = accountInfo.expDuration;
        }
    }

    public static MainApplication getInstance() {
        return instance;
    }

    /** True when the activated account has a guide to load. */
    public boolean isGuideEnabled() {
        return accountInfo != null && accountInfo.hasEpgUrl();
    }

    public static AccountInfo getAccountInfo() {
        return accountInfo;
    }

    public static JavaNetCookieJar getCookieJar() {
        JavaNetCookieJar jar = cookieJar;
        // Before onCreate a fresh jar is built on each call, still backed by the shared
        // cookieManager.
        return jar == null ? new JavaNetCookieJar(cookieManager) : jar;
    }

    // Undeliverable RxJava errors are swallowed.
    private static void reportError(Throwable error) {
    }

    @Override
    public void onCreate() {
        Consumer<Throwable> errorHandler = MainApplication::reportError;
        // The handler can only be set while RxJavaPlugins is not locked down; it is installed
        // before super.onCreate so it covers everything that follows.
        if (RxJavaPlugins.isLockdown()) {
            throw new IllegalStateException("Plugins can't be changed anymore");
        }
        RxJavaPlugins.setErrorHandler(errorHandler);

        super.onCreate();
        instance = this;

        if (CookieHandler.getDefault() != cookieManager) {
            CookieHandler.setDefault(cookieManager);
        }

        if (cookieJar == null) {
            cookieJar = new JavaNetCookieJar(cookieManager);
        }

        // CRASH REPORTING WITH BUGSNAG
        if (BuildFlags.crashReportingEnabled) {
            Bugsnag.init(this);
        }

        androidx.appcompat.app.AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // USE ENGLISH LANGUAGE
        Locale locale = new Locale("en");
        Locale.setDefault(locale);
        Configuration config = getBaseContext().getResources().getConfiguration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());

        // Produces the app name followed by "1.2.2 (22)"; Locale.US keeps the number formatting
        // independent of the default locale.
        versionInfo = String.format(
                Locale.US, "%s %s (%d)",
                getString(R.string.app_name),
                "1.2.2",
                22
        );
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public static String getVersionInfo() {
        return versionInfo;
    }

    public static String getUserAgent() {
        String agent = System.getProperty("http.agent");
        // The system http.agent property wins; versionInfo is used only when that property is
        // empty or missing.
        if (TextUtils.isEmpty(agent)) {
            return versionInfo;
        }
        return agent;
    }

    public static String getUserAgentAt(int index) {
        // index must be non-negative; with three agents, index 2 returns the third one and index 3
        // falls back to versionInfo.
        if (accountInfo != null && accountInfo.getUserAgents().length - 1 >= index)
            return accountInfo.getUserAgents()[index];
        return versionInfo == null ? "" : versionInfo;
    }
}
