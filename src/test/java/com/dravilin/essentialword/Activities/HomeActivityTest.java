/*
 * Robolectric tests of the home screen. Each test first prepares the data folder through Host,
 * then builds and resumes a fresh HomeActivity. It changes the word table with Host.sql or the
 * preferences with Utils, clicks views or presses back, and checks the shown texts, the stored
 * counters and the intents the activity starts. The seeded data holds 2 lessons and 504 words,
 * with 12 words in lesson 1.
 */
package com.dravilin.essentialword.Activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravilin.essentialword.AdMobManager;
import com.dravilin.essentialword.Entities.Lesson;
import com.dravilin.essentialword.Host;
import com.dravilin.essentialword.R;
import com.dravilin.essentialword.SharedKeys;
import com.dravilin.essentialword.Statistics;
import com.dravilin.essentialword.Utils;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private Context context;
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        // The data folder is prepared before the activity is built, so that its first load reads
        // the seeded database.
        context = Host.giveDataFolder();
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        Host.idle(100);
    }

    private String text(int id) {
        return Host.text(home.getWindow().getDecorView(), id);
    }

    /**
     * findViewHolderForAdapterPosition gives null for a row that has not been laid out, so this is
     * only used for cards already on screen.
     */
    private View card(int position) {
        return ((RecyclerView) home.findViewById(R.id.mRecycler_lesson))
                .findViewHolderForAdapterPosition(position).itemView;
    }

    private Intent next() {
        // Each call takes the next recorded intent in start order, and returns null when none is
        // left.
        return shadowOf(home).getNextStartedActivity();
    }

    private Lesson lessonOf(Intent intent) {
        return (Lesson) intent.getSerializableExtra(Statistics.LESSON);
    }

    @Test
    public void overviewShowsLessonsRightToLeftAndRefreshesOnResume() {
        RecyclerView lessons = home.findViewById(R.id.mRecycler_lesson);
        assertEquals(2, lessons.getAdapter().getItemCount());
        assertEquals("Lesson 1", Host.text(card(0), R.id.mName));
        assertEquals("12 words", Host.text(card(0), R.id.mCount));
        assertEquals(R.drawable.flow_lesson_0, Host.image(card(0), R.id.mProgress));
        // Card 0 sits to the right of card 1, which checks the right-to-left grid.
        assertTrue(card(0).getLeft() > card(1).getLeft());
        assertEquals("0", text(R.id.mWords_learned));
        assertEquals("504", text(R.id.mWords_all));

        // 13 learned words: 13 / 504 gives 2.6%, and 13 / 12 one badge.
        Host.sql(context, "UPDATE tbl_Word SET progress = ? WHERE id <= ?", 5, 13);
        // Pausing and resuming runs the activity's resume path, which must reread the counts that
        // changed in the database.
        controller.pause().resume();
        assertEquals("13", text(R.id.mWords_learned));
        assertEquals("2.6%", text(R.id.mPercent));
        assertEquals("1", text(R.id.mBadge));
        ProgressBar bar = home.findViewById(R.id.mProgress_hrztl);
        assertEquals(504, bar.getMax());
        assertEquals(13, bar.getProgress());
    }

    @Test
    public void tappingALessonOpensItsWords() {
        // Card 1 is the second lesson, so its intent must carry lesson id 2.
        card(1).performClick();
        Intent intent = next();
        assertEquals(WordActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, lessonOf(intent).getId());
        // The home screen finishes itself after opening a lesson.
        assertTrue(home.isFinishing());
    }

    @Test
    public void continueOpensTheSavedLessonElseTheLatestSeenOne() {
        // Word 14 lies past lesson 1's twelve words. Marking it seen, with no saved lesson, must
        // make continue pick lesson 2.
        Host.sql(context, "UPDATE tbl_Word SET isSeen = ? WHERE id = ?", 1, 14);
        home.findViewById(R.id.mLayout_continue).performClick();
        assertEquals(2, lessonOf(next()).getId());

        Lesson saved = new Lesson();
        saved.setId(1);
        // The saved JSON carries only id 1. It must win over the seen word 14, which is still set.
        // The expected name "Lesson 1" is not in the JSON, so the screen fills in the lesson's
        // name from another source.
        Utils.savePreferencesStr(context, SharedKeys.CURRENT_LESSON, new Gson().toJson(saved));
        home.findViewById(R.id.mLayout_continue).performClick();
        Intent intent = next();
        assertEquals(WordActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Lesson 1", lessonOf(intent).getName());
        assertEquals(Statistics.FALSE, intent.getSerializableExtra(Statistics.BACK_FROM_LEARN));
    }

    @Test
    public void continueWithNothingSeenOpensTheFirstLesson() {
        // With no saved lesson and no seen word, continue falls back to lesson 1.
        home.findViewById(R.id.mLayout_continue).performClick();
        Lesson lesson = lessonOf(next());
        assertEquals(1, lesson.getId());
        assertEquals("Lesson 1", lesson.getName());
    }

    @Test
    public void linksOpenLikedWordsTheStorePrivacyAndTheAd() {
        home.findViewById(R.id.mFab_like).performClick();
        assertEquals(LikeActivity.class.getName(), next().getComponent().getClassName());

        home.findViewById(R.id.mLayout_rate).performClick();
        // The market URI is expected, so the store-app branch of openAppRating is taken here.
        assertEquals("market://details?id=com.dravilin.essentialword", next().getDataString());

        home.findViewById(R.id.mLayout_privacy).performClick();
        Intent privacy = next();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(context.getString(R.string.privacy_link), privacy.getDataString());

        // adRequest is cleared first, so the assertion after the click shows that the click itself
        // raised it.
        AdMobManager.getInstance(home).adRequest = false;
        home.findViewById(R.id.mLayout_ad).performClick();
        assertTrue(AdMobManager.getInstance(home).adRequest);
    }

    @Test
    public void doubleBackWithinTwoSecondsExitsAndCountsTheExit() {
        // Nonzero counters are seeded so the exit can be shown to reset both to 0.
        Utils.savePreferencesInt(context, SharedKeys.SPLASH_AD_COUNT, 7);
        Utils.savePreferencesInt(context, SharedKeys.SPLASH_AD_COUNT_WORD, 2);
        View root = home.getWindow().getDecorView();

        // The first press only shows the exit message and keeps the screen open.
        home.onBackPressed();
        Host.idle(100);
        assertTrue(Host.shows(root, context.getString(R.string.exit_app)));
        // The idle passes the two-second window, so the next press counts as a first press again
        // and must not exit.
        Host.idle(2000);
        home.onBackPressed();
        assertFalse("the window closed after 2 s", home.isFinishing());

        // This press comes right after the one before it, inside the window, so the screen
        // finishes.
        home.onBackPressed();
        assertTrue(home.isFinishing());
        // The rate counter goes from unset to 1 on exit.
        assertEquals(1, Utils.loadPreferencesInt(context, SharedKeys.RATE_COUNT));
        assertEquals(0, Utils.loadPreferencesInt(context, SharedKeys.SPLASH_AD_COUNT));
        assertEquals(0, Utils.loadPreferencesInt(context, SharedKeys.SPLASH_AD_COUNT_WORD));
    }

    @Test
    public void backAtRateStepShowsTheRateDialogWithItsBanner() {
        // With the rate counter at RATE_STEP, back shows the rate dialog instead of exiting and
        // sets the counter back to 0.
        Utils.savePreferencesInt(context, SharedKeys.RATE_COUNT, Statistics.RATE_STEP);
        home.onBackPressed();
        assertFalse(home.isFinishing());
        assertEquals(0, Utils.loadPreferencesInt(context, SharedKeys.RATE_COUNT));

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.rate_desc),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The test expects Host.contentRating to report "G" for the dialog's banner.
        assertEquals("G", Host.contentRating((AdView) dialog.findViewById(R.id.adView_rate)));
        // The negative button of this dialog opens the store page, as the market URI below shows.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle(10);
        assertEquals("market://details?id=com.dravilin.essentialword", next().getDataString());
    }
}
