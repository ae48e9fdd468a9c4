/*
 * Shows the outcome of a wallet top-up from the "result" and "money" extras. A result of 1, which
 * is also the default, shows the success image, the formatted amount and a finish button; any
 * other value shows the failure image and a retry button. On success the button calls
 * MyApplication.clearTemp(), and on failure it goes back with a slide-out animation. The activity
 * joins MyApplication's temp group in onCreate and leaves it in onDestroy.
 */
package com.talnono.vvuser.my;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talnono.vvuser.ActivityBase;
import com.talnono.vvuser.MyApplication;
import com.talnono.vvuser.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_chargeresult)
public class Activity_Wallet_ChargeResult extends ActivityBase {
    @ViewInject(R.id.result_img)
    private Button mImg;
    @ViewInject(R.id.item_buttom_sure)
    private Button mSure;
    @ViewInject(R.id.result_hidden)
    private View mHidden;
    @ViewInject(R.id.money)
    private TextView mMoney;
    int result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        MyApplication.addTempAty(this);
        initViews();
    }

    private void initViews() {
        isDark(true, R.color.colorTrans, R.color.colorDark);
        result = getIntent().getIntExtra("result", 1);
        String money = getIntent().getStringExtra("money");
        if (result == 1) {
            mImg.setBackgroundResource(R.mipmap.successful);
            mHidden.setVisibility(View.VISIBLE);
            mSure.setText("完成");
            // money is read only in the success branch; both callers in Activity_Wallet_Charge
            // pass it together with result 1.
            mMoney.setText(MyApplication.df.format(Double.parseDouble(money)));
        } else {
            mImg.setBackgroundResource(R.mipmap.fail);
            mHidden.setVisibility(View.GONE);
            mSure.setText("返回重试");
        }
    }

    @Event(value = {R.id.item_buttom_sure}, type = View.OnClickListener.class)
    private void onClickMethod(View v) {
        switch (v.getId()) {
            case R.id.item_buttom_sure:
                if (result == 1) {
                    // Success closes through clearTemp on the temp group that this screen and the
                    // charge screen joined. Failure uses onBackPressed to return to the charge
                    // screen for another try.
                    MyApplication.clearTemp();
                } else {
                    onBackPressed();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.zoomin, R.anim.push_bottom_out);
    }

    @Override
    protected void onDestroy() {
        MyApplication.removeTempAty(this);
        super.onDestroy();
    }
}
