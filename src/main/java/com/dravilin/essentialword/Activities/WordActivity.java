/*
 * Shows the words of one lesson in a list under a collapsing header that holds the lesson name,
 * word count, progress icon and a learned-words progress bar. The lesson comes from the intent
 * extra, or from the database default when the extra is absent. onCreate resolves it before any
 * view code runs, because initView and setupWordRecycler both read it. onResume recomputes the
 * progress bar from the word list, so the counts refresh after returning from LearnActivity.
 * Tapping a word opens LearnActivity for a result, with an interstitial ad on a counter kept in
 * preferences. The continue layout or app bar opens StudyViewActivity, and back stores the lesson
 * as JSON before opening HomeActivity.
 */
package com.dravilin.essentialword.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.dravilin.essentialword.AdMobManager;
import com.dravilin.essentialword.Adapters.WordAdapter;
import com.dravilin.essentialword.Cache.DBAdapter;
import com.dravilin.essentialword.Entities.Lesson;
import com.dravilin.essentialword.Entities.Word;
import com.dravilin.essentialword.R;
import com.dravilin.essentialword.SharedKeys;
import com.dravilin.essentialword.Statistics;
import com.dravilin.essentialword.Utils;

import java.util.ArrayList;

public class WordActivity extends MyActivity implements View.OnClickListener, WordAdapter.OnItemClickListener {

    private static final String TAG = "WordActivity";
    /**
     * Request code for LearnActivity; onActivityResult only handles results that carry it.
     */
    private static final int REQUEST_CODE_WORD_ACT = 1;
    /**
     * Holds this activity, used both as the Context and as the click listener for views and the
     * adapter.
     */
    private WordActivity wordActivity;
    // layout
    private TextView mTitle;
    private TextView mLesson;
    private TextView mCount;
    private TextView mMax_progress;
    private TextView mLearned_words;
    private TextView mNext_word;
    private CoordinatorLayout mLayout_word_act;
    private RecyclerView mRecycler_word;
    private RelativeLayout mLayout_continue;
    private LinearLayout mLayout_menu;
    private ProgressBar mProgress_hrztl;
    private Toolbar mToolbar;
    private AppBarLayout mAppBarLayout;
    // adapter
    private WordAdapter mAdapter_word;
    // variable
    private ArrayList<Word> mWords;
    /**
     * Lesson whose words are shown; never null after onCreate's fallback to the database default.
     */
    private Lesson mCurrent_lesson;
    // AdMob
    private AdView mAdView;

