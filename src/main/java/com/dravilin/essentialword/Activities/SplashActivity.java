/*
 * Shows a full-screen splash layout, then after SPLASH_DURATION opens IntroActivity or
 * HomeActivity, chosen by the IS_SECOND_OPENING preference, and finishes itself. That delayed
 * start runs through handler, which onDestroy clears. checkNewVersion reads the installed
 * versionCode and starts a background task that scrapes the store listing for a version string.
 * Back on the UI thread, a higher store number opens an update dialog whose two buttons both move
 * on, and an empty result schedules another delayed start. Back presses are ignored.
 */
package com.dravilin.essentialword.Activities;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravilin.essentialword.R;
import com.dravilin.essentialword.SharedKeys;
import com.dravilin.essentialword.Utils;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SplashActivity extends MyActivity {
    private static final int SPLASH_DURATION = 3000;//3sec
    private static final String TAG = SplashActivity.class.getSimpleName();
    private SplashActivity splashActivity;
    /**
     * Installed version code, written only by checkNewVersion; it stays 0 until that runs.
     */
    private int versionCode;
    /**
     * Built on the thread that constructs the activity, the main thread, so every posted runnable
     * runs on the UI thread.
     */
    private Handler handler = new Handler();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since requestWindowFeature fails once content has been
        // added.
        hideStatusBar();
        setContentView(R.layout.activity_splash);
        splashActivity = this;

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startMainActivity();
            }
        }, SPLASH_DURATION);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A recreated splash posts its own, so the one it replaces opens nothing.
        handler.removeCallbacksAndMessages(null);
    }

    private void hideStatusBar() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void startMainActivity() {
        Intent intent = new Intent(splashActivity, getOpeningClass());
        splashActivity.startActivity(intent);
        splashActivity.finish();
    }

    private Class getOpeningClass() {
        boolean isSecondOpening = Utils.loadPreferencesBool(splashActivity, SharedKeys.IS_SECOND_OPENING);
        Log.e(TAG, "getOpeningClass: " + isSecondOpening);
        if (!isSecondOpening) {
            return IntroActivity.class;
        }
        return HomeActivity.class;
    }

    @SuppressLint("NewApi")
    private void forceUpdateDialog() {
        // Not cancelable, so the dialog can only be left through one of its two buttons, and both
        // call startMainActivity.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(getString(R.string.force_update))
                .setPositiveButton(getString(R.string.update_now), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Moves on and finishes the splash first, then opens the rating page with
                        // the same context.
                        startMainActivity();
                        Utils.openAppRating(splashActivity);
                    }
                })
                .setNegativeButton(getString(R.string.later), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startMainActivity();
                    }
                })
                .setCancelable(false)
                .show();

        //change font style
        Typeface mTypeface = Typeface.createFromAsset(getAssets(), "font/IRANYekanMobileBold(FaNum).ttf");
        Typeface mTypefaceLight = Typeface.createFromAsset(getAssets(), "font/IRANYekanRegularMobile(FaNum).ttf");
        TextView textView = dialog.findViewById(android.R.id.message);

        // getButton and findViewById return the views only after show() has built the dialog,
        // which is why the styling follows the builder chain.
        Button btnPos = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button btnNeg = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);

        btnNeg.setTextColor(getResources().getColor(R.color.colorTextFade));
        btnPos.setTextColor(getResources().getColor(R.color.colorPrimary));
        btnPos.setTypeface(mTypeface);
        btnNeg.setTypeface(mTypeface);

        if (textView != null) {
            textView.setTextColor(getResources().getColor(R.color.colorText));
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            textView.setTypeface(mTypefaceLight);
        }

        //space between two buttons
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // One params object with the same weight goes to both buttons, so they are sized alike and
        // centered in the bar.
        params.weight = 11;
        params.gravity = Gravity.CENTER;
        btnNeg.setLayoutParams(params);
        btnPos.setLayoutParams(params);
    }


    private void checkNewVersion() throws PackageManager.NameNotFoundException {
        PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        versionCode = pInfo.versionCode;
        // doInBackground runs off the UI thread; onPostExecute then runs on it, reading
        // versionCode and using handler.
        new FetchAppVersionFromGooglePlayStore().execute();
    }

    @SuppressLint("StaticFieldLeak")
    private class FetchAppVersionFromGooglePlayStore extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {

            String newVersion = null;
            String packageName = "com.dravilin.essentialword";
            if (!TextUtils.isEmpty(packageName)) {
                Log.e(TAG, "PackageName: " + packageName);
            }
            try {
                // A fetch failure, including the 5000 ms timeout, throws IOException, which is
                // caught below and leaves the result null.
                Document document = Jsoup.connect("https://play.google.com/store/apps/details?id=" + packageName + "&hl=en")
                        .timeout(5000)
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com")
                        .get();
                if (document != null) {
                    // Finds elements whose own text holds the label; the value is taken from their
                    // sibling elements.
                    Elements elements = document.getElementsContainingOwnText("Current Version");
                    for (Element ele : elements) {
                        if (ele.siblingElements() != null) {
                            Elements siblings = ele.siblingElements();
                            for (Element sibling : siblings) {
                                // Each pass overwrites the result, so it ends as the text of the
                                // last sibling of the last match: with one label and one sibling
                                // reading 42, the result is 42.
                                newVersion = sibling.text();
                            }
                        }
                    }
                }
            } catch (IOException e) {
                // Prefixing an empty string turns a null message into the text null, so the log
                // call gets a non-null argument.
                Log.e(TAG, "" + e.getMessage());
            }
            return newVersion;
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                if (!TextUtils.isEmpty(s)) {
                    // A dotted version such as 1.2 makes parseInt throw NumberFormatException,
                    // which the catch below logs, so no dialog appears.
                    int vCode = Integer.parseInt(s);
                    // With 40 installed and 42 on the store, 40 < 42 opens the dialog; an equal or
                    // lower store number does nothing here.
                    if (versionCode < vCode) {
                        forceUpdateDialog();
                    }
                } else {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startMainActivity();
                        }
                    }, SPLASH_DURATION);
                    Log.e(TAG, "incorrect result for new version");
                }

            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Left empty to swallow Back, so the splash cannot be dismissed before it moves on.
     */
    @Override
    public void onBackPressed() {
    }
}
