/*
 * Loads the card options offered by the shop passed in the intent extra "data", shows them as
 * styled rows in a ListView inside a ReboundScrollView, and forwards the chosen card to
 * Activity_Pays. onCreate injects the views and calls initViews, which builds the adapter, reads
 * the shop and starts getCard. getCard posts the user token and shop id, and its callback fills
 * the adapter, shows the network-error view, or ends the session. The flags isFirst and isFinish
 * are shared by the request callback and mHandler, so the loading spinner appears only when the
 * first load takes longer than 200 ms. Clicking a row stores the card and enables the confirm
 * button, which is off until a card is picked.
 */
package com.talnono.vvuser.card;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talnono.vvuser.ActivityBase;
import com.talnono.vvuser.MyApplication;
import com.talnono.vvuser.R;
import com.talnono.vvuser.entity.ShopEntity;
import com.talnono.vvuser.entity.VipCard;
import com.talnono.vvuser.tools.MyDialogTools;
import com.talnono.vvuser.tools.MyTost;
import com.talnono.vvuser.views.ReboundScrollView;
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

@ContentView(R.layout.activity_handlercard)
public class Activity_HandlerCard extends ActivityBase {
    @ViewInject(R.id.emp)
    private View mEmp;
    @ViewInject(R.id.mListView)
    private ListView mListView;
    @ViewInject(R.id.head)
    private View mHead;
    @ViewInject(R.id.mScrollerView)
    private ReboundScrollView mScrollerView;
    @ViewInject(R.id.headView_title)
    private TextView mTitle;
    @ViewInject(R.id.handlecard_sure)
    private TextView mSure;
    /**
     * Read from the intent in initViews; getCard dereferences it for the shop id, and the click
     * handler forwards it to both follow-up screens, so it must be present before getCard runs.
     */
    ShopEntity shop;
    /**
     * Null until a row is clicked; the confirm button stays disabled until then, so Activity_Pays
     * receives the card the user last picked.
     */
    VipCard vipCard;
    @ViewInject(R.id.firstLoading)
    private View mFirstLoading;
    @ViewInject(R.id.item_netwrong)
    private View mNetWrong;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initViews, because every injected view field is null until this call
        // binds it.
        x.view().inject(this);
        // Registered with MyApplication here and removed again in onDestroy, so the two calls must
        // stay paired.
        MyApplication.addTempAty(this);
        initViews();
    }



    private void initViews() {

        isDark(true, R.color.colorTrans, R.color.colorDark);
        mTitle.setText("办卡");
        // The title starts fully transparent; the scroll listener below raises its alpha as the
        // header scrolls out of view.
        mTitle.setAlpha(0);
        // Stays disabled until onItemClickMethod records a selection.
        mSure.setEnabled(false);
        // measure(0, 0) passes an UNSPECIFIED spec in both directions, so the header reports its
        // natural height even though layout has not happened yet.
        mHead.measure(0, 0);
        final int measuredHeight = mHead.getMeasuredHeight();
        mScrollerView.onMyScrollChangedListener(new ReboundScrollView.Scroller() {

            @Override
            public void onMyScrollerChange(int l, int t, int oldL, int oldT) {
                // Alpha is (t - h) / h, where h is the measured header height; with h = 200, t =
                // 200 gives 0, t = 300 gives 0.5 and t = 400 gives 1, so the title fades in over
                // the second header-height of scrolling.
                mTitle.setAlpha((t - measuredHeight) * 1f / (measuredHeight * 1f));
            }
        });
        // The empty view appears whenever the adapter count is 0, which includes the time before
        // the first response, while list is still null.
        mListView.setEmptyView(mEmp);
        myAdapter = new MyAdapter();
        mListView.setAdapter(myAdapter);
        // The same key "data" is later used to pass the chosen card to Activity_Pays.
        shop = (ShopEntity) getIntent().getSerializableExtra("data");
        getCard();
    }

    /**
     * isFirst stays true until a response arrives that parses as JSON, and a JSON error sets it
     * back to true; while it is true, getCard takes the first-load path and failures show the
     * network-error view.
     */
    boolean isFirst=true;
    /**
     * Set to false only by the first-load path and back to true in onFinished; mHandler reads it
     * to decide whether the spinner is still needed.
     */
    boolean isFinish=true;
    private void getCard() {
        // A retry after onError also comes through here, because onError leaves isFirst true, so
        // the content is hidden again and the spinner timer restarts.
        if(isFirst){
            isFinish=false;
            mNetWrong.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
            mEmp.setVisibility(View.GONE);
            // The 200 ms delay means a quick response sets isFinish before the message is handled,
            // so the spinner is never shown for fast loads.
            mHandler.sendEmptyMessageDelayed(1,200);
        }
        RequestParams requestParams = new RequestParams("https://api.example/api.php?op=user_cardinfo&a=GetCard");
        // The server identifies the user by the token held in MyApplication.user; the shop id on
        // the next line selects which shop's cards are returned.
        requestParams.addBodyParameter("token", MyApplication.user.getToken());
        requestParams.addBodyParameter("shopid", shop.getShopid());
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The confirm button is revealed on the first response that reaches onSuccess,
                // even when the server reports failure; it still cannot be pressed until a row is
                // picked.
                if (isFirst) {
                    isFirst = false;
                    mSure.setVisibility(View.VISIBLE);
                }

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // On success, the text of "content" holds an object whose "items" array Gson
                    // maps into TempClass.
                    if (jsonObject.getBoolean("success")) {
                        mListView.setVisibility(View.VISIBLE);
                        Gson gson=new Gson();
                        TempClass t = gson.fromJson(jsonObject.getString("content"), TempClass.class);
                        List<VipCard> vipCardList=t.items;
                        // setList triggers notifyDataSetChanged, and it must come before
                        // setHeight, which reads the adapter count.
                        myAdapter.setList(vipCardList);
                        // The list sits inside a scroll view, so it is given a fixed height equal
                        // to all its rows and never scrolls on its own.
                        setHeight();
                    } else {
                        String content = jsonObject.getString("content");
                        // Matching any of three server messages, compared against string
                        // resources, is treated as an invalid session; the dialog's single confirm
                        // action calls MyApplication.exit.
                        if (TextUtils.equals(getResources().getString(R.string.noExistToken), content)
                                ||TextUtils.equals(getResources().getString(R.string.lock), content)
                                ||TextUtils.equals(getResources().getString(R.string.userNoExist), content)) {

                            MyDialogTools.showDialogSingleReturn(context, "账号已在其他设备登录，请重新登录", new MyDialogTools.CilickSure() {
                                @Override
                                public void sure() {
                                    MyApplication.exit(context);
                                }
                            });
                        } else {
                            // Any other failure message from the server is shown as a centered
                            // toast, and the current list is left unchanged.
                            MyTost.showCenterToast(context, jsonObject.getString("content"), 50);

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    isFirst = true;
                    mNetWrong.setVisibility(View.VISIBLE);
                    mSure.setVisibility(View.GONE);
                }


            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors only surface while nothing has loaded yet; after a successful load, a
                // later failed request keeps the existing list and shows nothing.
                if (isFirst) {
                    mNetWrong.setVisibility(View.VISIBLE);
                    mSure.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // onFinished runs after success, error or cancellation, so this flag is always
                // restored, and a still-pending handler message will not start the spinner.
                isFinish=true;
                mFirstLoading.clearAnimation();
                mFirstLoading.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Gson fills this by field name, so the field must stay named items to match the JSON key.
     */
    public class TempClass{
        public List<VipCard> items;
    }
    /**
     * Adds up the height of every row so the ListView can show all rows at once inside the scroll
     * view; for example, three rows measuring 150 px each give a height of 450.
     */
    public void setHeight() {
        int height = 0;
        int adaptCount = myAdapter.getCount();
        //根据适配器数量计算总高度
        for (int i = 0; i < adaptCount; i++) {
            // Passing null as convertView inflates a fresh row for each position, so this costs
            // one inflate and bind per card.
            View temp = myAdapter.getView(i, null, mListView);
            // UNSPECIFIED measuring, as for the header, yields each row's natural height before
            // layout.
            temp.measure(0, 0);
            height += temp.getMeasuredHeight();
        }

        ViewGroup.LayoutParams layoutParams = mListView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = height;
        mListView.setLayoutParams(layoutParams);
    }

    MyAdapter myAdapter;

    public class MyAdapter extends BaseAdapter {
        /**
         * Null until the first successful load; getCount treats null as zero rows.
         */
        List<VipCard> list;

        public void setList(List<VipCard> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        /**
         * -1 matches no position, so no row shows the selected state until a click sets it.
         */
        private int currentIndex = -1;

        public void setCurrentIndex(int currentIndex) {
            this.currentIndex = currentIndex;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public VipCard getItem(int position) {
            // Callers stay within getCount, so this is only reached once list is set.
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated and injected once, then reused through the tag, so every branch
            // below must set each view it touches, or recycled rows keep stale values.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_handlecard, null);
                x.view().inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            VipCard card = getItem(position);
            holder.mMoney.setText(card.getFstcharge());
            // vdiscount is parsed as a double and formatted with MyApplication.df1; unlike vprofit
            // below, it is not checked for empty first, so it must always hold numeric text.
            holder.mDiscount.setText(MyApplication.df1.format(Double.parseDouble(card.getVdiscount())));
            holder.mVip.setText(card.getVname());
            // An empty vprofit shows "0" instead of being parsed; a non-empty value goes through
            // the same parse and format as the discount.
            if (TextUtils.isEmpty(card.getVprofit())) {
                holder.mSingleBorrow.setText("0");
            } else {
                holder.mSingleBorrow.setText(MyApplication.df1.format(Double.parseDouble(card.getVprofit())));
            }
            // Image level 1 marks the selected row and level 0 all the others, so
            // setCurrentIndex's redraw moves the mark.
            if (position == currentIndex) {
                holder.mSelect.setImageLevel(1);
            } else {
                holder.mSelect.setImageLevel(0);
            }
            if (TextUtils.isEmpty(card.getAvglent())) {
                holder.mTimes.setText("0");
            } else {
                holder.mTimes.setText(card.getAvglent());
            }
            // The tips line collapses when there is no description, and is made visible again when
            // a recycled row gets one.
            if (TextUtils.isEmpty(card.getVdescription())) {
                holder.mTips.setVisibility(View.GONE);
            } else {
                holder.mTips.setText(card.getVdescription());
                holder.mTips.setVisibility(View.VISIBLE);
            }
            // An empty average profit shows "0.00", while an empty average lend count shows "0".
            if (TextUtils.isEmpty(card.getAvgprofit())){
                holder.mProfit.setText("0.00");
            }else {
                holder.mProfit.setText(card.getAvgprofit());

            }
            // vstyle must parse as an int; values 1 to 7 each set every text color and both
            // backgrounds, so switching styles fully overwrites a recycled row, while any other
            // value matches no case and leaves the row's previous styling in place.
            switch (Integer.parseInt(card.getVstyle())) {
                // Style 1 colors all text with colorstar7 and uses the vip1 card gradient with the
                // vip7 label shape.
                case 1:
                    holder.t1.setTextColor(ContextCompat.getColor(context, R.color.colorstar7));
                    holder.t2.setTextColor(ContextCompat.getColor(context, R.color.colorstar7));
                    holder.t3.setTextColor(ContextCompat.getColor(context, R.color.colorstar7));
                    holder.t4.setTextColor(ContextCompat.getColor(context, R.color.colorstar7));
                    holder.t5.setTextColor(ContextCompat.getColor(context, R.color.colorstar7));
                    holder.t6.setTextColor(ContextCompat.getColor(context, R.color.colorstar7));
                    holder.t7.setTextColor(ContextCompat.getColor(context, R.color.colorstar7));
                    holder.t8.setTextColor(ContextCompat.getColor(context, R.color.colorstar7));
                    holder.mMoney.setTextColor(ContextCompat.getColor(context, R.color.colorstar7));
                    holder.mDiscount.setTextColor(ContextCompat.getColor(context, R.color.colorstar7));
                    holder.mProfit.setTextColor(ContextCompat.getColor(context, R.color.colorstar7));
                    holder.mTimes.setTextColor(ContextCompat.getColor(context, R.color.colorstar7));
                    holder.mSingleBorrow.setTextColor(ContextCompat.getColor(context, R.color.colorstar7));
                    holder.mCardView.setBackgroundResource(R.drawable.shape_gradient_vip1);
                    holder.mVip.setTextColor(ContextCompat.getColor(Activity_HandlerCard.this.context, R.color.colorend));
                    holder.mVip.setBackgroundResource(R.drawable.shape_gradient_vip7);
                    break;
                // Styles 2 to 4 share white text and the white label shape, and differ only in
                // card gradient and label text color.
                case 2:
                    holder.t1.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    holder.t2.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    holder.t3.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    holder.t4.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    holder.t5.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    holder.t6.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    holder.t7.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    holder.t8.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    holder.mMoney.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    holder.mDiscount.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    holder.mProfit.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    holder.mTimes.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    holder.mSingleBorrow.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    holder.mCardView.setBackgroundResource(R.drawable.shape_gradient_vip2);
                    holder.mVip.setBackgroundResource(R.drawable.shape_vip_white);
                    holder.mVip.setTextColor(ContextCompat.getColor(Activity_HandlerCard.this.context, R.color.colorend2));
                    break;
                case 3:
                    holder.t1.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    holder.t2.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    holder.t3.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    holder.t4.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    holder.t5.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    holder.t6.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    holder.t7.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    holder.t8.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    holder.mMoney.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    holder.mDiscount.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    holder.mProfit.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    holder.mTimes.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    holder.mSingleBorrow.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    holder.mCardView.setBackgroundResource(R.drawable.shape_gradient_vip3);
                    holder.mVip.setBackgroundResource(R.drawable.shape_vip_white);
                    holder.mVip.setTextColor(ContextCompat.getColor(Activity_HandlerCard.this.context, R.color.colorend3));

                    break;
                case 4:
                    holder.t1.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    holder.t2.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    holder.t3.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    holder.t4.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    holder.t5.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    holder.t6.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    holder.t7.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    holder.t8.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    holder.mMoney.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    holder.mDiscount.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    holder.mProfit.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    holder.mTimes.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    holder.mSingleBorrow.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    holder.mCardView.setBackgroundResource(R.drawable.shape_gradient_vip4);
                    holder.mVip.setBackgroundResource(R.drawable.shape_vip_white);
                    holder.mVip.setTextColor(ContextCompat.getColor(Activity_HandlerCard.this.context, R.color.colorend4));
                    break;
                // Styles 5 to 7 each have their own text color and label shape and use the
                // matching card gradient.
                case 5:
                    holder.t1.setTextColor(ContextCompat.getColor(context, R.color.vip5_tv));
                    holder.t2.setTextColor(ContextCompat.getColor(context, R.color.vip5_tv));
                    holder.t3.setTextColor(ContextCompat.getColor(context, R.color.vip5_tv));
                    holder.t4.setTextColor(ContextCompat.getColor(context, R.color.vip5_tv));
                    holder.t5.setTextColor(ContextCompat.getColor(context, R.color.vip5_tv));
                    holder.t6.setTextColor(ContextCompat.getColor(context, R.color.vip5_tv));
                    holder.t7.setTextColor(ContextCompat.getColor(context, R.color.vip5_tv));
                    holder.t8.setTextColor(ContextCompat.getColor(context, R.color.vip5_tv));
                    holder.mMoney.setTextColor(ContextCompat.getColor(context, R.color.vip5_tv));
                    holder.mDiscount.setTextColor(ContextCompat.getColor(context, R.color.vip5_tv));
                    holder.mProfit.setTextColor(ContextCompat.getColor(context, R.color.vip5_tv));
                    holder.mTimes.setTextColor(ContextCompat.getColor(context, R.color.vip5_tv));
                    holder.mSingleBorrow.setTextColor(ContextCompat.getColor(context, R.color.vip5_tv));
                    holder.mCardView.setBackgroundResource(R.drawable.shape_gradient_vip5);
                    holder.mVip.setBackgroundResource(R.drawable.shape_vip_5);
                    holder.mVip.setTextColor(ContextCompat.getColor(Activity_HandlerCard.this.context, R.color.colorWhite));
                    break;
                case 6:
                    holder.t1.setTextColor(ContextCompat.getColor(context, R.color.vip6_tv));
                    holder.t2.setTextColor(ContextCompat.getColor(context, R.color.vip6_tv));
                    holder.t3.setTextColor(ContextCompat.getColor(context, R.color.vip6_tv));
                    holder.t4.setTextColor(ContextCompat.getColor(context, R.color.vip6_tv));
                    holder.t5.setTextColor(ContextCompat.getColor(context, R.color.vip6_tv));
                    holder.t6.setTextColor(ContextCompat.getColor(context, R.color.vip6_tv));
                    holder.t7.setTextColor(ContextCompat.getColor(context, R.color.vip6_tv));
                    holder.t8.setTextColor(ContextCompat.getColor(context, R.color.vip6_tv));
                    holder.mMoney.setTextColor(ContextCompat.getColor(context, R.color.vip6_tv));
                    holder.mDiscount.setTextColor(ContextCompat.getColor(context, R.color.vip6_tv));
                    holder.mProfit.setTextColor(ContextCompat.getColor(context, R.color.vip6_tv));
                    holder.mTimes.setTextColor(ContextCompat.getColor(context, R.color.vip6_tv));
                    holder.mSingleBorrow.setTextColor(ContextCompat.getColor(context, R.color.vip6_tv));
                    holder.mVip.setBackgroundResource(R.drawable.shape_vip_6);
                    holder.mVip.setTextColor(ContextCompat.getColor(Activity_HandlerCard.this.context, R.color.colorend6));
                    holder.mCardView.setBackgroundResource(R.drawable.shape_gradient_vip6);
                    break;
                case 7:
                    holder.t1.setTextColor(ContextCompat.getColor(context, R.color.vip7_tv));
                    holder.t2.setTextColor(ContextCompat.getColor(context, R.color.vip7_tv));
                    holder.t3.setTextColor(ContextCompat.getColor(context, R.color.vip7_tv));
                    holder.t4.setTextColor(ContextCompat.getColor(context, R.color.vip7_tv));
                    holder.t5.setTextColor(ContextCompat.getColor(context, R.color.vip7_tv));
                    holder.t6.setTextColor(ContextCompat.getColor(context, R.color.vip7_tv));
                    holder.t7.setTextColor(ContextCompat.getColor(context, R.color.vip7_tv));
                    holder.t8.setTextColor(ContextCompat.getColor(context, R.color.vip7_tv));
                    holder.mMoney.setTextColor(ContextCompat.getColor(context, R.color.vip7_tv));
                    holder.mDiscount.setTextColor(ContextCompat.getColor(context, R.color.vip7_tv));
                    holder.mProfit.setTextColor(ContextCompat.getColor(context, R.color.vip7_tv));
                    holder.mTimes.setTextColor(ContextCompat.getColor(context, R.color.vip7_tv));
                    holder.mSingleBorrow.setTextColor(ContextCompat.getColor(context, R.color.vip7_tv));
                    holder.mVip.setBackgroundResource(R.drawable.shape_vip_77);
                    holder.mVip.setTextColor(ContextCompat.getColor(Activity_HandlerCard.this.context, R.color.colorend7));
                    holder.mCardView.setBackgroundResource(R.drawable.shape_gradient_vip7);
                    break;
            }
            return convertView;
        }

        /**
         * Fields are bound by resource id through x.view().inject(holder, convertView) in getView.
         */
        public class ViewHolder {

            @ViewInject(R.id.handle_discount)
            TextView mDiscount;
            @ViewInject(R.id.handle_vip)
            TextView mVip;
            @ViewInject(R.id.handle_profit)
            TextView mProfit;
            @ViewInject(R.id.handle_singleBorrow)
            TextView mSingleBorrow;
            @ViewInject(R.id.handle_times)
            TextView mTimes;
            @ViewInject(R.id.handle_money)
            TextView mMoney;
            @ViewInject(R.id.t1)
            TextView t1;
            @ViewInject(R.id.t2)
            TextView t2;
            @ViewInject(R.id.t3)
            TextView t3;
            @ViewInject(R.id.t4)
            TextView t4;
            @ViewInject(R.id.t5)
            TextView t5;
            @ViewInject(R.id.t6)
            TextView t6;
            @ViewInject(R.id.t7)
            TextView t7;
            @ViewInject(R.id.t8)
            TextView t8;
            @ViewInject(R.id.handle_view)
            private View mCardView;
            @ViewInject(R.id.handle_img)
            private ImageView mSelect;
            @ViewInject(R.id.handle_tips)
            private TextView mTips;
        }
    }

    /**
     * The position is used directly as the adapter index, since no header views are added to the
     * list here.
     */
    @Event(type = AdapterView.OnItemClickListener.class, value = R.id.mListView)
    private void onItemClickMethod(AdapterView<?> parent, View view, int position,
                                   long id) {
        vipCard = myAdapter.getItem(position);
        // Redraws the rows so only the clicked one shows the selected image level.
        myAdapter.setCurrentIndex(position);
        mSure.setEnabled(true);
    }

    /**
     * One handler serves the back, confirm, profit and network-retry views, dispatching on view
     * id.
     */
    @Event(value = {R.id.handlerCard_profit, R.id.handlecard_sure, R.id.headView_back,R.id.item_netWrong_sure}, type = View.OnClickListener.class)
    private void onClickMethod(View v) {
        switch (v.getId()) {
            case R.id.headView_back:
                onBackPressed();
                break;
            case R.id.handlecard_sure:
                // Activity_Pays receives the selected card as "data", the shop as "shop", and type
                // 10.
                Intent i = new Intent(context, Activity_Pays.class);
                i.putExtra("data", vipCard);
                i.putExtra("shop", shop);
                i.putExtra("type",10);
                startActivity(i);
                handleData();
                break;
            case R.id.handlerCard_profit:
                // The profit screen needs only the shop, so it can be opened before any card is
                // chosen.
                Intent iProfit = new Intent(context, Activity_VipProfit.class);
                iProfit.putExtra("data", shop);
                startActivity(iProfit);
                break;
            case R.id.item_netWrong_sure:
                // Retries the same request; with isFirst still true after a failure, the
                // network-error view is hidden and the delayed spinner is scheduled again.
                getCard();

        }
    }
    private void handleData() {
    }

    @Override
    protected void onDestroy() {
        // Deregisters from MyApplication before the base class tears the activity down.
        MyApplication.removeTempAty(this);
        super.onDestroy();
    }
    /**
     * Created during construction on the main thread, so its messages run on the UI thread and may
     * touch views; the message code is not checked.
     */
    Handler mHandler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only acts if the request is still running; onFinished clears the animation and hides
            // this view again.
            if(!isFinish){
                mFirstLoading.setVisibility(View.VISIBLE);
                mFirstLoading.startAnimation(mRotating);
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });

}
