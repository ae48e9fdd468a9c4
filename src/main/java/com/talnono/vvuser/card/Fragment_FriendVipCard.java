/*
 * Lists the member cards of the user's friends: it posts the user token to the friend-list
 * endpoint, stores the returned cards in a field that an inner RecyclerView adapter reads, and
 * opens a detail screen when a card is tapped. A first load hides the list, empty and error views,
 * and shows a spinner after 500 ms if the request is still running. Later loads come from
 * pull-to-refresh and leave the current list on screen until the reply arrives. isFinish is
 * cleared only when a first load starts and is set when any request finishes; pull-to-refresh
 * starts a request only while it is true. Each row is coloured by the card's style number and
 * shows either a downloaded or a built-in avatar.
 */
package com.talnono.vvuser.card;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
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

import com.talnono.vvuser.FragmentBase;
import com.talnono.vvuser.MyApplication;
import com.talnono.vvuser.R;
import com.talnono.vvuser.entity.VipCard;
import com.talnono.vvuser.tools.BitmapHandler;
import com.talnono.vvuser.tools.MyDialogTools;
import com.talnono.vvuser.tools.MyTost;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_friendvipcard)
public class Fragment_FriendVipCard extends FragmentBase{

    @ViewInject(R.id.mRecyclerView)
    private RecyclerView mRecyclerView;
    @ViewInject(R.id.mSwipeLayout)
    private SwipeRefreshLayout mSwipe;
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
     * Created once in initViews and kept, so each reply only needs a notifyDataSetChanged.
     */
    MyRecyclerAdapter mAdapter;
    /**
     * Replaced as a whole by each accepted reply and read by the adapter. It stays null until the
     * first reply, and getItemCount turns that into zero rows.
     */
    List<VipCard> content;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // xUtils inflates the @ContentView layout and binds the @ViewInject fields here, so they
        // can be used from onActivityCreated onward.
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    private void initViews() {
        // The empty view's image and text are set once, here, and shown whenever a reply carries
        // no cards.
        mEmpImg.setImageResource(R.mipmap.empty_2);
        mEmpTv.setText("还没有好友会员卡哦~");

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mAdapter = new MyRecyclerAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull while the first load is still running starts no second request; the
                // refresh indicator is simply dismissed.
                if(isFinish){
                    getDatas();
                }else{
                    mSwipe.setRefreshing(false);
                }
            }
        });

        getDatas();
    }

    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Posted 500 ms after a first load starts. The spinner appears only if onFinished has
            // not yet set isFinish, so a fast reply never flashes it.
            if (!isFinish) {
                mLoading.setVisibility(View.VISIBLE);
                mLoading.startAnimation(MyApplication.mRotate);
            }
            return false;
        }
    });

    private void getDatas() {
        // Only a first load blanks the list, empty and error views; a refresh leaves them as they
        // are until the reply arrives.
        if(isFirst){
            isFinish = false;
            mNetWrong.setVisibility(View.GONE);
            mEmp.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);
            mHandler.sendEmptyMessageDelayed(1, 500);
        }

        RequestParams params = new RequestParams("https://api.example/api.php?op=user_cardinfo&a=FirendLists");
        params.addBodyParameter("token", MyApplication.user.getToken());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // A reply that arrives after the page has left its screen has nothing to show.
                if (!isAdded()) return;
                try {
                    JSONObject object = new JSONObject(s);
                    if(object.getBoolean("success")){
                        // The first accepted reply clears isFirst, so later failures raise a toast
                        // instead of showing the error view.
                        if(isFirst){
                            isFirst = false;
                        }

                        // The whole reply is parsed again with Gson, and its "content" array
                        // becomes the card list that the adapter reads.
                        content = new Gson().fromJson(s, TempClass.class).content;

                        // A null or empty list swaps the list for the empty view; any card brings
                        // the list back.
                        if(content == null || content.size() == 0){
                            mRecyclerView.setVisibility(View.GONE);
                            mEmp.setVisibility(View.VISIBLE);
                        }else{
                            mRecyclerView.setVisibility(View.VISIBLE);
                            mEmp.setVisibility(View.GONE);
                        }
                        // The whole list is rebound, because the list object is replaced rather
                        // than edited.
                        mAdapter.notifyDataSetChanged();
                    }else{
                        // This local string hides the card-list field of the same name. In a
                        // refused reply, "content" is a message that is checked against three
                        // session-error strings.
                        String content = object.getString("content");
                        // A match opens a dialog whose confirm button calls MyApplication.exit;
                        // any other message is only shown as a toast.
                        if (!TextUtils.equals(getResources().getString(R.string.noExistToken), content) &&
                                !TextUtils.equals(getResources().getString(R.string.lock), content) &&
                                !TextUtils.equals(getResources().getString(R.string.userNoExist), content)) {
                            MyTost.showCenterToast(getActivity(), object.getString("content"), 50);
                        } else {
                            MyDialogTools.showDialogSingleReturn(getActivity(), "账号已在其他设备登录，请重新登录", new MyDialogTools.CilickSure() {
                                @Override
                                public void sure() {
                                    MyApplication.exit(getActivity());
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A refused or unreadable first reply shows the error view, whose retry loads again.
                if (isFirst) mNetWrong.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // A failure after the page has left its screen is dropped, as in onSuccess.
                if (!isAdded()) return;
                // Before the first accepted reply the error view is shown; after it, only a toast.
                if (isFirst){
                    mNetWrong.setVisibility(View.VISIBLE);
                }else{
                    MyTost.showCenterToast(getActivity(), getResources().getString(R.string.netWrong), 50);
                }
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                // Runs after success and after error, so isFinish is set, the spinner stops and
                // the pull-to-refresh indicator ends whatever the outcome.
                isFinish = true;
                mLoading.clearAnimation();
                mLoading.setVisibility(View.GONE);
                mSwipe.setRefreshing(false);
            }
        });
    }

    /**
     * Gson's shape for the reply: only the "content" array is mapped, and other keys such as
     * "success" are ignored.
     */
    public class TempClass{
        public List<VipCard> content;
    }

    public class MyRecyclerAdapter extends RecyclerView.Adapter<MyRecyclerAdapter.MyHolder>{

        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with the parent but without attaching gives the row the parent's layout
            // params; RecyclerView adds the row itself.
            return new MyHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_friendvipcard, parent, false));
        }

        @Override
        public void onBindViewHolder(MyHolder holder, int position) {
            // Final so that the click listener below keeps the card for this position.
            final VipCard vipCard = content.get(position);
            holder.mShopName.setText(vipCard.getSname());
            holder.mVip.setText(vipCard.getCardname());
            holder.mName.setText(vipCard.getVname());
            // An empty logo, or the literal text "null", gets the bundled shop logo cut to a
            // rounded bitmap; otherwise xUtils loads the logo address into the view.
            if(TextUtils.isEmpty(vipCard.getLogo()) || TextUtils.equals("null", vipCard.getLogo())){
                Bitmap source = BitmapFactory.decodeResource(getResources(), R.mipmap.shop_logo_150);
                holder.mLogo.setImageBitmap(BitmapHandler.createRoundBitmap(source));
            }else{
                x.image().bind(holder.mLogo, vipCard.getLogo(), MyApplication.shopOptions);
            }
            // The subsidy percentage arrives as text and is reformatted through df1. Text that is
            // not a number makes parseDouble throw.
            holder.mDiscount.setText(MyApplication.df1.format(Double.parseDouble(vipCard.getSubsidypct())));

            // Style numbers 1 to 7 set the card background, the badge background and the text
            // colours. Any other number matches no case and changes none of them.
            switch (Integer.parseInt(vipCard.getVstyle())){
                case 1:
                    holder.mName.setTextColor(ContextCompat.getColor(context, R.color.colorstar7));
                    holder.mShopName.setTextColor(ContextCompat.getColor(context, R.color.colorstar7));
                    holder.mCard.setBackgroundResource(R.drawable.shape_gradient_vip1);
                    holder.mVip.setTextColor(ContextCompat.getColor(context, R.color.colorend));
                    holder.mVip.setBackgroundResource(R.drawable.shape_gradient_vip7);
                    break;
                case 2:
                    holder.mShopName.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    holder.mName.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    holder.mCard.setBackgroundResource(R.drawable.shape_gradient_vip2);
                    holder.mVip.setBackgroundResource(R.drawable.shape_vip_white);
                    holder.mVip.setTextColor(ContextCompat.getColor(context, R.color.colorend2));
                    break;
                case 3:
                    holder.mName.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    holder.mShopName.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    holder.mCard.setBackgroundResource(R.drawable.shape_gradient_vip3);
                    holder.mVip.setBackgroundResource(R.drawable.shape_vip_white);
                    holder.mVip.setTextColor(ContextCompat.getColor(context, R.color.colorend3));
                    break;
                case 4:
                    holder.mShopName.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    holder.mName.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    holder.mCard.setBackgroundResource(R.drawable.shape_gradient_vip4);
                    holder.mVip.setBackgroundResource(R.drawable.shape_vip_white);
                    holder.mVip.setTextColor(ContextCompat.getColor(context, R.color.colorend4));
                    break;
                case 5:
                    holder.mShopName.setTextColor(ContextCompat.getColor(context, R.color.vip5_tv));
                    holder.mName.setTextColor(ContextCompat.getColor(context, R.color.vip5_tv));
                    holder.mCard.setBackgroundResource(R.drawable.shape_gradient_vip5);
                    holder.mVip.setBackgroundResource(R.drawable.shape_vip_white);
                    holder.mVip.setTextColor(ContextCompat.getColor(context, R.color.colorend5));
                    break;
                case 6:
                    holder.mShopName.setTextColor(ContextCompat.getColor(context, R.color.vip6_tv));
                    holder.mName.setTextColor(ContextCompat.getColor(context, R.color.vip6_tv));
                    holder.mVip.setBackgroundResource(R.drawable.shape_gradient_vip7);
                    holder.mVip.setTextColor(ContextCompat.getColor(context, R.color.colorend6));
                    holder.mCard.setBackgroundResource(R.drawable.shape_gradient_vip6);
                    break;
                case 7:
                    holder.mShopName.setTextColor(ContextCompat.getColor(context, R.color.vip7_tv));
                    holder.mName.setTextColor(ContextCompat.getColor(context, R.color.vip7_tv));
                    holder.mVip.setBackgroundResource(R.drawable.shape_gradient_vip6);
                    holder.mVip.setTextColor(ContextCompat.getColor(context, R.color.colorend7));
                    holder.mCard.setBackgroundResource(R.drawable.shape_gradient_vip7);
                    break;
            }

            // A short photograph value selects a built-in avatar, a longer one is an image URL
            if(TextUtils.isEmpty(vipCard.getPhotograph()) || TextUtils.equals("null", vipCard.getPhotograph())){
                Bitmap source = BitmapFactory.decodeResource(getResources(), R.mipmap.profile_1_72);
                holder.mImg.setImageBitmap(BitmapHandler.createCircleBitmap(source));
            }else{
                // For example, "3" is short and selects profile_3, while an image address is
                // longer than 5 characters and is loaded by xUtils.
                if(vipCard.getPhotograph().length() > 5){
                    x.image().bind(holder.mImg, vipCard.getPhotograph(), MyApplication.imageOptions);
                }else{
                    // Numbers 1 to 6 pick the matching built-in avatar and any other number falls
                    // back to avatar 1. A short value that is not a number makes parseInt throw.
                    switch (Integer.parseInt(vipCard.getPhotograph())){
                        case 1:
                            Bitmap source = BitmapFactory.decodeResource(getResources(), R.mipmap.profile_1_72);
                            holder.mImg.setImageBitmap(BitmapHandler.createCircleBitmap(source));
                            break;
                        case 2:
                            source = BitmapFactory.decodeResource(getResources(), R.mipmap.profile_2_72);
                            holder.mImg.setImageBitmap(BitmapHandler.createCircleBitmap(source));
                            break;
                        case 3:
                            source = BitmapFactory.decodeResource(getResources(), R.mipmap.profile_3_72);
                            holder.mImg.setImageBitmap(BitmapHandler.createCircleBitmap(source));
                            break;
                        case 4:
                            source = BitmapFactory.decodeResource(getResources(), R.mipmap.profile_4_72);
                            holder.mImg.setImageBitmap(BitmapHandler.createCircleBitmap(source));
                            break;
                        case 5:
                            source = BitmapFactory.decodeResource(getResources(), R.mipmap.profile_5_72);
                            holder.mImg.setImageBitmap(BitmapHandler.createCircleBitmap(source));
                            break;
                        case 6:
                            source = BitmapFactory.decodeResource(getResources(), R.mipmap.profile_6_72);
                            holder.mImg.setImageBitmap(BitmapHandler.createCircleBitmap(source));
                            break;
                        default:
                            source = BitmapFactory.decodeResource(getResources(), R.mipmap.profile_1_72);
                            holder.mImg.setImageBitmap(BitmapHandler.createCircleBitmap(source));
                            break;
                    }
                }
            }

            // The bottom spacer shows only under the last row: with 3 cards it appears at position
            // 2, since 2 == 3 - 1. Every other row hides it, because recycled rows may have shown
            // it before.
            if(position == getItemCount() - 1){
                holder.mBottom.setVisibility(View.VISIBLE);
            }else{
                holder.mBottom.setVisibility(View.GONE);
            }

            // A new listener is set on each bind, so a recycled row always opens the card it
            // currently shows.
            holder.mItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getActivity(), Activity_FriendCard.class);
                    // The tapped card is passed to Activity_FriendCard as the "data" extra.
                    i.putExtra("data", vipCard);
                    startActivity(i);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Zero rows until the first accepted reply sets the list.
            return content == null ? 0 : content.size();
        }

        /**
         * Looks up each row view once when the holder is created, so binding does no view lookups.
         */
        public class MyHolder extends RecyclerView.ViewHolder{
            private ImageView mImg;
            private View mItemView;
            private View mCard;
            private TextView mName;
            private TextView mVip;
            private ImageView mLogo;
            private TextView mShopName;
            private TextView mDiscount;
            private View mBottom;

            public MyHolder(View itemView) {
                super(itemView);
                mBottom = itemView.findViewById(R.id.buttom);
                mItemView = itemView.findViewById(R.id.item_view);
                mCard = itemView.findViewById(R.id.item_card);
                mName = (TextView) itemView.findViewById(R.id.card_name);
                mVip = (TextView) itemView.findViewById(R.id.card_vip);
                mLogo = (ImageView) itemView.findViewById(R.id.card_logo);
                mShopName = (TextView) itemView.findViewById(R.id.card_shopName);
                mDiscount = (TextView) itemView.findViewById(R.id.card_discount);
                mImg = (ImageView) itemView.findViewById(R.id.card_img);
            }
        }
    }
}
