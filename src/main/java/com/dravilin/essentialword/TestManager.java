/*
 * Builds the multiple-choice options for one word and checks an answer by comparing word ids. The
 * number of options switches between two sizes on each call, through a flag kept in shared
 * preferences.
 */
package com.dravilin.essentialword;

import android.content.Context;

import com.dravilin.essentialword.Cache.DBAdapter;
import com.dravilin.essentialword.Entities.Word;

import java.util.ArrayList;

public class TestManager {
    private static final String TAG = "TestManager";
    private static final int OPTIONS_LIMIT1 = 3;
    private static final int OPTIONS_LIMIT2 = 5;
    /**
     * The word being tested; it is the correct option.
     */
    private Word mWord;
    private Context mContext;
    private DBAdapter db;

    public TestManager(Word word, Context context) {
        mWord = word;
        mContext = context;
        db = DBAdapter.getInstance(mContext);
    }

    /**
     * Builds the answer options: wrong options from the database plus the
     * correct word inserted at a random position.
     */
    public ArrayList<Word> getOptionalTest() {
        int optionsLimit = getOptionsLimit();
        ArrayList<Word> words = new ArrayList<>(db.getOptionsTest(mWord, optionsLimit));
        // ArrayList.add accepts an index from 0 to the list size. If the database returns
        // optionsLimit wrong words, the result has 4 or 6 options.
        words.add(Utils.getRandom(0, optionsLimit), mWord);
        return words;
    }

    // Alternates the number of options between calls
    private int getOptionsLimit(){
        boolean isLimitChanged = Utils.loadPreferencesBool(mContext, SharedKeys.IS_LIMITED_CHANGED);
        int limit = isLimitChanged ? OPTIONS_LIMIT2 : OPTIONS_LIMIT1;
        Utils.savePreferencesBool(mContext, SharedKeys.IS_LIMITED_CHANGED, !isLimitChanged);
        return limit;
    }

    /**
     * Only the id decides correctness.
     */
    public boolean isCorrectAnswer(int id) {
        return mWord.getId() == id;
    }
}
