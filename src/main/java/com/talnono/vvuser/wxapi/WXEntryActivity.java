/*
 * Receives the WeChat SDK's authorization and share callbacks and turns an authorization code into
 * an account binding or a login. onCreate and onNewIntent pass the intent to MyApplication.api,
 * which calls onResp; a successful authorization goes to wxLogin or wxBind according to
 * MyApplication.WX_ENTRY, and other results show a toast and go back. wxLogin sends the code to
 * the server: an account without a phone number goes on to Activity_WXCode, otherwise the returned
 * token is saved and autoLogin registers a push tag, stores MyApplication.user and opens the main
 * screen.
 */
package com.talnono.vvuser.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.talnono.vvuser.ActivityBase;
import com.talnono.vvuser.Activity_Main;
import com.talnono.vvuser.AllShareP;
import com.talnono.vvuser.MyApplication;
import com.talnono.vvuser.R;
import com.talnono.vvuser.entity.User;
import com.talnono.vvuser.login.Activity_WXCode;
import com.talnono.vvuser.tools.MyDialogTools;
import com.talnono.vvuser.tools.MyTools;
import com.talnono.vvuser.tools.MyTost;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class WXEntryActivity extends ActivityBase implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isDark(true, R.color.colorTrans, R.color.colorTrans);
        // handleIntent parses the intent and calls onReq or onResp on this handler; false means it
        // held nothing the SDK handles, so the screen closes at once.
        boolean handle = MyApplication.api.handleIntent(getIntent(), this);
        if (!handle) {
            MyTost.showBigToast(context, "参数不合法，未被SDK处理，退出", 50, false);
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest delivery, since a running instance can
        // receive a later callback here.
        setIntent(intent);
        MyApplication.api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // errCode picks the branch; every non-success code ends with onBackPressed.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:           //成功
                if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {     //微信授权返回
                    // The cast holds because the type was just checked as an authorization
                    // response.
                    SendAuth.Resp resp = (SendAuth.Resp) baseResp;
                    // The code is only passed on to the server, which exchanges it.
                    String backCode = resp.code;

                    // Only WX_LOGIN leads to login; any other value binds the code to the
                    // logged-in user.
                    if (MyApplication.WX_ENTRY == MyApplication.WX_LOGIN)
                        wxLogin(backCode);
                    else
                        wxBind(backCode);
                } else if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {     //分享成功
                    MyTost.showBigToast(context, "分享成功", 50, true);
                    onBackPressed();
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:  //取消
                MyTost.showBigToast(this, "您取消了本次操作", 50, false);
                onBackPressed();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:  //拒绝
                MyTost.showBigToast(this, "您拒绝了本次操作", 50, false);
                onBackPressed();
                break;
            default:
                onBackPressed();
                break;
        }
    }

    /**
     * 微信绑定
     */
    private void wxBind(String backCode) {
        RequestParams params = new RequestParams("https://app-server.example/api.php?op=user_info&a=BangDing");
        // The bind sends the current user's token, so MyApplication.user must be set whenever this
        // path runs.
        params.addBodyParameter("token", MyApplication.user.getToken());
        params.addBodyParameter("code", backCode);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.e("-------", "-------绑定微信=" + s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // The server reports the outcome through a success flag, and content holds the
                    // message when it fails.
                    if (jsonObject.getBoolean("success")) {
                        MyTost.showBigToast(context, "绑定成功", 50, true);
                    } else {
                        String data = jsonObject.getString("content");
                        // These three server messages, compared with string resources, are treated
                        // as an invalid session; confirming the dialog calls MyApplication.exit.
                        if (TextUtils.equals(getResources().getString(R.string.noExistToken), data)
                                || TextUtils.equals(getResources().getString(R.string.lock), data)
                                || TextUtils.equals(getResources().getString(R.string.userNoExist), data)) {
                            MyDialogTools.showDialogSingleReturn(context, "账号已在其他设备登录，请重新登录", new MyDialogTools.CilickSure() {
                                @Override
                                public void sure() {
                                    MyApplication.exit(context);
                                }
                            });
                        } else {
                            MyTost.showBigToast(context, jsonObject.getString("content"), 50, false);
                        }
                    }
                } catch (JSONException e) {
                    // A malformed response is only logged; onFinished still closes the screen.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                MyTost.showCenterToast(context, getResources().getString(R.string.netWrong), 50);
            }

            @Override
            public void onCancelled(CancelledException e) {
            }

            @Override
            public void onFinished() {
                // Runs after the success, error or cancel callback, so the activity closes
                // whatever the bind result.
                finish();
            }
        });
    }

    void wxLogin(String backCode) {
        RequestParams requestParams = new RequestParams("https://app-server.example/api.php?op=user_login&a=WeixinLogin");
        requestParams.addBodyParameter("code", backCode);
        // Unlike the bind, login sends the code in a GET request.
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String response) {
                Log.e("--------", "--------微信登录");
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("success")) {
                        // content arrives as a JSON string and is parsed a second time.
                        JSONObject content = new JSONObject(jsonObject.getString("content"));
                        User user = new User();
                        user.setWheadurl(content.getString("wheadurl"));      //头像
                        user.setNickname(content.getString("nickname"));      //昵称
                        user.setOpenid(content.getString("openid"));          //openid
                        int isphone = content.getInt("isphone");            //是否绑定手机号

                        // An isphone of 0 sends the partly filled user, without a token, to
                        // Activity_WXCode under the "user" extra.
                        if (isphone == 0) {     //未绑定手机号
                            Intent intent = new Intent(context, Activity_WXCode.class);
                            intent.putExtra("user", user);
                            startActivity(intent);
                            finish();
                        } else {
                            MyTost.showBigToast(context, "登录成功", 50, true);
                            // The token is read only for accounts with a phone number, and stored
                            // before autoLogin so later starts can find it.
                            user.setToken(content.getString("token"));      //token
                            AllShareP.saveToken(context,user.getToken());
                            // The phone number is passed along because autoLogin builds the device
                            // id from it.
                            autoLogin(content.getString("token"), content.getString("phone"));
                        }
                    } else {
                        // On a refusal, content holds the message shown to the user before going
                        // back.
                        String data = jsonObject.getString("content");
                        MyTost.showBigToast(WXEntryActivity.this, data, 50, false);
                        onBackPressed();
                    }
                } catch (JSONException e) {
                    MyTost.showBigToast(WXEntryActivity.this, "授权失败!", 50, false);
                    onBackPressed();
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                MyTost.showBigToast(WXEntryActivity.this, "授权失败!", 50, false);
                onBackPressed();
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            // This callback does not close the screen; each branch above, or autoLogin, decides when
            // to finish.
            @Override
            public void onFinished() {

            }
        });
    }

    private void autoLogin(String token, String phone) {
        RequestParams requestParams = new RequestParams("https://app-server.example/api.php?op=user_login&a=AutoLogin");
        requestParams.addBodyParameter("token", token);
        // The device id is the MD5 of the phone number followed by MyTools.getUniquePsuedoID();
        // the same value is sent to the server and becomes this device's push tag.
        final String deviceId = MD5.md5(phone + MyTools.getUniquePsuedoID());
        requestParams.addBodyParameter("deviceid", deviceId);

        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String response) {
                Log.e("--------", "---------自动登录");

                // A reply starting with an HTML div is taken as a non-JSON page: the user and
                // stored token are cleared and the main screen opens logged out.
                if (response.startsWith("<div style")) {
                    MyApplication.user = null;
                    AllShareP.saveToken(context, "");
                    startActivity(new Intent(context, Activity_Main.class));
                    finish();
                } else {
                    try {

                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getBoolean("success")) {

                            Set<String> stringSet = new HashSet<>();
                            stringSet.add(deviceId);
                            // The tag set holds only the device id, so push messages sent to that
                            // tag reach this device.
                            JPushInterface.setTags(context, MyApplication.JPUSH, stringSet);

                            // The content object replaces the global user, which other screens
                            // read as the logged-in account.
                            MyApplication.user = new Gson().fromJson(jsonObject.getString("content"), User.class);
                            Intent intent = new Intent(context, Activity_Main.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                        } else {
                            String data = jsonObject.getString("content");
                            if (TextUtils.equals(getResources().getString(R.string.noExistToken), data)
                                    || TextUtils.equals(getResources().getString(R.string.lock), data)
                                    || TextUtils.equals(getResources().getString(R.string.userNoExist), data)) {
                                // An invalid-session message clears the stored token before
                                // opening the main screen logged out; any other failure only shows
                                // the server message.
                                AllShareP.saveToken(context, "");
                                Intent intent = new Intent(context, Activity_Main.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                            } else {
                                MyTost.showCenterToast(context, jsonObject.getString("content"), 50);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Reached after every JSON branch, a parse failure included, so the screen
                    // closes once any non-HTML reply arrives.
                    finish();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure also clears the stored token and opens the main screen logged
                // out.
                MyTost.showBigToast(context, "登录失败", 10, false);
                AllShareP.saveToken(context, "");
                Intent intent = new Intent(context, Activity_Main.class);
                startActivity(intent);
                overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                finish();
            }

            @Override
            public void onCancelled(CancelledException e) {
            }

            @Override
            public void onFinished() {

            }
        });
    }
}
