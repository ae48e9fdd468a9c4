/*
 * Shows a waiting screen for an offline card payment and polls the server in the background until
 * the payment is confirmed. initViews reads the card, shop, type and amount from the launching
 * intent, shows the amount, and starts a thread that calls checks for type 0 or checkCost for
 * types 1, 3, 4 and 9 every 3 seconds. When the server reports the payment confirmed, the matching
 * result screen opens. A rejected session stops polling and offers a forced logout. The bottom
 * button cancels the order through deletePost, and onDestroy interrupts the polling thread so it
 * ends with the screen.
 */
package com.talnono.vvuser.card;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talnono.vvuser.ActivityBase;
import com.talnono.vvuser.MyApplication;
import com.talnono.vvuser.R;
import com.talnono.vvuser.entity.ShopEntity;
import com.talnono.vvuser.entity.VipCard;
import com.talnono.vvuser.tools.MyDialogTools;
import com.talnono.vvuser.tools.MyTost;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * xUtils binds the layout, and the inject call in onCreate fills every ViewInject field, so these
 * views are null until that call has run.
 */
@ContentView(R.layout.activity_pays_offlineresult)
public class Activity_Pays_OfflineResult extends ActivityBase {
    @ViewInject(R.id.headView_back)
    private View mBack;
    @ViewInject(R.id.headView_title)
    private TextView mTitle;
    @ViewInject(R.id.item_buttom_sure)
    private Button mChange;
    @ViewInject(R.id.item_loading)
    private View mLoading;
    /**
     * The "data" extra. initViews reads its balance and card id and the requests read its tid, so
     * the launching intent has to supply it.
     */
    VipCard card;
    @ViewInject(R.id.pays_money)
    private TextView mMoney;
    /**
     * The "type" extra, 0 when absent. It selects where the amount comes from, which status
     * request is polled and which result screen follows.
     */
    int type;
    /**
     * Only forwarded to the renewal result screen when type is 3.
     */
    ShopEntity shop;
    String name;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initViews, which writes into the injected views.
        x.view().inject(this);
        initViews();
    }

    private void initViews() {
        isDark(true, R.color.colorTrans, R.color.colorDark);
        mTitle.setText("等待确认");
        // Together with the empty onBackPressed, hiding the back arrow keeps the user here until
        // the payment is confirmed or the order is cancelled.
        mBack.setVisibility(View.INVISIBLE);
        // Registered so MyApplication.clearTemp can close this screen with the other temporary
        // screens after a confirmed cost payment; onDestroy unregisters it.
        MyApplication.addTempAty(this);
        card=(VipCard)getIntent().getSerializableExtra("data");
        shop=(ShopEntity)getIntent().getSerializableExtra("shop");
        type=getIntent().getIntExtra("type",0);
        // Types 3 and 4 show the "money" string extra, and every other type shows the card's
        // wbalance. Double.parseDouble throws on a missing or non-numeric string, so those values
        // must be set. For example, "12.5" parses to 12.5 and is then formatted by
        // MyApplication.df.
        if(type==3||type==4){
            mMoney.setText(MyApplication.df.format(Double.parseDouble(getIntent().getStringExtra("money"))));
        }else if(type==9){
            mMoney.setText(MyApplication.df.format(Double.parseDouble(card.getWbalance())));
        }else {
            mMoney.setText(MyApplication.df.format(Double.parseDouble(card.getWbalance())));
        }
       // Made final so the anonymous Runnable can pass it to checks on each pass.
       final String cardId=card.getCardid();
        mChange.setText("更换支付方式");
        // The null check stops a second poller from being started for the same activity instance.
        if (mThread == null) {
            // Poll the server every 3 seconds until the payment is confirmed
            mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            // sleep is static, so it pauses the polling thread itself. An
                            // interrupt that arrives during the sleep, or that was set while the
                            // loop was between sleeps, throws here and breaks the loop. This is
                            // how confirmation, the logout path and onDestroy stop polling.
                            mThread.sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            break;
                        }
                        // Each pass only starts an asynchronous request and does not wait for the
                        // reply, so a reply can arrive after the next request has been sent. A
                        // type other than 0, 1, 3, 4 or 9 sends nothing, and the thread just keeps
                        // sleeping.
                        if(type==0){
                            checks(cardId);
                        }else if(type==1||type==9){
                            checkCost();
                        }else if(type==3||type==4){
                            checkCost();
                        }

                    }
                }
            });
            mThread.start();
        }
    }
    /**
     * Asks the IsSureDebt endpoint whether the order with the card's tid is confirmed. On success,
     * "content" holds a nested JSON string, and its issure field is compared as the text "1".
     */
    private void checkCost() {
        RequestParams params = new RequestParams("https://api.example/api.php?op=user_cardinfo&a=IsSureDebt");
        params.addBodyParameter("token", MyApplication.user.getToken());
        params.addBodyParameter("tid", card.getTid()+"");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("success")) {
                        JSONObject obj = new JSONObject(object.getString("content"));
                        // The isFinishing check stops a reply that arrives after the screen has
                        // started closing from opening a second result screen.
                        if (TextUtils.equals("1", obj.getString("issure")) && !isFinishing()) {
                            // The poller is interrupted before navigating so no further checks are
                            // sent.
                            if(mThread!=null) {
                                mThread.interrupt();
                            }
                            // Types 1 and 9 open the borrow result. Type 3 opens the renewal
                            // result with the shop and type 3, and type 4 opens it with type 2.
                            // clearTemp then closes the registered temporary screens, this one
                            // included.
                            if(type==1||type==9) {
                                Intent i = new Intent(context, Activity_UVip_BorrowRsult.class);
                                i.putExtra("data",card);
                                startActivity(i);
                                overridePendingTransition(R.anim.push_bottom_in, R.anim.zoomout);
                                MyApplication.clearTemp();
                            }else if(type==3){
                                Intent i = new Intent(context, Activity_ReNewResult.class);
                                i.putExtra("data",card);
                                i.putExtra("shop",shop);
                                i.putExtra("type",3);
                                startActivity(i);
                                overridePendingTransition(R.anim.push_bottom_in, R.anim.zoomout);
                                MyApplication.clearTemp();
                            }else if(type==4){
                                Intent i = new Intent(context, Activity_ReNewResult.class);
                                i.putExtra("data",card);
                                i.putExtra("type",2);
                                startActivity(i);
                                overridePendingTransition(R.anim.push_bottom_in, R.anim.zoomout);
                                MyApplication.clearTemp();
                            }
                        }
                    } else {
                        String content = object.getString("content");
                        // These three server messages are compared with string resources and mark
                        // a session that is no longer valid. Polling stops, and the dialog's only
                        // action exits through MyApplication.exit. Any other failure text is shown
                        // as a toast while polling continues, so the same toast can come back
                        // every 3 seconds.
                        if (TextUtils.equals(getResources().getString(R.string.noExistToken), content)
                                || TextUtils.equals(getResources().getString(R.string.lock), content)
                                || TextUtils.equals(getResources().getString(R.string.userNoExist), content)) {
                            if(mThread!=null) {
                                mThread.interrupt();
                            }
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

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
    /**
     * Type 0 variant that asks the IsSureCard endpoint by card id and reads issure with getInt.
     * Unlike checkCost, it finishes before opening Activity_HandleCardResult and does not
     * interrupt the thread itself. Polling then ends when onDestroy interrupts it.
     */
    private void checks(String cardId) {
        RequestParams params = new RequestParams("https://api.example/api.php?op=user_cardinfo&a=IsSureCard&key=YOUR_API_KEY");
        params.addBodyParameter("token", MyApplication.user.getToken());
        params.addBodyParameter("cardid", cardId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("success")) {
                        JSONObject obj = new JSONObject(object.getString("content"));
                        int issure = obj.getInt("issure");
                        if (issure == 1 && !isFinishing()) {
                            finish();
                            Intent i = new Intent(context, Activity_HandleCardResult.class);
                            i.putExtra("data", card);
                            startActivity(i);
                            overridePendingTransition(R.anim.push_bottom_in, R.anim.zoomout);
                        }
                    } else {
                        String content = object.getString("content");
                        if (TextUtils.equals(getResources().getString(R.string.noExistToken), content)
                                || TextUtils.equals(getResources().getString(R.string.lock), content)
                                || TextUtils.equals(getResources().getString(R.string.userNoExist), content)) {
                            if(mThread!=null) {
                                mThread.interrupt();
                            }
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

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Event({R.id.headView_back, R.id.item_buttom_sure})
    private void onClickMethod(View view) {
        // A click on the back view has no case here, so only the bottom button starts the
        // cancellation.
        switch (view.getId()) {
            case R.id.item_buttom_sure:
                deletePost();
                break;
        }
    }

    Thread mThread;

    /**
     * Left empty so the system back key cannot leave the screen while the payment is pending.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Disables the button and replaces its label with the spinning loader so the cancel request
     * cannot be sent twice; end restores both.
     */
    public void start() {
        mChange.setEnabled(false);
        mChange.setText("");
        mLoading.setVisibility(View.VISIBLE);
        mLoading.startAnimation(mRotating);
    }

    public void end() {
        mChange.setText("更换支付方式");
        mChange.setEnabled(true);
        mLoading.clearAnimation();
        mLoading.setVisibility(View.GONE);
    }
    /**
     * Cancels the pending order through DelOrder using the card's tid. The page-wide loader and
     * the button loader start here, and onFinished stops both once the request has ended.
     */
    private void deletePost() {
        load.startLoading(false);
        start();
        RequestParams params = new RequestParams("https://api.example/api.php?op=user_cardinfo&a=DelOrder");
        params.addBodyParameter("token", MyApplication.user.getToken());
        params.addBodyParameter("tid", card.getTid()+"");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("success")) {
                        // Finishing also reaches onDestroy, which interrupts the poller, so
                        // polling stops after a cancellation.
                        finish();
                        overridePendingTransition(R.anim.zoomin,R.anim.push_bottom_out);
                    } else {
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
                // On a network failure the order stays pending and polling carries on.
                MyTost.showCenterToast(context, getResources().getString(R.string.netWrong), 50);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                end();
                load.stopLoading();
            }
        });
    }

    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int ran = (int) (Math.random() * 100);
            if (ran % 2 != 0) {
                MyTost.showBigToast(context, "等待超过最大时间", 50, false);
                onBackPressed();
            }
            return false;
        }
    });

    @Override
    protected void onDestroy() {
        // Interrupting here ends the polling loop however the screen closes: by its own finish, by
        // clearTemp or after a cancellation.
        if(mThread!=null) {
            mThread.interrupt();
        }
        // Balances the addTempAty call made in initViews.
        MyApplication.removeTempAty(this);
        super.onDestroy();
    }
}
