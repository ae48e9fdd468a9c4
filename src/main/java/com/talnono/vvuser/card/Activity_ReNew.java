/*
 * Lets the user either top up the current membership card at one shop by typing an amount, or pick
 * one of the shop's other cards, and then opens Activity_Pays with that choice. onCreate injects
 * the views and calls initViews, which wires the amount watcher, the title fade and the row clicks
 * and then calls getData. getData posts the token and shopid, parses a successful reply into
 * tempClass and passes it to setting, which fills the tips and the card list. mCurrentIndex and
 * tempClass are shared state: checkSure reads both to enable the confirm button, and onClickMethod
 * uses mCurrentIndex to choose which extras to send. mHandler shows the first-load spinner only if
 * the request is still running half a second after it was posted.
 */
package com.talnono.vvuser.card;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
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

@ContentView(R.layout.activity_renew)
public class Activity_ReNew extends ActivityBase {
    @ViewInject(R.id.head)
    private View mHead;
    @ViewInject(R.id.headView_title)
    private TextView mTitle;
    @ViewInject(R.id.mains)
    private View mMains;
    @ViewInject(R.id.reNew_OtherCard)
    private View mReNewOtherCard;
    @ViewInject(R.id.mListView)
    private ListView mListView;
    @ViewInject(R.id.mEt)
    private EditText mEt;
    @ViewInject(R.id.mScrollerView)
    private ReboundScrollView mScrollerView;
    @ViewInject(R.id.mTips)
    private TextView mTips;
    @ViewInject(R.id.mTips2)
    private TextView mTips2;
    @ViewInject(R.id.item_loading)
    private View loading;
    @ViewInject(R.id.item_netwrong)
    private View mNetWrong;
    @ViewInject(R.id.firstLoading)
    private View mLoading;
    @ViewInject(R.id.handlercard_emp)
    private View mEmp;

