/*
 * Shows the VIP cards that friends can lend for the shop passed in the intent, and opens an input
 * screen for the card the user taps. getDatas posts the user's token and shop id, and its
 * callbacks fill the shared list field that the adapter reads. On the first load, the main content
 * is hidden and a delayed message shows a spinner only if the request is still running after 500
 * ms. Depending on the result, the callbacks then show the content, the network-error view, a
 * re-login dialog or a toast. The isFinish flag, cleared when a first-load request starts and set
 * again in onFinished, decides whether pull-to-refresh starts a new request.
 */
package com.talnono.vvuser.card;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnono.vvuser.ActivityBase;
import com.talnono.vvuser.MyApplication;
import com.talnono.vvuser.R;
import com.talnono.vvuser.entity.ShopEntity;
import com.talnono.vvuser.entity.VipCard;
import com.talnono.vvuser.tools.BitmapHandler;
import com.talnono.vvuser.tools.MyDialogTools;
import com.talnono.vvuser.tools.MyTost;
import com.talnono.vvuser.views.DinTextView;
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
 * 功能：借用好友界面
 */
@ContentView(R.layout.activity_uvip_borrowfriend)
public class Activity_UVip_BorrowFriend extends ActivityBase {
    @ViewInject(R.id.mRecyclerView)
    RecyclerView mRecyclerView;
    @ViewInject(R.id.mSwipeLayout)
    private SwipeRefreshLayout mSwipeLayout;
    @ViewInject(R.id.firstLoading)
    private View mLoading;
    @ViewInject(R.id.item_netwrong)
    private View mNetWrong;
    @ViewInject(R.id.mains)
    private View mMains;
    @ViewInject(R.id.headView_title)
    private TextView mTitle;
    @ViewInject(R.id.title2)
    private TextView mTitle2;

    List<VipCard> list;

    MyFriendAdapter mAdapter;

