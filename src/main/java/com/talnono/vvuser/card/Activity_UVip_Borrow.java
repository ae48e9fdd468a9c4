/*
 * Shows a card-borrowing screen: a timed carousel of card images with an animated tip runs first,
 * then the payment form appears with the VIP card fetched from the server for the shop in the
 * intent. A background thread posts a tick to mHandler each second, and the handler advances the
 * pager and the dots. A delayed message scheduled in initPager stops that thread and reveals the
 * form. getData posts the request, and on success setting fills the card face. The two amount
 * fields drive checkButton, which enables confirm and shows the discounted amount; confirming
 * hands the amounts, card and shop to Activity_Pays.
 */
package com.talnono.vvuser.card;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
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
import com.talnono.vvuser.views.NoTouchViewPager;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(value = R.layout.activity_uvip_borrow)
public class Activity_UVip_Borrow extends ActivityBase {
    @ViewInject(R.id.loading)
    private View mLoadView;
    @ViewInject(R.id.cardView)
    private View mCardView;
    @ViewInject(R.id.main)
    private View mMain;
    @ViewInject(R.id.mPager)
    private NoTouchViewPager mPager;
    @ViewInject(R.id.tips)
    private TextView mTips;
    @ViewInject(R.id.borrow_money)
    private EditText mMoneyEt;
    @ViewInject(R.id.borrow_unJoin)
    private EditText mUnJoinEt;
    @ViewInject(R.id.borrow_checkImg)
    private ImageView mCheckImg;
    @ViewInject(R.id.mPays)
    private TextView mPays;
    @ViewInject(R.id.item_buttom_sure)
    private Button mSure;
    @ViewInject(R.id.item_loading)
    private View mLoading;
    @ViewInject(R.id.discount)
    private TextView mDiscount; //折扣
    @ViewInject(R.id.vip)
    private TextView mVip;
    @ViewInject(R.id.headView_title)
    private TextView mTitle;
    @ViewInject(R.id.mImg)
    private ImageView mCardImg;
    @ViewInject(R.id.mCardName)
    private TextView mCardName;

    //data
    List<Integer> imgRes = new ArrayList<>();
    /**
     * One ImageView per entry of imgRes, built in initPager; it is the pool that getRandomArray
     * draws from.
     */
    List<View> tempList = new ArrayList<>();
    /**
     * Pages the adapter shows: count+1 views picked at random from tempList. The adapter reads
     * this field on every call.
     */
    List<View> viewList = new ArrayList<>();
    /**
     * True while the exclusion box is ticked; only then do the mUnJoinEt watcher, checkButton and
     * the confirm click read that field.
     */
    boolean isCheck = false;

    /**
     * Ticker started by initThread. Handler message 2 or onDestroy interrupts it, which makes its
     * sleep throw and ends the loop.
     */
    Thread mThread;

