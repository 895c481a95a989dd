/*
 * Keeps the app's word-learning data in an SQLite file and gives the rest of the app one shared
 * object to read and change it. On the first start, and after a version bump, the constructor
 * copies a prebuilt database out of the APK assets if the file is missing. It then carries the
 * learner's progress over from an older database file when one is found, and deletes that file.
 * Read methods open the file directly through openDB and close it afterwards; write methods get
 * their handle from SQLiteOpenHelper. All of them store the handle in the one shared db field, so
 * calls are expected to run one at a time.
 */
package com.dravilin.essentialword.Cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import com.dravilin.essentialword.Entities.Audio;
import com.dravilin.essentialword.Entities.Intro;
import com.dravilin.essentialword.Entities.Lesson;
import com.dravilin.essentialword.Entities.Mem;
import com.dravilin.essentialword.Entities.Word;
import com.dravilin.essentialword.R;
import com.dravilin.essentialword.SharedKeys;
import com.dravilin.essentialword.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Single shared access point, made through getInstance. Its schema is never created in code: the
 * table and column names below must match the prebuilt database shipped in the assets.
 */
public class DBAdapter extends SQLiteOpenHelper {

    /**
     * Log tag used by every catch block in this class.
     */
    private static final String TAG = "DBAdapter";
    /**
     * Lazily created singleton; getInstance builds it once and hands the same object to every
     * caller.
     */
    private static DBAdapter mInstance = null;

    //Database variables
    public static String DATABASE_NAME = "FinalWords504.db";
    /**
     * Compared with the version stored in preferences to decide whether the copy and migration in
     * the constructor run; also passed to SQLiteOpenHelper.
     */
    private static int DATABASE_VERSION = 3;
    /**
     * Shared handle that openDB, closeDB and every write method assign or close; each method ends
     * by closing it, so no handle is kept open between calls.
     */
    private SQLiteDatabase db;
    /**
     * Context used for assets, string resources and preferences; getInstance passes the
     * application context.
     */
    private Context mContext;


    /**
     * Progress value at which a word counts as learned. The queries below treat progress 0 to 4 as
     * not learned and exactly 5 as learned.
     */
    private static final int MAX_PROGRESS = 5;
    /**
     * Lowest progress, inclusive, at which a word from an earlier level is brought back into
     * getLevelWords.
     */
    private static final int HALF_PROGRESS = 2;

    /**
     * Fixed absolute directory that the file checks, the asset copy and openDB all use, so they
     * agree on where the database lives.
     */
    private static final String DB_LOCATION = "/data/data/com.dravilin.essentialword/databases/";

    //Word table
    private String TABLE_WORD = "tbl_Word";
    /**
     * Word columns. progress counts up toward MAX_PROGRESS; isSeen and isLiked are written as 0 or
     * 1; testDeadline is a counter that updateTestDeadline raises and updateWordDeadline resets to
     * 0.
     */
    private String KEY_WORD_ID = "id";
    private String KEY_WORD_LESSON_ID = "lessonId";
    private String KEY_WORD_LEVEL_ID = "levelId";
    private String KEY_WORD_WORD = "word";
    private String KEY_WORD_MEANING = "meaning";
    private String KEY_WORD_TYPE = "type";
    private String KEY_WORD_DEFINITION = "definition";
    private String KEY_WORD_SYNONYM = "synonym";
    private String KEY_WORD_PRONUNCIATION = "pronunciation";
    private String KEY_WORD_TEST_DEADLINE = "testDeadline";
    private String KEY_WORD_IS_IGNORED = "isIgnored";
    private String KEY_WORD_IS_SEEN = "isSeen";
    private String KEY_WORD_PROGRESS = "progress";
    private String KEY_WORD_IS_LIKED = "isLiked";

    //Lesson table
    private String TABLE_LESSON = "tbl_Lesson";
    /**
     * Lesson columns. currentLevelId selects which level's words getLevelWords loads, and
     * setLearnedLevel raises it; count is read as text.
     */
    private String KEY_LESSON_ID = "id";
    private String KEY_LESSON_CURRENT_LEVEL_ID = "currentLevelId";
    private String KEY_LESSON_NAME = "name";
    private String KEY_LESSON_PROGRESS = "progress";
    private String KEY_LESSON_COUNT = "count";
    private String KEY_LESSON_LEARNED = "learned";

    //Mem table
    private String TABLE_MEM = "tbl_Mem";
    /**
     * Memory-aid rows, joined to words through wordId.
     */
    private String KEY_MEM_ID = "id";
    private String KEY_MEM_WORD_ID = "wordId";
    private String KEY_MEM_ENGLISH = "english";
    private String KEY_MEM_PERSIAN = "persian";

    //Intro table
    private String TABLE_INTRO = "tbl_Intro";
    /**
     * Intro screen rows; getIntros reads them all without a filter.
     */
    private String KEY_INTRO_ID = "id";
    private String KEY_INTRO_TITLE = "title";
    private String KEY_INTRO_DESCRIPTION = "description";
    private String KEY_INTRO_ICON = "icon";

    //Audio table
    private String TABLE_AUDIO = "tbl_Audio";
    /**
     * Audio rows, joined to words through wordId; path is returned as stored.
     */
    private String KEY_AUDIO_ID = "id";
    private String KEY_AUDIO_WORD_ID = "wordId";
    private String KEY_AUDIO_PATH = "path";

