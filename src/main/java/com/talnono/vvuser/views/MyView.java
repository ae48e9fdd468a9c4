/*
 * Gesture pad driven by one shared set of fields. onSizeChanged builds the nine nodes for the
 * view's size. Touches mark nodes into path in the order the finger enters them. Lifting turns
 * path into a digit string, sets wrong, schedules clear and calls the listener, and onDraw paints
 * from items, path, wrong and the last touch point. Nodes exist only after the first layout, so
 * touches before it select nothing.
 */
package com.talnono.vvuser.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talnono.vvuser.R;
import com.talnono.vvuser.entity.Item;

import java.util.ArrayList;
import java.util.List;

/**
 * 3×3 gesture pad. The nodes are numbered 1 to 9 row by row; when the finger lifts, the nodes it
 * passed are handed to Intents.turnIntent, one digit each (e.g. "14789"). A pattern that differs
 * from the one given to settingPwd is drawn in the wrong colour; the pad clears itself shortly
 * after.
 */
public class MyView extends View {

    public interface Intents {
        void turnIntent(String pwd);
    }

    /**
     * Index 0 to 8 holds node 1 to 9; rebuilt on each size change.
     */
    private final List<Item> items = new ArrayList<>();
    /**
     * Nodes in the order the finger reached them; a node can appear only once, as checked nodes
     * are skipped on hit testing.
     */
    private final List<Item> path = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String pwd = "";
    private Intents intents;
    private float touchX, touchY;
    private boolean drawing, wrong;
    /**
     * Posted 500 ms after a lift; a new ACTION_DOWN removes it first, so an old timer cannot wipe
     * the pattern being drawn.
     */
    private final Runnable clear = new Runnable() {
        @Override
        public void run() {
            reset();
        }
    };

    public MyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(6);
    }

    public void settingPwd(String pwd) {
        // Null becomes "", which the check on lift reads as no pattern to compare, so nothing is
        // ever drawn as wrong.
        this.pwd = pwd == null ? "" : pwd;
    }

    public void turnActivity(Intents intents) {
        this.intents = intents;
    }

    public void reset() {
        for (Item item : items) {
            item.setChecked(false);
        }
        path.clear();
        drawing = false;
        wrong = false;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        items.clear();
        path.clear();
        // cell is a third of the shorter side and the grid is centred on the longer one: 600×900
        // gives cell 200, left 0, top 150, so node 5 lands at (300, 450).
        float cell = Math.min(w, h) / 3f;
        float left = (w - cell * 3) / 2, top = (h - cell * 3) / 2;
        for (int i = 0; i < 9; i++) {
            // Node i+1 sits in column i % 3 and row i / 3, so 1 to 3 form the top row.
            items.add(new Item(cell / 4, left + cell * (i % 3 + 0.5f), top + cell * (i / 3 + 0.5f), cell / 10, false, i + 1));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // No break: the down event falls into the move case, so the node under the first
                // touch is taken at once.
                removeCallbacks(clear);
                reset();
                drawing = true;
            case MotionEvent.ACTION_MOVE:
                for (Item item : items) {
                    if (!item.isChecked() && Math.hypot(touchX - item.getOutX(), touchY - item.getOutY()) < item.getOutR()) {
                        item.setChecked(true);
                        path.add(item);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                drawing = false;
                if (!path.isEmpty()) {
                    StringBuilder drawn = new StringBuilder();
                    for (Item item : path) {
                        drawn.append(item.getNumber());
                    }
                    // With an empty pwd any pattern is lit in the normal colour.
                    wrong = pwd.length() > 0 && !pwd.equals(drawn.toString());
                    postDelayed(clear, 500);
                    if (intents != null) {
                        // Runs after wrong is set and before clear; path 1, 4, 7, 8, 9 arrives as
                        // "14789".
                        intents.turnIntent(drawn.toString());
                    }
                }
                break;
        }
        // Redrawn on every event so the trailing line follows the finger.
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int normal = ContextCompat.getColor(getContext(), R.color.colorAA);
        // One colour for every lit node and line, so a wrong pattern turns red as a whole until
        // reset.
        int checked = ContextCompat.getColor(getContext(), wrong ? R.color.colorWrong : R.color.colorFac);
        for (Item item : items) {
            paint.setColor(item.isChecked() ? checked : normal);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(item.getOutX(), item.getOutY(), item.getOutR(), paint);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(item.getOutX(), item.getOutY(), item.getInR(), paint);
        }
        paint.setColor(checked);
        // Starts at 1 to join each node to the one before; a single node draws no line.
        for (int i = 1; i < path.size(); i++) {
            canvas.drawLine(path.get(i - 1).getOutX(), path.get(i - 1).getOutY(), path.get(i).getOutX(), path.get(i).getOutY(), paint);
        }
        // The line to the finger shows only while it is down; after a lift the pattern stays
        // without it.
        if (drawing && !path.isEmpty()) {
            Item last = path.get(path.size() - 1);
            canvas.drawLine(last.getOutX(), last.getOutY(), touchX, touchY, paint);
        }
    }
}
