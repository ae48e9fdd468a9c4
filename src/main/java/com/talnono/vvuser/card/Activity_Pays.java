/*
 * Runs the checkout for a membership card action chosen by the integer "type" intent extra. It
 * lets the user pick one of four payment methods and sends the order to one of three server
 * endpoints. initViews reads the amount into mPays and registers the WeChat result receiver.
 * getWallet then fetches the wallet balance, which decides whether wallet payment can be selected.
 * The confirm button maps the chosen method to a ptype code and calls submit, reNewSubmit or
 * handlerCardSubmit according to type. Wallet and offline answers open a result screen at once,
 * while WeChat and Alipay answers launch those SDKs, whose outcomes return later through
 * mWxReciver or mHandler using the card kept in reNewCard.
 */
package com.talnono.vvuser.card;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.talnono.vvuser.ActivityBase;
import com.talnono.vvuser.MyApplication;
import com.talnono.vvuser.R;
import com.talnono.vvuser.entity.PayResult;
import com.talnono.vvuser.entity.ShopEntity;
import com.talnono.vvuser.entity.VipCard;
import com.talnono.vvuser.my.Activity_Wallet_ChargeResult;
import com.talnono.vvuser.tools.MyDialogTools;
import com.talnono.vvuser.tools.MyTost;
import com.talnono.vvuser.views.DinTextView;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 支付页面
 */

@ContentView(R.layout.activity_pays)
public class Activity_Pays extends ActivityBase {
    /**
     * Values held in payMethod; STATE_NONE means no method is chosen, and choseMethod keeps the
     * confirm button disabled in that state.
     */
    public static final int STATE_NONE = -1;
    public static final int STATE_WALLET = 1;
    public static final int STATE_ALIPAY = 2;
    public static final int STATE_WX = 3;
    public static final int STATE_OTHER = 4;

    /**
     * The what value for messages the Alipay thread posts to mHandler; it must differ from 1,
     * which mHandler uses to restart the first-load animation.
     */
    public static final int SDK_PAY_FLAG = 6;

    @ViewInject(R.id.headView_title)
    private TextView mTitle;//标题

    //加载布局
    @ViewInject(R.id.item_loading)
    private View mLoading;

    /**
     * Hidden while the first wallet request runs and shown when that request returns any response.
     */
    @ViewInject(R.id.mains)
    private View mMains;//主布局

    /**
     * Spinner restarted by handler message 1 while the first wallet request is still pending, and
     * again in that request's onFinished.
     */
    @ViewInject(R.id.firstLoading)
    private View mFirstLoading;

    //无网络布局
    @ViewInject(R.id.item_netwrong)
    private View mNetWrong;

    //实付
    @ViewInject(R.id.pays_actual)
    private TextView mActual;

    //金额
    @ViewInject(R.id.pays_money)
    private DinTextView mMoney;

    //余额
    @ViewInject(R.id.pays_walletTv)
    private TextView mWalletTv;

    //余额图片
    @ViewInject(R.id.pays_walletImg)
    private ImageView mWalletImg;

    //支付宝图片
    @ViewInject(R.id.pays_aliPayImg)
    private ImageView mAlipayImg;

    //微信图片
    @ViewInject(R.id.pays_wxImg)
    private ImageView mWxImg;

    //其他支付图片
    @ViewInject(R.id.pays_otherImg)
    private ImageView mOtherImg;

    //标题提示
    @ViewInject(R.id.pays_titleTips)
    private TextView mTitleTip;

    //钱包
    @ViewInject(R.id.pays_walletView)
    private View mWalletView;

    //确定按钮
    @ViewInject(R.id.item_text_sure)
    private TextView mSure;

    //支付类型

    int type;
    /**
     * Comes from the "data" or "card" extra depending on type and supplies cardid, vsid, shopid,
     * subsidy percentage and first charge to the requests; it stays null for type 0 and type 2.
     */
    VipCard vipCard;
    /**
     * Card parsed from the server's showinfo after a successful submit; the WeChat receiver, the
     * Alipay branch of mHandler and pushMessage read it later, so it is null until a submit has
     * succeeded.
     */
    VipCard reNewCard;
    /**
     * Supplies shopid for the requests except in type 4, which uses vipCard's shopid instead; for
     * type 3 its wbalance is added to the recharge amount.
     */
    ShopEntity shop;

    //支付方式
    private int payMethod = STATE_NONE;

    /**
     * Amount to pay, set per type in initViews; getWallet compares it with the balance and end()
     * formats it back onto the confirm button.
     */
    private double mPays;

    //钱包金额
    private double mWalletBalance;

