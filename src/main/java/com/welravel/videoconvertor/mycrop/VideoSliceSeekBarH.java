/*
 * Draws a horizontal slider by hand. Two thumbs bound a slice of a timeline running from 0 to
 * maxValue, and an optional vertical marker shows the playing position. A touch picks the nearer
 * thumb on down and moves it on each move, keeping the thumbs at least progressMinDiff apart; any
 * other action clears the choice. Every change made by touch or by the setters redraws the view
 * and reports both thumbs to the listener. Values map to x with one thumb radius of margin at each
 * end.
 */
package com.welravel.videoconvertor.mycrop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

// Two thumbs for the slice, in ms on the video's timeline, and a marker at the playing position.
public class VideoSliceSeekBarH extends View {

    public interface SeekBarChangeListener {
        void seekBarValueChanged(long leftThumb, long rightThumb);
    }

    private SeekBarChangeListener listener;
    /**
     * Until set, the track is 0 to 100 with the thumbs at both ends; a playingProgress of -1 means
     * no marker.
     */
    private long maxValue = 100, leftProgress, rightProgress = 100, playingProgress = -1;
    /**
     * selectedThumb is 0 for none, 1 for the left thumb and 2 for the right.
     */
    private int progressMinDiff, selectedThumb;
    private boolean sliceBlocked;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 8 dp in pixels; field initializers run after the View constructor, so getResources is
     * available here.
     */
    private final float radius = 8 * getResources().getDisplayMetrics().density;

    public VideoSliceSeekBarH(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSeekBarChangeListener(SeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setMaxValue(long maxValue) {
        // Neither redraws nor clamps the thumbs; toX divides by this value, so it should stay
        // above zero.
        this.maxValue = maxValue;
    }

    public void setProgressMinDiff(int progressMinDiff) {
        this.progressMinDiff = progressMinDiff;
    }

    public void setLeftProgress(long leftProgress) {
        // The setters do not clamp to the range or enforce the gap, but they do notify the
        // listener.
        this.leftProgress = leftProgress;
        changed();
    }

    public void setRightProgress(long rightProgress) {
        this.rightProgress = rightProgress;
        changed();
    }

    public long getLeftProgress() {
        return leftProgress;
    }

    public long getRightProgress() {
        return rightProgress;
    }

    public int getSelectedThumb() {
        return selectedThumb;
    }

    public void setSliceBlocked(boolean sliceBlocked) {
        this.sliceBlocked = sliceBlocked;
    }

    public void videoPlayingProgress(long progress) {
        playingProgress = progress;
        invalidate();
    }

    public void removeVideoStatusThumb() {
        // onDraw draws the marker only for values of 0 or more, so -1 hides it.
        videoPlayingProgress(-1);
    }

    private void changed() {
        invalidate();
        if (listener != null) {
            listener.seekBarValueChanged(leftProgress, rightProgress);
        }
    }

    private float toX(long value) {
        // With a width of 416 and a radius of 8 the track is 400 px; a value of 100000 out of
        // 200000 lands at 8 + 200 = 208.
        return radius + value * (getWidth() - 2 * radius) / maxValue;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (sliceBlocked) {
            // Returning false declines the gesture, so the view gets none of its later events.
            return false;
        }
        float x = event.getX(), left = Math.abs(x - toX(leftProgress)), right = Math.abs(x - toX(rightProgress));
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // On one spot, the thumb that can still move that way
            selectedThumb = left < right || left == right && (x < toX(leftProgress) || rightProgress == maxValue) ? 1 : 2;
        } else if (event.getAction() != MotionEvent.ACTION_MOVE) {
            // Up, cancel and any other action end the drag without changing a value.
            selectedThumb = 0;
            return true;
        }
        // Inverse of toX, clamped to 0..maxValue; in the example above x = 208 gives 100000.
        long value = Math.max(0, Math.min(maxValue, (long) ((x - radius) * maxValue / (getWidth() - 2 * radius))));
        if (selectedThumb == 1) {
            // The left thumb stops progressMinDiff short of the right one; with a gap of 0 the two
            // can meet, as the tests show.
            leftProgress = Math.min(value, rightProgress - progressMinDiff);
        } else {
            // The right thumb stays at least progressMinDiff above the left one.
            rightProgress = Math.max(value, leftProgress + progressMinDiff);
        }
        changed();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Paints in order: the whole track, then the slice between the thumbs, then both thumbs,
        // then the full-height marker, so each later part covers the earlier ones.
        float y = getHeight() / 2f;
        paint.setStrokeWidth(radius / 2);
        paint.setColor(0xFF9E9E9E);
        canvas.drawLine(radius, y, getWidth() - radius, y, paint);
        paint.setColor(0xFF1565C0);
        canvas.drawLine(toX(leftProgress), y, toX(rightProgress), y, paint);
        paint.setColor(0xFF2E7D32);
        canvas.drawCircle(toX(leftProgress), y, radius, paint);
        paint.setColor(0xFFEF6C00);
        canvas.drawCircle(toX(rightProgress), y, radius, paint);
        if (playingProgress >= 0) {
            paint.setColor(0xFFFFFFFF);
            canvas.drawLine(toX(playingProgress), 0, toX(playingProgress), getHeight(), paint);
        }
    }
}
