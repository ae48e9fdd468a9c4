/*
 * Shows a member card's running totals and records for recharges, consumption or card lending,
 * grouped by date, with the category chosen by the "type" intent extra (1, 2 or 3). initViews sets
 * the labels for that category and calls getData, which posts the card id and user token to the
 * matching endpoint. A successful reply is parsed by Gson into a RecordEntity and handed to
 * setting, which fills the header totals and builds a grouped adapter, or shows the empty view.
 * The inherited isFirst and isFinish flags are shared by getData, its callbacks and mHandler to
 * choose between full-screen loading, the error screen and a toast.
 */
package com.talnono.vvuser.business;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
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
import com.talnono.vvuser.card.Activity_RecordOutDetails;
import com.talnono.vvuser.entity.RecordEntity;
import com.talnono.vvuser.entity.VipCard;
import com.talnono.vvuser.tools.BitmapHandler;
import com.talnono.vvuser.tools.MyDialogTools;
import com.talnono.vvuser.tools.MyTost;
import com.talnono.vvuser.views.RecyclerViewHeader;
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
 * 商家-会员界面-更多月份查询(分三类)
 */
@ContentView(R.layout.activity_myvipsum)
public class Activity_MyVipSum extends ActivityBase {

    @ViewInject(R.id.otherView)
    private View mOtherView;//其他界面加载的时候显示

    @ViewInject(R.id.firstLoading)
    private View mLoading;//圆圈滚动

    /**
     * Record category from the intent: 1 recharge, 2 consumption, 3 card lending; it drives the
     * labels, the endpoint, the row layout and where a tapped row leads.
     */
    int type;
    /**
     * Card passed as the "data" extra; its card id is sent with every request.
     */
    VipCard card;

    /**
     * Empty-state view, shown inside mOtherView when the reply holds no records.
     */
    @ViewInject(R.id.emp)
    private View mEmp;

    @ViewInject(R.id.item_emp_img)
    private ImageView mEmpImg;//空界面显示的图片

    @ViewInject(R.id.item_emp_tv)
    private TextView mEmpTv;//空界面显示的文字

    @ViewInject(R.id.mRecyclerView)
    private RecyclerView mRecyclerView;

    @ViewInject(R.id.header)
    private RecyclerViewHeader mHeader;//头布局-月统计标题

    @ViewInject(R.id.title1)
    private TextView mTitle1;//头布局数字标题1

    @ViewInject(R.id.title2)
    private TextView mTitle2;//头布局数字标题2

    @ViewInject(R.id.title1Tip)
    private TextView mTitle1Tip;//头布局文字标题1

    @ViewInject(R.id.title2Tip)
    private TextView mTitle2Tip;//头布局文字标题2

    @ViewInject(R.id.item_netwrong)
    private View mNetWrong;//没网显示界面

    @ViewInject(R.id.headView_title)
    private TextView mTitle;//标题

