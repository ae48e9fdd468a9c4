/*
 * Drives WeChat login, the phone binding that follows a first login, binding WeChat to a signed-in
 * account, and a share answer, all against the test backend. Before each test a proxy replaces
 * MyApplication.api, recording each request the app sends and forwarding every call to the real
 * API. After each test the real API is put back and any login screen is torn down. Answers are
 * built from the last recorded SendAuth.Req, reusing its state, and handed to WXEntryActivity as
 * an intent. loginByWeChat must come first, because it sets login and sends the request that auth
 * reads.
 */
package com.talnono.vvuser.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import backend.Backend;
import backend.State;

import com.google.gson.JsonObject;
import com.talnono.vvuser.Activity_Main;
import com.talnono.vvuser.AllShareP;
import com.talnono.vvuser.AppTestBase;
import com.talnono.vvuser.MyApplication;
import com.talnono.vvuser.R;
import com.talnono.vvuser.login.Activity_Login;
import com.talnono.vvuser.login.Activity_WXCode;
import com.talnono.vvuser.my.Activity_MyInfo;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Log in with WeChat, bind a phone after it, bind WeChat to my account, the answer to a share (jobs J5, J6, J50, J13). */
public class WXEntryActivityTest extends AppTestBase {
    /**
     * The API in place before the test, put back in restoreTheSdk.
     */
    private IWXAPI real;
    /** What the app handed the WeChat SDK. */
    private final List<Object> sent = new ArrayList<>();
    /**
     * Set by loginByWeChat; it stays null in tests that never open the login screen, which is why
     * the cleanup checks it.
     */
    private ActivityController<Activity_Login> login;

