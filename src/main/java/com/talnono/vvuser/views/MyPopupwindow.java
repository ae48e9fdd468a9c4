package com.talnono.vvuser.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.talnono.vvuser.R;

/**
 * A bottom sheet: full width, as tall as its content, sliding in from below; it takes the focus
 * and closes on a touch outside it.
 */
public class MyPopupwindow extends PopupWindow {

    public MyPopupwindow(Context context, View contentView) {
        super(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setAnimationStyle(R.style.popAnim);
    }
}
