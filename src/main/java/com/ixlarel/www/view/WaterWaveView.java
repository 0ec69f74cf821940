/*
 * Draws a filled sine wave whose water level rises with a progress value clamped to 0–100, and
 * centres a text over it. The level may be set from any thread, because the field is volatile and
 * postInvalidate is used. The text must be set on the UI thread.
 */
package com.ixlarel.www.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 水波进度控件：水面高度表示进度（0-100），中间显示文字
 */
public class WaterWaveView extends View {

    private static final int MAX_PROGRESS = 100;

    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path wavePath = new Path();
    /**
     * Volatile so a value written by a background thread is seen by onDraw on the UI thread.
     */
    private volatile int progress;
    private String text = "";

    public WaterWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        wavePaint.setColor(0xFF81D4FA);
        textPaint.setColor(0xFF0D47A1);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(40 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    /** 设置水位，可在任意线程调用 */
    public void setProgressNotInUiThread(int progress) {
        this.progress = progress;
        postInvalidate();
    }

    /** 设置水波中的文字，在UI线程调用 */
    public void setProgressInUiThread(String text) {
        // Despite the method name, this sets only the text, not the level.
        this.text = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // Integer product first, then float division: height 200 and progress 65 give 200 −
        // 13000/100 = 70 px from the top; a progress of 150 clamps to 100 and gives 0.
        float level = height - height * Math.min(Math.max(progress, 0), MAX_PROGRESS) / (float) MAX_PROGRESS;
        // A wave height of a twentieth of the view, for example 10 px up and down at 200 px.
        float amplitude = height / 20f;

        // 一个周期的正弦水面，下方填满
        wavePath.reset();
        wavePath.moveTo(0, height);
        // Samples every 4 px across exactly one sine period. When the width is not a multiple of
        // 4, the last sample falls short and the lineTo below closes the gap.
        for (int x = 0; x <= width; x += 4) {
            wavePath.lineTo(x, level + amplitude * (float) Math.sin(2 * Math.PI * x / width));
        }
        wavePath.lineTo(width, height);
        wavePath.close();
        canvas.drawPath(wavePath, wavePaint);

        // ascent is negative and descent positive, so subtracting half their sum moves the
        // baseline down until the glyphs are centred vertically on the middle.
        float baseline = height / 2f - (textPaint.ascent() + textPaint.descent()) / 2;
        canvas.drawText(text, width / 2f, baseline, textPaint);
    }
}
