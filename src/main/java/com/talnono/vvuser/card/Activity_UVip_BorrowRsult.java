/*
 * Shows the outcome of a payment made with a borrowed VIP card, all read from the VipCard passed
 * as the "data" extra. It displays the amount paid, the shop's logo and name, the saving, the card
 * owner's avatar, name and bonus, and a tip filled with average figures. initViews swaps the back
 * arrow for a close button, and setting then fills the views. Both closing paths call
 * MyApplication.clearTemp and finish. The bottom button also opens Activity_HandlerCard for the
 * same shop so the user can apply for a card of their own.
 */
package com.talnono.vvuser.card;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnono.vvuser.ActivityBase;
import com.talnono.vvuser.MyApplication;
import com.talnono.vvuser.R;
import com.talnono.vvuser.entity.ShopEntity;
import com.talnono.vvuser.entity.VipCard;
import com.talnono.vvuser.tools.BitmapHandler;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Description: 会员卡借用状态
  */
@ContentView(R.layout.activity_uvip_borrowresult)
public class Activity_UVip_BorrowRsult extends ActivityBase {

    //头部
    @ViewInject(R.id.headView_back)
    private View mBack;
    @ViewInject(R.id.headView_title)
    private TextView mTitle;
    @ViewInject(R.id.headView_leftClose)
    private View mClose;

    @ViewInject(R.id.result_money)
    private TextView mMoney;
    @ViewInject(R.id.result_tips)
    private TextView mTip;
    @ViewInject(R.id.result_shopLogo)
    private ImageView mShopLogo;
    @ViewInject(R.id.result_shopName)
    private TextView mShopName;
    @ViewInject(R.id.result_cardSave)
    private TextView mCardSave;

    @ViewInject(R.id.result_cardImg)
    private ImageView mCardImg;

    @ViewInject(R.id.result_cardName)
    private TextView mCardName;
    @ViewInject(R.id.result_cardProfit)
    private TextView mCardProfit;

    @ViewInject(R.id.item_buttom_sure)
    private Button mNeed;

    /**
     * Card holding the payment details, set from the intent in initViews before setting reads it.
     */
    VipCard card;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initViews();
    }

    private void initViews() {
        isDark(true,R.color.colorTrans,R.color.colorDark);

        // Only the close control is offered in the header; the click handler reacts to the close
        // button, not the back arrow.
        mBack.setVisibility(View.GONE);
        mClose.setVisibility(View.VISIBLE);

        card = (VipCard)getIntent().getSerializableExtra("data");

        mNeed.setText("我也要办卡");
        mTitle.setText("");

        setting();
    }

    private void setting() {
        mMoney.setText(card.getPayment());
        // The shop logo is loaded only when it is present and not the text "null"; otherwise the
        // layout's image stays.
        if (!TextUtils.isEmpty(card.getLogo()) && !TextUtils.equals("null",card.getLogo())) {
            x.image().bind(mShopLogo, card.getLogo(), MyApplication.shopOptions);
        }
        mShopName.setText(card.getSname());
        mCardSave.setText(card.getDiscountmoney());

        mCardName.setText(card.getVname());
        if (!TextUtils.isEmpty(card.getIcon()) && !TextUtils.equals("null",card.getIcon())) {
            // Same avatar rule as the input screen but with the smaller 36 bitmaps: over five
            // characters is a URL; otherwise it is a numeric index where 2–6 pick a built-in image
            // and anything else picks the first.
            if (card.getIcon().length() >5) {
                x.image().bind(mCardImg,card.getIcon(), MyApplication.imageOptions);
            } else {
                switch (Integer.parseInt(card.getIcon())) {
                    case 2:
                        mCardImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_2_36)));
                        break;
                    case 3:
                        mCardImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_3_36)));
                        break;
                    case 4:
                        mCardImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_4_36)));
                        break;
                    case 5:
                        mCardImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_5_36)));
                        break;
                    case 6:
                        mCardImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_6_36)));
                        break;
                    default:
                        mCardImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_1_36)));
                        break;
                }
            }
        } else {
            mCardImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_1_36)));
        }

        mCardProfit.setText(card.getOwnerbonus());

        // details_tip receives two values, avglent and avgprofit; an empty or "null" value is
        // replaced by "0" and "0.00" respectively.
        mTip.setText(String.format(getResources().getString(R.string.details_tip),(!TextUtils.isEmpty(card.getAvglent()) && !TextUtils.equals("null",card.getAvglent()))?card.getAvglent():"0",(!TextUtils.isEmpty(card.getAvgprofit()) && !TextUtils.equals("null",card.getAvgprofit()))?card.getAvgprofit():"0.00"));

    }

    /**
     * Handles the header close button and the bottom apply-for-card button.
     */
    @Event({R.id.headView_leftClose,R.id.item_buttom_sure,R.id.result_shopName})
    private void onClickMethod(View view) {
        switch (view.getId()) {
            case R.id.headView_leftClose:
                onBackPressed();
                break;
            case R.id.item_buttom_sure:
                // Clears the temporary activity list and finishes this screen before launching, so
                // backing out of the card application does not return here.
                MyApplication.clearTemp();
                finish();
                //办卡
                ShopEntity shopEntity = new ShopEntity();
                // Only entity and shopid are copied into the ShopEntity handed to
                // Activity_HandlerCard.
                shopEntity.setEntity(card.getEntity());
                shopEntity.setShopid(card.getShopid());
                Log.e("--------","------shopid=" + shopEntity.getShopid());
                Intent i = new Intent(context,Activity_HandlerCard.class);
                i.putExtra("data",shopEntity);
                startActivity(i);
                break;
                default:
                    break;
        }
    }

    @Override
    public void onBackPressed() {
        // System back does the same as the close button: it clears the temporary activity list,
        // finishes, and plays a zoom-in and slide-bottom-out transition.
        MyApplication.clearTemp();
        finish();
        overridePendingTransition(R.anim.zoomin,R.anim.push_bottom_out);
    }
}
