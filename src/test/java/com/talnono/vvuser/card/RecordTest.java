/*
 * Exercises the records screens against the backend whose data the tests edit through State before
 * signing in. Each test builds screens with Robolectric, waits for the asynchronous replies and
 * compares visible texts or the intents the screens start. The rows helper reads a tab's rows and
 * opens the first, so the following next() call finds the details screen it started. Helpers start
 * the borrowed-in details with a tid string and the lent-out details with a Record that carries
 * only a tid, and profit opens the income statistics once its list is filled.
 */
package com.talnono.vvuser.card;

import static com.talnono.vvuser.card.MyCardsTest.dialogText;
import static com.talnono.vvuser.card.MyCardsTest.next;
import static com.talnono.vvuser.card.MyCardsTest.start;
import static com.talnono.vvuser.card.MyCardsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import backend.Backend;
import backend.State;

import com.google.gson.JsonObject;
import com.talnono.vvuser.AppTestBase;
import com.talnono.vvuser.R;
import com.talnono.vvuser.entity.RecordEntity;
import com.talnono.vvuser.entity.ShopEntity;
import com.talnono.vvuser.entity.VipCard;
import com.talnono.vvuser.entity.VipGraph;
import com.talnono.vvuser.my.Activity_Profit;

import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Borrowing records (J26), a borrowed-in record (J27), a lent-out record (J28), lending income (J29), and their rules. */
public class RecordTest extends AppTestBase {

    /** The rows of a tab of the records screen; then opens the first. */
    private static List<String> rows(Activity_Record a, Class<? extends Fragment> tab) {
        // Takes the first attached fragment of the given class and its RecyclerView; get() throws
        // when no such fragment is attached, which fails the test.
        RecyclerView list = a.getSupportFragmentManager().getFragments().stream().filter(tab::isInstance).findFirst()
                .get().getView().findViewById(R.id.mRecyclerView);
        // The list is filled by an asynchronous reply, so rows are read only once at least one
        // child has been laid out.
        waitFor(() -> list.getChildCount() > 0);
        List<String> rows = new ArrayList<>();
        // Each laid-out row becomes its visible texts joined by single spaces, for example "借卡消费
        // 2026-12-05 10:30:00 47.00"; items that were never laid out are not read.
        for (int i = 0; i < list.getChildCount(); i++) rows.add(String.join(" ", visibleTexts(list.getChildAt(i))));
        // Clicking the first row starts its details screen, which the caller then checks with
        // next().
        list.getChildAt(0).findViewById(R.id.item_view).performClick();
        return rows;
    }

    @Test
    public void myRecordsListWhatIBorrowedAndWhatMyCardsEarnedAndOpenTheirDetails() {
        // A copy of lending 4002 under tid 4999, marked unpaid; since neither tab's expected rows
        // include it, unpaid lendings must stay out of both lists.
        JsonObject unpaid = State.find("lendings", "tid", "4002").deepCopy();   // an order not paid: no record
        unpaid.addProperty("tid", "4999");
        unpaid.addProperty("paid", false);
        State.add("lendings", unpaid);
        signIn("13800000001");
        // setup() runs create, start and resume, so the first tab sends its request.
        Activity_Record a = Robolectric.buildActivity(Activity_Record.class).setup().get();
        assertEquals(Arrays.asList("借卡消费 2026-12-05 10:30:00 47.00", "借卡消费 2026-07-08 16:45:00 82.72"),
                rows(a, Fragment_RecordIn.class));
        // The borrowed-in details receive the first row's tid as the string extra "data".
        assertEquals("4004", next(a, Activity_RecordInDetails.class).getStringExtra("data"));
        click(a.findViewById(R.id.record_out));
        assertEquals("借出记录", text(a, R.id.head));
        assertEquals(Arrays.asList("待收益 张三借卡消费 2026-11-28 19:10:00 2.50", "收益 李华借卡消费 2026-05-20 18:00:00 5.00"),
                rows(a, Fragment_RecordOut.class));
        // The lent-out details receive the whole Record as a serializable extra; its logo holds
        // the borrower's avatar, "1" here.
        RecordEntity.Record out = (RecordEntity.Record) next(a, Activity_RecordOutDetails.class).getSerializableExtra("data");
        assertEquals("4002 1", out.getTid() + " " + out.getLogo());   // the borrower's avatar
    }

    private static Activity_RecordInDetails borrowedIn(String tid) {
        return start(Activity_RecordInDetails.class, new Intent().putExtra("data", tid), R.id.details_pays);
    }

