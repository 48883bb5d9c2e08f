/*
 * Robolectric tests, on a 1280x720 landscape screen, for two leanback screens. The browse activity
 * is fed two stored channels and must show one image card per channel, and its title orb must
 * start SearchActivity. The onboarding activity must show a visible guided step titled with the
 * activation notice, run full screen, and finish once its first action is clicked. A recursive
 * view walk turns the card texts into strings so that one assertion can compare them.
 */
package com.player.zaltv.presentation.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.ImageCardView;

import com.player.zaltv.ScreenTests;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The browse grid and the onboarding step, each opened by its intent. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class BrowseAndOnBoardingTest {

    @Before
    public void reset() throws Exception {
        // Runs before every test, so each test starts from the state that ScreenTests.reset leaves
        // and not from what an earlier test stored.
        ScreenTests.reset();
    }

    /**
     * Depth-first walk that appends "title / content" for every ImageCardView in child order.
     * Other leaf views are skipped, and a card's own children are never searched. With two cards
     * whose content text is empty, the list ends as "News One / " and "Sport One / ".
     */
    static void cards(View view, List<String> out) {
        if (view instanceof ImageCardView) {
            ImageCardView card = (ImageCardView) view;
            out.add(card.getTitleText() + " / " + card.getContentText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) cards(((ViewGroup) view).getChildAt(i), out);
        }
    }

    @Test
    public void browseShowsTheChannelsAsCardsAndItsSearchOrbOpensSearch() throws Exception {
        // Both channels are stored before the activity is built, so its first load can already see
        // them.
        ScreenTests.storeChannels(RuntimeEnvironment.getApplication(), "News One|News|news", "Sport One|Sport|sport");
        BrowseActivity activity = Robolectric.buildActivity(BrowseActivity.class).setup().get();
        List<String> shown = new ArrayList<>();
        // Rows may arrive after setup returns, so every check lays out again and redoes the walk
        // until exactly two cards are found. Clearing the list first keeps earlier passes from
        // doubling its entries.
        ScreenTests.waitFor(() -> {
            ScreenTests.layout(activity);
            shown.clear();
            cards(activity.getWindow().getDecorView(), shown);
            return shown.size() == 2;
        });
        // List.toString joins the entries with ", " inside brackets, and both content texts are
        // empty, so nothing follows either slash.
        assertEquals("[News One / , Sport One / ]", shown.toString());

        activity.findViewById(androidx.leanback.R.id.title_orb).performClick();
        // getNextStartedActivity takes the intent that the orb click started; only its target
        // class is checked.
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
    }

    @Test
    public void onBoardingShowsItsGuidedStepFullScreen() {
        OnBoardingActivity activity = Robolectric.buildActivity(OnBoardingActivity.class).setup().get();
        ScreenTests.layout(activity);
        GuidedStepSupportFragment step = GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(activity.getSupportFragmentManager());
        assertTrue(step != null && step.isVisible());
        TextView title = activity.findViewById(androidx.leanback.R.id.guidance_title);
        assertEquals(activity.getString(com.play.iptvshqip.R.string.activation_notice_title), title.getText().toString());
        // The bitwise and is non-zero only when the window's flags include FLAG_FULLSCREEN.
        assertTrue((activity.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // The first action is clicked directly, without a key press, and that alone must finish
        // the activity.
        step.onGuidedActionClicked(step.getActions().get(0));
        assertTrue(activity.isFinishing());
    }
}
