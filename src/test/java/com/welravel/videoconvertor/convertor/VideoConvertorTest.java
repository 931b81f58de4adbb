/*
 * Robolectric tests of the VideoConvertor editor and of SavingActivity. Before each test the
 * editor opens on target/clip.mp4 and is handed a prepared 1920x1080, 200 s video. The tests then
 * check the layout, the playback limits, thumb dragging, the format buttons and the intent sent by
 * the save strip. The last two tests start ffmpeg and ffprobe as processes, so both must be on the
 * PATH; one writes a 3 s clip and the other deletes it and expects the failure text.
 */
package com.welravel.videoconvertor.convertor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.welravel.videoconvertor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoConvertorTest {
    private static final String CLIP = "target/clip.mp4";
    private VideoConvertor editor;
    private VideoView video;

    // The editor as the picker opens it, with a 1920x1080 video of 200 s prepared
    @Before
    public void open() {
        editor = Robolectric.buildActivity(VideoConvertor.class, new Intent().putExtra("input_path", CLIP)).setup().get();
        video = editor.findViewById(R.id.vedio);
        // 200000 ms is 200 s, which the labels show as 03:20.
        shadowOf(video).setDuration(200000);
        MediaPlayer player = new MediaPlayer();
        ReflectionHelpers.setField(shadowOf(player), "videoWidth", 1920);
        ReflectionHelpers.setField(shadowOf(player), "videoHeight", 1080);
        // Calls the editor's prepared listener directly, as the player would once the file has
        // loaded.
        shadowOf(video).getOnPreparedListener().onPrepared(player);
    }

    /**
     * The progress label, then the duration label, joined by a space.
     */
    private String labels() {
        return ((TextView) editor.findViewById(R.id.tvProgress)).getText() + " "
                + ((TextView) editor.findViewById(R.id.tvDuration)).getText();
    }

    private int image() {
        // The drawable's resource id tells the play icon from the pause icon.
        return shadowOf(((ImageView) editor.findViewById(R.id.playy)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void preparedVideoFitsItsFrameAndSpansTheSeekBar() {
        // The frame is the video view's grandparent. The width is copied and the height is width /
        // (1920 / 1080), so a 480 px frame gives 270.
        int width = ((View) video.getParent().getParent()).getWidth();
        assertEquals(width, video.getLayoutParams().width);
        assertEquals((int) (width / (1920f / 1080f)), video.getLayoutParams().height);
        // The labels show the left and right thumb times, here 0 and 200 s.
        assertEquals("00:00 03:20", labels());
    }

    @Test
    public void playImagePlaysFromTheLeftThumbAndPausesAtTheRight() {
        editor.seekBar.setLeftProgress(5000);
        editor.seekBar.setRightProgress(8000);
        View play = editor.findViewById(R.id.playy);
        play.performClick();
        play.performClick();
        assertEquals(5000, video.getCurrentPosition());
        assertEquals(R.drawable.ic_pause, image());
        // Advancing the main looper by 300 ms runs the posted updates; afterwards the marker sits
        // at the 5000 ms playing position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(5000L, (long) ReflectionHelpers.getField(editor.seekBar, "playingProgress"));

        // Once playback reaches the right thumb, the next 300 ms leave the video paused with the
        // play icon back.
        video.seekTo(8000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(video.isPlaying());
        assertEquals(R.drawable.ic_pllay, image());
    }

    private void drag(float from, float to) {
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // Each touch is in the view's own pixels; y = 10 is just a point on the bar.
            editor.seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, action == MotionEvent.ACTION_DOWN ? from : to, 10, 0));
        }
    }

    @Test
    public void thumbsMoveTheSliceWithoutCrossing() {
        int width = editor.seekBar.getWidth();
        // A down at full width is nearest the right thumb, which moves to the middle, 100000 ms;
        // the preview position stays at 0.
        drag(width, width / 2f);
        assertEquals("00:00 01:40", labels());
        assertEquals(0, video.getCurrentPosition());

        // the left thumb seeks the preview and stops at the right one
        drag(0, width);
        assertEquals("01:40 01:40", labels());
        assertEquals(100000, video.getCurrentPosition());

        // While blocked, onTouchEvent refuses the drag and the labels do not change.
        editor.seekBar.setSliceBlocked(true);
        drag(0, width / 4f);
        assertEquals("01:40 01:40", labels());
    }

    @Test
    public void formatButtonIsTheOnlyOneHighlighted() {
        // Only type3 gets the highlighted background, and it sends p = 2.
        editor.findViewById(R.id.type3).performClick();
        for (int i = 1; i <= 10; i++) {
            View button = editor.findViewById(editor.getResources().getIdentifier("type" + i, "id", editor.getPackageName()));
            assertEquals(i == 3 ? R.drawable.backgroundbutton : R.drawable.backgroundbutton2,
                    shadowOf(button.getBackground()).getCreatedFromResId());
        }
        editor.saveLayout.performClick();
        assertEquals(2, shadowOf(editor).getNextStartedActivity().getIntExtra("p", -1));
    }

    @Test
    public void saveSendsTheExactSlice() {
        // A 65750 to 125500 ms slice sends its start 01:05.750, its length 59750 ms as 00:59.750
        // and in "gap", and format 0 by default.
        editor.seekBar.setLeftProgress(65750);
        editor.seekBar.setRightProgress(125500);
        editor.saveLayout.performClick();
        Intent saving = shadowOf(editor).getNextStartedActivity();
        assertEquals(SavingActivity.class.getName(), saving.getComponent().getClassName());
        assertEquals("01:05.750 00:59.750", saving.getStringExtra("min") + " " + saving.getStringExtra("max"));
        assertEquals(0, saving.getIntExtra("p", -1));
        assertEquals(59750, saving.getIntExtra("gap", -1));

        // 65005 checks that the milliseconds are zero-padded to three digits.
        editor.seekBar.setLeftProgress(65005);
        editor.saveLayout.performClick();
        assertEquals("01:05.005", shadowOf(editor).getNextStartedActivity().getStringExtra("min"));
    }

    private static String run(String... command) throws Exception {
        // Merges stderr into stdout and reads until the process closes its output.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        return new String(process.getInputStream().readAllBytes());
    }

    // SavingActivity as the save strip starts it, once its status has changed
    private SavingActivity save() throws Exception {
        editor.saveLayout.performClick();
        // Starts SavingActivity with exactly the intent the save strip sent.
        SavingActivity saving = Robolectric.buildActivity(SavingActivity.class,
                shadowOf(editor).getNextStartedActivity()).setup().get();
        // Polls up to 600 times at 100 ms each (about 60 s) while the status still reads
        // "converting"; each idle runs the posted status update.
        for (int i = 0; i < 600 && status(saving).equals(saving.getString(R.string.converting)); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return saving;
    }

    private static String status(SavingActivity saving) {
        return ((TextView) saving.findViewById(R.id.status)).getText().toString();
    }

    @Test
    public void savingConvertsTheSliceToTheChosenFormat() throws Exception {
        // Writes a 3 s, 160x120 test pattern with a sine tone; -shortest ends the file with the
        // shorter stream.
        run("ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=duration=3:size=160x120", "-f", "lavfi",
                "-i", "sine=duration=3", "-shortest", CLIP);
        // type2 selects p = 1, the 3GP output with mpeg4 and aac.
        editor.findViewById(R.id.type2).performClick();
        editor.seekBar.setLeftProgress(500);
        editor.seekBar.setRightProgress(2000);
        SavingActivity saving = save();
        String status = status(saving);
        // "Saved: " is 7 characters long, so substring(7) below is the file path.
        assertTrue(status, status.startsWith("Saved: ") && status.endsWith(".3gp"));
        String probe = run("ffprobe", "-v", "error", "-show_entries", "format=format_name,duration",
                "-of", "csv=p=0", status.substring(7));
        // The output is format_name,duration; ",1.5" matches the 2000 - 500 ms slice.
        assertTrue(probe, probe.contains("3gp") && probe.contains(",1.5"));
        ProgressBar progress = saving.findViewById(R.id.progress);
        // The maximum is the 1500 ms gap, and the reported times have moved the bar above 0.
        assertEquals(1500, progress.getMax());
        assertTrue(progress.getProgress() > 0);
    }

    @Test
    public void savingAMissingVideoShowsTheFailure() throws Exception {
        // Without the input file ffmpeg returns an error code, so the failure text is shown.
        new File(CLIP).delete();
        assertEquals("Conversion failed", status(save()));
    }
}
