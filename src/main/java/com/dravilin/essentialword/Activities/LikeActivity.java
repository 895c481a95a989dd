/*
 * Lists the words DBAdapter reports as liked and shows an empty-state layout when there are none.
 * Tapping a row's like control asks for confirmation, then removes the row and saves isLiked = 0.
 * Tapping the row itself opens LearnActivity for a result and remembers the row in
 * clicked_position. The Word that comes back either updates the list or removes that row. An
 * interstitial ad may come before opening a word, with the count kept in shared preferences.
 */
package com.dravilin.essentialword.Activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dravilin.essentialword.AdMobManager;
import com.dravilin.essentialword.Adapters.WordAdapter;
import com.dravilin.essentialword.Cache.DBAdapter;
import com.dravilin.essentialword.Entities.Word;
import com.dravilin.essentialword.R;
import com.dravilin.essentialword.SharedKeys;
import com.dravilin.essentialword.Statistics;
import com.dravilin.essentialword.Utils;

import java.util.ArrayList;

/**
 * show the list of liked word
 *
 */

public class LikeActivity extends MyActivity implements WordAdapter.OnItemClickListener {

    public static final String TAG = "LikeActivity";
    /**
     * Identifies LearnActivity results in onActivityResult.
     */
    private static final int REQUEST_CODE_LIKE_ACT = 2;

    private LikeActivity likeActivity;
    private RecyclerView mRecycler_like;
    private WordAdapter mAdapter_word;
    private ArrayList<Word> mWords;
    private DBAdapter db;
    private LinearLayout mLayout_noData;
    /**
     * Row of the most recently opened word. onActivityResult removes this row when the word comes
     * back unliked.
     */
    private int clicked_position;
    private AdView mAdView;
    private RelativeLayout mLayout_like_act;

    // ---------------------------------------------------- override ----------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_like);

        likeActivity = LikeActivity.this;
        db = DBAdapter.getInstance(likeActivity);
        mWords = new ArrayList<>();

