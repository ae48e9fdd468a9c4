/*
 * Phone-and-SMS-code login screen. A background thread sends the handler a tick every second, and
 * the handler runs the 60-second resend countdown only while openFlag is set. Two text watchers
 * cap the phone at 11 characters and the code at 6, and use checkButton to enable the actions. The
 * login post stores the returned user, token and phone, tags the device for push, broadcasts a
 * refresh and closes the screen. A WeChat authorization request is the alternative login path.
 */
package com.talnono.vvuser.login;

import android.content.Intent;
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
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.talnono.vvuser.ActivityBase;
import com.talnono.vvuser.AllShareP;
import com.talnono.vvuser.MyApplication;
import com.talnono.vvuser.R;
import com.talnono.vvuser.entity.User;
import com.talnono.vvuser.tools.MyTools;
import com.talnono.vvuser.tools.MyTost;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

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

@ContentView(R.layout.activity_login)
public class Activity_Login extends ActivityBase {
    @ViewInject(R.id.headView_title)
    private TextView mTitle;
    @ViewInject(R.id.headView_back)
    private View mBack;
    @ViewInject(R.id.headView_leftClose)
    private View mClose;
    @ViewInject(R.id.login_phone)
    private EditText mPhone;
    @ViewInject(R.id.login_code)
    private EditText mCode;
    @ViewInject(R.id.login_getMessage)
    private TextView mGetMessage;
    @ViewInject(R.id.item_buttom_sure)
    private Button mLogin;
    @ViewInject(R.id.item_loading)
    private View mLoading;
    /**
     * Ticker thread, started once in initViews and interrupted in onDestroy; it keeps ticking even
     * when no countdown is running.
     */
    Thread mThread;
    boolean openFlag=false;//定时任务是否开启
    private int times=60;//计算时间用
    /**
     * Built during construction on the main thread, so handleMessage runs there and can touch
     * views. Ticks do nothing unless openFlag is set. From times=60 the label shows 59, 58 and so
     * on. The tick that reaches 0 ends the countdown, re-enables the resend link and resets times
     * to 60 for the next send.
     */
    Handler mHandler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(openFlag) {
                times--;
                mGetMessage.setText("(" + times + ")重新获取");
                // The "(0)" text written above is replaced at once by the plain resend label.
                if (times == 0) {
                    openFlag = false;
                    mGetMessage.setEnabled(true);
                    mGetMessage.setText("重新获取");
                    mGetMessage.setTextColor(ContextCompat.getColor(context,R.color.colorFac));
                    times=60;
                }
            }
            return false;
        }
    });
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initViews();
    }

    private void initViews() {
        MyApplication.addTempAty(this);
        isDark(true, R.color.colorTrans, R.color.colorDark);
        mTitle.setText("");
        mClose.setVisibility(View.VISIBLE);
        mBack.setVisibility(View.GONE);
        mLogin.setText("快速登录");
        mLogin.setEnabled(false);
        mGetMessage.setEnabled(false);
        mPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // During a countdown, edits to the phone keep the resend link disabled and grey,
                // so typing cannot reopen it early.
                if(!openFlag) {
                    if (TextUtils.isEmpty(s.toString()) || s.toString().length() < 11) {
                        mGetMessage.setEnabled(false);
                        mGetMessage.setTextColor(ContextCompat.getColor(context, R.color.colorFDE2A3));
                    } else {
                        // Pasting 12 or more digits is cut to 11. setText fires this watcher again
                        // with exactly 11 characters, which then takes the enable branch.
                        if(s.toString().length()>11){
                            String string=s.toString ().substring (0, 11);
                            mPhone.setText (string);
                            mPhone.setSelection (mPhone.getText ().toString ().length ());
                        }
                        mGetMessage.setEnabled(true);
                        mGetMessage.setTextColor(ContextCompat.getColor(context, R.color.colorFac));
                        checkButton();
                    }
                }else{
                    mGetMessage.setEnabled(false);
                    mGetMessage.setTextColor(ContextCompat.getColor(context, R.color.colorAA));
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
                // Fewer than 6 characters disables login directly. More than 6 are cut back to 6,
                // and the resulting setText re-runs this check.
                if (TextUtils.isEmpty(s.toString()) || s.toString().length() < 6) {
                    mLogin.setEnabled(false);
                } else {
                    if(s.toString().length()>6){
                        String string=s.toString ().substring (0, 6);
                        mCode.setText (string);
                        mCode.setSelection (mCode.getText ().toString ().length ());
                    }
                    checkButton();
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The saved phone from the last successful login is prefilled. setText triggers the phone
        // watcher, so an 11-digit saved number enables the resend link right away.
        String phone = AllShareP.getPhone(context);
        if (!TextUtils.isEmpty(phone)) {
            mPhone.setText(phone);
            mPhone.setSelection(mPhone.getText().toString().length());
        }
        if(mThread==null) {
            mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        //循环
                        while (true) {
                            // Sleep comes first, so the first tick arrives one second after start.
                            // Interrupting during sleep throws InterruptedException and leaves the
                            // loop, which stops the thread.
                            Thread.sleep(1000);
                            mHandler.sendEmptyMessage(1);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
            mThread.start();
        }
    }

    /**
     * Because the watchers cap the lengths, login is enabled only with exactly 11 phone characters
     * and exactly 6 code characters.
     */
    private void checkButton() {
        if(TextUtils.isEmpty(mPhone.getText().toString())||mPhone.getText().toString().length()<11||TextUtils.isEmpty(mCode.getText().toString())||mCode.getText().toString().length()<6) {
            mLogin.setEnabled(false);
        }else{
            mLogin.setEnabled(true);
        }
    }

    /**
     * xUtils binds these four view ids to this method, so no click listeners are set by hand.
     */
    @Event({R.id.login_getMessage,R.id.headView_leftClose,R.id.login_weChat,R.id.item_buttom_sure})
    private void onClickMethod(View view){
        switch(view.getId()){
            case R.id.item_buttom_sure:
                login();
                break;
            case R.id.headView_leftClose:
                onBackPressed();
                break;
            case R.id.login_weChat:
                // WX_ENTRY is set before the request so the WeChat callback elsewhere in the app
                // can tell this authorization is for login.
                MyApplication.WX_ENTRY=MyApplication.WX_LOGIN;
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_demo_test";
                MyApplication.api.sendReq(req);
                break;
            case R.id.login_getMessage:
                // Disabled at once so repeated taps cannot send several requests. It stays
                // disabled until the countdown in mHandler finishes.
                mGetMessage.setEnabled(false);
                mGetMessage.setTextColor(ContextCompat.getColor(context,R.color.colorAA));
                sendMessage();
                break;
        }
    }

    private void login() {
        // start hides the label and disables the button, blocking double submits. end in
        // onFinished undoes this whatever the outcome.
        start();
        RequestParams mRequest = new RequestParams ("https://api.example/api.php?op=user_login&a=Login");
        mRequest.addBodyParameter ("phone",mPhone.getText ().toString ());
        mRequest.addBodyParameter ("code",mCode.getText ().toString ());
        // The device id is an MD5 of the phone text plus MyTools.getUniquePsuedoID. The same value
        // is sent with the login and later set as the only JPush tag.
        final String deviceid= MD5.md5(mPhone.getText ().toString ()+ MyTools.getUniquePsuedoID ());
        mRequest.addBodyParameter ("deviceid",deviceid);
        x.http ().post (mRequest, new Callback.CommonCallback<String> () {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jo=new JSONObject (result);
                    if(jo.getBoolean ("success")){
                        // On success, content holds the user JSON, which Gson maps into the
                        // app-wide User. The token and phone are then persisted for later sessions
                        // and prefilling.
                        MyApplication.user=new Gson ().fromJson (jo.getString ("content"),User.class);
                        AllShareP.saveToken(context,MyApplication.user.getToken ());
                        AllShareP.savePhone (context,mPhone.getText ().toString ());
                        Set<String> stringSet=new HashSet<> ();
                        stringSet.add (deviceid);
                        // setTags is given a one-element set, so the tags registered under
                        // MyApplication.JPUSH are just this device id.
                        JPushInterface.setTags (context, MyApplication.JPUSH, stringSet);
                        // The "mainRefresh" broadcast lets receivers reload with the new user
                        // before this screen closes.
                        sendBroadcast(new Intent("mainRefresh"));
                        onBackPressed ();
                    }else{
                        // On failure, content holds a readable message that is shown as-is.
                        String message=jo.getString ("content");
                        MyTost.showBigToast(context,message,50,false);
                    }

                } catch (JSONException e) {
                    // A reply that is not the expected JSON is reported with the same
                    // network-error toast as a transport failure.
                    MyTost.showCenterToast(context,getResources().getString(R.string.netWrong),50);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                MyTost.showCenterToast(context,getResources().getString(R.string.netWrong),50);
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
    private void sendMessage() {
        RequestParams mRequest = new RequestParams ("https://api.example/api.php?op=shop_register&a=SendverifyCode");
        mRequest.addBodyParameter ("phone",mPhone.getText ().toString ());
        // The type value is passed through unchanged, as the server expects it for this request.
        mRequest.addBodyParameter ("type","3");
        x.http ().post (mRequest, new Callback.CommonCallback<String> () {

            @Override
            public void onSuccess(String result) {
                // The resend link is kept disabled on every reply, including failures. Only the
                // countdown re-enables it.
                mGetMessage.setTextColor(ContextCompat.getColor(context,R.color.colorAA));
                mGetMessage.setEnabled(false);
                try {
                    JSONObject jo=new JSONObject (result);
                    if(jo.getBoolean ("success")){
                        MyTost.showCenterToast (context,"发送成功", 50);
                    }else{
                        String message=jo.getString ("content");
                        // Server messages starting with this prefix are replaced by a short fixed
                        // toast. Any other message is shown in full.
                        if(message.startsWith ("触发")){
                            MyTost.showCenterToast (context,"发送频繁", 50);
                        }else {
                            MyTost.showBigToast (context, message, 50, false);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                MyTost.showCenterToast(context,getResources().getString(R.string.netWrong),50);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // onFinished runs after success, error or cancel, so the 60-second countdown
                // starts whatever the outcome. Until then, ticks are ignored.
                openFlag=true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The interrupt stops the ticker so it no longer posts to this activity's handler after it
        // is destroyed.
        if(mThread!=null) {
            mThread.interrupt ();
        }
        // Balances addTempAty in initViews.
        MyApplication.removeTempAty(this);
        super.onDestroy();
    }

    /**
     * mRotating comes from ActivityBase and spins the loading view in place of the button text.
     */
    public void start() {
        mLogin.setText ("");
        mLogin.setEnabled (false);
        mLoading.setVisibility (View.VISIBLE);
        mLoading.startAnimation (mRotating);
    }

    public void end() {
        mLogin.setText("快速登录");
        // The button is enabled without re-running checkButton, which is correct here because the
        // fields still hold the values that passed it.
        mLogin.setEnabled (true);
        mLoading.clearAnimation ();
        mLoading.setVisibility (View.GONE);
    }

    @Override
    public void onBackPressed() {
        finish();
        // The close transition is overridden so the screen leaves with these two animations rather
        // than the default.
        overridePendingTransition(R.anim.zoomin,R.anim.push_bottom_out);
    }
}
