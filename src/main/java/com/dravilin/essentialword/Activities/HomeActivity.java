/*
 * Runs the home screen: a grid of lessons, overall learning progress, and entries for continuing
 * study, liked words, rating, the privacy page and an ad. onCreate binds views, loads lessons from
 * DBAdapter into a grid adapter, wires listeners and loads a banner ad, while onResume recounts
 * learned words to refresh the texts and the progress bar. Opening a lesson first goes through an
 * interstitial ad, then starts WordActivity and finishes this activity. Back presses need a second
 * press within two seconds to exit, and a stored exit counter makes every RATE_STEP-th exit
 * attempt show a rate dialog instead.
 */
package com.dravilin.essentialword.Activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.dravilin.essentialword.AdMobManager;
import com.dravilin.essentialword.Adapters.LessonAdapter;
import com.dravilin.essentialword.Cache.DBAdapter;
import com.dravilin.essentialword.Entities.Lesson;
import com.dravilin.essentialword.R;
import com.dravilin.essentialword.SharedKeys;
import com.dravilin.essentialword.Utils;
import com.dravilin.essentialword.Views.RtlGridLayoutManager;

import java.text.DecimalFormat;
import java.util.ArrayList;

import static com.dravilin.essentialword.Statistics.ALL_WORDS_COUNT;
import static com.dravilin.essentialword.Statistics.BACK_FROM_LEARN;
import static com.dravilin.essentialword.Statistics.BADGE_STEP;
import static com.dravilin.essentialword.Statistics.EXIT_FROM_LEARN;
import static com.dravilin.essentialword.Statistics.FALSE;
import static com.dravilin.essentialword.Statistics.LESSON;
import static com.dravilin.essentialword.Statistics.RATE_STEP;
import static com.dravilin.essentialword.Statistics.TRUE;

