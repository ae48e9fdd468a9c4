/*
 * Binds a phone number to an account that arrives as a serialized User under the intent extra
 * "user", identified by openid, nickname and head-image URL. The user types a phone number and an
 * SMS code; text watchers enable the get-code and bind buttons only once enough digits are
 * present. Tapping get-code posts a verification request whose completion sets isSending. A
 * background thread posts message 1 to mHandler every second, and mHandler counts `time` down from
 * 60 while isSending is true. Binding posts phone, code and account fields; on success the
 * returned token, phone and id go into the user before autoLogin runs with that token.
 */
package com.talnono.vvuser.login;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.talnono.vvuser.ActivityBase;
import com.talnono.vvuser.Activity_Main;
import com.talnono.vvuser.AllShareP;
import com.talnono.vvuser.MyApplication;
import com.talnono.vvuser.R;
import com.talnono.vvuser.entity.User;
import com.talnono.vvuser.tools.BitmapHandler;
import com.talnono.vvuser.tools.MyTools;
import com.talnono.vvuser.tools.MyTost;
import com.google.gson.Gson;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 微信登录后重新绑定手机号界面
 */
@ContentView(R.layout.activity_wxcode)
public class Activity_WXCode extends ActivityBase {

    @ViewInject(R.id.headView_title)
    private TextView mTitle;
    @ViewInject(R.id.wxCode_headImg)
    private ImageView mHeadImg;
    @ViewInject(R.id.wxCode_name)
    private TextView mName;
    @ViewInject(R.id.wxCode_phone)
    private EditText mEtPhone;
    @ViewInject(R.id.wxCode_code)
    private EditText mEtCode;
    @ViewInject(R.id.wxCode_getMessage)
    private TextView mGetMessage;
    @ViewInject(R.id.item_buttom_sure)
    private Button mBind;

    @ViewInject(R.id.item_loading)
    private View mLoading;

    /**
     * Read from the "user" extra and used without a null check in initViews, so the launching
     * screen must always supply it.
     */
    User user;
    /**
     * Becomes true only in the send request's onFinished and false when the countdown reaches
     * zero; while true, the phone watcher keeps the get-code button disabled.
     */
    boolean isSending = false;

