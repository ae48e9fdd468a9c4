/*
 * Shows the spending records returned for one card: the screen reads the card and a type flag from
 * its intent, posts the card id and the user's token to the server, and parses the JSON reply into
 * a RecordEntity. The totals fill two header figures, and the dated groups fill a grouped recycler
 * list whose rows open a detail screen. The inherited isFirst and isFinish flags link the request
 * to the screen's overlays. The first load covers the page and shows a delayed spinner, a failed
 * first load shows a retry view, and later failures only show a toast.
 */
package com.talnono.vvuser.business;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.talnono.vvuser.card.Activity_RecordInDetails;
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
 * 借卡消费记录
 */
@ContentView(R.layout.activity_myvipsum)
public class ActivityFriendCardCost extends ActivityBase {

    @ViewInject(R.id.content)
    private View mMains;
    @ViewInject(R.id.otherView)
    private View mOtherView;
    @ViewInject(R.id.firstLoading)
    private View mLoading;
    @ViewInject(R.id.item_netwrong)
    private View mNetWrong;
    @ViewInject(R.id.emp)
    private View mEmp;
    @ViewInject(R.id.mRecyclerView)
    private RecyclerView mRecyclerView;
    @ViewInject(R.id.header)
    private RecyclerViewHeader mHeader;
    @ViewInject(R.id.item_emp_img)
    private ImageView mEmpImg;
    @ViewInject(R.id.title1)
    private TextView mTitle1;
    @ViewInject(R.id.title1Tip)
    private TextView mTitle1Tip;
    @ViewInject(R.id.title2)
    private TextView mTitle2;
    @ViewInject(R.id.title2Tip)
    private TextView mTitle2Tip;
    @ViewInject(R.id.t1)
    private TextView mT1;
    @ViewInject(R.id.t2)
    private TextView mT2;
    @ViewInject(R.id.headView_title)
    private TextView mTitle;
    @ViewInject(R.id.item_emp_tv)
    private TextView mEmpTv;

    /**
     * Selects the group header style. It defaults to 1 when the intent lacks it, and with 1 the
     * headers hide their date text and only the first header shows its spacer.
     */
    int type;
    /**
     * The card whose records are loaded. getData reads its id, so the intent must carry it under
     * "data" or the request fails before it is sent.
     */
    VipCard card;

