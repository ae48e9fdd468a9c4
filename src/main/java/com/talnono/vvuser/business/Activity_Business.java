/*
 * Shows a shop's detail screen. It reads the ShopEntity passed in the launching intent, posts its
 * shop id (plus the user's token when logged in) to the shop-info endpoint, and parses the JSON
 * "content" with Gson into nested TempClass, OwnerInfo and CardInfo objects. On success, setting()
 * fills the header, builds three fragment pages in the pager and uses cardinfo.isvip to choose
 * what the two bottom buttons say and open. Tabs and pager stay in step through setSelectTitle,
 * which runs on tab clicks and on page changes. The flags isFirst and isFinish are shared by
 * getData, its callback and mHandler, and decide whether the spinner, the main layout or the error
 * view is shown.
 */
package com.talnono.vvuser.business;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnono.vvuser.FragmentActivityBase;
import com.talnono.vvuser.MyApplication;
import com.talnono.vvuser.R;
import com.talnono.vvuser.adapter.MyPagerAdapter;
import com.talnono.vvuser.card.Activity_HandlerCard;
import com.talnono.vvuser.card.Activity_ReNew;
import com.talnono.vvuser.card.Activity_UVip_Borrow;
import com.talnono.vvuser.entity.ShopEntity;
import com.talnono.vvuser.entity.VipCard;
import com.talnono.vvuser.entity.VipGraph;
import com.talnono.vvuser.login.Activity_Login;
import com.talnono.vvuser.tools.MyDialogTools;
import com.talnono.vvuser.tools.MyTost;
import com.talnono.vvuser.views.MyViewPager;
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

/**
 * 商家详情界面
 */
@ContentView(R.layout.activity_business)
public class Activity_Business extends FragmentActivityBase {

    /**
     * 去登录 之后返回需要刷新界面
     */
    public static final int REQ_LOGIN = 1;
    /**
     * 进入商家 的明细界面
     */
    @ViewInject(R.id.business_in)
    private TextView mIn;
    @ViewInject(R.id.business_vip)
    private TextView mVip;
    @ViewInject(R.id.business_info)
    private TextView mInfo;
    @ViewInject(R.id.line1)
    private View mLine1;
    @ViewInject(R.id.line2)
    private View mLine2;
    @ViewInject(R.id.line3)
    private View mLine3;
    @ViewInject(R.id.mPager)
    private MyViewPager mPager;

    /**
     * 左右按钮
     */
    @ViewInject(R.id.business_left)
    private TextView mLeftBtn;
    @ViewInject(R.id.business_right)
    private TextView mRightBtn;

    @ViewInject(R.id.headView_title)
    private TextView mTitle;
    @ViewInject(R.id.business_logo)
    private ImageView mShopLogo;
    @ViewInject(R.id.business_shopType)
    private TextView mShopType;
    @ViewInject(R.id.business_shopName)
    private TextView mShopName;
    @ViewInject(R.id.item_netwrong)
    private View mNetWrong;
    @ViewInject(R.id.firstLoading)
    private View mLoading;
    @ViewInject(R.id.mains)
    private View mMains;