    /**
     * Seconds shown in the resend label: each tick displays the value and then decrements it.
     * After a send, ticks show 60 down to 1, and the next tick (time == 0) re-enables the button
     * and resets the value to 60.
     */
    private int time = 60;//获取验证码的倒计时

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initViews, because the @ViewInject fields stay null until injection; the
        // layout itself comes from @ContentView.
        x.view().inject(this);
        initViews();
    }

    private void initViews() {
        // Registers this screen in the application's temporary activity list; onDestroy removes it
        // again.
        MyApplication.addTempAty(this);
        isDark(true, R.color.colorTrans, R.color.colorDark);
        mTitle.setText("绑定手机号并验证");
        mBind.setText("绑定手机号");
        // Both buttons start disabled, and only the text watchers or endLoading turn them back on.
        mBind.setEnabled(false);
        Intent intent = getIntent();
        mGetMessage.setEnabled(false);

        user = (User) intent.getSerializableExtra("user");
        //加载头像
        if (TextUtils.isEmpty(user.getWheadurl())) {
            // With no head-image URL, a bundled profile picture is decoded and cropped into a
            // circle instead of loading from the network.
            mHeadImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_1_140)));
        } else {
            x.image().bind(mHeadImg, user.getWheadurl(), MyApplication.imageOptions);
        }
        //显示微信呢称
        mName.setText(user.getNickname());

        mEtPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // A phone of 11 or more characters enables get-code, unless a countdown is
                // running. Colours follow the state: colorAA while counting down, colorFac when
                // enabled, and colorFDE2A3 when the number is too short and idle.
                if (!TextUtils.isEmpty(charSequence.toString()) && charSequence.toString().length() >= 11) {//输入长度不为空
                    if (isSending) {
                        mGetMessage.setEnabled(false);
                        mGetMessage.setTextColor(ContextCompat.getColor(context, R.color.colorAA));
                    } else {
                        mGetMessage.setEnabled(true);
                        mGetMessage.setTextColor(ContextCompat.getColor(context, R.color.colorFac));
                    }
                    // Rechecks both fields, since binding also needs a code of at least 6
                    // characters.
                    checks();
                } else {
                    mGetMessage.setEnabled(false);
                    if (isSending) {
                        mGetMessage.setTextColor(ContextCompat.getColor(context, R.color.colorAA));
                    } else {
                        mGetMessage.setTextColor(ContextCompat.getColor(context, R.color.colorFDE2A3));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        mEtCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // A code of 6 or more characters defers to checks, which also requires the phone
                // number; shorter codes disable binding directly.
                if (!TextUtils.isEmpty(charSequence.toString()) && charSequence.toString().length() >= 6) {//输入长度不为空
                    checks();
                } else {
                    mBind.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // The ticker loops forever, sleeping one second and then posting message 1. It ends only
        // when interrupted, which makes sleep throw and breaks the loop; onDestroy triggers this.
        if (mThread == null) {
            mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            break;
                        }
                        mHandler.sendEmptyMessage(1);
                    }
                }
            });
            mThread.start();
        }

    }

    /**
     * 检查输入状态
     */
    private void checks() {
        // Binding is enabled only when the phone has at least 11 characters and the code at least
        // 6. For example, an 11-digit phone with a 5-digit code leaves the button disabled.
        if (TextUtils.isEmpty(mEtPhone.getText().toString()) || TextUtils.isEmpty(mEtCode.getText().toString())
                || mEtPhone.getText().toString().length() < 11 || mEtCode.getText().toString().length() < 6) {
            mBind.setEnabled(false);
        } else {
            mBind.setEnabled(true);
        }
    }

    @Event({R.id.headView_back, R.id.wxCode_getMessage, R.id.item_buttom_sure})
    private void onClickMethod(View view) {
        switch (view.getId()) {
            case R.id.headView_back:
                onBackPressed();
                break;
            case R.id.wxCode_getMessage:
                // The button is disabled at once so repeated taps cannot send twice; the countdown
                // starts later, in the request's onFinished.
                mGetMessage.setEnabled(false);
                mGetMessage.setTextColor(ContextCompat.getColor(context, R.color.colorAA));
                sendMessage();
                break;
            case R.id.item_buttom_sure:
                bindPhone();
                break;
        }
    }

    /**
     * 绑定电话号码
     */
    private void bindPhone() {
        // Loading disables the bind button for the whole request. It is re-enabled by endLoading
        // on failure here, or after autoLogin finishes.
        startLoading();
        RequestParams requestParams = new RequestParams("https://backend.example/api.php?op=user_login&a=BangDing");
        requestParams.addBodyParameter("phone", mEtPhone.getText().toString());
        requestParams.addBodyParameter("openid", user.getOpenid());
        requestParams.addBodyParameter("nickname", user.getNickname());
        requestParams.addBodyParameter("headimgurl", user.getWheadurl());
        requestParams.addBodyParameter("code", mEtCode.getText().toString());
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // The response carries a boolean "success". On success, "content" is itself a
                    // JSON string holding token, phone and id; on failure, "content" is the
                    // message shown to the user.
                    if (object.getBoolean("success")) {
                        JSONObject ob = new JSONObject(object.getString("content"));
                        user.setToken(ob.getString("token"));
                        user.setPhone(ob.getString("phone"));
                        user.setId(ob.getString("id"));
                        // The loading state is left running here; autoLogin's onFinished ends it.
                        autoLogin(user);
                    } else {
                        endLoading();
                        MyTost.showBigToast(context, object.getString("content"), 50, false);
                    }
                } catch (JSONException e) {
                    endLoading();
                    MyTost.showCenterToast(context, getResources().getString(R.string.netWrong), 50);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                endLoading();
                MyTost.showCenterToast(context, getResources().getString(R.string.netWrong), 50);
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
     * 绑定手机号成功后自动登录
     *
     * @param user 用户
     */
    private void autoLogin(final User user) {
        RequestParams requestParams = new RequestParams("https://backend.example/api.php?op=user_login&a=AutoLogin");
        requestParams.addBodyParameter("token", user.getToken());
        // The device id is the MD5 of the phone joined with MyTools.getUniquePsuedoID(). The same
        // value goes to the server and becomes the push tag, so both use one identifier.
        final String deviceId = MD5.md5(user.getPhone() + MyTools.getUniquePsuedoID());
        requestParams.addBodyParameter("deviceid", deviceId);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("success")) {
                        // The global user is replaced by the server's copy, while the saved token
                        // and phone come from the user returned by the bind step.
                        MyApplication.user = new Gson().fromJson(object.getString("content"), User.class);
                        //保存在本地属性文件
                        AllShareP.saveToken(context, user.getToken());
                        AllShareP.savePhone(context, user.getPhone());
                        //绑定推送的标签，利用唯一码
                        Set<String> set = new HashSet<>();
                        set.add(deviceId);//唯一标识作为标签
                        // Tags this installation with the single device id, passing
                        // MyApplication.JPUSH along with it.
                        JPushInterface.addTags(context, MyApplication.JPUSH, set);
                        // Asks any receiver of "mainRefresh" to reload; this branch does not
                        // finish the activity itself.
                        sendBroadcast(new Intent("mainRefresh"));
                    } else {
                        String content = object.getString("content");
                        // The content is matched against three string resources: a missing token,
                        // a locked account and a nonexistent user. Any match clears the saved
                        // token and temporary activities and returns to Activity_Main.
                        if (TextUtils.equals(getResources().getString(R.string.noExistToken), content) || TextUtils.equals(getResources().getString(R.string.lock), content)
                                || TextUtils.equals(getResources().getString(R.string.userNoExist), content)) {//票据失效，或者封号操作
                            AllShareP.saveToken(context, "");
                            MyApplication.clearTemp();
                            Intent i = new Intent(context, Activity_Main.class);
                            startActivity(i);
                            overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                            finish();
                        } else {
                            MyTost.showCenterToast(context, object.getString("content"), 50);
                        }
                    }
                } catch (JSONException e) {
                    // Parse errors are only printed; onFinished still clears the temporary
                    // activities and ends loading.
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
                // Runs after each outcome, success or failure, so the loading state is always
                // undone here.
                MyApplication.clearTemp();
                endLoading();
            }
        });
    }

    /**
     * 开始加载
     */
    public void startLoading() {
        // Besides the shared loading overlay, the bind button is emptied of text and a rotating
        // view spins in its place.
        load.startLoading(false);
        mBind.setEnabled(false);
        mBind.setText("");
        mLoading.setVisibility(View.VISIBLE);
        mLoading.startAnimation(mRotating);
    }

    /**
     * 结束加载
     */
    public void endLoading() {
        // Reverses startLoading and always re-enables binding with its original label, whatever
        // the field contents.
        load.stopLoading();
        mBind.setEnabled(true);
        mBind.setText("绑定手机号");
        mLoading.clearAnimation();
        mLoading.setVisibility(View.GONE);
    }

    /**
     * 发送获取验证码信息
     */
    private void sendMessage() {
        RequestParams requestParams = new RequestParams("https://backend.example/api.php?op=shop_register&a=SendverifyCode");
        requestParams.addBodyParameter("phone", mEtPhone.getText().toString());
        // Sends the phone number with the fixed type value "3".
        requestParams.addBodyParameter("type", "3");
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("success")) {
                        MyTost.showCenterToast(context, "发送成功", 50);
                    } else {
                        // Server messages beginning with "触发" are replaced with the shorter "发送频繁"
                        // notice; other messages are shown as sent.
                        if (object.getString("content").startsWith("触发")) {
                            MyTost.showBigToast(context, "发送频繁", 50, false);
                        } else {
                            MyTost.showBigToast(context, object.getString("content"), 50, false);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                MyTost.showCenterToast(context, getResources().getString(R.string.netWrong), 50);
                // onFinished still runs after this, so the countdown starts even when the request
                // failed.
                mGetMessage.setEnabled(false);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Set after any completed request, success or error, which starts the mHandler
                // countdown on the next tick.
                isSending = true;
            }
        });
    }

    Thread mThread;
    /**
     * Created by a field initializer on the main thread, so handleMessage runs on the UI thread
     * and may update views; ticks arriving while isSending is false do nothing.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == 1) {
                if (isSending) {
                    if (time == 0) {
                        mGetMessage.setEnabled(true);
                        mGetMessage.setText("重新获取");
                        mGetMessage.setTextColor(ContextCompat.getColor(context, R.color.colorFac));
                        isSending = false;
                        time = 60;

                    } else {
                        mGetMessage.setText("(" + time + ")" + "重新获取");
                        time--;
                    }
                }
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    @Override
    protected void onDestroy() {
        // Interrupting the ticker ends its loop, so no more messages are posted to a destroyed
        // screen.
        if (mThread != null) {
            mThread.interrupt();
        }
        MyApplication.removeTempAty(this);
        super.onDestroy();
    }
}
