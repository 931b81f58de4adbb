/*
 * Plays the video named by the "input_path" intent extra, lets the user mark a slice of it on a
 * two-thumb seek bar and pick one of ten type buttons, then hands the path, slice and choice to
 * SavingActivity. Once the video is prepared, the prepared listener sizes the view, starts
 * playback and sets the seek bar's range from the duration. The mytimer runnable then polls every
 * 300 ms to move the progress thumb and pause at the right thumb. Seek bar callbacks seek the
 * video and refresh the two time labels. An interstitial held in static fields of SplashActivity
 * may be shown when a network is available.
 */
package com.welravel.videoconvertor.convertor;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.welravel.videoconvertor.R;
import com.welravel.videoconvertor.SplashActivity;
import com.welravel.videoconvertor.mycrop.VideoSliceSeekBarH;

import java.util.Formatter;
import java.util.Locale;

/**
 * The activity is its own seek bar listener, registered in onCreate, so seekBarValueChanged runs
 * whenever a thumb moves.
 */
public class VideoConvertor extends AppCompatActivity implements VideoSliceSeekBarH.SeekBarChangeListener {
    private VideoView vedio;
    VideoSliceSeekBarH seekBar;
    /**
     * formatter writes into formatBuilder, so the two are created together and passed as a pair to
     * every Util.getStringForTime call.
     */
    private StringBuilder formatBuilder;
    private Formatter formatter;
    private Button type1, type2, type3, type4, type5, type6, type7, type8, type9, type10;
    private TextView mTvDuration, mTvProgress;
    /**
     * Length in milliseconds from VideoView.getDuration; stays 0 until the prepared listener runs.
     */
    private long duration;
    private String inputPath;
    private ImageView smallplay;
    LinearLayout saveLayout;
    /**
     * Tag of the last clicked type button, 0 to 9; if no button is clicked it stays 0, the same
     * value type1 gives.
     */
    private int selectedType;

