/*
 * Shows the user's card-lending notices in a pull-to-refresh list, with a delayed loading spinner,
 * an empty view and a network-error view. onCreate injects the views and calls initViews, which
 * sets up the RecyclerView with the inner adapter and the refresh listener, then calls getData.
 * getData posts the user's token, parses the JSON reply into dataList through TempClass and
 * notifies the adapter, which reads dataList directly. The inherited flags isFirst and isFinish
 * are shared by getData, the Handler and the refresh listener, so first-load screens differ from
 * later refreshes. Tapping a row opens Activity_RecordOutDetails with that record.
 */
package com.talnono.vvuser.message;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnono.vvuser.ActivityBase;
import com.talnono.vvuser.MyApplication;
import com.talnono.vvuser.R;
import com.talnono.vvuser.card.Activity_RecordOutDetails;
import com.talnono.vvuser.entity.RecordEntity;
import com.talnono.vvuser.tools.BitmapHandler;
import com.talnono.vvuser.tools.MyDialogTools;
import com.talnono.vvuser.tools.MyTost;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_messagesystem)
public class Activity_MeaageCard extends ActivityBase {

    /**
     * Holds this activity; the adapter uses it to inflate rows and resolve colors, and the dialogs
     * and toasts use it as their context.
     */
    private Context context;
    @ViewInject(R.id.mRecyclerView)
    private RecyclerView mRecyclerView;
    @ViewInject(R.id.mSwipeLayout)
    private SwipeRefreshLayout mSwipe;
    @ViewInject(R.id.headView_title)
    private TextView mTitle;
    @ViewInject(R.id.item_netwrong)
    private View mNetWrong;
    @ViewInject(R.id.firstLoading)
    private View mLoading;
    @ViewInject(R.id.emp)
    private View mEmp;
    @ViewInject(R.id.item_emp_img)
    private ImageView mEmpImg;
    @ViewInject(R.id.item_emp_tv)
    private TextView mEmpTv;
    /**
     * Null until the first successful reply. Each reply replaces the whole list rather than
     * changing it in place, and getItemCount treats null as an empty list.
     */
    List<RecordEntity.Record> dataList;
    // Handler执行动画开始
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // If the request finished within the 500 ms delay, onFinished has already set isFinish
            // to true, so a fast reply never shows the spinner. Returning false only lets the
            // Handler's own empty handleMessage run too.
            if (!isFinish) {
                mLoading.setVisibility(View.VISIBLE);
                mLoading.startAnimation(mRotating);
            }
            return false;
        }
    });
    /**
     * Created once in initViews. It reads the outer dataList directly, so that field must be set
     * before notifyDataSetChanged is called.
     */
    private AdapterMessageCard mAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        context = this;
        initViews();
    }

    private void initViews() {

        isDark(true, R.color.colorTrans, R.color.colorDark);
        mTitle.setText("借卡通知");
        mEmpImg.setImageResource(R.mipmap.empty_5);
        mEmpTv.setText("还没有消息哦");

        mRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        mAdapter = new AdapterMessageCard();
        mRecyclerView.setAdapter(mAdapter);

        //下拉刷新
        mSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull only starts a request once isFinish is true. Otherwise the refresh
                // indicator is stopped at once.
                if (isFinish) {
                    getData();
                } else {
                    mSwipe.setRefreshing(false);
                }

            }
        });
        getData();
    }

    /**
     * Gson target for the reply. Only the "content" array is mapped; Gson ignores every other
     * field, including "success".
     */
    public class TempClass {
        public List<RecordEntity.Record> content;
    }

    private void getData() {

        // First-load state: hide the error and list views and schedule the spinner 500 ms later.
        // The message code 1 is not read by the Handler.
        if (isFirst) {
            isFinish = false;
            mNetWrong.setVisibility(View.GONE);
            mHandler.sendEmptyMessageDelayed(1, 500);
            mRecyclerView.setVisibility(View.GONE);
        }
        RequestParams params = new RequestParams("https://api.example/api.php?op=user_notice&a=CardNotice");
        params.addBodyParameter("token", MyApplication.user.getToken());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.e("---------", "-------借卡通知=" + s);
                try {
                    JSONObject object = new JSONObject(s);
                    if (object.getBoolean("success")) {
                        // The first successful reply shows the list and clears isFirst. After
                        // that, failures show a toast instead of the full-screen error view.
                        if (isFirst) {
                            isFirst = false;
                            mRecyclerView.setVisibility(View.VISIBLE);
                        }
                        // The same raw string is parsed a second time, this time by Gson, to build
                        // the record list.
                        dataList = new Gson().fromJson(s, TempClass.class).content;
                        // Both null and empty content become an empty list plus the empty-state
                        // view, so the adapter never sees null after a successful reply.
                        if (dataList == null || dataList.size() == 0) {
                            dataList = new ArrayList<>();
                            mEmp.setVisibility(View.VISIBLE);
                        } else {
                            mEmp.setVisibility(View.GONE);
                        }
                        mAdapter.notifyDataSetChanged();

                    } else {
                        // On failure, "content" holds the server's message. Matching any of the
                        // three resource strings means the session is unusable, so a dialog sends
                        // the user through MyApplication.exit. Any other message is shown as a
                        // toast.
                        String content = object.getString("content");

                        if (TextUtils.equals(getResources().getString(R.string.noExistToken), content) ||
                                TextUtils.equals(getResources().getString(R.string.lock), content) ||
                                TextUtils.equals(getResources().getString(R.string.userNoExist), content)) {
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
                    e.printStackTrace();
                    if (isFirst) {
                        mNetWrong.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // Transport errors show the retry page on first load, or a network-error toast
                // after data has loaded once.
                if (isFirst) {
                    mNetWrong.setVisibility(View.VISIBLE);
                } else {
                    MyTost.showCenterToast(context, getResources().getString(R.string.netWrong), 50);
                }
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                // Runs as the last callback of every request, so the spinner, pending refresh
                // indicator and isFinish are reset on both success and failure.
                isFinish = true;
                mLoading.clearAnimation();
                mLoading.setVisibility(View.GONE);
                mSwipe.setRefreshing(false);
            }
        });
    }

    /**
     * xUtils binds both clicks to this method by view id.
     */
    @Event({R.id.headView_back, R.id.item_netWrong_sure})
    private void onClickMethod(View view) {
        switch (view.getId()) {

            case R.id.headView_back:
                onBackPressed();
                break;
            case R.id.item_netWrong_sure:
                // Retry runs getData again. Since isFirst is still set after a failed first load,
                // the full first-load sequence is repeated.
                getData();
                break;
        }
    }

    public class AdapterMessageCard extends RecyclerView.Adapter<AdapterMessageCard.MyHolder> {


        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyHolder(LayoutInflater.from(context).inflate(R.layout.item_messagecard, parent, false));
        }

        @Override
        public void onBindViewHolder(MyHolder holder, int position) {
            // Declared final so the click listener below can capture this row's record.
            final RecordEntity.Record messageEntity = dataList.get(position);
            holder.mContent.setText(messageEntity.getContent());
            holder.mTime.setText(messageEntity.getStime());
            holder.mTime.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
            holder.mTitle.setText(messageEntity.getTitle());
            // The item_card_emp view appears only on the last row. Both branches set visibility
            // because holders are recycled between positions.
            if (position == dataList.size() - 1) {
                holder.mEmp.setVisibility(View.VISIBLE);
            } else {
                holder.mEmp.setVisibility(View.GONE);
            }
            // Icon rules: empty uses avatar 1; longer than 5 characters is treated as an image
            // URL; otherwise the value is parsed as an integer, where 1 to 6 pick the matching
            // built-in avatar and any other number falls back to avatar 1. For example, "4"
            // becomes profile_4_72. A short value must be numeric to get through parseInt.
            if (TextUtils.isEmpty(messageEntity.getIcon())) {
                holder.mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_1_72)));
            } else {
                if (messageEntity.getIcon().length() > 5) {

                    x.image().bind(holder.mImg, messageEntity.getIcon(), MyApplication.imageOptions);//显示Url图片

                } else {
                    switch (Integer.parseInt(messageEntity.getIcon())) {
                        case 1:
                            holder.mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_1_72)));
                            break;
                        case 2:
                            holder.mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_2_72)));
                            break;
                        case 3:
                            holder.mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_3_72)));
                            break;
                        case 4:
                            holder.mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_4_72)));
                            break;
                        case 5:
                            holder.mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_5_72)));
                            break;
                        case 6:
                            holder.mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_6_72)));
                            break;
                        default:
                            holder.mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_1_72)));
                            break;
                    }
                }
            }
            // An isbouned value of exactly "1" labels the row 收益 in colorDark. Anything else,
            // including null, shows 待收益 in colorFF80A, applied to both the tip and the title.
            if (TextUtils.equals("1", messageEntity.getIsbouned())) {
                holder.mTitleTip.setText("收益");
                holder.mTitleTip.setTextColor(ContextCompat.getColor(context, R.color.colorDark));
                holder.mTitle.setTextColor(ContextCompat.getColor(context, R.color.colorDark));
            } else {
                holder.mTitleTip.setText("待收益");
                holder.mTitleTip.setTextColor(ContextCompat.getColor(context, R.color.colorFF80A));
                holder.mTitle.setTextColor(ContextCompat.getColor(context, R.color.colorFF80A));
            }
            // A new listener is set on every bind so a recycled holder opens the record of its
            // current position.
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent iNew = new Intent(context, Activity_RecordOutDetails.class);
                    iNew.putExtra("data", messageEntity);
                    startActivity(iNew);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Guards against the period before the first reply, when dataList is still null.
            return dataList == null ? 0 : dataList.size();
        }

        /**
         * Looks up each row's child views once at creation so binding does not repeat
         * findViewById.
         */
        public class MyHolder extends RecyclerView.ViewHolder {
            private TextView mTitle, mTime, mContent, mTitleTip;
            private ImageView mImg;
            private View mEmp, mView;

            public MyHolder(View itemView) {
                super(itemView);
                mTitle = (TextView) itemView.findViewById(R.id.item_card_title);
                mTime = (TextView) itemView.findViewById(R.id.item_card_time);
                mContent = (TextView) itemView.findViewById(R.id.item_card_content);
                mEmp = itemView.findViewById(R.id.item_card_emp);
                mImg = (ImageView) itemView.findViewById(R.id.item_card_img);
                mTitleTip = (TextView) itemView.findViewById(R.id.item_title_tip);
                mView = itemView.findViewById(R.id.view);
            }
        }
    }

}
