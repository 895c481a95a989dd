/*
 * Drives the study screen through Robolectric on lesson 1 of the app database, first rewriting
 * word and lesson rows with SQL so each test starts from a known state. Helpers start the
 * activity, read the learn fragment's word, find the test fragment by its tag, pick a right or
 * wrong option by matching card text against the tested word, and press dialog buttons. Each
 * helper idles afterwards so posted and delayed work has run. Tests then check the screen, the
 * progress bar, and the stored rows and preferences after each step.
 */
package com.dravilin.essentialword.Activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravilin.essentialword.Entities.Lesson;
import com.dravilin.essentialword.Fragments.TestFragment;
import com.dravilin.essentialword.Host;
import com.dravilin.essentialword.R;
import com.dravilin.essentialword.SharedKeys;
import com.dravilin.essentialword.Utils;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 12 to 14: the study loop, its tests, and pause and exit, on lesson 1 of the real database.
 */
@RunWith(RobolectricTestRunner.class)
public class StudyViewActivityTest {
    private Context context;
    /**
     * Kept so a test can drive the lifecycle by hand, as the pause test does with pause, stop,
     * restart and resume.
     */
    private ActivityController<StudyViewActivity> controller;
    private StudyViewActivity study;

    @Before
    public void setUp() throws Exception {
        context = Host.giveDataFolder();
        // Frames come with the clock, as on a device, so the 30 s test timer takes 30 s.
        ShadowChoreographer.setPaused(true);
    }

    /** Sets lesson 1's words, in id order from 1, to these progress values, all seen. */
    private void words(int... progress) {
        // Ids are taken as i + 1, so words(5, 5, 5, 3) sets ids 1 to 4 and leaves the rest of the
        // lesson as it was.
        for (int i = 0; i < progress.length; i++) {
            Host.sql(context, "UPDATE tbl_Word SET progress = ?, isSeen = ? WHERE id = ?", progress[i], 1, i + 1);
        }
    }

    private void lesson(int currentLevelId, int progress) {
        Host.sql(context, "UPDATE tbl_Lesson SET currentLevelId = ?, progress = ? WHERE id = ?", currentLevelId, progress, 1);
    }

    private int db(String sql, int id) {
        // The id goes in as text, the form Host.number takes its bind arguments in.
        return Host.number(context, sql, String.valueOf(id));
    }

    private void start() {
        controller = Robolectric.buildActivity(StudyViewActivity.class).setup();
        study = controller.get();
        // Gives the screen's start-up work 500 ms to run before any assertion reads the first
        // word.
        Host.idle(500);
    }

    private View learnView() {
        return study.getSupportFragmentManager().findFragmentByTag("fragment_learn").getView();
    }

    private String shownWord() {
        return ((TextView) learnView().findViewById(R.id.mWord)).getText().toString();
    }

    private TestFragment test() {
        Fragment fragment = study.getSupportFragmentManager().findFragmentByTag("fragment_test");
        // Null covers both no fragment under the tag and a fragment that has been removed, so
        // tests can assert a test has ended with assertNull.
        return fragment != null && fragment.isAdded() ? (TestFragment) fragment : null;
    }

    private void next() {
        learnView().findViewById(R.id.mLayout_next_word).performClick();
        Host.idle(500);
    }

    private List<CardView> options() {
        RecyclerView recycler = test().getView().findViewById(R.id.mRecycler_test);
        List<CardView> cards = new ArrayList<>();
        for (int i = 0; i < recycler.getAdapter().getItemCount(); i++) {
            // Every option must be laid out, because an unbound position gives a null holder here.
            cards.add((CardView) recycler.findViewHolderForAdapterPosition(i).itemView);
        }
        return cards;
    }

    private String question() {
        return ((TextView) test().getView().findViewById(R.id.mQuestion)).getText().toString();
    }

    private String wordOf(int id) {
        return Host.wordText(context, "word", id);
    }

    private CardView option(boolean right) {
        int answer = test().getCorrectAnswerId();
        for (CardView card : options()) {
            String text = ((TextView) card.findViewById(R.id.mOption)).getText().toString();
            // A card counts as the answer when it shows either the word or the meaning of the
            // correct id, because one kind of test lists words and the other lists meanings. With
            // right false, the first card that is not the answer is returned.
            boolean isAnswer = text.equals(wordOf(answer)) || text.equals(Host.wordText(context, "meaning", answer));
            if (isAnswer == right) {
                return card;
            }
        }
        // Reached when no card fits, for example when a wrong option is asked for and every card
        // shows the answer.
        throw new AssertionError("no such option");
    }

