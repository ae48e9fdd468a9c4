package com.talnono.vvuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.talnono.vvuser.login.Activity_Login;
import com.talnono.vvuser.views.MyView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Auto-login at start, the gesture lock and switching account (jobs J1 to J3). */
public class SessionTest extends AppTestBase {
    private static final String PHONE = "13800000001";

    private Activity_Main startWithToken(String token) {
        AllShareP.saveToken(app, token);
        AllShareP.savePhone(app, PHONE);
        return Robolectric.buildActivity(Activity_Main.class).setup().get();
    }

    @Test
    public void savedTokenLogsInAtStart() {
        Activity_Main main = startWithToken("token-13800000001");
        waitFor(() -> MyApplication.user != null);
        assertEquals(PHONE, MyApplication.user.getPhone());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_user).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.main_login).getVisibility());
    }

    @Test
    public void refusedTokenIsClearedAndTheHomeOffersLogin() {
        Activity_Main main = startWithToken("token-gone");
        waitFor(() -> AllShareP.getToken(app).isEmpty());
        assertNull(MyApplication.user);
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_login).getVisibility());
        click(main.findViewById(R.id.main_login));
        assertEquals(Activity_Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private Activity_GesturesLogin startLocked() {
        AllShareP.saveGeustureOpen(app, PHONE, true);
        AllShareP.saveGeusturePwd(app, PHONE, "1235");
        Activity_Main main = startWithToken("token-13800000001");
        waitFor(main::isFinishing);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Activity_GesturesLogin.class.getName(), next.getComponent().getClassName());
        Activity_GesturesLogin lock = Robolectric.buildActivity(Activity_GesturesLogin.class, next).setup().get();
        settle();
        return lock;
    }

    /** Draws pattern on the 3×3 pad, whose nodes 1 to 9 sit row by row in the middle of the view. */
    static void draw(MyView pad, String pattern) {
        float cell = Math.min(pad.getWidth(), pad.getHeight()) / 3f;
        float left = (pad.getWidth() - cell * 3) / 2, top = (pad.getHeight() - cell * 3) / 2;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < pattern.length(); i++) {
            int n = pattern.charAt(i) - '1';
            float x = left + cell * (n % 3 + 0.5f), y = top + cell * (n / 3 + 0.5f);
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
            if (i == pattern.length() - 1) {
                pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    @Test
    public void gestureLockOpensTheHomeWithTheSavedPattern() {
        Activity_GesturesLogin lock = startLocked();
        MyView pad = lock.findViewById(R.id.mViews);
        TextView tips = lock.findViewById(R.id.tips);
        draw(pad, "1236");
        assertEquals(View.VISIBLE, tips.getVisibility());
        assertEquals(String.format(lock.getString(R.string.tryTime), 4), tips.getText().toString());
        draw(pad, "1235");
        assertTrue(lock.isFinishing());
        assertEquals(Activity_Main.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(MyApplication.user);
    }

    @Test
    public void fifthWrongPatternClearsTheSessionAndOpensLogin() {
        Activity_GesturesLogin lock = startLocked();
        MyView pad = lock.findViewById(R.id.mViews);
        for (int i = 0; i < 4; i++) {
            draw(pad, "987");
        }
        assertFalse(lock.isFinishing());
        draw(pad, "987");
        assertTrue(lock.isFinishing());
        assertEquals("", AllShareP.getToken(app));
        assertEquals("", AllShareP.getPhone(app));
        assertEquals(Activity_Login.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void switchingAccountClearsTheSessionAndOpensLogin() {
        Activity_GesturesLogin lock = startLocked();
        click(lock.findViewById(R.id.tv_news));
        assertEquals("", AllShareP.getToken(app));
        assertEquals("", AllShareP.getPhone(app));
        assertEquals(Activity_Login.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
    }
}
