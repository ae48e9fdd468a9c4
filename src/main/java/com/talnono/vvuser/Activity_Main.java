package com.talnono.vvuser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.talnono.vvuser.entity.User;
import com.talnono.vvuser.login.Activity_Login;
import com.talnono.vvuser.tools.MyTools;
import com.talnono.vvuser.tools.MyTost;
import com.talnono.vvuser.tools.Urls;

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
 * The home and launcher. It stays single (singleTask), because several screens start it again
 * with a plain Intent, and it survives MyApplication.exit, which refreshes it with "mainRefresh".
 * At start a saved token logs in again; a user with a gesture lock then unlocks on
 * Activity_GesturesLogin, which opens the home anew.
 */
@ContentView(R.layout.activity_main)
public class Activity_Main extends ActivityBase {
    @ViewInject(R.id.main_user)
    private TextView mUser;
    @ViewInject(R.id.main_login)
    private View mLogin;

    private final BroadcastReceiver mRefresh = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showState();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        isDark(true, R.color.colorTrans, R.color.colorDark);
        registerReceiver(mRefresh, new IntentFilter("mainRefresh"));
        showState();
        String token = AllShareP.getToken(context);
        if (MyApplication.user == null && !TextUtils.isEmpty(token)) {
            autoLogin(token);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showState();
    }

    private void showState() {
        mUser.setVisibility(MyApplication.user == null ? View.GONE : View.VISIBLE);
        mLogin.setVisibility(MyApplication.user == null ? View.VISIBLE : View.GONE);
        if (MyApplication.user != null) {
            mUser.setText(TextUtils.isEmpty(MyApplication.user.getNickname()) ? MyApplication.user.getPhone() : MyApplication.user.getNickname());
        }
    }

    private void autoLogin(String token) {
        RequestParams requestParams = new RequestParams(Urls.AUTOLOGIN);
        requestParams.addBodyParameter("token", token);
        final String deviceId = MD5.md5(AllShareP.getPhone(context) + MyTools.getUniquePsuedoID());
        requestParams.addBodyParameter("deviceid", deviceId);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jo = new JSONObject(result);
                    if (jo.getBoolean("success")) {
                        Set<String> stringSet = new HashSet<>();
                        stringSet.add(deviceId);
                        JPushInterface.setTags(context, MyApplication.JPUSH, stringSet);
                        MyApplication.user = new Gson().fromJson(jo.getString("content"), User.class);
                        String phone = MyApplication.user.getPhone();
                        if (AllShareP.isGeustureOpen(context, phone) && !TextUtils.isEmpty(AllShareP.getGeusturePwd(context, phone))) {
                            // The gesture screen becomes the root: a right pattern opens the home again.
                            startActivity(new Intent(context, Activity_GesturesLogin.class));
                            finish();
                            return;
                        }
                    } else {
                        String data = jo.getString("content");
                        if (TextUtils.equals(getResources().getString(R.string.noExistToken), data)
                                || TextUtils.equals(getResources().getString(R.string.lock), data)
                                || TextUtils.equals(getResources().getString(R.string.userNoExist), data)) {
                            AllShareP.saveToken(context, "");
                        } else {
                            MyTost.showCenterToast(context, data, 50);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                showState();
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
            }
        });
    }

    @Event(R.id.main_login)
    private void onClickMethod(View v) {
        startActivity(new Intent(context, Activity_Login.class));
        overridePendingTransition(R.anim.push_bottom_in, R.anim.zoomout);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mRefresh);
        super.onDestroy();
    }
}
