/*
 * Tests drive the app's session handling through Robolectric. The saved token and phone in
 * AllShareP decide what the home shows at start, a gesture lock screen can stand between a saved
 * session and a logged-in home, and switching account from that lock leads through a fresh login.
 * Each test seeds preferences, builds Activity_Main through startWithToken and keeps its
 * controller in home, so the home can be paused while the lock is in front and resumed afterwards.
 * Assertions read MyApplication.user, the visibility of the home's login and user views, and the
 * next activity recorded by the shadow.
 */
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Auto-login at start, the gesture lock and switching account (jobs J1 to J3). */
public class SessionTest extends AppTestBase {
    /**
     * The gesture settings saved in startLocked are keyed by this phone, so they apply to the
     * account whose token is saved with it.
     */
    private static final String PHONE = "13800000001";

    /**
     * Holds the controller of the latest home built by startWithToken, so a test can pause it
     * under the lock and later resume it to see the home refresh.
     */
    private ActivityController<Activity_Main> home;

    /**
     * Token and phone are saved before setup because the home reads them while it starts; setup
     * runs create, start and resume in one step.
     */
    private Activity_Main startWithToken(String token) {
        AllShareP.saveToken(app, token);
        AllShareP.savePhone(app, PHONE);
        home = Robolectric.buildActivity(Activity_Main.class).setup();
        return home.get();
    }

