/*
 * Shows the details of one wallet transaction. onCreate injects the views and reads the record ID
 * from the "data" intent extra. getData then posts that ID with the user's token and fills the
 * screen from the reply. On the first load the content and error views are hidden, and a delayed
 * handler message shows a spinner only if the request is still running after 500 ms; onFinished
 * marks the request done and hides the spinner. A failed first load shows the network-error view,
 * whose retry button calls getData again, and the record's type name decides whether the amount
 * appears as income or expense.
 */
package com.talnono.vvuser.my;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.talnono.vvuser.ActivityBase;
import com.talnono.vvuser.MyApplication;
import com.talnono.vvuser.R;
import com.talnono.vvuser.entity.RecordEntity;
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

@ContentView(R.layout.activity_walletrecorddetails)
public class Activity_WalletRecordDetails extends ActivityBase {
    @ViewInject(R.id.headView_title)
    private TextView mTitle;
    @ViewInject(R.id.details_type)
    private TextView mType;
    @ViewInject(R.id.details_time)
    private TextView mTime;
    /**
     * Transaction ID sent as the "eid" body parameter; it is null if the "data" extra was not
     * supplied.
     */
    String eid;// 流水ID
    @ViewInject(R.id.details_balance)
    private TextView mBalance;
    @ViewInject(R.id.details_show)
    private View mShow;
    @ViewInject(R.id.head)
    private TextView mHead;
    @ViewInject(R.id.details_money)
    private TextView mMoney;
    @ViewInject(R.id.mains)
    private View mMains;
    @ViewInject(R.id.firstLoading)
    private View mLoading;
    @ViewInject(R.id.item_netwrong)
    private View mNetWrong;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initViews();
    }

    private void initViews() {
        isDark(true, R.color.colorTrans, R.color.colorDark);
        mTitle.setText("收支详情");
        eid = getIntent().getStringExtra("data");
        getData();
    }

    /**
     * Fires once, 500 ms after a first-load request starts. If the reply came sooner, onFinished
     * has already set isFinish to true, so fast replies never flash the spinner.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (!isFinish) {
                mLoading.setVisibility(View.VISIBLE);
                mLoading.startAnimation(mRotating);
            }
            return false;
        }
    });

    private void getData() {
        // isFirst stays true until a reply arrives, so the first load and any retry from the error
        // view blank the content and schedule the spinner.
        if (isFirst) {
            isFinish = false;
            mNetWrong.setVisibility(View.GONE);
            mMains.setVisibility(View.GONE);
            mHandler.sendEmptyMessageDelayed(1, 500);
        }
        RequestParams params = new RequestParams("https://backend.example/api.php?op=user_mywallet&a=WbanDetail");
        params.addBodyParameter("token", MyApplication.user.getToken());
        params.addBodyParameter("eid", eid);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Any reply, even one whose "success" is false, ends the first-load phase and
                // reveals the content view.
                if (isFirst) {
                    isFirst = false;
                    mMains.setVisibility(View.VISIBLE);
                }
                Log.e("-------", "-------记录详情=" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    // The body is a JSON object whose "success" flag picks the branch; on success
                    // its "content" holds the record as a JSON string that Gson parses into
                    // RecordEntity.Record.
                    if (object.getBoolean("success")) {
                        Gson gson = new Gson();
                        RecordEntity.Record record = gson.fromJson(object.getString("content"), RecordEntity.Record.class);
                        setting(record);
                    } else {
                        String content = object.getString("content");
                        // A "content" equal to any of the three session-related string resources
                        // means the login is no longer valid, so the dialog's confirm button calls
                        // MyApplication.exit; any other message is only shown as a toast.
                        if (TextUtils.equals(getResources().getString(R.string.noExistToken), content) || TextUtils.equals(getResources().getString(R.string.lock), content) || TextUtils.equals(getResources().getString(R.string.userNoExist), content)) {
                            MyDialogTools.showDialogSingleReturn(context, "账号已在其他设备登录，请重新登录", new MyDialogTools.CilickSure() {
                                @Override
                                public void sure() {
                                    MyApplication.exit(context);
                                }
                            });
                        } else {
                            MyTost.showCenterToast(context, object.getString("content"), 50);
                        }
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged, so the content view stays visible with its
                    // views unfilled.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("------", "--------error=" + ex.toString());
                // A network failure on the first load swaps the content for the error view and its
                // retry button; after the first reply a toast is shown instead.
                if (isFirst) {
                    mNetWrong.setVisibility(View.VISIBLE);
                    mMains.setVisibility(View.GONE);
                } else {
                    MyTost.showCenterToast(context, getResources().getString(R.string.netWrong), 50);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Set before the spinner is hidden, so a still-pending 500 ms message sees the
                // request as finished and does nothing.
                isFinish = true;
                mLoading.clearAnimation();
                mLoading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Fills the views from the record; the balance gets a "元" suffix, and the type name alone
     * decides between income and expense.
     */
    private void setting(RecordEntity.Record record) {
        mType.setText(record.getTypename());
        mTime.setText(record.getTime());
        mBalance.setText(record.getBalance() + "元");
        // Three type names count as income: exactly "结算收益", exactly "借卡收益", or any name starting
        // with "提现退回". For example, a tmoney of "+12.50" on income shows "12.50" in red, while any
        // other type shows tmoney unchanged in the dark colour.
        if (TextUtils.equals("结算收益", record.getTypename()) || record.getTypename().startsWith("提现退回") || TextUtils.equals("借卡收益", record.getTypename())) {
            mHead.setText("收入");
            mShow.setVisibility(View.GONE);
            mMoney.setText(record.getTmoney().replace("+", ""));
            mMoney.setTextColor(ContextCompat.getColor(context, R.color.colorFF0025));
        } else {
            mHead.setText("支出");
            mShow.setVisibility(View.GONE);
            mMoney.setText(record.getTmoney());
            mMoney.setTextColor(ContextCompat.getColor(context, R.color.colorDark));
        }
    }

    @Event(value = {R.id.headView_back, R.id.item_netWrong_sure}, type = View.OnClickListener.class)
    private void onClickMethod(View view) {
        switch (view.getId()) {
            case R.id.headView_back:
                onBackPressed();
                break;
            // The retry button on the network-error view reruns the request; isFirst is still true
            // at that point, so the first-load layout and spinner logic apply again.
            case R.id.item_netWrong_sure:
                getData();
                break;
        }
    }
}
