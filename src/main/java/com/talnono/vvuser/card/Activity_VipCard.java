/*
 * Hosts the VIP card home page as two swipeable tabs, the user's own cards and friends' cards,
 * with title labels and underline bars above the pager. Swipes reach setCurrentIndex through the
 * page-change listener. Title taps call it directly and also move the pager, so the highlighted
 * tab and the visible page stay in step either way. The header's edit button opens the business
 * chooser for applying for a card. The activity stays in MyApplication's temporary activity list
 * until it is destroyed.
 */
package com.talnono.vvuser.card;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.talnono.vvuser.FragmentActivityBase;
import com.talnono.vvuser.MyApplication;
import com.talnono.vvuser.R;
import com.talnono.vvuser.adapter.MyPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Description: 会员卡首页
  */
@ContentView(R.layout.activity_vipcard)
public class Activity_VipCard extends FragmentActivityBase {

    @ViewInject(R.id.headView_title)
    private TextView mTitle;
    @ViewInject(R.id.card_title1)
    private TextView mTitle1;
    @ViewInject(R.id.card_title2)
    private TextView mTitle2;

    @ViewInject(R.id.line1)
    private View mLine1;
    @ViewInject(R.id.line2)
    private View mLine2;

    @ViewInject(R.id.mPager)
    private ViewPager mPager;

    @ViewInject(R.id.headView_edit)
    private TextView mHandleCard;

    private MyPagerAdapter myPagerAdapter;

    /**
     * Page order fixes the tab indices: 0 is my cards, 1 is friend cards.
     */
    private List<Fragment> fragmentList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initViews();
    }

    private void initViews() {
        isDark(true,R.color.colorTrans,R.color.colorDark);

        mTitle.setText("会员卡");
        mHandleCard.setText("办卡");
        MyApplication.addTempAty(this);

        mHandleCard.setVisibility(View.VISIBLE);
        fragmentList = new ArrayList<>();
        fragmentList.add(new Fragment_MyCard());
        fragmentList.add(new Fragment_FriendVipCard());
        myPagerAdapter = new MyPagerAdapter(getSupportFragmentManager(),fragmentList);
        // With only two pages, a limit of 2 keeps both fragments alive, so switching tabs does not
        // recreate them.
        mPager.setOffscreenPageLimit(2);
        mPager.setAdapter(myPagerAdapter);

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {
                setCurrentIndex(position);
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The listener does not fire for the initial page, so the first tab is highlighted
        // explicitly.
        setCurrentIndex(0);
    }



    @Event({R.id.headView_back,R.id.card_title1,R.id.card_title2,R.id.headView_edit})
    private void onClickMethod(View view) {
        switch (view.getId()) {
            case R.id.headView_back:
                onBackPressed();
                break;
            case R.id.card_title1:
                setCurrentIndex(0);
                // setCurrentItem also fires onPageSelected when the page changes, which calls
                // setCurrentIndex again with the same index; the repeat leaves the same state.
                mPager.setCurrentItem(0);
                break;
            case R.id.card_title2:
                setCurrentIndex(1);
                mPager.setCurrentItem(1);
                break;
            case R.id.headView_edit:
                //办卡动作
                Intent intent = new Intent(context,Activity_HandlerCard_ChoseBusiness.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Selects one title and shows its underline; any index other than 0 is treated as the second
     * tab. The hidden underline uses INVISIBLE rather than GONE, so it still takes up its space in
     * the layout.
     */
    public void setCurrentIndex(int index) {
        if (index ==0) {
            mTitle1.setSelected(true);
            mTitle2.setSelected(false);

            mLine1.setVisibility(View.VISIBLE);
            mLine2.setVisibility(View.INVISIBLE);
        } else {
            mTitle2.setSelected(true);
            mTitle1.setSelected(false);

            mLine1.setVisibility(View.INVISIBLE);
            mLine2.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the addTempAty call in initViews.
        MyApplication.removeTempAty(this);
        super.onDestroy();
    }
}