    /**
     * Database singleton used for loading the lesson words and saving likes.
     */
    private DBAdapter db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word);
        // initialization
        wordActivity = WordActivity.this;
        db = DBAdapter.getInstance(wordActivity);

        // Must be resolved before initView, because initView, showProgress and setupWordRecycler
        // dereference the lesson.
        mCurrent_lesson = (Lesson) getIntent().getSerializableExtra(Statistics.LESSON);
        if (mCurrent_lesson == null) {
            mCurrent_lesson = db.getDefaultLesson();
        }

        // init views
        initView();
        // create recycler word
        setupWordRecycler();

        // called to change toolbar by showing title when it collapsed
        changeToolbarState();
        // AdMob ad
        setupBannerAd();


        // the result of this comparison is not used
        if (getIntent().getSerializableExtra(Statistics.BACK_FROM_LEARN) != null) {
            Object backLearn = getIntent().getSerializableExtra(Statistics.BACK_FROM_LEARN);
            backLearn.equals(Statistics.TRUE);
        }
    }

    private void initView() {

        // The same list object is passed to WordAdapter and later edited in place by updateWord
        // and updateLikeWord, so it must be created before setupWordRecycler.
        mWords = new ArrayList<>();

        mLayout_word_act = findViewById(R.id.mLayout_word_act);
        mRecycler_word = findViewById(R.id.mRecycler_word);
        mProgress_hrztl = findViewById(R.id.mProgress_hrztl);
        mMax_progress = findViewById(R.id.mMax_progress);
        mLearned_words = findViewById(R.id.mLearned_words);
        mTitle = findViewById(R.id.mTitle);
        mLesson = findViewById(R.id.mLesson);
        mCount = findViewById(R.id.mCount);
        mNext_word = findViewById(R.id.mNext_word);
        ImageView image_lesson = findViewById(R.id.mIcon_lesson);
        mLayout_continue = findViewById(R.id.mLayout_continue);
        mLayout_menu = findViewById(R.id.mLayout_menu);
        mToolbar = findViewById(R.id.mToolbar);
        mAppBarLayout = findViewById(R.id.mAppBarLayout);

        //set values
        mLesson.setText(mCurrent_lesson.getName());
        mCount.setText(mCurrent_lesson.getCount());
        mTitle.setText(mCurrent_lesson.getName());
        // Sets the header icon from the lesson's progress level.
        showProgress(image_lesson);

        setupClickListener();
    }

    private void setupClickListener() {
        // Both views share one listener, and onClick ignores which view was tapped, so either one
        // opens the study view.
        mLayout_continue.setOnClickListener(wordActivity);
        mAppBarLayout.setOnClickListener(wordActivity);
    }

    private void setupWordRecycler() {

        // Clearing before addAll keeps a repeated call from duplicating the lesson's words.
        mWords.clear();
        mWords.addAll(db.getLessonWords(mCurrent_lesson));

        LinearLayoutManager layoutManager = new LinearLayoutManager(wordActivity);
        mRecycler_word.setLayoutManager(layoutManager);

        mAdapter_word = new WordAdapter(wordActivity, mWords, false);
        mRecycler_word.setAdapter(mAdapter_word);

        mAdapter_word.setOnItemClickListener(wordActivity);
    }

    /**
     * Counts words whose progress equals PROGRESS_WORD_6. For example, with 12 words of which 3
     * are at that level, the bar gets max 12 and progress 3, and the labels read "3" and "12".
     */
    private void setupProgressBar() {
        // count the learned words of the lesson
        int curr_progress = 0;
        for (Word word : mWords) {
            if (word.getProgress() == Statistics.PROGRESS_WORD_6) {
                curr_progress += 1;
            }
        }

        // setup the horizontal ProgressBar
        setHrztlProgressMax();
        // The max is set first because ProgressBar clamps progress to the current max.
        mProgress_hrztl.setProgress(curr_progress);
        // Appending "" turns the int into text; passing a bare int to setText would be read as a
        // string resource id.
        mLearned_words.setText(curr_progress + "");

    }

    /**
     * Max is the list size, so an empty lesson gives max 0 and the label "0".
     */
    public void setHrztlProgressMax() {
        int max = mWords.size();
        mProgress_hrztl.setMax(max);
        mMax_progress.setText(max + "");
    }

    // to store the current lesson as JSON in the preferences
    private void storeLesson() {
        // Gson serializes the lesson's fields into one string stored under CURRENT_LESSON.
        Gson gson = new Gson();
        String json = gson.toJson(mCurrent_lesson);
        Utils.savePreferencesStr(wordActivity, SharedKeys.CURRENT_LESSON, json);
    }

    private void openStudyView() {
        // Passes the lesson and OPEN_STUDY_ACT set to FALSE, then finishes this screen so it
        // leaves the back stack.
        startActivity(new Intent(wordActivity, StudyViewActivity.class)
                .putExtra(Statistics.LESSON, mCurrent_lesson)
                .putExtra(Statistics.OPEN_STUDY_ACT, Statistics.FALSE));
        wordActivity.finish();
    }

    private void openHomeActivity() {
        startActivity(new Intent(wordActivity, HomeActivity.class));
    }

    private void openLearnActivity(Word word) {
        // Started for a result so onActivityResult can copy the returned word's like flag into the
        // list.
        startActivityForResult(new Intent(wordActivity, LearnActivity.class)
                .putExtra(Statistics.WORD, word), REQUEST_CODE_WORD_ACT);
    }

    /**
     * Collapsed state: hides the menu row and shows the title in the toolbar.
     */
    private void visibleToolbar() {
        mLayout_menu.setVisibility(View.INVISIBLE);
        mToolbar.setBackgroundColor(getResources().getColor(R.color.colorBackground));
        mTitle.setVisibility(View.VISIBLE);
    }

    /**
     * Expanded or partly scrolled state: shows the menu row and hides the title, with GONE so it
     * takes no space.
     */
    private void invisibleToolbar() {
        mLayout_menu.setVisibility(View.VISIBLE);
        mToolbar.setBackgroundColor(getResources().getColor(R.color.colorBackground));
        mTitle.setVisibility(View.GONE);
    }

    private void changeToolbarState() {
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is 0 when fully expanded and minus the total scroll range when
                // fully collapsed. For example, with a range of 300, an offset of -300 shows the
                // title, while -120 or 0 show the menu.
                if (Math.abs(verticalOffset) == appBarLayout.getTotalScrollRange()) {
                    //  Collapsed
                    visibleToolbar();
                } else if (verticalOffset == 0) {
                    //  Expanded
                    invisibleToolbar();
                } else {
                    //  Somewhere in between
                    invisibleToolbar();
                }
            }
        });
    }

    /**
     * Matches by id, copies only the progress, stops at the first match and refreshes the whole
     * list even when no id matched.
     */
    public void updateWord(Word value) {
        for (Word word : mWords) {
            if (word.getId() == value.getId()) {
                word.setProgress(value.getProgress());
                break;
            }
        }
        mRecycler_word.getAdapter().notifyDataSetChanged();
    }

    /**
     * Same lookup as updateWord, but copies only the like flag.
     */
    private void updateLikeWord(Word word) {
        for (Word value : mWords) {
            if (value.getId() == word.getId()) {
                value.setIsLiked(word.getIsLiked());
                break;
            }
        }
        mRecycler_word.getAdapter().notifyDataSetChanged();
    }

    private void showProgress(ImageView progress) {
        // Progress levels 2 and 3 share flow_lesson_1. A value outside the five listed levels
        // leaves the icon unchanged.
        switch (mCurrent_lesson.getProgress()) {
            case Statistics.PROGRESS_LESSON_1:
                progress.setImageResource(R.drawable.flow_lesson_0);
                break;

            case Statistics.PROGRESS_LESSON_2:
                progress.setImageResource(R.drawable.flow_lesson_1);
                break;

            case Statistics.PROGRESS_LESSON_3:
                progress.setImageResource(R.drawable.flow_lesson_1);
                break;

            case Statistics.PROGRESS_LESSON_4:
                progress.setImageResource(R.drawable.flow_lesson_2);
                break;

            case Statistics.PROGRESS_LESSON_5:
                progress.setImageResource(R.drawable.flow_lesson_3);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On RESULT_OK the intent is read without a null check, so LearnActivity must return one
        // that holds a WORD extra.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_WORD_ACT) {
            Word word = (Word) data.getSerializableExtra(Statistics.WORD);
            updateLikeWord(word);
        }
    }

    @Override
    public void onClick(View view) {
        openStudyView();
    }

    @Override
    public void onItemClick(final Word word, int position) {
        // Number of word taps since the last interstitial, kept in preferences so it carries over
        // between visits.
        int ad_Count = Utils.loadPreferencesInt(wordActivity, SharedKeys.SPLASH_AD_COUNT_WORD);

        // The ad shows on the tap where the stored count equals SPLASH_AD_COUNT, then the count
        // restarts at 0. With SPLASH_AD_COUNT 3, stored values 0, 1, 2 and 3 give one ad every
        // four taps.
        if (ad_Count == Statistics.SPLASH_AD_COUNT) {

            adMobManager.showInterstitialAd(new AdMobManager.IInterstitialListener() {
                @Override
                public void onAdClosed() {
                    // LearnActivity opens only from the callbacks, after the ad closes or when it
                    // could not load, so the tap opens the word in either case.
                    openLearnActivity(word);
                }

                @Override
                public void onAdNotLoaded() {
                    openLearnActivity(word);
                }
            });

            // Reset at once and saved below, without waiting for the ad callbacks.
            ad_Count = 0;
        } else {
            ad_Count++;
            openLearnActivity(word);
        }

        // Saved on every tap, in both branches.
        Utils.savePreferencesInt(wordActivity, SharedKeys.SPLASH_AD_COUNT_WORD, ad_Count);

    }

    @Override
    public void onLikeClick(Word word, int position) {
        // Writes the tapped word's like state to the database; mWords is not changed here.
        db.updateWordLike(word);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate on first display and again when returning from LearnActivity, so
        // learned counts stay current.
        setupProgressBar();
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity first; the lesson is then stored and HomeActivity started.
        super.onBackPressed();
        storeLesson();
        openHomeActivity();
    }

    @Override
    public void setupBannerAd() {
        // The parent's banner setup runs before this screen loads its own AdView.
        super.setupBannerAd();
        mAdView = findViewById(R.id.adView);
        // limit the ad content rating
        Bundle extras = new Bundle();
        extras.putString("max_ad_content_rating", getString(R.string.content_rating));

        // The extras bundle is attached for the AdMob network only, passing the content-rating
        // limit with the request.
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
        mAdView.loadAd(adRequest);
    }
}