    @Test
    public void aBorrowedInRecordShowsTheBillTheLenderAndTheCardsFiguresAndOffersACardOfMyOwn() {
        // The 3rd of last month, taken from the current date, so the card's average stays one
        // lending a month ("平均每月被借1次") whatever day the test runs.
        String time = YearMonth.now().minusMonths(1).atDay(3) + " 10:30:00";
        State.find("lendings", "tid", "4004").addProperty("time", time);   // the card's only lending last month
        signIn("13800000001");
        Activity_RecordInDetails a = borrowedIn("4004");
        // subList(1, 19) skips the first visible text and keeps the next 18, pinning both the
        // figures and their order on screen.
        assertEquals(Arrays.asList("借入详情", "清风茶舍", ">", "3.00元", "消费金额", "50.00元", "实付金额", "47.00", "分成比例", "6%",
                "付款方式", "微信支付", "时间", time, "李华", "2.00元", "该卡平均每月被借1次，平均每次收益2.00元", "我也要办卡"),
                visibleTexts(a.getWindow().getDecorView()).subList(1, 19));
        // The button offers a card of my own at the record's shop, so the card screen receives the
        // ShopEntity with shopid 103.
        click(a.findViewById(R.id.item_buttom_sure));
        assertEquals("103", ((ShopEntity) next(a, Activity_HandlerCard.class).getSerializableExtra("data")).getShopid());

        signIn("13800000002");   // she holds a card at the shop of her borrowed payment
        // Because this member already holds a card at that shop, the offer is hidden.
        assertEquals(View.GONE, borrowedIn("4001").findViewById(R.id.item_buttom_sure).getVisibility());

        // Without a "data" extra, create() alone shows the network error toast and finishes the
        // screen.
        Activity_RecordInDetails none = Robolectric.buildActivity(Activity_RecordInDetails.class, new Intent()).create().get();
        assertEquals("网络错误，请稍后再试！", toastText());
        assertTrue(none.isFinishing());
    }

    private static Activity_RecordOutDetails lentOut(String tid) {
        // Only the tid is set; the screen loads every other field itself.
        RecordEntity.Record r = new RecordEntity.Record();
        r.setTid(tid);
        return start(Activity_RecordOutDetails.class, new Intent().putExtra("data", r), R.id.details_time);
    }

    @Test
    public void aLentOutRecordShowsMyIncomeStillToComeAndOffersToRenewTheCardRunningLow() {
        signIn("13800000001");
        Activity_RecordOutDetails a = lentOut("4002");
        // Record 4002 is still pending: its 2.50 shows as "待收益", and the card's low balance adds
        // the renewal warning and the "立即续费" button.
        assertEquals(Arrays.asList("借出详情", "悦享美发", ">", "2.50", "待收益", "说明", "实付金额", "57.50元", "付款方式", "支付宝", "时间",
                "2026-11-28 19:10:00", "张三", "卡内余额不足500.00元，请及时续费", "立即续费"),
                visibleTexts(a.getWindow().getDecorView()).subList(1, 16));
        // Tapping the pending-income view opens a dialog that explains it.
        click(a.findViewById(R.id.record_out_wait));
        assertTrue(dialogText().contains("待收益"));
        click(a.findViewById(R.id.item_buttom_sure));
        assertEquals("101", ((ShopEntity) next(a, Activity_ReNew.class).getSerializableExtra("data")).getShopid());
    }

