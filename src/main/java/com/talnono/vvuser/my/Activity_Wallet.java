/*
 * Shows the signed-in user's wallet balance and leads to the top-up, withdrawal and record
 * screens. Each time the screen resumes, getData posts the user's token to the balance endpoint.
 * It writes the returned balance into mMoney and enables the withdraw control only when that value
 * is above zero. Tapping withdraw calls getWithdrawInfo, which fetches the cash-out account
 * details and opens either the account-binding screen or the withdrawal screen. Both requests
 * handle a failed reply the same way: a token, lock or missing-user message shows a re-login
 * dialog that calls MyApplication.exit, and any other message is shown as a toast.
 */
package com.talnono.vvuser.my;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.talnono.vvuser.ActivityBase;
import com.talnono.vvuser.MyApplication;
import com.talnono.vvuser.R;
import com.talnono.vvuser.entity.WithDraw;
import com.talnono.vvuser.tools.MyDialogTools;
import com.talnono.vvuser.tools.MyTost;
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
 * 钱包
 */
@ContentView(R.layout.activity_wallet)
public class Activity_Wallet extends ActivityBase {
    @ViewInject(R.id.headView_title)    private TextView mTitle;
    @ViewInject(R.id.headView_edit)     private TextView mEdit;
    @ViewInject(R.id.wallet_money)      private DinTextView mMoney;
    /**
     * Withdraw entry; its alpha and enabled state follow the latest balance through enableWithdraw
     * and disableWithdraw.
     */
    @ViewInject(R.id.wallet_withDraw)   private View mWithDraw;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @ContentView layout, the @ViewInject fields and the @Event handlers; it must
        // run before initViews, which uses those fields.
        x.view().inject(this);
        initViews();
    }

    private void initViews(){
        isDark(true, R.color.colorTrans, R.color.colorDark);
        mTitle.setText("");
        mEdit.setText("明细");
        mEdit.setVisibility(View.VISIBLE);
        // Placeholder until getData replies; withdraw starts disabled so it cannot be tapped
        // before a positive balance is known.
        mMoney.setText("0.00");
        disableWithdraw();
    }

    public void disableWithdraw(){
        // Dims the control to 40% opacity and turns off clicks, so the wallet_withDraw case in
        // onClickMethod does not fire.
        mWithDraw.setAlpha(0.4f);
        mWithDraw.setEnabled(false);
    }

    public void enableWithdraw(){
        mWithDraw.setAlpha(1f);
        mWithDraw.setEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetching on every resume means that returning from the screens this activity opens
        // shows a fresh balance.
        getData();
    }

    private void getData() {
        RequestParams params = new RequestParams("https://wallet-api.example/api.php?op=user_mywallet&a=MyWbalance");
        params.addBodyParameter("token", MyApplication.user.getToken());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("------","------钱包余额-"+result);
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("success")){
                        // content is read as text and parsed again, which works whether the server
                        // sends a nested object or a JSON string.
                        JSONObject contentObject = new JSONObject(object.getString("content"));
                        String wbalance =   contentObject.getString("wbalance");
                        mMoney.setText(wbalance);
                        // For example, "0.00" parses to 0.0 and keeps withdraw disabled, while
                        // "12.50" enables it.
                        if (Double.parseDouble(wbalance)<=0){
                            disableWithdraw();
                        } else {
                            enableWithdraw();
                        }
                    } else {
                        String content = object.getString("content");
                        // The server reports session problems as the content text, and matching it
                        // against three string resources decides between the re-login dialog and a
                        // plain toast.
                        if (TextUtils.equals(getResources().getString(R.string.noExistToken),content)
                                ||TextUtils.equals(getResources().getString(R.string.lock),content)
                                ||TextUtils.equals(getResources().getString(R.string.userNoExist),content) ){
                            MyDialogTools.showDialogSingleReturn(context, "账号已在其他设备登录，请重新登录", new MyDialogTools.CilickSure() {
                                @Override
                                public void sure() {
                                    MyApplication.exit(context);
                                }
                            });
                        }else {
                            MyTost.showCenterToast(context,object.getString("content"),50);
                        }
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged, so the screen keeps whatever balance and
                    // withdraw state it showed before.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                MyTost.showCenterToast(context,getResources().getString(R.string.netWrong),50);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Event({R.id.headView_back,R.id.wallet_charge,R.id.wallet_withDraw,R.id.headView_edit})
    private void onClickMethod(View view){
        switch (view.getId()){
            case R.id.headView_back:
                onBackPressed();
                break;
            case R.id.wallet_charge:
                Intent iCharge = new Intent(context,Activity_Wallet_Charge.class);
                startActivity(iCharge);
                break;
            case R.id.wallet_withDraw:
                // Withdraw does not open a screen directly; the next screen depends on the account
                // data fetched first.
                getWithdrawInfo();
                break;
            case R.id.headView_edit:
                Intent iRecord = new Intent(context,Activity_WalletRecord.class);
                startActivity(iRecord);
                break;
        }
    }

    /**
     * Posts the token to the cash-out info endpoint and uses the reply to choose the next screen.
     */
    private void getWithdrawInfo(){
        RequestParams params = new RequestParams("https://user-api.example/api.php?op=user_info&a=CashPage");
        params.addBodyParameter("token",MyApplication.user.getToken());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    boolean success = object.getBoolean("success");
                    if (success){
                        String content = object.getString("content");
                        Gson gson = new Gson();
                        // Gson maps the content text onto WithDraw; a reply whose content is null
                        // yields null here.
                        WithDraw withDraw = gson.fromJson(content,WithDraw.class);

//                                判断是否有数据
                        if (withDraw==null || TextUtils.isEmpty(withDraw.aliname) || TextUtils.isEmpty(withDraw.aliaccount)){//签约界面
                            // With no object, or an empty aliname or aliaccount, the user is sent
                            // to add an account. For example, aliname "" goes here even if
                            // aliaccount is filled. Both branches pass the same WithDraw, possibly
                            // null, under "data".
                            Intent intent = new Intent(context, Activity_WithDrawAddAccount.class);
                            intent.putExtra("data",withDraw);
                            startActivity(intent);
                        } else {//提现页面
                            Intent intent = new Intent(context, Activity_WithDraw.class);
                            intent.putExtra("data",withDraw);
                            startActivity(intent);
                        }
                    } else {
                        String content = object.getString("content");
                        // Same session check as in getData: these three messages lead to the
                        // re-login dialog, and anything else is shown as a toast.
                        if (TextUtils.equals(getResources().getString(R.string.noExistToken),content)
                                ||TextUtils.equals(getResources().getString(R.string.lock),content)
                                ||TextUtils.equals(getResources().getString(R.string.userNoExist),content) ){
                            MyDialogTools.showDialogSingleReturn(context, "账号已在其他设备登录，请重新登录", new MyDialogTools.CilickSure() {
                                @Override
                                public void sure() {
                                    MyApplication.exit(context);
                                }
                            });
                        }else {
                            MyTost.showCenterToast(context,object.getString("content"),50);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                MyTost.showCenterToast(context,getResources().getString(R.string.netWrong),50);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