    @Before
    public void recordTheSdk() {
        real = MyApplication.api;
        MyApplication.api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[] {IWXAPI.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) {
                        sent.add(args[0]);
                    }
                    // Forwarding keeps the app's other API calls working while requests are
                    // recorded.
                    return method.invoke(real, args);
                });
    }

    @After
    public void restoreTheSdk() {
        MyApplication.api = real;
        if (login != null) {
            login.pause().stop().destroy();   // as the system does with finished screens: its countdown thread stops
        }
    }

    /** WeChat's answer to the last request: the account the code names, or an error code. */
    private SendAuth.Resp auth(String code, int errCode) {
        // Reads the most recent request, so call it after the step that sends one; the cast fails
        // if that request was not an auth request.
        SendAuth.Req req = (SendAuth.Req) sent.get(sent.size() - 1);
        assertEquals("snsapi_userinfo", req.scope);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        // Echoes the request's state back, as WeChat's answer does.
        resp.state = req.state;
        resp.errCode = errCode;
        return resp;
    }

    /** Hands the answer to WXEntryActivity as the WeChat app does. */
    private WXEntryActivity answer(BaseResp resp) {
        // The base class's weChatAnswer wraps the response in an intent addressed to
        // WXEntryActivity.
        return Robolectric.buildActivity(WXEntryActivity.class, weChatAnswer(resp, WXEntryActivity.class)).setup().get();
    }

    /** The screen that from starts next (after a reply, if it takes one). */
    private static Intent next(Activity from, Class<?> type) {
        // Returns the intent rather than an activity, so the caller chooses how to deliver it, for
        // example as a new intent to a screen that is already running.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The login screen, opened from the home, with WeChat's button tapped. */
    private void loginByWeChat(Activity_Main main) {
        click(main.findViewById(R.id.main_login));
        // Kept as a controller so restoreTheSdk can tear it down.
        login = Robolectric.buildActivity(Activity_Login.class, next(main, Activity_Login.class)).setup();
        click(login.get().findViewById(R.id.login_weChat));
        // The tap marks the coming WeChat answer as a login in MyApplication.WX_ENTRY.
        assertEquals(MyApplication.WX_LOGIN, MyApplication.WX_ENTRY);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void aWeChatAccountWithAPhoneLogsInAndTheHomeShowsIt() {
        ActivityController<Activity_Main> main = Robolectric.buildActivity(Activity_Main.class).setup();
        loginByWeChat(main.get());
        WXEntryActivity entry = answer(auth("wx-oWang001", BaseResp.ErrCode.ERR_OK));
        // The home is already running, so the login result reaches it as a new intent; the pause
        // before and the resume after follow the lifecycle of a screen brought back to the front.
        main.pause().newIntent(next(entry, Activity_Main.class)).resume();
        assertTrue(entry.isFinishing());
        assertEquals("13800000001", MyApplication.user.getPhone());
        // The token is also saved in shared preferences.
        assertEquals(MyApplication.user.getToken(), AllShareP.getToken(app));
        assertTrue(main.get().findViewById(R.id.main_user).isShown());
        assertEquals("王小明", text(main.get(), R.id.main_user));
    }

    /** The phone screen after the first login of the WeChat account that no member has. */
    private ActivityController<Activity_WXCode> firstLogin(Activity_Main main) {
        loginByWeChat(main);
        // This code names a WeChat account that no member has, so the app asks for a phone and
        // nobody is logged in yet.
        WXEntryActivity entry = answer(auth("wx-oNew002", BaseResp.ErrCode.ERR_OK));
        ActivityController<Activity_WXCode> c = Robolectric.buildActivity(Activity_WXCode.class, next(entry, Activity_WXCode.class)).setup();
        assertTrue(entry.isFinishing());
        assertNull(MyApplication.user);
        // The phone screen shows the WeChat nickname returned for the account.
        assertEquals("微信新朋友", text(c.get(), R.id.wxCode_name));
        return c;
    }

    private static void bind(Activity_WXCode a, String phone, String code) {
        ((EditText) a.findViewById(R.id.wxCode_phone)).setText(phone);
        ((EditText) a.findViewById(R.id.wxCode_code)).setText(code);
        click(a.findViewById(R.id.item_buttom_sure));
    }

    @Test
    public void aNewWeChatAccountBindsAPhoneWithTheTextedCodeAndIsLoggedIn() {
        String phone = "13900000013";
        Activity_Main main = Robolectric.buildActivity(Activity_Main.class).setup().get();
        ActivityController<Activity_WXCode> c = firstLogin(main);
        Activity_WXCode a = c.get();
        ((EditText) a.findViewById(R.id.wxCode_phone)).setText(phone);
        // Asks for a texted code; lastCode then reads the code the backend recorded for that
        // phone.
        click(a.findViewById(R.id.wxCode_getMessage));
        waitFor(() -> "发送成功".equals(toastText()));
        bind(a, phone, lastCode(phone));
        waitFor(a::isFinishing);
        // Binding also finishes the login screen that was left behind the phone screen.
        assertTrue(login.get().isFinishing());
        assertEquals(phone, MyApplication.user.getPhone());
        assertEquals(MyApplication.user.getToken(), AllShareP.getToken(app));
        assertEquals(phone, AllShareP.getPhone(app));
        JsonObject member = State.userByPhone(phone);
        assertEquals("oNew002", State.str(member, "openid"));
        // The app's user id is the member's id in State, so the member is the one linked to the
        // WeChat openid.
        assertEquals(State.str(member, "id"), MyApplication.user.getId());
        // The home picks up the login by itself; wait until its user label shows.
        waitFor(() -> main.findViewById(R.id.main_user).isShown());
        assertEquals("微信新朋友", text(main, R.id.main_user));
        // Torn down here because restoreTheSdk only destroys the login screen.
        c.pause().stop().destroy();
    }

    @Test
    public void aWrongCodeOrAPhoneWithAnotherWeChatIsRefusedAndAMemberKeepsItsDataWhenBound() {
        ActivityController<Activity_WXCode> c = firstLogin(Robolectric.buildActivity(Activity_Main.class).setup().get());
        Activity_WXCode a = c.get();
        // This phone's member already has a WeChat, and the toast names that refusal rather than
        // the code.
        bind(a, "13800000001", "123456");
        waitFor(() -> "该手机号已绑定其他微信".equals(toastText()));
        bind(a, "13800000002", "123456");   // no code was texted
        waitFor(() -> "验证码错误".equals(toastText()));
        // After both refusals this member still has no openid and nobody is logged in.
        assertEquals("", State.str(State.userByPhone("13800000002"), "openid"));
        assertNull(MyApplication.user);

        // The code is sent to the phone still in the field, which the last bind call left as
        // 13800000002.
        click(a.findViewById(R.id.wxCode_getMessage));
        waitFor(() -> lastCode("13800000002") != null);
        bind(a, "13800000002", lastCode("13800000002"));
        waitFor(() -> MyApplication.user != null);
        // The existing member keeps its id and nickname and gains the WeChat name.
        assertEquals("2", MyApplication.user.getId());
        assertEquals("李华", MyApplication.user.getNickname());
        assertEquals("微信新朋友", MyApplication.user.getWchatname());
        c.pause().stop().destroy();
    }

    @Test
    public void aCancelledDeniedOrFailedAnswerShowsItsTextAndLogsNoOneIn() {
        loginByWeChat(Robolectric.buildActivity(Activity_Main.class).setup().get());
        // A cancel or a denial finishes the entry screen at once, each with its own text.
        assertTrue(answer(auth(null, BaseResp.ErrCode.ERR_USER_CANCEL)).isFinishing());
        assertEquals("您取消了本次操作", toastText());
        assertTrue(answer(auth(null, BaseResp.ErrCode.ERR_AUTH_DENIED)).isFinishing());
        assertEquals("您拒绝了本次操作", toastText());
        // A code that the backend does not accept.
        WXEntryActivity refused = answer(auth("wx-nobody", BaseResp.ErrCode.ERR_OK));
        waitFor(() -> "微信授权失败".equals(toastText()));
        assertTrue(refused.isFinishing());
        // With the backend down the request fails, giving a different toast from a refusal.
        Backend.down = true;
        WXEntryActivity down = answer(auth("wx-oWang001", BaseResp.ErrCode.ERR_OK));
        waitFor(down::isFinishing);
        assertEquals("授权失败!", toastText());
        assertNull(MyApplication.user);
        // No token was saved.
        assertEquals("", AllShareP.getToken(app));
    }

    /** Taps "bind WeChat" on the profile and confirms; the profile pauses while WeChat is in front. */
    private void bindWeChat(ActivityController<Activity_MyInfo> c) {
        click(c.get().findViewById(R.id.myinfo_weixin));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.bind_sure));
        assertEquals(MyApplication.WX_BIND, MyApplication.WX_ENTRY);
        // Pausing matches WeChat coming to the front; the caller resumes the profile after the
        // answer.
        c.pause();
    }

    @Test
    public void weChatIsBoundToMyAccountAndTheProfileShowsItsName() {
        signIn("13800000002");
        ActivityController<Activity_MyInfo> c = Robolectric.buildActivity(Activity_MyInfo.class).setup();
        waitFor(() -> text(c.get(), R.id.wx).equals("未绑定"));
        bindWeChat(c);
        WXEntryActivity taken = answer(auth("wx-oWang001", BaseResp.ErrCode.ERR_OK));   // member 1's
        waitFor(taken::isFinishing);
        assertEquals("该微信已绑定其他账号", toastText());
        // Resumed before the next attempt, as when the user returns from WeChat.
        c.resume();
        bindWeChat(c);
        // sent.get(1) is the request of this second attempt; its state names binding.
        assertEquals("vvuser_bind", ((SendAuth.Req) sent.get(1)).state);
        WXEntryActivity entry = answer(auth("wx-oNew002", BaseResp.ErrCode.ERR_OK));
        waitFor(entry::isFinishing);
        assertEquals("绑定成功", toastText());
        // After resuming, the profile shows the WeChat name once the backend has linked the
        // openid.
        c.resume();
        waitFor(() -> text(c.get(), R.id.wx).equals("微信新朋友"));
        assertEquals("oNew002", State.str(State.userByPhone("13800000002"), "openid"));
    }

    @Test
    public void aSharedCardsAnswerSaysSharedAndGoesBack() {
        // A share answer needs no earlier request, so nothing is read from sent.
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        assertTrue(answer(resp).isFinishing());
        assertEquals("分享成功", toastText());
    }
}
