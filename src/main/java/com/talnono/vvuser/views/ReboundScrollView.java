/*
 * Rubber-band scrolling for a single-child ScrollView. dispatchTouchEvent records each event's y
 * after the event is handled, so onTouchEvent can measure the move since the previous event.
 * Over-edge drags move the child by translation instead of scrolling, and release animates it back
 * to zero.
 */
package com.talnono.vvuser.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that stretches: dragged past its top or bottom, the content follows the finger at
 * half speed and springs back on release. The Scroller set with onMyScrollChangedListener hears
 * every scroll change.
 */
public class ReboundScrollView extends ScrollView {

    public interface Scroller {
        void onMyScrollerChange(int l, int t, int oldl, int oldt);
    }

    private Scroller scroller;
    private float lastY;

    public ReboundScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onMyScrollChangedListener(Scroller scroller) {
        this.scroller = scroller;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scroller != null) {
            scroller.onMyScrollerChange(l, t, oldl, oldt);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        // Stored after super, which calls onTouchEvent, so there lastY still holds the previous
        // event's y.
        lastY = ev.getY();
        return handled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only the first child is moved, the one a ScrollView holds.
        View child = getChildCount() > 0 ? getChildAt(0) : null;
        if (child != null) {
            float t = child.getTranslationY();
            float dy = ev.getY() - lastY;
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    // Pulling down at the top, or already stretched down: moving 40 px gives 20 px
                    // of stretch. The max with 0 keeps a drag back from crossing into the other
                    // edge's stretch.
                    if (t > 0 || (t == 0 && dy > 0 && !canScrollVertically(-1))) {
                        child.setTranslationY(Math.max(0, t + dy / 2));
                        // Returning without super keeps the content from scrolling while
                        // stretched.
                        return true;
                    }
                    if (t < 0 || (t == 0 && dy < 0 && !canScrollVertically(1))) {
                        child.setTranslationY(Math.min(0, t + dy / 2));
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (t != 0) {
                        // Eases back to rest over 300 ms from wherever the drag left it.
                        child.animate().translationY(0).setDuration(300).start();
                    }
                    break;
            }
        }
        // Unstretched moves scroll as a normal ScrollView.
        return super.onTouchEvent(ev);
    }
}