    @Test
    public void aSettledRecordShowsItsIncomeAsEarnedAndACardHoldingItsPriceNeedsNoRenewal() {
        // With wbalance at 500.00 the card no longer falls below the 500.00 of the renewal
        // warning, so the renewal bar is hidden.
        State.card("1001").addProperty("wbalance", "500.00");
        signIn("13800000001");
        Activity_RecordOutDetails a = lentOut("4001");
        assertEquals("收益 5.00", text(a, R.id.record_out_wait_tip1) + " " + text(a, R.id.details_money));
        assertEquals(View.GONE, a.findViewById(R.id.record_out_wait).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.record_out_buttonView).getVisibility());
    }

    @Test
    public void aRecordTheServerRefusesShowsTheErrorViewInsteadOfAnEmptyRecordAndItsRetryLoadsIt() {
        signIn("13800000001");
        Activity_RecordInDetails in = Robolectric.buildActivity(Activity_RecordInDetails.class, new Intent().putExtra("data", "4002"))
                .setup().get();   // a record I lent out, not one I borrowed
        waitFor(() -> in.findViewById(R.id.item_netwrong).getVisibility() == View.VISIBLE);
        assertEquals("记录不存在", toastText());
        assertEquals(View.GONE, in.findViewById(R.id.mains).getVisibility());

        // Marking 4002 unpaid makes the lent-out details request fail the same way.
        State.find("lendings", "tid", "4002").addProperty("paid", false);
        RecordEntity.Record r = new RecordEntity.Record();
        r.setTid("4002");
        Activity_RecordOutDetails out = Robolectric.buildActivity(Activity_RecordOutDetails.class, new Intent().putExtra("data", r)).setup().get();
        waitFor(() -> out.findViewById(R.id.item_netwrong).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, out.findViewById(R.id.mains).getVisibility());
        // Paid is restored before tapping retry, so the retry's reload succeeds, shows the main
        // content and hides the error view.
        State.find("lendings", "tid", "4002").addProperty("paid", true);
        click(out.findViewById(R.id.item_netWrong_sure));
        waitFor(() -> out.findViewById(R.id.mains).getVisibility() == View.VISIBLE);
        assertEquals("悦享美发", text(out, R.id.details_shopName));
        assertEquals(View.GONE, out.findViewById(R.id.item_netwrong).getVisibility());
    }

    @Test
    public void listRepliesThatArriveAfterTheirScreenClosedAreLeftAlone() {
        signIn("13800000001");
        // Giving the user a fresh token leaves the app holding an outdated one.
        State.newToken(State.userByPhone("13800000001"));   // the session ended elsewhere: each list is refused
        for (Class<? extends Activity> screen : Arrays.asList(Activity_Record.class, Activity_VipCard.class)) {
            synchronized (Backend.class) {   // the backend answers once the screen is gone
                // The replies therefore reach screens that are already destroyed.
                Robolectric.buildActivity(screen).setup().pause().stop().destroy();
            }
        }
        // Two screens send four list requests in all; the wait ends when four log lines end with
        // one of these request names.
        waitFor(() -> Backend.log().stream().filter(l -> l.matches(".*(DebtCom|DebitOutCom|MyCard|FirendLists)")).count() == 4);
        settle();
        // Once pending callbacks have run, no reply may have shown a dialog on a closed screen.
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** The income statistics of the member: its list, once the header and a row per card are there. */
    private ListView profit(String phone, int cards) {
        signIn(phone);
        ListView list = Robolectric.buildActivity(Activity_Profit.class).setup().get().findViewById(R.id.mRecyclerView);
        // Until the reply is bound, the header's second visible text is still the label "借卡收益";
        // once it is the lending count, the figures are in.
        waitFor(() -> list.getChildCount() == 1 + cards && !visibleTexts(list.getChildAt(0)).get(1).equals("借卡收益"));
        return list;
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void myIncomeStatisticsShowTheTotalsTheYearsGraphAndEachCard() {
        ListView list = profit("13800000001", 2);
        // The totals add the two lent-out records: 2 lendings and 5.00 + 2.50 = 7.50.
        assertEquals(Arrays.asList("借卡次数", "2", "借卡收益", "7.50"), visibleTexts(list.getChildAt(0)));
        assertEquals(Arrays.asList("金卡", "-悦享美发", "被借", "2", "次，收益", "7.50", "元"), visibleTexts(list.getChildAt(1)));
        assertEquals(Arrays.asList("银卡", "-味道小厨", "被借", "0", "次，收益", "0.00", "元"), visibleTexts(list.getChildAt(2)));
        // The graph view keeps its twelve months in a private field "list", the last one (index
        // 11) being the current month.
        List<VipGraph> graph = ReflectionHelpers.getField(list.findViewById(R.id.mVipViews), "list");
        assertEquals(YearMonth.now().toString(), graph.get(11).getDate());
        List<String> bars = new ArrayList<>();
        for (VipGraph g : graph) if (g.getAvglent() > 0) bars.add(g.getDate() + " " + g.getAvglent() + " " + g.getAvgprofit());
        String first = YearMonth.now().minusMonths(11).toString();
        // Only months with lendings become bars; fixed-date lendings older than the twelve-month
        // window drop out, so the expected bars depend on today's date.
        assertEquals(Stream.of("2026-05 1 5.00", "2026-11 1 2.50").filter(b -> b.compareTo(first) >= 0).toList(), bars);
        // Position 2 is the second card row, so its screen gets card 1002.
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals("1002", ((VipCard) next((Activity) list.getContext(), Activity_MyVipInfo.class).getSerializableExtra("data")).getCardid());

        ListView none = profit("13800000003", 0);
        // A member without cards gets zero totals and "暂无数据" in the header.
        assertEquals(Arrays.asList("借卡次数", "0", "借卡收益", "0.00", "暂无数据"), visibleTexts(none.getChildAt(0)));
    }
}
