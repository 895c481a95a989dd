/*
 * Runs a study session for one lesson by swapping a learn fragment and a test fragment in the same
 * container. The lesson comes from the launching intent or, if that is absent, the database
 * default. The fragments call back through the listener methods. A learn result hides the learn
 * fragment and adds a test for that word. A test result removes the test and re-shows learning
 * with reLearn. Timer ticks drive the circular bar, and score changes raise the horizontal bar and
 * the stored learned count. An interstitial can precede each swap, governed by a counter kept in
 * preferences. MODE toggles play and pause, hiding the container and stopping the test timer.
 */
package com.dravilin.essentialword.Activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dinuscxj.progressbar.CircleProgressBar;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.dravilin.essentialword.AdMobManager;
import com.dravilin.essentialword.Cache.DBAdapter;
import com.dravilin.essentialword.Entities.Lesson;
import com.dravilin.essentialword.Entities.Word;
import com.dravilin.essentialword.Fragments.LearnFragment;
import com.dravilin.essentialword.Fragments.TestFragment;
import com.dravilin.essentialword.R;
import com.dravilin.essentialword.SharedKeys;
import com.dravilin.essentialword.Statistics;
import com.dravilin.essentialword.Utils;

public class StudyViewActivity extends MyActivity implements LearnFragment.FragmentLearnListener, TestFragment.FragmentTestListener, View.OnClickListener {
    public static final int TEST_DEADLINE = 3;
    private static final String TAG = StudyViewActivity.class.getSimpleName();
    /**
     * Compared only with Statistics.PLAY_MODE and STOP_MODE; onCreate sets PLAY_MODE, and the play
     * views, Back and onResume read it.
     */
    private int MODE = 0;//-1 timer playing, -2 timer stopped
    private StudyViewActivity studyViewActivity;
    private boolean isOpenAgain;
    private DBAdapter db;
    private LinearLayout mLayout_exit, mLayout_play;
    private ImageView mPlay_small, mPlay_big, mBg_timer_start;
    private FrameLayout mContainer;
    private ProgressBar mProgress_hrztl;
    private CircleProgressBar mProgress_circle;
    private LearnFragment mLearnFragment;
    private TestFragment mTestFragment;
    private AdView mAdView;
    private Lesson mCurrent_lesson; //current learning or testing lesson


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView because requestWindowFeature is allowed only before content
        // exists; it applies only where Utils.hasNavigationBar is true.
        hideStatusBar();
        setContentView(R.layout.activity_study_view);
        studyViewActivity = this;
        db = DBAdapter.getInstance(studyViewActivity);
        // A missing extra yields null, which triggers the fallback below.
        mCurrent_lesson = (Lesson) getIntent().getSerializableExtra(Statistics.LESSON);

        //fall back to the default lesson
        if (mCurrent_lesson == null) {
            mCurrent_lesson = db.getDefaultLesson();
        }

        initView();
        // Needs the content view set, since it finds adView in the layout.
        setupBannerAd();

