/*
 * Shared constants: thresholds for ads, rating and badges, intent extra keys, progress levels, and
 * the mutable ROOT directory.
 */
package com.dravilin.essentialword;

public class Statistics {
    public static final int LEARNED_LESSON_PROGRESS = 4;
    public static final int SYN_SIZE = 2;
    public static final int PLAY_MODE = -1;
    public static final int STOP_MODE = -2;
    /**
     * HomeActivity shows the rate dialog, instead of exiting, once this many exits are stored.
     */
    public static final int RATE_STEP = 3;
    public static final int SPLASH_AD_COUNT = 2;
    public static final int SPLASH_AD_STEP = 14;
    public static final int LESSON_WORDS = 12;
    public static final int TEST_COUNT = 3;
    /**
     * One badge per 12 learned words, by integer division in HomeActivity.
     */
    public static final int BADGE_STEP = 12;
    public static final int LIMIT_AUDIO = 3;
    /**
     * These string forms of true and false are passed as intent extras and compared with equals.
     */
    public static final String TRUE = "true";
    public static final String FALSE = "false";
    /**
     * The progress bar max and the denominator of the learned percentage on the home screen.
     */
    public static final int ALL_WORDS_COUNT = 504;
    public static final int REQUEST_PERMISSION_CODE = 1;
    public static final String WORD = "word";
    public static final String LESSON = "lesson";
    public static final String OPEN_STUDY_ACT = "open_study_act";
    public static final String FRAGMENT_TEST = "fragment_test";
    public static final String FRAGMENT_LEARN = "fragment_learn";
    public static final String EXIT_FROM_LEARN = "exit_from_learn";
    public static final String BACK_FROM_LEARN = "back_from_learn";
    public static final String FIRST_BACK = "first_back";
    /**
     * Not final and set outside this class; DownloadAudioTask puts it in front of each download
     * path.
     */
    public static String ROOT;
    public static final String IS_LESSON_LEARNED = "is_lesson_learned";
    public static final int PROGRESS_LESSON_1 = 0;
    public static final int PROGRESS_LESSON_2 = 1;
    public static final int PROGRESS_LESSON_3 = 2;
    public static final int PROGRESS_LESSON_4 = 3;
    public static final int PROGRESS_LESSON_5 = 4;

    public static final int PROGRESS_WORD_1 = 0;
    public static final int PROGRESS_WORD_2 = 1;
    public static final int PROGRESS_WORD_3 = 2;
    public static final int PROGRESS_WORD_4 = 3;
    public static final int PROGRESS_WORD_5 = 4;
    public static final int PROGRESS_WORD_6 = 5;

    public static final int LEARN = 1;
    public static final int TEST = 2;
}
