/*
 * Exercises lending a card at a shop under Robolectric. Each test signs in, drives the borrowing
 * and pay screens as a user would, and then checks both the text the screens show and the rows and
 * balances left in the backend State. borrowAt opens the borrowing screen, payBill carries it
 * through the pay screen to the result screen, and payScreen opens a pay screen directly with the
 * extras the borrowing screen passes. Wallet, Alipay, WeChat and pay-at-the-shop routes are
 * covered, with the lender's income either booked at once or left pending.
 */
package com.talnono.vvuser.card;

import static com.talnono.vvuser.card.CardPaymentTest.last;
import static com.talnono.vvuser.card.CardPaymentTest.pay;
import static com.talnono.vvuser.card.CardPaymentTest.wallet;
import static com.talnono.vvuser.card.MyCardsTest.card;
import static com.talnono.vvuser.card.MyCardsTest.start;
import static com.talnono.vvuser.card.MyCardsTest.text;
import static com.talnono.vvuser.my.WalletTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import backend.Backend;
import backend.State;

import com.google.gson.JsonObject;
import com.talnono.vvuser.AppTestBase;
import com.talnono.vvuser.MyApplication;
import com.talnono.vvuser.R;
import com.talnono.vvuser.entity.ShopEntity;
import com.talnono.vvuser.entity.VipCard;
import com.talnono.vvuser.my.Activity_Wallet_ChargeResult;
import com.talnono.vvuser.my.WalletTest;
import com.talnono.vvuser.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Borrowing a member's card (J25) or a friend's (J24) to pay at a shop, and the ways to pay (J18). */
public class BorrowPayTest extends AppTestBase {

    /**
     * Only shopid and entity are set on the ShopEntity. setup() runs the screen to resumed, but
     * the card is filled in later, so callers still wait for R.id.main to show.
     */
    private static ActivityController<Activity_UVip_Borrow> borrowAt(String shopid, String entity) {
        ShopEntity shop = new ShopEntity();
        shop.setShopid(shopid);
        shop.setEntity(entity);
        return Robolectric.buildActivity(Activity_UVip_Borrow.class, new Intent().putExtra("data", shop)).setup();
    }

    /**
     * Types the total and the part without discount into a borrowing screen, which shows the
     * payable amount in its field shown, as the pay screen then does; pays from the wallet.
     */
    private static Activity_UVip_BorrowRsult payBill(Activity a, int shown, String total, String uninvolved, String payable) {
        ((EditText) a.findViewById(R.id.borrow_money)).setText(total);
        // The excluded part counts only while borrow_check is ticked, so it is ticked before that
        // part is typed. A second click unticks it, as the refused-borrowing test shows.
        click(a.findViewById(R.id.borrow_check));
        ((EditText) a.findViewById(R.id.borrow_unJoin)).setText(uninvolved);
        // The shown field must already hold the payable amount, worked out from the typed text
        // with no further click.
        assertEquals(payable, text(a, shown));
        click(a.findViewById(R.id.item_buttom_sure));
        Activity_Pays pays = next(a, Activity_Pays.class);
        // The pay screen repeats the payable amount and names the original total, so one string
        // checks both fields.
        assertEquals(payable + " 原金额：" + total + "元", text(pays, R.id.pays_money) + " " + text(pays, R.id.pays_actual));
        pay(pays, R.id.pays_walletView);
        return next(pays, Activity_UVip_BorrowRsult.class);
    }

    /**
     * The lender's and the borrower's wallets are read as the backend stores them, as strings.
     */
    private static String balance(String phone) {
        return State.str(State.userByPhone(phone), "wbalance");
    }

