/*
 * On every draw, fills a path covering the whole view except a centred circle, then strokes an
 * 8-px ring on that circle. The setters only change a paint and request a redraw.
 */
package com.talvorix.uniplugin_bdface.faceplatform_ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/** A mask over the preview with a round hole in its middle, ringed. */
public class FaceRoundView extends View {

    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FaceRoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(8);
    }

    /** Colours the mask around the hole; the hole stays clear. */
    @Override
    public void setBackgroundColor(int color) {
        // super is not called, so View's own background is never set.
        maskPaint.setColor(color);
        invalidate();
    }

    public void setRoundColor(int color) {
        ringPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = getWidth() / 2f;
        float y = getHeight() / 2f;
        // The radius is 80% of half the shorter side: a 100×100 view gets 40, centred at (50, 50).
        float radius = Math.min(x, y) * 0.8f;
        Path mask = new Path();
        mask.addCircle(x, y, radius, Path.Direction.CW);
        mask.setFillType(Path.FillType.INVERSE_WINDING);
        canvas.drawPath(mask, maskPaint);
        canvas.drawCircle(x, y, radius, ringPaint);
    }
}
