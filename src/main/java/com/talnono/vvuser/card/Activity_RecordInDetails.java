/*
 * Shows the details of one borrowed-in record. The record id arrives as the "data" string extra
 * and is posted with the user's token to the DebtInDetail endpoint. Gson parses the reply's
 * content into a RecordEntity.Record, which setting() copies into the injected views. Loading
 * state is shared with ActivityBase through isFirst and isFinish: getData hides the content and
 * schedules mHandler to start the spinner, and the request's onFinished stops it. The shop row and
 * the bottom button both read the shop id from the loaded record.
 */
package com.talnono.vvuser.card;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnono.vvuser.ActivityBase;
import com.talnono.vvuser.MyApplication;
import com.talnono.vvuser.R;
import com.talnono.vvuser.business.Activity_Business;
import com.talnono.vvuser.entity.RecordEntity;
import com.talnono.vvuser.entity.ShopEntity;
import com.talnono.vvuser.tools.BitmapHandler;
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

/**
 * 借入详情
 */
@ContentView(R.layout.activity_recordindetails)
public class Activity_RecordInDetails extends ActivityBase {
    @ViewInject(R.id.headView_title)private TextView mTitle;
    @ViewInject(R.id.mains)private View mMains;
    @ViewInject(R.id.details_pays)private TextView mPays;
    @ViewInject(R.id.details_shopLogo)private ImageView mShopLogo;
    @ViewInject(R.id.details_shopName)private TextView mShopName;
    @ViewInject(R.id.details_money)private TextView mMoney;
    @ViewInject(R.id.details_subsidypct)private TextView mSubsidypct;
    @ViewInject(R.id.details_profit)private TextView mProfit;
    @ViewInject(R.id.details_payType)private TextView mPayType;
    @ViewInject(R.id.details_time)private TextView mTime;
    @ViewInject(R.id.details_cardView)private View mCardView;
    @ViewInject(R.id.details_cardImg)private ImageView mCardImg;
    @ViewInject(R.id.details_cardName)private TextView mCardName;
    @ViewInject(R.id.details_cardProfit)private TextView mCardProfit;
    @ViewInject(R.id.details_bottomTip)private TextView mBottomTip;

    /**
     * mLoading is made visible only by mHandler and is hidden in onFinished; mNetWrong takes the
     * place of mMains when there is nothing to show.
     */
    @ViewInject(R.id.firstLoading)private View mLoading;
    @ViewInject(R.id.item_netwrong)private View mNetWrong;
    @ViewInject(R.id.item_buttom_sure)private Button mSure;

    /**
     * tid is the request key taken from the intent; record stays null until a successful reply is
     * parsed, and the click handler reads it.
     */
    String tid;
    RecordEntity.Record record;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to run before initViews, because initViews writes to the injected views.
        x.view().inject(this);

