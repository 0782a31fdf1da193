/*
 * Draws a full-width base rectangle and then, from the left edge, a filled rectangle whose width
 * is the progress share of maxProgress. Progress changes through setProgress, which triggers a
 * redraw.
 */
package com.lornelix.sa.utils.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal line progress indicator with limited abilities
 *
 */
public class LineProgressBar extends View {
    private int baseColor = Color.TRANSPARENT;

    private int progressColor = Color.parseColor("#00b7d8");

    /**
     * Progress is confined to the inclusive range 1 to 100, so it never reaches zero.
     */
    private int minProgress = 1;
    private int maxProgress = 100;

    private int progress = 1;

    private Paint basePaint;
    private Paint progressPaint;

    public LineProgressBar(Context context) {
        super(context);
        init();
    }

    public LineProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LineProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // floats avoid integer division when scaling the progress width
        float progressWidth, baseWidth, height;
        baseWidth = getWidth();
        height = getHeight();

        // At 25 of 100 on a 200-pixel view, the fill is 25 * 200 / 100 = 50 pixels wide.
        progressWidth = ((progress * baseWidth)/maxProgress);

        // With the transparent base paint, the base rectangle leaves the background showing.
        canvas.drawRect(0,0, baseWidth, height, basePaint);
        canvas.drawRect(0,0, progressWidth, height, progressPaint);
    }

    private void init() {
        basePaint = new Paint();
        basePaint.setColor(baseColor);
        basePaint.setAntiAlias(true);

        progressPaint = new Paint();
        progressPaint.setColor(progressColor);
        progressPaint.setAntiAlias(true);
        progressPaint.setDither(true);
        progressPaint.setStyle(Paint.Style.FILL);
    }

    public void setProgress(int progress) {
        // Out-of-range values are ignored rather than clamped, and an unchanged value skips
        // invalidate.
        if(progress >= minProgress && progress <= maxProgress && progress != this.progress) {
            this.progress = progress;
            invalidate();
        }
    }

    public int getProgress() { return this.progress; }


}
