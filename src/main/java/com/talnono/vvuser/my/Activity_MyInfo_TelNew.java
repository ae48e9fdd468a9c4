/*
 * Lets the user switch the account to a new phone number by requesting an SMS code and then
 * submitting the number and code together. Two text watchers cap the number at 11 characters and
 * the code at 6, and both gate the confirm button through checkButton. A background thread ticks
 * once a second into mHandler, which runs the resend countdown only while isOpen is set by a
 * successful send. changePhone posts the change, updates the in-memory user and the saved phone on
 * success, and sends certain server errors to a forced re-login.
 */
package com.talnono.vvuser.my;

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
import android.widget.TextView;

import com.talnono.vvuser.ActivityBase;
import com.talnono.vvuser.AllShareP;
import com.talnono.vvuser.MyApplication;
import com.talnono.vvuser.R;
import com.talnono.vvuser.tools.MyDialogTools;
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
 * 输入新手机号
 */
@ContentView(R.layout.activity_myinfo_telinput)
public class Activity_MyInfo_TelNew extends ActivityBase {

    @ViewInject(R.id.headView_title)
    private TextView mTitle;
    @ViewInject(R.id.item_buttom_sure)
    private Button mSure;//完成
    @ViewInject(R.id.item_loading)
    private View mLoading;
    @ViewInject(R.id.message_tel)
    private EditText mEtTel;//电话号码
    @ViewInject(R.id.message_get)
    private TextView mGetMessage;//获取验证码
    @ViewInject(R.id.message_et)
    private EditText mCode;//验证码

