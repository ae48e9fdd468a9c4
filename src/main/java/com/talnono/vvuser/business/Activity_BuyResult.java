/*
 * Shows the receipt after a successful card payment, filled from the ShopEntity passed as the
 * "data" extra, which Activity_BusinessBuy builds from the payment reply. Both ways out, the close
 * button and the back key, go through onBackPressed, which broadcasts "mainRefresh", calls
 * MyApplication.clearTemp and finishes with a slide-out animation.
 */
package com.talnono.vvuser.business;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnono.vvuser.ActivityBase;
import com.talnono.vvuser.MyApplication;
import com.talnono.vvuser.R;
import com.talnono.vvuser.entity.ShopEntity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_buyresult)
public class Activity_BuyResult extends ActivityBase {

    @ViewInject(R.id.headView_title)
    private TextView mTitle;
    @ViewInject(R.id.headView_back)
    private View mBack;
    @ViewInject(R.id.headView_leftClose)
    private View mClose;

    @ViewInject(R.id.buyResult_shopLogo)
    private ImageView mShopLogo;
    @ViewInject(R.id.buyResult_shopName)
    private TextView mShopName;

    @ViewInject(R.id.buyResult_money)
    private TextView mMoney;
    @ViewInject(R.id.buyResult_discountMoney)
    private TextView mDiscountMoney;
    @ViewInject(R.id.buyResult_balance)
    private TextView mBalance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initViews();
    }

    private void initViews(){
        isDark(true,R.color.colorTrans, R.color.colorDark);
        mTitle.setText("");
        // The back arrow is swapped for a close button, so leaving always goes through
        // onBackPressed.
        mBack.setVisibility(View.GONE);
        mClose.setVisibility(View.VISIBLE);

        ShopEntity shopEntity = (ShopEntity) getIntent().getSerializableExtra("data");
        mMoney.setText(shopEntity.getApayment());
        // The logo is loaded only when the entity has one; otherwise the layout's default image
        // stays.
        if(!TextUtils.isEmpty(shopEntity.getLogo())){
            x.image().bind(mShopLogo, shopEntity.getLogo(), MyApplication.shopOptions);
        }
        mDiscountMoney.setText(shopEntity.getDiscountmoney());
        mBalance.setText(shopEntity.getWbalance());
        mShopName.setText(shopEntity.getSname());
    }

    @Event({R.id.headView_leftClose})
    private void onClickMethod(View view){
        switch(view.getId()){
            case R.id.headView_leftClose:
                onBackPressed();
                break;
        }
    }
    @Override
    public void onBackPressed() {
        // Any receiver registered for the "mainRefresh" action is notified before this screen
        // closes.
        Intent intent = new Intent("mainRefresh");
        sendBroadcast(intent);
        MyApplication.clearTemp();
        finish();
        overridePendingTransition(R.anim.zoomin, R.anim.push_bottom_out);
    }
}
