/*
 * Tests scanning a shop's code into ActivityScanSuccess and paying with a member card on
 * Activity_BusinessBuy. Screens are built with Robolectric from the intents the previous screen
 * started, against the backend replacement, whose rows are read and changed through State and
 * whose requests are counted from Backend.log. A typical payment signs in, opens shop 101's page,
 * opens its pay screen, types amounts, confirms, and builds the result screen. Assertions compare
 * the texts shown with the card and consumption rows the backend then holds.
 */
package com.talnono.vvuser.business;

import static com.talnono.vvuser.business.ShopTest.next;
import static com.talnono.vvuser.business.ShopTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import backend.Backend;
import backend.State;

import com.google.gson.JsonObject;
import com.talnono.vvuser.AppTestBase;
import com.talnono.vvuser.MyApplication;
import com.talnono.vvuser.R;
import com.talnono.vvuser.card.Activity_HandlerCard;
import com.talnono.vvuser.card.Activity_Pays;
import com.talnono.vvuser.card.Activity_ReNew;
import com.talnono.vvuser.card.Activity_ReNewResult;
import com.talnono.vvuser.card.Activity_UVip_Borrow;
import com.talnono.vvuser.card.CardPaymentTest;
import com.talnono.vvuser.entity.ShopEntity;
import com.talnono.vvuser.my.WalletTest;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Scanning a shop's QR code (J33) and paying there with my card (J14). */
public class ShopPayTest extends AppTestBase {

    private static ActivityScanSuccess scan(String text) {
        // The scanned text reaches the screen as its "data" extra.
        return Robolectric.buildActivity(ActivityScanSuccess.class, new Intent().putExtra("data", text)).setup().get();
    }

