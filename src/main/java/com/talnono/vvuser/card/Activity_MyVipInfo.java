/*
 * Shows the details of one membership card fetched from the server, and lets the user act on it.
 * onCreate injects the views and reads the card passed in the launching intent. Every onResume
 * posts that card's id to the card-detail endpoint, and setting() writes the parsed VipCard into
 * the text views and colors them by its numeric style. A delayed handler message shows a spinner
 * only on a first load that has not yet finished, while isFirst and isFinish decide between the
 * loading, content and error views. Clicks open related screens with the loaded card, a
 * full-screen info dialog over a blurred snapshot of the screen, or a bottom popup that shares a
 * link to the card through the WeChat SDK.
 */
package com.talnono.vvuser.card;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talnono.vvuser.ActivityBase;
import com.talnono.vvuser.MyApplication;
import com.talnono.vvuser.R;
import com.talnono.vvuser.business.Activity_Business;
import com.talnono.vvuser.business.Activity_BusinessBuy;
import com.talnono.vvuser.business.Activity_MyVipSum;
import com.talnono.vvuser.entity.ShopEntity;
import com.talnono.vvuser.entity.VipCard;
import com.talnono.vvuser.tools.BitmapHandler;
import com.talnono.vvuser.tools.MyDialogTools;
import com.talnono.vvuser.tools.MyTools;
import com.talnono.vvuser.tools.MyTost;
import com.talnono.vvuser.tools.RenderScriptBlurHelper;
import com.talnono.vvuser.tools.WindowBackgroundAlphaUtils;
import com.talnono.vvuser.views.MyPopupwindow;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The layout named here becomes the content view through the injection call in onCreate, not
 * through setContentView.
 */
