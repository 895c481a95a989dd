/*
 * Robolectric tests of the liked-words list. Each test marks the first N words liked in the table
 * and builds LikeActivity. It then taps rows, which open LearnActivity, and feeds results back
 * through the shadow as if LearnActivity had returned. It also answers the unlike dialog and
 * checks the list, the empty view, the table and the ad-gate counter.
 */
package com.dravilin.essentialword.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dravilin.essentialword.Entities.Word;
import com.dravilin.essentialword.Host;
import com.dravilin.essentialword.R;
import com.dravilin.essentialword.SharedKeys;
import com.dravilin.essentialword.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LikeActivityTest {
    private Context context;
    private LikeActivity like;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        context = Host.giveDataFolder();
    }

    private void open(int likedWords) {
        // Words are liked by id before the activity is built, so its first query already sees
        // them.
        Host.sql(context, "UPDATE tbl_Word SET isLiked = ? WHERE id <= ?", 1, likedWords);
        like = Robolectric.buildActivity(LikeActivity.class).setup().get();
        list = like.findViewById(R.id.mRecycler_like);
        Host.idle(100);
    }

    private View row(int position) {
        // The idle lets the recycler lay out rows again after an adapter change, before the holder
        // is looked up.
        Host.idle(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String wordAt(int position) {
        return ((TextView) row(position).findViewById(R.id.mWord)).getText().toString();
    }

    private Intent tap(int position) {
        row(position).performClick();
        return shadowOf(like).getNextStartedActivity();
    }

    private void answer(Intent request, int isLiked) {
        Word word = (Word) request.getSerializableExtra("word");
        word.setIsLiked(isLiked);
        // This stands in for LearnActivity's answer: the same word, with the like flag the test
        // chose, under the key "word" with RESULT_OK.
        shadowOf(like).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("word", word));
    }

    @Test
    public void likedWordsOpenTheirDetailAndComeBackUpdated() {
        open(3);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(View.GONE, like.findViewById(R.id.mLayout_noData).getVisibility());

        // Row 1 is word id 2, "brave". Returning it unliked must drop it, which moves the third
        // liked word, "quick", up to row 1.
        Intent request = tap(1);
        assertEquals(LearnActivity.class.getName(), request.getComponent().getClassName());
        assertEquals("brave", ((Word) request.getSerializableExtra("word")).getWord());
        answer(request, 0);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("quick", wordAt(1));

        // Returning a word still liked keeps the count and the order.
        answer(tap(0), 1);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("happy", wordAt(0));
    }

    @Test
    public void everyThirdTapGoesThroughTheAdGate() {
        open(1);
        assertEquals(LearnActivity.class.getName(), tap(0).getComponent().getClassName());
        // Each tap raises SPLASH_AD_COUNT_LIKE. The third tap sets it back to 0 and still opens
        // LearnActivity.
        assertEquals(1, Utils.loadPreferencesInt(context, SharedKeys.SPLASH_AD_COUNT_LIKE));
        tap(0);
        assertEquals(2, Utils.loadPreferencesInt(context, SharedKeys.SPLASH_AD_COUNT_LIKE));
        assertEquals(LearnActivity.class.getName(), tap(0).getComponent().getClassName());
        assertEquals(0, Utils.loadPreferencesInt(context, SharedKeys.SPLASH_AD_COUNT_LIKE));
    }

    @Test
    public void unlikingAsksFirstNoKeepsItAndYesRemovesAndStoresIt() {
        open(2);
        row(0).findViewById(R.id.mLike).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.dislike_dialog),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // No keeps the row. The tap that follows shows that the word still goes out liked.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle(10);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(1, ((Word) tap(0).getSerializableExtra("word")).getIsLiked());

        row(0).findViewById(R.id.mLike).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(10);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("brave", wordAt(0));
        assertEquals(0, Host.number(context, "SELECT isLiked FROM tbl_Word WHERE id = ?", "1"));

        row(0).findViewById(R.id.mLike).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(10);
        // Removing the last liked word hides the list and shows the empty view instead.
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, like.findViewById(R.id.mLayout_noData).getVisibility());
    }
}
