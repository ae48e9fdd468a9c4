/*
 * Verifies the user's stored phone number before it is changed. The number is shown read-only; the
 * user asks the server to send a code, types it in, and a successful VerifyCode reply opens
 * Activity_MyInfo_TelNew. A background thread posts an empty message to mHandler every second for
 * the activity's whole life. The handler counts down only while isOpen is true, which sendMessage
 * sets when its request finishes, and it re-enables the send link once the count runs out.
 * onActivityResult passes a new number back to the caller, and onDestroy interrupts the ticker and
 * calls removeTempAty to pair with addTempAty.
 */
package com.talnono.vvuser.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talnono.vvuser.ActivityBase;
import com.talnono.vvuser.MyApplication;
import com.talnono.vvuser.R;
import com.talnono.vvuser.tools.MyTost;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 验证手机
 */
@ContentView(R.layout.activity_myinfo_telinput)
public class Activity_MyInfo_TelInput extends ActivityBase {
    @ViewInject(R.id.headView_title)
    private TextView mTitle;
    @ViewInject(R.id.item_buttom_sure)
    private Button mSure;
    @ViewInject(R.id.item_loading)
    private View mLoading;
    @ViewInject(R.id.message_tel)
    private EditText mTel;
    @ViewInject(R.id.message_get)
    private TextView mGetMessage;
    @ViewInject(R.id.message_et)
    private EditText mEtCode;
    /**
     * Set to this in onCreate and used by the network callbacks for toasts and intents.
     */
    private Context context;
    Thread mThread;
    /**
     * True only while a countdown is running; ticks that arrive while it is false change nothing.
     */
    boolean isOpen = false;
    /**
     * Seconds left in the countdown, reset to 60 when it reaches 0.
     */
    private int time = 60;
    /**
     * Built with the no-Looper constructor during construction, so it is bound to the main
     * thread's looper; handleMessage can therefore touch views even though the ticks are sent from
     * mThread.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {


            if (isOpen) {
                // The label is written before the decrement, so ticks show (60s) down to (2s); on
                // the 60th tick it writes (1s), time reaches 0, and the label is at once replaced
                // by 重新发送 and the link re-enabled, about 60 s after the countdown began.
                mGetMessage.setText("(" + time + "s)重新发送");
                time--;
                if (time == 0) {
                    isOpen = false;
                    time = 60;
                    mGetMessage.setText("重新发送");
                    mGetMessage.setEnabled(true);
                }

            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        context = this;
        initViews();
    }

    private void initViews() {
        isDark(true, R.color.colorTrans, R.color.colorDark);
        MyApplication.addTempAty(this);
        mTitle.setText("验证手机");
        mSure.setText("验证");
        mTel.setEnabled(false);
        mTel.setText(MyApplication.user.getPhone());
        // The ticker starts here and sends a message every second whether or not a countdown is
        // active; only an interrupt breaks the loop, through the InterruptedException thrown by
        // sleep.
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(1000);
                        mHandler.sendEmptyMessage(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;

                    }


                }
            }
        });
        mThread.start();

        mEtCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Verification is allowed from 6 characters on: 12345 keeps the button disabled
                // and 123456 enables it.
                if (!TextUtils.isEmpty(s.toString()) && s.toString().length() >= 6) {
                    mSure.setEnabled(true);
                } else {
                    mSure.setEnabled(false);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    @Event(value = {R.id.headView_back, R.id.message_get, R.id.item_buttom_sure})
    private void onClickMethod(View view) {

        switch (view.getId()) {
            case R.id.headView_back:
                onBackPressed();
                break;

            case R.id.message_get:
                // The link stays disabled until the countdown ends; because isOpen is set in
                // onFinished, the countdown also starts after a failed or rejected request.
                mGetMessage.setEnabled(false);

                sendMessage();
                break;

            case R.id.item_buttom_sure:
                verifyCode();
                break;

        }
    }

    /**
     * 校验验证码
     */
    private void verifyCode() {
        startLoading();
        // Posts the phone number stored on the user, not the text of the disabled field, together
        // with the typed code.
        RequestParams params = new RequestParams("https://vv-app.example/api.php?op=shop_register&a=VerifyCode");
        params.addBodyParameter("phone", MyApplication.user.getPhone());
        params.addBodyParameter("code", mEtCode.getText().toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("success")) {
                        Intent i = new Intent(context, Activity_MyInfo_TelNew.class);
                        startActivity(i);
                    } else {
                        // On a rejected code the server's content message is shown and the user
                        // stays here to retry.
                        MyTost.showCenterToast(context, object.getString("content"), 50);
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
                endLoading();
            }
        });

    }

    /**
     * 按钮loading展开
     */
    public void startLoading() {
        // Shows the page-level loader as well as the button spinner; endLoading stops both when
        // onFinished runs.
        load.startLoading(false);
        mSure.setText("");
        mSure.setEnabled(false);
        mLoading.setVisibility(View.VISIBLE);
        mLoading.startAnimation(mRotating);
    }

    /**
     * 按钮loading关闭
     */
    public void endLoading() {
        load.stopLoading();
        mSure.setText("验证");
        mSure.setEnabled(true);
        mLoading.clearAnimation();
        mLoading.setVisibility(View.GONE);
    }

    /**
     * 发送验证码
     */
    private void sendMessage() {
        RequestParams params = new RequestParams("https://vv-app.example/api.php?op=shop_register&a=SendverifyCode");
        params.addBodyParameter("phone", MyApplication.user.getPhone());
        params.addBodyParameter("type", "4");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("success")) {
                        MyTost.showCenterToast(context, "发送成功", 50);
                    } else {
                        MyTost.showCenterToast(context, object.getString("content"), 50);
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
                // Runs after success, rejection or a network error, so the countdown starts
                // whatever the outcome; the next tick shows (60s).
                isOpen = true;
            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 30 with non-null data is handled: the tel extra is forwarded under
        // result code 3 and this screen closes; every other result is ignored.
        if (requestCode == 30) {
            if (data != null) {
                String tel = data.getStringExtra("tel");
                Intent i = new Intent();
                i.putExtra("tel", tel);
                setResult(3, i);
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (mThread != null) {
            // Interrupting the ticker ends its loop so it stops posting to mHandler after this
            // activity is gone.
            mThread.interrupt();
        }
        MyApplication.removeTempAty(this);
        super.onDestroy();
    }
}
