// Stand-in for com.echo.holographlibrary.PieGraph (HoloGraphLibrary, not served here): a View that draws
// its slices clockwise from 12 o'clock with Canvas.drawArc, each sweep in proportion to its value, as a
// ring whose hole is innerCircleRatio/255 of the radius.
package com.echo.holographlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class PieGraph extends View {
    private final List<PieSlice> slices = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int innerCircleRatio;

    public PieGraph(Context context) {
        this(context, null);
    }

    public PieGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void addSlice(PieSlice slice) {
        slices.add(slice);
        invalidate();
    }

    public void removeSlices() {
        slices.clear();
        invalidate();
    }

    public List<PieSlice> getSlices() {
        return slices;
    }

    public void setInnerCircleRatio(int ratio) {
        innerCircleRatio = Math.max(0, Math.min(255, ratio));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float total = 0;
        for (PieSlice slice : slices) {
            total += slice.getValue();
        }
        if (total <= 0) {
            return;
        }
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = Math.min(width, height) / 2f;
        float inner = radius * innerCircleRatio / 255f;
        float ring = radius - inner;
        float mid = inner + ring / 2f;
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        oval.set(cx - mid, cy - mid, cx + mid, cy + mid);
        paint.setStrokeWidth(ring);
        float start = -90f;
        for (PieSlice slice : slices) {
            float sweep = 360f * slice.getValue() / total;
            paint.setColor(slice.getColor());
            canvas.drawArc(oval, start, sweep, false, paint);
            start += sweep;
        }
    }
}