        initView();
        setupBannerAd();
        // The recycler is filled before checkLikeList, so the empty-state decision sees the loaded
        // words.
        setupLikedWordRecycler();
        checkLikeList();
    }




    // ---------------------------------------------------- init ----------------------------------------------------

    private void initView() {
        mRecycler_like = findViewById(R.id.mRecycler_like);
        mLayout_noData = findViewById(R.id.mLayout_noData);
        mLayout_like_act = findViewById(R.id.mLayout_like_act);
    }



    // ---------------------------------------------------- setup ----------------------------------------------------

    private void setupLikedWordRecycler() {
        mWords.clear();
        mWords.addAll(db.getLikedWords());

        LinearLayoutManager manager = new LinearLayoutManager(likeActivity);
        mRecycler_like.setLayoutManager(manager);
        mAdapter_word = new WordAdapter(likeActivity, mWords, true);
        mRecycler_like.setAdapter(mAdapter_word);

        mAdapter_word.setOnItemClickListener(likeActivity);
    }

    /**
     * notifyItemRangeChanged rebinds the rows after the removed one, so their positions shift down
     * by one. The word is unliked and persisted only after it leaves the list.
     */
    private void setupLike(Word word, int position){
        mWords.remove(position);
        mAdapter_word.notifyItemRemoved(position);
        mAdapter_word.notifyItemRangeChanged(position, mWords.size());

        word.setIsLiked(0);
        db.updateWordLike(word);

        // Shows the empty-state layout once the last liked word has been removed.
        checkLikeList();
    }



    // ---------------------------------------------------- action ----------------------------------------------------

    private void openLearnActivity(Word word){
        startActivityForResult(new Intent(likeActivity, LearnActivity.class)
                .putExtra(Statistics.WORD, word), REQUEST_CODE_LIKE_ACT);
    }

    private void checkLikeList(){
        if (mWords.size() == 0){
            mRecycler_like.setVisibility(View.GONE);
            mLayout_noData.setVisibility(View.VISIBLE);
        } else {
            mRecycler_like.setVisibility(View.VISIBLE);
            mLayout_noData.setVisibility(View.GONE);
        }
    }

    private void updateLikeWord(Word word){
        for (Word w: mWords) {
            // Matched by id, because the returned Word is a deserialized copy rather than the
            // object held in mWords.
            if (w.getId() == word.getId()){
                w.setIsLiked(word.getIsLiked());
                break;
            }
        }
        // A word unliked in LearnActivity no longer belongs in this list, so its row at
        // clicked_position is removed. Otherwise all rows are just rebound.
        if (word.getIsLiked() == 0) {
            mWords.remove(clicked_position);
            mRecycler_like.getAdapter().notifyItemRemoved(clicked_position);
            mRecycler_like.getAdapter().notifyItemRangeChanged(clicked_position, mWords.size());
        } else {
            mRecycler_like.getAdapter().notifyDataSetChanged();
        }

        checkLikeList();
    }

    private void showDislikeDialog(final Word word, final int pos){
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(getString(R.string.dislike_dialog))
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        setupLike(word, pos);
                    }
                })
                .setNegativeButton(getString(R.string.no), null)
                .show();

        // Loads a font bundled in assets and applies it to the dialog's message and both buttons.
        Typeface font = Typeface.createFromAsset(getAssets(), "font/IRANYekanMobileBold(FaNum).ttf");

        // Looked up after show(), because AlertDialog creates its message view and buttons only
        // then. The message view can still be null, hence the checks.
        TextView messageText = dialog.findViewById(android.R.id.message);

        Button buttonPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button buttonNegative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);

        if (messageText != null) {
            messageText.setTypeface(font);
        }
        buttonPositive.setTypeface(font);
        buttonNegative.setTypeface(font);

        buttonNegative.setTextColor(getResources().getColor(R.color.colorTextFade));
        buttonPositive.setTextColor(getResources().getColor(R.color.colorPrimary));
        if (messageText != null) {
            messageText.setTextColor(getResources().getColor(R.color.colorText));
        }

        LinearLayout.LayoutParams buttonLL = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The same params object is given to both buttons, so they share the full width, weight 6
        // and start gravity.
        buttonLL.weight = 6;
        buttonLL.gravity = Gravity.START;
        buttonNegative.setLayoutParams(buttonLL);
        buttonPositive.setLayoutParams(buttonLL);
    }




    // ---------------------------------------------------- listener ----------------------------------------------------

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled. LearnActivity's onBackPressed always sends RESULT_OK
        // with the Word extra, so data carries a Word here.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                case REQUEST_CODE_LIKE_ACT:
                    Word word = (Word) data.getSerializableExtra(Statistics.WORD);
                    updateLikeWord(word);
                    break;

            }
        }
    }

    @Override
    public void onItemClick(final Word word, final int position) {
        clicked_position = position;
        // Example with SPLASH_AD_COUNT = 3. Opens with counter 0, 1 and 2 go straight to
        // LearnActivity and raise the counter to 3. The fourth open shows the interstitial and
        // resets the counter to 0, so an ad comes every SPLASH_AD_COUNT + 1 opens.
        int counter = Utils.loadPreferencesInt(likeActivity, SharedKeys.SPLASH_AD_COUNT_LIKE);

        if (counter == Statistics.SPLASH_AD_COUNT){
            counter = 0;
            // adMobManager comes from the superclass. Both callbacks open the word, so it opens
            // whether the ad is closed or never loaded.
            adMobManager.showInterstitialAd(new AdMobManager.IInterstitialListener() {
                @Override
                public void onAdClosed() {
                    openLearnActivity(word);
                }

                @Override
                public void onAdNotLoaded() {
                    openLearnActivity(word);
                }
            });
        } else {
            counter++;
            openLearnActivity(word);
        }
        // Saved after both branches, so the next click sees either the reset value or the
        // incremented one.
        Utils.savePreferencesInt(likeActivity, SharedKeys.SPLASH_AD_COUNT_LIKE, counter);
    }

    @Override
    public void onLikeClick(Word word, int position) {
        // Unliking waits for the dialog's positive button; the negative button has no listener and
        // only dismisses the dialog.
        showDislikeDialog(word, position);
    }

    @Override
    public void setupBannerAd() {
        super.setupBannerAd();
        mAdView = findViewById(R.id.adView);

        Bundle extras = new Bundle();
        // Limits ad content to the rating in R.string.content_rating, passed as an AdMob network
        // extra.
        extras.putString("max_ad_content_rating", getString(R.string.content_rating));

        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();

        mAdView.loadAd(adRequest);
    }

}
