package com.talnono.vvuser;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

import com.talnono.vvuser.tools.MyDialog_Loading;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Base of the app's screens: the shared context, loading dialog and spinner animation, the
 * status bar colours, and the list of open screens that MyApplication.exit and exitApp finish.
 */
public class ActivityBase extends AppCompatActivity {
    protected Context context;
    protected MyDialog_Loading load;
    protected Animation mRotating;
    /** No reply has arrived yet for this screen. */
    protected boolean isFirst = true;
    /** The last request has finished. */
    protected boolean isFinish = true;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        load = new MyDialog_Loading(this, true);
        mRotating = AnimationUtils.loadAnimation(this, R.anim.rotating);
        mRotating.setInterpolator(new LinearInterpolator());
        MyApplication.addAty(this);
    }

    @Override
    protected void onDestroy() {
        MyApplication.removeAty(this);
        super.onDestroy();
    }

    /**
     * Colours the status bar with color; dark asks for dark status bar icons, which only API 23
     * and later can draw, so older systems get the darker colorBelow23 instead.
     */
    protected void isDark(boolean dark, int color, int colorBelow23) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            decor.setSystemUiVisibility(dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            setBarColor(color);
        } else {
            setBarColor(colorBelow23);
        }
    }

    protected void setBarColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, color));
        }
    }
}
