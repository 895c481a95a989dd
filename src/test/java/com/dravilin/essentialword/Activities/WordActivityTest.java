/*
 * Opens the word list of the default lesson with words 1 and 2 raised to progress 5. It then
 * checks the header, the rows and the learned count, the like toggle and its storage, the detail
 * round trip, the collapsing toolbar title, and the continue and back exits. setUp builds
 * WordActivity from an intent carrying the lesson that DBAdapter returns. row() idles before
 * reading a holder so the list is laid out first.
 */
package com.dravilin.essentialword.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.dravilin.essentialword.Cache.DBAdapter;
import com.dravilin.essentialword.Entities.Lesson;
import com.dravilin.essentialword.Entities.Word;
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
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WordActivityTest {
    private Context context;
    private WordActivity words;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        context = Host.giveDataFolder();
        // Progress 5 counts as learned, so row 0 gets flow_word_5, the header reads 2 of 12 and
        // the bar sits at 2.
        Host.sql(context, "UPDATE tbl_Word SET progress = ? WHERE id IN (1, 2)", 5);
        Lesson lesson = DBAdapter.getInstance(context).getDefaultLesson();
        words = Robolectric.buildActivity(WordActivity.class,
                new Intent(context, WordActivity.class).putExtra("lesson", lesson)).setup().get();
        list = words.findViewById(R.id.mRecycler_word);
        Host.idle(100);
    }

    private View row(int position) {
        Host.idle(100);
        // Returns the laid-out row view, and needs the row to be bound, because an unbound
        // position gives a null holder.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void showsTheLessonItsWordsAndTheLearnedCount() {
        View root = words.getWindow().getDecorView();
        assertEquals("Lesson 1", Host.text(root, R.id.mLesson));
        assertEquals("12 words", Host.text(root, R.id.mCount));
        assertEquals(R.drawable.flow_lesson_0, Host.image(root, R.id.mIcon_lesson));
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals("happy", Host.text(row(0), R.id.mWord));
        assertEquals("خوشحال", Host.text(row(0), R.id.mMeaning));
        assertEquals(R.drawable.flow_word_5, Host.image(row(0), R.id.mProgress));
        assertEquals(R.drawable.flow_word_0, Host.image(row(2), R.id.mProgress));
        assertEquals("2", Host.text(root, R.id.mLearned_words));
        assertEquals("12", Host.text(root, R.id.mMax_progress));
        assertEquals(2, ((ProgressBar) words.findViewById(R.id.mProgress_hrztl)).getProgress());
    }

    /** Database handles that are still open, the app's own ones once the test's are closed. */
    private int openDatabases() {
        int open = 0;
        // getActiveDatabases is reached by reflection, and only handles that are still open are
        // counted.
        for (SQLiteDatabase db : ReflectionHelpers.<List<SQLiteDatabase>>callStaticMethod(SQLiteDatabase.class, "getActiveDatabases")) {
            open += db.isOpen() ? 1 : 0;
        }
        return open;
    }

    @Test
    public void likeIconTogglesAndIsStored() {
        row(0).findViewById(R.id.mLike).performClick();
        // After storing a like, no database handle may stay open.
        assertEquals("storing it leaves no handle open", 0, openDatabases());
        assertEquals(R.drawable.like_ac, Host.image(row(0), R.id.mLike));
        // The click writes isLiked for word 1, going to 1 and then back to 0 on the second click.
        assertEquals(1, Host.number(context, "SELECT isLiked FROM tbl_Word WHERE id = ?", "1"));
        row(0).findViewById(R.id.mLike).performClick();
        assertEquals(R.drawable.like_de, Host.image(row(0), R.id.mLike));
        assertEquals(0, Host.number(context, "SELECT isLiked FROM tbl_Word WHERE id = ?", "1"));
    }

    @Test
    public void wordTapOpensItsDetailAndTheReturnedLikeUpdatesTheRow() {
        row(2).performClick();
        Intent request = shadowOf(words).getNextStartedActivity();
        assertEquals(LearnActivity.class.getName(), request.getComponent().getClassName());
        Word word = (Word) request.getSerializableExtra("word");
        assertEquals("quick", word.getWord());
        // The word is liked only in the result handed back with RESULT_OK, so row 2's icon changes
        // from the returned extra alone.
        word.setIsLiked(1);
        shadowOf(words).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("word", word));
        assertEquals(R.drawable.like_ac, Host.image(row(2), R.id.mLike));

        // Word taps count up in SPLASH_AD_COUNT_WORD: the second tap leaves 2 and the third sets
        // it to 0 while still opening the detail.
        row(2).performClick();
        assertEquals(2, Utils.loadPreferencesInt(context, SharedKeys.SPLASH_AD_COUNT_WORD));
        row(2).performClick();
        assertEquals(0, Utils.loadPreferencesInt(context, SharedKeys.SPLASH_AD_COUNT_WORD));
        assertEquals(LearnActivity.class.getName(),
                shadowOf(words).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void collapsedToolbarShowsTheTitle() {
        AppBarLayout appBar = words.findViewById(R.id.mAppBarLayout);
        // Collapsing without animation shows the title at once, and expanding hides it again.
        appBar.setExpanded(false, false);
        Host.idle(100);
        assertEquals(View.VISIBLE, words.findViewById(R.id.mTitle).getVisibility());
        assertEquals("Lesson 1", Host.text(words.getWindow().getDecorView(), R.id.mTitle));
        appBar.setExpanded(true, false);
        Host.idle(100);
        assertEquals(View.GONE, words.findViewById(R.id.mTitle).getVisibility());
    }

    @Test
    public void continueOpensTheStudyScreenOnThisLesson() {
        words.findViewById(R.id.mLayout_continue).performClick();
        Intent intent = shadowOf(words).getNextStartedActivity();
        assertEquals(StudyViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, ((Lesson) intent.getSerializableExtra("lesson")).getId());
        // Continue sends open_study_act "false", unlike the "true" of a level advance, and closes
        // the list.
        assertEquals("false", intent.getSerializableExtra("open_study_act"));
        assertTrue(words.isFinishing());
    }

    @Test
    public void backSavesTheLessonAndOpensHome() {
        // Back stores the lesson as JSON under CURRENT_LESSON, opens home and finishes.
        words.onBackPressed();
        Lesson saved = new Gson().fromJson(Utils.loadPreferencesStr(context, SharedKeys.CURRENT_LESSON), Lesson.class);
        assertEquals(1, saved.getId());
        assertEquals(HomeActivity.class.getName(),
                shadowOf(words).getNextStartedActivity().getComponent().getClassName());
        assertTrue(words.isFinishing());
    }
}
