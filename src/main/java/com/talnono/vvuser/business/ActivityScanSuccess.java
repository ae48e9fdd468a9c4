/*
 * Shows the result of a scanned QR code. Only text that starts with one fixed download-link prefix
 * is accepted, and the rest of it is used as a shop key. The key is posted with the user's token
 * to a card-info endpoint, and the reply is drawn either as a styled member card or as
 * borrow/handle tabs for non-members. Control runs onCreate → initViews → getShopInfo → onSuccess
 * → setting → setStatus, and the isFirst flag separates the first load from later silent refreshes
 * started by onResume. onClickMethod routes taps and passes the loaded shopEntity to other screens
 * under the "data" extra.
 */
package com.talnono.vvuser.business;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnono.vvuser.ActivityBase;
import com.talnono.vvuser.MyApplication;
import com.talnono.vvuser.R;
import com.talnono.vvuser.card.Activity_HandlerCard;
import com.talnono.vvuser.card.Activity_ReNew;
import com.talnono.vvuser.card.Activity_UVip_Borrow;
import com.talnono.vvuser.entity.ShopEntity;
import com.talnono.vvuser.tools.MyDialogTools;
import com.talnono.vvuser.tools.MyTost;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activityscansuccess)
public class ActivityScanSuccess extends ActivityBase{
    @ViewInject(R.id.headView_title)
    private TextView mTitle;
    @ViewInject(R.id.scanResult_Success)
    private View mSuccessView;
    @ViewInject(R.id.scanResult_Fail)
    private View mFailView;
    @ViewInject(R.id.firstLoading)
    private View mLoading;
    @ViewInject(R.id.store_img)
    private ImageView mLogo;
    @ViewInject(R.id.store_name)
    private TextView mShopName;
    @ViewInject(R.id.store_address)
    private TextView mAddress;
    // vip
    @ViewInject(R.id.scanResult_UVipView)
    private View mUVipView;
    /**
     * setting() keeps exactly one of mVipView and mUVipView visible, chosen by whether the isvip
     * value is "1".
     */
    @ViewInject(R.id.scanResult_VipView)
    private View mVipView;
    /**
     * mT1 to mT3 are recoloured together with mMoney and mVipDiscount so that every text on the
     * card matches the chosen card style.
     */
    @ViewInject(R.id.t1)
    private TextView mT1;
    @ViewInject(R.id.t2)
    private TextView mT2;
    @ViewInject(R.id.t3)
    private TextView mT3;
    @ViewInject(R.id.main_vipView)
    private View mVipCard;
    @ViewInject(R.id.main_vip)
    private TextView mVipName;
    @ViewInject(R.id.main_money)
    private TextView mMoney;
    @ViewInject(R.id.main_discount)
    private TextView mVipDiscount;
    // uvip
    @ViewInject(R.id.item_netwrong)
    private View mNetWrong;
    /**
     * This button has the id item_buttom_sure, which onClickMethod treats as a plain back action,
     * and initViews gives it its label.
     */
    @ViewInject(R.id.item_buttom_sure)
    private Button mRetry;
    @ViewInject(R.id.main_borrowDiscount)
    private TextView mDiscount;
    @ViewInject(R.id.main_avgTimes)
    private TextView mAvgTimes;
    @ViewInject(R.id.main_avgProfit)
    private TextView mAvgProfit;
    /**
     * This is the single action button of the non-member panel; setStatus changes its label and
     * isHandleTab decides which screen it opens.
     */
    @ViewInject(R.id.main_unVipButton)
    private TextView mBtn;
    @ViewInject(R.id.main_title_borrow)
    private TextView mBTitle;
    @ViewInject(R.id.main_title_handler)
    private TextView mHTitle;
    @ViewInject(R.id.line1)
    private View mLine1;
    @ViewInject(R.id.line2)
    private View mLine2;
    @ViewInject(R.id.home_BorrowCard)
    private View mBorrowView;
    @ViewInject(R.id.home_handleCard)
    private View mHandleView;

