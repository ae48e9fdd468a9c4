/*
 * Drives the home screen, Activity_Main, under Robolectric and checks the screens it starts. Each
 * test builds a screen, clicks its views or runs its lifecycle, and reads the next started intent
 * from the activity's shadow. started() and open() keep that pattern short. signIn, waitFor, click
 * and toastText are inherited from AppTestBase, and the broadcast and the lifecycle calls here are
 * how the tests make the home read the member again.
 */
package com.talnono.vvuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talnono.vvuser.business.ActivityScanSuccess;
import com.talnono.vvuser.business.Activity_Business;
import com.talnono.vvuser.card.Activity_Record;
import com.talnono.vvuser.card.Activity_VipCard;
import com.talnono.vvuser.card.CardPaymentTest;
import com.talnono.vvuser.entity.ShopEntity;
import com.talnono.vvuser.login.Activity_Login;
import com.talnono.vvuser.message.Activity_Message;
import com.talnono.vvuser.my.Activity_ChangeName;
import com.talnono.vvuser.my.Activity_Coupon;
import com.talnono.vvuser.my.Activity_MyInfo;
import com.talnono.vvuser.my.Activity_Profit;
import com.talnono.vvuser.my.Activity_Wallet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The home: nearby shops, the member's summary, the entries, scanning and leaving (jobs J34, J56). */
public class HomeTest extends AppTestBase {

    private Activity_Main open() {
        // setup() takes the activity through create, start, resume and visible, so its views can
        // be queried at once.
        return Robolectric.buildActivity(Activity_Main.class).setup().get();
    }

    private static String started(Activity a) {
        // getNextStartedActivity removes the intent from the shadow's queue, so two calls in a row
        // see two different starts. If nothing was started it returns null, and this line then
        // throws.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void nearbyShopsComeNearestFirstAndOpenTheShop() {
        Activity_Main main = open();
        ListView list = main.findViewById(R.id.main_shops);
        // The row count is polled rather than asserted at once. Exactly three shops must arrive,
        // or the wait does not end.
        waitFor(() -> list.getAdapter().getCount() == 3);
        // A null convertView makes the adapter inflate a fresh row, so the texts read here are its
        // binding for position 0, the nearest shop.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("清风茶舍", ((TextView) first.findViewById(R.id.item_mainshop_name)).getText().toString());
        assertEquals("1.83km", ((TextView) first.findViewById(R.id.item_mainshop_juli)).getText().toString());
        // getCreatedFromResId checks which resource the icon came from without comparing pixels.
        assertEquals(R.mipmap.category_1_5, shadowOf(((ImageView) first.findViewById(R.id.item_mainshop_icon)).getDrawable()).getCreatedFromResId());
        assertEquals("悦享美发", ((ShopEntity) list.getAdapter().getItem(1)).getSname());
        list.performItemClick(first, 0, 0);
        // The shop screen gets the whole ShopEntity as a serializable extra under "data", and its
        // shop id identifies the row that was clicked.
        Intent shop = shadowOf(main).getNextStartedActivity();
        assertEquals(Activity_Business.class.getName(), shop.getComponent().getClassName());
        assertEquals("103", ((ShopEntity) shop.getSerializableExtra("data")).getShopid());
    }

