/*
 * Serves files from stubs/audio over a local HTTP server on the port in url_audio. It checks that
 * the learn and study screens download a word's missing audio into Statistics.ROOT and hand that
 * file to the media player, and that a file already stored plays with no new request. Other tests
 * cut the connection midway, press Next during a download, remove a word's audio rows, drop the
 * network, and refuse or grant storage permission. Fields shared with the server thread are
 * volatile or atomic.
 */
package com.dravilin.essentialword;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dravilin.essentialword.Activities.LearnActivity;
import com.dravilin.essentialword.Activities.StudyViewActivity;
import com.dravilin.essentialword.Cache.DBAdapter;
import com.dravilin.essentialword.Entities.Word;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 11: a word's audio is played from the app folder, after a download from url_audio when it
 * is missing. The test serves stubs/audio itself, as the audio stand-in does.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioTest {
    /**
     * Both permissions go together, so permission results in these tests carry two entries in this
     * order.
     */
    private static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private Context context;
    private HttpServer server;
    /**
     * Counts served requests, so tests can show that a stored file or a missing network causes
     * none.
     */
    private final AtomicInteger requests = new AtomicInteger();
    /** Holds the server's answer until the test has seen the spinner. */
    private volatile CountDownLatch answer = new CountDownLatch(0);
    /**
     * When set, the server sends half the body and then throws.
     */
    private volatile boolean breakOff;
    /**
     * Collects every created player's shadow in creation order, and played() reads the last one.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        context = Host.giveDataFolder();
        // Bound to loopback on url_audio's port, so the app's own URL reaches this server.
        int port = Uri.parse(context.getString(R.string.url_audio)).getPort();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            try {
                // The default latch has count 0 and returns at once. Tests set it to 1 to hold the
                // reply, and after 5 s the server answers anyway.
                answer.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set for the server thread.
                Thread.currentThread().interrupt();
            }
            // The request path names the file, so /happy_1.wav reads stubs/audio/happy_1.wav.
            byte[] body = Files.readAllBytes(new File("stubs/audio", exchange.getRequestURI().getPath()).toPath());
            if (breakOff) {
                // Half the file in one chunk, then the connection drops before the last chunk.
                exchange.sendResponseHeaders(200, 0);
                exchange.getResponseBody().write(body, 0, body.length / 2);
                exchange.getResponseBody().flush();
                throw new IOException("connection lost");
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // The host's part: the media player knows every file it is handed.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @After
    public void tearDown() {
        // Stopping with no delay frees the port for the next test's server.
        server.stop(0);
    }

    private Word word(int index) {
        DBAdapter db = DBAdapter.getInstance(context);
        return db.getLessonWords(db.getDefaultLesson()).get(index);
    }

    private LearnActivity openLearn(Word word) {
        return Robolectric.buildActivity(LearnActivity.class,
                new Intent(context, LearnActivity.class).putExtra("word", word)).setup().get();
    }

    private void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
    }

    /** Runs the main looper until done holds, for 5 s at most. */
    private void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 100 rounds of 50 ms sleep, about 5 s in all, each followed by 10 ms of idling so
        // the main thread handles what the download posts.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            Host.idle(10);
        }
    }

    /** Runs the main looper until the first audio slot's spinner is hidden again. */
    private void waitForDownload(Activity activity) throws InterruptedException {
        waitUntil(() -> !activity.findViewById(R.id.mProgress_bar1).isShown());
    }

    private String played() {
        return players.get(players.size() - 1).getDataSource().toString();
    }

    @Test
    public void missingFileIsDownloadedThenPlayedAndAStoredOneIsPlayedDirectly() throws Exception {
        grantStorage();
        // Holding the reply keeps the download running while the spinner shows and the sound icon
        // is hidden.
        answer = new CountDownLatch(1);
        LearnActivity learn = openLearn(word(0));
        assertTrue(learn.findViewById(R.id.mProgress_bar1).isShown());
        assertFalse(learn.findViewById(R.id.mSound1).isShown());
        answer.countDown();
        waitForDownload(learn);
        assertTrue(learn.findViewById(R.id.mSound1).isShown());

        File stored = new File(Statistics.ROOT, "happy_1.wav");
        assertArrayEquals(Files.readAllBytes(new File("stubs/audio/happy_1.wav").toPath()),
                Files.readAllBytes(stored.toPath()));
        assertEquals(DataSource.toDataSource(stored.getPath()).toString(), played());
        // The second screen for the same word must play the stored file without raising this
        // count.
        int served = requests.get();

        openLearn(word(0)).findViewById(R.id.mSound1).performClick();
        assertEquals(served, requests.get());
        assertEquals(DataSource.toDataSource(stored.getPath()).toString(), played());
    }

    @Test
    public void anUnfinishedDownloadKeepsNoPartOfTheFile() throws Exception {
        grantStorage();
        breakOff = true;
        // With the connection cut, the finished download must leave no file behind.
        waitForDownload(openLearn(word(0)));
        File stored = new File(Statistics.ROOT, "happy_1.wav");
        assertFalse("a lost connection", stored.exists());

        breakOff = false;
        answer = new CountDownLatch(1);
        StudyViewActivity study = Robolectric.buildActivity(StudyViewActivity.class).setup().get();
        Host.idle(100);
        Fragment learn = study.getSupportFragmentManager().findFragmentByTag("fragment_learn");
        // The task is read before Next, so the wait below tracks the download of the first word.
        AsyncTask<?, ?, ?> task = ReflectionHelpers.getField(learn, "audioTask");
        learn.getView().findViewById(R.id.mLayout_next_word).performClick();
        answer.countDown();
        waitUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        assertFalse("Next during the download", stored.exists());
    }

    @Test
    public void aWordWithoutAudioRowsOpensOnBothScreens() {
        grantStorage();
        // Word 1, "happy", loses its audio rows, and both screens must still open it with no
        // request made.
        Host.sql(context, "DELETE FROM tbl_Audio WHERE wordId = ?", 1);
        LearnActivity learn = openLearn(word(0));
        assertEquals("happy", Host.text(learn.getWindow().getDecorView(), R.id.mWord));
        StudyViewActivity study = Robolectric.buildActivity(StudyViewActivity.class).setup().get();
        Host.idle(100);
        View shown = study.getSupportFragmentManager().findFragmentByTag("fragment_learn").getView();
        assertEquals("happy", Host.text(shown, R.id.mWord));
        assertEquals(0, requests.get());
    }

    @Test
    public void noConnectionShowsTheConnectionError() {
        grantStorage();
        // With no active network, the screen shows the connection error and sends no request.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        LearnActivity learn = openLearn(word(1));
        Host.idle(100);
        assertTrue(Host.shows(learn.getWindow().getDecorView(), context.getString(R.string.error_connection)));
        assertEquals(0, requests.get());
    }

    @Test
    public void refusedStorageShowsThePermissionMessage() {
        // Storage is not granted, so the screen asks for it. Two denials must bring up the
        // permission message.
        LearnActivity learn = openLearn(word(1));
        ShadowActivity.PermissionsRequest request = shadowOf(learn).getLastRequestedPermission();
        learn.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        Host.idle(100);
        assertTrue(Host.shows(learn.getWindow().getDecorView(), context.getString(R.string.dl_permission)));
    }

    @Test
    public void studyScreenDownloadsOnceTheUserAllows() throws Exception {
        StudyViewActivity study = Robolectric.buildActivity(StudyViewActivity.class).setup().get();
        Host.idle(100);
        ShadowActivity.PermissionsRequest request = shadowOf(study).getLastRequestedPermission();
        // The grant comes before the result is delivered, so the permission is already held when
        // the screen acts on it.
        grantStorage();
        study.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        waitForDownload(study);
        File stored = new File(Statistics.ROOT, "happy_1.wav");
        assertTrue(stored.exists());
        assertEquals(DataSource.toDataSource(stored.getPath()).toString(), played());
    }
}
