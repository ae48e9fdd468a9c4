/*
 * Drives the login screen against the backend: open() builds it and keeps its fields, and textCode
 * enters a phone, taps the code button, waits for the screen's openFlag and reads the code the
 * backend texted. The tests cover a successful login and what it updates in MyApplication,
 * AllShareP and the home screen, a wrong code, the code button's countdown driven through
 * mHandler, the six-character code rule and a backend that is down.
 */
package com.talnono.vvuser.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import backend.Backend;

import com.talnono.vvuser.Activity_Main;
import com.talnono.vvuser.AllShareP;
import com.talnono.vvuser.AppTestBase;
import com.talnono.vvuser.MyApplication;
import com.talnono.vvuser.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Log in with phone and SMS code (job J4), and the rules of its form. */
public class LoginTest extends AppTestBase {
    private Activity_Login login;
    private EditText phone, code;
    private TextView getCode, sure;

    private void open() {
        login = Robolectric.buildActivity(Activity_Login.class).setup().get();
        phone = login.findViewById(R.id.login_phone);
        code = login.findViewById(R.id.login_code);
        getCode = login.findViewById(R.id.login_getMessage);
        sure = login.findViewById(R.id.item_buttom_sure);
    }

    private String textCode(String number) {
        phone.setText(number);
        click(getCode);
        waitFor(() -> login.openFlag);
        // The code comes from the backend's record of texted codes, not from the screen.
        return lastCode(number);
    }

    @Test
    public void phoneAndTextedCodeLogInAndTheHomeShowsIt() {
        // The home screen is built first so it is alive to show the user once login finishes.
        Activity_Main main = Robolectric.buildActivity(Activity_Main.class).setup().get();
        open();
        String texted = textCode("13800000003");
        code.setText(texted);
        assertTrue(sure.isEnabled());
        click(sure);
        waitFor(login::isFinishing);
        assertEquals("13800000003", MyApplication.user.getPhone());
        assertEquals(MyApplication.user.getToken(), AllShareP.getToken(app));
        assertEquals("13800000003", AllShareP.getPhone(app));
        // Running the main looper lets the home screen handle the login before its user view is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView user = main.findViewById(R.id.main_user);
        assertEquals(View.VISIBLE, user.getVisibility());
        assertEquals("张三", user.getText().toString());
    }

    @Test
    public void wrongCodeShowsTheBackendsMessageAndStaysLoggedOut() {
        open();
        // Whatever code was texted, the one entered differs from it.
        String wrong = "000000".equals(textCode("13800000001")) ? "111111" : "000000";
        code.setText(wrong);
        click(sure);
        waitFor(() -> "验证码错误".equals(toastText()));
        assertNull(MyApplication.user);
        // Staying logged out leaves the stored token empty.
        assertEquals("", AllShareP.getToken(app));
        assertFalse(login.isFinishing());
    }

    @Test
    public void codeButtonNeedsElevenDigitsAndCountsDownAfterSending() {
        open();
        // Interrupting mThread stops the screen's own countdown so the test drives each tick with
        // message 1.
        login.mThread.interrupt();
        // Ten digits are one short of a phone number, so the button stays disabled.
        phone.setText("1380000000");
        assertFalse(getCode.isEnabled());
        textCode("13800000001");
        assertFalse(getCode.isEnabled());
        // 59 ticks leave "(1)", so the countdown starts at 60 and each message 1 takes one off: 60
        // - 59 = 1.
        for (int i = 0; i < 59; i++) {
            login.mHandler.sendEmptyMessage(1);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("(1)重新获取", getCode.getText().toString());
        // A new eleven-digit phone does not re-enable the button while the countdown runs.
        phone.setText("13800000002");
        assertFalse(getCode.isEnabled());
        // The last tick ends the countdown; with an eleven-digit phone the button is enabled again
        // and reads "重新获取".
        login.mHandler.sendEmptyMessage(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(getCode.isEnabled());
        assertEquals("重新获取", getCode.getText().toString());
    }

    @Test
    public void loginNeedsASixCharacterCode() {
        open();
        phone.setText("13800000001");
        code.setText("12345");
        assertFalse(sure.isEnabled());
        // The field keeps at most six characters, cutting "1234567" to "123456".
        code.setText("1234567");
        assertEquals("123456", code.getText().toString());
        assertTrue(sure.isEnabled());
    }

    @Test
    public void aBackendThatIsDownShowsTheNetworkError() {
        open();
        Backend.down = true;
        phone.setText("13800000001");
        click(getCode);
        waitFor(() -> login.getString(R.string.netWrong).equals(toastText()));
    }
}
