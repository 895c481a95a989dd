/*
 * Runs one timed question for a single Word: it shows the word or its meaning, lists options from
 * TestManager in a TestAdapter grid, and drives a 30-second countdown from 0 to 100. The host
 * activity must implement FragmentTestListener; it receives timer values, progress steps, the
 * result and requests to open the learn screen. An option tap goes through checkAnswer, which
 * records isCorrectAnswer and, unless the lesson is learned, raises the word's progress in the
 * database and the object; the adapter then stops the timer and calls showLearn. If the countdown
 * finishes first, every option is coloured and showLearn reports the result held so far. The
 * question direction alternates between runs through a stored preference.
 */
package com.dravilin.essentialword.Fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravilin.essentialword.Adapters.TestAdapter;
import com.dravilin.essentialword.Cache.DBAdapter;
import com.dravilin.essentialword.Entities.Word;
import com.dravilin.essentialword.R;
import com.dravilin.essentialword.SharedKeys;
import com.dravilin.essentialword.Statistics;
import com.dravilin.essentialword.TestManager;
import com.dravilin.essentialword.Utils;

import java.util.ArrayList;

public class TestFragment extends Fragment implements View.OnClickListener{

    private static final String TAG = "TestFragment";
    private DBAdapter db;
    private Word mCurrent_word;
    private TextView mQuestion;
    private ImageView mProgress;
    private RecyclerView mRecycler_test;
    private TestAdapter mAdapter_test;
    private LinearLayout mLayout_question;
    private Typeface typefaceEng;
    private Typeface typefacePer;
    private ValueAnimator mAnimator;
    /**
     * Last value (0 to 100) the animator reported; switchToPlayTimer resumes from it.
     */
    private int progressGone = 0;
    /**
     * Milliseconds the countdown has run across all stops; CIRCLE_PROGRESS_DURATION minus this is
     * the time left.
     */
    private int duration = 0;
    private static final int CIRCLE_PROGRESS_DURATION = 30000;
    private static final int OPTIONS_COLUMN = 2;
    /**
     * Delay in ms before showLearn reports, keeping the coloured options on screen.
     */
    private static final int SHOW_ANSWER = 1500;
    private boolean isEnglishTest = false;
    /**
     * Stays false until checkAnswer runs, so a timeout with no tap reports false.
     */
    private boolean isCorrectAnswer = false;
    FragmentTestListener listener;
    private TestManager testManager;
    private boolean isLessonLearned = false;

    /**
     * Both values travel as Serializable in the arguments; the boolean is boxed.
     */
    public static TestFragment newInstance(Word currentWord, boolean isLessonLearned){
        TestFragment fragment = new TestFragment();
        Bundle args = new Bundle();
        args.putSerializable(Statistics.WORD,currentWord);
        args.putSerializable(Statistics.IS_LESSON_LEARNED,isLessonLearned);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        db = DBAdapter.getInstance(getActivity());

        if (getArguments() != null) {
            mCurrent_word = (Word) getArguments().getSerializable(Statistics.WORD);
            // Without arguments mCurrent_word stays null when it is handed to TestManager.
            isLessonLearned = (boolean) getArguments().getSerializable(Statistics.IS_LESSON_LEARNED);
        }
        testManager = new TestManager(mCurrent_word,getActivity());
        // Builds the animator here, but setupTest starts it only once the adapter exists, because
        // the end callback calls mAdapter_test.
        progressAnimation(CIRCLE_PROGRESS_DURATION,0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_test,container,false);
        // initView must come first: it loads the typefaces setupTest applies to the question.
        initView(view);
        setupTest();
        return view;
    }

