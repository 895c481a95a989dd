/*
 * Displays one Word taken from the launching Intent: its text, meaning, pronunciation, parsed
 * types and synonyms, a progress image, up to three audio clips, and a pager of Mem items from
 * DBAdapter. Audio goes through checkPermissions. On Android M and later it first makes sure
 * storage access is granted, then calls setupDownload, which plays a cached file under
 * Statistics.ROOT or downloads it. While the download runs, the speaker icon is swapped for a
 * spinner. The like toggle writes straight to the database, and Back returns the possibly changed
 * Word as the activity result. Opening the screen tries to play the first clip at once.
 */
package com.dravilin.essentialword.Activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dravilin.essentialword.Adapters.MemPagerAdapter;
import com.dravilin.essentialword.Cache.DBAdapter;
import com.dravilin.essentialword.DownloadAudioTask;
import com.dravilin.essentialword.Entities.Audio;
import com.dravilin.essentialword.Entities.Mem;
import com.dravilin.essentialword.Entities.Word;
import com.dravilin.essentialword.PlayAudioManager;
import com.dravilin.essentialword.R;
import com.dravilin.essentialword.Statistics;
import com.dravilin.essentialword.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * show detail of each word to user, let user learn from this page
 *
 */

public class LearnActivity extends MyActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    public static final String TAG = "LearnActivity";

    private LearnActivity learnActivity;
    private Word mWord_current;
    private TextView mWord, mMeaning, mPronunciation, mType, mSynonym;
    private ImageView mProgress, mSound1, mSound2, mSound3, mBack_icon, mLike_icon;
    private ViewPager mView_pager;
    private MemPagerAdapter mAdapter_mem;
    private DBAdapter db;
    private ArrayList<Mem> mMems;
    private ArrayList<Audio> mAudios;
    private RelativeLayout mLayout_audio1, mLayout_audio2, mLayout_audio3, mLayout_learn_act;
    /**
     * Index (0 to 2) of the clip waiting on a permission answer. checkPermissions sets it so that
     * onRequestPermissionsResult can resume that same clip.
     */
    private int mAudioId = 0;
    private AdView mAdView;
    private ProgressBar mProgress_bar1, mProgress_bar2, mProgress_bar3;

    // ---------------------------------------------------- override ----------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because requestWindowFeature fails after content is
        // added.
        hideStatusBar();

        setContentView(R.layout.activity_learn);

        learnActivity = LearnActivity.this;

        db = DBAdapter.getInstance(learnActivity);

        // Every setup step below dereferences this Word, so the launching Intent must carry it
        // under Statistics.WORD.
        mWord_current = (Word) getIntent().getSerializableExtra(Statistics.WORD);

        mMems = new ArrayList<>();
        mAudios = new ArrayList<>();

        // initView comes first, because setupWord writes into the views it finds and plays audio
        // through them.
        initView();
        setupWord();
        setupBannerAd();


    }


    // ---------------------------------------------------- init ----------------------------------------------------

    private void initView() {
        mWord = findViewById(R.id.mWord);
        mMeaning = findViewById(R.id.mMeaning);
        mPronunciation = findViewById(R.id.mPronunciation);
        mType = findViewById(R.id.mType);
        mSynonym = findViewById(R.id.mSynonym);
        mProgress = findViewById(R.id.mProgress);
        mSound1 = findViewById(R.id.mSound1);
        mSound2 = findViewById(R.id.mSound2);
        mSound3 = findViewById(R.id.mSound3);
        mBack_icon = findViewById(R.id.mBack_icon);
        mLike_icon = findViewById(R.id.mLike_icon);
        mView_pager = findViewById(R.id.mView_pager);
        mProgress_bar1 = findViewById(R.id.mProgress_bar1);
        mProgress_bar2 = findViewById(R.id.mProgress_bar2);
        mProgress_bar3 = findViewById(R.id.mProgress_bar3);
        mLayout_audio1 = findViewById(R.id.mLayout_audio1);
        mLayout_audio2 = findViewById(R.id.mLayout_audio2);
        mLayout_audio3 = findViewById(R.id.mLayout_audio3);
        mLayout_learn_act = findViewById(R.id.mLayout_learn_act);

        // Listeners are attached here, so they exist before setupWord can start a download that
        // updates mSound1.
        setupClickListener();
    }





    private void hideStatusBar() {
        // Goes full screen only on devices that Utils reports as having a navigation bar; on
        // others the title and status bar stay.
        if (Utils.hasNavigationBar(getResources())) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }





    // ---------------------------------------------------- setup ----------------------------------------------------

    private void setupClickListener() {
        mSound1.setOnClickListener(learnActivity);
        mSound2.setOnClickListener(learnActivity);
        mSound3.setOnClickListener(learnActivity);
        mBack_icon.setOnClickListener(learnActivity);
        mLike_icon.setOnClickListener(learnActivity);

        mView_pager.setOnPageChangeListener(this);
    }

    private void setupWord() {
        checkLike();
        // setupAudio ends by calling checkPermissions(0), so the first pronunciation plays, or
        // starts downloading, as soon as the screen opens.
        setupAudio();
        showProgress(mWord_current);

        mWord.setText(mWord_current.getWord());
        mMeaning.setText(mWord_current.getMeaning());
        mPronunciation.setText(mWord_current.getPronunciation());
        setType(mWord_current);
        setSynonym(mWord_current);

        setupMemPager();
    }

    private void setupAudio() {
        mAudios.clear();
        // At most LIMIT_AUDIO clips are read. Only sizes 1, 2 and 3 change visibility; with zero
        // clips the three rows keep the visibility set in the layout.
        mAudios.addAll(db.getAudios(mWord_current, Statistics.LIMIT_AUDIO));

        switch (mAudios.size()){
            case 1:
                mLayout_audio1.setVisibility(View.VISIBLE);
                mLayout_audio2.setVisibility(View.GONE);
                mLayout_audio3.setVisibility(View.GONE);
                break;
            case 2:
                mLayout_audio1.setVisibility(View.VISIBLE);
                mLayout_audio2.setVisibility(View.VISIBLE);
                mLayout_audio3.setVisibility(View.GONE);
                break;
            case 3:
                mLayout_audio1.setVisibility(View.VISIBLE);
                mLayout_audio2.setVisibility(View.VISIBLE);
                mLayout_audio3.setVisibility(View.VISIBLE);
                break;
        }

        // With no clips, setupDownload(0) fails on mAudios.get; the exception is caught and logged
        // there.
        checkPermissions(0);
    }

    private void setupMemPager() {
        mMems.clear();
        mMems.addAll(db.getMems(mWord_current));

        mAdapter_mem = new MemPagerAdapter(learnActivity, mMems, null);
        mView_pager.setAdapter(mAdapter_mem);
        // Starts on the second Mem (index 1) and keeps two pages on each side alive. With a single
        // Mem, ViewPager clamps the index to 0.
        mView_pager.setOffscreenPageLimit(2);
        mView_pager.setCurrentItem(1);
    }

    private void setupLike() {
        // Toggles isLiked between 0 and 1, shows btn_faved2 when liked, and persists the change at
        // once. The caller sees the change through the Word returned by onBackPressed.
        if (mWord_current.getIsLiked() == 0) {
            mLike_icon.setImageResource(R.drawable.btn_faved2);
            mWord_current.setIsLiked(1);
        } else {
            mLike_icon.setImageResource(R.drawable.btn_fave2);
            mWord_current.setIsLiked(0);
        }
        db.updateWordLike(mWord_current);
    }

    private void setupDownload(final int position){
        try{
            // position is 0, 1 or 2 from onClick. An index past the loaded clips throws here and
            // lands in the catch below.
            final Audio audio = mAudios.get(position);

            // The app folder is created before the existence check, so both the cached file and
            // the download target have a directory.
            Utils.createAppFolder(learnActivity);

            // play the local file, downloading it first when it is missing
            if (!Utils.isFileExist(audio)) {

                if (Utils.isConnection(learnActivity)){
                    // The task gets two parameters: the remote URL (the url_audio string followed
                    // by the clip path) and the same relative path.
                    List param = new ArrayList();
                    param.add(getString(R.string.url_audio) + audio.getPath());
                    param.add(audio.getPath());

                    new DownloadAudioTask(new DownloadAudioTask.AsyncDLResponse() {
                        @Override
                        public void processFinish() {
                            // The speaker icon is restored before playback is attempted, so a
                            // playback error still leaves the row usable.
                            updateUI(position);
                            try {
                                PlayAudioManager.playAudio(Statistics.ROOT + "/" + audio.getPath());
                            } catch (Exception e) {
                                Log.e(TAG, e.getMessage() + "");
                            }
                        }

                        @Override
                        public void processStart() {
                            // Called when the task starts, hiding this row's speaker icon behind
                            // its spinner until processFinish.
                            changeUI(position);
                        }
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param);
                } else {
                    // Offline and with no cached copy, the user only sees a snackbar; nothing is
                    // queued for later.
                    Utils.showSnackBar(mLayout_learn_act, R.string.error_connection,learnActivity);
                }

            } else{
                PlayAudioManager.playAudio(Statistics.ROOT + "/" + audio.getPath());
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage() +"");
        }
    }




    // ---------------------------------------------------- action ----------------------------------------------------

    private void checkLike(){
        if (mWord_current.getIsLiked() == 0)
            mLike_icon.setImageResource(R.drawable.btn_fave2);
        else
            mLike_icon.setImageResource(R.drawable.btn_faved2);
    }

    /**
     * Builds the synonym text. Example: for the word "big" with synonym "['huge', 'big',
     * 'large']", removing "'big'" gives "['huge', , 'large']". Replacing ", ," with "," gives
     * "['huge', 'large']", and stripping brackets and quotes gives "huge, large". This is split on
     * commas and rejoined with a comma after each piece. The result is then passed to
     * removeLastChar and removeFirstChar with ','.
     */
    private void setSynonym(Word word){
        String synonym = word.getSynonym().toLowerCase();

        String temp = "'"+word.getWord().toLowerCase()+"'";

        // The ", ," replacement closes the gap left when the word sat between two synonyms. When
        // the word was first or last, the stray comma is left for removeFirstChar or
        // removeLastChar.
        synonym = synonym.replace(temp, "").replace(", ,", ",");

        synonym = synonym.replaceAll("[\\[\\]\\']", "");

        String[] mSplit_synonyms = synonym.split(",");
        StringBuilder type_builder = new StringBuilder();
        // Caps output at SYN_SIZE pieces. A leading empty piece left by a removed first entry
        // still counts toward that cap.
        int check = Statistics.SYN_SIZE;
        if (mSplit_synonyms.length <= Statistics.SYN_SIZE){
            check = mSplit_synonyms.length;
        }

        for (int i = 0; i < check; i++) {
            type_builder.append(mSplit_synonyms[i]);
            type_builder.append(",");
        }
        synonym = type_builder.toString();
        synonym = Utils.removeLastChar(synonym, ',');

        synonym = Utils.removeFirstChar(synonym, ',');

        mSynonym.setText(synonym);
    }

    /**
     * Expands abbreviated types. Example: "['n', 'adv']" loses its brackets and quotes, giving "n,
     * adv". That splits into "n" and " adv", which map to "noun" and "adverb". The text
     * "noun,adverb," is then passed to removeLastChar with ','.
     */
    private void setType(Word word){
        String type = word.getType().replaceAll("[\\[\\]\\']", "");

        String[] mSplit_types = type.split(",");
        StringBuilder type_builder = new StringBuilder();
        for (String s : mSplit_types) {
            String s1 = s;
            // Order matters: "adv" is tested before "v" because "adv" contains "v". A piece that
            // matches none of the four tests is kept as it is.
            if (s1.contains("n"))
                s1 = "noun";
            else if (s1.contains("adv"))
                s1 = "adverb";
            else if (s1.contains("v"))
                s1 = "verb";
            else if (s1.contains("adj"))
                s1 = "adjective";

            type_builder.append(s1);
            type_builder.append(",");
        }
        type = type_builder.toString();
        type = Utils.removeLastChar(type, ',');

        mType.setText(type);
    }

    private void showProgress(Word word) {
        int value = word.getProgress();

        // The six progress constants map to the images flow_word_0 through flow_word_5. Any other
        // value leaves the layout's image in place.
        switch (value) {
            case Statistics.PROGRESS_WORD_1:
                mProgress.setImageResource(R.drawable.flow_word_0);
                break;
            case Statistics.PROGRESS_WORD_2:
                mProgress.setImageResource(R.drawable.flow_word_1);
                break;
            case Statistics.PROGRESS_WORD_3:
                mProgress.setImageResource(R.drawable.flow_word_2);
                break;
            case Statistics.PROGRESS_WORD_4:
                mProgress.setImageResource(R.drawable.flow_word_3);
                break;
            case Statistics.PROGRESS_WORD_5:
                mProgress.setImageResource(R.drawable.flow_word_4);
                break;
            case Statistics.PROGRESS_WORD_6:
                mProgress.setImageResource(R.drawable.flow_word_5);
                break;
        }
    }




    // ---------------------------------------------------- action ----------------------------------------------------

    public int getCurrentPage() {
        // Public, so code outside this class can read and move the Mem pager position.
        return mView_pager.getCurrentItem();
    }

    public void changePage(int position) {
        mView_pager.setCurrentItem(position);
    }

    /**
     * Swaps the speaker icon for the spinner of clip 0, 1 or 2 while a download runs; updateUI
     * reverses this. Other indices do nothing.
     */
    private void changeUI(int position){
        switch (position) {
            case 0:
                mSound1.setVisibility(View.INVISIBLE);
                mProgress_bar1.setVisibility(View.VISIBLE);
                break;
            case 1:
                mSound2.setVisibility(View.INVISIBLE);
                mProgress_bar2.setVisibility(View.VISIBLE);
                break;
            case 2:
                mSound3.setVisibility(View.INVISIBLE);
                mProgress_bar3.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void updateUI(int position){
        switch (position) {
            case 0:
                mSound1.setVisibility(View.VISIBLE);
                mProgress_bar1.setVisibility(View.INVISIBLE);
                break;
            case 1:
                mSound2.setVisibility(View.VISIBLE);
                mProgress_bar2.setVisibility(View.INVISIBLE);
                break;
            case 2:
                mSound3.setVisibility(View.VISIBLE);
                mProgress_bar3.setVisibility(View.INVISIBLE);
                break;
        }
    }

    private void requestPermission() {
        // The request code is the value onRequestPermissionsResult checks for.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, Statistics.REQUEST_PERMISSION_CODE);
    }

    private boolean checkAllPermission(){
        int writePermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readPermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        // Returns true only when both write and read storage are granted.
        return writePermission == PackageManager.PERMISSION_GRANTED && readPermission == PackageManager.PERMISSION_GRANTED;
    }

    private void checkPermissions(int position){
        mAudioId = position;
        // Below Android M, storage permissions are granted at install time, so the clip is played
        // or fetched directly.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(!checkAllPermission()){
                requestPermission();
            } else {
                setupDownload(position);
            }
        } else {
            setupDownload(position);
        }
    }


    // ---------------------------------------------------- listener ----------------------------------------------------

    @Override
    public void onClick(View view) {
        // The three sound buttons map to clip indices 0, 1 and 2 in mAudios.
        switch (view.getId()) {
            case R.id.mSound1:
                checkPermissions(0);
                break;
            case R.id.mSound2:
                checkPermissions(1);
                break;
            case R.id.mSound3:
                checkPermissions(2);
                break;
            case R.id.mLike_icon:
                setupLike();
                break;
            case R.id.mBack_icon:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Waits until the swipe settles, tells the Mem adapter which page is current, and rebinds
        // so the adapter can show that page's view.
        if (state == ViewPager.SCROLL_STATE_IDLE){
            mAdapter_mem.visibleItemView(mView_pager.getCurrentItem());
            mAdapter_mem.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // Both the hardware Back key and mBack_icon come through here. They always return
        // RESULT_OK with the current Word, including any like change made on this screen.
        Intent intent = new Intent();
        intent.putExtra(Statistics.WORD, mWord_current);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void setupBannerAd() {
        // The parent's banner setup runs first, then this screen loads its own adView.
        super.setupBannerAd();
        mAdView = findViewById(R.id.adView);

        Bundle extras = new Bundle();
        // Limits served ads to the content rating in R.string.content_rating, passed through
        // AdMob's network extras bundle.
        extras.putString("max_ad_content_rating", getString(R.string.content_rating));

        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();

        mAdView.loadAd(adRequest);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == Statistics.REQUEST_PERMISSION_CODE && grantResults.length > 0){
            // The result arrays follow the order used in requestPermission: read storage first,
            // then write storage.
            boolean readPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            boolean writePermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;

            if (readPermission && writePermission) {
                // Resumes the clip that was requested before the permission dialog, as stored in
                // mAudioId.
                setupDownload(mAudioId);
            }
            else {
                Utils.showSnackBar(mLayout_learn_act, R.string.dl_permission,learnActivity);
            }
        }
    }
}
