package com.talnono.vvuser.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.talnono.vvuser.ActivityBase;
import com.talnono.vvuser.MyApplication;
import com.talnono.vvuser.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * Target of the WeChat SDK's payment results. It passes the result on to the screen that started
 * the payment, as MyApplication.PAY_WAYS names it: "wxPays" for a wallet top-up, "vvuserwxPays"
 * for a card renewal, with "ways" and "success" (the errCode: 0 paid, -1 failed, -2 cancelled), sent
 * to this app only, and closes.
 */
public class WXPayEntryActivity extends ActivityBase implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isDark(true, R.color.colorTrans, R.color.colorTrans);
        if (!MyApplication.api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        MyApplication.api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            String action = MyApplication.PAY_WAYS == MyApplication.WX_WAYS_WALLET ? "wxPays"
                    : MyApplication.PAY_WAYS == MyApplication.WX_WAYS_RENEW ? "vvuserwxPays" : null;
            if (action != null) {
                Intent intent = new Intent(action);
                intent.setPackage(getPackageName());
                intent.putExtra("ways", MyApplication.PAY_WAYS);
                intent.putExtra("success", baseResp.errCode);
                sendBroadcast(intent);
            }
        }
        finish();
    }
}
