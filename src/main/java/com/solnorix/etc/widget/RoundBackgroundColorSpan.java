/*
 * A ReplacementSpan that draws its text on a rounded, colored rectangle using custom text and
 * background colors.
 */
package com.solnorix.etc.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

public class RoundBackgroundColorSpan extends ReplacementSpan {
    private int bgColor;
    private int textColor;

    public RoundBackgroundColorSpan(int bgColor, int textColor) {
        this.bgColor = bgColor;
        this.textColor = textColor;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Reserves 30 px beyond the text: 10 px of padding on each side inside the rectangle and a
        // 10 px gap after it. fm is left untouched, so line height does not change.
        return (int) paint.measureText(text, start, end) + 30;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // The paint is shared with the rest of the text, so its color is saved here and restored
        // at the end.
        int color = paint.getColor();
        paint.setColor(bgColor);
        RectF rect = new RectF(x, top + 1, x + (int) paint.measureText(text, start, end) + 20, bottom - 1);
        canvas.drawRoundRect(rect, 4, 4, paint);
        paint.setColor(textColor);
        canvas.drawText(text, start, end, x + 10, y, paint);
        paint.setColor(color);
    }
}
