/*
 * Exercises the user's own cards: the cards screen and its tabs, one card's screen, its three
 * histories, single bills, sharing to WeChat, the card styles and the re-login dialog. Each test
 * signs in, builds screens with Robolectric, waits for the backend replies to fill them, and then
 * compares visible text, started intents and dialogs with the backend State. Some tests change
 * that State first. The static helpers text, page, start, next and card are shared with the other
 * card tests, so a change to them affects those tests too.
 */
package com.talnono.vvuser.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import backend.State;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talnono.vvuser.AllShareP;
import com.talnono.vvuser.AppTestBase;
import com.talnono.vvuser.MyApplication;
import com.talnono.vvuser.R;
import com.talnono.vvuser.business.Activity_CostDetails;
import com.talnono.vvuser.business.Activity_MyVipSum;
import com.talnono.vvuser.entity.RecordEntity;
import com.talnono.vvuser.entity.VipCard;
import com.talnono.vvuser.login.Activity_Login;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** My cards: list, one card, its histories, one bill, sharing (jobs J9 to J13), and their rules. */
public class MyCardsTest extends AppTestBase {

    /**
     * An id that is not a TextView makes the cast throw ClassCastException.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The view of that tab of the cards screen. */
    static View page(Activity_VipCard a, Class<? extends Fragment> page) {
        // The tab is found by fragment class among those the support fragment manager holds, so it
        // must already have been created by setup().
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) return f.getView();
        }
        // A missing tab fails the test and names the class sought.
        throw new AssertionError(page);
    }

    /** Starts the screen with that intent and waits until the reply has filled the text view shown. */
    static <T extends Activity> T start(Class<T> screen, Intent i, int shown) {
        T a = Robolectric.buildActivity(screen, i).setup().get();
        // The reply arrives after setup returns, so the method waits for text instead of reading
        // at once.
        waitFor(() -> !text(a, shown).isEmpty());
        return a;
    }

    static Intent next(Activity a, Class<?> expected) {
        // getNextStartedActivity takes the intent off Robolectric's queue, so each started screen
        // can be read only once. If nothing was started, the null intent fails here.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    static Intent card(String cardid) {
        // Only cardid is set, and the screens load everything else by that id.
        VipCard c = new VipCard();
        c.setCardid(cardid);
        return new Intent().putExtra("data", c);
    }

    static String dialogText() {
        // The latest dialog must still be showing. Its visible texts are joined by single spaces
        // into one string to compare.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return String.join(" ", visibleTexts(d.getWindow().getDecorView()));
    }

    @Test
    public void myCardsShowTheirFiguresAndDescriptionAndNoCardsShowsTheEmptyText() {
        signIn("13800000001");
        Activity_VipCard a = Robolectric.buildActivity(Activity_VipCard.class).setup().get();
        RecyclerView list = page(a, Fragment_MyCard.class).findViewById(R.id.mRecyclerView);
        // User 1 holds two cards.
        waitFor(() -> list.getChildCount() == 2);
        assertEquals(Arrays.asList("悦享美发", "金卡", "余额（元）", "389.50", "8.5", "折", "已被借用2次，收益7.50元"),
                visibleTexts(list.getChildAt(0)));
        assertEquals(Arrays.asList("味道小厨", "银卡", "余额（元）", "155.00", "9", "折", "已被借用0次，收益0.00元"),
                visibleTexts(list.getChildAt(1)));
        // vipCard_Info opens the description dialog, while vipView opens the card's own screen
        // with the VipCard passed as data.
        list.getChildAt(0).findViewById(R.id.vipCard_Info).performClick();
        assertTrue(dialogText().contains("全场8.5折，可借给好友使用"));
        list.getChildAt(1).findViewById(R.id.vipView).performClick();
        assertEquals("1002", ((VipCard) next(a, Activity_MyVipInfo.class).getSerializableExtra("data")).getCardid());

        // User 3 holds no card, so the empty view shows.
        signIn("13800000003");
        Activity_VipCard empty = Robolectric.buildActivity(Activity_VipCard.class).setup().get();
        View emp = page(empty, Fragment_MyCard.class).findViewById(R.id.emp);
        waitFor(() -> emp.getVisibility() == View.VISIBLE);
        assertTrue(visibleTexts(emp).contains("还没有会员卡哦~"));
    }

    @Test
    public void oneCardShowsItsFiguresReadAgainOnResumeAndItsTwoDialogs() {
        signIn("13800000001");
        // The controller is kept so that the screen can be paused and resumed below.
        ActivityController<Activity_MyVipInfo> c = Robolectric.buildActivity(Activity_MyVipInfo.class, card("1001")).setup();
        Activity_MyVipInfo a = c.get();
        waitFor(() -> !text(a, R.id.vipCard_money).isEmpty());
        // The 7.50 income is the 5.00 settled plus the 2.50 pending, as the income history below
        // lists.
        assertEquals(Arrays.asList("389.50", "悦享美发", "金卡", "8.5", "5", "2", "5.00", "700.00", "173.00", "7.50", "待收益2.50元"),
                Arrays.asList(text(a, R.id.vipCard_money), text(a, R.id.vipCard_name), text(a, R.id.vipCard_vip), text(a, R.id.vipCard_discount),
                        text(a, R.id.vipCard_profitPercent), text(a, R.id.vipCard_times), text(a, R.id.vipCard_profit),
                        text(a, R.id.vipCard_charge), text(a, R.id.vipCard_cost), text(a, R.id.vipCard_inCome),
                        text(a, R.id.vipCard_tips)));

        // a payment made meanwhile elsewhere: on resume the screen shows the new balance and total
        JsonObject paid = State.find("consumptions", "tid", "3001").deepCopy();
        // A copy of payment 3001 (102.00) under a new tid. The card's balance is lowered to match:
        // 389.50 − 102.00 = 287.50.
        paid.addProperty("tid", "3999");
        State.add("consumptions", paid);
        State.card("1001").addProperty("wbalance", "287.50");
        // Pausing and resuming makes the screen request the card again.
        c.pause().resume();
        waitFor(() -> text(a, R.id.vipCard_money).equals("287.50"));
        // 173.00 + 102.00 = 275.00.
        assertEquals("275.00", text(a, R.id.vipCard_cost));

        click(a.findViewById(R.id.vipCard_info));
        assertEquals("会员卡说明 全场8.5折，可借给好友使用 知道了", dialogText());
        // The first dialog is closed before the second opens, because dialogText reads only the
        // latest one.
        ShadowDialog.getLatestDialog().findViewById(R.id.info1Close).performClick();
        click(a.findViewById(R.id.myVip_info));
        assertTrue(dialogText().startsWith("待结算收益 借卡人付款方式选择线下付款的，该笔收益即为待结算收益。"));
    }

    @Test
    public void aCardTheServerDoesNotGiveShowsTheErrorViewAndItsRetryLoadsIt() {
        signIn("13800000001");
        // With the card's userid changed, the backend no longer returns it for user 1.
        State.card("1001").addProperty("userid", "2");
        Activity_MyVipInfo a = Robolectric.buildActivity(Activity_MyVipInfo.class, card("1001")).setup().get();
        waitFor(() -> "会员卡不存在".equals(toastText()));
        assertEquals(View.GONE, a.findViewById(R.id.mains).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.item_netwrong).getVisibility());
        // The owner is restored before the retry, so item_netWrong_sure loads the card and swaps
        // the views back.
        State.card("1001").addProperty("userid", "1");
        click(a.findViewById(R.id.item_netWrong_sure));
        waitFor(() -> text(a, R.id.vipCard_money).equals("389.50"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.mains).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.item_netwrong).getVisibility());
    }

    /** Opens the card's history of that entry (累计充值, 累计消费, 借卡收益) from the card's screen. */
    private Activity_MyVipSum history(Activity_MyVipInfo info, int entry) {
        // Each entry opens the same summary screen. The title1 wait and settle let its list fill.
        click(info.findViewById(entry));
        Activity_MyVipSum sum = start(Activity_MyVipSum.class, next(info, Activity_MyVipSum.class), R.id.title1);
        settle();
        return sum;
    }

    private static List<String> rows(Activity a) {
        RecyclerView list = a.findViewById(R.id.mRecyclerView);
        List<String> rows = new ArrayList<>();
        // Only laid-out children are read. Headings and records both count as rows.
        for (int i = 0; i < list.getChildCount(); i++) rows.add(String.join(" ", visibleTexts(list.getChildAt(i))));
        return rows;
    }

    private static Intent openRow(Activity a, int row, Class<?> expected) {
        RecyclerView list = a.findViewById(R.id.mRecyclerView);
        list.getChildAt(row).findViewById(R.id.traderecord_view).performClick();
        return next(a, expected);
    }

    @Test
    public void aCardsRechargeConsumptionAndIncomeHistoriesOpenTheirRecords() {
        signIn("13800000001");
        Activity_MyVipInfo info = start(Activity_MyVipInfo.class, card("1001"), R.id.vipCard_money);

        Activity_MyVipSum charges = history(info, R.id.myVipInfo_charge);
        assertEquals("累计充值 700.00 2", text(charges, R.id.headView_title) + " " + text(charges, R.id.title1) + " " + text(charges, R.id.title2));
        // In this history, the empty strings are heading rows with no visible text.
        assertEquals(Arrays.asList("", "续费 2026-06-01 12:00:00 200.00", "", "开卡 2026-01-10 10:00:00 500.00"), rows(charges));
        Intent bill = openRow(charges, 1, Activity_CostDetails.class);
        // A renewal opens its bill with type 3 and its tid; an opening uses type 4.
        assertEquals(Arrays.asList(3, "2002"), Arrays.asList(bill.getIntExtra("type", 0), bill.getStringExtra("tid")));
        assertEquals(4, openRow(charges, 3, Activity_CostDetails.class).getIntExtra("type", 0));

        Activity_MyVipSum costs = history(info, R.id.myVipInfo_cost);
        assertEquals("173.00 2", text(costs, R.id.title1) + " " + text(costs, R.id.title2));
        assertEquals(Arrays.asList("2026年12月", "会员卡消费 2026-12-10 12:20:00 71.00", "2026年02月", "会员卡消费 2026-02-14 15:30:00 102.00"),
                rows(costs));
        bill = openRow(costs, 3, Activity_CostDetails.class);
        // Consumption rows open their bill with type 2.
        assertEquals(Arrays.asList(2, "3001"), Arrays.asList(bill.getIntExtra("type", 0), bill.getStringExtra("tid")));

        Activity_MyVipSum income = history(info, R.id.myVipInfo_in);
        assertEquals("7.50 2", text(income, R.id.title1) + " " + text(income, R.id.title2));
        // 2.50 pending plus 5.00 settled make up the 7.50 total.
        assertEquals(Arrays.asList("2026年11月", "张三借卡消费 2026-11-28 19:10:00 2.50 待收益", "2026年05月", "李华借卡消费 2026-05-20 18:00:00 5.00 已结算"),
                rows(income));
        Intent out = openRow(income, 1, Activity_RecordOutDetails.class);
        // An income row passes the whole record rather than only its tid.
        assertEquals("4002", ((RecordEntity.Record) out.getSerializableExtra("data")).getTid());
    }

    private static Activity_CostDetails bill(int type, String tid) {
        // A bill screen counts as loaded once details_pay has text.
        return start(Activity_CostDetails.class, new Intent().putExtra("type", type).putExtra("tid", tid), R.id.details_pay);
    }

    @Test
    public void aBillShowsTheFieldsOfItsType() {
        signIn("13800000001");
        Activity_CostDetails renewal = bill(3, "2002");
        // subList(1, 13) skips the first visible text and keeps the twelve that follow.
        assertEquals(Arrays.asList("续费详情", "悦享美发", ">", "200.00", "续费金额", "200.00元", "续费卡种", "金卡", "付款方式", "微信支付",
                "续费时间", "2026-06-01 12:00:00"), visibleTexts(renewal.getWindow().getDecorView()).subList(1, 13));
        // c5 has no value for a renewal and is hidden.
        assertEquals(View.GONE, renewal.findViewById(R.id.c5).getVisibility());
        Activity_CostDetails opening = bill(4, "2001");
        assertEquals(Arrays.asList("办卡详情", "500.00元", "金卡", "支付宝"), Arrays.asList(text(opening, R.id.headView_title),
                text(opening, R.id.c1), text(opening, R.id.c2), text(opening, R.id.c3)));
        Activity_CostDetails cost = bill(2, "3002");
        // 80.00 less the 20.00 excluded leaves 60.00, which costs 51.00 at 8.5. So 71.00 is paid
        // and 9.00 is saved.
        assertEquals(Arrays.asList("消费详情", "悦享美发", ">", "71.00", "消费原金额", "80.00元", "不参与优惠金额", "20.00", "会员折扣", "8.5折",
                "优惠总计", "9.00元", "付款方式", "会员卡", "消费时间", "2026-12-10 12:20:00"),
                visibleTexts(cost.getWindow().getDecorView()).subList(1, 17));
        // nothing left out of the discount: no such row
        assertEquals(View.GONE, bill(2, "3001").findViewById(R.id.line2).getVisibility());
    }

    @Test
    public void sharingACardNeedsWeChatAndThenSendsTheCardsLink() {
        signIn("13800000001");
        Activity_MyVipInfo a = start(Activity_MyVipInfo.class, card("1001"), R.id.vipCard_money);
        click(a.findViewById(R.id.headView_edit));
        View pop = shadowOf(app).getLatestPopupWindow().getContentView();
        pop.findViewById(R.id.popShare_hy).performClick();
        // Without the WeChat package installed, sharing stops at a toast and starts nothing.
        assertEquals("请先安装微信", toastText());
        assertNull(shadowOf(a).getNextStartedActivity());

        // WeChat as the SDK recognises it: its package, signed with its certificate
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        // WX_APP_SIGNATURE is read by reflection from the SDK class, so the installed package
        // carries the certificate the SDK checks for.
        wx.signatures = new Signature[] {new Signature((String) ReflectionHelpers.getStaticField(ReflectionHelpers.loadClass(
                getClass().getClassLoader(), "com.tencent.mm.opensdk.openapi.WXApiImplComm"), "WX_APP_SIGNATURE"))};
        shadowOf(app.getPackageManager()).installPackage(wx);
        click(a.findViewById(R.id.headView_edit));
        // popShare_py sends to the timeline, as the scene checked below shows.
        pop.findViewById(R.id.popShare_py).performClick();
        Intent sent = shadowOf(a).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        // The request is rebuilt from the intent's extras, so its scene, title and link can be
        // compared.
        SendMessageToWX.Req req = new SendMessageToWX.Req(sent.getExtras());
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("会员卡可以共享啦~我办卡，你省钱！", req.message.title);
        // The link carries the card id and the sharer's user id.
        assertEquals("http://share.example/card?cardid=1001&uid=1", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
    }

    @Test
    public void theCardStylesOneToSevenEachSetTheirColoursAndARecycledRowTakesTheNext() {
        // Shop 101 gains seven kinds, each a copy of its first kind with vstyle 1 to 7, and user 3
        // gets a card of each kind. For example, s = 3 gives kind 903 and card 803.
        JsonArray kinds = State.shop("101").getAsJsonArray("kinds");
        for (int s = 1; s <= 7; s++) {
            JsonObject kind = kinds.get(0).getAsJsonObject().deepCopy(), card = State.card("1001").deepCopy();
            kind.addProperty("vsid", "90" + s);
            kind.addProperty("vstyle", String.valueOf(s));
            kinds.add(kind);
            card.addProperty("cardid", "80" + s);
            card.addProperty("userid", "3");
            card.addProperty("vsid", "90" + s);
            State.add("cards", card);
        }
        signIn("13800000003");
        RecyclerView list = page(Robolectric.buildActivity(Activity_VipCard.class).setup().get(), Fragment_MyCard.class)
                .findViewById(R.id.mRecyclerView);
        // getItemCount counts all seven cards, even those not laid out.
        waitFor(() -> list.getAdapter().getItemCount() == 7);
        int[] cards = {R.drawable.shape_gradient_vip1, R.drawable.shape_gradient_vip2, R.drawable.shape_gradient_vip3,
                R.drawable.shape_gradient_vip4, R.drawable.shape_gradient_vip5, R.drawable.shape_gradient_vip6, R.drawable.shape_gradient_vip7};
        int[] texts = {R.color.colorstar7, R.color.colorWhite, R.color.colorWhite, R.color.colorWhite, R.color.vip5_tv, R.color.vip6_tv,
                R.color.vip7_tv};
        // One holder is rebound seven times, so each style must set its background, text colour
        // and icon itself rather than rely on a fresh row.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        for (int i = 0; i < 7; i++) {
            list.getAdapter().bindViewHolder(row, i);
            assertEquals(cards[i], shadowOf(row.itemView.findViewById(R.id.vipView).getBackground()).getCreatedFromResId());
            assertEquals(ContextCompat.getColor(app, texts[i]), ((TextView) row.itemView.findViewById(R.id.vipCard_money)).getCurrentTextColor());
            // Indexes 1 to 3, which are styles 2 to 4, use the info_2_1 icon; the other styles use
            // selector_info.
            int icon = i >= 1 && i <= 3 ? R.mipmap.info_2_1 : R.drawable.selector_info;
            assertEquals(icon, shadowOf(((ImageView) row.itemView.findViewById(R.id.vipCard_Info)).getDrawable()).getCreatedFromResId());
        }
    }

    /**
     * The taller screen lets all six history rows be laid out, since rows reads only laid-out
     * children.
     */
    @Test
    @Config(qualifiers = "h1000dp")
    public void historiesGroupTheirRecordsByMonthNewestFirstAndNoRecordsShowTheEmptyText() {
        for (String time : new String[] {"2026-03-02 09:00:00", "2025-12-31 23:59:59", "2026-03-20 18:00:00"}) {
            JsonObject t = State.find("consumptions", "tid", "3003").deepCopy();
            // The tid is 39 followed by the day of the month: "2026-03-02 09:00:00" gives 3902.
            t.addProperty("tid", "39" + time.substring(8, 10));
            t.addProperty("time", time);
            State.add("consumptions", t);
        }
        signIn("13800000001");
        Activity_MyVipSum a = start(Activity_MyVipSum.class, card("1002").putExtra("type", 2), R.id.title1);
        settle();
        // Payment 3003 of 2026-03-15 plus the three copies make four payments of 45.00 each,
        // 180.00 in all.
        assertEquals("180.00 4", text(a, R.id.title1) + " " + text(a, R.id.title2));
        assertEquals(Arrays.asList("2026年03月", "会员卡消费 2026-03-20 18:00:00 45.00", "会员卡消费 2026-03-15 12:00:00 45.00",
                "会员卡消费 2026-03-02 09:00:00 45.00", "2025年12月", "会员卡消费 2025-12-31 23:59:59 45.00"), rows(a));

        // type 3 is the borrowing history, and card 1002 has none.
        Activity_MyVipSum none = Robolectric.buildActivity(Activity_MyVipSum.class, card("1002").putExtra("type", 3)).setup().get();
        waitFor(() -> none.findViewById(R.id.emp).getVisibility() == View.VISIBLE);
        assertTrue(visibleTexts(none.findViewById(R.id.emp)).contains("还没有借卡记录哦~"));
    }

    @Test
    public void aSessionEndedElsewhereOpensTheReLoginDialogWhichLogsOut() {
        signIn("13800000001");
        // A new token makes the one the app holds stale, as a login elsewhere would.
        State.newToken(State.userByPhone("13800000001"));
        Activity_VipCard a = Robolectric.buildActivity(Activity_VipCard.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("账号已在其他设备登录，请重新登录", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tv)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
        // Confirming clears the signed-in user and the stored token, then starts the login screen.
        assertNull(MyApplication.user);
        assertEquals("", AllShareP.getToken(app));
        next(a, Activity_Login.class);
    }
}