    ShopEntity shopEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @ViewInject fields and the @Event handler. It must run before initViews, which
        // dereferences those fields straight away.
        x.view().inject(this);
        initViews();
    }

    private void initViews() {
        isDark(true, R.color.colorTrans, R.color.colorDark);
        MyApplication.addTempAty(this);
        // The shop sent under the "data" extra. getDatas reads its shop id on every request, so
        // the extra has to be present.
        shopEntity = (ShopEntity) getIntent().getSerializableExtra("data");
        mTitle.setText("选择会员卡");
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        mAdapter = new MyFriendAdapter();
        mRecyclerView.setAdapter(mAdapter);
        // A refresh only starts a request when isFinish is true. Otherwise the spinner is just
        // stopped, so a second request is not started while one is still running.
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (isFinish) {
                    getDatas();
                } else {
                    mSwipeLayout.setRefreshing(false);
                }
            }
        });
        getDatas();
    }

    /**
     * Receives the message posted 500 ms after a first load begins. If onFinished has already set
     * isFinish, nothing is shown. This keeps fast responses from flashing the rotating loading
     * view.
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

    /**
     * Loads the card list. It can be called from onCreate, from pull-to-refresh and from the retry
     * button on the network-error view.
     */
    private void getDatas() {
        // isFirst stays true until the first onSuccess, so this block also runs for retries after
        // a failed first load. Later refreshes skip it and keep the current list on screen.
        if (isFirst) {
            isFinish = false;
            mMains.setVisibility(View.GONE);
            mNetWrong.setVisibility(View.GONE);
            mHandler.sendEmptyMessageDelayed(1, 500);
        }
        RequestParams params = new RequestParams("https://api.example/api.php?op=user_cardinfo&a=FirendVipList");
        params.addBodyParameter("token", MyApplication.user.getToken());
        params.addBodyParameter("shopid", shopEntity.getShopid());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // isFirst is cleared on any HTTP success, even when the server reports success
                // false. After that, errors no longer show the network-error view.
                if (isFirst) {
                    isFirst = false;
                    mMains.setVisibility(View.VISIBLE);
                }
                try {
                    JSONObject object = new JSONObject(result);
                    // A body whose success is true carries an object in content. Gson maps it into
                    // TempClass, whose field names must match the JSON keys cnums and items.
                    if (object.getBoolean("success")) {
                        Gson gson = new Gson();
                        TempClass content = gson.fromJson(object.getString("content"), TempClass.class);
                        // The hadCard resource is a format string that takes the card count, so a
                        // cnums of 3 is inserted as 3.
                        mTitle2.setText(String.format(getResources().getString(R.string.hadCard), content.cnums));
                        // The list is replaced whole rather than merged. A null items value makes
                        // getItemCount return 0.
                        list = content.items;
                        mAdapter.notifyDataSetChanged();
                    } else {
                        // When success is false, content holds a message. If it equals any of the
                        // three session-related resource strings, a dialog is shown whose confirm
                        // button exits through MyApplication.exit. Any other message is shown as a
                        // centred toast.
                        String content = object.getString("content");
                        if (TextUtils.equals(getResources().getString(R.string.noExistToken), content)
                                || TextUtils.equals(getResources().getString(R.string.lock), content)
                                || TextUtils.equals(getResources().getString(R.string.userNoExist), content)) {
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
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The error view appears only before the first success. Its retry button calls
                // getDatas again.
                if (isFirst) {
                    mNetWrong.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel. Setting isFinish makes the pending delayed
                // message a no-op and allows the next refresh.
                isFinish = true;
                mLoading.clearAnimation();
                mLoading.setVisibility(View.GONE);
                mSwipeLayout.setRefreshing(false);
            }
        });
    }


    /**
     * The back button leaves the screen. The network-error view's retry button reloads the data.
     */
    @Event({R.id.headView_back, R.id.item_netWrong_sure})
    private void onClickMethod(View v) {
        switch (v.getId()) {
            case R.id.headView_back:
                onBackPressed();
                break;
            case R.id.item_netWrong_sure:
                getDatas();
                break;
        }
    }

    /**
     * 解析json类
     */
    public class TempClass {
        public int cnums;
        public List<VipCard> items;
    }

    @Override
    protected void onDestroy() {
        // Undoes the addTempAty registration made in initViews.
        MyApplication.removeTempAty(this);
        super.onDestroy();
    }

    /**
     * Adapter over the activity's list field. It must be notified after list is replaced, as
     * onSuccess does.
     */
    public class MyFriendAdapter extends RecyclerView.Adapter<MyFriendAdapter.MyHolder> {

        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyHolder(LayoutInflater.from(context).inflate(R.layout.item_uvip_borrowfriend, parent, false));
        }

        @Override
        public void onBindViewHolder(MyHolder holder, int position) {
            // The card is final so that the click listener below captures this row's card rather
            // than whatever the holder shows later.
            final VipCard vipCard = list.get(position);
            holder.mLevel.setText(vipCard.getCardname());
            // Avatar rules: an empty value or the literal "null" gets profile_1. A value longer
            // than 5 characters is loaded as an image address through xUtils. Any shorter value is
            // parsed as a number, where 2 to 6 pick the matching built-in picture and anything
            // else gets profile_1. For example, "4" gives profile_4_140, and "9" falls to the
            // default. Built-in pictures are cropped to a circle.
            if (!TextUtils.isEmpty(vipCard.getPhotograph()) && !TextUtils.equals("null", vipCard.getPhotograph())) {
                if (vipCard.getPhotograph().length() > 5) {
                    x.image().bind(holder.mImg, vipCard.getPhotograph(), MyApplication.imageOptions);
                } else {
                    switch (Integer.parseInt(vipCard.getPhotograph())) {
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
            } else {
                holder.mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_1_140)));
            }
            holder.mName.setText(vipCard.getVname());
            // subsidypct arrives as text. It is parsed to a double and shown with the shared df1
            // format.
            holder.mPercent.setText(MyApplication.df1.format(Double.parseDouble(vipCard.getSubsidypct())));

            // vstyle 1 to 7 sets the name colour, the card background and the level badge's
            // background and text colour. Any other value sets nothing here, so a recycled row
            // keeps the styling it had before.
            switch (Integer.parseInt(vipCard.getVstyle())) {
                case 1:
                    holder.mName.setTextColor(ContextCompat.getColor(context, R.color.colorstar7));
                    holder.mView.setBackgroundResource(R.drawable.shape_gradient_vip1);
                    holder.mLevel.setTextColor(ContextCompat.getColor(context, R.color.colorend));
                    holder.mLevel.setBackgroundResource(R.drawable.shape_gradient_vip7);
                    break;
                case 2:
                    holder.mName.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    holder.mView.setBackgroundResource(R.drawable.shape_gradient_vip2);
                    holder.mLevel.setBackgroundResource(R.drawable.shape_vip_white);
                    holder.mLevel.setTextColor(ContextCompat.getColor(context, R.color.colorend2));
                    break;
                case 3:
                    holder.mName.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    holder.mView.setBackgroundResource(R.drawable.shape_gradient_vip3);
                    holder.mLevel.setBackgroundResource(R.drawable.shape_vip_white);
                    holder.mLevel.setTextColor(ContextCompat.getColor(context, R.color.colorend3));
                    break;
                case 4:
                    holder.mName.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    holder.mView.setBackgroundResource(R.drawable.shape_gradient_vip4);
                    holder.mLevel.setBackgroundResource(R.drawable.shape_vip_white);
                    holder.mLevel.setTextColor(ContextCompat.getColor(context, R.color.colorend4));
                    break;
                case 5:
                    holder.mName.setTextColor(ContextCompat.getColor(context, R.color.vip5_tv));
                    holder.mView.setBackgroundResource(R.drawable.shape_gradient_vip5);
                    holder.mLevel.setBackgroundResource(R.drawable.shape_vip_white);
                    holder.mLevel.setTextColor(ContextCompat.getColor(context, R.color.colorend5));
                    break;
                case 6:
                    holder.mName.setTextColor(ContextCompat.getColor(context, R.color.vip6_tv));
                    holder.mLevel.setBackgroundResource(R.drawable.shape_gradient_vip7);
                    holder.mLevel.setTextColor(ContextCompat.getColor(context, R.color.colorend6));
                    holder.mView.setBackgroundResource(R.drawable.shape_gradient_vip6);
                    break;
                case 7:
                    holder.mName.setTextColor(ContextCompat.getColor(context, R.color.vip7_tv));
                    holder.mLevel.setBackgroundResource(R.drawable.shape_vip_77);
                    holder.mLevel.setTextColor(ContextCompat.getColor(context, R.color.colorend7));
                    holder.mView.setBackgroundResource(R.drawable.shape_gradient_vip7);
                    break;
            }
            // Opens the input screen with the tapped card under the "data" extra, the same key
            // this activity reads its own shop from.
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, Activity_UVip_BorrowFriend_Input.class);
                    i.putExtra("data", vipCard);
                    startActivity(i);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Returns 0 before the first successful load, while list is still null.
            return list == null ? 0 : list.size();
        }

        /**
         * Looks up the row's child views once when the row is inflated, so binding does not repeat
         * findViewById.
         */
        public class MyHolder extends RecyclerView.ViewHolder {
            private DinTextView mPercent;
            private TextView mName;
            private ImageView mImg;
            private TextView mLevel;
            private View mView;

            public MyHolder(View itemView) {
                super(itemView);
                mPercent = (DinTextView) itemView.findViewById(R.id.borrowFriend_pecent);
                mName = (TextView) itemView.findViewById(R.id.borrowFriend_name);
                mImg = (ImageView) itemView.findViewById(R.id.borrowFriend_img);
                mLevel = (TextView) itemView.findViewById(R.id.borrowFriend_level);
                mView = itemView.findViewById(R.id.borrowFriendView);
            }
        }
    }

}
