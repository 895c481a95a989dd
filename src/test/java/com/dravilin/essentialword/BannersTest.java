/*
 * Starts each of five screens under Robolectric and checks that every banner was loaded with a
 * request whose AdMob network extras carry the content rating from the app's string resource.
 * Host.giveDataFolder gives the app its data folder and clears the database singleton before any
 * screen opens.
 */
package com.dravilin.essentialword;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dravilin.essentialword.Activities.HomeActivity;
import com.dravilin.essentialword.Activities.LearnActivity;
import com.dravilin.essentialword.Activities.LikeActivity;
import com.dravilin.essentialword.Activities.StudyViewActivity;
import com.dravilin.essentialword.Activities.WordActivity;
import com.dravilin.essentialword.Cache.DBAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * Job 16: every screen's banner takes its request with the max_ad_content_rating extra.
 */
@RunWith(RobolectricTestRunner.class)
public class BannersTest {

    @Test
    public void everyScreenRequestsItsBannerWithTheContentRating() throws Exception {
        Context context = Host.giveDataFolder();
        DBAdapter db = DBAdapter.getInstance(context);
        // LearnActivity is given the first word of the default lesson as its "word" extra, read
        // from the installed database.
        Intent[] screens = {
                new Intent(context, HomeActivity.class),
                new Intent(context, LikeActivity.class),
                new Intent(context, WordActivity.class),
                new Intent(context, LearnActivity.class).putExtra("word", db.getLessonWords(db.getDefaultLesson()).get(0)),
                new Intent(context, StudyViewActivity.class)};
        for (Intent screen : screens) {
            Activity activity = Host.start(screen);
            // The short class name is the failure message, so a failure names the screen; a banner
            // that took no request yields null and fails.
            assertEquals(screen.getComponent().getShortClassName(), context.getString(R.string.content_rating),
                    Host.contentRating(activity.findViewById(R.id.adView)));
        }
    }
}
