/*
 * Runs one lesson's word-study screen, in either learning or review mode, backed by the DBAdapter
 * database. onCreate reads the lesson from the arguments, and onCreateView then decides the mode.
 * If the lesson's learned-word count is below Statistics.LESSON_WORDS, the level's words are
 * studied; otherwise all lesson words are reviewed. Each shown word fills the text views, the
 * audio buttons and a mem pager. The next-word tap randomly shows either a new word or a test,
 * which goes to the host through FragmentLearnListener; the host answers through reLearn. Words at
 * MAX_PROGRESS leave the list, and an empty list writes the level's results and opens a completion
 * dialog.
 */
package com.dravilin.essentialword.Fragments;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravilin.essentialword.Activities.StudyViewActivity;
import com.dravilin.essentialword.Adapters.MemPagerAdapter;
import com.dravilin.essentialword.Cache.DBAdapter;
import com.dravilin.essentialword.DownloadAudioTask;
import com.dravilin.essentialword.Entities.Audio;
import com.dravilin.essentialword.Entities.Lesson;
import com.dravilin.essentialword.Entities.Mem;
import com.dravilin.essentialword.Entities.Word;
import com.dravilin.essentialword.PlayAudioManager;
import com.dravilin.essentialword.R;
import com.dravilin.essentialword.SharedKeys;
import com.dravilin.essentialword.Statistics;
import com.dravilin.essentialword.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The host activity must implement FragmentLearnListener, which onAttach enforces. The fragment is
 * also the click listener for its buttons and the page listener for the mem pager.
 */