    /**
     * Dot phase of the tip text, cycling 0, 1, 2, 3 and back to 0 with each tick.
     */
    int status = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initViews();
    }

    @ViewInject(R.id.contentView)
    private View mContentView;
    @ViewInject(R.id.firstLoading)
    private View mFirstLoading;
    @ViewInject(R.id.item_netwrong)
    private View mNetWrong;

    boolean isFirst = true; //是否首次加载
    /**
     * False from the start of a first-load request until its onFinished callback runs.
     */
    boolean isFinish = true;

    /**
     * Read from the "data" extra; its entity and shopid key every request, and it is forwarded to
     * the pay screen, so it must be set before getData.
     */
    ShopEntity shop;

    /**
     * Order matters: initPager schedules the message that ends the carousel, initThread starts
     * ticks to the same handler, and shop must be read before getData uses it.
     */
    private void initViews() {
        MyApplication.addTempAty(this);
        isDark(true, R.color.colorTrans, R.color.colorDark);
        initPager();
        initThread();
        shop = (ShopEntity) getIntent().getSerializableExtra("data");
        mSure.setText("确认买单");
        // Confirm stays disabled until a positive amount is typed.
        mSure.setEnabled(false);
        mMoneyEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field only disables confirm; mPays keeps its last text until
                // checkButton runs again.
                if (TextUtils.isEmpty(s.toString())) {
                    mSure.setEnabled(false);
                } else {
                    // Replacing a leading "." with "0." runs this watcher again with "0.", which
                    // parses as 0 and keeps confirm disabled; the selection puts the cursor after
                    // the inserted text.
                    if (s.toString().startsWith(".")) {
                        mMoneyEt.setText("0.");
                        mMoneyEt.setSelection(mMoneyEt.getText().toString().length());
                    } else {
                        // The amount is rounded through MyApplication.df before the sign test, so
                        // it matches the figure checkButton computes with.
                        double money = Double.parseDouble(MyApplication.df
                                .format(Double.parseDouble(s.toString())));
                        if (money <= 0) {
                            mSure.setEnabled(false);
                        } else {
                            checkButton();
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mUnJoinEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Edits made while the box is unticked are ignored here.
                if (isCheck) {
                    if (TextUtils.isEmpty(s.toString())) {
                        mSure.setEnabled(false);
                    } else {
                        if (s.toString().startsWith(".")) {
                            mUnJoinEt.setText("0.");
                            mUnJoinEt.setSelection(mUnJoinEt.getText().toString().length());
                        } else {
                            double umoney = Double.parseDouble(s.toString());
                            double umoneys = Double.parseDouble(MyApplication.df
                                    .format(umoney));
                            if (umoneys <= 0) {
                                mSure.setEnabled(false);
                            } else {
                                checkButton();
                            }
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        getData(shop.getEntity(), shop.getShopid());
    }

    /**
     * Only the first load, or a retry after a failed one, hides the content behind the spinner;
     * later calls keep the page and report errors as toasts.
     */
    private void getData(String entity, String shopId) {
        if (isFirst) {
            isFinish = false;
            mFirstLoading.setVisibility(View.VISIBLE);
            mFirstLoading.startAnimation(mRotating);
            mNetWrong.setVisibility(View.GONE);
            mContentView.setVisibility(View.GONE);
        }
        RequestParams params = new RequestParams("https://api.example/api.php?op=user_cardinfo&a=DebitPage");
        params.addBodyParameter("token", MyApplication.user.getToken());
        params.addBodyParameter("entity", entity);
        params.addBodyParameter("shopid", shopId);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("------", "-------" + result);
                // isFirst is cleared on any server reply; one that brings no card sets it back and
                // shows the error page with its retry instead of an empty form.
                if (isFirst) {
                    isFirst = false;
                    mContentView.setVisibility(View.VISIBLE);
                }
                try {
                    JSONObject object = new JSONObject(result);
                    // On success the "content" string is parsed into card with Gson and rendered
                    // by setting.
                    if (object.getBoolean("success")) {
                        card = new Gson().fromJson(object.getString("content"), VipCard.class);
                        setting();
                    } else {
                        String content = object.getString("content");
                        // Any of the three resource messages for an unknown token, a locked
                        // account or a missing user opens a dialog whose confirm leaves through
                        // MyApplication.exit.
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
                    e.printStackTrace();
                }
                if (card == null) {
                    isFirst = true;
                    mContentView.setVisibility(View.GONE);
                    mNetWrong.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On a failed first load the error page with its retry button appears; getData has
                // already hidden the content.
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
                // Runs at the end of the request, stopping the full-page spinner and marking the
                // load done.
                mFirstLoading.clearAnimation();
                mFirstLoading.setVisibility(View.GONE);
                isFinish = true;
            }
        });
    }


    VipCard card;

    /**
     * Fills the card face from card; with no card it shows a toast and leaves the screen.
     */
    private void setting() {
        if (card == null) {
            MyTost.showBigToast(context, "借卡失败，请稍后再试！", 50, false);
            onBackPressed();
            return;
        }
        mCardName.setText(card.getVname());
        mVip.setText(card.getCardname());
        // The discount label shows subsidypct as formatted by MyApplication.df1; checkButton
        // treats the same value as a percentage off.
        mDiscount.setText(MyApplication.df1.format(Double.parseDouble(card.getSubsidypct())));
        // The photograph field holds a loadable image address (longer than five characters), a
        // short preset number, or nothing; empty or the text "null" gives the first preset avatar.
        if (TextUtils.isEmpty(card.getPhotograph()) || TextUtils.equals("null", card.getPhotograph())) {
            mCardImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_1_140)));
        } else {
            if (card.getPhotograph().length() > 5) {
                x.image().bind(mCardImg, card.getPhotograph(), MyApplication.imageOptions);
            } else {
                // Presets 2 to 6 pick matching avatars and any other number falls back to avatar
                // 1, each cropped to a circle by BitmapHandler.
                switch (Integer.parseInt(card.getPhotograph())) {
                    case 2:
                        mCardImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_2_140)));
                        break;
                    case 3:
                        mCardImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_3_140)));
                        break;
                    case 4:
                        mCardImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_4_140)));
                        break;
                    case 5:
                        mCardImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_5_140)));
                        break;
                    case 6:
                        mCardImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_6_140)));
                        break;
                    default:
                        mCardImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_1_140)));
                        break;
                }

            }
        }
        // vstyle 1 to 7 selects the card gradient and label colours; any other value leaves the
        // layout's defaults.
        switch (Integer.parseInt(card.getVstyle())) {
            case 1:
                mCardName.setTextColor(ContextCompat.getColor(context, R.color.colorstar7));
                mCardView.setBackgroundResource(R.drawable.shape_gradient_vip1);
                mVip.setTextColor(ContextCompat.getColor(context, R.color.colorend));
                mVip.setBackgroundResource(R.drawable.shape_gradient_vip7);
                break;
            case 2:
                mCardName.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                mCardView.setBackgroundResource(R.drawable.shape_gradient_vip2);
                mVip.setBackgroundResource(R.drawable.shape_vip_white);
                mVip.setTextColor(ContextCompat.getColor(context, R.color.colorend2));
                break;
            case 3:
                mCardName.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                mCardView.setBackgroundResource(R.drawable.shape_gradient_vip3);
                mVip.setBackgroundResource(R.drawable.shape_vip_white);
                mVip.setTextColor(ContextCompat.getColor(context, R.color.colorend3));
                break;
            case 4:
                mCardName.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                mCardView.setBackgroundResource(R.drawable.shape_gradient_vip4);
                mVip.setBackgroundResource(R.drawable.shape_vip_white);
                mVip.setTextColor(ContextCompat.getColor(context, R.color.colorend4));
                break;
            case 5:
                mCardName.setTextColor(ContextCompat.getColor(context, R.color.vip5_tv));
                mCardView.setBackgroundResource(R.drawable.shape_gradient_vip5);
                mVip.setBackgroundResource(R.drawable.shape_vip_55);
                mVip.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                break;
            case 6:
                mCardName.setTextColor(ContextCompat.getColor(context, R.color.vip6_tv));
                mVip.setBackgroundResource(R.drawable.shape_gradient_vip7);
                mVip.setTextColor(ContextCompat.getColor(context, R.color.colorend6));
                mCardView.setBackgroundResource(R.drawable.shape_gradient_vip6);
                break;
            case 7:
                mCardName.setTextColor(ContextCompat.getColor(context, R.color.vip7_tv));
                mVip.setBackgroundResource(R.drawable.shape_gradient_vip6);
                mVip.setTextColor(ContextCompat.getColor(context, R.color.colorend7));
                mCardView.setBackgroundResource(R.drawable.shape_gradient_vip7);
                break;
        }

    }

    /**
     * xUtils binds clicks on these four view ids to this method.
     */
    @Event(value = {R.id.headView_back, R.id.borrow_check, R.id.item_buttom_sure, R.id.item_netWrong_sure})
    private void onClickMethod(View v) {
        switch (v.getId()) {
            case R.id.headView_back:
                onBackPressed();
                break;
            // Retry reloads the same shop; after a failed load isFirst is true again, so the
            // full-page spinner returns.
            case R.id.item_netWrong_sure:
                getData(shop.getEntity(), shop.getShopid());
                break;
            // Ticking sets isCheck before clearing the field, so the cleared text reaches its
            // watcher and disables confirm. Unticking only hides the field, and checkButton then
            // ignores its content.
            case R.id.borrow_check:
                if (isCheck) {
                    mUnJoinEt.setVisibility(View.GONE);
                    isCheck = false;
                    mCheckImg.setImageLevel(0);
                } else {
                    isCheck = true;
                    mUnJoinEt.setVisibility(View.VISIBLE);
                    mUnJoinEt.setText("");
                    mCheckImg.setImageLevel(1);
                }
                checkButton();
                break;
            case R.id.item_buttom_sure:
                startLoading();
                endLoading();
                // The undiscounted total and the excluded part are sent as strings formatted by
                // df; the computed payment in mPays is not passed on.
                String moneys = MyApplication.df.format(Double.parseDouble(mMoneyEt.getText().toString()));   //买单总金额
                String umoney = "0.00";
                // "0.00" is sent when the exclusion box is unchecked or its field is empty.
                if (isCheck && !TextUtils.isEmpty(mUnJoinEt.getText().toString())) {
                    umoney = MyApplication.df.format(Double.parseDouble(mUnJoinEt.getText().toString()));
                }
                Intent iPay = new Intent(context, Activity_Pays.class);
                // Extras are read back by key, so the receiver must use these exact spellings,
                // "umoey" included.
                iPay.putExtra("type", 9);
                iPay.putExtra("money", moneys);
                iPay.putExtra("umoey", umoney);
                iPay.putExtra("card", card);
                iPay.putExtra("shop", shop);
                startActivity(iPay);
                break;
        }
    }

    /**
     * 检测button的状态
     */
    private void checkButton() {
        if (TextUtils.isEmpty(mMoneyEt.getText().toString())) {
            mSure.setEnabled(false);
            mPays.setText("0.00");
        } else {
            double money = Double.parseDouble(MyApplication.df
                    .format(Double.parseDouble(mMoneyEt.getText().toString())));
            if (TextUtils.isEmpty(mMoneyEt.getText().toString()) || money <= 0) {
                mSure.setEnabled(false);
            } else {
                if (isCheck) {
                    if (TextUtils.isEmpty(mUnJoinEt.getText().toString())) {
                        mSure.setEnabled(false);
                        mPays.setText("0.00");
                    } else {
                        double uMoney = Double.parseDouble(MyApplication.df
                                .format(Double.parseDouble(mUnJoinEt.getText().toString())));
                        // The excluded part must be positive and strictly below the total; a total
                        // of 100 with 100 excluded shows 0.00 and disables confirm.
                        if (uMoney > 0) {
                            if (money > uMoney) {
                                mSure.setEnabled(true);
                                String pay = MyApplication.df.format((money - uMoney) * (1 - Double.parseDouble(card.getSubsidypct()) * 0.01) + uMoney);
                                mPays.setText(pay);
                            } else {
                                mPays.setText("0.00");
                                mSure.setEnabled(false);
                            }
                        } else {
                            mPays.setText("0.00");
                            mSure.setEnabled(false);
                        }
                    }
                } else {
                    mSure.setEnabled(true);
                    String pay = MyApplication.df
                            .format((1 - 0.01 * Double.parseDouble(card.getSubsidypct())) * money);
                    mPays.setText(pay);
                }
            }
        }
    }

    /**
     * Posts message 1 once a second until interrupted. mHandler was created with the activity on
     * the main thread, so every view change runs there.
     */
    private void initThread() {
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        Thread.sleep(1000);
                        mHandler.sendEmptyMessage(1);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        mThread.start();
    }

    private void initPager() {
        int count = (int) (Math.random() * 3) + 4; // 4-6的随机数
        // Message 2 ends the carousel after count − 1 seconds (3 to 5 s), while the ticker moves
        // one page per second.
        mHandler.sendEmptyMessageDelayed(2, 1000 * (count - 1));
        // 设置ViewPager的属性
        mPager.setOffscreenPageLimit(7);
        // Cards sit 15 px apart.
        mPager.setPageMargin(15); // 间距

        // 初始化本地图片
        imgRes.add(R.mipmap.vipcard_1);
        imgRes.add(R.mipmap.vipcard_2);
        imgRes.add(R.mipmap.vipcard_3);
        imgRes.add(R.mipmap.vipcard_4);
        imgRes.add(R.mipmap.vipcard_5);
        imgRes.add(R.mipmap.vipcard_6);
        imgRes.add(R.mipmap.vipcard_7);
        mTitle.setText("");
        // 初始化资源
        for (int i = 0; i < imgRes.size(); i++) {
            View v = LayoutInflater.from(context).inflate(R.layout.item_marqueen, null);
            ImageView img = (ImageView) v.findViewById(R.id.item_img);
            img.setImageResource(imgRes.get(i));
            // The ImageView itself, not the inflated root, goes into the pool.
            tempList.add(img);
        }
        // 随机抽取count+1张卡片用于展示
        viewList = getRandomArray(tempList, count + 1);
        // count+1 is 5 to 7 pages, and with an offscreen limit of 7 every page stays attached, so
        // the adapter keeps reusing the same views.
        mPager.setAdapter(new MyPagerAdapter());
        mPager.setCurrentItem(0);

        // The carousel stays visible and the form hidden until message 2 arrives.
        mLoadView.setVisibility(View.VISIBLE);
        mMain.setVisibility(View.GONE);
    }

    /**
     * 开始加载
     */
    public void startLoading() {
        // The label is cleared so the spinner shows on the button alone.
        mSure.setEnabled(false);
        mSure.setText("");
        mLoading.setVisibility(View.VISIBLE);
        mLoading.startAnimation(MyApplication.mRotate);
    }

    /**
     * 结束加载
     */
    public void endLoading() {
        mSure.setText("确认买单");
        mSure.setEnabled(true);
        mLoading.clearAnimation();
        mLoading.setVisibility(View.GONE);
    }

    /**
     * 从数组中随机抽取number个不重复的元素。
     *
     * @param paramArray 要进行抽取的数组
     * @param number     要抽取的元素个数
     * @return 抽取结果；元素不足number个时返回原数组
     */
    public static List<View> getRandomArray(List<View> paramArray, int number) {
        // If the pool is smaller than the request, the same list is returned. Here count+1 is at
        // most 7, the number of images, so the pool is always large enough.
        if (paramArray.size() < number) {
            return paramArray;
        }
        int randNum[] = new int[number];// 存放随机数组
        List<View> newArray = new ArrayList<View>();// 定义一个新的数组，长度为number
        Random rand = new Random();
        List<Integer> conArr = new ArrayList<>();
        // Draws random indexes and retries with i-- on a repeat until number distinct ones are
        // taken, giving number distinct elements in random order; the loop ends because number
        // never exceeds the pool size.
        for (int i = 1; i <= randNum.length; i++) {
            int con = rand.nextInt(paramArray.size());
            if (!conArr.contains(con)) {
                newArray.add(i - 1, paramArray.get(con));// 将随机抽取的元素放到新的数组中
                conArr.add(con);
            } else {
                i--;
            }
        }
        return newArray;
    }


    // 自定义适配器
    public class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return viewList == null ? 0 : viewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return object == view;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = viewList.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            // Removes the same view it added, so it can be added again when the page comes back.
            container.removeView(viewList.get(position));
        }

    }

    @Override
    protected void onDestroy() {
        // Stops the ticker if message 2 has not already done so; removeTempAty pairs with
        // addTempAty in initViews.
        if (mThread != null) {
            mThread.interrupt();
        }
        MyApplication.removeTempAty(this);
        super.onDestroy();
    }

    Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // One tick moves to the next page and the next dot phase; for example, status 2 shows
            // three dots and moves to 3, and 3 clears the dots and returns to 0.
            if (msg.what == 1) {

                mPager.setCurrentItem(mPager.getCurrentItem() + 1);
                if (status == 0) {
                    mTips.setText("正在借卡.  ");
                    status = 1;
                } else if (status == 1) {
                    mTips.setText("正在借卡.. ");
                    status = 2;
                } else if (status == 2) {
                    mTips.setText("正在借卡...");
                    status = 3;
                } else {
                    status = 0;
                    mTips.setText("正在借卡   ");
                }
            } else if (msg.what == 2) {
                // 停止模拟动画
                if (mThread != null) {
                    mThread.interrupt();
                }
                // Swaps the carousel for the form with a zoom-in; getData runs on its own
                // meanwhile, independent of this timer.
                mLoadView.setVisibility(View.GONE);
                mMain.setVisibility(View.VISIBLE);
                mMain.startAnimation(AnimationUtils.loadAnimation(context, R.anim.zoomin));
            } else if (msg.what == 3) {
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });
}