    /**
     * Container around the VideoView; the prepared listener resizes it to the fitted video size.
     */
    private RelativeLayout videoview_addaudio_parentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fullscreen flags are set before setContentView, so the layout is measured without a
        // status bar.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_video_convertor);

        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());




        vedio = findViewById(R.id.vedio);
        videoview_addaudio_parentLayout = findViewById(R.id.videoview_addaudio_parentLayout);

        smallplay = findViewById(R.id.playy);



        saveLayout = findViewById(R.id.save);


        type1 = findViewById(R.id.type1);
        // Tags 0 to 9 are stored as boxed Integers and read back in selectBackground to become
        // selectedType.
        type1.setTag(0);

        type2 = findViewById(R.id.type2);
        type2.setTag(1);

        type3 = findViewById(R.id.type3);
        type3.setTag(2);

        type4 = findViewById(R.id.type4);
        type4.setTag(3);

        type5 = findViewById(R.id.type5);
        type5.setTag(4);

        type6 = findViewById(R.id.type6);
        type6.setTag(5);

        type7 = findViewById(R.id.type7);
        type7.setTag(6);

        type8 = findViewById(R.id.type8);
        type8.setTag(7);

        type9 = findViewById(R.id.type9);
        type9.setTag(8);

        type10 = findViewById(R.id.type10);
        type10.setTag(9);


        // Each listener passes its own button so selectBackground can highlight it and read its
        // tag.
        type1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectBackground(type1);
            }
        });

        type2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectBackground(type2);
            }
        });

        type3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectBackground(type3);
            }
        });

        type4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectBackground(type4);
            }
        });

        type5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectBackground(type5);
            }
        });

        type6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectBackground(type6);
            }
        });

        type7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectBackground(type7);
            }
        });

        type8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectBackground(type8);
            }
        });

        type9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectBackground(type9);
            }
        });

        type10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectBackground(type10);
            }
        });


        final AdView mAdView = findViewById(R.id.adView);
        // The interstitial path in loadAds is tried only when a connected network is reported.
        if (!isNetworkAvailable()) {
            mAdView.setVisibility(View.GONE);
        } else {
            mAdView.setVisibility(View.VISIBLE);

            loadAds();


        }

        // The banner request is built and loaded after the if/else, so it runs whether or not a
        // network was found; only the view's visibility differs.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .build();
        mAdView.loadAd(adRequest);






        mTvProgress = findViewById(R.id.tvProgress);
        mTvDuration = findViewById(R.id.tvDuration);
        seekBar = findViewById(R.id.tmbProgress);

        Intent intent = getIntent();
        // The same path is forwarded to SavingActivity as "videopath".
        inputPath = intent.getStringExtra("input_path");

        // setVideoPath prepares asynchronously; sizing, playback and seek bar setup happen later
        // in the prepared listener. An exception is only printed and the screen stays open.
        try {
            vedio.setVideoPath(inputPath);
            vedio.setMediaController(null);
            vedio.requestFocus();

        } catch (Exception e) {
            e.printStackTrace();

        }


        saveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Thumb values are milliseconds because the seek bar's max is set from the video
                // duration.
                long min = seekBar.getLeftProgress();
                long max = seekBar.getRightProgress();


                long gap = max - min;

                // Util.getStringForTime clears and reuses formatBuilder, so each result must be
                // kept as a String before the next call. It rounds, so it gets whole seconds.
                String minTime = Util.getStringForTime(formatBuilder, formatter, min - min % 1000);

                // The "max" extra carries the slice length, not its end time. For min=65250 and
                // max=125500 the length is 60250 ms, which gives "01:00".
                String maxTime = Util.getStringForTime(formatBuilder, formatter, gap - gap % 1000);

                // The millisecond part is added separately, zero-padded. For min=65250 this gives
                // "01:05.250", and 5 ms gives ".005".
                String minTime2 = minTime + String.format(Locale.US, ".%03d", min % 1000);
                String maxTime2 = maxTime + String.format(Locale.US, ".%03d", gap % 1000);
                System.out.println("ffffffff........" + gap + " " + min + " " + (gap - min));
                Intent intent = new Intent(VideoConvertor.this, SavingActivity.class);
                intent.putExtra("videopath", inputPath);
                intent.putExtra("min", minTime2);
                intent.putExtra("max", maxTime2);
                intent.putExtra("p", selectedType);
                // Besides the formatted strings, the raw slice length is passed as an int in
                // milliseconds.
                intent.putExtra("gap", (int) gap);

                startActivity(intent);
                // Finishing means Back from SavingActivity does not return to this screen.
                finish();

            }
        });


        vedio.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

                int videoWidth = mp.getVideoWidth();
                int videoHeight = mp.getVideoHeight();

                vedio.start();

                // Compared against the parent's ratio to decide whether width or height is the
                // limiting side.
                float videoProportion = (float) videoWidth / videoHeight;


                int screenWidth = videoview_addaudio_parentLayout.getWidth();
                int screenHeight = videoview_addaudio_parentLayout.getHeight();
                float screenProportion = (float) screenWidth / screenHeight;

                // Fit the video into the parent while keeping its aspect ratio
                ViewGroup.LayoutParams lp = vedio.getLayoutParams();
                // For a 1920x1080 video in a 1080x1920 parent, 1.778 exceeds 0.5625, so width
                // becomes 1080 and height 1080 / 1.778 = 607.
                if (videoProportion > screenProportion) {

                    lp.width = screenWidth;
                    lp.height = (int) (screenWidth / videoProportion);
                } else {
                    lp.width = (int) (videoProportion * screenHeight);
                    lp.height = screenHeight;
                }

                vedio.setLayoutParams(lp);
                // New FrameLayout params are built for the parent, which expects its own container
                // to be a FrameLayout; any earlier params on it are replaced.
                FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(lp.width, lp.height);
                videoview_addaudio_parentLayout.setLayoutParams(lp2);

                // Starts the polling loop in mytimer, which reschedules itself while the video
                // plays.
                vedio.postDelayed(mytimer, 300);
                smallplay.setImageResource(R.drawable.ic_pause);

                duration = vedio.getDuration();
                System.out.println("dddddddd......." + duration);
                // Both thumbs start at the ends of the full video, and a minimum difference of 0
                // lets them meet.
                seekBar.setMaxValue(duration);
                seekBar.setLeftProgress(0);
                seekBar.setRightProgress(duration);
                seekBar.setProgressMinDiff(0);


            }
        });

        seekBar.setSeekBarChangeListener(this);
        // Only the icon is reset here; the next mytimer tick sees the player stopped, clears the
        // status thumb and stops rescheduling.
        vedio.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                smallplay.setImageResource(R.drawable.ic_pllay);
            }
        });

        // Same toggle as playPause: pausing posts one more tick so mytimer can clean up, and
        // playing always restarts from the left thumb rather than the current position.
        smallplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (vedio.isPlaying()) {
                    vedio.pause();
                    seekBar.setSliceBlocked(false);
                    seekBar.removeVideoStatusThumb();
                    vedio.postDelayed(mytimer, 300);

                    smallplay.setImageResource(R.drawable.ic_pllay);
                } else {
                    vedio.seekTo((int) seekBar.getLeftProgress());
                    vedio.start();
                    vedio.postDelayed(mytimer, 300);
                    seekBar.videoPlayingProgress(seekBar.getLeftProgress());

                    smallplay.setImageResource(R.drawable.ic_pause);
                }

            }
        });


    }

    /**
     * Static, package-visible list of ten file extensions in a fixed order.
     */
    static String formats[] = {".mp3", ".3gp", ".mp4", ".avi", ".mov", ".mkv", ".m2ts", ".mts", ".ts", ".flv"};


    /**
     * Each tick moves the progress thumb while the video plays and posts itself again after 300
     * ms. When a tick finds the player stopped, it unblocks slicing, removes the status thumb and
     * does not repost, which ends the loop.
     */
    private Runnable mytimer = new Runnable() {

        @Override
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        public void run() {
            if (vedio.isPlaying()) {

                long currentPosition = vedio.getCurrentPosition();


                seekBar.videoPlayingProgress(currentPosition);


                // For a right thumb at 30000 ms, a tick at position 30120 pauses playback via
                // playPause. That pause posts another tick, which takes the stopped branch.
                if (vedio.isPlaying() && currentPosition >= (seekBar.getRightProgress())) {

                    if (vedio.isPlaying()) {

                        playPause();
                    }

                }


                vedio.postDelayed(mytimer, 300);



            } else {
                seekBar.setSliceBlocked(false);
                seekBar.removeVideoStatusThumb();
            }

        }

    };

    /**
     * Toggles playback; the pause branch posts a tick so mytimer's stopped branch clears the
     * thumb, and the play branch seeks to the left thumb first.
     */
    private void playPause() {

        if (vedio.isPlaying()) {
            vedio.pause();
            seekBar.setSliceBlocked(false);
            seekBar.removeVideoStatusThumb();
            vedio.postDelayed(mytimer, 300);

            smallplay.setImageResource(R.drawable.ic_pllay);
        } else {
            vedio.seekTo((int) seekBar.getLeftProgress());
            vedio.start();
            vedio.postDelayed(mytimer, 300);
            seekBar.videoPlayingProgress(seekBar.getLeftProgress());

            smallplay.setImageResource(R.drawable.ic_pause);
        }
    }


    @Override
    public void seekBarValueChanged(long leftThumb, long rightThumb) {

        // The video seeks only when getSelectedThumb returns 1; otherwise only the labels change.
        if (seekBar.getSelectedThumb() == 1) {
            vedio.seekTo((int) leftThumb);
        }

        // The right-thumb time goes to the duration label and the left-thumb time to the progress
        // label, both in whole rounded seconds.
        mTvDuration.setText(Util.getStringForTime(formatBuilder, formatter, rightThumb));
        mTvProgress.setText(Util.getStringForTime(formatBuilder, formatter, leftThumb));

    }

    /**
     * Returns false when there is no active network or the active one is not connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * All ten buttons are first reset to the unselected background and then the clicked one is
     * highlighted, so only one stays highlighted.
     */
    private void selectBackground(Button button){

        Animation shake = AnimationUtils.loadAnimation(VideoConvertor.this, R.anim.btn_bounce);
        button.startAnimation(shake);


        type1.setBackgroundResource(R.drawable.backgroundbutton2);
        type2.setBackgroundResource(R.drawable.backgroundbutton2);
        type3.setBackgroundResource(R.drawable.backgroundbutton2);
        type4.setBackgroundResource(R.drawable.backgroundbutton2);
        type5.setBackgroundResource(R.drawable.backgroundbutton2);
        type6.setBackgroundResource(R.drawable.backgroundbutton2);
        type7.setBackgroundResource(R.drawable.backgroundbutton2);
        type8.setBackgroundResource(R.drawable.backgroundbutton2);
        type9.setBackgroundResource(R.drawable.backgroundbutton2);
        type10.setBackgroundResource(R.drawable.backgroundbutton2);
        button.setBackgroundResource(R.drawable.backgroundbutton);

        // getTag returns Object; the cast unboxes the Integer set in onCreate.
        selectedType = (int) button.getTag();
    }



    private void loadAds() {

        // Shows the shared interstitial only if it exists and either SplashActivity.timeCompleted
        // is set or no interstitial has been closed yet.
        if (SplashActivity.interstitial != null && (SplashActivity.timeCompleted || SplashActivity.adCount==0)) {
            System.out.println("qqqqqqqqqqqqq    333333333     ");
            SplashActivity.interstitial.show();
            // The listener is attached after show, so closing this ad triggers the count and timer
            // updates below.
            SplashActivity.interstitial.setAdListener(new AdLis());
        }
    }

    /**
     * Listener for the shared interstitial; it updates state that SplashActivity owns.
     */
    class AdLis extends AdListener {

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            // After the first close, adCount is no longer 0, so later loadAds calls depend on
            // timeCompleted alone.
            SplashActivity.adCount++;
            SplashActivity.mCountDownTimer.start();
             System.out.println("qqqqqqqqqqqqq    timer start...");

        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();


        }

    }
}