public class LearnFragment extends Fragment implements View.OnClickListener,
        ViewPager.OnPageChangeListener {

    private static final String TAG = "LearnFragment";
    /**
     * Set in onAttach and cleared in onDetach, so every use checks for null; dialog callbacks can
     * run after the host has gone.
     */
    private FragmentLearnListener listener;
    /**
     * The most recent audio download, kept so that the next-word tap can cancel it.
     */
    private DownloadAudioTask audioTask;
    private MemPagerAdapter mAdapter_mem;
    private ViewPager mView_pager;
    private DBAdapter db;
    /**
     * Index into mWords of the word on screen; refreshView, refreshReview, setupAudio,
     * setupMemPager and showTest all read mWords at this index.
     */
    private int mCurrent_word_index = 0;
    private ArrayList<Word> mWords;
    private Lesson mCurrent_lesson;
    private ArrayList<Audio> mAudios;
    private ArrayList<Mem> mMems;
    private TextView mWord, mMeaning, mPronunciation, mType, mSynonym;
    private LinearLayout mLayout_example, mLayout_extra1, mLayout_extra2,
            mLayout_mems, mLayout_learn;
    private ImageView mSound1, mSound2, mSound3,mProgress;
    private RelativeLayout mLayout_next_word, mLayout_audio1, mLayout_audio2,
            mLayout_audio3;
    /**
     * The audio index requested before the permission prompt, so onRequestPermissionsResult can
     * start that same download once access is granted.
     */
    private int mAudioId = 0;
    /**
     * Number of wrong answers, counted in a word's test deadline once its progress is 3 or more,
     * before learnWord stops counting and may drop the word.
     */
    private static final int TEST_LOOP = 3;
    /**
     * Divisor for the lesson's current level id in learnWord; on levels that are multiples of it,
     * a word past TEST_LOOP stays in the list.
     */
    private static final int TEST_DEADLINE = 3;
    /**
     * Progress value at which checkWordLearned removes a word from this session after a right
     * answer.
     */
    private static final int MAX_PROGRESS = 5;
    private ProgressBar mProgress_bar1, mProgress_bar2, mProgress_bar3;
    private boolean isTestShown = false;
    /**
     * Chooses review over learning in reLearn and checkPattern. It is true when the whole lesson
     * is learned, or when the level has no words left to study.
     */
    private boolean isLessonLearned = false;

    /**
     * The lesson goes in as a serializable argument, and onCreate reads it back under the same
     * Statistics.LESSON key.
     */
    public static LearnFragment newInstance(Lesson lesson) {
        LearnFragment instance = new LearnFragment();
        Bundle args = new Bundle();
        args.putSerializable(Statistics.LESSON, lesson);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWords = new ArrayList<>();
        mMems = new ArrayList<>();
        mAudios = new ArrayList<>();
        // The DB handle is needed before onCreateView, because checkLessonLearned queries it
        // straight away.
        db = DBAdapter.getInstance(getActivity());
        // With no arguments mCurrent_lesson stays null; every database query in this class takes
        // that lesson, so callers should build the fragment through newInstance.
        if (getArguments() != null)
            mCurrent_lesson = (Lesson) getArguments().getSerializable(Statistics.LESSON);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_learn, container, false);
        // Views must be bound before checkLessonLearned, because the setup it starts writes into
        // them at once.
        initView(root);
        checkLessonLearned();
        return root;
    }

    private void initView(View root) {
        mWord = root.findViewById(R.id.mWord);
        mMeaning = root.findViewById(R.id.mMeaning);
        mPronunciation = root.findViewById(R.id.mPronunciation);
        mType = root.findViewById(R.id.mType);
        mSynonym = root.findViewById(R.id.mSynonym);
        mProgress = root.findViewById(R.id.mProgress);
        mSound1 = root.findViewById(R.id.mSound1);
        mSound2 = root.findViewById(R.id.mSound2);
        mSound3 = root.findViewById(R.id.mSound3);
        mLayout_example = root.findViewById(R.id.mLayout_example);
        mLayout_extra1 = root.findViewById(R.id.mLayout_extra1);
        mLayout_extra2 = root.findViewById(R.id.mLayout_extra2);
        mLayout_next_word = root.findViewById(R.id.mLayout_next_word);
        mLayout_mems = root.findViewById(R.id.mLayout_mems);
        mLayout_learn = root.findViewById(R.id.mLayout_learn);
        mView_pager = root.findViewById(R.id.mView_pager);
        mProgress_bar1 = root.findViewById(R.id.mProgress_bar1);
        mProgress_bar2 = root.findViewById(R.id.mProgress_bar2);
        mProgress_bar3 = root.findViewById(R.id.mProgress_bar3);
        mLayout_audio1 = root.findViewById(R.id.mLayout_audio1);
        mLayout_audio2 = root.findViewById(R.id.mLayout_audio2);
        mLayout_audio3 = root.findViewById(R.id.mLayout_audio3);
        setupClickListener();
    }

    /**
     * Learning-mode display: the same as refreshReview, plus marking the word as seen and starting
     * lesson progress. Because setupAudio ends with checkPermissions(0), showing a word also plays
     * or downloads its first clip.
     */
    private void refreshView() {
        Word word = mWords.get(mCurrent_word_index);
        setupAudio();
        showProgress(word);
        mWord.setText(word.getWord());
        mMeaning.setText(word.getMeaning());
        mPronunciation.setText(word.getPronunciation());
        setType(word);
        setSynonym(word);
        updateWordSeen(word);
        checkLessonProgress();
        showMems();
    }

    /**
     * Review-mode display: it shows the same fields as refreshView but writes nothing to the
     * database.
     */
    private void refreshReview() {
        Word word = mWords.get(mCurrent_word_index);
        setupAudio();
        showProgress(word);
        mWord.setText(word.getWord());
        mMeaning.setText(word.getMeaning());
        mPronunciation.setText(word.getPronunciation());
        setType(word);
        setSynonym(word);
        showMems();
    }

    private void setupClickListener() {
        mLayout_next_word.setOnClickListener(this);
        mLayout_example.setOnClickListener(this);
        mSound1.setOnClickListener(this);
        mSound2.setOnClickListener(this);
        mSound3.setOnClickListener(this);
        mView_pager.setOnPageChangeListener(this);
    }

    /**
     * Loads the level's words for study. The count is saved to preferences before the activity is
     * asked to set its horizontal progress maximum. An empty level marks the lesson as learned and
     * falls through to review.
     */
    private void setupWord() {
        mWords.clear();
        mWords.addAll(db.getLevelWords(mCurrent_lesson));
        if (mWords.size() > 0) {
            Utils.savePreferencesInt(getActivity(), SharedKeys.WORDS_SIZE,
                    mWords.size());
            ((StudyViewActivity) getActivity()).setHrztlProgressMax();
            // Picks the first word to show, the one with the lowest progress, before the first
            // refresh.
            findMinProgress();
            refreshView();
        } else {
            isLessonLearned = true;
            setupReview();
        }
    }

    /**
     * Loads at most Statistics.LIMIT_AUDIO clips and shows one audio row per clip, for counts of
     * 1, 2 or 3. With no clips, mAudios.get(0) in setupDownload throws, and its catch logs the
     * error.
     */
    private void setupAudio() {
        mAudios.clear();
        mAudios.addAll(db.getAudios(mWords.get(mCurrent_word_index), Statistics.LIMIT_AUDIO));
        switch (mAudios.size()) {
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
        checkPermissions(0);
    }

    /**
     * Rebuilds the adapter for every word. It opens on page 1, and an offscreen limit of 2 keeps
     * neighbouring pages built while swiping.
     */
    private void setupMemPager() {
        mMems.clear();
        mMems.addAll(db.getMems(mWords.get(mCurrent_word_index)));
        mAdapter_mem = new MemPagerAdapter(getActivity(), mMems, this);
        mView_pager.setAdapter(mAdapter_mem);
        mView_pager.setOffscreenPageLimit(2);
        mView_pager.setCurrentItem(1);
    }

    /**
     * Review uses every word in the lesson, not just the level's, and shows whichever index is
     * current, which is 0 on first entry.
     */
    private void setupReview() {
        mWords.clear();
        mWords.addAll(db.getLessonWords(mCurrent_lesson));
        refreshReview();
    }

    /**
     * Turns the stored synonym text into a short comma list without the word itself. For the word
     * "big" and the text "['large', 'big', 'huge']", removing "'big'" leaves "['large', ,
     * 'huge']".
     */
    private void setSynonym(Word word) {
        StringBuilder mWordBuilder = new StringBuilder();
        String synonyms = word.getSynonym().toLowerCase();
        String mSplit = "'" + word.getWord().toLowerCase() + "'";
        synonyms = synonyms.replace(mSplit, "");
        // Closes the gap left when the word sat between two others: "['large', , 'huge']" becomes
        // "['large', 'huge']".
        synonyms = synonyms.replace(", ,", ",");
        mSplit = "[\\[\\]\\']";
        // Drops the brackets and quotes, then splits: "['large', 'huge']" gives "large" and "
        // huge", each keeping its leading space.
        String[] mElements = synonyms.replaceAll(mSplit, "").split(",");
        // At most Statistics.SYN_SIZE synonyms are kept; shorter lists are used whole.
        int mLimit = mElements.length <= Statistics.SYN_SIZE ? mElements.length : Statistics.SYN_SIZE;
        for (int i = 0; i < mLimit; i++) {
            mWordBuilder.append(mElements[i]);
            mWordBuilder.append(",");
        }
        // Every element is followed by a comma, so the trailing one is stripped. A leading comma,
        // left when the word was first and its removal left an empty first element, is stripped as
        // well.
        synonyms = Utils.removeLastChar(mWordBuilder.toString(), ',');
        synonyms = Utils.removeFirstChar(synonyms, ',');
        mSynonym.setText(synonyms);
    }

    /**
     * Expands part-of-speech codes by substring match, after removing brackets and quotes and
     * splitting on commas. For example, "['n', 'v']" gives "n" and " v", which become "noun,verb".
     */
    private void setType(Word word) {
        String mSplit = "[\\[\\]\\']";
        String[] mElements = word.getType().replaceAll(mSplit, "").split(",");
        StringBuilder mWordBuilder = new StringBuilder();
        String type;
        for (String mElement : mElements) {
            type = mElement;
            // The order matters: any element containing "n" becomes noun first, and "adv" is
            // tested before "v" because "adv" also contains "v". Elements that match none of the
            // tests are kept unchanged.
            if (type.contains("n"))
                type = "noun";
            else if (type.contains("adv"))
                type = "adverb";
            else if (type.contains("v"))
                type = "verb";
            else if (type.contains("adj"))
                type = "adjective";
            mWordBuilder.append(type);
            mWordBuilder.append(",");
        }
        mType.setText(Utils.removeLastChar(mWordBuilder.toString(), ','));
    }

    /**
     * Plays the clip at this index from local storage if the file exists. Otherwise, when online,
     * it downloads the clip first and plays it when the download finishes. Offline, it shows a
     * snackbar. Any exception, including an index past the end of mAudios, is only logged.
     */
    private void setupDownload(int id) {
        // A final copy, so that the anonymous download callbacks can capture it.
        final int audio_id = id;
        try {
            final Audio audio = mAudios.get(audio_id);
            Utils.createAppFolder(getActivity());
            if (!Utils.isFileExist(audio)) {
                if (Utils.isConnection(getActivity())) {
                    // The task gets two strings: the resource base URL joined with the clip's
                    // path, and the bare path.
                    List<String> mURLs = new ArrayList<>();
                    mURLs.add(getString(R.string.url_audio) + audio.getPath());
                    mURLs.add(audio.getPath());
                    audioTask = new DownloadAudioTask(new DownloadAudioTask.AsyncDLResponse() {
                        @Override
                        public void processFinish() {
                            // Puts the sound icon back in place of its spinner before trying to
                            // play the downloaded file.
                            updateUI(audio_id);
                            try {
                                PlayAudioManager.playAudio(Statistics.ROOT +
                                        "/" + audio.getPath());
                            } catch (Exception e) {
                                Log.e(TAG, "" + e.getMessage());
                            }
                        }

                        @Override
                        public void processStart() {
                            // Swaps this clip's sound icon for its spinner while the download
                            // runs.
                            changeUI(audio_id);
                        }
                    });
                    audioTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mURLs);
                } else
                    Utils.showSnackBar(mLayout_learn, R.string.error_connection, getActivity());
            } else
                PlayAudioManager.playAudio(Statistics.ROOT +
                        "/" + audio.getPath());
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
        }
    }

    /**
     * Chooses the mode. Anything other than exactly Statistics.LESSON_WORDS learned words means
     * learning, although setupWord can still switch to review when the level has no words.
     */
    private void checkLessonLearned() {
        if (db.getLessonLearnedWords(mCurrent_lesson).size() != Statistics.LESSON_WORDS) {
            isLessonLearned = false;
            setupWord();
        } else {
            setupReview();
            isLessonLearned = true;
        }
    }

    /**
     * The level ends only when checkWordLearned or learnWord has removed every word.
     */
    private boolean isLevelDone() {
        return mWords.size() == 0;
    }

    /**
     * Removes the word only when its progress equals MAX_PROGRESS exactly, using the progress
     * carried by the Word object passed to reLearn.
     */
    private void checkWordLearned(Word word) {
        if (word.getProgress() == MAX_PROGRESS) {
            mWords.remove(word);
        }
    }

    /**
     * Records the finished level in a fixed order: the deadline, the learned level, lesson
     * progress computed from a freshly loaded lesson, and the learned flag reset to 0. The lesson
     * is loaded again afterwards to pick the dialog, because mCurrent_lesson still holds the
     * values from before these writes.
     */
    private void goToLevels() {
        db.updateWordDeadline(mCurrent_lesson);
        db.setLearnedLevel(mCurrent_lesson);
        db.updateLessonProgress(db.getLatestLesson(mCurrent_lesson.getId()));
        db.updateLessonLearned(mCurrent_lesson, 0);
        if (db.getLatestLesson(mCurrent_lesson.getId()).getProgress() == Statistics.LEARNED_LESSON_PROGRESS) {
            showLessonCompleteDialog();
        } else {
            showLevelCompleteDialog();
        }
    }

    /**
     * Maps the six word progress constants to the six flow_word images in order; any other value
     * leaves the previous image.
     */
    private void showProgress(Word word) {
        switch (word.getProgress()) {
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

    /**
     * Starts from the first word's progress and moves the index only on a strictly lower value, so
     * ties keep the earlier word. For progress values [2, 1, 1, 0], the index goes to 1 and then
     * to 3.
     */
    private void findMinProgress() {
        int value = mWords.get(0).getProgress();
        for (int i = 0; i < mWords.size(); i++) {
            if (mWords.get(i).getProgress() < value) {
                value = mWords.get(i).getProgress();
                mCurrent_word_index = i;
            }
        }
    }

    /**
     * Writes lesson progress to the database only while the in-memory lesson still reports 0.
     */
    private void checkLessonProgress() {
        if (mCurrent_lesson.getProgress() == 0) {
            db.updateLessonProgress(mCurrent_lesson);
        }
    }

    /**
     * The public way back from a test: clears any download spinners, then applies the answer for
     * the current mode.
     */
    public void reLearn(Word word, boolean isCorrect) {
        hideProgressBar();
        if (!isLessonLearned)
            learnWord(word, isCorrect);
        else
            reviewWord(isCorrect);
    }

    /**
     * Sends the current word and mode to the host, which runs the test; nothing happens if the
     * host has detached.
     */
    private void showTest() {
        Word word = mWords.get(mCurrent_word_index);
        if (listener != null) {
            listener.onInputLearnSent(word, isLessonLearned);
        }
    }

    /**
     * A right answer may retire the word and then moves to a random next step. A wrong answer
     * shows the word again, and once its progress is 3 or more it spends one test deadline. With
     * TEST_LOOP at 3, deadlines 0, 1 and 2 are counted. At 3, the word is dropped from this
     * session unless the current level id is a multiple of TEST_DEADLINE.
     */
    private void learnWord(Word word, boolean isTrue) {
        if (isTrue) {
            checkWordLearned(word);
            randomShow();
        } else {
            refreshView();
            if (word.getProgress() >= 3) {
                if (word.getTestDeadline() < TEST_LOOP) {
                    updateWordDeadline(word);
                    // Each counted wrong answer also moves the host's progress bar forward by one
                    // step.
                    updateHrztlProgress();
                } else {
                    if (mCurrent_lesson.getCurrentLevelId() % TEST_DEADLINE != 0) {
                        mWords.remove(word);
                    }
                }
            }
        }
    }

    /**
     * Review keeps no per-word bookkeeping: a right answer moves on, and a wrong one shows the
     * word again.
     */
    private void reviewWord(boolean isTrue) {
        if (isTrue) {
            randomReviewShow();
        } else {
            refreshReview();
        }
    }

    /**
     * Asks the host to move its progress bar one step. This is called on a word's first sighting
     * and on each counted wrong answer.
     */
    public void updateHrztlProgress() {
        if (listener != null) {
            listener.onInputProgressSeenListener(1);
        }
    }

    private void updateWordDeadline(Word word) {
        db.updateTestDeadline(word);// update data base
        // The local copy is bumped as well, so the TEST_LOOP check in learnWord sees the new count
        // without reloading the word.
        word.setTestDeadline(word.getTestDeadline() + 1);
    }

    /**
     * Only a word's first sighting writes to the database and advances the host's bar; later
     * refreshes of the same word do neither.
     */
    private void updateWordSeen(Word word) {
        if (word.getIsSeen() == 0) {
            db.updateWordSeen(word);
            word.setIsSeen(1);
            updateHrztlProgress();
        }
    }

    /**
     * Handles the next-word tap: learning uses the weighted pick in randomShow, and review always
     * tests.
     */
    private void checkPattern() {
        if (!isLessonLearned)
            randomShow();
        else
            randomReviewShow();
    }

    private void randomShow() {
        if (!isLevelDone()) {
            // While any word is unseen, a coin flip chooses between a new word and a test of a
            // seen one, and with no seen word left a new word shows. Once all words are seen, only
            // tests follow, and an empty list ends the level.
            if (getSeenState(0)) {
                // 1 shows a new word, 2 shows a test
                int mRandom = getSeenState(1) ? Utils.getRandom(1, 2) : 1;
                switch (mRandom) {
                    case 1:
                        getIndexWordLearn();
                        refreshView();
                        break;
                    case 2:
                        getIndexWordTest();
                        showTest();
                        break;
                }
            } else {
                getIndexWordTest();
                showTest();
            }
        } else {
            // Empty list: the level is over, so results are written and a completion dialog
            // appears.
            goToLevels();
        }
    }

    /**
     * The draw in getIndexWordTest ends only on a word marked as seen, so review relies on the
     * lesson's words carrying that flag.
     */
    private void randomReviewShow() {
        getIndexWordTest();
        showTest();
    }

    private void getIndexWordLearn() {
        int index = Utils.getRandom(0, mWords.size() - 1);
        // Draws until it hits an unseen word; randomShow calls this only while one is left. The
        // shown word is already seen, so it is not drawn again.
        while (mWords.get(index).getIsSeen() == 1) {
            index = Utils.getRandom(0, mWords.size() - 1);
        }
        mCurrent_word_index = index;
    }

    private void getIndexWordTest() {
        int index = Utils.getRandom(0, mWords.size() - 1);
        // Draws until it hits a seen word: randomShow calls this only while one is left. The
        // current word may be drawn again.
        while (mWords.get(index).getIsSeen() == 0) {
            index = Utils.getRandom(0, mWords.size() - 1);
        }
        mCurrent_word_index = index;
    }

    /**
     * Reports whether any word has isSeen equal to the argument: 0 asks about unseen words and 1
     * about seen ones. An empty list gives false.
     */
    private boolean getSeenState(int isSeen) {
        boolean mFlag = false;
        for (Word word : mWords) {
            if (word.getIsSeen() == isSeen) {
                mFlag = true;
                break;
            }
        }
        return mFlag;
    }

    /**
     * Public so that code holding this fragment, such as the MemPagerAdapter it receives, can read
     * the pager position.
     */
    public int getCurrentPage() {
        return mView_pager.getCurrentItem();
    }

    public void changePage(int page) {
        mView_pager.setCurrentItem(page);
    }

    /**
     * Mems replace the two extra layouts, and the pager is rebuilt for the current word.
     */
    private void showMems() {
        mLayout_extra1.setVisibility(View.GONE);
        mLayout_extra2.setVisibility(View.GONE);
        mLayout_mems.setVisibility(View.VISIBLE);
        setupMemPager();
    }

    private void hideMems() {
        mLayout_extra1.setVisibility(View.VISIBLE);
        mLayout_extra2.setVisibility(View.VISIBLE);
        mLayout_mems.setVisibility(View.GONE);
    }

    /**
     * Resets all three audio rows to their icons. INVISIBLE keeps the spinners' space in the
     * layout, so the rows do not shift.
     */
    private void hideProgressBar() {
        mProgress_bar1.setVisibility(View.INVISIBLE);
        mProgress_bar2.setVisibility(View.INVISIBLE);
        mProgress_bar3.setVisibility(View.INVISIBLE);
        mSound1.setVisibility(View.VISIBLE);
        mSound2.setVisibility(View.VISIBLE);
        mSound3.setVisibility(View.VISIBLE);
    }

    /**
     * Reopens StudyViewActivity with the lesson freshly loaded from the database and the
     * open-study flag, then finishes the current activity so Back does not return to the finished
     * level.
     */
    private void openWordActivity() {
        getActivity()
                .startActivity(
                        new Intent(getActivity(),
                                StudyViewActivity.class)
                                .putExtra(
                                        Statistics.LESSON,
                                        db.getLatestLesson(
                                                mCurrent_lesson
                                                        .getId()))
                                .putExtra(
                                        Statistics.OPEN_STUDY_ACT,
                                        Statistics.TRUE));
        getActivity().finish();
    }

    /**
     * Indexes 0, 1 and 2 match mSound1 to mSound3; any other index changes nothing.
     */
    private void changeUI(int audio_id) {
        switch (audio_id) {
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

    private void updateUI(int audio_id) {
        switch (audio_id) {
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
        // Asked through the fragment, so the answer comes back to onRequestPermissionsResult here.
        requestPermissions(
                new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                Statistics.REQUEST_PERMISSION_CODE);
    }

    /**
     * Downloads go ahead only when both read and write storage access are granted.
     */
    private boolean checkAllPermission() {
        int writePermission = ContextCompat
                .checkSelfPermission(
                        getActivity().getApplicationContext(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readPermission = ContextCompat
                .checkSelfPermission(
                        getActivity().getApplicationContext(),
                        Manifest.permission.READ_EXTERNAL_STORAGE);
        return writePermission == PackageManager.PERMISSION_GRANTED && readPermission ==
                PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The index is stored before any prompt so the result handler can resume it. Below Android M,
     * permissions are granted at install, so the download starts directly.
     */
    private void checkPermissions(int audio_id) {
        mAudioId = audio_id;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!checkAllPermission()) {
                requestPermission();
            } else {
                setupDownload(audio_id);
            }
        } else {
            setupDownload(audio_id);
        }
    }

    /**
     * The dialog is not cancelable, and its key listener returns true for every key, so Back is
     * consumed here: it dismisses the dialog and leaves through the host. The positive button goes
     * on to the next level.
     */
    private void showLevelCompleteDialog() {
        View mView = getLayoutInflater().inflate(R.layout.dialog_level_completion,
                null);
        AlertDialog mAlertDialog = new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.level_comp_desc))
                .setPositiveButton(getString(R.string.go),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                openWordActivity();
                            }
                        })
                .setNegativeButton(getString(R.string.quit),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                if (listener != null) {
                                    listener.exitFromLearn();
                                }
                            }
                        }).setView(mView).setCancelable(false)
                .setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog,
                                         int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            dialog.dismiss();
                            if (listener != null) {
                                listener.exitFromLearn();
                            }
                        }
                        return true;
                    }
                }).show();
        // The dialog's own layout shows the lesson progress image loaded from the database.
        ImageView mImage = mView
                .findViewById(R.id.image);
        showProgress(mImage);
        Typeface mTypeFace_bold = Typeface
                .createFromAsset(
                        getActivity()
                                .getAssets(),
                        "font/IRANYekanMobileBold(FaNum).ttf");
        Typeface mTypeFace = Typeface
                .createFromAsset(
                        getActivity()
                                .getAssets(),
                        "font/IRANYekanRegularMobile(FaNum).ttf");

        // Styling happens after show(), because AlertDialog creates its message view and buttons
        // only once it is shown.
        TextView txt = mAlertDialog
                .findViewById(android.R.id.message);
        Button mPosBtn = mAlertDialog
                .getButton(AlertDialog.BUTTON_POSITIVE);
        Button mNegBtn = mAlertDialog
                .getButton(AlertDialog.BUTTON_NEGATIVE);

        if (txt != null) {
            txt.setTypeface(mTypeFace);
        }
        mPosBtn.setTypeface(mTypeFace_bold);
        mPosBtn.setTextColor(getResources()
                .getColor(R.color.colorPrimary));
        mNegBtn.setTypeface(mTypeFace_bold);
        mNegBtn.setTextColor(getResources()
                .getColor(R.color.colorTextFade));
        if (txt != null) {
            txt.setTextColor(getResources()
                    .getColor(R.color.colorText));
        }
        LinearLayout.LayoutParams parameters = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Both buttons get the same weight, so they split the row evenly.
        parameters.weight = 8;
        parameters.gravity = Gravity.CENTER;
        mPosBtn.setLayoutParams(parameters);
        mNegBtn.setLayoutParams(parameters);
    }

    /**
     * The same construction as the level dialog but with a single button, since the whole lesson
     * is done and the only way on is back home.
     */
    private void showLessonCompleteDialog() {
        View mView = getLayoutInflater().inflate(
                R.layout.dialog_level_completion,
                null);
        AlertDialog mAlertDialog = new AlertDialog.Builder(
                getActivity())
                .setMessage(getString(R.string.lesson_complete))
                .setPositiveButton(getString(R.string.back_home),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                if (listener != null) {
                                    listener.exitFromLearn();
                                }
                            }
                        }).setView(mView).setCancelable(false)
                .setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog,
                                         int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            dialog.dismiss();
                            if (listener != null) {
                                listener.exitFromLearn();
                            }
                        }
                        return true;
                    }
                }).show();
        ImageView mImage = mView
                .findViewById(R.id.image);
        showProgress(mImage);
        Typeface mTypeFace_bold = Typeface
                .createFromAsset(
                        getActivity()
                                .getAssets(),
                        "font/IRANYekanMobileBold(FaNum).ttf");
        Typeface mTypeFace = Typeface
                .createFromAsset(
                        getActivity()
                                .getAssets(),
                        "font/IRANYekanRegularMobile(FaNum).ttf");

        TextView txt = mAlertDialog
                .findViewById(android.R.id.message);
        Button mPosBtn = mAlertDialog
                .getButton(AlertDialog.BUTTON_POSITIVE);

        if (txt != null) {
            txt.setTypeface(mTypeFace);
        }
        mPosBtn.setTypeface(mTypeFace_bold);
        mPosBtn.setTextColor(getResources()
                .getColor(R.color.colorPrimary));
        if (txt != null) {
            txt.setTextColor(getResources()
                    .getColor(R.color.colorText));
        }
        LinearLayout.LayoutParams parameters = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The single button takes the full row width.
        parameters.weight = 1;
        parameters.gravity = Gravity.CENTER;
        mPosBtn.setLayoutParams(parameters);
    }

    /**
     * Maps lesson progress, read fresh from the database, to the flow_lesson images.
     * PROGRESS_LESSON_2 and PROGRESS_LESSON_3 share one image, and unmatched values leave the view
     * unchanged.
     */
    private void showProgress(ImageView img) {
        switch (db.getLatestLesson(mCurrent_lesson.getId()).getProgress()) {
            case Statistics.PROGRESS_LESSON_1:
                img.setImageResource(R.drawable.flow_lesson_0);
                break;
            case Statistics.PROGRESS_LESSON_2:
                img.setImageResource(R.drawable.flow_lesson_1);
                break;
            case Statistics.PROGRESS_LESSON_3:
                img.setImageResource(R.drawable.flow_lesson_1);
                break;
            case Statistics.PROGRESS_LESSON_4:
                img.setImageResource(R.drawable.flow_lesson_2);
                break;
            case Statistics.PROGRESS_LESSON_5:
                img.setImageResource(R.drawable.flow_lesson_3);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mLayout_next_word:
                // Stops the current playback and any running download before the next step, so
                // sound from the previous word does not carry over.
                PlayAudioManager.killMediaPlayer();
                if (audioTask != null)
                    audioTask.cancel(true);
                hideProgressBar();
                checkPattern();
                break;
            case R.id.mSound1:
                // Each sound button passes its row index through the permission check, which then
                // plays or downloads that clip.
                checkPermissions(0);
                break;
            case R.id.mSound2:
                checkPermissions(1);
                break;
            case R.id.mSound3:
                checkPermissions(2);
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast when the host does not implement the listener, because tests, progress
        // updates and exits all go through it.
        if (context instanceof FragmentLearnListener) {
            listener = (FragmentLearnListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + "Must Implement FragmentLearnListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Only when scrolling settles is the adapter told which page is visible, and then redrawn.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            mAdapter_mem.visibleItemView(mView_pager.getCurrentItem());
            mAdapter_mem.notifyDataSetChanged();
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
        switch (requestCode) {
            // Matches the request code used in requestPermission.
            case Statistics.REQUEST_PERMISSION_CODE:
                // An empty result, as after an interrupted request, is ignored. Otherwise the
                // entries follow the order of the request array, so index 0 is read access and
                // index 1 is write access.
                if (grantResults.length > 0) {
                    boolean readPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean writePermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    if (readPermission && writePermission) {
                        // Resumes the download that prompted the request, using the index stored
                        // by checkPermissions.
                        setupDownload(mAudioId);
                    } else {
                        Utils.showSnackBar(mLayout_learn, R.string.dl_permission, getActivity());
                    }
                }
                break;
        }
    }

    /**
     * Callbacks the host provides: run a test for a word, advance the progress bar by the given
     * step, and leave the learning screen.
     */
    public interface FragmentLearnListener {
        void onInputLearnSent(Word word, boolean isLessonLearned);

        void onInputProgressSeenListener(int i);

        void exitFromLearn();
    }
}