    /**
     * Runs 300 ms after a first load starts and shows the spinning loader only if the request has
     * not finished by then, so quick replies never flash it. onFinished hides the loader in every
     * case.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before initViews, which uses the annotated view fields.
        x.view().inject(this);
        initViews();
    }

    private void initViews() {
        isDark(true, R.color.colorTrans, R.color.colorDark);
        type = getIntent().getIntExtra("type", 1);
        card = (VipCard) getIntent().getSerializableExtra("data");
        mEmpImg.setImageResource(R.mipmap.empty_3);
        mTitle1Tip.setText("累计借卡消费(元)");
        mT1.setText("累计借卡消费(元)");
        mT2.setText("累计借卡次数");
        mTitle2Tip.setText("累计借卡次数");
        mEmpTv.setText("还没有借卡记录哦~");
        mTitle.setText("借卡消费");
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        getData(type);
    }

    private void getData(int type) {
        // Only the first load, or a retry after a failed or unreadable first reply, covers the
        // screen with the overlay and schedules the delayed spinner. Later calls reload behind the
        // current content.
        if (isFirst) {
            isFinish = false;
            mOtherView.setVisibility(View.VISIBLE);
            mNetWrong.setVisibility(View.GONE);
            mHandler.sendEmptyMessageDelayed(1, 300);
        }
        RequestParams params = new RequestParams("https://server.example/api.php?op=user_cardinfo&a=FirendDebitDetail");
        params.addBodyParameter("cardid", card.getCardid());
        // MyApplication.user must already be set, since its token is read here.
        params.addBodyParameter("token", MyApplication.user.getToken());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("--------", "--------" + "收益统计=" + result);
                // A reply that reaches onSuccess ends the first-load phase unless it fails to
                // parse below, so a later network error shows a toast instead of the retry view.
                if (isFirst) {
                    isFirst = false;
                }
                try {
                    JSONObject object = new JSONObject(result);
                    // A true "success" means "content" holds the record JSON. Otherwise "content"
                    // carries a message string.
                    if (object.getBoolean("success")) {
                        RecordEntity recordEntity = new Gson().fromJson(object.getString("content"), RecordEntity.class);
                        setting(recordEntity);
                    } else {
                        String content = object.getString("content");
                        /**
                         * 账号已在别的设备登录
                         */
                        if (TextUtils.equals(getResources().getString(R.string.noExistToken), content) ||
                                TextUtils.equals(getResources().getString(R.string.lock), content) ||
                                TextUtils.equals(getResources().getString(R.string.userNoExist), content)) {
                            // A message equal to any of the string resources noExistToken, lock or
                            // userNoExist opens a single-button dialog whose confirm calls
                            // MyApplication.exit. Any other message is shown as a centered toast.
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
                // isFirst stays true after a failed first request, so the retry button's reload
                // shows the overlay again. Once data has loaded, errors only show a toast.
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
                // Runs after success, error or cancel. Setting isFinish stops a still-pending
                // handler message from showing the spinner afterwards.
                isFinish = true;
                mLoading.clearAnimation();
                mLoading.setVisibility(View.GONE);
            }
        });
    }

    private void setting(final RecordEntity recordEntity) {
        // An apayment of "" with items null shows the empty view here. An apayment of "" with a
        // non-null empty list goes to the else branch, sets the totals, and still ends in the
        // empty view below.
        if (TextUtils.isEmpty(recordEntity.getApayment()) && recordEntity.getItems() == null) {
            mOtherView.setVisibility(View.VISIBLE);
            mEmp.setVisibility(View.VISIBLE);
            mMains.setVisibility(View.GONE);
        } else {
            mTitle1.setText(recordEntity.getApayment());
            mTitle2.setText(recordEntity.getCounts());

            final List<RecordEntity.Items> items = recordEntity.getItems();
            // The totals are set before this check, so an empty list leaves them filled in while
            // the main content stays hidden.
            if (items == null || items.size() == 0) {
                mOtherView.setVisibility(View.VISIBLE);
                mEmp.setVisibility(View.VISIBLE);
                mMains.setVisibility(View.GONE);
                return;
            }
            mOtherView.setVisibility(View.GONE);
            // Builds a two-level adapter over the groups: each Items entry is a date header, and
            // its inner record list supplies the child rows counted by getChildCount.
            GroupRecyclerAdapter<RecordEntity.Items, TradeRecordViewHolderTitle, TradeRecordViewHolderContent> mAdapter = new
                    GroupRecyclerAdapter<RecordEntity.Items, TradeRecordViewHolderTitle, TradeRecordViewHolderContent>(items) {
                        @Override
                        protected TradeRecordViewHolderTitle onCreateGroupViewHolder(ViewGroup parent) {
                            return new TradeRecordViewHolderTitle(LayoutInflater.from(context).inflate(
                                    R.layout.item_title, parent, false));
                        }

                        @Override
                        protected TradeRecordViewHolderContent onCreateChildViewHolder(ViewGroup parent) {
                            return new TradeRecordViewHolderContent(LayoutInflater.from(context).inflate(
                                    R.layout.item_traderecord_content, parent, false));
                        }

                        @Override
                        protected void onBindGroupViewHolder(TradeRecordViewHolderTitle holder, int groupPosition) {
                            // Type 1 hides the header text and shows the spacer only above the
                            // first group, giving one top gap instead of date labels. The date is
                            // still set, so other types show it.
                            if (type == 1) {
                                if (groupPosition == 0)
                                    holder.mEmp.setVisibility(View.VISIBLE);
                                else
                                    holder.mEmp.setVisibility(View.GONE);
                                holder.mTitle.setVisibility(View.GONE);
                            }
                            holder.mTitle.setText(items.get(groupPosition).getDate());
                        }

                        @Override
                        protected void onBindChildViewHolder(TradeRecordViewHolderContent holder, int groupPosition, int childPosition) {
                            // The adapter supplies both positions: groupPosition indexes items,
                            // and childPosition indexes that group's record list.
                            final List<RecordEntity.Record> recordList = items.get(groupPosition).getItems();
                            final RecordEntity.Record record = recordList.get(childPosition);
                            holder.mMoneyTip.setVisibility(View.GONE);
                            holder.mImg.setVisibility(View.GONE);
                            holder.mMoney.setText(record.getApayment());
                            holder.mTime.setText(record.getTime());
                            holder.mType.setText(record.getInfo());
                            // A new listener is set on every bind, so a recycled row opens the
                            // record it currently shows. The record's tid goes to the detail
                            // screen under "data".
                            holder.view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent iCost = new Intent(context, Activity_RecordInDetails.class);
                                    iCost.putExtra("data", record.getTid());
                                    startActivity(iCost);
                                }
                            });
                            // An empty value gives the default profile_1 avatar, and a value
                            // longer than five characters is loaded by xUtils as an image address.
                            // Any other value must be numeric, since Integer.parseInt throws
                            // otherwise; for example "3" gives profile_3 and "9" falls back to
                            // profile_1.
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
                            holder.mTime.setText(record.getTime());
                            holder.mType.setText(record.getInfo());
                            holder.mMoney.setText(record.getApayment());
                        }

                        @Override
                        protected int getChildCount(RecordEntity.Items info) {
                            // A null group counts as zero rows. A non-null group must have a
                            // non-null record list.
                            return info == null ? 0 : info.getItems().size();
                        }
                    };
            // The header is attached after the adapter is set, and then the main content replaces
            // the overlay.
            mRecyclerView.setAdapter(mAdapter);
            mHeader.attachTo(mRecyclerView);

            mMains.setVisibility(View.VISIBLE);
        }
    }

    @Event({R.id.headView_back, R.id.item_netWrong_sure})
    private void onClickMethod(View view) {
        // Back closes the screen. The retry button on the network-error view reloads with the same
        // type.
        switch (view.getId()) {
            case R.id.headView_back:
                onBackPressed();
                break;
            case R.id.item_netWrong_sure:
                getData(type);
                break;
        }
    }
}
