/*
 * Key names for values saved with the Utils preference helpers: ad counters, the current lesson,
 * rate and test flags, and database metadata.
 */
package com.dravilin.essentialword;

public class SharedKeys {
    public static String SPLASH_AD_COUNT = "splash_ad_count";
    public static String SPLASH_AD_COUNT_LIKE = "splash_ad_count_like";
    public static String SPLASH_AD_COUNT_WORD = "splash_ad_count_word";
    public static String CURRENT_LESSON = "current_lesson";
    /**
     * Counts exits; HomeActivity raises it on each exit and resets it at RATE_STEP.
     */
    public static String RATE_COUNT = "rate_count";
    public static String SHOW_RATE = "show_rate";
    public static String IS_SECOND_OPENING = "is_second_opening";
    public static String IS_ENGLISH_TEST = "is_english_test";
    public static String DB_VERSION = "db_version";
    public static String WORDS_SIZE = "words_size";
    /**
     * Flipped on each call to TestManager.getOptionsLimit.
     */
    public static String IS_LIMITED_CHANGED = "is_limited_changed";
}
