/*
 * Robolectric tests of the word detail screen, opened with a Word under the extra "word". One test
 * loads a real word from the seeded database and checks its texts, audio rows, sentence pages and
 * like toggle, and that back returns the updated word. The others pass made-up words that have no
 * database rows, to pin how the type and synonym lists are turned into text.
 */
package com.dravilin.essentialword.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dravilin.essentialword.Cache.DBAdapter;
import com.dravilin.essentialword.Entities.Word;
import com.dravilin.essentialword.Host;
import com.dravilin.essentialword.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LearnActivityTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = Host.giveDataFolder();
    }

    private LearnActivity open(Word word) {
        LearnActivity learn = Robolectric.buildActivity(LearnActivity.class,
                new Intent(context, LearnActivity.class).putExtra("word", word)).setup().get();
        Host.idle(100);
        return learn;
    }

    /** A word with no audio or mems in the database, to check the type and synonym texts. */
    private View openWord(String word, String type, String synonym) {
        Word w = new Word();
        // Id 999 has no rows in the seeded database, so no audio rows or sentences are shown and
        // only the texts are under test.
        w.setId(999);
        w.setWord(word);
        w.setType(type);
        w.setSynonym(synonym);
        return open(w).getWindow().getDecorView();
    }

    @Test
    public void showsTheWordWithAudioRowsMemsAndLikeAndReturnsIt() {
        DBAdapter db = DBAdapter.getInstance(context);
        // Index 1 of the default lesson's words is "brave", which is word id 2 in the table.
        Word brave = db.getLessonWords(db.getDefaultLesson()).get(1);
        LearnActivity learn = open(brave);
        View screen = learn.getWindow().getDecorView();
        assertEquals("brave", Host.text(screen, R.id.mWord));
        assertEquals("شجاع", Host.text(screen, R.id.mMeaning));
        assertEquals("/breɪv/", Host.text(screen, R.id.mPronunciation));
        // The stored type abbreviations are spelled out in full and joined by a comma.
        assertEquals("adjective,verb", Host.text(screen, R.id.mType));
        assertEquals("bold, fearless", Host.text(screen, R.id.mSynonym));
        assertEquals(R.drawable.flow_word_0, Host.image(screen, R.id.mProgress));
        // Brave has two audio rows, so the second row shows and the third is gone.
        assertEquals(View.VISIBLE, learn.findViewById(R.id.mLayout_audio2).getVisibility());
        assertEquals(View.GONE, learn.findViewById(R.id.mLayout_audio3).getVisibility());

        ViewPager mems = learn.findViewById(R.id.mView_pager);
        // There are three sentence pages, and the pager opens on the middle one, so both arrows
        // have somewhere to go.
        assertEquals(3, mems.getAdapter().getCount());
        assertEquals(1, mems.getCurrentItem());
        View page = mems.getChildAt(0);
        page.findViewById(R.id.mArrow_next).performClick();
        assertEquals(2, mems.getCurrentItem());
        page.findViewById(R.id.mArrow_prev).performClick();
        assertEquals(1, mems.getCurrentItem());

        assertEquals(R.drawable.btn_fave2, Host.image(screen, R.id.mLike_icon));
        // Tapping like swaps the icon and writes isLiked = 1 for word id 2 straight into the
        // table.
        learn.findViewById(R.id.mLike_icon).performClick();
        assertEquals(R.drawable.btn_faved2, Host.image(screen, R.id.mLike_icon));
        assertEquals(1, Host.number(context, "SELECT isLiked FROM tbl_Word WHERE id = ?", "2"));

        learn.findViewById(R.id.mBack_icon).performClick();
        assertTrue(learn.isFinishing());
        // Back finishes with RESULT_OK and returns the word with its new like flag, which
        // LikeActivity relies on.
        assertEquals(Activity.RESULT_OK, shadowOf(learn).getResultCode());
        assertEquals(1, ((Word) shadowOf(learn).getResultIntent().getSerializableExtra("word")).getIsLiked());
    }

    @Test
    public void typesAreSpelledOutInOrder() {
        // Known abbreviations join with no space. An unknown entry such as 'x' is kept as written,
        // after a comma and a space.
        assertEquals("noun,adverb", Host.text(openWord("w", "['n', 'adv']", "['w']"), R.id.mType));
        assertEquals("adjective, x", Host.text(openWord("w", "['adj', 'x']", "['w']"), R.id.mType));
    }

    @Test
    public void synonymsDropTheWordAndKeepTwo() {
        // The word itself is dropped whatever its case, and at most two synonyms are kept. When
        // the dropped entry comes first, the kept text starts with a space, as the second case
        // expects.
        assertEquals("glad, merry", Host.text(openWord("happy", "['adj']", "['glad', 'Happy', 'merry']"), R.id.mSynonym));
        assertEquals(" glad", Host.text(openWord("happy", "['adj']", "['happy', 'glad', 'merry']"), R.id.mSynonym));
        assertEquals("glad", Host.text(openWord("happy", "['adj']", "['glad']"), R.id.mSynonym));
    }
}
