/*
 * Shows a full-screen pager of Intro pages read from DBAdapter, and moves on to StudyViewActivity
 * when the adapter reports an item click. onCreate removes the title bar and sets full-screen
 * flags before inflating the layout. It stores two preferences, then runs initView,
 * setupIntroPager and setupClickListener in that order, because each step uses fields the one
 * before it sets. When a swipe comes to rest, the adapter is told which page is current and is
 * rebound. Leaving the intro finishes this activity.
 */
package com.dravilin.essentialword.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.dravilin.essentialword.Adapters.IntroPagerAdapter;
import com.dravilin.essentialword.Cache.DBAdapter;
import com.dravilin.essentialword.Entities.Intro;
import com.dravilin.essentialword.R;
import com.dravilin.essentialword.SharedKeys;
import com.dravilin.essentialword.Statistics;
import com.dravilin.essentialword.Utils;

import java.util.ArrayList;

/**
 * show intro for learning progressing
 *
 */

public class IntroActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, IntroPagerAdapter.OnItemClickListener {

    public static final String TAG = "IntroActivity";

    private DBAdapter db;
    private IntroActivity introActivity;
    private ViewPager mIntro_pager;
    private IntroPagerAdapter mAdapter_intro;
    private ArrayList<Intro> mIntros;

    // ---------------------------------------------------- override ----------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This must run before setContentView, because requestWindowFeature fails once content has
        // been added to the window.
        hideStatusBar();

        setContentView(R.layout.activity_intro);

        introActivity = IntroActivity.this;

        db = DBAdapter.getInstance(introActivity);

        // These are written every time the intro is created, not only the first time. RATE_COUNT
        // is reset to RATE_STEP and IS_SECOND_OPENING is set to true.
        Utils.savePreferencesInt(introActivity, SharedKeys.RATE_COUNT, Statistics.RATE_STEP);

        Utils.savePreferencesBool(introActivity, SharedKeys.IS_SECOND_OPENING, true);

        initView();
        // Runs after initView, which creates mIntros and finds mIntro_pager; both are used here.
        setupIntroPager();
        setupClickListener();
    }



    // ---------------------------------------------------- init ----------------------------------------------------

    private void initView() {
        mIntros = new ArrayList<>();

        mIntro_pager = findViewById(R.id.mIntro_pager);
    }



    private void hideStatusBar() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }



    // ---------------------------------------------------- setup ----------------------------------------------------

    private void setupIntroPager() {
        mIntros.addAll(db.getIntros());

        mAdapter_intro = new IntroPagerAdapter(this, mIntros, introActivity);
        mIntro_pager.setAdapter(mAdapter_intro);
        // Keeps up to three pages on each side of the current one alive, so nearby pages are not
        // rebuilt while swiping.
        mIntro_pager.setOffscreenPageLimit(3);
        mIntro_pager.setCurrentItem(0);
    }

    private void setupClickListener() {
        // Must follow setupIntroPager, because mAdapter_intro is null until that method runs.
        mIntro_pager.setOnPageChangeListener(introActivity);
        mAdapter_intro.setOnItemClickListener(introActivity);
    }



    // ---------------------------------------------------- open ----------------------------------------------------

    private void openStudyActivity() {
        // The activity finishes right after starting the study screen, so it leaves the back
        // stack. Back from StudyViewActivity then does not return to the intro.
        startActivity(new Intent(introActivity, StudyViewActivity.class)
                .putExtra(Statistics.OPEN_STUDY_ACT, false));
        introActivity.finish();
    }





    // ---------------------------------------------------- action ----------------------------------------------------

    public void changePage(int position) {
        mIntro_pager.setCurrentItem(position);
    }



    // ---------------------------------------------------- listener ----------------------------------------------------

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE){
            // Only once scrolling is idle is the page that was settled on passed to the adapter.
            // notifyDataSetChanged then rebinds the pages with that state.
            mAdapter_intro.updateItemViewState(mIntro_pager.getCurrentItem());
            mAdapter_intro.notifyDataSetChanged();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onItemClick() {
        openStudyActivity();
    }
}