    @Test
    public void aMembersCardIsLentThePaymentBookedAndTheLenderEarns() {
        signIn("13800000003");
        wallet("13800000003", "100.00");
        // Shop 103 with entity 203 is where card 1003 can be borrowed, as the lending row checked
        // below confirms.
        Activity_UVip_Borrow borrow = borrowAt("103", "203").get();
        waitFor(() -> borrow.findViewById(R.id.main).getVisibility() == View.VISIBLE);   // after the shuffle
        assertEquals("李华 茶友卡 6", text(borrow, R.id.mCardName) + " " + text(borrow, R.id.vip) + " " + text(borrow, R.id.discount));
        // 95.20 follows from the discount of 6. The 80.00 left after the excluded 20 costs 80.00 ×
        // 0.94 = 75.20, and the 20.00 is then added back at full price.
        Activity_UVip_BorrowRsult result = payBill(borrow, R.id.mPays, "100.00", "20", "95.20");
        // 4.80 saved is 80.00 × 0.06, and the lender's 3.20 is 4% of the same 80.00.
        assertEquals(List.of("95.20", "4.80", "李华", "3.20"), List.of(text(result, R.id.result_money),
                text(result, R.id.result_cardSave), text(result, R.id.result_cardName), text(result, R.id.result_cardProfit)));
        JsonObject lent = last("lendings");
        // The fields are read in the order listed. cardpay 90.40 is the 95.20 paid less the 4.80
        // saved. For a wallet payment, paid and settled are both true, unlike the shop payment at
        // the end of this class.
        assertEquals(List.of("1003", "2", "3", "100.00", "20.00", "95.20", "90.40", "3.20", "true", "true"),
                List.of("cardid", "ownerid", "userid", "money", "uninvolved", "apayment", "cardpay", "ownerbonus", "paid", "settled")
                        .stream().map(f -> State.str(lent, f)).toList());
        assertEquals("88.16", State.str(State.card("1003"), "wbalance"));
        // The borrower's 100.00 less 95.20 leaves 4.80. The second figure is the lender's wallet
        // after the 3.20 is credited.
        assertEquals("4.80 61.72", balance("13800000003") + " " + balance("13800000002"));
        assertEquals("借卡收益 +3.20", State.str(last("walletlog"), "typename") + " " + State.str(last("walletlog"), "money"));
        assertEquals("张三借用了您的清风茶舍茶友卡，收益3.20元", State.str(last("notices"), "content"));

        signIn("13800000002");   // the only card at this shop is her own
        ActivityController<Activity_UVip_Borrow> none = borrowAt("103", "203");
        // With no card it can lend, the screen closes itself after its toast.
        waitFor(none.get()::isFinishing);
        assertEquals("借卡失败，请稍后再试！", toastText());
        none.pause().stop().destroy();   // ends its card-shuffle thread
    }

    @Test
    public void aRefusedBorrowingShowsNoFormAndAnExclusionUncheckedAgainIsNotPaid() {
        signIn("13800000003");
        Activity_UVip_Borrow gone = borrowAt("104", "204").get();   // a shop no longer there
        waitFor(() -> gone.findViewById(R.id.main).getVisibility() == View.VISIBLE);
        assertEquals("商家不存在", toastText());
        // A refused request hides the form and shows the network-error view in its place.
        assertEquals(View.GONE, gone.findViewById(R.id.contentView).getVisibility());
        assertEquals(View.VISIBLE, gone.findViewById(R.id.item_netwrong).getVisibility());

        Activity_UVip_Borrow borrow = borrowAt("103", "203").get();
        waitFor(() -> borrow.findViewById(R.id.main).getVisibility() == View.VISIBLE);
        ((EditText) borrow.findViewById(R.id.borrow_money)).setText("100.00");
        click(borrow.findViewById(R.id.borrow_check));
        ((EditText) borrow.findViewById(R.id.borrow_unJoin)).setText("20");
        // This second click unticks borrow_check, so the 20 typed between the clicks is ignored.
        click(borrow.findViewById(R.id.borrow_check));
        // With nothing excluded, the whole bill takes the discount: 100.00 × 0.94 = 94.00.
        assertEquals("94.00", text(borrow, R.id.mPays));
        click(borrow.findViewById(R.id.item_buttom_sure));
        assertEquals("94.00", text(next(borrow, Activity_Pays.class), R.id.pays_money));
    }

