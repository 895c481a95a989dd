/*
 * Robolectric tests of the four-page intro. Each test prepares the data folder, builds
 * IntroActivity and gets its ViewPager. It then finds page views by their title text, checks the
 * circle indicator's widths and the skip and start buttons, and checks the stored first-opening
 * preferences. The last test skips to the end and taps start to check that the study screen opens.
 */
package com.dravilin.essentialword.Activities;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.dravilin.essentialword.Host;
import com.dravilin.essentialword.R;
import com.dravilin.essentialword.SharedKeys;
import com.dravilin.essentialword.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {
    private Context context;
    private IntroActivity intro;
    private ViewPager pager;

    @Before
    public void setUp() throws Exception {
        context = Host.giveDataFolder();
        intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        pager = intro.findViewById(R.id.mIntro_pager);
        Host.idle(100);
    }

    /**
     * The titles are listed in page order, and page() matches a page by its title because
     * ViewPager's child order need not follow adapter positions.
     */
    private static final String[] TITLES = {"Learn new words", "Listen", "Test yourself", "Track progress"};

    private View page(int position) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (TITLES[position].equals(((TextView) child.findViewById(R.id.mTitle)).getText().toString())) {
                return child;
            }
        }
        // Only the pages the pager has built are its children, so asking for a page outside that
        // range fails here instead of returning null.
        throw new AssertionError("page " + position + " not built");
    }

    private int circleWidth(int position, int circle) {
        return page(position).findViewById(circle).getLayoutParams().width;
    }

    @Test
    public void showsFourPagesAndStoresTheFirstOpening() {
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("Each lesson teaches twelve words in three levels.",
                ((TextView) page(0).findViewById(R.id.mDescription)).getText().toString());
        // This call only checks that the last page has been built. After the first opening, the
        // rate counter must be 3 and the second-opening flag must be set.
        page(3);
        assertEquals(3, Utils.loadPreferencesInt(context, SharedKeys.RATE_COUNT));
        assertTrue(Utils.loadPreferencesBool(context, SharedKeys.IS_SECOND_OPENING));
    }

    @Test
    public void indicatorFollowsThePageOnceTheSwipeSettles() {
        // The jump is made without animation, and the idle scroll state is passed in by hand
        // because the indicator only updates when a swipe settles.
        pager.setCurrentItem(1, false);
        intro.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
        // getDimension gives a float, and the cast truncates it, matching the int width held in
        // the layout params.
        int selected = (int) context.getResources().getDimension(R.dimen.selected_circle_size);
        int unselected = (int) context.getResources().getDimension(R.dimen.unselected_circle_size);
        assertEquals(selected, circleWidth(1, R.id.mCircle2));
        assertEquals(unselected, circleWidth(1, R.id.mCircle1));
        // Start stays hidden on every page but the last.
        assertEquals(View.INVISIBLE, page(1).findViewById(R.id.mStart).getVisibility());
    }

    @Test
    public void skipJumpsToTheLastPageAndStartOpensTheStudyScreen() {
        page(0).findViewById(R.id.mSkip).performClick();
        // The host draws frames, and each draw moves the pager's smooth scroll on.
        for (int i = 0; i < 60; i++) {
            // 60 frames of 16 give about a second, enough for the smooth scroll to reach page 3.
            Host.idle(16);
            pager.computeScroll();
        }
        assertEquals(3, pager.getCurrentItem());
        assertEquals(View.VISIBLE, page(3).findViewById(R.id.mStart).getVisibility());
        assertEquals(View.INVISIBLE, page(3).findViewById(R.id.mSkip).getVisibility());

        page(3).findViewById(R.id.mStart).performClick();
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(StudyViewActivity.class.getName(), next.getComponent().getClassName());
        // The default passed is true, so a missing extra would fail; the screen must put false.
        assertFalse(next.getBooleanExtra("open_study_act", true));
        assertTrue(intro.isFinishing());
    }
}