@ContentView(R.layout.activity_myvipinfo)
public class Activity_MyVipInfo extends ActivityBase implements View.OnClickListener {
    /**
     * Each ViewInject field is looked up by its id during x.view().inject(this) in onCreate and is
     * null before that call.
     */
    @ViewInject(R.id.firstLoading)
    private View mLoading;
    @ViewInject(R.id.mains)
    private View mMains;
    @ViewInject(R.id.item_netwrong)
    private View mNetWrong;
    @ViewInject(R.id.vipCard_info)
    private ImageView mInfo;
    @ViewInject(R.id.vipCard_money)
    private TextView mMoney;
    @ViewInject(R.id.vipCard_discount)
    private TextView mDiscount;
    @ViewInject(R.id.vipCard_vip)
    private TextView mVip;
    @ViewInject(R.id.vipCard_times)
    private TextView mTimes;
    @ViewInject(R.id.vipCard_charge)
    private TextView mCharge;
    @ViewInject(R.id.vipCard_cost)
    private TextView mCost;
    @ViewInject(R.id.vipCard_inCome)
    private TextView mInCome;
    @ViewInject(R.id.vipCard_profitPercent)
    private TextView mProfitPercent;
    @ViewInject(R.id.vipCard_profit)
    private TextView mProfit;
    @ViewInject(R.id.vipCard_tips)
    private TextView mTips;
    @ViewInject(R.id.headView_title)
    private TextView mTitle;
    @ViewInject(R.id.headView_edit)
    private TextView mShare;
    @ViewInject(R.id.vipCard_img)
    private ImageView mShopLogo;
    @ViewInject(R.id.vipCard_view)
    private View mCardView;
    @ViewInject(R.id.vipCard_name)
    private TextView mShopName;
    @ViewInject(R.id.t1)
    private TextView t1;
    @ViewInject(R.id.t2)
    private TextView t2;
    @ViewInject(R.id.t3)
    private TextView t3;
    @ViewInject(R.id.t4)
    private TextView t4;
    @ViewInject(R.id.t5)
    private TextView t5;
    @ViewInject(R.id.t6)
    private TextView t6;
    @ViewInject(R.id.t7)
    private TextView t7;
    @ViewInject(R.id.t8)
    private TextView t8;
    /**
     * Share popup, built on first use in showSharePop and kept for later taps.
     */
    private MyPopupwindow mPop;
    /**
     * Card passed in the launching intent under "data"; only its card id is read, both for each
     * fetch and for the id copied onto the fetched card.
     */
    VipCard cardOld;
    /**
     * Card from the latest successful fetch. A failed refresh does not clear it, so the screen
     * keeps the last good data, and the click handlers read their values from it.
     */
    VipCard card;
    /**
     * Fires 300 ms after a first load starts. If onFinished has already set isFinish, the spinner
     * is skipped, so a reply that arrives after 200 ms never shows it.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (!isFinish) {
                mLoading.setVisibility(View.VISIBLE);
                mLoading.startAnimation(mRotating);
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initViews: it applies the content view and fills every injected field,
        // and those fields are null until then.
        x.view().inject(this);
        initViews();
    }

    private void initViews() {
        isDark(true, R.color.colorTrans, R.color.colorDark);
        mTitle.setText("我的会员卡");
        mShare.setText("分享");
        mShare.setVisibility(View.VISIBLE);
        // The display size is captured once here; setBg later uses it to scale the blurred dialog
        // background to the full screen.
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        cardOld = (VipCard) getIntent().getSerializableExtra("data");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetches on every resume, not only in onCreate, so values changed in the screens this one
        // opens are current when the user comes back.
        getData(cardOld.getCardid());
    }

    private void getData(String cardId) {
        // Only a first load, or one after a load that brought no card, hides the content and error
        // views and schedules the delayed spinner. Later refreshes update the visible card in
        // place.
        if (isFirst) {
            isFinish = false;
            mMains.setVisibility(View.GONE);
            mHandler.sendEmptyMessageDelayed(1, 300);
            mNetWrong.setVisibility(View.GONE);
        }
        RequestParams params = new RequestParams("https://app.example/api.php?op=user_info&a=CardDetail");
        // The server identifies the user by the session token held on MyApplication.user and the
        // card by its id.
        params.addBodyParameter("token", MyApplication.user.getToken());
        params.addBodyParameter("cardid", cardId);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("--------", "----------我的会员卡=" + result);
                // Cleared on any response that reaches onSuccess; one that brings no card sets it
                // back and shows the error view. Once a card is shown, errors appear as toasts.
                if (isFirst) {
                    isFirst = false;
                    // Content is revealed before parsing; if the reply brings no card, the check
                    // at the end of this callback hides it again.
                    mMains.setVisibility(View.VISIBLE);
                }
                try {
                    JSONObject object = new JSONObject(result);
                    // Replies are JSON objects with a boolean success flag. On success, content
                    // holds the card as a JSON string for Gson; otherwise it holds a message text.
                    if (object.getBoolean("success")) {
                        card = new Gson().fromJson(object.getString("content"), VipCard.class);
                        // Copies the requested id onto the parsed card, so the summary screens and
                        // the share link use the id this screen was opened with.
                        card.setCardid(cardOld.getCardid());
                        setting(card);
                    } else {
                        String content = object.getString("content");
                        // These three server messages, compared against string resources, end the
                        // session. A single-button dialog tells the user to log in again, and its
                        // confirm calls MyApplication.exit. Any other message is only shown as a
                        // toast.
                        if (TextUtils.equals(getResources().getString(R.string.noExistToken), content) ||
                                TextUtils.equals(getResources().getString(R.string.lock), content)
                                || TextUtils.equals(getResources().getString(R.string.userNoExist), content)) {
                            MyDialogTools.showDialogSingleReturn(context, "账号已在其他设备登录，请重新登录", new MyDialogTools.CilickSure() {
                                @Override
                                public void sure() {
                                    MyApplication.exit(context);
                                }
                            });
                        } else {
                            MyTost.showCenterToast(context, object.getString("content"), 50);
                        }
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON is only logged here. If no card is loaded
                    // yet, the check below still switches to the error view.
                    e.printStackTrace();
                }
                if (card == null) {
                    isFirst = true;
                    mMains.setVisibility(View.GONE);
                    mNetWrong.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("--------", "-------" + ex.toString());
                // Before any card is shown, a network failure shows the error view, whose retry
                // button calls getData again. The content view stays hidden because getData hid it
                // when the load started.
                if (isFirst) {
                    mNetWrong.setVisibility(View.VISIBLE);
                } else {
                    MyTost.showCenterToast(context, getResources().getString(R.string.netWrong), 50);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success or error. The pending handler message then sees isFinish, and
                // the spinner is stopped either way.
                isFinish = true;
                mLoading.clearAnimation();
                mLoading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Writes the card's fields into the views and colors them by style. vdiscount and vprofit must
     * be numeric strings, since Double.parseDouble throws otherwise, and both are reprinted
     * through MyApplication.df1. vstyle must parse as an int.
     */
    private void setting(VipCard card) {

        if (!TextUtils.isEmpty(card.getLogo())) {
            x.image().bind(mShopLogo, card.getLogo(), MyApplication.shopOptions);
        }
        mShopName.setText(card.getSname());
        mMoney.setText(card.getWbalance());
        mDiscount.setText(MyApplication.df1.format(Double.parseDouble(card.getVdiscount())));
        mVip.setText(card.getVname());
        mTimes.setText(card.getLentstat());
        mProfit.setText(card.getOwnerbonused());
        mProfitPercent.setText(MyApplication.df1.format(Double.parseDouble(card.getVprofit())));
        mInCome.setText(card.getVipbonus());
        mCost.setText(card.getAccruedconsumption());
        mCharge.setText(card.getAccruedbalance());
        // The waitIncome resource is a format string, filled here with the card's pending bonus
        // amount.
        mTips.setText(String.format(getResources().getString(R.string.waitIncome), card.getOwnerbonuss()));

        // Hides the info icon when there is no description, because the dialog it opens would be
        // empty. Nothing here shows the icon again on later refreshes.
        if (TextUtils.isEmpty(card.getVdescription())) {
            mInfo.setVisibility(View.GONE);
        }

        // Styles 1 to 7 each pick a text color for the labels and values, a gradient card
        // background and a badge look for the level name. Styles 2 to 4 share white text and also
        // swap in a different info icon. Any other value leaves the current colors untouched.
        switch (Integer.parseInt(card.getVstyle())) {
            case 1:
                t1.setTextColor(ContextCompat.getColor(context, R.color.colorstar7));
                t2.setTextColor(ContextCompat.getColor(context, R.color.colorstar7));
                t3.setTextColor(ContextCompat.getColor(context, R.color.colorstar7));
                t4.setTextColor(ContextCompat.getColor(context, R.color.colorstar7));
                t5.setTextColor(ContextCompat.getColor(context, R.color.colorstar7));
                t6.setTextColor(ContextCompat.getColor(context, R.color.colorstar7));
                t7.setTextColor(ContextCompat.getColor(context, R.color.colorstar7));
                t8.setTextColor(ContextCompat.getColor(context, R.color.colorstar7));
                mMoney.setTextColor(ContextCompat.getColor(context, R.color.colorstar7));
                mDiscount.setTextColor(ContextCompat.getColor(context, R.color.colorstar7));
                mProfit.setTextColor(ContextCompat.getColor(context, R.color.colorstar7));
                mProfitPercent.setTextColor(ContextCompat.getColor(context, R.color.colorstar7));
                mTimes.setTextColor(ContextCompat.getColor(context, R.color.colorstar7));
                mCardView.setBackgroundResource(R.drawable.shape_gradient_vip1);
                mVip.setTextColor(ContextCompat.getColor(context, R.color.colorend));
                mVip.setBackgroundResource(R.drawable.shape_vip_11);
                break;
            case 2:
                t1.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                t2.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                t3.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                t4.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                t5.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                t6.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                t7.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                t8.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                mProfitPercent.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                mProfit.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                mTimes.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                mMoney.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                mDiscount.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                mCardView.setBackgroundResource(R.drawable.shape_gradient_vip2);
                mVip.setBackgroundResource(R.drawable.shape_vip_white);
                mVip.setTextColor(ContextCompat.getColor(context, R.color.colorend2));
                mInfo.setImageResource(R.mipmap.info_2_1);
                break;
            case 3:

                t1.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                t2.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                t3.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                t4.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                t5.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                t6.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                t7.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                t8.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                mProfitPercent.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                mProfit.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                mTimes.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                mMoney.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                mDiscount.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                mCardView.setBackgroundResource(R.drawable.shape_gradient_vip3);
                mVip.setBackgroundResource(R.drawable.shape_vip_white);
                mVip.setTextColor(ContextCompat.getColor(context, R.color.colorend3));
                mInfo.setImageResource(R.mipmap.info_2_1);
                break;
            case 4:
                t1.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                t2.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                t3.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                t4.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                t5.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                t6.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                t7.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                t8.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                mProfit.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                mProfitPercent.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                mTimes.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                mMoney.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                mDiscount.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                mCardView.setBackgroundResource(R.drawable.shape_gradient_vip4);
                mVip.setBackgroundResource(R.drawable.shape_vip_white);
                mVip.setTextColor(ContextCompat.getColor(context, R.color.colorend4));
                mInfo.setImageResource(R.mipmap.info_2_1);
                break;
            case 5:
                t1.setTextColor(ContextCompat.getColor(context, R.color.vip5_tv));
                t2.setTextColor(ContextCompat.getColor(context, R.color.vip5_tv));
                t3.setTextColor(ContextCompat.getColor(context, R.color.vip5_tv));
                t4.setTextColor(ContextCompat.getColor(context, R.color.vip5_tv));
                t5.setTextColor(ContextCompat.getColor(context, R.color.vip5_tv));
                t6.setTextColor(ContextCompat.getColor(context, R.color.vip5_tv));
                t7.setTextColor(ContextCompat.getColor(context, R.color.vip5_tv));
                t8.setTextColor(ContextCompat.getColor(context, R.color.vip5_tv));
                mProfitPercent.setTextColor(ContextCompat.getColor(context, R.color.vip5_tv));
                mProfit.setTextColor(ContextCompat.getColor(context, R.color.vip5_tv));
                mTimes.setTextColor(ContextCompat.getColor(context, R.color.vip5_tv));
                mMoney.setTextColor(ContextCompat.getColor(context, R.color.vip5_tv));
                mDiscount.setTextColor(ContextCompat.getColor(context, R.color.vip5_tv));
                mCardView.setBackgroundResource(R.drawable.shape_gradient_vip5);
                mVip.setBackgroundResource(R.drawable.shape_vip_55);
                mVip.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                break;
            case 6:
                t1.setTextColor(ContextCompat.getColor(context, R.color.vip6_tv));
                t2.setTextColor(ContextCompat.getColor(context, R.color.vip6_tv));
                t3.setTextColor(ContextCompat.getColor(context, R.color.vip6_tv));
                t4.setTextColor(ContextCompat.getColor(context, R.color.vip6_tv));
                t5.setTextColor(ContextCompat.getColor(context, R.color.vip6_tv));
                t6.setTextColor(ContextCompat.getColor(context, R.color.vip6_tv));
                t7.setTextColor(ContextCompat.getColor(context, R.color.vip6_tv));
                t8.setTextColor(ContextCompat.getColor(context, R.color.vip6_tv));
                mProfit.setTextColor(ContextCompat.getColor(context, R.color.vip6_tv));
                mProfitPercent.setTextColor(ContextCompat.getColor(context, R.color.vip6_tv));
                mTimes.setTextColor(ContextCompat.getColor(context, R.color.vip6_tv));
                mMoney.setTextColor(ContextCompat.getColor(context, R.color.vip6_tv));
                mDiscount.setTextColor(ContextCompat.getColor(context, R.color.vip6_tv));
                mVip.setBackgroundResource(R.drawable.shape_vip_6);
                mVip.setTextColor(ContextCompat.getColor(context, R.color.colorCF));
                mCardView.setBackgroundResource(R.drawable.shape_gradient_vip6);
                break;
            case 7:
                t1.setTextColor(ContextCompat.getColor(context, R.color.vip7_tv));
                t2.setTextColor(ContextCompat.getColor(context, R.color.vip7_tv));
                t3.setTextColor(ContextCompat.getColor(context, R.color.vip7_tv));
                t4.setTextColor(ContextCompat.getColor(context, R.color.vip7_tv));
                t5.setTextColor(ContextCompat.getColor(context, R.color.vip7_tv));
                t6.setTextColor(ContextCompat.getColor(context, R.color.vip7_tv));
                t7.setTextColor(ContextCompat.getColor(context, R.color.vip7_tv));
                t8.setTextColor(ContextCompat.getColor(context, R.color.vip7_tv));
                mProfitPercent.setTextColor(ContextCompat.getColor(context, R.color.vip7_tv));
                mProfit.setTextColor(ContextCompat.getColor(context, R.color.vip7_tv));
                mTimes.setTextColor(ContextCompat.getColor(context, R.color.vip7_tv));
                mMoney.setTextColor(ContextCompat.getColor(context, R.color.vip7_tv));
                mDiscount.setTextColor(ContextCompat.getColor(context, R.color.vip7_tv));
                mVip.setBackgroundResource(R.drawable.shape_vip_77);
                mVip.setTextColor(ContextCompat.getColor(context, R.color.colorend7));
                mCardView.setBackgroundResource(R.drawable.shape_gradient_vip7);
                break;
        }
    }

