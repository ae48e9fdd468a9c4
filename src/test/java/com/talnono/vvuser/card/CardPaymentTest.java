/*
 * Covers opening a card, renewing it and changing its kind, paid from the wallet or at the shop,
 * by driving the screens under Robolectric and then reading the backend State. visited and visit
 * open the shop list and one shop's screen, choose picks a card kind and reaches the pay screen,
 * pay picks a way and confirms, and waiting builds the screen that waits for the shop. wallet, pay
 * and last are also used by the borrowing tests.
 */
package com.talnono.vvuser.card;

import static com.talnono.vvuser.card.MyCardsTest.text;
import static com.talnono.vvuser.my.WalletTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import backend.State;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talnono.vvuser.AppTestBase;
import com.talnono.vvuser.MyApplication;
import com.talnono.vvuser.R;
import com.talnono.vvuser.entity.ShopEntity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Opening a card (J16), renewing it or changing its kind (J15), and waiting for the shop to confirm (J19). */
public class CardPaymentTest extends AppTestBase {

    /**
     * Overwrites the user's stored wallet balance, as the string given, before any screen reads
     * it.
     */
    public static void wallet(String phone, String balance) {
        State.userByPhone(phone).addProperty("wbalance", balance);
    }

    /** Picks the way of payment on the pay screen and confirms. */
    public static void pay(Activity_Pays pays, int way) {
        // Order matters: the confirm button is pressed only after the way has been selected.
        click(pays.findViewById(way));
        click(pays.findViewById(R.id.item_text_sure));
    }

    /**
     * Takes the newest row as the last one in State.rows order. An empty table makes get(-1)
     * throw.
     */
    static JsonObject last(String table) {
        List<JsonObject> rows = State.rows(table);
        return rows.get(rows.size() - 1);
    }

    /** The shops I have visited, from the open-a-card entry. */
    private static RecyclerView visited() {
        Activity_HandlerCard_ChoseBusiness chose = Robolectric.buildActivity(Activity_HandlerCard_ChoseBusiness.class).setup().get();
        RecyclerView shops = chose.findViewById(R.id.mRecyclerView);
        // The wait holds until exactly three visited shops are laid out.
        waitFor(() -> shops.getChildCount() == 3);
        return shops;
    }

    /** Taps the row of the shops I have visited and opens the screen it starts. */
    private static <T extends Activity> T visit(RecyclerView shops, int row, Class<T> screen) {
        // The click goes to item_view inside the row, not to the row itself.
        shops.getChildAt(row).findViewById(R.id.item_view).performClick();
        // The row's context is the list screen, so the started intent is read from that screen.
        return next((Activity) shops.getContext(), screen);
    }

    /** The card kinds of the shop, the row-th chosen, and the pay screen it leads to. */
    private static Activity_Pays choose(Activity_HandlerCard card, int row) {
        ListView list = card.findViewById(R.id.mListView);
        // The kinds come from the backend after setup, so the list is clicked only once it has
        // items.
        waitFor(() -> list.getAdapter().getCount() > 0);
        settle();   // xUtils drops an item click within 300 ms of the last click
        // getView supplies a row view for position row, so the click looks as if it came from the
        // list.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        click(card.findViewById(R.id.handlecard_sure));
        return next(card, Activity_Pays.class);
    }

    /**
     * The third visited shop holds no card yet, so its row leads to opening one, and its first
     * kind costs 300.00.
     */
    @Test
    public void aCardOpenedAtAShopIVisitedIsPaidFromTheWalletAndListed() {
        signIn("13800000001");
        wallet("13800000001", "500.00");
        RecyclerView shops = visited();
        assertEquals(List.of("悦享美发", "味道小厨", "清风茶舍"), List.of(visibleTexts(shops.getChildAt(0)).get(0),
                visibleTexts(shops.getChildAt(1)).get(0), visibleTexts(shops.getChildAt(2)).get(0)));
        Activity_HandlerCard card = visit(shops, 2, Activity_HandlerCard.class);
        Activity_Pays pays = choose(card, 0);
        assertEquals("300.00", text(pays, R.id.pays_money));
        assertEquals("钱包余额（500.00元）", text(pays, R.id.pays_walletTv));
        pay(pays, R.id.pays_walletView);

        Activity_HandleCardResult result = next(pays, Activity_HandleCardResult.class);
        assertEquals(List.of("300.00", "茶友卡", "清风茶舍", "8.8"), List.of(text(result, R.id.handleCardResult_money),
                text(result, R.id.handleCardResult_vip), text(result, R.id.handleCardResult_shopName),
                text(result, R.id.handleCardResult_discount)));
        // 500.00 − 300.00 = 200.00 stays in the wallet, and the wallet log records −300.00.
        assertEquals("200.00", State.str(State.userByPhone("13800000001"), "wbalance"));
        assertEquals("开卡 -300.00", State.str(last("walletlog"), "typename") + " " + State.str(last("walletlog"), "money"));
        // The card list is read straight from the backend API with the signed-in token. The new
        // card comes third, with the 300.00 on it.
        JsonArray mine = post("https://api.example/api.php?op=user_info&a=MyCard", "token=" + MyApplication.user.getToken())
                .getAsJsonArray("content");
        assertEquals(3, mine.size());
        assertEquals("清风茶舍 300.00", State.str(mine.get(2).getAsJsonObject(), "sname") + " "
                + State.str(mine.get(2).getAsJsonObject(), "wbalance"));
    }

