/*
 * Shows the voucher screen from its layout, sets its title and returns when the header back button
 * is pressed.
 */
package com.talnono.vvuser.my;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talnono.vvuser.ActivityBase;
import com.talnono.vvuser.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 优惠券
 */
@ContentView(R.layout.activity_coupon)
public class Activity_Coupon extends ActivityBase {
    @ViewInject(R.id.headView_title)
    private TextView mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        isDark(true, R.color.colorTrans, R.color.colorDark);
        mTitle.setText("代金券");
    }

    @Event(value = {R.id.headView_back})
    private void onClickMethod(View view) {
        // Only the back button is registered in the @Event list, so this switch has a single case.
        switch (view.getId()) {
            case R.id.headView_back:
                onBackPressed();
                break;
        }
    }
}
