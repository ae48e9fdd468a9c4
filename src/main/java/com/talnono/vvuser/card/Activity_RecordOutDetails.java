/*
 * Shows the details of one lent-out record. The record passed as the serializable "data" extra
 * supplies only its tid, which is posted with the user's token to the DebtOutDetail endpoint. The
 * parsed reply is kept separately in newRecord for display and for the shop and renew buttons.
 * Loading uses the same isFirst/isFinish handshake with ActivityBase, but a failed reply resets
 * isFirst, so the error panel's retry button runs the full first-load sequence again. An unsettled
 * record shows a tap target that opens a full-screen dialog over a blurred snapshot of the page.
 */
package com.talnono.vvuser.card;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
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
import com.talnono.vvuser.tools.RenderScriptBlurHelper;
import com.talnono.vvuser.views.DinTextView;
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
 * 借出详情
 */
@ContentView(R.layout.activity_recordoutdetails)
public class Activity_RecordOutDetails extends ActivityBase {
    @ViewInject(R.id.headView_title)private TextView mTitle;
    @ViewInject(R.id.mains)private View mMains;
    @ViewInject(R.id.details_shopLogo)private ImageView mShopLogo;
    @ViewInject(R.id.details_shopName)private TextView mShopName;
    @ViewInject(R.id.details_money)private DinTextView mMoney;
    @ViewInject(R.id.details_payType)private TextView mPayType;
    @ViewInject(R.id.details_time)private TextView mTime;
    @ViewInject(R.id.details_cardImg)private ImageView mCardImg;
    @ViewInject(R.id.details_cardName)private TextView mCardName;
    @ViewInject(R.id.details_bottomTip)private TextView mBottomTip;
    @ViewInject(R.id.details_actualPay)private TextView mActualMoney;
    @ViewInject(R.id.firstLoading)private View mLoading;
    @ViewInject(R.id.item_netwrong)private View mNetWrong;
    @ViewInject(R.id.item_buttom_sure)private Button mReNew;

    @ViewInject(R.id.record_out_wait_tip1)private TextView mTips;
    @ViewInject(R.id.record_out_wait)private View mWait;
    @ViewInject(R.id.record_out_buttonView)private View mButtonView;

    /**
     * The dialog pieces are created on the first showDialogs call and reused afterwards; dm holds
     * the screen size used to scale the snapshot.
     */
    View mDialogView;
    Dialog mDialog;
    ImageView mBg;
    DisplayMetrics dm;

