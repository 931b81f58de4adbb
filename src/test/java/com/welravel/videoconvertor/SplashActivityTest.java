/*
 * Robolectric tests of the splash screen's hand-off to the editor and of the ad pacing shared
 * through SplashActivity's static fields. The first test starts whichever activity the launch
 * intent names, clicks select and feeds back picker results: a cancel starts nothing, and a file
 * uri reaches VideoConvertor as a plain path. The second builds editors one after another and
 * checks that the banner shows, that a new interstitial counts only after the countdown has
 * finished, and that offline neither appears.
 */
package com.welravel.videoconvertor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;

import com.welravel.videoconvertor.convertor.VideoConvertor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    // The README's start command: launches the activity that the manifest names as launcher
    @Test
    public void launcherPicksVideoAndOpensEditor() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage resolves the manifest's launcher activity, so the test does
        // not name SplashActivity directly.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();

        splash.findViewById(R.id.select).performClick();
        ShadowActivity shadow = shadowOf(splash);
        Intent pick = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Clears the picker intent, so the next query sees only what the result itself starts.
        shadow.clearNextStartedActivities();
        shadow.receiveResult(pick, Activity.RESULT_CANCELED, null);
        // Null confirms the early return in onActivityResult.
        assertNull(shadow.getNextStartedActivity());

        // A file uri takes getPath's first branch, so no media store query runs.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/clip.mp4")));
        Intent editor = shadow.getNextStartedActivity();
        assertEquals(VideoConvertor.class.getName(), editor.getComponent().getClassName());
        assertEquals("/sdcard/clip.mp4", editor.getStringExtra("input_path"));
    }

    @Test
    public void adsFollowTheNetworkAndTheInterstitialWaitsForTheTimer() {
        // These fields are static, so they are reset before any counting.
        SplashActivity.adCount = 0;
        SplashActivity.timeCompleted = false;
        // Creates the interstitial and the countdown that the editors read.
        Robolectric.buildActivity(SplashActivity.class).setup();
        VideoConvertor editor = Robolectric.buildActivity(VideoConvertor.class).setup().get();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.adView).getVisibility());
        assertEquals(1, SplashActivity.adCount);
        // The first editor shows one interstitial and starts the countdown.
        assertTrue(shadowOf(SplashActivity.mCountDownTimer).hasStarted());

        Robolectric.buildActivity(VideoConvertor.class).setup();
        // A second editor, opened while the countdown is still running, adds nothing.
        assertEquals(1, SplashActivity.adCount);
        // invokeFinish runs onFinish, which sets timeCompleted and reloads the ad.
        shadowOf(SplashActivity.mCountDownTimer).invokeFinish();
        Robolectric.buildActivity(VideoConvertor.class).setup();
        assertEquals(2, SplashActivity.adCount);

        // offline: no banner and no interstitial
        shadowOf((ConnectivityManager) editor.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // An editor opened with no active network hides the banner, and the count stays at 2.
        editor = Robolectric.buildActivity(VideoConvertor.class).setup().get();
        assertEquals(View.GONE, editor.findViewById(R.id.adView).getVisibility());
        assertEquals(2, SplashActivity.adCount);
    }
}
