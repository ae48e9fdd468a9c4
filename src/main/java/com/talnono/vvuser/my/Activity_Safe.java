/*
 * Turns the gesture lock on or off for the logged-in user; both the on/off state and the pattern
 * are stored per phone number through AllShareP. The toggle starts from the stored state, and the
 * extra settings row is visible only while the lock is on. Turning it on without a stored pattern
 * snaps the toggle back off and opens the pattern setup screen for a result. When that screen
 * returns, the lock is switched on only if a pattern now exists.
 */
package com.talnono.vvuser.my;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.talnono.vvuser.ActivityBase;
import com.talnono.vvuser.AllShareP;
import com.talnono.vvuser.MyApplication;
import com.talnono.vvuser.R;
import com.zcw.togglebutton.MyToggleButton;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_safe)
public class Activity_Safe extends ActivityBase {

    @ViewInject(R.id.headView_title)
    private TextView mTitle;
    @ViewInject(R.id.mToggle)
    private MyToggleButton mToggleButton;
    /**
     * Request code for the setup screen, matched in onActivityResult.
     */
    public static int REQ_SETTING = 99;
    @ViewInject(R.id.safe_hiddeView)
    private View mHiddenView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initViews();
    }

    private void initViews() {
        isDark(true, R.color.colorTrans, R.color.colorDark);
        mHiddenView.setVisibility(View.GONE);
        mTitle.setText("帐号安全");

        if (AllShareP.isGestureOpen(context, MyApplication.user.getPhone())) {
            mToggleButton.setToggleOn();
            mHiddenView.setVisibility(View.VISIBLE);
        } else {
            mHiddenView.setVisibility(View.GONE);
            mToggleButton.setToggleOff();
        }
        mToggleButton.setOnToggleChanged(new MyToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                if (on) {
                    String gesturePwd = AllShareP.getGesturePwd(context, MyApplication.user.getPhone());
                    if (TextUtils.isEmpty(gesturePwd)) {
                        // The toggle is forced back off first, so it stays off if the user leaves
                        // setup without saving a pattern.
                        mToggleButton.setToggleOff();
                        Intent iSetting = new Intent(context, Activity_SafeSetting.class);
                        startActivityForResult(iSetting, REQ_SETTING);
                    } else {
                        AllShareP.saveGestureOpen(context, MyApplication.user.getPhone(), true);
                        mHiddenView.setVisibility(View.VISIBLE);
                    }
                } else {
                    AllShareP.saveGestureOpen(context, MyApplication.user.getPhone(), false);
                    mHiddenView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Event({R.id.headView_back, R.id.safe_setting})
    private void onClickMethod(View view) {
        switch (view.getId()) {
            case R.id.headView_back:
                onBackPressed();
                break;
            case R.id.safe_setting:
                Intent iSetting = new Intent(context, Activity_SafeSetting.class);
                // Started without a request code, so coming back from here does not re-read the
                // stored state or change the toggle.
                startActivity(iSetting);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is ignored; whether a pattern is now stored decides if setup finished.
        if (requestCode == REQ_SETTING) {
            String gesturePwd = AllShareP.getGesturePwd(context, MyApplication.user.getPhone());
            if (!TextUtils.isEmpty(gesturePwd)) {
                AllShareP.saveGestureOpen(context, MyApplication.user.getPhone(), true);
                mHiddenView.setVisibility(View.VISIBLE);
                mToggleButton.setToggleOn();
            }
        }
    }
}