    private static boolean shown(ActivityScanSuccess s, int id) {
        return s.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static long sent(String call) {
        // Counts log entries that end with the call's path, so the path needs no leading part.
        return Backend.log().stream().filter(l -> l.endsWith(call)).count();
    }

    @Test
    public void scanningTheCodeOfAShopWhereIHoldACardShowsTheCard() {
        signIn("13800000001");
        // The scanned code is MyApplication.code followed by "shop" and the shop id; here that is
        // shop 101, where this user holds card 1001.
        ActivityScanSuccess s = scan(MyApplication.code + "shop101");
        waitFor(() -> shown(s, R.id.scanResult_VipView));
        assertEquals("悦享美发", text(s, R.id.store_name));
        assertEquals("文三路100号", text(s, R.id.store_address));
        assertEquals("金卡", text(s, R.id.main_vip));
        assertEquals("8.5", text(s, R.id.main_discount));
        assertEquals("389.50", text(s, R.id.main_money));
        click(s.findViewById(R.id.main_md));
        // main_md opens the pay screen with card 1001, and store_top opens shop 101's page.
        assertEquals("1001", ((ShopEntity) next(s, Activity_BusinessBuy.class).getSerializableExtra("data")).getCardid());
        click(s.findViewById(R.id.store_top));
        assertEquals("101", ((ShopEntity) next(s, Activity_Business.class).getSerializableExtra("data")).getShopid());
    }

    @Test
    public void nonMembersAreOfferedBorrowingAndOpeningAndOtherCodesFail() {
        signIn("13800000001");
        // One lending last month on card 1003 with bonus 3.00 gives the non-member view a count of
        // 1 and an average profit of 3.00.
        ShopTest.lentLastMonth("103", "1003", "3.00");
        ActivityScanSuccess s = scan(MyApplication.code + "shop103");
        waitFor(() -> shown(s, R.id.scanResult_UVipView));
        assertEquals("12", text(s, R.id.main_borrowDiscount));
        assertEquals("1", text(s, R.id.main_avgTimes));
        assertEquals("3.00", text(s, R.id.main_avgProfit));
        assertEquals("立即借卡", text(s, R.id.main_unVipButton));
        click(s.findViewById(R.id.main_unVipButton));
        next(s, Activity_UVip_Borrow.class);
        // main_title_handler switches the button's action from borrowing a card to opening one.
        click(s.findViewById(R.id.main_title_handler));
        assertEquals("立即办卡", text(s, R.id.main_unVipButton));
        click(s.findViewById(R.id.main_unVipButton));
        next(s, Activity_HandlerCard.class);

        // A code without MyApplication.code's prefix fails on the screen itself: the ScanCode
        // count stays at 1, the request made by the first scan.
        ActivityScanSuccess other = scan("https://example.com/?key=shop101");
        settle();
        assertTrue(shown(other, R.id.scanResult_Fail));
        assertEquals(View.GONE, other.findViewById(R.id.scanResult_Success).getVisibility());
        assertEquals(1, sent("user_cardinfo/ScanCode"));

        // The right prefix with an unknown shop reaches the backend but ends in a toast.
        scan(MyApplication.code + "shop999");
        waitFor(() -> "无法识别的二维码".equals(toastText()));
    }

    /** My card's pay screen, opened from the shop's page. */
    private Activity_BusinessBuy openPay() {
        signIn("13800000001");
        Activity_Business page = ShopTest.openShop("101");
        click(page.findViewById(R.id.business_left));
        Activity_BusinessBuy buy = Robolectric.buildActivity(Activity_BusinessBuy.class,
                next(page, Activity_BusinessBuy.class)).setup().get();
        // mains becomes visible once the card has loaded.
        waitFor(() -> buy.findViewById(R.id.mains).getVisibility() == View.VISIBLE);
        return buy;
    }

    private static void type(Activity_BusinessBuy buy, int field, String amount) {
        ((EditText) buy.findViewById(field)).setText(amount);
    }

    /** Confirms the payment and opens the result screen. */
    private static Activity_BuyResult pay(Activity_BusinessBuy buy) {
        click(buy.findViewById(R.id.item_buttom_sure));
        waitFor(buy::isFinishing);
        return Robolectric.buildActivity(Activity_BuyResult.class, next(buy, Activity_BuyResult.class)).setup().get();
    }

    @Test
    public void payingWithMyCardTakesTheDiscountedAmountFromItsBalance() {
        Activity_BusinessBuy buy = openPay();
        assertEquals("金卡", text(buy, R.id.buy_vip));
        assertEquals("389.50", text(buy, R.id.buy_money));
        assertEquals("8.5", text(buy, R.id.buy_discount));
        type(buy, R.id.vip_collection_et_cost, "100");
        // 100 at discount 8.5 gives 85.00.
        assertEquals("85.00", text(buy, R.id.buy_pays));
        click(buy.findViewById(R.id.vip_collection_check));
        // With the undiscounted-part check on, confirming stays disabled until that part is typed.
        assertEquals(false, buy.findViewById(R.id.item_buttom_sure).isEnabled());
        type(buy, R.id.vip_collection_et_unJoin, "20");
        // Only 80 of the 100 is discounted: 80 × 0.85 + 20 = 88.00, saving 12.00 and leaving
        // 389.50 − 88.00 = 301.50.
        assertEquals("88.00", text(buy, R.id.buy_pays));

        Activity_BuyResult result = pay(buy);
        assertEquals(List.of("88.00", "12.00", "301.50"), List.of(text(result, R.id.buyResult_money),
                text(result, R.id.buyResult_discountMoney), text(result, R.id.buyResult_balance)));
        assertEquals("悦享美发", text(result, R.id.buyResult_shopName));
        // Kept as the card's consumption, for its history and bills.
        assertEquals("301.50", State.str(State.card("1001"), "wbalance"));
        List<JsonObject> spent = State.rows("consumptions", "cardid", "1001");
        JsonObject c = spent.get(spent.size() - 1);
        // The stored row keeps both typed amounts beside the discount, the amount charged and the
        // balance left.
        assertEquals(List.of("1", "101", "100.00", "20.00", "8.5", "88.00", "301.50"), List.of(State.str(c, "userid"),
                State.str(c, "shopid"), State.str(c, "money"), State.str(c, "uninvolved"), State.str(c, "vdiscount"),
                State.str(c, "apayment"), State.str(c, "remoney")));
    }

    @Test
    public void aPayableAboveTheBalanceOffersRenewalAndAHiddenUndiscountedPartIsNotCounted() {
        Activity_BusinessBuy buy = openPay();
        // 500 × 0.85 = 425.00 is above the 389.50 balance, so confirming raises a dialog whose
        // confirm opens renewal, and no charge request is sent.
        type(buy, R.id.vip_collection_et_cost, "500");
        assertEquals("425.00", text(buy, R.id.buy_pays));
        click(buy.findViewById(R.id.item_buttom_sure));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialogChargeSure));
        assertEquals("101", ((ShopEntity) next(buy, Activity_ReNew.class).getSerializableExtra("data")).getShopid());
        assertEquals(0, sent("user_cardinfo/ColleceMoney"));

