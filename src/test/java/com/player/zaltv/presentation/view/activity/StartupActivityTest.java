/*
 * Checks the launcher activity and its activation flow against a local activation server that is
 * started per test and reached through the "activation.server.url" system property. Each test
 * launches StartupActivity through the manifest's launcher intent and triggers requests through
 * the JsBridge that the activation page's WebView exposes as "Android". It then waits until error,
 * status, warning or message texts appear, or until an activity is started. The tests cover
 * refusal, an unreachable server, no network, an offered update that is downloaded and handed to
 * the installer, and the automatic resend of a stored code.
 */
package com.player.zaltv.presentation.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import activation.ActivationServer;

import com.play.iptvshqip.R;
import com.player.zaltv.ui.JsBridge;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The launcher and the activation check, against the activation server stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {
    /**
     * Replaced before every test; stopServer shuts it down.
     */
    ActivationServer server;

    @Before
    public void startServer() throws Exception {
        server = ActivationServer.start(0);
        // Set before any activity is launched, so the activation requests in the test go to this
        // server.
        System.setProperty("activation.server.url", server.url());
    }

    @After
    public void stopServer() {
        server.stop();
        // Cleared so the following test cannot reach a server that is already stopped.
        System.clearProperty("activation.server.url");
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        com.player.zaltv.ScreenTests.waitFor(condition);
    }

    /**
     * A hidden view reads as "", so tests can wait for a message simply by waiting for non-empty
     * text.
     */
    static String text(StartupActivity activity, int id) {
        TextView view = activity.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    /**
     * Resolves the package's launch intent and asserts it targets StartupActivity, which proves
     * the manifest launcher entry before the activity is built with that same intent.
     */
    static StartupActivity launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(StartupActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(StartupActivity.class, launcher).setup().get();
    }

    @Test
    public void launcherShowsTheActivationPage() {
        StartupActivity activity = launch();
        assertEquals("file:///android_asset/activation.html", shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals("Activation", text(activity, R.id.startup_title));
        // The page's script reaches the activity only through this object, which is registered
        // under the name "Android".
        assertTrue(shadowOf(activity.webView).getJavascriptInterface("Android") instanceof JsBridge);
    }

    @Test
    public void enteredCodeIsRefusedByTheServer() throws Exception {
        StartupActivity activity = launch();
        JsBridge bridge = (JsBridge) shadowOf(activity.webView).getJavascriptInterface("Android");

        bridge.activate("123456");
        waitFor(() -> !text(activity, R.id.startup_error).isEmpty());
        assertEquals("The activation code \"123456\" is not valid.", text(activity, R.id.startup_error));
        // A refused code leaves the activity open so another code can be entered.
        assertTrue(!activity.isFinishing());

        bridge.activate("");
        // The earlier refusal is still displayed, so the wait looks for the quoted empty code to
        // tell the second message from the first.
        waitFor(() -> text(activity, R.id.startup_error).contains("\"\""));
        assertEquals("The activation code \"\" is not valid.", text(activity, R.id.startup_error));
    }

    @Test
    public void unreachableServerShowsTheConnectionStatus() throws Exception {
        // The server is stopped before launch, so the activation request fails to connect instead
        // of being refused; the expected status text keeps its trailing space.
        server.stop();
        StartupActivity activity = launch();
        JsBridge bridge = (JsBridge) shadowOf(activity.webView).getJavascriptInterface("Android");

        bridge.activate("123456");
        waitFor(() -> !text(activity, R.id.startup_status).isEmpty());
        assertEquals("Please check your internet connection and click try again. ", text(activity, R.id.startup_status));

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, retry reports the no-internet string instead of the connection
        // message.
        shadowOf(cm).setActiveNetworkInfo(null);
        bridge.retry();
        waitFor(() -> text(activity, R.id.startup_status).startsWith("No internet"));
        assertEquals(activity.getString(R.string.no_internet), text(activity, R.id.startup_status));
    }

    @Test
    public void offeredUpdateIsDownloadedAndHandedToTheInstaller() throws Exception {
        // Answers queued replies in order: first the activation reply, then the body served from
        // the update URL.
        okhttp3.mockwebserver.MockWebServer updates = new okhttp3.mockwebserver.MockWebServer();
        updates.start();
        try {
            // A refusal that also offers an update: the update warning comes first.
            updates.enqueue(new okhttp3.mockwebserver.MockResponse().setBody("{\"result\":2,\"invalidMessage\":\"no\",\"updateMessage\":\"A new version is ready\",\"updateUrl\":\""
                    + updates.url("/files/player-2.apk?from=/start") + "\"}"));
            // The file is saved as player-2.apk, so the query string in the update URL is not part
            // of the file name.
            updates.enqueue(new okhttp3.mockwebserver.MockResponse().setBody("APK bytes"));
            System.setProperty("activation.server.url", updates.url("/activate").toString());
            // As on a device, the public Downloads folder lies under the external storage root.
            java.io.File downloads = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS);
            // Makes the Downloads folder resolve under the external storage root, where the
            // downloaded file is written and later read back.
            org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(downloads.getParentFile().toPath());
            StartupActivity activity = launch();
            ((JsBridge) shadowOf(activity.webView).getJavascriptInterface("Android")).activate("123456");

            // peek leaves the recorded intent in place, so getNextStartedActivity below still
            // returns it.
            waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
            // Although the reply also carries a refusal message, only the update warning and the
            // installing message are checked.
            assertEquals("A new version is ready", text(activity, R.id.startup_warning));
            assertEquals("Installing Updates ...", text(activity, R.id.startup_message));
            Intent install = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The flags must be exactly these two, with no others set.
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION, install.getFlags());
            assertEquals("com.play.iptvshqip.provider", install.getData().getAuthority());
            java.io.File apk = new java.io.File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS), "player-2.apk");
            assertEquals("APK bytes", new String(java.nio.file.Files.readAllBytes(apk.toPath()), "UTF-8"));
            // After the installer is started, the activity is finishing.
            assertTrue(activity.isFinishing());
        } finally {
            // Runs even when an assertion fails, so the mock server does not outlive the test.
            updates.shutdown();
        }
    }

    @Test
    public void storedCodeIsSentAgainUnlessTheLastPlaylistLoadFailed() throws Exception {
        // Writes straight into the default shared preferences that StartupActivity reads at
        // launch.
        android.content.SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putString("activation_code", "777").commit();
        StartupActivity activity = launch();
        // The stored code is sent on launch without any call through the bridge.
        waitFor(() -> !text(activity, R.id.startup_error).isEmpty());
        assertEquals("The activation code \"777\" is not valid.", text(activity, R.id.startup_error));

        // While load_lock is set, a launch does not resend the stored code.
        prefs.edit().putBoolean("load_lock", true).commit();
        StartupActivity locked = launch();
        // Leaves time for any request to go out and its result to be posted, so the empty error
        // text shows that no request was made.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals("", text(locked, R.id.startup_error));
        ((JsBridge) shadowOf(locked.webView).getJavascriptInterface("Android")).retry();
        // retry clears the lock before this line runs, so it is asserted without waiting, and then
        // the stored code is sent again.
        assertTrue(!prefs.getBoolean("load_lock", true));
        waitFor(() -> !text(locked, R.id.startup_error).isEmpty());
        assertEquals("The activation code \"777\" is not valid.", text(locked, R.id.startup_error));
    }
}
