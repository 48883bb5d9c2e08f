/*
 * Shows the bundled licenses text in a TextView by reading the whole raw resource at once, and
 * shows a fixed error message if anything fails.
 */
package com.player.zaltv;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.play.iptvshqip.R;

import java.io.InputStream;

public class LicensesActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_licenses);

        TextView licensesRes = findViewById(R.id.licensesRes);
        try (InputStream is = getResources().openRawResource(R.raw.licenses)) {
            // available() sizes the buffer and one read fills it; the bytes are decoded with the
            // default charset.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            licensesRes.setText(new String(buffer));
        } catch (Exception e) {
            licensesRes.setText("Error: can't read licenses file.");
        }
    }
}