public class HomeActivity extends MyActivity implements View.OnClickListener, LessonAdapter.OnItemClickListener{
    private static final String TAG = "HomeActivity";
    /**
     * Number of columns in the lesson grid.
     */
    private static final int COLUMN_NUM_LEVEL = 3;
    /**
     * Holds this activity so anonymous listeners and Runnables can use it as their Context.
     */
    private HomeActivity homeActivity;
    private RecyclerView mRecycler_lesson;
    /**
     * The same list object is handed to mAdapter_lesson, so updateLesson changes items in place
     * and only has to notify the adapter.
     */
    private ArrayList<Lesson> mLessons;
    private LinearLayout mLayout_continue, mLayout_ad, mLayout_rate, mLayout_privacy;
    private TextView mPercent, mWords_learned, mWords_all, mBadge;
    private int rateCount;
    private ProgressBar mProgress_hrztl;
    private AdView mAdView, adView_rate;
    private DBAdapter db;
    private LessonAdapter mAdapter_lesson;
    private CoordinatorLayout mLayout_home;
    private String isFirst_back = "";
    /**
     * 1 means no recent back press; 2 means one press happened less than two seconds ago.
     */
    private int mDoubleBackToExit = 1;
    private FloatingActionButton mFab_like;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        homeActivity = this;
        db = DBAdapter.getInstance(homeActivity);
        initView();
        // Must come before setupClickListener, which calls setOnItemClickListener on
        // mAdapter_lesson; that field is null until this method creates the adapter.
        setupLessonRecycler();
        setupClickListener();
        setupBannerAd();
        if(getIntent().getSerializableExtra(EXIT_FROM_LEARN)!=null){
            if(getIntent().getSerializableExtra(EXIT_FROM_LEARN).equals(TRUE)){
            }
        }
    }

    /**
     * Runs before every other setup step because they use these views and mLessons, which is
     * created here.
     */
    private void initView() {
        mLessons = new ArrayList<>();
        mRecycler_lesson = findViewById(R.id.mRecycler_lesson);
        mLayout_continue = findViewById(R.id.mLayout_continue);
        mLayout_ad = findViewById(R.id.mLayout_ad);
        mLayout_rate = findViewById(R.id.mLayout_rate);
        mLayout_privacy = findViewById(R.id.mLayout_privacy);
        mPercent = findViewById(R.id.mPercent);
        mWords_learned = findViewById(R.id.mWords_learned);
        mWords_all = findViewById(R.id.mWords_all);
        mBadge = findViewById(R.id.mBadge);
        mProgress_hrztl = findViewById(R.id.mProgress_hrztl);
        mLayout_home = findViewById(R.id.mLayout_home);
        mFab_like = findViewById(R.id.mFab_like);
    }

    private void setupClickListener() {
        mLayout_continue.setOnClickListener(this);
        mAdapter_lesson.setOnItemClickListener(this);
        mLayout_privacy.setOnClickListener(this);
        mLayout_ad.setOnClickListener(this);
        mLayout_rate.setOnClickListener(this);
        mFab_like.setOnClickListener(this);
    }

    private void setupLessonRecycler(){
        // Clearing first keeps a repeated call from listing each lesson twice.
        mLessons.clear();
        RtlGridLayoutManager gridLayoutManager = new RtlGridLayoutManager(homeActivity, COLUMN_NUM_LEVEL);
        mRecycler_lesson.setLayoutManager(gridLayoutManager);
        mLessons.addAll(db.getLessons());
        mAdapter_lesson = new LessonAdapter(homeActivity, mLessons);
        mRecycler_lesson.setAdapter(mAdapter_lesson);
    }

    private void setupProgressBar() {
        int size = db.getLearnedWordsSize().size();
        // The max is set before the progress because ProgressBar clamps progress to the current
        // max; with the default max of 100, a count such as 250 would be cut to 100.
        setHrztlProgressMax();
        mProgress_hrztl.setProgress(size);
    }

    /**
     * Example with the stored count at 0: one press shows the snackbar, a second within two
     * seconds saves 1 and exits. Once a session starts with the count at 3 (RATE_STEP), the first
     * press resets it to 0 and shows the rate dialog instead of exiting.
     */
    private void setupBack(){
        int rate_count = Utils.loadPreferencesInt(homeActivity, SharedKeys.RATE_COUNT);
        if(rate_count == RATE_STEP){
            Utils.savePreferencesInt(homeActivity, SharedKeys.RATE_COUNT, 0);
            showExitDialog();
        }else{
            if(mDoubleBackToExit == 2){
                Utils.savePreferencesInt(homeActivity, SharedKeys.RATE_COUNT, ++rate_count);
                clearAdCounters();
                finish();
            }else{
                ++mDoubleBackToExit;
                Utils.showSnackBar(mLayout_home, R.string.exit_app, homeActivity);
            }
            // Each press in this branch posts its own reset, so a lone press expires after two
            // seconds and the next press only shows the snackbar again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mDoubleBackToExit = 1;
                }
            }, 2000);
        }
    }

    /**
     * Resumes from the lesson saved as JSON under CURRENT_LESSON, reloaded by id so its stored
     * progress is current. If nothing parses, it falls back to the lesson id the database reports
     * as latest.
     */
    private void openWordActivity() {
        Lesson lesson;
        if(getLastLesson()!=null){
            lesson = db.getLatestLesson(getLastLesson().getId());
        }else{
            lesson = db.getLatestLesson(db.getLatestLessonId());
        }
        startActivity(new Intent(homeActivity, WordActivity.class)
                .putExtra(LESSON, lesson)
                .putExtra(BACK_FROM_LEARN, FALSE)
        );
        homeActivity.finish();
    }

    private void openLikeActivity(){
        startActivity(new Intent(homeActivity, LikeActivity.class));
    }

    /**
     * Example: 100 learned words give 100 / 12 = 8 badges and 100 / 504 * 100 = 19.84…, shown as
     * "19.8%". The float cast keeps the division from truncating to 0, and the "###.#" pattern
     * shows at most one decimal.
     */
    private void updateTexts() {
        int size = db.getLearnedWordsSize().size();
        int badge_count = size / BADGE_STEP;
        mWords_all.setText(String.valueOf(ALL_WORDS_COUNT));
        mWords_learned.setText(String.valueOf(size));
        mPercent.setText(new DecimalFormat("###.#").format((((float) size / ALL_WORDS_COUNT) * 100)) + "%");
        mBadge.setText(String.valueOf(badge_count));
    }

    /**
     * Matches by id and copies only the progress into the list's own object. When no id matches,
     * nothing changes, but the whole grid is still redrawn.
     */
    public void updateLesson(Lesson lesson){
        for(Lesson lesson1 : mLessons){
            if(lesson1.getId() == lesson.getId()){
                lesson1.setProgress(lesson.getProgress());
                break;
            }
        }
        mRecycler_lesson.getAdapter().notifyDataSetChanged();
    }

    public void setHrztlProgressMax() {
        mProgress_hrztl.setMax(ALL_WORDS_COUNT);
        mWords_all.setText(String.valueOf(ALL_WORDS_COUNT));
    }

    /**
     * The lesson is stored as a JSON string; openWordActivity treats a null result as "no saved
     * lesson".
     */
    private Lesson getLastLesson() {
        String lesson_string = Utils.loadPreferencesStr(homeActivity, SharedKeys.CURRENT_LESSON);
        Gson gson = new Gson();
        return gson.fromJson(lesson_string, Lesson.class);
    }

    //---------------------------------OPEN Privacy URL-------------------------------------------------
    private void openPrivacyURL(String str){
        Uri uri = Uri.parse(str);
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * Builds a rate prompt: the negative button opens the rating page and the neutral one only
     * closes. The dialog_exit layout supplies a banner ad and a spinner, which setupRateBannerAd
     * loads.
     */
    private void showExitDialog() {
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_exit, null);
        final android.support.v7.app.AlertDialog alertDialog = new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(getString(R.string.rate_desc))
                .setNegativeButton(getString(R.string.rate_title), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Utils.openAppRating(homeActivity);
                    }
                })
                .setNeutralButton(getString(R.string.cancel), null)
                .setView(dialogView)
                .show();

        setupRateBannerAd(dialogView.findViewById(R.id.adView_rate),
                dialogView.findViewById(R.id.mProgress));

        Typeface iranYekanBold = Typeface.createFromAsset(getAssets(),"font/IRANYekanMobileBold(FaNum).ttf");
        Typeface iranYekanRegular = Typeface.createFromAsset(getAssets(), "font/IRANYekanRegularMobile(FaNum).ttf");
        TextView messageView = alertDialog.findViewById(android.R.id.message);

        // The buttons are looked up after show(), because AlertDialog creates them only when the
        // dialog is shown; before that, getButton returns null.
        Button negativeBtn = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        Button neutralBtn = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        if (messageView != null) {
            messageView.setTypeface(iranYekanRegular);
        }
        negativeBtn.setTypeface(iranYekanBold);
        neutralBtn.setTypeface(iranYekanBold);
        negativeBtn.setTextColor(getResources().getColor(R.color.colorPrimary));
        neutralBtn.setTextColor(getResources().getColor(R.color.colorTextFade));
        if (messageView != null) {
            messageView.setTextColor(getResources().getColor(R.color.colorText));
        }

        // Both buttons share one set of params, each filling the width and centred.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT ,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 8;
        layoutParams.gravity = Gravity.CENTER;
        negativeBtn.setLayoutParams(layoutParams);
        neutralBtn.setLayoutParams(layoutParams);
    }

    /**
     * Removes the three stored splash-ad counters when the user really exits, so they are unset on
     * the next launch.
     */
    private void clearAdCounters(){
        Utils.clearFromShared(homeActivity, SharedKeys.SPLASH_AD_COUNT_WORD);
        Utils.clearFromShared(homeActivity, SharedKeys.SPLASH_AD_COUNT_LIKE);
        Utils.clearFromShared(homeActivity, SharedKeys.SPLASH_AD_COUNT);
    }

    private void continueLearn(){
        // Either callback, whether the ad was closed or never loaded, leads on to
        // openWordActivity, so a missing ad does not block the user.
        adMobManager.showInterstitialAd(new AdMobManager.IInterstitialListener(){
            @Override
            public void onAdClosed() {
                openWordActivity();
            }
            @Override
            public void onAdNotLoaded() {
                openWordActivity();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.mFab_like:
                openLikeActivity();
                break;
            case R.id.mLayout_continue:
                continueLearn();
                break;
            case R.id.mLayout_ad:
                showSplashAd();
                break;
            case R.id.mLayout_rate:
                Utils.openAppRating(homeActivity);
                break;
            case R.id.mLayout_privacy:
                openPrivacyURL(getString(R.string.privacy_link));
                break;
        }
    }

    @Override
    public void onItemClick(final Lesson lesson) {
        adMobManager.showInterstitialAd(new AdMobManager.IInterstitialListener(){
            @Override
            public void onAdClosed() {
                startActivity(new Intent(homeActivity, WordActivity.class)
                        .putExtra(LESSON, lesson)
                );
                homeActivity.finish();
            }
            @Override
            public void onAdNotLoaded() {
                startActivity(new Intent(homeActivity, WordActivity.class)
                        .putExtra(LESSON, lesson)
                );
                homeActivity.finish();
            }
        });
    }

    @Override
    protected void onResume() {
        // Refreshing here, not in onCreate, makes the counts current whenever the user returns to
        // this screen.
        super.onResume();
        updateTexts();
        setupProgressBar();
    }

    @Override
    public void onBackPressed() {
        setupBack();
    }

    @Override
    public void setupBannerAd() {
        super.setupBannerAd();
        mAdView = findViewById(R.id.adView);
        Bundle extras = new Bundle();
        // Passes AdMob's maximum ad content rating, taken from a string resource, with the banner
        // request.
        extras.putString("max_ad_content_rating", getString(R.string.content_rating));
        AdRequest request = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
        mAdView.loadAd(request);
    }

    @Override
    public void setupRateBannerAd(AdView adView, final ProgressBar progressBar) {
        super.setupRateBannerAd(adView, progressBar);
        Bundle extras = new Bundle();
        extras.putString("max_ad_content_rating", getString(R.string.content_rating));
        AdRequest request = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
        adView.loadAd(request);
        adView.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }
}
