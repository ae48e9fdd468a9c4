package com.talnono.vvuser.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView for amounts, in a narrow DIN-like face. The app ships no DIN font, so it takes the
 * system's condensed sans. It is set after inflation, so that the default font that Calligraphy
 * gives every TextView does not replace it.
 */
public class DinTextView extends TextView {

    public DinTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setTypeface(Typeface.create("sans-serif-condensed", Typeface.BOLD));
    }
}
