/*
 * Runs StartupActivity end to end under Robolectric against a local activation server, then
 * reports what the startup screen ended up showing. The server starts first and its URL is
 * published as a system property before the activity is built and set up. The bridge's activate
 * method is then called as the page script would call it. The test waits for the error view before
 * it prints the visible texts and renders the layout to a PNG, and a finally block stops the
 * server whatever happens.
 */
package com.player.zaltv;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import activation.ActivationServer;

import com.play.iptvshqip.R;
import com.player.zaltv.presentation.view.activity.StartupActivity;
import com.player.zaltv.ui.JsBridge;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its host would, with Robolectric as the host: the activation server stand-in
 * runs on this machine, StartupActivity opens through the real manifest, the code given as
 * -Dcode=... (default 1234) is entered on the activation page, and the screen's texts are printed
 * and drawn to target/startup.png. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Port 0 lets the server take any free port, so url() is the only way to reach it.
        ActivationServer server = ActivationServer.start(0);
        System.setProperty("activation.server.url", server.url());
        try {
            StartupActivity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
            // The WebView's shadow returns the object registered under the name Android, which is
            // how page script reaches native code; the cast lets the test call activate directly.
            JsBridge bridge = (JsBridge) shadowOf(activity.webView).getJavascriptInterface("Android");
            bridge.activate(System.getProperty("code", "1234"));
            // Blocks until the error text is visible, so the printout and the picture show the
            // screen after activation has answered.
            ScreenTests.waitFor(() -> activity.findViewById(R.id.startup_error).getVisibility() == View.VISIBLE);
            for (int id : new int[]{R.id.startup_title, R.id.startup_message, R.id.startup_status, R.id.startup_warning, R.id.startup_error}) {
                TextView view = activity.findViewById(id);
                if (view.getVisibility() == View.VISIBLE) {
                    System.out.println(activity.getResources().getResourceEntryName(id) + ": " + view.getText());
                }
            }
            View root = ScreenTests.layout(activity);
            // 1280 by 720 pixels matches the w1280dp-h720dp qualifiers because one dp is one pixel
            // at mdpi.
            Bitmap bitmap = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/startup.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }
}
