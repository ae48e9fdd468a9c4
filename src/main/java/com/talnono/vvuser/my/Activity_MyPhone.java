/*
 * Shows the signed-in user's phone number and leads to the screen for entering a new one. The
 * number is read in onResume rather than onCreate, so coming back from a successful change
 * displays the updated value.
 */
package com.talnono.vvuser.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talnono.vvuser.ActivityBase;
import com.talnono.vvuser.MyApplication;
import com.talnono.vvuser.R;
import com.talnono.vvuser.tools.MyDialogTools;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 更改手机号
 */
@ContentView(R.layout.activity_myphone)
public class Activity_MyPhone extends ActivityBase {

    @ViewInject(R.id.headView_title)
    private TextView mTitle;
    @ViewInject(R.id.item_buttom_sure)
    private Button mChange;
    @ViewInject(R.id.item_loading)
    private View mLoading;
    @ViewInject(R.id.tel)
    private TextView mTel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initViews();
    }

    private void initViews() {
        isDark(true, R.color.colorTrans, R.color.colorDark);

        mTitle.setText("手机号");
        mChange.setText("更改手机号");

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (MyApplication.user != null) {
            String phone = MyApplication.user.getPhone();
            // Groups the number 3-4-4, so "13812345678" becomes "138 1234 5678". The phone must
            // have at least 11 characters or substring throws.
            String tempPhone = phone.substring(0, 3) + " " + phone.substring(3, 7) + " " + phone.substring(7, 11);
            mTel.setText(tempPhone);
        } else {
            // No user in the application means the session is gone. Confirming the dialog calls
            // MyApplication.exit.
            MyDialogTools.showDialogSingleReturn(context, "账号已在其他设备登录，请重新登录", new MyDialogTools.CilickSure() {
                @Override
                public void sure() {
                    MyApplication.exit(context);
                }
            });
        }
    }

    @Event(value = {R.id.headView_back, R.id.item_buttom_sure})
    private void onClickMethod(View v) {
        switch (v.getId()) {
            case R.id.headView_back:
                onBackPressed();
                break;

            case R.id.item_buttom_sure:
                // Opens the number-entry screen. This screen refreshes its own label in onResume
                // when the user returns.
                Intent i = new Intent(context, Activity_MyInfo_TelInput.class);
                startActivity(i);
                break;
        }
    }

}
