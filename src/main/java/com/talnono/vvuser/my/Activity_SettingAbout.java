/*
 * Shows the about page, and its rating row opens this app's store listing in one specific market
 * app. The back button and the rating row share one click handler bound by xUtils.
 */
package com.talnono.vvuser.my;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.talnono.vvuser.ActivityBase;
import com.talnono.vvuser.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_settingabout)
public class Activity_SettingAbout extends ActivityBase {


    @ViewInject(R.id.headView_title)
    private TextView mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initViews();
    }

    private void initViews() {
        isDark(true, R.color.colorTrans, R.color.colorDark);
        mTitle.setText("关于");
    }

    @Event({R.id.headView_back, R.id.about_score})
    private void onClickMethod(View view) {
        switch (view.getId()) {
            case R.id.headView_back:
                onBackPressed();
                break;
            case R.id.about_score:
                turnToMarket();
                break;
        }
    }

    private void turnToMarket() {
        try {
            String packageName = getPackageName();
            String marketPkg = "com.tencent.android.qqdownloader";
            // The details URI carries this app's own package name, so the listing opened is for
            // this app.
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(marketPkg)) {
                // The intent is restricted to one fixed market package. If that app is not
                // installed, startActivity throws ActivityNotFoundException, and the catch turns
                // it into a toast.
                intent.setPackage(marketPkg);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        } catch (Exception e) {
            Toast.makeText(this, "还没有安装应用市场", Toast.LENGTH_SHORT).show();
        }
    }
}
