/*
 * Checks the database install and migration. A first start copies the bundled database and stores
 * version 3 in preferences. An older file under db_name, or under new_db_name when it is the only
 * one, has its word and lesson progress copied into the installed database and is then deleted.
 * Once that version is recorded, a later start leaves an older file alone. Each test begins from
 * Host.giveDataFolder, which resets the DBAdapter singleton.
 */
package com.dravilin.essentialword.Cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dravilin.essentialword.Entities.Lesson;
import com.dravilin.essentialword.Host;
import com.dravilin.essentialword.R;
import com.dravilin.essentialword.SharedKeys;
import com.dravilin.essentialword.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job 15: the bundled database is installed on the first start, and an older one hands on the
 * user's progress, once per DATABASE_VERSION.
 */
@RunWith(RobolectricTestRunner.class)
public class DBAdapterTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = Host.giveDataFolder();
    }

    /** An older database under this name whose word 3 has this progress, seen and liked. */
    private File oldDatabase(int name, int wordProgress) {
        // The file holds just the migrated columns: word 3 with the given progress, seen and
        // liked, and lesson 1 with progress 2, current level 2 and learned 9.
        File file = context.getDatabasePath(context.getString(name));
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE tbl_Word (id INTEGER, progress INTEGER, isSeen INTEGER, isLiked INTEGER)");
        old.execSQL("CREATE TABLE tbl_Lesson (id INTEGER, progress INTEGER, currentLevelId INTEGER, learned INTEGER)");
        old.execSQL("INSERT INTO tbl_Word VALUES (?, ?, ?, ?)", new Object[]{3, wordProgress, 1, 1});
        old.execSQL("INSERT INTO tbl_Lesson VALUES (?, ?, ?, ?)", new Object[]{1, 2, 2, 9});
        // Closed so the file is complete on disk before DBAdapter opens it.
        old.close();
        return file;
    }

    private int word3(String column) {
        // Host.number opens the installed database through DBAdapter.getInstance, so this read
        // also triggers install and migration.
        return Host.number(context, "SELECT " + column + " FROM tbl_Word WHERE id = ?", "3");
    }

    @Test
    public void firstStartCopiesTheBundledDatabase() {
        ArrayList<Lesson> lessons = DBAdapter.getInstance(context).getLessons();
        assertEquals(2, lessons.size());
        assertEquals("Lesson 2", lessons.get(1).getName());
        // These values come from the bundled database, since no older file exists here.
        assertEquals(4, lessons.get(1).getCurrentLevelId());
        assertTrue(context.getDatabasePath(DBAdapter.DATABASE_NAME).exists());
        assertEquals(3, Utils.loadPreferencesInt(context, SharedKeys.DB_VERSION));
    }

    @Test
    public void olderDatabaseHandsOnProgressAndIsDeleted() {
        File old = oldDatabase(R.string.db_name, 4);
        // With both files present, word 3 must end at 4 from the db_name file, not 2 from
        // new_db_name.
        File newer = oldDatabase(R.string.new_db_name, 2);
        Lesson lesson = DBAdapter.getInstance(context).getDefaultLesson();
        assertEquals(4, word3("progress"));
        assertEquals(1, word3("isSeen"));
        assertEquals(1, word3("isLiked"));
        // Word 4 is not in the older file, so it keeps its bundled progress of 0.
        assertEquals(0, Host.number(context, "SELECT progress FROM tbl_Word WHERE id = ?", "4"));
        // The default lesson carries lesson 1's values from the older file.
        assertEquals(2, lesson.getProgress());
        assertEquals(2, lesson.getCurrentLevelId());
        assertEquals(9, lesson.getLearned());
        assertFalse(old.exists());
        assertTrue("only the db_name file is migrated", newer.exists());
    }

    @Test
    public void newDbNameIsMigratedWhenItIsTheOnlyOne() {
        File newer = oldDatabase(R.string.new_db_name, 2);
        DBAdapter.getInstance(context);
        assertEquals(2, word3("progress"));
        assertFalse(newer.exists());
    }

    @Test
    public void migrationRunsOncePerVersion() throws Exception {
        DBAdapter.getInstance(context);
        File old = oldDatabase(R.string.db_name, 4);
        // Relinks the data folder and clears the singleton, so the next getInstance runs the
        // startup checks again with version 3 already stored.
        Host.giveDataFolder();
        DBAdapter.getInstance(context);
        // Word 3 keeps 0 because no second migration ran, and the older file stays.
        assertEquals(0, word3("progress"));
        assertTrue(old.exists());
    }
}
