/*
 * Turns touches into two values from 1000 to 2000 and draws the knob at the last touched point.
 * onTouchEvent clamps the touch to the view, stores x and y, redraws and passes both values to the
 * listener. onDraw maps x and y back to pixels, so the two formulas must stay inverse to each
 * other.
 */
package com.daldarel.multiwii.ezgui.radio;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Two-axis stick. A touch moves the knob and reports x (left 1000, right 2000) and y (bottom 1000,
 * top 2000); the knob stays where it was released.
 */
public class Stick2View extends View {

    public interface OnMovedListener {
        void Position(int x, int y);
    }

    private OnMovedListener onMovedListener;
    /**
     * Centred until the first touch.
     */
    private int x = 1500, y = 1500;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Stick2View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnMovedListener(OnMovedListener listener) {
        onMovedListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before layout the event is not consumed, which also avoids dividing by zero.
        if (getWidth() == 0 || getHeight() == 0) return false;
        // A touch at 25% of the width gives 1000 + 250 = 1250; a touch outside the view clamps to
        // 0 or 1.
        x = 1000 + Math.round(Math.max(0, Math.min(1, event.getX() / getWidth())) * 1000);
        // Inverted because screen y grows downward: a touch at 25% of the height gives 2000 - 250
        // = 1750.
        y = 2000 - Math.round(Math.max(0, Math.min(1, event.getY() / getHeight())) * 1000);
        invalidate();
        if (onMovedListener != null) onMovedListener.Position(x, y);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(0, 0, w, h, paint);
        paint.setColor(Color.DKGRAY);
        canvas.drawLine(w / 2, 0, w / 2, h, paint);
        canvas.drawLine(0, h / 2, w, h / 2, paint);
        paint.setColor(Color.BLUE);
        // x = 1250 in a 400-pixel-wide view draws at 100 pixels; the radius is a tenth of the
        // shorter side.
        canvas.drawCircle((x - 1000) * w / 1000, (2000 - y) * h / 1000, Math.min(w, h) / 10, paint);
    }
}