        initViews();
    }

    /**
     * 初始化资源
     */
    private void initViews(){
        isDark(true,R.color.colorTrans,R.color.colorDark);

        mSure.setText("我也要办卡");
        mTitle.setText("借入详情");
        tid = getIntent().getStringExtra("data");
        // Without a record id there is nothing to request, so the page leaves at once; the return
        // keeps getData from running after onBackPressed.
        if(TextUtils.isEmpty(tid)){
            MyTost.showCenterToast(context, "网络错误，请稍后再试！", 50);
            onBackPressed();
            return;
        }

        getData();
    }

    /**
     * 获取数据
     */
    private void getData(){
        // On the first load only, the content is hidden and the spinner is scheduled for 300 ms
        // later. If onFinished has set isFinish by then, mHandler does nothing, so a fast reply
        // never shows the spinner.
        if(isFirst){
            isFinish = false;
            mNetWrong.setVisibility(View.GONE);
            mHandler.sendEmptyMessageDelayed(1, 300);
            mMains.setVisibility(View.GONE);
        }

        String url = "https://api.example/api.php?op=user_info&a=DebtInDetail";
        RequestParams params = new RequestParams(url);
        // MyApplication.user has to be set before this page opens, because its token is read here.
        params.addBodyParameter("token", MyApplication.user.getToken());
        params.addBodyParameter("tid", tid);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("------","-----借入详情="+result);
                // isFirst is cleared on the first reply, so later calls skip the hiding and
                // spinner steps at the top of getData.
                if(isFirst){
                    isFirst = false;
                    mMains.setVisibility(View.VISIBLE);
                }

                try {
                    JSONObject object = new JSONObject(result);
                    // When success is true, content holds the record JSON; otherwise content is a
                    // message string that is compared against the three resource strings below.
                    if(object.getBoolean("success")){
                        Gson mGson = new Gson();
                        record = mGson.fromJson(object.getString("content"),RecordEntity.Record.class);
                        setting(record);
                    }else{
                        String content = object.getString("content");
                        // These three messages end the session through a dialog whose confirm
                        // calls MyApplication.exit; any other message is shown as a toast.
                        if(TextUtils.equals(getResources().getString(R.string.noExistToken),content) ||
                                TextUtils.equals(getResources().getString(R.string.lock),content) ||
                                TextUtils.equals(getResources().getString(R.string.userNoExist),content)){
                            MyDialogTools.showDialogSingleReturn(context, "账号已在其他设备登录，请重新登录", new MyDialogTools.CilickSure() {
                                @Override
                                public void sure() {
                                    MyApplication.exit(context);
                                }
                            });
                        }else{
                            MyTost.showCenterToast(context,object.getString("content"),50);
                        }
                    }
                } catch (JSONException e) {
                    // A malformed reply lands here with record still null, so the check below
                    // switches to the error panel.
                    e.printStackTrace();
                }
                // A refused or unreadable reply leaves no record to show or to open the shop from.
                if(record == null){
                    mMains.setVisibility(View.GONE);
                    mNetWrong.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("------","-------error="+ex.toString());
                // A failure on the first load swaps in the error panel; after content has been
                // shown, a toast appears and the current content stays.
                if(isFirst){
                    mNetWrong.setVisibility(View.VISIBLE);
                }else{
                    MyTost.showCenterToast(context,getResources().getString(R.string.netWrong),50);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Setting isFinish makes a still-pending mHandler message do nothing, and the
                // spinner is stopped and hidden after either outcome.
                isFinish = true;
                mLoading.clearAnimation();
                mLoading.setVisibility(View.GONE);

            }
        });
    }

    /**
     * Copies one record into the views. Each text field treats an empty value and the literal text
     * "null" alike and shows a default instead: an empty money value shows 0.00元, while money 12.5
     * shows 12.5元.
     */
    private void setting(RecordEntity.Record record){
        mPays.setText(record.getApayment());

        if(!TextUtils.isEmpty(record.getLogo()) && !TextUtils.equals("null",record.getLogo())){
            x.image().bind(mShopLogo,record.getLogo(),MyApplication.shopOptions);
        }

        if(!TextUtils.isEmpty(record.getSname()) && !TextUtils.equals("null",record.getSname())){
            mShopName.setText(record.getSname());
        }else{
            mShopName.setText("");
        }

        mMoney.setText(!TextUtils.isEmpty(record.getMoney()) && !TextUtils.equals("null",record.getMoney())?record.getMoney()+"元":"0.00元");

        // When subsidypct is present it must parse as a double; it is formatted by
        // MyApplication.df1 and suffixed with %, or shown as 0% when empty.
        mSubsidypct.setText(!TextUtils.isEmpty(record.getSubsidypct()) && !TextUtils.equals("null",record.getSubsidypct())?MyApplication.df1.format(Double.parseDouble(record.getSubsidypct()))+"%":"0%");

        mProfit.setText(!TextUtils.isEmpty(record.getRemoney()) && !TextUtils.equals("null",record.getRemoney())?record.getRemoney()+"元":"0.00元");

        mPayType.setText(record.getPaytype());

        mTime.setText(record.getTime());

        // The card block appears when either the card name or the owner bonus is present, and is
        // hidden otherwise.
        if((!TextUtils.isEmpty(record.getVname()) && !TextUtils.equals("null",record.getVname())) ||
                (!TextUtils.isEmpty(record.getOwnerbonus())&& !TextUtils.equals("null",record.getOwnerbonus()))){

            mCardView.setVisibility(View.VISIBLE);

            if(!TextUtils.isEmpty(record.getIcon()) && !TextUtils.equals("null",record.getIcon())){

                // Icons longer than five characters are loaded as remote images. Shorter ones are
                // parsed as a number that picks a bundled avatar: "3" picks profile_3_140, and "9"
                // falls to the default profile_1_140. BitmapHandler crops each bundled bitmap to a
                // circle.
                if(record.getIcon().length()>5){
                    x.image().bind(mCardImg,record.getIcon(),MyApplication.imageOptions);
                }else{
                    switch (Integer.parseInt(record.getIcon())){
                        case 2:
                            mCardImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_2_140)));
                            break;
                        case 3:
                            mCardImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(),R.mipmap.profile_3_140)));
                            break;
                        case 4:
                            mCardImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(),R.mipmap.profile_4_140)));
                            break;
                        case 5:
                            mCardImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(),R.mipmap.profile_5_140)));
                            break;
                        case 6:
                            mCardImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(),R.mipmap.profile_6_140)));
                            break;
                        default:
                            mCardImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(),R.mipmap.profile_1_140)));
                            break;
                    }
                }
            }else{
                // An empty or "null" icon uses the same default avatar as an unmatched number.
                mCardImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(),R.mipmap.profile_1_140)));
            }
            mCardName.setText(record.getVname());
            mCardProfit.setText(record.getOwnerbonus()+"元");
        }else{
            mCardView.setVisibility(View.GONE);
        }

        // The tip string takes two format arguments: avglent, defaulting to "0", and profit,
        // defaulting to "0.00".
        mBottomTip.setText(String.format(getResources().getString(R.string.details_tip),!TextUtils.isEmpty(record.getAvglent()) && !TextUtils.equals("null",record.getAvglent())?record.getAvglent():"0",!TextUtils.isEmpty(record.getProfit()) && !TextUtils.equals("null",record.getProfit())?record.getProfit():"0.00"));

        // A record with isvip "1" hides the apply-for-card button; any other value leaves the
        // button as it is.
        if(TextUtils.equals("1",record.getIsvip())){
            mSure.setVisibility(View.GONE);
        }
    }

    /**
     * Handles the delayed message sent by getData; isFinish decides whether the spinner still
     * needs to be shown.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(!isFinish){
                mLoading.setVisibility(View.VISIBLE);
                mLoading.startAnimation(mRotating);
            }
            return false;
        }
    });

    @Event({R.id.headView_back,R.id.recordIn_business,R.id.item_buttom_sure})
    private void onClickMethod(View view){
        switch (view.getId()){
            case R.id.headView_back:
                onBackPressed();
                break;
            // Passes only the shop id to the shop page; record must already be loaded.
            case R.id.recordIn_business:
                ShopEntity shopEntity = new ShopEntity();
                shopEntity.setShopid(record.getShopid());
                Intent iBusiness = new Intent(context, Activity_Business.class);
                iBusiness.putExtra("data",shopEntity);
                startActivity(iBusiness);

                break;
            // Opens the card-application page for the same shop, again passing only the shop id
            // wrapped in a ShopEntity.
            case R.id.item_buttom_sure:
                ShopEntity handlerShop = new ShopEntity();
                handlerShop.setShopid(record.getShopid());
                Intent iHandler = new Intent(context,Activity_HandlerCard.class);
                iHandler.putExtra("data",handlerShop);
                startActivity(iHandler);

                break;
        }
    }
}
