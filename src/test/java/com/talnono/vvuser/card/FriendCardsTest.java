/*
 * Checks the friends'-cards tab, a single friend's card, removing it, and the user's own spending
 * with it, by opening each screen under Robolectric and comparing what it shows with the backend
 * State. The helpers come from MyCardsTest.
 */
package com.talnono.vvuser.card;

import static com.talnono.vvuser.card.MyCardsTest.card;
import static com.talnono.vvuser.card.MyCardsTest.page;
import static com.talnono.vvuser.card.MyCardsTest.next;
import static com.talnono.vvuser.card.MyCardsTest.start;
import static com.talnono.vvuser.card.MyCardsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import backend.State;

import com.talnono.vvuser.AppTestBase;
import com.talnono.vvuser.R;
import com.talnono.vvuser.business.ActivityFriendCardCost;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

/** My friends' cards: list, one card, removing it, my spending with it (jobs J20 to J23). */
public class FriendCardsTest extends AppTestBase {

    @Test
    public void friendsCardsListTheirShopKindOwnerAndDiscountAndOneOpensWithMyFigures() {
        signIn("13800000001");
        Activity_VipCard a = Robolectric.buildActivity(Activity_VipCard.class).setup().get();
        // The friends' tab is one fragment of the cards screen, and user 1 has exactly one
        // friend's card there.
        RecyclerView list = page(a, Fragment_FriendVipCard.class).findViewById(R.id.mRecyclerView);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals(Arrays.asList("清风茶舍", "茶友卡", "李华", "借卡折扣", "6", "%"), visibleTexts(list.getChildAt(0)));
        list.getChildAt(0).findViewById(R.id.item_view).performClick();
        // start waits until friendCard_myCost has text, which shows the card's reply has been
        // applied.
        Activity_FriendCard card = start(Activity_FriendCard.class, next(a, Activity_FriendCard.class), R.id.friendCard_myCost);
        // 129.72 is user 1's spending with the card: the 47.00 and 82.72 listed on the spending
        // screen.
        assertEquals(Arrays.asList("好友的卡", "李华", "茶友卡", "清风茶舍", "6", "好友累计收益: 5.52元", "129.72"),
                Arrays.asList(text(card, R.id.headView_title), text(card, R.id.friendCard_name), text(card, R.id.friendCard_vip),
                        text(card, R.id.friendCard_shopName), text(card, R.id.friendCard_discount),
                        text(card, R.id.friendCard_allCost), text(card, R.id.friendCard_myCost)));
    }

    @Test
    public void removingAFriendsCardTakesItOffTheList() {
        signIn("13800000001");
        Activity_FriendCard a = start(Activity_FriendCard.class, card("1003"), R.id.friendCard_myCost);
        // On this screen headView_edit removes the card, and the screen closes with a toast on
        // success.
        click(a.findViewById(R.id.headView_edit));
        waitFor(a::isFinishing);
        assertEquals("删除成功", toastText());
        // No friend-card row is left for user 1, so a fresh cards screen shows its empty view.
        assertTrue(State.rows("friendcards", "userid", "1").isEmpty());
        View emp = page(Robolectric.buildActivity(Activity_VipCard.class).setup().get(), Fragment_FriendVipCard.class)
                .findViewById(R.id.emp);
        waitFor(() -> emp.getVisibility() == View.VISIBLE);
        assertTrue(visibleTexts(emp).contains("还没有好友会员卡哦~"));
    }

    @Test
    public void mySpendingWithAFriendsCardListsMyPaymentsEachOpeningItsRecord() {
        signIn("13800000001");
        Activity_FriendCard card = start(Activity_FriendCard.class, card("1003"), R.id.friendCard_myCost);
        click(card.findViewById(R.id.friendCard_Cost));
        // The spending screen counts as loaded once title1 has text. settle lets its list finish
        // laying out.
        ActivityFriendCardCost a = start(ActivityFriendCardCost.class, next(card, ActivityFriendCardCost.class), R.id.title1);
        settle();
        assertEquals("借卡消费 129.72 2", text(a, R.id.headView_title) + " " + text(a, R.id.title1) + " " + text(a, R.id.title2));
        RecyclerView list = a.findViewById(R.id.mRecyclerView);
        // Rows 1 and 3 are payments; rows 0 and 2 are the headings above them.
        assertEquals(Arrays.asList("借卡消费", "2026-12-05 10:30:00", "47.00"), visibleTexts(list.getChildAt(1)));
        assertEquals(Arrays.asList("借卡消费", "2026-07-08 16:45:00", "82.72"), visibleTexts(list.getChildAt(3)));
        list.getChildAt(3).findViewById(R.id.traderecord_view).performClick();
        // The record screen receives only the payment's tid, as a string.
        assertEquals("4003", next(a, Activity_RecordInDetails.class).getStringExtra("data"));
    }
}
