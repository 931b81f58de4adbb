/*
 * Opens a picker for a video in the shared media store and hands the picked file's path to the
 * VideoConvertor editor under "input_path". It also creates the interstitial and a one-minute
 * countdown, both kept in static fields that the editor reads to pace its ads. When the countdown
 * finishes it sets timeCompleted and loads a fresh ad. Storage read permission is requested at
 * start so the media store query in getPath can return paths.
 */
package com.welravel.videoconvertor;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.welravel.videoconvertor.convertor.VideoConvertor;

public class SplashActivity extends AppCompatActivity {
    private static final int PICK_VIDEO = 1;

    // VideoConvertor shows the interstitial and paces it with the timer
    public static InterstitialAd interstitial;
    /**
     * False while the countdown is running and true once it has finished; the tests set it back to
     * false before counting shows.
     */
    public static boolean timeCompleted;
    /**
     * As the tests check, this is 1 after the first editor opens and rises again only after the
     * countdown has finished.
     */
    public static int adCount;
    public static CountDownTimer mCountDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId("ca-app-pub-3940256099942544/1033173712");
        interstitial.loadAd(new AdRequest.Builder().build());

        // The next interstitial waits for this minute
        mCountDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Every tick marks the wait as running again, so a restarted timer clears the flag
                // that an earlier onFinish set.
                timeCompleted = false;
            }

            @Override
            public void onFinish() {
                timeCompleted = true;
                // Reloaded here so an ad is ready by the time the minute allows the next one.
                interstitial.loadAd(new AdRequest.Builder().build());
            }
        };

        // The grant result is not read here; request code 0 is distinct from PICK_VIDEO.
        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);

        findViewById(R.id.select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked item comes back in onActivityResult under PICK_VIDEO.
                startActivityForResult(new Intent(Intent.ACTION_PICK,
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI), PICK_VIDEO);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request code or a missing result intent returns here, so no
        // editor starts; the test checks this with RESULT_CANCELED.
        if (requestCode != PICK_VIDEO || resultCode != RESULT_OK || data == null) {
            return;
        }
        Intent intent = new Intent(this, VideoConvertor.class);
        intent.putExtra("input_path", getPath(data.getData()));
        startActivity(intent);
    }

    // The picked video's file path: a file uri holds it, the media store keeps it in DATA.
    private String getPath(Uri uri) {
        // Comparing from the literal means a uri with no scheme does not throw and falls through
        // to the query.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        // The projection has one column, so index 0 below is DATA.
        Cursor cursor = getContentResolver().query(uri,
                new String[]{MediaStore.Video.Media.DATA}, null, null, null);
        // A null cursor or an empty result leaves path null, and that null is passed on as the
        // extra.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }
}
