/*
 * Shows the outcome of applying for a card. The VipCard in the "data" extra supplies the balance,
 * shop logo and name, card name, description and discount, and its vstyle picks one of seven
 * colour schemes for the card view. The header shows only a close button. Both that button and the
 * system back key go through onBackPressed, which calls MyApplication.clearTemp before finishing
 * with a zoom-in and push-bottom-out transition.
 */
package com.talnono.vvuser.card;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnono.vvuser.ActivityBase;
import com.talnono.vvuser.MyApplication;
import com.talnono.vvuser.R;
import com.talnono.vvuser.entity.VipCard;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/*
* 办卡结果
* */
@ContentView(R.layout.activity_handlecardresult)
public class Activity_HandleCardResult extends ActivityBase {
    @ViewInject(R.id.headView_title)
    private TextView mTitle;
    @ViewInject(R.id.headView_back)
    private View mBack;
    @ViewInject(R.id.headView_leftClose)
    private View mLeftClose;
    @ViewInject(R.id.vipView)
    private View mCardView;
    @ViewInject(R.id.t1)
    private TextView t1;
    @ViewInject(R.id.t2)
    private TextView t2;
    @ViewInject(R.id.t3)
    private TextView t3;
    @ViewInject(R.id.handleCardResult_money)
    private TextView mMoney;
    @ViewInject(R.id.handleCardResult_discount)
    private TextView mDiscount;
    @ViewInject(R.id.handleCardResult_shopLogo)
    private ImageView mShopLogo;
    @ViewInject(R.id.handleCardResult_shopName)
    private TextView mShopName;
    @ViewInject(R.id.handleCardResult_describe)
    private TextView mDescribe;
    @ViewInject(R.id.handleCardResult_vip)
    private TextView mVip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initViews();
    }

    private void initViews() {
        isDark(true, R.color.colorTrans, R.color.colorDark);
        // The title is emptied and the back arrow is swapped for a close button, so every way out
        // passes through onBackPressed below.
        mTitle.setText("");
        mBack.setVisibility(View.GONE);
        mLeftClose.setVisibility(View.VISIBLE);
        // The "data" extra must hold a VipCard, because its getters are called straight away.
        VipCard card = (VipCard) getIntent().getSerializableExtra("data");
        // The balance is shown exactly as the server text, with no formatting.
        mMoney.setText(card.getWbalance());
        // Only an empty logo is skipped, leaving whatever image the layout sets for the logo view;
        // any other value goes to the image loader with the shop options.
        if (!TextUtils.isEmpty(card.getLogo())) {
            x.image().bind(mShopLogo, card.getLogo(), MyApplication.shopOptions);
        }
        mVip.setText(card.getVipcardname());
        mShopName.setText(card.getSname());
        // An empty description hides its view entirely, so no blank line remains on the card.
        if (TextUtils.isEmpty(card.getVdescription())) {
            mDescribe.setVisibility(View.GONE);
        } else {
            mDescribe.setText(card.getVdescription());
        }
        // vdiscount is parsed to a double and reformatted with the shared df1 formatter, and
        // non-numeric text throws NumberFormatException.
        mDiscount.setText(MyApplication.df1.format(Double.parseDouble(card.getVdiscount())));

        // vstyle 1 to 7 gives the labels t1 to t3, the money, the discount and the shop name one
        // shared colour, sets the card gradient and styles the card-name badge. Other numbers keep
        // the layout defaults, and non-numeric text throws NumberFormatException.
        switch (Integer.parseInt(card.getVstyle())) {
            case 1:
                t1.setTextColor(ContextCompat.getColor(context, R.color.colorstar7));
                t2.setTextColor(ContextCompat.getColor(context, R.color.colorstar7));
                t3.setTextColor(ContextCompat.getColor(context, R.color.colorstar7));
                mMoney.setTextColor(ContextCompat.getColor(context, R.color.colorstar7));
                mDiscount.setTextColor(ContextCompat.getColor(context, R.color.colorstar7));
                mShopName.setTextColor(ContextCompat.getColor(context, R.color.colorstar7));
                mCardView.setBackgroundResource(R.drawable.shape_gradient_vip1);
                mVip.setTextColor(ContextCompat.getColor(context, R.color.colorend));
                mVip.setBackgroundResource(R.drawable.shape_gradient_vip7);
                break;
            case 2:
                t1.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                t2.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                t3.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                mShopName.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                mDiscount.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                mMoney.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                mCardView.setBackgroundResource(R.drawable.shape_gradient_vip2);
                mVip.setBackgroundResource(R.drawable.shape_vip_white);
                mVip.setTextColor(ContextCompat.getColor(context, R.color.colorend2));
                break;
            case 3:
                t1.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                t2.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                t3.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                mShopName.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                mDiscount.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                mMoney.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                mCardView.setBackgroundResource(R.drawable.shape_gradient_vip3);
                mVip.setBackgroundResource(R.drawable.shape_vip_white);
                mVip.setTextColor(ContextCompat.getColor(context, R.color.colorend3));
                break;
            case 4:
                t1.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                t2.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                t3.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                mShopName.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                mDiscount.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                mMoney.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                mCardView.setBackgroundResource(R.drawable.shape_gradient_vip4);
                mVip.setBackgroundResource(R.drawable.shape_vip_white);
                mVip.setTextColor(ContextCompat.getColor(context, R.color.colorend4));
                break;
            case 5:
                t1.setTextColor(ContextCompat.getColor(context, R.color.vip5_tv));
                t2.setTextColor(ContextCompat.getColor(context, R.color.vip5_tv));
                t3.setTextColor(ContextCompat.getColor(context, R.color.vip5_tv));
                mShopName.setTextColor(ContextCompat.getColor(context, R.color.vip5_tv));
                mDiscount.setTextColor(ContextCompat.getColor(context, R.color.vip5_tv));
                mMoney.setTextColor(ContextCompat.getColor(context, R.color.vip5_tv));
                mCardView.setBackgroundResource(R.drawable.shape_gradient_vip5);
                mVip.setBackgroundResource(R.drawable.shape_vip_white);
                mVip.setTextColor(ContextCompat.getColor(context, R.color.colorend5));
                break;
            case 6:
                t1.setTextColor(ContextCompat.getColor(context, R.color.vip6_tv));
                t2.setTextColor(ContextCompat.getColor(context, R.color.vip6_tv));
                t3.setTextColor(ContextCompat.getColor(context, R.color.vip6_tv));
                mShopName.setTextColor(ContextCompat.getColor(context, R.color.vip6_tv));
                mDiscount.setTextColor(ContextCompat.getColor(context, R.color.vip6_tv));
                mMoney.setTextColor(ContextCompat.getColor(context, R.color.vip6_tv));
                mVip.setBackgroundResource(R.drawable.shape_gradient_vip7);
                mVip.setTextColor(ContextCompat.getColor(context, R.color.colorend6));
                mCardView.setBackgroundResource(R.drawable.shape_gradient_vip6);
                break;
            case 7:
                t1.setTextColor(ContextCompat.getColor(context, R.color.vip7_tv));
                t2.setTextColor(ContextCompat.getColor(context, R.color.vip7_tv));
                t3.setTextColor(ContextCompat.getColor(context, R.color.vip7_tv));
                mShopName.setTextColor(ContextCompat.getColor(context, R.color.vip7_tv));
                mDiscount.setTextColor(ContextCompat.getColor(context, R.color.vip7_tv));
                mMoney.setTextColor(ContextCompat.getColor(context, R.color.vip7_tv));
                mVip.setBackgroundResource(R.drawable.shape_gradient_vip6);
                mVip.setTextColor(ContextCompat.getColor(context, R.color.colorend7));
                mCardView.setBackgroundResource(R.drawable.shape_gradient_vip7);
                break;
        }
    }

    @Event({R.id.headView_leftClose})
    private void onClickMethod(View v) {
        // Only the close button is bound here, and it calls onBackPressed so the same cleanup runs
        // as for the system back key.
        switch (v.getId()) {
            case R.id.headView_leftClose:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // clearTemp runs before finish(), so the cleanup happens however the user leaves this
        // screen.
        MyApplication.clearTemp();
        finish();
        // Called right after finish() so the zoom-in and bottom slide-out pair replaces the
        // default exit animation.
        overridePendingTransition(R.anim.zoomin, R.anim.push_bottom_out);
    }
}
