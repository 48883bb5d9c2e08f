package android.support.v4.app;

import android.app.Activity;

/**
 * Stand-in for the support library's FragmentActivity, which no registry here serves: Glide 3
 * names it in an overload of Glide.with and tests contexts against it. The app uses androidx, so
 * nothing is ever an instance of it.
 */
public class FragmentActivity extends Activity {
}