    /**
     * Empty body, so this fragment adds nothing to outState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    private void initView(View view) {
        mQuestion = view.findViewById(R.id.mQuestion);
        mProgress = view.findViewById(R.id.mProgress);
        mRecycler_test = view.findViewById(R.id.mRecycler_test);
        mLayout_question = view.findViewById(R.id.mLayout_question);
        //setting up typefaces on views
        setupFont();
        showProgress(mCurrent_word);
        setupClickListener();
    }

    private void setupTestRecycler(ArrayList<Word> options){
        // Two columns, matching the half-width cards TestAdapter sizes.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(),OPTIONS_COLUMN);
        mRecycler_test.setLayoutManager(gridLayoutManager);
        // The option count doubles as the view type: 4 or 6 selects the layout. The adapter gets
        // isEnglishTest before it is flipped below.
        mAdapter_test = new TestAdapter(getActivity(),options,isEnglishTest,options.size(),TestFragment.this);
        mRecycler_test.setAdapter(mAdapter_test);
    }

    private void setupTest(){
        // Copies the manager's options into a new list that the adapter holds.
        ArrayList<Word> options = new ArrayList<>(testManager.getOptionalTest());

        Log.e(TAG, "wordddd: "+mCurrent_word.getWord()+"   size:...."+options.size() );
        //if true show eng on top and per on below and if false in wise

        isEnglishTest = Utils.loadPreferencesBool(getActivity(),SharedKeys.IS_ENGLISH_TEST);
        if (isEnglishTest) {
            mQuestion.setText(mCurrent_word.getWord());
            mQuestion.setTypeface(typefaceEng);
        }else {
            mQuestion.setText(mCurrent_word.getMeaning());
            mQuestion.setTypeface(typefacePer);
        }

        setupTestRecycler(options);
        // Flipped and saved after use, so the next question goes the other way; e.g. true now
        // shows the word on top and meanings as options, and the next run reads false.
        isEnglishTest = !isEnglishTest;
        Utils.savePreferencesBool(getActivity(),SharedKeys.IS_ENGLISH_TEST,isEnglishTest);
        // Starts the animator built in onCreate, from 0 with the full 30000 ms.
        mAnimator.start();
    }

    private void setupFont() {
        typefaceEng = Typeface.createFromAsset(getActivity().getAssets(),"font/Raleway-Bold.ttf");
        typefacePer = Typeface.createFromAsset(getActivity().getAssets(),"font/IRANYekanMobileBold(FaNum).ttf");
    }

    private void setupClickListener() {
        mLayout_question.setOnClickListener(this);
    }

    /**
     * Runs on the Handler after SHOW_ANSWER ms; if the fragment has no listener by then, neither
     * the result nor the circle reset is sent.
     */
    public void showLearn(){
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInputTestSent(mCurrent_word,isCorrectAnswer);
                    updateCircleProgress(0);
                }
            }
        }, SHOW_ANSWER);
    }

    /**
     * Same step-to-image mapping as the word list; called on setup and again after a correct
     * answer so the card shows the raised step.
     */
    private void showProgress(Word currentWord){
        int progress = currentWord.getProgress();
        switch (progress){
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

    public boolean checkAnswer(int answerId){
        isCorrectAnswer = testManager.isCorrectAnswer(answerId);

        if (isCorrectAnswer){
            // A learned lesson leaves the stored and displayed progress unchanged and sends no
            // progress step.
            if (!isLessonLearned) {
                updateWordProgress();//in db
                updateHrztlProgress();//in prograss bar of activity
            }
            // Runs after updateWordProgress so the image reflects the incremented value.
            showProgress(mCurrent_word);//in the card view
        }

        return isCorrectAnswer;
    }

    public int getCorrectAnswerId(){
        // The correct option is the one whose id equals the question word's own id.
        return mCurrent_word.getId();
    }

    private void updateWordProgress() {//db is update
        // The database call receives the word before its in-memory progress is raised; e.g.
        // progress 2 becomes 3 on the object afterwards.
        db.updateWordProgress(mCurrent_word);
        //update object progress
        int oldProgress = mCurrent_word.getProgress();
        mCurrent_word.setProgress(oldProgress + 1);

    }

    public void updateCircleProgress(int angle){
        // angle is the timer value from 0 to 100; showLearn sends 0 to reset it.
        if (listener!= null)
            listener.onInputTimerListener(angle);
    }

    public void updateHrztlProgress() {
        if (listener!= null){
            // One step per correct answer outside a learned lesson.
            final int step = 1;
            listener.onInputProgressTestListener(step);
        }
    }

    /**
     * Animates from firstAngle to 100 over millis ms on a decelerating curve, reporting each
     * value to the activity. Each call replaces mAnimator.
     */
    private void progressAnimation(int millis, int firstAngle){
        mAnimator = ObjectAnimator.ofInt(firstAngle,100);
        mAnimator.setDuration(millis);
        mAnimator.setInterpolator(new DecelerateInterpolator());

        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Stored so a later stop and resume can restart from this value.
                progressGone = (int) animation.getAnimatedValue();
                updateCircleProgress(progressGone);//update circleProgress
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Timer ran out with no answer: colour every option, then report after the usual
                // delay.
                mAdapter_test.refreshTimeOutView();
                showLearn();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // cancel also delivers onAnimationEnd; removing the listeners here keeps that call
                // from running the timeout path and stops further updates.
                mAnimator.removeAllListeners();
            }
        });
    }

    /**
     * Resumes where the timer stopped: e.g. stopped after 12000 ms at value 40, the new animator
     * runs the remaining 18000 ms from 40 to 100. duration adds up the time run before each stop.
     */
    public void switchToPlayTimer(){
        //update progressAnimation in order start point
        progressAnimation(CIRCLE_PROGRESS_DURATION - duration,progressGone);
        //play animator
        mAnimator.start();
    }

    public void switchToStopTimer(){
        //find play time and end point
        duration += (int) mAnimator.getCurrentPlayTime();
        //stop animator
        mAnimator.cancel();
    }

    /**
     * interface between parent and listener
     */
    public interface FragmentTestListener{
        /**
         * Sent after SHOW_ANSWER ms with the answer result, or false after a timeout.
         */
        void onInputTestSent(Word word,boolean isCorrectAnswer);
        /**
         * step is 1 for each correct answer outside a learned lesson.
         */
        void onInputProgressTestListener(int step);
        /**
         * angle runs from 0 to 100 while the countdown plays and is reset to 0 after the result.
         */
        void onInputTimerListener(int angle);
        /**
         * Sent when the question area is tapped.
         */
        void onOPenLearnAct(Word word);
    }

    //============ living system ===============
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting context must implement the listener, otherwise attaching throws.
        if (context instanceof FragmentTestListener) {
            listener = (FragmentTestListener) context;
        }else {
            throw new RuntimeException(context.toString()+"Must Implement FragmentTestListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so delayed results and timer updates after detach report nothing.
        listener = null;
    }

    @Override
    public void onClick(View v) {
        if (listener!= null){
            listener.onOPenLearnAct(mCurrent_word);
        }
    }
}
