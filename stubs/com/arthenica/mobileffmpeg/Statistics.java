// Stand-in for mobile-ffmpeg's Statistics (the Android FFmpeg library): the time reached, in ms.
package com.arthenica.mobileffmpeg;

public class Statistics {
    private final int time;

    public Statistics(int time) {
        this.time = time;
    }

    public int getTime() {
        return time;
    }
}
