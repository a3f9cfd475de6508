/*
 * Draws a yellow countdown line along the bottom of a frame that shrinks from the right over a
 * turn. drawTimer picks a duration and starts a thread that subtracts skip from delta every 20 ms.
 * onDraw draws from the left edge to right plus delta and keeps requesting redraws. cancelTimer
 * stops both by clearing drawing and moving endTime to now.
 */
package com.quaratra.poker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PlayerTimerBackground extends FrameLayout {
    private static final int TICK = 20; // 20ms (50fps)
    private boolean warningSound;
    private boolean drawing = false;
    private long endTime;
    private long curTime;
    private double delta;
    private double length;
    private double skip;
    /**
     * Volatile so a running loop sees when drawTimer replaces it; the old thread's timer == this
     * check then fails and it exits.
     */
    private volatile Thread timer; // the thread of the running turn
    private Paint borderPaint;

    public PlayerTimerBackground(Context context) {
        super(context);
        init();
    }

    public PlayerTimerBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setWillNotDraw(false);

        borderPaint = new Paint();
        borderPaint.setColor(Color.YELLOW);
        borderPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(5);
        delta = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect drawRect = new Rect();
        getDrawingRect(drawRect);
        // length is only known after a draw; a drawTimer call before the first draw sees length 0,
        // so skip is 0 and the line does not shrink.
        length = drawRect.right - drawRect.left;

        if (drawing) {
            if (drawRect.right + delta >= 0) {
                canvas.drawLine(drawRect.left + 2, drawRect.bottom, Math.round(drawRect.right + delta), drawRect.bottom, borderPaint);
            }
        }
        // Requests another draw every frame, drawing or not, so changes to delta made by the timer
        // thread appear without explicit invalidation.
        postInvalidate();
    }

    public void cancelTimer() {
        drawing = false;
        delta = 0;
        endTime = System.currentTimeMillis();
    }

    // play a warning sound once less than 3 seconds remain
    public void playWarningSound() {
        warningSound = true;
    }

    // speed = fast 10 seconds, normal 15 seconds, slow 30 seconds
    public void drawTimer(String speed) {
        // Any other speed leaves ms at 0 and skip unchanged, so endTime equals now, the thread
        // exits at once and the full bar stays drawn.
        double ms = 0;
        cancelTimer();
        if (speed.equalsIgnoreCase("fast")) {
            ms = 10000;
            // Example: a 300 px wide view on fast gives 10000 / 20 = 500 ticks and skip = 0.6, so
            // delta reaches -300 and the line reaches the left edge as time runs out.
            skip = length / (ms / TICK);
        } else if (speed.equalsIgnoreCase("normal")) {
            ms = 15000;
            skip = length / (ms / TICK);
        } else if (speed.equalsIgnoreCase("slow")) {
            ms = 30000;
            skip = length / (ms / TICK);
        }
        drawing = true;
        curTime = System.currentTimeMillis();
        endTime = (long) (curTime + ms);
        // shrink the yellow bar representing the count down timer

        timer = new Thread() {
            public void run() {
                // The loop stops at endTime, once cancelTimer clears drawing, or once a newer
                // timer has started.
                while (timer == this && System.currentTimeMillis() < endTime) {
                    try {
                        if(drawing)
                        {
                            sleep(TICK);
                            delta -= skip;

                            // One-shot: the flag set by playWarningSound is cleared after the
                            // sound plays once with under 3000 ms left.
                            if ((endTime - System.currentTimeMillis()) < 3000 && warningSound){
                                warningSound = false;
                                PokerApplication.getApplication().soundManager.play("yourturn");
                            }
                        } else {
                            break;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        timer.start();
    }
}
