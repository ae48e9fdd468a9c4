/*
 * Unlocks a saved session with a drawn gesture pattern for the user held in MyApplication.user. It
 * shows that user's avatar, hands the pattern stored for the user's phone to MyView, and gets each
 * drawn pattern back through the MyView.Intents callback. A match resets the stored try count to 5
 * and opens Activity_Main. A mismatch lowers the count kept in AllShareP, and at 0 it clears the
 * saved token and phone and opens Activity_Login. The tv_news click does the same clearing at
 * once, and back must be pressed twice within a second to close.
 */
package com.talnono.vvuser;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnono.vvuser.login.Activity_Login;
import com.talnono.vvuser.tools.BitmapHandler;
import com.talnono.vvuser.tools.MyTost;
import com.talnono.vvuser.views.MyView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 手势密码登录
 */

@ContentView(R.layout.activity_gestureslogin)
public class Activity_GesturesLogin extends ActivityBase {
    /**
     * Hidden at first; shows the remaining tries after each mismatch, and is hidden again when the
     * tries run out.
     */
    @ViewInject(R.id.tips)
    private TextView mTips;

    /**
     * Gets the stored pattern through settingPwd and reports every finished drawing through the
     * callback set with turnActivity.
     */
    @ViewInject(R.id.mViews)
    private MyView mViews;

    @ViewInject(R.id.ges_img)
    private ImageView imageView;
    /**
     * Failed gesture attempts left, kept for the phone in AllShareP so that a restart goes on with
     * them. Each mismatch takes one; when it reaches 0 the saved token and phone are cleared and the
     * login screen opens.
     */
    int triesLeft = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The @ViewInject fields stay null until x.view().inject runs, so inject must come after
        // super.onCreate and before initViews, which uses them.
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initViews();

    }


    private void initViews() {
        isDark(true, R.color.colorTrans, R.color.colorDark);
        // Avatar value cases: empty or the literal text "null" gives the default picture, more
        // than five characters is loaded as an image address with the shared round imageOptions,
        // and anything shorter is read as a picture number.
        if (!TextUtils.isEmpty(MyApplication.user.getWheadurl()) && !TextUtils.equals("null", MyApplication.user.getWheadurl())) {
            if (MyApplication.user.getWheadurl().length() > 5) {
                x.image().bind(imageView, MyApplication.user.getWheadurl(), MyApplication.imageOptions);
            } else {
                // Numbers 1 to 6 pick the bundled picture of that number, and any other number
                // falls back to picture 1; for example "3" shows profile_3_140 and "9" shows
                // profile_1_140.
                switch (Integer.parseInt(MyApplication.user.getWheadurl())) {
                    case 1:
                        imageView.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_1_140)));
                        break;
                    case 2:
                        imageView.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_2_140)));
                        break;
                    case 3:
                        imageView.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_3_140)));
                        break;
                    case 4:
                        imageView.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_4_140)));
                        break;
                    case 5:
                        imageView.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_5_140)));
                        break;
                    case 6:
                        imageView.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_6_140)));
                        break;
                    default:
                        imageView.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_1_140)));
                        break;
                }
            }
        } else {
            imageView.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_1_140)));
        }
        // AllShareP returns "" when this phone has no saved pattern.
        mViews.settingPwd(AllShareP.getGesturePwd(context, MyApplication.user.getPhone()));
        // Resumes the saved count, or 5 when none is stored, so closing and reopening does not
        // restore the full count.
        triesLeft = AllShareP.getGestureTries(context, MyApplication.user.getPhone());
        mViews.turnActivity(new MyView.Intents() {

            @Override
            public void turnIntent(String pwd) {
                // Compares against the value read from storage again, not the copy given to the
                // view.
                if (TextUtils.equals(AllShareP.getGesturePwd(context, MyApplication.user.getPhone()), pwd)) {
                    // A success puts the count back to 5, so the next unlock starts with the full
                    // number of tries.
                    AllShareP.saveGestureTries(context, MyApplication.user.getPhone(), 5);
                    Intent intent = new Intent(Activity_GesturesLogin.this.context, Activity_Main.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.zoomin, R.anim.push_bottom_out);
                    // Finishing removes this screen from the back stack, so back from the main
                    // screen does not return to the gesture check.
                    finish();
                } else {
                    // Example: with 2 tries left, a mismatch leaves 1, which is saved and shown;
                    // the next mismatch leaves 0 and takes the logout branch.
                    triesLeft--;
                    if (triesLeft == 0) {
                        mTips.setVisibility(View.INVISIBLE);
                        MyTost.showBigToast(context, "手势密码验证失败，请重新登录", 50, false);
                        // Clearing the token and phone makes the next start require a full login,
                        // not the gesture again; that login gets five tries anew.
                        AllShareP.saveToken(Activity_GesturesLogin.this.context, "");
                        AllShareP.saveGestureTries(context, MyApplication.user.getPhone(), 5);
                        // The user is cleared only after its phone was used on the line above;
                        // reading the phone after this would hit a null user.
                        MyApplication.user = null;
                        AllShareP.savePhone(Activity_GesturesLogin.this.context, "");
                        Intent intent = new Intent(Activity_GesturesLogin.this.context, com.talnono.vvuser.login.Activity_Login.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_bottom_in, R.anim.zoomout);
                        finish();
                    } else {
                        // Saved before it is shown, so a restart between attempts resumes from the
                        // same count.
                        AllShareP.saveGestureTries(context, MyApplication.user.getPhone(), triesLeft);
                        mTips.setVisibility(View.VISIBLE);
                        mTips.setText(String.format(getResources().getString(R.string.tryTime), triesLeft));
                    }
                }
            }

        });
    }

    @Event(value = {R.id.tv_news})
    private void onClickMethod(View v) {
        switch (v.getId()) {
            case R.id.tv_news:
                AllShareP.saveToken(context, "");
                // Resets the tries while MyApplication.user is still set, since the next lines
                // clear it.
                AllShareP.saveGestureTries(context, MyApplication.user.getPhone(), 5);
                MyApplication.user = null;
                AllShareP.savePhone(context, "");
                Intent intent = new Intent(Activity_GesturesLogin.this.context, com.talnono.vvuser.login.Activity_Login.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_bottom_in, R.anim.zoomout);
                finish();
                break;
        }
    }

    /**
     * Milliseconds within which a second back press closes the screen.
     */
    public static final int BACK_PRESSED_INTERVAL = 1000;
    private long currentBackPressedTime = 0;

    @Override
    public void onBackPressed() {

        // Example: a first press at any time finds a large gap, records the time and shows a hint;
        // a press 600 ms later closes the screen, while one 1500 ms later only shows the hint
        // again.
        if (System.currentTimeMillis() - currentBackPressedTime > BACK_PRESSED_INTERVAL) {
            currentBackPressedTime = System.currentTimeMillis();
            MyTost.showTypeToast(getApplicationContext(), getResources().getString(R.string.exitAgin), 1);
        } else {
            MyApplication.user = null;
            finish();
        }
    }
}
