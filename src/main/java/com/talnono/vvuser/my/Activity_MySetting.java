/*
 * Settings screen that shows the app cache size, clears it, opens the security and about screens,
 * and logs the user out. Logout goes through a confirmation popup built on first use and then
 * reused. While the popup is shown the window is dimmed, and its dismiss listener restores full
 * opacity. Confirming goes to onClick, which resets push tags, the in-memory user and the saved
 * token, tells the main screen to refresh and opens the login screen.
 */
package com.talnono.vvuser.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.talnono.vvuser.ActivityBase;
import com.talnono.vvuser.AllShareP;
import com.talnono.vvuser.MyApplication;
import com.talnono.vvuser.R;
import com.talnono.vvuser.login.Activity_Login;
import com.talnono.vvuser.tools.DataCleanManager;
import com.talnono.vvuser.tools.MyTost;
import com.talnono.vvuser.tools.WindowBackgroundAlphaUtils;
import com.talnono.vvuser.views.MyPopupwindow;
import com.zcw.togglebutton.MyToggleButton;

import java.util.HashSet;
import java.util.Set;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 设置界面
 */
@ContentView(R.layout.activity_mysetting)
public class Activity_MySetting extends ActivityBase implements View.OnClickListener {

    @ViewInject(R.id.headView_title)
    private TextView mTitle;
    @ViewInject(R.id.item_buttom_sure)
    private Button mExit;
    @ViewInject(R.id.setting_cache)
    private TextView mCache;
    @ViewInject(R.id.toggle)
    private MyToggleButton myToggleButton;//开关
    @ViewInject(R.id.main)
    private View mMain;

    MyPopupwindow mPop;//提示窗口
    private TextView mPopSure;

    TagAliasCallback callBack = new TagAliasCallback() {

        @Override
        public void gotResult(int responseCode, String alias, Set<String> tags) {
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initViews();
    }

    private void initViews() {
        // Joins the temporary activity list that logout clears. onDestroy removes it again.
        MyApplication.addTempAty(this);
        isDark(true, R.color.colorTrans, R.color.colorDark);

        mTitle.setText("设置");
        mExit.setText("退出登录");

        // A failure while reading the cache size only leaves the label unchanged.
        try {
            String totalCacheSize = DataCleanManager.getTotalCacheSize(context);
            mCache.setText(totalCacheSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Event(value = {R.id.headView_back, R.id.item_buttom_sure, R.id.setting_safe, R.id.setting_about, R.id.setting_clear})
    private void onClickMethod(View v) {
        switch (v.getId()) {
            case R.id.headView_back:
                onBackPressed();
                break;

            case R.id.setting_safe://安全设置
                Intent iSafe = new Intent(context, Activity_Safe.class);
                startActivity(iSafe);
                break;

            case R.id.setting_clear://清除缓存
                // Clears the cache first; the size is read again below, so the label shows what
                // remains rather than the old total.
                DataCleanManager.clearAllCache(context);

                MyTost.showBigToast(context,"清除缓存成功",50, true);
                try {
                    String totalCacheSize = DataCleanManager.getTotalCacheSize(context);
                    mCache.setText(totalCacheSize);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.setting_about:
                Intent iAbout = new Intent(context, Activity_SettingAbout.class);
                startActivity(iAbout);
                break;

            case R.id.item_buttom_sure:
                showPop();
                break;
        }
    }

    /**
     * 是否退出登录
     */
    private void showPop() {

        // The popup and its views are created only once, and later taps reuse mPop, so the
        // listeners below are attached a single time.
        if (mPop == null) {

            View mViews = LayoutInflater.from(context).inflate(R.layout.pop_stop, null);
            mViews.findViewById(R.id.tip1).setVisibility(View.GONE);

            TextView tip2 = (TextView) mViews.findViewById(R.id.tip2);
            mPopSure = (TextView) mViews.findViewById(R.id.pop_stop);
            mPopSure.setText("确认退出");
            mViews.findViewById(R.id.popm_cancle).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing fires the dismiss listener, which restores the window alpha.
                    mPop.dismiss();
                }
            });

            tip2.setText("确认退出当前帐号？");
            mPop = new MyPopupwindow(context, mViews);
            // Confirm clicks go to this activity's onClick, which checks the clicked view against
            // mPopSure.
            mPopSure.setOnClickListener(this);

            mPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowBackgroundAlphaUtils.backgroundAlpha(Activity_MySetting.this, 1.0f);
                }
            });

        }
        // Dims the window to half opacity each time the popup opens. The dismiss listener resets
        // it to 1.0.
        WindowBackgroundAlphaUtils.backgroundAlpha(this, 0.5f);
        mPop.showAtLocation(mMain, Gravity.BOTTOM, 0, 0);

    }

    @Override
    public void onClick(View v) {
        // Handles only the popup's confirm view; the activity is registered as a click listener
        // nowhere else in this class.
        if (v == mPopSure) {
            mPop.dismiss();
            Set<String> set = new HashSet<>();
            // Passes an empty tag set to the push SDK, dropping the tags held for this account on
            // this device.
            JPushInterface.setTags(context, MyApplication.JPUSH,set);
            // Drops the in-memory user and overwrites the saved token, so screens such as
            // Activity_MyPhone treat the session as gone.
            MyApplication.user = null;
            AllShareP.saveToken(context, "");
            MyApplication.clearTemp();
            // Broadcasts the "mainRefresh" action so any receiver registered for it can reload.
            sendBroadcast(new Intent("mainRefresh"));
            Intent i = new Intent(context, Activity_Login.class);
            startActivity(i);
            // Replaces the default transition with the slide-up and zoom-out animations for the
            // login screen.
            overridePendingTransition(R.anim.push_bottom_in, R.anim.zoomout);
        }
    }


    @Override
    protected void onDestroy() {
        MyApplication.removeTempAty(this);
        super.onDestroy();
    }

}