    //付费金额
    String money;
    /**
     * money and umoney hold the total and the uninvolved part as raw strings, and submit sends
     * them unchanged as "money" and "uninvolved".
     */
    String umoney;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The framework setup must come first so the injection below can bind views to this
        // activity.
        super.onCreate(savedInstanceState);
        // Binds every @ViewInject field and the @Event click handler; it has to run before
        // initViews, which writes to those views.
        x.view().inject(this);
        MyApplication.addTempAty(this);
        initViews();
    }

    private void initViews() {
        isDark(true, R.color.colorTrans, R.color.colorDark);
        mTitle.setText("支付");
        MyApplication.addTempAty(this);
        // Defaults to 0 when the extra is absent; type 0 only sets the title and visibility,
        // leaving mPays at 0 and vipCard null.
        type = getIntent().getIntExtra("type", 0);
        //初始化确定按钮不可点击
        mSure.setEnabled(false);
        // For type 10 the amount is the card's first charge, rounded by formatting it with
        // MyApplication.df and parsing the text back into mPays.
        if (type == 10) {
            mTitleTip.setText("付款金额");
            mActual.setVisibility(View.GONE);
            vipCard = (VipCard) getIntent().getSerializableExtra("data");
            shop = (ShopEntity) getIntent().getSerializableExtra("shop");
            mPays = Double.parseDouble(MyApplication.df.format(Double.parseDouble(vipCard.getFstcharge())));
            mSure.setText(String.format(getResources().getString(R.string.pays), vipCard.getFstcharge()));
            mMoney.setText(vipCard.getFstcharge());

        } else if (type == 0) {
            mTitleTip.setText("实付金额");
            mActual.setVisibility(View.VISIBLE);
        } else if (type == 9) {
            // Type 9 reads the card from "card" and the uninvolved amount from the extra named
            // "umoey".
            vipCard = (VipCard) getIntent().getSerializableExtra("card");
            shop = (ShopEntity) getIntent().getSerializableExtra("shop");
            money = getIntent().getStringExtra("money");
            umoney = getIntent().getStringExtra("umoey");

            // A missing or non-numeric extra makes parseDouble throw, so onCreate fails for type 9
            // without both amounts.
            Double total =Double.parseDouble(money);
            Double uninvolved = Double.parseDouble(umoney);

            mTitleTip.setText("实付金额");
            mActual.setVisibility(View.VISIBLE);
            mActual.setText("原金额：" + money + "元");

            //补贴只作用于参与部分的金额
            double sub = Double.parseDouble(vipCard.getSubsidypct());
            // Only the participating part is discounted: total 100, uninvolved 20 and subsidypct
            // 10 give dis = 80 × 0.9 = 72, so mPays = 20 + 72 = 92.
            double dis = (total - uninvolved) * (1 - 0.01 * sub);

            mPays = uninvolved + dis;

            mMoney.setText(MyApplication.df.format(mPays));
            mSure.setText(String.format(getResources().getString(R.string.payssymbool), MyApplication.df.format(mPays)));


            //卡续费点击支付
        } else if (type == 2) {
            // This local variable shadows the money field, which therefore stays null for type 2;
            // submit, the only reader of that field, is never called for type 2.
            String money = getIntent().getStringExtra("money");
            shop = (ShopEntity) getIntent().getSerializableExtra("shop");
            mPays = Double.parseDouble(MyApplication.df.format(Double.parseDouble(money)));
            mMoney.setText(MyApplication.df.format(mPays));
            mActual.setText("原金额：" + MyApplication.df.format(mPays) + "元");
            mSure.setText(String.format(getResources().getString(R.string.payssymbool), MyApplication.df.format(mPays)));
        } else if (type == 3) {
            vipCard = (VipCard) getIntent().getSerializableExtra("data");
            shop = (ShopEntity) getIntent().getSerializableExtra("shop");
            // Type 3 keeps the raw first charge without rounding, and "" + mPays shows it through
            // Double.toString, so 50 is displayed as "50.0".
            mPays = Double.parseDouble(vipCard.getFstcharge());
            mMoney.setText("" + mPays);
            mActual.setText("原金额：" + mPays + "元");
            mSure.setText(String.format(getResources().getString(R.string.payssymbool), MyApplication.df.format(mPays)));
        } else if (type == 4) {
            // Type 4 takes the original total from "allmoney", which submit later sends as
            // "money", while the "money" extra holds the amount actually charged; no shop extra is
            // read here.
            vipCard = (VipCard) getIntent().getSerializableExtra("data");
            money = getIntent().getStringExtra("allmoney");
            umoney = getIntent().getStringExtra("umoney");

            String payMoney = getIntent().getStringExtra("money");

            mPays = Double.parseDouble(payMoney);
            mActual.setText("原金额：" + MyApplication.df.format(Double.parseDouble(money)) + "元");
            mMoney.setText(payMoney);
            mSure.setText(String.format(getResources().getString(R.string.payssymbool), MyApplication.df.format(mPays)));
        }

        //注册微信广播
        IntentFilter filter = new IntentFilter("vvuserwxPays");
        // Android 13 added the flag argument; RECEIVER_NOT_EXPORTED accepts the "vvuserwxPays"
        // broadcast only from this app, and onDestroy unregisters the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mWxReciver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mWxReciver, filter);
        }
        //获取钱包金额
        getWallet();
    }

    /**
     * 获取钱包
     */
    private void getWallet() {

        // On the first load only, the error and main layouts are hidden and message 1 is queued
        // for 200 ms later; clearing isFinish lets that message restart the spinner if the request
        // is still running.
        if (isFirst) {
            isFinish = false;
            mNetWrong.setVisibility(View.GONE);
            mMains.setVisibility(View.GONE);
            mHandler.sendEmptyMessageDelayed(1, 200);
        }

        RequestParams params = new RequestParams("https://shop-api.example/api.php?op=user_mywallet&a=MyWbalance");
        // The session token is read from MyApplication.user, so this request needs a logged-in
        // user object.
        params.addBodyParameter("token", MyApplication.user.getToken());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                //第一次加载成功
                if (isFirst) {
                    // The main layout is shown on any response, including one whose success flag
                    // is false.
                    mMains.setVisibility(View.VISIBLE);
                    isFirst = false;
                    mMains.setVisibility(View.VISIBLE);
                }

                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("success")) {
                        JSONObject object1 = new JSONObject(object.getString("content"));
                        // The content field is itself a JSON string, parsed a second time to reach
                        // wbalance.
                        mWalletBalance = Double.parseDouble(object1.getString("wbalance"));
                        mWalletTv.setText(String.format(getResources().getString(R.string.wallet), MyApplication.df.format(mWalletBalance)));

                        //钱包金额不足
                        if (mPays > mWalletBalance || mWalletBalance == 0) {
                            // Wallet payment is disabled when mPays exceeds the balance or the
                            // balance is zero; for example, mPays 92 against balance 50 disables
                            // it, while a balance exactly equal to mPays leaves it enabled.
                            mWalletView.setEnabled(false);
                            mWalletTv.setEnabled(false);
                            mWalletImg.setVisibility(View.GONE);
                        } else {
                            mWalletTv.setEnabled(true);
                            mWalletImg.setVisibility(View.VISIBLE);
                            mWalletView.setEnabled(true);
                        }
                    } else {

                        // On failure content is plain text; three server messages matched against
                        // string resources end the session through a dialog and
                        // MyApplication.exit, and any other message is shown as a toast; the three
                        // submit methods repeat this block.
                        String content = object.getString("content");
                        //如果不存在token
                        if (TextUtils.equals(getResources().getString(R.string.noExistToken), content) || TextUtils.equals
                                (getResources().getString(R.string.lock), content) || TextUtils.equals(getResources().getString(R.string.userNoExist), content)) {
                            //重新登录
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
                    // A malformed response is only logged, and the screen keeps whatever state it
                    // had.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (isFirst) {
                    // Only the first load shows the network error layout; a failed retry after a
                    // successful load stays silent.
                    mNetWrong.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                //加载完成
                isFinish = true;
                // onFinished runs after both success and error, so the spinner animation is
                // replaced in either case.
                mFirstLoading.clearAnimation();
                mFirstLoading.startAnimation(mRotating);
            }
        });

    }


    /**
     * xUtils binds these view ids to this handler during the injection in onCreate.
     */
    @Event({R.id.headView_back, R.id.item_netWrong_sure, R.id.pays_aliPayView, R.id.pays_wxView, R.id.pays_walletView, R
            .id.pays_otherView, R.id.item_text_sure})
    private void onClickMethod(View v) {
        switch (v.getId()) {
            case R.id.headView_back:
                onBackPressed();
                break;
            case R.id.pays_walletView:
                // Tapping the selected method again returns to STATE_NONE and disables confirm;
                // tapping a different one selects it instead.
                if (payMethod == STATE_WALLET) {
                    payMethod = STATE_NONE;
                    choseMethod(payMethod);
                } else {
                    choseMethod(STATE_WALLET);
                }
                break;
            case R.id.pays_aliPayView:

                if (payMethod == STATE_ALIPAY) {
                    payMethod = STATE_NONE;
                    choseMethod(payMethod);
                } else {
                    choseMethod(STATE_ALIPAY);
                }
                break;
            case R.id.pays_wxView:
                if (payMethod == STATE_WX) {
                    payMethod = STATE_NONE;
                    choseMethod(payMethod);
                } else {
                    choseMethod(STATE_WX);
                }
                break;
            case R.id.pays_otherView:
                if (payMethod == STATE_OTHER) {
                    payMethod = STATE_NONE;
                    choseMethod(payMethod);
                } else {
                    choseMethod(STATE_OTHER);
                }
                break;
            case R.id.item_netWrong_sure:
                // Retry from the network error layout; isFirst is still true after a failed first
                // load, so the layouts are reset again.
                getWallet();
                break;
            case R.id.item_text_sure:
                // ptype codes sent to the server: "1" for Alipay, "2" for WeChat, "3" for other
                // and "4" for wallet; types 2 and 3 go to reNewSubmit, types 9 and 4 go to submit,
                // and every other type goes to handlerCardSubmit.
                if (payMethod != STATE_NONE) {

                    if (payMethod == STATE_OTHER) {
                        if (type == 9) {
                            submit("3");
                        } else if (type == 2) {
                            reNewSubmit("3");
                        } else if (type == 3) {
                            reNewSubmit("3");
                        } else if (type == 4) {
                            submit("3");
                        } else {
                            handlerCardSubmit("3");
                        }
                    } else if (payMethod == STATE_WX) {
                        if (type == 9) {
                            submit("2");
                        } else if (type == 2) {
                            reNewSubmit("2");
                        } else if (type == 3) {
                            reNewSubmit("2");
                        } else if (type == 4) {
                            submit("2");
                        } else {
                            handlerCardSubmit("2");
                        }
                    } else if (payMethod == STATE_ALIPAY) {
                        if (type == 9) {
                            submit("1");
                        } else if (type == 2) {
                            reNewSubmit("1");
                        } else if (type == 3) {
                            reNewSubmit("1");
                        } else if (type == 4) {
                            submit("1");
                        } else {
                            handlerCardSubmit("1");
                        }
                    } else if (payMethod == STATE_WALLET) {
                        if (type == 2) {
                            //续费
                            reNewSubmit("4");
                        } else if (type == 9) {
                            submit("4");
                        } else if (type == 3) {
                            reNewSubmit("4");
                        } else if (type == 4) {
                            submit("4");
                        } else {
                            handlerCardSubmit("4");
                        }
                    }
                }
                break;
        }
    }


    //续费提交 卡支付
    private void reNewSubmit(final String pType) {
        // start() disables the confirm button, and end() in onFinished enables it again, so repeat
        // taps are ignored while the request runs.
        start();
        RequestParams params = new RequestParams("https://shop-api.example/api.php?op=user_cardinfo&a=SubmitGather");
        params.addBodyParameter("token", MyApplication.user.getToken());
        params.addBodyParameter("shopid", shop.getShopid());
        //续费
        if (type == 2) {
            // Type 2 sends an empty cardid and mPays as rechargemin, written in Double text form
            // such as "50.0".
            params.addBodyParameter("cardid", "");
            params.addBodyParameter("rechargemin", "" + mPays);
        } else if (type == 3) {
            //支付的金额+原余额
            String wbalance = shop.getWbalance();
            // The recharge is the payment plus the shop's current balance; for example, mPays 50
            // and wbalance "30" send rechargemin "80.0". A null or non-numeric wbalance throws
            // here.
            Double dBalance = Double.parseDouble(wbalance);
            String pays = "" + (mPays + dBalance);
            params.addBodyParameter("rechargemin", pays);
            params.addBodyParameter("cardid", vipCard.getCardid());
        }
        params.addBodyParameter("ptype", pType);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("success")) {
                        // For WeChat, showinfo is read both as a VipCard and as a raw object so
                        // its tid can be stored through setTids, and the key object supplies the
                        // PayReq fields.
                        if (TextUtils.equals("2", pType)) {
                            JSONObject ob = new JSONObject(object.getString("content"));
                            JSONObject ob1 = new JSONObject(ob.getString("showinfo"));
                            reNewCard = new Gson().fromJson(ob.getString("showinfo"), VipCard.class);
                            reNewCard.setTids(ob1.getString("tid"));

                            JSONObject ob2 = new JSONObject(ob.getString("showinfo"));
                            reNewCard.setTids(ob2.getString("tid"));

                            JSONObject we = new JSONObject(ob.getString("key"));
                            String appid = we.getString("appid");
                            String noncestr = we.getString("noncestr");
                            String aPackage = we.getString("package");
                            String partnerid = we.getString("partnerid");
                            String prepayid = we.getString("prepayid");
                            String sign = we.getString("sign");
                            long timestamp = we.getLong("timestamp");
                            WeChatPay(appid, noncestr, aPackage, partnerid, prepayid, timestamp, sign);
                            //阿里支付宝
                        } else if (TextUtils.equals("1", pType)) {
                            JSONObject ob = new JSONObject(object.getString("content"));
                            reNewCard = new Gson().fromJson(ob.getString("showinfo"), VipCard.class);
                            String orderInfo = ob.getString("key");
                            // Removing "amp;" turns each "&amp;" in the order string into "&"
                            // before it is passed to the Alipay SDK.
                            aliPay(orderInfo.replace("amp;", ""));
                            //钱包支付
                        } else if (TextUtils.equals("4", pType)) {
                            JSONObject ob = new JSONObject(object.getString("content"));
                            reNewCard = new Gson().fromJson(ob.getString("showinfo"), VipCard.class);

                            // Wallet payment completes on the server, so the result screen opens
                            // at once, with type 3 for type 2 and type 2 for type 3; this activity
                            // is not finished.
                            if (type == 2) {
                                Intent i = new Intent(context, Activity_ReNewResult.class);
                                i.putExtra("data", reNewCard);
                                i.putExtra("type", 3);
                                startActivity(i);
                                overridePendingTransition(R.anim.push_bottom_in, R.anim.zoomout);
                            } else if (type == 3) {
                                Intent i = new Intent(context, Activity_ReNewResult.class);
                                i.putExtra("data", reNewCard);
                                i.putExtra("type", 2);
                                startActivity(i);
                                overridePendingTransition(R.anim.push_bottom_in, R.anim.zoomout);
                            }

                        } else if (TextUtils.equals("3", pType)) {
                            JSONObject ob = new JSONObject(object.getString("content"));
                            reNewCard = new Gson().fromJson(ob.getString("showinfo"), VipCard.class);
                            // The offline result screen receives mPays as text; type 2 also passes
                            // the shop, and type 3 passes result type 4.
                            Intent i = new Intent(context, Activity_Pays_OfflineResult.class);
                            i.putExtra("data", reNewCard);
                            i.putExtra("money", "" + mPays + "");

                            if (type == 2) {
                                i.putExtra("type", 3);
                                i.putExtra("shop", shop);
                                i.putExtra("money", "" + mPays + "");
                            } else if (type == 3) {
                                i.putExtra("type", 4);
                                i.putExtra("money", "" + mPays + "");
                            }

                            startActivity(i);
                            overridePendingTransition(R.anim.push_bottom_in, R.anim.zoomout);
                        }
                    } else {
                        String content = object.getString("content");
                        //如果不存在token
                        if (TextUtils.equals(getResources().getString(R.string.noExistToken), content) || TextUtils.equals
                                (getResources().getString(R.string.lock), content) || TextUtils.equals(getResources().getString(R.string.userNoExist), content)) {
                            //重新登录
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
                // Network failures only show a toast; onFinished still restores the confirm
                // button.
                MyTost.showCenterToast(context, getResources().getString(R.string.netWrong), 50);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                end();
            }
        });
    }

    //支付宝支付
    private void aliPay(String orderInfo) {
        // payV2 blocks until the Alipay flow ends, so it runs on a new thread, and its result map
        // is posted to mHandler to be handled on the main thread.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(Activity_Pays.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    //微信支付
    private void WeChatPay(String appid, String noncestr, String aPackage, String partnerid, String prepayid, long timestamp, String sign) {
        // Sets the same value, 12, that mWxReciver requires in the "ways" extra before it reacts
        // to a WeChat result broadcast.
        MyApplication.PAY_WAYS = 12;
        PayReq req = new PayReq();
        req.appId = appid;
        req.partnerId = partnerid;
        req.prepayId = prepayid;
        req.nonceStr = noncestr;
        // PayReq expects the timestamp as a string, so the long from the server is converted here.
        req.timeStamp = "" + timestamp;
        req.packageValue = aPackage;
        req.sign = sign;
        // sendReq only hands the request to WeChat; the payment result arrives later as a
        // broadcast, not as a return value.
        MyApplication.api.sendReq(req);
    }


    //补贴提交
    private void submit(final String pType) {
        // Used for types 9 and 4; the request needs a non-null vipCard for cardid and vsid.
        start();
        load.startLoading(false);
        RequestParams params = new RequestParams("https://shop-api.example/api.php?op=user_cardinfo&a=SubmitDebit");
        params.addBodyParameter("token", MyApplication.user.getToken());
        params.addBodyParameter("cardid", vipCard.getCardid());
        params.addBodyParameter("money", money);
        params.addBodyParameter("uninvolved", umoney);
        params.addBodyParameter("ptype", pType);
        params.addBodyParameter("vsid", vipCard.getVsid());
        // Type 4 has no shop extra, so the shopid comes from the card; other types use the shop
        // passed in.
        if (type == 4) {
            params.addBodyParameter("shopid", vipCard.getShopid());
        } else {
            params.addBodyParameter("shopid", shop.getShopid());
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("success")) {
                        if (TextUtils.equals("3", pType)) {
                            JSONObject object1 = new JSONObject(object.getString("content"));
                            // This local card shadows the field; its entity is copied into cardid
                            // and its payment into wbalance before the offline result screen opens
                            // with type 9.
                            VipCard vipCard = new Gson().fromJson(object1.getString("showinfo"), VipCard.class);
                            //存cardid

                            vipCard.setCardid(vipCard.getEntity());
                            //存wbalance
                            vipCard.setWbalance(vipCard.getPayment());

                            Intent i = new Intent(context, Activity_Pays_OfflineResult.class);
                            i.putExtra("data", vipCard);
                            i.putExtra("type", 9);
                            startActivity(i);
                            overridePendingTransition(R.anim.push_bottom_in, R.anim.zoomout);
                        } else if (TextUtils.equals("2", pType)) {
                            JSONObject ob = new JSONObject(object.getString("content"));
                            reNewCard = new Gson().fromJson(ob.getString("showinfo"), VipCard.class);
                            JSONObject we = new JSONObject(ob.getString("key"));

                            String appid = we.getString("appid");
                            String noncestr = we.getString("noncestr");
                            String aPackage = we.getString("package");
                            String partnerid = we.getString("partnerid");
                            String prepayid = we.getString("prepayid");
                            String sign = we.getString("sign");
                            long timestamp = we.getLong("timestamp");
                            WeChatPay(appid, noncestr, aPackage, partnerid, prepayid, timestamp, sign);
                        } else if (TextUtils.equals("1", pType)) {
                            JSONObject ob = new JSONObject(object.getString("content"));
                            reNewCard = new Gson().fromJson(ob.getString("showinfo"), VipCard.class);
                            String orderInfo = ob.getString("key");
                            aliPay(orderInfo.replace("amp;", ""));
                        } else if (TextUtils.equals("4", pType)) {
                            JSONObject ob = new JSONObject(object.getString("content"));
                            reNewCard = new Gson().fromJson(ob.getString("showinfo"), VipCard.class);
                            // Wallet payment of a subsidy opens the borrow result screen at once,
                            // with no type extra.
                            Intent i = new Intent(context, Activity_UVip_BorrowRsult.class);
                            i.putExtra("data", reNewCard);
                            startActivity(i);
                            overridePendingTransition(R.anim.push_bottom_in, R.anim.zoomout);
                        }
                    } else {
                        String content = object.getString("content");
                        //如果不存在token
                        if (TextUtils.equals(getResources().getString(R.string.noExistToken), content) || TextUtils.equals
                                (getResources().getString(R.string.lock), content) || TextUtils.equals(getResources().getString(R.string.userNoExist), content)) {
                            //重新登录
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
                MyTost.showCenterToast(context, getResources().getString(R.string.netWrong), 50);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                end();
                load.stopLoading();
            }
        });
    }

    /**
     * Puts the confirm button into a busy state: disabled, text cleared and spinner shown; every
     * submit calls it first and calls end() in onFinished.
     */
    public void start() {
        load.startLoading(false);
        mSure.setEnabled(false);
        mSure.setText("");
        mLoading.setVisibility(View.VISIBLE);
        mLoading.startAnimation(MyApplication.mRotate);
    }

    public void end() {
        load.stopLoading();
        mSure.setEnabled(true);
        // Restores the label in the same format initViews used: R.string.pays for type 10 and
        // payssymbool for every other type.
        if (type != 10) {
            mSure.setText(String.format(getResources().getString(R.string.payssymbool), MyApplication.df.format(mPays)));
        } else {
            mSure.setText(String.format(getResources().getString(R.string.pays), MyApplication.df.format(mPays)));
        }
        mLoading.clearAnimation();
        mLoading.setVisibility(View.GONE);
    }

    //领卡支付
    private void handlerCardSubmit(final String pType) {
        // Card registration sends only vsid, shopid and ptype, with no amount; the server prices
        // the order.
        start();
        RequestParams params = new RequestParams("https://shop-api.example/api.php?op=user_cardinfo&a=AddVip");
        params.addBodyParameter("token", MyApplication.user.getToken());
        params.addBodyParameter("vsid", vipCard.getVsid());
        if (type == 4) {
            params.addBodyParameter("shopid", vipCard.getShopid());
        } else {
            params.addBodyParameter("shopid", shop.getShopid());
        }

        params.addBodyParameter("ptype", pType);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("success")) {
                        JSONObject object1 = new JSONObject(object.getString("content"));
                        // The card is parsed for every ptype, but this copy is only used for the
                        // offline result; the online and wallet paths parse showinfo again into
                        // reNewCard together with its tid.
                        VipCard card = new Gson().fromJson(object1.getString("showinfo"), VipCard.class);
                        if (TextUtils.equals("3", pType)) {
                            Intent i = new Intent(context, Activity_Pays_OfflineResult.class);
                            i.putExtra("type", 0);
                            i.putExtra("data", card);

                            startActivity(i);
                            overridePendingTransition(R.anim.push_bottom_in, R.anim.zoomout);
                        } else {

                            JSONObject ob1 = new JSONObject(object1.getString("showinfo"));
                            reNewCard = new Gson().fromJson(object1.getString("showinfo"), VipCard.class);
                            reNewCard.setTids(ob1.getString("tid"));
                            if (TextUtils.equals("2", pType)) {
                                JSONObject we = new JSONObject(object1.getString("key"));
                                String appid = we.getString("appid");
                                String noncestr = we.getString("noncestr");
                                String aPackage = we.getString("package");
                                String partnerid = we.getString("partnerid");
                                String prepayid = we.getString("prepayid");
                                String sign = we.getString("sign");
                                long timestamp = we.getLong("timestamp");

                                WeChatPay(appid, noncestr, aPackage, partnerid, prepayid, timestamp, sign);
                            } else if (TextUtils.equals("1", pType)) {
                                String orderInfo = object1.getString("key");
                                aliPay(orderInfo.replace("amp;", ""));
                            } else if (TextUtils.equals("4", pType)) {
                                Intent i = new Intent(context, Activity_HandleCardResult.class);
                                i.putExtra("data", reNewCard);
                                startActivity(i);
                                overridePendingTransition(R.anim.push_bottom_in, R.anim.zoomout);
                            }
                        }
                    } else {
                        String content = object.getString("content");
                        //如果不存在token
                        if (TextUtils.equals(getResources().getString(R.string.noExistToken), content) || TextUtils.equals
                                (getResources().getString(R.string.lock), content) || TextUtils.equals(getResources().getString(R.string.userNoExist), content)) {
                            //重新登录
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
                MyTost.showCenterToast(context, getResources().getString(R.string.netWrong), 50);

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                end();
            }
        });
    }

    /**
     * Holder with one showinfo card field, matching the content object the server returns.
     */
    public class TempWX {
        public VipCard showinfo;
    }

    /**
     * 选择支付方式
     *
     * @param state
     */
    public void choseMethod(int state) {
        // Stores the state, then sets image level 1 on the chosen method's image and 0 on the
        // others; STATE_NONE sets all four to 0.
        payMethod = state;
        switch (state) {
            case STATE_NONE:
                mWalletImg.setImageLevel(0);
                mAlipayImg.setImageLevel(0);
                mWxImg.setImageLevel(0);
                mOtherImg.setImageLevel(0);
                break;
            case STATE_ALIPAY:
                mWalletImg.setImageLevel(0);
                mAlipayImg.setImageLevel(1);
                mWxImg.setImageLevel(0);
                mOtherImg.setImageLevel(0);
                break;
            case STATE_WALLET:
                mWalletImg.setImageLevel(1);
                mAlipayImg.setImageLevel(0);
                mWxImg.setImageLevel(0);
                mOtherImg.setImageLevel(0);
                break;
            case STATE_WX:
                mWalletImg.setImageLevel(0);
                mAlipayImg.setImageLevel(0);
                mWxImg.setImageLevel(1);
                mOtherImg.setImageLevel(0);
                break;
            case STATE_OTHER:
                mWalletImg.setImageLevel(0);
                mAlipayImg.setImageLevel(0);
                mWxImg.setImageLevel(0);
                mOtherImg.setImageLevel(1);
                break;

        }
        // The confirm button is enabled only while a method is selected.
        if (payMethod != STATE_NONE) {
            mSure.setEnabled(true);
        } else {
            mSure.setEnabled(false);
        }
    }

    BroadcastReceiver mWxReciver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the "vvuserwxPays" action registered in initViews is handled.
            if (TextUtils.equals("vvuserwxPays", intent.getAction())) {
                // An absent "ways" extra defaults to 10, so only broadcasts carrying 12, the value
                // WeChatPay sets, are handled.
                int i = intent.getIntExtra("ways", 10);
                if (i == 12) {
                    int success = intent.getIntExtra("success", -1);
                    // On success each known type pushes a message for reNewCard, opens its result
                    // screen and finishes this activity; any other type, such as 0, does nothing.
                    if (success == 0) {
                        if (type == 2) {
                            pushMessage();
                            Intent i1 = new Intent(context, Activity_ReNewResult.class);
                            i1.putExtra("data", reNewCard);
                            i1.putExtra("type", 3);
                            startActivity(i1);
                            overridePendingTransition(R.anim.push_bottom_in, R.anim.zoomout);
                            finish();
                        } else if (type == 9) {
                            pushMessage();
                            Intent i1 = new Intent(context, Activity_UVip_BorrowRsult.class);
                            i1.putExtra("data", reNewCard);
                            startActivity(i1);
                            overridePendingTransition(R.anim.push_bottom_in, R.anim.zoomout);
                            finish();
                        } else if (type == 10) {
                            pushMessage();
                            Intent i1 = new Intent(context, Activity_HandleCardResult.class);
                            i1.putExtra("data", reNewCard);
                            startActivity(i1);
                            overridePendingTransition(R.anim.push_bottom_in, R.anim.zoomout);
                            finish();
                        } else if (type == 3) {
                            pushMessage();
                            Intent i1 = new Intent(context, Activity_ReNewResult.class);
                            i1.putExtra("data", reNewCard);
                            i1.putExtra("type", 2);
                            startActivity(i1);
                            overridePendingTransition(R.anim.push_bottom_in, R.anim.zoomout);
                            finish();
                        } else if (type == 4) {
                            pushMessage();
                            Intent i1 = new Intent(context, Activity_UVip_BorrowRsult.class);
                            i1.putExtra("data", reNewCard);
                            i1.putExtra("type", 2);
                            startActivity(i1);
                            overridePendingTransition(R.anim.push_bottom_in, R.anim.zoomout);
                            finish();
                        }
                    } else if (success == -2) {
                        // Cancellation (-2) and failure (-1) only show a toast and keep the screen
                        // open so the user can pay again; other codes are ignored.
                        MyTost.showBigToast(context, "已取消支付", 50, false);
                    } else if (success == -1) {
                        MyTost.showBigToast(context, "支付失败", 50, false);
                    }
                }
            }
        }
    };

    /**
     * Posts reNewCard's tid to the push endpoint after a successful online payment, so reNewCard
     * must be set by then; the response is only logged.
     */
    private void pushMessage() {
        RequestParams params = new RequestParams("https://shop-api.example/api.php?op=push_message&a=push");
        params.addBodyParameter("token", MyApplication.user.getToken());
        params.addBodyParameter("tid", "" + reNewCard.getTid());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("--------", "------推送=" + result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Created while the activity is constructed on the main thread, so messages posted from the
     * Alipay thread are handled there.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the result map returned by payV2 and is wrapped by PayResult to
                    // read its status.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        MyTost.showBigToast(context, "支付成功", 50, true);
                        if (type == 2) {
                            Intent i = new Intent(context, Activity_ReNewResult.class);
                            i.putExtra("data", reNewCard);
                            i.putExtra("type", 3);
                            startActivity(i);
                            overridePendingTransition(R.anim.push_bottom_in, R.anim.zoomout);
                            pushMessage();
                        } else if (type == 9) {
                            Intent i = new Intent(context, Activity_UVip_BorrowRsult.class);
                            i.putExtra("data", reNewCard);
                            startActivity(i);
                            overridePendingTransition(R.anim.push_bottom_in, R.anim.zoomout);
                            pushMessage();
                        } else if (type == 10) {
                            Intent i = new Intent(context, Activity_HandleCardResult.class);
                            i.putExtra("data", reNewCard);
                            startActivity(i);
                            overridePendingTransition(R.anim.push_bottom_in, R.anim.zoomout);
                            pushMessage();
                        } else if (type == 3) {
                            Intent i = new Intent(context, Activity_ReNewResult.class);
                            i.putExtra("data", reNewCard);
                            i.putExtra("type", 2);
                            startActivity(i);
                            overridePendingTransition(R.anim.push_bottom_in, R.anim.zoomout);
                            pushMessage();
                        } else if (type == 4) {
                            Intent i = new Intent(context, Activity_UVip_BorrowRsult.class);
                            i.putExtra("data", reNewCard);
                            i.putExtra("type", 2);
                            startActivity(i);
                            overridePendingTransition(R.anim.push_bottom_in, R.anim.zoomout);
                            pushMessage();
                        }
                        // Finishes after any success, including types with no result screen.
                        finish();
                    } else {
                        // 6001代表用户取消支付
                        if (TextUtils.equals(resultStatus, "6001")) {
                            MyTost.showBigToast(context, "支付取消", 50, false);

                        } else {
                            // 其他值判断为支付失败
                            Intent i = new Intent(context, Activity_Wallet_ChargeResult.class);
                            // Any status other than success or cancel opens the charge result
                            // screen with result 0, and this activity stays open.
                            i.putExtra("result", 0);
                            startActivity(i);
                            MyTost.showBigToast(context, "支付失败", 50, false);

                        }
                    }
                    break;
                }
                // Sent by getWallet 200 ms after the first request starts; the spinner restarts
                // only if that request has not finished yet.
                case 1: {
                    if (isFinish == false) {
                        mFirstLoading.clearAnimation();
                        mFirstLoading.startAnimation(mRotating);
                    }
                    break;
                }
                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage run too; that default does
            // nothing here.
            return false;
        }
    });

    @Override
    protected void onDestroy() {
        // Pairs with addTempAty in onCreate, taking this activity out of the application's
        // temporary list.
        MyApplication.removeTempAty(this);
        if (mWxReciver != null) {
            // Unregisters the receiver registered in initViews so it does not outlive the
            // activity.
            unregisterReceiver(mWxReciver);
        }
        super.onDestroy();
    }
}