    @Test
    public void renewingPutsTheAmountOnTheCardAndABlockedShopOnlyChangesTheKind() {
        signIn("13800000001");
        // The wallet is set high enough for both the 100.00 renewal and the 600.00 change of kind
        // below.
        wallet("13800000001", "1000.00");
        RecyclerView shops = visited();
        Activity_ReNew renew = visit(shops, 0, Activity_ReNew.class);
        // Row 0 is a shop where the user already holds a card, so it opens the renewal screen with
        // a minimum of 100.00.
        assertEquals("当前会员续费 100.00起充", text(renew, R.id.mTips) + " " + text(renew, R.id.mTips2));
        EditText amount = renew.findViewById(R.id.mEt);
        View sure = renew.findViewById(R.id.item_text_sure);
        // The minimum is inclusive: 99.99 keeps the confirm button disabled, and 100 enables it.
        amount.setText("99.99");
        assertFalse(sure.isEnabled());   // under rechargemin
        amount.setText("100");
        assertTrue(sure.isEnabled());
        click(sure);
        Activity_Pays pays = next(renew, Activity_Pays.class);
        assertEquals("100.00", text(pays, R.id.pays_money));
        pay(pays, R.id.pays_walletView);
        Activity_ReNewResult result = next(pays, Activity_ReNewResult.class);
        // Card 1001 held 389.50, so a renewal of 100 gives 489.50.
        assertEquals("续费成功 489.50 金卡", text(result, R.id.title2) + " " + text(result, R.id.handleCardResult_money)
                + " " + text(result, R.id.handleCardResult_vip));
        assertEquals("489.50", State.str(State.card("1001"), "wbalance"));

        // Row 1's shop has stopped its card, so the amount field is hidden and only a change of
        // kind is offered.
        Activity_ReNew blocked = visit(shops, 1, Activity_ReNew.class);
        assertEquals("当前会员卡已停办", text(blocked, R.id.mTips));
        assertEquals(View.GONE, blocked.findViewById(R.id.mEt).getVisibility());
        ListView kinds = blocked.findViewById(R.id.mListView);
        assertEquals(List.of("金卡", "入会费", "600.00", "8", "折"), visibleTexts(kinds.getAdapter().getView(0, null, kinds)));
        // A null view is enough for the list's listener to take position 0.
        kinds.performItemClick(null, 0, 0);
        click(blocked.findViewById(R.id.item_text_sure));
        pays = next(blocked, Activity_Pays.class);
        // A change of kind charges the kind's price of 600, shown here as 600.0.
        assertEquals("600.0", text(pays, R.id.pays_money));
        pay(pays, R.id.pays_walletView);
        result = next(pays, Activity_ReNewResult.class);
        assertEquals("升级为金卡 755.00", text(result, R.id.title2) + " " + text(result, R.id.handleCardResult_money));
        // Card 1002 moves to kind 1022, and its 155.00 rises by 600.00 to 755.00.
        assertEquals("1022 755.00", State.str(State.card("1002"), "vsid") + " " + State.str(State.card("1002"), "wbalance"));
        // The wallet paid both steps: 1000.00 − 100.00 − 600.00 = 300.00.
        assertEquals("300.00", State.str(State.userByPhone("13800000001"), "wbalance"));

        // The list still shows the balance before the renewal: a kind's price plus that is refused.
        Activity_ReNew stale = visit(shops, 0, Activity_ReNew.class);
        ((ListView) stale.findViewById(R.id.mListView)).performItemClick(null, 0, 0);
        click(stale.findViewById(R.id.item_text_sure));
        // Paying at the shop sends the order, and the backend refuses it because the balance it
        // was based on has changed.
        pay(next(stale, Activity_Pays.class), R.id.pays_otherView);
        waitFor(() -> "会员卡余额已变化，请返回重试".equals(toastText()));
        // The refused order leaves card 1001's kind and balance as they were after the renewal.
        assertEquals("1011 489.50", State.str(State.card("1001"), "vsid") + " " + State.str(State.card("1001"), "wbalance"));
    }

