package com.talnono.vvuser;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import backend.Backend;
import backend.State;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.talnono.vvuser.entity.User;
import com.talnono.vvuser.tools.MyDialogTools;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Shared by the app's tests: the backend replacement runs for the whole run and starts each test
 * from its data file; the app's static state starts empty.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @Before
    public void resetState() {
        Backend.reset();
        app = RuntimeEnvironment.getApplication();
        MyApplication.user = null;
        MyApplication.tempList.clear();
        MyApplication.atyList.clear();
        // The one re-login dialog is kept in a static; one that a late reply opened at the end of
        // an earlier test would still count as showing, and no other would open.
        ReflectionHelpers.setStaticField(MyDialogTools.class, "mDialog", null);
        // FileProvider keeps the folders it found once per process, and each test has new ones.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // The real Alipay SDK can't pay on this machine, and past its repeat-call guard its RSA step
        // never ends on a desktop JVM. Held on, the guard makes payV2 answer at once with
        // resultStatus 5000 (a repeated request): unpaid, as BUILD-NOTES saw it answer here.
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(getClass().getClassLoader(), "com.alipay.sdk.m.y.c"), "b", Long.MAX_VALUE / 2);
    }

    /**
     * As the system does when the screens close: their countdown threads stop, so that none posts
     * into the main looper while the next test sets up.
     */
    @After
    public void stopScreenThreads() throws InterruptedException {
        List<Thread> looping = new ArrayList<>();
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement e : t.getValue()) {
                if (t.getKey() != Thread.currentThread() && e.getClassName().startsWith("com.talnono.vvuser.")) {
                    looping.add(t.getKey());
                    break;
                }
            }
        }
        for (Thread t : looping) t.interrupt();
        for (Thread t : looping) t.join(1000);
    }

    /**
     * Runs the main looper, where the app's HTTP replies arrive, until done holds; the looper's
     * clock moves on with the real one.
     */
    protected static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Clicks v as a user does, not as fast as a test: xUtils drops a click within 300 ms of the one before. */
    protected static void click(View v) {
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(v.getClass().getClassLoader(),
                "org.xutils.view.EventListenerManager$DynamicHandler"), "lastClickTime", 0L);
        assertTrue(v.performClick());
    }

    /** Lets the replies of requests already sent arrive. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 600;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** The last code the backend replacement "texted" to phone, read from its log. */
    protected static String lastCode(String phone) {
        List<String> log = Backend.log();
        for (int i = log.size() - 1; i >= 0; i--) {
            if (log.get(i).startsWith("SMS to " + phone + ": ")) {
                return log.get(i).substring(("SMS to " + phone + ": ").length());
            }
        }
        return null;
    }

    /** Logs the member with this phone in, as the launcher's auto-login does, and saves token and phone. */
    protected User signIn(String phone) {
        String token = State.newToken(State.userByPhone(phone));
        AllShareP.saveToken(app, token);
        AllShareP.savePhone(app, phone);
        JsonObject reply = post("https://api.example/api.php?op=user_login&a=AutoLogin", "token=" + token);
        MyApplication.user = new Gson().fromJson(reply.get("content"), User.class);
        return MyApplication.user;
    }

    /** The texts of the visible TextViews (buttons and edit fields too) under root, in layout order. */
    protected static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        if (root.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (root instanceof TextView && ((TextView) root).getText().length() > 0) {
            texts.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts.addAll(visibleTexts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The texts of the last toast shown (the app's toasts are custom views). */
    protected static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        return toast.getView() == null ? ShadowToast.getTextOfLatestToast() : String.join(" ", visibleTexts(toast.getView()));
    }

    /** A form POST to the backend replacement, as the app sends them. */
    protected static JsonObject post(String url, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
                return new Gson().fromJson(in, JsonObject.class);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The intent by which the WeChat app answers: the answer's bundle, sent by the SDK's own channel
     * from WeChat's package to the app's entry activity (added for the WeChat entry screens).
     */
    protected static Intent weChatAnswer(BaseResp resp, Class<? extends Activity> entry) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = entry.getName();
        args.content = "weixin://sendresp?appid=" + MyApplication.APP_ID;
        args.bundle = bundle;
        assertTrue(MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, args));
        return shadowOf(app).getNextStartedActivity();
    }
}
