// Stand-in for the MultiSlider widget (io.apptik.widget, not on Maven Central): a View with thumbs
// on a 0..100 track, drawn on a Canvas. The thumb count comes from the layout attribute
// thumbNumber (default 2). When enabled, a touch moves the nearest thumb; every value change is
// reported to the listener.
package io.apptik.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MultiSlider extends View {
    public interface OnThumbValueChangeListener {
        void onValueChanged(MultiSlider multiSlider, Thumb thumb, int thumbIndex, int value);
    }

    public class Thumb {
        private int value;

        public int getValue() {
            return value;
        }

        /** Sets the value, kept within 0..100, and tells the listener when it changed. */
        public void setValue(int value) {
            value = Math.max(MIN, Math.min(MAX, value));
            if (value == this.value) return;
            this.value = value;
            invalidate();
            if (listener != null) listener.onValueChanged(MultiSlider.this, this, thumbs.indexOf(this), value);
        }
    }

    /**
     * The track is fixed at 0..100 here, while the library's MultiSlider takes its range from
     * setMin and setMax.
     */
    private static final int MIN = 0, MAX = 100;
    private final List<Thumb> thumbs = new ArrayList<>();
    private OnThumbValueChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MultiSlider(Context context) {
        this(context, null);
    }

    public MultiSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        int count = 2;
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++)
            if ("thumbNumber".equals(attrs.getAttributeName(i))) count = attrs.getAttributeIntValue(i, 2);
        for (int i = 0; i < count; i++) thumbs.add(new Thumb());
    }

    public Thumb getThumb(int index) {
        return thumbs.get(index);
    }

    public void setOnThumbValueChangeListener(OnThumbValueChangeListener l) {
        listener = l;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = (int) (24 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    private float xOf(int value, float r) {
        return r + (getWidth() - 2 * r) * (value - MIN) / (MAX - MIN);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = getHeight() / 3f, y = getHeight() / 2f;
        paint.setStrokeWidth(r / 2);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(r, y, getWidth() - r, y, paint);
        int active = isEnabled() ? Color.rgb(21, 101, 192) : Color.DKGRAY;
        if (thumbs.size() > 1) {
            paint.setColor(active);
            canvas.drawLine(xOf(thumbs.get(0).value, r), y, xOf(thumbs.get(thumbs.size() - 1).value, r), y, paint);
        }
        for (Thumb t : thumbs) {
            paint.setColor(active);
            canvas.drawCircle(xOf(t.value, r), y, r, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || thumbs.isEmpty()) return false;
        float r = getHeight() / 3f;
        int value = Math.round(MIN + (event.getX() - r) * (MAX - MIN) / Math.max(1, getWidth() - 2 * r));
        Thumb nearest = thumbs.get(0);
        for (Thumb t : thumbs)
            if (Math.abs(t.value - value) < Math.abs(nearest.value - value)) nearest = t;
        nearest.setValue(value);
        return true;
    }
}