    /**
     * Set true only after the server confirms an SMS was sent. While it is false the handler
     * ignores ticks, so the resend view keeps whatever state the click or the send callback left
     * it in.
     */
    Boolean isOpen = false;//是否计时中
    Thread mThread;
    /**
     * Seconds remaining in the countdown. The handler decrements it and resets it to 60 when it
     * reaches 0, so each countdown starts fresh.
     */
    private int time = 60;//验证码倒计时

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initViews();
    }

    private void initViews() {
        isDark(true, R.color.colorTrans, R.color.colorDark);
        // Registers this screen in the application's temporary activity list. onDestroy removes
        // it, and a successful change calls clearTemp.
        MyApplication.addTempAty(this);
        mTitle.setText("更改手机号");
        mSure.setText("完成");
        mEtTel.setText("");
        mEtTel.setEnabled(true);

        mEtTel.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button is disabled whenever the number is shorter than 11 characters. At 11
                // or more, checkButton decides, because the code must also be long enough.
                if (!TextUtils.isEmpty(s.toString()) && s.toString().length() >= 11) {
                    if (s.toString().length() > 11) {
                        // Example: pasting "1381234567899" (13 chars) keeps "13812345678". The
                        // setText call fires this watcher again with 11 characters, which then
                        // takes the checkButton path without truncating.
                        String editable = s.toString().substring(0, 11);
                        mEtTel.setText(editable);
                        // Moves the cursor to the end, since setText would otherwise leave it at
                        // the start.
                        mEtTel.setSelection(mEtTel.getText().toString().length());
                    }
                    checkButton();
                } else {
                    mSure.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same pattern as the number watcher, with the code capped at 6 characters.
                if (!TextUtils.isEmpty(s.toString()) && s.toString().length() >= 6) {
                    if (s.toString().length() > 6) {
                        String editable = s.toString().substring(0, 6);
                        mCode.setText(editable);
                        mCode.setSelection(mCode.getText().toString().length());
                    }
                    checkButton();
                } else {
                    mSure.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        //验证码倒计时
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Posts message 1 to mHandler every second for the life of the screen, even before
                // any code is sent. The handler decides whether a tick matters, and this loop
                // touches no views because only the main thread may.
                while (true) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // onDestroy interrupts the thread, so sleep throws and the break ends the
                        // loop. If the interrupt lands between sleeps, the flag stays set and the
                        // next sleep throws at once.
                        break;
                    }
                    mHandler.sendEmptyMessage(1);
                }
            }
        });
        mThread.start();
    }

    /**
     * Shared gate used by both watchers. It enables the button only when the number has at least
     * 11 characters and the code at least 6, so editing one field re-checks the other.
     */
    private void checkButton() {
        if (!TextUtils.isEmpty(mEtTel.getText().toString()) && mEtTel.getText().toString().length() >= 11
                && !TextUtils.isEmpty(mCode.getText().toString()) && mCode.getText().toString().length() >= 6) {
            mSure.setEnabled(true);
        } else {
            mSure.setEnabled(false);
        }
    }

    //倒计时handler
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Runs on the main thread. With time at 60, the first tick after a send shows
            // "(60s)重新发送" and leaves 59. The tick that shows "(1s)" brings time to 0, which clears
            // isOpen, restores 60 and re-enables the resend view, so one countdown spans 60 ticks.
            if (isOpen) {
                mGetMessage.setText("(" + time + "s)重新发送");
                time--;
                if (time == 0) {
                    isOpen = false;
                    time = 60;
                    mGetMessage.setText("重新发送");
                    mGetMessage.setEnabled(true);
                }
            }
            // Returning false lets the Handler's own handleMessage run as well; this Handler is
            // not subclassed, so that step does nothing.
            return false;
        }
    });

    @Event({R.id.headView_back, R.id.message_get, R.id.item_buttom_sure})
    private void onClickMethod(View v) {
        switch (v.getId()) {
            case R.id.headView_back:
                onBackPressed();
                break;

            case R.id.message_get://发送验证码
                // Disabled before the request so repeated taps cannot send several codes.
                // sendMessage re-enables it on a refusal or network error, and the countdown
                // re-enables it after a success.
                mGetMessage.setEnabled(false);
                sendMessage();
                break;

            case R.id.item_buttom_sure:
                changePhone();
                break;
        }
    }

    /**
     * Swaps the confirm button for the spinning loading view while a request runs. mRotating is
     * inherited from the base class.
     */
    public void startLoading() {
        mSure.setText("");
        mSure.setEnabled(false);
        mLoading.setVisibility(View.VISIBLE);
        mLoading.startAnimation(mRotating);
    }

    /**
     * Undoes startLoading. changePhone calls it from onFinished, so the button comes back after
     * success, server refusal or unparseable JSON alike.
     */
    public void endLoading() {
        mSure.setText("更改手机号");
        mSure.setEnabled(true);
        mLoading.clearAnimation();
        mLoading.setVisibility(View.GONE);
    }

    /**
     * 验证
     */
    private void verifyCode() {
        load.startLoading(false);

        startLoading();

        RequestParams params = new RequestParams("https://api.example/api.php?op=shop_register&a=VerifyCode");
        params.addBodyParameter("phone", mEtTel.getText().toString());
        params.addBodyParameter("code", mCode.getText().toString());

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    boolean success = object.getBoolean("success");
                    if (success) {
                        changePhone();
                    } else {
                        endLoading();
                        MyTost.showBigToast(context, object.getString("content"), 50, false);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                MyTost.showCenterToast(context, getResources().getString(R.string.netWrong),50);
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

    /**
     * 修改手机号
     */
    private void changePhone() {
        // load is the base class's loading indicator. It is stopped in onFinished, which the
        // xUtils callback runs after success, error or cancel.
        load.startLoading(false);

        startLoading();

        // Sends the session token, the number held on the user object as oldphone, the typed
        // number as newphone and the typed code.
        RequestParams params = new RequestParams("https://api.example/api.php?op=user_info&a=UpdatePhone");
        params.addBodyParameter("token", MyApplication.user.getToken());
        params.addBodyParameter("oldphone", MyApplication.user.getPhone());
        params.addBodyParameter("newphone", mEtTel.getText().toString());
        params.addBodyParameter("code", mCode.getText().toString());

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("-------", "---------更改密码=" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    boolean success = object.getBoolean("success");
                    if (success) {
                        MyTost.showBigToast(context, "修改成功", 50, true);
                        // Updates both the in-memory user and the persisted phone, so
                        // Activity_MyPhone's onResume shows the new number when that screen is
                        // shown again.
                        MyApplication.user.setPhone(mEtTel.getText().toString());
                        AllShareP.savePhone(context, mEtTel.getText().toString());
                        // Clears the temporary activity list this screen joined in initViews.
                        MyApplication.clearTemp();
                    } else {
                        String content = object.getString("content");
                        // These three server messages, compared against string resources, mean the
                        // session is no longer valid. The user must confirm a dialog, after which
                        // MyApplication.exit runs; any other message is shown as a toast.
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
                            MyTost.showCenterToast(context, object.getString("content"),50);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                MyTost.showCenterToast(context, getResources().getString(R.string.netWrong),50);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                load.stopLoading();
                // Runs after every outcome, so the confirm button is restored even when JSON
                // parsing throws.
                endLoading();
            }
        });

    }

    /**
     * 发送验证码
     */
    private void sendMessage() {

        RequestParams params = new RequestParams("https://api.example/api.php?op=shop_register&a=SendverifyCode");//发送验证码
        params.addBodyParameter("phone", mEtTel.getText().toString());
        params.addBodyParameter("type", "4");

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    boolean success = object.getBoolean("success");
                    if (success) {
                        // Starts the countdown. The next tick from the background thread shows 60
                        // seconds.
                        isOpen = true;
                        MyTost.showCenterToast(context, "发送成功",50);
                    } else {
                        // The server refused the send, so the resend view becomes usable again at
                        // once and no countdown starts.
                        mGetMessage.setEnabled(true);
                        MyTost.showCenterToast(context, object.getString("content"),50);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mGetMessage.setEnabled(true);
                MyTost.showCenterToast(context, getResources().getString(R.string.netWrong),50);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    @Override
    protected void onDestroy() {
        MyApplication.removeTempAty(this);
        // 停止倒计时线程
        if (mThread != null) {
            // Interrupting wakes the sleeping thread so its loop exits. Without it, the thread
            // would keep posting to mHandler after the screen is gone.
            mThread.interrupt();
        }
        super.onDestroy();
    }
}
