/*
 * Shows the detail of one card renewal, card purchase or spending record, chosen by the "tid" and
 * "type" intent extras. The type sets the title, picks the endpoint (types 3 and 4 share one, type
 * 2 uses another) and decides which label and value rows setting fills. getDatas posts the tid and
 * the user token, parses the "content" field into a RecordEntity.Record and hands it to setting. A
 * delayed handler message and the inherited isFinish flag work together so the loading spinner
 * appears only when the request takes longer than 500 ms. Failures that match the token, lock or
 * missing-user resource strings end in a dialog whose confirm button calls MyApplication.exit.
 */
package com.talnono.vvuser.business;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnono.vvuser.ActivityBase;
import com.talnono.vvuser.MyApplication;
import com.talnono.vvuser.R;
import com.talnono.vvuser.entity.RecordEntity;
import com.talnono.vvuser.entity.ShopEntity;
import com.talnono.vvuser.tools.MyDialogTools;
import com.talnono.vvuser.tools.MyTost;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_costdetails)
public class Activity_CostDetails extends ActivityBase {

    @ViewInject(R.id.firstLoading)
    private View mLoading;


    @ViewInject(R.id.mains)
    private View mMains;

    @ViewInject(R.id.item_netwrong)
    private View mNetWrong;

    @ViewInject(R.id.details_logo)
    private ImageView mShopLogo;

    @ViewInject(R.id.details_shopName)
    private TextView mShopName;

    @ViewInject(R.id.details_pay)
    private TextView mPays;


    @ViewInject(R.id.headView_title)
    private TextView mTitle;

    @ViewInject(R.id.t1)
    private TextView mT1;
    @ViewInject(R.id.t2)
    private TextView mT2;
    @ViewInject(R.id.t3)
    private TextView mT3;
    @ViewInject(R.id.t4)
    private TextView mT4;
    @ViewInject(R.id.t5)
    private TextView mT5;
    @ViewInject(R.id.t6)
    private TextView mT6;


    @ViewInject(R.id.c1)
    private TextView mC1;
    @ViewInject(R.id.c2)
    private TextView mC2;
    @ViewInject(R.id.c3)
    private TextView mC3;
    @ViewInject(R.id.c4)
    private TextView mC4;
    @ViewInject(R.id.c5)
    private TextView mC5;
    @ViewInject(R.id.c6)
    private TextView mC6;

    @ViewInject(R.id.line2)
    private View mLine2;


