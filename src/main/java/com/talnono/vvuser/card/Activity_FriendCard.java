/*
 * Shows one friend's membership card. The card in the launching intent supplies the card id, and a
 * POST to the friend-card detail endpoint returns the card, the friend's total earnings and a
 * comnum amount, which setting() paints in one of seven colour styles. getData() drives the
 * first-load state: a delayed handler message shows a spinner only if the reply takes more than
 * half a second, and onFinished hides it again. onClickMethod routes the header and bottom
 * buttons, using the card from the reply for navigation and the intent card for deletion through
 * deleteCard(). On either request, a reply saying the session is no longer valid shows a dialog
 * whose confirm calls MyApplication.exit.
 */
package com.talnono.vvuser.card;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnono.vvuser.ActivityBase;
import com.talnono.vvuser.MyApplication;
import com.talnono.vvuser.R;
import com.talnono.vvuser.business.ActivityFriendCardCost;
import com.talnono.vvuser.business.Activity_Business;
import com.talnono.vvuser.entity.ShopEntity;
import com.talnono.vvuser.entity.VipCard;
import com.talnono.vvuser.tools.BitmapHandler;
import com.talnono.vvuser.tools.MyDialogTools;
import com.talnono.vvuser.tools.MyTost;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_friendcard)
public class Activity_FriendCard extends ActivityBase {
    @ViewInject(R.id.firstLoading)
    private View mLoading;
    @ViewInject(R.id.item_netwrong)
    private View mNetWrong;
    @ViewInject(R.id.mains)
    private View mMains;
    @ViewInject(R.id.headView_title)
    private TextView mTitle;
    @ViewInject(R.id.friendCard_img)
    private ImageView mImg;
    @ViewInject(R.id.friendCard_name)
    private TextView mName;
    @ViewInject(R.id.friendCard_vip)
    private TextView mVip;
    @ViewInject(R.id.friendCard_discount)
    private TextView mDiscount;
    @ViewInject(R.id.friendCard_card)
    private View mCard;
    @ViewInject(R.id.friendCard_shopName)
    private TextView mShopName;
    @ViewInject(R.id.headView_edit)
    private TextView mDelete;
    @ViewInject(R.id.business_md)
    private TextView mLeftTv;
    @ViewInject(R.id.business_xf)
    private TextView mRightTv;
    @ViewInject(R.id.friendCard_logo)
    private ImageView mLogo;
    @ViewInject(R.id.friendCard_allCost)
    private TextView mAllCost;
    @ViewInject(R.id.friendCard_myCost)
    private TextView myCost;
    /**
     * Card from the launching intent. Only its card id is read, and both the detail request and
     * the delete request use it.
     */
    VipCard vipCardOld;
    /**
     * Card from the detail reply. It stays null until the first successful reply reaches
     * setting(), and the navigation buttons pass it on to the next screen.
     */
    VipCard vipCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initViews();
    }

    private void initViews() {
        isDark(true, R.color.colorTrans, R.color.colorDark);
        mTitle.setText("好友的卡");
        mDelete.setVisibility(View.VISIBLE);
        mDelete.setText("删除");
        mLeftTv.setText("借卡买单");
        mRightTv.setText("我也要办卡");
        // The cast requires the "data" extra to hold a VipCard, because getData() right below
        // reads its card id at once.
        vipCardOld = (VipCard) getIntent().getSerializableExtra("data");
        getData();
    }

    /*
     * 加载状态：请求未结束时显示加载动画
     * */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Fires 500 ms after getData() starts a first load. If onFinished has already set
            // isFinish by then, the spinner is never shown, so quick replies skip the animation
            // entirely.
            if (!isFinish) {
                mLoading.setVisibility(View.VISIBLE);
                mLoading.startAnimation(mRotating);
            }
            // Returning false leaves the message unconsumed here, and the Handler's own default
            // handling does nothing more with it.
            return false;
        }
    });

    private void getData() {
        // Only while isFirst is set does a load hide the content and error views and arm the
        // delayed spinner. isFirst is cleared by the first successful reply, so later loads keep
        // the current screen.
        if (isFirst) {
            isFinish = false;
            // The callback never inspects the what value 1; only the delay matters.
            mHandler.sendEmptyMessageDelayed(1, 500);
            mMains.setVisibility(View.GONE);
            mNetWrong.setVisibility(View.GONE);
        }
        RequestParams params = new RequestParams("https://api.cardshop.example/api.php?op=user_cardinfo&a=FirendCardDetail");
        params.addBodyParameter("token", MyApplication.user.getToken());
        params.addBodyParameter("cardid", vipCardOld.getCardid());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("---------","--------好="+result);
                try {
                    JSONObject object = new JSONObject(result);
                    // The reply is an object with a boolean success and a content field. On
                    // success, content is the JSON card detail; otherwise it is a message string.
                    if (object.getBoolean("success")) {
                        if (isFirst) {
                            // Clearing isFirst here makes later network failures show a toast
                            // instead of the full-screen error page.
                            isFirst = false;
                            mMains.setVisibility(View.VISIBLE);
                        }
                      Gson gson = new Gson();
                        // Gson maps the content keys ownerbonus, info and comnum onto TempClass by
                        // field name, and any key absent from the reply leaves its field null.
                        TempClass content = gson.fromJson(object.getString("content"), TempClass.class);
                        setting(content);
                    } else {
                        String content = object.getString("content");
                        // These three server messages, compared against string resources, mean the
                        // session can no longer be used. The user gets a one-button dialog saying
                        // the account was logged in on another device, and confirming it calls
                        // MyApplication.exit.
                        if (TextUtils.equals(getResources().getString(R.string.noExistToken), content)
                                || TextUtils.equals(getResources().getString(R.string.lock), content)
                                || TextUtils.equals(getResources().getString(R.string.userNoExist), content)) {
                            MyDialogTools.showDialogSingleReturn(context, "账号已在其他设备登录，请重新登录", new MyDialogTools.CilickSure() {
                                @Override
                                public void sure() {
                                  MyApplication.exit(context);
                                }
                            });
                        } else {
                            // Any other refusal shows the server's own message text as a centred
                            // toast.
                            MyTost.showCenterToast(context, object.getString("content"), 50);
                        }
                    }
                } catch (JSONException e) {
                    // A malformed reply is printed and otherwise ignored, so no view is filled in
                    // from it.
                    e.printStackTrace();
                }
                // A refused or unreadable first reply shows the error page, whose retry loads again.
                if (isFirst) mNetWrong.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure on the first load shows the error page with its retry button.
                // Once content has been shown, a toast is used instead and the content stays
                // visible.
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
                // Runs after success and error alike, so the spinner is cleared whichever path the
                // reply took. Setting isFinish also stops a still-pending handler message from
                // showing the spinner afterwards.
                isFinish = true;
                mLoading.clearAnimation();
                mLoading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Target of the Gson mapping for the detail reply's content: ownerbonus is the friend's
     * accumulated earnings text, info is the card, and comnum is the amount shown in myCost.
     */
    public class TempClass {
        public String ownerbonus;
        public VipCard info;
        public String comnum;
    }

    private void setting(TempClass content) {
        // A missing, empty or literal "null" value falls back to zero. For example, ownerbonus
        // "12.5" prints the accumulated-earnings label ending in 12.5元, while "null" prints 0.00元.
        if (!TextUtils.isEmpty(content.ownerbonus) && !TextUtils.equals("null", content.ownerbonus)) {
            mAllCost.setText("好友累计收益: " + content.ownerbonus + "元");
        } else {
            mAllCost.setText("好友累计收益: 0.00元");
        }
        // Same fallback for comnum, except that the value is shown as received, with no label or
        // unit.
        if (!TextUtils.isEmpty(content.comnum) && !TextUtils.equals("null", content.comnum)) {
            myCost.setText(content.comnum );
        } else {
            myCost.setText("0.00");
        }

        // The reply must contain info, since every field below is read from it.
        vipCard = content.info;
        mShopName.setText(vipCard.getSname());
        mName.setText(vipCard.getVname());
        mVip.setText(vipCard.getCardname());
        // subsidypct arrives as text, is parsed to a double and reformatted with the shared df1
        // formatter. Non-numeric text throws NumberFormatException.
        mDiscount.setText(MyApplication.df1.format(Double.parseDouble(vipCard.getSubsidypct())));
        // An empty or "null" logo shows the bundled shop logo, cut to a round bitmap; otherwise
        // the image loader fetches the given address.
        if (!TextUtils.isEmpty(vipCard.getLogo()) && !TextUtils.equals("null", vipCard.getLogo())) {
            x.image().bind(mLogo, vipCard.getLogo(), MyApplication.shopOptions);
        } else {
            mLogo.setImageBitmap(BitmapHandler.createRoundBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.shop_logo_150)));
        }
        // photograph has three forms. Empty or "null" gives the default avatar, text longer than
        // five characters is loaded as an image address, and a short value is read as a number
        // that picks a bundled avatar.
        if (TextUtils.isEmpty(vipCard.getPhotograph()) || TextUtils.equals("null", vipCard.getPhotograph())) {
            mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_1_72)));
        } else {
            if (vipCard.getPhotograph().length() > 5) {
                x.image().bind(mImg, vipCard.getPhotograph(), MyApplication.imageOptions);
            } else {
                // Numbers 1 to 6 select the matching bundled avatar, and any other number falls
                // back to the first. So "3" gives profile_3_72 and "9" gives profile_1_72, while a
                // short non-numeric value such as "ab" throws NumberFormatException.
                switch (Integer.parseInt(vipCard.getPhotograph())) {
                    case 1:
                        mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_1_72)));
                        break;
                    case 2:
                        mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_2_72)));
                        break;
                    case 3:
                        mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_3_72)));
                        break;
                    case 4:
                        mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_4_72)));
                        break;
                    case 5:
                        mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_5_72)));
                        break;
                    case 6:
                        mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_6_72)));
                        break;
                    default:
                        mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_1_72)));
                        break;
                }
            }
        }

        // vstyle 1 to 7 sets the card gradient, the name colour and the level badge's colour and
        // background. Any other number leaves the layout's default look, and non-numeric text
        // throws NumberFormatException.
        switch (Integer.parseInt(vipCard.getVstyle())) {
            case 1:
                mName.setTextColor(ContextCompat.getColor(context, R.color.colorstar7));
                mCard.setBackgroundResource(R.drawable.shape_gradient_vip1);
                mVip.setTextColor(ContextCompat.getColor(context, R.color.colorend));
                mVip.setBackgroundResource(R.drawable.shape_vip_11);
                break;
            case 2:
                mName.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                mCard.setBackgroundResource(R.drawable.shape_gradient_vip2);
                mVip.setBackgroundResource(R.drawable.shape_vip_white);
                mVip.setTextColor(ContextCompat.getColor(context, R.color.colorend2));
                break;
            case 3:
                mName.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                mCard.setBackgroundResource(R.drawable.shape_gradient_vip3);
                mVip.setBackgroundResource(R.drawable.shape_vip_white);
                mVip.setTextColor(ContextCompat.getColor(context, R.color.colorend3));
                break;
            case 4:
                mName.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                mCard.setBackgroundResource(R.drawable.shape_gradient_vip4);
                mVip.setBackgroundResource(R.drawable.shape_vip_white);
                mVip.setTextColor(ContextCompat.getColor(context, R.color.colorend4));
                break;
            case 5:
                mName.setTextColor(ContextCompat.getColor(context, R.color.vip5_tv));
                mCard.setBackgroundResource(R.drawable.shape_gradient_vip5);
                mVip.setBackgroundResource(R.drawable.shape_vip_55);
                mVip.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                break;
            case 6:
                mName.setTextColor(ContextCompat.getColor(context, R.color.vip6_tv));
                mVip.setBackgroundResource(R.drawable.shape_vip_6);
                mVip.setTextColor(ContextCompat.getColor(context, R.color.colorCF));
                mCard.setBackgroundResource(R.drawable.shape_gradient_vip6);
                break;
            case 7:
                mName.setTextColor(ContextCompat.getColor(context, R.color.vip7_tv));
                mVip.setBackgroundResource(R.drawable.shape_vip_77);
                mVip.setTextColor(ContextCompat.getColor(context, R.color.colorend7));
                mCard.setBackgroundResource(R.drawable.shape_gradient_vip7);
                break;
        }
    }

    /**
     * xUtils binds clicks on every listed id to this method. An id added to the annotation without
     * a matching case below is bound but does nothing.
     */
    @Event({R.id.business_md, R.id.business_xf, R.id.friendCard_Cost, R.id.business_info, R.id.headView_back, R.id.item_netWrong_sure, R.id.headView_edit})
    private void onClickMethod(View v) {
        switch (v.getId()) {
            case R.id.business_info:
                // The shop page receives a ShopEntity with only the shop id set, taken from the
                // loaded card.
                ShopEntity shopEntity = new ShopEntity();
                shopEntity.setShopid(vipCard.getShopid());
                Intent iBusiness = new Intent(context, Activity_Business.class);
                iBusiness.putExtra("data", shopEntity);
                startActivity(iBusiness);
                break;
            case R.id.friendCard_Cost:
                Intent i = new Intent(context, ActivityFriendCardCost.class);
                i.putExtra("data",vipCard);
                startActivity(i);
                break;
            case R.id.business_md:
                Intent iM = new Intent(context, Activity_UVip_BorrowFriend_Input.class);
                iM.putExtra("data", vipCard);
                startActivity(iM);
                break;
            case R.id.business_xf:
                // Opens the shop chooser for applying for one's own card, with no extras passed.
                Intent iHandler = new Intent(context, Activity_HandlerCard_ChoseBusiness.class);
                startActivity(iHandler);
                break;
            case R.id.headView_back:
                onBackPressed();
                break;
            case R.id.item_netWrong_sure:
                // The error page's retry button reruns the whole load, including the delayed
                // spinner, while isFirst is still set.
                getData();
                break;
            case R.id.headView_edit:
                deleteCard();
                break;
        }
    }

    /*
     * 删除好友的卡
     * */
    private void deleteCard() {
        // Starts the shared loading indicator, which onFinished stops after success, error or
        // cancel.
        load.startLoading(true);
        RequestParams params = new RequestParams("https://api.cardshop.example/api.php?op=user_cardinfo&a=DelFriendCard");
        params.addBodyParameter("token", MyApplication.user.getToken());
        // Uses the intent card's id, so a delete can be sent even if the detail load never
        // succeeded.
        params.addBodyParameter("cardid", vipCardOld.getCardid());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("success")) {
                        MyTost.showBigToast(context, "删除成功", 50, true);
                        // After a successful delete, the screen closes itself straight after the
                        // success toast.
                        onBackPressed();
                    } else {
                        String content = object.getString("content");
                        if (TextUtils.equals(getResources().getString(R.string.noExistToken), content)
                                || TextUtils.equals(getResources().getString(R.string.lock), content)
                                || TextUtils.equals(getResources().getString(R.string.userNoExist), content)) {
                            // Same session check and exit dialog as in getData().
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
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Unlike the first load in getData(), a failed delete never shows the error page;
                // the card stays on screen with a toast.
                MyTost.showCenterToast(context, getResources().getString(R.string.netWrong), 50);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                load.stopLoading();
            }
        });
    }
}
