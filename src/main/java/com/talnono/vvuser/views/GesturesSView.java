package com.talnono.vvuser.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.talnono.vvuser.R;

/**
 * The small preview of a gesture pattern: 3×3 dots numbered 1 to 9 row by row, as in MyView; the
 * dots whose digits are in the pattern are lit.
 */
public class GesturesSView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String checked = "";

    public GesturesSView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Lights the dots of pwd (e.g. "14789"); "" lights none. */
    public void setChecked(String pwd) {
        checked = pwd == null ? "" : pwd;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = Math.min(getWidth(), getHeight()) / 3f;
        float left = (getWidth() - cell * 3) / 2, top = (getHeight() - cell * 3) / 2;
        int normal = ContextCompat.getColor(getContext(), R.color.colorAA);
        int lit = ContextCompat.getColor(getContext(), R.color.colorFac);
        for (int i = 0; i < 9; i++) {
            paint.setColor(checked.indexOf((char) ('1' + i)) >= 0 ? lit : normal);
            canvas.drawCircle(left + cell * (i % 3 + 0.5f), top + cell * (i / 3 + 0.5f), cell / 4, paint);
        }
    }
}
