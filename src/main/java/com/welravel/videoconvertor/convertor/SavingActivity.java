/*
 * Runs one FFmpeg conversion of the slice the editor chose and reports the result. The intent
 * gives the start ("min"), length ("max"), source path ("videopath"), format index ("p") and slice
 * length in ms ("gap"). Output goes to the app's movies folder under a timestamped name with the
 * extension from VideoConvertor.formats[p]. The command runs on a new thread; the statistics
 * callback moves the progress bar, and the status text is set on the UI thread once execute
 * returns.
 */
package com.welravel.videoconvertor.convertor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;
import com.welravel.videoconvertor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SavingActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saving);
        final ProgressBar progressBar = findViewById(R.id.progress);
        final TextView status = findViewById(R.id.status);

        Intent intent = getIntent();
        // The tests show button typeN giving p = N - 1, so type2 gives 1, the 3GP case below.
        int p = intent.getIntExtra("p", 0);
        // Reported times count from the seek point, so the bar runs from 0 to the slice length; a
        // 500 to 2000 ms slice gives a max of 1500.
        progressBar.setMax(intent.getIntExtra("gap", 0));
        final File output = new File(getExternalFilesDir(Environment.DIRECTORY_MOVIES),
                "video_" + System.currentTimeMillis() + VideoConvertor.formats[p]);
        // "-ss" placed before "-i" seeks in the input, and "-t" reads "max" as a duration, e.g.
        // "00:59.750" for a 65750 to 125500 ms slice.
        final List<String> command = new ArrayList<>(Arrays.asList("-y", "-ss", intent.getStringExtra("min"),
                "-t", intent.getStringExtra("max"), "-i", intent.getStringExtra("videopath")));
        // FFmpeg's 3GP defaults (H.263, AMR) do not encode here
        if (p == 1) {
            command.addAll(Arrays.asList("-c:v", "mpeg4", "-c:a", "aac"));
        }
        // The output path goes last, after every option.
        command.add(output.getPath());

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The callback is registered on the worker thread just before execute, so the
                // first reported time reaches the bar.
                Config.enableStatisticsCallback(new StatisticsCallback() {
                    @Override
                    public void apply(Statistics statistics) {
                        progressBar.setProgress(statistics.getTime());
                    }
                });
                final int rc = FFmpeg.execute(command.toArray(new String[0]));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Any code other than success shows the failure string; the test with a
                        // deleted input expects "Conversion failed".
                        status.setText(rc == Config.RETURN_CODE_SUCCESS
                                ? getString(R.string.saved, output.getPath()) : getString(R.string.failed));
                    }
                });
            }
        }).start();
    }
}