    /**
     * Runs only once per process, from getInstance. All file work here happens on the calling
     * thread, including the whole asset copy when the file is missing.
     */
    private DBAdapter(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.mContext = context;
        // A stored version below DATABASE_VERSION, such as a fresh install or an older install,
        // triggers the setup. Once version 3 is saved, later starts skip straight past it.
        if (Utils.loadPreferencesInt(mContext, SharedKeys.DB_VERSION) < DATABASE_VERSION) {
            // Must come first: the migration below writes into the current database, so that file
            // has to exist before old data can be merged into it.
            checkDB();
            // At most one old file is migrated. If the file named by db_name exists, the one named
            // by new_db_name is not looked at during this start.
            if (DBExists(mContext.getString(R.string.db_name))) {
                replaceOldData(mContext.getString(R.string.db_name));
                deleteOldDB(mContext.getString(R.string.db_name));
            } else if (DBExists(mContext.getString(R.string.new_db_name))) {
                replaceOldData(mContext.getString(R.string.new_db_name));
                deleteOldDB(mContext.getString(R.string.new_db_name));
            }
            // Not stored while the database is missing, so the next start copies it again.
            if (DBExists(DATABASE_NAME))
                Utils.savePreferencesInt(mContext, SharedKeys.DB_VERSION, DATABASE_VERSION);
        }
    }

    /**
     * The application context is passed on, so the singleton holds no Activity. The first call
     * pays for the copy and migration done in the constructor.
     */
    public static DBAdapter getInstance(Context context) {
        if (mInstance == null)
            mInstance = new DBAdapter(context.getApplicationContext());
        return mInstance;
    }

    /**
     * Left empty: tables and rows come from the asset copy made in checkDB, not from SQL run here.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    /**
     * Left empty, so a change in DATABASE_VERSION runs no schema change through the helper. New
     * content comes from the constructor's copy and migration.
     */
    @Override
    public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {

    }

    /**
     * Copies only the learner's state from an old database file into the current one, matching
     * rows by id. Words keep their progress, isSeen and isLiked; lessons keep their progress,
     * currentLevelId and learned. Word text, levels and every other column stay as shipped in the
     * new file. Example: an old word row with id 12, progress 3, isSeen 1 and isLiked 0 sets those
     * three columns on row 12 of the new file. An id missing from the new file updates no row.
     */
    private void replaceOldData(String db_name) {
        String old_db_path = DB_LOCATION + db_name;
        SQLiteDatabase old_db;
        File file = new File(old_db_path);
        // A missing old file is no error: nothing is read and the current file is left untouched.
        if (file.exists()) {
            // The old file is opened separately from the shared db field, so both databases can be
            // open while rows are copied.
            old_db = SQLiteDatabase.openDatabase(old_db_path, null, SQLiteDatabase.OPEN_READWRITE);
            String old_selectQuery = "SELECT " + KEY_WORD_ID + ", " + KEY_WORD_PROGRESS + ", " + KEY_WORD_IS_SEEN + ", " + KEY_WORD_IS_LIKED + " FROM " + TABLE_WORD;
            Cursor cursor = old_db.rawQuery(old_selectQuery, null);
            // Opens the current database into the shared db field before any update; it stays open
            // across both loops and is closed after the lesson pass.
            openDB();

            // One UPDATE per old row, without a surrounding transaction, so each row is committed
            // by itself.
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex(KEY_WORD_ID));
                int isSeen = cursor.getInt(cursor.getColumnIndex(KEY_WORD_IS_SEEN));
                int progress = cursor.getInt(cursor.getColumnIndex(KEY_WORD_PROGRESS));
                int isLiked = cursor.getInt(cursor.getColumnIndex(KEY_WORD_IS_LIKED));
                ContentValues values = new ContentValues();

                values.put(KEY_WORD_IS_SEEN, isSeen);
                values.put(KEY_WORD_IS_LIKED, isLiked);
                values.put(KEY_WORD_PROGRESS, progress);

                // Only the three columns put into values are changed. The id is written as a
                // quoted literal into the WHERE clause.
                db.update(TABLE_WORD, values, KEY_WORD_ID + "=\"" + id + "\"", null);
            }
            cursor.close();

