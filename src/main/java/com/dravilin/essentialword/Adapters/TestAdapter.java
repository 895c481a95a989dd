/*
 * Shows the answer options of one multiple-choice question as cards in a two-column grid and
 * reports a tap back to the owning TestFragment. Each bind stores its holder in mMap under the
 * option's word id, so the later colouring passes can reach any option's card. A tap locks all
 * options, asks the fragment whether the id is correct, then refreshView stops the fragment's
 * timer and colours the tapped card. On a wrong pick it also colours the correct card before the
 * fragment reports the result. refreshTimeOutView is the timer-expired path: it colours every
 * bound card at once.
 */
package com.dravilin.essentialword.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravilin.essentialword.Entities.Word;
import com.dravilin.essentialword.Fragments.TestFragment;
import com.dravilin.essentialword.R;
import com.dravilin.essentialword.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class TestAdapter extends RecyclerView.Adapter<TestAdapter.TestViewHolder> {

    private static final String TAG = "TestAdapter";
    /**
     * Number of cards per row; setValues divides the device width by it, matching the two columns
     * of the fragment's grid.
     */
    private static final int COLUMN = 2;
    /**
     * OPTIONS4 and OPTIONS6 double as view types, because the fragment passes the option count as
     * mCurrentViewType.
     */
    private static final int OPTIONS4 = 4;
    private static final int OPTIONS6 = 6;
    private Context mContext;
    /**
     * Word id to the holder last bound for that option; a rebind or a repeated id overwrites the
     * earlier entry.
     */
    private HashMap<Integer,TestViewHolder> mMap = new HashMap<>();
    private ArrayList<Word> mOptions;
    private Typeface typefaceEng;
    private Typeface typefacePer;
    private LayoutInflater mInflater;
    /**
     * When true the options show meanings with typefacePer, otherwise words with typefaceEng.
     */
    private boolean isEnglishTest;
    private int mCurrentViewType;
    private TestFragment mTestFragment;



    public TestAdapter(Context mContext, ArrayList<Word> mOptions, boolean isEnglishTest, int mCurrentViewType, TestFragment mTestFragment) {
        this.mContext = mContext;
        this.mOptions = mOptions;
        this.isEnglishTest = isEnglishTest;
        this.mCurrentViewType = mCurrentViewType;
        this.mTestFragment = mTestFragment;
        this.mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public TestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        // Only view types 4 and 6 are handled; for any other value view stays null.
        switch (viewType){
            case OPTIONS4:
                view = mInflater.inflate(R.layout.list_row_test1,parent,false);
                break;
            case OPTIONS6:
                view = mInflater.inflate(R.layout.list_row_test2,parent,false);
                break;
        }
        return new TestViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final TestViewHolder holder, int position) {

        final Word option = mOptions.get(position);

        // Keyed by id so setupWrongAnswer and refreshTimeOutView can find the correct card from
        // the fragment's answer id.
        mMap.put(option.getId(),holder);

        setValues(holder,option);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Locks every option before checking, so only one answer is taken per question.
                changeClickAbility();
                // On a correct answer checkAnswer also raises the word's progress before this
                // returns.
                boolean isCorrectAnswer = mTestFragment.checkAnswer(option.getId());
                refreshView(isCorrectAnswer,holder);
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets the same type, so all rows use one layout.
        return mCurrentViewType;
    }

    @Override
    public int getItemCount() {
        return mOptions.size();
    }


    //custom methods
    private void setValues(TestViewHolder holder, Word currentOption){

        // Re-enables a recycled holder that an earlier answer left locked and coloured.
        holder.itemView.setClickable(true);
        holder.mOption.setTextColor(mContext.getResources().getColor(R.color.colorText));
        holder.mContainer.setCardBackgroundColor(mContext.getResources().getColor(R.color.colorBackground));
        // Reloads both typefaces from assets on each bind.
        setupFont();

        if (isEnglishTest){
            holder.mOption.setText(currentOption.getMeaning());
            holder.mOption.setTypeface(typefacePer);
        }else {
            holder.mOption.setText(currentOption.getWord());
            holder.mOption.setTypeface(typefaceEng);
        }

        //set up width
        int deviceWidth = Utils.getDeviceWidth(mContext);
        // Two cards fill a row, e.g. a 1080 px wide device gives each card 540 px.
        holder.mContainer.getLayoutParams().width = deviceWidth/COLUMN;
    }

    private void setupFont() {
        typefaceEng = Typeface.createFromAsset(mContext.getAssets(),"font/Raleway-Medium.ttf");
        typefacePer = Typeface.createFromAsset(mContext.getAssets(),"font/IRANYekanRegularMobile(FaNum).ttf");
    }

    /**
     * Paints the card whose id equals the fragment's correct id, so the right answer shows next to
     * the wrong pick.
     */
    private void setupWrongAnswer(){
        int correctAnswerId = mTestFragment.getCorrectAnswerId();
        for (Word option : mOptions) {
            if (option.getId() == correctAnswerId){
                mMap.get(option.getId()).mOption.setTextColor(Color.WHITE);
                mMap.get(option.getId()).mContainer.setCardBackgroundColor(mContext.getResources().getColor(R.color.colorCorrectAnswer));
                break;
            }
        }
    }

    /**
     * Every bound card gets white text; the correct one the correct colour, all others the wrong
     * colour; options with no holder are skipped.
     */
    public void refreshTimeOutView() {
        if (mTestFragment != null) {
            int correctAnswerId = mTestFragment.getCorrectAnswerId();
            for (Word word : mOptions) {
                if (mMap.get(word.getId()) == null)
                    continue;
                mMap.get(word.getId()).mOption.setTextColor(Color.WHITE);
                if (word.getId() == correctAnswerId) {
                    mMap.get(word.getId()).mContainer.setCardBackgroundColor(mContext.getResources().getColor(R.color.colorCorrectAnswer));
                } else {
                    mMap.get(word.getId()).mContainer.setCardBackgroundColor(mContext.getResources().getColor(R.color.colorWrongAnswer));
                }
            }
        }
    }

    private void refreshView(boolean isCorrectAnswer, TestViewHolder holder){
        // Stops the countdown first, so the timer's end path does not also colour the cards and
        // report.
        mTestFragment.switchToStopTimer();
        holder.mOption.setTextColor(Color.WHITE);
        if (isCorrectAnswer){
            holder.mContainer.setCardBackgroundColor(mContext.getResources().getColor(R.color.colorCorrectAnswer));
        }else {
            holder.mContainer.setCardBackgroundColor(mContext.getResources().getColor(R.color.colorWrongAnswer));
            setupWrongAnswer();
        }
        // The fragment reports the result after a delay, leaving these colours visible until then.
        mTestFragment.showLearn();
    }

    private void changeClickAbility() {
        for (Word option : mOptions) {
            // Clears clickable on the row bound for each option.
            mMap.get(option.getId()).itemView.setClickable(false);
        }
    }


    //inner class
    public class TestViewHolder extends RecyclerView.ViewHolder{

        private TextView mOption;
        private CardView mContainer;

        public TestViewHolder(View itemView) {
            super(itemView);
            mOption = itemView.findViewById(R.id.mOption);
            mContainer = itemView.findViewById(R.id.mContainer);
        }
    }
}
