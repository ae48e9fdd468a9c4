/*
 * Drives the wallet screens under Robolectric against the test backend, and checks both what the
 * screens show and the rows that the backend's State holds afterwards. Helpers open an activity
 * from an intent, move from one screen to the one it starts, and read the balance and the newest
 * top-up row from State. The top-up tests go through charge(), which signs in, opens the wallet
 * and enters an amount. The withdrawal tests go through withDrawScreen(), then confirm(), then
 * verify(). Every test signs in a member before it opens any wallet screen.
 */
package com.talnono.vvuser.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import backend.Backend;
import backend.State;

import com.google.gson.JsonObject;
import com.talnono.vvuser.AppTestBase;
import com.talnono.vvuser.MyApplication;
import com.talnono.vvuser.R;
import com.talnono.vvuser.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The wallet: balance, top-up, transactions, the withdrawal account and withdrawal (jobs J35 to J40). */
public class WalletTest extends AppTestBase {
    /**
     * The member whose balance the tests expect to start at 72.28; balance() reads this member's
     * row, and the tests pass it to lastCode.
     */
    private static final String PHONE = "13800000001";

    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start and resume; a null intent is passed on
        // to buildActivity as it is.
        T a = Robolectric.buildActivity(screen, intent).setup().get();
        // Lets the activity's first work run before the caller reads its views.
        settle();
        return a;
    }

    /** Waits for the next screen that a starts, and opens it. */
    public static <T extends Activity> T next(Activity a, Class<T> screen) {
        // Polls instead of checking once, because the start can come after a backend reply rather
        // than straight after the click.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the intent it returns, so a second next() on the same
        // activity waits for a later start.
        Intent i = shadowOf(a).getNextStartedActivity();
        // Fails on the wrong screen before any time is spent building it.
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return open(screen, i);
    }

    private static String text(Activity a, int id) {
        // The id must name a TextView, or a subclass such as a Button, in a.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String balance() {
        // Reads the stored balance string for PHONE from State rather than from any screen, so it
        // shows what the backend recorded.
        return State.str(State.userByPhone(PHONE), "wbalance");
    }

    private static JsonObject lastOrder() {
        List<JsonObject> orders = State.rows("topups");
        // The top-up row that was appended last; with no rows, get(-1) throws, so call it only
        // after an order was placed.
        return orders.get(orders.size() - 1);
    }

    @Test
    public void balanceShowsAndWithdrawIsOnlyOnAboveZero() {
        signIn(PHONE);
        Activity_Wallet rich = open(Activity_Wallet.class, null);
        waitFor(() -> text(rich, R.id.wallet_money).equals("72.28"));   // the first HTTPS call of a run may take longer
        assertTrue(rich.findViewById(R.id.wallet_withDraw).isEnabled());

        signIn("13800000003");
        Activity_Wallet wallet = open(Activity_Wallet.class, null);
        // Counts MyWbalance requests in the backend log: the first came from the earlier wallet
        // screen, so a count of two means this screen has asked too.
        waitFor(() -> Backend.log().stream().filter(l -> l.endsWith("MyWbalance")).count() == 2);
        // Lets the second reply reach the views before they are read.
        settle();
        assertEquals("0.00", text(wallet, R.id.wallet_money));
        assertFalse(wallet.findViewById(R.id.wallet_withDraw).isEnabled());
    }

    /**
     * Shared top-up flow that also checks the confirm rule: the button needs both a valid amount
     * and a way of payment, and it turns off again for an amount that is too small.
     */
    private Activity_Wallet_Charge charge(String money, int method) {
        signIn(PHONE);
        Activity_Wallet wallet = open(Activity_Wallet.class, null);
        click(wallet.findViewById(R.id.wallet_charge));
        Activity_Wallet_Charge charge = next(wallet, Activity_Wallet_Charge.class);
        View sure = charge.findViewById(R.id.item_buttom_sure);
        EditText field = charge.findViewById(R.id.charge_money);
        field.setText(money);
        assertFalse(sure.isEnabled());   // no way of payment chosen yet
        click(charge.findViewById(method));
        assertTrue(sure.isEnabled());
        // 0.001 is below one cent, so the button turns off; compare 12.345, which is accepted and
        // stored as 12.35 in the WeChat test.
        field.setText("0.001");
        assertFalse(sure.isEnabled());
        field.setText(money);
        // Puts the caller's amount back before confirming, so the order uses it and not the
        // rejected one.
        click(sure);
        // Hands back the charge screen so the caller can follow where it goes next.
        return charge;
    }

    @Test
    public void topUpByAlipayIsAnOrderThatTheSdkLeavesUnpaid() {
        Activity_Wallet_Charge charge = charge("50", R.id.charge_aliView);
        Activity_Wallet_ChargeResult result = next(charge, Activity_Wallet_ChargeResult.class);
        // The retry label, together with the hidden block being gone, is the failure layout of the
        // result screen.
        assertEquals("返回重试", text(result, R.id.item_buttom_sure));
        assertEquals(View.GONE, result.findViewById(R.id.result_hidden).getVisibility());
        assertEquals("支付失败", toastText());
        JsonObject order = lastOrder();
        // Type 2 marks an Alipay order; the WeChat test expects type 1.
        assertEquals("2", State.str(order, "type"));
        assertEquals("50.00", State.str(order, "money"));
        assertFalse(State.flag(order, "paid"));
        // An unpaid order leaves the balance at its starting 72.28.
        assertEquals("72.28", balance());
    }

    /** The intent by which WeChat answers a payment. */
    public static Intent weChatAnswer(Application app, int errCode) {
        // Only errCode is set; the response's other fields keep their defaults.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        // Builds the intent through the base class's two-argument helper, addressed to the pay
        // entry activity.
        return weChatAnswer(resp, WXPayEntryActivity.class);
    }

    @Test
    public void topUpByWeChatGoesThroughTheApiAndItsAnswerReachesTheScreen() {
        // MyApplication.api is static and shared, so the real API is kept for forwarding and for
        // restoring it in finally.
        IWXAPI real = MyApplication.api;
        List<Object> sent = new ArrayList<>();
        // A dynamic proxy over IWXAPI records the argument of each sendReq and forwards every call
        // to the real API, so the app runs as usual while the test sees the PayReq.
        MyApplication.api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[] {IWXAPI.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) {
                        sent.add(args[0]);
                    }
                    return method.invoke(real, args);
                });
        try {
            // 12.345 has three decimals; the order below holds 12.35.
            Activity_Wallet_Charge charge = charge("12.345", R.id.charge_weChateView);
            // The pay request is sent only after the backend has answered with the order, so wait
            // for it.
            waitFor(() -> !sent.isEmpty());
            JsonObject order = lastOrder();
            assertEquals("1", State.str(order, "type"));
            assertEquals("12.35", State.str(order, "money"));
            // The prepay id that reaches the SDK is wx followed by the backend's order id.
            assertEquals("wx" + State.str(order, "orderid"), ((PayReq) sent.get(0)).prepayId);

            // A cancel and a communication error are each answered; each one finishes the entry
            // screen and shows its own toast.
            for (int errCode : new int[] {BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_COMM}) {
                WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, weChatAnswer(app, errCode)).setup().get();
                settle();
                assertTrue(entry.isFinishing());
                assertEquals(errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? "已取消支付" : "支付失败", toastText());
            }
            // Neither answer made the charge screen start a result screen.
            assertNull(shadowOf(charge).getNextStartedActivity());
            assertEquals("72.28", balance());
        } finally {
            // Restored in finally so that a failed assertion does not leave the proxy in place for
            // later tests.
            MyApplication.api = real;
        }
    }

    @Test
    public void transactionsAreGroupedByMonthAndOneOpens() {
        signIn(PHONE);
        Activity_Wallet wallet = open(Activity_Wallet.class, null);
        click(wallet.findViewById(R.id.headView_edit));
        Activity_WalletRecord record = next(wallet, Activity_WalletRecord.class);
        RecyclerView list = record.findViewById(R.id.mRecyclerView);
        // The list fills only after the backend reply, so wait for rows before reading them.
        waitFor(() -> list.getChildCount() > 0);
        List<String> texts = visibleTexts(list);
        // A month header comes before that month's rows, newest month first; each row shows its
        // type, a short time and a signed amount.
        assertEquals(List.of("2026-10", "提现", "10-10 09:40", "-50.00", "2026-09", "充值", "09-01 20:15", "+100.00"),
                texts.subList(0, 8));
        // Child 1 is the first record row, because child 0 is the month header.
        click(list.getChildAt(1).findViewById(R.id.traderecord_view));
        Activity_WalletRecordDetails details = next(record, Activity_WalletRecordDetails.class);
        assertEquals(List.of("支出", "-50.00", "提现", "2026-10-10 09:40:00", "72.28元"),
                List.of(text(details, R.id.head), text(details, R.id.details_money), text(details, R.id.details_type),
                        text(details, R.id.details_time), text(details, R.id.details_balance)));
    }

    private static Activity_WalletRecordDetails details(String eid) {
        // Opens the details screen directly, with the record id as the data extra, without going
        // through the list.
        return open(Activity_WalletRecordDetails.class, new Intent().putExtra("data", eid));
    }

    @Test
    public void detailsCountOnlyEarningsAndRefundsAsIncome() {
        signIn(PHONE);
        Activity_WalletRecordDetails income = details("5002");
        assertEquals("收入", text(income, R.id.head));
        assertEquals("5.00", text(income, R.id.details_money));
        // A top-up is shown under the expense heading even though its amount carries a plus sign;
        // only earnings and refunds count as income.
        Activity_WalletRecordDetails topUp = details("5004");
        assertEquals("支出", text(topUp, R.id.head));
        assertEquals("+100.00", text(topUp, R.id.details_money));
        // Record 5006 belongs to another member, so the screen shows an error toast instead of its
        // data.
        details("5006");   // another member's
        assertEquals("记录不存在", toastText());
    }

    /** Fills the account screen that from opens, and binds. */
    private static void bind(Activity from, String name, String account) {
        // Expects from to have already started the add-account screen.
        Activity_WithDrawAddAccount add = next(from, Activity_WithDrawAddAccount.class);
        View sure = add.findViewById(R.id.item_buttom_sure);
        ((EditText) add.findViewById(R.id.addAccount_name)).setText("");
        ((EditText) add.findViewById(R.id.addAccount_account)).setText(account);
        // With the name empty and an account filled in, the button stays off, so both fields are
        // required.
        assertFalse(sure.isEnabled());
        ((EditText) add.findViewById(R.id.addAccount_name)).setText(name);
        click(sure);
        // The add-account screen finishes itself once the binding is accepted, so the toast is
        // read after that.
        waitFor(add::isFinishing);
        assertEquals("绑定成功", toastText());
    }

    @Test
    public void theWithdrawalAccountIsBoundOrChangedAndCashPageShowsIt() {
        signIn("13800000002");
        Activity_Wallet wallet = open(Activity_Wallet.class, null);
        // This member has no account bound yet, so withdraw leads to the add-account screen
        // instead of the cash page.
        click(wallet.findViewById(R.id.wallet_withDraw));
        bind(wallet, "李华", "13900000002");
        // With an account bound, the same button now opens the withdrawal page.
        click(wallet.findViewById(R.id.wallet_withDraw));
        Activity_WithDraw withDraw = next(wallet, Activity_WithDraw.class);
        assertEquals(List.of("李华", "13900000002", "58.52元"), List.of(text(withDraw, R.id.withDraw_name),
                text(withDraw, R.id.withDraw_account), text(withDraw, R.id.withDraw_wallet)));

        // The top of the withdrawal page opens the add-account screen again to change the account.
        click(withDraw.findViewById(R.id.withDraw_top));
        bind(withDraw, "李小华", "13900000012");
        // Opened again from the wallet so that the page loads the changed account.
        click(wallet.findViewById(R.id.wallet_withDraw));
        withDraw = next(wallet, Activity_WithDraw.class);
        assertEquals("李小华 13900000012", text(withDraw, R.id.withDraw_name) + " " + text(withDraw, R.id.withDraw_account));
    }

    private Activity_WithDraw withDrawScreen() {
        // PHONE already has a withdrawal account, since withdraw takes this member straight to the
        // cash page.
        signIn(PHONE);
        Activity_Wallet wallet = open(Activity_Wallet.class, null);
        click(wallet.findViewById(R.id.wallet_withDraw));
        return next(wallet, Activity_WithDraw.class);
    }

    /** Asks to withdraw amount; the dialog where the texted code goes opens. */
    private static EditText confirm(Activity_WithDraw withDraw, String amount) {
        ((EditText) withDraw.findViewById(R.id.withDraw_money)).setText(amount);
        click(withDraw.findViewById(R.id.item_buttom_sure));
        // The code dialog opens only after the request, so wait until the latest dialog is
        // showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The code field is looked up inside that dialog, not in the activity.
        return ShadowDialog.getLatestDialog().findViewById(R.id.message_et);
    }

    private static void verify(EditText codeField, String code) {
        codeField.setText(code);
        // The dialog's confirm button has the same id as the screen's button, so it is found from
        // the code field's root view, which is the dialog's window.
        click(((View) codeField.getParent()).getRootView().findViewById(R.id.item_buttom_sure));
    }

    @Test
    public void withdrawalTakesTheAmountWithTheTextedCode() {
        Activity_WithDraw withDraw = withDrawScreen();
        View sure = withDraw.findViewById(R.id.item_buttom_sure);
        EditText money = withDraw.findViewById(R.id.withDraw_money);
        // Appending, rather than setting the text, imitates typing a lone point.
        money.getText().append(".");   // typed first, the point becomes "0."
        assertEquals("0.", money.getText().toString());
        assertFalse(sure.isEnabled());
        // 72.29 is one cent above the 72.28 balance and 0 is no amount; both keep the button off.
        for (String refused : new String[] {"72.29", "0"}) {
            money.setText(refused);
            assertFalse(sure.isEnabled());
        }
        EditText codeField = confirm(withDraw, "20.5");
        String code = lastCode(PHONE);
        // Picks a code that cannot match the texted one: 000001 if the texted code is 000000,
        // otherwise 000000.
        verify(codeField, code.equals("000000") ? "000001" : "000000");
        waitFor(() -> "验证码错误".equals(toastText()));
        // A wrong code takes nothing from the balance.
        assertEquals("72.28", balance());

        verify(codeField, code);
        Activity_WithDrawResult result = next(withDraw, Activity_WithDrawResult.class);
        assertEquals("20.50元", text(result, R.id.money));
        // 72.28 - 20.50 = 51.78; the wallet log also gains a row with the negative amount.
        assertEquals("51.78", balance());
        List<JsonObject> log = State.rows("walletlog");
        assertEquals("-20.50", State.str(log.get(log.size() - 1), "money"));
    }

    @Test
    public void aBalanceSpentMeanwhileRefusesTheWithdrawal() {
        Activity_WithDraw withDraw = withDrawScreen();
        EditText codeField = confirm(withDraw, "50");
        State.userByPhone(PHONE).addProperty("wbalance", "30.00");   // paid elsewhere since the screen opened
        // The screen accepted 50 against 72.28, but by the time of the verify call the stored
        // balance is 30.00, so the withdrawal is refused.
        verify(codeField, lastCode(PHONE));
        waitFor(() -> "余额不足".equals(toastText()));
        // No result screen is started and the balance keeps the lowered value.
        assertNull(shadowOf(withDraw).getNextStartedActivity());
        assertEquals("30.00", balance());
    }
}