    private int colour(CardView card) {
        return card.getCardBackgroundColor().getDefaultColor();
    }

    private int colour(int id) {
        return context.getResources().getColor(id);
    }

    private int bar() {
        return ((ProgressBar) study.findViewById(R.id.mProgress_hrztl)).getProgress();
    }

    private AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        Host.idle(100);
    }

    /** Answers the shown test and lets the 1.5 s result delay pass. */
    private void answer(boolean right) {
        option(right).performClick();
        Host.idle(2000);
    }

    @Test
    public void showsTheLowestProgressWordMarksItSeenAndNextGoesOn() {
        // Raising words 1 and 2 to progress 1 makes word 3, "quick", the word shown first.
        Host.sql(context, "UPDATE tbl_Word SET progress = ? WHERE id IN (1, 2)", 1);
        start();
        assertEquals("quick", shownWord());
        assertEquals("adjective,adverb", Host.text(learnView(), R.id.mType));
        assertEquals(" fast", Host.text(learnView(), R.id.mSynonym));
        assertEquals(1, db("SELECT isSeen FROM tbl_Word WHERE id = ?", 3));
        assertEquals(1, db("SELECT learned FROM tbl_Lesson WHERE id = ?", 1));
        assertEquals(1, db("SELECT progress FROM tbl_Lesson WHERE id = ?", 1));
        assertEquals(1, bar());
        assertEquals(28, ((ProgressBar) study.findViewById(R.id.mProgress_hrztl)).getMax());

        next();
        // Next may either show another word or switch to a test, so both outcomes are accepted. A
        // test can only ask about "quick", because it is the only word seen so far.
        if (test() == null) {
            assertNotEquals("quick", shownWord());
            assertEquals(2, bar());
        } else {
            assertTrue(test().isVisible());
            assertEquals("quick", wordOf(test().getCorrectAnswerId()));
        }
    }

    @Test
    public void testsAlternateQuestionAndOptionsAndStoreTheAnswer() {
        // Four seen words at progress 0 give the test enough candidates.
        words(0, 0, 0, 0);
        // Starting at 14 makes the first switch the 15th, so the count is expected back at 0.
        Utils.savePreferencesInt(context, SharedKeys.SPLASH_AD_COUNT, 14);
        start();
        next();
        assertEquals("every 15th switch passes the ad gate", 0, Utils.loadPreferencesInt(context, SharedKeys.SPLASH_AD_COUNT));
        int tested = test().getCorrectAnswerId();
        // The first test asks the meaning and offers 4 words. The next test is the other way round
        // and offers 6 options.
        assertEquals(Host.wordText(context, "meaning", tested), question());
        assertEquals(4, options().size());
        CardView right = option(true);
        answer(true);
        assertEquals(colour(R.color.colorCorrectAnswer), colour(right));
        // A right answer moves the tested word from 0 to 1 and the bar to 1.
        assertEquals(1, db("SELECT progress FROM tbl_Word WHERE id = ?", tested));
        assertEquals(1, bar());

        // The learn screen moved straight on to the next test, the other way round.
        tested = test().getCorrectAnswerId();
        assertEquals(wordOf(tested), question());
        assertEquals(6, options().size());
        int progress = db("SELECT progress FROM tbl_Word WHERE id = ?", tested);
        CardView correct = option(true);
        CardView wrong = option(false);
        // A wrong pick colours the chosen card wrong and the right card correct. After the delay
        // the test closes, the tested word is shown again and its progress is unchanged.
        wrong.performClick();
        assertEquals(colour(R.color.colorWrongAnswer), colour(wrong));
        assertEquals(colour(R.color.colorCorrectAnswer), colour(correct));
        Host.idle(2000);
        assertNull(test());
        assertEquals(wordOf(tested), shownWord());
        assertEquals(progress, db("SELECT progress FROM tbl_Word WHERE id = ?", tested));
    }

    @Test
    public void timeOutColoursEveryOptionAndTheQuestionOpensTheWord() {
        words(0, 0, 0, 0);
        start();
        next();
        // Tapping the question opens the word's detail while the test fragment stays.
        test().getView().findViewById(R.id.mLayout_question).performClick();
        Intent detail = shadowOf(study).getNextStartedActivity();
        assertEquals(LearnActivity.class.getName(), detail.getComponent().getClassName());

        int tested = test().getCorrectAnswerId();
        // 30.1 s runs past the 30 s timer, so the time-out colours every option as a wrong pick
        // would.
        Host.idle(30100);
        assertEquals(colour(R.color.colorCorrectAnswer), colour(option(true)));
        assertEquals(colour(R.color.colorWrongAnswer), colour(option(false)));
        Host.idle(2000);
        assertNull(test());
        assertEquals(wordOf(tested), shownWord());
    }

    @Test(timeout = 30000)
    public void nextShowsANewWordWhenNoSeenWordIsLeftToTest() {
        Host.sql(context, "UPDATE tbl_Word SET progress = ? WHERE id <= ?", 4, 4);
        // Every coin flip picks a test, and every index draw the first word left. The time-out
        // interrupts the main thread, and the next draw then ends a loop that never stops.
        ReflectionHelpers.setStaticField(Utils.class, "RANDOM", new Random() {
            @Override
            public int nextInt(int bound) {
                if (Thread.interrupted()) {
                    throw new AssertionError("the draws never end");
                }
                // A bound of 2 is the coin flip and always gives 1. Any other bound is an index
                // draw and always gives 0.
                return bound == 2 ? 1 : 0;
            }
        });
        try {
            start();
            next();
            answer(true);
            assertNull(test());
            // After the right answer no further test follows and word 2 is shown, so the draws
            // came to an end.
            assertEquals(wordOf(2), shownWord());
        } finally {
            // A fresh Random puts back real draws for the tests that follow, even when this one
            // fails.
            ReflectionHelpers.setStaticField(Utils.class, "RANDOM", new Random());
        }
    }

    @Test
    public void wrongAnswersOnAWellKnownWordCountItsDeadlineThenDropIt() {
        // Words 1 to 3 are at 5 and word 4, "ancient", is at 3 with a deadline of 2, so it is
        // shown first.
        words(5, 5, 5, 3);
        Host.sql(context, "UPDATE tbl_Word SET testDeadline = ? WHERE id = ?", 2, 4);
        start();
        assertEquals("ancient", shownWord());
        next();
        answer(false);
        // Each wrong answer raises testDeadline by one, here from 2 to 3, and leaves the bar at 1.
        assertEquals(3, db("SELECT testDeadline FROM tbl_Word WHERE id = ?", 4));
        assertEquals(1, bar());

        next();
        answer(false);
        assertEquals(1, bar());
        next();
        assertEquals("level 1 drops the word, so the level is done",
                context.getString(R.string.level_comp_desc), message(dialog()));
    }

    /** Lesson 1 at this level and progress, with one word left a right answer short of learned. */
    private void finishLevel(int currentLevelId, int lessonProgress) {
        lesson(currentLevelId, lessonProgress);
        // Each level takes four words, so level 1 sets ids 1 to 4 and level 3 sets ids 1 to 12.
        // All are at 5 except the last, at 4, so one right answer completes the level.
        int[] progress = new int[currentLevelId * 4];
        java.util.Arrays.fill(progress, 5);
        progress[progress.length - 1] = 4;
        words(progress);
        start();
        next();
        answer(true);
    }

    @Test
    public void finishedLevelAdvancesAndGoStudiesTheNextLevel() {
        finishLevel(1, 1);
        // From level 1 at progress 1, completion moves the lesson to level 2 and progress 2 and
        // resets learned to 0.
        assertEquals(2, db("SELECT currentLevelId FROM tbl_Lesson WHERE id = ?", 1));
        assertEquals(2, db("SELECT progress FROM tbl_Lesson WHERE id = ?", 1));
        assertEquals(0, db("SELECT learned FROM tbl_Lesson WHERE id = ?", 1));
        AlertDialog dialog = dialog();
        assertEquals(context.getString(R.string.level_comp_desc), message(dialog));

        // Go restarts the study with open_study_act "true" and the lesson at level 2. Starting
        // that intent shows "borrow", a word of the new level.
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(study.isFinishing());
        Intent intent = shadowOf(study).getNextStartedActivity();
        assertEquals("true", intent.getSerializableExtra("open_study_act"));
        assertEquals(2, ((Lesson) intent.getSerializableExtra("lesson")).getCurrentLevelId());
        study = (StudyViewActivity) Host.start(intent);
        Host.idle(100);
        assertEquals("borrow", shownWord());
    }

    @Test
    public void quitLeavesForHome() {
        finishLevel(1, 1);
        // Quit goes home with exit_from_learn set to "true".
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        Intent intent = shadowOf(study).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("true", intent.getStringExtra("exit_from_learn"));
    }

    @Test
    public void lastLevelShowsLessonComplete() {
        // Completing level 3 at progress 3 sets progress 4 and shows the lesson-complete message
        // instead of the level one. Its positive button goes home.
        finishLevel(3, 3);
        assertEquals(4, db("SELECT progress FROM tbl_Lesson WHERE id = ?", 1));
        AlertDialog dialog = dialog();
        assertEquals(context.getString(R.string.lesson_complete), message(dialog));
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(HomeActivity.class.getName(),
                shadowOf(study).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void learnedLessonRunsAsReviewWithoutProgress() {
        // With all 12 words at 5 the lesson is already learned. Answering right opens a new test
        // fragment but leaves every word at 5 and the lesson's learned and progress at 0.
        words(5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5);
        start();
        assertEquals("happy", shownWord());
        next();
        TestFragment first = test();
        answer(true);
        assertNotEquals(first, test());
        assertEquals(0, Host.number(context, "SELECT COUNT(*) FROM tbl_Word WHERE lessonId = 1 AND progress != 5"));
        assertEquals(0, db("SELECT learned FROM tbl_Lesson WHERE id = ?", 1));
        assertEquals(0, db("SELECT progress FROM tbl_Lesson WHERE id = ?", 1));
    }

    @Test
    public void pauseHidesTheStudyAndTheTimerResumesWhereItStopped() {
        words(0, 0, 0, 0);
        start();
        next();
        View container = study.findViewById(R.id.mContainer);
        // The pause comes 10 s into the 30 s timer. The container hides and the big play button
        // shows.
        Host.idle(10000);
        study.findViewById(R.id.mPlay_small).performClick();
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(View.VISIBLE, study.findViewById(R.id.mLayout_play).getVisibility());
        Host.idle(60000);
        // Sixty seconds paused on each side of a full lifecycle round trip still leave the test
        // open.
        controller.pause().stop().restart().resume();
        Host.idle(60000);
        assertNotNull("leaving the app and coming back keeps the test paused", test());
        study.findViewById(R.id.mPlay_big).performClick();
        assertEquals(View.VISIBLE, container.getVisibility());

        // Only unpaused time counts: 10 + 5 + 14 = 29 s leaves the options untouched, and another
        // 1.5 s passes 30 s and colours them. The 1 s idled while paused adds nothing.
        Host.idle(5000);
        study.findViewById(R.id.mPlay_small).performClick();
        Host.idle(1000);
        study.onBackPressed();
        assertEquals("back while paused resumes", View.VISIBLE, container.getVisibility());
        Host.idle(14000);
        assertEquals(colour(R.color.colorBackground), colour(option(false)));
        Host.idle(1500);
        assertEquals(colour(R.color.colorWrongAnswer), colour(option(false)));
    }

    @Test
    public void backAsksAndYesSavesTheLessonAndGoesHome() {
        // The ad count starts at 5, and leaving with Yes is expected to reset it to 0.
        Utils.savePreferencesInt(context, SharedKeys.SPLASH_AD_COUNT, 5);
        start();
        // The exit button opens the same question as Back, and No keeps the screen running.
        study.findViewById(R.id.mLayout_exit).performClick();
        assertEquals(context.getString(R.string.back), message(dialog()));
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(study.isFinishing());

        study.onBackPressed();
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        // Yes stores the lesson as JSON under CURRENT_LESSON. It holds learned 1 because opening
        // the screen showed one word.
        Lesson saved = new Gson().fromJson(Utils.loadPreferencesStr(context, SharedKeys.CURRENT_LESSON), Lesson.class);
        assertEquals(1, saved.getId());
        assertEquals(1, saved.getLearned());
        assertEquals(0, Utils.loadPreferencesInt(context, SharedKeys.SPLASH_AD_COUNT));
        Intent home = shadowOf(study).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(study.isFinishing());
    }
}
