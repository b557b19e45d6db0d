// Stand-in for circleprogress's DonutProgress: a ring whose arc shows progress out of max, with prefix, progress
// (whole units) and suffix written in the middle. Progress is a float, as the caller counts down in seconds.
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * This stub ignores the layout attributes apart from passing them to View, while the library view
 * reads its colors, sizes and texts from donut_ attributes; here the ring and text colors come
 * only from the theme's accent and primary text color.
 */
public class DonutProgress extends View {
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int doneColor;
    private final int restColor = Color.rgb(0xDD, 0xDD, 0xDD);
    private final RectF box = new RectF();
    private String prefixText = "";
    private String suffixText = "%";
    private int max = 100;
    private float progress;

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray theme = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent, android.R.attr.textColorPrimary});
        doneColor = theme.getColor(0, Color.rgb(0x42, 0x85, 0xF4));
        text.setColor(theme.getColor(1, Color.BLACK));
        theme.recycle();
        ring.setStyle(Paint.Style.STROKE);
        text.setTextAlign(Paint.Align.CENTER);
    }

    public void setPrefixText(String prefixText) {
        this.prefixText = prefixText;
        invalidate();
    }

    public void setSuffixText(String suffixText) {
        this.suffixText = suffixText;
        invalidate();
    }

    public void setMax(int max) {
        if (max > 0) {
            this.max = max;
            invalidate();
        }
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 10f;
        ring.setStrokeWidth(stroke);
        box.set(stroke / 2, stroke / 2, size - stroke / 2, size - stroke / 2);
        box.offset((getWidth() - size) / 2, (getHeight() - size) / 2);
        ring.setColor(restColor);
        canvas.drawOval(box, ring);
        ring.setColor(doneColor);
        canvas.drawArc(box, -90, 360f * Math.max(0f, Math.min(progress, max)) / max, false, ring);
        text.setTextSize(size / 4f);
        canvas.drawText(prefixText + (int) progress + suffixText, getWidth() / 2f,
                getHeight() / 2f - (text.descent() + text.ascent()) / 2, text);
    }
}