    /**
     * Runs 500 ms after getDatas queues message 1. If onFinished has already set isFinish to true,
     * the spinner is never shown, so a fast response does not flash it.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (!isFinish) {
                mLoading.setVisibility(View.VISIBLE);
                mLoading.startAnimation(mRotating);
            }
            return false;
        }
    });

    RecordEntity.Record record;
    String tid;
    int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initViews();
    }

    private void initViews() {
        isDark(true, R.color.colorTrans, R.color.colorDark);
        mTitle.setText("消费详情");
        tid = getIntent().getStringExtra("tid");
        type = getIntent().getIntExtra("type", 0);
        // Any type other than 2, 3 or 4 keeps the default title set just above.
        if (type == 3) {
            mTitle.setText("续费详情");
        } else if (type == 4) {
            mTitle.setText("办卡详情");
        } else if (type == 2) {
            mTitle.setText("消费详情");
        }
        getDatas();
    }


    /**
     * 获取详情数据
     */
    private void getDatas() {
        // Only before the first successful load are the content and error views hidden and the
        // delayed spinner armed. isFirst is cleared in onSuccess.
        if (isFirst) {
            isFinish = false;
            mHandler.sendEmptyMessageDelayed(1, 500);
            mNetWrong.setVisibility(View.GONE);
            mMains.setVisibility(View.GONE);
        }
        RequestParams params = null;
        if (type == 3) {
            params = new RequestParams("https://api.example/api.php?op=user_info&a=DetailCard");
        } else if (type == 4) {
            params = new RequestParams("https://api.example/api.php?op=user_info&a=DetailCard");
        } else if (type == 2) {
            params = new RequestParams("https://api.example/api.php?op=user_info&a=DetailCom");
        }
        // The body carries the record id from the intent and the token of the logged-in user held
        // in MyApplication.user.
        params.addBodyParameter("tid", tid);
        params.addBodyParameter("token", MyApplication.user.getToken());
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String s) {
                Log.d("-------", "--------详情" + s);
                try {
                    JSONObject object = new JSONObject(s);
                    // getBoolean throws JSONException when "success" is absent or not a boolean.
                    // The catch below then shows the network error view if nothing has loaded yet.
                    if (object.getBoolean("success")) {
                        if (isFirst) {
                            isFirst = false;
                            mMains.setVisibility(View.VISIBLE);
                        }
                        Gson gson = new Gson();
                        // "content" holds the record as a nested JSON string, so it is read with
                        // getString and then mapped by Gson.
                        record = gson.fromJson(object.getString("content"), RecordEntity.Record.class);
                        setting(record);
                    } else {
                        String content = object.getString("content");
                        // A failure whose content equals any one of the three resource strings
                        // means the session can no longer be used. The dialog gives a single
                        // choice, and confirming it calls MyApplication.exit.
                        if (TextUtils.equals(getResources().getString(R.string.noExistToken), content) || TextUtils.equals(getResources().getString(R.string.lock), content) || TextUtils.equals(getResources().getString(R.string.userNoExist), content)) {
                            MyDialogTools.showDialogSingleReturn(context, "账号已在其他设备登录，请重新登录", new MyDialogTools.CilickSure() {
                                @Override
                                public void sure() {
                                    MyApplication.exit(context);
                                }
                            });
                        } else {
                            // Any other failure message from the server is shown as a centered
                            // toast.
                            MyTost.showCenterToast(context, object.getString("content"), 50);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (isFirst) {
                        mNetWrong.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The error view appears only when there is no earlier content to keep on screen.
                if (isFirst) {
                    mNetWrong.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                // This runs after success, error or cancel. Setting isFinish stops a still-pending
                // handler message from starting the spinner, and the next two lines stop a spinner
                // that has already started.
                isFinish = true;
                mLoading.clearAnimation();
                mLoading.setVisibility(View.GONE);
            }
        });
    }


    /**
     * xUtils binds both ids to this method. The shop row opens the shop page and the back arrow in
     * the header behaves like the system back key.
     */
    @Event(value = {R.id.details_shopInfo, R.id.headView_back})
    private void onClickMethod(View v) {
        switch (v.getId()) {
            case R.id.details_shopInfo:
                // Only the shop id is copied into a new ShopEntity, which Activity_Business
                // receives as the "data" extra.
                ShopEntity shopEntity = new ShopEntity();
                shopEntity.setShopid(record.getShopid());
                Intent i = new Intent(context, Activity_Business.class);
                i.putExtra("data", shopEntity);
                startActivity(i);
                break;
            case R.id.headView_back:
                onBackPressed();
                break;

        }
    }


    /**
     * Types 3 and 4 fill four label/value rows and hide both halves of rows 5 and 6. Type 2 fills
     * all six rows, and row 2 may be hidden.
     */
    private void setting(RecordEntity.Record record) {
        if (!TextUtils.isEmpty(record.getLogo())) {
            x.image().bind(mShopLogo, record.getLogo(), MyApplication.shopOptions);
        }
        mShopName.setText(record.getSname());
        if (type == 3) {
            mT1.setText("续费金额");
            mT2.setText("续费卡种");
            mT3.setText("付款方式");
            mT4.setText("续费时间");
            // The amount is shown with a yuan suffix. For example, a money value of 88 is shown as
            // "88元".
            mC1.setText(record.getMoney() + "元");
            mPays.setText(record.getApayment());
            mC2.setText(record.getCardname());
            mC3.setText(record.getPaytype());
            mC4.setText(record.getTime());
            mC5.setVisibility(View.GONE);
            mC6.setVisibility(View.GONE);

            mT5.setVisibility(View.GONE);
            mT6.setVisibility(View.GONE);


        } else if (type == 4) {
            mT1.setText("办卡金额");
            mT2.setText("办卡卡种");
            mT3.setText("付款方式");
            mT4.setText("办卡时间");
            mC1.setText(record.getMoney() + "元");
            mPays.setText(record.getApayment());
            mC2.setText(record.getCardname());
            mC3.setText(record.getPaytype());
            mC4.setText(record.getTime());
            mC5.setVisibility(View.GONE);
            mC6.setVisibility(View.GONE);

            mT5.setVisibility(View.GONE);
            mT6.setVisibility(View.GONE);


        } else if (type == 2) {
            mT1.setText("消费原金额");
            mC1.setText(record.getMoney() + "元");
            mPays.setText(record.getApayment());

            // The row for the amount that gets no discount is shown only when the value is
            // non-empty and parses above zero. "15.5" shows the row, while "" or "0" hides line2.
            if (!TextUtils.isEmpty(record.getUninvolved()) && Double.parseDouble(record.getUninvolved()) > 0) {
                mT2.setText("不参与优惠金额");
                mC2.setText(record.getUninvolved());
                mLine2.setVisibility(View.VISIBLE);
            } else {
                mLine2.setVisibility(View.GONE);
            }

            mT3.setText("会员折扣");
            // The discount string is parsed, formatted with the shared MyApplication.df1
            // formatter, and followed by the discount unit "折".
            mC3.setText(MyApplication.df1.format(Double.parseDouble(record.getVdiscount())) + "折");
            mT4.setText("优惠总计");
            mC4.setText(record.getRemoney() + "元");

            mT5.setText("付款方式");
            mC5.setText(record.getPaytype());
            mT6.setText("消费时间");
            mC6.setText(record.getTime());
        }
    }

}