            // Second pass over the lessons of the same old file, reusing the old handle that is
            // still open.
            old_selectQuery = "SELECT " + KEY_LESSON_ID + ", " + KEY_LESSON_PROGRESS + ", " + KEY_LESSON_CURRENT_LEVEL_ID + ", " + KEY_LESSON_LEARNED + " FROM " + TABLE_LESSON;
            cursor = old_db.rawQuery(old_selectQuery, null);
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex(KEY_LESSON_ID));
                int currentLevelId = cursor.getInt(cursor.getColumnIndex(KEY_LESSON_CURRENT_LEVEL_ID));
                int progress = cursor.getInt(cursor.getColumnIndex(KEY_LESSON_PROGRESS));
                int learned = cursor.getInt(cursor.getColumnIndex(KEY_LESSON_LEARNED));
                ContentValues values = new ContentValues();

                // The id is also put into values; it only writes back the same id that the WHERE
                // clause already matched.
                values.put(KEY_LESSON_ID, id);
                values.put(KEY_LESSON_CURRENT_LEVEL_ID, currentLevelId);
                values.put(KEY_LESSON_PROGRESS, progress);
                values.put(KEY_LESSON_LEARNED, learned);

                // Same row-by-id update as for words; a lesson id missing from the new file
                // changes nothing.
                db.update(TABLE_LESSON, values, KEY_LESSON_ID + "=\"" + id + "\"", null);
            }
            cursor.close();
            // Closes the current database first, then the old one; the constructor deletes the old
            // file right after this returns.
            closeDB();
            if (old_db != null) {
                old_db.close();
            }
        }
    }

    /**
     * Reuses the shared handle while it is open. After closeDB the field still points at a closed
     * handle, and isOpen makes this method open a new one.
     */
    private void openDB() {
        // Covers both the first call, when db is null, and every call after closeDB.
        if (db == null || !db.isOpen()) {
            String db_path = DB_LOCATION + DATABASE_NAME;
            db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
            // On API level 28 and above, write-ahead logging is turned off for this handle, so it
            // uses rollback-journal mode and writes go to the main file.
            if (Build.VERSION.SDK_INT >= 28) {
                db.disableWriteAheadLogging();
            }
        }
    }

    /**
     * Closes without setting db to null; openDB detects the closed state through isOpen.
     */
    private void closeDB() {
        if (db != null)
            db.close();
    }

    /*****************
     * DATA RETRIEVE *
     *****************/

    private void copyDB(InputStream original, OutputStream out) {
        // Copies in 1 KB chunks until read reports end of stream, then closes both streams. Errors
        // are logged and rethrown, so checkDB drops the unfinished copy.
        try {
            // The chunk size only affects how many read and write calls are made, not what ends up
            // in the copied file.
            byte[] buffer = new byte[1024];
            int len;
            // read returns -1 at end of stream, which ends the loop. A 0 could only come from an
            // empty buffer, which this 1024-byte buffer never is.
            while ((len = original.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            out.flush();
            out.close();
            original.close();
            Log.e(TAG, "copyDB: done!");
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
            throw new IllegalStateException(e);
        }
    }

    /**
     * Ensures the working database file exists by copying the bundled asset into DB_LOCATION when
     * it is missing. An existing file is never overwritten, so learner progress in it survives
     * every start.
     */
    private void checkDB() {
        try {
            // mkdir creates only the last directory of the path, so the parent directories must
            // already exist for this to succeed.
            File dirDBName = new File(DB_LOCATION);
            if (!dirDBName.exists()) {
                dirDBName.mkdir();
            }
            String db_path = DB_LOCATION + DATABASE_NAME;
            File DBName = new File(db_path);
            // The existence check is the only guard: a file that is present but holds other
            // content is kept as it is.
            if (!DBName.exists()) {
                // Asset path under the assets folder: databases/ plus DATABASE_NAME. A missing
                // asset throws here and goes to the catch below.
                InputStream ORGDB = mContext.getAssets().open("databases/" + DATABASE_NAME);
                @SuppressWarnings("resource")
                OutputStream DBOUT = new FileOutputStream(db_path);
                copyDB(ORGDB, DBOUT);
            }
        } catch (Exception e) {
            // Reached only on the way to a copy or in it, so no part of a failed copy is left.
            new File(DB_LOCATION + DATABASE_NAME).delete();
            Log.e(TAG, "" + e.getMessage());
        }
    }

    //Delete an old database file if present
    private void deleteOldDB(String db_name) {
        // Removes one file from DB_LOCATION by name; a file that is not there is ignored. The
        // directory is created first if it is absent, and any exception is logged rather than
        // thrown.
        try {
            File dirDBName = new File(DB_LOCATION);
            if (!dirDBName.exists()) {
                dirDBName.mkdir();
            }
            String db_path = DB_LOCATION + db_name;
            File oldDBName = new File(db_path);
            if (oldDBName.exists()) {
                oldDBName.delete();
            }
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
        }
    }

    /**
     * True only when a file with that name exists in DB_LOCATION; an exception while checking
     * counts as false. The file's contents are not looked at.
     */
    private static boolean DBExists(String db_name) {
        try {
            String db_path = DB_LOCATION + db_name;
            File DBName = new File(db_path);
            if (DBName.exists()) {
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
        }
        return false;
    }

    /*
     * Get all lessons
     * Return an ArrayList
     *
     * */
    public ArrayList<Lesson> getLessons() {
        // Never null. It is empty when the query fails before the first row, and holds the rows
        // read so far when it fails part way through.
        ArrayList<Lesson> lessonArrayList = new ArrayList<>();
        try {
            lessonArrayList.clear();
            openDB();
            String selectQuery = "SELECT * FROM  " + TABLE_LESSON;
            // Reads every lesson row, and every column, in the order SQLite returns them without
            // ORDER BY.
            Cursor cursor = db.rawQuery(selectQuery, null);

            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex(KEY_LESSON_ID));
                String name = cursor.getString(cursor.getColumnIndex(KEY_LESSON_NAME));
                int progress = cursor.getInt(cursor.getColumnIndex(KEY_LESSON_PROGRESS));
                String count = cursor.getString(cursor.getColumnIndex(KEY_LESSON_COUNT));
                int currentLevelId = cursor.getInt(cursor.getColumnIndex(KEY_LESSON_CURRENT_LEVEL_ID));
                int learned = cursor.getInt(cursor.getColumnIndex(KEY_LESSON_LEARNED));

                Lesson l = new Lesson();
                l.setId(id);
                l.setName(name);
                l.setProgress(progress);
                l.setCount(count);
                l.setCurrentLevelId(currentLevelId);
                l.setLearned(learned);
                lessonArrayList.add(l);
            }
            cursor.close();
            closeDB();
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
        }
        return lessonArrayList;
    }

    /*
     * Get not learned words of the current level plus half learned words of earlier levels
     * Return an ArrayList
     *
     * */
    public ArrayList<Word> getLevelWords(Lesson lesson) {
        // Returns a new list of Word objects with every column filled in. On failure it returns an
        // empty or partly filled list rather than throwing.
        ArrayList<Word> wordArrayList = new ArrayList<>();
        try {
            wordArrayList.clear();
            openDB();
            // Both values come from the passed Lesson object, not from the database, so the
            // caller's copy decides which level is loaded.
            int current_level_id = lesson.getCurrentLevelId();
            int lesson_id = lesson.getId();
            // Two parts joined by UNION ALL. The first part is words of this lesson at the current
            // level that are not learned yet (progress below 5). The second is words from any
            // lesson at a lower level that are half learned (progress 2 to 4). The level
            // conditions differ, so no row appears in both parts. Example: lesson 3 at level 2
            // gets its level-2 words with progress 0 to 4, plus level-1 words of any lesson with
            // progress 2, 3 or 4.
            String selectQuery = "SELECT * FROM  " + TABLE_WORD + " WHERE " +
                                 KEY_WORD_LESSON_ID + "=\"" + lesson_id + "\" AND " +
                                 KEY_WORD_LEVEL_ID + "=\"" + current_level_id + "\" AND " +
                                 KEY_WORD_PROGRESS + "<\"" + MAX_PROGRESS + "\" " +
                                 "UNION ALL SELECT * FROM " + TABLE_WORD + " WHERE " +
                                 KEY_WORD_LEVEL_ID + "<\"" + current_level_id + "\" AND " +
                                 KEY_WORD_PROGRESS + ">=\"" + HALF_PROGRESS + "\" AND " +
                                 KEY_WORD_PROGRESS + "<\"" + MAX_PROGRESS + "\"";
            // No bind arguments: every value is already written into the SQL text as a quoted
            // literal.
            Cursor cursor = db.rawQuery(selectQuery, null);

            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex(KEY_WORD_ID));
                int lessonId = cursor.getInt(cursor.getColumnIndex(KEY_WORD_LESSON_ID));
                int levelId = cursor.getInt(cursor.getColumnIndex(KEY_WORD_LEVEL_ID));
                String word = cursor.getString(cursor.getColumnIndex(KEY_WORD_WORD));
                String meaning = cursor.getString(cursor.getColumnIndex(KEY_WORD_MEANING));
                String type = cursor.getString(cursor.getColumnIndex(KEY_WORD_TYPE));
                String definition = cursor.getString(cursor.getColumnIndex(KEY_WORD_DEFINITION));
                String synonym = cursor.getString(cursor.getColumnIndex(KEY_WORD_SYNONYM));
                String pronunciation = cursor.getString(cursor.getColumnIndex(KEY_WORD_PRONUNCIATION));
                int test_deadline = cursor.getInt(cursor.getColumnIndex(KEY_WORD_TEST_DEADLINE));
                int is_ignored = cursor.getInt(cursor.getColumnIndex(KEY_WORD_IS_IGNORED));
                int is_seen = cursor.getInt(cursor.getColumnIndex(KEY_WORD_IS_SEEN));
                int progress = cursor.getInt(cursor.getColumnIndex(KEY_WORD_PROGRESS));
                int is_liked = cursor.getInt(cursor.getColumnIndex(KEY_WORD_IS_LIKED));

                Word w = new Word();
                w.setId(id);
                w.setLessonId(lessonId);
                w.setLevelId(levelId);
                w.setWord(word);
                w.setMeaning(meaning);
                w.setType(type);
                w.setDefinition(definition);
                w.setSynonym(synonym);
                w.setPronunciation(pronunciation);
                w.setTestDeadline(test_deadline);
                w.setIsIgnored(is_ignored);
                w.setIsSeen(is_seen);
                w.setProgress(progress);
                w.setIsLiked(is_liked);

                wordArrayList.add(w);
            }
            cursor.close();
            closeDB();
            return wordArrayList;
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
        }
        return wordArrayList;
    }

    /*
     * Get all words regarding current lesson
     * Return an ArrayList
     *
     * */
    public ArrayList<Word> getLessonWords(Lesson lesson) {
        // Every word whose lessonId equals the lesson's id, whatever its level or progress, with
        // all columns filled in.
        ArrayList<Word> wordArrayList = new ArrayList<>();
        try {
            wordArrayList.clear();
            openDB();
            String id = lesson.getId() + "";
            // The id is passed as a bound argument rather than concatenated into the SQL text.
            String selectQuery = "SELECT * FROM  " + TABLE_WORD + " WHERE " +
                                 KEY_WORD_LESSON_ID + "=?";
            Cursor cursor = db.rawQuery(selectQuery, new String[]{id});
            while (cursor.moveToNext()) {
                int wordId = cursor.getInt(cursor.getColumnIndex(KEY_WORD_ID));
                int lessonId = cursor.getInt(cursor.getColumnIndex(KEY_WORD_LESSON_ID));
                int levelId = cursor.getInt(cursor.getColumnIndex(KEY_WORD_LEVEL_ID));
                String word = cursor.getString(cursor.getColumnIndex(KEY_WORD_WORD));
                String meaning = cursor.getString(cursor.getColumnIndex(KEY_WORD_MEANING));
                String type = cursor.getString(cursor.getColumnIndex(KEY_WORD_TYPE));
                String definition = cursor.getString(cursor.getColumnIndex(KEY_WORD_DEFINITION));
                String synonym = cursor.getString(cursor.getColumnIndex(KEY_WORD_SYNONYM));
                String pronunciation = cursor.getString(cursor.getColumnIndex(KEY_WORD_PRONUNCIATION));
                int test_deadline = cursor.getInt(cursor.getColumnIndex(KEY_WORD_TEST_DEADLINE));
                int is_ignored = cursor.getInt(cursor.getColumnIndex(KEY_WORD_IS_IGNORED));
                int is_seen = cursor.getInt(cursor.getColumnIndex(KEY_WORD_IS_SEEN));
                int progress = cursor.getInt(cursor.getColumnIndex(KEY_WORD_PROGRESS));
                int is_liked = cursor.getInt(cursor.getColumnIndex(KEY_WORD_IS_LIKED));

                Word w = new Word();
                w.setId(wordId);
                w.setLessonId(lessonId);
                w.setLevelId(levelId);
                w.setWord(word);
                w.setMeaning(meaning);
                w.setType(type);
                w.setDefinition(definition);
                w.setSynonym(synonym);
                w.setPronunciation(pronunciation);
                w.setTestDeadline(test_deadline);
                w.setIsIgnored(is_ignored);
                w.setIsSeen(is_seen);
                w.setProgress(progress);
                w.setIsLiked(is_liked);

                wordArrayList.add(w);
            }
            cursor.close();
            closeDB();
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
        }
        return wordArrayList;
    }

    /*
     * Get all liked words
     * Return an ArrayList
     *
     * */

    public ArrayList<Word> getLikedWords() {
        // Words whose isLiked column equals 1; updateWordLike is what sets or clears that flag.
        ArrayList<Word> wordArrayList = new ArrayList<>();
        try {
            wordArrayList.clear();
            openDB();
            // Bound as the string "1" and compared with isLiked, the value updateWordLike writes
            // for a liked word.
            String id = "1";
            String selectQuery = "SELECT * FROM  " + TABLE_WORD + " WHERE " +
                                 KEY_WORD_IS_LIKED + "=?";
            Cursor cursor = db.rawQuery(selectQuery, new String[]{id});

            while (cursor.moveToNext()) {
                int wordId = cursor.getInt(cursor.getColumnIndex(KEY_WORD_ID));
                int lessonId = cursor.getInt(cursor.getColumnIndex(KEY_WORD_LESSON_ID));
                int levelId = cursor.getInt(cursor.getColumnIndex(KEY_WORD_LEVEL_ID));
                String word = cursor.getString(cursor.getColumnIndex(KEY_WORD_WORD));
                String meaning = cursor.getString(cursor.getColumnIndex(KEY_WORD_MEANING));
                String type = cursor.getString(cursor.getColumnIndex(KEY_WORD_TYPE));
                String definition = cursor.getString(cursor.getColumnIndex(KEY_WORD_DEFINITION));
                String synonym = cursor.getString(cursor.getColumnIndex(KEY_WORD_SYNONYM));
                String pronunciation = cursor.getString(cursor.getColumnIndex(KEY_WORD_PRONUNCIATION));
                int test_deadline = cursor.getInt(cursor.getColumnIndex(KEY_WORD_TEST_DEADLINE));
                int is_ignored = cursor.getInt(cursor.getColumnIndex(KEY_WORD_IS_IGNORED));
                int is_seen = cursor.getInt(cursor.getColumnIndex(KEY_WORD_IS_SEEN));
                int progress = cursor.getInt(cursor.getColumnIndex(KEY_WORD_PROGRESS));
                int is_liked = cursor.getInt(cursor.getColumnIndex(KEY_WORD_IS_LIKED));

                Word w = new Word();
                w.setId(wordId);
                w.setLessonId(lessonId);
                w.setLevelId(levelId);
                w.setWord(word);
                w.setMeaning(meaning);
                w.setType(type);
                w.setDefinition(definition);
                w.setSynonym(synonym);
                w.setPronunciation(pronunciation);
                w.setTestDeadline(test_deadline);
                w.setIsIgnored(is_ignored);
                w.setIsSeen(is_seen);
                w.setProgress(progress);
                w.setIsLiked(is_liked);

                wordArrayList.add(w);
            }
            cursor.close();
            closeDB();
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
        }
        return wordArrayList;
    }

    /*
     * Get responseSize random options except the given word
     * Return an ArrayList
     *
     * */
    public ArrayList<Word> getOptionsTest(Word oldWord, int responseSize) {
        // Picks up to responseSize other words at random to serve as wrong answers in a test. Only
        // id, word and meaning are set on the returned objects; every other field is left unset.
        ArrayList<Word> wordArrayList = new ArrayList<>();
        try {
            wordArrayList.clear();
            openDB();
            int id = oldWord.getId();
            int lesson_id = oldWord.getLessonId();
            // Takes words from the given word's lesson and every lower-numbered lesson, never the
            // word itself. ORDER BY RANDOM() gives a new order on each call. LIMIT caps the count;
            // when fewer words match, fewer are returned. Example: word 40 of lesson 2 with
            // responseSize 3 gives three random words from lessons 1 and 2, none with id 40.
            String selectQuery = "SELECT " + KEY_WORD_WORD + "," + KEY_WORD_MEANING + "," + KEY_WORD_ID + " FROM " + TABLE_WORD + " WHERE " +
                                 KEY_WORD_LESSON_ID + "<=\"" + lesson_id + "\" AND " +
                                 KEY_WORD_ID + "!=\"" + id + "\" ORDER BY RANDOM() LIMIT " + responseSize;
            Cursor cursor = db.rawQuery(selectQuery, null);

            while (cursor.moveToNext()) {
                int wordId = cursor.getInt(cursor.getColumnIndex(KEY_WORD_ID));
                String word = cursor.getString(cursor.getColumnIndex(KEY_WORD_WORD));
                String meaning = cursor.getString(cursor.getColumnIndex(KEY_WORD_MEANING));

                Word w = new Word();
                w.setId(wordId);
                w.setWord(word);
                w.setMeaning(meaning);

                wordArrayList.add(w);
            }
            cursor.close();
            closeDB();
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
        }
        return wordArrayList;
    }

    /*
     * Get all mems regarding a word
     * Return an ArrayList
     *
     * */
    public ArrayList<Mem> getMems(Word word) {
        // All memory-aid rows for the word's id, with every field set; empty when the word has
        // none.
        ArrayList<Mem> memArrayList = new ArrayList<>();
        try {
            memArrayList.clear();
            openDB();
            String wordId = word.getId() + "";
            String selectQuery = "SELECT * FROM  " + TABLE_MEM + " WHERE " +
                                 KEY_MEM_WORD_ID + "=?";
            Cursor cursor = db.rawQuery(selectQuery, new String[]{wordId});
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex(KEY_MEM_ID));
                int word_id = cursor.getInt(cursor.getColumnIndex(KEY_MEM_WORD_ID));
                String english = cursor.getString(cursor.getColumnIndex(KEY_MEM_ENGLISH));
                String persian = cursor.getString(cursor.getColumnIndex(KEY_MEM_PERSIAN));

                Mem m = new Mem();
                m.setId(id);
                m.setWordId(word_id);
                m.setEnglish(english);
                m.setPersian(persian);

                memArrayList.add(m);
            }
            cursor.close();
            closeDB();
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
        }
        return memArrayList;
    }

    /*
     * Get all introduction items
     * Return an ArrayList
     *
     * */

    public ArrayList<Intro> getIntros() {
        // Every intro row with id, title, description and icon set, in the order SQLite returns
        // them.
        ArrayList<Intro> introArrayList = new ArrayList<>();
        try {
            introArrayList.clear();
            openDB();
            String selectQuery = "SELECT * FROM  " + TABLE_INTRO;
            Cursor cursor = db.rawQuery(selectQuery, null);

            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex(KEY_INTRO_ID));
                String title = cursor.getString(cursor.getColumnIndex(KEY_INTRO_TITLE));
                String description = cursor.getString(cursor.getColumnIndex(KEY_INTRO_DESCRIPTION));
                String icon = cursor.getString(cursor.getColumnIndex(KEY_INTRO_ICON));

                Intro i = new Intro();
                i.setId(id);
                i.setTitle(title);
                i.setDescription(description);
                i.setIcon(icon);
                introArrayList.add(i);
            }
            cursor.close();
            closeDB();
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
        }
        return introArrayList;
    }

    /*
     * Get all audios regarding a word
     * Return an ArrayList
     *
     * */

    public ArrayList<Audio> getAudios(Word word, int responseSizeAudio) {
        // Audio rows for one word, capped by responseSizeAudio, which is written into the SQL
        // text.
        ArrayList<Audio> audioArrayList = new ArrayList<>();
        try {
            audioArrayList.clear();
            openDB();
            String wordId = word.getId() + "";
            // Without ORDER BY, which rows fill the limit is whatever order SQLite returns them
            // in.
            String selectQuery = "SELECT * FROM  " +
                                 TABLE_AUDIO + " WHERE " +
                                 KEY_AUDIO_WORD_ID + "=? LIMIT " +
                                 responseSizeAudio;
            Cursor cursor = db.rawQuery(selectQuery, new String[]{wordId});
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex(KEY_AUDIO_ID));
                int word_id = cursor.getInt(cursor.getColumnIndex(KEY_AUDIO_WORD_ID));
                String path = cursor.getString(cursor.getColumnIndex(KEY_AUDIO_PATH));

                Audio a = new Audio();
                a.setId(id);
                a.setWordId(word_id);
                a.setPath(path);
                audioArrayList.add(a);
            }
            cursor.close();
            closeDB();
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
        }
        return audioArrayList;

    }

    /*
     * Get all learned words regarding a lesson
     * Return an ArrayList
     *
     * */

    public ArrayList<Word> getLessonLearnedWords(Lesson lesson) {
        // Words of one lesson whose progress is exactly MAX_PROGRESS (5); rows at any other value
        // are left out.
        ArrayList<Word> wordArrayList = new ArrayList<>();
        try {
            wordArrayList.clear();
            openDB();
            int lesson_id = lesson.getId();
            // The lesson id and the value 5 are written into the SQL as quoted literals, the same
            // style getLevelWords uses.
            String selectQuery = "SELECT * FROM  " + TABLE_WORD + " WHERE " +
                                 KEY_WORD_LESSON_ID + "=\"" + lesson_id + "\" AND " +
                                 KEY_WORD_PROGRESS + "=\"" + MAX_PROGRESS + "\"";
            Cursor cursor = db.rawQuery(selectQuery, null);

            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex(KEY_WORD_ID));
                int lessonId = cursor.getInt(cursor.getColumnIndex(KEY_WORD_LESSON_ID));
                int levelId = cursor.getInt(cursor.getColumnIndex(KEY_WORD_LEVEL_ID));
                String word = cursor.getString(cursor.getColumnIndex(KEY_WORD_WORD));
                String meaning = cursor.getString(cursor.getColumnIndex(KEY_WORD_MEANING));
                String type = cursor.getString(cursor.getColumnIndex(KEY_WORD_TYPE));
                String definition = cursor.getString(cursor.getColumnIndex(KEY_WORD_DEFINITION));
                String synonym = cursor.getString(cursor.getColumnIndex(KEY_WORD_SYNONYM));
                String pronunciation = cursor.getString(cursor.getColumnIndex(KEY_WORD_PRONUNCIATION));
                int test_deadline = cursor.getInt(cursor.getColumnIndex(KEY_WORD_TEST_DEADLINE));
                int is_ignored = cursor.getInt(cursor.getColumnIndex(KEY_WORD_IS_IGNORED));
                int is_seen = cursor.getInt(cursor.getColumnIndex(KEY_WORD_IS_SEEN));
                int progress = cursor.getInt(cursor.getColumnIndex(KEY_WORD_PROGRESS));
                int is_liked = cursor.getInt(cursor.getColumnIndex(KEY_WORD_IS_LIKED));

                Word w = new Word();
                w.setId(id);
                w.setLessonId(lessonId);
                w.setLevelId(levelId);
                w.setWord(word);
                w.setMeaning(meaning);
                w.setType(type);
                w.setDefinition(definition);
                w.setSynonym(synonym);
                w.setPronunciation(pronunciation);
                w.setTestDeadline(test_deadline);
                w.setIsIgnored(is_ignored);
                w.setIsSeen(is_seen);
                w.setProgress(progress);
                w.setIsLiked(is_liked);

                wordArrayList.add(w);
            }
            cursor.close();
            closeDB();
            return wordArrayList;
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
        }
        return wordArrayList;
    }

    /*
     * Increase word progress by one
     *
     * */
    public void updateWordProgress(Word w) {
        // Gets its handle from SQLiteOpenHelper rather than openDB, stores it in the shared db
        // field, and closes it through closeDB once the update is done.
        try {
            db = this.getWritableDatabase();
            int id = w.getId();
            // The new value is based on the passed object, not on what is stored, and the object
            // is not changed. Example: a Word with progress 4 writes 5, which makes it learned for
            // the queries above. Calling again with the same unchanged object writes 5 again
            // rather than 6.
            int newProgress = w.getProgress() + 1;
            ContentValues values = new ContentValues();
            values.put(KEY_WORD_PROGRESS, newProgress);
            // Exactly one row changes when the id exists; an unknown id changes nothing and raises
            // no error.
            db.update(TABLE_WORD, values, KEY_WORD_ID + "=\"" + id + "\"", null);
            closeDB();
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
        }
    }

    /*
     * Increase lesson progress by one
     *
     * */

    public void updateLessonProgress(Lesson lesson) {
        // Lesson counterpart of updateWordProgress: writes the lesson's progress plus one into its
        // row.
        try {
            db = this.getWritableDatabase();
            int id = lesson.getId();
            // Based on the in-memory value. Example: progress 7 on the object writes 8, and the
            // caller's object still reads 7 afterwards.
            int newProgress = lesson.getProgress() + 1;
            ContentValues values = new ContentValues();
            values.put(KEY_LESSON_PROGRESS, newProgress);
            db.update(TABLE_LESSON, values, KEY_LESSON_ID + "=\"" + id + "\"", null);
            closeDB();
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
        }
    }

    /*
     * Update lesson learned value
     *
     * */
    public void updateLessonLearned(Lesson lesson, int is_learned) {
        // Stores is_learned exactly as given; nothing is checked or limited here.
        try {
            db = this.getWritableDatabase();
            int id = lesson.getId();
            ContentValues values = new ContentValues();
            values.put(KEY_LESSON_LEARNED, is_learned);
            db.update(TABLE_LESSON, values, KEY_LESSON_ID + "=\"" + id + "\"", null);
            closeDB();
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
        }
    }

    /*
     * Increase word test_deadline by one
     *
     * */
    public void updateTestDeadline(Word w) {
        // Raises the word's testDeadline counter by one; updateWordDeadline resets it to 0.
        try {
            db = this.getWritableDatabase();
            int id = w.getId();
            // Based on the passed object's value. Example: a deadline of 2 writes 3, and calling
            // twice with the same object still leaves 3.
            int new_deadline = w.getTestDeadline() + 1;
            ContentValues values = new ContentValues();
            values.put(KEY_WORD_TEST_DEADLINE, new_deadline);
            db.update(TABLE_WORD, values, KEY_WORD_ID + "=\"" + id + "\"", null);
            closeDB();
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
        }
    }

    /*
     * Mark word as seen
     *
     * */
    public void updateWordSeen(Word w) {
        // Sets isSeen to 1. Marking a word that is already seen writes the same value again and
        // has no other effect.
        try {
            db = this.getWritableDatabase();
            int id = w.getId();
            ContentValues values = new ContentValues();
            int status = 1;
            values.put(KEY_WORD_IS_SEEN, status);
            db.update(TABLE_WORD, values, KEY_WORD_ID + "=\"" + id + "\"", null);
            closeDB();
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
        }
    }

    /*
     * Update word like option
     *
     * */

    public void updateWordLike(Word w) {
        // Writes whatever isLiked value the object holds, so the caller sets the flag first and
        // calls this to save it.
        try {
            db = this.getWritableDatabase();
            int id = w.getId();
            ContentValues values = new ContentValues();
            values.put(KEY_WORD_IS_LIKED, w.getIsLiked());
            db.update(TABLE_WORD, values, KEY_WORD_ID + "=\"" + id + "\"", null);
            closeDB();
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
        }
    }

    /*
     * Reset seen flag and test deadline of not learned words in the current level
     *
     * */
    public void updateWordDeadline(Lesson lesson) {
        // Resets isSeen and testDeadline to 0 for every word at the lesson's current level that is
        // not learned yet.
        try {
            int current_level_id = lesson.getCurrentLevelId();
            db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            int status = 0;
            values.put(KEY_WORD_IS_SEEN, status);
            values.put(KEY_WORD_TEST_DEADLINE, status);
            // The WHERE clause tests only progress and levelId, not lessonId, so words of every
            // lesson at that level number are reset. Words at progress 5 keep their values.
            db.update(TABLE_WORD, values, KEY_WORD_PROGRESS + "<\"" + MAX_PROGRESS + "\" AND " + KEY_WORD_LEVEL_ID + "=\"" + current_level_id + "\"", null);
            closeDB();
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
        }
    }

    /*
     *
     * Move lesson to its next level
     *
     * */

    public void setLearnedLevel(Lesson lesson) {
        // Raises the lesson's currentLevelId by one in the database. The passed Lesson keeps its
        // old level, so callers reload it, for example through getLatestLesson, before using the
        // new one.
        try {
            db = this.getWritableDatabase();
            // Example: a lesson at level 2 is written back as level 3. Nothing here checks whether
            // that level has any words.
            int newLevelId = lesson.getCurrentLevelId() + 1;
            ContentValues values = new ContentValues();
            values.put(KEY_LESSON_CURRENT_LEVEL_ID, newLevelId);
            db.update(TABLE_LESSON, values, KEY_LESSON_ID + "=\"" + lesson.getId() + "\"", null);
            closeDB();
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
        }
    }

    /*
     * Get default lesson
     * Return a Lesson
     *
     * */
    public Lesson getDefaultLesson() {
        // Returned even when no row with id 1 exists; the Lesson is then returned exactly as its
        // constructor left it, since no setter is called.
        Lesson default_lesson = new Lesson();
        try {
            openDB();
            String default_id = "1";
            String selectQuery = "SELECT * FROM  " + TABLE_LESSON + " WHERE " +
                                 KEY_LESSON_ID + "=?";
            Cursor cursor = db.rawQuery(selectQuery, new String[]{default_id});
            // The id is the primary match, so the loop runs at most once for one row; if there
            // were several rows, the last one's values would be kept.
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex(KEY_LESSON_ID));
                String name = cursor.getString(cursor.getColumnIndex(KEY_LESSON_NAME));
                int progress = cursor.getInt(cursor.getColumnIndex(KEY_LESSON_PROGRESS));
                String count = cursor.getString(cursor.getColumnIndex(KEY_LESSON_COUNT));
                int currentLevelId = cursor.getInt(cursor.getColumnIndex(KEY_LESSON_CURRENT_LEVEL_ID));
                int learned = cursor.getInt(cursor.getColumnIndex(KEY_LESSON_LEARNED));

                default_lesson.setId(id);
                default_lesson.setName(name);
                default_lesson.setProgress(progress);
                default_lesson.setCount(count);
                default_lesson.setCurrentLevelId(currentLevelId);
                default_lesson.setLearned(learned);
            }
            cursor.close();
            closeDB();
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
        }
        return default_lesson;
    }

    /*
     * Get ids of all learned words
     * Return an ArrayList
     *
     * */

    public ArrayList<Word> getLearnedWordsSize() {
        // Returns one Word per learned word with only the id set; the number of items gives the
        // count of learned words across all lessons.
        ArrayList<Word> wordArrayList = new ArrayList<>();
        try {
            wordArrayList.clear();
            openDB();
            // Learned means progress equal to 5, passed as the bound string "5".
            String isLearned = MAX_PROGRESS + "";
            String selectQuery = "SELECT " + KEY_WORD_ID + " FROM " + TABLE_WORD + " WHERE " +
                                 KEY_WORD_PROGRESS + "=?";
            Cursor cursor = db.rawQuery(selectQuery, new String[]{isLearned});

            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex(KEY_WORD_ID));
                Word w = new Word();
                w.setId(id);
                wordArrayList.add(w);
            }
            cursor.close();
            closeDB();

        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
        }
        return wordArrayList;
    }

    /*
     * Get the lesson with the given id
     * Return a Lesson
     *
     * */
    public Lesson getLatestLesson(int lessonId) {
        // Loads one lesson by id. If no row matches, the Lesson is returned as its constructor
        // left it, with no setter called.
        Lesson lesson = new Lesson();
        try {
            openDB();
            String selectQuery = "SELECT * FROM  " + TABLE_LESSON + " WHERE " +
                                 KEY_LESSON_ID + "=?";
            // Bound as text, so the caller's int is compared against the stored id through the
            // argument.
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(lessonId)});

            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex(KEY_LESSON_ID));
                String name = cursor.getString(cursor.getColumnIndex(KEY_LESSON_NAME));
                int progress = cursor.getInt(cursor.getColumnIndex(KEY_LESSON_PROGRESS));
                String count = cursor.getString(cursor.getColumnIndex(KEY_LESSON_COUNT));
                int currentLevelId = cursor.getInt(cursor.getColumnIndex(KEY_LESSON_CURRENT_LEVEL_ID));
                int learned = cursor.getInt(cursor.getColumnIndex(KEY_LESSON_LEARNED));

                lesson.setId(id);
                lesson.setName(name);
                lesson.setProgress(progress);
                lesson.setCount(count);
                lesson.setCurrentLevelId(currentLevelId);
                lesson.setLearned(learned);
            }
            cursor.close();
            closeDB();
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
        }
        return lesson;
    }

    // Highest lesson id among seen words, 1 if none is seen or nothing could be read
    public int getLatestLessonId() {
        // Default returned when no seen word exists or the query fails, so callers always get a
        // lesson id.
        int id = 1;
        try {
            openDB();
            // MAX always returns exactly one row, which holds NULL when no word is seen. The
            // default of 1 is kept then, and when the query itself throws.
            String selectQuery = "select MAX(lessonID) as latest from tbl_Word where isSeen=1";
            Cursor cursor = db.rawQuery(selectQuery, null);
            // With the single aggregate row, this loop runs once at most and overwrites the default.
            while (cursor.moveToNext() && !cursor.isNull(cursor.getColumnIndex("latest"))) {
                // Reached only for a non-null maximum; a NULL stops the loop first and leaves the
                // default of 1.
                id = cursor.getInt(cursor.getColumnIndex("latest"));
            }
            cursor.close();
            closeDB();

        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
        }
        return id;
    }
    /*********************
     * DATA RETRIEVE END *
     *********************/
}