    @Test
    public void summaryShowsOnlyWhenLoggedInAndAppearsAfterLogin() {
        Activity_Main main = open();
        assertEquals(View.GONE, main.findViewById(R.id.main_summary).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_login).getVisibility());
        signIn("13800000001");
        // Signing in does not update an open home by itself. The mainRefresh broadcast makes the
        // home read the member again.
        app.sendBroadcast(new Intent("mainRefresh"));
        TextView profit = main.findViewById(R.id.main_curprofit);
        // Only the profit field is waited on, so the other summary fields are expected to be
        // filled by the same moment.
        waitFor(() -> profit.getText().length() > 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_summary).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.main_login).getVisibility());
        assertEquals("13800000001", ((TextView) main.findViewById(R.id.main_account)).getText().toString());
        assertEquals("钱包余额 ¥72.28", ((TextView) main.findViewById(R.id.main_wbalance)).getText().toString());
        assertEquals("会员卡 2 张", ((TextView) main.findViewById(R.id.main_cardnum)).getText().toString());
        assertEquals("借出 2 次", ((TextView) main.findViewById(R.id.main_curnum)).getText().toString());
        assertEquals("借卡收益 ¥7.50", profit.getText().toString());
        assertEquals(R.mipmap.profile_2_140, shadowOf(((ImageView) main.findViewById(R.id.main_icon)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theSummaryIsReadAgainWhenTheHomeComesBack() {
        signIn("13800000001");
        // The member is signed in before the home is built, so its first load already shows the
        // wallet.
        ActivityController<Activity_Main> home = Robolectric.buildActivity(Activity_Main.class).setup();
        TextView user = home.get().findViewById(R.id.main_user), wallet = home.get().findViewById(R.id.main_wbalance);
        waitFor(() -> wallet.getText().length() > 0);
        click(home.get().findViewById(R.id.main_info));
        // The home is paused before the profile opens on top, as it would be on a device. The
        // profile is built from the intent the home started.
        home.pause();
        ActivityController<Activity_MyInfo> info = Robolectric.buildActivity(Activity_MyInfo.class, shadowOf(home.get()).getNextStartedActivity()).setup();
        click(info.get().findViewById(R.id.myinfo_name));
        info.pause();
        Activity_ChangeName name = Robolectric.buildActivity(Activity_ChangeName.class, shadowOf(info.get()).getNextStartedActivity()).setup().get();
        ((EditText) name.findViewById(R.id.changeName_et)).setText("小王");
        click(name.findViewById(R.id.item_buttom_sure));
        waitFor(name::isFinishing);
        info.resume();   // reads the member again
        waitFor(() -> "小王".equals(MyApplication.user.getNickname()));
        // The stored balance changes while both screens are paused, so only a read made on resume
        // can show 100.00.
        CardPaymentTest.wallet("13800000001", "100.00");   // topped up meanwhile
        info.pause();
        // On resume the new name is asserted at once, while the wallet text is polled.
        home.resume();
        assertEquals("小王", user.getText().toString());
        waitFor(() -> wallet.getText().toString().equals("钱包余额 ¥100.00"));
    }

    @Test
    public void entriesOpenTheirScreensAndAskForLoginFirst() {
        Activity_Main main = open();
        click(main.findViewById(R.id.main_wallet));
        // Without a member, the wallet entry starts the login screen instead of the wallet, while
        // the coupon entry opens its own screen.
        assertEquals(Activity_Login.class.getName(), started(main));
        click(main.findViewById(R.id.main_coupon));
        assertEquals(Activity_Coupon.class.getName(), started(main));
        signIn("13800000001");
        // ids and screens are parallel arrays. The entry at index i must start the screen at the
        // same index.
        int[] ids = {R.id.main_vipcard, R.id.main_wallet, R.id.main_record, R.id.main_profit, R.id.main_message, R.id.main_info};
        Class<?>[] screens = {Activity_VipCard.class, Activity_Wallet.class, Activity_Record.class, Activity_Profit.class,
                Activity_Message.class, Activity_MyInfo.class};
        for (int i = 0; i < ids.length; i++) {
            // started() consumes each intent, so each pass sees only the start caused by its own
            // click.
            click(main.findViewById(ids[i]));
            assertEquals(screens[i].getName(), started(main));
        }
    }

    @Test
    public void scannedShopCodeOpensTheScanResult() {
        signIn("13800000001");
        Activity_Main main = open();
        click(main.findViewById(R.id.main_scan));
        Intent scan = shadowOf(main).getNextStartedActivity();
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        // The test plays the zxing scanner by replying RESULT_OK with SCAN_RESULT. The text is
        // MyApplication.code followed by a shop id, and the home passes it on unchanged as "data".
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", MyApplication.code + "shop101"));
        Intent result = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityScanSuccess.class.getName(), result.getComponent().getClassName());
        assertEquals(MyApplication.code + "shop101", result.getStringExtra("data"));
    }

    @Test
    public void backTwiceLeavesTheApp() {
        Activity_Main main = open();
        // The first back press only shows the exit toast. The second follows with no clock advance
        // in between and finishes the home.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals(main.getString(R.string.exitAgin), toastText());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
