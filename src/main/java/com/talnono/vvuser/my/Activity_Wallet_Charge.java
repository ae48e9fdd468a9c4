/*
 * Tops up the wallet: the user enters an amount and picks Alipay or WeChat Pay, and the confirm
 * button is enabled only when the amount is above zero and a method is chosen. Confirming posts
 * the amount and a method code; the reply's "content" is either an Alipay order string or a WeChat
 * order object. The Alipay string is paid through PayTask on a worker thread that hands its result
 * back through mHandler. The WeChat order is sent as a PayReq, and its outcome arrives later as a
 * "wxPays" broadcast to mReceiver. Success on either path opens Activity_Wallet_ChargeResult with
 * the amount.
 */
package com.talnono.vvuser.my;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.talnono.vvuser.ActivityBase;
import com.talnono.vvuser.MyApplication;
import com.talnono.vvuser.R;
import com.talnono.vvuser.entity.PayResult;
import com.talnono.vvuser.tools.MyDialogTools;
import com.talnono.vvuser.tools.MyTost;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_wallet_charge)
public class Activity_Wallet_Charge extends ActivityBase {
    @ViewInject(R.id.headView_title)
    private TextView mTitle;
    @ViewInject(R.id.charge_money)
    private EditText mMoney;
    @ViewInject(R.id.item_buttom_sure)
    private Button mSure;
    @ViewInject(R.id.item_loading)
    private View mLoading;
    /**
     * Formats the amount sent to the server and to the result screen with two decimals, rounding
     * half up once initViews sets the mode: "5" becomes "5.00" and 0.125 becomes "0.13".
     */
    private DecimalFormat df = new DecimalFormat("#0.00");
    /**
     * payMethod holds one of these three values; PAY_NONE means no method is selected, and
     * checkButton then keeps the confirm button disabled.
     */
    public static final int PAY_ALIPAY = 1;
    public static final int PAY_WECHAT = 2;
    public static final int PAY_NONE = -1;
    private int payMethod = PAY_NONE;
    @ViewInject(R.id.charge_aliImg)
    private ImageView mAliImg;
    @ViewInject(R.id.charge_weChateImg)
    private ImageView mWeImg;

