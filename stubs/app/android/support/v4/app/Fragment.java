package android.support.v4.app;

/**
 * Stand-in for the support library's Fragment, which no registry here serves: Glide 3 names it in
 * an overload of Glide.with. The app uses androidx, so nothing is ever an instance of it.
 */
public class Fragment {
}
