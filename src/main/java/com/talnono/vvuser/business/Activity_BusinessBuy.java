/*
 * Runs the member-card checkout screen for one shop: it loads the user's card for that shop,
 * styles the card view, recomputes the amount payable as the user types, and posts the payment.
 * The ShopEntity taken from the Intent is shared state: vipBuys fills in its card fields from the
 * server before setting reveals the form, and countMoney, the confirm click, buys and the recharge
 * dialog all read it. Both text watchers and the exclude toggle go through checkButton, which
 * enables the confirm button and then refreshes the total. Confirming either posts through buys
 * or, when the payable exceeds the balance, offers a recharge screen.
 */
package com.talnono.vvuser.business;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnono.vvuser.ActivityBase;
import com.talnono.vvuser.MyApplication;
import com.talnono.vvuser.R;
import com.talnono.vvuser.card.Activity_ReNew;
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

/**
 * The layout comes from this annotation, and the view fields below are filled by x.view().inject
 * in onCreate, so none of them may be touched before that call.
 */
@ContentView(R.layout.activity_businessbuy)
public class Activity_BusinessBuy extends ActivityBase implements View.OnClickListener{

    DisplayMetrics dm;
    @ViewInject(R.id.headView_title)
    private TextView mTitle;
    @ViewInject(R.id.buy_cardView)
    private View mCardView;
    @ViewInject(R.id.buy_money)
    private TextView mBalance;
    @ViewInject(R.id.buy_discount)
    private TextView mDiscount;
    @ViewInject(R.id.buy_vip)
    private TextView mVip;

    /**
     * These three labels are recolored together with the balance and discount in setting, one
     * palette per card style.
     */
    @ViewInject(R.id.t1)
    private TextView t1;
    @ViewInject(R.id.t2)
    private TextView t2;
    @ViewInject(R.id.t3)
    private TextView t3;
    @ViewInject(R.id.buy_discount2)
    private TextView mDiscount2;
    /**
     * Total bill amount typed by the user, sent as "money" and used as the base of the payable in
     * countMoney.
     */
    @ViewInject(R.id.vip_collection_et_cost)
    private EditText mEtMoney;
    /**
     * Amount excluded from the discount, visible only while isShow is true; it is sent as
     * "uninvolved" and added back at full price in countMoney.
     */
    @ViewInject(R.id.vip_collection_et_unJoin)
    private EditText mUnJoin;
    /**
     * Checkbox image for the exclude option: level 1 when the excluded field is shown, level 0
     * when hidden.
     */
    @ViewInject(R.id.vip_collection_checkImg)
    private ImageView mSelect;
    @ViewInject(R.id.buy_pays)
    private TextView mPays;

    @ViewInject(R.id.item_buttom_sure)
    private Button mSure;
    /**
     * Spinner shown inside the confirm button while buys is running.
     */
    @ViewInject(R.id.item_loading)
    private View mLoading;
    /**
     * Retry view shown when the first card load fails; its button calls vipBuys again.
     */
    @ViewInject(R.id.item_netwrong)
    private View mNetWrong;
    /**
     * Whole form, kept hidden until setting has filled it with card data.
     */
    @ViewInject(R.id.mains)
    private View mMains;
    /**
     * Spinner for the first load, shown only if the request is still running 500 ms after it
     * starts.
     */
    @ViewInject(R.id.firstLoading)
    private View mFirstLoading;


    /**
     * Starts as the Intent extra and gets its card name, id, balance, discount and style
     * overwritten by vipBuys; every later calculation and request reads it.
     */
    ShopEntity shopEntity;

