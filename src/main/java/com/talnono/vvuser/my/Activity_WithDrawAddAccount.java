/*
 * Keeps the confirm button enabled only while both fields hold text that is not blank: one
 * TextWatcher calls checkButton on every edit, and initViews calls it once after any prefill. A
 * tap runs addAccount. It first calls start(), which disables the button and shows a spinner. Its
 * onFinished then calls end(), which restores the label and rechecks the fields. A successful
 * reply closes the screen, and a reply naming a token that no longer holds leads through a dialog
 * to MyApplication.exit.
 */
package com.talnono.vvuser.my;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talnono.vvuser.ActivityBase;
import com.talnono.vvuser.MyApplication;
import com.talnono.vvuser.R;
import com.talnono.vvuser.entity.WithDraw;
import com.talnono.vvuser.tools.MyDialogTools;
import com.talnono.vvuser.tools.MyTost;
import com.talnono.vvuser.tools.Urls;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 绑定提现账户: the Alipay account that withdrawals go to, its holder's name (aliname) and the
 * account (aliaccount), filled in from "data" (a WithDraw, or none) when there is one. Saved with
 * AddAccount, it returns to the screen that opened it.
 */
@ContentView(R.layout.activity_withdraw_addaccount)
public class Activity_WithDrawAddAccount extends ActivityBase {
    @ViewInject(R.id.headView_title)
    private TextView mTitle;
    @ViewInject(R.id.addAccount_name)
    private EditText mName;
    @ViewInject(R.id.addAccount_account)
    private EditText mAccount;
    @ViewInject(R.id.item_buttom_sure)
    private Button mSure;
    @ViewInject(R.id.item_loading)
    private View mLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initViews, which reads the injected fields.
        x.view().inject(this);
        initViews();
    }

    private void initViews() {
        isDark(true, R.color.colorTrans, R.color.colorDark);
        mTitle.setText("绑定支付宝");
        // "data" is optional; without it the fields start empty.
        WithDraw draw = (WithDraw) getIntent().getSerializableExtra("data");
        if (draw != null) {
            mName.setText(draw.aliname);
            mAccount.setText(draw.aliaccount);
        }
        // One watcher serves both fields, because checkButton reads both of them.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        mName.addTextChangedListener(watcher);
        mAccount.addTextChangedListener(watcher);
        // The first check is needed because the fields were filled before the watcher was added,
        // so no edit event fired for them; a prefilled account enables the button at once, while
        // an empty form leaves it disabled.
        checkButton();
    }

    private void checkButton() {
        // Trimming makes a field of only spaces count as empty, so "  " keeps the button off.
        mSure.setEnabled(!TextUtils.isEmpty(mName.getText().toString().trim())
                && !TextUtils.isEmpty(mAccount.getText().toString().trim()));
    }

    @Event({R.id.headView_back, R.id.item_buttom_sure})
    private void onClickMethod(View view) {
        switch (view.getId()) {
            case R.id.headView_back:
                onBackPressed();
                break;
            case R.id.item_buttom_sure:
                addAccount();
                break;
        }
    }

    private void addAccount() {
        // The button is disabled before the request goes out, so a second tap does not send it
        // twice.
        start();
        RequestParams params = new RequestParams(Urls.ADDACCOUNT);
        // Needs a logged-in member, because the token is read from MyApplication.user.
        params.addBodyParameter("token", MyApplication.user.getToken());
        // The trimmed values are sent, the same ones checkButton tested.
        params.addBodyParameter("aliname", mName.getText().toString().trim());
        params.addBodyParameter("aliaccount", mAccount.getText().toString().trim());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("success")) {
                        MyTost.showBigToast(context, "绑定成功", 50, true);
                        // Closes this screen and returns to the one below; no result is passed
                        // back.
                        finish();
                    } else {
                        String content = object.getString("content");
                        // These three server messages mean the token no longer holds; any other
                        // message is shown as a toast.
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
                            MyTost.showCenterToast(context, content, 50);
                        }
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged; end() still restores the button.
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
                // Restores the button after success, error or cancel alike.
                end();
            }
        });
    }

    /** The spinner over the button while the account is sent. */
    private void start() {
        // The label is cleared so that only the spinner shows over the button.
        mSure.setText("");
        mSure.setEnabled(false);
        mLoading.setVisibility(View.VISIBLE);
        mLoading.startAnimation(mRotating);
    }

    private void end() {
        mSure.setText("确认绑定");
        mLoading.clearAnimation();
        mLoading.setVisibility(View.GONE);
        // The enabled state is computed again from the fields rather than simply switched on.
        checkButton();
    }
}