        MODE = Statistics.PLAY_MODE;
        isOpenAgain = getIntent().getBooleanExtra(Statistics.OPEN_STUDY_ACT, false);
        // When this extra equals Statistics.TRUE, the first learn fragment is added only after the
        // interstitial closes or fails to load; otherwise it is added at once.
        if (Statistics.TRUE.equals(getIntent().getSerializableExtra(Statistics.OPEN_STUDY_ACT))) {
            adMobManager.showInterstitialAd(new AdMobManager.IInterstitialListener() {
                @Override
                public void onAdClosed() {
                    initLearnFragment();
                }

                @Override
                public void onAdNotLoaded() {
                    initLearnFragment();
                }
            });
        } else {
            initLearnFragment();
        }
    }


    /**
     * initialize views
     */
    private void initView() {
        mContainer = findViewById(R.id.mContainer);
        mProgress_circle = findViewById(R.id.mProgress_circle);
        mProgress_hrztl = findViewById(R.id.mProgress_hrztl);
        mPlay_small = findViewById(R.id.mPlay_small);
        mPlay_big = findViewById(R.id.mPlay_big);
        mBg_timer_start = findViewById(R.id.mBg_timer_start);
        mLayout_play = findViewById(R.id.mLayout_play);
        mLayout_exit = findViewById(R.id.mLayout_exit);

        setupClickListener();
    }


    /**
     * full screen
     */
    private void hideStatusBar() {
        if (Utils.hasNavigationBar(getResources())) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * setup click listeners for the play and exit views
     */
    private void setupClickListener() {
        mPlay_small.setOnClickListener(studyViewActivity);
        mPlay_big.setOnClickListener(studyViewActivity);
        mLayout_exit.setOnClickListener(studyViewActivity);
    }

    /**
     * Max is three times the word count, twice, plus the word count, so seven per word: 10 words
     * give 30 + 30 + 10 = 70. The bar then starts from the lesson's learned count.
     */
    public void setHrztlProgressMax() {
        int wordsSize = Utils.loadPreferencesInt(studyViewActivity, SharedKeys.WORDS_SIZE);
        int progressMax = wordsSize * 3;
        mProgress_hrztl.setMax(progressMax + progressMax + wordsSize);
        mProgress_hrztl.setProgress(mCurrent_lesson.getLearned());
    }

    /**
     * Reads the bar before updating it, so both the bar and the database get old value plus delta:
     * 12 plus 3 stores 15 as the lesson's learned value.
     */
    private void updateHrztlProgress(int updateScore) {
        int totalProgress = mProgress_hrztl.getProgress();
        mProgress_hrztl.setProgress(totalProgress + updateScore);
        db.updateLessonLearned(mCurrent_lesson, totalProgress + updateScore);
    }

    private void initLearnFragment() {
        mLearnFragment = LearnFragment.newInstance(mCurrent_lesson);
        // commitAllowingStateLoss lets this run from ad callbacks even after the state has been
        // saved, where commit would throw IllegalStateException.
        getSupportFragmentManager().beginTransaction().add(R.id.mContainer, mLearnFragment, Statistics.FRAGMENT_LEARN).commitAllowingStateLoss();
    }

    private void initTestFragment(Word word, boolean isFullyLearned) {
        // A new test fragment is made for every word and removed again in setupLearn.
        mTestFragment = TestFragment.newInstance(word, isFullyLearned);
        // The FRAGMENT_TEST tag must match the lookups in switchToStop, switchToPlay, onPause
        // and onResume.
        getSupportFragmentManager().beginTransaction().add(R.id.mContainer, mTestFragment, Statistics.FRAGMENT_TEST).commitAllowingStateLoss();
    }


    /**
     * setup play button behaviour
     */
    private void setupPlay() {
        // Any MODE other than PLAY_MODE switches to play.
        if (MODE == Statistics.PLAY_MODE) {
            switchToStop();
        } else {
            switchToPlay();
        }
    }


    private void switchToStop() {
        // Swaps in the play icon and overlay. The instanceof test also covers a null lookup when
        // no test is showing.
        mPlay_small.setImageResource(R.drawable.play_small);
        mContainer.setVisibility(View.GONE);
        mLayout_play.setVisibility(View.VISIBLE);
        MODE = Statistics.STOP_MODE;
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(Statistics.FRAGMENT_TEST);
        if (fragment instanceof TestFragment)
            ((TestFragment) fragment).switchToStopTimer();
    }

    private void switchToPlay() {
        // Reverses switchToStop: pause icon, container visible, overlay gone, and the test timer
        // restarted if a test is present.
        mPlay_small.setImageResource(R.drawable.pause);
        mContainer.setVisibility(View.VISIBLE);
        mLayout_play.setVisibility(View.GONE);
        MODE = Statistics.PLAY_MODE;
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(Statistics.FRAGMENT_TEST);
        if (fragment instanceof TestFragment)
            ((TestFragment) fragment).switchToPlayTimer();
    }

    private void setupTest() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The learn fragment is hidden, not removed, so its state survives for the return trip;
        // the circle timer and its background then appear.
        if (mLearnFragment.isAdded()) {
            transaction.hide(mLearnFragment);
            transaction.commitAllowingStateLoss();
        }
        mProgress_circle.setVisibility(View.VISIBLE);
        mBg_timer_start.setVisibility(View.VISIBLE);
    }

    private void setupLearn() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Requires mTestFragment from initTestFragment, which holds because setupLearn runs only
        // from onInputTestSent.
        transaction.remove(mTestFragment);
        // If the learn fragment is no longer attached, a new one is added in its own transaction,
        // and the callers then call reLearn on that new instance.
        if (mLearnFragment.isAdded()) {
            transaction.show(mLearnFragment);
        } else
            initLearnFragment();
        transaction.commitAllowingStateLoss();
        mProgress_circle.setVisibility(View.GONE);
        mBg_timer_start.setVisibility(View.GONE);
    }


    private void openHomeActivity() {
        // Carries EXIT_FROM_LEARN set to Statistics.TRUE; finishing drops this screen from the
        // back stack.
        startActivity(new Intent(studyViewActivity, HomeActivity.class).putExtra(Statistics.EXIT_FROM_LEARN, Statistics.TRUE));
        studyViewActivity.finish();
    }

    private void showExitDialog() {
        // No is given a null listener, so it just dismisses the dialog and the session continues.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(getString(R.string.back))
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Saves the lesson and clears the ad counter before leaving, so the stored
                        // counter is gone before the next session.
                        storeLesson();   //store current lesson
                        Utils.clearFromShared(studyViewActivity, SharedKeys.SPLASH_AD_COUNT);
                        openHomeActivity();
                    }
                })
                .setNegativeButton(getString(R.string.no), null)
                .show();


        //change font style
        Typeface mTypeface = Typeface.createFromAsset(getAssets(), "font/IRANYekanMobileBold(FaNum).ttf");
        TextView textView = dialog.findViewById(android.R.id.message);

        // The buttons and message view exist only after show(), so the styling follows it.
        Button btnPos = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button btnNeg = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);

        if (textView != null) {
            textView.setTypeface(mTypeface);
        }
        btnPos.setTypeface(mTypeface);
        btnNeg.setTypeface(mTypeface);

        btnNeg.setTextColor(getResources().getColor(R.color.colorTextFade));
        btnPos.setTextColor(getResources().getColor(R.color.colorPrimary));

        if (textView != null) {
            textView.setTextColor(getResources().getColor(R.color.colorText));
        }

        //space between two buttons
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 6;
        params.gravity = Gravity.START;
        btnNeg.setLayoutParams(params);
        btnPos.setLayoutParams(params);
    }

    private void storeLesson() {

        // Serializes the lesson fetched again from the database by its id, not the in-memory
        // mCurrent_lesson, and saves that JSON under CURRENT_LESSON.
        String latestLesson_json = new Gson().toJson(db.getLatestLesson(mCurrent_lesson.getId()));
        Utils.savePreferencesStr(studyViewActivity, SharedKeys.CURRENT_LESSON, latestLesson_json);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mPlay_big:
                setupPlay();
                break;
            case R.id.mPlay_small:
                setupPlay();
                break;
            case R.id.mLayout_exit:
                showExitDialog();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back from the paused overlay resumes play; during play it asks before leaving.
        if (MODE == Statistics.STOP_MODE) {
            switchToPlay();
        } else {
            showExitDialog();
        }
    }

    @Override
    public void exitFromLearn() {
        storeLesson();
        Utils.clearFromShared(studyViewActivity, SharedKeys.SPLASH_AD_COUNT);
        openHomeActivity();
    }

    @Override
    public void onInputLearnSent(final Word word, final boolean isLessonLearned) {
        // Ad counter shared with onInputTestSent through the same key. When it equals
        // SPLASH_AD_STEP, the switch waits for an interstitial and the counter resets; otherwise
        // it grows by one. With a step of 2, starting from 0, the stored values run 0, 1, 2, 0, so
        // every third switch shows an ad, counting both directions.
        int ad_splash_count = Utils.loadPreferencesInt(studyViewActivity, SharedKeys.SPLASH_AD_COUNT);
        if (ad_splash_count == Statistics.SPLASH_AD_STEP) {
            adMobManager.showInterstitialAd(new AdMobManager.IInterstitialListener() {
                @Override
                public void onAdClosed() {
                    setupTest();
                    initTestFragment(word, isLessonLearned);
                }

                @Override
                public void onAdNotLoaded() {
                    setupTest();
                    initTestFragment(word, isLessonLearned);
                }
            });
            // Reset at once and saved below, before the ad has closed; the fragment swap happens
            // later in the callback.
            ad_splash_count = 0;
        } else {
            ad_splash_count++;
            setupTest();
            initTestFragment(word, isLessonLearned);
        }
        // Saved on both paths so the next switch sees the updated value.
        Utils.savePreferencesInt(studyViewActivity, SharedKeys.SPLASH_AD_COUNT, ad_splash_count);
    }

    @Override
    public void onInputTestSent(final Word word, final boolean isCorrectAnswer) {
        int ad_splash_count = Utils.loadPreferencesInt(studyViewActivity, SharedKeys.SPLASH_AD_COUNT);
        if (ad_splash_count == Statistics.SPLASH_AD_STEP) {
            // Same counting as onInputLearnSent, but the switch goes back to learning and replays
            // the word with the answer result.
            adMobManager.showInterstitialAd(new AdMobManager.IInterstitialListener() {
                @Override
                public void onAdClosed() {
                    setupLearn();
                    mLearnFragment.reLearn(word, isCorrectAnswer);
                }

                @Override
                public void onAdNotLoaded() {
                    setupLearn();
                    mLearnFragment.reLearn(word, isCorrectAnswer);
                }
            });
            ad_splash_count = 0;
        } else {
            ad_splash_count++;
            setupLearn();
            mLearnFragment.reLearn(word, isCorrectAnswer);
        }
        Utils.savePreferencesInt(studyViewActivity, SharedKeys.SPLASH_AD_COUNT, ad_splash_count);
    }

    @Override
    public void onInputTimerListener(int progress) {
        mProgress_circle.setProgress(progress);
    }

    @Override
    public void onInputProgressTestListener(int i) {
        // Test score changes and seen-word changes below both go through updateHrztlProgress,
        // which also saves them.
        updateHrztlProgress(i);
    }

    @Override
    public void onOPenLearnAct(Word word) {
        // LearnActivity opens on top of this one, which is not finished and resumes afterwards.
        startActivity(new Intent(studyViewActivity, LearnActivity.class).putExtra(Statistics.WORD, word));
    }


    @Override
    public void onInputProgressSeenListener(int i) {
        updateHrztlProgress(i);
    }

    @Override
    public void setupBannerAd() {
        super.setupBannerAd();
        mAdView = findViewById(R.id.adView);
        Bundle extras = new Bundle();
        // The content rating comes from a string resource and reaches AdMob as a network extras
        // bundle through AdMobAdapter.
        extras.putString("max_ad_content_rating", getString(R.string.content_rating));

        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
        mAdView.loadAd(adRequest);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the test timer while the screen is in the background. onResume restarts it
        // unless the screen was paused.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(Statistics.FRAGMENT_TEST);
        if (fragment instanceof TestFragment) {
            ((TestFragment) fragment).switchToStopTimer();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(Statistics.FRAGMENT_TEST);
        // Restarts the test timer only in PLAY_MODE, so a test paused with the play button stays
        // paused after returning.
        if (fragment instanceof TestFragment && MODE == Statistics.PLAY_MODE) {
            ((TestFragment) fragment).switchToPlayTimer();
        }
    }
}