    /**
     * Set from the intent extra "data" in initViews; getData reads its shop id unguarded, so the
     * activity needs that extra.
     */
    public ShopEntity shop;
    MyPagerAdapter mAdapter;
    List<Fragment> fragmentList;
    /**
     * Null until the first successful response; the renew branch reads it, but that branch is only
     * reached once setting() has run and set isVip.
     */
    TempClass tempClass;
    /**
     * Stays true until a response arrives, so a failed first load, or a retry, keeps the full-page
     * loading and error handling instead of toasts.
     */
    boolean isFirst = true;
    /**
     * False only while a first-load request is in flight; mHandler checks it before showing the
     * spinner.
     */
    boolean isFinish = true;
    /**
     * 是否绑定
     */
    boolean isVip = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initViews();
    }

    private void initViews() {
        isDark(true, R.color.colorTrans, R.color.colorDark);
        shop = (ShopEntity) getIntent().getSerializableExtra("data");
        mTitle.setText("商家");
        // 切换滑动页面 事件监听
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setSelectTitle(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Highlights the first tab by hand, since onPageSelected does not fire for the page shown
        // initially.
        setSelectTitle(0);
        mPager.setCanScoller(true);
        getData();
    }

    /**
     * 获取数据
     */
    private void getData() {
        // On a first load, the main and error views are hidden and message 1 is posted for 300 ms
        // later. If onFinished runs before then, isFinish is true again and the spinner never
        // appears, so a fast response shows no flicker.
        if (isFirst) {
            mMains.setVisibility(View.GONE);
            mNetWrong.setVisibility(View.GONE);
            isFinish = false;
            mHandler.sendEmptyMessageDelayed(1, 300);
        }
        String url = "https://shop-api.example/api.php?op=user_page&a=ShopInfo";
        RequestParams params = new RequestParams(url);
        // Without a logged-in user the request is still sent, just with no token.
        if (MyApplication.user != null) {
            params.addBodyParameter("token", MyApplication.user.getToken());
        }
        params.addBodyParameter("shopid", shop.getShopid());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("--------", "--------" + result);
                // The main layout appears on any delivered response, even one whose "success" is
                // false.
                if (isFirst) {
                    mMains.setVisibility(View.VISIBLE);
                    isFirst = false;
                }
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("success")) {
                        // The "content" value is read as a string and handed to Gson, whose field
                        // names must match the JSON keys.
                        tempClass = new Gson().fromJson(object.getString("content"), TempClass.class);
                        setting();
                    } else {
                        String content = object.getString("content");
                        // These three server messages, matched against string resources, are
                        // treated as a lost session. The dialog's confirm action calls
                        // MyApplication.exit instead of showing the message.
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
                    // A malformed response is only printed; the screen stays as it was, with no
                    // pages set.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Before the first success, the error view with its retry button is shown; after
                // that, a toast appears and the loaded content stays.
                if (isFirst) {
                    mNetWrong.setVisibility(View.VISIBLE);
                } else {
                    MyTost.showCenterToast(context, getResources().getString(R.string.netWrong), 50);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success or error, so the spinner is always stopped and a
                // still-pending handler message will not start it.
                isFinish = true;
                mLoading.clearAnimation();
                mLoading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 数据处理
     */
    private void setting() {
        String url = tempClass.ownerinfo.logo;
        // The logo is skipped when it is empty or the literal text "null".
        if (!TextUtils.isEmpty(url) && !TextUtils.equals("null", url)) {
            x.image().bind(mShopLogo, url, MyApplication.shopOptions);
        }

        // Fragments and adapter are rebuilt on every successful fetch, so a refresh after login
        // replaces all three pages.
        fragmentList = new ArrayList<>();
        fragmentList.add(new Fragment_BusinessIn());
        fragmentList.add(new Fragment_BusinessVip());
        fragmentList.add(new Fragment_BusinessInfo());
        mAdapter = new MyPagerAdapter(getSupportFragmentManager(), fragmentList);
        mPager.setAdapter(mAdapter);
        // With only three pages, a limit of 3 keeps every page alive while swiping.
        mPager.setOffscreenPageLimit(3);

        // Only the value 1 counts as a member: left then pays and right renews. Any other value
        // gives borrow and apply-for-card.
        if (tempClass.cardinfo.isvip == 1) {
            isVip = true;
            mLeftBtn.setText("买单");
            mRightBtn.setText("续费");
        } else {
            isVip = false;
            mLeftBtn.setText("借卡");
            mRightBtn.setText("办卡");
        }
        mShopType.setText(tempClass.ownerinfo.corebusiness);
        mShopName.setText(tempClass.ownerinfo.sname);
    }

    /**
     * xUtils binds clicks on these ids to this method; the retry id lives in the network-error
     * view.
     */
    @Event({
            R.id.business_in, R.id.business_vip, R.id.business_info,
            R.id.business_left, R.id.business_right,
            R.id.headView_back,
            R.id.item_netWrong_sure
    })
    private void onClickMethod(View view) {
        switch (view.getId()) {
            //进入商家
            case R.id.business_in:
                // The pager listener will call setSelectTitle again with the same index, which
                // repeats the same state.
                setSelectTitle(0);
                mPager.setCurrentItem(0);
                break;
            //会员
            case R.id.business_vip:
                setSelectTitle(1);
                mPager.setCurrentItem(1);
                break;
            //商家信息
            case R.id.business_info:
                setSelectTitle(2);
                mPager.setCurrentItem(2);
                break;
            //左边
            case R.id.business_left:
                // Logged-out users go to login for a result; onActivityResult then refetches so
                // isVip and the button labels match the new account.
                if (MyApplication.user == null) {
                    startActivityForResult(new Intent(context, Activity_Login.class), REQ_LOGIN);
                    overridePendingTransition(R.anim.push_bottom_in, R.anim.zoomout);
                } else {
                    // isVip comes from the last successful fetch, so before any fetch the button
                    // acts as non-member.
                    if (!isVip) {
                        Intent iBorrow = new Intent(context, Activity_UVip_Borrow.class);
                        iBorrow.putExtra("data", shop);
                        startActivity(iBorrow);
                    } else {
                        Intent iBuy = new Intent(context, Activity_BusinessBuy.class);
                        iBuy.putExtra("data", shop);
                        startActivity(iBuy);
                    }

                }
                break;
            //右边
            case R.id.business_right:
                if (MyApplication.user == null) {
                    startActivityForResult(new Intent(context, Activity_Login.class), REQ_LOGIN);
                    overridePendingTransition(R.anim.push_bottom_in, R.anim.zoomout);
                } else {
                    //未绑定
                    if (!isVip) {
                        Intent iBind = new Intent(context, Activity_HandlerCard.class);
                        iBind.putExtra("data", shop);
                        startActivity(iBind);
                    } else {//续费
                        Intent iXF = new Intent(context, Activity_ReNew.class);
                        // Renewal gets a fresh ShopEntity carrying only the shop id from the
                        // response's shopinfo, not the intent's shop object.
                        ShopEntity shopEntity = new ShopEntity();
                        shopEntity.setShopid(tempClass.shopinfo.getShopid());
                        iXF.putExtra("data", shopEntity);
                        startActivity(iXF);
                    }
                }
                break;
            //return back
            case R.id.headView_back:
                onBackPressed();
                break;
            // Retry reruns the whole fetch; isFirst is still true after a failed first load, so
            // the spinner logic applies again.
            case R.id.item_netWrong_sure:
                getData();
                break;
        }
    }

    /**
     * 切换标题显示
     */
    public void setSelectTitle(int pos) {
        // Exactly one tab is selected and its underline visible. INVISIBLE keeps the other
        // underlines' layout space, and an index outside 0 to 2 changes nothing.
        switch (pos) {
            case 0:
                mIn.setSelected(true);
                mInfo.setSelected(false);
                mVip.setSelected(false);
                mLine1.setVisibility(View.VISIBLE);
                mLine2.setVisibility(View.INVISIBLE);
                mLine3.setVisibility(View.INVISIBLE);
                break;
            case 1:
                mIn.setSelected(false);
                mInfo.setSelected(false);
                mVip.setSelected(true);
                mLine1.setVisibility(View.INVISIBLE);
                mLine2.setVisibility(View.VISIBLE);
                mLine3.setVisibility(View.INVISIBLE);
                break;
            case 2:
                mIn.setSelected(false);
                mInfo.setSelected(true);
                mVip.setSelected(false);
                mLine1.setVisibility(View.INVISIBLE);
                mLine2.setVisibility(View.INVISIBLE);
                mLine3.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is ignored; the refetch happens whenever the login request returns with
        // a user now set. If an earlier load succeeded, isFirst is false, so no spinner shows and
        // errors become toasts.
        if (requestCode == REQ_LOGIN && MyApplication.user != null) {
            setSelectTitle(0);
            getData();
        }
    }

    //--------------------------------等待对话框
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only getData posts here, always with what 1, so the message is not inspected;
            // returning false leaves it to the Handler's own handling.
            if (!isFinish) {
                mLoading.setVisibility(View.VISIBLE);
                mLoading.startAnimation(MyApplication.mRotate);
            }
            return false;
        }
    });


    /**
     * Gson target for the response content. shopinfo is used for renewal, ownerinfo fills the
     * header and cardinfo decides membership.
     */
    public class TempClass {
        public ShopEntity shopinfo;

        public OwnerInfo ownerinfo;

        public CardInfo cardinfo;
    }

    /**
     * Of these fields, only logo, sname and corebusiness are read in this activity.
     */
    public class OwnerInfo {
        public String logo;
        public String sname;
        public String corebusiness;
        public String lastavglent;
        public String lastavgprofit;
        public List<VipGraph> items;
    }

    /**
     * Only isvip is read here, compared against 1 in setting().
     */
    public class CardInfo {
        public ShopEntity einfo;
        public List<VipCard> items;
        public String vid;
        public int cnums;
        public int isvip;
    }

}
