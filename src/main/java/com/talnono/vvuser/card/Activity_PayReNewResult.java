/*
 * Shows the result screen after a renewal payment. A close button replaces the back button, and an
 * int "type" extra picks the heading; only type 1 sets it. Both the close button and system back
 * end in onBackPressed, which finishes with an exit animation and then calls
 * MyApplication.clearTemp.
 */
package com.talnono.vvuser.card;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talnono.vvuser.ActivityBase;
import com.talnono.vvuser.MyApplication;
import com.talnono.vvuser.R;
import com.talnono.vvuser.entity.VipCard;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_payrenewresult)
public class Activity_PayReNewResult extends ActivityBase {

    @ViewInject(R.id.title)
    private TextView mHeadTv;

    @ViewInject(R.id.headView_leftClose)
    private View mClose;

    @ViewInject(R.id.headView_back)
    private View mBack;

    @ViewInject(R.id.headView_title)
    private TextView mTitle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initViews();
    }

    private void initViews() {
        isDark(true, R.color.colorTrans, R.color.colorDark);
        mTitle.setText("");
        // With back hidden, the screen is left only through close or system back, and both go
        // through onBackPressed.
        mClose.setVisibility(View.VISIBLE);
        mBack.setVisibility(View.GONE);

        // A missing extra defaults to 0, which leaves the heading as the layout sets it.
        int type=getIntent().getIntExtra("type",0);
        switch (type){
            case 1:
                //续期
                VipCard vipCard=(VipCard)getIntent().getSerializableExtra("data");
                mHeadTv.setText("恭喜");
                break;
        }
    }



    @Event({R.id.headView_leftClose})
    private void onClickMethod(View view) {
        switch (view.getId()) {
            case R.id.headView_leftClose:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // overridePendingTransition must follow finish for this exit animation to replace the
        // default one.
        finish();
        overridePendingTransition(R.anim.zoomin, R.anim.push_bottom_out);
        MyApplication.clearTemp();
    }
}