    @ViewInject(R.id.content)
    private View mMains;//可以正常显示的主界面

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @ContentView layout and the @ViewInject fields; it must run before initViews,
        // which uses them.
        x.view().inject(this);
        initViews();
    }

    private void initViews() {
        isDark(true,R.color.colorTrans,R.color.colorDark);
        // Falls back to recharge (1) when no type extra is passed.
        type = getIntent().getIntExtra("type", 1);
        card= (VipCard) getIntent().getSerializableExtra("data");
        mEmpImg.setImageResource(R.mipmap.empty_3);
        switch (type) {
            case 1:
                mTitle1Tip.setText("累计充值(元)");
                mTitle2Tip.setText("累计充值次数");
                mEmpTv.setText("还没有充值记录哦~");
                mTitle.setText("累计充值");
                break;
            case 2:
                mTitle1Tip.setText("累计消费(元)");
                mTitle2Tip.setText("累计消费次数");
                mEmpTv.setText("还没有消费记录哦~");
                mTitle.setText("累计消费");
                break;
            case 3:
                mTitle1Tip.setText("累计借卡消费(元)");
                mTitle2Tip.setText("累计借卡次数");
                mEmpTv.setText("还没有借卡记录哦~");
                mTitle.setText("累计收益");
                break;
        }
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        getData(type);
    }

    @Event({R.id.headView_back, R.id.item_netWrong_sure})
    private void onClickMethod(View view) {
        switch (view.getId()){
            case R.id.headView_back:
                onBackPressed();
                break;
            case R.id.item_netWrong_sure:
                // The retry reuses the same type; isFirst decides whether the full loading screen
                // comes back.
                getData(type);
                break;
        }
    }

    /**
     * Delays the spinner: getData posts message 1 after 300 ms, and the spinner starts only if the
     * request has not finished by then. For example, a reply in 120 ms sets isFinish first, so the
     * spinner never shows.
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

    private void getData(int type) {
        // Only the first load, or a retry after a failed first load, covers the screen with
        // mOtherView and schedules the spinner; later loads leave the screen as it is.
        if (isFirst) {
            isFinish = false;
            mOtherView.setVisibility(View.VISIBLE);
            mNetWrong.setVisibility(View.GONE);
            mHandler.sendEmptyMessageDelayed(1, 300);
        }
        RequestParams params = null;
        // Each type posts to its own endpoint, and the same two body parameters go with all three.
        switch (type){
            case 1:
                params = new RequestParams("https://api.example/api.php?op=user_info&a=RchargeDtail");
                break;
            case 2:
                params = new RequestParams("https://api.example/api.php?op=user_info&a=ComDetail");
                break;
            case 3:
                params = new RequestParams("https://api.example/api.php?op=user_info&a=DebtDetail");
                break;
        }
        // card must be non-null here, so the caller has to pass the "data" extra.
        params.addBodyParameter("cardid",card.getCardid());
        params.addBodyParameter("token",MyApplication.user.getToken());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("--------","--------收益统计="+result);
                // Once any reply arrives, isFirst is cleared, so later network failures only show
                // a toast instead of the error screen.
                if (isFirst) {
                    isFirst = false;
                }
                try {
                    JSONObject object = new JSONObject(result);
                    // The reply carries a success flag and a content field that holds either the
                    // record JSON or an error message.
                    if (object.getBoolean("success")) {
                        RecordEntity recordEntity = new Gson().fromJson(object.getString("content"), RecordEntity.class);
                        setting(recordEntity);

                    } else {
                        String content = object.getString("content");
                        // These three server messages mean the session is no longer valid, so the
                        // user is asked to log in again and the app exits on confirm; any other
                        // message is only shown as a toast.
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
                    // An unreadable first reply shows the retry view, and the retry loads as a first load.
                    isFirst = true;
                    mNetWrong.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Before any reply has arrived, the error screen with its retry button is shown;
                // after that, the current content stays and only a toast appears.
                if (isFirst) {
                    mOtherView.setVisibility(View.VISIBLE);
                    mNetWrong.setVisibility(View.VISIBLE);
                } else {
                    MyTost.showCenterToast(context, getResources().getString(R.string.netWrong), 50);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel; setting isFinish stops a still-pending
                // spinner message from starting the spinner.
                isFinish = true;
                mLoading.clearAnimation();
                mLoading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Builds the screen from a parsed RecordEntity. The empty view is shown when there is neither
     * a total nor an items list, and also when the list is null or empty even though the totals
     * were written. Only a non-empty list hides mOtherView, builds the adapter and reveals mMains.
     */
    private void setting(RecordEntity recordEntity) {
        if (TextUtils.isEmpty(recordEntity.getApayment()) && recordEntity.getItems() == null) {
            mOtherView.setVisibility(View.VISIBLE);
            mEmp.setVisibility(View.VISIBLE);
            mMains.setVisibility(View.GONE);
        } else {
            mTitle1.setText(recordEntity.getApayment());
            mTitle2.setText(recordEntity.getCounts());
            final List<RecordEntity.Items> items = recordEntity.getItems();
            if (items == null || items.size() == 0) {
                mOtherView.setVisibility(View.VISIBLE);
                mEmp.setVisibility(View.VISIBLE);
                mMains.setVisibility(View.GONE);
            } else {
                mOtherView.setVisibility(View.GONE);
                // Each Items entry is one group with a date heading, and its Record list gives the
                // children; the callbacks read items directly, which is why the list is held in a
                // final local.
                GroupRecyclerAdapter<RecordEntity.Items, TradeRecordViewHolderTitle, TradeRecordViewHolderContent> mAdapter
                        = new GroupRecyclerAdapter<RecordEntity.Items, TradeRecordViewHolderTitle, TradeRecordViewHolderContent>(items) {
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
                        // In the recharge list, the date heading is hidden and the group's spacer
                        // view shows only above the first group; the other types show the date.
                        if (type == 1) {
                            if (groupPosition == 0) {
                                holder.mEmp.setVisibility(View.VISIBLE);
                            } else {
                                holder.mEmp.setVisibility(View.GONE);
                            }
                            holder.mTitle.setVisibility(View.GONE);
                        }
                        holder.mTitle.setText(items.get(groupPosition).getDate());
                    }

                    @Override
                    protected void onBindChildViewHolder(TradeRecordViewHolderContent holder, int groupPosition, int childPosition) {
                        final List<RecordEntity.Record> recordList = items.get(groupPosition).getItems();
                        final RecordEntity.Record record = recordList.get(childPosition);
                        // Only the lending list shows the status tip and the avatar; holders are
                        // recycled, so each branch sets both views' visibility explicitly.
                        switch (type) {
                            case 1:
                                holder.mMoneyTip.setVisibility(View.GONE);
                                holder.mImg.setVisibility(View.GONE);
                                break;
                            case 2:
                                holder.mMoneyTip.setVisibility(View.GONE);
                                holder.mImg.setVisibility(View.GONE);
                                holder.mMoney.setText(record.getApayment());
                                holder.mTime.setText(record.getTime());
                                holder.mType.setText(record.getInfo());
                                break;
                            case 3:
                                holder.mMoneyTip.setVisibility(View.VISIBLE);
                                holder.mImg.setVisibility(View.VISIBLE);
                                holder.mMoney.setText(record.getApayment());
                                holder.mMoneyTip.setText(record.getType());
                                // Unsettled lending income is relabelled "待收益" and highlighted,
                                // while other statuses keep their own text; both colours are set
                                // in each branch because reused holders may still carry the
                                // highlight.
                                if (TextUtils.equals("未结算", record.getType())) {
                                    holder.mMoneyTip.setText("待收益");
                                    holder.mMoneyTip.setTextColor(ContextCompat.getColor(context, R.color.colorFF80A));
                                    holder.mMoney.setTextColor(ContextCompat.getColor(context, R.color.colorFF80A));
                                } else {
                                    holder.mMoney.setTextColor(ContextCompat.getColor(context, R.color.colorDark));
                                    holder.mMoneyTip.setTextColor(ContextCompat.getColor(context, R.color.colorText2));
                                }
                                break;
                        }

                        holder.view.setOnClickListener(new View.OnClickListener() {//侦听器
                            @Override
                            public void onClick(View v) {
                                // Recharge rows open the cost details as type 3 when the info
                                // starts with "续费" and as type 4 otherwise, and consumption rows
                                // open it as type 2; both pass the record's tid. Lending rows pass
                                // the whole record to the out-record details as type 1.
                                if (type == 1) {
                                    Intent i = new Intent(context, Activity_CostDetails.class);
                                    if (record.getInfo().startsWith("续费")) {
                                        i.putExtra("type",3);
                                    } else {
                                        i.putExtra("type",4);
                                    }
                                    i.putExtra("tid", record.getTid());
                                    startActivity(i);
                                } else if (type == 2) {
                                    Intent i = new Intent(context, Activity_CostDetails.class);
                                    i.putExtra("type",2);
                                    i.putExtra("tid", record.getTid());
                                    startActivity(i);
                                } else if (type == 3) {
                                    Intent i = new Intent(context, Activity_RecordOutDetails.class);
                                    i.putExtra("data",record);
                                    i.putExtra("type",1);
                                    startActivity(i);
                                }
                            }
                        });
                        // Avatar choice: an empty value uses the first built-in picture, and a
                        // value longer than 5 characters is loaded as an image address through
                        // xUtils. A shorter value is parsed as a number that picks built-in
                        // pictures 2 to 6, and any other number falls back to the first; for
                        // example, "4" gives profile_4_140.
                        if (TextUtils.isEmpty(record.getPhotograph())) {
                            holder.mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_1_140)));
                        } else {
                            if (record.getPhotograph().length() > 5) {
                                x.image().bind(holder.mImg, record.getPhotograph(), MyApplication.imageOptions);
                            } else {
                                switch (Integer.parseInt(record.getPhotograph())) {
                                    case 2:
                                        holder.mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_2_140)));
                                        break;
                                    case 3:
                                        holder.mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_3_140)));
                                        break;
                                    case 4:
                                        holder.mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_4_140)));
                                        break;
                                    case 5:
                                        holder.mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_5_140)));
                                        break;
                                    case 6:
                                        holder.mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_6_140)));
                                        break;
                                    default:
                                        holder.mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_1_140)));
                                        break;
                                }
                            }
                        }
                        // Time, info and amount are set here for every type, including recharge
                        // rows, whose switch branch sets none of them.
                        holder.mTime.setText(record.getTime());
                        holder.mType.setText(record.getInfo());
                        holder.mMoney.setText(record.getApayment());
                    }

                    @Override
                    protected int getChildCount(RecordEntity.Items group) {
                        // A null group counts as having no children.
                        return null == group ? 0 : group.getItems().size();
                    }

                };
                mRecyclerView.setAdapter(mAdapter);
                // The header holding the totals is attached only after the list has its adapter;
                // then the main content is revealed.
                mHeader.attachTo(mRecyclerView);
                mMains.setVisibility(View.VISIBLE);
            }
        }
    }
}
