/*
 * Stand-in for the DiscreteSeekBar widget of package discreteseekbar (a fork of AnderWeb's
 * library; not served here), written from the app's calls: the platform SeekBar with the
 * library's listener, and an indicator over the thumb that shows the text the app sets while the
 * user drags. While the bar is told video is playing, progress set from code during a drag is
 * dropped, so playback updates do not move the thumb under the finger.
 */
package discreteseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.SeekBar;

public class DiscreteSeekBar extends SeekBar {

    public interface OnProgressChangeListener {
        void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser);

        void onStartTrackingTouch(DiscreteSeekBar seekBar);

        void onStopTrackingTouch(DiscreteSeekBar seekBar);
    }

    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnProgressChangeListener progressChangeListener;
    private String indicatorText;
    private boolean videoIsPlaying;
    private boolean tracking;

    public DiscreteSeekBar(Context context) {
        this(context, null);
    }

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public DiscreteSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        indicatorPaint.setColor(Color.WHITE);
        indicatorPaint.setTextAlign(Paint.Align.CENTER);
        indicatorPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progressChangeListener != null) {
                    progressChangeListener.onProgressChanged(DiscreteSeekBar.this, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                tracking = true;
                if (progressChangeListener != null) {
                    progressChangeListener.onStartTrackingTouch(DiscreteSeekBar.this);
                }
                invalidate();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                tracking = false;
                if (progressChangeListener != null) {
                    progressChangeListener.onStopTrackingTouch(DiscreteSeekBar.this);
                }
                invalidate();
            }
        });
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        progressChangeListener = listener;
    }

    /**
     * The text the indicator shows over the thumb while the user drags.
     */
    public void setIndicatorFormatter(String text) {
        indicatorText = text;
        invalidate();
    }

    public void setVideoIsPlaying(boolean playing) {
        videoIsPlaying = playing;
    }

    @Override
    public synchronized void setProgress(int progress) {
        if (videoIsPlaying && tracking) {
            return;
        }
        super.setProgress(progress);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tracking && indicatorText != null && getMax() > 0) {
            int trackWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            float x = getPaddingLeft() + trackWidth * (float) getProgress() / getMax();
            canvas.drawText(indicatorText, x, -indicatorPaint.ascent(), indicatorPaint);
        }
    }
}