    /**
     * record is the entry that opened this page and is used only for its tid; newRecord is the
     * server's full detail and stays null until a reply parses.
     */
    RecordEntity.Record record;
    RecordEntity.Record newRecord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);

        initViews();
    }

    private void initViews(){
        isDark(true,R.color.colorTrans,R.color.colorDark);

        mTitle.setText("借出详情");
        mReNew.setText("立即续费");

        dm = new DisplayMetrics();
        // Screen metrics are read once here, before any dialog can open.
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // The extra has to be present and be a RecordEntity.Record; its tid is used again by the
        // retry button.
        record = (RecordEntity.Record) getIntent().getSerializableExtra("data");

        getData(record.getTid());

    }

    /**
     * 获取数据
     */
    private void getData(String tid){
        // The first load hides the content and schedules the spinner for 300 ms later; mHandler
        // skips it if onFinished has already set isFinish.
        if(isFirst){
            isFinish = false;
            mNetWrong.setVisibility(View.GONE);
            mHandler.sendEmptyMessageDelayed(1,300);
            mMains.setVisibility(View.GONE);
        }

        RequestParams params = new RequestParams("https://api.example/api.php?op=user_info&a=DebtOutDetail");
        params.addBodyParameter("token",MyApplication.user.getToken());
        params.addBodyParameter("tid",tid);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("--------","-------借出详情="+result);
                // The content shows from here; it is hidden again below if no record came.
                if(isFirst){
                    isFirst = false;
                    mMains.setVisibility(View.VISIBLE);
                }

                try {
                    JSONObject object = new JSONObject(result);
                    // On success, content holds the record JSON. Otherwise it is a message checked
                    // against three session-ending strings, which open a dialog that exits through
                    // MyApplication.exit; any other message becomes a toast.
                    if(object.getBoolean("success")){
                        Gson mGson = new Gson();
                        newRecord = mGson.fromJson(object.getString("content"),RecordEntity.Record.class);
                        setting();
                    }else{
                        String content = object.getString("content");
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
                    e.printStackTrace();
                }
                // A refused or unreadable reply leaves no record: the error view's retry loads it again.
                if(newRecord==null){
                    mMains.setVisibility(View.GONE);
                    mNetWrong.setVisibility(View.VISIBLE);
                    // Resetting isFirst makes the next getData hide the content and schedule the
                    // spinner again, as on the first load.
                    isFirst=true;
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // After the first load, a network error leaves the current content as it is and
                // shows no message.
                if(isFirst){
                    mNetWrong.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Marks the request as done, so a late mHandler message won't start the spinner,
                // then stops the spinner if it is running.
                isFinish = true;
                mLoading.clearAnimation();
                mLoading.setVisibility(View.GONE);

            }
        });
    }

    /**
     * 设置资源
     */
    private void setting(){
        // Guards against a null parse result by showing the error panel and re-arming the
        // first-load state.
        if(newRecord==null){
            mNetWrong.setVisibility(View.VISIBLE);
            isFirst=true;
        }else{
            if(!TextUtils.isEmpty(newRecord.getLogo()) && !TextUtils.equals("null",newRecord.getLogo())){
                x.image().bind(mShopLogo,newRecord.getLogo(),MyApplication.shopOptions);
            }
            mShopName.setText(newRecord.getSname());
            mMoney.setText(newRecord.getMoney());
            mPayType.setText(newRecord.getPtypes());
            mTime.setText(newRecord.getTime());

            // isenough 1 hides the renew button area; any other value shows it, with the tip built
            // from vipmoney.
            if(newRecord.getIsenough()==1){
                mButtonView.setVisibility(View.GONE);
            }else{
                mButtonView.setVisibility(View.VISIBLE);
                mBottomTip.setText(String.format(getResources().getString(R.string.details_tip1),newRecord.getVipmoney()));
            }

            // An unsettled record is labelled as pending earnings, shows the mWait tap target that
            // opens the dialog and uses the highlight colour; every other type reads as earnings
            // in the normal colours.
            if(TextUtils.equals("未结算",newRecord.getTypes())){
                mTips.setText("待收益");
                mWait.setVisibility(View.VISIBLE);

                mTips.setTextColor(ContextCompat.getColor(context,R.color.colorFF80A));
                mMoney.setTextColor(ContextCompat.getColor(context,R.color.colorFF80A));
            }else{
                mTips.setText("收益");
                mWait.setVisibility(View.GONE);

                mTips.setTextColor(ContextCompat.getColor(context,R.color.colorText2));
                mMoney.setTextColor(ContextCompat.getColor(context,R.color.colorDark));
            }

            mCardName.setText(newRecord.getVname());
            // mMoney was set to the money value above and is overwritten here with the owner
            // bonus; the money amount appears in mActualMoney with 元 appended.
            mMoney.setText(newRecord.getOwnerbonus());
            mActualMoney.setText(newRecord.getMoney()+"元");

            if(!TextUtils.isEmpty(newRecord.getIcon()) && !TextUtils.equals("null",newRecord.getIcon())){

                // Uses the same icon rule as the borrowed-in page with the 36 avatar set: more
                // than five characters loads a remote image, otherwise the number picks an avatar,
                // so "5" gives profile_5_36 and any value other than 2 to 6 gives profile_1_36.
                if(newRecord.getIcon().length()>5){
                    x.image().bind(mCardImg,newRecord.getIcon(),MyApplication.imageOptions);
                }else{
                    switch (Integer.parseInt(newRecord.getIcon())){
                        case 2:
                            mCardImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_2_36)));
                            break;
                        case 3:
                            mCardImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(),R.mipmap.profile_3_36)));
                            break;
                        case 4:
                            mCardImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(),R.mipmap.profile_4_36)));
                            break;
                        case 5:
                            mCardImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(),R.mipmap.profile_5_36)));
                            break;
                        case 6:
                            mCardImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(),R.mipmap.profile_6_36)));
                            break;
                        default:
                            mCardImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(),R.mipmap.profile_1_36)));
                            break;
                    }
                }
            }else{
                mCardImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_1_36)));
            }
        }
    }

    /**
     * Shows and spins the loading view when getData's delayed message arrives, unless the request
     * has already finished.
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

    /**
     * All listed clicks route here; the shop and renew cases read newRecord, and the retry case
     * requests again with the tid from the intent record.
     */
    @Event({R.id.headView_back,R.id.recordOut_business,R.id.record_out_wait,R.id.item_netWrong_sure,R.id.item_buttom_sure})
    private void onClickMethod(View view){
        switch (view.getId()){
            case R.id.headView_back:
                onBackPressed();
                break;
            case R.id.recordOut_business:
                ShopEntity shopEntity = new ShopEntity();
                shopEntity.setShopid(newRecord.getShopid());
                Intent iBusiness = new Intent(context, Activity_Business.class);
                iBusiness.putExtra("data",shopEntity);
                startActivity(iBusiness);
                break;
            case R.id.record_out_wait:
                showDialogs();
                break;
            case R.id.item_netWrong_sure:
                getData(record.getTid());
                break;
            case R.id.item_buttom_sure:
                ShopEntity renewShop = new ShopEntity();
                renewShop.setShopid(newRecord.getShopid());
                Intent iReNew = new Intent(context,Activity_ReNew.class);
                iReNew.putExtra("data",renewShop);
                startActivity(iReNew);
                break;
        }
    }

    /**
     * The dialog and its blurred background are built once, so the background shows the page as it
     * looked on the first open; later calls only show the dialog again.
     */
    private void showDialogs(){
        if(mDialog == null){
            mDialog = new Dialog(context,R.style.Dialog_Fullscreen);
            mDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_info2,null);
            mDialog.setContentView(mDialogView);

            mBg = (ImageView) mDialogView.findViewById(R.id.bg);

            mDialogView.findViewById(R.id.info2Close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });

            // setBg needs mBg, which is looked up earlier in this block, so it has to run after
            // that lookup.
            setBg();
        }

        mDialog.show();
    }

    /**
     * Snapshots the whole content view, stretches it to the full screen size from dm without
     * filtering, passes it to RenderScriptBlurHelper.doBlur with 24, and shows that same bitmap as
     * the dialog background.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void setBg(){
        final View contentView = findViewById(android.R.id.content);
        Bitmap bitmap = getBitmapFromView(contentView);

        bitmap = Bitmap.createScaledBitmap(bitmap,dm.widthPixels,dm.heightPixels,false);
        RenderScriptBlurHelper.doBlur(bitmap,24,true,context);

        mBg.setImageBitmap(bitmap);
    }

    //生成快照
    private static Bitmap getBitmapFromView(View view) {
        // The view has to be laid out already, because Bitmap.createBitmap rejects a zero width or
        // height; drawing onto a Canvas over the bitmap captures the view as it currently looks.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
