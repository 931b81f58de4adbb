// Stand-in for mobile-ffmpeg's StatisticsCallback (the Android FFmpeg library): called members only.
package com.arthenica.mobileffmpeg;

public interface StatisticsCallback {
    void apply(Statistics statistics);
}