    /**
     * Holds the text after the accepted prefix and is sent as the "key" form field; it stays null
     * when the scan did not match, and in that case initViews makes no request.
     */
    String key;
    /**
     * Set only by a successful response. The click handlers forward whatever it holds at the time,
     * so before the first success they pass its initial null.
     */
    ShopEntity shopEntity;
    boolean isHandleTab=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the views and the @Event click handler. It must run before initViews, which reads
        // the injected fields right away.
        x.view().inject(this);
        initViews();
    }

    private void initViews() {
        isDark(true, R.color.colorTrans, R.color.colorDark);
        mTitle.setText("扫描结果");
        mRetry.setText("返回重试");
        // Both result panels stay hidden until the outcome is known; the success panel is shown by
        // the first successful response.
        mSuccessView.setVisibility(View.GONE);
        mFailView.setVisibility(View.GONE);

        // The caller must supply the "data" extra, because startsWith is called on it directly.
        String resultString = getIntent().getStringExtra("data");
        // replace removes every occurrence of the prefix, not just the leading one; for example
        // "…&key=ab12" after the prefix gives key "ab12".
        if (resultString.startsWith("http://a.app.qq.com/o/simple.jsp?pkgname=com.talnono.vvuser&key=")) {
            // 当前类型为 a.app
            // 截取key
            key = resultString.replace("http://a.app.qq.com/o/simple.jsp?pkgname=com.talnono.vvuser&key=", "");
            // 请求数据
            getShopInfo();
        } else {
            // Any other scanned text goes straight to the fail panel without a network request.
            mFailView.setVisibility(View.VISIBLE);
            mSuccessView.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // While isFirst is still set, the request started by initViews covers the load. Once a
        // response has cleared it, each later resume, such as coming back from a card screen,
        // fetches the shop info again.
        if (!isFirst) {
            getShopInfo();
        }
    }

    private void getShopInfo() {
        // On a first load the spinner is scheduled for 500 ms later. If the request finishes
        // sooner, onFinished sets isFinish, the handler then skips it, and so fast replies show no
        // spinner at all.
        if (isFirst) {
            isFinish = false;
            mNetWrong.setVisibility(View.GONE);
            mHandler.sendEmptyMessageDelayed(1, 500);
        }
        // The user's token and the shop key are sent as form body fields in a POST.
        RequestParams params = new RequestParams("https://shop-api.example/api.php?op=user_cardinfo&a=ScanCode");
        params.addBodyParameter("token", MyApplication.user.getToken());
        params.addBodyParameter("key", key);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(final String result) {
                // isFirst is cleared only here, so after a failed first load a retry from the
                // network-error view still counts as a first load and shows the spinner or error
                // view again.
                if (isFirst) {
                    isFirst = false;
                    mSuccessView.setVisibility(View.VISIBLE);
                }

                try {
                    JSONObject object = new JSONObject(result);
                    // On success "content" holds the shop as a JSON string; on failure it holds
                    // the message text that the else branch compares and shows.
                    if (object.getBoolean("success")) {
                        JSONObject jobj = new JSONObject(object.getString("content"));
                        // isvip is read as an int and written back as a string so that setting()
                        // can compare it with "1"; for example isvip 1 becomes "1" and selects the
                        // member view.
                        int isvip = jobj.getInt("isvip");

                        shopEntity = new Gson().fromJson(object.getString("content"), ShopEntity.class);
                        shopEntity.setIsvip(isvip + "");
                        setting(shopEntity);
                    } else {
                        String content = object.getString("content");
                        // These three server messages, matched against string resources, all lead
                        // to the same re-login dialog, whose confirm button calls
                        // MyApplication.exit.
                        if (TextUtils.equals(getResources().getString(R.string.noExistToken), content) ||
                                TextUtils.equals(getResources().getString(R.string.lock), content)
                                || TextUtils.equals(getResources().getString(R.string.userNoExist), content)) {
                            MyDialogTools.showDialogSingleReturn(context, "账号已在其他设备登录，请重新登录", new MyDialogTools.CilickSure() {
                                @Override
                                public void sure() {
                                    MyApplication.exit(context);
                                }
                            });
                        } else {
                            // Any other failure message is shown as a centered toast.
                            MyTost.showCenterToast(context, object.getString("content"), 50);
                        }
                    }
                } catch (JSONException e) {

                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // During the first load the inline network-error view is shown, with its retry
                // button; during later refreshes the screen already has data, so only a toast
                // appears.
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
                // onFinished runs after both success and error. Setting isFinish stops a pending
                // handler message from starting the spinner, and clearAnimation stops one that is
                // already running.
                isFinish = true;
                mLoading.clearAnimation();
                mLoading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Fills the shop header first, then shows the member or non-member branch and fills it from
     * the same entity.
     */
    private void setting(ShopEntity shopEntity){
        // The logo is bound only when a URL is present; otherwise the image keeps what the layout
        // gives it.
        if(!TextUtils.isEmpty(shopEntity.getLogo())) {
            x.image().bind(mLogo, shopEntity.getLogo(), MyApplication.shopOptions);
        }
        mShopName.setText(shopEntity.getSname());
        mAddress.setText(shopEntity.getAddress());

        if(TextUtils.equals("1",shopEntity.getIsvip())){
            mVipView.setVisibility(View.VISIBLE);
            mUVipView.setVisibility(View.GONE);
            // 设置vip
            mVipName.setText(shopEntity.getCardname());
            // vdiscount arrives as text and is parsed to a double, then formatted through the
            // shared MyApplication.df1 formatter.
            mVipDiscount.setText(MyApplication.df1.format(Double.parseDouble(shopEntity.getVdiscount())));
            mMoney.setText(shopEntity.getWbalance());
            // vstyle values 1 to 7 each choose text colours, a card gradient and a name badge; any
            // other value matches no case and leaves the styling as it was.
            switch (Integer.parseInt(shopEntity.getVstyle())){
                case 1:
                    // Style 1 uses colorstar7 text on the vip1 gradient with the shape_vip_11 name
                    // badge.
                    mT1.setTextColor(ContextCompat.getColor(context, R.color.colorstar7));
                    mT2.setTextColor(ContextCompat.getColor(context, R.color.colorstar7));
                    mT3.setTextColor(ContextCompat.getColor(context, R.color.colorstar7));
                    mMoney.setTextColor(ContextCompat.getColor(context, R.color.colorstar7));
                    mVipDiscount.setTextColor(ContextCompat.getColor(context, R.color.colorstar7));

                    mVipCard.setBackgroundResource(R.drawable.shape_gradient_vip1);
                    mVipName.setBackgroundResource(R.drawable.shape_vip_11);
                    mVipName.setTextColor(ContextCompat.getColor(context, R.color.colorend));
                break;
                case 2:
                    // Styles 2, 3 and 4 share white text and a white name badge, and differ only
                    // in the gradient and the name colour.
                    mT1.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    mT2.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    mT3.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    mMoney.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    mVipDiscount.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));

                    mVipCard.setBackgroundResource(R.drawable.shape_gradient_vip2);
                    mVipName.setBackgroundResource(R.drawable.shape_vip_white);
                    mVipName.setTextColor(ContextCompat.getColor(context, R.color.colorend2));
                break;
                case 3:
                    mT1.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    mT2.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    mT3.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    mMoney.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    mVipDiscount.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));

                    mVipCard.setBackgroundResource(R.drawable.shape_gradient_vip3);
                    mVipName.setBackgroundResource(R.drawable.shape_vip_white);
                    mVipName.setTextColor(ContextCompat.getColor(context, R.color.colorend3));
                break;
                case 4:
                    mT1.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    mT2.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    mT3.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    mMoney.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    mVipDiscount.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));

                    mVipCard.setBackgroundResource(R.drawable.shape_gradient_vip4);
                    mVipName.setBackgroundResource(R.drawable.shape_vip_white);
                    mVipName.setTextColor(ContextCompat.getColor(context, R.color.colorend4));
                break;
                case 5:
                    // Styles 5, 6 and 7 each use their own text colour and name badge.
                    mT1.setTextColor(ContextCompat.getColor(context, R.color.vip5_tv));
                    mT2.setTextColor(ContextCompat.getColor(context, R.color.vip5_tv));
                    mT3.setTextColor(ContextCompat.getColor(context, R.color.vip5_tv));
                    mMoney.setTextColor(ContextCompat.getColor(context, R.color.vip5_tv));
                    mVipDiscount.setTextColor(ContextCompat.getColor(context, R.color.vip5_tv));

                    mVipCard.setBackgroundResource(R.drawable.shape_gradient_vip5);
                    mVipName.setBackgroundResource(R.drawable.shape_vip_55);
                    mVipName.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                break;
                case 6:
                    mT1.setTextColor(ContextCompat.getColor(context, R.color.vip6_tv));
                    mT2.setTextColor(ContextCompat.getColor(context, R.color.vip6_tv));
                    mT3.setTextColor(ContextCompat.getColor(context, R.color.vip6_tv));
                    mMoney.setTextColor(ContextCompat.getColor(context, R.color.vip6_tv));
                    mVipDiscount.setTextColor(ContextCompat.getColor(context, R.color.vip6_tv));

                    mVipName.setBackgroundResource(R.drawable.shape_vip_6);
                    mVipName.setTextColor(ContextCompat.getColor(context, R.color.colorCF));

                    mVipCard.setBackgroundResource(R.drawable.shape_gradient_vip6);
                    break;
                case 7:
                    mT1.setTextColor(ContextCompat.getColor(context, R.color.vip7_tv));
                    mT2.setTextColor(ContextCompat.getColor(context, R.color.vip7_tv));
                    mT3.setTextColor(ContextCompat.getColor(context, R.color.vip7_tv));
                    mMoney.setTextColor(ContextCompat.getColor(context, R.color.vip7_tv));
                    mVipDiscount.setTextColor(ContextCompat.getColor(context, R.color.vip7_tv));

                    mVipName.setBackgroundResource(R.drawable.shape_vip_77);
                    mVipName.setTextColor(ContextCompat.getColor(context, R.color.colorend7));

                    mVipCard.setBackgroundResource(R.drawable.shape_gradient_vip7);
                    break;
            }

            }else{
            // Non-members get the borrow/handle panel filled with the subsidy percentage, average
            // lending count and average profit.
            mVipView.setVisibility(View.GONE);
            mUVipView.setVisibility(View.VISIBLE);

            // subsidypct is parsed and formatted with df1 in the same way as the member discount.
            mDiscount.setText(MyApplication.df1.format(Double.parseDouble(shopEntity.getSubsidypct())));
            mAvgTimes.setText(shopEntity.getAvglent());
            mAvgProfit.setText(shopEntity.getAvgprofit());
            // Each load resets the panel to the borrow tab, so a refresh on resume leaves the
            // handle tab even if it was selected.
            setStatus(1);
        }
    }

    @Event({R.id.main_title_borrow,R.id.main_title_handler,R.id.main_xf,R.id.main_md,R.id.main_unVipButton,R.id.store_top,R.id.headView_back,R.id.item_netWrong_sure,R.id.item_buttom_sure})
    private void onClickMethod(View view) {
        // One handler serves every id listed in the @Event annotation; the screens it opens all
        // receive shopEntity as the "data" extra.
        switch (view.getId()){
            case R.id.headView_back:
                onBackPressed();
            break;
            case R.id.item_netWrong_sure:
                getShopInfo();
                break;
            // The store header, main_xf and main_md each open another screen for this shop.
            case R.id.store_top:
                Intent iB=new Intent(context,Activity_Business.class);
                iB.putExtra("data",shopEntity);
                startActivity(iB);
                break;
            case R.id.main_xf:
                Intent iX=new Intent(context,Activity_ReNew.class);
                iX.putExtra("data",shopEntity);
                startActivity(iX);
                break;
            case R.id.main_md:
                Intent iM=new Intent(context,Activity_BusinessBuy.class);
                iM.putExtra("data",shopEntity);
                startActivity(iM);
                break;
            case R.id.main_unVipButton:
                // isHandleTab is true only while the handle-card tab is selected, so the same button
                // opens either the handle-card or the borrow screen.
                if(isHandleTab){
                    Intent iH=new Intent(context,Activity_HandlerCard.class);
                    iH.putExtra("data",shopEntity);
                    startActivity(iH);
                }else{
                    Intent i=new Intent(context,Activity_UVip_Borrow.class);
                    i.putExtra("data",shopEntity);
                    startActivity(i);
                }
            break;
            // The two tab titles only switch panels through setStatus and make no request.
            case R.id.main_title_borrow:
                setStatus(1);
                break;
            case R.id.main_title_handler:
                setStatus(2);
                break;
            // This is the fail-panel button that initViews labels, and it simply leaves the
            // screen.
            case R.id.item_buttom_sure:
                onBackPressed();
                break;
        }
    }

    /**
     * 1 selects the borrow tab. Any other value selects the handle-card tab. isHandleTab records the
     * choice for the shared action button.
     */
    public void setStatus(int type){
        // The two branches mirror each other: underline, title highlight, button label and visible
        // panel swap together, so any new tab element must be toggled in both.
        if(type==1){
            isHandleTab=false;
            mLine1.setVisibility(View.VISIBLE);
            mLine2.setVisibility(View.INVISIBLE);
            mBTitle.setTextColor(ContextCompat.getColor(context,R.color.colorFFD430));
            mHTitle.setTextColor(ContextCompat.getColor(context,R.color.colorText2));
            mBtn.setText("立即借卡");
            mHandleView.setVisibility(View.GONE);
            mBorrowView.setVisibility(View.VISIBLE);
        }else{
            isHandleTab=true;
            mLine1.setVisibility(View.INVISIBLE);
            mLine2.setVisibility(View.VISIBLE);
            mBTitle.setTextColor(ContextCompat.getColor(context,R.color.colorText2));
            mHTitle.setTextColor(ContextCompat.getColor(context,R.color.colorFFD430));
            mBtn.setText("立即办卡");
            mHandleView.setVisibility(View.VISIBLE);
            mBorrowView.setVisibility(View.GONE);
        }
    }


    /**
     * getShopInfo only ever sends message 1 here, and the callback ignores what, so any message
     * tries to show the spinner. It returns false to report that it did not fully handle the
     * message.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // If the request has already finished by the time the 500 ms delay ends, the spinner
            // is never shown.
            if (!isFinish) {
                mLoading.setVisibility(View.VISIBLE);
                mLoading.startAnimation(mRotating);
            }
            return false;
        }
    });

}