    /**
     * xUtils routes clicks on the listed view ids to this private method. The API annotation
     * carries through from showFullDialog and setBg.
     */
    @Event({R.id.headView_back, R.id.myVip_info, R.id.vipCard_info, R.id.vipCard_shop, R.id.myVipInfo_in, R.id.vipCard_info,
            R.id.myVipInfo_cost, R.id.myVipInfo_charge,
            R.id.business_xf, R.id.business_md, R.id.item_netWrong_sure, R.id.headView_edit})
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void onClickMethod(View view) {
        switch (view.getId()) {
            case R.id.headView_back:
                onBackPressed();
                break;
            // Copies the card's balance, discount, level name, style and shop id into a
            // ShopEntity, the type the shop screen reads from "data".
            case R.id.vipCard_shop:
                ShopEntity shopEntity = new ShopEntity();
                shopEntity.setWbalance(card.getWbalance());
                shopEntity.setVdiscount(card.getVdiscount());
                shopEntity.setCardname(card.getVname());
                shopEntity.setVstyle(card.getVstyle());
                shopEntity.setShopid(card.getShopid());
                Intent iShop = new Intent(context, Activity_Business.class);
                iShop.putExtra("data", shopEntity);
                startActivity(iShop);
                break;
            case R.id.vipCard_info:
                showFullDialog(1);
                break;
            case R.id.myVip_info:
                showFullDialog(2);
                break;
            // The three totals open one summary screen with the card and are told apart by type: 3
            // for income, 2 for cost, 1 for charges.
            case R.id.myVipInfo_in:
                Intent iInCome = new Intent(context, Activity_MyVipSum.class);
                iInCome.putExtra("type", 3);
                iInCome.putExtra("data", card);
                startActivity(iInCome);
                break;
            case R.id.myVipInfo_cost:
                Intent iCost = new Intent(context, Activity_MyVipSum.class);
                iCost.putExtra("type", 2);
                iCost.putExtra("data", card);
                startActivity(iCost);
                break;
            case R.id.myVipInfo_charge:
                Intent iCharge = new Intent(context, Activity_MyVipSum.class);
                iCharge.putExtra("type", 1);
                iCharge.putExtra("data", card);
                startActivity(iCharge);
                break;
            // Passes the same fields as the shop entry plus a card id taken from getEntity, for
            // the purchase screen.
            case R.id.business_md:
                ShopEntity buyShop = new ShopEntity();
                buyShop.setWbalance(card.getWbalance());
                buyShop.setVdiscount(card.getVdiscount());
                buyShop.setCardname(card.getVname());
                buyShop.setVstyle(card.getVstyle());
                buyShop.setShopid(card.getShopid());
                buyShop.setCardid(card.getEntity());
                Intent iMD = new Intent(context, Activity_BusinessBuy.class);
                iMD.putExtra("data", buyShop);
                startActivity(iMD);
                break;
            // The renewal screen gets only the entity, the shop id and the balance.
            case R.id.business_xf:
                ShopEntity shop = new ShopEntity();
                shop.setEntity(card.getEntity());
                shop.setShopid(card.getShopid());
                shop.setWbalance(card.getWbalance());
                Intent iXF = new Intent(context, Activity_ReNew.class);
                iXF.putExtra("data", shop);
                startActivity(iXF);
                break;
            // Retry from the error view; isFirst is still true there, so the full loading flow
            // runs again.
            case R.id.item_netWrong_sure:
                getData(cardOld.getCardid());
                break;
            // initViews relabelled the header's edit text as share, so this opens the share popup.
            case R.id.headView_edit:
                showSharePop();
                break;

        }
    }