    @Test
    public void renewingWhereIHaveNoCardShowsTheErrorViewNotTheForm() {
        signIn("13800000001");
        ShopEntity shop = new ShopEntity();
        shop.setShopid("103");
        // User 1 holds no card at shop 103, so the renewal screen has nothing to load. Only shopid
        // is set on the entity.
        Activity_ReNew renew = Robolectric.buildActivity(Activity_ReNew.class, new Intent().putExtra("data", shop)).setup().get();
        waitFor(() -> "您在该商家还没有会员卡".equals(toastText()));
        assertEquals(View.GONE, renew.findViewById(R.id.mains).getVisibility());
        assertEquals(View.VISIBLE, renew.findViewById(R.id.item_netwrong).getVisibility());
    }

    /** The waiting screen that pays starts, opened so that it can be closed again (it polls until then). */
    private static ActivityController<Activity_Pays_OfflineResult> waiting(Activity_Pays pays) {
        waitFor(() -> shadowOf(pays).peekNextStartedActivity() != null);
        // The controller is returned so the caller can destroy the screen and stop its polling.
        return Robolectric.buildActivity(Activity_Pays_OfflineResult.class, shadowOf(pays).getNextStartedActivity()).setup();
    }

    @Test
    public void paidAtTheShopTheResultShowsOnceTheShopConfirmsOrTheOrderIsCancelled() {
        signIn("13800000001");
        ShopEntity shop = new ShopEntity();
        shop.setShopid("103");
        Activity_Pays pays = choose(Robolectric.buildActivity(Activity_HandlerCard.class,
                new Intent().putExtra("data", shop)).setup().get(), 0);
        pay(pays, R.id.pays_otherView);
        ActivityController<Activity_Pays_OfflineResult> wait = waiting(pays);
        assertEquals("300.00", text(wait.get(), R.id.pays_money));
        // The order is the newest recharge row, and its tid is how the shop names it.
        JsonObject order = last("recharges");
        // Until the shop confirms, user 1 has no card at shop 103.
        assertTrue(State.rows("cards", "shopid", "103").stream().noneMatch(c -> State.str(c, "userid").equals("1")));
        // The shop confirms, on the merchant's side.
        post("https://api.example/api.php?op=shop_cardinfo&a=SureOrder", "shopid=103&tid=" + State.str(order, "tid"));
        // The polling waiting screen moves to the card result once it sees the confirmation.
        Activity_HandleCardResult result = next(wait.get(), Activity_HandleCardResult.class);
        assertEquals("300.00 茶友卡", text(result, R.id.handleCardResult_money) + " " + text(result, R.id.handleCardResult_vip));
        assertEquals("300.00", State.str(State.card(State.str(order, "cardid")), "wbalance"));
        // The wallet keeps its 72.28 because the 300.00 was paid at the shop.
        assertEquals("72.28", State.str(State.userByPhone("13800000001"), "wbalance"));
        // The screen is destroyed so that its polling stops before the next screen opens.
        wait.pause().stop().destroy();

        ShopEntity mine = new ShopEntity();
        mine.setShopid("101");
        Activity_ReNew renew = Robolectric.buildActivity(Activity_ReNew.class, new Intent().putExtra("data", mine)).setup().get();
        // mTips2 gains text only after the card's reply, so the amount is typed after loading.
        waitFor(() -> !text(renew, R.id.mTips2).isEmpty());
        ((EditText) renew.findViewById(R.id.mEt)).setText("200");
        click(renew.findViewById(R.id.item_text_sure));
        pays = next(renew, Activity_Pays.class);
        pay(pays, R.id.pays_otherView);
        assertFalse(pays.findViewById(R.id.item_text_sure).isEnabled());   // no second order while the first is sent
        wait = waiting(pays);
        // The confirm button still shows the amount it was sent with.
        assertEquals("确认支付 ¥200.00", text(pays, R.id.item_text_sure));
        assertEquals("200.00", text(wait.get(), R.id.pays_money));
        JsonObject renewal = last("recharges");
        // The renewal's order is stored with ptype 3 for paying at the shop and paid false.
        assertEquals("续费 3 false", State.str(renewal, "info") + " " + State.str(renewal, "ptype") + " " + State.str(renewal, "paid"));
        // item_buttom_sure on the waiting screen cancels the order, and the screen then closes.
        click(wait.get().findViewById(R.id.item_buttom_sure));
        waitFor(wait.get()::isFinishing);
        // Cancelling removes the recharge row and leaves card 1001 at its 389.50.
        assertNull(State.find("recharges", "tid", State.str(renewal, "tid")));
        assertEquals("389.50", State.str(State.card("1001"), "wbalance"));
        wait.pause().stop().destroy();
    }
}
