/*
 * Tests cover a shop's page, Activity_Business, opened from the home's nearby list: its member
 * figures, its card list and details, its map screen, calling the shop through a number popup and
 * a permission answer, and the member income screen reached from opening a card. The static
 * helpers, which ShopPayTest also uses, reseed the lendings rows so monthly figures are
 * predictable, open a shop page, read texts, check and take the next started intent, and find a
 * fragment by class. Tests sign in or edit backend rows first, then assert texts, fields read by
 * reflection and the intents the screens started.
 */
package com.talnono.vvuser.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import backend.State;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.google.gson.JsonObject;
import com.talnono.vvuser.Activity_Main;
import com.talnono.vvuser.AppTestBase;
import com.talnono.vvuser.R;
import com.talnono.vvuser.card.Activity_HandlerCard;
import com.talnono.vvuser.card.Activity_ReNew;
import com.talnono.vvuser.card.Activity_UVip_Borrow;
import com.talnono.vvuser.card.Activity_VipProfit;
import com.talnono.vvuser.entity.ShopEntity;
import com.talnono.vvuser.entity.VipGraph;
import com.talnono.vvuser.login.Activity_Login;

import java.time.YearMonth;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** A shop's page, its map, calling it (jobs J30 to J32) and its member income (J17). */
public class ShopTest extends AppTestBase {

    /** Leaves the shop's cards lent only last month, once for each owner bonus given, all on card cardid. */
    static void lentLastMonth(String shopid, String cardid, String... bonuses) {
        // Every earlier lending of the shop is removed first, so only the rows added here count;
        // bonuses 5.00 and 3.00 give two rows.
        State.rows("lendings", "shopid", shopid).forEach(l -> State.remove("lendings", l));
        for (String bonus : bonuses) {
            JsonObject l = new JsonObject();
            l.addProperty("cardid", cardid);
            l.addProperty("shopid", shopid);
            l.addProperty("ownerbonus", bonus);
            // Each row is dated the second day of last month at noon, so it falls in the previous
            // month whatever today's date is.
            l.addProperty("time", YearMonth.now().minusMonths(1).atDay(2) + " 12:00:00");
            State.add("lendings", l);
        }
    }

