/*
 * Shows two pages of card-lending records, incoming and outgoing, in a ViewPager under two tab
 * labels whose selection, underline and title text follow the current page. Swiping reports
 * through onPageSelected and tapping a label goes through onClickMethod, and both end in
 * setCurrent. A collapsing header fades its large heading out and the toolbar title in as the app
 * bar scrolls, based on a height measured once in initViews.
 */
package com.talnono.vvuser.card;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.talnono.vvuser.FragmentActivityBase;
import com.talnono.vvuser.R;
import com.talnono.vvuser.adapter.MyPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_record)
public class Activity_Record extends FragmentActivityBase {
    @ViewInject(R.id.headView_title)
    private TextView mTitle;
    @ViewInject(R.id.head)
    private TextView mHead;
    @ViewInject(R.id.mAppLayout)
    private AppBarLayout mAppLayout;
    @ViewInject(R.id.record_in)
    private TextView mRecordIn;
    @ViewInject(R.id.record_out)
    private TextView mRecordOut;
    @ViewInject(R.id.mPager)
    private ViewPager mPager;
    @ViewInject(R.id.line1)
    private View mLine1;
    @ViewInject(R.id.line2)
    private View mLine2;

    private List<Fragment> fragmentList;
    private MyPagerAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initViews();
    }

    private void initViews() {
        isDark(true, R.color.colorTrans, R.color.colorDark);
        mTitle.setText("借卡记录");
        // The toolbar title starts hidden; the offset listener below raises its alpha as the
        // header collapses.
        mTitle.setAlpha(0);
        fragmentList = new ArrayList<Fragment>();
        // The list order fixes the page indexes: 0 is the incoming records and 1 is the outgoing
        // records. setCurrent and the click handlers depend on this order.
        fragmentList.add(new Fragment_RecordIn());
        fragmentList.add(new Fragment_RecordOut());
        mAdapter = new MyPagerAdapter(getSupportFragmentManager(), fragmentList);
        // With only two pages, a limit of 2 keeps both fragments alive, so switching tabs does not
        // rebuild either.
        mPager.setOffscreenPageLimit(2);
        mPager.setAdapter(mAdapter);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setCurrent(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        /**
         * 计算头布局高，以便后期透明度的调节
         */
        mAppLayout.measure(0, 0);
        // Measuring with 0 specs (UNSPECIFIED) gives a height before layout; if it comes out 0,
        // the division below yields NaN or Infinity.
        final int measuredHeight = mAppLayout.getMeasuredHeight();

        mAppLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                //透明度跟着移动的距离变化逐渐改变，取绝对值，以便偏移量为负数时也能正确显示透明度
                float alpha = Math.abs((verticalOffset * 1.0f)) / Math.abs((measuredHeight * 1.0f));
                // Both fades finish at half the measured height: with a height of 400 and an
                // offset of -100, alpha is 0.25, giving 0.5 to both; at -200 the title is fully
                // opaque and the heading fully transparent.
                mTitle.setAlpha(alpha * 2);
                mHead.setAlpha(1 - alpha * 2);
            }
        });
        // Syncs the tabs and titles with the page shown first, index 0, before any page change is
        // reported.
        setCurrent(0);

    }

    @Event(value = {R.id.headView_back, R.id.record_in, R.id.record_out})
    private void onClickMethod(View view) {
        switch (view.getId()) {
            case R.id.headView_back:
                onBackPressed();
                break;
            case R.id.record_in://借卡记录
                setCurrent(0);
                // setCurrent updates the tabs at once; moving the pager may make its listener call
                // setCurrent again with the same index, which repeats the same settings.
                mPager.setCurrentItem(0);
                break;
            case R.id.record_out://借出记录
                setCurrent(1);
                mPager.setCurrentItem(1);
                break;
        }
    }

    /**
     * Any position other than 0 is treated as the outgoing page. Each branch sets both labels,
     * both underlines and both titles, so the result does not depend on the previous tab.
     */
    private void setCurrent(int position) {
        if (position == 0) {
            mRecordIn.setSelected(true);
            mRecordOut.setSelected(false);
            mLine1.setVisibility(View.VISIBLE);
            mLine2.setVisibility(View.INVISIBLE);
            mTitle.setText("借卡记录");
            mHead.setText("借卡记录");
        } else {
            mRecordOut.setSelected(true);
            mRecordIn.setSelected(false);
            mLine2.setVisibility(View.VISIBLE);
            mLine1.setVisibility(View.INVISIBLE);
            mTitle.setText("借出记录");
            mHead.setText("借出记录");
        }
    }
}
