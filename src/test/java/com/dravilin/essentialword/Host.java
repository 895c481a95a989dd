package com.dravilin.essentialword;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravilin.essentialword.Cache.DBAdapter;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part that Android does and Robolectric does not: the app's data folder under
 * /data/data, and a fresh database instance for every test's new data folder.
 */
public final class Host {
    private static final long FRAME = 16;

    private Host() {
    }

    public static Context giveDataFolder() throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        Path link = Paths.get("/data/data/" + app.getPackageName());
        Files.createDirectories(link.getParent());
        Files.deleteIfExists(link);
        Files.createSymbolicLink(link, Paths.get(app.getApplicationInfo().dataDir));
        ReflectionHelpers.setStaticField(DBAdapter.class, "mInstance", null);
        return app;
    }

    /** The installed database, for a test to set up a state or read one back. */
    public static SQLiteDatabase database(Context context) {
        DBAdapter.getInstance(context);
        return SQLiteDatabase.openDatabase(context.getDatabasePath(DBAdapter.DATABASE_NAME).getPath(),
                null, SQLiteDatabase.OPEN_READWRITE);
    }

    public static void sql(Context context, String sql, Object... args) {
        SQLiteDatabase db = database(context);
        db.execSQL(sql, args);
        db.close();
    }

    /** The first column of the first row this query reads. */
    public static String value(Context context, String sql, String... args) {
        SQLiteDatabase db = database(context);
        try (Cursor cursor = db.rawQuery(sql, args)) {
            cursor.moveToFirst();
            return cursor.getString(0);
        } finally {
            db.close();
        }
    }

    public static int number(Context context, String sql, String... args) {
        return Integer.parseInt(value(context, sql, args));
    }

    /** A text column of the word with this id. */
    public static String wordText(Context context, String column, int id) {
        return value(context, "SELECT " + column + " FROM tbl_Word WHERE id = ?", String.valueOf(id));
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The drawable resource an ImageView under root shows. */
    public static int image(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Whether a shown view under root holds this text. */
    public static boolean shows(View root, String text) {
        if (!root.isShown()) {
            return false;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The max_ad_content_rating extra of the request a banner took, null when it took none. */
    public static String contentRating(AdView adView) {
        AdRequest request = ReflectionHelpers.getField(adView, "request");
        return request == null ? null
                : request.getNetworkExtrasBundle(AdMobAdapter.class).getString("max_ad_content_rating");
    }

    /** Runs the main looper for this long, a frame at a time. */
    public static void idle(long millis) {
        for (long left = millis; left > 0; left -= FRAME) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(FRAME, left)));
        }
    }

    /** Starts the activity that {@code from} asked for last, as Android would. */
    public static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return start(next);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