    /**
     * The message "what" code for the Alipay result that the payment thread posts to mHandler.
     */
    public static final int SDK_PAY_FLAG = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        MyApplication.addTempAty(this);
        initViews();
    }

    private void initViews() {
        MyApplication.addTempAty(this);
        isDark(true, R.color.colorTrans, R.color.colorDark);
        df.setRoundingMode(RoundingMode.HALF_UP);
        mTitle.setText("充值");
        mSure.setText("确认充值");
        mSure.setEnabled(false);
        // Re-checks the confirm button on every edit; an empty field disables it directly.
        mMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s.toString())) {
                    mSure.setEnabled(false);
                } else if (s.toString().startsWith(".")) {
                    mMoney.setText("0.");
                    mMoney.setSelection(mMoney.getText().toString().length());
                } else {
                    checkButton();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Receives the WeChat Pay outcome; registered here and unregistered in onDestroy.
        IntentFilter filter = new IntentFilter("wxPays");
        registerReceiver(mReceiver, filter);
    }

    @Event(value = {R.id.headView_back, R.id.item_buttom_sure, R.id.charge_weChateView, R.id.charge_aliView}, type = View.OnClickListener.class)
    private void onClickMethod(View view) {
        switch (view.getId()) {
            case R.id.headView_back:
                onBackPressed();
                break;
            // Tapping a method toggles it: tapping the selected method clears it, and tapping the
            // other one switches. Image level 1 marks the selected method and 0 an unselected one,
            // and checkButton then updates the confirm button.
            case R.id.charge_aliView:
                if (payMethod == PAY_ALIPAY) {
                    payMethod = PAY_NONE;
                    mAliImg.setImageLevel(0);
                } else if (payMethod == PAY_WECHAT) {
                    payMethod = PAY_ALIPAY;
                    mAliImg.setImageLevel(1);
                    mWeImg.setImageLevel(0);
                } else {
                    payMethod = PAY_ALIPAY;
                    mAliImg.setImageLevel(1);
                }
                checkButton();
                break;
            case R.id.charge_weChateView:
                if (payMethod == PAY_ALIPAY) {
                    payMethod = PAY_WECHAT;
                    mAliImg.setImageLevel(0);
                    mWeImg.setImageLevel(1);
                } else if (payMethod == PAY_WECHAT) {
                    payMethod = PAY_NONE;
                    mWeImg.setImageLevel(0);
                } else {
                    payMethod = PAY_WECHAT;
                    mWeImg.setImageLevel(1);
                }
                checkButton();
                break;
            case R.id.item_buttom_sure:
                // Shows the spinner and disables the button before the request; onFinished in
                // chargeMoney restores them.
                startLoading();
                switch (payMethod) {
                    case PAY_NONE:
                        MyTost.showCenterToast(context, "请选择一种付款方式", 50);
                        break;
                    case PAY_ALIPAY:
                        // The method code sent to the server is "2" for Alipay and "1" for WeChat
                        // Pay.
                        chargeMoney("2");
                        break;
                    case PAY_WECHAT:
                        chargeMoney("1");
                        break;

                }
                break;

        }
    }

    /**
     * Posts the token, method code and amount. The amount is re-parsed from the field and
     * formatted with df, so "12.5" is sent as "12.50".
     */
    private void chargeMoney(String payType) {
        RequestParams params = new RequestParams("https://backend.example/api.php?op=user_mywallet&a=Recharge");
        params.addBodyParameter("token", MyApplication.user.getToken());
        params.addBodyParameter("type", payType);
        params.addBodyParameter("money", df.format(Double.parseDouble(mMoney.getText().toString())));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("-----", "-----钱包充值=" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("success")) {
                        // The reply format is chosen from payMethod as it is when the reply
                        // arrives, not from the payType that was sent.
                        if (payMethod == PAY_ALIPAY) {
                            String orderInfo = object.getString("content");
                            // Every "amp;" is removed from the Alipay order string, which turns
                            // each "&amp;" into a plain "&" before the string goes to the SDK.
                            aliPay(orderInfo.replace("amp;", ""));
                        } else if (payMethod == PAY_WECHAT) {
                            // For WeChat, "content" is itself a JSON string holding the seven
                            // PayReq fields. A missing field throws JSONException and ends in the
                            // network-error toast.
                            JSONObject wxOrder = new JSONObject(object.getString("content"));
                            String appid = wxOrder.getString("appid");
                            String noncestr = wxOrder.getString("noncestr");
                            String aPackage = wxOrder.getString("package");
                            String partnerid = wxOrder.getString("partnerid");
                            String prepayid = wxOrder.getString("prepayid");
                            String sign = wxOrder.getString("sign");
                            long timestamp = wxOrder.getLong("timestamp");
                            WeChatPay(appid, noncestr, aPackage, partnerid, prepayid, timestamp, sign);
                        }
                    } else {
                        // The same three session-related resources trigger the re-login dialog and
                        // MyApplication.exit; other messages are shown as a toast.
                        String content = object.getString("content");
                        if (TextUtils.equals(getResources().getString(R.string.noExistToken), content) || TextUtils.equals(getResources().getString(R.string.lock), content) || TextUtils.equals(getResources().getString(R.string.userNoExist), content)) {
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
                    MyTost.showCenterToast(context, getResources().getString(R.string.netWrong), 50);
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
                // Restores the button and spinner once the request ends. For Alipay this happens
                // as soon as the order arrives, while payment continues on its own thread.
                stopLoading();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Leaves the temp activity group and drops the receiver registered in initViews.
        MyApplication.removeTempAty(this);
        if (mReceiver != null) unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    /**
     * Created on the activity's thread, so the Alipay result map posted from aliPay's worker
     * thread is handled there and can touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // Success passes result 1 and the amount, reformatted with df, for the
                        // result screen to display.
                        Intent i = new Intent(context, Activity_Wallet_ChargeResult.class);
                        i.putExtra("result", 1);
                        i.putExtra("money", df.format(Double.parseDouble(mMoney.getText().toString())));
                        startActivity(i);
                    } else {
                        // Status "6001" only shows a toast and stays on this screen. Any other
                        // non-"9000" status opens the result screen with result 0 and also shows a
                        // failure toast.
                        if (TextUtils.equals(resultStatus, "6001")) {
                            MyTost.showBigToast(context, "支付取消", 50, false);
                        } else {
                            Intent i = new Intent(context, Activity_Wallet_ChargeResult.class);
                            i.putExtra("result", 0);
                            startActivity(i);
                            MyTost.showBigToast(context, "支付失败", 50, false);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    private void aliPay(final String orderInfo) {
        // payV2 blocks until the Alipay flow ends, so it runs on a new thread; its result map goes
        // back to mHandler as an SDK_PAY_FLAG message.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(Activity_Wallet_Charge.this);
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

    /**
     * Sets MyApplication.PAY_WAYS to 11, the same value mReceiver requires in the broadcast's
     * "ways" extra. It then copies the server's order fields into a PayReq, with the timestamp as
     * a string, and sends it through MyApplication.api.
     */
    public void WeChatPay(String appid, String noncestr, String aPackage, String partnerid, String prepayid, long timestamp, String sign) {
        MyApplication.PAY_WAYS = 11;
        PayReq req = new PayReq();
        req.appId = appid;
        req.partnerId = partnerid;
        req.prepayId = prepayid;
        req.nonceStr = noncestr;
        req.timeStamp = timestamp + "";
        req.packageValue = aPackage;
        req.sign = sign;
        MyApplication.api.sendReq(req);
    }

    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent i) {
            if (TextUtils.equals("wxPays", i.getAction())) {
                // A broadcast without a "ways" extra defaults to 10 and is ignored; only 11, the
                // value WeChatPay sets, is handled.
                int payWays = i.getIntExtra("ways", 10);
                if (payWays == 11) {
                    // The "success" code picks the outcome: 0 opens the result screen with the
                    // formatted amount, and -2 and -1 show cancel and failure toasts. A missing
                    // extra defaults to -1, and any other code does nothing.
                    int result = i.getIntExtra("success", -1);
                    if (result == 0) {
                        Intent intent = new Intent(c, Activity_Wallet_ChargeResult.class);
                        intent.putExtra("result", 1);
                        intent.putExtra("money", df.format(Double.parseDouble(mMoney.getText().toString())));
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_bottom_in, R.anim.zoomout);
                    } else if (result == -2) {
                        MyTost.showBigToast(c, "已取消支付", 50, false);
                    } else if (result == -1) {
                        MyTost.showBigToast(c, "支付失败", 50, false);
                    }
                }
            }
        }
    };

    /**
     * Clears the button text and disables the button while the spinner shows, so a second tap
     * cannot post another order during the request.
     */
    public void startLoading() {
        load.startLoading(false);
        mSure.setText("");
        mSure.setEnabled(false);
        mLoading.setVisibility(View.VISIBLE);
        mLoading.startAnimation(MyApplication.mRotate);
    }

    /**
     * Re-enables the button even if the field is empty or no method is selected; the next edit or
     * method tap runs checkButton again.
     */
    public void stopLoading() {
        load.stopLoading();
        mSure.setEnabled(true);
        mSure.setText("确认充值");
        mLoading.clearAnimation();
        mLoading.setVisibility(View.GONE);
    }

    /**
     * Enables the confirm button only for a non-empty amount that is still above zero after being
     * formatted with MyApplication.df and parsed back, and only when a method is chosen; "0" or
     * "0." keeps it disabled.
     */
    private void checkButton() {
        if (TextUtils.isEmpty(mMoney.getText().toString())) {
            mSure.setEnabled(false);
        } else if (Double.parseDouble(MyApplication.df.format(Double.parseDouble(mMoney.getText().toString()))) <= 0) {
            mSure.setEnabled(false);
        } else if (payMethod == PAY_NONE) {
            mSure.setEnabled(false);
        } else {
            mSure.setEnabled(true);
        }

    }
}