        // The total is above the balance, but what the card is charged is not.
        type(buy, R.id.vip_collection_et_cost, "450");
        // The check is turned on and 20 is typed, then the check is turned off. The hidden 20 is
        // then ignored: 450 × 0.85 = 382.50, which fits the balance and leaves 7.00.
        click(buy.findViewById(R.id.vip_collection_check));
        type(buy, R.id.vip_collection_et_unJoin, "20");
        click(buy.findViewById(R.id.vip_collection_check));
        assertEquals("382.50", text(buy, R.id.buy_pays));
        assertEquals("382.50", text(pay(buy), R.id.buyResult_money));
        assertEquals("7.00", State.str(State.card("1001"), "wbalance"));
    }

    @Test
    public void aCardThatArrivesLateHidesTheSpinner() {
        signIn("13800000001");
        Activity_Business page = ShopTest.openShop("101");
        click(page.findViewById(R.id.business_left));
        ActivityController<Activity_BusinessBuy> c = Robolectric.buildActivity(Activity_BusinessBuy.class,
                next(page, Activity_BusinessBuy.class));
        Activity_BusinessBuy buy = c.get();
        // A slow backend: it answers only once the screen's 500 ms have passed.
        synchronized (Backend.class) {
            // The screen is set up while this test holds the Backend class lock.
            c.setup();
            // Idling 600 ms passes the screen's 500 ms wait while the card has not yet loaded, so
            // the spinner must show.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            assertEquals(View.VISIBLE, buy.findViewById(R.id.firstLoading).getVisibility());
        }
        // Once the lock is released, the card arrives and the spinner is hidden.
        waitFor(() -> buy.findViewById(R.id.mains).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, buy.findViewById(R.id.firstLoading).getVisibility());
    }

    @Test
    public void changingTheKindFromTheShopsPageAddsTheCardsBalance() {
        signIn("13800000001");
        // The wallet gets 1000.00 so that the renewal can be paid from it.
        CardPaymentTest.wallet("13800000001", "1000.00");
        Activity_Business page = ShopTest.openShop("101");
        click(page.findViewById(R.id.business_right));
        Activity_ReNew renew = WalletTest.next(page, Activity_ReNew.class);
        ListView kinds = renew.findViewById(R.id.mListView);
        waitFor(() -> kinds.getAdapter().getCount() > 0);
        kinds.performItemClick(null, 0, 0);
        click(renew.findViewById(R.id.item_text_sure));
        Activity_Pays pays = WalletTest.next(renew, Activity_Pays.class);
        CardPaymentTest.pay(pays, R.id.pays_walletView);
        WalletTest.next(pays, Activity_ReNewResult.class);
        // The first kind listed turns card 1001 into kind 1012 and raises its balance from 389.50
        // to 1389.50.
        assertEquals("1012 1389.50", State.str(State.card("1001"), "vsid") + " " + State.str(State.card("1001"), "wbalance"));
    }
}