    @Test
    public void aFriendsCardPaysWithTheFriendsDiscount() {
        signIn("13800000001");
        // The friend's card screen counts as loaded once friendCard_myCost has text. business_md
        // leads from it to the friend-borrowing input.
        Activity_FriendCard friend = start(Activity_FriendCard.class, card("1003"), R.id.friendCard_myCost);
        click(friend.findViewById(R.id.business_md));
        Activity_UVip_BorrowFriend_Input input = next(friend, Activity_UVip_BorrowFriend_Input.class);
        // Here the payable amount sits in borrowFriend_pays: (50.00 − 10) × 0.94 + 10 = 37.60 + 10
        // = 47.60.
        assertEquals("47.60", text(payBill(input, R.id.borrowFriend_pays, "50.00", "10", "47.60"), R.id.result_money));
        JsonObject lent = last("lendings");
        assertEquals("true 10.00 47.60", State.str(lent, "friend") + " " + State.str(lent, "uninvolved") + " " + State.str(lent, "apayment"));
        assertEquals("24.68", balance("13800000001"));
    }

    /**
     * Every pay screen that payScreen opens is kept here, so a test can destroy them all before a
     * WeChat answer arrives.
     */
    private final List<ActivityController<Activity_Pays>> screens = new ArrayList<>();

    /** The pay screen as the borrowing screen opens it, for a bill of total at shop 103 with card 1003. */
    private Activity_Pays payScreen(String total) {
        // Card 1003 carries subsidypct 6, matching the 6 discount the amounts below are checked
        // against.
        VipCard card = new VipCard();
        card.setCardid("1003");
        card.setVsid("1031");
        card.setSubsidypct("6");
        ShopEntity shop = new ShopEntity();
        shop.setShopid("103");
        // umoey 0.00 leaves no part excluded, so the whole total is discounted. For example, 50.00
        // becomes 47.00.
        Intent i = new Intent().putExtra("type", 9).putExtra("money", total).putExtra("umoey", "0.00")
                .putExtra("card", card).putExtra("shop", shop);
        screens.add(Robolectric.buildActivity(Activity_Pays.class, i).setup());
        Activity_Pays pays = screens.get(screens.size() - 1).get();
        // The wallet label gains its bracketed balance only once the wallet reply arrives. Whether
        // the wallet option is enabled is read after that.
        waitFor(() -> text(pays, R.id.pays_walletTv).contains("（"));
        return pays;
    }

