/*
 * Draws three white bars standing on the bottom edge, each bar's height a fraction of the view's
 * height. animateBars posts a runnable that updates the heights from a sine of a frame counter,
 * redraws, and posts itself again every 120 ms while the animating flag is set. stopBars clears
 * the flag and drops the queued frame, so the bars keep their last heights.
 */
package allradio;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A few bars that rise and fall while animateBars() runs and stand still after stopBars().
 */
public class EqualizerView extends View {

    private static final int BARS = 3;
    private static final long FRAME_MILLIS = 120;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Heights shown before the first frame, as fractions of the view's height; one entry per bar,
     * so the array length must equal BARS.
     */
    private final float[] heights = {0.4f, 0.8f, 0.6f};
    private boolean animating;
    private int frame;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            if (animating) {
                frame++;
                for (int i = 0; i < BARS; i++) {
                    // |sin| lies in 0..1, so each height stays between 0.2 and 1.0, and each bar
                    // is offset by 1.3 rad. For example, frame 1 and bar 0 give 0.2 + 0.8 *
                    // sin(0.5) ≈ 0.58.
                    heights[i] = 0.2f + 0.8f * (float) Math.abs(Math.sin(frame * 0.5 + i * 1.3));
                }
                invalidate();
                // The chain continues only while animating is true, so clearing the flag ends it
                // at the next run.
                postDelayed(this, FRAME_MILLIS);
            }
        }
    };

    public EqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public void animateBars() {
        // Without this guard, a second call would start a second chain and double the frame rate.
        if (!animating) {
            animating = true;
            post(nextFrame);
        }
    }

    public void stopBars() {
        animating = false;
        removeCallbacks(nextFrame);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The width is split into 2*BARS-1 equal slots, alternating bar and gap. A 300 px view
        // gives 60 px slots, with bars at 0, 120 and 240.
        float barWidth = getWidth() / (BARS * 2f - 1);
        for (int i = 0; i < BARS; i++) {
            float left = i * 2 * barWidth;
            // The top is height * (1 - h). On a 100 px view, h = 0.6 puts the top at 40 px.
            canvas.drawRect(left, getHeight() * (1 - heights[i]), left + barWidth, getHeight(), paint);
        }
    }
}
