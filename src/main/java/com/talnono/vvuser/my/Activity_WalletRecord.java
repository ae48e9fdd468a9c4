/*
 * Lists the user's wallet income and spending grouped by date, with pull-to-refresh and a retry
 * view for network failure. getData posts the token to the record endpoint, and Gson maps the
 * reply into TempClass. A non-empty list goes to setting, which replaces the RecyclerView adapter
 * with a GroupRecyclerAdapter of date headers and record rows; an empty list shows the mEmp
 * placeholder. The isFinish flag gates refreshes and the delayed loading spinner, and isFirst
 * chooses between the full-screen network-error view and a toast. Tapping a record row opens
 * Activity_WalletRecordDetails with that record's eid.
 */
package com.talnono.vvuser.my;

import android.content.Intent;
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
import com.talnono.vvuser.adapter.TradeRecordViewHolderContent;
import com.talnono.vvuser.adapter.TradeRecordViewHolderTitle;
import com.talnono.vvuser.tools.MyDialogTools;
import com.talnono.vvuser.tools.MyTost;
import com.githang.groundrecycleradapter.GroupRecyclerAdapter;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 账户明细
 */
@ContentView(R.layout.activity_walletrecord)
public class Activity_WalletRecord extends ActivityBase {
    @ViewInject(R.id.headView_title)
    private TextView mTitle;
    @ViewInject(R.id.mSwipeLayout)private SwipeRefreshLayout        mSwipeLayout;
    @ViewInject(R.id.mRecyclerView)private RecyclerView mRecyclerView;
    @ViewInject(R.id.emp)                       private View mEmp;
    @ViewInject(R.id.item_emp_img)              private ImageView mEmpImg;
    @ViewInject(R.id.item_emp_tv)               private TextView mEmpTv;
    /**
     * Loading spinner, shown only by mHandler and hidden again in onFinished.
     */
    @ViewInject(R.id.firstLoading)              private View         mLoading;
    /**
     * Full-screen network-error view; its retry button calls getData again.
     */
    @ViewInject(R.id.item_netwrong)             private View    mNetWrong;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initViews();
    }

    private void initViews(){
        isDark(true, R.color.colorTrans, R.color.colorDark);
        mTitle.setText("收支明细");
//        Title
        mEmpImg.setImageResource(R.mipmap.empty_3);
        mEmpTv.setText("还没有收支明细哦~");
//        Content
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false));
        // The list gets an empty adapter before any data arrives; setting later swaps it for the
        // grouped adapter.
        myAdapter = new MyAdapter();
        mRecyclerView.setAdapter(myAdapter);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull made while a request is still in flight only stops the swipe indicator,
                // so a second request is not started.
                if (isFinish){
                    getData();
                }else {
                    mSwipeLayout.setRefreshing(false);
                }
            }
        });
        // First load, which runs with the isFirst flag behaviour described in getData.
        getData();
    }

    //    Loading
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // This runs 300 ms after a first load starts. If the reply has already finished by
            // then, no spinner appears, so fast replies do not flash it.
            if (!isFinish){
                mLoading.setVisibility(View.VISIBLE);
                mLoading.startAnimation(MyApplication.mRotate);
            }
            return false;
        }
    });

    private void getData() {
        // Only while isFirst is set does a load clear the network-error view, mark the request
        // unfinished and schedule the spinner; later loads rely on the swipe indicator instead.
        if (isFirst){
            isFinish = false;
            mNetWrong.setVisibility(View.GONE);
            mHandler.sendEmptyMessageDelayed(1,300);
        }
        RequestParams params = new RequestParams("https://wallet-api.example/api.php?op=user_mywallet&a=WbalanceRecord");
        params.addBodyParameter("token", MyApplication.user.getToken());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (isFirst){
                    // Any reply clears isFirst, even one with success false, so later network
                    // failures show a toast instead of the full-screen error.
                    isFirst = false;
                }
                Log.e("--------","-------钱包记录="+result);
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("success")){
                        Gson gson = new Gson();
                        // The reply text is parsed a second time, now by Gson, which keeps only
                        // content as a list of date groups, for example
                        // {"success":true,"content":[{"date":…,"items":[…]}]}.
                        TempClass reply = gson.fromJson(result,TempClass.class);
                        List<RecordEntity> entityList = reply.content;
                        // When content is null or empty, only the placeholder is shown and setting
                        // is not called.
                        if (entityList==null || entityList.size()==0){
                            mEmp.setVisibility(View.VISIBLE);
                        } else {
                            mEmp.setVisibility(View.GONE);
                            setting(entityList);
                        }
                    } else {
                        String content = object.getString("content");
                        if (TextUtils.equals(getResources().getString(R.string.noExistToken),content)
                                ||TextUtils.equals(getResources().getString(R.string.lock),content)
                                ||TextUtils.equals(getResources().getString(R.string.userNoExist),content) ){
                            MyDialogTools.showDialogSingleReturn(context, "账号已在其他设备登录，请重新登录", new MyDialogTools.CilickSure() {
                                @Override
                                public void sure() {
                                    MyApplication.exit(context);
                                }
                            });
                        }else {
                            MyTost.showCenterToast(context,object.getString("content"),50);
                        }
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged; onFinished still resets the loading state.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // While isFirst is still set, no reply has arrived yet, so the whole screen
                // switches to the retry view rather than a toast.
                if (isFirst){
                    mNetWrong.setVisibility(View.VISIBLE);
                } else {
                    MyTost.showCenterToast(context,getResources().getString(R.string.netWrong),50);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after the request ends, so the spinner, the swipe indicator and the
                // isFinish gate are reset whether the request succeeded or failed.
                isFinish = true;
                mLoading.clearAnimation();
                mLoading.setVisibility(View.GONE);
                mSwipeLayout.setRefreshing(false);
            }
        });
    }

    /*
    *
    * Adapter
    * */
    MyAdapter myAdapter;
    /**
     * Flat adapter over recordEntities; getItemCount returns 0 while the list is null.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyHolder>{
        public List<RecordEntity> recordEntities;
        public void setList(List<RecordEntity> recordEntities) {
            this.recordEntities = recordEntities;
            notifyDataSetChanged();
        }

        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyHolder(LayoutInflater.from(context).inflate(R.layout.item_record, parent, false));
        }

        @Override
        public void onBindViewHolder(MyHolder holder, int position) {
            // Each row hides its image, and a tap opens the details screen with no extra.
            holder.mImg.setVisibility(View.GONE);
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent iDetails = new Intent(context, Activity_WalletRecordDetails.class);
                    startActivity(iDetails);
                }
            });
        }

        @Override
        public int getItemCount() {
            return recordEntities==null?0:recordEntities.size();
        }

        public class MyHolder extends RecyclerView.ViewHolder {
            private ImageView mImg;
            private View mView;
            public MyHolder(View itemView) {
                super(itemView);
                mImg = (ImageView) itemView.findViewById(R.id.item_recordImg);
                mView = itemView.findViewById(R.id.item_view);
            }
        }
    }
    //    Setting
    private void setting(final List<RecordEntity> recordEntityList) {
        // Two-level adapter over the date groups: each RecordEntity gives one header with its
        // date, followed by one row for each entry in its items.
        GroupRecyclerAdapter<RecordEntity, TradeRecordViewHolderTitle, TradeRecordViewHolderContent> groupAdapter = new GroupRecyclerAdapter<RecordEntity, TradeRecordViewHolderTitle, TradeRecordViewHolderContent>(recordEntityList) {
            @Override
            protected TradeRecordViewHolderTitle onCreateGroupViewHolder(ViewGroup parent) {
                return new TradeRecordViewHolderTitle(LayoutInflater.from(context).inflate(R.layout.item_title, parent, false));
            }

            @Override
            protected TradeRecordViewHolderContent onCreateChildViewHolder(ViewGroup parent) {
                return new TradeRecordViewHolderContent(LayoutInflater.from(context).inflate(R.layout.item_traderecord_content, parent, false));
            }

            @Override
            protected void onBindGroupViewHolder(TradeRecordViewHolderTitle holder, int groupPosition) {
                // The header index is the group index, so the header reads that group's date
                // string.
                holder.mTitle.setText(recordEntityList.get(groupPosition).date);
            }

            @Override
            protected void onBindChildViewHolder(TradeRecordViewHolderContent holder, int groupPosition, int childPosition) {
                // The row's record is found by group index, then by child index within that
                // group's items.
                final com.talnono.vvuser.entity.RecordEntity.Record record = recordEntityList.get(groupPosition).items.get(childPosition);
                holder.mMoneyTip.setVisibility(View.GONE);
                holder.mImg.setVisibility(View.GONE);

                // The sign decides the style. For example, "-20.00" is shown as is in colorDark,
                // while "20.00" becomes "+20.00" in colorFF0025.
                if (record.getMoney().startsWith("-")){//            支出
                    holder.mMoney.setText(record.getMoney());
                    holder.mMoney.setTextColor(ContextCompat.getColor(context,R.color.colorDark));
                }else {
                    holder.mMoney.setText("+"+record.getMoney());
                    holder.mMoney.setTextColor(ContextCompat.getColor(context,R.color.colorFF0025));
                }
                holder.mType.setText(record.getTypename());
                holder.mTime.setText(record.getTime());
//                Details
                holder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(context, Activity_WalletRecordDetails.class);
                        // Only the record's eid is passed, under "data", for the details screen to
                        // use.
                        i.putExtra("data",record.getEid());
                        startActivity(i);
                    }
                });
            }

            @Override
            protected int getChildCount(RecordEntity group) {
                // Rows under a header equal the size of that group's items list.
                return group.items.size();
            }
        };
        mRecyclerView.setAdapter(groupAdapter);
    }

    /*
    *
    * Event
    * */
    @Event({R.id.headView_back,R.id.item_netWrong_sure})
    private void onClickMethod(View view){
        switch (view.getId()){
            case R.id.headView_back:
                onBackPressed();
                break;
            case R.id.item_netWrong_sure:
                // Retries the load; isFirst is still set after a failed first load, so the retry
                // runs the full first-load steps again.
                getData();
                break;
        }
    }

    public class TempClass{
        /**
         * Gson target for the reply: only content is mapped, and keys such as success are ignored.
         */
        public List<RecordEntity> content;
    }

    /**
     * This nested class shadows com.talnono.vvuser.entity.RecordEntity, which is why that class's
     * Record is written fully qualified.
     */
    public class RecordEntity {
        /**
         * Header text for the group, shown as it stands.
         */
        public String date;
        /**
         * Records in this date group, bound one per row by onBindChildViewHolder.
         */
        public List<com.talnono.vvuser.entity.RecordEntity.Record> items;
    }
}
