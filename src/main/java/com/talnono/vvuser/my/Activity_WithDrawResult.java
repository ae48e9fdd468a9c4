/*
 * Shows the withdrawn amount. The screen belongs to MyApplication's temporary list for its whole
 * life: it is added in onCreate and removed in onDestroy. That lets clearTemp close it together
 * with the rest of the withdrawal screens.
 */
package com.talnono.vvuser.my;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talnono.vvuser.ActivityBase;
import com.talnono.vvuser.MyApplication;
import com.talnono.vvuser.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 提现结果: the withdrawal has been accepted; "data" is the amount. "完成" closes the whole
 * withdrawal flow (the screens on MyApplication's temporary list).
 */
@ContentView(R.layout.activity_withdrawresult)
public class Activity_WithDrawResult extends ActivityBase {
    @ViewInject(R.id.money)
    private TextView mMoney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        MyApplication.addTempAty(this);
        isDark(true, R.color.colorTrans, R.color.colorDark);
        // "data" must hold a number: it is parsed as a double, formatted with MyApplication.df,
        // and 元 is appended.
        mMoney.setText(MyApplication.df.format(Double.parseDouble(getIntent().getStringExtra("data"))) + "元");
    }

    @Event(value = {R.id.item_buttom_sure}, type = View.OnClickListener.class)
    private void onClickMethod(View v) {
        MyApplication.clearTemp();
    }

    @Override
    public void onBackPressed() {
        finish();
        // Back closes only this screen, with a slide-out to the bottom, while 完成 closes every
        // screen on the temporary list.
        overridePendingTransition(R.anim.zoomin, R.anim.push_bottom_out);
    }

    @Override
    protected void onDestroy() {
        // Taking it off the list keeps the temporary list from holding a destroyed screen.
        MyApplication.removeTempAty(this);
        super.onDestroy();
    }
}