    /** Opens a shop's page from the home's list of shops nearby, and waits for its tabs. */
    static Activity_Business openShop(String shopid) {
        // A new home is built on each call, so it reflects whoever is signed in at that moment.
        Activity_Main main = Robolectric.buildActivity(Activity_Main.class).setup().get();
        ListView shops = main.findViewById(R.id.main_shops);
        waitFor(() -> shops.getAdapter().getCount() > 0);
        int row = 0;
        while (!((ShopEntity) shops.getAdapter().getItem(row)).getShopid().equals(shopid)) row++;
        shops.performItemClick(null, row, row);
        Activity_Business page = Robolectric.buildActivity(Activity_Business.class, next(main, Activity_Business.class)).setup().get();
        // The notice view exists once the page's info tab has been created.
        waitFor(() -> page.findViewById(R.id.shopInfo_notice) != null);
        return page;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static Intent next(Activity a, Class<?> screen) {
        // Taking the intent removes it from the shadow's record, so each call checks the next
        // start; the screen must have started one.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    static <T extends Fragment> T fragment(FragmentActivity a, Class<T> type) {
        // Returns the first fragment of the type that the support manager holds, and fails with
        // the type's simple name if there is none.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    @Test
    public void memberSeesTheShopItsFiguresCardsAndDetails() {
        signIn("13800000001");
        lentLastMonth("101", "1001", "5.00", "3.00");
        Activity_Business page = openShop("101");
        assertEquals("悦享美发", text(page, R.id.business_shopName));
        assertEquals("美发", text(page, R.id.business_shopType));
        // Two lendings last month over the shop's two cards: once per card, 4.00 each.
        assertEquals("1", text(page, R.id.businessIn_times));
        assertEquals("4.00", text(page, R.id.businessIn_money));
        // The graph holds twelve months ending with last month, whose average profit is (5.00 +
        // 3.00) / 2 = 4.00.
        List<VipGraph> graph = ReflectionHelpers.getField(page.findViewById(R.id.mVipInView), "list");
        assertEquals(12, graph.size());
        assertEquals("4.00", graph.get(11).getAvgprofit());
        assertEquals(YearMonth.now().minusMonths(1).toString(), graph.get(11).getDate());
        RecyclerView cards = page.findViewById(R.id.mRecyclerView);
        assertTrue(visibleTexts(cards).containsAll(
                List.of("金卡", "500.00", "8.5", "5", "2", "8.00", "全场8.5折，可借给好友使用")));
        // The second card is checked only after scrolling it into view.
        cards.scrollToPosition(1);
        waitFor(() -> visibleTexts(cards).containsAll(List.of("钻石卡", "1000.00", "7.5", "10", "0", "0.00")));
        assertEquals("浙江省杭州市西湖区文三路100号", text(page, R.id.shopInfo_address));
        assertEquals("0571-88880101,13900000101", text(page, R.id.shopInfo_contact));
        assertEquals("09:00-22:00", text(page, R.id.shopInfo_time));
        assertEquals("每周三会员日，办卡送护理一次", text(page, R.id.shopInfo_notice));

        assertEquals("买单", text(page, R.id.business_left));
        assertEquals("续费", text(page, R.id.business_right));
        click(page.findViewById(R.id.business_left));
        assertEquals("101", ((ShopEntity) next(page, Activity_BusinessBuy.class).getSerializableExtra("data")).getShopid());
        click(page.findViewById(R.id.business_right));
        assertEquals("101", ((ShopEntity) next(page, Activity_ReNew.class).getSerializableExtra("data")).getShopid());
    }

    @Test
    public void loggedOutActionsAskLoginFirstAndNonMembersBorrowOrOpen() {
        Activity_Business page = openShop("101");
        assertEquals("借卡", text(page, R.id.business_left));
        assertEquals("办卡", text(page, R.id.business_right));
        click(page.findViewById(R.id.business_right));
        Intent login = next(page, Activity_Login.class);

        // Li Hua holds a card here: once logged in, the page reloads as a member's.
        signIn("13800000002");
        // Delivering RESULT_OK for the login intent makes the page reload for the newly signed-in
        // account.
        shadowOf(page).receiveResult(login, Activity.RESULT_OK, null);
        waitFor(() -> text(page, R.id.business_left).equals("买单"));

        // Zhang San holds none: he may borrow a card or open one.
        signIn("13800000003");
        // A new page is opened because the earlier one was loaded for the previous account.
        Activity_Business other = openShop("101");
        assertEquals("借卡", text(other, R.id.business_left));
        click(other.findViewById(R.id.business_left));
        next(other, Activity_UVip_Borrow.class);
        click(other.findViewById(R.id.business_right));
        next(other, Activity_HandlerCard.class);
    }

    @Test
    public void theShopsAddressOpensItsMap() {
        Activity_Business page = openShop("101");
        click(page.findViewById(R.id.store_address));
        Activity_Location map = Robolectric.buildActivity(Activity_Location.class, next(page, Activity_Location.class))
                .setup().get();
        assertEquals("悦享美发", text(map, R.id.local_buniess));
        assertEquals("文三路100号", text(map, R.id.local_address));
        BaiduMap baidu = ((MapView) map.findViewById(R.id.mMapView)).getMap();
        // The map has no target until the location permission is answered.
        assertNull(baidu.getMapStatus().target);

        // The platform answers the location request: granted.
        assertEquals(Activity_Location.REQUEST_PERMISSION_LOCATION, shadowOf(map).getLastRequestedPermission().requestCode);
        map.onRequestPermissionsResult(Activity_Location.REQUEST_PERMISSION_LOCATION,
                new String[] {Manifest.permission.ACCESS_COARSE_LOCATION}, new int[] {PackageManager.PERMISSION_GRANTED});
        // Once the permission is granted, the map centres on the shop at zoom 18.6 and puts a
        // marker there.
        assertEquals(30.28, baidu.getMapStatus().target.latitude, 1e-9);
        assertEquals(120.13, baidu.getMapStatus().target.longitude, 1e-9);
        assertEquals(18.6f, baidu.getMapStatus().zoom, 1e-6);
        assertEquals(30.28, baidu.getMarkers().get(0).getPosition().latitude, 1e-9);
    }

    /** Chooses the row-th number of the call popup; the popup must be showing. */
    private static void chooseNumber(Fragment_BusinessInfo info, int row, String number) {
        // The fragment's popup is read by reflection; its list holds the shop's numbers in order.
        PopupWindow pop = ReflectionHelpers.getField(info, "mPop");
        assertTrue(pop.isShowing());
        ListView list = pop.getContentView().findViewById(R.id.poplayout);
        assertEquals(number, list.getAdapter().getItem(row));
        // The click passes the row's own view, and the popup closes after the choice.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        assertFalse(pop.isShowing());
    }

    /** The number of the call the screen placed, or null. */
    private static String call(Activity a) {
        // Started intents are drained in order and skipped until one is a call.
        for (Intent i = shadowOf(a).getNextStartedActivity(); i != null; i = shadowOf(a).getNextStartedActivity()) {
            if (Intent.ACTION_CALL.equals(i.getAction())) {
                return i.getDataString();
            }
        }
        return null;
    }

    @Test
    public void choosingANumberCallsItOnceThePermissionIsGranted() {
        Activity_Business page = openShop("101");
        click(page.findViewById(R.id.store_tel));
        Fragment_BusinessInfo info = fragment(page, Fragment_BusinessInfo.class);
        chooseNumber(info, 1, "13900000101");
        // The platform answers the request that PermissionGen made: granted.
        int code = shadowOf(page).getLastRequestedPermission().requestCode;
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(page).getLastRequestedPermission().requestedPermissions[0]);
        page.onRequestPermissionsResult(code, new String[] {Manifest.permission.CALL_PHONE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("tel:13900000101", call(page));
    }

    @Test
    public void refusedPermissionCallsNothingAndAShopWithoutNumbersOffersNoCall() {
        Activity_Business page = openShop("101");
        click(page.findViewById(R.id.store_tel));
        chooseNumber(fragment(page, Fragment_BusinessInfo.class), 0, "0571-88880101");
        page.onRequestPermissionsResult(shadowOf(page).getLastRequestedPermission().requestCode,
                new String[] {Manifest.permission.CALL_PHONE}, new int[] {PackageManager.PERMISSION_DENIED});
        // A denied permission places no call and shows a toast instead.
        assertNull(call(page));
        assertEquals("请在设置中允许使用电话", toastText());

        Activity_Business tea = openShop("103");
        // Shop 103 has no numbers: the contact shows the placeholder, the call row is disabled and
        // its arrow hidden.
        assertEquals("未填写", text(tea, R.id.shopInfo_contact));
        assertFalse(tea.findViewById(R.id.store_tel).isEnabled());
        assertEquals(View.GONE, tea.findViewById(R.id.shopInfo_telArrow).getVisibility());
    }

    @Test
    public void theOpenCardScreenShowsTheShopsMemberIncome() {
        signIn("13800000001");
        // Two lendings on one card give a count of 2 and a total of 3.00 + 1.50 = 4.50.
        lentLastMonth("103", "1003", "3.00", "1.50");
        ShopEntity shop = new ShopEntity();
        shop.setShopid("103");
        Activity_HandlerCard open = Robolectric.buildActivity(Activity_HandlerCard.class,
                new Intent().putExtra("data", shop)).setup().get();
        click(open.findViewById(R.id.handlerCard_profit));
        Activity_VipProfit income = Robolectric.buildActivity(Activity_VipProfit.class,
                next(open, Activity_VipProfit.class)).setup().get();
        waitFor(() -> !text(income, R.id.mBorrowMoney).isEmpty());
        assertEquals("2", text(income, R.id.mBorrowCount));
        assertEquals("4.50", text(income, R.id.mBorrowMoney));
        List<VipGraph> graph = ReflectionHelpers.getField(income.findViewById(R.id.mVipInView), "list");
        assertEquals(12, graph.size());
        // Last month shows both lendings, and the month before has no profit.
        assertEquals(2, graph.get(11).getAvglent());
        assertEquals("0.00", graph.get(10).getAvgprofit());
    }
}
