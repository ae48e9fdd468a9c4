/*
 * Shows a member graph and two averages read from the host Activity_Business's ownerinfo, and lets
 * a finger select one of twelve graph columns. The data is read in onActivityCreated, so the
 * host's tempClass must be filled by then.
 */
package com.talnono.vvuser.business;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnono.vvuser.R;
import com.talnono.vvuser.entity.VipGraph;
import com.talnono.vvuser.views.MyVipInViews;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_businessin)
public class Fragment_BusinessIn extends Fragment {

    @ViewInject(R.id.businessIn_times)
    private TextView mTimes;//会员平均充值次数

    @ViewInject(R.id.businessIn_money)
    private TextView mMoneys;//会员平均充值金额

    @ViewInject(R.id.mVipInView)
    private MyVipInViews mVipViews;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    private void initViews() {
        // The host must be an Activity_Business, otherwise the cast fails.
        Activity_Business activity = (Activity_Business) getActivity();
        Activity_Business.OwnerInfo ownerInfo = activity.tempClass.ownerinfo;
        setting(ownerInfo);
    }

    private void setting(Activity_Business.OwnerInfo content) {
        mTimes.setText(content.lastavglent);
        mMoneys.setText(content.lastavgprofit);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Passes the screen density together with the graph items.
        mVipViews.setList(content.items, dm.density);
        mVipViews.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // The view width is split into 12 equal bands, and the band under the finger,
                // counted from 1 and clamped to 1..12, becomes the selected index. For example, a
                // width of 1200 gives bands of 100, so x = 350 gives 3 + 1 = 4 and x = 1199 gives
                // 12.
                int width = view.getWidth();
                int avg = width / 12;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        float downX = event.getX();
                        int downIndex = (int) (downX / avg)+1;
                        if (downIndex <= 1) {
                            downIndex = 1;
                        }
                        if (downIndex >= 12) {
                            downIndex = 12;
                        }
                        mVipViews.setCurrentIndex(downIndex);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int moveIndex = (int) (event.getX() / avg)+1;
                        if (moveIndex <= 1) {
                            moveIndex = 1;
                        }
                        if (moveIndex >= 12) {
                            moveIndex = 12;
                        }
                        mVipViews.setCurrentIndex(moveIndex);
                        break;
                }
                // Consuming every event keeps the move events coming after the down.
                return true;
            }
        });
    }

    /**
     * Holds the graph items and the two averages under the same names that setting reads from
     * Activity_Business.OwnerInfo.
     */
    public class TempClass {
        public List<VipGraph> items;
        public String lastavgprofit;
        public String lastavglent;
    }

}
