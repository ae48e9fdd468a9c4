/*
 * Records a new gesture pattern by asking for it twice. The drawing view reports each finished
 * pattern as a string to one callback, and isSecondDraw together with firstPwd decides whether
 * that string is the first attempt or the confirmation. A confirmed match is saved for the current
 * phone number through AllShareP and the screen closes. A mismatch returns to the first step with
 * a warning.
 */
package com.talnono.vvuser.my;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.talnono.vvuser.ActivityBase;
import com.talnono.vvuser.AllShareP;
import com.talnono.vvuser.MyApplication;
import com.talnono.vvuser.R;
import com.talnono.vvuser.tools.MyTost;
import com.talnono.vvuser.views.GesturesSView;
import com.talnono.vvuser.views.MyView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_safesetting)
public class Activity_SafeSetting extends ActivityBase {

    @ViewInject(R.id.headView_title)
    private TextView mTitle;
    @ViewInject(R.id.mMyView)
    private MyView myView;
    @ViewInject(R.id.safeSetting_sView)
    private GesturesSView mSView;
    private Animation mTranslate;
    @ViewInject(R.id.safeSetting_tip)
    private TextView mTips;
    /**
     * False while waiting for the first pattern and true while waiting for the confirmation;
     * firstPwd holds the first pattern in between.
     */
    boolean isSecondDraw = false;
    private String firstPwd;
    int type;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initViews();
    }

    private void initViews() {
        isDark(true, R.color.colorTrans, R.color.colorDark);
        mTitle.setText("设置手势密码");
        type = getIntent().getIntExtra("type", 0);
        mTranslate = AnimationUtils.loadAnimation(context, R.anim.translate_text);
        mTips.setText("绘制解锁图案");
        myView.turnActivity(new MyView.Intents() {
            @Override
            public void turnIntent(String pwd) {
                if (!isSecondDraw) {
                    // A pattern string shorter than 4 characters, or an empty one, is rejected
                    // with an error tip and the screen stays on the first step.
                    if (!TextUtils.isEmpty(pwd) && pwd.length() >= 4) {
                        firstPwd = pwd;
                    } else {
                        //reset
                        mTips.setText("至少连接4个点，请重新设置");
                        mTips.setTextColor(ContextCompat.getColor(context, R.color.colorWrong));
                        myView.reset();
                        return;
                    }
                    myView.reset();
                    isSecondDraw = true;
                    myView.settingPwd(pwd);
                    // The small preview view shows the accepted first pattern while the second one
                    // is drawn.
                    mSView.setChecked(pwd);
                    mTips.setTextColor(ContextCompat.getColor(context, R.color.colorMenu_select));
                    mTips.setText("请再次绘制解锁图案");
                } else {
                    // Whatever the outcome, the drawn pattern is cleared 200 ms later through
                    // mHandler, so it stays on screen briefly after the finger lifts.
                    mHandler.sendEmptyMessageDelayed(1, 200);
                    if (TextUtils.equals(pwd, firstPwd)) {
                        MyTost.showBigToast(context, "设置成功", 50, true);
                        AllShareP.saveGesturePwd(context, MyApplication.user.getPhone(), pwd);
                        onBackPressed();
                        mSView.setChecked(firstPwd);
                    } else {
                        mTips.setTextColor(ContextCompat.getColor(context, R.color.colorend4));
                        mTips.startAnimation(mTranslate);
                        mTips.setText("与上次输入不一致，请重新设置");
                        // Clearing both fields and the preview makes the next draw count as a new
                        // first pattern.
                        isSecondDraw = false;
                        firstPwd = "";
                        mSView.setChecked("");
                    }

                }
            }
        });
    }

    /**
     * Every message, whatever its what value, just clears the drawing view. Returning false lets
     * the Handler also run its own handleMessage, which does nothing here.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            myView.reset();
            return false;
        }
    });

    @Event({R.id.headView_back})
    private void onClickMethod(View view) {
        switch (view.getId()) {
            case R.id.headView_back:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