            @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before initViews, which uses the injected views straight away.
        x.view().inject(this);
        initViews();
    }
    private void initViews(){
        isDark(true,R.color.colorTrans, R.color.colorDark);
        mTitle.setText("");
        mSure.setText("确认买单");
        // The button stays disabled until checkButton sees a positive amount.
        mSure.setEnabled(false);
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // The extra is required: vipBuys reads its shopid right away.
        shopEntity = (ShopEntity) getIntent().getSerializableExtra("data");

        mEtMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field disables the button without calling checkButton, so mPays keeps
                // the last total it showed.
                if(TextUtils.isEmpty(s.toString())){
                    mSure.setEnabled(false);
                }else {
                    // Double.parseDouble(".") throws, so an entry starting with "." is replaced by
                    // "0." before checkButton parses it. setText re-enters this watcher, which
                    // then sees "0.", and the cursor is moved back to the end.
                    if (s.toString().startsWith(".")) {
                        mEtMoney.setText("0.");
                        mEtMoney.setSelection(mEtMoney.getText().toString().length());
                    }
                    checkButton();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mUnJoin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The excluded-amount field acts only while it is shown. When hidden, checkButton,
                // countMoney and buys all ignore its text.
                if(isShow) {
                    if (TextUtils.isEmpty(s.toString())) {
                        mSure.setEnabled(false);
                    } else {
                        if (s.toString().startsWith(".")) {
                            mUnJoin.setText("0.");
                            mUnJoin.setSelection(mUnJoin.getText().toString().length());
                        }
                        checkButton();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Starts the card load; the form stays hidden until it succeeds.
        vipBuys();
    }

    private void vipBuys(){
        // On the first load the form and error views are hidden and message 1 is scheduled;
        // mHandler shows the spinner only if onFinished has not yet set isFinish.
        if(isFirst){
            mMains.setVisibility(View.GONE);
            mNetWrong.setVisibility(View.GONE);
            isFinish = false;
            mHandler.sendEmptyMessageDelayed(1, 500);
        }
        // Posts the token and shop id; the reply carries the user's card for this shop as a JSON
        // string in "content".
        RequestParams params = new RequestParams("https://shop-api.example/api.php?op=user_cardinfo&a=CollectePage");
        params.addBodyParameter("token", MyApplication.user.getToken());
        params.addBodyParameter("shopid", shopEntity.getShopid());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("-------", "---------会员买单界面=" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("success")) {
                        ShopEntity card = new Gson().fromJson(object.getString("content"), ShopEntity.class);
                        shopEntity.setCardname(card.getVname());
                        shopEntity.setCardid(card.getCardid());
                        shopEntity.setWbalance(card.getWbalance());
                        shopEntity.setVdiscount(card.getVdiscount());
                        shopEntity.setVstyle(card.getVstyle());
                        // The card's name, id, balance, discount and style come from this response,
                        // whatever the Intent extra held. The form becomes visible only through
                        // setting, so it stays hidden after a failed load.
                        setting();
                    } else {
                        String content = object.getString("content");
                        // These three server messages lead to a dialog whose confirm calls
                        // MyApplication.exit; any other failure text is shown as a toast.
                        if(  TextUtils.equals(getResources().getString(R.string.noExistToken),content) ||
                                TextUtils.equals(getResources().getString(R.string.lock),content) ||
                                TextUtils.equals(getResources().getString(R.string.userNoExist),content)
                                ){
                            MyDialogTools.showDialogSingleReturn(context, "账号已在其他设备登录，请重新登录", new MyDialogTools.CilickSure() {
                                @Override
                                public void sure() {
                                    MyApplication.exit(context);
                                }
                            });
                        }else {
                            MyTost.showCenterToast(context, object.getString("content"), 50);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // During the first load the retry view replaces the form; otherwise only a toast
                // is shown and the current form stays.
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
                // onFinished runs after success, error and cancel alike. Setting isFinish here
                // stops the delayed spinner from appearing after any outcome, and one already
                // shown is hidden.
                isFinish = true;
                mFirstLoading.clearAnimation();
                mFirstLoading.setVisibility(View.GONE);
            }

        });
    }

    /**
     * Enables confirm only when the amount is positive and, while the exclude option is on, the
     * excluded amount is also non-empty and positive. Both values are rounded through df before
     * the test, so an entry that df formats as zero keeps the button disabled.
     */
    private void checkButton(){

        if (TextUtils.isEmpty(mEtMoney.getText().toString())){
            mSure.setEnabled(false);
        }else {
            Double dMoney = Double.parseDouble(MyApplication.df.format(Double.parseDouble(mEtMoney.getText().toString())));
            if(dMoney > 0){
                if(isShow) {
                    if (TextUtils.isEmpty(mUnJoin.getText().toString())) {
                        mSure.setEnabled(false);
                    } else {
                        Double dUMoney = Double.parseDouble(MyApplication.df.format(Double.parseDouble(mUnJoin.getText().toString())));
                        if (dUMoney > 0) {
                            mSure.setEnabled(true);
                        } else {
                            mSure.setEnabled(false);
                        }
                    }
                }else{
                    mSure.setEnabled(true);
                }

            }else{
                mSure.setEnabled(false);
            }
        }
        // Runs whatever the button state turns out to be, so the payable label follows every edit
        // that reaches checkButton.
        countMoney();
    }

    /**
     * Computes the payable from the raw field text; a hidden or empty excluded field counts as 0,
     * and an empty amount counts as 0.
     */
    private void countMoney(){
        Double money = 0d;
        if(!TextUtils.isEmpty(mEtMoney.getText().toString())){
            money = Double.parseDouble(mEtMoney.getText().toString());
        }
        Double unMoney = 0d;
        if(isShow && !TextUtils.isEmpty(mUnJoin.getText().toString())){
            unMoney = Double.parseDouble(mUnJoin.getText().toString());
        }
        // The discount is read in tenths: with money 100, excluded 20 and vdiscount "8.5", (100 −
        // 20) × 8.5 × 0.1 = 68, plus 20 at full price gives 88.
        Double pays = (money - unMoney)* Double.parseDouble(shopEntity.getVdiscount()) * 0.1 + unMoney;
        mPays.setText(MyApplication.df.format(pays));
    }

    private void setting(){
        /**
         * 设置各种参数
         * 颜色
         * 填充资料
         */
        mBalance.setText(MyApplication.df.format(Double.parseDouble(shopEntity.getWbalance())));
        // The same discount value is shown twice, on the card and in the form, both through df1.
        mDiscount.setText(MyApplication.df1.format(Double.parseDouble(shopEntity.getVdiscount())));

        mVip.setText(shopEntity.getCardname());
        mDiscount2.setText(MyApplication.df1.format(Double.parseDouble(shopEntity.getVdiscount())));

        // Styles 1 to 7 each pick a card background, label colors and name badge; any other number
        // leaves the layout's default look.
        switch (Integer.parseInt(shopEntity.getVstyle())){
            case 1:
                t1.setTextColor(ContextCompat.getColor(context, R.color.colorstar7));
                t2.setTextColor(ContextCompat.getColor(context, R.color.colorstar7));
                t3.setTextColor(ContextCompat.getColor(context, R.color.colorstar7));
                mBalance.setTextColor(ContextCompat.getColor(context, R.color.colorstar7));
                mDiscount.setTextColor(ContextCompat.getColor(context, R.color.colorstar7));
                mCardView.setBackgroundResource(R.drawable.shape_gradient_vip1);
                mVip.setTextColor(ContextCompat.getColor(context, R.color.colorend));
                mVip.setBackgroundResource(R.drawable.shape_vip_11);
                break;
            case 2:
                t1.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                t2.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                t3.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                mDiscount.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                mBalance.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                mCardView.setBackgroundResource(R.drawable.shape_gradient_vip2);
                mVip.setBackgroundResource(R.drawable.shape_vip_white);
                mVip.setTextColor(ContextCompat.getColor(context, R.color.colorend2));
                break;
            case 3:
                t1.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                t2.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                t3.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                mDiscount.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                mBalance.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                mCardView.setBackgroundResource(R.drawable.shape_gradient_vip3);
                mVip.setBackgroundResource(R.drawable.shape_vip_white);
                mVip.setTextColor(ContextCompat.getColor(context, R.color.colorend3));
                break;
            case 4:
                t1.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                t2.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                t3.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                mDiscount.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                mBalance.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                mCardView.setBackgroundResource(R.drawable.shape_gradient_vip4);
                mVip.setBackgroundResource(R.drawable.shape_vip_white);
                mVip.setTextColor(ContextCompat.getColor(context, R.color.colorend4));
                break;
            case 5:
                t1.setTextColor(ContextCompat.getColor(context, R.color.vip5_tv));
                t2.setTextColor(ContextCompat.getColor(context, R.color.vip5_tv));
                t3.setTextColor(ContextCompat.getColor(context, R.color.vip5_tv));
                mDiscount.setTextColor(ContextCompat.getColor(context, R.color.vip5_tv));
                mBalance.setTextColor(ContextCompat.getColor(context, R.color.vip5_tv));
                mCardView.setBackgroundResource(R.drawable.shape_gradient_vip5);
                mVip.setBackgroundResource(R.drawable.shape_vip_55);
                mVip.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                break;
            case 6:
                t1.setTextColor(ContextCompat.getColor(context, R.color.vip6_tv));
                t2.setTextColor(ContextCompat.getColor(context, R.color.vip6_tv));
                t3.setTextColor(ContextCompat.getColor(context, R.color.vip6_tv));
                mDiscount.setTextColor(ContextCompat.getColor(context, R.color.vip6_tv));
                mBalance.setTextColor(ContextCompat.getColor(context, R.color.vip6_tv));
                mVip.setBackgroundResource(R.drawable.shape_vip_6);
                mVip.setTextColor(ContextCompat.getColor(context,R.color.colorCF));
                mCardView.setBackgroundResource(R.drawable.shape_gradient_vip6);
                break;
            case 7:
                t1.setTextColor(ContextCompat.getColor(context, R.color.vip7_tv));
                t2.setTextColor(ContextCompat.getColor(context, R.color.vip7_tv));
                t3.setTextColor(ContextCompat.getColor(context, R.color.vip7_tv));
                mDiscount.setTextColor(ContextCompat.getColor(context, R.color.vip7_tv));
                mBalance.setTextColor(ContextCompat.getColor(context, R.color.vip7_tv));
                mVip.setBackgroundResource(R.drawable.shape_vip_77);
                mVip.setTextColor(ContextCompat.getColor(context, R.color.colorend7));
                mCardView.setBackgroundResource(R.drawable.shape_gradient_vip7);
                break;
        }

        // The only place the form is made visible, so it appears only after a successful card
        // load.
        mMains.setVisibility(View.VISIBLE);
    }

    /**
     * xUtils routes clicks on these four ids to this method.
     */
    @Event({R.id.headView_back,R.id.vip_collection_check,R.id.item_netWrong_sure, R.id.item_buttom_sure})
    private void onClickMethod(View view){
        switch(view.getId()){
            case R.id.vip_collection_check:
                // Turning the option off hides the excluded field and makes the rest of the code
                // ignore its text. Turning it on clears the field, which makes the watcher disable
                // the button until a positive excluded amount is entered.
                if(isShow){
                    isShow = false;
                    mUnJoin.setVisibility(View.GONE);
                    mSelect.setImageLevel(0);
                }else{
                    isShow = true;
                    mUnJoin.setVisibility(View.VISIBLE);
                    mUnJoin.setText("");
                    mSelect.setImageLevel(1);
                }
                checkButton();
                break;
            case R.id.headView_back:
                onBackPressed();
                break;
            case R.id.item_netWrong_sure:
                // Retry after a failed first load.
                vipBuys();
                break;
            case R.id.item_buttom_sure:
                // The discounted payable shown in mPays, which the card is charged, is compared
                // with the card balance. Both are formatted with df first. Above the balance, the
                // recharge dialog opens and nothing is posted.
                Double dfPay = Double.parseDouble(MyApplication.df.format(Double.parseDouble(mPays.getText().toString())));
                // The balance is the one vipBuys stored from the server.
                Double balance = Double.parseDouble(MyApplication.df.format(Double.parseDouble(shopEntity.getWbalance())));
                if(dfPay > balance){
                    showChargeDialog();
                }else{
                    // Blanking and disabling the button keeps it from being tapped again while the
                    // request runs; buys' onFinished restores it.
                    mSure.setText("");
                    mSure.setEnabled(false);
                    mLoading.setVisibility(View.VISIBLE);
                    mLoading.startAnimation(MyApplication.mRotate);
                    buys();
                }
                break;
        }
    }

    /**
     * Handles the delayed message 1 sent by vipBuys.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // isFinish is true once the card load has ended, and then the spinner is not shown.
            if (!isFinish) {
                mFirstLoading.setVisibility(View.VISIBLE);
                mFirstLoading.startAnimation(mRotating);
            }
            return false;
        }
    });

    /**
     * Posts the payment for the card loaded by vipBuys; "money" is the raw entered text, not the
     * computed payable.
     */
    private void buys() {
        load.startLoading(false);
        RequestParams params = new RequestParams("https://shop-api.example/api.php?op=user_cardinfo&a=ColleceMoney");
        params.addBodyParameter("token", MyApplication.user.getToken());
        params.addBodyParameter("shopid", shopEntity.getShopid());
        params.addBodyParameter("cardid", shopEntity.getCardid());

        params.addBodyParameter("money", mEtMoney.getText().toString());
        // While the option is hidden "0" is sent, even if the field still holds text from before.
        if(isShow){
            params.addBodyParameter("uninvolved", mUnJoin.getText().toString());
        }else{
            params.addBodyParameter("uninvolved","0");
        }
        Log.e("-------", "---------买单=" + shopEntity.getShopid() + "," + mEtMoney.getText().toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("success")) {
                        // This local shadows the field: the result screen gets the entity parsed
                        // from the payment reply, not the one built on this screen, and this
                        // screen then finishes.
                        ShopEntity shopEntity = new Gson().fromJson(object.getString("content"), ShopEntity.class);
                        Intent iResult = new Intent(context, Activity_BuyResult.class);
                        iResult.putExtra("data", shopEntity);
                        startActivity(iResult);
                        overridePendingTransition(R.anim.push_bottom_in, R.anim.zoomout);
                        finish();
                    } else {
                        String content = object.getString("content");
                        if(  TextUtils.equals(getResources().getString(R.string.noExistToken),content) ||
                                TextUtils.equals(getResources().getString(R.string.lock),content) ||
                                TextUtils.equals(getResources().getString(R.string.userNoExist),content)
                                ){
                            MyDialogTools.showDialogSingleReturn(context, "账号已在其他设备登录，请重新登录", new MyDialogTools.CilickSure() {
                                @Override
                                public void sure() {
                                    MyApplication.exit(context);
                                }
                            });
                        }else {
                            MyTost.showCenterToast(context, object.getString("content"), 50);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                MyTost.showCenterToast(context, getResources().getString(R.string.netWrong), 50);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success, error and cancel alike, so the button and its spinner always
                // come back.
                load.stopLoading();
                mSure.setText("确认买单");
                mLoading.clearAnimation();
                mLoading.setVisibility(View.GONE);
                mSure.setEnabled(true);
            }

        });
    }

    /**
     * True while the excluded-amount field is shown; watchers, checkButton, countMoney and buys
     * all branch on it.
     */
    boolean isShow = false;

    Dialog mDialog;

    /**
     * The dialog is built once and reused on later calls; it cannot be closed by touching outside
     * it, its close view dismisses it, and its confirm view is handled by onClick.
     */
    private void showChargeDialog(){
        if(mDialog == null){
            mDialog = new Dialog(context, R.style.dialog);
            View mViews = LayoutInflater.from(context).inflate(R.layout.dialog_charge, null);
            mDialog.setContentView(mViews);
            mDialog.setCanceledOnTouchOutside(false);
            mDialogSure = (TextView)mViews.findViewById(R.id.dialogChargeSure);
            mDialogSure.setOnClickListener(this);
            mViews.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
        }
        mDialog.show();
    }

    private TextView mDialogSure;
    /**
     * Handles only the recharge dialog's confirm: it dismisses the dialog and opens the renew
     * screen with the current shopEntity, leaving this screen in place.
     */
    @Override
    public void onClick(View v) {
        if(v == mDialogSure){
            mDialog.dismiss();
            Intent iBuy = new Intent(context, Activity_ReNew.class);
            iBuy.putExtra("data",shopEntity);
            startActivity(iBuy);
        }
    }
}