    @Test
    public void savedTokenLogsInAtStart() {
        Activity_Main main = startWithToken("token-13800000001");
        // Login after start is asynchronous, so the test polls until the user is set instead of
        // asserting right after setup.
        waitFor(() -> MyApplication.user != null);
        assertEquals(PHONE, MyApplication.user.getPhone());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_user).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.main_login).getVisibility());
    }

    @Test
    public void refusedTokenIsClearedAndTheHomeOffersLogin() {
        Activity_Main main = startWithToken("token-gone");
        // The refused token is wiped from preferences, so the test waits for the empty token; the
        // user stays null throughout.
        waitFor(() -> AllShareP.getToken(app).isEmpty());
        assertNull(MyApplication.user);
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_login).getVisibility());
        click(main.findViewById(R.id.main_login));
        assertEquals(Activity_Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Starts the app as a member with a gesture lock: the lock opens above the logged-out home. */
    private Activity_GesturesLogin startLocked() {
        // Lock enabled and pattern "1235" stored under PHONE before the home starts, so the home
        // opens the lock instead of showing the member.
        AllShareP.saveGestureOpen(app, PHONE, true);
        AllShareP.saveGesturePwd(app, PHONE, "1235");
        Activity_Main main = startWithToken("token-13800000001");
        // peek leaves the intent recorded, so the getNextStartedActivity that follows still
        // returns it.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Activity_GesturesLogin.class.getName(), next.getComponent().getClassName());
        // The home is paused as the platform would pause it under the lock; tests resume it later
        // to trigger its refresh.
        home.pause();
        // The lock is built from the recorded intent, so any extras the home put in reach it.
        Activity_GesturesLogin lock = Robolectric.buildActivity(Activity_GesturesLogin.class, next).setup().get();
        settle();
        return lock;
    }

    private boolean homeLoggedOut() {
        // Logged out means the home is still alive and shows its login entry.
        return !home.get().isFinishing() && home.get().findViewById(R.id.main_login).getVisibility() == View.VISIBLE;
    }

    /** Draws pattern on the 3×3 pad, whose nodes 1 to 9 sit row by row in the middle of the view. */
    static void draw(MyView pad, String pattern) {
        // The pad is the largest square that fits the view, centred; for a 900×1200 view, cell is
        // 300, left 0 and top 150, so node 6 (n=5) is touched at x=750, y=600.
        float cell = Math.min(pad.getWidth(), pad.getHeight()) / 3f;
        float left = (pad.getWidth() - cell * 3) / 2, top = (pad.getHeight() - cell * 3) / 2;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < pattern.length(); i++) {
            // Digits '1' to '9' map to 0 to 8; n%3 gives the column and n/3 the row.
            int n = pattern.charAt(i) - '1';
            float x = left + cell * (n % 3 + 0.5f), y = top + cell * (n / 3 + 0.5f);
            // The first node presses down and the rest move. The finger lifts after the last node,
            // and every event shares the timestamp t.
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
        // "1236" differs from the saved pattern only in its last node; the tip then shows 4 tries
        // left.
        draw(pad, "1236");
        assertEquals(View.VISIBLE, tips.getVisibility());
        assertEquals(String.format(lock.getString(R.string.tryTime), 4), tips.getText().toString());
        draw(pad, "1235");
        assertTrue(lock.isFinishing());
        assertEquals(Activity_Main.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(MyApplication.user);
        // Resuming the home lets it read the session the lock restored and hide its login entry.
        home.resume();
        assertEquals(View.GONE, home.get().findViewById(R.id.main_login).getVisibility());
    }

    @Test
    public void closingTheLockLeavesTheHomeLoggedOutAndANewStartAsksAgain() {
        Activity_GesturesLogin lock = startLocked();
        lock.onBackPressed();
        lock.onBackPressed();
        assertTrue(lock.isFinishing());
        home.resume();
        assertNull(MyApplication.user);
        assertTrue(homeLoggedOut());
        // A new home built with the same preferences opens the lock again, so closing the lock
        // left both the token and the lock settings in place.
        Activity_Main again = Robolectric.buildActivity(Activity_Main.class).setup().get();
        waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(Activity_GesturesLogin.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fifthWrongPatternClearsTheSessionAndOpensLogin() {
        Activity_GesturesLogin lock = startLocked();
        MyView pad = lock.findViewById(R.id.mViews);
        // Four wrong patterns leave the lock open; the fifth, drawn next, finishes it and empties
        // token and phone.
        for (int i = 0; i < 4; i++) {
            draw(pad, "987");
        }
        assertFalse(lock.isFinishing());
        draw(pad, "987");
        assertTrue(lock.isFinishing());
        assertEquals("", AllShareP.getToken(app));
        assertEquals("", AllShareP.getPhone(app));
        assertNull(MyApplication.user);
        assertEquals(Activity_Login.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void triesLeftOutlastARestartAndTheLoginAfterTheLockoutGetsFiveAgain() {
        MyView pad = startLocked().findViewById(R.id.mViews);
        for (int i = 0; i < 4; i++) {
            draw(pad, "987");
        }
        // Preferences survive while the user is cleared, so the tries left must come from saved
        // state: after the restart, a single wrong pattern is the fifth.
        MyApplication.user = null;   // the app is started anew
        Activity_GesturesLogin again = startLocked();
        draw(again.findViewById(R.id.mViews), "987");
        assertTrue(again.isFinishing());
        assertEquals("", AllShareP.getToken(app));
        // startLocked saves the token again, as a fresh login would; the first wrong pattern then
        // shows 4 tries, so the lockout reset the count.
        Activity_GesturesLogin next = startLocked();   // logged in again
        draw(next.findViewById(R.id.mViews), "987");
        assertEquals(String.format(next.getString(R.string.tryTime), 4), ((TextView) next.findViewById(R.id.tips)).getText().toString());
    }

    @Test
    public void switchingAccountClearsTheSessionAndTheNewLoginLandsOnTheHome() {
        Activity_GesturesLogin lock = startLocked();
        // tv_news empties token, phone and user at once, and the home below turns logged out
        // before any new login.
        click(lock.findViewById(R.id.tv_news));
        assertEquals("", AllShareP.getToken(app));
        assertEquals("", AllShareP.getPhone(app));
        assertNull(MyApplication.user);
        assertTrue(homeLoggedOut());
        Activity_Login login = Robolectric.buildActivity(Activity_Login.class, shadowOf(lock).getNextStartedActivity()).setup().get();
        ((TextView) login.findViewById(R.id.login_phone)).setText("13800000003");
        click(login.findViewById(R.id.login_getMessage));
        // openFlag is read by reflection and must be true before the code that lastCode returns
        // for the new phone is typed.
        waitFor(() -> ReflectionHelpers.<Boolean>getField(login, "openFlag"));
        ((TextView) login.findViewById(R.id.login_code)).setText(lastCode("13800000003"));
        click(login.findViewById(R.id.item_buttom_sure));
        waitFor(login::isFinishing);
        // The login screen has finished; resuming the home shows the new account's name, so the
        // home reads the session again on resume.
        home.resume();
        assertEquals("张三", ((TextView) home.get().findViewById(R.id.main_user)).getText().toString());
        assertEquals(View.GONE, home.get().findViewById(R.id.main_login).getVisibility());
    }
}
