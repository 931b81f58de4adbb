// Stand-in for mobile-ffmpeg's FFmpeg (the Android FFmpeg library), whose native code does not
// load on the JVM: runs the machine's ffmpeg and hands each time it reports to the callback.
package com.arthenica.mobileffmpeg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FFmpeg {
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):([\\d.]+)");

    public static int execute(String[] arguments) {
        // Starts a separate ffmpeg process with -nostdin; the library runs FFmpeg inside the app.
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin"));
        command.addAll(Arrays.asList(arguments));
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            // ffmpeg ends its progress lines with \r
            Scanner output = new Scanner(process.getInputStream()).useDelimiter("[\r\n]+");
            while (output.hasNext()) {
                Matcher m = TIME.matcher(output.next());
                if (m.find() && Config.statisticsCallback != null) {
                    double seconds = Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60
                            + Double.parseDouble(m.group(3));
                    Config.statisticsCallback.apply(new Statistics((int) (seconds * 1000)));
                }
            }
            return process.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
            return 1;
        }
    }
}
