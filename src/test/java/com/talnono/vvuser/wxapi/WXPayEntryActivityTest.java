/*
 * Checks that WXPayEntryActivity turns a payment answer into a broadcast chosen by
 * MyApplication.PAY_WAYS. Receivers registered for both actions collect every broadcast, in order,
 * into got. Each pay() call sets PAY_WAYS, hands a PayResp straight to onResp and idles the main
 * looper, so the broadcast is delivered before the checks run.
 */
package com.talnono.vvuser.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.talnono.vvuser.AppTestBase;
import com.talnono.vvuser.MyApplication;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A WeChat payment's result reaches the screen that started the payment, as PAY_WAYS names it. */
public class WXPayEntryActivityTest extends AppTestBase {

    private final List<Intent> got = new ArrayList<>();

    private void listen(String action) {
        // Registered as not exported, so only broadcasts from this app reach got.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        }, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
    }

    private WXPayEntryActivity pay(int ways, int errCode) {
        MyApplication.PAY_WAYS = ways;
        // Only create runs; the answer is given by calling onResp directly instead of through an
        // intent.
        WXPayEntryActivity activity = Robolectric.buildActivity(WXPayEntryActivity.class).create().get();
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        activity.onResp(resp);
        // Broadcasts are delivered on the main looper, so it is idled before got is read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void renewalAndTopUpResultsGoToTheirScreens() {
        listen("vvuserwxPays");
        listen("wxPays");
        // A renewal with error code -2 should reach vvuserwxPays, and a wallet top-up with 0
        // should reach wxPays.
        assertTrue(pay(MyApplication.WX_WAYS_RENEW, -2).isFinishing());
        pay(MyApplication.WX_WAYS_WALLET, 0);

        assertEquals(2, got.size());
        // Activity_Pays listens RECEIVER_NOT_EXPORTED: only a broadcast to this app reaches it
        assertEquals(app.getPackageName(), got.get(0).getPackage());
        assertEquals("vvuserwxPays", got.get(0).getAction());
        assertEquals(12, got.get(0).getIntExtra("ways", 0));
        // The defaults 99 and 0 differ from the expected values, so a missing extra would fail the
        // check.
        assertEquals(-2, got.get(0).getIntExtra("success", 99));
        assertEquals("wxPays", got.get(1).getAction());
        assertEquals(11, got.get(1).getIntExtra("ways", 0));
        assertEquals(0, got.get(1).getIntExtra("success", 99));
    }
}