    @Test
    public void theWalletIsOfferedOnlyWhenItCoversThePriceAndThePaymentServicesAnswerUnpaid() {
        signIn("13800000001");
        Activity_Pays alipay = payScreen("50.00");
        pay(alipay, R.id.pays_aliPayView);
        // A failed Alipay attempt lands on the charge-result screen with result 0. The 9 is only
        // the default used when the extra is missing.
        assertEquals(0, next(alipay, Activity_Wallet_ChargeResult.class).getIntent().getIntExtra("result", 9));
        assertEquals("支付失败", toastText());
        // The lending row already exists, with ptype 1 for this route and paid still false.
        assertEquals("1 false", State.str(last("lendings"), "ptype") + " " + State.str(last("lendings"), "paid"));

        assertFalse(payScreen("80.00").findViewById(R.id.pays_walletView).isEnabled());   // 75.20 > 72.28
        assertTrue(payScreen("76.00").findViewById(R.id.pays_walletView).isEnabled());    // 71.44
        signIn("13800000003");
        // This test sets no wallet for user 3, so the label shows 0.00 and even a 10.00 bill
        // disables the wallet option.
        Activity_Pays empty = payScreen("10.00");
        assertEquals("钱包余额（0.00元）", text(empty, R.id.pays_walletTv));
        assertFalse(empty.findViewById(R.id.pays_walletView).isEnabled());

        screens.forEach(c -> c.pause().stop().destroy());   // every pay screen open hears WeChat's answer
        // PAY_WAYS is cleared first, so the wait below sees the value set by this WeChat choice
        // and not one left from before.
        MyApplication.PAY_WAYS = 0;
        Activity_Pays weChat = payScreen("50.00");
        pay(weChat, R.id.pays_wxView);
        waitFor(() -> MyApplication.PAY_WAYS == MyApplication.WX_WAYS_RENEW);
        // Each answer is delivered through WXPayEntryActivity. Cancel and error only show a toast;
        // only ERR_OK moves the pay screen on to the result.
        for (int errCode : new int[] {BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_COMM, BaseResp.ErrCode.ERR_OK}) {
            Robolectric.buildActivity(WXPayEntryActivity.class, WalletTest.weChatAnswer(app, errCode)).setup();
            settle();
            if (errCode != BaseResp.ErrCode.ERR_OK) {
                assertEquals(errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? "已取消支付" : "支付失败", toastText());
            }
        }
        // 50.00 × 0.94 = 47.00.
        assertEquals("47.00", text(next(weChat, Activity_UVip_BorrowRsult.class), R.id.result_money));
        // Waiting for the push request in the backend log makes sure the lender's notice row
        // exists before it is read.
        waitFor(() -> Backend.log().stream().anyMatch(l -> l.endsWith("push_message/push")));
        settle();
        // After a WeChat payment, the lender's 2.00 (4% of 50.00) is shown as pending, not as
        // earned.
        assertEquals("张三借用了您的清风茶舍茶友卡，待收益2.00元", State.str(last("notices"), "content"));
        // ptype 2 marks WeChat. paid reads false here, and the borrower's wallet is left at 0.00.
        assertEquals("2 false 0.00", State.str(last("lendings"), "ptype") + " " + State.str(last("lendings"), "paid")
                + " " + balance("13800000003"));
    }

    @Test
    public void paidAtTheShopTheLendersIncomeWaitsForTheMonthsSettlement() {
        signIn("13800000003");
        // A 100.00 bill at a discount of 6, so 94.00 is due at the shop.
        Activity_Pays pays = payScreen("100.00");
        pay(pays, R.id.pays_otherView);
        // Robolectric records started activities without launching them, so the waiting screen is
        // built from the intent the pay screen started. peek leaves that intent in place for get
        // to take.
        waitFor(() -> shadowOf(pays).peekNextStartedActivity() != null);
        ActivityController<Activity_Pays_OfflineResult> wait = Robolectric.buildActivity(Activity_Pays_OfflineResult.class,
                shadowOf(pays).getNextStartedActivity()).setup();
        assertEquals("94.00", text(wait.get(), R.id.pays_money));
        // The shop's confirmation arrives as the merchant-side request and names the lending by
        // its tid.
        post("https://api.example/api.php?op=shop_cardinfo&a=SureOrder", "shopid=103&tid=" + State.str(last("lendings"), "tid"));
        assertEquals("94.00", text(next(wait.get(), Activity_UVip_BorrowRsult.class), R.id.result_money));
        wait.pause().stop().destroy();
        // Once the shop confirms, the lending counts as paid, but the lender's income stays
        // unsettled.
        assertEquals("true false", State.str(last("lendings"), "paid") + " " + State.str(last("lendings"), "settled"));
        // The borrower's wallet stays at 0.00 because the bill was paid at the shop. The lender's
        // 58.52 is 61.72 less the 3.20 credited in the wallet-payment test, so no income has
        // reached it.
        assertEquals("0.00 58.52 90.56", balance("13800000003") + " " + balance("13800000002") + " "
                + State.str(State.card("1003"), "wbalance"));
        assertEquals("张三借用了您的清风茶舍茶友卡，待收益4.00元", State.str(last("notices"), "content"));
    }
}