    /**
     * The two share targets, kept so onClick can tell them apart by identity.
     */
    private View mPY;
    private View mHY;

    /**
     * Builds the popup once. Its dismiss listener restores the window alpha to 1, undoing the 0.5
     * dim applied before each show, whichever way the popup closes.
     */
    private void showSharePop() {
        if (mPop == null) {
            View popView = LayoutInflater.from(context).inflate(R.layout.pop_share, null);
            mPop = new MyPopupwindow(context, popView);
            mHY = popView.findViewById(R.id.popShare_hy);
            mPY = popView.findViewById(R.id.popShare_py);

            popView.findViewById(R.id.popShare_cancle).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPop.dismiss();
                }
            });
            // Both targets are handled by this activity's onClick, not by inline listeners.
            mHY.setOnClickListener(this);
            mPY.setOnClickListener(this);
            mPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowBackgroundAlphaUtils.backgroundAlpha(Activity_MyVipInfo.this, 1f);
                }
            });
        }

        WindowBackgroundAlphaUtils.backgroundAlpha(this, 0.5f);
        // Shown at the bottom of the window that holds the content view.
        mPop.showAtLocation(mMains, Gravity.BOTTOM, 0, 0);

    }

    /**
     * Dialog and its views, created by the first showFullDialog and reused for both kinds of
     * content.
     */
    private Dialog mFullDialog;
    private TextView mDialogTv1;
    private TextView mDialogTv2;
    private TextView mDialogTitle;
    private ImageView mDialogBg;
    DisplayMetrics dm;

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void showFullDialog(int style) {
        if (mFullDialog == null) {
            mFullDialog = new Dialog(context, R.style.Dialog_Fullscreen);
            // Full-screen dialog style. The close button only dismisses, so the dialog and its
            // views survive for reuse.
            View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_info1, null);
            mFullDialog.setContentView(dialogView);
            mDialogBg = (ImageView) dialogView.findViewById(R.id.bg);
            dialogView.findViewById(R.id.info1Close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mFullDialog.dismiss();
                }
            });
            mDialogTv1 = (TextView) dialogView.findViewById(R.id.t1);
            mDialogTv2 = (TextView) dialogView.findViewById(R.id.t2);
            mDialogTitle = (TextView) dialogView.findViewById(R.id.title);
            setBg();
        }

        if (style == 1) {
            mDialogTitle.setText("会员卡说明");
            mDialogTv1.setText(card.getVdescription());
            // Cleared because the dialog is shared, and the second text may still hold the income
            // explanation from an earlier opening.
            mDialogTv2.setText("");
        } else {
            mDialogTitle.setText("待结算收益");
            mDialogTv1.setText("借卡人付款方式选择线下付款的，该笔收益即为待结算收益。");
            mDialogTv2.setText("每月最后一天为结算日，届时商家会结算该月所有线下付款中的会员收益。");
        }
        mFullDialog.show();
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void setBg() {
        View view = findViewById(android.R.id.content);
        Bitmap bitmap = getBitmapFromView(view);
        bitmap = Bitmap.createScaledBitmap(bitmap, dm.widthPixels, dm.heightPixels, false);
        RenderScriptBlurHelper.doBlur(bitmap, 24, true, context);
        mDialogBg.setImageBitmap(bitmap);
    }

    /**
     * @param view 需要截屏的视图
     */
    private static Bitmap getBitmapFromView(View view) {
        // Allocates an ARGB_8888 bitmap of the view's size at 4 bytes per pixel, so a 1080 x 1920
        // view takes about 8.3 MB. The view must already be laid out, because a zero width or
        // height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Draws the view hierarchy into the bitmap through the canvas, giving a software copy of
        // what is on screen.
        view.draw(canvas);
        return bitmap;
    }

    @Override
    public void onClick(View v) {
        if (v == mPY) {
            mPop.dismiss();
            shareToFriends(true);
        } else if (v == mHY) {
            mPop.dismiss();
            shareToFriends(false);
        }
    }

    //微信分享
    public static IWXAPI api;

    /**
     * Creates the IWXAPI with signature checking on and registers the app id. api is static, so
     * once it is set, later shares and later instances of this screen reuse it.
     */
    private void regToWx() {
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        // 将应用的appId注册到微信
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    private void shareToFriends(Boolean isFriend) {
        // If the client is not installed, only a toast is shown and no request is built.
        if (!MyTools.isWeChatAppInstalled(context)) {//检测是否安装了app
            MyTost.showBigToast(context, "请先安装微信", 50, false);
        } else {
            WXWebpageObject webpage = new WXWebpageObject(); // 创建网页数据对象
            // The link is the wxShare string resource formatted with the card id and the current
            // user's id.
            webpage.webpageUrl = String.format(getResources().getString(R.string.wxShare), card.getCardid(), MyApplication.user.getId()); // 网页地址
            WXMediaMessage msg = new WXMediaMessage(); // 将网页数据添加到微信消息
            msg.mediaObject = webpage;
            msg.title = "会员卡可以共享啦~我办卡，你省钱！";
            msg.description = "戳开享优惠，赶紧来拿~";
            //设置缩略图
            msg.setThumbImage(BitmapHandler.drawableBitmapOnWhiteBg(context, BitmapFactory.decodeResource(getResources(), R.mipmap.wxshre)));

            SendMessageToWX.Req req = new SendMessageToWX.Req(); // 创建请求对象
            // buildTransaction appends the time again to the given stamp: "1000" handled at 1002
            // ms gives "10001002", so each request gets its own id.
            req.transaction = buildTransaction("" + System.currentTimeMillis()); // 创建一个唯一的标识
            req.message = msg;
            // true maps to WXSceneTimeline, false to WXSceneSession.
            req.scene = isFriend ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

            // Registration is deferred until the first share.
            if (api == null) {
                regToWx();
            }
            // api is non-null here, set either by an earlier share or by the registration just
            // above.
            api.sendReq(req); // 发送请求
        }
    }

    /**
     * Returns the current time in milliseconds alone for null; otherwise it returns type followed
     * by that time, with no separator.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