    /**
     * Position of the chosen card row, or -1 when no row is chosen and the typed amount is used
     * instead. Tapping the chosen row again sets it back to -1.
     */
    private int mCurrentIndex = -1;
    ShopEntity mShop;
    MyAdapter myAdapter;
    /**
     * Null until a reply with success true is parsed. After each reply, getData tests it for null
     * to decide whether to show mNetWrong.
     */
    TempClass tempClass;
    @ViewInject(R.id.item_text_sure)
    private TextView mSure;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @ViewInject fields and the @Event handler. It must run before initViews
        // touches any of those fields.
        x.view().inject(this);
        // Paired with removeTempAty in onDestroy.
        MyApplication.addTempAty(this);
        initViews();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void initViews() {
        isDark(true, R.color.colorTrans, R.color.colorDark);
        mTitle.setText("续费");
        // The title starts fully transparent, and the scroll listener below raises its alpha as
        // the content scrolls.
        mTitle.setAlpha(0);
        mSure.setText("确认续费");

        // Measuring with a spec of 0 (UNSPECIFIED) gives the head a height before the first layout
        // pass, so the fade distance can be computed here.
        mHead.measure(0, 0);
        // getData dereferences mShop, so the intent that starts this screen must carry a
        // ShopEntity under "data".
        mShop = (ShopEntity) getIntent().getSerializableExtra("data");
        // Example: a measured head of 120 px with a top padding of 48 px gives 168, so scrolling
        // 84 px sets the title alpha to 0.5.
        final int measuredHeight = mHead.getMeasuredHeight() + mHead.getPaddingTop();

        mEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the field disables the button directly, without calling checkSure.
                if (TextUtils.isEmpty(s.toString())) {
                    mSure.setEnabled(false);
                } else {
                    // A leading "." is replaced by "0." and the cursor is moved to the end.
                    // setText calls this watcher again with "0.", which does not start with ".",
                    // so the rewrite happens only once.
                    if (s.toString().startsWith(".")) {
                        mEt.setText("0.");
                        mEt.setSelection(mEt.getText().toString().length());
                    }
                    checkSure();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mScrollerView.onMyScrollChangedListener(new ReboundScrollView.Scroller() {
            @Override
            public void onMyScrollerChange(int l, int t, int oldl, int oldt) {
                mTitle.setAlpha(t * 1.0f / (measuredHeight * 1.0f));
            }
        });
        myAdapter = new MyAdapter();
        mListView.setAdapter(myAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the selected row unselects it, and tapping any other row moves the
                // selection there.
                if (position == mCurrentIndex) {
                    mCurrentIndex = -1;
                } else {
                    mCurrentIndex = position;
                }
                // Redraws the rows so that getView sets each check image's level from the new
                // mCurrentIndex.
                myAdapter.notifyDataSetChanged();
                checkSure();
            }
        });
        getData();
    }

    /**
     * A chosen card always enables the button, whatever the field holds. Otherwise the typed
     * amount, after it is reformatted through MyApplication.df and parsed back, must be positive
     * and at least rechargemin. Example: with rechargemin "100", 50 disables and 100 enables. With
     * an empty rechargemin the minimum is 0, so "0" or "0." stays disabled because of amount > 0.
     */
    private void checkSure() {
        if (mCurrentIndex != -1)
            mSure.setEnabled(true);
        else {
            if (TextUtils.isEmpty(mEt.getText().toString())) {
                mSure.setEnabled(false);
            } else {
                Double amount = Double.parseDouble(MyApplication.df.format(Double.parseDouble(mEt.getText().toString())));
                Double rechargemin = 0.0;
                if (!TextUtils.isEmpty(tempClass.rechargemin))
                    rechargemin = Double.parseDouble(tempClass.rechargemin);
                if (amount >= rechargemin && amount > 0) {
                    mSure.setEnabled(true);
                } else {
                    mSure.setEnabled(false);
                }
            }
        }
    }

    private void getData() {
        // On the first load, the main and error views are hidden and message 1 is posted for 500
        // ms later. isFinish stays false until onFinished, so the handler shows the spinner only
        // for a slow request.
        if (isFirst) {
            isFinish = false;
            mNetWrong.setVisibility(View.GONE);
            mMains.setVisibility(View.GONE);
            mHandler.sendEmptyMessageDelayed(1, 500);
        }
        RequestParams params = new RequestParams("https://app.example/api.php?op=user_cardinfo&a=VipGather");
        // The session token and the shop id are the only body parameters.
        params.addBodyParameter("token", MyApplication.user.getToken());
        params.addBodyParameter("shopid", mShop.getShopid());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // isFirst turns false on any reply; one that brings no data sets it back. Until one
                // request succeeds, an error shows mNetWrong rather than a toast.
                if (isFirst) {
                    isFirst = false;
                    mMains.setVisibility(View.VISIBLE);
                }
                try {
                    JSONObject object = new JSONObject(result);
                    // On success, "content" holds the TempClass JSON. Otherwise it holds a message
                    // text.
                    if (object.getBoolean("success")) {
                        tempClass = new Gson().fromJson(object.getString("content"), TempClass.class);
                        // An entry that gave only the shopid gets the card's balance, which a change of kind adds.
                        if (TextUtils.isEmpty(mShop.getWbalance())) mShop.setWbalance(tempClass.wbalance);
                        setting(tempClass);
                    } else {
                        String content = object.getString("content");
                        // Three server messages that match string resources open a single-button
                        // dialog whose confirm calls MyApplication.exit. Any other message is
                        // shown as a toast.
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
                    // A malformed reply is only logged here. tempClass keeps its previous value.
                    e.printStackTrace();
                }
                if (tempClass == null) {
                    isFirst = true;
                    mMains.setVisibility(View.GONE);
                    mNetWrong.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (isFirst) {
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
                // xUtils calls onFinished after success, error or cancel. Setting isFinish here
                // stops a pending handler message from starting the spinner, and the spinner is
                // stopped in case it already started.
                isFinish = true;
                mLoading.clearAnimation();
                mLoading.setVisibility(View.GONE);
            }
        });
    }

    private void setting(TempClass tempClass) {
        // With no other cards, the whole other-card section is hidden.
        if (tempClass.cards == null || tempClass.cards.size() == 0) {
            mReNewOtherCard.setVisibility(View.GONE);
        } else {
            myAdapter.setList(tempClass.cards);
            // Must follow setList, because it measures the rows that the adapter now holds.
            setListViewHeightBasedOnChildren();
        }

        // 会员卡是否停办
        if (TextUtils.equals("0", tempClass.isblock)) {
            // isblock "0" keeps the amount field. The second tip shows rechargemin as the minimum
            // when it parses above 0, for example "50" gives "50起充". An empty or non-positive
            // value shows the any-amount tip instead.
            mTips.setText("当前会员续费");
            Double rechargemin = 0d;
            if (!TextUtils.isEmpty(tempClass.rechargemin))
                rechargemin = Double.parseDouble(tempClass.rechargemin);
            if (rechargemin <= 0) {
                mTips2.setText("可续费任意金额");
            } else {
                mTips2.setText(tempClass.rechargemin + "起充");
            }
        } else {
            // Any isblock other than "0" hides mEt, so only a card choice can enable the button.
            // If there are no cards either, mEmp replaces the main view.
            mTips.setText("当前会员卡已停办");
            mTips2.setText("请选择办理新的会员卡");
            mEt.setVisibility(View.GONE);
            if (tempClass.cards == null || tempClass.cards.size() == 0) {
                mEmp.setVisibility(View.VISIBLE);
                mMains.setVisibility(View.GONE);
            }
        }
    }

    //动态设置ListView的高度
    private void setListViewHeightBasedOnChildren() {
        ListAdapter listAdapter = mListView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        // Adds up each row's measured height, plus one divider between each pair of rows. Example:
        // 3 rows of 200 px with 2 px dividers give 600 + 2 × 2 = 604.
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Passing a null convertView makes getView inflate a fresh row for each measurement.
            View listItem = listAdapter.getView(i, null, mListView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = mListView.getLayoutParams();
        // setting calls this only when the list holds at least one card, so count - 1 is never
        // negative there.
        params.height = totalHeight + (mListView.getDividerHeight() * (listAdapter.getCount() - 1));
        mListView.setLayoutParams(params);
    }

    @Event({R.id.item_text_sure, R.id.headView_back})
    private void onClickMethod(View view) {
        switch (view.getId()) {
            case R.id.item_text_sure:
                // A chosen card is sent as type 3 with the VipCard and the shop. Otherwise type 2
                // is sent with the shop and the raw field text as "money", not the df-formatted
                // value that checkSure compares.
                if (mCurrentIndex != -1) {
                    Intent intent = new Intent(context, Activity_Pays.class);
                    intent.putExtra("type", 3);
                    intent.putExtra("data", myAdapter.getItem(mCurrentIndex));
                    intent.putExtra("shop", mShop);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(context, Activity_Pays.class);
                    intent.putExtra("type", 2);
                    intent.putExtra("shop", mShop);
                    intent.putExtra("money", mEt.getText().toString());
                    startActivity(intent);
                }
                break;
            case R.id.headView_back:
                onBackPressed();
                break;
        }
    }

    /**
     * Disables and blanks the confirm button while the rotating loading view is shown.
     */
    public void startLoading() {
        load.startLoading(false);
        mSure.setEnabled(false);
        mSure.setText("");
        loading.setVisibility(View.VISIBLE);
        loading.startAnimation(mRotating);
    }

    public void endLoading() {
        // Restores the button text and enables the button directly, without going through
        // checkSure.
        load.stopLoading();
        mSure.setText("确认续费");
        mSure.setEnabled(true);
        loading.clearAnimation();
        loading.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        // Removes this activity from the list it joined in onCreate, before the base class tears
        // down.
        MyApplication.removeTempAty(this);
        super.onDestroy();
    }

    /**
     * Shows the shop's other cards. The list is null until setList, and getCount reports 0 until
     * then.
     */
    public class MyAdapter extends BaseAdapter {
        List<VipCard> list;

        public void setList(List<VipCard> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public VipCard getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Uses the holder pattern: a new row is inflated and its views cached in the tag, while a
         * recycled row reuses its cached views.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_vipcard_check, null);
                viewHolder.mDiscount = (TextView) convertView.findViewById(R.id.item_vipCard_selectDiscount);
                viewHolder.mCheck = (ImageView) convertView.findViewById(R.id.item_vipCard_selectImg);
                viewHolder.mMoney = (TextView) convertView.findViewById(R.id.item_vipCard_selectMoney);
                viewHolder.t1 = (TextView) convertView.findViewById(R.id.t1);
                viewHolder.t2 = (TextView) convertView.findViewById(R.id.t2);
                viewHolder.mVip = (TextView) convertView.findViewById(R.id.item_vipCard_selectVip);
                viewHolder.mView = convertView.findViewById(R.id.item_vipCard_view);

                convertView.setTag(viewHolder);
            } else
                viewHolder = (ViewHolder) convertView.getTag();
            VipCard item = getItem(position);
            // vdiscount must parse as a double. It is then shown through MyApplication.df1.
            viewHolder.mDiscount.setText(MyApplication.df1.format(Double.parseDouble(item.getVdiscount())));
            viewHolder.mMoney.setText(item.getFstcharge());
            viewHolder.mVip.setText(item.getVname());
            // vstyle 1 to 7 selects the row's text colours and backgrounds. Any other value
            // matches no case, so a recycled row keeps the styling it last had.
            switch (Integer.parseInt(item.getVstyle())) {
                case 1:
                    viewHolder.t1.setTextColor(ContextCompat.getColor(context, R.color.colorDark));
                    viewHolder.t2.setTextColor(ContextCompat.getColor(context, R.color.colorDark));
                    viewHolder.mMoney.setTextColor(ContextCompat.getColor(context, R.color.colorDark));
                    viewHolder.mDiscount.setTextColor(ContextCompat.getColor(context, R.color.colorDark));
                    viewHolder.mView.setBackgroundResource(R.drawable.shape_gradient_vip1);
                    viewHolder.mVip.setTextColor(ContextCompat.getColor(context, R.color.vipNormal));
                    viewHolder.mVip.setBackgroundResource(R.drawable.shape_vip_7);
                    break;
                case 2:
                    viewHolder.t1.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    viewHolder.t2.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    viewHolder.mMoney.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    viewHolder.mDiscount.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    viewHolder.mView.setBackgroundResource(R.drawable.shape_gradient_vip2);
                    viewHolder.mVip.setTextColor(ContextCompat.getColor(context, R.color.vip2));
                    viewHolder.mVip.setBackgroundResource(R.drawable.shape_vip_white);
                    break;
                case 3:
                    viewHolder.t1.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    viewHolder.t2.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    viewHolder.mMoney.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    viewHolder.mDiscount.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    viewHolder.mView.setBackgroundResource(R.drawable.shape_gradient_vip3);
                    viewHolder.mVip.setTextColor(ContextCompat.getColor(context, R.color.vip3));
                    viewHolder.mVip.setBackgroundResource(R.drawable.shape_vip_white);
                    break;
                case 4:
                    viewHolder.t1.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    viewHolder.t2.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    viewHolder.mMoney.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    viewHolder.mDiscount.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    viewHolder.mView.setBackgroundResource(R.drawable.shape_gradient_vip4);
                    viewHolder.mVip.setTextColor(ContextCompat.getColor(context, R.color.vip4));
                    viewHolder.mVip.setBackgroundResource(R.drawable.shape_vip_white);
                    break;
                case 5:
                    viewHolder.t1.setTextColor(ContextCompat.getColor(context, R.color.vip5_tv));
                    viewHolder.t2.setTextColor(ContextCompat.getColor(context, R.color.vip5_tv));
                    viewHolder.mMoney.setTextColor(ContextCompat.getColor(context, R.color.vip5_tv));
                    viewHolder.mDiscount.setTextColor(ContextCompat.getColor(context, R.color.vip5_tv));
                    viewHolder.mView.setBackgroundResource(R.drawable.shape_gradient_vip5);
                    viewHolder.mVip.setTextColor(ContextCompat.getColor(context, R.color.vip5));
                    viewHolder.mVip.setBackgroundResource(R.drawable.shape_vip_55);
                    break;
                case 6:
                    viewHolder.t1.setTextColor(ContextCompat.getColor(context, R.color.vip6_tv));
                    viewHolder.t2.setTextColor(ContextCompat.getColor(context, R.color.vip6_tv));
                    viewHolder.mMoney.setTextColor(ContextCompat.getColor(context, R.color.vip6_tv));
                    viewHolder.mDiscount.setTextColor(ContextCompat.getColor(context, R.color.vip6_tv));
                    viewHolder.mView.setBackgroundResource(R.drawable.shape_gradient_vip6);
                    viewHolder.mVip.setTextColor(ContextCompat.getColor(context, R.color.vip6));
                    viewHolder.mVip.setBackgroundResource(R.drawable.shape_vip_66);
                    break;
                case 7:
                    viewHolder.t1.setTextColor(ContextCompat.getColor(context, R.color.vip7_tv));
                    viewHolder.t2.setTextColor(ContextCompat.getColor(context, R.color.vip7_tv));
                    viewHolder.mMoney.setTextColor(ContextCompat.getColor(context, R.color.vip7_tv));
                    viewHolder.mDiscount.setTextColor(ContextCompat.getColor(context, R.color.vip7_tv));
                    viewHolder.mView.setBackgroundResource(R.drawable.shape_gradient_vip7);
                    viewHolder.mVip.setTextColor(ContextCompat.getColor(context, R.color.vip7));
                    viewHolder.mVip.setBackgroundResource(R.drawable.shape_vip_77);
                    break;
            }
            // Image level 1 marks the row at mCurrentIndex, and every other row is set back to 0.
            if (mCurrentIndex == position) {
                viewHolder.mCheck.setImageLevel(1);
            } else {
                viewHolder.mCheck.setImageLevel(0);
            }
            return convertView;
        }
    }

    /**
     * Caches one row's views in its tag, so recycled rows skip findViewById.
     */
    public class ViewHolder {
        private TextView mVip;
        private View mView;
        private TextView mDiscount;
        private ImageView mCheck;
        private TextView mMoney;
        private TextView t1;
        private TextView t2;
    }

    /**
     * Ignores the message's contents. Any message that arrives before isFinish is set starts the
     * first-load spinner.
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
     * Gson fills these fields by name from the reply's "content" JSON. All values are strings, and
     * numbers are parsed where they are used.
     */
    public class TempClass {
        public String isblock;
        public String vsetid;
        public String vdiscount;
        public String rechargemin;
        public String wbalance;
        public List<VipCard> cards;
    }
}
