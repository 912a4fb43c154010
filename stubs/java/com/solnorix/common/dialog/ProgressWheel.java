// Stand-in for the host's common dialog library ProgressWheel: a spinning arc.
package com.solnorix.common.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ProgressWheel extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private boolean spinning;
    private float angle;

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.parseColor("#4F8BFF"));
        paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
    }

    public void spin() {
        spinning = true;
        invalidate();
    }

    public void stopSpinning() {
        spinning = false;
        invalidate();
    }

    public boolean isSpinning() {
        return spinning;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = paint.getStrokeWidth();
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, angle, 270, false, paint);
        if (spinning) {
            angle = (angle + 8) % 360;
            postInvalidateOnAnimation();
        }
    }
}
